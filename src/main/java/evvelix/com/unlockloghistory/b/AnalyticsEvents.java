package evvelix.com.unlockloghistory.b;

import android.content.Context;

/**
 * Fixed names for every analytics event, grouped by screen. The strings are what is reported, so
 * renaming one splits its data from older reports.
 */
public class AnalyticsEvents {

    public static class RateUsEvents {

        public static void sendLater(Context context) {
            // Label is an empty string, not null, for events with nothing to add.
            AnalyticsHelper.sendEvent(context, "Rate_Us", "Rate_Us", "later", "");
        }

        public static void sendRate(Context context) {
            AnalyticsHelper.sendEvent(context, "Rate_Us", "Rate_Us", "rate", "");
        }
    }

    public static class LogsListEvents {

        public static void sendSetupPicClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Setup_Pic", "Clicked");
        }

        public static void sendLogClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Log", "Clicked");
        }

        public static void sendFirstLogCreated(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "First_Log", "Created");
        }

        public static void sendFromNotification(Context context, String label) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "From_Notification", label);
        }

        public static void sendFilter(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Filter", "Clicked");
        }

        public static void sendFilterSnack(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "FilterSnack", "Clicked");
        }

        public static void sendSelectAll(Context context, boolean selected) {
            // The flag is turned into text, giving "Select_ALL_true" or "Select_ALL_false".
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Delete_Mode", "Select_ALL_" + selected);
        }

        public static void sendDeleteSelected(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Delete_Mode", "Delete_Selected");
        }

        public static void sendEnterDeleteMode(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Delete_Mode", "Enter");
        }

        //Message Center
        public static void sendMessageMenuClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Message_Center", "Menu_Clicked");
        }

        public static void sendPromptAuto(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Message_Center", "Prompt_Auto");
        }

        public static void sendBackupClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Message_Center", "Backup_Clicked");
        }

        public static void sendWrongPassClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Message_Center", "Wrong_Pass_Clicked");
        }

        public static void sendAppUsageClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "Message_Center", "App_Usage_Clicked");
        }

        public static void sendAppUsage(Context context, int number) {
            // Passes the count as the numeric event value while the label stays fixed.
            AnalyticsHelper.sendEvent(context, "Logs_List", "Logs_List", "App_Usage", "App_Usage_Clicked", number);
        }
    }

    public static class SettingsEvents {

        public static void sendSettingClicked(Context context, String setting) {
            AnalyticsHelper.sendEvent(context, "Settings", "Settings", "Setting_Clicked", setting);
        }
    }

    public static class PinDialogEvents {

        public static void sendNewPin(Context context) {
            AnalyticsHelper.sendEvent(context, "Pin_Dialog", "Pin_Dialog", "New_Pin", "");
        }
    }

    public static class DaySaveDialogEvents {

        public static void sendUpdateNumberOfDays(Context context, int number) {
            // The count is sent twice, as label text and as value, e.g. 30 gives label "30" and
            // value 30.
            AnalyticsHelper.sendEvent(context, "Day_Save_Dialog", "Day_Save_Dialog", "Update_Number_Of_Days", number+"", number);
        }
    }

    public static class DrawerEvents {

        public static void sendSettings(Context context) {
            // An empty screen is not null, so it goes to setScreenName and clears the tracker's
            // current screen name.
            AnalyticsHelper.sendEvent(context, "", "Drawer", "Settings", "Clicked");
        }

        public static void sendAbout(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Drawer", "About", "Clicked");
        }

        public static void sendHome(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Drawer", "Home", "Clicked");
        }
    }

    public static class AboutEvents {

        public static void sendPublisherClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "About", "About", "ExamplePublisher", "Clicked");
        }

        public static void sendRateUsClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "About", "About", "Rate_Us", "Clicked");
        }

        public static void sendShareClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "About", "About", "Share", "Clicked");
        }

        public static void sendContactUsClicked(Context context) {
            AnalyticsHelper.sendEvent(context, "About", "About", "Contact_Us", "Clicked");
        }
    }

    public static class LogPagerEvents {

        public static void sendDelete(Context context) {
            // Screen and category differ here on purpose, unlike most groups where both match.
            AnalyticsHelper.sendEvent(context, "Log_Pager", "Full_Screen_Log", "Delete", "Clicked");
        }

        public static void sendShare(Context context) {
            AnalyticsHelper.sendEvent(context, "Log_Pager", "Full_Screen_Log", "Share", "Clicked");
        }

        public static void sendAvoidDelete(Context context, boolean avoid) {
            // The boolean becomes the label "true" or "false".
            AnalyticsHelper.sendEvent(context, "Log_Pager", "Full_Screen_Log", "Avoid_Delete", avoid+"");
        }

        public static void sendUndoDelete(Context context) {
            AnalyticsHelper.sendEvent(context, "Log_Pager", "Full_Screen_Log", "Undo_Delete", "");
        }

        public static void sendAppUsage(Context context, int number) {
            // Unlike the other events in this group, the category here is "Log_Pager", not
            // "Full_Screen_Log".
            AnalyticsHelper.sendEvent(context, "Log_Pager", "Log_Pager", "App_Usage", "App_Usage_Clicked", number);
        }
    }

    public static class NotificationEvents {

        public static void sendUnwatchedLogs(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Notification_Manager", "Unwatched_Logs", "show");
        }

        public static void sendFailedPassword(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Notification_Manager", "Failed_password", "show");
        }
    }

    public static class FilterDialogEvents {

        public static void sendUpdateFilter(Context context, int filter) {
            // The filter number is reported only as label text, so the event value stays 0.
            AnalyticsHelper.sendEvent(context, "Filter_Dialog", "Filter_Dialog", "Update_filter", filter+"");
        }
    }

    public static class DeleteDialogEvents {

        public static void sendDeleteNotMarked(Context context, int numberOfLogs) {
            // The number of logs is sent as the event value; the label says which delete choice
            // was made.
            AnalyticsHelper.sendEvent(context, "Delete_Selected_Dialog", "Delete_Selected_Dialog", "Delete", "Not_marked", numberOfLogs);
        }

        public static void sendDeleteAll(Context context, int numberOfLogs) {
            AnalyticsHelper.sendEvent(context, "Delete_Selected_Dialog", "Delete_Selected_Dialog", "Delete", "ALL", numberOfLogs);
        }

        public static void sendDeleteMarked(Context context, int numberOfLogs) {
            AnalyticsHelper.sendEvent(context, "Delete_Selected_Dialog", "Delete_Selected_Dialog", "Delete", "Marked", numberOfLogs);
        }

        public static void sendCancel(Context context) {
            AnalyticsHelper.sendEvent(context, "Delete_Selected_Dialog", "Delete_Selected_Dialog", "Cancel", "");
        }
    }

    public static class DeviceAdminEvents {

        public static void sendEnabled(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Device_Admin", "enabled", "");
        }

        public static void sendDisabled(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Device_Admin", "disabled", "");
        }

        public static void sendPasswordFailed(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Device_Admin", "password_failed", "");
        }
    }


    public static class DriveBackupEvents {

        public static void sendEnabled(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Drive_Backup", "enabled", "");
        }

        public static void sendDisabled(Context context) {
            AnalyticsHelper.sendEvent(context, "", "Drive_Backup", "disabled", "");
        }
    }
}
