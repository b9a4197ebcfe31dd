/*
 * Hosts the unlock log screens: after an onboarding check it puts a PIN gate over a content frame,
 * swaps the log list, settings and about fragments into that frame from the drawer, and keeps the
 * toolbar menu and a banner ad in step with the shown fragment. showFragment is the one path for
 * switching screens: it replaces the frame's fragment, tagged with its class simple name, then
 * updates menu visibility and the ad. Menu visibility combines flags set through setMenuVisibility
 * with the menu items captured in onCreateOptionsMenu, and it does nothing until that menu exists.
 * The PIN gate is re-evaluated on every resume and after each PIN attempt. Actions from the
 * message popup come back through the MessageActionListener callbacks.
 */
package evvelix.com.unlockloghistory.logsui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.evvelix.unlockloghistory.R;

import java.util.ArrayList;
import java.util.List;

import evvelix.com.unlockloghistory.BaseActivity;
import evvelix.com.unlockloghistory.a.AboutFragment;
import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.drive.DriveBackup;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.RateManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.device_admin.DeviceAdminHelper;
import evvelix.com.unlockloghistory.dialogs.LockDialogFragment;
import evvelix.com.unlockloghistory.onboarding.OnBoardingActivity;
import evvelix.com.unlockloghistory.settings.MessageSettingsPopup;
import evvelix.com.unlockloghistory.settings.SettingsFragment;
import evvelix.com.unlockloghistory.settings.SettingsManager;
import evvelix.com.unlockloghistory.appusage.AppUsageFiller;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, MessageSettingsPopup.MessageActionListener
{
	private DrawerFragment drawerFragment;
	private UnlockLogListFragment homeFragment;
	private Fragment settingsFragment;
	private View frameView;
	private View passwordView;
	private EditText pinEditText;
	private PasswordManager passwordManager;
	private Handler handler;
	/**
	 * These stay null until onCreateOptionsMenu runs; updateMenuVisibility checks filterItem for
	 * that.
	 */
	private MenuItem filterItem, selectAllItem, deleteItem;
	/**
	 * Wanted visibility for the list-screen menu items, set by setMenuVisibility; it only applies
	 * while the log list is the fragment that is found.
	 */
	private boolean filterVisible = true;
	private boolean deleteVisible = true;
	private boolean selectAllVisible = true;
	private View errorView;
	private AdView adView;
	private ViewGroup adContainer;
	private MenuItem messagesItem;
	/**
	 * Created on the first showMessagesCenter call and reused after that.
	 */
	private MessageSettingsPopup messageSettingsPopup;
	/**
	 * Starts false, so the messages item stays hidden until setMenuVisibility enables it, and even
	 * then it shows only when settings report a warning.
	 */
	private boolean messagesVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A user who has not finished onboarding goes there first.
		if(!evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getApplicationContext()).isDummyFinishedOnboarding())
		{
			startActivity(new Intent(this, OnBoardingActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.layout_main_drawer);

		// Only on a fresh launch, not on recreation, so the open count rises once per launch and
		// the dialog is not offered again after rotation.
		if(savedInstanceState == null)
		{
			RateManager rateManager = new RateManager(getApplicationContext());
			rateManager.incrementOpenedTimes();
			if(rateManager.shouldShowRate())
			{
				showLockDialog();
			}
		}

		handler = new Handler();
		// Runs on every creation, including recreation, unlike the rate counter above.
		SettingsManager.getInstance(getApplicationContext()).decrementPinCounter();
		frameView = findViewById(R.id.frame);
		passwordView = findViewById(R.id.viewPassword);
		errorView = findViewById(R.id.textViewError);
		adContainer = findViewById(R.id.layoutAdsContainer);
		passwordManager = PasswordManager.getInstance(getApplicationContext());
		pinEditText = passwordView.findViewById(R.id.editTextPin);
		pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event)
			{
				// Any editor action, such as the keyboard's done key, submits the PIN; returning
				// false leaves the event unconsumed.
				checkPin();
				return false;
			}
		});

		findViewById(R.id.imageButtonDone).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkPin();
			}
		});

		setupToolbar(true);
		setupDrawer();
		// The list fragment is put in the frame on every creation, including recreation.
		showFragment(getHomeFragment());

		// The extra is removed after use so a recreation with the same intent does not send the
		// event or open the log again.
		if(getIntent() != null && getIntent().hasExtra("EXTRA_FROM"))
		{
			AnalyticsEvents.LogsListEvents.sendFromNotification(getApplicationContext(), getIntent().getStringExtra("EXTRA_FROM"));
			openFailedLog(getIntent().getStringExtra("EXTRA_FROM"));
			getIntent().removeExtra("EXTRA_FROM");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("MainActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
		// DriveBackup reports whether it handled the result, and only then is the menu refreshed;
		// the result is still offered to DeviceAdminHelper either way.
		if(DriveBackup.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data))
		{
			updateMenuVisibility(getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName()));
		}

		DeviceAdminHelper.onAdminActivationResult(requestCode, resultCode, data, getFragmentManager());
	}

	private void openFailedLog(final String from)
	{
		// Only this value opens a log. The pager gets the log's id plus a one-element JSON list,
		// so it pages over just that log; with no such log nothing happens.
		if(from.equals("FailedPassNotification"))
		{
			UnlockLog log = UnlockLogData.getInstance(getApplicationContext()).getFirstPasswordFailedLog();
			if(log != null)
			{
				Intent intent = new Intent(this, UnlockLogPagerActivity.class);
				intent.putExtra("EXTRA_LOG_ID", log.getId());
				Gson gson = new Gson();
				List<UnlockLog> backupList = new ArrayList<>();
				backupList.add(log);
				intent.putExtra("EXTRA_LOGS", gson.toJson(backupList, UnlockLogPagerActivity.logListType));
				startActivity(intent);
			}
		}
	}

	/**
	 * A non-null placement id shows the container with a new 50 dp banner; null hides the
	 * container.
	 */
	protected void loadAd(String placementId)
	{
		// The previous banner leaves the container and stops loading before another takes its place.
		if(adView != null)
		{
			adContainer.removeView(adView);
			adView.destroy();
		}
		if(placementId != null)
		{
			adContainer.setVisibility(View.VISIBLE);
			adView = new AdView(this, placementId, AdSize.BANNER_HEIGHT_50);
			adContainer.addView(adView);
			adView.loadAd();
		} else {
			adContainer.setVisibility(View.GONE);
		}
	}

	private void showLockDialog()
	{
		LockDialogFragment dialog = new LockDialogFragment();
		dialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * On a match the session is marked unlocked, the error is hidden and the keyboard closed; on a
	 * mismatch the error text shows. Either way the field is cleared and refreshLockState then
	 * hides or keeps the PIN view.
	 */
	private void checkPin()
	{
		if(passwordManager.checkPin(pinEditText.getText().toString()))
		{
			passwordManager.setSessionUnlocked(true);
			errorView.setVisibility(View.GONE);
			View view = getCurrentFocus();
			if(view != null)
			{
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		else
		{
			errorView.setVisibility(View.VISIBLE);
		}

		pinEditText.setText("");
		refreshLockState();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, so the PIN view comes back whenever the password manager no
		// longer reports the session unlocked.
		refreshLockState();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Exactly one of the PIN view and the content frame is visible; while locked, the content
	 * stays hidden.
	 */
	private void refreshLockState()
	{
		if(isLocked())
		{
			passwordView.setVisibility(View.VISIBLE);
			frameView.setVisibility(View.GONE);
			showKeyboard();
		}
		else
		{
			passwordView.setVisibility(View.GONE);
			frameView.setVisibility(View.VISIBLE);
		}
	}

	private void showKeyboard()
	{
		Log.d("MainActivity", "showKeyBoard");
		pinEditText.requestFocus();
		// The show request is posted 100 ms after requestFocus rather than called right away, so
		// the field has had a chance to take focus first.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pinEditText, 0);
			}
		}, 100);
	}

	private boolean isLocked()
	{
		// With no PIN set, the activity is never locked.
		return passwordManager.hasPin() && !passwordManager.isUnlocked();
	}

	/**
	 * Created once and reused, so returning home shows the same list fragment instance.
	 */
	private Fragment getHomeFragment()
	{
		if(homeFragment == null)
		{
			homeFragment = new UnlockLogListFragment();
		}
		return homeFragment;
	}

	private Fragment getSettingsFragment()
	{
		if(settingsFragment == null)
		{
			settingsFragment = new SettingsFragment();
		}
		return settingsFragment;
	}

	private void setupDrawer()
	{
		// The drawer is an androidx fragment, so it is found through the support fragment manager,
		// while the content screens use the framework fragment manager.
		drawerFragment = (DrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
		drawerFragment.setNavigationListener(this);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem)
	{
		// The drawer closes on every selection, even for an id that matches no case, and returning
		// true shows the item as selected.
		drawerFragment.closeDrawer();

		Fragment newFragment = null;

		switch(menuItem.getItemId())
		{
			case R.id.drawer_home:
				newFragment = getHomeFragment();
				AnalyticsEvents.DrawerEvents.sendHome(this);
				break;
			case R.id.drawer_settings:
				newFragment = getSettingsFragment();
				AnalyticsEvents.DrawerEvents.sendSettings(this);
				break;
			case R.id.drawer_about:
				// Unlike home and settings, the about screen is a new instance each time.
				newFragment = new AboutFragment();
				AnalyticsEvents.DrawerEvents.sendAbout(this);
				break;
		}

		if(newFragment != null)
		{
			showFragment(newFragment);
		}
		return true;
	}

	private void showFragment(Fragment newFragment)
	{
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The tag is how other methods find the list fragment with findFragmentByTag. The commit
		// runs later, so the new fragment is passed straight to the two updates below rather than
		// looked up by tag.
		fragmentTransaction.replace(R.id.frame, newFragment, newFragment.getClass().getSimpleName());
		fragmentTransaction.commit();
		updateMenuVisibility(newFragment);
		updateAd(newFragment);
	}

	private void updateAd(Fragment newFragment)
	{
		// The list and settings screens each get their own placement; any other screen gets no
		// banner.
		if(newFragment instanceof UnlockLogListFragment)
		{
			loadAd("YOUR_FACEBOOK_HOME_PLACEMENT_ID");
		}
		else if(newFragment instanceof SettingsFragment)
		{
			loadAd("YOUR_FACEBOOK_SETTINGS_PLACEMENT_ID");
		}
		else
		{
			loadAd(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.d("MainActivity", "onCreateOptionsMenu: ");
		// After a replace, only an attached list fragment is found by this tag, so on other
		// screens fragment is null and the list items are hidden.
		Fragment fragment = getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName());
		if(fragment != null)
		{
			fragment.isVisible();
		}
		getMenuInflater().inflate(R.menu.menu_main, menu);
		filterItem = menu.findItem(R.id.action_filter);
		messagesItem = menu.findItem(R.id.action_messages);
		selectAllItem = menu.findItem(R.id.action_select_all);
		deleteItem = menu.findItem(R.id.action_delete);
		updateMenuVisibility(fragment);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Items are matched by identity with the references kept from onCreateOptionsMenu, and
		// every item is also passed to the superclass afterwards.
		if(item == filterItem)
		{
			AnalyticsEvents.LogsListEvents.sendFilter(getApplicationContext());
			FilterDialogFragment dialogFragment = new FilterDialogFragment();
			dialogFragment.show(getFragmentManager(), "dialog");
		}
		else if(item == selectAllItem)
		{
			// The lookup can return null when another screen is shown, and the action is then
			// skipped.
			UnlockLogListFragment unlockLogListFragment = (UnlockLogListFragment)getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName());
			if(unlockLogListFragment != null)
			{
				unlockLogListFragment.toggleSelectAll();
			}
		}
		else if(item == deleteItem)
		{
			UnlockLogListFragment unlockLogListFragment = (UnlockLogListFragment)getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName());
			if(unlockLogListFragment != null)
			{
				unlockLogListFragment.showDeleteConfirmDialog();
			}
		} else if(item == messagesItem)
		{
			AnalyticsEvents.LogsListEvents.sendMessageMenuClicked(getApplicationContext());
			showMessagesCenter();
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateMenuVisibility(Fragment fragment)
	{
		// filterItem stands for all four items, which onCreateOptionsMenu sets together.
		if(filterItem != null)
		{
			if(fragment instanceof UnlockLogListFragment)
			{
				filterItem.setVisible(filterVisible);
				selectAllItem.setVisible(selectAllVisible);
				deleteItem.setVisible(deleteVisible);
				// The messages item needs both the stored flag and a current settings warning.
				messagesItem.setVisible(messagesVisible && SettingsManager.getInstance(this).shouldShowSettingsWarning());
			}
			else
			{
				filterItem.setVisible(false);
				selectAllItem.setVisible(false);
				deleteItem.setVisible(false);
				messagesItem.setVisible(false);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		Fragment fragment = getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName());
		// Back only leaves the activity while the list fragment is visible; from any other screen
		// it returns home, closes the drawer and checks the home drawer entry.
		if(fragment != null && fragment.isVisible())
		{
			super.onBackPressed();
		}
		else
		{
			showFragment(getHomeFragment());
			drawerFragment.closeDrawer();
			drawerFragment.selectHomeItem();
		}
	}

	/**
	 * Stores the four wanted visibilities and applies them at once when the list fragment is found
	 * and the menu exists; otherwise they apply at the next update.
	 */
	public void setMenuVisibility(boolean filterVisible, boolean deleteVisible, boolean selectAllVisible, boolean messagesVisible)
	{
		Log.d("MainActivity", "setMenuVisibility() called with: filterVisible = [" + filterVisible + "]");
		this.filterVisible = filterVisible;
		this.deleteVisible = deleteVisible;
		this.selectAllVisible = selectAllVisible;
		this.messagesVisible = messagesVisible;
		updateMenuVisibility(getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName()));
	}

	@Override
	public void onDriveBackupClick()
	{
		AnalyticsEvents.LogsListEvents.sendBackupClicked(getApplicationContext());
		// On connection the menu is refreshed and a toast confirms Drive backup; suspension is
		// ignored.
		DriveBackup.getInstance(this).connect(new GoogleApiClient.ConnectionCallbacks()
		{
			@Override
			public void onConnected(@Nullable Bundle bundle)
			{
				updateMenuVisibility(getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName()));
				Toast.makeText(getApplicationContext(), R.string.backup_google_drive_activated, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onConnectionSuspended(int cause)
			{
			}
		}, null, this);
	}

	@Override
	public void onWrongPasswordClick()
	{
		AnalyticsEvents.LogsListEvents.sendWrongPassClicked(getApplicationContext());
		// Device admin is toggled; an activation result comes back through onActivityResult to
		// DeviceAdminHelper.
		DeviceAdminHelper.toggleDeviceAdmin(this);
	}

	@Override
	public void onUsageStatsClick()
	{
		AnalyticsEvents.LogsListEvents.sendAppUsageClicked(getApplicationContext());
		AppUsageFiller.getInstance(getApplicationContext()).openUsageAccessSettings(this);
	}

	public void showMessagesCenter()
	{
		if(messageSettingsPopup == null)
		{
			// The popup is anchored to the toolbar, and this activity receives its actions.
			messageSettingsPopup = new MessageSettingsPopup(this, toolbar, this);
		}
		messageSettingsPopup.show();
	}
}
