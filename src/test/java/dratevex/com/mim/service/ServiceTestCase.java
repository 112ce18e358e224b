/*
 * Base class for service tests: a request starts a service with one boolean flag, and its reply is
 * then read back from the broadcast named by sender.
 */
package dratevex.com.mim.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dratevex.com.mim.MimTestCase;

// reply: runs the started services and returns the sender's broadcast, then clears them all.
public abstract class ServiceTestCase extends MimTestCase {
    protected Intent reply(String sender) {
        runStartedServices();
        waitFor(() -> lastBroadcast(sender) != null);
        Intent reply = lastBroadcast(sender);
        // Clearing the broadcasts stops a later reply() call from matching this one instead of
        // waiting for a new broadcast.
        shadowOf(app).clearBroadcastIntents();
        return reply;
    }

    protected Intent request(Class<?> service, String flag, String sender) {
        app.startService(new Intent(app, service).putExtra(flag, true));
        return reply(sender);
    }

    /**
     * Returns the "result" extra. When the extra is absent it returns 1, which equals
     * RESULT_FIRST_USER, not RESULT_OK (-1) or RESULT_CANCELED (0), so a missing result fails
     * either check.
     */
    protected static int result(Intent reply) {
        return reply.getIntExtra("result", 1);
    }
}
