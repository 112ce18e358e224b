/*
 * Checks the three actions of SiteRequestService (add by activation code, verify the stored token,
 * remove the site) by starting the service with one action flag and reading the reply tagged
 * "site_request_service" through the base class. Each case asserts the reply's result and its
 * "code" extra, then checks what SiteService holds for the app afterwards.
 */
package dratevex.com.mim.service.site;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import dratevex.com.mim.service.ServiceTestCase;

import org.junit.Test;

public class SiteRequestServiceTest extends ServiceTestCase {
    /**
     * Each intent sets exactly one action flag to true, and it always carries the CODE extra, even
     * when that is null, as in verify and remove.
     */
    private Intent send(String flag, String code) {
        app.startService(new Intent(app, SiteRequestService.class).putExtra(flag, true).putExtra(SiteRequestService.CODE, code));
        return reply("site_request_service");
    }

    @Test
    public void addStoresTheSiteOfAKnownCodeOnly() {
        // An unknown code must leave no site stored, and the reply must be cancelled with status
        // 400 in its "code" extra.
        Intent reply = send(SiteRequestService.ADD, "MIM-0000");
        assertEquals(RESULT_CANCELED, result(reply));
        assertEquals(400, reply.getIntExtra("code", 0));
        assertNull(SiteService.getInstance().getSite(app));

        reply = send(SiteRequestService.ADD, "MIM-2002");
        assertEquals(RESULT_OK, result(reply));
        assertTrue(reply.getBooleanExtra("add", false));
        assertEquals(202, SiteService.getInstance().getSite(app).getSiteId());
    }

    @Test
    public void verifyAcceptsALiveTokenOnly() {
        activate();
        Intent reply = send(SiteRequestService.VERIFY, null);
        assertEquals(RESULT_OK, result(reply));
        assertEquals(200, reply.getIntExtra("code", 0));

        // The same verify request must now fail with 401 once the token is refused.
        refuseToken();
        reply = send(SiteRequestService.VERIFY, null);
        assertEquals(RESULT_CANCELED, result(reply));
        assertEquals(401, reply.getIntExtra("code", 0));

        // With no active network, the reply is expected to carry the service's OFFLINE code
        // instead of an HTTP status.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reply = send(SiteRequestService.VERIFY, null);
        assertEquals(RESULT_CANCELED, result(reply));
        assertEquals(SiteRequestService.OFFLINE, reply.getIntExtra("code", 0));
    }

    @Test
    public void removeDeletesTheSite() {
        activate();
        assertEquals(RESULT_OK, result(send(SiteRequestService.REMOVE, null)));
        assertNull(SiteService.getInstance().getSite(app));
    }
}
