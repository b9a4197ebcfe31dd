/*
 * Builds a drop-down popup offering up to three actions: one shown when Drive is off, one when
 * device admin is pending, and one when usage access is needed. The constructor inflates the view
 * and wires each item once. show() re-reads the settings-package SettingsManager on every call to
 * decide which items are visible, and it skips showing the popup when none apply. A tap on an item
 * calls its listener method and then dismisses the popup.
 */
package evvelix.com.unlockloghistory.settings;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvelix.unlockloghistory.R;

public class MessageSettingsPopup {
    private final Context context;
    private final SettingsManager settingsManager;
    private final PopupWindow popupWindow;
    private final View anchorView;
    private final View backupDriveItem;
    private final View wrongPasswordItem;
    private final View usageStatsItem;
    /**
     * Receives the item taps; it is called before the popup is dismissed, so it still runs while
     * the popup is on screen.
     */
    private final MessageActionListener listener;

    public MessageSettingsPopup(Context context, View anchorView, MessageActionListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
        settingsManager = SettingsManager.getInstance(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_message_settings, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is set alongside outside-touchable so that touches outside the popup can
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        backupDriveItem = popupView.findViewById(R.id.textViewMessageBackupDrive);
        wrongPasswordItem = popupView.findViewById(R.id.textViewMessageWrongPassword);
        usageStatsItem = popupView.findViewById(R.id.textViewMessageUsageStats);

        backupDriveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSettingsPopup.this.listener.onDriveBackupClick();
                popupWindow.dismiss();
            }
        });

        wrongPasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSettingsPopup.this.listener.onWrongPasswordClick();
                popupWindow.dismiss();
            }
        });

        usageStatsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSettingsPopup.this.listener.onUsageStatsClick();
                popupWindow.dismiss();
            }
        });
    }

    public void show() {
        // Visibility is recomputed on every call. An item whose condition was resolved since the
        // last show, for example usage access granted in the meantime, is hidden the next time.
        boolean showBackupDrive = settingsManager.isDriveDisconnected();
        boolean showWrongPassword = settingsManager.isDeviceAdminPending();
        boolean showUsageStats = settingsManager.isUsageStatsNeeded();

        backupDriveItem.setVisibility(showBackupDrive ? View.VISIBLE : View.GONE);
        wrongPasswordItem.setVisibility(showWrongPassword ? View.VISIBLE : View.GONE);
        usageStatsItem.setVisibility(showUsageStats ? View.VISIBLE : View.GONE);

        // With all three items hidden the popup would be empty, so it is not shown at all, and the
        // caller gets no indication of this.
        if (showBackupDrive || showWrongPassword || showUsageStats) {
            // Drops below the anchor, shifted down by the popupmenu_settings_top dimension.
            popupWindow.showAsDropDown(anchorView, 0, (int) context.getResources().getDimension(R.dimen.popupmenu_settings_top));
        }
    }

    public interface MessageActionListener {
        void onDriveBackupClick();
        void onWrongPasswordClick();
        void onUsageStatsClick();
    }
}
