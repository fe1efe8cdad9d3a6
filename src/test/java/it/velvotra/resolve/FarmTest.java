/*
 * Drives the screens end to end: opening a farm, opening one of its exams, showing the farm on the
 * map, logging out and exiting with a double back press. Each test starts from login(), which
 * leaves a last known fix at the town centre. Later screens are reached by building the activity
 * the app has just started. The expected values come from farm 001PI003 in the test data.
 */
package it.velvotra.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import it.velvotra.resolve.activity.AllevamentoActivity;
import it.velvotra.resolve.activity.EsameActivity;
import it.velvotra.resolve.activity.LoginActivity;
import it.velvotra.resolve.activity.MainActivity;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.NetworkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FarmTest extends AppTest {

    /** Opens a farm as a user does: search its code and tap it. */
    private static AllevamentoActivity openFarm(String codice317) {
        // Drawer position 2 is search. The first result is tapped, and the farm loads in the
        // background before AllevamentoActivity starts.
        MainActivity main = login();
        openDrawerItem(main, 2);
        ListView results = search(main, codice317);
        // populateItems lays out the rows so that clicks and getChildAt work.
        shadowOf(results).populateItems();
        shadowOf(results).performItemClick(0);
        return awaitNext(AllevamentoActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void farmShowsItsCodeRegistryRecordsAndExams() {
        AllevamentoActivity farm = openFarm("001PI003");
        assertEquals("001PI003", text(farm.getWindow().getDecorView(), R.id.title));

        SpinnerAdapter records = ((Spinner) farm.findViewById(R.id.anagrafeSpinner)).getAdapter();
        assertEquals(2, records.getCount());
        // The first record has a street address. The second lacks one, so only the town, postcode
        // and province follow the label, and drop-down and normal views share this format.
        assertEquals("Indirizzo: via Vecchia Pisana 30, Cascina 56021 PI ", text(records.getDropDownView(0, null, null), R.id.indirizzo));
        assertEquals("Indirizzo: Cascina 56021 PI ", text(records.getView(1, null, null), R.id.indirizzo));

        ListView exams = (ListView) farm.findViewById(R.id.listView);
        shadowOf(exams).populateItems();
        View row = exams.getChildAt(1);
        assertEquals("RDP: RDP-2024-005", text(row, R.id.rdp));
        assertEquals("Data verbale: 2024-06-08", text(row, R.id.data));
        // DataManager sets species colours when it refreshes, so the expected colour is read back
        // from it rather than fixed.
        int boarColour = DataManager.getInstance().getSpecies().get(2L).getColore();
        assertEquals(boarColour, ((ColorDrawable) row.findViewById(R.id.specie).getBackground()).getColor());
    }

    @Test
    public void aTappedExamShowsAllItsFields() {
        AllevamentoActivity farm = openFarm("001PI003");
        ListView exams = (ListView) farm.findViewById(R.id.listView);
        shadowOf(exams).populateItems();
        shadowOf(exams).performItemClick(1);
        // The tap stores the exam and starts the screen at once, so startNext finds it without
        // waiting.
        EsameActivity esame = startNext(EsameActivity.class);

        View header = esame.getWindow().getDecorView();
        assertEquals("001PI003", text(header, R.id.title));
        assertEquals("RDP-2024-005", text(header, R.id.rdp));
        assertEquals("Cinghiale", text(header, R.id.specie));
        assertEquals("Peste suina africana", text(header, R.id.malattia));
        assertEquals("2024-06-08", text(header, R.id.dataVerbale));
        assertEquals("3", text(header, R.id.nCampioni));
        assertEquals("ASL Pisa", text(header, R.id.richiedente));
        assertEquals("Si", text(header, R.id.flagPositivo));
    }

    @Test
    public void showOnMapCentresTheMapOnTheFarm() {
        AllevamentoActivity farm = openFarm("001PI003");
        shadowOf(farm).clickMenuItem(R.id.showOnMap);
        Intent intent = shadowOf(farm).getNextStartedActivity();
        // The flag must be set so that an existing MainActivity is reused rather than stacked.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // MainActivity is built from that intent, and its map must centre on the farm at 43.73,
        // 10.42 with zoom 15.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CameraPosition camera = ((MapView) main.findViewById(R.id.mapView)).getMap().getCameraPosition();
        assertEquals(43.73, camera.target.latitude, 1e-9);
        assertEquals(10.42, camera.target.longitude, 1e-9);
        assertEquals(15, camera.zoom, 0);
    }

    @Test
    public void logoutForgetsTheCredentialsStopsLocatingAndShowsLogin() {
        MainActivity main = login();
        // Login starts location updates, and logout must stop them.
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        shadowOf(main).clickMenuItem(R.id.logout);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // User and password go, but the base URL stays, so the next login reaches the same server.
        assertFalse(prefs.contains(Const.SETT_USER));
        assertFalse(prefs.contains(Const.SETT_PASSWORD));
        assertTrue(prefs.contains(Const.SETT_BASEURL));
        // Without credentials, a data call returns null.
        assertNull(NetworkManager.getInstance().getData("specie", null));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsSavesAndExits() {
        MainActivity main = login();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Clearing the preferences lets the test show that the exit writes the user back.
        prefs.edit().clear().commit();

        // The first back press only shows a toast and opens a two-second window.
        main.onBackPressed();
        assertEquals(main.getString(R.string.doubleBackToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2001 ms passes the window, so the next back press shows a toast again instead of
        // exiting.
        idleFor(2001);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // Inside the second window, back finishes the activity without a toast, saves the user and
        // stops location updates.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(TestApplication.USER, prefs.getString(Const.SETT_USER, null));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }
}
