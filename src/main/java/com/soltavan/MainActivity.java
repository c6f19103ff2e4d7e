/*
 * Starts the student app. onCreate opens the three local stores and copies the saved token, server
 * root and registration values into public statics. It then either hands over to registration or
 * shows the home list and starts a refresh. fetchAll queues announcement, notice, inbox and
 * class-message fetches. Each fetch posts form fields through post and, on success, stores new
 * rows, raises its highest-id setting so the next fetch asks only for newer items, and redraws a
 * list. The statics are shared with other screens and the tasks, so onCreate must have run before
 * any task or loadHome touches them.
 */
package com.soltavan;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.classmessage.ClassMessageDatabase;
import app.classmessage.MessageAdapter;
import app.classmessage.MessageItem;
import app.grievance.InboxDatabase;
import app.login.BoardTempDbHelper;
import app.login.UserPreferences;
import app.messaging.MessageDatabase;
import app.notice.NoticeDbHelper;

import com.soltavan.ClassMessages.IndividualClass;
import com.soltavan.ExtraItems.Developers;
import com.soltavan.ExtraItems.Home;
import com.soltavan.ExtraItems.MyFirebaseInstanceIDService;
import com.soltavan.Faculty.Faculty;
import com.soltavan.Grievance.Grivance;
import com.soltavan.Hostel.step1;
import com.soltavan.Inbox.Inbox;
import com.soltavan.Library.Library;
import com.soltavan.Library.SpecificBook;
import com.soltavan.NoticeBoard.NoticeClass;
import com.soltavan.Payments.FeePayment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Loads the stores and the values saved at registration into the statics the other
 * screens read; with no token it opens LoginForStudent instead. The home list opens one screen
 * per entry, or shows the class list in its place. Settings used here: "4" token, "20" baseUrl,
 * "9"/"13" inbox max id and unread count, "11"/"12" announcement max id and unread count, "14"
 * notice max id, "15" class message max id.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Server root from setting "20"; every fetch appends a script name directly, so the stored
     * value has to end with a path separator.
     */
    public static String baseUrl = "";
    /**
     * An empty token means not registered; onCreate and onResume test this before touching the
     * list.
     */
    public static String token = "";
    public static String mobileNumber = "";
    public static String branch = "";
    public static String studySession = "";
    public static String rollNumber = "";
    /**
     * Stays at 1 when the package lookup in onCreate fails.
     */
    public static int versionCode = 1;
    /**
     * The stores are opened in onCreate and used by the static helpers and tasks. Until then they
     * are null, and any helper that reaches them throws NullPointerException.
     */
    public static MessageDatabase appDatabase;
    public static BoardTempDbHelper settingsStore;
    public static ClassMessageDatabase classDatabase;
    /**
     * The application context, for openBook, which callers reach without a context of their own.
     */
    public static Context appContext;
    /**
     * Assigned only after the token check, so they are never set on a launch that goes to
     * registration.
     */
    public static ListView mainList;
    public static SwipeRefreshLayout refreshLayout;
    /**
     * True while the home list shows the classes instead of the screen entries.
     */
    public static boolean showingClasses = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        appDatabase = new MessageDatabase(this);
        settingsStore = new BoardTempDbHelper(this);
        classDatabase = new ClassMessageDatabase(this);
        UserPreferences preferences = new UserPreferences(this);
        // The token decides, a few lines below, whether registration must run first.
        baseUrl = settingsStore.getValue("20");
        token = settingsStore.getValue("4");
        mobileNumber = preferences.get("MyMobile");
        branch = preferences.get("MyBranch");
        studySession = preferences.get("MyStudySession");
        rollNumber = preferences.get("MyRoll");
        // A failed lookup is only logged and leaves the previous versionCode.
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            appDatabase.logError(e.getMessage() + " versionCode", "MainActivity");
        }

        // Not registered yet: registration opens this screen again when it is done.
        if (token.equals("")) {
            startActivity(new Intent(this, LoginForStudent.class));
            // Finishing here means back from registration does not return to a screen with no
            // content view.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        mainList = findViewById(R.id.main_list);
        refreshLayout = findViewById(R.id.main_refresh);
        // Reset because the static outlives a recreated activity. A stale true would make the
        // first tap cast a menu string to MessageItem.
        showingClasses = false;
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In class mode the adapter holds MessageItem rows from
                // classDatabase.getClasses(), so the cast matches. The row's class id and name go
                // to IndividualClass as extras.
                if (showingClasses) {
                    MessageItem item = (MessageItem) mainList.getItemAtPosition(position);
                    Intent intent = new Intent(MainActivity.this, IndividualClass.class);
                    intent.putExtra("class_id", item.classId);
                    intent.putExtra("class_name", item.className);
                    startActivity(intent);
                } else
                    openEntry(position);
            }
        });
        // A pull to refresh runs the same four fetches as the start.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAll();
            }
        });

        // Subscribes while the "subscribedToTopics" flag in the "Prefs" preferences is false or
        // absent, since false is the default.
        if (!getSharedPreferences("Prefs", MODE_PRIVATE).getBoolean("subscribedToTopics", false))
            MyFirebaseInstanceIDService.subscribeToTopics(this);

        // The spinner is switched on before the fetches; ClassTask.onPostExecute switches it off.
        refreshLayout.setRefreshing(true);
        fetchAll();
    }

    /**
     * AsyncTask runs these one after another, so ClassTask, started last, ends the refresh.
     */
    public void fetchAll() {
        new AnnouncementTask(this).execute();
        new NoticeTask(this).execute();
        new Inbox.FetchInboxTask("MainActivity", this).execute();
        new ClassTask(this, "MainActivity").execute();
    }

    /**
     * Positions follow the main_menu array.
     */
    public void openEntry(int position) {
        Intent intent;
        // Example: position 3 opens Grivance with the student's mobile as "my_number". Position 4
        // opens no screen but turns the list into the class list. Any position above 9 falls to
        // Home.
        switch (position) {
            case 0: intent = new Intent(this, Announcement.class); break;
            case 1: intent = new Intent(this, NoticeClass.class); break;
            case 2: intent = new Intent(this, Inbox.class); break;
            case 3:
                intent = new Intent(this, Grivance.class);
                intent.putExtra("my_number", mobileNumber);
                break;
            case 4:
                // The flag is set before loadHome, which reads it to choose the class adapter;
                // onBackPressed clears it again.
                showingClasses = true;
                loadHome(this);
                return;
            case 5: intent = new Intent(this, Library.class); break;
            case 6: intent = new Intent(this, FeePayment.class); break;
            case 7: intent = new Intent(this, step1.class); break;
            case 8: intent = new Intent(this, Faculty.class); break;
            case 9: intent = new Intent(this, Developers.class); break;
            default: intent = new Intent(this, Home.class); break;
        }
        startActivity(intent);
    }

    /**
     * Fills the home list from the stores: the classes, or the screen entries with the unread
     * counts of announcements ("12") and inbox ("13").
     */
    public static void loadHome(Context context) {
        try {
            if (showingClasses) {
                // Returns at once so no unread badges are built while classes are shown.
                mainList.setAdapter(new MessageAdapter(context, classDatabase.getClasses(), "ListOnly"));
                return;
            }
            String[] entries = context.getResources().getStringArray(R.array.main_menu);
            String announcements = settingsStore.getValue("12");
            String inbox = settingsStore.getValue("13");
            // A count other than "0" is appended in brackets: with "12" = "3", entry 0 becomes
            // "<name> (3)". Entries 0 and 2 are the announcement and inbox positions used by
            // openEntry.
            if (!announcements.equals("0"))
                entries[0] += " (" + announcements + ")";
            if (!inbox.equals("0"))
                entries[2] += " (" + inbox + ")";
            mainList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, entries));
        } catch (Exception e) {
            // Any exception is only logged, and the list keeps whatever adapter it had.
            appDatabase.logError("loadHome " + e.getMessage(), "MainActivity");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves class mode and rebuilds the menu; only from the menu does it close the
        // activity.
        if (showingClasses) {
            showingClasses = false;
            loadHome(this);
        } else
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when unregistered, because onCreate returned before the list was set. Otherwise
        // it redraws, so counts stored since the last draw appear.
        if (!token.equals(""))
            loadHome(this);
    }

    /**
     * Opens the book page of a placed order.
     */
    public static void openBook(String orderId, String name, String author, String publisher, String edition) {
        // appContext is not an activity, so FLAG_ACTIVITY_NEW_TASK is added below, as Android
        // requires for such a start.
        Intent intent = new Intent(appContext, SpecificBook.class);
        intent.putExtra("book_id", orderId);
        intent.putExtra("book_name", name);
        intent.putExtra("author", author);
        intent.putExtra("publisher", publisher);
        intent.putExtra("edition", edition);
        // Location and both dates are sent empty, and "context" carries the previous-orders action
        // name to SpecificBook.
        intent.putExtra("location", "");
        intent.putExtra("date1", "");
        intent.putExtra("date2", "");
        intent.putExtra("context", "action_previous_orders");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Stores the inbox items above the highest id kept so far (setting "9"), keeps the new
     * highest id, and adds the received ones to the unread count ("13").
     */
    public static void syncInbox(JSONArray inbox, Context context) throws JSONException {
        // Both settings are parsed as integers, so a non-numeric value throws
        // NumberFormatException to the caller.
        int lastId = Integer.parseInt(settingsStore.getValue("9"));
        int maxId = lastId;
        int unread = Integer.parseInt(settingsStore.getValue("13"));
        for (int i = 0; i < inbox.length(); i++) {
            JSONObject jo = inbox.getJSONObject(i);
            int id = jo.getInt("id");
            // Ids at or below the stored highest are skipped, so a repeated fetch stores nothing
            // twice. Ids need not arrive in order, because maxId keeps the largest.
            if (id <= lastId)
                continue;
            String sent = jo.getString("sent");
            appDatabase.saveInboxMessage(String.valueOf(id), jo.getString("message"), jo.getString("to_name"),
                    jo.getString("to_number"), jo.getString("date_time"), sent);
            // Only items whose "sent" is not "true" raise the count. Example: with "9" = 5 and
            // "13" = 1, items 4, 6 (sent "true") and 7 (sent "false") give "9" = 7 and "13" = 2.
            if (!sent.equals("true"))
                unread++;
            maxId = Math.max(maxId, id);
        }
        // Settings are written only after the loop. A JSONException midway leaves both unchanged,
        // although earlier items are already stored.
        settingsStore.setValue("9", String.valueOf(maxId));
        settingsStore.setValue("13", String.valueOf(unread));
    }

    /**
     * Stores new grievances; one already stored gets its status updated.
     */
    public static void syncGrievances(JSONArray grievances, Context context) throws JSONException {
        InboxDatabase database = new InboxDatabase(context);
        for (int i = 0; i < grievances.length(); i++) {
            JSONObject jo = grievances.getJSONObject(i);
            int id = jo.getInt("id");
            // A false from insertMessage is taken to mean the id exists. That row in table
            // "inbox1" then gets only its STATUS column overwritten; message and date stay as they
            // were.
            if (!database.insertMessage(id, jo.getString("message"), jo.getString("date"), jo.getString("status"))) {
                ContentValues values = new ContentValues();
                values.put("STATUS", jo.getString("status"));
                database.getWritableDatabase().update("inbox1", values, "ID = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    /**
     * Posts the name/value pairs in fields form-encoded to address and returns the reply, or ""
     * when the request fails. A null value is sent as "".
     */
    public static String post(String address, String... fields) {
        String response = "";
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(address).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            String data = "";
            // Fields are read as name/value pairs, and a trailing unpaired name is dropped.
            // Example: ("my_token", "t", "max_id", "5") becomes my_token=t&max_id=5, each part
            // URL-encoded as UTF-8.
            for (int i = 0; i + 1 < fields.length; i += 2)
                data += (i > 0 ? "&" : "") + URLEncoder.encode(fields[i], "UTF-8") + "="
                        + URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8");
            bufferedWriter.write(data);
            bufferedWriter.flush();

            // Fetching the input stream completes the request. Reply lines are decoded as
            // ISO-8859-1 and joined without their line breaks.
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                response += line;
            }
            bufferedReader.close();
            bufferedWriter.close();
            outputStream.close();
            inputStream.close();
            return response;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Saves the file at address into file.
     */
    public static void download(String address, File file) throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Exceptions go to the caller, and the
        // streams are closed only after a complete copy.
        InputStream input = new URL(address).openStream();
        FileOutputStream output = new FileOutputStream(file);
        byte[] data = new byte[1024];
        int count;
        while ((count = input.read(data)) > 0)
            output.write(data, 0, count);
        input.close();
        output.close();
    }

    /**
     * New announcements ("11" their highest id, "12" the unread count); a PDF is fetched at once.
     */
    public static class AnnouncementTask extends AsyncTask<String, Void, String> {
        public Context context;

        public AnnouncementTask(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(String... strings) {
            // Asks only for announcements with ids above the stored highest, "11".
            return post(baseUrl + "get_announcements.php", "my_token", token, "max_id", settingsStore.getValue("11"));
        }

        @Override
        public void onPostExecute(String s) {
            // An empty reply means the post failed; the settings and the list stay as they were.
            if (s.equals(""))
                return;
            try {
                JSONArray announcements = new JSONObject(s).getJSONArray("server_response");
                int maxId = Integer.parseInt(settingsStore.getValue("11"));
                int unread = Integer.parseInt(settingsStore.getValue("12"));
                for (int i = 0; i < announcements.length(); i++) {
                    JSONObject jo = announcements.getJSONObject(i);
                    String id = jo.getString("id");
                    String serverUrl = jo.getString("server_url");
                    // A true from saveAnnouncement marks a newly stored row, and only such rows
                    // raise the unread count or start a PDF download. A repeated id is not counted
                    // again but still feeds maxId.
                    if (appDatabase.saveAnnouncement(id, jo.getString("message"), jo.getString("sender"),
                            jo.getString("date"), serverUrl, jo.getString("mobile"))) {
                        unread++;
                        // The ".pdf" test ignores case, so "NOTES.PDF" is downloaded too.
                        if (serverUrl.toLowerCase().endsWith(".pdf"))
                            new Announcement.PdfDownloadTask(context, "MainActivity", false).execute(id, serverUrl);
                    }
                    // Ids arrive as strings and are parsed here. A non-numeric id throws and is
                    // logged, which leaves "11" and "12" unchanged.
                    maxId = Math.max(maxId, Integer.parseInt(id));
                }
                settingsStore.setValue("11", String.valueOf(maxId));
                settingsStore.setValue("12", String.valueOf(unread));
                // Redraws the menu so the new unread badge shows.
                loadHome(context);
            } catch (Exception e) {
                appDatabase.logError("AnnouncementTask " + e.getMessage() + " " + s, "MainActivity");
            }
        }
    }

    /**
     * New notices, unseen; "14" keeps their highest id.
     */
    public static class NoticeTask extends AsyncTask<String, Void, String> {
        public Context context;

        public NoticeTask(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(String... strings) {
            return post(baseUrl + "get_notices.php", "my_token", token, "max_id", settingsStore.getValue("14"));
        }

        @Override
        public void onPostExecute(String s) {
            if (s.equals(""))
                return;
            try {
                JSONArray notices = new JSONObject(s).getJSONArray("server_response");
                NoticeDbHelper noticeStore = new NoticeDbHelper(context);
                int maxId = Integer.parseInt(settingsStore.getValue("14"));
                for (int i = 0; i < notices.length(); i++) {
                    JSONObject jo = notices.getJSONObject(i);
                    int id = jo.getInt("id");
                    // Every received notice is inserted as unseen ("false"); what happens to a
                    // repeated id is up to insertNotice.
                    noticeStore.insertNotice(id, jo.getString("date"), jo.getString("subject"), jo.getString("server_path"), "false");
                    maxId = Math.max(maxId, id);
                }
                // No redraw follows, since the menu shows no notice count.
                settingsStore.setValue("14", String.valueOf(maxId));
            } catch (Exception e) {
                appDatabase.logError("NoticeTask " + e.getMessage() + " " + s, "MainActivity");
            }
        }
    }

    /**
     * The student's classes and their new messages ("15" keeps the highest message id). source
     * "IndividualClass" refreshes that screen, anything else the home list.
     */
    public static class ClassTask extends AsyncTask<String, Void, String> {
        public Context context;
        public String source;

        public ClassTask(Context context, String source) {
            this.context = context;
            this.source = source;
        }

        @Override
        public String doInBackground(String... strings) {
            // The branch and session saved at registration pick the classes, and "15" limits
            // messages to newer ones.
            return post(baseUrl + "get_class_messages.php", "my_token", token, "branch", branch,
                    "session", studySession, "max_id", settingsStore.getValue("15"));
        }

        @Override
        public void onPostExecute(String s) {
            // The spinner of whichever screen started the fetch stops first, whether or not the
            // post succeeded.
            if (source.equals("IndividualClass"))
                IndividualClass.refreshLayout.setRefreshing(false);
            else
                refreshLayout.setRefreshing(false);
            if (s.equals("")) {
                // On the home screen the inbox fetch already tells of it.
                if (source.equals("IndividualClass"))
                    Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray classes = jsonObject.getJSONArray("classes");
                for (int i = 0; i < classes.length(); i++) {
                    JSONObject jo = classes.getJSONObject(i);
                    classDatabase.insertClass(jo.getString("id"), jo.getString("name"), jo.getString("icon_url"),
                            jo.getString("created_by_name"), jo.getString("created_by_mobile"), jo.getString("created_on"));
                }
                // Messages after classes: inserting one updates its class's summary row.
                JSONArray messages = jsonObject.getJSONArray("messages");
                // Message ids go to the store as strings but are parsed for maxId. A non-numeric
                // id throws, leaving "15" unchanged although earlier messages are stored.
                int maxId = Integer.parseInt(settingsStore.getValue("15"));
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject jo = messages.getJSONObject(i);
                    classDatabase.insertMessage(jo.getString("id"), jo.getString("class_id"), jo.getString("message"),
                            jo.getString("sender_name"), jo.getString("sender_mobile"), jo.getString("date"),
                            jo.getString("file_name"), jo.getString("server_url"), jo.getString("type"));
                    maxId = Math.max(maxId, jo.getInt("id"));
                }
                settingsStore.setValue("15", String.valueOf(maxId));
                // The same source test chooses which list to redraw.
                if (source.equals("IndividualClass"))
                    IndividualClass.refreshList(context);
                else
                    loadHome(context);
            } catch (Exception e) {
                appDatabase.logError("ClassTask " + e.getMessage() + " " + s, "MainActivity");
            }
        }
    }
}
