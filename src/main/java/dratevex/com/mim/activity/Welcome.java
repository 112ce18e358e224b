/*
 * The launcher screen. If a site is already stored, it moves straight on to Stream. Otherwise it
 * shows a code field and sends the code to SiteRequestService with ADD set. The answer comes back
 * as a broadcast that is handled while the screen is resumed. Success moves on to Stream and
 * closes this screen, and a failure shows a message chosen from the failure code.
 */
package dratevex.com.mim.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import dratevex.com.mim.R;
import dratevex.com.mim.service.site.SiteRequestService;
import dratevex.com.mim.service.site.SiteService;
import dratevex.com.mim.service.toolkit.ToolkitService;
import dratevex.com.mim.utils.Utils;

/**
 * The launcher: activates this device for a site with a code, then moves on to Stream.
 */
public class Welcome extends Activity {
    /**
     * Set only when the form is shown, so it stays null when the activity forwards at once.
     */
    EditText et;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips other senders, and site replies that are not for an add.
            if (!"site_request_service".equals(intent.getStringExtra(SiteRequestService.SENDER))
                    || !intent.getBooleanExtra(SiteRequestService.ADD, false)) {
                return;
            }
            if (intent.getIntExtra(SiteRequestService.RESULT, RESULT_CANCELED) == RESULT_OK) {
                goToStream();
            } else {
                // On the reply, the CODE extra carries a failure code. On the request in
                // submitCode, the same key carries the typed activation code.
                int code = intent.getIntExtra(SiteRequestService.CODE, 0);
                // A timeout or no network says nothing about the code itself.
                if (code == SiteRequestService.TIMEOUT || code == SiteRequestService.OFFLINE) {
                    showMessage(R.string.message_no_connection);
                } else {
                    showMessage(R.string.message_wrong_code);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A device already activated goes straight on.
        if (SiteService.getInstance().getSite(this) != null) {
            goToStream();
            // goToStream calls finish here. Finishing in onCreate skips onResume, so the receiver
            // is never registered, and returning skips the layout.
            return;
        }
        setContentView(R.layout.activity_welcome);
        et = (EditText) findViewById(R.id.et);
        et.setOnEditorActionListener(new WelcomeEditorActionListener(this));
        findViewById(R.id.submit).setOnClickListener(new WelcomeSubmitClickListener(this));
        findViewById(R.id.help).setOnClickListener(new WelcomeHelpClickListener(this));
        findViewById(R.id.privacy).setOnClickListener(new WelcomePrivacyClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.registerServiceReceiver(this, receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    void submitCode(String code) {
        // Only an empty string is stopped here. A code made of spaces is sent as typed.
        if (code.length() == 0) {
            showMessage(R.string.message_empty_code);
            return;
        }
        Intent intent = new Intent(this, SiteRequestService.class);
        intent.putExtra(SiteRequestService.ADD, true);
        intent.putExtra(SiteRequestService.CODE, code);
        // No result comes back from this call. The service's answer arrives through the receiver.
        startService(intent);
    }

    private void goToStream() {
        startActivity(new Intent(this, Stream.class));
        // Finishing removes Welcome from the back stack, so Back from Stream does not return to
        // the code form.
        finish();
    }

    private void showMessage(int resId) {
        ToolkitService.getInstance().makeToast(this, getString(resId));
    }
}
