/*
 * Robolectric tests of the login screen, run against the in-process data server that
 * TestApplication starts. They fill the user name and password fields, press confirm, and check
 * the field highlighting, the toasts, the saved user preference, the data DataManager holds
 * afterwards and whether the next activity opens. Starting the app, logging in and checking what
 * opens next go through helpers inherited from AppTest. The last test drops the network auth after
 * a good login, so the next data call is refused, and checks that a toast naming 401 appears.
 */
package it.velvotra.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.EditText;

import it.velvotra.resolve.activity.LoginActivity;
import it.velvotra.resolve.activity.MainActivity;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.NetworkManager;
import it.velvotra.resolve.manager.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Gives the colour of a plain ColorDrawable background and 0 for any other drawable or none,
     * so the tests compare fields by colour value alone.
     */
    private static int background(EditText field) {
        Drawable d = field.getBackground();
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
    }

    @Test
    public void startsAtLauncherAndMarksABlankFieldWithoutSending() {
        assertTrue(app() instanceof Application);
        assertEquals(app(), Application.getContext());
        // TestApplication writes this base URL into the default preferences before the app's own
        // onCreate runs, and SettingsManager must return it with the server's port included.
        assertEquals("http://127.0.0.1:" + TestApplication.server.getPort() + "/", SettingsManager.getInstance().getBaseUrl());

        LoginActivity login = startApp();
        EditText user = (EditText) login.findViewById(R.id.usernameText);
        EditText password = (EditText) login.findViewById(R.id.passwordText);
        // Only the user name is filled, so the blank password alone must take the invalid colour.
        user.setText("veterinario");
        login.findViewById(R.id.confirmButton).performClick();

        int invalid = app().getResources().getColor(R.color.invalid_bg);
        assertEquals(invalid, background(password));
        assertNotEquals(invalid, background(user));
        // no refresh started: its progress dialog never showed
        assertNull(ShadowDialog.getLatestDialog());
        assertNothingStarted();
    }

    @Test
    public void goodCredentialsLoadTheDataSaveTheUserAndOpenMain() {
        MainActivity main = login();
        assertFalse(main.isFinishing());

        DataManager dm = DataManager.getInstance();
        // These counts and ids come from the server's data, and MainScreenTest relies on the same
        // farm ids 101 to 106.
        assertEquals(6, dm.getAllevamenti().size());
        assertEquals(2, dm.getMalattie().size());
        assertEquals("Suino", dm.getSpecies().get(1L).getNome());
        assertEquals(43.71, dm.getAllevamenti().get(102L).getGeometry().getLatitude(), 1e-9);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals(TestApplication.USER, prefs.getString(Const.SETT_USER, null));

        // the next start of the app fills in the saved user name
        SettingsManager.getInstance().load(app());
        LoginActivity next = startApp();
        assertEquals(TestApplication.USER, ((EditText) next.findViewById(R.id.usernameText)).getText().toString());
    }

    @Test
    public void refusedCredentialsShowLoginErrorAndAreCleared() {
        LoginActivity login = startApp();
        submitLogin(login, TestApplication.USER, "sbagliata");

        // LoginActivity's own handler keeps BaseActivity's 401 toast from showing
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.loginError), ShadowToast.getTextOfLatestToast());
        assertNothingStarted();
        // A refused login must clear the password held in SettingsManager and must not store the
        // user name, so a restart would not fill it in.
        assertNull(SettingsManager.getInstance().getPassword());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains(Const.SETT_USER));
        // the auth is gone too: the server refuses the next call
        assertNull(NetworkManager.getInstance().getData("specie", null));

        // and a second try with the right password gets in
        submitLogin(login, TestApplication.USER, TestApplication.PASSWORD);
        // The retry reuses the same LoginActivity, so a refusal leaves the screen usable.
        startNext(MainActivity.class);
    }

    @Test
    public void aRefusedCallShowsTheServerErrorOnTheScreenInFront() {
        login();
        // Toasts from the login are dropped, so the check below can only pass on a toast raised by
        // the refused call.
        ShadowToast.reset();
        // Without the auth, the server refuses the next request with 401 while the app still shows
        // the logged-in screen.
        NetworkManager.getInstance().clearSimpleAuth();

        // The farm lookup gives null when its call is refused.
        assertNull(DataManager.getInstance().getAllevamento(1L));
        // The toast only shows once the main looper runs the work queued for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
    }
}
