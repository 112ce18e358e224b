package dratevex.com.mim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of the visibility dialog; it keeps the Visibility it currently shows. The model class is
 * named in full, since View.Visibility would hide an import here.
 */
public class FragmentDialogVisibilityItem extends LinearLayout {
    private dratevex.com.mim.model.Visibility visibility;

    public FragmentDialogVisibilityItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemVisibility(dratevex.com.mim.model.Visibility visibility) {
        this.visibility = visibility;
    }
}
