/*
 * Drives AppStartTracker through a Robolectric activity's lifecycle and collects every report it
 * hands to its callback. The first setup yields one Create report, and stopping adds none.
 * Resuming after the day has turned in the default time zone yields a Wakeup report. The test
 * forces that new day by installing a zone whose midnight lies one millisecond ahead, then puts
 * the previous zone back.
 */
package com.weltetia.jdma.impl;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdk.tracking.core.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppStartTrackerTest {

    @Test
    public void createThenWakeupAfterBackgroundOnANewDay() throws Exception {
        final List<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();
        AppStartTracker tracker = new AppStartTracker(new SessionManager());
        tracker.setCallback(new AppStartTracker.ReportCallback() {
            @Override
            public void onReport(HashMap<String, String> mParams, String key) {
                // Every report in this flow comes under the key st.
                assertEquals("st", key);
                reports.add(mParams);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // The tracker is registered before the activity is built, so it sees the very first
        // create.
        app.registerActivityLifecycleCallbacks(tracker);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, reports.size());
        assertEquals("Create", reports.get(0).get("start_type"));
        assertEquals("sr", reports.get(0).get("category"));

        // Going to the background alone reports nothing.
        controller.pause().stop();
        assertEquals(1, reports.size());

        // The day is read in the default time zone: a zone whose midnight falls just after the last
        // report makes the next resume a new day.
        TimeZone zone = TimeZone.getDefault();
        long day = 24L * 3600 * 1000;
        // floorMod gives an offset that puts local midnight at now + 1 ms; e.g. if now + 1 is
        // 10:00 UTC, the offset is 14 h.
        long offset = Math.floorMod(-(System.currentTimeMillis() + 1), day);
        // Offsets of 12 h or more are moved down a day so the zone stays within ±12 h; the
        // example's 14 h becomes -10 h, which still puts midnight at 10:00 UTC.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "midnight"));
        try {
            // The sleep lets the clock pass that midnight before the resume.
            Thread.sleep(5);
            controller.restart().resume();
        } finally {
            // The default zone is process-wide, so it is restored even when the resume throws.
            TimeZone.setDefault(zone);
        }
        assertEquals(2, reports.size());
        assertEquals("Wakeup", reports.get(1).get("start_type"));
    }
}
