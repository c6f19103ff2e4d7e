/*
 * Shows a summary of the fee chosen on FeePayment, takes a mobile number and registers the
 * transaction with the server. onCreate copies every intent extra into a field and displays the
 * name, roll, branch, payment and amounts. onProceedToPay checks the number and starts
 * TransactionIdTask, which posts those fields with the number, the previous attempt and
 * MainActivity.token. The reply is shown to the user as a temporary transaction ID.
 */
package com.soltavan.Payments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.upload.LoadingDialogFragment;

import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PreTransaction extends AppCompatActivity {
    /**
     * TransactionIdTask.onPostExecute dismisses this dialog, but this class never assigns it, so
     * it must be set before the task finishes.
     */
    public static Dialog progressDialog;
    public String academicYear;
    public String amount;
    public String branch;
    public String category;
    public EditText mobileInput;
    public String paymentFor;
    /**
     * Sent back to the server unchanged; FeePayment passes it empty.
     */
    public String previousAttempt;
    public String registrationNo;
    public String roll;
    public String semester;
    public String studentName;
    public String tax;
    public String totalAmount;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pre_transaction);
        paymentFor = getIntent().getStringExtra("payment_for");
        studentName = getIntent().getStringExtra("student_name");
        registrationNo = getIntent().getStringExtra("registration_no");
        roll = getIntent().getStringExtra("roll");
        branch = getIntent().getStringExtra("branch");
        semester = getIntent().getStringExtra("semester");
        academicYear = getIntent().getStringExtra("academic_year");
        category = getIntent().getStringExtra("category");
        amount = getIntent().getStringExtra("amount");
        tax = getIntent().getStringExtra("tax");
        totalAmount = getIntent().getStringExtra("total_amount");
        // A missing extra leaves its field null. The amounts then display as "Rs. null", and the
        // encoding in TransactionIdTask throws, so the request ends as "No Internet".
        previousAttempt = getIntent().getStringExtra("previous_attempt");
        ((TextView) findViewById(R.id.pre_name)).setText(studentName);
        ((TextView) findViewById(R.id.pre_roll)).setText(roll);
        ((TextView) findViewById(R.id.pre_branch)).setText(branch);
        ((TextView) findViewById(R.id.pre_payment_for)).setText(paymentFor);
        ((TextView) findViewById(R.id.pre_amount)).setText("Rs. " + amount);
        ((TextView) findViewById(R.id.pre_tax)).setText("Rs. " + tax);
        ((TextView) findViewById(R.id.pre_total_amount)).setText("Rs. " + totalAmount);
        this.mobileInput = (EditText) findViewById(R.id.pre_mobile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Accepts any input of at least 10 characters, so 11 or more also pass without a further
     * check. Input of 1 to 9 characters shows a toast, and an empty field also takes focus.
     */
    public void onProceedToPay(View view) {

        String mobile = this.mobileInput.getText().toString();
        if (mobile.length() >= 10) {
            // Disabling the input keeps the number fixed while the background task reads it, and
            // disabling the button keeps a second tap from registering the payment again.
            this.mobileInput.setEnabled(false);
            view.setEnabled(false);
            new LoadingDialogFragment("Please Wait", "PreTransaction").show(getSupportFragmentManager(), "");
            // The task reads this activity's fields directly, so no parameters are passed.
            new TransactionIdTask().execute();
        } else if (mobile.length() > 0) {
            Toast.makeText(this, "Please enter a valid 10 digit mobile number", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
            this.mobileInput.requestFocus();
            this.mobileInput.performClick();
        }
    }

    /**
     * Posts every payment detail to the server and returns the raw reply as a string.
     */
    public class TransactionIdTask extends AsyncTask {

        public Object doInBackground(Object[] objArr) {
            String response = "";
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(MainActivity.baseUrl + "payment/onpretransaction.php").openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                // Fields are sent in a fixed order as form pairs, each URL-encoded in UTF-8. A
                // null value, including a null MainActivity.token, makes encode throw, and the
                // task then returns "".
                String postData = URLEncoder.encode("payment_for", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.paymentFor, "UTF-8") + "&" + URLEncoder.encode("student_name", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.studentName, "UTF-8") + "&" + URLEncoder.encode("registration_no", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.registrationNo, "UTF-8") + "&" + URLEncoder.encode("roll", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.roll, "UTF-8") + "&" + URLEncoder.encode("branch", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.branch, "UTF-8") + "&" + URLEncoder.encode("semester", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.semester, "UTF-8") + "&" + URLEncoder.encode("academic_year", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.academicYear, "UTF-8") + "&" + URLEncoder.encode("category", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.category, "UTF-8") + "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.amount, "UTF-8") + "&" + URLEncoder.encode("tax", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.tax, "UTF-8") + "&" + URLEncoder.encode("total_amount", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.totalAmount, "UTF-8") + "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.mobileInput.getText().toString(), "UTF-8") + "&" + URLEncoder.encode("previous_attempt", "UTF-8") + "=" + URLEncoder.encode(PreTransaction.this.previousAttempt, "UTF-8") + "&" + URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");
                bufferedWriter.write(postData);
                bufferedWriter.flush();
                InputStream inputStream = httpURLConnection.getInputStream();
                // Lines of the reply are joined without separators, so a multi-line body becomes
                // one ID string.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    response += readLine;
                }
                bufferedReader.close();
                bufferedWriter.close();
                inputStream.close();
                return response;
            } catch (Exception e) {
                // The failure is logged under the tag PreTransaction before the empty result goes
                // to onPostExecute.
                MainActivity.appDatabase.logError(e.getMessage(), "PreTransaction");
                return "";
            }
        }

        public void onPostExecute(Object result) {
            String response = (String) result;
            // An empty result means the request failed and shows "No Internet", and the number
            // can be corrected again. Otherwise the whole response body is shown as the ID.
            PreTransaction.progressDialog.dismiss();
            // The pay button is enabled again on success as well as failure, so the same details
            // can be submitted again. The mobile field is released only on failure.
            PreTransaction.this.findViewById(R.id.pre_pay_now).setEnabled(true);
            if (response.equals(""))
                PreTransaction.this.mobileInput.setEnabled(true);
            (response.equals("") ? Toast.makeText(PreTransaction.this, "No Internet", Toast.LENGTH_SHORT) : Toast.makeText(PreTransaction.this, String.format("Temporary transaction ID - %s", response), Toast.LENGTH_SHORT)).show();
        }
    }
}
