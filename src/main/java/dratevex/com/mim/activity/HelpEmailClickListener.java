/*
 * Click handler that hands every tap to the owning Help activity's openEmailApp method, whichever
 * view was clicked.
 */
package dratevex.com.mim.activity;

import android.view.View;

class HelpEmailClickListener implements View.OnClickListener {
    final Help activity;

    HelpEmailClickListener(Help activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openEmailApp();
    }
}
