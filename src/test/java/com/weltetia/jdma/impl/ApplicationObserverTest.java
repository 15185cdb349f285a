/*
 * Feeds lifecycle events to ApplicationObserver through a LifecycleRegistry and checks the shared
 * AppState.inBackground flag: resume clears it, pause leaves it alone and stop sets it.
 */
package com.weltetia.jdma.impl;

import static org.junit.Assert.*;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.tracking.core.common.util.AppState;

@RunWith(RobolectricTestRunner.class)
public class ApplicationObserverTest {

    private LifecycleRegistry registry;

    @Test
    public void resumeClearsAndStopSetsBackground() {
        registry = new LifecycleRegistry(new LifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                // The owner returns the field, which is assigned before any event is sent.
                return registry;
            }
        });
        registry.addObserver(new ApplicationObserver());
        // The flag is static and shared, so it is set first to see the resume clear it.
        AppState.inBackground = true;

        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertFalse(AppState.inBackground);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // Pause alone does not count as going to the background.
        assertFalse(AppState.inBackground);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertTrue(AppState.inBackground);
    }
}
