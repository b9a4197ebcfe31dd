/*
 * Runs the onboarding step that obtains camera permission. If the permission is already granted
 * when the view is created, the success path runs at once. Otherwise the button requests it with
 * code 1001 and onRequestPermissionsResult handles the answer. A grant takes the same success
 * path, and a denial that can no longer be asked for opens the app's details settings page. The
 * success path hides the button, plays the done animation and advances when it ends.
 */
package evvelix.com.unlockloghistory.onboarding;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.evvelix.unlockloghistory.R;

import java.util.HashMap;

import evvelix.com.unlockloghistory.onboarding.analytics.OnboardingAnalytics;

public final class CameraPermissionFragment extends BaseOnboardingFragment {

    private HashMap<Integer, View> viewCache;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.on_boarding_camera_permission, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        OnboardingAnalytics.events.logCameraPermissionShown();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // getContext is null only while the fragment is detached; the check stops the permission
        // test from running without a context.
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        // A permission granted before this page appears skips the request and goes straight to the
        // done animation.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
        }

        findViewCached(R.id.buttonCameraPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The fragment's own requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult, where 1001 is matched.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // permissions and grantResults are parallel arrays, so i is the position of the
            // current permission in grantResults. For example, permissions [CAMERA] with
            // grantResults [PERMISSION_GRANTED] reaches the grant branch with i equal to 0.
            int i = 0;
            for (final String permission : permissions) {
                if (Manifest.permission.CAMERA.equals(permission)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onCameraPermissionGranted();
                    } else if (!shouldShowRequestPermissionRationale(permission)) {
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI selects this app's details page; the activity is checked
                        // because the fragment may be detached when the result arrives.
                        Uri uri = Uri.fromParts("package", getActivity() != null ? getActivity().getPackageName() : null, null);
                        intent.setData(uri);
                        if (getActivity() != null) {
                            getActivity().startActivity(intent);
                        }
                    }
                }
                i++;
            }
        }
    }

    /**
     * Shared success path for a permission found in onViewCreated and one granted through the
     * request.
     */
    public final void onCameraPermissionGranted() {
        OnboardingAnalytics.events.logCameraPermissionActivated();
        findViewCached(R.id.buttonCameraPermission).setVisibility(View.INVISIBLE);
        findViewCached(R.id.lottieAnimationViewDone).setVisibility(View.VISIBLE);
        ((LottieAnimationView) findViewCached(R.id.lottieAnimationViewDone)).addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                Log.d("ONBOARDING", "onAnimationEnd 1");
                // Advancing waits for the animation end, so the confirmation is visible before the
                // next page slides in.
                advance();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }
        });
        ((LottieAnimationView) findViewCached(R.id.lottieAnimationViewDone)).playAnimation();
    }

    @Override
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Before the view exists or after it is destroyed there is no root, so null is
                // returned and nothing is cached.
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed layout so a recreated view is looked up again.
        clearViewCache();
    }
}
