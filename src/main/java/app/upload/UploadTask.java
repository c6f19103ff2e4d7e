/*
 * Posts a user message to a server in the background and reports the reply on the UI thread. Each
 * constructor fixes an action: a new grievance, a comment on a grievance, or a suggestion. That
 * action picks the endpoint and the form fields in doInBackground, and the UI updates in
 * onPostExecute. Each request is a URL-encoded form carrying the message and the shared
 * MainActivity.token. The reply body comes back as one string, and an empty string stands for any
 * failure.
 */
package app.upload;

import android.os.AsyncTask;
import android.widget.Toast;

import com.soltavan.ExtraItems.Developers;
import com.soltavan.Grievance.Grivance;
import com.soltavan.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadTask extends AsyncTask {
    //1.Grievance
    //2.Suggestion Box
    //3.Grievance reply
    public String message;
    /**
     * Set by both grievance constructors; onPostExecute uses it as the toast context and to read
     * the my_number extra.
     */
    public Grivance grievanceActivity;
    public Developers developers;
    public String grievanceId;
    public String action;
    /**
     * Reply lines are appended with no separator, so a reply of several lines becomes one unbroken
     * string.
     */
    public String response = "";

    public UploadTask(String message, Grivance grievanceActivity) {
        this.message = message;
        this.grievanceActivity = grievanceActivity;
        this.action = "grievance";
    }

    public UploadTask(String grievanceId, String message, Grivance grievanceActivity) {
        this.message = message;
        this.grievanceId = grievanceId;
        this.grievanceActivity = grievanceActivity;
        this.action = "grievanceComment";
    }

    public UploadTask(String message, String sender, Developers developers) {
        this.message = message;
        this.developers = developers;
        this.action = "suggestion_box";
    }

    @Override
    public Object doInBackground(Object[] objs) {
        URL url = null;
        try {
            if (action.equals("grievance")) {
                url = new URL(MainActivity.baseUrl + "upload_grievance_new.php");
            } else if (action.equals("suggestion_box")) {
                // The suggestion.url system property overrides this address; without it the
                // built-in default is used.
                url = new URL(System.getProperty("suggestion.url", "https://college-portal.example/suggestion.php"));
            } else if (action.equals("grievanceComment")) {
                url = new URL(MainActivity.baseUrl + "upload_grievance_comment.php");
            }

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));

            String data = "";
            if (action.equals("grievance")) {
                // Example: token abc and message "hi there" give
                // my_token=abc&messagedata=hi+there; URLEncoder turns spaces into + and escapes &
                // and =.
                data = URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");
                data += "&" + URLEncoder.encode("messagedata", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");

            } else if (action.equals("suggestion_box")) {
                data = URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");

                data += "&" + URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");
            } else if (action.equals("grievanceComment")) {
                // For example, grievance_id 7, message "ok" and token abc give
                // grievance_id=7&comments=ok&my_token=abc.
                data = URLEncoder.encode("grievance_id", "UTF-8") + "=" + URLEncoder.encode(grievanceId, "UTF-8");
                data += "&" + URLEncoder.encode("comments", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");

                data += "&" + URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");
            }


            writer.write(data);
            writer.flush();


            // Flushing first puts the body on the wire; getInputStream then waits for the reply
            // and throws on a status of 400 or above, which lands in the catch.
            InputStream is = conn.getInputStream();

            // ISO-8859-1 maps each byte to one char, and the reply texts compared below are plain
            // ASCII, which it decodes unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));

            String line;
            while ((line = reader.readLine()) != null) {

                response += line;
            }

            reader.close();
            writer.close();
            os.close();
            is.close();

            return response;
        } catch (Exception e) {
            MainActivity.appDatabase.logError(e.getMessage(), "UploadMessage");
            // A failure comes back as an empty reply, which onPostExecute reports as not sent.
            return "";
        }
    }

    @Override
    public void onPostExecute(Object resp) {
        String getResponse = (String) resp;
        if (action.equals("grievance")) {
            // The inputs are re-enabled first, whatever the outcome.
            Grivance.messageEdit.setEnabled(true);
            Grivance.sendButton.setEnabled(true);
            Grivance.privacySpinner.setEnabled(true);

            // An empty reply covers both a failed request and an empty server body; both are
            // reported as No Internet.
            if (getResponse.equals("")) {
                Toast.makeText(grievanceActivity, "No Internet", Toast.LENGTH_SHORT).show();
            } else if (getResponse.equals("Message Sent")) {
                Grivance.messageEdit.setText("");
                Toast.makeText(grievanceActivity, getResponse, Toast.LENGTH_SHORT).show();
                String myNumber = grievanceActivity.getIntent().getStringExtra("my_number");
                // After a successful send, the grievance list is reloaded for the number passed to
                // the activity in its my_number extra.
                new Grivance.GetGrievanceTask().execute(myNumber);
            } else {
                MainActivity.appDatabase.logError("getResponse " + getResponse, "Grievance");
                Toast.makeText(grievanceActivity, getResponse, Toast.LENGTH_SHORT).show();
                // Any other reply is logged and shown, and then the grievance screen closes.
                grievanceActivity.finish();
            }
        } else if (action.equals("suggestion_box")) {
            developers.refreshLayout.setRefreshing(false);
            developers.suggestionInput.setEnabled(true);
            developers.submitButton.setEnabled(true);
            // Any non-empty reply counts as sent: it becomes the toast text and the input is
            // cleared.
            if (getResponse.equals("")) {
                Toast.makeText(developers, "Message not sent", Toast.LENGTH_SHORT).show();
            } else {
                MainActivity.appDatabase.logError(" 01", "Developers");

                Toast.makeText(developers, getResponse, Toast.LENGTH_SHORT).show();
                developers.suggestionInput.setText("");

            }
        } else if (action.equals("grievanceComment")) {

            // On failure the refresh indicator is stopped and the comment inputs are re-enabled.
            if (getResponse.equals("Comment added")) {
                // Only the exact text "Comment added" counts as success; the comment list is then
                // reloaded with GetCommentsTask.
                Grivance.commentEdit.setText("");
                Grivance.sendCommentButton.setEnabled(true);
                Grivance.commentEdit.setEnabled(true);
                new Grivance.GetCommentsTask().execute();
            } else {
                if (getResponse.equals("")) {
                    // An empty reply is shown as No Internet; any other text is shown just as the
                    // server sent it.
                    getResponse = "No Internet";
                }
                Toast.makeText(grievanceActivity, getResponse, Toast.LENGTH_SHORT).show();

                Grivance.sendCommentButton.setEnabled(true);
                Grivance.commentEdit.setEnabled(true);
                Grivance.commentRefreshLayout.setRefreshing(false);
            }
        }
    }
}
