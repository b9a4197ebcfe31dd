/*
 * Shows unlock logs one per page in a ViewPager, with the current page's date, time, duration,
 * saved flag and app usage drawn in shared controls outside the pages. Logs come either as a JSON
 * list in the intent or from UnlockLogData passed through the last chosen filter, and the pager
 * opens on the log with the passed id. Each page change calls showCurrentLog, which rebinds the
 * shared controls and their listeners to that log. A deletion removes the log from the list at
 * once, but from storage only after the undo snackbar closes.
 */
package evvelix.com.unlockloghistory.logsui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvelix.unlockloghistory.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvelix.com.unlockloghistory.BaseActivity;
import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.b.AnalyticsHelper;
import evvelix.com.unlockloghistory.appusage.AppUsageDialogFragment;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.util.LogFormatUtils;

public class UnlockLogPagerActivity extends BaseActivity implements UnlockLogData.ChangeListener {

    /**
     * Gson needs this captured generic type to rebuild ArrayList<UnlockLog> from the EXTRA_LOGS
     * JSON.
     */
    public static final Type logListType = new TypeToken<ArrayList<UnlockLog>>() {
    }.getType();
    /**
     * Pages in display order; the adapter, showCurrentLog, deleteLog and restoreLog all read or
     * change it, and restoreLog places each restored log before the first entry with a smaller id.
     */
    private ArrayList<UnlockLog> logs = new ArrayList();
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private TextView durationView;
    private TextView hourView;
    private TextView dateView;
    private View deleteButton;
    private View shareButton;
    private CheckBox saveCheckBox;
    private View logInfoView;
    private Handler handler = new Handler();
    /**
     * Holds the latest undo snackbar so that a new deletion can dismiss it first.
     */
    private Snackbar snackbar;
    private View snackbarContainer;
    /**
     * Views faded together by hideControls and showControls; filled at the end of onCreate.
     */
    private List<View> immersiveViews = new ArrayList<>();
    /**
     * Time of the last accepted tap, used to ignore taps that come less than 100 ms apart.
     */
    private long lastTapTime;
    private View alertLayout;
    private View appUsageView;
    private PackageUsageView packageUsageView;
    /**
     * A single worker, so app icons load one at a time off the main thread; it is shut down in
     * onDestroy.
     */
    private final ExecutorService iconExecutor = Executors.newFixedThreadPool(1);

    private class UnlockLogPagerAdapter extends FragmentStatePagerAdapter {

        public UnlockLogPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Each page is built from the log at that position in logs.
            return UnlockLogFragment.newInstance(logs.get(position));
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells the pager to drop this page and rebuild it on
            // notifyDataSetChanged; a found index keeps the page at that position.
            int index = logs.indexOf(object);
            return index == -1 ? POSITION_NONE : index;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_unlock_log_pager);
        setupToolbar(true);

        // A JSON list in the intent takes precedence; if it cannot be parsed, the activity
        // finishes before the pager and controls are set up.
        if (getIntent().hasExtra("EXTRA_LOGS")) {
            try {
                logs = new Gson().fromJson(getIntent().getStringExtra("EXTRA_LOGS"), logListType);
            } catch (Exception e) {
                finish();
                return;
            }
        } else {
            // Without the extra, each stored log is passed through the saved filter into logs.
            loadLogs(logs, UnlockLogData.getInstance(this).getLogs());
        }

