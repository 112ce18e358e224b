/*
 * Click handler that opens the privacy page through Utils.openPrivacyBrowser, passing the Welcome
 * activity as the context.
 */
package dratevex.com.mim.activity;

import android.view.View;

import dratevex.com.mim.utils.Utils;

class WelcomePrivacyClickListener implements View.OnClickListener {
    final Welcome activity;

    WelcomePrivacyClickListener(Welcome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Utils.openPrivacyBrowser(activity);
    }
}
