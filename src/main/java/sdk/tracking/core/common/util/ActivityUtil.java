/*
 * Decides whether an activity's event is tracked: a null activity or one that is finishing is left
 * out.
 */
package sdk.tracking.core.common.util;

import android.app.Activity;

public class ActivityUtil {

    /**
     * An activity that is finishing is leaving for good, so its stop does not count as the app going to the
     * background.
     */
    public static boolean shouldTrack(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
