/*
 * Checks the buttons of Help, Welcome and More by the intents they start, and checks removing the
 * site from More, both when the server accepts it and when it refuses the stored token.
 */
package dratevex.com.mim.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.R;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.site.SiteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HelpMoreTest extends MimTestCase {

    private Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each call consumes the oldest started activity not yet taken, so taps must be checked in
        // the order made; null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Stores the site again with a token the server never gave out. */
    static void revokeToken(Context context) {
        // Needs a site already stored; deleting all sites before inserting leaves the changed copy
        // as the only one.
        Site site = SiteService.getInstance().getSite(context);
        site.setToken("revoked");
        DatabaseService.getInstance(context).deleteSites();
        DatabaseService.getInstance(context).insertSite(site);
    }

    @Test
    public void helpCallsWritesAndOpensThePrivacyPage() {
        Help help = Robolectric.setupActivity(Help.class);
        Intent dial = tap(help, R.id.call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-555-0100", dial.getDataString());
        Intent email = tap(help, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());
        Intent privacy = tap(help, R.id.privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy", privacy.getDataString());

        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        // Welcome and More both open Help, compared by component class name; Welcome's privacy
        // button must yield the same page as Help's.
        assertEquals(Help.class.getName(), tap(welcome, R.id.help).getComponent().getClassName());
        assertEquals("https://example.com/privacy", tap(welcome, R.id.privacy).getDataString());
        More more = Robolectric.setupActivity(More.class);
        assertEquals(Help.class.getName(), tap(more, R.id.help).getComponent().getClassName());
    }

    @Test
    public void removingTheSiteGoesBackToWelcome() {
        activate();
        More more = Robolectric.setupActivity(More.class);
        more.findViewById(R.id.remove_site).performClick();
        // The click only queues the removal service; running it here makes the removal happen
        // before the checks.
        runStartedServices();
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
        // CLEAR_TASK means Welcome replaces the whole back stack, and More itself finishes.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(more.isFinishing());
        assertNull(SiteService.getInstance().getSite(app));
    }

    @Test
    public void aRefusedRemovalSaysSoAndKeepsTheSite() {
        activate();
        // The token is changed before More opens, so the removal request goes out with a token the
        // server refuses.
        revokeToken(app);
        More more = Robolectric.setupActivity(More.class);
        more.findViewById(R.id.remove_site).performClick();
        runStartedServices();
        assertEquals(more.getString(R.string.message_remove_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(SiteService.getInstance().getSite(app));
    }
}
