/*
 * Shows one unlock log's picture full screen. Only the log id travels in the fragment arguments,
 * and the log is loaded from UnlockLogData when the view is created. Each resume deletes the
 * temporary file managed by TempFileUtils.
 */
package evvelix.com.unlockloghistory.logsui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evvelix.unlockloghistory.R;

import evvelix.com.unlockloghistory.data.UnlockLogData;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;
import evvelix.com.unlockloghistory.util.TempFileUtils;

public class UnlockLogFragment extends Fragment {

    /**
     * Arguments key for the log id, written by newInstance and read in onCreateView.
     */
    private static final String BUNDLE_LOG_ID = "BUNDLE_LOG_ID";

    public static UnlockLogFragment newInstance(UnlockLog unlockLog) {

        Bundle args = new Bundle();
        // Only the id is stored, so the UnlockLog object itself is not kept in the arguments and
        // the log is looked up again each time the view is built.
        args.putLong(BUNDLE_LOG_ID, unlockLog.getId());
        UnlockLogFragment fragment = new UnlockLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_unlock_log_full_screen_2, container, false);

        // A missing id reads as -1, which the check below skips, leaving the layout without an
        // image. Id 0 still counts as valid.
        long logId = getArguments().getLong(BUNDLE_LOG_ID, -1);

        if (logId >= 0) {
            UnlockLog log = UnlockLogData.getInstance(getActivity()).getLogById(logId);
            updateViews(view, log);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first one.
        TempFileUtils.deleteTempFile();
    }

    public void updateViews(ViewGroup container, UnlockLog log) {
        Log.d("UnlockLogFullScreenF", "updateViews: " + log);
        if (log != null) {
            // A null log, for example an id that getLogById cannot find, leaves the view
            // unchanged. No override size is given, so Glide sizes the image to the target view.
            Glide.with(getActivity())
                    .load("file://" + log.getPicturePath())
                    .placeholder(R.drawable.file_loading_white)
                    .error(R.drawable.no_photo_white)
                    .centerCrop()
                    .into(((ImageView) container.findViewById(R.id.imageView)));
        }
    }
}
