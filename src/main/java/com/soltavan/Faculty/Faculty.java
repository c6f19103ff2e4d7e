/*
 * Lists the faculty of one branch and lets the user call, e-mail or message a chosen member.
 * onCreate shows the cached branches, then FacultyTask fetches the server list. Its result saves
 * each row through FacultyDatabase, reloads the spinner and list, and starts one PictureTask per
 * row that has no stored photo; each finished photo reloads the list again. The static fields join
 * the dialog to onMessageInserted: CallEmailDialog sets messageInput, sendButton and
 * callEmailDialog, and onMessageInserted uses them, so it works only after the dialog has been
 * created.
 */
package com.soltavan.Faculty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.faculty.BranchSelectListener;
import app.faculty.FacultyDatabase;
import app.faculty.FacultyEntry;
import app.faculty.FacultyItemClickListener;

import com.soltavan.Inbox.individualMessage;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Faculty directory: a branch spinner over the cached branches and that branch's faculty, fetched
 * from the server into FacultyDatabase with their photos. A tap opens CallEmailDialog for the
 * entry copied into the selected fields.
 */
public class Faculty extends AppCompatActivity {
    public static FacultyDatabase database;
    /**
     * Static handle for onMessageInserted's toasts; set in onCreate.
     */
    public static Faculty instance;
    public static Dialog callEmailDialog;
    public static EditText messageInput;
    public static Button sendButton;

