/*
 * Robolectric tests of the faculty directory. openMehta opens it from the home screen and taps the
 * first faculty entry; the tests then use the dialog and its controls through Faculty's static
 * fields (callEmailDialog, messageInput, sendButton). They check the branches synced into
 * Faculty.database, the e-mail chooser, a message that lands in appDatabase's inbox, the call
 * gated by CALL_PHONE, the failure path when the server is stopped, and which stored branches
 * getBranches leaves out.
 */
package com.soltavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import app.faculty.FacultyDatabase;
import app.faculty.FacultyEntry;

import com.soltavan.Faculty.Faculty;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class FacultyTest extends AppTestBase {
    /** Opens the directory from the home screen and taps the first of the cse faculty. */
    Faculty openMehta() {
        MainActivity main = launchRegistered();
        // Entry 8 of the home screen opens the faculty directory.
        main.openEntry(8);
        Faculty faculty = next(main);
        // A click on position 0 with no view opens the call and e-mail dialog for the first entry
        // of the selected branch.
        faculty.facultyList.performItemClick(null, 0, 0);
        idle();
        return faculty;
    }

    /** Faculty sync into the store by branch; a tap offers e-mail and a message that goes through the server. */
    @Test
    public void directoryListsByBranchAndMessages() {
        Faculty faculty = openMehta();
        assertEquals(Arrays.asList("cse", "ece"), Faculty.database.getBranches());
        // The spinner has one item for each branch that getBranches returns.
        assertEquals(2, faculty.branchSpinner.getCount());
        FacultyEntry mehta = (FacultyEntry) faculty.facultyList.getItemAtPosition(0);
        assertEquals("Dr. S. Mehta", mehta.name);
        // These digits are the same ones that key this entry's inbox and that appear in its tel:
        // URI below.
        assertTrue(mehta.picAddress.endsWith("faculty_5550100101.jpg"));

        Faculty.callEmailDialog.findViewById(R.id.faculty_dialog_email).performClick();
        // The mailto intent comes wrapped in a chooser, under EXTRA_INTENT.
        Intent mail = shadowOf(faculty).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:mehta@college.example", mail.getDataString());
        Faculty.messageInput.setText("Is the lab open today?");
        Faculty.sendButton.performClick();
        idle();
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertEquals("", Faculty.messageInput.getText().toString());
        // The sent text is the second inbox entry kept under this faculty's number, and the input
        // is cleared only after the server's reply.
        assertEquals("Is the lab open today?", MainActivity.appDatabase.getInboxMessages("5550100101").get(1).message);

        // Choosing the second branch reloads the list with only that branch's staff.
        faculty.branchSpinner.setSelection(1);
        idle();
        assertEquals(1, faculty.facultyList.getCount());
        assertEquals("Prof. L. Das", ((FacultyEntry) faculty.facultyList.getItemAtPosition(0)).name);
    }

    /** Call dials tel: only with CALL_PHONE granted; without it the permission is asked for. */
    @Test
    public void callNeedsThePhonePermission() {
        Faculty faculty = openMehta();
        ShadowApplication app = shadowOf(faculty.getApplication());
        app.denyPermissions(Manifest.permission.CALL_PHONE);
        Faculty.callEmailDialog.findViewById(R.id.faculty_dialog_call).performClick();
        // Without the permission, whatever starts is not ACTION_CALL, and CALL_PHONE is requested
        // instead.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(faculty).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(faculty).getLastRequestedPermission().requestedPermissions);

        app.grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same button dials straight away, with +91 added in
        // front of the stored number.
        Faculty.callEmailDialog.findViewById(R.id.faculty_dialog_call).performClick();
        Intent call = shadowOf(faculty).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+915550100101", call.getDataString());
    }

    /** With no reply from the server the message is reported unsent and stays in the open dialog. */
    @Test
    public void unsentMessageIsReported() {
        openMehta();
        server.stop();
        Faculty.messageInput.setText("Hello");
        Faculty.sendButton.performClick();
        idle();
        assertEquals("Message not sent", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello", Faculty.messageInput.getText().toString());
        // On failure, the text, the enabled controls and the open dialog are all kept, so the user
        // can try again.
        assertTrue(Faculty.messageInput.isEnabled() && Faculty.sendButton.isEnabled() && Faculty.callEmailDialog.isShowing());
    }

    /** Staff of branch "extra" or of none are stored, but those branches are not offered. */
    @Test
    public void extraAndEmptyBranchesAreNotOffered() {
        // A new FacultyDatabase on the test context, filled only by the calls below.
        FacultyDatabase database = new FacultyDatabase(context);
        database.saveFaculty("Office", "5550100300", "", "", "extra");
        database.saveFaculty("Guest", "5550100301", "", "", "");
        database.saveFaculty("Dr. A. Sen", "5550100302", "", "", "me");
        database.saveFaculty("Dr. B. Roy", "5550100303", "", "", "me");
        // "extra" and the empty branch are stored but not returned, and the two "me" staff give a
        // single "me".
        assertEquals(Arrays.asList("me"), database.getBranches());
    }
}
