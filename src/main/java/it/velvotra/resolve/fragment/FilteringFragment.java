/*
 * Implements a search screen over Allevamento entries. Submitting text in the SearchView runs a
 * background task that filters DataManager's Allevamento list by the query and the device's
 * current location, then hands the result to the adapter. Tapping a result loads that
 * Allevamento's Esami and anagrafiche on a background thread, stores it as DataManager's current
 * Allevamento and opens AllevamentoActivity. The allevamenti list is shared by the adapter, the
 * search task and the click handler. Clearing the query empties it.
 */
package it.velvotra.resolve.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.velvotra.resolve.R;
import it.velvotra.resolve.activity.AllevamentoActivity;
import it.velvotra.resolve.activity.BaseActivity;
import it.velvotra.resolve.adapter.AllevamentoAdapter;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.LocationManager;
import it.velvotra.resolve.model.Allevamento;
import it.velvotra.resolve.model.Esame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FilteringFragment extends Fragment {
    /**
     * The click handler indexes this list by row position, so it must hold the rows the adapter
     * shows. A search swaps it for a new list object and passes that list to the adapter in
     * onPostExecute.
     */
    private List<Allevamento> allevamenti = new ArrayList<>();
    private Map<Long, Esame> esami = new LinkedHashMap<>();
    private AllevamentoAdapter adapter;
    private ProgressBar progressBar;
    private ListView listView;
    private TextView emptyListText;
    private SearchView searchView;
    /**
     * This keeps the latest search so the next submit can cancel it.
     */
    private AsyncTask<Void, Void, Void> searchTask;

    public FilteringFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filtering, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        listView = (ListView) v.findViewById(R.id.listView);
        emptyListText = (TextView) v.findViewById(R.id.emptyList);
        listView.setEmptyView(emptyListText);

        adapter = new AllevamentoAdapter(getActivity(), allevamenti);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final DataManager dm = DataManager.getInstance();
                // The tapped Allevamento is captured before the task starts, so the one loaded is
                // the one tapped even if a search replaces the list meanwhile.
                final Allevamento a = allevamenti.get(position);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ((BaseActivity) getActivity()).showProgress();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        DataManager dm = DataManager.getInstance();
                        // The last two arguments are null here, whereas ListFragment passes the
                        // selected Specie and Malattia ids.
                        a.setEsami(dm.getEsami(a.getId(), null, null));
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
                        // The current Allevamento is set only after loading finishes, so
                        // AllevamentoActivity finds it with its Esami and anagrafiche already
                        // attached.
                        dm.setCurrentAllevamento(a);
                        Intent i = new Intent(getActivity(), AllevamentoActivity.class);
                        startActivity(i);
                    }
                }.execute();
            }
        });

        searchView = (SearchView) v.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onSearch();
                // Returning false lets the SearchView also carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // This checks the view's current query rather than newText. When the query is
                // blank, the list is emptied right away without starting a task.
                if (StringUtils.isBlank(searchView.getQuery().toString())) {
                    allevamenti.clear();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the text in onResume applies it every time the fragment returns to the
        // foreground.
        emptyListText.setText("Non ci sono allevamenti compatibili con la tua ricerca. Effettua una nuova ricerca.");
    }

    private void onSearch() {
        // An AsyncTask cancelled this way calls onCancelled instead of onPostExecute, so only the
        // newest search updates the list.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                final DataManager dm = DataManager.getInstance();

                // This skips the filtering when the task was cancelled before doInBackground
                // began.
                if (!isCancelled()) {
                    // The query is read again when the task runs, so any text changed after
                    // submitting is what gets filtered.
                    if (StringUtils.isNotBlank(searchView.getQuery().toString())) {
                        Location currentLocation = LocationManager.getInstance().getCurrentLocation();

                        // The field now points to the new list returned by the filter. The adapter
                        // receives it only when setItems runs in onPostExecute.
                        allevamenti = DataManager.filterAllevamentiWithQuery(dm.getAllevamenti(),
                                searchView.getQuery().toString(), new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    } else {
                        // An empty query clears the current list in place instead of replacing it.
                        allevamenti.clear();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                progressBar.setVisibility(View.INVISIBLE);
                adapter.setItems(allevamenti);
            }
        }.execute();
    }

}
