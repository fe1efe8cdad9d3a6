package it.velvotra.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import de.greenrobot.event.EventBus;

import it.velvotra.resolve.activity.LoginActivity;
import it.velvotra.resolve.activity.MainActivity;
import it.velvotra.resolve.manager.DataManager;
import it.velvotra.resolve.manager.LocationManager;
import it.velvotra.resolve.manager.NetworkManager;
import it.velvotra.resolve.manager.SettingsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as a user does, from its launcher, against the data server stand-in. The app's
 * singletons outlive Robolectric's per-test application, so they are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The town centre that the sample farms lie around. */
    protected static final double LAT = 43.72;
    protected static final double LNG = 10.40;

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DataManager.class, LocationManager.class, NetworkManager.class, SettingsManager.class}) {
            setStatic(c, "instance");
        }
        setStatic(EventBus.class, "defaultInstance");
    }

    private static void setStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.location.LocationManager locationManager() {
        return (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    protected static Location fix(double lat, double lng) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static LoginActivity startApp() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Types the credentials, confirms and waits until the refresh has ended. */
    protected static void submitLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.confirmButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** Logs in on a device whose last fix is the town centre; MainActivity shows the map. */
    protected static MainActivity login() {
        shadowOf(locationManager()).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix(LAT, LNG));
        submitLogin(startApp(), TestApplication.USER, TestApplication.PASSWORD);
        MainActivity main = startNext(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Builds the activity that the app started last, as the system would. */
    protected static <T extends Activity> T startNext(Class<T> activityClass) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activityClass.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, next).setup().get();
    }

    /** Taps a drawer entry: 0 map, 1 list, 2 search. */
    protected static void openDrawerItem(MainActivity main, int position) {
        ListView drawerList = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        shadowOf(drawerList).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits a search on the search screen and waits for its result. */
    protected static ListView search(MainActivity main, String text) {
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(text, true);
        awaitProgress(main);
        return (ListView) main.findViewById(R.id.listView);
    }

    /** Waits until the screen's background load, started by what went before, has ended. */
    protected static void awaitProgress(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        View progress = main.findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** Waits for a screen that the app opens after loading in the background, then builds it. */
    protected static <T extends Activity> T awaitNext(Class<T> activityClass) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext(activityClass);
    }

    /** Checks that the app has started no screen since the last one was built. */
    protected static void assertNothingStarted() {
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Turns the screen while the farm that tap opens is still loading: the farm does not open. */
    protected static void rotateWhileLoading(MainActivity main, Runnable tap) {
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        tap.run();
        main.recreate();
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNothingStarted();
    }
}
