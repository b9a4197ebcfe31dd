package evvelix.com.unlockloghistory.appusage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvelix.unlockloghistory.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import evvelix.com.unlockloghistory.AppTest;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.logsui.UnlockLogPagerActivity;

public class AppUsageDialogFragmentTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the dialog from the pager for a log with these apps ("app.Name", seconds, ...). */
    private RecyclerView openDialog(String... usages) throws Exception {
        UnlockLog log = new UnlockLog();
        for (int i = 0; i < usages.length; i += 2) {
            // Only names starting with "app." are installed, labelled with the rest of the name;
            // others stay uninstalled.
            if (usages[i].startsWith("app.")) {
                PackageInfo info = new PackageInfo();
                info.packageName = usages[i];
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = usages[i];
                info.applicationInfo.nonLocalizedLabel = usages[i].substring(4);
                shadowOf(app.getPackageManager()).installPackage(info);
                shadowOf(app.getPackageManager()).setApplicationIcon(usages[i], new ColorDrawable());
            }
            // Seconds to milliseconds: "60" becomes 60000.
            log.addPackageUsage(new PackageUsage(usages[i], Long.parseLong(usages[i + 1]) * 1000));
        }
        UnlockLogData.getInstance(app).addLog(log);
        UnlockLogPagerActivity pager = Robolectric.buildActivity(UnlockLogPagerActivity.class).setup().get();
        pager.findViewById(R.id.viewLogAppUsage).performClick();
        // Loading is not finished after one idle; 20 rounds of 50 ms real sleep plus 100 ms looper
        // time let it complete and post back.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        DialogFragment dialog = (DialogFragment) pager.getFragmentManager().findFragmentByTag("dialog");
        // The list is the first child of the dialog's custom panel.
        return (RecyclerView) ((ViewGroup) dialog.getDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    /**
     * Joins the text of every TextView depth-first, each followed by a space, e.g. "Maps Used for
     * 00:01:00 ".
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void listsAppsLongestFirstWithTheAdThird() throws Exception {
        // Rows go longest first: gone.app 120 s, Maps 60 s, Mail 30 s, with the ad taking the
        // third row and Mail moving to fourth. The uninstalled one is shown by its package name.
        RecyclerView list = openDialog("app.Maps", "60", "gone.app", "120", "app.Mail", "30");
        assertEquals(4, list.getChildCount());
        assertEquals("gone.app Used for 00:02:00 ", text(list.getChildAt(0)));
        assertEquals("Maps Used for 00:01:00 ", text(list.getChildAt(1)));
        assertEquals("Sponsored Learn more ", text(list.getChildAt(2)));
        assertEquals("Mail Used for 00:00:30 ", text(list.getChildAt(3)));
    }

    @Test
    public void singleAppGetsNoAd() throws Exception {
        // One app gives one row and no ad.
        RecyclerView list = openDialog("app.Maps", "60");
        assertEquals(1, list.getChildCount());
        assertEquals("Maps Used for 00:01:00 ", text(list.getChildAt(0)));
    }
}
