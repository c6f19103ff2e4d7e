package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.soltavan.Grievance.Grivance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GrievanceTest extends AppTestBase {
    static View row(int i) {
        return Grivance.grievanceList.getAdapter().getView(i, null, Grivance.grievanceList);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void send(String message) {
        Grivance.messageEdit.setText(message);
        Grivance.sendButton.performClick();
        idle();
    }

    static void tap(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    /** Opens the grievances from the home list. */
    Grivance opened() {
        MainActivity main = launchRegistered();
        main.openEntry(3);
        return next(main);
    }

    /** Opens the dialog of grievance G1 (listed last). */
    static Dialog openFirst(Grivance screen) {
        tap(row(1), R.id.linear_layout_grievance_item);
        return ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)).getDialog();
    }

    /** On a fresh install the screen lists the server's grievances with their counts; a public one is sent and the list reloads from the server. */
    @Test
    public void serverGrievancesAreListedAndAPublicOneIsSent() {
        opened();
        assertEquals(2, Grivance.grievanceList.getCount());
        View first = row(1);
        assertEquals("The water cooler on the second floor is not working.", text(first, R.id.textView26s));
        assertEquals("1 Supports", text(first, R.id.support_count));
        assertEquals("2 Comments", text(first, R.id.comment_count_grievance_student));
        assertTrue(first.findViewById(R.id.button_grievance_support).isEnabled());

        send("Fans in room 12 are broken.");
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
        assertEquals("", Grivance.messageEdit.getText().toString());
        assertEquals(3, Grivance.grievanceList.getCount());
        assertEquals("G3", text(row(0), R.id.textView25s));
        assertEquals("Fans in room 12 are broken.", text(row(0), R.id.textView26s));
    }

    /** Support is recorded by the server; the counts refresh, the count rises and the button disables. */
    @Test
    public void supportRaisesTheCountAndDisablesTheButton() {
        opened();
        tap(row(1), R.id.button_grievance_support);
        assertEquals("2 Supports", text(row(1), R.id.support_count));
        assertFalse(row(1).findViewById(R.id.button_grievance_support).isEnabled());
        assertFalse(Grivance.refreshLayout.isRefreshing());
    }

    /** A tap shows the grievance with the server's comments; a comment is stored and the comments reload. */
    @Test
    public void openingShowsCommentsAndACommentIsAdded() {
        Dialog dialog = openFirst(opened());
        View view = dialog.getWindow().getDecorView();
        assertEquals("The water cooler on the second floor is not working.", text(view, R.id.grievance_click_message));
        assertEquals("1 Supported", text(view, R.id.grievance_click_count));
        assertEquals("2024-01-10 09:30:00", text(view, R.id.grievance_click_date));
        assertEquals(2, Grivance.commentList.getCount());
        View staff = Grivance.commentList.getAdapter().getView(0, null, Grivance.commentList);
        assertEquals("Dr. S. Mehta", text(staff, R.id.custom_grievance_sender_name));

        Grivance.commentEdit.setText("Still not fixed.");
        Grivance.sendCommentButton.performClick();
        idle();
        assertEquals("", Grivance.commentEdit.getText().toString());
        assertEquals(3, Grivance.commentList.getCount());
        View mine = Grivance.commentList.getAdapter().getView(2, null, Grivance.commentList);
        assertEquals("Anonymous :", text(mine, R.id.custom_grievance_sender_name));
        assertEquals("Still not fixed.", text(mine, R.id.grievance_comment_comment));
    }

    /** Admin Only sends the text to the grievance admin as a message, not to the public list. */
    @Test
    public void adminOnlyGoesToTheAdminAsAMessage() {
        opened();
        Grivance.privacySpinner.setSelection(1);
        idle();
        send("The canteen overcharges.");
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertEquals("", Grivance.messageEdit.getText().toString());
        assertEquals(2, Grivance.grievanceList.getCount());
        String adminInbox = MainActivity.post(MainActivity.baseUrl + "get_inbox.php", "my_token", "tok-admin", "max_id_inbox", "0");
        assertTrue(adminInbox, adminInbox.contains("private section: \\u000aThe canteen overcharges."));
    }

    /** An empty message is refused; with no privacy chosen yet (before the first layout), send opens the spinner. */
    @Test
    public void mistakesSendNothing() {
        Robolectric.buildActivity(Grivance.class).create();
        idle();
        send("");
        assertEquals("Message length too small", ShadowToast.getTextOfLatestToast());
        send("Lights are off.");
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(Grivance.sendButton.isEnabled());
    }

    /** With no reply from the server each action says "No Internet" and its controls work again. */
    @Test
    public void noReplyLeavesTheControlsUsable() {
        Grivance screen = opened();
        openFirst(screen);
        server.stop();
        send("Still broken.");
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(Grivance.messageEdit.isEnabled() && Grivance.sendButton.isEnabled() && Grivance.privacySpinner.isEnabled());
        assertFalse(screen.isFinishing());

        ShadowToast.reset();
        Grivance.commentEdit.setText("Any news?");
        Grivance.sendCommentButton.performClick();
        idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(Grivance.commentEdit.isEnabled() && Grivance.sendCommentButton.isEnabled());

        ShadowToast.reset();
        tap(row(0), R.id.button_grievance_support);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(Grivance.refreshLayout.isRefreshing());

        ShadowToast.reset();
        Grivance.privacySpinner.setSelection(1);
        idle();
        send("Private and unsent.");
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(Grivance.sendButton.isEnabled());
    }
}
