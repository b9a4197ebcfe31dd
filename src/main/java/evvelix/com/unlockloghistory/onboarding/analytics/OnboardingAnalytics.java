/*
 * Sends onboarding analytics events through the shared EventTracker instance, each method logging
 * one fixed event name. Ten methods log with no parameters, and logDaysToSaveChanged alone
 * attaches a map holding the chosen day count under the key "Days". Callers reach the methods
 * through the static events object.
 */
package evvelix.com.unlockloghistory.onboarding.analytics;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import evvelix.com.unlockloghistory.analytics.EventTracker;

public final class OnboardingAnalytics {

	/**
	 * This is the way to reach the logging methods, since the no-argument constructor is private.
	 */
	public static final Events events = new Events(null);

	public static final class Events {

		private Events() {}

		/**
		 * The marker argument is ignored, and passing null, as events does, just runs the private
		 * constructor.
		 */
		public Events(DefaultConstructorMarker marker) {
			this();
		}

		// Mask 2 leaves the event parameters at their default value.
		public final void logCameraPermissionShown() {
			EventTracker.logEvent$default(EventTracker.instance, "Show On Boarding Camera Permission", null, 2, null);
		}

		public final void logAppUsageShown() {
			EventTracker.logEvent$default(EventTracker.instance, "Show On Boarding App Usage", null, 2, null);
		}

		public final void logFailedPasswordShown() {
			EventTracker.logEvent$default(EventTracker.instance, "Show On Boarding Failed Password", null, 2, null);
		}

		public final void logFinalSettingsShown() {
			EventTracker.logEvent$default(EventTracker.instance, "Show On Boarding Final Settings", null, 2, null);
		}

		public final void logOnBoardingFinished() {
			EventTracker.logEvent$default(EventTracker.instance, "Finished On Boarding", null, 2, null);
		}

		public final void logAppUsageActivated() {
			EventTracker.logEvent$default(EventTracker.instance, "Activated On Boarding App Usage", null, 2, null);
		}

		public final void logAppUsageSkipped() {
			EventTracker.logEvent$default(EventTracker.instance, "Skipped On Boarding App Usage", null, 2, null);
		}

		public final void logFailedPasswordActivated() {
			EventTracker.logEvent$default(EventTracker.instance, "Activated On Boarding Failed Password", null, 2, null);
		}

		public final void logFailedPasswordSkipped() {
			EventTracker.logEvent$default(EventTracker.instance, "Skipped On Boarding Failed Password", null, 2, null);
		}

		public final void logCameraPermissionActivated() {
			EventTracker.logEvent$default(EventTracker.instance, "Activated On Boarding Camera Permission", null, 2, null);
		}

		public final void logDaysToSaveChanged(int daysToSave) {
			// Example: daysToSave 7 logs "On Boarding Changed Days To Save" with parameters
			// {Days=7}, the value boxed as an Integer.
			EventTracker.instance.logEvent("On Boarding Changed Days To Save", MapsKt.mapOf(TuplesKt.to("Days", Integer.valueOf(daysToSave))));
		}
	}

}
