/*
 * Grid item tap handler that opens ImageSlider on the tapped picture. It passes the tapped
 * position as the starting index and the activity's whole images list, so the slider has every
 * image and knows which to show first.
 */
package dratevex.com.mim.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ImageManagerItemClickListener implements AdapterView.OnItemClickListener {
    final ImageManager activity;

    ImageManagerItemClickListener(ImageManager activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ImageSlider.class);
        intent.putExtra(ImageSlider.CURRENT_INDEX, position);
        intent.putParcelableArrayListExtra(ImageSlider.IMAGES_LIST, activity.images);
        activity.startActivity(intent);
    }
}
