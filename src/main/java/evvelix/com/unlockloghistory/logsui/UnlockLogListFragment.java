package evvelix.com.unlockloghistory.logsui;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvelix.unlockloghistory.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evvelix.com.unlockloghistory.appusage.AppUsageDialogFragment;
import evvelix.com.unlockloghistory.b.AnalyticsEvents;
import evvelix.com.unlockloghistory.data.ExplainerPrefs;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.logsui.UnlockLogAdapter.UnlockLogItem;
import evvelix.com.unlockloghistory.settings.PinDialog;

/**
 * Home screen list of the stored logs, newest first, grouped by day under header rows. Info rows
 * for a missing PIN or camera permission sit on top, and one native ad row is mixed in once it
 * has loaded. A long press enters delete mode, where clicks select logs instead of opening them.
 */
public class UnlockLogListFragment extends Fragment implements UnlockLogAdapter.ActionListener,
        UnlockLogData.ChangeListener, DeleteSelectedDialogFragment.OnDeleteSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "UnlockLogListFragment";
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * The adapter keeps this list instance, so rebuilds refill it instead of replacing it.
     */
    private final List<UnlockLogItem> items = new ArrayList<>();
    private UnlockLogAdapter adapter;
    private View rootView;
    private Snackbar filterSnackbar;
    private NativeAd nativeAd;
    private boolean deleteMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAd = new NativeAd(getActivity().getApplicationContext(), "YOUR_FACEBOOK_LIST_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The list is only rebuilt while the fragment still has its view and adapter.
                if (getView() != null) {
                    rebuildItems();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "onError: loading ad " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_unlock_log_list, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // Logs are tiles of their picture, three a row; headers, info and ad rows span the row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                UnlockLogItem item = items.get(position);
                return item.log != null ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UnlockLogAdapter(getActivity(), items, this);
        recyclerView.setAdapter(adapter);

        // Paired with the removals in onDestroyView, so callbacks only arrive while the adapter
        // exists. The items themselves are built in onResume.
        UnlockLogData.getInstance(getActivity()).addListener(this);
        SettingsManager.getInstance(getActivity()).getDataPrefs().registerOnSharedPreferenceChangeListener(this);
        PasswordManager.getInstance(getActivity()).getPrefs().registerOnSharedPreferenceChangeListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsManager.getInstance(getActivity()).setLastTimeOpened(System.currentTimeMillis());
        // Rebuilt on every resume, so a permission granted elsewhere removes its info row; a PIN
        // set in the dialog removes its row at once, through the PIN prefs listener.
        rebuildItems();
        updateMenu();
        updateFilterSnackbar();

        evvelix.com.unlockloghistory.settings.SettingsManager settingsManager =
                evvelix.com.unlockloghistory.settings.SettingsManager.getInstance(getActivity());
        // At most one automatic prompt per resume, until the counter runs out.
        if (settingsManager.hasPromptCounter() && settingsManager.shouldShowSettingsWarning()) {
            settingsManager.decrementPromptCounter();
            AnalyticsEvents.LogsListEvents.sendPromptAuto(getActivity());
            // Posted so the toolbar the popup anchors to has been laid out.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).showMessagesCenter();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UnlockLogData.getInstance(getActivity()).removeListener(this);
        SettingsManager.getInstance(getActivity()).getDataPrefs().unregisterOnSharedPreferenceChangeListener(this);
        PasswordManager.getInstance(getActivity()).getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        adapter.shutdown();
        // The indefinite snackbar would otherwise stay on top of the screen that replaced the list.
        if (filterSnackbar != null) {
            filterSnackbar.dismiss();
            filterSnackbar = null;
        }
    }

    @Override
    public void onChanged() {
        rebuildItems();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A stored PIN removes its info row. Other data prefs, such as the last opened time
        // written in onResume, are ignored.
        if (sharedPreferences == PasswordManager.getInstance(getActivity()).getPrefs()) {
            rebuildItems();
        } else if (getString(R.string.pref_key_last_selected_filter).equals(key)) {
            rebuildItems();
            updateFilterSnackbar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            rebuildItems();
        }
    }

    /**
     * Refills the items: info rows, then for each day a header followed by that day's logs, and
     * the ad row at index min(3, size) once the ad has loaded. In delete mode the selection is
     * kept by log id.
     */
    private void rebuildItems() {
        Context context = getActivity();
        Set<Long> selectedIds = new HashSet<>();
        if (deleteMode) {
            for (UnlockLogItem item : items) {
                if (item.selected) {
                    selectedIds.add(item.log.getId());
                }
            }
        }
        items.clear();

        if (!PasswordManager.getInstance(context).hasPin()
                && evvelix.com.unlockloghistory.settings.SettingsManager.getInstance(context).hasPinCounter()) {
            items.add(createInfoItem(getString(R.string.info_setup_pin)));
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            items.add(createInfoItem(getString(R.string.info_camera_permission)));
        }

        int filter = SettingsManager.getInstance(context).getLastSelectedFilter();
        List<UnlockLog> logs = new ArrayList<>();
        for (UnlockLog log : UnlockLogData.getInstance(context).getLogs()) {
            if (SettingsManager.UnlockLogFilter.matches(log, filter)) {
                logs.add(log);
            }
        }
        Collections.sort(logs, new Comparator<UnlockLog>() {
            @Override
            public int compare(UnlockLog first, UnlockLog second) {
                return Long.compare(second.getScreenOnTime(), first.getScreenOnTime());
            }
        });

        UnlockLogItem header = null;
        for (UnlockLog log : logs) {
            if (header == null || !isSameDay(header.dateMillis, log.getScreenOnTime())) {
                header = new UnlockLogItem();
                header.dateMillis = log.getScreenOnTime();
                items.add(header);
            }
            // A log whose screen is still on has no duration yet.
            if (log.getScreenOffTime() != -1) {
                header.durationMillis += log.getDuration();
            }
            UnlockLogItem item = new UnlockLogItem();
            item.log = log;
            item.selected = selectedIds.contains(log.getId());
            items.add(item);
        }

        if (nativeAd.isAdLoaded()) {
            UnlockLogItem adItem = new UnlockLogItem();
            adItem.adData = nativeAd;
            items.add(Math.min(3, items.size()), adItem);
        }
        adapter.notifyDataSetChanged();
    }

    private UnlockLogItem createInfoItem(String infoText) {
        UnlockLogItem item = new UnlockLogItem();
        item.infoText = infoText;
        return item;
    }

    private static boolean isSameDay(long firstMillis, long secondMillis) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstMillis);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondMillis);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Shows the snackbar while a filter other than "all" (1) is stored, and dismisses it otherwise.
     */
    private void updateFilterSnackbar() {
        if (SettingsManager.getInstance(getActivity()).getLastSelectedFilter() != 1) {
            if (filterSnackbar == null || !filterSnackbar.isShownOrQueued()) {
                filterSnackbar = Snackbar.make(rootView, R.string.snack_filter_active, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.snack_filter_change, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsEvents.LogsListEvents.sendFilterSnack(getActivity());
                                new FilterDialogFragment().show(getFragmentManager(), "dialog");
                            }
                        });
                filterSnackbar.show();
            }
        } else if (filterSnackbar != null) {
            filterSnackbar.dismiss();
            filterSnackbar = null;
        }
    }

    private void updateMenu() {
        // Filter and messages outside delete mode; delete and select all inside it.
        ((MainActivity) getActivity()).setMenuVisibility(!deleteMode, deleteMode, deleteMode, !deleteMode);
    }

    @Override
    public void onItemClick(UnlockLogItem item, int position) {
        if (deleteMode) {
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
        } else {
            AnalyticsEvents.LogsListEvents.sendLogClicked(getActivity());
            Intent intent = new Intent(getActivity(), UnlockLogPagerActivity.class);
            intent.putExtra("EXTRA_LOG_ID", item.log.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onAppUsageClick(UnlockLogItem item, int position) {
        AnalyticsEvents.LogsListEvents.sendAppUsage(getActivity(), item.log.getPackageUsages().size());
        AppUsageDialogFragment.showLog(getFragmentManager(), item.log);
    }

    @Override
    public void onItemLongClick(UnlockLogItem item, int position) {
        if (!deleteMode) {
            deleteMode = true;
            AnalyticsEvents.LogsListEvents.sendEnterDeleteMode(getActivity());
            updateMenu();
            ExplainerPrefs explainerPrefs = new ExplainerPrefs(getActivity());
            if (explainerPrefs.shouldShowExplainer(UnlockLogData.getInstance(getActivity()))) {
                new MultiSelectExplainDialogFragment().show(getFragmentManager(), "dialog");
                explainerPrefs.setShowExplainer(true);
            }
        }
        item.selected = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSettingsClick(UnlockLogItem item, int position) {
        if (item.infoText.equals(getString(R.string.info_setup_pin))) {
            new PinDialog().show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "dialog");
        } else if (item.infoText.equals(getString(R.string.info_camera_permission))) {
            AnalyticsEvents.LogsListEvents.sendSetupPicClicked(getActivity());
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Selects every log, or clears the selection when all logs were already selected.
     */
    public void toggleSelectAll() {
        boolean allSelected = true;
        for (UnlockLogItem item : items) {
            if (item.log != null && !item.selected) {
                allSelected = false;
            }
        }
        for (UnlockLogItem item : items) {
            if (item.log != null) {
                item.selected = !allSelected;
            }
        }
        AnalyticsEvents.LogsListEvents.sendSelectAll(getActivity(), !allSelected);
        adapter.notifyDataSetChanged();
    }

    public void showDeleteConfirmDialog() {
        int count = 0;
        int countSaved = 0;
        for (UnlockLogItem item : items) {
            if (item.log != null && item.selected) {
                count++;
                if (item.log.isSave()) {
                    countSaved++;
                }
            }
        }
        if (count > 0) {
            DeleteSelectedDialogFragment.newInstance(this, count, countSaved).show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onDeleteSelected(boolean deletePinned) {
        List<UnlockLog> toDelete = new ArrayList<>();
        for (UnlockLogItem item : items) {
            if (item.log != null && item.selected && (deletePinned || !item.log.isSave())) {
                toDelete.add(item.log);
            }
        }
        // Leaving delete mode first means the rebuild triggered by deleteLogs (through onChanged)
        // drops the selection, including any saved logs that were kept.
        deleteMode = false;
        UnlockLogData.getInstance(getActivity()).deleteLogs(toDelete);
        AnalyticsEvents.LogsListEvents.sendDeleteSelected(getActivity());
        updateMenu();
    }
}
