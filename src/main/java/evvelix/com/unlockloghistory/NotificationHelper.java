package evvelix.com.unlockloghistory;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.logsui.MainActivity;

/**
 * Tells of failed unlock attempts not yet reported and of logs made since the app was last opened.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "unlock_logs";
    private static final int ID_FAILED_PASSWORD = 1;
    private static final int ID_UNWATCHED = 2;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void checkUnwatched() {
        UnlockLogData data = UnlockLogData.getInstance(context);
        // getLogs loads the reported ids that isReportedFailed reads.
        for (UnlockLog log : data.getLogs()) {
            if (log.isPasswordFailed() && !data.isReportedFailed(log.getId())) {
                notify(ID_FAILED_PASSWORD, context.getString(R.string.notification_failed_password_title),
                        context.getString(R.string.notification_failed_password_text), "FailedPassNotification");
                data.addReportedFailed(log.getId());
                AnalyticsEvents.NotificationEvents.sendFailedPassword(context);
            }
        }

        SettingsManager settingsManager = SettingsManager.getInstance(context);
        if (settingsManager.isShowNotOpenedApp()) {
            int count = 0;
            for (UnlockLog log : data.getLogs()) {
                if (log.getScreenOnTime() > settingsManager.getLastTimeOpened()) {
                    count++;
                }
            }
            if (count > 0) {
                notify(ID_UNWATCHED, context.getString(R.string.notification_unwatched_title),
                        context.getString(R.string.notification_unwatched_text, count), "UnwatchedNotification");
                AnalyticsEvents.NotificationEvents.sendUnwatchedLogs(context);
            }
        }
    }

    private void notify(int id, String title, String text, String from) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("EXTRA_FROM", from)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat.from(context).notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
