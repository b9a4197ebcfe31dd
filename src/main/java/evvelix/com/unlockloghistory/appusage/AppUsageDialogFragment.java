/*
 * Shows, in a dialog, which apps were used during one unlock session and for how long, with an
 * optional native ad row. showLog stores the UnlockLog as JSON in the fragment arguments, and
 * onCreateDialog parses it back. It then builds a RecyclerView backed by AppUsageAdapter and
 * starts the ad request when there are at least two usage rows. The adapter fills in duration text
 * at once, and looks up each app's icon and label on its single background thread before posting
 * them to the main thread. When the ad loads, the listener hands it to the adapter, which puts an
 * ad row at position 2 and moves later usage rows down by one.
 */
package evvelix.com.unlockloghistory.appusage;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.gson.Gson;
import com.evvelix.unlockloghistory.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvelix.com.unlockloghistory.b.AnalyticsHelper;
import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.util.LogFormatUtils;

public class AppUsageDialogFragment extends DialogFragment {
    private static final String TAG = "LogAppsUsageDialog";

    private AppUsageAdapter adapter;

    /**
     * Passing the log as a JSON string in the arguments bundle lets onCreateDialog rebuild it,
     * including when the framework recreates the fragment from its saved arguments.
     */
    public static void showLog(FragmentManager fragmentManager, UnlockLog unlockLog) {
        AppUsageDialogFragment fragment = new AppUsageDialogFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_LOG", new Gson().toJson(unlockLog));
        fragment.setArguments(args);
        fragment.show(fragmentManager, "dialog");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reads back the JSON that showLog stored under EXTRA_LOG, so the fragment has to be
        // created through that method.
        UnlockLog unlockLog = new Gson().fromJson(getArguments().getString("EXTRA_LOG"), UnlockLog.class);

        // The adapter is kept in a field so the ad callback can hand it the loaded ad and
        // onDestroyView can stop its lookup thread.
        adapter = new AppUsageAdapter(unlockLog.getPackageUsages(), getActivity());

        recyclerView.setAdapter(adapter);

        // The list sits below a top padding taken from a dimension resource, and the title joins
        // the session's formatted date and time. The OK button has no listener, so it only
        // dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setView(recyclerView, 0,
                        (int) getActivity().getResources().getDimension(R.dimen.appussage_dialog_spacing_top),
                        0, 0)
                .setTitle(LogFormatUtils.formatDate(unlockLog)
                        + " " + LogFormatUtils.formatTime(unlockLog))
                .setPositiveButton(R.string.ok, null).create();

