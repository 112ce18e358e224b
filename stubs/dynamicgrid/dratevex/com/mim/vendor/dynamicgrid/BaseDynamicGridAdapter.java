package dratevex.com.mim.vendor.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small replacement for the adapter of the vendored drag-and-drop grid library, which no
 * registry serves. It works on the list it is given (not a copy), so a reorder in the grid
 * reorders the caller's list too.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context context;
    private final List items;
    // Ids follow the items, not their positions, so they stay the same when items move.
    private final Map<Object, Long> ids = new IdentityHashMap<>();

    protected BaseDynamicGridAdapter(Context context, List items, int columnCount) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        Long id = ids.get(item);
        if (id == null) {
            id = (long) ids.size();
            ids.put(item, id);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Moves the item at from to position to; the items between shift by one.
     */
    @SuppressWarnings("unchecked")
    public void reorderItems(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
