/*
 * Gives each Robolectric test a clean start: it clears the cached instances of the two database
 * singletons, takes the test Application, installs providers and starts WebServiceStandIn, which
 * is stopped after every test. Subclasses drive the app through the helpers: activate() stores a
 * site by running SiteRequestService, runStartedServices() runs the queued services, waitFor()
 * polls for work finished off the main thread and lastBroadcast() finds a service's reply.
 */
package dratevex.com.mim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import dratevex.com.mim.example.StartApp;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.service.database.DatabaseHelper;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.site.SiteRequestService;
import dratevex.com.mim.service.site.SiteService;
import dratevex.com.mim.stub.WebServiceStandIn;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: a fresh database and a fresh stand-in web service for each test, and the
 * host's part (running the services that the app starts, waiting for Ion's replies).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MimTestCase {
    public static final String NOTIFICATION = "dratevex.com.mim.service.receiver";
    protected Application app;
    protected WebServiceStandIn webService;

    @Before
    public void setUpApp() throws Exception {
        // Nulls the private static field named instance in each class by reflection; if either
        // class renames that field, getDeclaredField throws and every test fails in setup.
        for (Class<?> singleton : new Class<?>[] {DatabaseHelper.class, DatabaseService.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        StartApp.installProviders();
        webService = WebServiceStandIn.start(8765);
    }

    @After
    public void stopWebService() {
        webService.stop();
    }

    protected void runStartedServices() {
        try {
            StartApp.runStartedServices();
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception lets tests call this without a throws clause while
            // still failing loudly.
            throw new AssertionError(e);
        }
    }

    protected void waitFor(BooleanSupplier done) {
        // The deadline is 15 seconds; the condition is checked before each idle, so one already
        // true returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling the main looper runs posted callbacks the condition may depend on, and the 20
            // ms sleep lets work on other threads go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Intent lastBroadcast(String sender) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from newest to oldest so the latest match wins; earlier broadcasts stay listed
        // unless a test clears them, so an old reply from the same sender also matches.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (NOTIFICATION.equals(sent.get(i).getAction()) && sender.equals(sent.get(i).getStringExtra("sender"))) {
                return sent.get(i);
            }
        }
        return null;
    }

    protected Site activate() {
        Intent intent = new Intent(app, SiteRequestService.class);
        intent.putExtra(SiteRequestService.ADD, true);
        intent.putExtra(SiteRequestService.CODE, "MIM-1001");
        app.startService(intent);
        runStartedServices();
        return SiteService.getInstance().getSite(app);
    }

    // Stores the site again with a token that the web service refuses (401).
    protected void refuseToken() {
        // Needs an activated site: with none stored, setToken throws NullPointerException.
        Site site = SiteService.getInstance().getSite(app);
        site.setToken("refused");
        DatabaseService.getInstance(app).deleteSites();
        DatabaseService.getInstance(app).insertSite(site);
    }
}
