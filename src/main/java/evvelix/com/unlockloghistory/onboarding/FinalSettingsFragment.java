/*
 * Runs the last onboarding step, which offers optional setup: a PIN through PinDialog, a backup
 * connection through DriveBackup, the privacy page, and how many days of history to keep. The
 * finish button logs completion and calls advance. The PIN dialog reports back through
 * onDismissed. That swaps the setup button for a done animation only if PasswordManager now holds
 * a PIN. The backup button does the same swap from its onConnected callback. The day choice is
 * saved as soon as it changes.
 */
package evvelix.com.unlockloghistory.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evvelix.unlockloghistory.R;

import java.util.HashMap;

import evvelix.com.unlockloghistory.data.SettingsManager;
import evvelix.com.unlockloghistory.data.PasswordManager;
import evvelix.com.unlockloghistory.drive.DriveBackup;
import evvelix.com.unlockloghistory.onboarding.analytics.OnboardingAnalytics;
import evvelix.com.unlockloghistory.settings.PinDialog;

public final class FinalSettingsFragment extends BaseOnboardingFragment implements PinDialog.DismissListener {
    private HashMap<Integer, View> viewCache;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.on_boarding_final_settings_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        OnboardingAnalytics.events.logFinalSettingsShown();
    }

    @Override
    public void onDismissed() {
        refreshPinSetupState();
    }

    private void refreshPinSetupState() {
        // Acts only while the setup button is still shown, so a later dismissal after a PIN exists
        // does not replay the animation.
        if (findViewCached(R.id.buttonSetupPin).getVisibility() == View.VISIBLE) {
            final PasswordManager passwordManager = PasswordManager.getInstance(getActivity());
            if (passwordManager.hasPin()) {
                findViewCached(R.id.lottieAnimationViewSetupPin).setVisibility(View.VISIBLE);
                findViewCached(R.id.buttonSetupPin).setVisibility(View.INVISIBLE);
                ((LottieAnimationView) findViewCached(R.id.lottieAnimationViewSetupPin)).playAnimation();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViewCached(R.id.buttonFinishOnBoarding).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                OnboardingAnalytics.events.logOnBoardingFinished();
                advance();
            }
        });

        findViewCached(R.id.buttonSetupPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Shown in this fragment's child fragment manager; what happens afterwards is
                // handled in onDismissed.
                new PinDialog().show(FinalSettingsFragment.this.getChildFragmentManager(), "dialog");
            }
        });
        findViewCached(R.id.buttonGoogleDrive).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Only onConnected changes the UI; a suspended connection leaves the button in
                // place for another try.
                DriveBackup.getInstance(getActivity()).connect(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        final LottieAnimationView view = (LottieAnimationView) findViewCached(R.id.lottieAnimationViewGoogleDrive);
                        // The callback can arrive after the view is gone, when findViewCached
                        // returns null, and the UI update is then skipped.
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                            findViewCached(R.id.buttonGoogleDrive).setVisibility(View.INVISIBLE);
                            view.playAnimation();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                }, null, getActivity());
            }
        });

        findViewCached(R.id.buttonPrivacyTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/privacy-policy/")));
            }
        });

        ((RadioGroup) findViewCached(R.id.radioGroupDaysToSave)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                final int daysToSave;

                // For example, checking radioButtonDays7 stores 7. Any id not listed, including -1
                // when the group is cleared, falls to the default and stores 2.
                switch (checkedId) {
                    case R.id.radioButtonDays1:
                        daysToSave = 1;
                        break;

                    case R.id.radioButtonDays3:
                        daysToSave = 3;
                        break;

                    case R.id.radioButtonDays5:
                        daysToSave = 5;
                        break;

                    case R.id.radioButtonDays7:
                        daysToSave = 7;
                        break;

                    case R.id.radioButtonDays10:
                        daysToSave = 10;
                        break;

                    default:
                        daysToSave = 2;
                        break;
                }

                OnboardingAnalytics.events.logDaysToSaveChanged(daysToSave);

                // Saved on every change rather than at finish, so the last choice persists even if
                // onboarding is left early.
                SettingsManager.getInstance(getActivity()).setDaysToSave(daysToSave);
            }
        });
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
        // Clearing drops views from the destroyed layout before a new one is built.
        clearViewCache();
    }
}
