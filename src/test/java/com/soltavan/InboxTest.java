/*
 * Robolectric tests for the inbox: a conversation list, a swipe that pulls new messages, a
 * year-and-branch picker for starting chats, and the conversation screen. Each test opens the
 * inbox from the home screen as a registered user and then acts through real widgets or direct
 * listener calls, letting queued work finish with idle(). Messages reach the server through
 * ashaWrites, so a later swipe or refresh has something new to fetch. The list widgets and dialog
 * views are static fields on Inbox and individualMessage, so tests read them without holding the
 * activities.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soltavan.Inbox.Inbox;
import com.soltavan.Inbox.individualMessage;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class InboxTest extends AppTestBase {
    /**
     * Asks the adapter for a fresh row with no recycled view, so the row shows the adapter's
     * current data even if the list has never been laid out.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Fails with a ClassCastException if the view under that id is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Pulls the list down, as the user's swipe would. */
    static void swipe(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and onRefresh is called directly; with no listener set this throws a
        // NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The refresh work is queued, so idle() must run before any assertion on the list.
        idle();
    }

    /** Asha writes to Ravi through the server, as her own app would. */
    static void ashaWrites(String message) {
        // Arguments after the URL alternate name and value, so the sender's token, the text and
        // the recipient's name and number go up as form fields.
        MainActivity.post(MainActivity.baseUrl + "send_message.php", "my_token", "tok-asha", "message", message,
                "to_name", "Ravi Kumar", "to_number", "5550100001");
    }

    /**
     * Entry 2 of the home screen opens the inbox; next returns the screen that main started.
     */
    Inbox openInbox() {
        MainActivity main = launchRegistered();
        main.openEntry(2);
        return next(main);
    }

    /** Opens the year and branch picker and chooses 2019-2023, Computer Science. */
    static ListView pickClassmates(Inbox inbox) {
        ((ViewGroup) Inbox.refreshLayout.getParent()).getChildAt(1).performClick(); // New Chat
        idle();
        // The picker is the only fragment on the inbox at this point, so index 0 is taken as the
        // dialog.
        Inbox.StudentSearchDialog picker = (Inbox.StudentSearchDialog) inbox.getSupportFragmentManager().getFragments().get(0);
        // Each selection triggers its own load, so idle() runs after each before the next one is
        // set.
        picker.yearSpinner.setSelection(4);
        idle();
        picker.branchSpinner.setSelection(1);
        idle();
        // The student list lives in the dialog's view, which Inbox keeps in a static field.
        return Inbox.dialogView.findViewById(R.id.student_list_announc);
    }

    /** The home screen syncs the inbox; the inbox lists it, a swipe brings new messages, new chat finds classmates. */
    @Test
    public void inboxListsSyncsAndStartsANewChat() throws Exception {
        Inbox inbox = openInbox();
        // Opening the inbox leaves setting "13" at "0".
        assertEquals("0", MainActivity.settingsStore.getValue("13"));
        ListView list = inbox.findViewById(R.id.message_list);
        // Two conversations come from the launch sync, and Asha's is first with two messages.
        assertEquals(2, list.getCount());
        View asha = row(list, 0);
        assertEquals("Asha Verma", text(asha, R.id.partner_name));
        assertEquals("01-16 18:2", text(asha, R.id.msge_date));
        assertEquals("(2)", text(asha, R.id.message_count));

        ashaWrites("Bring the notes");
        swipe(inbox.findViewById(R.id.swap_inbox));
        // The swipe brings Asha's new message, so her count goes from (2) to (3) and setting "9"
        // moves to 4.
        assertEquals("(3)", text(row(list, 0), R.id.message_count));
        assertEquals("4", MainActivity.settingsStore.getValue("9"));

        // Two classmates match the picked year and branch, and Asha is at position 1.
        ListView students = pickClassmates(inbox);
        assertEquals(2, students.getCount());
        assertEquals("Asha Verma", text(row(students, 1), R.id.student_of_name));
        // A click at position 1 opens a conversation with her, which already holds all three
        // messages.
        students.performItemClick(null, 1, 1);
        individualMessage chat = next(inbox);
        assertEquals("Asha Verma", chat.getTitle().toString());
        assertEquals(3, individualMessage.messageList.getCount());
    }

    /** The picker is re-created with the screen, as on a rotation, and still finds classmates. */
    @Test
    public void pickerOutlivesARotation() {
        Inbox inbox = openInbox();
        ((ViewGroup) Inbox.refreshLayout.getParent()).getChildAt(1).performClick(); // New Chat
        idle();
        // recreate() rebuilds the activity and its fragments, so the spinners are found again
        // through the new static dialog view rather than the old picker's fields.
        inbox.recreate();
        idle();
        ((Spinner) Inbox.dialogView.findViewById(R.id.student_year_new)).setSelection(4);
        ((Spinner) Inbox.dialogView.findViewById(R.id.student_branch_new)).setSelection(1);
        idle();
        // No extra idle is needed between the two selections here; the list is checked after a
        // single idle.
        ListView students = Inbox.dialogView.findViewById(R.id.student_list_announc);
        assertEquals("Asha Verma", text(row(students, 1), R.id.student_of_name));
    }

    /** A conversation shows both sides and marks them read; send goes through the server; the menu refreshes. */
    @Test
    public void conversationShowsSendsAndRefreshes() {
        Inbox inbox = openInbox();
        ((ListView) inbox.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
        individualMessage chat = next(inbox);
        ListView messages = individualMessage.messageList;
        // Row 0 is the partner's message and uses the left holder; row 1 is the user's own and
        // uses the right holder.
        View received = row(messages, 0), sent = row(messages, 1);
        assertEquals(View.VISIBLE, received.findViewById(R.id.left_message_holder).getVisibility());
        assertEquals("Are you coming to the seminar?", text(received, R.id.left_msg));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.right_message_holder).getVisibility());
        assertEquals("Yes, see you there.", text(sent, R.id.rit_msg));
        // Opening the conversation marks it read, so the stored count for the first inbox entry
        // drops to "0".
        assertEquals("0", MainActivity.appDatabase.getInbox().get(0).count);

        individualMessage.sendButton.performClick(); // empty: the server refuses it in plain text
        idle();
        // After a refused send the button is enabled again and the refresh spinner is off.
        assertTrue(individualMessage.sendButton.isEnabled() && !individualMessage.refreshLayout.isRefreshing());

        individualMessage.messageInput.setText("On my way");
        individualMessage.sendButton.performClick();
        idle();
        // A successful send clears the input and appends the message as row 2 on the right side.
        assertEquals("", individualMessage.messageInput.getText().toString());
        assertEquals("On my way", text(row(messages, 2), R.id.rit_msg));

        ashaWrites("Great");
        // The refresh menu item fetches Asha's "Great" as row 3 and stops the spinner afterwards.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_btn));
        idle();
        assertEquals("Great", text(row(messages, 3), R.id.left_msg));
        assertFalse(individualMessage.refreshLayout.isRefreshing());
    }

    /** With no reply: a failed send says so and frees the input; a swipe and the picker say "No Internet". */
    @Test
    public void withNoReplyEachSaysNoInternet() throws Exception {
        Inbox inbox = openInbox();
        ((ListView) inbox.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
        next(inbox);
        // With the server stopped, every request fails and each path must both show "No Internet"
        // and leave its controls usable.
        server.stop();
        individualMessage.messageInput.setText("Hello?");
        individualMessage.sendButton.performClick();
        idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(individualMessage.messageInput.isEnabled() && individualMessage.sendButton.isEnabled());

        ShadowToast.reset();
        swipe(Inbox.refreshLayout);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(Inbox.refreshLayout.isRefreshing());

        ShadowToast.reset();
        pickClassmates(inbox);
        // The picker shows its error text as well as the toast.
        assertEquals(View.VISIBLE, Inbox.dialogView.findViewById(R.id.error_text_new).getVisibility());
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds one server message for Imran Ali; sent is "true" for his own message and "false" for
     * one he received.
     */
    static JSONObject item(int id, String sent) throws Exception {
        return new JSONObject().put("id", id).put("message", "m" + id).put("to_name", "Imran Ali")
                .put("to_number", "5550100003").put("date_time", "2024-02-01 10:00:00").put("sent", sent);
    }

    /** syncInbox stores only ids above setting "9", keeps the highest, and counts received ones as unread. */
    @Test
    public void syncInboxSkipsKnownIdsAndCountsReceivedOnly() throws Exception {
        launchRegistered();
        // Ids 3 and 5 are received and 6 is sent; id 3 is not above the stored highest id, so only
        // 5 and 6 are stored, which gives two messages for that number and leaves setting "9" at
        // 6.
        MainActivity.syncInbox(new JSONArray().put(item(3, "false")).put(item(5, "false")).put(item(6, "true")), context);
        assertEquals("6", MainActivity.settingsStore.getValue("9"));
        assertEquals("3", MainActivity.settingsStore.getValue("13"));
        assertEquals(2, MainActivity.appDatabase.getInboxMessages("5550100003").size());
    }
}
