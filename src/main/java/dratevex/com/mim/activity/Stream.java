/*
 * Lists every unit stored on the device and opens ImageManager for a tapped unit, passing its
 * local id. Between onResume and onPause, the receiver handles two replies. A successful site
 * verification starts a unit query for selectedFilter, and the unit service's reply reloads the
 * list from storage. Visibilities are requested as soon as the screen is created, so that the
 * dialog can later read them from storage without waiting.
 */
package dratevex.com.mim.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dratevex.com.mim.R;
import dratevex.com.mim.adapter.FragmentDialogVisibilityAdapter;
import dratevex.com.mim.adapter.ProductResultAdapter;
import dratevex.com.mim.model.Filter;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.model.Visibility;
import dratevex.com.mim.service.site.SiteRequestService;
import dratevex.com.mim.service.site.SiteService;
import dratevex.com.mim.service.toolkit.ToolkitService;
import dratevex.com.mim.service.unit.UnitService;
import dratevex.com.mim.service.visibility.VisibilityRequestService;
import dratevex.com.mim.service.visibility.VisibilityService;
import dratevex.com.mim.utils.Utils;

import java.util.ArrayList;

/**
 * The stored units, refreshed for the selected filter once the site is verified.
 */
public class Stream extends Activity {
    /**
     * Must be set before a verification reply arrives, since the receiver calls getQuery on it.
     */
    Filter selectedFilter;

    /**
     * This one list backs the adapter. refreshUnits refills this instance rather than replacing
     * it, because the adapter keeps the reference it was given.
     */
    private ArrayList<Unit> units = new ArrayList<Unit>();
    private ProductResultAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra(SiteRequestService.SENDER);
            int result = intent.getIntExtra(SiteRequestService.RESULT, RESULT_CANCELED);
            // Only a site reply with VERIFY set counts here. Add and remove replies from the same
            // service fall through to the unit branch and are ignored there.
            if ("site_request_service".equals(sender) && intent.getBooleanExtra(SiteRequestService.VERIFY, false)) {
                if (result == RESULT_OK) {
                    UnitService.getInstance().getUnitsForQuery(Stream.this, selectedFilter.getQuery());
                } else {
                    int code = intent.getIntExtra(SiteRequestService.CODE, 0);
                    // No network, or the server could not be reached: the site may still be fine.
                    if (code == SiteRequestService.OFFLINE || code == SiteRequestService.TIMEOUT) {
                        showMessage(R.string.message_offline);
                    } else {
                        // Any other failure code is shown as the site being refused.
                        showMessage(R.string.message_not_authorized);
                    }
                }
            } else if ("unit_request_service".equals(sender) && intent.getBooleanExtra("get", false)) {
                if (result != RESULT_OK) {
                    showMessage(R.string.message_units_failed);
                }
                // The list reloads even after a failed fetch, so it shows whatever units are
                // already stored.
                refreshUnits();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);
        findViewById(R.id.popular).setOnClickListener(new StreamPopularClickListener(this));
        findViewById(R.id.recent).setOnClickListener(new StreamRecentClickListener(this));
        findViewById(R.id.visibilities).setOnClickListener(new StreamVisibilitiesClickListener(this));
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Stream.this, More.class));
            }
        });

        ListView list = (ListView) findViewById(R.id.units);
        adapter = new ProductResultAdapter(this, R.layout.grid_product_result_item, units);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Stream.this, ImageManager.class);
                // The local id lets ImageManager load the unit from storage. ImageManager closes
                // at once if no unit has that id.
                intent.putExtra("local_unit_id", units.get(position).getLocalId());
                startActivity(intent);
            }
        });
        // Shows the stored units straight away, before any network reply.
        refreshUnits();

        // The visibility dialog reads the stored visibilities, so they are fetched up front.
        Intent intent = new Intent(this, VisibilityRequestService.class);
        intent.putExtra(VisibilityRequestService.GET, true);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here rather than in onCreate means replies are handled only while this
        // screen is in front.
        Utils.registerServiceReceiver(this, receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Units are fetched only for a site the server still accepts; the reply comes by broadcast.
     */
    void initiateVerifySites() {
        // startService returns at once. The outcome reaches the receiver as a site_request_service
        // broadcast with VERIFY set.
        Intent intent = new Intent(this, SiteRequestService.class);
        intent.putExtra(SiteRequestService.VERIFY, true);
        startService(intent);
    }

    void displayVisibilities() {
        // Builds the dialog from stored data only, with no network request.
        Site site = SiteService.getInstance().getSite(this);
        ArrayList<Visibility> visibilities = VisibilityService.getInstance().getVisibilitiesForSite(this, site);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.visibilities)
                .setPositiveButton(R.string.close, null);
        if (visibilities.isEmpty()) {
            // An empty list gets a message instead of an empty dialog.
            builder.setMessage(R.string.message_no_visibilities);
        } else {
            // A null listener leaves the rows with no tap action. The dialog is closed through its
            // close button.
            builder.setAdapter(new FragmentDialogVisibilityAdapter(this, R.layout.fragment_dialog_visibility_item, visibilities), null);
        }
        builder.show();
    }

    private void refreshUnits() {
        units.clear();
        units.addAll(UnitService.getInstance().getAllUnits(this));
        // Tells the ListView that the shared list changed, so that it redraws.
        adapter.notifyDataSetChanged();
    }

    private void showMessage(int resId) {
        ToolkitService.getInstance().makeToast(this, getString(resId));
    }
}
