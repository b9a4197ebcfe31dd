package evvelix.com.unlockloghistory.logsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvelix.unlockloghistory.R;
import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.GregorianCalendar;

import evvelix.com.unlockloghistory.AppTest;
import evvelix.com.unlockloghistory.a.AboutFragment;
import evvelix.com.unlockloghistory.appusage.AppUsageDialogFragment;
import evvelix.com.unlockloghistory.data.ExplainerPrefs;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.RateManager;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.device_admin.UnlockDeviceAdminReceiver;
import evvelix.com.unlockloghistory.dialogs.LockDialogFragment;
import evvelix.com.unlockloghistory.settings.PinDialog;
import evvelix.com.unlockloghistory.settings.SettingsFragment;

/** The main screen's jobs, each through MainActivity as a user reaches it, on logs the test stores. */
@Config(qualifiers = "h1600dp")
public class MainScreenTest extends AppTest {
    /**
     * Every helper reads and writes the same application-wide stores, so logs and settings set
     * before start() are what the activity sees.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Calendar months count from zero, so 2 is the third month. The time is 10:00 in the default
     * zone, so 20 hours earlier falls at 14:00 on the day before.
     */
    private static final long DAY = new GregorianCalendar(2024, 2, 5, 10, 0).getTimeInMillis();

    /**
     * A negative length stores -1 as the screen-off time: a session with no end, shown with an
     * empty duration and left out of the day total.
     */
    private UnlockLog store(long on, long length, boolean save, boolean failed) {
        UnlockLog log = new UnlockLog();
        log.setScreenOnTime(on);
        log.setScreenOffTime(length < 0 ? -1 : on + length);
        log.setSave(save);
        log.setPasswordFailed(failed);
        UnlockLogData.getInstance(ctx).addLog(log);
        return log;
    }

    /**
     * Each call builds a new MainActivity on the same stores, so calling it again counts as
     * another start; the rating test depends on this.
     */
    private MainActivity start() {
        SettingsManager.getInstance(ctx).setDummyFinishedOnboarding(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs one second of main-looper time so that posted and delayed work up to one second has run
     * before the asserts; anything delayed longer is still pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The holder is null for a position that is not laid out. The class's h1600dp qualifier makes
     * the screen tall enough for every row these tests touch.
     */
    private static View row(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The log rows shown, as their start times. */
    private static String rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView hour = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewHour);
            // Rows without an hour field (info rows, day headers, the ad) add nothing, so the
            // result lists only log rows, in adapter order.
            shown.append(hour == null ? "" : hour.getText() + ";");
        }
        return shown.toString();
    }

    /**
     * Formats with the default locale and zone, so it matches the row text only while the list
     * uses the same default time format.
     */
    private static String time(UnlockLog log) {
        return DateFormat.getTimeInstance().format(log.getScreenOnTime());
    }

