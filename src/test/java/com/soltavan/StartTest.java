/*
 * Exercises the app's start-up paths under Robolectric: the first fetch into local stores and the
 * home list, and registration by SMS code through PhoneSignIn. It also covers push handling by
 * MyFirebaseMessagingService and topic subscription. Values written by registration and inbox
 * fetches are read back through BoardTempDbHelper under string keys via setting. Registration
 * tests go from MainActivity to LoginForStudent, fill the form, request a code and verify it,
 * running idle after each step that posts work to the main thread. Push tests start the service
 * directly with an Intent or call onMessageReceived, then inspect the posted notifications and
 * toasts.
 */
package com.soltavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.login.BoardTempDbHelper;


import com.google.firebase.auth.PhoneSignIn;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.soltavan.ExtraItems.MyFirebaseMessagingService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {
    private static int count(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getCount();
    }

    /**
     * Builds a new BoardTempDbHelper on each call and returns its value for key, so each read goes
     * back to the store.
     */
    private String setting(String key) {
        return new BoardTempDbHelper(context).getValue(key);
    }

    /** Start: the fetch fills the stores, the home list shows the unread counts, each screen its items. */
    @Test
    public void startFetchesIntoStoresAndScreens() {
        MainActivity main = launchRegistered();
        ListView home = main.findViewById(R.id.main_list);
        // The home entries show unread counts in brackets: three announcements and two inbox
        // messages. These match the list sizes checked below.
        assertEquals("Announcement (3)", home.getItemAtPosition(0));
        assertEquals("Inbox (2)", home.getItemAtPosition(2));
        main.openEntry(1);
        assertEquals(2, count(next(main), R.id.listview));
        main.openEntry(2);
        assertEquals(2, count(next(main), R.id.message_list));
        main.openEntry(0);
        assertEquals(3, count(next(main), R.id.message_list_announcment));
        // Entry 4 starts no screen. Tapping it replaces the home list's rows with the class list
        // in place, which leaves two rows.
        shadowOf(home).performItemClick(4);
        assertEquals(2, home.getCount());
        shadowOf(home).performItemClick(1); // Data Structures, below the class with the newest message
        assertEquals(2, count(next(main), R.id.individual_class_list));
    }

    /** Registration as a new user: college, profile, SMS code; then home, and later starts skip it. */
    @Test
    public void newStudentRegistersAndReachesHome() {
        LoginForStudent login = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        Spinner college = login.findViewById(R.id.login_college);
        // The college spinner has three entries. collegeCodes lines up with its positions, so the
        // tests select by code instead of a fixed index.
        assertEquals(3, college.getCount());
        college.setSelection(LoginForStudent.collegeCodes.indexOf("bcebgp"));
        ((TextView) login.findViewById(R.id.login_name)).setText("Neha Singh");
        ((TextView) login.findViewById(R.id.login_roll)).setText("19CS050");
        ((TextView) login.findViewById(R.id.login_institution)).setText("BCE");
        ((Spinner) login.findViewById(R.id.login_branch)).setSelection(1);
        ((Spinner) login.findViewById(R.id.login_year)).setSelection(4);
        ((TextView) login.findViewById(R.id.login_mobile)).setText("5550100050");
        // Spinner selections reach their listeners through posted messages, so idle must run
        // before branch and studySession are read.
        idle();
        // Branch position 1 reads back as cse and year position 4 as session 2019.
        assertEquals("cse", login.branch);
        assertEquals("2019", login.studySession);
        login.sendCodeButton.performClick();
        idle();
        assertEquals("Code sent", ShadowToast.getTextOfLatestToast());
        // Both controls are enabled after onCodeSent runs, which PhoneSignIn posts to the main
        // thread; that is why idle comes first.
        assertTrue(login.verifyButton.isEnabled() && LoginForStudent.otpInput.isEnabled());
        // The code is looked up under the number with +91 in front, so LoginForStudent sends the
        // ten typed digits with that prefix.
        LoginForStudent.otpInput.setText(PhoneSignIn.deliveredCode("+915550100050"));
        login.verifyButton.performClick();
        idle();
        // After sign-in, setting 4 starts with tok- and the number, and setting 3 holds the typed
        // institution. Setting 20 holds the portal path for bcebgp, and setting 27 some value
        // longer than ten characters.
        assertTrue(setting("4").startsWith("tok-5550100050"));
        assertEquals("BCE", setting("3"));
        assertEquals(portal + "bcebgp/", setting("20"));
        assertTrue(setting("27").length() > 10);
        assertFalse(next(login).isFinishing());
        // A new MainActivity now stays open, which is how later starts skip registration.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    /** Another college, a short number and a wrong code are refused; a code verified without typing signs in. */
    @Test
    public void registrationRefusesOtherCollegeAndWrongCodeAndAcceptsAutoRetrieval() {
        LoginForStudent login = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        Spinner college = login.findViewById(R.id.login_college);
        college.setSelection(LoginForStudent.collegeCodes.indexOf("demo"));
        idle();
        // The demo college is refused with a toast and collegeCode is cleared, so registration
        // cannot go on with it.
        assertEquals("College is yet to be added", ShadowToast.getTextOfLatestToast());
        assertEquals("", LoginForStudent.collegeCode);
        college.setSelection(LoginForStudent.collegeCodes.indexOf("bcebgp"));
        ((TextView) login.findViewById(R.id.login_name)).setText("Neha Singh");
        ((TextView) login.findViewById(R.id.login_roll)).setText("19CS050");
        ((Spinner) login.findViewById(R.id.login_branch)).setSelection(2);
        ((Spinner) login.findViewById(R.id.login_year)).setSelection(5);
        ((TextView) login.findViewById(R.id.login_mobile)).setText("555010005");
        idle();
        login.sendCodeButton.performClick();
        // Nine digits fail the length check before any code is requested. The toast comes without
        // idle, and the verify button stays disabled.
        assertEquals("Enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(login.verifyButton.isEnabled());
        ((TextView) login.findViewById(R.id.login_mobile)).setText("5550100051");
        login.sendCodeButton.performClick();
        idle();
        String code = PhoneSignIn.deliveredCode("+915550100051");
        // The typed code is sure to differ from the one sent: 111111 if the sent code happens to
        // be 000000, otherwise 000000.
        LoginForStudent.otpInput.setText(code.equals("000000") ? "111111" : "000000");
        login.verifyButton.performClick();
        idle();
        assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
        // A failed verification leaves setting 4 as empty as before.
        assertEquals("", setting("4"));
        // autoRetrieve hands the code sent for login.verificationId to the callbacks, as the
        // device would, posted to the main thread. idle then runs onVerificationCompleted, which
        // signs in without any typed code.
        PhoneSignIn.autoRetrieve(login.verificationId);
        idle();
        assertTrue(setting("4").startsWith("tok-5550100051"));
        // Success starts MainActivity; getNextStartedActivity returns the intent the login screen
        // sent.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private Notification push(String title, String content) {
        Intent intent = new Intent(context, MyFirebaseMessagingService.class).putExtra("title", title).putExtra("content", content);
        // The title and content travel as Intent extras. The service is created and given one
        // start command with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns the most recently posted notification; get fails when none was posted.
        return posted.get(posted.size() - 1);
    }

    /** Push: a title and a content post a notification with them on the channel. */
    @Test
    public void pushPostsNotificationOnTheChannel() throws Exception {
        launchRegistered();
        Notification shown = push("Exam timetable", "Mid-semester exams begin on Monday");
        idle();
        assertEquals("Important_Notification", shown.getChannelId());
        assertEquals("Exam timetable", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mid-semester exams begin on Monday", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An ordinary push shows no toast; only the "You have new Message" title does, as the next
        // test shows.
        assertNull(ShadowToast.getLatestToast());
        Notification next = push("Holiday", "College closed on Friday");
        shown.contentIntent.send();
        // Sending the first notification's content intent leaves the later notification's intent
        // uncanceled.
        assertFalse(shadowOf(next.contentIntent).isCanceled());
    }

    /** A "You have new Message" push, handed over on a worker thread as the host does, also fetches the inbox and shows a toast. */
    @Test
    public void newMessagePushFetchesInbox() throws Exception {
        launchRegistered();
        // A message is sent through the portal first, so the inbox fetch the push triggers has
        // something new to bring in.
        MainActivity.post(portal + "bcebgp/send_message.php", "my_token", "tok-asha", "to_number", "5550100001", "message", "Lab at 3");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // onMessageReceived runs on a worker thread, as Firebase delivers it. join waits for that
        // thread, and idle then runs whatever it posted to the main thread, such as the toast.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(Map.of("title", "You have new Message", "content", "Asha: Lab at 3"))));
        worker.start();
        worker.join();
        idle();
        // One notification is posted for the push, and the fetch leaves settings 9 and 13 at 4 and
        // 3.
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).size());
        assertEquals("You have new Message", ShadowToast.getTextOfLatestToast());
        assertEquals("4", setting("9"));
        assertEquals("3", setting("13"));
    }

    /** Topics: four in order and the flag once subscribed; a set flag skips subscribing. */
    @Test
    public void topicsSubscribeInOrderUntilFlagIsSet() {
        launchRegistered();
        List<String> topics = FirebaseMessaging.getInstance().getTopics();
        // Only the relative order is checked: notice_board, then cse_2019, cse_all and all_2019,
        // built from branch cse and session 2019.
        int board = topics.indexOf("notice_board");
        assertTrue(board >= 0 && board < topics.indexOf("cse_2019") && topics.indexOf("cse_2019") < topics.indexOf("cse_all")
                && topics.indexOf("cse_all") < topics.indexOf("all_2019"));
        // The subscribedToTopics flag in the Prefs preferences is set once subscribing has run.
        assertTrue(context.getSharedPreferences("Prefs", 0).getBoolean("subscribedToTopics", false));
        new app.login.UserPreferences(context).save("MyBranch", "me");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Saving MyBranch as me would give me_all if subscribing ran again. Its absence after a
        // new start shows the set flag skipped it.
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("me_all"));
    }
}
