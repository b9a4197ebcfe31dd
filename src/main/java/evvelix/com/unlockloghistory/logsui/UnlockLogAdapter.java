/*
 * Shows one mixed list of day headers, unlock log entries, native ads and settings info buttons in
 * a RecyclerView. The row kind comes from which fields of each UnlockLogItem are set, and creation
 * and binding both branch on that kind. Log rows load their snapshot image with Glide, show the
 * saved, failed-password and selected states, and hand app-usage display to a PackageUsageView
 * backed by one executor that all log rows share. Taps are passed to the ActionListener together
 * with the item and its position, and shutdown stops that shared executor.
 */
package evvelix.com.unlockloghistory.logsui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.evvelix.unlockloghistory.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.util.LogFormatUtils;

public class UnlockLogAdapter extends RecyclerView.Adapter<UnlockLogAdapter.BaseViewHolder> {

    /**
     * Row kinds returned by getItemViewType. createItemViewHolder and bindItemViewHolder branch on
     * these same values, so a new kind needs a case in all three methods.
     */
    private static final int VIEW_HEADER = 1;
    private static final int VIEW_LOG = 2;
    private static final int VIEW_NATIVE_AD = 3;
    private static final int VIEW_SETTINGS = 4;
    /**
     * Kept as the caller passed it, so the caller's later changes show up here but redraw only
     * after the adapter is notified. A null list makes getItemCount report 0.
     */
    private List<UnlockLogItem> items;
    private Context context;
    private final ActionListener listener;

    private final ExecutorService executor;

