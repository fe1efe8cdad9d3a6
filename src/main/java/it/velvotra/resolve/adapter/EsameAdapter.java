/*
 * BaseAdapter that turns a map of exams keyed by Long into a list of entries for row positions.
 * Each row shows a colour swatch for the exam's species, its RDP and its report date. setItems
 * replaces the entries and refreshes the list.
 */
package it.velvotra.resolve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.model.Esame;
import it.velvotra.resolve.model.Specie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EsameAdapter extends BaseAdapter {

    /**
     * This holds a copy of the map's entries, so the row order is fixed when setItems or the
     * constructor runs.
     */
    private final List<Map.Entry<Long, Esame>> mData = new ArrayList<>();

    private Map.Entry<Long, Esame> item;

    private Context context;

    private ImageView specie;

    private TextView rdp;

    private TextView data;

    public EsameAdapter(Context context, Map<Long, Esame> items) {
        this.context = context;
        // Rows follow the map's iteration order, and a HashMap gives no set order.
        mData.addAll(items.entrySet());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<Long, Esame> getItem(int index) {
        return mData.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no row can be told apart by its id.
        return 0;
    }

    public void setItems(Map<Long, Esame> items) {
        // Clearing first keeps entries from the old map from staying next to the new ones.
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
            row = inflater.inflate(R.layout.row_esame, parent, false);
        }

        specie = (ImageView) row.findViewById(R.id.specie);
        // The exam's species id must be present in DataManager's species map. A missing id returns
        // null, and getColore then throws.
        specie.setBackgroundColor(DataManager.getInstance().getSpecies().get(item.getValue().getSpecie()).getColore());

        rdp = (TextView) row.findViewById(R.id.rdp);
        rdp.setText("RDP: " + item.getValue().getRdp());

        data = (TextView) row.findViewById(R.id.data);
        data.setText("Data verbale: " + item.getValue().getDataVerbale());

        return row;
    }
}
