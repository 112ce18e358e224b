/*
 * Click handler that sends every tap to the owning More activity's goToHelp method.
 */
package dratevex.com.mim.activity;

import android.view.View;

class MoreHelpClickListener implements View.OnClickListener {
    final More activity;

    MoreHelpClickListener(More activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goToHelp();
    }
}
