/*
 * Signs a student up with a college. LoginTask fills the college spinner with parallel name and
 * code lists, the spinner listeners act on choices, onSendCode checks the form and asks
 * PhoneSignIn to text a code, and onVerify turns the typed code into a credential for
 * signInWithCredential. A successful sign-in requests an ID token whose listener leads on to
 * RegisterTask. The screen is reached through static fields because the tasks are static classes
 * and the listeners are separate classes.
 */
package com.soltavan;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.login.BoardTempDbHelper;
import app.login.BranchSelectListener;
import app.login.CollegeSelectListener;
import app.login.StudentYearSelectListener;
import app.login.UploadResultListener;
import app.login.UserPreferences;
import app.login.VerificationCallback;
import app.messaging.MessageDatabase;
import app.upload.LoadingDialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneSignIn;
import com.soltavan.Payments.FeePayment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration: college, name, roll, branch, year and a mobile number verified by an SMS code.
 * After sign-in, UploadResultListener saves the profile and starts RegisterTask, which gets the
 * app token from the college server and opens MainActivity. Views are static so the listeners
 * and tasks can reach them.
 */
public class LoginForStudent extends AppCompatActivity {
    /**
     * Dismissed by signInWithCredential's failure path and by RegisterTask, so it must be set
     * before either runs.
     */
    public static Dialog progressDialog;
    /**
     * The chosen college's code ("" for none); the college's base URL is built on it.
     */
    public static String collegeCode = "";
    /**
     * Parallel to the spinner's names: the code for spinner position i is collegeCodes.get(i).
     */
    public static List<String> collegeCodes = new ArrayList<>();
    public static ArrayAdapter<String> collegeAdapter;
    public static SwipeRefreshLayout refreshLayout;
    public static EditText nameInput, rollInput, institutionInput, otpInput;
    public static TextView statusText;
    public static UserPreferences preferences;
    public static LoginForStudent instance;

