package evvelix.com.unlockloghistory.device_admin;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.UnlockHistoryLogApplication;
import evvelix.com.unlockloghistory.b.AnalyticsEvents;

/**
 * Turns the app's device admin receiver, which watches failed unlock attempts, on and off.
 */
public class DeviceAdminHelper {
    private static final int REQUEST_CODE_DEVICE_ADMIN = 3001;

    private static ComponentName adminComponent(Context context) {
        return new ComponentName(context, UnlockDeviceAdminReceiver.class);
    }

    private static DevicePolicyManager policyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static boolean isDeviceAdminActive(Context context) {
        return policyManager(context).isAdminActive(adminComponent(context));
    }

    /**
     * True when a lock screen with a PIN, pattern or password is set.
     */
    public static boolean isDeviceSecure(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

    public static void requestDeviceAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent(activity));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.device_admin_description));
        activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_ADMIN);
    }

    public static void toggleDeviceAdmin(Activity activity) {
        if (isDeviceAdminActive(activity)) {
            policyManager(activity).removeActiveAdmin(adminComponent(activity));
            AnalyticsEvents.DeviceAdminEvents.sendDisabled(activity);
        } else {
            requestDeviceAdmin(activity);
        }
    }

    public static void onAdminActivationResult(int requestCode, int resultCode, Intent data, FragmentManager fragmentManager) {
        if (requestCode == REQUEST_CODE_DEVICE_ADMIN && resultCode == Activity.RESULT_OK) {
            AnalyticsEvents.DeviceAdminEvents.sendEnabled(UnlockHistoryLogApplication.appContext);
            new ExplainDialogFragment().show(fragmentManager, "dialog");
        }
    }

    /**
     * Tells that the app must leave device admin before it can be uninstalled.
     */
    public static class ExplainDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                    .setMessage(R.string.device_admin_uninstall_exlain_dialog_message)
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }
    }
}
