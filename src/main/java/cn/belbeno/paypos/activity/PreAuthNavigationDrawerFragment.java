package cn.belbeno.paypos.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.adapter.PayNavigationListAdapter;
import cn.belbeno.paypos.fragment.BaseFragment;
import cn.belbeno.paypos.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */

/**
 * 不要再用了
 */
@Deprecated
public class PreAuthNavigationDrawerFragment extends BaseFragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference tracking whether the user has learned about the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;

    private int currentPosition = 0;
    private SwitchButton authSwitch;
    private boolean fromSavedState;
    private boolean userLearnedDrawer;

    /**
     * onAttach runs before onCreate, so callbacks is already set when the position is reported
     * here. The list view does not exist yet at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference reads as false.
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // A saved position replaces the default of 0, and fromSavedState marks the restore.
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(currentPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pre_auth_navigation_drawer, container, false);
        drawerListView = (ListView) view.findViewById(R.id.navigation_auth_list);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        List<Integer> titlesList = new ArrayList<Integer>();

        titlesList.add(R.string.auth_title_section1);
        titlesList.add(R.string.auth_title_section2);
        PayNavigationListAdapter listAdapter = new PayNavigationListAdapter(getActivity());

        drawerListView.setAdapter(listAdapter);
        listAdapter.setItems(titlesList);

        listAdapter.notifyDataSetChanged();

        // The check mark is applied here because selectItem in onCreate ran before the list view
        // existed.
        drawerListView.setItemChecked(currentPosition, true);


        authSwitch = (SwitchButton) view.findViewById(R.id.auth_switch);
        // The switch reflects the stored auth way: "1" is on, any other value is off.
        if ("1".equals(getUser().getAuthWay())) {
            authSwitch.setChecked(true);
        } else {
            authSwitch.setChecked(false);
        }

        authSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {

                // Only "1" and "2" are written, so toggling normalizes any other stored value.
                if (isChecked) {
                    getUser().setAuthWay("1");
                } else {
                    getUser().setAuthWay("2");
                }

                // The user is saved before position 0 is reported, so the host sees the new auth
                // way when it reacts.
                getDbHelper().updateUser(getUser());

                selectItem(0);
            }
        });

        return view;
    }



    public boolean isDrawerOpen() {
        // Returns false while drawerLayout is null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Each step is guarded because this can run before the view or drawer exists, or after detach
     * has cleared the callbacks.
     */
    private void selectItem(int position) {
        currentPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationDrawerCallbacks. The cast failure is
            // rethrown with a readable message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later selections do not reach a detached activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the selected section.
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component, when one is set.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalActionBar, which controls the top-left area of the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // drawerToggle stays null until a drawer is set up; the items are then handled here alone.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == R.id.action_return) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Updates the action bar to show the global app 'context', rather than just what's in
     * the current screen.
     */
    private void showGlobalActionBar() {
        ActionBar actionBar = getGlobalActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }



    /**
     * Assumes the host is an AppCompatActivity; any other host throws ClassCastException here.
     */
    private ActionBar getGlobalActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
