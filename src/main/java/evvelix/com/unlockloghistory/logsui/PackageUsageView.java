/*
 * Fills a row of up to three app icons plus a count badge for the apps used during one unlock log.
 * bindUsages sets visibility and the count on the calling thread and hands each icon to
 * loadAppIcon. loadAppIcon reads the icon on the supplied executor and posts it back through a
 * main-looper Handler. Because the same views are rebound to other logs, each ImageView carries
 * the log id as its tag, and a load whose tag no longer matches is dropped.
 */
package evvelix.com.unlockloghistory.logsui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvelix.unlockloghistory.R;

import java.util.List;
import java.util.concurrent.ExecutorService;

import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;

public class PackageUsageView {

    private final View rootView;
    private final ImageView firstIcon;
    private final ImageView secondIcon;
    private final ImageView thirdIcon;
    private final View countBackground;
    private final TextView countText;
    private final ExecutorService executor;
    /**
     * Bound to the main looper, so posted runnables update views on the UI thread whatever thread
     * the executor uses.
     */
    private final Handler handler;

    public PackageUsageView(View view, ExecutorService executor) {
        rootView = view;
        firstIcon = view.findViewById(R.id.imageViewAppUsage);
        secondIcon = view.findViewById(R.id.imageViewAppUsage2);
        thirdIcon = view.findViewById(R.id.imageViewAppUsage3);
        countBackground = view.findViewById(R.id.layoutCountBackground);
        countText = view.findViewById(R.id.textViewAppUsageCount);
        this.executor = executor;
        handler = new Handler(Looper.getMainLooper());
    }

    public void bindUsages(final UnlockLog log, final Context context) {
        final List<PackageUsage> usages = log.getPackageUsages();

        // Every view is made visible first; the second and third icons are then hidden again when
        // there are fewer usages.
        if (usages.size() > 0) {
            firstIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.VISIBLE);
            thirdIcon.setVisibility(View.VISIBLE);
            countBackground.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            // Counts above nine collapse to "+9". Example: 4 usages show "4" and 12 show "+9".
            countText.setText(usages.size() <= 9 ? Integer.toString(usages.size()) : "+9");
            countText.setGravity(Gravity.CENTER_HORIZONTAL);

            // Only the first three usages get icons; the rest appear only in the count.
            loadAppIcon(context, firstIcon, log, usages.get(0));

            if (usages.size() > 1) {
                loadAppIcon(context, secondIcon, log, usages.get(1));
                secondIcon.setVisibility(View.VISIBLE);
            } else {
                secondIcon.setVisibility(View.GONE);
            }

            if (usages.size() > 2) {
                loadAppIcon(context, thirdIcon, log, usages.get(2));
                thirdIcon.setVisibility(View.VISIBLE);
            } else {
                thirdIcon.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
            firstIcon.setVisibility(View.GONE);
            secondIcon.setVisibility(View.GONE);
            thirdIcon.setVisibility(View.GONE);
            countBackground.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
    }

    private void loadAppIcon(final Context context, final ImageView imageView, final UnlockLog log, final PackageUsage usage) {
        // The tag marks which log the icon belongs to, so stale loads are skipped
        imageView.setTag(new Long(log.getId()));
        // The placeholder stays until the posted icon arrives, and remains if the package lookup
        // fails.
        imageView.setImageResource(R.drawable.file_loading);

        // The package lookup runs on the executor; only the finished drawable goes back to the
        // main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The tag is checked when the task starts and again when the icon is posted.
                // Uninstalled packages keep the loading image.
                if (((Long) imageView.getTag()).longValue() == log.getId()) {
                    try {
                        final Drawable applicationIcon = context.getPackageManager().getApplicationIcon(usage.getPackageName());

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: an icon fetched for log 7 arrives after the view was
                                // rebound to log 8; the tag now reads 8, so the icon is not set.
                                if (((Long) imageView.getTag()).longValue() != log.getId()) return;
                                imageView.setImageDrawable(applicationIcon);
                            }
                        });
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        });
    }

    public View getRootView() {
        return rootView;
    }
}
