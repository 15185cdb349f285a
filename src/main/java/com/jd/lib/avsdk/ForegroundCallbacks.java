/*
 * Counts the started activities across the whole application and reports two changes to one
 * listener: the count going from 0 to 1 is foreground, and going from 1 to 0 is background. init
 * registers one shared instance with the Application on the first call only, and get returns null
 * until init has run. Only the start and stop callbacks carry logic.
 */
package com.jd.lib.avsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (the first activity started after all were stopped)
 * and goes to the background (the last started activity stopped).
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Created and registered under the class lock in init.
     */
    private static ForegroundCallbacks instance;
    private Listener listener;
    /**
     * Activities started since registration and not yet stopped.
     */
    private int started;

    /**
     * Later calls return the first instance, even with another Application, and register nothing
     * more.
     */
    public static synchronized ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    /**
     * Replaces any earlier listener. With null the count keeps running but nothing is reported.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only 0 → 1 fires foreground and 1 → 2
        // stays silent.
        if (started++ == 0 && listener != null) {
            listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before init is not counted, so its stop is not either.
        if (started > 0 && --started == 0 && listener != null) {
            // The pre-decrement compares the new count, so 2 → 1 stays silent and only 1 → 0 fires
            // background.
            listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
