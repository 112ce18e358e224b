/*
 * Robolectric tests of the Welcome screen, where a site code is entered and submitted by the
 * submit button or by the editor's GO action. A valid code starts a request whose success stores
 * site 101, opens Stream and finishes Welcome. A wrong code, a blank code or an unreachable server
 * leaves a toast and keeps the screen open. A device that is already activated skips input and
 * goes straight to Stream.
 */
package dratevex.com.mim.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import dratevex.com.mim.MimTestCase;
import dratevex.com.mim.R;
import dratevex.com.mim.service.site.SiteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends MimTestCase {

    private Welcome open() {
        return Robolectric.setupActivity(Welcome.class);
    }

    /**
     * Pops the next started activity, so each call sees a new one. It returns null when no screen
     * was started.
     */
    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aCodeActivatesTheSiteAndOpensStream() {
        Welcome welcome = open();
        // The surrounding spaces must be trimmed for the code to be accepted.
        welcome.et.setText(" MIM-1001 ");
        welcome.findViewById(R.id.submit).performClick();
        runStartedServices();
        assertEquals(Stream.class.getName(), nextScreen());
        assertTrue(welcome.isFinishing());
        assertEquals(101, SiteService.getInstance().getSite(app).getSiteId());
    }

    @Test
    public void aWrongOrEmptyCodeShowsAMessageAndStays() {
        Welcome welcome = open();
        welcome.et.setText("MIM-9999");
        welcome.et.onEditorAction(EditorInfo.IME_ACTION_GO);
        runStartedServices();
        assertEquals(welcome.getString(R.string.message_wrong_code), ShadowToast.getTextOfLatestToast());
        assertNull(SiteService.getInstance().getSite(app));

        // A blank code must be rejected before any service starts. That is why no services are run
        // here and the next started service is checked to be null.
        welcome.et.setText("  ");
        welcome.findViewById(R.id.submit).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(welcome.getString(R.string.message_empty_code), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void anUnreachableServerSaysNothingAboutTheCode() {
        // Stopping the fixture server makes the request fail on the connection. That must show the
        // no-connection message, not the wrong-code one.
        webService.stop();
        Welcome welcome = open();
        welcome.et.setText("MIM-1001");
        welcome.findViewById(R.id.submit).performClick();
        runStartedServices();
        // Idles the main looper so the failure's toast, posted to the main thread, is shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(welcome.getString(R.string.message_no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void anActivatedDeviceGoesStraightToStream() {
        activate();
        Welcome welcome = open();
        assertEquals(Stream.class.getName(), nextScreen());
        assertTrue(welcome.isFinishing());
    }
}
