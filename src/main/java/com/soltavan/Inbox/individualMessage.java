/*
 * Shows one conversation from the local database and sends new messages to the server. The contact
 * is fixed in onCreate from the "name" and "number" extras. The list, input, send button and
 * refresh spinner are static, so Inbox.FetchInboxTask and SendMessageTask can reset them from
 * onPostExecute. Sending disables the input and posts the message together with the stored maximum
 * inbox id; a non-empty server_response array is merged through MainActivity.syncInbox and the
 * list is reloaded. SendMessageTask also reports results to the Grivance and Faculty screens,
 * depending on which constructor built it.
 */
package com.soltavan.Inbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.messaging.MessageAdapter;

import com.soltavan.Faculty.Faculty;
import com.soltavan.Grievance.Grivance;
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

public class individualMessage extends AppCompatActivity {

    public static ListView messageList;
    public static Button sendButton;
    public static EditText messageInput;
    /**
     * Set from the "number" extra in onCreate; loadMessages reads messages for this number, so it
     * belongs to the conversation opened last.
     */
    public static String contactNumber;
    public static SwipeRefreshLayout refreshLayout;

    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            case R.id.refresh_btn:
                // The toolbar refresh shows the spinner and runs an inbox fetch whose
                // "individualMessage" source re-enables the input and stops the spinner when it
                // finishes.
                refreshLayout.setRefreshing(true);
                Inbox.FetchInboxTask fetchInboxTask = new Inbox.FetchInboxTask("individualMessage", this);
                fetchInboxTask.execute();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Reloads this contact's messages from the database into the list; any error is logged and the
     * old list stays.
     */
    public static void loadMessages(Context context) {
        try {
            final ArrayList messages =MainActivity.appDatabase.getInboxMessages(contactNumber);
            MessageAdapter messageAdapter = new MessageAdapter(context, messages, "IndividualMessage");
            // The scroll is posted to the current thread's queue, so it runs after setAdapter
            // below has installed the new rows, and it moves toward the newest message.
            new Handler().post(new Runnable() {
                public void run() {
                    individualMessage.messageList.smoothScrollToPosition(messages.size());
                }
            });
            messageList.setAdapter(messageAdapter);
        } catch (Exception e) {
            MainActivity.appDatabase.logError("UpdateListView "+e.getMessage(), "individualMessage001");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_message);
        // The title is the contact's name from the launching intent.
        setTitle(getIntent().getStringExtra("name"));
        sendButton = findViewById(R.id.individual_send);
        messageInput = findViewById(R.id.edit_message);
        refreshLayout = findViewById(R.id.individualrefreshing);
        contactNumber = getIntent().getStringExtra("number");
        messageList = findViewById(R.id.message_individual);
        loadMessages(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds the refresh_btn item that onOptionsItemSelected handles.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Locks the input and button and shows the spinner until SendMessageTask.onPostExecute
     * restores them; the empty last argument selects the five-argument constructor, which sets
     * source to "individualMessage".
     */
    public void onSendMessage(View view) {
        messageInput.setEnabled(false);
        sendButton.setEnabled(false);
        refreshLayout.setRefreshing(true);
        SendMessageTask sendMessageTask = new SendMessageTask(messageInput.getText().toString(), getIntent().getStringExtra("name"), getIntent().getStringExtra("number"), this, "");
        sendMessageTask.execute();
    }

    /**
     * Posts one message and merges the reply's new inbox rows. source decides which screen hears
     * the result: this conversation screen, Grivance.showInsertResult or
     * Faculty.onMessageInserted, where "Inserted Success" means sent and an empty string means
     * failed.
     */
    public static class SendMessageTask extends AsyncTask<String, Void, String> {
        public String message;
        public String response = "";
        public String source;
        public Context context;
        public String toNumber;
        public String toName;

        /**
         * The overload, not the string arguments, sets source: six arguments give "Faculty", five
         * give "individualMessage" and four give "Grivance".
         */
        public SendMessageTask (String message, String toName, String toNumber, Context context, String source, String source2) {
            this.message = message;
            this.toName = toName;
            this.toNumber = toNumber;
            this.source = "Faculty";
            this.context = context;
        }

        public SendMessageTask (String message, String toName, String toNumber, Context context, String source) {
            this.message = message;
            this.toName = toName;
            this.toNumber = toNumber;
            this.source = "individualMessage";
            this.context = context;
        }

        public SendMessageTask (String message, String toName, String toNumber, Context context) {
            this.message = message;
            this.toName = toName;
            this.toNumber = toNumber;
            this.source = "Grivance";
            this.context = context;
        }

        @Override
        public String doInBackground(String... strings) {
            String text = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "send_message.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                // All five values must be non-null for URLEncoder.encode; the stored setting "9"
                // goes out as max_id_inbox, as in Inbox.FetchInboxTask.
                String data = URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8") + "&" +
                        URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8") + "&" +
                        URLEncoder.encode("to_name", "UTF-8") + "=" + URLEncoder.encode(toName, "UTF-8") + "&" +
                        URLEncoder.encode("to_number", "UTF-8") + "=" + URLEncoder.encode(toNumber, "UTF-8") + "&" +
                        URLEncoder.encode("max_id_inbox", "UTF-8") + "=" + URLEncoder.encode(MainActivity.settingsStore.getValue("9"), "UTF-8");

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

            // Empty means the request failed; the calling screen is freed, or told of the failure
            // with an empty result.
            if (response.equals("")) {
                Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
                if (source.equals("individualMessage")) {
                    individualMessage.refreshLayout.setRefreshing(false);
                    individualMessage.messageInput.setEnabled(true);
                    individualMessage.sendButton.setEnabled(true);
                }else if (source.equals("Grivance")) {
                    Grivance.showInsertResult("");
                }else if (source.equals("Faculty")) {
                    Faculty.onMessageInserted("");
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray inboxArray = jsonObject.getJSONArray("server_response");
                    // A non-empty server_response array counts as sent: the rows are merged, the
                    // conversation screen clears its input and reloads, and the method returns
                    // early.
                    if (inboxArray.length() > 0) {
                        MainActivity.syncInbox(inboxArray, context);
                        if (source.equals("individualMessage")) {
                            individualMessage.refreshLayout.setRefreshing(false);
                            individualMessage.messageInput.setEnabled(true);
                            individualMessage.sendButton.setEnabled(true);
                            individualMessage.messageInput.setText("");
                            individualMessage.loadMessages(context);
                        }else if (source.equals("Grivance")) {
                            Grivance.showInsertResult("Inserted Success");
                        }else if (source.equals("Faculty")) {
                            Faculty.onMessageInserted("Inserted Success");
                        }
                        return;
                    }
                    // An empty array counts as a failure: the conversation screen logs the reply
                    // and toasts its first ten characters, and the other screens get an empty
                    // result.
                    if (source.equals("individualMessage")) {
                        individualMessage.refreshLayout.setRefreshing(false);
                        individualMessage.messageInput.setEnabled(true);
                        individualMessage.sendButton.setEnabled(true);
                        MainActivity.appDatabase.logError("SendingMessage " + response, "individualMessage003");
                        Toast.makeText(context, response.substring(0, 10), Toast.LENGTH_SHORT).show();
                    } else if (source.equals("Grivance")) {
                        Grivance.showInsertResult("");
                    } else if (source.equals("Faculty")) {
                        Faculty.onMessageInserted("");
                    }
                } catch (JSONException e) {
                    MainActivity.appDatabase.logError(response, "Individual Message send_message");
                    // A reply that is not JSON is handled as no reply, so the sending screen is freed.
                    onPostExecute("");
                }
            }
        }
    }
}
