/*
 * Drives the showInteractionDialog channel method through FlutterHost and checks the
 * DialogActivity it starts. show encodes the message as a JSON string under interactionMsg,
 * expects a success reply, and builds the activity from the intent the host recorded. msg nests
 * the question (title, type, answer and three choices) as a JSON string inside data. tap clicks a
 * button, settles the host and returns the newest message sent to Dart. Types 0 and 1 check answer
 * rows, other types show the answer as text, and a missing data field or missing message still
 * produces a reply.
 */
package com.pellavel.flutter_living_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.FlutterHost;

/** showInteractionDialog opens DialogActivity; its buttons answer Dart with "sure"/"cancel". */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    /**
     * Three choices with ids 1 to 3; answers refer to rows by id, so answer "2" checks the second
     * row.
     */
    private static final String CONTENT = "[{\"id\":1,\"choiceText\":\"A\"},{\"id\":2,\"choiceText\":\"B\"},{\"id\":3,\"choiceText\":\"C\"}]";
    /**
     * Assigned by show, so tap only works after show has run in the same test.
     */
    private FlutterHost host;

    private DialogActivity show(JSONObject msg) throws Exception {
        host = FlutterHost.start();
        // A null msg leaves interactionMsg out entirely, because putOpt skips null values.
        String args = new JSONObject().putOpt("interactionMsg", msg == null ? null : msg.toString()).toString();
        assertEquals("success: true", host.call("flutter_living_plugin", "showInteractionDialog", args).toString());
        return Robolectric.buildActivity(DialogActivity.class, host.nextStartedActivity()).setup().get();
    }

    private static JSONObject msg(int type, Object answer) throws Exception {
        JSONObject data = new JSONObject().put("title", "Q").put("type", type).put("answer", answer).put("content", new JSONArray(CONTENT));
        // data is added as a JSON string rather than a nested object.
        return new JSONObject().put("organizerId", "org1").put("data", data.toString());
    }

    private static List<Boolean> checked(DialogActivity dialog) {
        ListView list = dialog.findViewById(R.id.dialog_list);
        List<Boolean> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter with a null convert view, so each row's
            // checked state is read without laying out the ListView.
            rows.add(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.dialog_item_check)).isChecked());
        }
        return rows;
    }

    private String tap(DialogActivity dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        // Settles so the reply posted by the click reaches host.toDart before it is read.
        host.settle(10);
        assertTrue(dialog.isFinishing());
        // The last message sent to Dart is taken as this button's answer.
        return host.toDart.get(host.toDart.size() - 1);
    }

    @Test
    public void singleChoiceChecksTheAnswerRowAndSureAnswers() throws Exception {
        DialogActivity dialog = show(msg(0, "2"));
        assertEquals("Q", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(List.of(false, true, false), checked(dialog));
        String sure = tap(dialog, R.id.dialog_sure);
        // The answer is passed through as the string "2", together with a sendId taken from
        // organizerId.
        assertTrue(sure, sure.startsWith("flutter_living_plugin sure ") && sure.contains("sendId=org1") && sure.contains("\"answer\":\"2\""));
    }

    @Test
    public void multipleChoiceChecksEveryAnswerRowAndCancelAnswers() throws Exception {
        // Multiple choice takes an array of ids as its answer; ids 1 and 3 check the first and
        // last rows.
        DialogActivity dialog = show(msg(1, new JSONArray("[{\"id\":1},{\"id\":3}]")));
        assertEquals(List.of(true, false, true), checked(dialog));
        assertTrue(tap(dialog, R.id.dialog_cancel).startsWith("flutter_living_plugin cancel {"));
    }

    @Test
    public void otherTypesShowTheAnswerWithoutQuotes() throws Exception {
        // The answer arrives wrapped in quote characters and is displayed as yes.
        DialogActivity dialog = show(msg(2, "\"yes\""));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_list).getVisibility());
        assertEquals("yes", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void withoutDataTheEmptyDialogStillAnswers() throws Exception {
        DialogActivity dialog = show(new JSONObject().put("organizerId", "org1"));
        assertEquals("", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Without data the title is empty, and the reply carries data=null next to the sendId.
        assertEquals("flutter_living_plugin sure {sendId=org1, data=null}", tap(dialog, R.id.dialog_sure));
    }

    @Test
    public void withoutMessageTheEmptyDialogStillAnswers() throws Exception {
        assertEquals("flutter_living_plugin cancel {sendId=null, data=null}", tap(show(null), R.id.dialog_cancel));
    }
}
