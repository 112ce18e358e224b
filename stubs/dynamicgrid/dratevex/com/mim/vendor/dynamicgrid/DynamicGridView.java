package dratevex.com.mim.vendor.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A small replacement for the vendored drag-and-drop grid library, which no registry serves.
 * After startEditMode(position) (called on a long press) the item follows the finger: each move
 * over another item puts the dragged one in its place through the adapter's reorderItems, and
 * lifting the finger ends the drag and tells the OnDropListener.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDropListener onDropListener;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    public void startEditMode(int position) {
        dragPosition = position;
        // The grid must not scroll away under the dragged item.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, target);
                    dragPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                // Lets the grid drop the pressed state left from the long press.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                break;
        }
        return true;
    }
}