    public UnlockLogAdapter(Context context, List<UnlockLogItem> items, ActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // This is a single worker thread shared by every LogViewHolder's PackageUsageView, so
        // their background work runs one task at a time. The list shuts it down with its view.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Tasks already submitted still run. The executor accepts no new tasks after this call, so it
     * belongs at the end of the list's life.
     */
    public void shutdown() {
        executor.shutdown();
    }

    /**
     * Inflates the layout for the given row kind and wraps it in the matching holder. Only log
     * holders get the shared executor. A viewType outside the four constants returns null, but
     * getItemViewType never produces one.
     */
    public BaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        BaseViewHolder holder = null;
        View view;
        if (viewType == VIEW_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unlock_log_header, null);
            holder = new HeaderViewHolder(view);
        } else if (viewType == VIEW_LOG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unlock_log, null);
            holder = new LogViewHolder(view, executor);
        } else if (viewType == VIEW_NATIVE_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad_log_3, null);
            holder = new AdViewHolder(view);
        } else if (viewType == VIEW_SETTINGS) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_setting_info, null);
            holder = new SettingsViewHolder(view);
        }
        return holder;
    }

    public void bindItemViewHolder(final BaseViewHolder holder, final int position) {
        // The kind is computed again from the item at this position, so the cast in each branch
        // matches the holder that was created for that same kind.
        final UnlockLogItem item = items.get(position);
        int viewType = getItemViewType(position);

        if (viewType == VIEW_HEADER) {
            HeaderViewHolder realHolder = (HeaderViewHolder) holder;
            // Header rows use only dateMillis and durationMillis. The duration is formatted first
            // and then placed into the log_header_duration string.
            realHolder.dateView.setText(LogFormatUtils.formatDate(items.get(position).dateMillis));
            realHolder.durationView.setText(context.getString(R.string.log_header_duration, LogFormatUtils.formatDuration(items.get(position).durationMillis)));
        } else if (viewType == VIEW_LOG) {
            final UnlockLog log = item.log;

            LogViewHolder realHolder = (LogViewHolder) holder;

            // Date, time and duration text are all formatted from the same UnlockLog.
            realHolder.dateView.setText(LogFormatUtils.formatDate(log));
            realHolder.hourView.setText(LogFormatUtils.formatTime(log));
            realHolder.durationView.setText(LogFormatUtils.getLogDurationText(context, log));

            // Pixel sizes from getDimensionPixelSize, passed to the loader as the target size.
            int widthPx = realHolder.snapshotView.getContext().getResources().getDimensionPixelSize(R.dimen.log_item_image_width);
            int heightPx = realHolder.snapshotView.getContext().getResources().getDimensionPixelSize(R.dimen.log_item_image_height);
            // The picture path is turned into a file URI. The placeholder shows while the image
            // loads, and no_photo shows if the load fails, for example when the file is missing.
            Glide.with(context)
                    .load("file://" + log.getPicturePath())
                    .placeholder(R.drawable.file_loading)
                    .error(R.drawable.no_photo)
                    .centerCrop()
                    .override(widthPx, heightPx)
                    .into(realHolder.snapshotView);

            // Both branches set the badge because holders are recycled. Setting only one case
            // would leave the badge of an earlier log on a reused row.
            if (log.isSave()) {
                realHolder.saveBadge.setImageResource(R.drawable.save_checked);
            } else {
                realHolder.saveBadge.setImageResource(R.drawable.save_not_checked);
            }

            // The usage view fills itself from the log. Tapping anywhere in its root reports
            // onAppUsageClick instead of the row's own click.
            realHolder.appUsageView.bindUsages(log, context);
            realHolder.appUsageView.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppUsageClick(item, position);
                }
            });

            // The failed-password icon and the delete mask below are set in both directions for
            // the same reason as the badge, since a recycled row may still show an earlier state.
            if (log.isPasswordFailed()) {
                realHolder.failedPasswordIcon.setVisibility(View.VISIBLE);
            } else {
                realHolder.failedPasswordIcon.setVisibility(View.GONE);
            }

            if (items.get(position).selected) {
                realHolder.deleteMask.setVisibility(View.VISIBLE);
            } else {
                realHolder.deleteMask.setVisibility(View.GONE);
            }

            // Each listener captures the item and the position at bind time, and the callback
            // receives exactly those values.
            realHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });

            realHolder.containerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click listener does not
                    // fire for the same gesture.
                    listener.onItemLongClick(item, position);
                    return true;
                }
            });
        } else if (viewType == VIEW_NATIVE_AD) {
            AdViewHolder realHolder = (AdViewHolder) holder;

            // Ad rows expect adData to be set. getItemViewType reports VIEW_NATIVE_AD only when it
            // is non-null.
            NativeAd ad = items.get(position).adData;

            // Nothing is bound until ad.isAdLoaded() is true, so an ad row can stay empty while this check
            // fails.
            if (ad.isAdLoaded()) {

                // Only rebind when the holder does not already show this ad
                if (!realHolder.titleView.getText().toString().equals(ad.getAdvertiserName())) {
                    realHolder.titleView.setText(ad.getAdvertiserName());
                    realHolder.callToActionView.setText(ad.getAdCallToAction());
                    realHolder.descriptionView.setText(ad.getAdBodyText());

                    // A recycled holder keeps its AdChoicesView, so it is created and added at index 0
                    // only once per holder. It is built from whichever ad first bound this holder.
                    if (realHolder.adView == null) {
                        realHolder.adView = new AdChoicesView(context, ad, true);
                        realHolder.adChoicesContainer.addView(realHolder.adView, 0);
                    }

                    // Only the title and the call-to-action are made clickable for the ad. The
                    // container is the registered ad view and iconView shows the ad icon.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(realHolder.titleView);
                    clickableViews.add(realHolder.callToActionView);

                    ad.registerViewForInteraction(realHolder.container, realHolder.iconView, clickableViews);
                }
            }
        } else if (viewType == VIEW_SETTINGS) {
            SettingsViewHolder realHolder = (SettingsViewHolder) holder;
            // The button label is the item's infoText, which is also what marks this row as a
            // settings row.
            realHolder.settingsButton.setText(item.infoText);

            realHolder.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSettingsClick(item, position);
                }

            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order, so an item with both adData and infoText counts as an ad.
        // Among the rest, an item with no log is a header; for example, one with only dateMillis
        // and durationMillis set becomes VIEW_HEADER.
        UnlockLogItem item = items.get(position);
        if (item.adData != null)
            return VIEW_NATIVE_AD;
        else if (item.infoText != null)
            return VIEW_SETTINGS;
        else
            return items.get(position).log == null ? VIEW_HEADER : VIEW_LOG;
    }

    @Override
    public UnlockLogAdapter.BaseViewHolder onCreateViewHolder(
            final ViewGroup parent, final int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * The id is the position itself, so it names a slot in the list rather than a particular item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Callbacks for taps on log rows, their app-usage area and settings buttons. Each receives the
     * item and its position as they were at bind time.
     */
    public interface ActionListener {
        void onItemClick(UnlockLogItem item, int position);

        void onAppUsageClick(UnlockLogItem item, int position);

        void onItemLongClick(UnlockLogItem item, int position);

        void onSettingsClick(UnlockLogItem item, int position);
    }

    /**
     * One row of the list. The fields that are set decide its kind: adData means an ad, infoText
     * means a settings row, log means a log entry, and none of these means a header.
     */
    public static class UnlockLogItem {
        UnlockLog log;
        /**
         * Marks a log row as selected, which shows its delete mask.
         */
        boolean selected;
        String infoText;
        long durationMillis = 0;
        /**
         * Both values default to 0 and are read only for header rows.
         */
        long dateMillis = 0;
        /**
         * Transient, so the ad is left out when an item is serialized.
         */
        transient NativeAd adData;
    }

    /**
     * Common base so one adapter type parameter covers all four holder kinds.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        private final TextView dateView;
        private final TextView durationView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.textViewDate);
            durationView = itemView.findViewById(R.id.textViewDuration);
        }
    }

    public static class LogViewHolder extends BaseViewHolder {
        private final CardView cardView;
        private final TextView dateView;
        private final TextView hourView;
        private final TextView durationView;
        private final ImageView failedPasswordIcon;
        private final ImageView snapshotView;
        private final ImageView saveBadge;
        private final View containerView;
        private final PackageUsageView appUsageView;
        private final View deleteMask;

        /**
         * Views are looked up once per holder, so binding only sets values on them.
         */
        public LogViewHolder(View itemView, ExecutorService executorService) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            dateView = itemView.findViewById(R.id.textViewDate);
            hourView = itemView.findViewById(R.id.textViewHour);
            durationView = itemView.findViewById(R.id.textViewDuration);
            failedPasswordIcon = itemView.findViewById(R.id.imageViewFailedPassword);
            snapshotView = itemView.findViewById(R.id.imageViewSnapshot);
            saveBadge = itemView.findViewById(R.id.imageViewSaveBadge);
            containerView = itemView.findViewById(R.id.linearLayoutContainer);
            deleteMask = itemView.findViewById(R.id.frameLayoutDeleteMask);
            // The usage view wraps its part of the layout and receives the adapter's shared
            // executor.
            appUsageView = new PackageUsageView(itemView.findViewById(R.id.viewLogAppUsage), executorService);
        }
    }

    public static class AdViewHolder extends BaseViewHolder {
        /**
         * Stays null until this holder first binds a loaded ad. After that it is reused for every
         * later ad shown in the holder.
         */
        public AdChoicesView adView;
        private final ViewGroup adChoicesContainer;
        private final TextView callToActionView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final AdIconView iconView;

        private final ViewGroup container;
        private final ViewGroup cardContent;

        public AdViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.linearLayoutContainer);
            cardContent = itemView.findViewById(R.id.relativeLayoutCardContent);
            iconView = itemView.findViewById(R.id.nativeIconView);
            callToActionView = itemView.findViewById(R.id.textViewNativeAdCallToAction);
            titleView = itemView.findViewById(R.id.textViewNativeAdTitle);
            adChoicesContainer = itemView.findViewById(R.id.layoutAdChoicesView);
            descriptionView = itemView.findViewById(R.id.textViewNativeDescription);
        }
    }

    public static class SettingsViewHolder extends BaseViewHolder {
        private final Button settingsButton;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            settingsButton = itemView.findViewById(R.id.buttonSettings);
        }
    }
}
