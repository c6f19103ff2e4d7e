/*
 * Robolectric tests of the hostel flow. step1 is a form with a semester, a gender, an e-mail, an
 * agreement and a fee receipt picked through a content Uri; step2 moves rooms between an available
 * list and a chosen list; step3 submits; and Congrats shows the saved choices and opens a floor
 * map dialog. The server's reply to step1 decides the next screen: a toast, step2 or Congrats. The
 * helpers feed picker results through ShadowContentResolver, find buttons by their text, and read
 * list items in order so they can be compared with room numbers.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.hostel.HostelLocationDialog;
import app.upload.LoadingDialogFragment;

import com.soltavan.Hostel.Congrats;
import com.soltavan.Hostel.step1;
import com.soltavan.Hostel.step2;
import com.soltavan.Hostel.step3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class HostelTest extends AppTestBase {
    /**
     * A few bytes in PDF form, used as receipt content; the tests compare the decoded base64 with
     * them.
     */
    static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();

    /** Hostel application and room choice: step1 with a picture receipt, step2's rooms, step3's submit, Congrats. */
    @Test
    public void aStudentAppliesAndChoosesRooms() {
        step1 form = openStep1();
        // Passing false selects without animation; index 4 is the semester sent for this student.
        form.semesterSpinner.setSelection(4, false);
        idle();
        form.agreeCheckBox.performClick();
        ((EditText) form.findViewById(R.id.hostel_email)).setText("ravi@mail.example");
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compressing an 8x8 bitmap gives real JPEG bytes, so the receipt is read as an image and
        // shown in imageView.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        attach(form, "receipt.jpg", "image/jpeg", jpeg.toByteArray());
        assertEquals(View.VISIBLE, form.imageView.getVisibility());
        assertTrue(Base64.decode(form.base64Data, Base64.DEFAULT).length > 0);
        form.proceedButton.performClick();
        idle();

        step2 rooms = next(form);
        assertEquals("Choice filling for hostel - \"BH1\"", rooms.headingView.getText().toString());
        // Forty rooms are offered for this hostel, starting at 101, since position 9 is room 110.
        assertEquals(40, rooms.availableListView.getCount());
        for (int i = 0; i < 5; i++)
            rooms.availableListView.performItemClick(null, 9 - 2 * i, 0);
        // The chosen list keeps the order of the clicks and is not sorted.
        assertEquals(Arrays.asList(110, 108, 106, 104, 102), rooms.selectedRooms);
        // Finds the button by its text, since the test holds no field for step2's Proceed.
        click(rooms, "Proceed");
        step3 confirm = next(rooms);
        assertEquals(5, ((ListView) confirm.findViewById(R.id.step3_list)).getCount());
        confirm.findViewById(R.id.step3_proceed).performClick();
        idle();

        Intent done = shadowOf(confirm).peekNextStartedActivity();
        // The new task and clear task flags mean that going back from Congrats cannot return to
        // the forms.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, done.getFlags());
        Congrats congrats = next(confirm);
        assertEquals("Congrats!!! response saved", congrats.getTitle().toString());
        assertEquals(Arrays.asList(110, 108, 106, 104, 102), items(congrats.choiceList));
    }

    /** A response already made shows in Congrats; Location shows KCGH's four floors, each a map from the server. */
    @Test
    public void anEarlierChoiceShowsWithItsFloorMap() {
        registerRavi();
        // Replaces the roll number and the token before MainActivity is built, so step1 submits as
        // a student whose response the server already holds.
        new app.login.UserPreferences(context).save("MyRoll", "19CS002");
        new app.login.BoardTempDbHelper(context).setValue("4", "tok-asha");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.openEntry(7);
        step1 form = next(main);
        form.semesterSpinner.setSelection(4, false);
        form.genderSpinner.setSelection(1, false);
        idle();
        ((EditText) form.findViewById(R.id.hostel_email)).setText("asha@mail.example");
        attach(form, "receipt.pdf", "application/pdf", PDF);
        form.agreeCheckBox.performClick();
        form.proceedButton.performClick();
        idle();

        // When the server reports an existing response, step1 goes straight to Congrats and skips
        // step2.
        Congrats congrats = next(form);
        assertEquals("Response already exist", congrats.getTitle().toString());
        assertEquals("5th Semester 2024-01-18 09:10:00", text(congrats, R.id.hostel_congrats_sem) + " " + text(congrats, R.id.hostel_congrats_date));
        assertEquals(Arrays.asList(201, 205, 207, 210, 212), items(congrats.choiceList));
        HostelLocationDialog map = openMap(congrats);
        assertEquals(4, map.floorSpinner.getCount());
        // Selecting the last of the four floors loads that floor's map from the server.
        map.floorSpinner.setSelection(3, false);
        idle();
        // An opaque pixel means a fetched picture is shown; the test where the fetch fails sees
        // alpha 0 instead.
        assertEquals(255, Color.alpha(map.imageView.bitmap.getPixel(0, 0)));
    }

    @Test
    public void theFormNeedsAgreementAnEmailAndAPdfOrImage() {
        step1 form = openStep1();
        // Proceed stays disabled until the agreement box is ticked.
        assertFalse(form.proceedButton.isEnabled());
        form.agreeCheckBox.performClick();
        assertTrue(form.proceedButton.isEnabled());
        form.proceedButton.performClick();
        // The e-mail is checked first, before the receipt.
        assertEquals("Enter - Email ID", ShadowToast.getTextOfLatestToast());
        attach(form, "receipt.txt", "text/plain", "paid".getBytes());
        assertEquals("Please upload PDF or Image file only", ShadowToast.getTextOfLatestToast());
        // A receipt of any type other than PDF or image is refused, and it leaves base64Data
        // empty.
        assertEquals("", form.base64Data);
        attach(form, "receipt.pdf", "application/pdf", PDF);
        assertEquals("pdf", form.fileExtension);
        // The base64 text decodes back to the exact bytes that were picked.
        assertEquals(new String(PDF), new String(Base64.decode(form.base64Data, Base64.DEFAULT)));
    }

    /** The server's reply decides: its error, a closed semester, step2, then a response that already exists. */
    @Test
    public void step1FollowsTheServersReply() {
        step1 form = openStep1();
        form.agreeCheckBox.performClick();
        ((EditText) form.findViewById(R.id.hostel_email)).setText("ravi@mail.example");
        form.proceedButton.performClick();
        idle();
        // With the e-mail filled in, the missing receipt is reported next.
        assertEquals("Attach the fee receipt", ShadowToast.getTextOfLatestToast());
        attach(form, "receipt.pdf", "application/pdf", PDF);
        // Index 7 is the 8th semester; with the default gender the toast reads "8th Semester
        // Male".
        form.semesterSpinner.setSelection(7, false);
        idle();
        form.proceedButton.performClick();
        idle();
        assertEquals("College is currently not accepting response for 8th Semester Male", ShadowToast.getTextOfLatestToast());
        form.semesterSpinner.setSelection(0, false);
        idle();
        form.proceedButton.performClick();
        idle();
        // The first proceed on an open semester starts step2.
        assertEquals(step2.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Sending the same student again gets an exists reply, shown here as a toast.
        form.proceedButton.performClick();
        idle();
        assertEquals("Response already exist", ShadowToast.getTextOfLatestToast());
    }

    /** A rotation while the upload's loading dialog shows brings the dialog back, titled, for the task to dismiss. */
    @Test
    public void theLoadingDialogComesBackAfterARotation() {
        ActivityController<step1> form = Robolectric.buildActivity(step1.class).setup();
        // Only constructing the upload task, without running it, shows the loading dialog.
        form.get().new ReceiptUploadTask();
        idle();
        // recreate rebuilds step1 as a rotation would, and the fragment manager restores the
        // dialog fragment.
        form.recreate();
        idle();
        LoadingDialogFragment loading = (LoadingDialogFragment) form.get().getSupportFragmentManager().findFragmentByTag("");
        assertEquals("Please Wait", loading.title);
        // step1.progressDialog points at the restored fragment's dialog, so a task that outlives
        // the old activity can still dismiss it.
        assertSame(loading.dialog, step1.progressDialog);
    }

    @Test
    public void roomsMoveBackSortedAndFiveAreNeeded() {
        // step2 is started directly; room_num "101-110" gives the ten rooms 101 to 110.
        step2 rooms = Robolectric.buildActivity(step2.class, new Intent().putExtra("hostel_name", "BH1")
                .putExtra("room_num", "101-110")).setup().get();
        rooms.availableListView.performItemClick(null, 4, 0);
        rooms.availableListView.performItemClick(null, 0, 0);
        // Trace: picking position 4 (105) and then position 0 (101) gives a chosen list of [105,
        // 101]; clicking its position 0 moves 105 back, and it is sorted in between 104 and 106.
        rooms.selectedListView.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(102, 103, 104, 105, 106, 107, 108, 109, 110), items(rooms.availableListView));
        assertEquals(Arrays.asList(101), items(rooms.selectedListView));
        click(rooms, "Proceed");
        // One choice is below the minimum of five, so Proceed only shows a toast.
        assertEquals("Select at least 5 choices", ShadowToast.getTextOfLatestToast());
    }

    /** Three floors for another hostel; a map that can't be had keeps the placeholder. */
    @Test
    public void aMissingFloorMapKeepsThePlaceholder() {
        launchRegistered();
        // Congrats is started directly with a hostel and a space-separated choice string.
        Congrats congrats = Robolectric.buildActivity(Congrats.class, new Intent().putExtra("hostel_name", "BH1")
                .putExtra("choice", "101 102")).setup().get();
        // The server is stopped before the map opens, so no floor picture can be fetched.
        server.stop();
        HostelLocationDialog map = openMap(congrats);
        // BH1 offers three floors, while the other hostel's map offers four.
        assertEquals(3, map.floorSpinner.getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Image not found"));
        assertEquals(0, Color.alpha(map.imageView.bitmap.getPixel(0, 0)));
    }

    /**
     * Entry 7 of the home screen opens step1.
     */
    private step1 openStep1() {
        MainActivity main = launchRegistered();
        main.openEntry(7);
        return next(main);
    }

    /** Picks a receipt as the picker would: a content Uri with its name, size and bytes, which its stream hands over in two parts. */
    private static void attach(step1 form, String name, String type, byte[] bytes) {
        Uri uri = Uri.parse("content://picker/" + name);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        // The size is a long, like the SIZE column a picker's cursor returns.
        cursor.setResults(new Object[][]{{name, (long) bytes.length}});
        ShadowContentResolver resolver = shadowOf(form.getContentResolver());
        resolver.setCursor(uri, cursor);
        // The stream gives the first byte and then the rest as separate parts, so the reader must
        // keep reading to the end instead of trusting a single read.
        resolver.registerInputStreamSupplier(uri, () -> new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 1), new ByteArrayInputStream(bytes, 1, bytes.length)));
        // Granting storage access lets the uploader start the picker instead of asking for
        // permission.
        shadowOf(form.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        form.findViewById(R.id.step1_uploader).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // The pick is completed by sending the picker's request back with RESULT_OK and the Uri
        // and type a picker would return.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setDataAndType(uri, type));
    }

    private static HostelLocationDialog openMap(Congrats congrats) {
        click(congrats, "Location");
        idle();
        // The map dialog is added with the empty tag, which is what this lookup relies on.
        return (HostelLocationDialog) congrats.getSupportFragmentManager().findFragmentByTag("");
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given string, ignoring case;
        // the first match is clicked, and none found throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Object> items(ListView list) {
        // Collects the adapter's items in list order, so they can be compared with lists of room
        // numbers.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            items.add(list.getItemAtPosition(i));
        return items;
    }
}
