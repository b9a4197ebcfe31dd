/*
 * Lets the user pick which logs are listed and stores the choice in SettingsManager as a filter
 * value. Values start at 1 while list rows start at 0, so valueToIndex and indexToValue convert
 * between the stored number and the checked row. The failed-password option is offered only while
 * device admin is active. The picked row lives in selectedFilter until OK saves it; cancel
 * discards it.
 */
package evvelix.com.unlockloghistory.logsui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.b.AnalyticsHelper;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.device_admin.DeviceAdminHelper;

public class FilterDialogFragment extends DialogFragment {

    /**
     * Holds a row index, not a stored value; it is updated on every tap and read when OK is
     * pressed.
     */
    private int selectedFilter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {
                getActivity().getString(R.string.filter_all),
                getActivity().getString(R.string.filter_long, 20),
                getActivity().getString(R.string.filter_saved),
        };
        // Each entry is the value stored for the row at the same index.
        int[] values = {1, 2, 3};

        if (DeviceAdminHelper.isDeviceAdminActive(getActivity())) {
            items = new String[]{
                    getActivity().getString(R.string.filter_all),
                    getActivity().getString(R.string.filter_long, 20),
                    getActivity().getString(R.string.filter_saved),
                    getActivity().getString(R.string.filter_failed_password),
            };
            values = new int[]{1, 2, 3, 4};
        }

        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_single_selection_dialog, items);
        selectedFilter = valueToIndex(SettingsManager.getInstance(getActivity()).getLastSelectedFilter());
        // A saved filter that is no longer offered, such as failed password once device admin is
        // off, selects All.
        if (selectedFilter >= items.length) selectedFilter = 0;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setSingleChoiceItems(listAdapter, selectedFilter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // This only remembers the row; nothing is saved until the positive button
                        // is pressed.
                        selectedFilter = which;
                    }
                })
                .setTitle(R.string.dialog_filter_title)
                .setNegativeButton(R.string.cancel, null);
        // With setCanceledOnTouchOutside below, the dialog closes only through cancel or OK.
        setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Example: the third row, index 2, is saved as value 3 and sent to analytics as 3.
                SettingsManager.getInstance(getActivity()).setLastSelectedFilter(indexToValue(selectedFilter));
                AnalyticsEvents.FilterDialogEvents.sendUpdateFilter(getActivity(), indexToValue(selectedFilter));
            }
        });
        AlertDialog result = alertDialogBuilder.create();
        // The window size comes from dimension resources and is applied after create(), once the
        // window exists.
        result.getWindow().setLayout((int) getResources().getDimension(R.dimen.dialog_width), (int) getResources().getDimension(R.dimen.dialog_height));
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.sendScreenView(getActivity(), "Filter_Dialog");
    }


    /**
     * Offsets by one, so index 0 maps to value 1 and index 3 to value 4.
     */
    private int indexToValue(int index) {
        return index + 1;
    }


    /**
     * Inverse of indexToValue: value 2 gives row 1, the long-unlock filter.
     */
    private int valueToIndex(int value) {
        return value - 1;
    }
}
