package evvelix.com.unlockloghistory.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.evvelix.unlockloghistory.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import evvelix.com.unlockloghistory.AppTest;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.logsui.MainActivity;

public class AboutFragmentTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * Marks onboarding done so MainActivity stays, then opens About from the drawer and idles so
     * the fragment is attached.
     */
    private void open() {
        SettingsManager.getInstance(app).setDummyFinishedOnboarding(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.fragment_navigation_drawer)).getMenu()
                .performIdentifierAction(R.id.drawer_about, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int button) {
        main.findViewById(button).performClick();
        // Each click is expected to start one activity; the next started intent is the one it
        // made.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsNameAndVersionAndStartsEachButtonsIntent() {
        open();
        // Title is the app name and version.
        assertEquals("Unlock Log History 1.0.1", ((TextView) main.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("market://search?q=pub:ExamplePublisher", click(R.id.imageButtonYapps).getDataString());
        assertEquals("market://details?id=com.evvelix.unlockloghistory", click(R.id.imageButtonRate).getDataString());
        // Share and contact go through a chooser; the intent being chosen is its EXTRA_INTENT.
        Intent share = click(R.id.imageButtonShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = click(R.id.imageButtonContactUs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() {
        String[] web = {"https://play.google.com/store/apps/developer?id=ExamplePublisher",
                "https://play.google.com/store/apps/details?id=com.evvelix.unlockloghistory"};
        for (String url : web) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            // Only these web links resolve to an activity.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        // With activity checks on, starting an intent that resolves to nothing fails, so the store
        // links must fall back to the web ones.
        shadowOf(app).checkActivities(true);
        open();
        assertEquals(web[0], click(R.id.imageButtonYapps).getDataString());
        assertEquals(web[1], click(R.id.imageButtonRate).getDataString());
    }
}
