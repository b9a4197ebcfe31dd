package evvelix.com.unlockloghistory.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evvelix.unlockloghistory.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import evvelix.com.unlockloghistory.AppTest;
import evvelix.com.unlockloghistory.PictureTaker;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.device_admin.UnlockDeviceAdminReceiver;
import evvelix.com.unlockloghistory.drive.DriveFolderPrefs;
import evvelix.com.unlockloghistory.logsui.MainActivity;

/** Settings and the Drive backup they turn on and off (pictures go to the Drive stand-in). */
public class SettingsFragmentTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final evvelix.com.unlockloghistory.data.SettingsManager data = evvelix.com.unlockloghistory.data.SettingsManager.getInstance(app);
    private final DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    private final ComponentName admin = new ComponentName(app, UnlockDeviceAdminReceiver.class);
    private final GoogleApiClient client = new GoogleApiClient.Builder(app).build();
    private ActivityController<MainActivity> main;
    private PreferenceFragment settings;

    /**
     * Marks the keyguard secure or not, then opens settings through the drawer; rows that depend
     * on device state see what is set before setup.
     */
    private void open(boolean secure) {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(secure);
        // Usage access starts denied, so the usage row is shown.
        usage(AppOpsManager.MODE_IGNORED);
        data.setDummyFinishedOnboarding(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.fragment_navigation_drawer)).getMenu()
                .performIdentifierAction(R.id.drawer_settings, 0);
        // Runs the fragment transaction posted by the drawer, so the settings fragment is in
        // R.id.frame before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        settings = (PreferenceFragment) main.get().getFragmentManager().findFragmentById(R.id.frame);
    }

    private void usage(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private Preference row(int key) {
        return settings.findPreference(app.getString(key));
    }

    /**
     * Clicks the list item that is this exact Preference object and returns the activity it
     * started, or null if none was started.
     */
    private Intent click(int key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == row(key)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsChangeTheirSettings() {
        open(true);
        click(R.string.pref_key_days_to_save);
        AlertDialog days = (AlertDialog) ((android.app.DialogFragment) main.get().getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // Index 4 is the fifth entry, so the summary below reads 5 days.
        days.getListView().performItemClick(null, 4, 4);
        ok(days);
        assertEquals("Keep logs for 5 days", row(R.string.pref_key_days_to_save).getSummary().toString());

        click(R.string.pref_key_pin);
        // The PIN dialog is in the support fragment manager, unlike the days dialog.
        AlertDialog pin = (AlertDialog) ((androidx.fragment.app.DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) pin.findViewById(R.id.editTextPin)).setText("1234");
        ((EditText) pin.findViewById(R.id.editTextPinConfirm)).setText("1234");
        ok(pin);
        assertTrue(PasswordManager.getInstance(app).checkPin("1234"));
        Spanned summary = (Spanned) row(R.string.pref_key_pin).getSummary();
        assertEquals("PIN is set", summary.toString());
        // Only the span on the first character is checked.
        assertEquals(Color.GREEN, summary.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, click(R.string.pref_key_appusage).getAction());
        usage(AppOpsManager.MODE_ALLOWED);
        // Once usage access is granted, the row is gone after a resume.
        main.pause().resume();
        assertNull(row(R.string.pref_key_appusage));

        // With no active admin, clicking the row asks the system to add one.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, click(R.string.pref_key_dummy_failed_password).getAction());
    }

    @Test
    public void wrongPasswordRowTurnsAdminOffAndIsOnlyOnASecuredDevice() {
        // The admin is made active before the activity opens, so the row starts checked.
        shadowOf(policy).setActiveAdmin(admin);
        open(true);
        assertTrue(((CheckBoxPreference) row(R.string.pref_key_dummy_failed_password)).isChecked());
        click(R.string.pref_key_dummy_failed_password);
        assertFalse(policy.isAdminActive(admin));

        // A new activity on an unsecured device does not offer the row at all.
        open(false);
        assertNull(row(R.string.pref_key_dummy_failed_password));
    }

    private UnlockLog photo() throws Exception {
        UnlockLog log = new UnlockLog();
        UnlockLogData.getInstance(app).addLog(log);
        // Named after the log id; the Drive entries checked below, such as 0.jpg, carry the same
        // name.
        File picture = new File(app.getFilesDir(), log.getId() + ".jpg");
        picture.createNewFile();
        app.sendBroadcast(new Intent(PictureTaker.ACTION_PHOTO_TAKEN).setPackage(app.getPackageName())
                .putExtra(PictureTaker.EXTRA_LOG_ID, log.getId()).putExtra(PictureTaker.EXTRA_PATH, picture.getPath()));
        // Delivers the broadcast, so the backup has been started before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return log;
    }

    /** Waits up to 5 s for the backup's worker thread to leave these Drive entries under a path. */
    private void assertDrive(String expected, String path) throws Exception {
        String names = null;
        // A null expected never matches, since String.valueOf gives "null"; the loop then runs all
        // 50 rounds and passes only if the folder never appears.
        for (int i = 0; i < 50 && !String.valueOf(expected).equals(names); i++) {
            Thread.sleep(100);
            String[] list = new File(app.getFilesDir(), "drive/" + path).list((dir, name) -> !name.startsWith("."));
            if (list != null) Arrays.sort(list);
            names = list == null ? null : Arrays.toString(list);
        }
        assertEquals(expected, names);
    }

    private int network() {
        return Drive.DrivePreferencesApi.getFileUploadPreferences(client).await().getFileUploadPreferences().getNetworkTypePreference();
    }

    @Test
    public void driveRowBacksUpIntoOneFolderAndRemovesItWhenTurnedOff() throws Exception {
        // The Drive row is offered on an unsecured device too.
        open(false);
        click(R.string.pref_key_dummy_drive);
        assertTrue(data.isDrive());
        assertTrue(((CheckBoxPreference) row(R.string.pref_key_dummy_drive)).isChecked());

        UnlockLog first = photo();
        assertDrive("[0.jpg]", "IntruderPhotoLog");
        assertEquals(2, network());
        click(R.string.pref_key_dummy_drive_wifi);
        assertFalse(data.isDummyDriveWifi());
        photo();
        assertDrive("[0.jpg, 1.jpg]", "IntruderPhotoLog");
        // Both pictures share one folder; no second folder is made at the root.
        assertDrive("[IntruderPhotoLog]", "");
        assertEquals(1, network());

        // Deleting a log removes its picture from Drive as well.
        UnlockLogData.getInstance(app).deleteLog(first);
        assertDrive("[1.jpg]", "IntruderPhotoLog");

        click(R.string.pref_key_dummy_drive);
        assertFalse(data.isDrive());
        // Turning Drive off removes the folder itself and forgets its id.
        assertDrive("[]", "");
        assertNull(DriveFolderPrefs.getInstance(app).getFolderId());
    }

    @Test
    public void trashedOrMissingDriveFolderIsReplaced() throws Exception {
        // Set directly, without opening the settings screen.
        data.setDrive(true);
        photo();
        assertDrive("[0.jpg]", "IntruderPhotoLog");
        DriveId.decodeFromString(DriveFolderPrefs.getInstance(app).getFolderId()).asDriveFolder().trash(client);
        photo();
        // A trashed folder is not reused; the next picture goes into a new folder named
        // IntruderPhotoLog~2.
        assertDrive("[1.jpg]", "IntruderPhotoLog~2");
        DriveId.decodeFromString(DriveFolderPrefs.getInstance(app).getFolderId()).asDriveFolder().delete(client);
        photo();
        // A deleted folder is replaced too; the name IntruderPhotoLog~2 comes back and holds only
        // the new picture.
        assertDrive("[2.jpg]", "IntruderPhotoLog~2");
    }

    @Test
    public void nothingIsBackedUpWhileDriveIsOff() throws Exception {
        photo();
        // Gives any backup worker time to run before the check.
        Thread.sleep(500);
        assertDrive(null, "IntruderPhotoLog");
    }
}
