package dratevex.com.mim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import dratevex.com.mim.model.Image;

/**
 * A cell of the image grid; it keeps the Image it currently shows.
 */
public class ImageGridRelativeLayout extends RelativeLayout {
    private Image image;

    public ImageGridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
