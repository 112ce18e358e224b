/*
 * Robolectric tests of the Stream screen. Each test opens it through open(), which activates the
 * site, checks that the screen started the visibility fetch, and runs that fetch. The test then
 * drives the screen's buttons and lists. The popular and recent buttons start a request whose
 * outcome is either a unit list, filled once the "unit_request_service" broadcast arrives, or a
 * toast. The visibilities button opens a dialog of grouped rows. The assertions depend on the
 * fixture data served to the app, such as unit 501 and the site's visibilities.
 */
package dratevex.com.mim.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.R;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.service.unit.UnitService;
import dratevex.com.mim.service.visibility.VisibilityRequestService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StreamTest extends MimTestCase {

    /**
     * Returns Stream with its opening fetch already run, so later peeks at started services see
     * only what the test itself triggers. It fails at once if the first started service is not the
     * visibility request with "get" set to true.
     */
    private Stream open() {
        activate();
        Stream stream = Robolectric.setupActivity(Stream.class);
        // Stream fetches the site's visibilities as it opens.
        Intent fetch = shadowOf(app).peekNextStartedService();
        assertEquals(VisibilityRequestService.class.getName(), fetch.getComponent().getClassName());
        assertTrue(fetch.getBooleanExtra("get", false));
        runStartedServices();
        return stream;
    }

    /**
     * Builds a fresh row for the position and returns the text of its view with the given id. It
     * throws ClassCastException if that view is not a TextView.
     */
    private static String text(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void popularVerifiesTheSiteThenListsItsUnits() {
        Stream stream = open();
        stream.findViewById(R.id.popular).performClick();
        runStartedServices();
        // Waits for the unit broadcast, then idles the main looper so the activity's handling of
        // it has filled the list before the list is read.
        waitFor(() -> lastBroadcast("unit_request_service") != null);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = stream.findViewById(R.id.units);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("2019 Polaris Sportsman 570", text(list.getAdapter(), 0, R.id.text));
        assertEquals("2018 John Deere 5075E", text(list.getAdapter(), 1, R.id.text));

        // Clicking position 1 must open ImageManager for that row's unit. The intent carries the
        // local id, which is looked up again to confirm it belongs to server unit 501.
        list.performItemClick(null, 1, 1);
        Intent manager = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageManager.class.getName(), manager.getComponent().getClassName());
        Unit unit = UnitService.getInstance().getUnitWithLocalUnitId(app, manager.getLongExtra("local_unit_id", -1));
        assertEquals(501, unit.getUnitId());
    }

    @Test
    public void aFailedVerificationSaysWhy() {
        Stream stream = open();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the click must stop before any request and leave the offline
        // toast. The saved network is put back afterwards so the second half can reach the server.
        shadowOf(manager).setActiveNetworkInfo(null);
        stream.findViewById(R.id.popular).performClick();
        runStartedServices();
        assertEquals(stream.getString(R.string.message_offline), ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the token revoked, the check fails as not authorized and the unit request never
        // broadcasts.
        HelpMoreTest.revokeToken(app);
        stream.findViewById(R.id.recent).performClick();
        runStartedServices();
        assertEquals(stream.getString(R.string.message_not_authorized), ShadowToast.getTextOfLatestToast());
        assertNull(lastBroadcast("unit_request_service"));
    }

    @Test
    public void theVisibilityDialogGroupsThemUnderAHeaderPerType() {
        Stream stream = open();
        stream.findViewById(R.id.visibilities).performClick();
        ListAdapter rows = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        // The inactive "Outdoor Lot" is left out.
        String[][] expected = {{"Sales Channel", "Marketplace"}, {null, "Website"}, {"Showroom", "Main Showroom"}};
        assertEquals(expected.length, rows.getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getView(i, null, null);
            assertEquals(expected[i][1], text(rows, i, R.id.visibility_name));
            assertEquals(expected[i][0] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.header).getVisibility());
            // The header text is only checked on rows that show a header.
            if (expected[i][0] != null) assertEquals(expected[i][0], text(rows, i, R.id.header_textview));
        }
    }
}
