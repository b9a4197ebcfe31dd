/*
 * Shows a single-choice list of day counts and, on OK, stores the choice through the data-package
 * SettingsManager and reports it to analytics. A list position and a day count differ by one: the
 * stored value is read minus one to preselect a row and written back plus one. Cancel closes the
 * dialog without saving.
 */
package evvelix.com.unlockloghistory.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.b.AnalyticsHelper;

/**
 * A Dialog for choosing the number of days to save from a selection of one to ten
 */
public class DaysToSaveDialog extends DialogFragment {
    /**
     * Row i holds the text of day count i + 1, which is what lets a list position convert to days
     * by adding one.
     */
    private String[] dayOptions = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private int selectedDays;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_single_selection_dialog, dayOptions);
        // A stored 7 preselects position 6, the row reading "7".
        selectedDays = evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).getDaysToSave() - 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setSingleChoiceItems(arrayAdapter, selectedDays, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row only records its position; nothing is saved until OK.
                        selectedDays = which;
                    }
                })
                .setTitle(R.string.pref_days_to_save_title)
                .setNegativeButton(R.string.cancel, null);
        // Together with setCanceledOnTouchOutside(false) below, neither back presses nor outside
        // taps can close the dialog, so it ends only through OK or Cancel.
        setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the row "3" leaves selectedDays at 2, so 3 is both saved and sent to
                // analytics.
                evvelix.com.unlockloghistory.data.SettingsManager.getInstance(getActivity()).setDaysToSave(selectedDays + 1);
                AnalyticsEvents.DaySaveDialogEvents.sendUpdateNumberOfDays(getActivity(), selectedDays + 1);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow()
                .setLayout((int) getResources().getDimension(R.dimen.dialog_width),
                        (int) getResources().getDimension(R.dimen.dialog_height));
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.sendScreenView(getActivity(), "Day_Save_Dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
