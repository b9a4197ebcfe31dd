/*
 * Hosts a navigation view and wires it to the host activity's DrawerLayout and Toolbar, so the
 * hamburger icon opens and closes the drawer. The host must call setupDrawer before closeDrawer,
 * because drawerLayout is only assigned there. onCreateView must have run before
 * setNavigationListener or selectHomeItem, because both use navigationView. Each time the drawer
 * finishes opening or closing, the activity's options menu is invalidated so it is rebuilt for the
 * new state.
 */
package evvelix.com.unlockloghistory.logsui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.evvelix.unlockloghistory.R;

/**
 * A fragment representing the drawer, which contains a list of options to navigate through
 * application screens.
 */
public class DrawerFragment extends Fragment
{
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private View drawerView;
	private NavigationView navigationView;

	public DrawerFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated without attaching it to the container; the fragment machinery adds
		// it.
		View v = inflater.inflate(R.layout.drawer_view, container, false);
		navigationView = v.findViewById(R.id.navigationView);
		return v;
	}

	/**
	 * viewId names the drawer's own view in the activity layout, and toolbar is where the toggle
	 * draws its icon.
	 */
	public void setupDrawer(int viewId, final DrawerLayout drawerLayout, final Toolbar toolbar)
	{
		drawerView = getActivity().findViewById(viewId);
		this.drawerLayout = drawerLayout;

		//ActionBarDrawerToggle provides the hamburger icon to the action bar
		drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
				R.string.drawer_open,
				R.string.drawer_close)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				getActivity().invalidateOptionsMenu(); // Call OnCreateOptionsMenu()
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
				getActivity().invalidateOptionsMenu(); // Call OnCreateOptionsMenu()
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		//Set drawer listener to synchronize toggle and drawer
		drawerLayout.setDrawerListener(drawerToggle);
		// syncState is posted to run after the current layout pass, so the icon matches the
		// drawer's actual open or closed state, including a state restored after recreation.
		drawerLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				drawerToggle.syncState();
			}
		});
	}

	/**
	 * The activity, not this fragment, decides what each drawer item does.
	 */
	public void setNavigationListener(NavigationView.OnNavigationItemSelectedListener listener){
		navigationView.setNavigationItemSelectedListener(listener);
	}

	public void closeDrawer(){
		drawerLayout.closeDrawers();
	}

	public void selectHomeItem()
	{
		// Checks the item at index 0; MainActivity calls this when it returns to its home screen.
		navigationView.getMenu().getItem(0).setChecked(true);
	}
}
