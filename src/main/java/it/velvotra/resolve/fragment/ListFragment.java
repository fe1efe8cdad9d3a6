/*
 * Shows the Allevamento entries that lie within 5000 m of the user and match the Specie set chosen
 * in FilterDialog. onResume reruns only the radius filter on DataManager's already filtered list.
 * Dismissing the dialog first refilters by the Specie set, then reruns the radius filter and
 * updates the Malattia stripe. Tapping a row picks one Specie id, asking the user when several are
 * chosen and the Allevamento has both counts above zero. The Specie id and the Allevamento are
 * stored in DataManager, the Esami matching the Specie and Malattia are loaded in the background,
 * and AllevamentoActivity is opened. All selection state lives in the DataManager singleton.
 */
package it.velvotra.resolve.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import it.velvotra.resolve.R;
import it.velvotra.resolve.activity.AllevamentoActivity;
import it.velvotra.resolve.activity.BaseActivity;
import it.velvotra.resolve.adapter.AllevamentoAdapter;
import it.velvotra.resolve.dialog.FilterDialog;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.LocationManager;
import it.velvotra.resolve.model.Allevamento;
import it.velvotra.resolve.model.Malattia;
import it.velvotra.resolve.model.Specie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ListFragment extends Fragment {
    /**
     * The refresh task replaces this list with a new one, which onPostExecute hands to the
     * adapter. Row clicks index into it by position.
     */
    private List<Allevamento> allevamenti = new ArrayList<>();
    private FilterDialog filterDialog;
    private AllevamentoAdapter adapter;
    private ProgressBar progressBar;
    private ListView listView;
    private TextView emptyListText;
    private TextView malattiaStripe;
    /**
     * This holds the most recent refresh so it can be cancelled before another starts; only one
     * refresh then reaches onPostExecute.
     */
    private AsyncTask<Boolean, Void, Void> refreshTask;

    public ListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The dialog is built once per fragment instance and reused. Its selections persist
        // between showings because they are stored in DataManager.
        filterDialog = new FilterDialog(getActivity());
        filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A running refresh is cancelled before refresh(true) starts a new one. The new
                // refresh applies the Specie set just chosen before filtering by radius, and the
                // stripe is then updated to the chosen Malattia.
                if (refreshTask != null) {
                    refreshTask.cancel(true);
                }
                refresh(true);
                setupMalattiaStripe();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        malattiaStripe = (TextView) v.findViewById(R.id.malattiaStripe);

        listView = (ListView) v.findViewById(R.id.listView);
        emptyListText = (TextView) v.findViewById(R.id.emptyList);
        listView.setEmptyView(emptyListText);

        adapter = new AllevamentoAdapter(getActivity(), allevamenti);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final DataManager dm = DataManager.getInstance();
                final Allevamento a = allevamenti.get(position);
                // With more than one Specie chosen, the user may have to pick which Specie's Esami
                // to open.
                if (dm.getSpecieSet().size() > 1) {
                    // Farms with both pigs and wild boars: let the user pick the species
                    if (a.getSuini() != null && a.getCinghiali() != null && a.getSuini() > 0 && a.getCinghiali() > 0) {
                        // The choice lists the names of every Specie in DataManager, not only
                        // those in the chosen set.
                        String[] specieArray = new String[dm.getSpecies().size()];

                        int i = 0;
                        for (Map.Entry<Long, Specie> entry : dm.getSpecies().entrySet()) {
                            specieArray[i] = entry.getValue().getNome();
                            i++;
                        }

                        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                                .title("Seleziona la specie di cui vuoi vedere gli esami")
                                .items(specieArray)
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which < 0) { // confirmed with no species chosen
                                            return false;
                                        }
                                        dm.setCurrentAllevamento(a);
                                        // The chosen index is mapped back through values() in the
                                        // same iteration order used to build the names. For
                                        // example, if the map iterates A, B, C and the user picks
                                        // the second row, which is 1 and B's id is stored.
                                        dm.setSpecieSelected(new ArrayList<Specie>(dm.getSpecies().values()).get(which).getId());
                                        goToAllevamentoActivity(a);

                                        return true; // allow selection
                                    }
                                })
                                .positiveText("Conferma")
                                .show();
                    } else {
                        dm.setCurrentAllevamento(a);
                        // When both counts are not positive, the first id in the set's array order
                        // is used without asking.
                        dm.setSpecieSelected((Long) dm.getSpecieSet().toArray()[0]);
                        goToAllevamentoActivity(a);
                    }
                } else {
                    // With a single chosen Specie, its id is used directly.
                    dm.setCurrentAllevamento(a);
                    dm.setSpecieSelected((Long) dm.getSpecieSet().toArray()[0]);
                    goToAllevamentoActivity(a);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false reuses DataManager's existing filtered list and only reapplies the 5 km
        // radius around the current location.
        refresh(false);
        emptyListText.setText("Non ci sono allevamenti nel raggio di 5km compatibili con i filtri selezionati");
        setupMalattiaStripe();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.filter:
                filterDialog.show();
                // Showing the dialog still returns the superclass result rather than true.
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void refresh(Boolean refreshAllevamenti) {
        if (refreshTask != null)
            refreshTask.cancel(true);

        refreshTask = new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // The list is cleared on the UI thread before the background work starts, so rows
                // from the last result disappear while loading.
                allevamenti.clear();
                adapter.setItems(allevamenti);
            }

            @Override
            protected Void doInBackground(Boolean... params) {
                DataManager dm = DataManager.getInstance();
                Location currentLocation = LocationManager.getInstance().getCurrentLocation();
                LatLng userLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                // params[0] is the refreshAllevamenti argument; true recomputes DataManager's
                // filtered list from the current Specie set.
                if (params[0]) {

                    dm.refreshAllevamentiFiltered(dm.getSpecieSet());
                }

                // Keep only farms within 5 km of the user
                allevamenti = DataManager.filterAllevamentiWithRadius(dm.getAllevamentiFiltered(), userLocation, 5000);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // This runs only if the task was not cancelled, so a superseded refresh never
                // hides the progress bar or replaces the rows.
                progressBar.setVisibility(View.INVISIBLE);
                adapter.setItems(allevamenti);
            }
        }.execute(refreshAllevamenti);
    }

    private void setupMalattiaStripe() {
        DataManager dm = DataManager.getInstance();
        // For a Malattia missing from the map or with a blank name, the stripe keeps its previous
        // text and visibility; it is hidden only when no Malattia is chosen.
        if (dm.getMalattiaSelected() != null) {
            Malattia m = dm.getMalattie().get(dm.getMalattiaSelected());
            if (m != null && StringUtils.isNotBlank(m.getNome())) {
                malattiaStripe.setText(m.getNome());
                malattiaStripe.setVisibility(View.VISIBLE);
            }
        } else {
            malattiaStripe.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the tapped Allevamento's Esami, filtered by the Specie and Malattia ids stored in
     * DataManager, together with its anagrafiche, then opens AllevamentoActivity.
     */
    private void goToAllevamentoActivity(final Allevamento a) {


        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseActivity) getActivity()).showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {
                DataManager dm = DataManager.getInstance();
                a.setEsami(dm.getEsami(a.getId(), dm.getSpecieSelected(), dm.getMalattiaSelected()));
                a.setAnagrafiche(dm.getAnagrafe(a.getId()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getActivity() == null) { // the screen was left or turned while loading
                    return;
                }

                ((BaseActivity) getActivity()).dismissProgress();
                // The current Allevamento is set again after loading, matching what the row click
                // already stored, before the activity that reads it starts.
                DataManager.getInstance().setCurrentAllevamento(a);
                Intent i = new Intent(getActivity(), AllevamentoActivity.class);
                startActivity(i);
            }
        }.execute();
    }
}