        snackbarContainer = findViewById(R.id.frameLayoutSnackbarContainer);
        pager = findViewById(R.id.pager);
        pagerAdapter = new UnlockLogPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // findLogPosition gives -1 when no log has the requested id, including when the extra is
        // absent, since -1 is the default.
        int position = findLogPosition(getIntent().getLongExtra("EXTRA_LOG_ID", -1));
        pager.setCurrentItem(position);

        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebinds the shared controls to the newly selected page's log.
                showCurrentLog();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                toggleImmersiveMode();
                return super.onSingleTapUp(motionEvent);
            }

        });

        // Returning false leaves the event to the pager, so swipes still change pages while the
        // detector watches for single taps.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

        durationView = findViewById(R.id.textViewDuration);
        hourView = findViewById(R.id.textViewHour);
        dateView = findViewById(R.id.textViewDate);
        logInfoView = findViewById(R.id.logInfoView);
        alertLayout = findViewById(R.id.layoutAlert);
        appUsageView = findViewById(R.id.viewLogAppUsage);
        packageUsageView = new PackageUsageView(appUsageView, iconExecutor);
        saveCheckBox = findViewById(R.id.checkboxSave);
        deleteButton = findViewById(R.id.imageButtonDelete);
        shareButton = findViewById(R.id.imageButtonShare);
        // The toolbar fades together with the log info and app usage views.
        immersiveViews.add(toolbar);
        immersiveViews.add(logInfoView);
        immersiveViews.add(appUsageView);
        // Binds the controls to the first page shown; the views above must be found first, because
        // showCurrentLog writes into them.
        showCurrentLog();
    }

    /**
     * Appends to outLogs only the entries that match the last selected filter, keeping their
     * order.
     */
    private void loadLogs(ArrayList<UnlockLog> outLogs, List<UnlockLog> inLogs) {
        int lastSelectedFilter = SettingsManager.getInstance(this).getLastSelectedFilter();

        for (UnlockLog unlockLog : inLogs) {
            if (SettingsManager.UnlockLogFilter.matches(unlockLog, lastSelectedFilter)) {
                outLogs.add(unlockLog);
            }
        }
    }

    private void toggleImmersiveMode() {
        // Example: taps at 1000 ms and 1060 ms; the second comes 60 ms later, so it is ignored and
        // lastTapTime stays at 1000.
        if (System.currentTimeMillis() - lastTapTime > 100) {
            // logInfoView's visibility stands for all the immersive views, because they are always
            // hidden and shown together.
            if (logInfoView.getVisibility() != View.INVISIBLE) {
                hideControls();
            } else {
                showControls(true);
            }

            lastTapTime = System.currentTimeMillis();
        }
    }

    private void showCurrentLog() {
        // With no logs there is nothing to bind, and the controls keep whatever they showed
        // before.
        if (logs.size() > 0) {
            final UnlockLog log = logs.get(pager.getCurrentItem());

            // The listeners are replaced on every call so that each one captures the log of the
            // current page.
            saveCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a real change is stored, so a click that leaves the flag as it was
                    // writes nothing.
                    if (log.isSave() != saveCheckBox.isChecked()) {
                        AnalyticsEvents.LogPagerEvents.sendAvoidDelete(getApplicationContext(), saveCheckBox.isChecked());
                        log.setSave(saveCheckBox.isChecked());
                        UnlockLogData.getInstance(getApplicationContext()).saveLog(log);
                    }
                }
            });
            saveCheckBox.setChecked(log.isSave());
            saveCheckBox.animate();
            // Saved-state restoration is turned off so the checkbox shows the bound log's flag
            // rather than a restored value.
            saveCheckBox.setSaveEnabled(false);
            saveCheckBox.setSaveFromParentEnabled(false);
            durationView.setText(LogFormatUtils.getLogDurationText(getApplicationContext(), log));
            dateView.setText(LogFormatUtils.formatDate(log));
            hourView.setText(LogFormatUtils.formatTime(log));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvents.LogPagerEvents.sendDelete(getApplicationContext());
                    deleteLog(log);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvents.LogPagerEvents.sendShare(getApplicationContext());
                    shareLog(log);
                }
            });
            // INVISIBLE rather than GONE keeps the alert's space reserved, so the layout stays the
            // same from page to page.
            alertLayout.setVisibility(log.isPasswordFailed() ? View.VISIBLE : View.INVISIBLE);
            packageUsageView.bindUsages(log, getApplicationContext());
            appUsageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.LogPagerEvents.sendAppUsage(getApplicationContext(), log.getPackageUsages().size());
                    AppUsageDialogFragment.showLog(getFragmentManager(), log);
                }
            });
        }
    }

    private void shareLog(UnlockLog log) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        final Uri outputUri;

        try {
            // The picture file is exposed through FileProvider under this authority, and the read
            // grant lets the receiving app open it.
            outputUri = FileProvider.getUriForFile(this, "com.evvelix.unlockloghistory.fileprovider", new File(log.getPicturePath()));
            sendIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
        } catch (Exception e) {
            Log.e(UnlockLogPagerActivity.class.getSimpleName(), "unable to share", e);
            Crashlytics.logException(e);
        }
    }

    private void hideControls() {

        if (logInfoView.getVisibility() != View.INVISIBLE) {
            // One animation instance runs on every view, so its single end listener hides all of
            // them together.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.immersive_mode_out);

            for (final View view : immersiveViews) {
                view.startAnimation(animation);
            }

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    for (View view : immersiveViews) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void showControls(boolean animate) {

        // Animates only when the views are not already visible and animate is true; onResume
        // passes false to restore them without a fade.
        if (logInfoView.getVisibility() != View.VISIBLE && animate) {
            for (final View view : immersiveViews) {
                view.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.immersive_mode_in);
                view.startAnimation(animation);
            }
        }

        // Visibility is set at once, whether or not an animation runs.
        for (View view : immersiveViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private int findLogPosition(long logId) {

        // Linear search by id that returns the first match.
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).getId() == logId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(UnlockLogPagerActivity.class.getSimpleName(), "onStart: notify data changed");
        // Refreshes the pages on return, since no change listener was registered while the
        // activity was stopped.
        pagerAdapter.notifyDataSetChanged();
        // Registered only between onStart and onStop, paired with removeListener below.
        UnlockLogData.getInstance(this).addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnlockLogData.getInstance(this).removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the icon worker from taking new tasks once the activity is gone.
        iconExecutor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.sendScreenView(this, "Log_Pager");
        Log.d(UnlockLogPagerActivity.class.getSimpleName(), "onResume: notify data changed");
        pagerAdapter.notifyDataSetChanged();

        // If PasswordManager does not report the app as unlocked, the pager closes.
        if (!PasswordManager.getInstance(this).isUnlocked()) {
            finish();
        }

        showControls(false);
    }

    @Override
    public void onChanged() {
        Log.d(UnlockLogPagerActivity.class.getSimpleName(), "onUnlockLogDataChanged");
        // Called by UnlockLogData on changes, only while the activity is started.
        pagerAdapter.notifyDataSetChanged();
    }

    public void deleteLog(final UnlockLog unlockLog) {
        Log.d(UnlockLogPagerActivity.class.getSimpleName(), "deleteLog() called with: unlockLog = [" + unlockLog.getId() + "]");
        UnlockLog found = null;

        // Matches by id rather than by reference; if several entries match, the last one is
        // removed.
        for (UnlockLog l : logs) {
            if (l != null && l.getId() == unlockLog.getId()) {
                found = l;
            }
        }

        if (found != null) {
            // The log leaves the list and the pager now, while storage keeps it until the snackbar
            // closes.
            logs.remove(found);
            pagerAdapter.notifyDataSetChanged();
            showCurrentLog();
        }

        // Dismissing an earlier snackbar fires its onDismissed, which deletes that earlier log
        // from storage for good.
        if (snackbar != null && snackbar.isShown()) {
            Log.d(UnlockLogPagerActivity.class.getSimpleName(), "deleteLog: dismiss previous snackbar");
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(snackbarContainer, "Log deleted", Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.LogPagerEvents.sendUndoDelete(getApplicationContext());
                // Puts the log back in id order, then rebinds the controls to whichever page is
                // now current.
                restoreLog(unlockLog);
                showCurrentLog();
            }
        });
        snackbar.show();
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                Log.d(UnlockLogPagerActivity.class.getSimpleName(), "onDismissed() called with: snackbar = [" + snackbar + "], event = [" + event + "], unlockLog = [" + unlockLog.getId() + "]");

                // The log is only removed from storage when the undo action was not used
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    UnlockLogData.getInstance(getApplicationContext()).deleteLog(unlockLog);

                    // When the last log was deleted, the pager closes, but only after the undo
                    // window has passed.
                    if (logs.size() == 0) {
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Walks the list until the first log with a smaller id and inserts there. Example: for ids [9,
     * 7, 3] and a restored id of 5, 9 and 7 are not smaller, so position reaches 2; 3 is smaller,
     * so the walk stops, giving [9, 7, 5, 3]. A null entry counts as not smaller and advances the
     * position.
     */
    private void restoreLog(UnlockLog unlockLog) {

        int position = 0;
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i) != null && logs.get(i).getId() < unlockLog.getId()) {
                break;
            } else {
                position++;
            }
        }

        logs.add(position, unlockLog);
        // Tells the pager that a page was inserted.
        pagerAdapter.notifyDataSetChanged();
    }
}
