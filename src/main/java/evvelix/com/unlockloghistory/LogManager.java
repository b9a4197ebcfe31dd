package evvelix.com.unlockloghistory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import evvelix.com.unlockloghistory.appusage.AppUsageFiller;
import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.drive.DriveBackup;

/**
 * Opens a log when the screen turns on, closes it when the screen turns off, and gives it the
 * picture taken for it.
 */
public class LogManager {
    private static LogManager instance;
    private final Context context;

    private LogManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LogManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogManager(context);
        }
        return instance;
    }

    public void onScreenOn() {
        UnlockLogData data = UnlockLogData.getInstance(context);
        boolean firstLog = !data.hasStoredId();
        UnlockLog log = new UnlockLog();
        log.setScreenOnTime(System.currentTimeMillis());
        data.addLog(log);
        if (firstLog) {
            AnalyticsEvents.LogsListEvents.sendFirstLogCreated(context);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            PictureTaker.takePicture(context, log.getId());
        }
    }

    public void onPhotoTaken(Intent intent) {
        UnlockLog log = UnlockLogData.getInstance(context).getLogById(intent.getLongExtra(PictureTaker.EXTRA_LOG_ID, -1));
        String path = intent.getStringExtra(PictureTaker.EXTRA_PATH);
        if (log != null && path != null) {
            log.setPicturePath(path);
            UnlockLogData.getInstance(context).saveLog(log);
            DriveBackup.getInstance(context).uploadImage(path);
        }
    }

    public void onScreenOff() {
        UnlockLog log = UnlockLogData.getInstance(context).getLatestLog();
        if (log != null && log.getScreenOffTime() == -1) {
            log.setScreenOffTime(System.currentTimeMillis());
            AppUsageFiller appUsageFiller = AppUsageFiller.getInstance(context);
            if (appUsageFiller.hasUsageAccess()) {
                appUsageFiller.fillLogData(log);
            }
            UnlockLogData.getInstance(context).saveLog(log);
        }
    }
}
