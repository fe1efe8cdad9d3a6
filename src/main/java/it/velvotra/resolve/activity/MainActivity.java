package it.velvotra.resolve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import it.velvotra.resolve.R;
import it.velvotra.resolve.fragment.FilteringFragment;
import it.velvotra.resolve.fragment.ListFragment;
import it.velvotra.resolve.fragment.MapFragment;
import it.velvotra.resolve.fragment.NavigationDrawerFragment;
import it.velvotra.resolve.manager.LocationManager;
import it.velvotra.resolve.manager.NetworkManager;
import it.velvotra.resolve.manager.SettingsManager;

/**
 * Hosts the drawer and swaps map, list and filter fragments into R.id.container.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private Bundle extras;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Location updates start here. They are stopped on logout and on the double-back exit.
        LocationManager.getInstance().startLocating();

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras come from the intent that started this activity. When there are any, item 0 is
        // selected again so a new MapFragment receives them as arguments; they are taken once, so
        // a later resume keeps the user's entry.
        extras = getIntent().getExtras();
        if (extras != null) {
            // forzo la selezione del primo item per il refresh del fragment
            mNavigationDrawerFragment.selectItem(0);
            getIntent().replaceExtras((Bundle) null);
        }

    }

    /**
     * Positions 0, 1 and 2 match the drawer entries. Any other position leaves f null, so the
     * current fragment stays in place.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = null;

        switch (position) {

            case 0:
                f = new MapFragment();
                // Only the map fragment gets the intent extras.
                if (extras != null) {
                    f.setArguments(extras);
                }
                break;

            case 1:
                f = new ListFragment();
                break;

            case 2:
                f = new FilteringFragment();
                break;
        }

        if (f != null) {
            fragmentManager.beginTransaction().replace(R.id.container, f).commit();
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout menu is shown only while the drawer is closed. When the drawer is open, the
        // base class builds the menu.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.logout, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.logout:
                // Logout order: drop credentials, clear network auth, stop location, then open
                // login and finish this screen.
                SettingsManager.getInstance().invalidateCredentials();
                NetworkManager.getInstance().clearSimpleAuth();
                LocationManager.getInstance().stopLocating();
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                finish();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // With an empty fragment back stack, exiting needs two presses within 2000 ms. Settings
        // are saved and location stopped before leaving.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            if (doubleBackToExitPressedOnce) {
                SettingsManager.getInstance().save();
                LocationManager.getInstance().stopLocating();
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(MainActivity.this, R.string.doubleBackToExit, Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so a later single press only shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }
}
