/*
 * Tracks whether the app is in the background by reacting to the ON_RESUME and ON_STOP events of
 * whatever lifecycle it is added to, logging each change and writing the shared
 * AppState.inBackground flag.
 */
package com.weltetia.jdma.impl;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import sdk.tracking.core.common.util.AppState;
import sdk.tracking.core.common.util.LogUtil;

/**
 * Implement LifecycleObserver
 */
class ApplicationObserver implements LifecycleObserver {

    /**
     * application in foreground
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onForeground() {
        LogUtil.log("JDMA_ApplicationObserver", "onForeground!");
        AppState.inBackground = false;
    }

    /**
     * application in background
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        LogUtil.log("JDMA_ApplicationObserver", "onBackground!");
        AppState.inBackground = true;
    }
}
