package dratevex.com.mim.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dratevex.com.mim.R;

/**
 * Ways to reach support: call, email, and the privacy page.
 */
public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.call).setOnClickListener(new HelpDialerClickListener(this));
        findViewById(R.id.email).setOnClickListener(new HelpEmailClickListener(this));
        findViewById(R.id.privacy).setOnClickListener(new HelpPrivacyClickListener(this));
    }

    void openDialer() {
        // ACTION_DIAL only fills in the number; the user places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.support_phone))));
    }

    void openEmailApp() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email))));
    }
}
