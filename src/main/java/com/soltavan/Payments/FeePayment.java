/*
 * Collects a student's fee details, asks a server for the amount, then hands off to
 * PreTransaction. onCreate binds the views to static fields and gives each spinner a list whose
 * first item is a placeholder. PaymentListTask fetches the payment list, reveals the form and
 * feeds each entry to addItem, which appends options and enables the matching spinners. onProceed
 * validates the form and starts AmountFetchTask, whose result launches PreTransaction with every
 * value as an intent extra. Because the views and lists are static, the tasks and addItem act on
 * whichever FeePayment last ran onCreate.
 */
package com.soltavan.Payments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.upload.LoadingDialogFragment;
import app.payment.FeeCollegeSelectListener;

import com.soltavan.LoginForStudent;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeePayment extends AppCompatActivity {
    public static Spinner academicYearSpinner;
    public static List<String> branchItems;
    public static Spinner branchSpinner;
    public static Spinner categorySpinner;
    /**
     * Kept in step with categoryItems: index i holds the amount for category i, and index 0 holds
     * "0" for the placeholder.
     */
    public static List<String> categoryAmounts;
    public static List<String> categoryItems;
    public static List<String> collegeItems;
    public static List<String> collegeCodes;
    public static Spinner collegeSpinner;
    public static Context context;
    public static FeePayment instance;
    public static ConstraintLayout lastDateLayout;
    public static List<String> paymentItems;
    public static Spinner paymentSpinner;
    public static Button proceedButton;
    /**
     * Both tasks' onPostExecute dismiss this dialog, but this class never assigns it, so it must
     * be set before either task finishes.
     */
    public static Dialog progressDialog;
    public static EditText registrationInput;
    public static EditText rollInput;
    /**
     * Cleared back to empty when fetching the payment list fails.
     */
    public static String selectedCollege = "";
    public static Spinner semesterSpinner;
    public static List<String> semesterItems;
    public static EditText studentNameInput;
    public static List<String> yearItems;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fee_payment);
        collegeSpinner = (Spinner) findViewById(R.id.fee_college_spinner);
        paymentSpinner = (Spinner) findViewById(R.id.fee_payment_spinner);
        branchSpinner = (Spinner) findViewById(R.id.fee_branch);
        semesterSpinner = (Spinner) findViewById(R.id.fee_semester);
        academicYearSpinner = (Spinner) findViewById(R.id.fee_academic_year);
        categorySpinner = (Spinner) findViewById(R.id.fee_category);
        studentNameInput = (EditText) findViewById(R.id.fee_student_name);
        registrationInput = (EditText) findViewById(R.id.fee_registration_number);
        rollInput = (EditText) findViewById(R.id.fee_roll_number);
        proceedButton = (Button) findViewById(R.id.fee_proceed);
        lastDateLayout = (ConstraintLayout) findViewById(R.id.fee_last_date);
        // Each adapter is built on these same list objects, so the items addItem appends later
        // land in the spinners' data.
        collegeItems = new ArrayList();
        collegeCodes = new ArrayList();
        ArrayAdapter collegeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, collegeItems);
        collegeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        collegeSpinner.setAdapter(collegeAdapter);
        collegeSpinner.setOnItemSelectedListener(new FeeCollegeSelectListener(this));
        paymentItems = new ArrayList();
        // Every list starts with a placeholder. onProceed compares selections against these exact
        // strings, so the text here and there must stay identical.
        paymentItems.add("Select Payment for :");
        ArrayAdapter paymentAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, paymentItems);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(paymentAdapter);
        branchItems = new ArrayList();
        branchItems.add("Select Branch");
        ArrayAdapter branchAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, branchItems);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(branchAdapter);
        semesterItems = new ArrayList();
        semesterItems.add("Select Semester");
        ArrayAdapter semesterAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, semesterItems);
        semesterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        semesterSpinner.setAdapter(semesterAdapter);
        yearItems = new ArrayList();
        yearItems.add("Select Academic Year");
        ArrayAdapter yearAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, yearItems);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        academicYearSpinner.setAdapter(yearAdapter);
        categoryItems = new ArrayList();
        categoryItems.add("Select Category");
        categoryAmounts = new ArrayList();
        categoryAmounts.add("0");
        ArrayAdapter categoryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categoryItems);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        instance = this;
        // context and instance are assigned just above, so both are already set when these start.
        new LoginForStudent.LoginTask("FeePayment").execute();
        new LoadingDialogFragment("Please Wait", "FeePayment").show(getSupportFragmentManager(), "");
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Merges one server entry into the form. The entry is skipped unless requiredAppVersion is
     * non-empty and no greater than MainActivity.versionCode; for example, "12" applies when
     * versionCode is 12 or 13 and is ignored at 11. Each list field is "__"-separated and appended
     * after what earlier entries added, so entries combine and repeated values are kept. A missing
     * key or a non-numeric version throws; the catch logs and toasts, and anything already
     * appended from that entry stays.
     */
    public void addItem(JSONObject entry) {
        try {

            String requiredAppVersion = entry.getString("requiredAppVersion");
            if (requiredAppVersion.length() > 0 && Integer.parseInt(requiredAppVersion) <= MainActivity.versionCode) {

                String paymentFor = entry.getString("payment_for");
                if (paymentFor != null && paymentFor.length() > 0) {
                    paymentItems.add(paymentFor);
                }

                String specificSemester = entry.getString("specific_semester");
                if (specificSemester.length() > 0) {
                    // For example, "3__5" appends "3" and "5" and enables the semester spinner,
                    // which PaymentListTask had disabled.
                    semesterItems.addAll(Arrays.asList(specificSemester.split("__")));
                    semesterSpinner.setEnabled(true);
                }

                String specificBranch = entry.getString("specific_branch");
                if (specificBranch.length() > 0) {
                    branchItems.addAll(Arrays.asList(specificBranch.split("__")));
                    branchSpinner.setEnabled(true);
                }

                String lastDate = entry.getString("last_date");
                if (lastDate.length() > 0) {
                    ((TextView) findViewById(R.id.fee_last_date_label)).setText(lastDate);
                }

                // Pairs are "__"-separated, and each pair is a name, "_", then an amount.
                // "General_1000__SC_500" adds the categories General and SC with amounts 1000 and
                // 500 at matching indexes. A pair without "_" throws at get(1) after its name has
                // already been added. A name that contains "_" keeps only the part before it, and
                // the next part is taken as the amount.
                String categoryAmount = entry.getString("category_amount");
                if (categoryAmount.length() > 0) {
                    List<String> categoryParts = Arrays.asList(categoryAmount.split("__"));
                    for (int i = 0; i < categoryParts.size(); i++) {
                        List<String> nameAndAmount = Arrays.asList(categoryParts.get(i).split("_"));
                        categoryItems.add(nameAndAmount.get(0));
                        categoryAmounts.add(nameAndAmount.get(1));
                    }
                    categorySpinner.setEnabled(true);
                }

                String academicYear = entry.getString("academic_year");
                if (academicYear.length() > 0) {
                    yearItems.addAll(Arrays.asList(academicYear.split("__")));
                    academicYearSpinner.setEnabled(true);
                }
            }
        } catch (Exception e) {
            MainActivity.appDatabase.logError(e.getMessage(), "addItem");
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onPreviousTransaction(View view) {
        startActivity(new Intent(this, ViewPreviousTransactions.class));
    }

    /**
     * While the payment spinner is enabled and still shows its placeholder, it is simply opened.
     * Otherwise name, registration and roll are checked for emptiness in that order, stopping at
     * the first empty one with focus and a toast. Next, the first enabled spinner still on its
     * placeholder is opened with performClick so the user picks a value. Disabled spinners are not
     * checked and send their placeholder text. The amount is requested only when every check
     * passes.
     */
    public void onProceed(View view) {
        Spinner spinner;
        if (!paymentSpinner.isEnabled() || (paymentSpinner.isEnabled() && !paymentSpinner.getSelectedItem().equals("Select Payment for :"))) {
            if (studentNameInput.getText().toString().equals("")) {
                studentNameInput.requestFocus();
                Toast.makeText(this, "Name can't be empty", Toast.LENGTH_SHORT).show();
                return;
            } else if (registrationInput.getText().toString().equals("")) {
                registrationInput.requestFocus();
                Toast.makeText(this, "Registration No. can't be empty", Toast.LENGTH_SHORT).show();
                return;
            } else if (rollInput.getText().toString().equals("")) {
                rollInput.requestFocus();
                Toast.makeText(this, "Roll No. can't be empty", Toast.LENGTH_SHORT).show();
                return;
            } else if (branchSpinner.isEnabled() && branchSpinner.getSelectedItem().equals("Select Branch")) {
                spinner = branchSpinner;
            } else if (semesterSpinner.isEnabled() && semesterSpinner.getSelectedItem().equals("Select Semester")) {
                spinner = semesterSpinner;
            } else if (academicYearSpinner.isEnabled() && academicYearSpinner.getSelectedItem().equals("Select Academic Year")) {
                spinner = academicYearSpinner;
            } else if (categorySpinner.isEnabled() && categorySpinner.getSelectedItem().equals("Select Category")) {
                spinner = categorySpinner;
            } else {
                new LoadingDialogFragment("Please Wait", "FeePayment").show(getSupportFragmentManager(), "");
                // AmountFetchTask reads these by position as payment, branch, semester and
                // category. The academic year is not sent here; it reaches PreTransaction only
                // through the intent.
                new AmountFetchTask().execute(new String[]{paymentSpinner.getSelectedItem().toString(), branchSpinner.getSelectedItem().toString(), semesterSpinner.getSelectedItem().toString(), categorySpinner.getSelectedItem().toString()});
                return;
            }
            spinner.performClick();
            return;
        }
        paymentSpinner.performClick();
    }

    /**
     * Posts the chosen payment, branch, semester and category, and receives the amount breakdown
     * as JSON.
     */
    public class AmountFetchTask extends AsyncTask {

        public Object doInBackground(Object[] objArr) {
            String[] params = (String[]) objArr;
            String response = "";
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(MainActivity.baseUrl + "payment/getpaymentamount.php").openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                String postData = URLEncoder.encode("payment_for", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" + URLEncoder.encode("branch", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" + URLEncoder.encode("semester", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" + URLEncoder.encode("category", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                bufferedWriter.write(postData);
                bufferedWriter.flush();
                InputStream inputStream = httpURLConnection.getInputStream();
                // The body is decoded as ISO-8859-1 and its lines are joined without separators,
                // so a multi-line reply becomes one string.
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
            } catch (Exception unused) {
                return "";
            }
        }

        /**
         * Runs on the UI thread. total_amount must parse as an int: "250" opens PreTransaction,
         * and "0" or a negative value shows "Amount not found". "250.50" or a missing key throws,
         * so the exception message and the raw response are toasted and logged.
         */
        public void onPostExecute(Object result) {
            String response = (String) result;
            FeePayment.progressDialog.dismiss();
            if (response.equals("")) {
                Toast.makeText(FeePayment.this, "No Internet", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject reply = new JSONObject(response);
                String amount = reply.getString("amount");
                String tax = reply.getString("tax");
                String totalAmount = reply.getString("total_amount");
                if (Integer.parseInt(totalAmount) > 0) {
                    // These extra keys must match the names PreTransaction reads in its onCreate.
                    // previous_attempt is always sent empty from this screen.
                    Intent intent = new Intent(FeePayment.this, PreTransaction.class);
                    intent.putExtra("payment_for", FeePayment.paymentSpinner.getSelectedItem().toString());
                    intent.putExtra("student_name", FeePayment.studentNameInput.getText().toString());
                    intent.putExtra("registration_no", FeePayment.registrationInput.getText().toString());
                    intent.putExtra("roll", FeePayment.rollInput.getText().toString());
                    intent.putExtra("branch", FeePayment.branchSpinner.getSelectedItem().toString());
                    intent.putExtra("semester", FeePayment.semesterSpinner.getSelectedItem().toString());
                    intent.putExtra("academic_year", FeePayment.academicYearSpinner.getSelectedItem().toString());
                    intent.putExtra("category", FeePayment.categorySpinner.getSelectedItem().toString());
                    intent.putExtra("amount", amount);
                    intent.putExtra("tax", tax);
                    intent.putExtra("total_amount", totalAmount);
                    intent.putExtra("previous_attempt", "");
                    FeePayment.this.startActivity(intent);
                    return;
                }
                Toast.makeText(FeePayment.this, "Amount not found\nPlease try again", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(FeePayment.this, e.getMessage() + "\n" + response, Toast.LENGTH_SHORT).show();
                MainActivity.appDatabase.logError(e.getMessage() + " " + response, "GetAmountFromServer");
            }
        }
    }

    /**
     * Fetches the payment list with a POST that carries no body, then reveals and fills the form.
     */
    public class PaymentListTask extends AsyncTask {

        public Object doInBackground(Object[] objArr) {
            String response = "";
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(MainActivity.baseUrl + "payment/getpaymentlist.php").openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    response += readLine;
                }
                bufferedReader.close();
                inputStream.close();
                return response;
            } catch (Exception unused) {
                return "";
            }
        }

        public void onPostExecute(Object result) {
            String response = (String) result;
            FeePayment.progressDialog.dismiss();
            // A failed fetch returns the college spinner to its first item and clears
            // selectedCollege, so the college has to be chosen again.
            if (response.equals("")) {
                Toast.makeText(FeePayment.this, "No Internet", Toast.LENGTH_SHORT).show();
                FeePayment.collegeSpinner.setSelection(0);
                FeePayment.selectedCollege = "";
                return;
            }

            FeePayment.paymentSpinner.setVisibility(View.VISIBLE);

            FeePayment.branchSpinner.setVisibility(View.VISIBLE);
            // The four choice spinners start disabled, and addItem enables each one only when some
            // entry supplies values for it.
            FeePayment.branchSpinner.setEnabled(false);

            FeePayment.semesterSpinner.setVisibility(View.VISIBLE);
            FeePayment.semesterSpinner.setEnabled(false);

            FeePayment.academicYearSpinner.setVisibility(View.VISIBLE);
            FeePayment.academicYearSpinner.setEnabled(false);

            FeePayment.categorySpinner.setVisibility(View.VISIBLE);
            FeePayment.categorySpinner.setEnabled(false);

            FeePayment.studentNameInput.setVisibility(View.VISIBLE);
            FeePayment.registrationInput.setVisibility(View.VISIBLE);
            FeePayment.rollInput.setVisibility(View.VISIBLE);

            FeePayment.lastDateLayout.setVisibility(View.VISIBLE);
            FeePayment.proceedButton.setVisibility(View.VISIBLE);

            try {
                JSONArray paymentList = new JSONObject(response).getJSONArray("payment_list");
                int i = 0;
                while (i < paymentList.length()) {
                    JSONObject entry = paymentList.getJSONObject(i);
                    // The index advances before addItem, and addItem catches its own exceptions,
                    // so one bad entry does not stop the loop.
                    i++;
                    FeePayment.this.addItem(entry);
                }
                // Only the placeholder remains when no entry passed the version check or named a
                // payment, which leaves nothing to proceed with.
                if (FeePayment.paymentItems.size() == 1) {
                    FeePayment.proceedButton.setEnabled(false);
                }
            } catch (Exception e) {
                MainActivity.appDatabase.logError(e.getMessage(), "addItem");
                Toast.makeText(FeePayment.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
