/*
 * Fills a grid view with tiles built from two parallel lists. names decides how many tiles there
 * are and what each one says, and icons gives the picture at the same index. getView reuses a
 * recycled view when the grid passes one back, and inflates a new one otherwise.
 */
package com.fennotro.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.R;

import java.util.ArrayList;

/**
 * Grid of menu tiles (gridview_item): label i is shown with icon i.
 */
public class MenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> names;
    private ArrayList<Integer> icons;

    public MenuAdapter(Context context, ArrayList<String> names, ArrayList<Integer> icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setText(names.get(position));
        // A recycled view may still show another tile's icon, so it is cleared when icons has no
        // entry at this index. With 5 names and 3 icons, tiles 3 and 4 show text only.
        if (position < icons.size()) {
            imageView.setImageResource(icons.get(position));
        } else {
            imageView.setImageDrawable(null);
        }
        return convertView;
    }
}
