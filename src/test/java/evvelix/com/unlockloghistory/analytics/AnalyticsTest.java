package evvelix.com.unlockloghistory.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.amplitude.api.Amplitude;
import com.evvelix.unlockloghistory.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evvelix.com.unlockloghistory.AppTest;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.logsui.UnlockLogPagerActivity;
import evvelix.com.unlockloghistory.onboarding.OnBoardingActivity;

public class AnalyticsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hitsReachTheTrackerAndOnboardingEventsReachAmplitude() throws Exception {
        UnlockLog log = new UnlockLog();
        log.addPackageUsage(new PackageUsage("a", 1));
        log.addPackageUsage(new PackageUsage("b", 2));
        UnlockLogData.getInstance(app).addLog(log);
        UnlockLogPagerActivity pager = Robolectric.buildActivity(UnlockLogPagerActivity.class).setup().get();
        pager.findViewById(R.id.viewLogAppUsage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> hits = new ArrayList<>();
        // The tracker logs each hit under the GAv4 tag, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) hits.add(item.msg);
        assertEquals(Arrays.asList("Hit: {&cd=Log_Pager, &t=screenview}",
                "Hit: {&cd=Log_Pager, &ea=App_Usage, &ec=Log_Pager, &el=App_Usage_Clicked, &ev=2, &t=event}",
                "Hit: {&cd=App_Usage_Dialog, &t=screenview}"), hits);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        onBoarding.findViewById(R.id.radioButtonDays5).performClick();
        // The client is the one the application initialized; its event store shows what it was given.
        Field store = Amplitude.getInstance().getClass().getDeclaredField("dbHelper");
        store.setAccessible(true);
        Object events = store.get(Amplitude.getInstance());
        Method read = events.getClass().getDeclaredMethod("getEvents", long.class, long.class);
        read.setAccessible(true);
        List<String> logged = new ArrayList<>();
        // Events are stored on the client's own thread; this polls up to 50 × 100 ms = 5 s for the
        // days event.
        for (int i = 0; i < 50 && !String.valueOf(logged).contains("Days To Save"); i++) {
            Thread.sleep(100);
            logged.clear();
            for (Object event : (List<?>) read.invoke(events, -1L, -1L)) {
                logged.add(((JSONObject) event).getString("event_type") + " " + ((JSONObject) event).get("event_properties"));
            }
        }
        // Only the last two are compared, since other events may be stored before them.
        assertEquals(Arrays.asList("Show On Boarding Final Settings {}", "On Boarding Changed Days To Save {\"Days\":5}"),
                logged.subList(logged.size() - 2, logged.size()));
    }
}
