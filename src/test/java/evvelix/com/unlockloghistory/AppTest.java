package evvelix.com.unlockloghistory;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the tests that run the app in Robolectric. The app's singletons outlive a test inside
 * Robolectric's sandbox, so each test drops them afterwards and the next test's application starts
 * clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs after every test, even a failed one, so no singleton set up by one test reaches the
     * next.
     */
    @After
    public void resetSingletons() throws Exception {
        String[] classes = {
                "evvelix.com.unlockloghistory.LogManager",
                "evvelix.com.unlockloghistory.ScreenStateMonitor$StatusPreferences",
                "evvelix.com.unlockloghistory.data.SettingsManager",
                "evvelix.com.unlockloghistory.data.UnlockLogData",
                "evvelix.com.unlockloghistory.data.PasswordManager",
                "evvelix.com.unlockloghistory.settings.SettingsManager",
                "evvelix.com.unlockloghistory.appusage.AppUsageFiller",
                "evvelix.com.unlockloghistory.appusage.AppUsageStore",
                "evvelix.com.unlockloghistory.drive.DriveBackup",
                "evvelix.com.unlockloghistory.drive.DriveFolderPrefs",
        };
        for (String name : classes) {
            // Each listed class keeps its singleton in a static field named "instance"; renaming a
            // class or that field makes this throw and fails every test.
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(evvelix.com.unlockloghistory.b.AnalyticsHelper.class, "tracker", null);
        // WorkManager keeps its instance in both statics; both are cleared so the next test can
        // initialize it again.
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
