/*
 * Click handler that asks the owning Stream activity to show its visibilities through
 * displayVisibilities, whichever view was tapped.
 */
package dratevex.com.mim.activity;

import android.view.View;

class StreamVisibilitiesClickListener implements View.OnClickListener {
    final Stream activity;

    StreamVisibilitiesClickListener(Stream activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.displayVisibilities();
    }
}
