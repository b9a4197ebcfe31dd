/*
 * Runs the onboarding step that asks for device-admin rights through DeviceAdminHelper. Before
 * activation, the main button requests device admin and skip logs the skip and advances. onResume
 * decides the page state every time it shows. A device without a secure lock advances at once.
 * When device admin is active, the page hides the content card and skip button, shows an
 * explanation and turns the main button into an acknowledgement. That button plays the done
 * animation and then advances.
 */
package evvelix.com.unlockloghistory.onboarding;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evvelix.unlockloghistory.R;

import java.util.HashMap;

import evvelix.com.unlockloghistory.device_admin.DeviceAdminHelper;
import evvelix.com.unlockloghistory.onboarding.analytics.OnboardingAnalytics;

public final class FailedPasswordFragment extends BaseOnboardingFragment {
    private HashMap<Integer, View> viewCache;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.on_boarding_failed_password, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViewCached(R.id.buttonSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                OnboardingAnalytics.events.logFailedPasswordSkipped();
                advance();
            }
        });
        findViewCached(R.id.buttonFailedPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The grant happens in a system screen, and its result is read in onResume when
                // the user returns.
                DeviceAdminHelper.requestDeviceAdmin(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        OnboardingAnalytics.events.logFailedPasswordShown();
        //no need for failed pass, nothing to do here, go to steps
        if (!DeviceAdminHelper.isDeviceSecure(getActivity())) {
            // Execution continues after advance, so the device-admin check below still runs in
            // this same call.
            advance();
        }

        // Checked on every resume, so returning from the device-admin screen with the right
        // granted switches the page to its confirmed state.
        if(DeviceAdminHelper.isDeviceAdminActive(getActivity())) {
            OnboardingAnalytics.events.logFailedPasswordActivated();
            findViewCached(R.id.cardViewContent).setVisibility(View.GONE);
            findViewCached(R.id.buttonSkip).setVisibility(View.INVISIBLE);
            ((TextView) findViewCached(R.id.textViewDescription)).setText(R.string.device_admin_uninstall_exlain_dialog_message);
            ((Button) findViewCached(R.id.buttonFailedPassword)).setText(R.string.got_it);
            // Replaces the listener set in onViewCreated, so from now on the button acknowledges
            // the message instead of requesting device admin again.
            findViewCached(R.id.buttonFailedPassword).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    findViewCached(R.id.buttonFailedPassword).setVisibility(View.INVISIBLE);
                    findViewCached(R.id.lottieAnimationViewDone).setVisibility(View.VISIBLE);
                    ((LottieAnimationView) findViewCached(R.id.lottieAnimationViewDone)).addAnimatorListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {
                        }

                        @Override public void onAnimationEnd(Animator animation) {
                            // advance runs only after the done animation ends.
                            advance();
                        }

                        @Override public void onAnimationCancel(Animator animation) {
                        }

                        @Override public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    ((LottieAnimationView) findViewCached(R.id.lottieAnimationViewDone)).playAnimation();
                }
            });
        }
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
        // Cached views point into the destroyed layout, and clearing forces fresh lookups on the
        // next view.
        clearViewCache();
    }
}
