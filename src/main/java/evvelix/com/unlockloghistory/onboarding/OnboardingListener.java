/*
 * Callback a host activity implements so onboarding pages can move it forward.
 */
package evvelix.com.unlockloghistory.onboarding;

public interface OnboardingListener {
    void onAdvance();
}
