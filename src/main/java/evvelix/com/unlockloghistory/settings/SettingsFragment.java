/*
 * Displays the settings preference screen, keeps its summaries and Drive toggles in step with two
 * preference stores, and turns clicks on certain entries into dialogs or system actions. onCreate
 * loads the XML, fills the summaries and registers for changes in the data-package SettingsManager
 * store and the PasswordManager store; onDestroy undoes both registrations. onCreate also removes
 * the wrong-password entry when the device is not secure. onResume re-syncs the device-admin
 * checkbox, may drop the usage-access entry and re-checks Drive with a connect attempt. Any later
 * store change refreshes summaries and toggles without connecting.
 */
package evvelix.com.unlockloghistory.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.b.AnalyticsHelper;
import evvelix.com.unlockloghistory.appusage.AppUsageFiller;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.device_admin.DeviceAdminHelper;
import evvelix.com.unlockloghistory.drive.DriveBackup;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_settings);
        refreshSummaries();

        evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).getDataPrefs().registerOnSharedPreferenceChangeListener(this);
        PasswordManager.getInstance(getActivity()).getPrefs().registerOnSharedPreferenceChangeListener(this);

        removeDummyPasswordIfNotSecure();
    }

    /**
     * Runs on each resume, so the entry is removed once the user grants usage access in system
     * settings and returns; nothing here adds it back.
     */
    private void removeUsageStatsPreferenceIfUnavailable() {
        // The unqualified SettingsManager here is the settings-package class, not the data-package
        // one used elsewhere in this fragment.
        if (!SettingsManager.getInstance(getActivity()).isUsageStatsNeeded()) {
            Preference preference = findPreference(getString(R.string.pref_key_appusage));
            if (preference != null) {
                getPreferenceScreen().removePreference(preference);
            }
        }
    }

    private void removeDummyPasswordIfNotSecure() {
        if (!DeviceAdminHelper.isDeviceSecure(getActivity())) {
            getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_dummy_failed_password)));
        }
    }

    private void refreshWrongPasswordCheckbox() {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_dummy_failed_password));
        if (checkBoxPreference != null) {
            // The checked state mirrors whether device admin is active right now rather than any
            // stored value, which is why it is refreshed on every resume.
            checkBoxPreference.setChecked(DeviceAdminHelper.isDeviceAdminActive(getActivity()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).getDataPrefs().unregisterOnSharedPreferenceChangeListener(this);
        PasswordManager.getInstance(getActivity()).getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWrongPasswordCheckbox();
        removeUsageStatsPreferenceIfUnavailable();
        updateDriveToggles(true);
        AnalyticsHelper.sendScreenView(getActivity(), "Settings");
    }

    /**
     * A checkState of true, passed from onResume, means a Drive flag that is on also triggers
     * connectToDrive; false only sets the checked and enabled states. With the flag off, the Drive
     * toggle is unchecked but clickable and the Wi-Fi toggle is disabled.
     */
    private void updateDriveToggles(boolean checkState) {
        CheckBoxPreference driveToggle = (CheckBoxPreference) findPreference(getString(R.string.pref_key_dummy_drive));
        CheckBoxPreference driveWifiToggle = (CheckBoxPreference) findPreference(getString(R.string.pref_key_dummy_drive_wifi));
        if (driveToggle != null) {
            if (evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).isDrive()) {
                driveToggle.setChecked(true);
                driveWifiToggle.setEnabled(true);
                if (checkState) {
                    // connectToDrive may call back into this method with false, which never
                    // connects, so the two calls cannot loop.
                    connectToDrive();
                } else {
                    driveToggle.setEnabled(true);
                    driveWifiToggle.setEnabled(true);
                }
            } else {
                driveToggle.setChecked(false);
                driveToggle.setEnabled(true);
                driveWifiToggle.setEnabled(false);
            }
        }
    }

    private void connectToDrive() {
        // A true result is logged as already connected and re-enables both toggles through
        // updateDriveToggles(false); a false result changes nothing here.
        if (DriveBackup.getInstance(getActivity()).connect(null, null, getActivity())) {
            Log.d("SettingsFragment", "connectToDrive: Already connected");
            updateDriveToggles(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SettingsFragment", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }

    private void refreshSummaries() {
        // The summary shows green "set" text when a PIN exists and red prompt text otherwise,
        // coloured across the whole string.
        if (PasswordManager.getInstance(getActivity()).hasPin()) {
            Spannable pinText = new SpannableString(getString(R.string.pref_pin_set_text));
            pinText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, pinText.length(), 0);
            findPreference(getString(R.string.pref_key_pin)).setSummary(pinText);
        } else {
            Spannable pinText = new SpannableString(getString(R.string.pref_pin_text));
            pinText.setSpan(new ForegroundColorSpan(Color.RED), 0, pinText.length(), 0);
            findPreference(getString(R.string.pref_key_pin)).setSummary(pinText);
        }

        // The stored days count fills the summary's placeholder, so 7 saved days puts "7" into
        // pref_days_to_save_text.
        findPreference(getString(R.string.pref_key_days_to_save))
                .setSummary(getString(R.string.pref_days_to_save_text,
                        Integer.toString(evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).getDaysToSave())));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Open dialogs on clicks of certain prefs
        AnalyticsEvents.SettingsEvents.sendSettingClicked(getActivity(), preference.getKey());
        // The click has already been reported to analytics, even for entries without a key; only
        // keyed entries reach the checks below, each of which is tested independently.
        if (preference.getKey() != null) {
            if (preference.getKey().equals(getString(R.string.pref_key_days_to_save))) {
                // DaysToSaveDialog is a platform DialogFragment, so it needs the activity's
                // platform fragment manager.
                new DaysToSaveDialog().show(getActivity().getFragmentManager(), "dialog");
            }
            if (preference.getKey().equals(getString(R.string.pref_key_pin))) {
                // PinDialog is an androidx DialogFragment and needs the support fragment manager,
                // which requires the host activity to be an AppCompatActivity.
                new PinDialog().show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "dialog");
            }
            if (preference.getKey().equals(getString(R.string.pref_key_appusage))) {
                AppUsageFiller.getInstance(getActivity()).openUsageAccessSettings(getActivity());
            }
            if (preference.getKey().equals(getString(R.string.pref_key_dummy_failed_password))) {
                DeviceAdminHelper.toggleDeviceAdmin(getActivity());
            }
            if (preference.getKey().equals(getString(R.string.pref_key_dummy_drive))) {
                // Turning Drive off disconnects (which deletes the folder and clears its id) before
                // clearing the flag. The flag change then triggers onSharedPreferenceChanged to
                // update the toggles.
                if (evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).isDrive()) {
                    DriveBackup.getInstance(getActivity()).disconnect(true);
                    evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).setDrive(false);
                } else {
                    // Turning Drive on first syncs the toggles without connecting, then attempts
                    // the connection explicitly.
                    updateDriveToggles(false);
                    connectToDrive();
                }
            }
        }
        // The superclass handling runs for every click after the custom handling above, whatever
        // the key.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshSummaries();
        updateDriveToggles(false);
    }
}
