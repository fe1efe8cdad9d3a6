/*
 * Builds the navigation drawer rows from a fixed array of items, each row showing an icon and the
 * item's title. The static factory supplies the standard row layout. getView reuses recycled rows
 * and chooses the icon by position.
 */
package it.velvotra.resolve.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.model.NavigationDrawerItem;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem> {

    private int layout;

    private Context mContext;

    private NavigationDrawerItem item;

    private NavigationDrawerItem[] items;

    private TextView title;

    private Drawable drawable;

    private ImageView icon;

    /**
     * The factory uses the row_navigation_item layout; the public constructor accepts any layout
     * that has title and icon views.
     */
    public static NavigationDrawerAdapter newInstance(Context context, NavigationDrawerItem[] items) {
        return new NavigationDrawerAdapter(context, R.layout.row_navigation_item, items);
    }

    public NavigationDrawerAdapter(Context context, int layout, NavigationDrawerItem[] items) {
        super(context, layout, items);
        this.mContext = context;
        this.layout = layout;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A view is inflated only when there is no recycled one to reuse.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, parent, false);
        }

        item = getItem(position);
        title = (TextView) v.findViewById(R.id.title);
        icon = (ImageView) v.findViewById(R.id.icon);

        // Positions 0 to 2 all load the same ic_drawer icon. For any other position, the field
        // keeps the drawable from the previous call.
        switch (position) {

            case 0:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_drawer);
                break;

            case 1:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_drawer);
                break;

            case 2:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_drawer);
                break;
        }

        title.setText(getItem(position).getTitle());
        icon.setImageDrawable(drawable);
        return v;
    }

    /**
     * Returns the same array that was passed to the constructor.
     */
    public NavigationDrawerItem[] getItems() {
        return items;
    }
}
