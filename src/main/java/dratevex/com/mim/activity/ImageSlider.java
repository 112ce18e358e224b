/*
 * Reads an image list and a starting index from the launching intent and shows each image as a
 * page of a ViewPager. The inner adapter builds each page on demand from the shared images field.
 * onCreate sets the counter for the first page, and ImageSliderPageChangeListener keeps it current
 * after that. Server images load through Picasso with "http:" put before their location. Local
 * images load from their file.
 */
package dratevex.com.mim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Image;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through a unit's images, starting at the one tapped, with an "n/N" counter.
 */
public class ImageSlider extends Activity {
    /**
     * Extra keys for the caller: CURRENT_INDEX is the zero-based page to open on, and IMAGES_LIST
     * is a parcelable list of Image.
     */
    public static final String CURRENT_INDEX = "current_index";
    public static final String IMAGES_LIST = "images_list";

    TextView sliderTv;
    ArrayList<Image> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        sliderTv = (TextView) findViewById(R.id.slider_tv);
        images = getIntent().getParcelableArrayListExtra(IMAGES_LIST);
        if (images == null) {
            // With no list in the intent, the pager gets zero pages instead of failing on a null
            // list.
            images = new ArrayList<Image>();
        }
        int index = getIntent().getIntExtra(CURRENT_INDEX, 0);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new SliderAdapter());
        pager.addOnPageChangeListener(new ImageSliderPageChangeListener(this));
        // false jumps straight to the page without scrolling. ViewPager clamps an index past the
        // end, so the counter below reads getCurrentItem rather than index. For example, index 7
        // with 5 images shows page 5 as "5/5".
        pager.setCurrentItem(index, false);
        // The listener only hears of later pages, so the first one is counted here.
        sliderTv.setText((pager.getCurrentItem() + 1) + "/" + images.size());
    }

    /**
     * Each page's view is also the key object that instantiateItem returns, which is why
     * isViewFromObject compares by identity.
     */
    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageSlider.this);
            Image image = images.get(position);
            // Server locations carry no scheme; the full image is preferred to the thumbnail.
            String location = image.getLocation() != null ? image.getLocation() : image.getThumbLocation();
            if (location != null) {
                // Picasso loads in the background and shows the placeholder while the request
                // runs.
                Picasso.get().load("http:" + location).placeholder(R.drawable.placeholder_offline).into(imageView);
            } else if (image.getLocalPath() != null) {
                // Only an image with no server location loads from its file. With neither a
                // location nor a path, the page stays an empty ImageView.
                Picasso.get().load(new File(image.getLocalPath())).into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, once the pager drops that page.
            container.removeView((View) object);
        }
    }
}
