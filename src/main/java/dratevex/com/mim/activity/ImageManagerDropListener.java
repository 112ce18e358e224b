/*
 * Drop callback for the reorderable grid: each time a dragged item is released, it calls
 * refreshImageSequence on the owning ImageManager activity.
 */
package dratevex.com.mim.activity;

import dratevex.com.mim.vendor.dynamicgrid.DynamicGridView;

class ImageManagerDropListener implements DynamicGridView.OnDropListener {
    final ImageManager activity;

    ImageManagerDropListener(ImageManager activity) {
        this.activity = activity;
    }

    @Override
    public void onActionDrop() {
        activity.refreshImageSequence();
    }
}
