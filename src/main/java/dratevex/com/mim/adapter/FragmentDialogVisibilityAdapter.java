/*
 * List adapter for a visibility picker that groups entries by type. Each row shows the visibility
 * name and, above it, a header naming the type when the row starts a new group. Because a header
 * appears wherever the type differs from the row before, rows must arrive sorted by type for each
 * group to get a single header. Row views are reused through a ViewHolder kept in the view tag.
 */
package dratevex.com.mim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import dratevex.com.mim.R;
import dratevex.com.mim.model.Visibility;
import dratevex.com.mim.view.FragmentDialogVisibilityItem;

import java.util.List;

public class FragmentDialogVisibilityAdapter extends ArrayAdapter<Visibility> {
    private List<Visibility> visibilities;
    private Context context;

    public FragmentDialogVisibilityAdapter(Context context, int textViewResourceId,
                                           List<Visibility> visibilities) {
        super(context, textViewResourceId, visibilities);
        this.visibilities = visibilities;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        LinearLayout itemView;
        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its sub-views are looked up once. A reused row takes its
        // cached holder from the tag instead.
        if (convertView == null) {
            itemView = (LinearLayout) vi.inflate(R.layout.fragment_dialog_visibility_item, null);
            holder.header = (LinearLayout) itemView.findViewById(R.id.header);
            holder.headerTextView = (TextView) itemView.findViewById(R.id.header_textview);
            holder.visibilityTextView = (TextView) itemView.findViewById(R.id.visibility_name);
            itemView.setTag(holder);
        } else {
            itemView = (LinearLayout) convertView;
            holder = (ViewHolder) itemView.getTag();
        }

        Visibility tmpVisibility = visibilities.get(position);
        // The inflated row root is a FragmentDialogVisibilityItem, which is given the visibility
        // it displays.
        FragmentDialogVisibilityItem fragmentDialogVisibilityItem = (FragmentDialogVisibilityItem) itemView;
        fragmentDialogVisibilityItem.setItemVisibility(tmpVisibility);

        // A header is shown for the first item and whenever the type changes
        boolean sameLevel = false;
        // At position 0 this yields false, so the first row always gets a header. For types A, A,
        // B, row 1 matches row 0 and hides its header, while row 2 differs and shows one.
        if (position > 0)
            sameLevel = visibilities.get(position-1).getType().equals(tmpVisibility.getType());
        else
            sameLevel = position != 0;

        if (!sameLevel) {
            holder.header.setVisibility(View.VISIBLE);
            String type = tmpVisibility.getType();
            // The type saleschannel, in any letter case, is shown as Sales Channel. Other types
            // are shown as they are.
            if (type.equalsIgnoreCase("saleschannel")) {type = "Sales Channel"; }
            holder.headerTextView.setText(type);
        } else {
            // Hiding with GONE matters on reused rows, which may still show a visible header from
            // an earlier item.
            holder.header.setVisibility(View.GONE);
        }

        holder.visibilityTextView.setText(tmpVisibility.getName());

        return itemView;
    }
    static class ViewHolder {
        LinearLayout header;
        TextView headerTextView;
        TextView visibilityTextView;
    }
}
