/*
 * BaseAdapter that shows disease names from a map keyed by Long. It copies the map's entries into
 * a list so rows can be read by position. setItems replaces that list and refreshes the view.
 */
package it.velvotra.resolve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.model.Malattia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MalattiaAdapter extends BaseAdapter {

    /**
     * The list is final and refilled in place, so the reference never changes while the list shows
     * it.
     */
    private final List<Map.Entry<Long, Malattia>> mData = new ArrayList<>();


    private Map.Entry<Long, Malattia> item;

    private Context context;

    private TextView nome;

    public MalattiaAdapter(Context context, Map<Long, Malattia> items) {
        this.context = context;
        // Row order is the map's iteration order at the time of copying.
        mData.addAll(items.entrySet());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<Long, Malattia> getItem(int index) {
        return mData.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no row can be told apart by its id.
        return 0;
    }

    public void setItems(Map<Long, Malattia> items) {
        // Clearing first keeps diseases from the previous map from staying in the list.
        mData.clear();
        mData.addAll(items.entrySet());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    /**
     * Initialise a list item.
     */

    private View initView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        item = getItem(position);
        View row = convertView;

        if (row == null) {
            // The row_codifica layout is used; it holds a single text field with id codifica.
            row = inflater.inflate(R.layout.row_codifica, parent, false);
        }

        nome = (TextView) row.findViewById(R.id.codifica);
        nome.setText(item.getValue().getNome());

        return row;
    }
}
