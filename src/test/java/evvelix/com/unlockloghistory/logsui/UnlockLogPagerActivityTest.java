package evvelix.com.unlockloghistory.logsui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evvelix.unlockloghistory.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import evvelix.com.unlockloghistory.AppTest;
import evvelix.com.unlockloghistory.PictureTaker;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.util.LogFormatUtils;

public class UnlockLogPagerActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnlockLogData data = UnlockLogData.getInstance(app);

    /**
     * Logs sit a whole minute apart, each 30 s long; a larger minute is a newer log.
     */
    private UnlockLog log(int minute, boolean save) {
        UnlockLog log = new UnlockLog();
        log.setScreenOnTime(minute * 60000L);
        log.setScreenOffTime(minute * 60000L + 30000);
        log.setSave(save);
        data.addLog(log);
        return log;
    }

    private UnlockLogPagerActivity open(Intent intent) {
        return Robolectric.buildActivity(UnlockLogPagerActivity.class, intent.setClass(app, UnlockLogPagerActivity.class)).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int pages(UnlockLogPagerActivity pager) {
        return ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount();
    }

    @Test
    public void pagesSavedLogsKeepsSharesAndDeletes() {
        UnlockLog kept = log(1, true);
        log(2, false);
        log(3, true);
        kept.setPicturePath(new File(app.getFilesDir(), "pictures/0.jpg").getPath());
        // Filter code 3 keeps only saved logs: minute 3, then kept. Newest comes first, so kept is
        // page 1.
        SettingsManager.getInstance(app).setLastSelectedFilter(3);
        UnlockLogPagerActivity pager = open(new Intent().putExtra("EXTRA_LOG_ID", kept.getId()));
        assertEquals(2, pages(pager));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        pager.findViewById(R.id.checkboxSave).performClick();
        assertFalse(kept.isSave());

        pager.findViewById(R.id.imageButtonShare).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A file under filesDir/pictures is shared through the file provider as pictures/0.jpg.
        assertEquals(Uri.parse("content://com.evvelix.unlockloghistory.fileprovider/pictures/0.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The page leaves at once, but the store keeps the log until the undo window is over; 5 s
        // later it is gone.
        pager.findViewById(R.id.imageButtonDelete).performClick();
        assertEquals(1, pages(pager));
        assertNotNull(data.getLogById(kept.getId()));
        idle(5000);
        assertNull(data.getLogById(kept.getId()));
    }

    @Test
    public void undoPutsTheLogBackInItsPlace() {
        log(1, false);
        UnlockLog middle = log(2, false);
        log(3, false);
        UnlockLogPagerActivity pager = open(new Intent().putExtra("EXTRA_LOG_ID", middle.getId()));
        pager.findViewById(R.id.imageButtonDelete).performClick();
        // Undo within the window puts the page back where it was, so the middle log is shown again
        // and the store still holds three.
        idle(500);
        pager.findViewById(R.id.snackbar_action).performClick();
        idle(5000);
        assertEquals(3, pages(pager));
        assertEquals(LogFormatUtils.formatTime(middle), ((TextView) pager.findViewById(R.id.textViewHour)).getText().toString());
        assertEquals(3, data.getLogs().size());
    }

    @Test
    public void givenListIsShownUnfilteredAndItsLastDeleteCloses() {
        // A list given in EXTRA_LOGS ignores the saved-only filter. Deleting its last page closes
        // the pager, and a malformed list closes it during create.
        SettingsManager.getInstance(app).setLastSelectedFilter(3);
        UnlockLog given = log(1, false);
        UnlockLogPagerActivity pager = open(new Intent().putExtra("EXTRA_LOGS", "[{\"id\":" + given.getId() + "}]"));
        assertEquals(1, pages(pager));
        pager.findViewById(R.id.imageButtonDelete).performClick();
        idle(5000);
        assertTrue(pager.isFinishing());
        assertTrue(data.getLogs().isEmpty());
        Intent bad = new Intent(app, UnlockLogPagerActivity.class).putExtra("EXTRA_LOGS", "x");
        assertTrue(Robolectric.buildActivity(UnlockLogPagerActivity.class, bad).create().get().isFinishing());
    }

    @Test
    public void tapHidesControlsAndNextTapShowsThem() throws Exception {
        log(1, false);
        UnlockLogPagerActivity pager = open(new Intent());
        View info = pager.findViewById(R.id.logInfoView);
        tap(pager);
        assertEquals(View.INVISIBLE, info.getVisibility());
        Thread.sleep(150); // the pager ignores a tap under 100 ms after the last
        tap(pager);
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    private static void tap(UnlockLogPagerActivity activity) {
        View pager = activity.findViewById(R.id.pager);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart count as one tap.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(500);
    }

    @Test
    public void lockedSessionClosesIt() {
        log(1, false);
        PasswordManager.getInstance(app).setPin("1234");
        PasswordManager.getInstance(app).setSessionUnlocked(false);
        // With a PIN set and the session locked, the pager finishes as soon as it starts.
        assertTrue(open(new Intent()).isFinishing());
    }

    @Test
    public void pictureTakenWhileOpenRebuildsItsPage() {
        UnlockLog log = log(1, false);
        UnlockLogPagerActivity pager = open(new Intent());
        Fragment page = pager.getSupportFragmentManager().getFragments().get(0);
        // The package limits the broadcast to this app. A photo for the shown log must replace its
        // page fragment.
        app.sendBroadcast(new Intent(PictureTaker.ACTION_PHOTO_TAKEN).setPackage(app.getPackageName())
                .putExtra(PictureTaker.EXTRA_LOG_ID, log.getId()).putExtra(PictureTaker.EXTRA_PATH, "/p.jpg"));
        idle(100);
        assertNotSame(page, pager.getSupportFragmentManager().getFragments().get(0));
    }
}
