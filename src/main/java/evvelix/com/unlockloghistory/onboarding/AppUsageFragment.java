/*
 * Runs the onboarding step that asks for usage access. Skip logs the skip and moves on, while the
 * main button only opens the system usage-access settings through AppUsageFiller. The grant
 * happens outside the app, so the result is read in onResume when the user comes back. Once access
 * is present, the buttons give way to a done animation whose end advances the flow.
 */
package evvelix.com.unlockloghistory.onboarding;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.evvelix.unlockloghistory.R;

import java.util.HashMap;

import evvelix.com.unlockloghistory.appusage.AppUsageFiller;
import evvelix.com.unlockloghistory.onboarding.analytics.OnboardingAnalytics;

public final class AppUsageFragment extends BaseOnboardingFragment {

    /**
     * Maps view ids to views from the current layout; it is created on first lookup and emptied
     * when the view is destroyed.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.on_boarding_app_usage, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViewCached(R.id.buttonSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                OnboardingAnalytics.events.logAppUsageSkipped();
                // advance comes from BaseOnboardingFragment, so skipping leaves the page the same
                // way success does.
                advance();
            }
        });

        findViewCached(R.id.buttonAppUsage).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                final AppUsageFiller appUsageFiller = AppUsageFiller.getInstance(getActivity());
                // Nothing is decided here; the outcome is checked in onResume after the user
                // returns from settings.
                appUsageFiller.openUsageAccessSettings(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from settings logs the page as shown again.
        OnboardingAnalytics.events.logAppUsageShown();
        final AppUsageFiller appUsageFiller = AppUsageFiller.getInstance(getActivity());
        // Access can only change while the user is in the settings screen, so each resume is where
        // this page learns the result.
        if (appUsageFiller.hasUsageAccess()) {
            OnboardingAnalytics.events.logAppUsageActivated();
            findViewCached(R.id.buttonAppUsage).setVisibility(View.INVISIBLE);
            findViewCached(R.id.buttonSkip).setVisibility(View.INVISIBLE);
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
                    // The page moves on only after the done animation finishes, not as soon as
                    // access is detected.
                    advance();
                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }
            });
            ((LottieAnimationView) findViewCached(R.id.lottieAnimationViewDone)).playAnimation();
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
            // There is no root before onCreateView returns or after the view is destroyed, so null
            // is returned and nothing is cached.
            if (root == null) {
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
        // The cached views belong to the destroyed layout, and clearing makes the next lookup
        // search the new one.
        clearViewCache();
    }
}
