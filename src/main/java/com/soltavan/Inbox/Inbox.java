/*
 * Shows the locally stored inbox, refreshes it from the server and lets the user pick a student to
 * start a new conversation. Static fields hold the current list, refresh spinner, search dialog
 * view and progress bar, so the nested background tasks can reach them from onPostExecute; those
 * fields must be assigned, in onCreate or onCreateDialog, before a task finishes. FetchInboxTask
 * posts the stored maximum inbox id and the token, hands the returned array to
 * MainActivity.syncInbox, then reloads whichever lists its source string names. The search
 * dialog's two spinners start FetchStudentsTask, which fills the dialog's student list from the
 * server's reply.
 */
package com.soltavan.Inbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.messaging.InboxItemClickListener;
import app.messaging.MessageAdapter;
import app.messaging.MessageItem;

import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox extends AppCompatActivity {
    /**
     * Read statically by loadInboxList and the tasks, so it points at the list of the most
     * recently created Inbox screen.
     */
    public static ListView messageList;
    /**
     * Inflated in onCreateDialog; FetchStudentsTask and the spinner listeners look up the error
     * text and the student list inside it.
     */
    public static View dialogView;
    /**
     * Set to the dialog built by the most recent onCreateDialog call.
     */
    public static AlertDialog searchDialog;
    /**
     * The dialog's spinner: shown when a student fetch starts and hidden at the start of
     * FetchStudentsTask.onPostExecute, whatever the reply.
     */
    public static ProgressBar progressBar;
    /**
     * Stopped by FetchInboxTask when its source is "Inbox".
     */
    public static SwipeRefreshLayout refreshLayout;
    /**
     * Rebuilds the list from the database each time: the rows come from appDatabase.getInbox and
     * are wrapped in a MessageAdapter in "Inbox" mode, replacing the previous adapter.
     */
    public static void loadInboxList(Context context) {
        try {
            ArrayList messageItems =MainActivity.appDatabase.getInbox();

            MessageAdapter messageAdapter = new MessageAdapter(context, messageItems, "Inbox");
            messageList.setAdapter(messageAdapter);
        } catch (Exception exception) {
            // Any failure, including messageList still being null, is logged under code "022", and
            // the previous adapter stays in place.
            MainActivity.appDatabase.logError(exception.getMessage(), "022");

        }
    }

    /**
     * Handles only the action-bar up arrow; returning false for other items lets the framework
     * keep dispatching them.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        messageList = findViewById(R.id.message_list);
        // Tapping a row opens the conversation for that row's sender and mobile, passed as the
        // "name" and "number" extras that individualMessage reads in onCreate.
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

            public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
                MessageItem messageItem = (MessageItem) messageList.getItemAtPosition(i);

                Intent intent = new Intent(Inbox.this, individualMessage.class);
                intent.putExtra("name", messageItem.sender);
                intent.putExtra("number", messageItem.mobile);
                Inbox.this.startActivity(intent);
                loadInboxList(Inbox.this);
            }
        });
       refreshLayout =findViewById(R.id.swap_inbox);
        // Cached rows show at once; the server is asked only when the user pulls to refresh.
        loadInboxList(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Source "Inbox" makes onPostExecute stop this screen's spinner and reload this
                // list when new rows arrive.
                FetchInboxTask fetchInboxTask = new FetchInboxTask("Inbox", Inbox.this);
                fetchInboxTask.execute();
            }
        });
        MainActivity.settingsStore.setValue("13","0");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Button handler from the layout: opens the student search dialog, passing this activity as
     * its starting context.
     */
    public void onNewChat(View view) {
        DialogFragment dialogFragment = new StudentSearchDialog(this);
        dialogFragment.show(getSupportFragmentManager(),"");
    }

    /**
     * Feeds the search dialog's list: one row per Student showing name and roll, with the row
     * position used as the id.
     */
    public static class StudentAdapter extends BaseAdapter{
        public Context context;
        public ArrayList<Student> studentList;

        public StudentAdapter(Context context, ArrayList<Student> studentList) {
            this.context = context;
            this.studentList = studentList;
        }

        @Override
        public int getCount() {
            return this.studentList.size();
        }

        @Override
        public Object getItem(int i) {
            return this.studentList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row from mycustomlistviewstudents and fills it from studentList at
            // the same position.
            View rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mycustomlistviewstudents, null);
            TextView nameTextView = rowView.findViewById(R.id.student_of_name);
            TextView rollTextView = rowView.findViewById(R.id.student_of_roll);

            Student student = this.studentList.get(i);

            nameTextView.setText(student.name);
            rollTextView.setText(student.roll);

            return rowView;
        }
    }

    /**
     * Holds the name, roll and mobile strings parsed from one element of the server's students
     * array.
     */
    public static class Student{
        public String name;
        public String roll;
        public String mobile;

        public Student(String name, String roll, String mobile, String profile_photo) {
            this.name = name;
            this.roll = roll;
            this.mobile = mobile;
        }
    }

    /**
     * Loads the students for one year and branch. execute must get the year first and the branch
     * second, and the reply fills the dialog's student list.
     */
    public static class FetchStudentsTask extends AsyncTask<String, Void, String> {
        public Context context;

        public FetchStudentsTask(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(String... strings) {
            // Returned when the request fails, so onPostExecute sees an empty string and shows the
            // offline error.
            String text = "";
            String response = "";
            String year = strings[0];
            String branch = strings[1];
            try {
                URL url = new URL(MainActivity.baseUrl + "faculty/getstudents.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                // Form-encoded body; for example, year 2021 and branch cse give
                // year=2021&branch=cse.
                String encodeData = URLEncoder.encode("year", "UTF-8")+"="+URLEncoder.encode(year, "UTF-8")+"&"+
                                        URLEncoder.encode("branch", "UTF-8")+"="+URLEncoder.encode(branch, "UTF-8");

                bufferedWriter.write(encodeData);
                bufferedWriter.flush();

                InputStream inputStream = httpURLConnection.getInputStream();
                // The server replies in UTF-8, so names with non-ASCII letters read back whole.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                // Lines are joined without separators, which suits a JSON reply.
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }
                bufferedReader.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
                return response;
            } catch (IOException e) {
                return text;
            }
        }

        @Override
        public void onPostExecute(String response) {

            // The spinner is hidden first, whatever the outcome.
            progressBar.setVisibility(View.GONE);

            // An empty string is what doInBackground returns on IOException, so it is reported as
            // no connection and the dialog's error text is shown.
            if(response.equals("")){
                TextView errorText = dialogView.findViewById(R.id.error_text_new);
                errorText.setVisibility(View.VISIBLE);
                Toast.makeText(context, "No Internet",Toast.LENGTH_SHORT).show();
            }else {
                try {
                    ArrayList<Student> studentList = new ArrayList<>();
                    // Expects an object whose "students" array holds objects with name, roll and
                    // mobile strings; a missing key throws JSONException.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray studentsArray = jsonObject.getJSONArray("students");
                    Student student;
                    for(int i=0;i<studentsArray.length();i++){
                        JSONObject studentObject = studentsArray.getJSONObject(i);
                        String name = studentObject.getString("name");
                        String roll = studentObject.getString("roll");
                        String mobile = studentObject.getString("mobile");
                        String profile_photo = "http://"+mobile+".png";
                        student = new Student(name, roll, mobile, profile_photo);
                        studentList.add(student);
                    }
                    final StudentAdapter studentAdapter = new StudentAdapter(context, studentList);
                    final ListView studentListView = dialogView.findViewById(R.id.student_list_announc);
                    studentListView.setAdapter(studentAdapter);
                    // The click listener gets this task and the list view; what a tap does is
                    // decided inside InboxItemClickListener.
                    studentListView.setOnItemClickListener(new InboxItemClickListener(this, studentListView));
                } catch (JSONException e) {
                    MainActivity.appDatabase.logError("GetStudentListFromServer1 " + e.getMessage(), "Inbox");
                    // Parse failures are logged, and the raw reply is shown in a long toast with
                    // the exception message.
                    Toast.makeText(context,response+"JSONException" + e.getMessage(),Toast.LENGTH_LONG).show();
                }
                TextView errorText = dialogView.findViewById(R.id.error_text_new);
                errorText.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Search dialog with a year spinner and a branch spinner. A change to either one clears the
     * student list, shows the progress bar and starts a new FetchStudentsTask when the other
     * spinner already holds a value.
     */
    public static class StudentSearchDialog extends AppCompatDialogFragment {
        public Spinner yearSpinner;
        public Spinner branchSpinner;
        /**
         * Empty means no usable year has been chosen yet; the branch listener fetches only when
         * this is non-empty.
         */
        public String selectedYear = "";
        /**
         * Short branch code sent to the server, or empty when the selection matches none of the
         * five known names.
         */
        public String selectedBranch = "";
        public Context context;
        public StudentSearchDialog(Context context) {
            this.context = context;
        }

        // The fragment manager re-creates the dialog (rotation, restored process) with this one.
        public StudentSearchDialog() {
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A re-created dialog has no context of its own: its fetches use the screen it is on now.
            context = getActivity();
            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedYear = adapterView.getItemAtPosition(i).toString();
                    // The placeholder "Select Year" clears the year; any other entry is cut to its
                    // first four characters, so "2021-22" becomes "2021".
                    if(!selectedYear.equals("Select Year")){
                        selectedYear = selectedYear.substring(0, 4);
                    }else{
                        selectedYear = "";
                    }
                    if(!selectedBranch.equals("")){
                        ListView studentListView = dialogView.findViewById(R.id.student_list_announc);
                        // The old adapter is removed, so rows for the previous year and branch are
                        // not shown while the new fetch runs.
                        studentListView.setAdapter(null);

                        progressBar.setVisibility(View.VISIBLE);
                        FetchStudentsTask fetchStudentsTask = new FetchStudentsTask(context);
                        fetchStudentsTask.execute(selectedYear, selectedBranch);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedBranch = adapterView.getItemAtPosition(i).toString();

                    // Maps the displayed branch name to the code the server takes, so "Mechanical
                    // Engineering" becomes "me"; any other entry, including a placeholder, becomes
                    // empty.
                    if(selectedBranch.equals("Computer Science")){
                        selectedBranch = "cse";
                    }else if(selectedBranch.equals("Electronics Communication")){
                        selectedBranch = "ece";
                    }else if(selectedBranch.equals("Electrical Engineering")){
                        selectedBranch = "ee";
                    }else if(selectedBranch.equals("Mechanical Engineering")){
                        selectedBranch = "me";
                    }else if(selectedBranch.equals("Civil Engineering")){
                        selectedBranch = "ce";
                    }else{
                        selectedBranch = "";
                    }
                    if(!selectedYear.equals("")){
                        ListView studentListView = dialogView.findViewById(R.id.student_list_announc);
                        studentListView.setAdapter(null);

                        progressBar.setVisibility(View.VISIBLE);
                        FetchStudentsTask fetchStudentsTask = new FetchStudentsTask(context);
                        fetchStudentsTask.execute(selectedYear, selectedBranch);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        @Override
       public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Runs before onActivityCreated, so the spinners are found here and their listeners
            // are attached there. Each new dialog replaces the static dialogView and progressBar,
            // and the tasks then use the dialog built last.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.student_selector_for_announcment, null);
            yearSpinner = dialogView.findViewById(R.id.student_year_new);
            alertDialog.setView(dialogView).setTitle("Search Students");
            branchSpinner = dialogView.findViewById(R.id.student_branch_new);
            progressBar = dialogView.findViewById(R.id.progressBar_new_chat);
            searchDialog = alertDialog.create();
            return searchDialog;
        }
    }

    /**
     * Pulls inbox rows newer than the stored maximum id and merges them through
     * MainActivity.syncInbox. The source string names the caller ("Inbox", "individualMessage" or
     * "MyFirebaseMessagingService") and decides which screen's widgets are reset and which lists
     * are reloaded afterwards.
     */
    public static class FetchInboxTask extends AsyncTask<String, Void, String> {
        /**
         * The reply builds up here line by line; an AsyncTask can be executed only once, so it
         * starts empty.
         */
        public String response = "";
        public String source;
        public Context context;

        public FetchInboxTask(String source, Context context) {
            this.source = source;
            this.context = context;
        }

        @Override
        public String doInBackground(String... strings) {
            // Returned on IOException; onPostExecute takes the empty string to mean no connection.
            String text = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "get_inbox.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                // URLEncoder.encode throws NullPointerException on null, so both
                // settingsStore.getValue("9") and MainActivity.token must be set.
                String data = URLEncoder.encode("max_id_inbox", "UTF-8") + "="
                        + URLEncoder.encode(MainActivity.settingsStore.getValue("9"), "UTF-8") + "&" +
                        URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8") + "&";

                bufferedWriter.write(data);
                bufferedWriter.flush();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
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
                return text;
            }
        }

        @Override
        public void onPostExecute(String response) {
            // Widgets are reset before the reply is parsed, so they are freed even when the reply
            // is empty or invalid; the static widgets of the named screen must already be set.
            if (this.source.equals("Inbox")) {
                refreshLayout.setRefreshing(false);
            } else if (this.source.equals("individualMessage")) {
                individualMessage.messageInput.setEnabled(true);
                individualMessage.sendButton.setEnabled(true);
            individualMessage.refreshLayout.setRefreshing(false);
            }
            if (response.equals("")) {
                Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray inboxArray = jsonObject.getJSONArray("server_response");

                    // Sync runs for every source, and the reloads below then read the updated
                    // database.
                    MainActivity.syncInbox(inboxArray, context);
                    // For this source, both the conversation and the inbox lists are reloaded,
                    // even when no rows came back.
                    if(source.equals("MyFirebaseMessagingService")) {
                        individualMessage.loadMessages(context);
                        Inbox.loadInboxList(context);
                    }
                    // The two screen sources reload only their own list, and only when at least
                    // one row arrived.
                    if (inboxArray.length() > 0 && source.equals("Inbox")) {
                        Inbox.loadInboxList(context);
                    }
                    if (inboxArray.length() > 0 && source.equals("individualMessage")) {
                        individualMessage.loadMessages(context);
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is logged whole and shown as a toast.
                    MainActivity.appDatabase.logError(response, "Inbox123"+source);
                    Toast.makeText(context,response,Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    MainActivity.appDatabase.logError("GetInbox4 "+e.getMessage(), "Inbox"+source);
                    Toast.makeText(context,"Error1 "+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reloads from the local database each time the screen comes back to the foreground, so the
     * list reflects whatever was stored while another screen was in front.
     */
    public void onResume() {
        super.onResume();
       loadInboxList(this);
    }
}
