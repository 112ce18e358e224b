/*
 * Opens Help, or asks for this device's site to be removed and waits for SiteRequestService's
 * answer as a broadcast. The receiver is registered only between onResume and onPause, so a reply
 * that arrives while this screen is paused is not handled here. Success restarts the task at
 * Welcome; failure shows a toast.
 */
package dratevex.com.mim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dratevex.com.mim.R;
import dratevex.com.mim.service.site.SiteRequestService;
import dratevex.com.mim.service.toolkit.ToolkitService;
import dratevex.com.mim.utils.Utils;

/**
 * Help, and removing this device's site.
 */
public class More extends Activity {
    /**
     * Holds the activity itself so that the anonymous receiver can use it as a Context.
     */
    Context more;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts from other services and site replies that are not for a removal.
            if (!"site_request_service".equals(intent.getStringExtra(SiteRequestService.SENDER))
                    || !intent.getBooleanExtra(SiteRequestService.REMOVE, false)) {
                return;
            }
            if (intent.getIntExtra(SiteRequestService.RESULT, RESULT_CANCELED) == RESULT_OK) {
                // Nothing behind Welcome is usable without a site, so the task starts over.
                Intent welcome = new Intent(more, Welcome.class);
                // CLEAR_TASK takes effect only together with NEW_TASK. Together they finish every
                // activity in the task, Stream included.
                welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(welcome);
                finish();
            } else {
                ToolkitService.getInstance().makeToast(more, getString(R.string.message_remove_failed));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        more = this;
        setContentView(R.layout.activity_more);
        findViewById(R.id.help).setOnClickListener(new MoreHelpClickListener(this));
        findViewById(R.id.remove_site).setOnClickListener(new MoreRemoveSiteClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.registerServiceReceiver(this, receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(receiver);
    }

    void goToHelp() {
        startActivity(new Intent(more, Help.class));
    }
}
