package sdk.tracking.core.common.util;

/**
 * Foreground state of the app, written by the lifecycle trackers.
 */
public class AppState {
    // an activity is resumed; cleared when it pauses
    public static volatile boolean activityResumed = false;
    // the process has no started activity; the app starts in the background until its first resume
    public static volatile boolean inBackground = true;
}
