/*
 * Provides the drawer's navigation list and reports each chosen position to the host activity,
 * which must implement NavigationDrawerCallbacks. The activity calls setUp after the view exists,
 * passing the drawer container's id and the DrawerLayout. Before that call, selectItem only
 * records and reports a choice. A tap and the first creation both go through selectItem, which
 * keeps the stored position, the checked row, the closed drawer and the callback in step. The
 * ActionBarDrawerToggle ties the action bar's home button to the drawer.
 */
package it.velvotra.resolve.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import it.velvotra.resolve.R;
import it.velvotra.resolve.adapter.NavigationDrawerAdapter;
import it.velvotra.resolve.model.NavigationDrawerItem;

/**
 * The drawer's list: map, list and search, at positions 0, 1 and 2. The hosting activity gets each
 * choice through NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Holds the row to check when the list view is built; it starts at 0, the map.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement the callbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // On a re-creation the fragment manager restores the content fragment itself.
        if (savedInstanceState == null) {
            // onAttach has already set the callbacks, but the view and the drawer are still null
            // here. Only the position is stored, and the host is asked to show the map.
            selectItem(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, and the order of its entries must match positions 0, 1 and 2
        // as the host handles them.
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(NavigationDrawerAdapter.newInstance(getActivity(), new NavigationDrawerItem[]{
                new NavigationDrawerItem("Mappa"),
                new NavigationDrawerItem("Lista"),
                new NavigationDrawerItem("Ricerca")}));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Checks the row for the position stored by onCreate or by an earlier selectItem.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, since the lines below
     * dereference it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The activity's menu depends on whether the drawer is open, so it is rebuilt on each
        // change.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawerOpen, R.string.drawerClose) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the home icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, when no layout is known yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Checks the row, closes the drawer and hands the position to the activity.
     */
    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // Each null check lets this run before the view exists or before setUp.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer, and other items fall
        // through.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
