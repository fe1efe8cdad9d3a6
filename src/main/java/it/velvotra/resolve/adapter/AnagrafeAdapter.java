/*
 * ArrayAdapter that shows Anagrafe records in list and dropdown rows. It keeps its own list
 * reference; getCount and getItem read that list, so setItems can swap the data and notify the
 * view. Both view callbacks go through initView, which reuses recycled rows and writes labelled
 * fields.
 */
package it.velvotra.resolve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.model.Anagrafe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnagrafeAdapter extends ArrayAdapter<Anagrafe> {

    /**
     * getCount and getItem read this reference rather than the superclass's storage. setItems can
     * therefore swap the data without calling the superclass's add or clear methods.
     */
    private List<Anagrafe> items;

    private Anagrafe item;

    private TextView objectid;

    private TextView inscode317;

    private TextView res;

    private TextView indirizzo;

    private TextView propcod;

    private TextView reNome;

    private TextView pNome;

    private TextView ralNome;

    private TextView raNome;

    public AnagrafeAdapter(Context context, List<Anagrafe> items) {
        super(context, R.layout.row_anagrafe, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Anagrafe getItem(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        item = getItem(position);
        View row = convertView;

        // A recycled row is reused as is, and a new one is inflated only when none is passed in.
        if (row == null) {
            row = inflater.inflate(R.layout.row_anagrafe, parent, false);
        }

        String testoIndirizzo;

        objectid = (TextView) row.findViewById(R.id.objectid);
        // Values are joined straight into the label, so a null field shows as "null".
        objectid.setText("Objectid: " + item.getObjectid());

        inscode317 = (TextView) row.findViewById(R.id.inscode317);
        inscode317.setText("Codice 317: " + item.getInscod317());

        res = (TextView) row.findViewById(R.id.res);
        res.setText("Res: " + item.getRes());

        propcod = (TextView) row.findViewById(R.id.propcod);
        propcod.setText("Propcod: " + item.getPropcod());

        // The address leaves out empty or null parts. Example: via "Roma", comune "Pisa", empty
        // cap and provincia "PI" give "via Roma, Pisa PI ", with a trailing space.
        testoIndirizzo = "";
        if (StringUtils.isNotEmpty(item.getVia()))
            testoIndirizzo += "via " + item.getVia() + ", ";

        if (StringUtils.isNotEmpty(item.getComune()))
            testoIndirizzo += item.getComune() + " ";

        if (StringUtils.isNotEmpty(item.getCap()))
            testoIndirizzo += item.getCap() + " ";

        if (StringUtils.isNotEmpty(item.getProvincia()))
            testoIndirizzo += item.getProvincia() + " ";

        indirizzo = (TextView) row.findViewById(R.id.indirizzo);
        indirizzo.setText("Indirizzo: " + testoIndirizzo);

        raNome = (TextView) row.findViewById(R.id.raNome);
        raNome.setText("Ra nome: " + item.getRaNome());

        ralNome = (TextView) row.findViewById(R.id.ralNome);
        ralNome.setText("Ral nome: " + item.getRalNome());

        reNome = (TextView) row.findViewById(R.id.reNome);
        reNome.setText("Rel nome: " + item.getReNome());

        pNome = (TextView) row.findViewById(R.id.pNome);
        pNome.setText("P nome: " + item.getpNome());

        return row;
    }

    public void setItems(List<Anagrafe> items) {
        // notifyDataSetChanged makes the list ask getCount and getView again, so the new list is
        // shown.
        this.items = items;
        notifyDataSetChanged();
    }
}
