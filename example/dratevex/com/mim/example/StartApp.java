package dratevex.com.mim.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.PicassoProvider;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MIM as Android would, with Robolectric as the device, against the running stand-in web
 * service: launches the manifest's launcher activity, hands each service and activity that the app
 * starts to Robolectric, and prints each screen's texts as it comes up. The user's part comes from
 * -Dsteps, comma separated: a button's label taps that button, #n taps the n-th item of the
 * screen's list or grid, and any other text is typed into the screen's text field.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static Dialog dialog;
    static Toast toast;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installProviders();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = show(null, launch);
        screen = settle(screen);
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step);
            View top = screen.get().getWindow().getDecorView();
            String label = step.trim();
            View button = find(top, v -> v instanceof Button && label.equalsIgnoreCase(((Button) v).getText().toString()));
            AdapterView<?> list = (AdapterView<?>) find(top, v -> v instanceof AdapterView);
            if (button != null) {
                button.performClick();
            } else if (label.startsWith("#") && list != null) {
                int position = Integer.parseInt(label.substring(1)) - 1;
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
            } else {
                ((EditText) find(top, v -> v instanceof EditText)).setText(label);
            }
            ActivityController<? extends Activity> before = screen;
            screen = settle(screen);
            if (screen == before) print(screen.get());
        }
    }

    /** Creates the manifest's content provider, as Android does when the app starts. */
    public static void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "dratevex.com.mim.com.squareup.picasso");
    }

    /** Runs what the app started until it is quiet, and returns the screen now on top. */
    static ActivityController<? extends Activity> settle(ActivityController<? extends Activity> screen)
            throws Exception {
        for (int quiet = 0; quiet < 8; quiet++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            if (runStartedServices() > 0) quiet = 0;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // Another app's screen: the dialer, the email app or the browser.
                System.out.println("  (opens " + next.getAction() + " " + next.getData() + ")");
            } else if (next != null) {
                screen = show(screen, next);
                quiet = 0;
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("  (message) " + ShadowToast.getTextOfLatestToast());
            }
            if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        return screen;
    }

    /** Hands each service that the app started to Robolectric, as Android would; returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            count++;
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Starts the activity of the intent over the one on top, which is paused, and stopped or destroyed. */
    static ActivityController<? extends Activity> show(ActivityController<? extends Activity> top, Intent intent)
            throws ClassNotFoundException {
        if (top != null) {
            top.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass(intent), intent).setup();
        if (top != null) {
            if (top.get().isFinishing()) top.stop().destroy(); else top.stop();
        }
        print(next.get());
        return next;
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  (" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("  [image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