        // The window size is fixed from dimension resources instead of wrapping the list.
        dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.dialog_width),
                (int) getResources().getDimension(R.dimen.dialog_height));

        // The number of usage rows decides whether an ad is requested at all.
        loadAd(unlockLog.getPackageUsages().size());
        return dialog;
    }

    private void loadAd(int itemCount) {
        // With fewer than two usage rows no ad is requested; with exactly two, the ad lands at
        // position 2 as the last row.
        if (itemCount < 2) return;
        final NativeAd nativeAd = new NativeAd(getActivity().getApplicationContext(),
                "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            // This method will be called when the ad is loaded and ready to be displayed
            // Once this callback has been received you can get the ad details and create
            // a native ad UI
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded() called with: ad = [" + ad + "]");
                // The ad is applied only if it is the one this dialog requested and the fragment
                // is still attached to an activity.
                if (ad == nativeAd && getActivity() != null) {

                    if (adapter != null) {
                        adapter.setNativeAd(nativeAd);
                        // A full refresh is needed because setting the ad changes both the item
                        // count and the view type at position 2.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "onError: loading ad" + adError.getErrorMessage());
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked() called with: ad = [" + ad + "]");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression: ");
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.sendScreenView(getActivity(), "App_Usage_Dialog");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each dialog's adapter has its own lookup thread; it ends with the dialog.
        adapter.executor.shutdown();
    }

    /**
     * Maps list positions to usage rows and the optional ad row. With five usages and an ad,
     * positions 0 and 1 show usages 0 and 1, position 2 shows the ad, and positions 3 to 5 show
     * usages 2 to 4.
     */
    static class AppUsageAdapter extends RecyclerView.Adapter<AppUsageAdapter.BaseViewHolder> {
        private final Context context;
        private final ExecutorService executor;
        private final Handler mainHandler;
        private final List<PackageUsage> usages;
        private NativeAd nativeAd;

        public AppUsageAdapter(List<PackageUsage> usages, Context context) {
            this.usages = usages;
            this.context = context;
            // There is one worker thread, so icon and label lookups run one at a time in the order
            // rows are bound. mainHandler carries their results back to the UI thread.
            executor = Executors.newFixedThreadPool(1);
            mainHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public int getItemViewType(int position) {
            // Native Ad Placement
            if (position == 2 && nativeAd != null) return 1;
            return 0;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder ret = null;
            // Type 0 is a usage row and any other type is the ad row; getItemViewType reports the
            // ad type only while nativeAd is set.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_app_usage, null);
                ret = new AppViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_app_usage_ad,
                        null);
                ret = new AdViewHolder(view);
            }
            return ret;
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, int position) {

            if (holder instanceof AppViewHolder) {
                // Positions after the ad are moved back by one to index into usages. While the ad
                // is shown, position 2 binds an AdViewHolder and never reaches this branch.
                final int pos = position - ((position > 2 && nativeAd != null) ? 1 : 0);
                final AppViewHolder appHolder = (AppViewHolder) holder;
                final PackageUsage usage = usages.get(pos);

                appHolder.durationView.setText(LogFormatUtils.getUsageDurationText(this.context, usage));
                // Name and icon are reset to placeholders so a recycled holder doesn't show the
                // previous app while the lookup runs.
                appHolder.nameView.setText("");
                appHolder.iconView.setImageResource(R.drawable.file_loading);
                // The tag records which usage this holder now shows; each lookup compares it to
                // pos to find out whether the holder was rebound in the meantime.
                appHolder.iconView.setTag(new Integer(pos));
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A queued lookup for a holder that has since been rebound is skipped
                        // before it reaches the package manager.
                        if ((Integer) appHolder.iconView.getTag() != pos) {
                            return;
                        }
                        try {
                            // The package manager queries run on the worker thread; only their
                            // results are posted to the main thread to update the views.
                            final Drawable icon = AppUsageAdapter.this.context.getPackageManager()
                                    .getApplicationIcon(usage.getPackageName());
                            final String name = AppUsageAdapter.this.context.getPackageManager()
                                    .getApplicationInfo(usage.getPackageName(), 0)
                                    .loadLabel(AppUsageAdapter.this.context.getPackageManager()).toString();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again here, as the holder may have been rebound
                                    // while the lookup ran.
                                    if ((Integer) appHolder.iconView.getTag() != pos) return;
                                    appHolder.iconView.setImageDrawable(icon);
                                    appHolder.nameView.setText(name);
                                }
                            });
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the package can't be found, its raw package name is used as the
                            // label and the loading icon stays.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ((Integer) appHolder.iconView.getTag() != pos) return;
                                    appHolder.nameView.setText(usage.getPackageName());
                                }
                            });
                        }
                    }
                });
            }
            // This check is separate from the instanceof branch because ad rows are filled here as
            // well.
            if (this.getItemViewType(position) == 1) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                NativeAd ad = this.nativeAd;
                // Nothing is drawn until the ad reports itself loaded. The title check below skips
                // refilling when this holder already shows this advertiser.
                if (ad.isAdLoaded()) {
                    // Check if the ad has already been rendered
                    if (!adHolder.titleView.getText().toString().equals(ad.getAdvertiserName())) {

                        // Set the Text.
                        adHolder.titleView.setText(ad.getAdvertiserName());
                        adHolder.callToActionView.setText(ad.getAdCallToAction());

                        // registerViewForInteraction and the AdChoicesView are set up once per
                        // holder. adView marks that this was done, so rebinding never adds a
                        // second AdChoicesView.
                        if (adHolder.adView == null) {

                            ad.registerViewForInteraction(adHolder.adContainer, adHolder.iconView);

                            // Add the Ad choices icon
                            adHolder.adView = new AdChoicesView(this.context, ad, true);
                            adHolder.adChoicesContainer.addView(adHolder.adView, 0);
                        }

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The ad adds one row only after setNativeAd, and callers must notify the adapter
            // after setting it, as onAdLoaded does.
            return usages.size() + (nativeAd == null ? 0 : 1);
        }

        public void setNativeAd(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        /**
         * Holds the name, duration and icon views of one usage row; the icon view's tag also holds
         * the usage index it is bound to.
         */
        public static class AppViewHolder extends BaseViewHolder {

            final TextView nameView;

            final TextView durationView;

            final ImageView iconView;

            public AppViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.textViewAppName);
                durationView = v.findViewById(R.id.textViewDuration);
                iconView = v.findViewById(R.id.imageViewAppIcon);
            }
        }

        /**
         * adView stays null until the ad has been registered with this holder's views.
         */
        public static class AdViewHolder extends BaseViewHolder {

            public AdChoicesView adView;
            private final ViewGroup adContainer;
            private final TextView callToActionView;
            private final TextView titleView;
            private final ViewGroup adChoicesContainer;
            private final AdIconView iconView;

            public AdViewHolder(View view) {
                super(view);
                adContainer = view.findViewById(R.id.linearLayoutContainer);
                callToActionView = view.findViewById(R.id.textViewNativeAdCallToAction);
                titleView = view.findViewById(R.id.textViewNativeAdTitle);
                adChoicesContainer = view.findViewById(R.id.layoutAdChoicesView);
                iconView = view.findViewById(R.id.nativeIconView);
            }
        }

        public static class BaseViewHolder extends RecyclerView.ViewHolder {
            public BaseViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
