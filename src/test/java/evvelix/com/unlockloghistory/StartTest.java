package evvelix.com.unlockloghistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.logsui.MainActivity;
import evvelix.com.unlockloghistory.logsui.UnlockLogListFragment;
import evvelix.com.unlockloghistory.onboarding.OnBoardingActivity;

/**
 * A first launch goes to onboarding; once onboarding is marked finished, MainActivity shows the
 * log list.
 */
public class StartTest extends AppTest {

    @Test
    public void newInstallOpensOnboardingAndFinishedOneGetsTheLogList() {
        // Only created: on a new install MainActivity finishes in onCreate, so it is taken no
        // further.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setDummyFinishedOnboarding(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.getFragmentManager().findFragmentByTag(UnlockLogListFragment.class.getSimpleName()));
    }
}
