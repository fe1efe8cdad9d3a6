/*
 * Builds the screen for the farm that DataManager holds as current. The title shows its codice317,
 * a spinner lists its registry records and a list shows its exams. Tapping an exam stores that
 * exam in DataManager as the current one and starts EsameActivity, which reads it from there. The
 * show-on-map menu item serializes the farm into an intent extra for MainActivity.
 */
package it.velvotra.resolve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.velvotra.resolve.Const;
import it.velvotra.resolve.R;
import it.velvotra.resolve.adapter.AnagrafeAdapter;
import it.velvotra.resolve.adapter.EsameAdapter;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.model.Allevamento;

/**
 * Shows the current farm: its code, its registry records and its exams. The farm must be set in
 * DataManager, with exams and registry records loaded, before this starts.
 */
public class AllevamentoActivity extends BaseActivity {

    private Allevamento allevamento;

    private EsameAdapter esameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allevamento);
        setTitle("Allevamento");

        // The current farm must be non-null when the screen is created, because the following
        // lines dereference it at once.
        allevamento = DataManager.getInstance().getCurrentAllevamento();

        TextView codice317 = (TextView) findViewById(R.id.title);
        codice317.setText(allevamento.getCodice317());

        Spinner anagrafeSpinner = (Spinner) findViewById(R.id.anagrafeSpinner);
        anagrafeSpinner.setAdapter(new AnagrafeAdapter(this, allevamento.getAnagrafiche()));

        esameAdapter = new EsameAdapter(this, allevamento.getEsami());
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(esameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exam travels through DataManager, not through the intent, so EsameActivity
                // must take the current exam from there.
                DataManager.getInstance().setCurrentEsame(esameAdapter.getItem(position).getValue());
                startActivity(new Intent(AllevamentoActivity.this, EsameActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.allevamento, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.showOnMap) {
            // MainActivity hands the extra to MapFragment, which centres on the farm.
            Intent i = new Intent(this, MainActivity.class);
            // The farm travels as a serialized string. FLAG_ACTIVITY_CLEAR_TOP closes every
            // activity above an existing MainActivity in the task, this screen included, so no
            // second map screen is stacked.
            i.putExtra(Const.ALLEVAMENTO_EXTRA, DataManager.serializeObj(allevamento));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        }
        // Other items, such as the home button, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
