package evvelix.com.unlockloghistory;

import com.evvelix.unlockloghistory.R;

/**
 * View ids that the onboarding screens look up, each the R.id of the same name.
 */
public final class AppIds {

    public static final class ViewIds {
        public static final int layoutRoot = R.id.layoutRoot;
        public static final int imageViewAppIcon = R.id.imageViewAppIcon;
        public static final int textViewIconTitle = R.id.textViewIconTitle;
        public static final int layoutOnBoardingContent = R.id.layoutOnBoardingContent;
        public static final int buttonCameraPermission = R.id.buttonCameraPermission;
        public static final int lottieAnimationViewDone = R.id.lottieAnimationViewDone;
        public static final int buttonSkip = R.id.buttonSkip;
        public static final int buttonAppUsage = R.id.buttonAppUsage;
        public static final int buttonFailedPassword = R.id.buttonFailedPassword;
        public static final int cardViewContent = R.id.cardViewContent;
        public static final int textViewDescription = R.id.textViewDescription;
        public static final int buttonSetupPin = R.id.buttonSetupPin;
        public static final int lottieAnimationViewSetupPin = R.id.lottieAnimationViewSetupPin;
        public static final int buttonFinishOnBoarding = R.id.buttonFinishOnBoarding;
        public static final int buttonGoogleDrive = R.id.buttonGoogleDrive;
        public static final int lottieAnimationViewGoogleDrive = R.id.lottieAnimationViewGoogleDrive;
        public static final int buttonPrivacyTerms = R.id.buttonPrivacyTerms;
        public static final int radioGroupDaysToSave = R.id.radioGroupDaysToSave;
    }
}