    /**
     * branch and studySession stay null until set; onSendCode refuses to continue while they are
     * null.
     */
    public String branch, studySession, mobileNumber, userId, verificationId;
    public EditText mobileInput;
    public Button sendCodeButton, verifyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_for_student);
        instance = this;
        preferences = new UserPreferences(this);
        // Creates the shared database and settings store when MainActivity has not, so the tasks'
        // logError and setValue calls have a target when this screen opens first.
        if (MainActivity.appDatabase == null) {
            MainActivity.appDatabase = new MessageDatabase(this);
            MainActivity.settingsStore = new BoardTempDbHelper(this);
        }
        refreshLayout = findViewById(R.id.login_refresh);
        nameInput = findViewById(R.id.login_name);
        rollInput = findViewById(R.id.login_roll);
        institutionInput = findViewById(R.id.login_institution);
        mobileInput = findViewById(R.id.login_mobile);
        otpInput = findViewById(R.id.login_otp);
        statusText = findViewById(R.id.login_status);
        sendCodeButton = findViewById(R.id.login_send_code);
        verifyButton = findViewById(R.id.login_verify);

        // New lists on each creation; LoginTask fills them when the portal replies.
        collegeCodes = new ArrayList<>();
        collegeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        collegeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner collegeSpinner = findViewById(R.id.login_college);
        collegeSpinner.setAdapter(collegeAdapter);
        collegeSpinner.setOnItemSelectedListener(new CollegeSelectListener(this));
        ((Spinner) findViewById(R.id.login_branch)).setOnItemSelectedListener(new BranchSelectListener(this));
        ((Spinner) findViewById(R.id.login_year)).setOnItemSelectedListener(new StudentYearSelectListener(this));

        // The code field and verify open only once a code is sent (VerificationCallback).
        otpInput.setEnabled(false);
        verifyButton.setEnabled(false);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the college list.
                new LoginTask("LoginForStudent").execute();
            }
        });
        // The indicator runs until LoginTask's result arrives.
        refreshLayout.setRefreshing(true);
        new LoginTask("LoginForStudent").execute();
    }

    public void onSendCode(View view) {
        // Trimmed, so spaces around the number do not fail the 10-digit check.
        mobileNumber = mobileInput.getText().toString().trim();
        String message = null;
        // Checks run in form order and only the first failure is shown: with a college chosen, the
        // name blank and the mobile short, only "Enter your name" appears.
        if (collegeCode.equals(""))
            message = "Select your college";
        else if (nameInput.getText().toString().trim().equals(""))
            message = "Enter your name";
        else if (rollInput.getText().toString().trim().equals(""))
            message = "Enter your roll number";
        else if (branch == null || branch.equals("Select Branch"))
            message = "Select your branch";
        else if (studySession == null || studySession.equals("Select Year"))
            message = "Select your year";
        else if (!mobileNumber.matches("[0-9]{10}"))
            message = "Enter a valid 10 digit mobile number";
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        statusText.setText("");
        new LoadingDialogFragment("Sending Code...", "LoginForStudent").show(getSupportFragmentManager(), "");
        // The 10 digits are sent with a +91 prefix; results go to a new VerificationCallback.
        PhoneSignIn.sendCode("+91" + mobileNumber, new VerificationCallback(this));
    }

    public void onVerify(View view) {
        String code = otpInput.getText().toString().trim();
        // Refused while verificationId is null, and for any code that is not exactly 6 characters
        // after trimming.
        if (verificationId == null || code.length() != 6) {
            Toast.makeText(this, "Enter the 6 digit code", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to block a second submit while checking; the failure path in
        // signInWithCredential enables them again.
        otpInput.setEnabled(false);
        verifyButton.setEnabled(false);
        new LoadingDialogFragment("Verifying Code...", "LoginForStudent").show(getSupportFragmentManager(), "");
        signInWithCredential(PhoneSignIn.credential(verificationId, code));
    }

    /**
     * On success the user's token goes to UploadResultListener; a failure (a wrong code) goes to
     * VerificationCallback's error path and the code can be entered again.
     */
    public void signInWithCredential(PhoneAuthCredential credential) {
        // Both listeners run on the main thread so they can touch views.
        PhoneSignIn.signIn(credential).addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Stored on the activity before the ID token request starts.
                    userId = PhoneSignIn.currentUserId();
                    PhoneSignIn.getIdToken().addOnCompleteListener(TaskExecutors.MAIN_THREAD, new UploadResultListener(LoginForStudent.this));
                } else {
                    otpInput.setEnabled(true);
                    verifyButton.setEnabled(true);
                    // Firebase errors go to the same handler used when sending the code; other
                    // errors dismiss progressDialog here and show their message.
                    if (task.getException() instanceof FirebaseException)
                        new VerificationCallback(LoginForStudent.this).onVerificationFailed((FirebaseException) task.getException());
                    else {
                        progressDialog.dismiss();
                        Toast.makeText(LoginForStudent.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the college list from the portal into this screen's college spinner, or into
     * FeePayment's college lists when source is "FeePayment". Entry 0 is a placeholder with code "".
     */
    public static class LoginTask extends AsyncTask<String, Void, String> {
        public String source;

        public LoginTask(String source) {
            this.source = source;
        }

        @Override
        public String doInBackground(String... strings) {
            // The portal base comes from the campus.portal system property, with a built-in
            // default.
            return MainActivity.post(System.getProperty("campus.portal", "https://campus-portal.example/") + "college_list.php");
        }

        @Override
        public void onPostExecute(String s) {
            // Any source other than "FeePayment" updates this screen.
            boolean forFee = source.equals("FeePayment");
            if (forFee) {
                // FeePayment's dialog may be null, so it is checked before dismissing.
                if (FeePayment.progressDialog != null)
                    FeePayment.progressDialog.dismiss();
            } else
                refreshLayout.setRefreshing(false);
            // An empty reply is reported as no connection on whichever screen asked.
            if (s.equals("")) {
                Toast.makeText(forFee ? FeePayment.context : instance, "No Internet", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONArray colleges = new JSONObject(s).getJSONArray("colleges");
                List<String> names = new ArrayList<>();
                List<String> codes = new ArrayList<>();
                // Index 0 keeps both lists aligned: colleges A and B give names [Select College,
                // A, B] and codes ["", a, b].
                names.add("Select College");
                codes.add("");
                for (int i = 0; i < colleges.length(); i++) {
                    JSONObject jo = colleges.getJSONObject(i);
                    names.add(jo.getString("name"));
                    codes.add(jo.getString("code"));
                }
                // Codes first: the spinners' listeners read them as soon as the names show.
                if (forFee) {
                    FeePayment.collegeCodes.clear();
                    FeePayment.collegeCodes.addAll(codes);
                    FeePayment.collegeItems.clear();
                    // The spinner's adapter is told of the change only after both lists are
                    // updated.
                    FeePayment.collegeItems.addAll(names);
                    ((ArrayAdapter) FeePayment.collegeSpinner.getAdapter()).notifyDataSetChanged();
                } else {
                    collegeCodes.clear();
                    collegeCodes.addAll(codes);
                    // ArrayAdapter's clear and addAll notify the spinner themselves.
                    collegeAdapter.clear();
                    collegeAdapter.addAll(names);
                }
            } catch (JSONException e) {
                MainActivity.appDatabase.logError("LoginTask " + e.getMessage(), "LoginForStudent");
                // The raw reply is shown, so a non-JSON server message reaches the user.
                Toast.makeText(forFee ? FeePayment.context : instance, s, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers the signed-in student with the college server; its reply carries the app token
     * (setting "4"), after which MainActivity opens in place of this screen.
     */
    public static class RegisterTask extends AsyncTask<String, Void, String> {
        public String name, mobile, userId, roll, institution, idToken;

        public RegisterTask(String name, String mobile, String userId, String roll, String institution, String idToken) {
            this.name = name;
            this.mobile = mobile;
            this.userId = userId;
            this.roll = roll;
            this.institution = institution;
            this.idToken = idToken;
        }

        @Override
        public String doInBackground(String... strings) {
            // Branch and session come from saved preferences, not this screen's fields; get
            // returns "" if they were never saved.
            return MainActivity.post(MainActivity.baseUrl + "register.php", "name", name, "mobile", mobile,
                    "user_id", userId, "roll", roll, "institution", institution, "id_token", idToken,
                    "branch", preferences.get("MyBranch"), "session", preferences.get("MyStudySession"));
        }

        @Override
        public void onPostExecute(String s) {
            // Closed on every outcome before the reply is examined.
            progressDialog.dismiss();
            refreshLayout.setRefreshing(false);
            if (s.equals("")) {
                Toast.makeText(instance, "No Internet", Toast.LENGTH_SHORT).show();
                // Re-enabled on failures so the student can request a new code and try again.
                instance.sendCodeButton.setEnabled(true);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("token")) {
                    // The token stays in memory for later posts and is stored under setting "4" so
                    // it persists.
                    MainActivity.token = jsonObject.getString("token");
                    MainActivity.settingsStore.setValue("4", MainActivity.token);
                    preferences.save("MyMobile", mobile);
                    Toast.makeText(instance, "Registered", Toast.LENGTH_SHORT).show();
                    instance.startActivity(new Intent(instance, MainActivity.class));
                    // finish removes this screen, so back from MainActivity does not return to
                    // registration.
                    instance.finish();
                } else {
                    // Shows the reply's error field, or the whole reply when it has none.
                    statusText.setText(jsonObject.optString("error", s));
                    instance.sendCodeButton.setEnabled(true);
                }
            } catch (JSONException e) {
                // Non-JSON replies are logged and shown as they arrived.
                MainActivity.appDatabase.logError("RegisterTask " + s, "LoginForStudent");
                statusText.setText(s);
                instance.sendCodeButton.setEnabled(true);
            }
        }
    }
}
