/*
 * Keeps one random session id across activity resumes. Each pause stamps the monotonic clock and
 * clears the shared resumed flag. The next resume replaces the id if none exists yet or if that
 * pause lasted too long.
 */
package sdk.tracking.core.session;

import android.app.Activity;
import android.os.SystemClock;

import sdk.tracking.core.common.util.AppState;
import sdk.tracking.core.common.util.LogUtil;

import java.util.UUID;

/**
 * A session lasts while activities are shown; a pause longer than SESSION_TIMEOUT_MS ends it.
 */
public class SessionManager {
    private static final long SESSION_TIMEOUT_MS = 30 * 1000;

    private String sessionId;
    private long pausedAt;

    public void onActivityResumed(Activity activity) {
        // The comparison is strict: after a pause at 100000 ms, a resume at 130000 ms keeps the id
        // and one at 130001 ms starts a new one.
        if (sessionId == null || SystemClock.elapsedRealtime() - pausedAt > SESSION_TIMEOUT_MS) {
            sessionId = UUID.randomUUID().toString();
            LogUtil.log("SessionManager", "new session " + sessionId + " at " + activity.getClass().getSimpleName());
        }
    }

    public void onActivityPaused() {
        AppState.activityResumed = false;
        pausedAt = SystemClock.elapsedRealtime();
    }
}
