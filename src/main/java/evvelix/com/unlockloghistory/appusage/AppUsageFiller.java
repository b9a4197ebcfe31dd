/*
 * Works out how long each app was in the foreground during one screen-on session and records it on
 * the UnlockLog. fillLogData queries aggregated usage totals for the session's screen-on to
 * screen-off window and subtracts the totals AppUsageStore saved on the previous call. Each
 * positive difference is added as a PackageUsage, and the new totals are then saved as the next
 * baseline. hasUsageAccess and openUsageAccessSettings check for the system permission these
 * queries need and send the user to the screen that grants it.
 */
package evvelix.com.unlockloghistory.appusage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.evvelix.unlockloghistory.R;

import java.util.Map;

import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppUsageFiller {

    private static final String TAG = "AppUsage";

    private static AppUsageFiller instance;
    private final UsageStatsManager usageStatsManager;

    private final Context context;

    /**
     * The singleton is created lazily, and the first caller's context is kept for every later
     * call.
     */
    public static AppUsageFiller getInstance(Context context) {
        if (instance == null) {
            instance = new AppUsageFiller(context);
        }
        return instance;
    }

    private AppUsageFiller(Context context) {
        this.context = context;
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    public void openUsageAccessSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // The screen is started for a result with request code 1009; any failure to open it,
            // such as no activity handling the intent, becomes a toast.
            activity.startActivityForResult(intent, 1009);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.toast_app_usage_screen_not_found, Toast.LENGTH_LONG).show();
        }
    }

    public boolean hasUsageAccess() {
        boolean isUsagePermissionGranted = false;
        // Below KitKat the app op isn't checked and access is reported as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            isUsagePermissionGranted = (mode == AppOpsManager.MODE_ALLOWED);
        }

        return isUsagePermissionGranted;
    }

    public void fillLogData(UnlockLog unlockLog) {
        Log.d(TAG, "fillLogData() called with: unlockLog = [" + unlockLog + "]");
        Map<String, UsageStats> usageStatsList =
                usageStatsManager.queryAndAggregateUsageStats(unlockLog.getScreenOnTime(), unlockLog.getScreenOffTime());
        // On the first call there is no baseline, so nothing is given to this log and only the
        // totals are saved.
        if (AppUsageStore.getInstance(context).hasStarted()) {

            for (String packageName : usageStatsList.keySet()) {
                UsageStats item = usageStatsList.get(packageName);
                // For example, a stored total of 120000 ms and a current total of 150000 ms give
                // 30000 ms for this session. A package with no stored total counts its whole
                // current total.
                long packageDuration = item.getTotalTimeInForeground()
                        - AppUsageStore.getInstance(context).getUsageTime(packageName);
                Log.d(TAG,
                        "fillLogData: " + packageName + " now: "
                                + item.getTotalTimeInForeground() + " was: "
                                + AppUsageStore.getInstance(context).getUsageTime(packageName));
                // Differences of zero or less, from unchanged or lower totals, are dropped.
                if (packageDuration > 0) {
                    Log.d(TAG, "fillLogData: " + packageName + " " + packageDuration);
                    unlockLog.addPackageUsage(new PackageUsage(packageName, packageDuration));
                }
            }
            Log.d(TAG, "fillLogData: " + unlockLog.getPackageUsages().size());
        } else {
            Log.d(TAG, "fillLogData: no data for log: " + unlockLog.getId());
        }

        // This save comes after the loop because the loop must read the previous baseline before
        // it is replaced.
        AppUsageStore.getInstance(context).saveUsageStats(usageStatsList);
    }
}
