package evvelix.com.unlockloghistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.evvelix.unlockloghistory.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.device_admin.UnlockDeviceAdminReceiver;

/** The rules the background jobs rest on. */
public class BackgroundRulesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnlockLogData data = UnlockLogData.getInstance(app);

    @Test
    public void monitorStartCatchesUpAMissedScreenChange() {
        ScreenStateMonitor.StatusPreferences status = ScreenStateMonitor.StatusPreferences.Companion.getInstance(app);
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        // The stored status says off while the device is interactive, as if a screen-on broadcast
        // was missed.
        status.setStatusOff();
        power.setIsInteractive(true);
        // Constructing the monitor compares the stored status with the power state and opens a log
        // for the missed screen-on.
        new ScreenStateMonitor(app);
        assertEquals("on", status.getLastStatus());
        assertEquals(-1, data.getLatestLog().getScreenOffTime());

        power.setIsInteractive(false);
        new ScreenStateMonitor(app);
        assertEquals("off", status.getLastStatus());
        assertNotEquals(-1, data.getLatestLog().getScreenOffTime());
        // A start with nothing changed must neither add nor close a log.
        new ScreenStateMonitor(app);
        assertEquals(1, data.getLogs().size());
    }

    @Test
    public void noPictureWithoutTheCameraPermission() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission the picture path stays empty and no pictures folder is made.
        assertEquals("", data.getLatestLog().getPicturePath());
        assertFalse(new File(app.getFilesDir(), "pictures").exists());
    }

    @Test
    public void screenOffDeletesOnlyTheLogsOlderThanTheDaysToKeep() {
        SettingsManager.getInstance(app).setDaysToSave(7);
        long now = System.currentTimeMillis();
        UnlockLog older = new UnlockLog(), newer = new UnlockLog();
        // One hour on either side of the 7-day limit.
        older.setScreenOnTime(now - Duration.ofDays(7).plusHours(1).toMillis());
        newer.setScreenOnTime(now - Duration.ofDays(7).minusHours(1).toMillis());
        data.addLog(older);
        data.addLog(newer);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(newer), data.getLogs());
    }

    @Test
    public void aFailedAttemptMarksOnlyTheOpenLog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(app.getString(R.string.pref_key_show_not_opened_app), false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The first log is closed while the service is still on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // With the service off, screen-on opens no log, so the failed attempt finds no open log
        // and the closed one must stay unmarked.
        prefs.edit().putBoolean(app.getString(R.string.pref_key_service_enabled), false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED)
                .setComponent(new ComponentName(app, UnlockDeviceAdminReceiver.class)));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data.getLatestLog().isPasswordFailed());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void idsAreNotHandedOutTwiceAfterADeleteAndARestart() throws Exception {
        UnlockLog first = new UnlockLog(), second = new UnlockLog(), third = new UnlockLog();
        data.addLog(first);
        data.addLog(second);
        data.deleteLogs(Arrays.asList(second));
        // Acts as a restart: the next getInstance builds the store again. Ids must not be reused,
        // including the deleted newest one.
        resetSingletons();
        UnlockLogData.getInstance(app).addLog(third);
        assertNotEquals(first.getId(), third.getId());
        assertNotEquals(second.getId(), third.getId());
    }
}
