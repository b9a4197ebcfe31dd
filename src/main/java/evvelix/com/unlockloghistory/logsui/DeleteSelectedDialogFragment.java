/*
 * Builds a confirmation dialog for deleting a set of selected logs, some of which may be pinned.
 * The counts travel in the arguments bundle. The caller is set as the target fragment, so the
 * button handlers can cast it back to OnDeleteSelectedListener and report whether pinned logs are
 * deleted too. Each button also sends an analytics event, and onResume records a screen view
 * whenever the dialog comes to the front.
 */
package evvelix.com.unlockloghistory.logsui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.b.AnalyticsHelper;

public class DeleteSelectedDialogFragment extends DialogFragment {

    /**
     * The type bound requires the caller to be both a Fragment and an OnDeleteSelectedListener,
     * which is what lets the later casts of getTargetFragment succeed; countPinned is expected to
     * be at most count.
     */
    public static <T extends Fragment & OnDeleteSelectedListener> DeleteSelectedDialogFragment newInstance(T target, int count, int countPinned) {
        Bundle args = new Bundle();
        args.putInt("KEY_COUNT", count);
        args.putInt("KEY_COUNT_PINNED", countPinned);
        DeleteSelectedDialogFragment fragment = new DeleteSelectedDialogFragment();
        fragment.setTargetFragment(target, 1234);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int count = getArguments().getInt("KEY_COUNT");
        final int countPinned = getArguments().getInt("KEY_COUNT_PINNED");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.delete_selected_dialog_title))
                .setMessage(getString(R.string.delete_selected_dialog_message, count) + (countPinned > 0 ? getString(R.string.delete_selected_dialog_message_saved, countPinned) : ""));

        // The neutral choice exists only when pinned logs are selected. Example: with count 5 and
        // countPinned 2, it deletes the other 3 and reports 3 to analytics.
        if (countPinned > 0) {
            alertDialogBuilder.setNeutralButton(R.string.delete_selected_dialog_delete_only_not_marked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsEvents.DeleteDialogEvents.sendDeleteNotMarked(getActivity(), count - countPinned);
                    OnDeleteSelectedListener targetFragment = (OnDeleteSelectedListener) getTargetFragment();
                    targetFragment.onDeleteSelected(false);
                }
            });
        }

        // Together with setCanceledOnTouchOutside below, neither back nor an outside tap can close
        // the dialog, so it ends only through one of its buttons.
        setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.delete_selected_dialog_delete_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnDeleteSelectedListener targetFragment = (OnDeleteSelectedListener) getTargetFragment();
                targetFragment.onDeleteSelected(true);
                AnalyticsEvents.DeleteDialogEvents.sendDeleteAll(getActivity(), count);

                // Pinned logs are reported as a separate event only when some were in the
                // selection.
                if (countPinned > 0) {
                    AnalyticsEvents.DeleteDialogEvents.sendDeleteMarked(getActivity(), countPinned);
                }
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsEvents.DeleteDialogEvents.sendCancel(getActivity());
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.sendScreenView(getActivity(), "Delete_Selected_Dialog");
    }

    /**
     * Implemented by the target fragment; deletePinned is true for delete all and false when
     * pinned logs must be kept.
     */
    interface OnDeleteSelectedListener {
        void onDeleteSelected(boolean deletePinned);
    }

}
