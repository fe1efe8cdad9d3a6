/*
 * Shows the details of one exam for the current farm, both read from the DataManager singleton.
 * onCreate reads the two objects once, puts the inflated header into a ListView that has an empty
 * EsameAdapter, and looks up the text fields. onResume fills the fields on every resume, turning
 * the species and disease ids into names through DataManager's lookup maps.
 */
package it.velvotra.resolve.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.adapter.EsameAdapter;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.model.Allevamento;
import it.velvotra.resolve.model.Esame;
import it.velvotra.resolve.model.Malattia;
import it.velvotra.resolve.model.Specie;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class EsameActivity extends BaseActivity {

    private TextView codice317;
    private TextView rdp;
    private TextView specie;
    private TextView malattia;
    private TextView dataVerbale;
    private TextView nCampioni;
    private TextView richiedente;
    private TextView flagPositivo;

    private ListView listView;
    private View header;
    private Allevamento allevamento;
    private Esame esame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esame);
        setTitle("Esame");

        // DataManager must already hold a current farm and exam before this activity starts.
        // onResume calls methods on both without checking for null.
        allevamento = DataManager.getInstance().getCurrentAllevamento();
        esame = DataManager.getInstance().getCurrentEsame();

        // header
        header = getLayoutInflater().inflate(R.layout.header_activity_esame, null);

        listView = (ListView) findViewById(R.id.listView);
        // The adapter gets an empty map, so the list shows only the header with the exam details.
        listView.setAdapter(new EsameAdapter(this, new HashMap<Long, Esame>()));
        listView.addHeaderView(header);

        codice317 = (TextView) findViewById(R.id.title);
        rdp = (TextView) findViewById(R.id.rdp);
        specie = (TextView) findViewById(R.id.specie);
        malattia = (TextView) findViewById(R.id.malattia);
        dataVerbale = (TextView) findViewById(R.id.dataVerbale);
        nCampioni = (TextView) findViewById(R.id.nCampioni);
        richiedente = (TextView) findViewById(R.id.richiedente);
        flagPositivo = (TextView) findViewById(R.id.flagPositivo);

    }

    @Override
    protected void onResume() {
        super.onResume();
        DataManager dm = DataManager.getInstance();
        codice317.setText(allevamento.getCodice317());
        rdp.setText(esame.getRdp());
        // An id missing from the lookup map leaves the field with whatever text it had before,
        // instead of failing.
        Specie s = dm.getSpecies().get(esame.getSpecie());
        if (s != null) {
            specie.setText(s.getNome());
        }
        Malattia m = dm.getMalattie().get(esame.getMalattia());
        if (m != null) {
            malattia.setText(m.getNome());
        }
        dataVerbale.setText(esame.getDataVerbale());
        // The sample count must be non-null, because toString is called on it directly.
        nCampioni.setText(esame.getnCampioni().toString());
        richiedente.setText(esame.getRichiedente());
        // capitalize uppercases only the first character, so "si" becomes "Si". A null value stays
        // null.
        flagPositivo.setText(StringUtils.capitalize(esame.getPositivo()));
    }
}
