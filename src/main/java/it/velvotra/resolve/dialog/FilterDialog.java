/*
 * Runs a two-step dialog that cannot be cancelled. The first step lists Malattia entries, and
 * picking one switches to a multi-select list of that Malattia's Specie. The chosen Malattia id
 * and the toggled Specie ids are stored in the DataManager singleton and not in the dialog. This
 * lets SpecieCheckedAdapter draw the checks and lets the caller read the result after dismissal.
 * currentMode records which step is showing, so the shared item-click listener knows which adapter
 * to read.
 */
package it.velvotra.resolve.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import it.velvotra.resolve.R;
import it.velvotra.resolve.adapter.MalattiaAdapter;
import it.velvotra.resolve.adapter.SpecieCheckedAdapter;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.model.Malattia;
import it.velvotra.resolve.model.Specie;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterDialog extends Dialog {
    /**
     * These two values for currentMode pick the branch in onItemClick.
     */
    private static final int MALATTIA_MODE = 1;
    private static final int SPECIE_MODE = 2;

    private Context context;
    private int currentMode;
    private ListView listView;
    private Button okButton;
    private Button backButton;
    private MalattiaAdapter malattiaAdapter;
    private SpecieCheckedAdapter specieAdapter;

    public FilterDialog(Context context) {
        super(context);
        this.context = context;
        // The back key and outside touches do not close the dialog. Within this class, dismiss is
        // only called after the OK check passes.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter);

        final DataManager dm = DataManager.getInstance();

        listView = (ListView) findViewById(R.id.listView);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager dm = DataManager.getInstance();
                // At least one Specie id must be chosen; with a null or empty set a toast is shown
                // and the dialog stays open.
                if (dm.getSpecieSet() == null || dm.getSpecieSet().size() <= 0) {
                    Toast.makeText(context, R.string.chooseSpeciesToast, Toast.LENGTH_LONG).show();
                } else {
                    dismiss();
                }
            }
        });

        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Malattia selection is cleared before switching back, so reopening the dialog
                // later also starts at the Malattia step.
                dm.setMalattiaSelected(null);
                setupMalattiaMode();
            }
        });

        // Reopening resumes at the Specie step if a Malattia was already chosen. setupSpecieMode
        // also empties the Specie set, so earlier checks are dropped.
        if (DataManager.getInstance().getMalattiaSelected() != null) {
            setupSpecieMode();
        } else {
            setupMalattiaMode();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Long itemId;
                switch (currentMode) {
                    case MALATTIA_MODE:
                        // The Malattia id is stored before calling setupSpecieMode, because that
                        // method reads it back from DataManager to build the Specie list.
                        itemId = malattiaAdapter.getItem(position).getKey();
                        dm.setMalattiaSelected(itemId);
                        setupSpecieMode();
                        break;
                    case SPECIE_MODE:
                        itemId = specieAdapter.getItem(position).getKey();
                        // Clicking toggles membership: a key already in the set is removed,
                        // otherwise it is added. notifyDataSetChanged then makes the rows re-read
                        // their checked state. With a null set, clicks change nothing.
                        if (dm.getSpecieSet() != null) {
                            if (dm.getSpecieSet().contains(itemId)) {
                                dm.getSpecieSet().remove(itemId);
                            } else {
                                dm.getSpecieSet().add(itemId);
                            }
                            specieAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * In the Malattia step both buttons are hidden, so the only way forward is tapping an item.
     */
    private void setupMalattiaMode() {
        DataManager dm = DataManager.getInstance();
        setTitle(R.string.chooseDisease);
        currentMode = MALATTIA_MODE;
        malattiaAdapter = new MalattiaAdapter(context, dm.getMalattie());
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(malattiaAdapter);
        okButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    private void setupSpecieMode() {
        DataManager dm = DataManager.getInstance();
        // If no Malattia is chosen, or its id is not in the map, nothing changes and the current
        // mode and adapter stay in place.
        if (dm.getMalattiaSelected() != null) {
            Malattia m = dm.getMalattie().get(dm.getMalattiaSelected());
            if (m != null) {
                // The LinkedHashMap keeps the Malattia's Specie order in the rows. Entries sharing
                // an id collapse into one row holding the last such Specie.
                Map<Long, Specie> specieMap = new LinkedHashMap<>();
                for (Specie specie : m.getSpecie()) {
                    specieMap.put(specie.getId(), specie);
                }
                setTitle(R.string.chooseSpecies);
                currentMode = SPECIE_MODE;
                // Earlier picks are cleared every time this step is built, so switching to another
                // Malattia starts with nothing checked.
                dm.getSpecieSet().clear();
                specieAdapter = new SpecieCheckedAdapter(context, specieMap);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                listView.setAdapter(specieAdapter);
                okButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
