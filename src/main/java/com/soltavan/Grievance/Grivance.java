/*
 * Shows a list of grievances, lets the user post one publicly or privately, and opens a dialog
 * with the comments on a chosen grievance. The list is drawn only from the local inbox1 table:
 * loadGrievances rebuilds the adapter from it, and the two list tasks first write server data into
 * that table and then call it again. Views, the database helper and the context sit in static
 * fields assigned in onCreate and in the dialog's onCreateDialog, so the static nested tasks can
 * reach them, and each task needs the screen or dialog that assigns its fields to exist before it
 * finishes. Each request made here is a POST to a script under MainActivity.baseUrl that replies
 * with a JSON object, and an empty result stands for a failed request.
 */
package com.soltavan.Grievance;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.grievance.GrievanceAdapter;
import app.grievance.GrievanceItem;
import app.grievance.GrievanceSpinnerListener;
import app.grievance.InboxDatabase;
import app.upload.UploadTask;

import com.soltavan.Inbox.individualMessage;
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
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields are shared by every instance, so a Grivance created later overwrites them, and any
 * task still running then updates the newest screen.
 */
public class Grivance extends AppCompatActivity {
    public static ListView grievanceList, commentList;
    public static GrievanceAdapter listAdapter;
    public static EditText messageEdit, commentEdit;
    public static Button sendButton, sendCommentButton;
    /**
     * Starts empty, and onSendGrievance sends only when it equals "Public" or "Admin Only", so
     * with the initial value a send opens the spinner instead.
     */
    public String privacy = "";
    public static Spinner privacySpinner;
    public static InboxDatabase dbHelper;
    public static Context appContext;
    /**
     * Details of the grievance shown in GrievanceItemDialog. They must be set before the dialog is
     * created, because onCreateDialog copies them into its views, and GetCommentsTask and
     * onSendGrievanceComment use selectedGrievance without its first character as the grievance
     * id.
     */
    public static String selectedGrievance, grievanceMessage, supportCount, grievanceDate;
    public static SwipeRefreshLayout refreshLayout, commentRefreshLayout;
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grivance);
        fragmentManager = getSupportFragmentManager();
        refreshLayout = findViewById(R.id.grievance_refresh);
        grievanceList = findViewById(R.id.listitemmm);
        messageEdit = findViewById(R.id.editText3);
        sendButton = findViewById(R.id.button3);
        dbHelper = new InboxDatabase(Grivance.this);
        appContext = this;
        privacySpinner = findViewById(R.id.privacy_grievance_select);
        privacySpinner.setOnItemSelectedListener(new GrievanceSpinnerListener(Grivance.this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Cached rows are shown immediately; the grievance task then stores the server's rows, and
        // the count task, which runs after it, updates their counts and reloads the list.
        loadGrievances(this);
        // Only GetGrievanceCountTask.onPostExecute turns this spinner off; the grievance task
        // leaves it running.
        refreshLayout.setRefreshing(true);
        new GetGrievanceTask().execute(getIntent().getStringExtra("my_number"));
        new GetGrievanceCountTask().execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like Back, so it returns to whatever screen is underneath
                // rather than to a fixed parent.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Rebuilds the list from scratch on every call: each row of inbox1, highest id first, goes
     * into a new GrievanceAdapter that replaces the old one. It is static and uses only dbHelper
     * and grievanceList, so the tasks can call it after they change the table.
     */
    public static void loadGrievances(Context context) {
        ArrayList<GrievanceItem> items = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from inbox1 order by id desc", null);
        while (cursor.moveToNext()) {
            // Columns are read by position, so the table's column order must match the argument
            // order of GrievanceItem; the integer id in column 0 becomes a string, e.g. 17 becomes
            // "17".
            items.add(new GrievanceItem(Integer.toString(cursor.getInt(0)), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
        }
        cursor.close();
        listAdapter = new GrievanceAdapter(context, items);
        grievanceList.setAdapter(listAdapter);
    }

    /**
     * Re-enables the three controls that onSendGrievance disables, whatever the result, so a
     * failed send can be retried. Only the exact reply "Inserted Success" shows the toast and
     * clears the text; any other reply keeps the typed message. res must not be null, since equals
     * is called on it.
     */
    public static void showInsertResult(String res) {
        messageEdit.setEnabled(true);
        sendButton.setEnabled(true);
        privacySpinner.setEnabled(true);
        if (res.equals("Inserted Success")) {
            Toast.makeText(appContext, "Message sent", Toast.LENGTH_SHORT).show();
            messageEdit.setText("");
        }
    }

    public void onSendGrievance(View view) {
        // Only the exact empty string is rejected, so a message of only spaces passes this check
        // and is sent.
        if (!messageEdit.getText().toString().equals("")) {
            if (privacy.equals("Public")) {
                UploadTask sendGrievanceTask = new UploadTask(messageEdit.getText().toString(), this);
                sendGrievanceTask.execute();
            } else if (privacy.equals("Admin Only")) {
                // Private grievances go out as an ordinary message with this prefix rather than
                // through UploadTask.
                String message = "This message is sent through Grievance Box in private section: \n" + messageEdit.getText().toString();
                new individualMessage.SendMessageTask(message, "Grievance", "5550100000", this).execute();
            } else {
                // With no valid privacy choice the spinner is opened for the user, and the return
                // skips the disabling below because nothing was sent.
                privacySpinner.performClick();
                return;
            }
            // The inputs stay disabled until a result comes back; showInsertResult is the method
            // here that turns them on again.
            sendButton.setEnabled(false);
            messageEdit.setEnabled(false);
            privacySpinner.setEnabled(false);
        } else
            Toast.makeText(this, "Message length too small", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("StaticFieldLeak")
    public static class GetGrievanceTask extends AsyncTask<String, Void, String> {
        /**
         * Collects the reply across lines. AsyncTask allows only one execute per instance, so each
         * task begins with this empty.
         */
        public String responseBody = "";

        @Override
        public String doInBackground(String... voids) {
            String line;
            try {
                URL url = new URL(MainActivity.baseUrl + "get_grievance.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                InputStream inputStream = httpURLConnection.getInputStream();
                // ISO-8859-1 maps each byte to one char, and joining the lines drops the line
                // breaks, which JSON parsing does not need between tokens.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                while ((line = bufferedReader.readLine()) != null) {
                    responseBody += line;
                }
                bufferedReader.close();
                inputStream.close();
                return responseBody;
            } catch (Exception e) {
                return "";
            }

        }

        @Override
        public void onPostExecute(String response) {
            if (!response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("grievance");
                    // Server rows reach the screen only through the table: syncGrievances receives
                    // the array, then the list is rebuilt from inbox1.
                    MainActivity.syncGrievances(jsonArray, appContext);
                    loadGrievances(appContext);
                } catch (JSONException e) {
                    // A reply that is not JSON with a "grievance" array, such as a server error
                    // text, is logged and also shown raw to the user.
                    MainActivity.appDatabase.logError(response, "Grivance");
                    Toast.makeText(appContext, response, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    MainActivity.appDatabase.logError("UpdateGrievanceFromServer 4 " + e.getMessage(), "Grivance");
                    Toast.makeText(appContext, "Exception in Grievance" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(appContext , "No Internet" , Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Fetches per-grievance support and comment counts plus the ids this user has supported,
     * writes them into inbox1 and redraws the list. The request carries the user's token as
     * my_token.
     */
    public static class GetGrievanceCountTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... voids) {
            String s = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "get_grievance_count.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                // The body ends with "&", e.g. my_token=abc&, leaving an empty trailing field.
                String post_data = URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8") + "&";
                bufferedWriter.write(post_data);
                bufferedWriter.flush();

                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String response = "";
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }
                bufferedReader.close();
                outputStream.close();
                inputStream.close();
                return response;
            } catch (IOException e) {
                // an empty result means the request failed
            }
            return s;
        }

        @Override
        public void onPostExecute(String s) {
            // The main list's spinner stops here before any parsing, so it stops even when the
            // reply is empty or malformed.
            refreshLayout.setRefreshing(false);
            if (!s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray supportCounts = jsonObject.getJSONArray("sup_count");
                    for (int i = 0; i < supportCounts.length(); i++) {
                        JSONObject jo = supportCounts.getJSONObject(i);
                        String id = jo.getString("id");
                        String count = jo.getString("count");
                        // SQLiteOpenHelper keeps one open database, so fetching it inside the loop
                        // reuses the same connection. An id with no matching row updates nothing.
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("support_count", count);
                        db.update("inbox1", values, "ID = ?", new String[]{id});
                    }
                    // The three arrays are read in this order, so a reply missing "comment_count"
                    // throws after the support counts are already written and before supported ids
                    // are marked, and the catch then skips the redraw.
                    JSONArray commentCounts = jsonObject.getJSONArray("comment_count");
                    for (int i = 0; i < commentCounts.length(); i++) {
                        JSONObject jo = commentCounts.getJSONObject(i);
                        String id = jo.getString("id");
                        String count = jo.getString("count");
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("comment_count", count);
                        db.update("inbox1", values, "ID = ?", new String[]{id});
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("supported_id");
                    ArrayList<String> supportedIds = new ArrayList<>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jo = jsonArray.getJSONObject(j);
                        String id = jo.getString("message_id");
                        supportedIds.add(id);
                    }

                    // The collected message ids, which may be an empty list, go to dbHelper to
                    // mark which grievances this user supports.
                    dbHelper.markSupportedByMe(supportedIds);
                    loadGrievances(appContext);
                } catch (Exception e) {
                    MainActivity.appDatabase.logError("Exception in getting Grievance Support Count " + e.getMessage(), "Grievance01");
                }
            }
        }
    }


    /**
     * Needs the comment dialog to be built first, because commentEdit, sendCommentButton and
     * commentRefreshLayout are assigned only in GrievanceItemDialog.onCreateDialog. The comment
     * goes out through the UploadTask constructor that takes a grievance id, here
     * selectedGrievance without its first character, and the controls stay disabled after this
     * call.
     */
    public void onSendGrievanceComment(View view) {
        sendCommentButton.setEnabled(false);
        commentEdit.setEnabled(false);
        commentRefreshLayout.setRefreshing(true);
        new UploadTask(selectedGrievance.substring(1), commentEdit.getText().toString(), this).execute();

    }

    @SuppressLint("StaticFieldLeak")
    public static class GetCommentsTask extends AsyncTask<String, Void, String> {
        /**
         * Owned by this task instance; each load uses a new task, so the dialog shows only the
         * latest reply rather than appending it to earlier ones.
         */
        public ArrayList<Comment> comments = new ArrayList<>();

        @Override
        public String doInBackground(String... voids) {
            String json_str = "";
            try {

                URL url = new URL(MainActivity.baseUrl + "get_grievance_comment.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                // The id is read from the static field when the request is built, so the comments
                // fetched belong to whatever grievance is selected at that moment.
                String postData = URLEncoder.encode("grievance_id", "UTF-8") + "=" + URLEncoder.encode(selectedGrievance.substring(1), "UTF-8");
                bufferedWriter.write(postData);
                bufferedWriter.flush();
                InputStream inputStream = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String response = "";
                String line;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
                return response;

            } catch (Exception e) {
                // an empty result means the request failed
            }
            return json_str;
        }

        @Override
        public void onPostExecute(String s) {
            // The dialog's spinner stops before the reply is checked, so it also stops on failure.
            commentRefreshLayout.setRefreshing(false);
            if (!s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("server_response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Comment comment = new Comment(jo.getString("sender_name"), jo.getString("comments"), jo.getString("date"));
                        comments.add(comment);
                    }
                    // The adapter is set only after every entry has parsed; if one entry lacks a
                    // field, the exception skips this line and the dialog keeps its previous list.
                    commentList.setAdapter(new CommentAdapter());
                } catch (JSONException e) {
                    // Every failure path shows the same "No Internet" toast, malformed replies
                    // included; only the logged message tells them apart.
                    Toast.makeText(appContext , "No Internet" , Toast.LENGTH_SHORT).show();
                    MainActivity.appDatabase.logError("JSONException " + e.getMessage(), "GetCommentsFromGrievanceServer");

                } catch (Exception e) {
                    MainActivity.appDatabase.logError(e.getMessage(), "GetCommentsFromGrievanceServer");
                    Toast.makeText(appContext , "No Internet" , Toast.LENGTH_SHORT).show();
                }

            } else
                Toast.makeText(appContext , "No Internet" , Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Needs commentRefreshLayout, which is assigned when the dialog view is built in
            // onCreateDialog.
            commentRefreshLayout.setRefreshing(true);
        }

        /**
         * Inner, non-static class, so creating one needs an enclosing GetCommentsTask, as in
         * onPostExecute.
         */
        public class Comment {
            public String senderName;
            public String commentText;
            public String commentDate;

            public Comment(String senderName, String commentText, String commentDate) {
                this.senderName = senderName;
                this.commentText = commentText;
                this.commentDate = commentDate;
            }
        }

        /**
         * Non-static inner class, so it reads the comments list of the task that created it.
         */
        public class CommentAdapter extends BaseAdapter {
            @SuppressLint("ViewHolder")
            @Override
            public View getView(int i, View view, ViewGroup parent) {
                LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The recycled view argument is ignored, so each row is inflated afresh whenever
                // it is drawn.
                @SuppressLint("ViewHolder") View myView = layoutInflater.inflate(R.layout.mycustome_grievance_comments, null);
                TextView mySenderName = myView.findViewById(R.id.custom_grievance_sender_name);
                TextView mySenderComment = myView.findViewById(R.id.grievance_comment_comment);
                TextView mySenderDate = myView.findViewById(R.id.grievance_comment_date);
                Comment comment = comments.get(i);
                // An empty sender name is shown as "Anonymous :"; any other name is shown
                // unchanged, without the colon.
                mySenderName.setText((comment.senderName.equals("")) ? "Anonymous :" : comment.senderName);
                mySenderComment.setText(comment.commentText);
                mySenderDate.setText(comment.commentDate);
                return myView;
            }

            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public Object getItem(int i) {
                return comments.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The position is used as the id, since a Comment carries no id of its own.
                return i;
            }

        }
    }

    /**
     * Shows the selected grievance's text, support count and date together with a comment list and
     * input, and starts loading the comments once it is built.
     */
    public static class GrievanceItemDialog extends AppCompatDialogFragment {


        @NotNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            new AppCompatDialog(getContext(), getTheme());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // getActivity() is null when the fragment is not attached, and requireNonNull then
            // throws a NullPointerException here instead of later.
            View dialogView = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.mycustom_grievance_item_click, null);
            TextView textView = dialogView.findViewById(R.id.grievance_click_message);
            TextView supportView = dialogView.findViewById(R.id.grievance_click_count);
            TextView dateView = dialogView.findViewById(R.id.grievance_click_date);
            // These static fields are assigned here and used by GetCommentsTask and
            // onSendGrievanceComment, so opening the dialog again points them at the new dialog's
            // views.
            commentList = dialogView.findViewById(R.id.grievance_click_listView);
            commentEdit = dialogView.findViewById(R.id.grievance_item_comment_edit);
            sendCommentButton = dialogView.findViewById(R.id.send_comment);
            commentRefreshLayout = dialogView.findViewById(R.id.grievance_item_swipe_refresh);
            textView.setText(grievanceMessage);
            // For example, a supportCount of "3" shows "3 Supported", and a null one shows "null
            // Supported".
            supportView.setText(supportCount + " Supported");
            dateView.setText(grievanceDate);
            alertDialog.setView(dialogView).setTitle(selectedGrievance);
            return alertDialog.create();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            new GetCommentsTask().execute();
        }
    }
}
