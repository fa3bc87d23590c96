/*
 * Binds BrowseItem rows into R.layout.browse_item views.
 */
package com.tortevex.readfaster.libs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortevex.readfaster.R;

import java.util.ArrayList;

/**
 * Shows each BrowseItem as its icon beside its name.
 */
public class BrowseAdapter extends ArrayAdapter<BrowseItem> {

    public BrowseAdapter(Context context, ArrayList<BrowseItem> items) {
        super(context, R.layout.browse_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the base view, including recycled ones; the layout's root must be a TextView or
        // this cast fails.
        TextView row = (TextView) super.getView(position, convertView, parent);
        BrowseItem item = getItem(position);
        row.setText(item.getName());
        // The icon goes on the left; 0 for top, right and bottom means no drawable there.
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIconResource(), 0, 0, 0);
        return row;
    }
}
