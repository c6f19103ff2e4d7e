/*
 * Robolectric tests for announcements, the notice board and the picture viewer. Announcements and
 * notices come from the home screen's fetch; tests open items, which either open a PDF through a
 * content URI, start Show_Image, or download the file first and record its local path. Storage
 * permission is granted per test, and FileProvider's static cache of roots is cleared before each
 * one so URIs use that test's storage. The last tests drive Show_Image and its PinchZoomPan view
 * with hand-made touch events to check tap, zoom and pan.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavan.ExtraItems.PinchZoomPan;
import com.soltavan.ExtraItems.Show_Image;
import com.soltavan.NoticeBoard.NoticeClass;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NoticesTest extends AppTestBase {
    /**
     * Granted together so file reads and writes are both allowed; the screen asks for both.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** FileProvider keeps the first test's storage root in a static cache; each test has its own. */
    @Before
    public void setUp() throws Exception {
        // Must run before any screen builds a content URI, or FileProvider would map files against
        // an earlier test's storage root.
        forgetFileRoots();
    }

    /**
     * sCache is a private static map in FileProvider, reached by reflection; clearing it makes the
     * next URI request read the path configuration again.
     */
    static void forgetFileRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * With storage false the permissions stay ungranted, so the first file access asks for them;
     * entry 0 opens announcements.
     */
    Announcement openAnnouncements(boolean storage) {
        if (storage)
            shadowOf((Application) context).grantPermissions(STORAGE);
        MainActivity main = launchRegistered();
        main.openEntry(0);
        return next(main);
    }

    /** The texts of the views ids under root, joined by "|". */
    static String texts(View root, int... ids) {
        // Pipes go only between texts, so ids 1, 2 and 3 with texts a, b, c give "a|b|c".
        String texts = "";
        for (int id : ids)
            texts += (texts.isEmpty() ? "" : "|") + ((TextView) root.findViewById(id)).getText();
        return texts;
    }

    static String row(ListView list, int position, int... ids) {
        return texts(list.getAdapter().getView(position, null, list), ids);
    }

    static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    static void assertOpensPdf(Activity from, String path) {
        // Takes the intent off the queue, so each call checks the next viewer started after the
        // last one.
        Intent viewer = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The URI is the provider authority com.soltavan followed by the root name and the file's
        // path under it.
        assertEquals("content://com.soltavan/" + path, viewer.getData().toString());
        assertEquals("application/pdf", viewer.getType());
    }

    /** The home screen's fetch stores the announcements (and the PDF); the screen lists them and opens each file. */
    @Test
    public void announcementsListNewestFirstAndOpenTheirFiles() {
        Announcement screen = openAnnouncements(true);
        // After opening, setting "12" reads "0".
        assertEquals("0", MainActivity.settingsStore.getValue("12"));
        ListView list = list(screen, R.id.message_list_announcment);
        // Row 0 is the newest announcement; row 2 carries the PDF and row 1 the picture.
        assertEquals(3, list.getCount());
        assertEquals("Dr. S. Mehta|2024-01-09 10:00:00|CSE seminar on Friday at 11 am.",
                row(list, 0, R.id.message_from, R.id.message_date, R.id.message_body));

        shadowOf(list).performItemClick(2);
        assertOpensPdf(screen, "College_Notice/timetable.pdf");
        shadowOf(list).performItemClick(1);
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(Show_Image.class.getName(), image.getComponent().getClassName());
        // The picture is not downloaded here; Show_Image gets the server address under the extra
        // key "servre_path".
        assertEquals(portal + "files/campus.jpg", image.getStringExtra("servre_path"));
    }

    @Test
    public void pdfWithoutLocalCopyIsDownloadedRecordedAndOpened() {
        Announcement screen = openAnnouncements(true);
        File pdf = new File(Environment.getExternalStorageDirectory(), "College_Notice/timetable.pdf");
        pdf.delete();
        // With the file deleted and its record cleared, updateMessages reloads the list so the
        // click sees no local copy.
        MainActivity.appDatabase.updateLocalUrl("1", null);
        Announcement.updateMessages(screen);
        shadowOf(list(screen, R.id.message_list_announcment)).performItemClick(2);
        // The download is queued work, so idle() runs before the file and record are checked.
        idle();
        assertTrue(pdf.exists());
        // The announcement with id "1" sits at position 2, the oldest, and now stores the file's
        // path.
        assertEquals(pdf.getPath(), MainActivity.appDatabase.getAnnouncements().get(2).localUrl);
        assertOpensPdf(screen, "College_Notice/timetable.pdf");
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() {
        Announcement screen = openAnnouncements(false);
        shadowOf(list(screen, R.id.message_list_announcment)).performItemClick(2);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 11 and -1 for each permission stand for a refusal, which closes the screen
        // with a toast.
        screen.onRequestPermissionsResult(11, STORAGE, new int[]{-1, -1});
        assertEquals("Permission not Granted by the user", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    Intent longPress(Announcement screen, int position, int option) {
        ListView list = list(screen, R.id.message_list_announcment);
        // Scrolling to the row first makes sure it has a child view to long-press.
        list.setSelection(position);
        idle();
        // Child views are indexed from the first visible row, so position minus the first visible
        // position picks the right one.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        // Copy Text starts nothing, so for it this returns null.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Long-press menu, in long_select_menu order: Copy Text, Reply, Share File (text alone, or with the file and its type). */
    @Test
    public void longPressMenuCopiesRepliesAndShares() {
        Announcement screen = openAnnouncements(true);
        longPress(screen, 0, 0);
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        assertEquals("CSE seminar on Friday at 11 am.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Reply opens a chat with the sender's name and number as extras.
        Intent reply = longPress(screen, 1, 1);
        assertEquals("Principal 5550100200", reply.getStringExtra("name") + " " + reply.getStringExtra("number"));

        // Share starts a chooser that wraps the share intent under EXTRA_INTENT.
        Intent share = longPress(screen, 0, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // Row 0 has no file, so only text is shared.
        assertNull(share.getExtras().get(Intent.EXTRA_STREAM));
        share = longPress(screen, 2, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The new semester timetable is out.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("application/pdf", share.getType());
        assertEquals("content://com.soltavan/College_Notice/timetable.pdf", share.getExtras().get(Intent.EXTRA_STREAM).toString());
        // A file under the app's external files dir maps to a different provider root than
        // external storage, which shows up as College_Notice_files in the URI.
        MainActivity.appDatabase.updateLocalUrl("2", new File(screen.getExternalFilesDir(null), "College_Notice/campus.jpg").getPath());
        Announcement.updateMessages(screen);
        share = longPress(screen, 1, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg content://com.soltavan/College_Notice_files/campus.jpg", share.getType() + " " + share.getExtras().get(Intent.EXTRA_STREAM));
    }

    /** "N" for each notice row that shows the new badge, "-" for one that doesn't. */
    static String badges(ListView list) {
        // For two notices where only the first is new, this gives "N-".
        String badges = "";
        for (int i = 0; i < list.getCount(); i++)
            badges += list.getAdapter().getView(i, null, list).findViewById(R.id.is_visited_text).getVisibility() == View.VISIBLE ? "N" : "-";
        return badges;
    }

    /** Notices newest first, badged as new; a PDF one is downloaded, opened and seen; an image one shows in Show_Image. */
    @Test
    public void noticeBoardOpensPdfAndImageNotices() {
        shadowOf((Application) context).grantPermissions(STORAGE);
        MainActivity main = launchRegistered();
        main.openEntry(1);
        NoticeClass board = next(main);
        ListView list = list(board, R.id.listview);
        assertEquals("Inter-college sports meet", row(list, 0, R.id.subject_text));
        assertEquals("Mid-semester examination schedule", row(list, 1, R.id.subject_text));
        // Both notices start as new.
        assertEquals("NN", badges(list));

        // Row 1 is the PDF notice; opening it downloads the file, opens it and marks it seen.
        shadowOf(list).performItemClick(1);
        idle();
        assertOpensPdf(board, "College_Notice/notice-exam.pdf");
        NoticeClass.loadNotices(board); // as onResume does
        // Only after the list is reloaded does the seen notice lose its badge.
        assertEquals("N-", badges(list));

        shadowOf(list).performItemClick(0);
        Show_Image viewer = next(board);
        assertTrue(viewer.imageView.bitmap != null);
        // The viewer's downloaded path is also stored on the image notice.
        assertEquals(viewer.localPath, NoticeClass.noticeStore.getNotices().get(0).localPath);
    }

    /** The badge shows only for an unseen notice above the last seen id (setting "17"). */
    @Test
    public void newBadgeNeedsUnseenAndIdAboveLastSeen() {
        launchRegistered();
        // With last seen id 1, only the notice above it can carry the badge, even though both are
        // unseen.
        MainActivity.settingsStore.setValue("17", "1");
        // Built directly rather than from the home screen, so it reads the store as left by the
        // launch.
        NoticeClass board = Robolectric.buildActivity(NoticeClass.class).setup().get();
        assertEquals("N-", badges(list(board, R.id.listview)));
        // Marking notice 2 seen removes the last badge.
        NoticeClass.noticeStore.setSeen("2", "true");
        NoticeClass.loadNotices(board);
        assertEquals("--", badges(list(board, R.id.listview)));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta keys, down time equal to event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** An image announcement: Show_Image downloads the picture, records it, shows it; a tap goes full screen. */
    @Test
    public void imageViewerDownloadsRecordsAndGoesFullScreenOnTap() {
        Announcement screen = openAnnouncements(true);
        shadowOf(list(screen, R.id.message_list_announcment)).performItemClick(1);
        Show_Image viewer = next(screen);
        assertTrue(viewer.imageView.bitmap != null);
        assertTrue(new File(viewer.localPath).exists());
        assertEquals(viewer.localPath, MainActivity.appDatabase.getAnnouncements().get(1).localUrl);

        touch(viewer.imageView, MotionEvent.ACTION_DOWN, 10, 10);
        // A down and up at the same spot count as a tap, which toasts and hides the status and
        // navigation bars.
        touch(viewer.imageView, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("Image Clicked", ShadowToast.getTextOfLatestToast());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                viewer.getWindow().getDecorView().getSystemUiVisibility());
    }

    /** Two fingers moving apart: pointer 0 at x - spread, pointer 1 at x + spread. */
    static void pinch(View view, int action, float spread) {
        // Pointer ids 0 and 1 match pointer indexes, so the pointer-index bits in the action refer
        // to pointer 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = 150 + (i == 0 ? -spread : spread);
            at[i].y = 150;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers with no meta or button state, unit precision, and zero device, edge, source
        // and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A local picture shows with no server; a pinch zooms it (at most 3x), a drag pans it within its edges. */
    @Test
    public void localPictureZoomsAndPans() throws Exception {
        launchRegistered();
        File picture = new File(context.getFilesDir(), "campus.jpg");
        // The picture is copied while the server still runs, so after stop the viewer has only the
        // local file.
        Files.copy(new URL(portal + "files/campus.jpg").openStream(), picture.toPath());
        server.stop();
        Intent intent = new Intent(context, Show_Image.class).putExtra("local_path", picture.getPath());
        PinchZoomPan image = Robolectric.buildActivity(Show_Image.class, intent).setup().get().imageView;
        assertTrue(image.bitmap != null);
        touch(image, MotionEvent.ACTION_DOWN, 100, 150);
        // Spreads from 50 to 380 take the gap from 100 to 760 pixels, a 7.6-fold widening, yet the
        // scale stops at 3.
        pinch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        for (int spread = 60; spread < 400; spread += 20)
            pinch(image, MotionEvent.ACTION_MOVE, spread);
        pinch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400);
        assertEquals(3f, image.scale, 0);
        touch(image, MotionEvent.ACTION_UP, 0, 150);
        touch(image, MotionEvent.ACTION_DOWN, 100, 150);
        // Moving the finger from x 100 to 60 must shift the picture by exactly those 40 pixels.
        float x = image.translateX;
        touch(image, MotionEvent.ACTION_MOVE, 60, 150);
        assertEquals(x - 40, image.translateX, 0);
        // A drag far to the right would move the left edge inward; after a draw the offset reads
        // 0, so the picture cannot pass its left edge.
        touch(image, MotionEvent.ACTION_MOVE, 2000, 150);
        image.draw(new android.graphics.Canvas());
        assertEquals(0f, image.translateX, 0);
    }

    @Test
    public void missingPictureShowsAMessage() {
        launchRegistered();
        // No file exists at this server path, so the viewer shows "No Internet" and never sets a
        // bitmap.
        Intent intent = new Intent(context, Show_Image.class).putExtra("servre_path", portal + "files/none.jpg");
        Show_Image viewer = Robolectric.buildActivity(Show_Image.class, intent).setup().get();
        idle();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertNull(viewer.imageView.bitmap);
    }
}
