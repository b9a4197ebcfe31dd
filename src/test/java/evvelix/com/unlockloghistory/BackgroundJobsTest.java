package evvelix.com.unlockloghistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evvelix.unlockloghistory.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.device_admin.UnlockDeviceAdminReceiver;
import evvelix.com.unlockloghistory.logsui.MainActivity;
import evvelix.com.unlockloghistory.logsui.UnlockLogPagerActivity;
import evvelix.com.unlockloghistory.util.TempFileUtils;

/** The jobs that run without a screen, from the application's start on. */
public class BackgroundJobsTest extends AppTest {
    /**
     * JUnit makes a new test object per test, so these fields are fetched from the fresh
     * application after the previous reset.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnlockLogData data = UnlockLogData.getInstance(app);
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Test
    public void screenOnOpensALogWithAPictureAndScreenOffClosesIt() throws Exception {
        // Both logs are three days old and only saved is marked to keep; the final assertion
        // expects old gone and saved kept.
        UnlockLog old = new UnlockLog(), saved = new UnlockLog();
        old.setScreenOnTime(System.currentTimeMillis() - Duration.ofDays(3).toMillis());
        saved.setScreenOnTime(old.getScreenOnTime());
        saved.setSave(true);
        data.addLog(saved);
        data.addLog(old);
        // With the service disabled, screen-on adds no log, so the count stays at the two added
        // above.
        pref(R.string.pref_key_service_enabled, false);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(2, data.getLogs().size());

        pref(R.string.pref_key_service_enabled, true);
        // Camera permission, a front camera, Drive backup and a PIN are set up so screen-on takes
        // and backs up a picture and screen-off can be seen to relock the PIN.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        SettingsManager.getInstance(app).setDrive(true);
        PasswordManager.getInstance(app).setPin("1234");
        // A temp file that exists before screen-on; screen-off must delete it.
        File temp = TempFileUtils.getTempFile();
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        long on = System.currentTimeMillis();
        screen(Intent.ACTION_SCREEN_ON);
        UnlockLog log = data.getLatestLog();
        // The exact clock value is unknown, so timestamps are checked against a window taken
        // around the broadcast.
        assertTrue(log.getScreenOnTime() >= on && log.getScreenOnTime() <= System.currentTimeMillis());
        // -1 marks a log whose screen is still on.
        assertEquals(-1, log.getScreenOffTime());
        assertTrue(new File(log.getPicturePath()).isFile());
        File backup = new File(app.getFilesDir(), "drive/IntruderPhotoLog/" + log.getId() + ".jpg");
        // The Drive copy is written off the main looper; this polls up to 100 × 50 ms = 5 s for
        // it.
        for (int i = 0; i < 100 && !backup.isFile(); i++) {
            Thread.sleep(50);
        }
        assertTrue(backup.isFile());

        long off = System.currentTimeMillis();
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(log.getScreenOffTime() >= off && log.getScreenOffTime() <= System.currentTimeMillis());
        assertFalse(PasswordManager.getInstance(app).isUnlocked());
        assertFalse(temp.exists());
        // Newest first: the new log, then the kept one.
        assertEquals(Arrays.asList(log, saved), data.getLogs());
    }

    @Test
    public void screenOffFillsTheAppsWhoseForegroundTimeGrew() throws Exception {
        // Allows the usage-stats app-op so foreground times can be read.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        screen(Intent.ACTION_SCREEN_ON);
        usage("a", 60000);
        usage("c", 20000);
        screen(Intent.ACTION_SCREEN_OFF);
        // The first session only sets the baseline totals and stores no usages.
        assertTrue(data.getLatestLog().getPackageUsages().isEmpty());

        // Keeps the second session's timestamps apart from the first.
        Thread.sleep(5);
        screen(Intent.ACTION_SCREEN_ON);
        usage("a", 90000);
        usage("b", 50000);
        usage("c", 20000);
        screen(Intent.ACTION_SCREEN_OFF);
        List<String> apps = new ArrayList<>();
        for (PackageUsage usage : data.getLatestLog().getPackageUsages()) {
            apps.add(usage.getPackageName() + "=" + usage.getDurationInMiliSecs());
        }
        // Only apps whose total grew are kept, with the growth as duration, longest first: a went
        // 60000 to 90000 giving 30000, b is new with 50000, c stayed at 20000 and is left out.
        assertEquals(Arrays.asList("b=50000", "a=30000"), apps);
    }

    @Test
    public void failedAttemptIsNotifiedOnceAndOpensItsLog() {
        // Turns off the unwatched-logs notification so only the failed-attempt one is counted.
        pref(R.string.pref_key_show_not_opened_app, false);
        screen(Intent.ACTION_SCREEN_ON);
        long id = data.getLatestLog().getId();
        // The explicit component delivers the broadcast to the device admin receiver.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED)
                .setComponent(new ComponentName(app, UnlockDeviceAdminReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(data.getLatestLog().isPasswordFailed());
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        app.getSystemService(NotificationManager.class).cancelAll();
        // After cancelling, a second screen-off must not notify the same failed attempt again.
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, notifications.size());

        // Without finished onboarding MainActivity would start onboarding instead of the log
        // pager.
        SettingsManager.getInstance(app).setDummyFinishedOnboarding(true);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(UnlockLogPagerActivity.class.getName(), pager.getComponent().getClassName());
        // The notification carries the failed log's id through MainActivity to the pager.
        assertEquals(id, pager.getLongExtra("EXTRA_LOG_ID", -1));
    }

    @Test
    public void screenOffCountsTheLogsSinceTheListWasOpened() throws Exception {
        // Two on/off cycles give two logs but one notification, updated in place.
        for (int i = 0; i < 2; i++) {
            screen(Intent.ACTION_SCREEN_ON);
            screen(Intent.ACTION_SCREEN_OFF);
        }
        assertEquals(1, notifications.size());
        assertEquals("You have 2 unwatched logs", text());

        SettingsManager.getInstance(app).setDummyFinishedOnboarding(true);
        // Opening the list restarts the count; the sleep keeps the next log's time after that
        // moment.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(5);
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("You have 1 unwatched logs", text());

        app.getSystemService(NotificationManager.class).cancelAll();
        // With this preference off, no count notification is posted.
        pref(R.string.pref_key_show_not_opened_app, false);
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, notifications.size());
    }

    @Test
    public void keepAliveSchedulesItselfSoonerWhileTheScreenIsOn() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // The 30 s job from the interactive run is still enqueued, so the second run adds its 120
        // s job beside it.
        assertEquals(Arrays.asList(30000L), rescheduleDelays(true));
        assertEquals(Arrays.asList(30000L, 120000L), rescheduleDelays(false));
    }

    private List<Long> rescheduleDelays(boolean interactive) throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(interactive);
        // Runs the worker inline so its rescheduling is done when doWork returns.
        TestWorkerBuilder.from(app, KeepAlive.class, Runnable::run).build().doWork();
        List<Long> delays = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            delays.add(info.getInitialDelayMillis());
        }
        // Sorted so the result does not depend on the order WorkManager returns jobs in.
        delays.sort(null);
        return delays;
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper; idling delivers the broadcast before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pref(int key, boolean value) {
        // commit writes synchronously, so the value is in place before the next broadcast reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    private void usage(String app, long foreground) {
        long now = System.currentTimeMillis();
        // Each call adds a snapshot of the app's total foreground time, not a delta.
        shadowOf(this.app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(app).setFirstTimeStamp(now).setLastTimeStamp(now)
                        .setTotalTimeInForeground(foreground).build());
    }

    private String text() {
        // The unwatched-logs notification is posted with id 2.
        return notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
