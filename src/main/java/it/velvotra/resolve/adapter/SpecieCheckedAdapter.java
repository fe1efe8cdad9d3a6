/*
 * Shows a map of Specie entries keyed by Long id as list rows, each with a coloured icon and a
 * checkable name. The entries are copied into a list in the map's iteration order, so a row's
 * position stays fixed until setItems replaces them. The icon colour, a fallback name and the
 * checked state are read from the DataManager singleton each time a row is bound. Calling
 * notifyDataSetChanged after the shared Specie set changes therefore redraws the check marks.
 */
package it.velvotra.resolve.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.model.Specie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SpecieCheckedAdapter extends BaseAdapter
{
    /**
     * Position N is the Nth entry in the source map's iteration order, so a LinkedHashMap source
     * keeps its insertion order on screen.
     */
    private final List<Map.Entry<Long,Specie>> mData = new ArrayList<>();
    private Context context;
    /**
     * These fields are overwritten by every initView call, so they hold only the most recently
     * bound row and carry nothing between rows.
     */
    private Map.Entry<Long,Specie> item;
    private Specie specie;
    private ImageView icon;
    private Drawable circle;
    private CheckedTextView nome;

    /**
     * Adding or removing entries in the caller's map later does not change the rows until setItems
     * is called.
     */
    public SpecieCheckedAdapter(Context context, Map<Long,Specie> items) {
        this.context = context;
        mData.addAll(items.entrySet());
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<Long,Specie> getItem(int position) {
        return mData.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers get the key through getItem(position) instead of the
        // id.
        return 0;
    }

    public void setItems(Map<Long,Specie> items)
    {
        mData.clear();
        mData.addAll(items.entrySet());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        item = getItem(position);
        // The colour comes from the global DataManager map, looked up by this entry's key, and not
        // from the entry's own Specie value.
        specie = DataManager.getInstance().getSpecies().get(item.getKey());

        // A recycled convertView is reused as it is, so every view property set below must be set
        // on each call to overwrite what the row's previous position left behind.
        if (v == null) {
            v = inflater.inflate(R.layout.row_specie_checked, parent, false);
        }
        icon = (ImageView) v.findViewById(R.id.icon);
        icon.setBackgroundColor(specie.getColore());

        nome = (CheckedTextView) v.findViewById(R.id.codifica);

        // Fall back to the name from the global species map when the entry has none
        String nomeString = item.getValue().getNome();
        if (StringUtils.isBlank(nomeString))
        {
            Specie s = DataManager.getInstance().getSpecies().get(item.getKey());
            if (s != null)
                nomeString = s.getNome();
        }

        // A null or blank name from both sources becomes an empty string, so the row shows no
        // text.
        if (StringUtils.isBlank(nomeString))
        {
            nomeString = "";
        }

        nome.setText(nomeString);

        // Both branches set the checked state explicitly, because a recycled row would otherwise
        // keep its old check mark; with no shared set, every row is unchecked.
        if (DataManager.getInstance().getSpecieSet() != null)
        {
            if (DataManager.getInstance().getSpecieSet().contains(item.getKey()))
                nome.setChecked(true);
            else
                nome.setChecked(false);
        }
        else
        {
            nome.setChecked(false);
        }

        return v;
    }
}
