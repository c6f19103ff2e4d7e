/*
 * Confirms the room choices and submits them. onCreate lists the space-separated room_numbers
 * extra. Each proceed click starts a ChoiceFillTask, which shows a loading dialog and posts the
 * roll number, semester, choice string and token; on a reply of exactly 'Done' it opens Congrats
 * in a fresh task. Any other reply is shown as a toast, and the static progressDialog is dismissed
 * when the reply is handled.
 */
package com.soltavan.Hostel;

import androidx.appcompat.app.AppCompatActivity;
import app.upload.LoadingDialogFragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class step3 extends AppCompatActivity {
    /**
     * Static, so it is shared by every step3 instance; ChoiceFillTask.onPostExecute dismisses
     * whatever it points to.
     */
    public static Dialog progressDialog;

    /**
     * The up arrow acts as Back; other items return false.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
        }
        return false;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView(R.layout.step3);

        ListView listView = (ListView) findViewById (R.id.step3_list);

        List<Integer> room_nums = new ArrayList<Integer>();

        // Each space-separated token must be an integer or parseInt throws; for example '101 104'
        // lists 101 and 104.
        String [] choice = getIntent ().getStringExtra ("room_numbers").split(" ");

        for (int i = 0; i < choice.length; i++) {
            room_nums.add (Integer.parseInt (choice[i]));
        }

        listView.setAdapter (new ArrayAdapter<> (getApplicationContext (), R.layout.listview_textview, room_nums));

        Button proceedBtn = (Button) findViewById (R.id.step3_proceed);

        proceedBtn.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Each click builds a new task, so a second click sends the choice again;
                // params[0] is the semester and params[1] the room string.
                new ChoiceFillTask ().execute (getIntent ().getStringExtra ("semester"), getIntent ().getStringExtra ("room_numbers"));
            }
        });

        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
    }
    /**
     * Posts the choice off the main thread and acts on the plain-text reply on the main thread.
     */
    public class ChoiceFillTask extends AsyncTask <String, Void, Void> {
        /**
         * Stays empty if the request throws before any line is read, which onPostExecute reports
         * as 'No Internet'.
         */
        public String responseBody = "";
        @Override
        public Void doInBackground(String... params) {
            try {
                URL url = new URL (MainActivity.baseUrl + "Hostel/choiceFill.php");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                BufferedWriter os = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));


                // Form-urlencoded body with each name and value UTF-8 percent-encoded, so the
                // spaces in the room string survive.
                String data = URLEncoder.encode("roll", "UTF-8") + "=" + URLEncoder.encode(MainActivity.rollNumber, "UTF-8") + "&"
                        + URLEncoder.encode("semester", "UTF-8") + "=" + URLEncoder.encode (params[0], "UTF-8") + "&"
                        + URLEncoder.encode("choice", "UTF-8") + "=" + URLEncoder.encode (params[1], "UTF-8") + "&"
                        + URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");

                os.write(data);

                os.flush();

                // Getting the input stream completes the request; an HTTP error status throws
                // IOException here.
                InputStream in = con.getInputStream();
                BufferedReader reader = new BufferedReader (new InputStreamReader (in, "iso-8859-1"));

                String line;
                // readLine drops line breaks, so a reply of 'Done' followed by a newline still
                // equals 'Done' below.
                while ((line = reader.readLine()) != null) {
                    responseBody += line;
                }
                reader.close();
                os.close();
                in.close();
                con.disconnect();
            } catch (IOException e) {
                MainActivity.appDatabase.logError(e.getMessage(), "123988s88");
            }
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (responseBody.equals("")) {
                Toast.makeText(
                        getApplicationContext(),
                        "No Internet",
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                // This is an exact, case-sensitive match on the whole body.
                if (responseBody.equals ("Done")) {
                    Intent congrats = new Intent(
                            getApplicationContext(),
                            Congrats.class
                    );
                    congrats.putExtra("title", "Congrats!!! response saved");
                    // These come from step3's own intent via the outer activity. Congrats lists
                    // every room of this string.
                    congrats.putExtra("choice", getIntent ().getStringExtra ("room_numbers"));
                    congrats.putExtra("semester", getIntent ().getStringExtra ("semester"));
                    // The literal 'Today' is shown as the submission date rather than a date from
                    // the reply.
                    congrats.putExtra("date_submitted", "Today");
                    congrats.putExtra("hostel_name", getIntent ().getStringExtra ("hostel_name"));
                    // NEW_TASK with CLEAR_TASK finishes the existing task's activities, so Back
                    // from Congrats does not return to step1, step2 or step3.
                    congrats.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(congrats);
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            responseBody,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        }

        /**
         * The loading dialog appears when the task is constructed, before execute.
         */
        public ChoiceFillTask() {
            new LoadingDialogFragment("Please Wait", "Hostel.step3").show (getSupportFragmentManager(), "");
        }
    }
}