    /** Taps the action bar item id; returns whether it was shown. */
    private static boolean menu(MainActivity activity, int id, boolean tap) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        if (tap) {
            // The visibility is read after the tap, so it reflects the state the action left.
            menu.performIdentifierAction(id, 0);
            idle();
        }
        return menu.findItem(id).isVisible();
    }

    /**
     * The latest dialog stays the latest after it closes, so call this right after the action that
     * opens the one wanted.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void logListShowsDaysNewestFirstAndItsRowsAct() throws Exception {
        // 20 hours before 10:00 is 14:00 the day before, so this log sits under a second day
        // header.
        UnlockLog old = store(DAY - 20 * 3600000L, 10000, false, false);
        UnlockLog saved = store(DAY, 30000, true, false);
        Drawable appIcon = new ColorDrawable(Color.GREEN);
        shadowOf(ctx.getPackageManager()).setApplicationIcon("com.example.chat", appIcon);
        saved.addPackageUsage(new PackageUsage("com.example.chat", 5000));
        // A picture that is gone, under this test's own folder, so Glide shows its error image.
        saved.setPicturePath(ctx.getFilesDir() + "/gone.jpg");
        UnlockLogData.getInstance(ctx).saveLog(saved);
        // Length -1 leaves the session open; the failed flag should show the failed-password mark.
        UnlockLog open = store(DAY + 3600000L, -1, false, true);
        MainActivity activity = start();

        // Newest first: the open log (DAY + 1 h), then saved (DAY), then old (the day before).
        assertEquals(time(open) + ";" + time(saved) + ";" + time(old) + ";", rows(activity));
        // Adapter positions: 0 and 1 are the PIN and camera info rows, 2 is DAY's header, 3 an ad,
        // 4 and 5 the day's logs, 6 the earlier day's header.
        View header = row(activity, 2);
        assertEquals(DateFormat.getDateInstance().format(DAY), ((TextView) header.findViewById(R.id.textViewDate)).getText().toString());
        // The day total is 30 s from the saved log alone; the open log adds nothing.
        assertEquals("Total: 00:00:30", ((TextView) header.findViewById(R.id.textViewDuration)).getText().toString());
        assertEquals("Total: 00:00:10", ((TextView) row(activity, 6).findViewById(R.id.textViewDuration)).getText().toString());
        assertEquals("Sponsored", ((TextView) row(activity, 3).findViewById(R.id.textViewNativeAdTitle)).getText().toString());

        View openRow = row(activity, 4);
        View savedRow = row(activity, 5);
        assertEquals("", ((TextView) openRow.findViewById(R.id.textViewDuration)).getText().toString());
        assertEquals("Duration: 00:00:30", ((TextView) savedRow.findViewById(R.id.textViewDuration)).getText().toString());
        assertEquals(View.VISIBLE, openRow.findViewById(R.id.imageViewFailedPassword).getVisibility());
        assertEquals(View.GONE, savedRow.findViewById(R.id.imageViewFailedPassword).getVisibility());
        assertEquals(R.drawable.save_checked, shadowOf(((ImageView) savedRow.findViewById(R.id.imageViewSaveBadge)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.save_not_checked, shadowOf(((ImageView) openRow.findViewById(R.id.imageViewSaveBadge)).getDrawable()).getCreatedFromResId());
        // Thumbnail (Glide) and app icon load on background threads.
        ImageView thumbnail = savedRow.findViewById(R.id.imageViewSnapshot);
        ImageView icon = savedRow.findViewById(R.id.imageViewAppUsage);
        // Waits up to 100 rounds of 20 ms (about 2 s) until the icon is set and the thumbnail has
        // left its loading image. It stops early once both are done; the asserts below fail if
        // time runs out.
        for (int i = 0; i < 100 && (icon.getDrawable() != appIcon || shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.file_loading); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(R.drawable.no_photo, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertSame(appIcon, icon.getDrawable());
        // One PackageUsage entry gives a count of 1; a log with none hides the usage view.
        assertEquals("1", ((TextView) savedRow.findViewById(R.id.textViewAppUsageCount)).getText().toString());
        assertEquals(View.GONE, openRow.findViewById(R.id.viewLogAppUsage).getVisibility());

        // Row 0's button opens the PIN dialog. Row 1's button asks for the camera, and that
        // request shows up as a started activity whose names extra lists the permissions.
        row(activity, 0).findViewById(R.id.buttonSettings).performClick();
        idle();
        // The PIN dialog is looked up in the support fragment manager, but the app-usage dialog
        // below is in the framework one; looking in the other manager finds nothing.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PinDialog);
        row(activity, 1).findViewById(R.id.buttonSettings).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        savedRow.findViewById(R.id.linearLayoutContainer).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockLogPagerActivity.class.getName(), pager.getComponent().getClassName());
        // -1 is the fallback, so a missing extra fails here rather than matching.
        assertEquals(saved.getId(), pager.getLongExtra("EXTRA_LOG_ID", -1));
        savedRow.findViewById(R.id.viewLogAppUsage).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof AppUsageDialogFragment);
    }

    @Test
    public void filterNarrowsListAndPagerAndCancelKeepsIt() {
        // 19 999 ms is just under 20 s; the next log is exactly 20 000 ms and must be the only one
        // left after choice 1.
        store(DAY, 19999, false, false);
        UnlockLog longLog = store(DAY + 60000, 20000, false, false);
        UnlockLog failed = store(DAY + 120000, 5000, false, true);
        MainActivity activity = start();
        menu(activity, R.id.action_filter, true);
        ListView choices = dialog().getListView();
        assertEquals(3, choices.getCount());
        choices.performItemClick(null, 1, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(time(longLog) + ";", rows(activity));
        TextView snack = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.snack_filter_active), snack.getText().toString());

        // The snackbar action reopens the filter dialog. Picking another item and then cancelling
        // must leave the active filter as it was.
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(time(longLog) + ";", rows(activity));

        // With the filter on, row 4 is the only log row. The pager opened from it must show just
        // one page, so the pager follows the filter too.
        row(activity, 4).findViewById(R.id.linearLayoutContainer).performClick();
        UnlockLogPagerActivity pager = Robolectric.buildActivity(UnlockLogPagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());

        shadowOf(ctx.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(ctx, UnlockDeviceAdminReceiver.class));
        menu(activity, R.id.action_filter, true);
        assertEquals(4, dialog().getListView().getCount());
        // The fourth choice keeps only failed-password logs.
        dialog().getListView().performItemClick(null, 3, 3);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(time(failed) + ";", rows(activity));
    }

    @Test
    public void longPressSelectsAndConfirmDeletesSelection() {
        // Five logs a minute apart on DAY, so rows 4 to 8 are logs, newest first; the saved one is
        // the oldest, at row 8.
        UnlockLog saved = store(DAY, 10000, true, false);
        for (int i = 1; i < 5; i++) {
            store(DAY + i * 60000, 10000, false, false);
        }
        MainActivity activity = start();
        // A long press starts selection mode: it shows the explainer, swaps filter for delete and
        // select-all, and masks the pressed row.
        row(activity, 4).findViewById(R.id.linearLayoutContainer).performLongClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof MultiSelectExplainDialogFragment);
        assertTrue(menu(activity, R.id.action_delete, false) && menu(activity, R.id.action_select_all, false));
        assertFalse(menu(activity, R.id.action_filter, false));
        assertEquals(View.VISIBLE, row(activity, 4).findViewById(R.id.frameLayoutDeleteMask).getVisibility());
        // In selection mode a tap toggles the row's selection instead of opening the pager; the
        // second tap clears it again.
        row(activity, 5).findViewById(R.id.linearLayoutContainer).performClick();
        idle();
        assertEquals(View.VISIBLE, row(activity, 5).findViewById(R.id.frameLayoutDeleteMask).getVisibility());
        row(activity, 5).findViewById(R.id.linearLayoutContainer).performClick();
        idle();
        assertEquals(View.GONE, row(activity, 5).findViewById(R.id.frameLayoutDeleteMask).getVisibility());

        // Select-all toggles: the first tap selects every row, the second clears them, the third
        // selects them again.
        menu(activity, R.id.action_select_all, true);
        assertEquals(View.VISIBLE, row(activity, 8).findViewById(R.id.frameLayoutDeleteMask).getVisibility());
        menu(activity, R.id.action_select_all, true);
        assertEquals(View.GONE, row(activity, 4).findViewById(R.id.frameLayoutDeleteMask).getVisibility());
        menu(activity, R.id.action_select_all, true);
        menu(activity, R.id.action_delete, true);
        // Negative cancels the delete; all five logs remain.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(5, UnlockLogData.getInstance(ctx).getLogs().size());
        menu(activity, R.id.action_delete, true);
        // Neutral deletes only unsaved logs, leaves the saved one and ends selection mode.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(time(saved) + ";", rows(activity));
        assertTrue(menu(activity, R.id.action_filter, false));
        assertFalse(menu(activity, R.id.action_delete, false));

        row(activity, 4).findViewById(R.id.linearLayoutContainer).performLongClick();
        menu(activity, R.id.action_delete, true);
        // Positive deletes the whole selection, saved logs included.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(UnlockLogData.getInstance(ctx).getLogs().isEmpty());
    }

    @Test
    public void pinSetInDialogLocksTheNextSession() {
        MainActivity activity = start();
        row(activity, 0).findViewById(R.id.buttonSettings).performClick();
        idle();
        AlertDialog pinDialog = dialog();
        EditText pin = pinDialog.findViewById(R.id.editTextPin);
        EditText confirm = pinDialog.findViewById(R.id.editTextPinConfirm);
        TextView error = pinDialog.findViewById(R.id.textViewError);
        View ok = pinDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Two digits are too short, and the error shows while typing. Moving focus between the
        // fields below must not enable OK.
        pin.setText("12");
        confirm.setText("12");
        assertEquals(activity.getString(R.string.error_pin_too_short), error.getText().toString());
        assertFalse(ok.isEnabled());
        confirm.requestFocus();
        pin.requestFocus();
        assertFalse(ok.isEnabled());
        pin.setText("1234");
        confirm.setText("1235");
        assertEquals(activity.getString(R.string.error_pin_dont_match), error.getText().toString());
        assertFalse(ok.isEnabled());
        confirm.setText("1234");
        // INVISIBLE rather than GONE, so the error line keeps its space once two matching 4-digit
        // PINs are entered.
        assertEquals(View.INVISIBLE, error.getVisibility());
        ok.performClick();
        idle();
        // The PIN row leaves the list at once, with no pause; the camera row moves up.
        assertEquals(activity.getString(R.string.info_camera_permission),
                ((TextView) row(activity, 0).findViewById(R.id.buttonSettings)).getText().toString());

        // Ends the unlocked session, so the next start must show the PIN screen and hide the
        // content frame until 1234 is entered.
        PasswordManager.getInstance(ctx).setSessionUnlocked(false);
        MainActivity locked = start();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.viewPassword).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.frame).getVisibility());
        ((EditText) locked.findViewById(R.id.editTextPin)).setText("4321");
        locked.findViewById(R.id.imageButtonDone).performClick();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.textViewError).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.frame).getVisibility());
        ((EditText) locked.findViewById(R.id.editTextPin)).setText("1234");
        locked.findViewById(R.id.imageButtonDone).performClick();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.frame).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.viewPassword).getVisibility());
    }

    @Test
    public void messageCenterListsPendingSettingsAndStartsThem() {
        shadowOf(ctx.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        MainActivity activity = start();
        // With something pending, the message popup opens by itself on start.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View items = popup.getContentView();
        assertEquals(View.VISIBLE, items.findViewById(R.id.textViewMessageBackupDrive).getVisibility());
        assertEquals(View.VISIBLE, items.findViewById(R.id.textViewMessageWrongPassword).getVisibility());
        assertEquals(View.GONE, items.findViewById(R.id.textViewMessageUsageStats).getVisibility());
        // Tapping the backup entry turns the setting on, and the entry is gone when the popup is
        // reopened.
        items.findViewById(R.id.textViewMessageBackupDrive).performClick();
        idle();
        assertTrue(SettingsManager.getInstance(ctx).isDrive());

        shadowOf(ctx.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertTrue(menu(activity, R.id.action_messages, false));
        menu(activity, R.id.action_messages, true);
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, items.findViewById(R.id.textViewMessageBackupDrive).getVisibility());
        items.findViewById(R.id.textViewMessageWrongPassword).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
        menu(activity, R.id.action_messages, true);
        items.findViewById(R.id.textViewMessageUsageStats).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void thirdStartAsksForRatingAndRateOpensStorePage() {
        // The first two starts show no dialog; the third shows the rating prompt.
        for (int i = 1; i < 3; i++) {
            assertNull(start().getFragmentManager().findFragmentByTag("dialog"));
        }
        MainActivity third = start();
        assertTrue(third.getFragmentManager().findFragmentByTag("dialog") instanceof LockDialogFragment);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(third).getNextStartedActivity().getDataString());
        // Tapping rate opens the store page and stops any further prompts.
        assertFalse(new RateManager(ctx).isShowRate());
    }

    @Test
    public void drawerSwapsScreensAndBackGoesHomeThenLeaves() {
        MainActivity activity = start();
        NavigationView drawer = activity.findViewById(R.id.fragment_navigation_drawer);
        drawer.getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof SettingsFragment);
        // Back from settings or about returns to the log list; back on the list finishes the
        // activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof UnlockLogListFragment);
        drawer.getMenu().performIdentifierAction(R.id.drawer_about, 0);
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof AboutFragment);
        activity.onBackPressed();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof UnlockLogListFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeAndSettingsShowABannerAndAboutHidesIt() {
        MainActivity activity = start();
        ViewGroup ads = activity.findViewById(R.id.layoutAdsContainer);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("YOUR_FACEBOOK_HOME_PLACEMENT_ID", ((AdView) ads.getChildAt(ads.getChildCount() - 1)).getPlacementId());
        NavigationView drawer = activity.findViewById(R.id.fragment_navigation_drawer);
        drawer.getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        // Moving to settings replaces the home banner, leaving one child; about hides the
        // container.
        assertEquals("YOUR_FACEBOOK_SETTINGS_PLACEMENT_ID", ((AdView) ads.getChildAt(ads.getChildCount() - 1)).getPlacementId());
        assertEquals(1, ads.getChildCount());
        drawer.getMenu().performIdentifierAction(R.id.drawer_about, 0);
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void infoRowsLeaveOncePinIsSetAndCameraGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PasswordManager.getInstance(ctx).setPin("1234");
        store(DAY, 1000, false, false);
        MainActivity activity = start();
        // With the PIN set and the camera granted, rows 0 and 1 are no longer info rows and have
        // no settings button.
        assertNull(row(activity, 0).findViewById(R.id.buttonSettings));
        assertNull(row(activity, 1).findViewById(R.id.buttonSettings));
    }

    @Test
    public void listFollowsTheStoreAndRecordsTheOpening() {
        MainActivity activity = start();
        assertTrue(SettingsManager.getInstance(ctx).getLastTimeOpened() > 0);
        // A log stored after start appears without a restart, so the list follows the store.
        UnlockLog log = store(DAY, 1000, false, false);
        idle();
        assertEquals(time(log) + ";", rows(activity));
    }

    @Test
    public void confirmWithoutSavedLogsOffersNoUnsavedOnlyChoice() {
        store(DAY, 1000, false, false);
        MainActivity activity = start();
        row(activity, 4).findViewById(R.id.linearLayoutContainer).performLongClick();
        menu(activity, R.id.action_delete, true);
        // With no saved log selected, the unsaved-only choice is hidden.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void messagesActionAndPromptOnlyWhileSomethingIsPending() {
        // With backup on, the device not secure and usage access granted, nothing is pending: no
        // popup and no messages action. The pause/resume below re-checks after usage access is
        // revoked.
        SettingsManager.getInstance(ctx).setDrive(true);
        SettingsManager.getInstance(ctx).setDummyFinishedOnboarding(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(menu(controller.get(), R.id.action_messages, false));

        shadowOf(ctx.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_IGNORED);
        controller.pause().resume();
        idle();
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(items.isShown());
        assertEquals(View.GONE, items.findViewById(R.id.textViewMessageWrongPassword).getVisibility());
        assertEquals(View.VISIBLE, items.findViewById(R.id.textViewMessageUsageStats).getVisibility());
        assertTrue(menu(controller.get(), R.id.action_messages, false));
    }

    @Test
    public void rateCountsFreshStartsAtThreeTenAndTwentyOnly() {
        SettingsManager.getInstance(ctx).setDummyFinishedOnboarding(true);
        // A recreate is not counted as a fresh start, so one setup plus a recreate leaves the
        // count at 1.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        RateManager rate = new RateManager(ctx);
        assertEquals(1, rate.getOpenedTimes());
        StringBuilder shown = new StringBuilder();
        for (int i = 2; i <= 21; i++) {
            rate.incrementOpenedTimes();
            shown.append(rate.shouldShowRate() ? i + " " : "");
        }
        // Of counts 2 to 21, only 3, 10 and 20 ask for a rating.
        assertEquals("3 10 20 ", shown.toString());
    }

    @Test
    public void pinRowAndPromptCountersLastThreeSessions() {
        // Fully qualified because the imported SettingsManager is the one in the data package.
        evvelix.com.unlockloghistory.settings.SettingsManager settings = evvelix.com.unlockloghistory.settings.SettingsManager.getInstance(ctx);
        // Both counters allow exactly three decrements.
        for (int i = 0; i < 3; i++) {
            assertTrue(settings.hasPinCounter() && settings.hasPromptCounter());
            settings.decrementPinCounter();
            settings.decrementPromptCounter();
        }
        assertFalse(settings.hasPinCounter() || settings.hasPromptCounter());
    }

    @Test
    public void explainerNeedsFiveLogsAndShowsOnce() {
        ExplainerPrefs prefs = new ExplainerPrefs(ctx);
        for (int i = 0; i < 4; i++) {
            // Times DAY+0 to DAY+3 and then DAY+9 keep the five logs distinct. Four logs are not
            // enough, the fifth turns the explainer on, and marking it shown turns it off again.
            store(DAY + i, 1000, false, false);
        }
        assertFalse(prefs.shouldShowExplainer(UnlockLogData.getInstance(ctx)));
        store(DAY + 9, 1000, false, false);
        assertTrue(prefs.shouldShowExplainer(UnlockLogData.getInstance(ctx)));
        prefs.setShowExplainer(true);
        assertFalse(prefs.shouldShowExplainer(UnlockLogData.getInstance(ctx)));
    }

    @Test
    public void filterCodesOneShowsAllThreeOnlySaved() {
        UnlockLog log = new UnlockLog();
        // Code 1 accepts an unsaved log; code 3 accepts only saved ones.
        assertTrue(SettingsManager.UnlockLogFilter.matches(log, 1));
        assertFalse(SettingsManager.UnlockLogFilter.matches(log, 3));
        log.setSave(true);
        assertTrue(SettingsManager.UnlockLogFilter.matches(log, 3));
    }
}
