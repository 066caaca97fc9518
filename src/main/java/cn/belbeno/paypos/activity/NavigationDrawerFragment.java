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
 * Drawer that lists four payment sections and holds the switch that stores the user's payWay.
 */
@Deprecated
public class NavigationDrawerFragment extends BaseFragment {
	/**
	 * Remember the position of the selected item.
	 */
	private static final String SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Shared preference flag telling whether the user has already seen the drawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	private NavigationDrawerCallbacks callbacks;
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private View drawerView;

	private boolean userLearnedDrawer;
	private boolean fromSavedState;
	private int selectedPosition = 0;
	public NavigationDrawerFragment() {
	}

	private SwitchButton payModeSwitch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
		// After recreation, restore the previously selected section.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt(SELECTED_POSITION);
			fromSavedState = true;
		}
		// Select either the default item (0) or the last selected item.
		selectItem(selectedPosition);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.code_pay_navigation_drawer, container, false);
		drawerList = (ListView) rootView.findViewById(R.id.navigation_pay_list);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				selectItem(position);
			}
		});

	    // The list order defines the positions passed to selectItem: section1 is position 0.
	    List<Integer> dataList = new ArrayList<>();
	    dataList.add(R.string.pay_title_section1);
	    dataList.add(R.string.pay_title_section2);
	    dataList.add(R.string.pay_title_section3);
	    dataList.add(R.string.pay_title_section4);

		PayNavigationListAdapter adapter = new PayNavigationListAdapter(getActivity());
		drawerList.setAdapter(adapter);
		adapter.setItems(dataList);
		adapter.notifyDataSetChanged();
		drawerList.setItemChecked(selectedPosition, true);
		//主扫被扫切换，静态码
		payModeSwitch = (SwitchButton) rootView.findViewById(R.id.pay_switch);
		// payWay "2" shows the switch off. Any other value, including null, shows it on.
		if("2".equals(getUser().getPayWay())){
			payModeSwitch.setChecked(false);
		}else{
			payModeSwitch.setChecked(true);
		}

		payModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SwitchButton view, boolean switched) {
				// On writes "1" and off writes "2". The change is persisted to the DB, then
				// selection resets to the first section.
				if(switched){
					getUser().setPayWay("1");
				}else{
					getUser().setPayWay("2");
				}
				getDbHelper().updateUser(getUser());
				selectItem(0);
			}
		});

		return rootView;
	}
	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}
	
	/**
	 * Selects an item and closes the drawer.
	 */
	private void selectItem(int position) {
		selectedPosition = position;
		if (drawerList != null) {
			drawerList.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {

			// The host activity must implement NavigationDrawerCallbacks. Otherwise attaching
			// fails with an explicit message.
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so selections are never forwarded to an activity that is gone.
		callbacks = null;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_POSITION, selectedPosition);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration to the drawer toggle component, when one is set.
		if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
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
		// Let the drawer toggle, when one is set, handle the item first.
		if(drawerToggle == null || !drawerToggle.onOptionsItemSelected(item)){
			// action_return closes the host activity rather than just the drawer.
			if (item.getItemId() == R.id.action_return) {
				getActivity().finish();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Updates the action bar to show the global app
	 * 'context', rather than just what's in the current screen.
	 */
	private void showGlobalActionBar() {
		ActionBar actionBar = getActionBarCompat();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}
	
	private ActionBar getActionBarCompat() {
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
