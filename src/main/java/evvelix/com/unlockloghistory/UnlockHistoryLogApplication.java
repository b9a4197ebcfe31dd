package evvelix.com.unlockloghistory;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amplitude.api.Amplitude;

/**
 * Starts what lives with the process: analytics, WorkManager, the screen state receivers and the
 * keep-alive work.
 */
public class UnlockHistoryLogApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    private ScreenStateMonitor screenStateMonitor;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY");
        // Library manifests are not merged, so WorkManager's start-up provider is not there.
        WorkManager.initialize(this, new Configuration.Builder().build());
        screenStateMonitor = new ScreenStateMonitor(this);
        KeepAlive.Companion.scheduleShortDelay();
    }
}
