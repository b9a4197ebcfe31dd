package evvelix.com.unlockloghistory.device_admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;

/**
 * Marks the open log when an unlock attempt fails.
 */
public class UnlockDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        UnlockLogData data = UnlockLogData.getInstance(context);
        UnlockLog log = data.getLatestLog();
        if (log != null && log.getScreenOffTime() == -1) {
            log.setPasswordFailed(true);
            data.saveLog(log);
        }
        AnalyticsEvents.DeviceAdminEvents.sendPasswordFailed(context);
    }
}
