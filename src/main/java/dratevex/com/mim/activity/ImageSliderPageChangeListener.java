/*
 * Keeps the ImageSlider counter text in step with the pager. On each page selection it writes a
 * one-based position over the list size, so index 2 of 5 images shows 3/5. The scroll callbacks do
 * nothing.
 */
package dratevex.com.mim.activity;

import androidx.viewpager.widget.ViewPager;

class ImageSliderPageChangeListener implements ViewPager.OnPageChangeListener {
    final ImageSlider activity;

    ImageSliderPageChangeListener(ImageSlider activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.sliderTv.setText((position + 1) + "/" + activity.images.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
