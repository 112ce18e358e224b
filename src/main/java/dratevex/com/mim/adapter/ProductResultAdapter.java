/*
 * List adapter that shows each Unit as one text row of year, make and model separated by spaces: a
 * year of 2015 with make A and model B reads 2015 A B. Rows are inflated once and then reused
 * through a ViewHolder kept in the view tag.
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
import dratevex.com.mim.model.Unit;

import java.util.List;

public class ProductResultAdapter extends ArrayAdapter<Unit> {

    private List<Unit> units;
    private Context context;

    public ProductResultAdapter(Context context, int textViewResourceId,
                             List<Unit> units) {
        super(context, textViewResourceId, units);
        this.units = units;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // set content of list item
        LinearLayout itemView = (LinearLayout) convertView;
        Unit unit = units.get(position);

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            itemView = (LinearLayout) vi.inflate(R.layout.grid_product_result_item, null);
            holder.unitTitle = (TextView) itemView.findViewById(R.id.text);
            itemView.setTag(holder);
        } else {
            // A reused row already holds the ViewHolder tagged at inflation, so the holder created
            // at the top of the method is replaced.
            holder = (ViewHolder) itemView.getTag();
        }
        // String concatenation turns a null make or model into the text null rather than failing.
        holder.unitTitle.setText(unit.getYear() + " " + unit.getMake() + " " + unit.getModel());
        return itemView;
    }

    static class ViewHolder {
        TextView unitTitle;
    }
}
