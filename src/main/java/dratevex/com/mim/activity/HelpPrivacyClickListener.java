/*
 * Click handler that opens the privacy page through Utils.openPrivacyBrowser, passing the owning
 * Help activity as the context it needs.
 */
package dratevex.com.mim.activity;

import android.view.View;

import dratevex.com.mim.utils.Utils;

class HelpPrivacyClickListener implements View.OnClickListener {
    final Help activity;

    HelpPrivacyClickListener(Help activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Utils.openPrivacyBrowser(activity);
    }
}
