/*
 * Runs a PIN entry dialog whose OK button is driven by validatePin. onStart looks up the fields
 * once the dialog's content exists, attaches this fragment to both as its text and focus listener,
 * and validates once. Each later edit or focus change re-validates. OK saves the PIN through
 * PasswordManager, and dismissal is reported to a parent fragment that implements DismissListener.
 */
package evvelix.com.unlockloghistory.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.b.AnalyticsHelper;
import evvelix.com.unlockloghistory.data.PasswordManager;

/**
 * Lets the user set a PIN entered twice; OK stays disabled until both fields hold the same four
 * digits.
 */
public class PinDialog extends DialogFragment implements TextWatcher, View.OnFocusChangeListener {

    private EditText confirmPinField;
    private EditText pinField;
    private TextView errorView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setView(R.layout.dialog_set_pin)
                .setTitle(R.string.pref_pin_title)
                .setNegativeButton(R.string.cancel, null);
        setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The PIN is saved only when the two texts are equal; the analytics event below is
                // sent on every OK press either way.
                if (confirmPinField.getText().toString().equals(pinField.getText().toString())) {
                    PasswordManager.getInstance(getActivity()).setPin(confirmPinField.getText().toString());
                }
                AnalyticsEvents.PinDialogEvents.sendNewPin(getActivity());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment fragment = getParentFragment();
        // When the dialog is shown from an activity's fragment manager, as SettingsFragment does,
        // there is no parent fragment and no callback runs.
        if (fragment != null && fragment instanceof DismissListener) {
            ((DismissListener) fragment).onDismissed();
        }
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so its layout and the positive button
        // (android.R.id.button1) exist when they are looked up below.
        super.onStart();
        // Get the AlertDialog
        Dialog dialog = getDialog();

        // Disable OK button
        dialog.findViewById(android.R.id.button1).setEnabled(false);

        // Find Views
        confirmPinField = dialog.findViewById(R.id.editTextPinConfirm);
        pinField = dialog.findViewById(R.id.editTextPin);
        errorView = dialog.findViewById(R.id.textViewError);

        // Add Listeners, once: the dialog and its fields outlive a stop and a later start.
        pinField.removeTextChangedListener(this);
        confirmPinField.removeTextChangedListener(this);
        pinField.addTextChangedListener(this);
        confirmPinField.addTextChangedListener(this);
        pinField.setOnFocusChangeListener(this);
        confirmPinField.setOnFocusChangeListener(this);
        // A restart keeps the fields' text, so OK follows it rather than staying disabled.
        validatePin(pinField);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.sendScreenView(getActivity(), "Pin_Dialog");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Decides which field changed by comparing the hash code of the edited text with that of
        // the confirm field's text. A match means the confirm field; anything else is treated as
        // the PIN field.
        validatePin(s.hashCode() == confirmPinField.getText().hashCode() ? confirmPinField : pinField);
    }

    /**
     * Disables OK, then applies the first matching rule. An empty PIN hides the error. A PIN under
     * four digits shows "too short", unless the PIN field itself is the view being checked. A
     * four-digit confirm entry that differs shows "don't match". A four-digit PIN with an equal
     * confirm entry enables OK and hides the error. If no rule matches, OK stays disabled and the
     * error keeps its last state.
     */
    private void validatePin(View view) {
        getDialog().findViewById(android.R.id.button1).setEnabled(false);

        if (pinField.getText().toString().equals("")) {
            errorView.setVisibility(View.INVISIBLE);
        } else if (view != pinField && pinField.getText().toString().length() < 4) {
            errorView.setText(R.string.error_pin_too_short);
            errorView.setVisibility(View.VISIBLE);
        } else if (confirmPinField.getText().toString().length() == 4 && !confirmPinField.getText().toString().equals(pinField.getText().toString())) {
            errorView.setText(R.string.error_pin_dont_match);
            errorView.setVisibility(View.VISIBLE);
        } else if (pinField.getText().length() == 4 && confirmPinField.getText().toString().equals(pinField.getText().toString())) {
            getDialog().findViewById(android.R.id.button1).setEnabled(true);
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus, with the field whose focus changed as the view.
        // Moving into the confirm field while the PIN is "123" therefore shows the too-short
        // error.
        validatePin(v);
    }

    public interface DismissListener {
        void onDismissed();
    }
}
