/*
 * Hosts the onboarding flow as an ordered list of page identifiers. It adds only the steps that
 * still apply and always ends with the final settings page. Each page calls onAdvance through
 * OnboardingListener, which either slides in the next page or, past the last one, marks onboarding
 * finished and opens MainActivity. The list and the current index are saved with the instance
 * state. Once the root is laid out, an animated transition moves the app icon to an alternate
 * layout.
 */
package evvelix.com.unlockloghistory.onboarding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionSet;

import com.evvelix.unlockloghistory.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.device_admin.DeviceAdminHelper;
import evvelix.com.unlockloghistory.logsui.MainActivity;

public final class OnBoardingActivity extends AppCompatActivity implements OnboardingListener {

    /**
     * Identifiers turned into fragments by createFragment. For example, with camera granted, usage
     * stats not needed and a secure lock, it holds the failed-password page followed by final
     * settings.
     */
    private final List<String> pages = new ArrayList<>();

    /**
     * Index into pages of the page on screen; after the last page, onAdvance leaves it one past
     * the end and finishes the activity.
     */
    private int pageIndex;

    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.on_boarding_layout);

        // Bootleg run after been measured
        findViewCached(R.id.layoutRoot).post(new Runnable() {
            @Override
            public void run() {
                playIconTransition();
            }
        });

        // A recreated activity keeps its page list and place; the fragment manager restores the
        // page itself.
        if (savedInstanceState != null) {
            // The keys must match the ones written in onSaveInstanceState.
            pages.addAll(savedInstanceState.getStringArrayList("pages"));
            pageIndex = savedInstanceState.getInt("pageIndex");
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Each condition is checked only here, so a step already satisfied at startup never
            // becomes a page.
            pages.add("OnBoardingCameraPermissionFragment");
        }
        // This SettingsManager is the one in the settings package, not the imported data one used
        // in finishOnBoarding.
        if (evvelix.com.unlockloghistory.settings.SettingsManager.getInstance(this)
                .isUsageStatsNeeded()) {
            pages.add("OnBoardingAppUsageFragment");
        }
        if (DeviceAdminHelper.isDeviceSecure(this)) {
            pages.add("OnBoardingFailedPasswordFragment");
        }
        // Added unconditionally, so pages is never empty when showCurrentPage reads index 0.
        pages.add("OnBoardingFinalSettingsFragment");

        showCurrentPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because putStringArrayList requires that type.
        outState.putStringArrayList("pages", new ArrayList<>(pages));
        outState.putInt("pageIndex", pageIndex);
    }

    @Override
    public void onAdvance() {
        pageIndex += 1;
        // For example, with three pages, advancing from index 2 makes pageIndex 3, which fails 3
        // <= 2 and finishes onboarding.
        if (pageIndex <= pages.size() - 1) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            fragmentTransaction.replace(R.id.layoutOnBoardingContent, createFragment(pages.get(pageIndex)));
            // commitAllowingStateLoss lets the switch run even after the state was saved, such as
            // from an animation callback, where plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            finishOnBoarding();
        }
    }

    private void finishOnBoarding() {
        // The flag goes to the imported data SettingsManager before MainActivity starts.
        SettingsManager.getInstance(this).setDummyFinishedOnboarding(true);

        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes onboarding off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    private void showCurrentPage() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The first page appears without the slide animation that onAdvance uses.
        fragmentTransaction.replace(R.id.layoutOnBoardingContent, createFragment(pages.get(pageIndex)));
        fragmentTransaction.commitAllowingStateLoss();
    }

    private Fragment createFragment(final String identifier) {

        // Any identifier not matched, including the final-settings one, falls through to
        // FinalSettingsFragment.
        switch (identifier) {

            case "OnBoardingCameraPermissionFragment":
                return new CameraPermissionFragment();

            case "OnBoardingAppUsageFragment":
                return new AppUsageFragment();

            case "OnBoardingFailedPasswordFragment":
                return new FailedPasswordFragment();
        }

        return new FinalSettingsFragment();
    }

    private void playIconTransition() {

        final ConstraintSet constraintSet = new ConstraintSet();
        // Target constraints come from the alternate layout, and applying them to the root moves
        // the views to where that layout places them.
        constraintSet.clone(this, R.layout.on_boarding_layout_alt);

        final TransitionSet transitionSet = new TransitionSet();
        // Sequential ordering plays the 800 ms icon move first, then the 200 ms fade of the title
        // and content area.
        transitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);

        final ChangeBounds iconTransition = new ChangeBounds();
        iconTransition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        iconTransition.setDuration(800);
        transitionSet.addTransition(iconTransition);
        iconTransition.addTarget(findViewCached(R.id.imageViewAppIcon));

        final androidx.transition.Fade contentTransition = new androidx.transition.Fade();
        contentTransition.setDuration(200);
        contentTransition.addTarget(findViewCached(R.id.textViewIconTitle));
        contentTransition.addTarget(findViewCached(R.id.layoutOnBoardingContent));
        transitionSet.addTransition(contentTransition);

        // beginDelayedTransition has to come before applyTo so the constraint change is captured
        // and animated instead of jumping.
        androidx.transition.TransitionManager.beginDelayedTransition(
                (ConstraintLayout) findViewCached(R.id.layoutRoot), transitionSet);
        constraintSet.applyTo((ConstraintLayout) findViewCached(R.id.layoutRoot));

    }

    // Looks views up by id once and caches them
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            // Searches the activity's content view, so unlike the fragments' versions no null-root
            // check is made.
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
