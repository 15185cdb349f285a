/*
 * Helpers shared by the meeting tests. register clears the SDK's instance map, initialises the SDK
 * against a local address, creates a numbered instance and logs a user in, and waitFor pumps the
 * engine, the RoomClient executor and the main looper until a condition holds. The other helpers
 * read the activity starts the SDK requested through Robolectric (openMeeting, started) and
 * inspect a created activity's MeetingChatLayout grid by the text on each tile. The static counter
 * keeps instance ids unique across tests in one process. register must run before room or waitFor
 * is used on an instance.
 */
package com.jd.lib.meeting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.EngineControl;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.meeting.widget.MeetingChatLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up for the meeting tests: a registered user "me@app" on the engine stand-in. */
final class MeetingTestKit {
    /**
     * App id given to every user and member the kit builds, so pins made here always pair with
     * this app.
     */
    static final String APP = "app";
    /**
     * Bumped by each register call so every test gets a new instance id: meeting1, meeting2 and so
     * on.
     */
    private static int count;

    private MeetingTestKit() {
    }

    /**
     * Inits the SDK and a fresh instance and registers "me"; returns the instance id. Instances of
     * earlier tests are dropped, so their meetings don't make this one busy.
     */
    static String register() throws InterruptedException {
        JDRtcSdk.managerMap.clear();
        JDRtcSdk.init(new JDRtcSdk.Builder(RuntimeEnvironment.getApplication()).setServerAddress("127.0.0.1").setServerPort("2000"));
        JDConferenceManager.getInstance();
        // Pre-increment, so the first call yields "meeting1".
        String id = "meeting" + ++count;
        JDRtcSdk.initInstance(id);
        JDRtcSdk.registerByInstance(user("me", "Me"), "token", id);
        // Registration completes asynchronously, so register returns only once the room client
        // reports LOGIN_SUCCESS; a login that never succeeds fails the test inside waitFor.
        waitFor(() -> JDConferenceManager.getInstance(id).getRoomClient().currentState == RoomClient.State.LOGIN_SUCCESS);
        return id;
    }

    static UserInfo user(String pin, String name) {
        UserInfo user = new UserInfo();
        user.setPin(pin);
        user.setAppId(APP);
        user.setName(name);
        return user;
    }

    static ConferenceMember member(String pin) {
        return new ConferenceMember(pin, APP);
    }

    static RoomClient room(String id) {
        return JDConferenceManager.getInstance(id).getRoomClient();
    }

    /** Lets the engine, RoomClient's executor and the main looper run until done holds (5 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each with a 10 ms sleep, which gives the roughly 5 s bound; the
        // condition is checked before the first round, so one that already holds costs nothing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            EngineControl.await();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper's tasks due within the given time. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates the MeetingActivity whose start the SDK asked for last. */
    static MeetingActivity openMeeting() throws InterruptedException {
        // One-element array so the lambda can keep the intent once found; started removes the
        // intent from the queue, so a later poll would see nothing.
        Intent[] found = new Intent[1];
        // found[0] != null short-circuits later polls, so the intent taken on an earlier poll is
        // kept.
        waitFor(() -> found[0] != null || (found[0] = started(MeetingActivity.class)) != null);
        return Robolectric.buildActivity(MeetingActivity.class, found[0]).setup().get();
    }

    /** The last start of the given activity asked for, or null. */
    static Intent started(Class<?> activity) {
        // Peeks first so the start of a different activity stays queued; only a matching intent is
        // removed with getNextStartedActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (intent == null || !activity.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The member tiles' names, sorted. */
    static String tiles(Activity activity) {
        MeetingChatLayout grid = activity.findViewById(R.id.meeting_chat_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tile shows its name in meeting_item_text; a child without that view would throw
            // here.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.meeting_item_text)).getText().toString());
        }
        // Sorted so the result does not depend on tile order; tiles Bob then Ann give "Ann,Bob".
        Collections.sort(names);
        return String.join(",", names);
    }

    /** Whether the named member's tile shows the waiting overlay. */
    static boolean loading(Activity activity, String name) {
        MeetingChatLayout grid = activity.findViewById(R.id.meeting_chat_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // The first tile whose text equals the name decides the result; contentEquals compares
            // directly against the CharSequence.
            if (name.contentEquals(((TextView) tile.findViewById(R.id.meeting_item_text)).getText())) {
                return tile.findViewById(R.id.meeting_item_user_loading).getVisibility() == View.VISIBLE;
            }
        }
        // A missing tile fails the test instead of counting as not loading.
        throw new AssertionError(name + " has no tile");
    }
}
