package evvelix.com.unlockloghistory.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.data.RateManager;
import evvelix.com.unlockloghistory.f.RateUsHelper;

/**
 * Rate prompt shown by MainActivity when RateManager.shouldShowRate() holds. Rating turns the
 * prompt off for good; "later" leaves it on, so it comes back at the next open-count milestone.
 */
public class LockDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RateUsHelper.rateApp(getActivity());
                        new RateManager(getActivity()).setShowRate(false);
                        AnalyticsEvents.RateUsEvents.sendRate(getActivity());
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsEvents.RateUsEvents.sendLater(getActivity());
                    }
                })
                .create();
    }
}
