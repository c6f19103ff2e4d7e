/*
 * Shows a list of the user's past payment transactions loaded from a server. onCreate sets up an
 * empty list and a loading dialog, then starts FetchTransactionsTask, which POSTs the user's token
 * off the main thread and returns the raw reply. Its onPostExecute parses the JSON into
 * Transaction objects, adds them to the shared transactions list, and only then attaches a
 * TransactionAdapter that renders one row per item. The static transactionId is read by onCopy and
 * TransactionDetailDialog, so each uses whatever value it holds at call time.
 */
package com.soltavan.Payments;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.upload.LoadingDialogFragment;
import app.payment.PreviousTransactionClickListener;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPreviousTransactions extends AppCompatActivity {

    /**
     * Assigned in onCreate, then receives its adapter only after a successful parse in
     * onPostExecute.
     */
    public ListView listView;
    /**
     * Filled by onPostExecute and read by the adapter by position, so the adapter reflects its
     * contents on every call.
     */
    public ArrayList<Transaction> transactions;
    public TransactionAdapter adapter;
    /**
     * Static and dismissed unconditionally in onPostExecute, so it must be non-null by the time
     * the fetch finishes.
     */
    public static Dialog progressDialog;
    /**
     * Static, so onCopy and the static TransactionDetailDialog share one value.
     */
    public static String transactionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_previous_transactions);
        listView = ((ListView) findViewById(R.id.previous_list));
        // Must exist before the task starts, because onPostExecute appends into it.
        transactions = new ArrayList<>();
        listView.setOnItemClickListener(new PreviousTransactionClickListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The loading dialog stays up until onPostExecute dismisses progressDialog.
        new LoadingDialogFragment("Please Wait", "ViewPreviousTransactions").show(getSupportFragmentManager(), "");
        // Returns immediately, and onCreate finishes while the request runs in the background.
        new FetchTransactionsTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar Up button is handled, as a back press returning true. Any other item
        // returns false so default handling proceeds.
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }
        return false;
    }

    public class TransactionAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and the supplied convertView is overwritten,
            // so no text carries over between rows.
            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mycustom_previous_transaction_item, null);
            TextView name, roll, branch, mobile, paymentFor, totalAmount, dateTime, status;
            name = (TextView) convertView.findViewById(R.id.previous_name);
            roll = (TextView) convertView.findViewById(R.id.previous_roll);
            branch = (TextView) convertView.findViewById(R.id.previous_branch);
            mobile = (TextView) convertView.findViewById(R.id.previous_mobile);
            paymentFor = (TextView) convertView.findViewById(R.id.previous_payment_for);
            totalAmount = (TextView) convertView.findViewById(R.id.previous_payment_amount);
            dateTime = (TextView) convertView.findViewById(R.id.previous_time);
            status = (TextView) convertView.findViewById(R.id.previous_status);
            // position runs from 0 to getCount() - 1, so it indexes transactions directly.
            Transaction transaction = transactions.get(position);
            //id, paymentFor, studentName, roll, branch, totalAmount, mobile, dateTime, status
            name.setText(transaction.studentName);
            roll.setText(transaction.roll);
            branch.setText(transaction.branch);
            mobile.setText(transaction.mobile);
            paymentFor.setText(transaction.paymentFor);
            // Shown as the raw server string, without the "Rs. " prefix the detail dialog adds.
            totalAmount.setText(transaction.totalAmount);
            dateTime.setText(transaction.dateTime);
            status.setText(transaction.status);
            return convertView;
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            return transactions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position, not Transaction.id, so it only holds while the list order is
            // unchanged.
            return position;
        }
    }

    /**
     * Raw AsyncTask, so the String result travels as Object and is cast back in onPostExecute.
     */
    public class FetchTransactionsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            try {
                URL url = new URL(MainActivity.baseUrl + "payment/viewprevioustramsactions.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                // The body is a single form field, so a token such as "a b" is sent as
                // my_token=a+b.
                String post_data = URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");
                bw.write(post_data);
                // Flushing before getInputStream makes sure the body is written before the
                // response is read.
                bw.flush();
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
                String response = "";
                String tmp;
                // readLine drops line breaks, so a reply of "{" followed by "}" on the next line
                // becomes "{}". JSON parsing is unaffected.
                while ((tmp = br.readLine()) != null) {
                    response += tmp;
                }
                br.close();
                bw.close();
                is.close();
                return response;
            } catch (Exception e) {
                // Logged with the same tag as parse failures in onPostExecute, so both show up
                // together.
                MainActivity.appDatabase.logError(e.getMessage(), "GetPreviousTransactions");
            }
            // Any exception is logged and ends up here, returning the empty string. onPostExecute
            // reads "" as a network failure, so an empty server reply is handled the same way.
            return "";
        }

        @Override
        public void onPostExecute(Object o) {
            // doInBackground only ever returns a String, so this cast holds.
            String response = (String) o;
            // Dismissed before branching, so the loading dialog closes on every outcome.
            progressDialog.dismiss();
            if (response.equals("")) {
                Toast.makeText(ViewPreviousTransactions.this, "No Internet", Toast.LENGTH_SHORT).show();
                // The activity closes on failure instead of showing an empty list.
                finish();
            } else {
                try {
                    // Expects an object holding a "transactions" array. getString throws if any of
                    // the nine keys is missing, which jumps to the catch below.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("transactions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id, paymentFor, studentName, roll, branch, totalAmount, mobile, dateTime, status;
                        id = object.getString("id");
                        paymentFor = object.getString("payment_for");
                        studentName = object.getString("student_name");
                        roll = object.getString("roll");
                        branch = object.getString("branch");
                        totalAmount = object.getString("total_amount");
                        mobile = object.getString("mobile");
                        dateTime = object.getString("date_time");
                        // The server key carries a trailing underscore.
                        status = object.getString("status_");
                        Transaction transaction = new Transaction(id, paymentFor, studentName, roll, branch, totalAmount, mobile, dateTime, status);
                        // Rows added before a later element fails stay in the list, but in that
                        // case the adapter is never attached.
                        transactions.add(transaction);
                    }
                    // An empty array still falls through and attaches an adapter with zero rows.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(ViewPreviousTransactions.this, "No any previous transaction found", Toast.LENGTH_SHORT).show();
                    }
                    adapter = new TransactionAdapter();
                    listView.setAdapter(adapter);
                } catch (Exception e) {
                    MainActivity.appDatabase.logError(e.getMessage(), "GetPreviousTransactions");
                    // The raw exception message is shown to the user.
                    Toast.makeText(ViewPreviousTransactions.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A non-static inner class, so each instance also keeps a reference to the enclosing activity.
     * All fields are stored exactly as the server sent them.
     */
    public class Transaction {
        public String id, paymentFor, studentName, roll, branch, totalAmount, mobile, dateTime, status;

        public Transaction(String id, String paymentFor, String studentName, String roll, String branch, String totalAmount, String mobile, String dateTime, String status) {
            this.id = id;
            this.paymentFor = paymentFor;
            this.studentName = studentName;
            this.roll = roll;
            this.branch = branch;
            this.totalAmount = totalAmount;
            this.mobile = mobile;
            this.dateTime = dateTime;
            this.status = status;
        }
    }

    /**
     * The unused View parameter gives this the signature Android requires for XML onClick
     * handlers.
     */
    public void onCopy(View view) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Uses transactionId as it stands at this moment.
        ClipData clip = ClipData.newPlainText("Copied Text", transactionId);
        Toast.makeText(ViewPreviousTransactions.this, "Transaction ID copied", Toast.LENGTH_SHORT).show();
        clipboard.setPrimaryClip(clip);
    }

    public void onShareTransactionDetail(View view) {
        // Only shows a notice and has no other effect.
        Toast.makeText(ViewPreviousTransactions.this, "Feature will be added soon", Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so it holds no activity reference. It reaches the shared transactionId through the
     * outer class's static field.
     */
    public static class TransactionDetailDialog extends AppCompatDialogFragment {

        public String name;
        public String roll;
        public String branch;
        public String amount;
        public String date;

        public TransactionDetailDialog(String name, String roll, String branch, String amount, String date) {
            this.name = name;
            this.roll = roll;
            this.branch = branch;
            this.amount = amount;
            this.date = date;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            // Inflated with a null root and then handed to the builder as the dialog's whole
            // content.
            View view = getActivity().getLayoutInflater().inflate(R.layout.mycustome_view_transaction_id, null);
            ((TextView) view.findViewById(R.id.trans_name)).setText(name);
            ((TextView) view.findViewById(R.id.trans_roll)).setText(roll);
            ((TextView) view.findViewById(R.id.trans_branch)).setText(branch);
            ((TextView) view.findViewById(R.id.trans_amount)).setText("Rs. " + amount);
            ((TextView) view.findViewById(R.id.trans_date)).setText(date);
            ((TextView) view.findViewById(R.id.trans_trans_id)).setText(transactionId);
            builder.setView(view);
            Dialog dialog = builder.create();
            return dialog;
        }
    }
}
