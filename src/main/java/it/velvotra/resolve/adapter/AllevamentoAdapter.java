/*
 * Lists farms as rows that show their codice317. A row_codifica layout is inflated only when no
 * recycled row is passed in. The items field, not ArrayAdapter's own storage, drives getCount,
 * getItem and so getView; setItems replaces that field and asks the list to redraw.
 */
package it.velvotra.resolve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.model.Allevamento;

import java.util.List;

/**
 * A row per farm with its codice317. getCount and getItem read the items field, which setItems
 * replaces.
 */
public class AllevamentoAdapter extends ArrayAdapter<Allevamento> {

    private List<Allevamento> items;

    public AllevamentoAdapter(Context context, List<Allevamento> items) {
        super(context, R.layout.row_codifica, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Allevamento getItem(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A recycled row already has the same layout, so only its text is reset.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_codifica, parent, false);
        }

        TextView codice = (TextView) row.findViewById(R.id.codifica);
        codice.setText(getItem(position).getCodice317());

        return row;
    }

    /**
     * Swaps in the list that getCount and getItem read, then redraws.
     */
    public void setItems(List<Allevamento> items) {
        // ArrayAdapter's internal list stays the one passed to the constructor. Only the methods
        // overridden here read the new list.
        this.items = items;
        notifyDataSetChanged();
    }
}
