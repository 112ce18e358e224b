/*
 * Click handler that forwards every tap to the owning Help activity's openDialer method, whichever
 * view fired it.
 */
package dratevex.com.mim.activity;

import android.view.View;

class HelpDialerClickListener implements View.OnClickListener {
    final Help activity;

    HelpDialerClickListener(Help activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openDialer();
    }
}
