/*
 * Shows a one-button dialog explaining multi-select. It cannot be closed by back or an outside
 * tap, so the acknowledge button is the only way out. Each time it resumes, a screen view is sent
 * to analytics.
 */
package evvelix.com.unlockloghistory.logsui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsHelper;

public class MultiSelectExplainDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.multi_exlain_dialog_title))
                .setMessage(getString(R.string.multi_exlain_dialog_message));
        setCancelable(false);
        // The listener has an empty body; the button press alone closes the dialog.
        alertDialogBuilder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.sendScreenView(getActivity(), "Multi_Select_Explained");
    }
}
