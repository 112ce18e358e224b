/*
 * Click handler that opens the Help activity from the Welcome screen with a plain Intent that
 * carries no extras.
 */
package dratevex.com.mim.activity;

import android.content.Intent;
import android.view.View;

class WelcomeHelpClickListener implements View.OnClickListener {
    final Welcome activity;

    WelcomeHelpClickListener(Welcome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, Help.class);
        activity.startActivity(intent);
    }
}
