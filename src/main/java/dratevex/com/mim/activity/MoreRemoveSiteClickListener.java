/*
 * Click handler that starts SiteRequestService with a boolean extra named remove set to true. The
 * Intent is built from the activity's more field and launched through the activity itself.
 */
package dratevex.com.mim.activity;

import android.content.Intent;
import android.view.View;

import dratevex.com.mim.service.site.SiteRequestService;

class MoreRemoveSiteClickListener implements View.OnClickListener {

    final More activity;

    MoreRemoveSiteClickListener(More activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.more, SiteRequestService.class);
        intent.putExtra("remove", true);
        activity.startService(intent);
    }
}
