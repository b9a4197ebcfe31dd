package evvelix.com.unlockloghistory.onboarding;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evvelix.unlockloghistory.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import evvelix.com.unlockloghistory.AppTest;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.device_admin.UnlockDeviceAdminReceiver;
import evvelix.com.unlockloghistory.logsui.MainActivity;

// Lottie plays its done animations here only with native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnBoardingActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<OnBoardingActivity> controller;

    /**
     * Each flag marks a step as done before start: camera granted, usage access allowed, and a
     * secure device, which is what brings the failed-password page in.
     */
    private void start(boolean camera, boolean usage, boolean secure) {
        if (camera) shadowOf(app).grantPermissions(CAMERA);
        usage(usage);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(secure);
        controller = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void usage(boolean allowed) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** The page shown, after letting Lottie load on its own thread and play a done animation through. */
    private Fragment page() throws Exception {
        // 30 rounds of 50 ms real sleep plus 200 ms of looper time, that is 1.5 s of real time and
        // 6 s of looper time, for Lottie's thread and animation.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.layoutOnBoardingContent);
    }

    private Intent click(int view) {
        controller.get().findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void walksThroughTheNeededPagesAndFinishes() throws Exception {
        start(false, false, true);
        assertTrue(page() instanceof CameraPermissionFragment);
        click(R.id.buttonCameraPermission);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The shadow is granted as well as the result array, where 0 means granted.
        shadowOf(app).grantPermissions(CAMERA);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(page() instanceof AppUsageFragment);
        click(R.id.buttonSkip);
        assertTrue(page() instanceof FailedPasswordFragment);
        click(R.id.buttonSkip);
        assertTrue(page() instanceof FinalSettingsFragment);

        click(R.id.buttonSetupPin);
        // The PIN dialog is in the page's child fragment manager under the tag "dialog".
        AlertDialog pin = (AlertDialog) ((DialogFragment) page().getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) pin.findViewById(R.id.editTextPin)).setText("4321");
        ((EditText) pin.findViewById(R.id.editTextPinConfirm)).setText("4321");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the page settle after the dialog closes before the PIN and button are checked.
        page();
        assertTrue(PasswordManager.getInstance(app).checkPin("4321"));
        assertFalse(controller.get().findViewById(R.id.buttonSetupPin).isShown());
        click(R.id.buttonGoogleDrive);
        assertTrue(SettingsManager.getInstance(app).isDrive());
        assertFalse(controller.get().findViewById(R.id.buttonGoogleDrive).isShown());
        assertEquals("https://policies.example/privacy-policy/", click(R.id.buttonPrivacyTerms).getDataString());
        click(R.id.radioButtonDays7);
        assertEquals(7, SettingsManager.getInstance(app).getDaysToSave());

        assertEquals(MainActivity.class.getName(), click(R.id.buttonFinishOnBoarding).getComponent().getClassName());
        assertTrue(SettingsManager.getInstance(app).isDummyFinishedOnboarding());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void stepsAlreadyDoneAreLeftOut() throws Exception {
        start(true, true, false);
        assertTrue(page() instanceof FinalSettingsFragment);
    }

    @Test
    public void usageGrantedInTheSystemScreenAdvances() throws Exception {
        start(true, false, false);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, click(R.id.buttonAppUsage).getAction());
        usage(true);
        // Pausing and resuming stands in for coming back from the system screen, where access is
        // checked again.
        controller.pause().resume();
        assertTrue(page() instanceof FinalSettingsFragment);
    }

    @Test
    public void activatedDeviceAdminAdvancesOnGotIt() throws Exception {
        start(true, true, true);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, click(R.id.buttonFailedPassword).getAction());
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, UnlockDeviceAdminReceiver.class));
        controller.pause().resume();
        // Once the admin is active the button reads "got it", and tapping it moves on.
        assertEquals(app.getString(R.string.got_it), ((Button) controller.get().findViewById(R.id.buttonFailedPassword)).getText().toString());
        click(R.id.buttonFailedPassword);
        assertTrue(page() instanceof FinalSettingsFragment);
    }
}
