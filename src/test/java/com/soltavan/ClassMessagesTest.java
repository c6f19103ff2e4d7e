/*
 * Robolectric tests that drive the class-message screens as a user would. They open the home
 * screen's class list, then one class's messages, then a single message, and follow attachments to
 * the PDF viewer intent or to Show_Image. Each check reads the screens' views and also
 * MainActivity.classDatabase and the files under external storage, so a download, a stored local
 * path and a delete are each checked in both places. The helpers build fresh row views through the
 * adapter, and in popup they drive a row's menu without any layout pass.
 */
package com.soltavan;

import static com.soltavan.NoticesTest.assertOpensPdf;
import static com.soltavan.NoticesTest.row;
import static com.soltavan.NoticesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import app.login.UserPreferences;

import com.soltavan.ClassMessages.IndividualClass;
import com.soltavan.ClassMessages.IndividualMessage;
import com.soltavan.ExtraItems.Show_Image;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ClassMessagesTest extends AppTestBase {
    @Before
    public void forgetFileRoots() throws Exception {
        // This class borrows assertOpensPdf, row and texts from NoticesTest, so that class's
        // forgetFileRoots is run before each test here.
        NoticesTest.forgetFileRoots();
    }

    static int icon(View view) {
        // Reads the sender image's drawable and gets the resource id it was created from, so a
        // row's icon can be compared with an R.drawable constant.
        return shadowOf(((ImageView) view.findViewById(R.id.class_message_sender_image)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the class at row of the home screen's class list. */
    IndividualClass openClass(int row) {
        MainActivity main = launchRegistered();
        // Entry 4 of the home screen is the class list, as the first test's rows show.
        main.openEntry(4);
        shadowOf((ListView) main.findViewById(R.id.main_list)).performItemClick(row);
        // next gives the IndividualClass screen that the click started.
        return next(main);
    }

    static ListView messages(IndividualClass screen) {
        return screen.findViewById(R.id.individual_class_list);
    }

    /** The class list (newest message first) shows last message and unread count, and no zero once read. */
    @Test
    public void classListShowsLastMessageAndUnreadCount() {
        MainActivity main = launchRegistered();
        main.openEntry(4);
        ListView list = main.findViewById(R.id.main_list);
        // row joins the texts of these ids with "|", so an empty unread count shows as two bars in
        // a row.
        int[] ids = {R.id.class_name, R.id.class_message_count, R.id.class_message_detail};
        assertEquals("Computer Networks|1|Assignment 1: explain the OSI layers.", row(list, 0, ids));
        assertEquals("Data Structures|2|Lab manual for the semester.", row(list, 1, ids));
        // Opening the class is what marks its messages read.
        shadowOf(list).performItemClick(0);
        assertEquals("Computer Networks", next(main).getTitle());
        // loadHome refreshes the same ListView, so the list held above now shows an empty count
        // for row 0 rather than "0".
        MainActivity.loadHome(main);
        assertEquals("Computer Networks||Assignment 1: explain the OSI layers.", row(list, 0, ids));
    }

    /** A class lists its messages newest first, each type with its heading and icon. */
    @Test
    public void classListsMessagesWithHeadingAndIconByType() {
        // Row 1 of the class list is Data Structures, whose two messages both come back newest
        // first.
        ListView list = messages(openClass(1));
        int[] ids = {R.id.class_message_heading, R.id.class_message_message, R.id.class_message_date};
        assertEquals("New Material: Dr. S. Mehta|Lab manual for the semester.|2024-01-05 10:00:00", row(list, 0, ids));
        // Passing a null convertView makes the adapter build a fresh row, so the icon it sets for
        // this position can be read from it.
        assertEquals(R.drawable.ic_material, icon(list.getAdapter().getView(0, null, list)));
        assertEquals("Dr. S. Mehta|Welcome to Data Structures.|2024-01-04 10:00:00", row(list, 1, ids));
        // A message with no type has a heading that is just the sender's name, with the default
        // picture.
        assertEquals(R.drawable.def_pic, icon(list.getAdapter().getView(1, null, list)));

        // Row 0, Computer Networks, has an assignment as its newest message, which gets the
        // assignment heading and icon.
        list = messages(openClass(0));
        assertEquals("New Assignment: Dr. S. Mehta", row(list, 0, R.id.class_message_heading));
        assertEquals(R.drawable.ic_assignment, icon(list.getAdapter().getView(0, null, list)));
    }

    /** A message shows its text, date and attachment; the PDF is fetched once, kept in Details and opened; copy and share. */
    @Test
    public void messageDownloadsOpensCopiesAndSharesItsAttachment() {
        IndividualClass screen = openClass(1);
        shadowOf(messages(screen)).performItemClick(0);
        IndividualMessage message = next(screen);
        assertEquals("Lab manual for the semester.|2024-01-05 10:00:00|lab-manual.pdf", texts(message.getWindow().getDecorView(),
                R.id.class_message_individual_text_message, R.id.class_individual_message_date, R.id.individual_class_file_name));
        // The file heading is visible because this message carries an attachment.
        assertEquals(View.VISIBLE, message.findViewById(R.id.individual_class_file_heading).getVisibility());

        View attachment = message.findViewById(R.id.class_message_individual_file_layout);
        attachment.performClick();
        // The first click starts the download, and idle lets it finish before the file is checked.
        idle();
        File pdf = new File(Environment.getExternalStorageDirectory(), "College_Notice/Class Message/lab-manual.pdf");
        assertTrue(pdf.exists());
        // The saved path is written back to the message in classDatabase, class "1", so a later
        // open can use the file without fetching it again.
        assertEquals(pdf.getPath(), MainActivity.classDatabase.getMessages("1").get(0).localUrl);
        // In the URI the space of "Class Message" is encoded as %20.
        assertOpensPdf(message, "College_Notice/Class%20Message/lab-manual.pdf");
        // With the server stopped, the second click can only succeed from the kept file, which
        // shows the PDF is fetched just once.
        server.stop();
        attachment.performClick();
        assertOpensPdf(message, "College_Notice/Class%20Message/lab-manual.pdf");

        // The menu items are passed straight to onOptionsItemSelected, so no options menu has to
        // be inflated.
        message.onOptionsItemSelected(new RoboMenuItem(R.id.individual_class_menu_copy));
        ClipboardManager clipboard = message.getSystemService(ClipboardManager.class);
        assertEquals("Lab manual for the semester.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        message.onOptionsItemSelected(new RoboMenuItem(R.id.individual_class_menu_share));
        // The share intent is wrapped in a chooser, and the real intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(message).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("content://com.soltavan/College_Notice/Class%20Message/lab-manual.pdf", share.getExtras().get(Intent.EXTRA_STREAM).toString());
    }

    /** Imran (ece 2020) opens the circuit picture of Analog Circuits: it is fetched, kept and shown in Show_Image. */
    @Test
    public void imageAttachmentOpensInShowImage() {
        registerRavi();
        // Replaces the stored token and the branch and session preferences before MainActivity is
        // built, so the home list shows the classes of a different student.
        MainActivity.settingsStore.setValue("4", "tok-imran");
        new UserPreferences(context).save("MyBranch", "ece");
        new UserPreferences(context).save("MyStudySession", "2020");
        // The activity is built here instead of through launchRegistered, so that it starts with
        // the preferences just saved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.openEntry(4);
        shadowOf((ListView) main.findViewById(R.id.main_list)).performItemClick(0);
        IndividualClass screen = next(main);
        shadowOf(messages(screen)).performItemClick(0);
        IndividualMessage message = next(screen);
        message.findViewById(R.id.class_message_individual_file_layout).performClick();
        idle();
        Show_Image viewer = next(message);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "College_Notice/Class Message/circuit.jpg").getPath(), viewer.localPath);
        // Class "3" is the class opened here, and its message now holds the same local path as the
        // viewer.
        assertEquals(viewer.localPath, MainActivity.classDatabase.getMessages("3").get(0).localUrl);
        assertTrue(viewer.imageView.bitmap != null);
    }

    @Test
    public void fileNameLeavingTheFolderIsRefused() {
        launchRegistered();
        // The intent is built directly with the extras IndividualMessage reads; the empty
        // local_url forces a download, and the "../" name would step out of the folder.
        Intent intent = new Intent(context, IndividualMessage.class).putExtra("messageId", "2").putExtra("type", "Material")
                .putExtra("file_name", "../x.pdf").putExtra("server_url", portal + "files/lab-manual.pdf").putExtra("local_url", "");
        IndividualMessage message = Robolectric.buildActivity(IndividualMessage.class, intent).setup().get();
        message.findViewById(R.id.class_message_individual_file_layout).performClick();
        idle();
        // The refused name is reported with the same toast as a failed download.
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(message).getNextStartedActivity());
        // Nothing was written one level up, in the College_Notice folder that "../x.pdf" would
        // name.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "College_Notice/x.pdf").exists());
    }

    Intent popup(IndividualClass screen, int position, int item) {
        ListView list = messages(screen);
        // Builds a new row for position each time and clicks its ellipsis, so the popup that
        // appears belongs to that row.
        list.getAdapter().getView(position, null, list).findViewById(R.id.individual_class_vertical_ellipsis).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is passed straight to the menu's click listener, because Robolectric shows no
        // real popup that could be tapped.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // Returns the activity the item started, or null when it started none, as with the refused
        // call.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Popup menu: call (+91, or a toast without CALL_PHONE), share (text alone, or the file with its type), delete. */
    @Test
    public void popupMenuCallsSharesAndDeletes() {
        shadowOf((Application) context).denyPermissions(Manifest.permission.CALL_PHONE);
        IndividualClass screen = openClass(1);
        // With CALL_PHONE denied, the call item starts nothing and shows a toast instead.
        assertNull(popup(screen, 1, R.id.individual_class_call_to_sender));
        assertEquals("Permission Required to a make call", ShadowToast.getTextOfLatestToast());
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = popup(screen, 1, R.id.individual_class_call_to_sender);
        // The sender's stored number is dialled with the +91 prefix in front.
        assertEquals(Intent.ACTION_CALL + " tel:+915550100101", call.getAction() + " " + call.getData());

        Intent share = popup(screen, 1, R.id.individual_class_share).getParcelableExtra(Intent.EXTRA_INTENT);
        // Row 1 has no attachment, so only its text is shared, as text/plain.
        assertEquals("text/plain Welcome to Data Structures.", share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(messages(screen)).performItemClick(0);
        IndividualMessage message = next(screen);
        // Downloading the newest message's PDF sets its local path in the database.
        message.findViewById(R.id.class_message_individual_file_layout).performClick();
        idle();
        // Without this reload the adapter would still hold row 0 as it was before the download,
        // and its share would carry text instead of the file.
        IndividualClass.refreshList(screen); // as onResume does on the way back
        share = popup(screen, 0, R.id.individual_class_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("content://com.soltavan/College_Notice/Class%20Message/lab-manual.pdf", share.getExtras().get(Intent.EXTRA_STREAM).toString());
        File pdf = new File(Environment.getExternalStorageDirectory(), "College_Notice/Class Message/lab-manual.pdf");
        assertTrue(pdf.exists());

        // Delete removes both the kept PDF and the message, so the class drops from two messages
        // to one in the list and in classDatabase.
        popup(screen, 0, R.id.individual_class_delete_item);
        assertFalse(pdf.exists());
        assertEquals(1, messages(screen).getCount());
        assertEquals(1, MainActivity.classDatabase.getMessages("1").size());
    }
}