    public ListView facultyList;
    public Spinner branchSpinner;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Branch whose faculty loadFaculty lists; it starts empty.
     */
    public String selectedBranch = "";
    /**
     * CallEmailDialog's buttons read these when tapped, not when the dialog is built, so they must
     * hold the chosen entry by then.
     */
    public String selectedMobile, selectedEmail, selectedName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);
        instance = this;
        database = new FacultyDatabase(this);
        facultyList = findViewById(R.id.faculty_list);
        branchSpinner = findViewById(R.id.faculty_branch);
        refreshLayout = findViewById(R.id.faculty_refresh);
        facultyList.setOnItemClickListener(new FacultyItemClickListener(this));
        branchSpinner.setOnItemSelectedListener(new BranchSelectListener(this));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new FacultyTask().execute();
            }
        });
        // Cached branches show at once; the fetch below reloads them when it returns.
        loadBranches();
        // The indicator runs until FacultyTask's onPostExecute turns it off.
        refreshLayout.setRefreshing(true);
        new FacultyTask().execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The spinner follows getBranches' order, as BranchSelectListener expects; the chosen
     * position is kept across reloads.
     */
    public void loadBranches() {
        // Read before the new adapter is set, so the choice can be restored afterwards.
        int position = branchSpinner.getSelectedItemPosition();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, database.getBranches());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(adapter);
        // Position 0 needs no restore and -1 means nothing was selected. A position past the new
        // count, e.g. 5 when only 3 branches remain, is dropped and the first branch stays.
        if (position > 0 && position < adapter.getCount())
            branchSpinner.setSelection(position);
    }

    public void loadFaculty() {
        ArrayList<FacultyEntry> entries = new ArrayList<>();
        // Bound to selectedBranch as a parameter and sorted by name; the columns below are read by
        // index in select order.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "select name, mobile, email, pic_url_server, pic_address from faculty where branch = ? order by name",
                new String[]{selectedBranch});
        while (cursor.moveToNext())
            entries.add(new FacultyEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), ""));
        cursor.close();
        // A new adapter on every call, so each reload rebuilds the visible list from the database.
        facultyList.setAdapter(new FacultyAdapter(this, entries));
    }

    /**
     * Result of the six-argument individualMessage.SendMessageTask started from the dialog.
     */
    public static void onMessageInserted(String result) {
        // Re-enabled for any result so the user can retry or edit.
        messageInput.setEnabled(true);
        sendButton.setEnabled(true);
        // Only this exact reply counts as sent. On success the text is cleared and the dialog
        // closed; otherwise the dialog stays open with the message kept.
        if (result.equals("Inserted Success")) {
            Toast.makeText(instance, "Message sent", Toast.LENGTH_SHORT).show();
            messageInput.setText("");
            callEmailDialog.dismiss();
        } else
            Toast.makeText(instance, "Message not sent", Toast.LENGTH_SHORT).show();
    }

    /**
     * Backs the faculty ListView; each item id is its list position.
     */
    public static class FacultyAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<FacultyEntry> entries;

        public FacultyAdapter(Context context, ArrayList<FacultyEntry> entries) {
            this.context = context;
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.mycustom_faculty_list, null);
            // A row shows name and e-mail only; the mobile is not displayed.
            FacultyEntry entry = entries.get(position);
            ((TextView) view.findViewById(R.id.faculty_item_name)).setText(entry.name);
            ((TextView) view.findViewById(R.id.faculty_item_email)).setText(entry.email);
            ImageView picture = view.findViewById(R.id.faculty_item_pic);
            // No cached photo, or one that does not decode, keeps the default picture.
            Bitmap photo = entry.picAddress == null || entry.picAddress.equals("") ? null : BitmapFactory.decodeFile(entry.picAddress);
            if (photo != null)
                picture.setImageBitmap(photo);
            else
                picture.setImageResource(R.drawable.def_pic);
            return view;
        }
    }

    /**
     * Fetches the faculty list, stores it, then downloads each photo not cached yet.
     */
    public class FacultyTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            // Sends the app token as my_token; onPostExecute treats an empty reply as no
            // connection.
            return MainActivity.post(MainActivity.baseUrl + "get_faculty.php", "my_token", MainActivity.token);
        }

        @Override
        public void onPostExecute(String s) {
            // Stopped first so the indicator ends on every path, including the early return and a
            // parse error.
            refreshLayout.setRefreshing(false);
            if (s.equals("")) {
                Toast.makeText(Faculty.this, "No Internet", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONArray faculty = new JSONObject(s).getJSONArray("server_response");
                for (int i = 0; i < faculty.length(); i++) {
                    JSONObject jo = faculty.getJSONObject(i);
                    // A missing key throws and skips the rest, including the reloads and photo
                    // downloads; rows saved before it stay saved.
                    database.saveFaculty(jo.getString("name"), jo.getString("mobile"), jo.getString("email"),
                            jo.getString("pic_url"), jo.getString("branch"));
                }
                // Branches reload before the list, so the spinner shows any branch the server just
                // added.
                loadBranches();
                loadFaculty();
                // Finds rows that have a server photo URL but no stored file path; each gets its
                // own PictureTask keyed by mobile.
                Cursor cursor = database.getReadableDatabase().rawQuery(
                        "select mobile, pic_url_server from faculty where pic_address = ? and pic_url_server != ?",
                        new String[]{"", ""});
                while (cursor.moveToNext())
                    new PictureTask(cursor.getString(0)).execute(cursor.getString(1));
                cursor.close();
            } catch (Exception e) {
                // The raw reply is logged with the error to show what failed to parse.
                MainActivity.appDatabase.logError("FacultyTask " + e.getMessage() + " " + s, "Faculty");
            }
        }
    }

    /**
     * Saves one photo in the app's files and records its path for that mobile.
     */
    public class PictureTask extends AsyncTask<String, Void, String> {
        public String mobile;

        public PictureTask(String mobile) {
            this.mobile = mobile;
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // The name uses only the mobile's digits, so "98765 43210" gives
                // faculty_9876543210.jpg, and a new photo for the same number overwrites the old
                // file.
                File file = new File(getFilesDir(), "faculty_" + mobile.replaceAll("[^0-9]", "") + ".jpg");
                MainActivity.download(strings[0], file);
                return file.getPath();
            } catch (Exception e) {
                // On failure the row keeps no path, so the next FacultyTask starts a download for
                // it again.
                return "";
            }
        }

        @Override
        public void onPostExecute(String path) {
            if (!path.equals("")) {
                database.updatePicAddress(mobile, path);
                // Reloads the whole list for each finished photo, so N downloads cause N reloads.
                loadFaculty();
            }
        }
    }

    /**
     * Call, e-mail or message the selected faculty member.
     */
    public static class CallEmailDialog extends AppCompatDialogFragment {
        public String name;

        /**
         * name is used only as the dialog title.
         */
        public CallEmailDialog(String name) {
            this.name = name;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Casts the host to Faculty; its selected fields supply the number, address and
            // recipient.
            final Faculty faculty = (Faculty) getActivity();
            View view = faculty.getLayoutInflater().inflate(R.layout.faculty_call_email_dialog, null);
            // Stored in Faculty's statics so onMessageInserted can re-enable and clear them.
            messageInput = view.findViewById(R.id.faculty_dialog_message);
            sendButton = view.findViewById(R.id.faculty_dialog_send);
            view.findViewById(R.id.faculty_dialog_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Numbers are dialled with a +91 prefix. Without CALL_PHONE the tap only asks
                    // for it with request code 1, and no call is placed until a later tap after
                    // the grant.
                    if (ContextCompat.checkSelfPermission(faculty, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+91" + faculty.selectedMobile)));
                    else
                        ActivityCompat.requestPermissions(faculty, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            });
            view.findViewById(R.id.faculty_dialog_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                    // e-mail.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + faculty.selectedEmail));
                    startActivity(Intent.createChooser(intent, "Send E-mail"));
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = messageInput.getText().toString().trim();
                    // Trimmed first, so text of only spaces counts as empty.
                    if (message.equals("")) {
                        Toast.makeText(faculty, "Message length too small", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // onMessageInserted enables them again.
                    messageInput.setEnabled(false);
                    sendButton.setEnabled(false);
                    // The recipient is the selected member's name and mobile; the last two
                    // arguments are empty for this caller.
                    new individualMessage.SendMessageTask(message, faculty.selectedName, faculty.selectedMobile, faculty, "", "").execute();
                }
            });
            // Saved statically so onMessageInserted can dismiss it after a successful send.
            callEmailDialog = new AlertDialog.Builder(faculty).setView(view).setTitle(name).create();
            return callEmailDialog;
        }
    }
}
