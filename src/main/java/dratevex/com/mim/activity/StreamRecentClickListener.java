/*
 * Click handler that first stores a new recent filter from the FilterService singleton on the
 * Stream activity. It then calls initiateVerifySites, so that step runs with the new selection
 * already set.
 */
package dratevex.com.mim.activity;

import android.view.View;

import dratevex.com.mim.service.filter.FilterService;

class StreamRecentClickListener implements View.OnClickListener {
    final Stream activity;

    StreamRecentClickListener(Stream activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectedFilter = FilterService.getInstance().createRecentFilter();
        activity.initiateVerifySites();
    }
}
