/*
 * Shows a book order's details passed in by the launching screen and, when the user checks out,
 * posts the order to the library server on a background task. A positive numeric reply becomes the
 * order id. A zero amount opens the book at once; any other amount launches a UPI payment app,
 * whose result comes back through onActivityResult. PaymentUploadTask then posts that result.
 * SpecificBook also uses PaymentUploadTask, and its origin string picks which activity's dialog
 * and follow-up are used. The tasks reach the activity through the static instance and
 * progressDialog fields, so onCreate must have run first.
 */
package com.soltavan.Library;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class CheckOutPage extends AppCompatActivity {

    /**
     * Latest created CheckOutPage, set in onCreate; the static PaymentUploadTask reads the order
     * fields through it because it holds no outer reference.
     */
    public static CheckOutPage instance;
    /**
     * All values are the launching intent's string extras, kept as text; amountPayable must parse
     * as an int whenever it is not "0", since the payment path subtracts from it.
     */
    public String bookName, author, publisher, edition, studentName, studentPhone, studentAddress, price, deliveryCharge, discount, amountPayable;
    /**
     * Stays null until the purchase reply parses as a positive number; the payment upload and the
     * openBook calls both use it.
     */
    public String orderId;

    /**
     * Both tasks' onPostExecute dismiss this, but it is not assigned here, so it must hold the
     * shown loading dialog by the time a reply arrives or the dismiss call throws.
     */
    public static Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_page);

        // A missing extra leaves its field null; in the purchase post URLEncoder.encode then
        // throws, and the task reports that as "No Internet".
        bookName = getIntent().getStringExtra("book");
        author = getIntent().getStringExtra("author");
        publisher = getIntent().getStringExtra("publisher");
        edition = getIntent().getStringExtra("edition");
        studentName = getIntent().getStringExtra("studentName");
        studentPhone = getIntent().getStringExtra("studentPhone");
        studentAddress = getIntent().getStringExtra("studentAddress");
        price = getIntent().getStringExtra("price");
        deliveryCharge = getIntent().getStringExtra("delivery");
        discount = getIntent().getStringExtra("discount");
        amountPayable = getIntent().getStringExtra("payable");
        instance = this;

        ((TextView) findViewById(R.id.ckh_out_book_name)).setText(bookName);
        ((TextView) findViewById(R.id.ckh_out_book_author)).setText(author);
        ((TextView) findViewById(R.id.ckh_out_book_publisher)).setText(publisher);
        ((TextView) findViewById(R.id.ckh_out_name)).setText(studentName);
        ((TextView) findViewById(R.id.ckh_out_phone)).setText(studentPhone);
        ((TextView) findViewById(R.id.ckh_out_address)).setText(studentAddress);
        ((TextView) findViewById(R.id.ckh_out_price)).setText(price);
        ((TextView) findViewById(R.id.ckh_out_delivery_charge)).setText(deliveryCharge);
        ((TextView) findViewById(R.id.ckh_out_discount)).setText(discount);
        ((TextView) findViewById(R.id.ckh_out_amount_payable)).setText("Rs. " + amountPayable);
    }

    /**
     * Click handler for the checkout button; every click starts a new purchase post, and the
     * button's enabled state in onPostExecute is what tells a repeat reply apart.
     */
    public void checkOut(View v){
        OrderPurchaseTask task = new OrderPurchaseTask();
        task.execute();
    }

    /**
     * Raw AsyncTask: doInBackground returns the server reply as a String, with "" meaning any
     * failure, and onPostExecute casts it back.
     */
    public class OrderPurchaseTask extends AsyncTask{


        @Override
        public Object doInBackground(Object[] objects) {
            StringBuilder output = new StringBuilder();

            try {
                // UrlEncoded data
                String urlParameters =null;

                // Send data
                URL url = new URL(MainActivity.baseUrl+"library/onPurchase.php");
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                OutputStream outputStream = connection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

                //set parameters and their respective values
                urlParameters = URLEncoder.encode("book_name", "UTF-8") +"="+ URLEncoder.encode(bookName, "UTF-8")+"&"+
                        URLEncoder.encode("author", "UTF-8") +"="+ URLEncoder.encode(author, "UTF-8")+"&"+
                        URLEncoder.encode("publisher", "UTF-8") +"="+ URLEncoder.encode(publisher, "UTF-8")+"&"+
                        URLEncoder.encode("edition", "UTF-8") +"="+ URLEncoder.encode(edition, "UTF-8")+"&"+
                        URLEncoder.encode("student_name", "UTF-8") +"="+ URLEncoder.encode(studentName, "UTF-8")+"&"+
                        URLEncoder.encode("student_mobile", "UTF-8") +"="+ URLEncoder.encode(studentPhone, "UTF-8")+"&"+
                        URLEncoder.encode("address", "UTF-8") +"="+ URLEncoder.encode(studentAddress, "UTF-8")+"&"+
                        URLEncoder.encode("amount_payable", "UTF-8") +"="+ URLEncoder.encode(amountPayable, "UTF-8")+"&"+
                        URLEncoder.encode("my_token", "UTF-8") +"="+ URLEncoder.encode(MainActivity.token, "UTF-8");

                // The body is every field joined as name=value pairs with & between, each side
                // encoded as UTF-8; a null field makes encode throw before anything is written.
                writer.write(urlParameters);
                writer.flush();

                // Get the server response

                InputStream inputStream = connection.getInputStream();
                // The reply is decoded as ISO-8859-1 and its lines are joined with no separator,
                // so a reply of "57" followed by a newline becomes "57", which parseInt can read.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    output.append(line);
                }

                reader.close();
                writer.close();
                outputStream.close();
                inputStream.close();
                return output.toString();

            } catch(Exception ex) {

            }
            // Reached on any exception, whether network, I/O or a null field; the empty string is
            // the only failure signal onPostExecute checks.
            return "";
        }

        @Override
        public void onPostExecute(Object o) {
            String s = (String) o;
            // Runs before any branch, so the dialog closes on success and failure alike.
            progressDialog.dismiss();

            if (s.equals("")){
                Toast.makeText(CheckOutPage.this, "No Internet", Toast.LENGTH_SHORT).show();
            }
            else {
                Button submit = findViewById(R.id.btnSubmit);
                // A disabled button means an earlier reply already went through the branch below;
                // any later non-empty reply is then taken as success and reopens the book with the
                // stored orderId.
                if (!submit.isEnabled()){
                    Toast.makeText(CheckOutPage.this, "Your Order has been Placed Successfully"+s, Toast.LENGTH_SHORT).show();
                    MainActivity.openBook(orderId, instance.bookName, instance.author, instance.publisher, instance.edition);
                    return;
                }
                // Disabled before parsing, so it stays off even when the reply is rejected; a zero
                // or negative id shows nothing further.
                submit.setEnabled(false);
                try {
                    // A non-numeric reply throws here and is shown as a toast by the catch; the
                    // same catch also takes a non-numeric amountPayable on the payment path.
                    int id = Integer.parseInt(s);
                    if (id>0){
                        orderId = s;
                        // Only the exact text "0" skips payment; any other text goes to the
                        // payment path and its parseInt.
                        if (amountPayable.equals("0")){
                            Toast.makeText(CheckOutPage.this, "Your Order has been Placed Successfully", Toast.LENGTH_SHORT).show();
                            MainActivity.openBook(orderId, instance.bookName, instance.author, instance.publisher, instance.edition);
                        }else {
                            // order number padded to five digits for the payment note
                            String paddedId = s;
                            // Left-pads with zeros to at least five characters: "42" becomes
                            // "00042", while "123456" is kept as is.
                            while (paddedId.length()<5)
                                paddedId = "0"+paddedId;
                            Uri uri = new Uri.Builder()
                                    .scheme("upi")
                                    .authority("pay")
                                    .appendQueryParameter("pa", "library.payee@okexample")
                                    .appendQueryParameter("pn", "Campus Store")
                                    .appendQueryParameter("tr", "CampusStore")
                                    .appendQueryParameter("tn", "campus book "+paddedId)
                                    .appendQueryParameter("am",  String.valueOf(Integer.parseInt(amountPayable)-40))
                                    .appendQueryParameter("cu", "INR")
                                    .appendQueryParameter("url", "https://campusstore.example")
                                    .build();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            try {
                                // The chooser lets any app that handles the link take it; 12123 is
                                // the request code onActivityResult matches.
                                startActivityForResult(Intent.createChooser(intent, ""), 12123);
                            }catch (ActivityNotFoundException anf){
                                // Thrown when no app can handle the chooser intent; the order id
                                // stays stored but no payment result is posted.
                                Toast.makeText(CheckOutPage.this, "App does not support payment!!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }catch (Exception e){
                    Toast.makeText(CheckOutPage.this, s, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before doInBackground starts; the fragment reference is not
            // kept, so closing it relies on progressDialog.
            LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment("Please Wait", "CheckOutPage");
            loadingDialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the payment chooser's result is handled, and every such result is posted whatever
        // resultCode is.
        if (requestCode==12123){
            AsyncTask task;
            // A null intent sends an empty response string instead, since URLEncoder.encode would
            // throw on null.
            if (data!=null)
                task = new PaymentUploadTask("CheckOutPage", orderId, amountPayable, data.getStringExtra("response"), this);
            else
                task = new PaymentUploadTask("CheckOutPage", orderId, amountPayable,  "", this);
            task.execute();
        }
    }

    /**
     * Static so SpecificBook can run it too; origin is "CheckOutPage" or "SpecificBook" and picks
     * which activity's dialog and follow-up are used.
     */
    public static class PaymentUploadTask extends AsyncTask{

        public String orderId, amount, response, origin;
        public Context context;

        /**
         * Shows the loading dialog at construction on the chosen activity's fragment manager, so
         * that activity's static instance must already be set; an origin other than the
         * "CheckOutPage" literal uses SpecificBook.instance.
         */
        public PaymentUploadTask(String origin, String orderId, String amount, String response, Context context) {
            this.orderId = orderId;
            this.amount = amount;
            this.response = response;
            this.origin = origin;
            this.context = context;
            LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment("Please Wait", origin);
            loadingDialogFragment.show((origin==("CheckOutPage")?CheckOutPage.instance:SpecificBook.instance).getSupportFragmentManager(), "");
        }

        @Override
        public Object doInBackground(Object[] objects) {

            StringBuilder output;
            try {
                output = new StringBuilder();

                // UrlEncoded data
                String urlParameters =null;

                // Same form post as the purchase task, sent to the payment endpoint with the order
                // id, amount, response text and token.
                URL url = new URL(MainActivity.baseUrl+"library/paymentUpload.php");
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

                //set parameters and their respective values
                urlParameters = URLEncoder.encode("order_id", "UTF-8") +"="+ URLEncoder.encode(orderId, "UTF-8")+"&"+
                        URLEncoder.encode("paid_amount", "UTF-8") +"="+ URLEncoder.encode(amount, "UTF-8")+"&"+
                        URLEncoder.encode("response", "UTF-8") +"="+ URLEncoder.encode(response, "UTF-8")+"&"+
                        URLEncoder.encode("my_token", "UTF-8") +"="+ URLEncoder.encode(MainActivity.token, "UTF-8");

                writer.write(urlParameters);
                writer.flush();

                // Get the server response
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    output.append(line);
                }

                reader.close();
                writer.close();
                outputStream.close();
                inputStream.close();
                return output.toString();

            } catch(Exception ex) {

            }

            // As in the purchase task, "" is the failure value for any exception.
            return "";
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            // The loading dialog that the constructor showed goes on every outcome.
            (origin.equals("CheckOutPage") ? CheckOutPage.progressDialog : SpecificBook.progressDialog).dismiss();
            // An empty reply means the post failed; the order was already created, so only a toast
            // is shown.
            if (result.equals("")){
                Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
            }else {
                // Any non-empty reply counts as success, whatever its text.
                if (origin.equals("CheckOutPage")){
                    Toast.makeText(instance, "Your Order has been Placed Successfully", Toast.LENGTH_SHORT).show();
                    // Uses the static instance rather than context, so the order fields come from
                    // the latest CheckOutPage.
                    MainActivity.openBook(orderId, instance.bookName, instance.author, instance.publisher, instance.edition);
                }else
                if (origin.equals("SpecificBook")){
                    // For SpecificBook the order id goes to its status task instead of opening the
                    // book here; any other origin does nothing further.
                    new SpecificBook.OrderStatusTask().execute(orderId);
                }
            }
        }
    }
}
