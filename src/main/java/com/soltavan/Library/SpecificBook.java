/*
 * Shows one book's details and, depending on which screen opened it, its library copy counts, its
 * demand history with issue and return dates, or a purchase order with a delivery timeline and
 * payment. onCreate reads the book fields and an origin key from the launching intent, fills the
 * shared views and starts the matching background task. Each AsyncTask posts form-encoded data
 * with the session token to a backend script, then updates the views on the main thread. Static
 * fields (instance, swipeRefreshLayout, paymentView, userDetailsView, amountPayable) let the
 * static nested dialog fragments and OrderStatusTask reach the activity and pass values between
 * steps. The payment flow depends on order: OrderStatusTask must have set amountPayable, the
 * payment dialog must have inflated paymentView, and encodeScreenshot must have filled
 * encodedImage before UploadImageTask sends it.
 */
package com.soltavan.Library;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.library.FavouriteDbHelper;
import app.upload.LoadingDialogFragment;

import com.soltavan.ClassMessages.IndividualClass;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecificBook extends AppCompatActivity {

    /**
     * Set from the order-detail reply in OrderStatusTask and read by onPayNow, onActivityResult
     * and UploadImageTask. Because it is static, it keeps the last loaded order's value across
     * instances of this activity.
     */
    public static String amountPayable;
    /**
     * Book fields copied from the launching intent in onCreate. origin names the screen that
     * opened this one and selects which section onCreate fills.
     */
    public String bookId, bookName, author, publisher, edition, location, origin;
    public Button demandButton;
    public ImageView favouriteIcon;
    /**
     * swipeRefreshLayout is assigned in onCreate before any task starts, since every task toggles
     * it. uploadRefreshLayout is looked up inside the payment dialog only when uploadImage runs.
     */
    public static SwipeRefreshLayout swipeRefreshLayout, uploadRefreshLayout;
    /**
     * Base64 JPEG of the payment screenshot, filled by encodeScreenshot and posted by
     * UploadImageTask.
     */
    public String encodedImage;
    public static AlertDialog userDetailsDialog;
    /**
     * Collected by onProceedAddress from the user-details dialog. The address is the two address
     * lines and the pin code joined with ", ".
     */
    public static String customerName, customerPhone, customerAddress;
    /**
     * Inflated by the two dialog fragments below. The activity's click handlers reach the dialog
     * widgets only through these, so they are usable only after the matching dialog has been
     * created.
     */
    public static View userDetailsView, paymentView;
    public FavouriteDbHelper databaseHelper;
    /**
     * Dismissed when PurchasePriceTask finishes; no code in this class assigns it.
     */
    public static Dialog progressDialog;
    /**
     * Set at the end of onCreate. OrderStatusTask is static and reaches the activity's views only
     * through this reference, and toasts in onActivityResult and UploadImageTask use it as their
     * context.
     */
    public static SpecificBook instance;

    /**
     * Toggles the shown book in the local favouriteList table, matching rows on all five of name,
     * author, publisher, edition and location. Removing tints the icon grey only when at least one
     * row was deleted. Adding first checks for an identical row and inserts only if none exists,
     * so repeated taps never create duplicates. It then tints the icon red and shows the toast
     * even when the row was already there.
     */
    public void onAddFavourite(View view) {
        boolean isFavourite = databaseHelper.isBookInFavourites(bookName, author, publisher, edition, location);
        if (isFavourite) {
            // Deletes every row matching all five fields, not just the first.
            int deleted = databaseHelper.getWritableDatabase().delete("favouriteList",
                    "book_name = ? and author = ? and publisher = ? and edition = ? and location = ?",
                    new String[]{bookName, author, publisher, edition, location});
            if (deleted > 0) {
                favouriteIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#9e9e9e")));
            }
        } else {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            Cursor duplicate = database.rawQuery("select * from favouriteList where book_name = ? and author = ? and publisher = ? and edition = ? and location = ?",
                    new String[]{bookName, author, publisher, edition, location});
            if (!duplicate.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("book_name", bookName);
                values.put("author", author);
                values.put("publisher", publisher);
                values.put("edition", edition);
                values.put("location", location);
                database.insert("favouriteList", null, values);
            }
            // Closed on both paths, whether or not a matching row was found.
            duplicate.close();
            favouriteIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));
            Toast.makeText(this, "Book added to WishList", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Payment confirmation dialog. Inflating into the static paymentView is what lets
     * encodeScreenshot and uploadImage find the screenshot preview and buttons later.
     */
    public static class PaymentDialogFragment extends AppCompatDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            paymentView = getActivity().getLayoutInflater().inflate(R.layout.conform_payment, null);
            builder.setView(paymentView);
            return builder.create();
        }
    }

    /**
     * User-details dialog. Its view is stored in userDetailsView so onProceedAddress can read the
     * entered fields, and the built dialog is kept in userDetailsDialog.
     */
    public static class UserDetailsDialogFragment extends AppCompatDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            userDetailsView = getActivity().getLayoutInflater().inflate(R.layout.activity_user_details, null);
            builder.setView(userDetailsView);
            userDetailsDialog = builder.create();
            return userDetailsDialog;
        }
    }

    /**
     * Reads the book fields and origin from the intent, then configures the screen for that
     * origin. swipeRefreshLayout must be assigned before the tasks start, because a task's
     * onPreExecute runs synchronously inside execute(). instance is set last, which still comes
     * before every task's onPostExecute, since those run on the main thread after onCreate
     * returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spacific_book);

        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        bookName = intent.getStringExtra("book_name");
        author = intent.getStringExtra("author");
        publisher = intent.getStringExtra("publisher");
        edition = intent.getStringExtra("edition");
        location = intent.getStringExtra("location");
        origin = intent.getStringExtra("context");

        TextView nameTextView = findViewById(R.id.specific_book_name);
        nameTextView.setText(bookName);
        TextView authorTextView = findViewById(R.id.specific_book_author);
        authorTextView.setText(author);
        TextView publisherTextView = findViewById(R.id.specific_book_publisher);
        publisherTextView.setText(publisher);
        TextView editionTextView = findViewById(R.id.specific_book_edition);
        editionTextView.setText(edition);
        TextView locationTextView = findViewById(R.id.specific_book_location);
        locationTextView.setText(location);

        swipeRefreshLayout = findViewById(R.id.specific_refresh);
        favouriteIcon = findViewById(R.id.floatingActionButton2);
        demandButton = findViewById(R.id.specific_demand_deny);

        databaseHelper = new FavouriteDbHelper(this);
        // The favourite icon starts red only when the book already has a matching row; otherwise
        // it keeps its layout tint.
        boolean isFavourite = databaseHelper.isBookInFavourites(bookName, author, publisher, edition, location);
        if (isFavourite)
            favouriteIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));

        // These two origins show total and available copy counts fetched from the server.
        if (origin.equals("Library") || origin.equals("action_search_favourites")) {
            // The arguments must stay in this order, because AvailableCountTask maps them by
            // position to name, author, publisher, edition and location.
            new AvailableCountTask().execute(bookName, author, publisher, edition, location);
        } else if (origin.equals("action_demand_history")) {
            String issueDate = getIntent().getStringExtra("date1");
            String returnDate = getIntent().getStringExtra("date2");
            TextView totalRow = findViewById(R.id.total_count);
            totalRow.setText("Issue on");
            TextView issueDateText = findViewById(R.id.specific_book_total);
            issueDateText.setText(issueDate);
            TextView availableRow = findViewById(R.id.available_count);
            availableRow.setText("Return on");
            TextView returnDateText = findViewById(R.id.specific_book_available);
            returnDateText.setText(returnDate);
            // A demand that has not been issued has an empty date or the literal text "null". Only
            // then is the button offered as "Cancel Demand", which onDemandOrDeny maps to
            // CancelDemandTask.
            if (issueDate.equals("") || issueDate.equals("null")) {
                demandButton.setVisibility(View.VISIBLE);
                demandButton.setText("Cancel Demand");
            }
        } else if (origin.equals("action_previous_orders")) {
            String orderedDate = getIntent().getStringExtra("date1");
            String deliveredDate = getIntent().getStringExtra("date2");

            TextView locationRow = findViewById(R.id.location_row);
            locationRow.setText("Issue on");
            TextView orderedDateText = findViewById(R.id.specific_book_location);
            orderedDateText.setText(orderedDate);

            TextView totalRow = findViewById(R.id.total_count);
            totalRow.setText("Return on");
            TextView deliveredDateText = findViewById(R.id.specific_book_total);
            deliveredDateText.setText(deliveredDate);

            TextView availableRow = findViewById(R.id.available_count);
            availableRow.setText("Amount Payable");

            TableRow paidRow = findViewById(R.id.paid_row);
            paidRow.setVisibility(View.VISIBLE);
            findViewById(R.id.specific_delivery).setVisibility(View.VISIBLE);
            findViewById(R.id.specific_add_purchase).setVisibility(View.GONE);

            // For this origin bookId is posted to the server as order_id.
            new OrderStatusTask().execute(bookId);
        } else if (origin.equals("searchView")) {
            demandButton.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        instance = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar up button
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Previews the picked image in the payment dialog and re-encodes it as JPEG, with a quality
     * that falls as the decoded bitmap grows. The result is stored Base64-encoded in encodedImage.
     * For example, a 1920×1080 bitmap at 4 bytes per pixel reports 8,294,400 bytes, which is not
     * under 8,000,000 but is under 21,154,304, so it is written at quality 65. Any failure, such
     * as a drawable that is not a BitmapDrawable, is shown as a toast and leaves encodedImage
     * unchanged.
     */
    public final void encodeScreenshot(Uri uri) {
        try {
            paymentView.findViewById(R.id.conform_pay_now_image).setVisibility(View.VISIBLE);
            paymentView.findViewById(R.id.conform_image_upload).setVisibility(View.VISIBLE);

            ImageView imageView = paymentView.findViewById(R.id.conform_pay_now_image);
            imageView.setImageURI(uri);

            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int imageSize = bitmap.getByteCount();
            // Larger bitmaps get a lower JPEG quality
            if (imageSize < 4147200) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            } else if (imageSize < 5294400) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, baos);
            } else if (imageSize < 8000000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            } else if (imageSize < 21154304) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos);
            } else if (imageSize < 41154304) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            } else if (imageSize < 62000000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            } else if (imageSize < 63500000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 15, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            }

            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT output contains line breaks. UploadImageTask URL-encodes the whole
            // string before posting it.
            encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Moves focus to the upload control made visible above.
            paymentView.findViewById(R.id.conform_image_upload).requestFocus();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the two requests this activity starts: 12123 from onPayNow's payment chooser and
     * 1233 from selectImage's image picker. A payment that is cancelled or returns no data shows a
     * retry toast. Otherwise the payment app's "response" extra is handed, with bookId and
     * amountPayable, to CheckOutPage.PaymentUploadTask. A picked image is encoded only when the
     * result is OK and carries a URI. Any exception thrown here is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 12123) {
                if (resultCode != RESULT_OK || data == null)
                    Toast.makeText(instance, "Transaction Aborted!!!\nPlease try again...", Toast.LENGTH_SHORT).show();
                else {
                    // The response string is passed on unparsed, and this activity is given as the
                    // task's last argument.
                    new CheckOutPage.PaymentUploadTask("SpecificBook", bookId, amountPayable, data.getStringExtra("response"), this).execute();
                }
            } else if (requestCode == 1233) {
                if (data != null) {
                    if (data.getData() != null && resultCode == RESULT_OK) {
                        encodeScreenshot(data.getData());
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Sends or cancels a demand for bookId, depending on the button's current text. The spinner is
     * started here and stopped by the chosen task's onPostExecute.
     */
    public void onDemandOrDeny(View view) {
        swipeRefreshLayout.setRefreshing(true);
        if (demandButton.getText().toString().equals("Demand"))
            new DemandTask().execute(bookId);
        else if (demandButton.getText().toString().equals("Cancel Demand"))
            new CancelDemandTask().execute(bookId);
    }


    public void onPayClick(View view) {
        new PaymentDialogFragment().show(getSupportFragmentManager(), "");
    }

    /**
     * Starts a UPI payment through a chooser and waits for request 12123 in onActivityResult. The
     * note carries bookId left-padded with zeros to five characters, so "42" becomes "00042". The
     * amount is amountPayable minus 40, so "540" sends 500. If no app can handle the link, a
     * support toast is shown. Any other failure, such as amountPayable being null or not an
     * integer, shows the exception class with a decline message.
     */
    public void onPayNow(View view) {
        Toast toast;
        try {
            String orderId = bookId;
            // Ids of five or more characters are left as they are.
            while (orderId.length() < 5)
                orderId = "0" + orderId;
            Uri uri = new Uri.Builder()
                    .scheme("upi")
                    .authority("pay")
                    .appendQueryParameter("pa", "0000000000-1@okbizaxis")
                    .appendQueryParameter("pn", "Campus Store")
                    .appendQueryParameter("tr", "CampusStore")
                    .appendQueryParameter("tn", "campus book " + orderId)
                    .appendQueryParameter("am", String.valueOf((Integer.parseInt(amountPayable) - 40)))
                    .appendQueryParameter("cu", "INR")
                    .appendQueryParameter("url", "https://campus-store.example")
                    .build();
            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);
            Intent chooser = Intent.createChooser(upiPayIntent, "");
            startActivityForResult(chooser, 12123);
            // Returning here skips the toast, which is only assigned in the catch blocks.
            return;
        } catch (ActivityNotFoundException e) {
            toast = Toast.makeText(this, "App does not support payment!!!", Toast.LENGTH_SHORT);
        } catch (Exception e) {
            toast = Toast.makeText(instance, e.getClass().toString() + "\nTransaction declined\nPlease try again", Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    /**
     * Reads the user-details fields and starts the price lookup only when all of these hold: the
     * name has at least 2 characters, the phone exactly 10, the first address line at least 5 and
     * the pin code exactly 6. The second address line is not checked. Invalid input does nothing
     * and shows no message, though the static customer fields have already been overwritten.
     */
    public void onProceedAddress(View view) {
        customerName = ((TextView) userDetailsView.findViewById(R.id.nameOfCustomer)).getText().toString();
        customerPhone = ((TextView) userDetailsView.findViewById(R.id.phoneOfCustomer)).getText().toString();
        String address1 = ((TextView) userDetailsView.findViewById(R.id.add1OneOfCustomer)).getText().toString();
        String address2 = ((TextView) userDetailsView.findViewById(R.id.add2OneOfCustomer)).getText().toString();
        String pinCode = ((TextView) userDetailsView.findViewById(R.id.pinCodeOneOfCustomer)).getText().toString();
        customerAddress = address1 + ", " + address2 + ", " + pinCode;
        if (customerName.length() >= 2 && customerPhone.length() == 10 && address1.length() >= 5 && pinCode.length() == 6) {
            (new LoadingDialogFragment("Please Wait", "SpecificBook")).show(getSupportFragmentManager(), "");
            new PurchasePriceTask(bookName, author, edition, publisher, customerName, customerPhone, customerAddress).execute("");
        }
    }

    /**
     * Opens the user-details dialog whose fields onProceedAddress later reads.
     */
    public void onPurchase(View view) {
        new UserDetailsDialogFragment().show(getSupportFragmentManager(), "");
    }

    /**
     * Opens an image picker for the payment screenshot under request 1233. When either storage
     * permission is missing, it only requests them with code 11. This class does not reopen the
     * picker after a grant, so the user must tap again.
     */
    public void selectImage(View view) {
        final String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!IndividualClass.hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, 11);
        else {
            Intent galleryPick = new Intent();
            galleryPick.setType("image/*");
            galleryPick.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(galleryPick, "Sele**t Pic"), 1233);
        }
    }

    /**
     * Disables the pay, screenshot and upload controls and starts the spinner before uploading, so
     * no second upload or payment can start while the request runs. The controls are not
     * re-enabled, because UploadImageTask finishes the activity.
     */
    public void uploadImage(View view) {
        paymentView.findViewById(R.id.conform_pay_now).setEnabled(false);
        paymentView.findViewById(R.id.conform_upload_screenshot).setEnabled(false);
        paymentView.findViewById(R.id.conform_image_upload).setEnabled(false);
        uploadRefreshLayout = paymentView.findViewById(R.id.uploadRefreshLayout);
        uploadRefreshLayout.setRefreshing(true);
        new UploadImageTask().execute();
    }


    /**
     * Loads one order's status, dates and amounts for the previous-orders view. Being static, it
     * reaches the activity only through instance and the static swipeRefreshLayout. It sets the
     * static amountPayable that the payment steps read.
     */
    public static class OrderStatusTask extends AsyncTask<String, String, String> {

        /**
         * Filled from the JSON reply in onPostExecute and read by updateTimeline.
         */
        public String status;
        public String orderedDate, verifiedDate, packedDate, shippedDate, deliveredDate;
        public String paidAmount;
        public String bookId;

        /**
         * View references looked up from instance each time updateTimeline runs.
         */
        public ImageView orderIndicator, verifiedIndicator, packedIndicator, shippedIndicator, deliveredIndicator;
        public ProgressBar orderProgress, verifiedProgress, packedProgress, shippedProgress;
        public TextView orderDateText, verifiedDateText, packedDateText, shippedDateText, deliveredDateText;
        public TextView orderBodyText, verifiedBodyText, packedBodyText, shippedBodyText;

        /**
         * Posts order_id and the session token, then reads the whole reply with line breaks
         * dropped, since readLine strips them. Any exception, including an HTTP error status that
         * makes getInputStream throw, returns the empty string.
         */
        @Override
        public String doInBackground(String... strings) {
            String toReturn = "";
            try {
                bookId = strings[0];
                URL url = new URL(MainActivity.baseUrl + "library/orderDetail.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                String dataToSend = URLEncoder.encode("order_id", "UTF-8") + "=" + URLEncoder.encode(bookId, "UTF-8") + "&" +
                        URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");

                bufferedWriter.write(dataToSend);
                bufferedWriter.flush();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String responseFromBackend = "";
                String curLine;
                while ((curLine = bufferedReader.readLine()) != null) {
                    responseFromBackend += curLine;
                }
                toReturn = responseFromBackend;
                bufferedReader.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
            } catch (Exception ignored) {

            }
            return toReturn;
        }

        @Override
        public void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        /**
         * Fills ordered date, delivered date, amount payable and paid amount into the relabelled
         * rows, then draws the timeline. The pay-now control appears when the paid amount is below
         * the amount payable, for example 200 paid of 540. A reply that is not JSON or lacks a key
         * shows an error toast and is logged raw under "GetPurchaseStatus". An empty reply shows
         * "No Internet".
         */
        @Override
        public void onPostExecute(String responseFromBackend) {
            swipeRefreshLayout.setRefreshing(false);
            if (responseFromBackend.equals("")) {
                Toast.makeText(instance, "No Internet", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(responseFromBackend);
                    status = jsonObject.getString("status");
                    orderedDate = jsonObject.getString("ordered_date");
                    verifiedDate = jsonObject.getString("verified_date");
                    packedDate = jsonObject.getString("packed_date");
                    shippedDate = jsonObject.getString("shipped_date");
                    deliveredDate = jsonObject.getString("delivered_date");
                    amountPayable = jsonObject.getString("amount_payable");
                    paidAmount = jsonObject.getString("paid_amount");

                    ((TextView) instance.findViewById(R.id.specific_book_location)).setText(orderedDate);
                    ((TextView) instance.findViewById(R.id.specific_book_total)).setText(deliveredDate);
                    ((TextView) instance.findViewById(R.id.specific_book_available)).setText(amountPayable);
                    ((TextView) instance.findViewById(R.id.specific_paid_amount)).setText("Rs. " + paidAmount);
                    if (Integer.parseInt(paidAmount) < Integer.parseInt(amountPayable))
                        instance.findViewById(R.id.specific_pay_now).setVisibility(View.VISIBLE);

                    updateTimeline();
                } catch (JSONException e) {
                    Toast.makeText(instance, "Error Occurred", Toast.LENGTH_SHORT).show();
                    MainActivity.appDatabase.logError(responseFromBackend, "GetPurchaseStatus");
                }
            }
        }

        /**
         * Marks every stage up to the current status. Each reached stage gets a green indicator,
         * its date and a message, and each progress bar leading out of a completed stage is filled
         * to 100. For "Packed", order and verified are complete with full bars, and packed shows
         * its date with the "will be shipped soon" text. A status not listed here changes nothing.
         */
        public final void updateTimeline() {
            orderIndicator = instance.findViewById(R.id.order_indicator);
            verifiedIndicator = instance.findViewById(R.id.verified_indicator);
            packedIndicator = instance.findViewById(R.id.packed_indicator);
            shippedIndicator = instance.findViewById(R.id.shipped_indicator);
            deliveredIndicator = instance.findViewById(R.id.delivered_indicator);

            orderProgress = instance.findViewById(R.id.order_progress);
            verifiedProgress = instance.findViewById(R.id.verified_progress);
            packedProgress = instance.findViewById(R.id.packed_progress);
            shippedProgress = instance.findViewById(R.id.shipped_progress);

            TextView orderTitle = instance.findViewById(R.id.order_title);
            TextView verifiedTitle = instance.findViewById(R.id.verified_title);
            TextView packedTitle = instance.findViewById(R.id.packed_title);
            TextView shippedTitle = instance.findViewById(R.id.shipped_title);
            TextView deliveredTitle = instance.findViewById(R.id.delivered_title);

            orderDateText = instance.findViewById(R.id.order_date);
            verifiedDateText = instance.findViewById(R.id.verified_date);
            packedDateText = instance.findViewById(R.id.packed_date);
            shippedDateText = instance.findViewById(R.id.shipped_date);
            deliveredDateText = instance.findViewById(R.id.delivered_date);

            orderBodyText = instance.findViewById(R.id.order_body);
            verifiedBodyText = instance.findViewById(R.id.verified_body);
            packedBodyText = instance.findViewById(R.id.packed_body);
            shippedBodyText = instance.findViewById(R.id.shipped_body);
            TextView deliveredBodyText = instance.findViewById(R.id.delivered_body);

            switch (status) {
                case "Ordered":
                    orderIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    orderDateText.setText(orderedDate);
                    orderBodyText.setText("Your order has been placed and waiting to be verified.");
                    break;
                case "Verified":
                    orderIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    orderDateText.setText(orderedDate);
                    orderBodyText.setText("Your order has been placed.");
                    orderProgress.setProgress(100);

                    verifiedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    verifiedDateText.setText(verifiedDate);
                    verifiedBodyText.setText("Your order has been verified and waiting to be packed.");
                    break;
                case "Packed":
                    orderIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    orderDateText.setText(orderedDate);
                    orderBodyText.setText("Your order has been placed.");
                    orderProgress.setProgress(100);

                    verifiedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    verifiedDateText.setText(verifiedDate);
                    verifiedBodyText.setText("Your order has been verified.");
                    verifiedProgress.setProgress(100);

                    packedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    packedDateText.setText(packedDate);
                    packedBodyText.setText("Your order has been packed and will be shipped soon.");
                    break;
                case "Cancelled":
                    // Cancelled orders leave the timeline unchanged
                    if(verifiedDate.equals("")) {

                    }
                    else if(shippedDate.equals("")) {

                    }
                    else if(deliveredDate.equals("")) {

                    }
                    else {

                    }
                    break;
                case "Shipped":
                    orderIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    orderDateText.setText(orderedDate);
                    orderBodyText.setText("Your order has been placed.");
                    orderProgress.setProgress(100);

                    verifiedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    verifiedDateText.setText(verifiedDate);
                    verifiedBodyText.setText("Your order has been verified.");
                    verifiedProgress.setProgress(100);

                    packedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    packedDateText.setText(packedDate);
                    packedBodyText.setText("Your order has been packed.");
                    packedProgress.setProgress(100);

                    shippedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    shippedDateText.setText(shippedDate);
                    shippedBodyText.setText("Your order has been shipped.");
                    break;
                case "Delivered":
                    orderIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    orderDateText.setText(orderedDate);
                    orderBodyText.setText("Your order has been placed.");
                    orderProgress.setProgress(100);

                    verifiedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    verifiedDateText.setText(verifiedDate);
                    verifiedBodyText.setText("Your order has been verified.");
                    verifiedProgress.setProgress(100);

                    packedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    packedDateText.setText(packedDate);
                    packedBodyText.setText("Your order has been packed.");
                    packedProgress.setProgress(100);

                    shippedIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    shippedDateText.setText(shippedDate);
                    shippedBodyText.setText("Your order has been shipped.");
                    shippedProgress.setProgress(100);

                    deliveredIndicator.setImageTintList(ColorStateList.valueOf(Color.parseColor("#007E33")));
                    deliveredDateText.setText(deliveredDate);
                    deliveredBodyText.setText("Your order has been delivered.");
                    break;
            }
        }
    }

    /**
     * Fetches the price breakdown for the chosen book and opens CheckOutPage with the book, buyer
     * and price values as string extras. The constructor captures the buyer details because the
     * request itself carries only the book name and the token.
     */
    public class PurchasePriceTask extends AsyncTask<String, String, String> {
        public String bookName, author, edition, publisher, studentName, studentPhone, studentAddress;

        public PurchasePriceTask(String bookName, String author, String edition, String publisher, String studentName, String studentPhone, String studentAddress) {
            this.bookName = bookName;
            this.author = author;
            this.edition = edition;
            this.publisher = publisher;
            this.studentName = studentName;
            this.studentPhone = studentPhone;
            this.studentAddress = studentAddress;
        }

        /**
         * Same request pattern as the other tasks: any failure returns the empty string.
         */
        @Override
        public String doInBackground(String... strings) {
            String toReturn = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "library/purchasePrice.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                String dataToSend = URLEncoder.encode("book_id", "UTF-8") + "=" + URLEncoder.encode(bookName, "UTF-8") + "&" +
                        URLEncoder.encode("book_name", "UTF-8") + "=" + URLEncoder.encode(bookName, "UTF-8") + "&" +
                        URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");

                bufferedWriter.write(dataToSend);
                bufferedWriter.flush();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String responseFromBackend = "";
                String curLine;
                while ((curLine = bufferedReader.readLine()) != null) {
                    responseFromBackend += curLine;
                }
                toReturn = responseFromBackend;
                bufferedReader.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
            } catch (Exception ignored) {

            }
            return toReturn;
        }

        /**
         * Dismisses the shared progressDialog first. It then either starts checkout, toasts "No
         * Internet" for an empty reply, or toasts the raw reply when it is not JSON with all four
         * price keys.
         */
        @Override
        public void onPostExecute(String responseFromBackend) {
            progressDialog.dismiss();
            Toast toast = null;
            if (responseFromBackend.equals(""))
                toast = Toast.makeText(SpecificBook.this, "No Internet", Toast.LENGTH_SHORT);
            else {
                try {
                    JSONObject jsonObject = new JSONObject(responseFromBackend);
                    String price = jsonObject.getString("price");
                    String delivery = jsonObject.getString("delivery");
                    String discount = jsonObject.getString("discount");
                    String payable = jsonObject.getString("payable");
                    Intent intent = new Intent(SpecificBook.this, CheckOutPage.class);
                    intent.putExtra("book", bookName);
                    intent.putExtra("author", author);
                    intent.putExtra("edition", edition);
                    intent.putExtra("publisher", publisher);
                    intent.putExtra("studentName", studentName);
                    intent.putExtra("studentPhone", studentPhone);
                    intent.putExtra("studentAddress", studentAddress);
                    intent.putExtra("price", price);
                    intent.putExtra("delivery", delivery);
                    intent.putExtra("discount", discount);
                    intent.putExtra("payable", payable);
                    startActivity(intent);
                } catch (JSONException e) {
                    toast = Toast.makeText(SpecificBook.this, responseFromBackend, Toast.LENGTH_SHORT);
                }
            }
            if(toast != null)
                toast.show();
        }
    }

    /**
     * Posts the screenshot in encodedImage, with bookId as both file name and order id and
     * amountPayable as the amount paid. encodedImage and amountPayable must be set first, since
     * URLEncoder.encode does not accept null. Unlike the other tasks, a failure returns the
     * exception message rather than an empty string.
     */
    public class UploadImageTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... voids) {
            String toReturn;
            try {
                URL url = new URL(MainActivity.baseUrl + "/library/images/upload_image.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                String dataToSend = URLEncoder.encode("file_name", "UTF-8") + "=" + URLEncoder.encode(bookId, "UTF-8") + "&" +
                        URLEncoder.encode("base64", "UTF-8") + "=" + URLEncoder.encode(encodedImage, "UTF-8") + "&" +
                        URLEncoder.encode("order_id", "UTF-8") + "=" + URLEncoder.encode(bookId, "UTF-8") + "&" +
                        URLEncoder.encode("amountPaid", "UTF-8") + "=" + URLEncoder.encode(amountPayable, "UTF-8") + "&" +
                        URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");

                bufferedWriter.write(dataToSend);
                bufferedWriter.flush();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String responseFromBackend = "";
                String curLine;
                while ((curLine = bufferedReader.readLine()) != null) {
                    responseFromBackend += curLine;
                }
                toReturn = responseFromBackend;

                bufferedReader.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                toReturn = e.getMessage();
            }
            return toReturn;
        }

        /**
         * Stops the upload spinner, shows whatever text came back, reloads the order status
         * through the static task and closes this activity.
         */
        @Override
        public void onPostExecute(String s) {
            uploadRefreshLayout.setRefreshing(false);
            Toast.makeText(instance, s, Toast.LENGTH_LONG).show();
            new OrderStatusTask().execute(bookId);
            finish();
        }
    }


    /**
     * Asks the server for total and available copies of the book identified by the five execute
     * arguments, posted in the order name, author, publisher, edition, location.
     */
    public class AvailableCountTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            String toReturn = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "library/get_available_count.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                String dataToSend = URLEncoder.encode("book_name", "UTF-8") + "=" + URLEncoder.encode(strings[0], "UTF-8") + "&" +
                        URLEncoder.encode("author", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8") + "&" +
                        URLEncoder.encode("publisher", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8") + "&" +
                        URLEncoder.encode("edition", "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8") + "&" +
                        URLEncoder.encode("location", "UTF-8") + "=" + URLEncoder.encode(strings[4], "UTF-8");

                bufferedWriter.write(dataToSend);
                bufferedWriter.flush();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String responseFromBackend = "";
                String curLine;
                while ((curLine = bufferedReader.readLine()) != null) {
                    responseFromBackend += curLine;
                }
                toReturn = responseFromBackend;
                bufferedReader.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
            } catch (Exception ignored) {

            }
            return toReturn;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        /**
         * Puts the total and available counts in their rows. A reply that is not JSON is logged
         * under "GetAvailableCount" and shown raw, and an empty reply shows "No Internet".
         */
        @Override
        public void onPostExecute(String responseFromBackend) {
            swipeRefreshLayout.setRefreshing(false);
            Toast toast = null;
            if (responseFromBackend.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(responseFromBackend);
                    ((TextView) findViewById(R.id.specific_book_total)).setText(jsonObject.getString("total"));
                    ((TextView) findViewById(R.id.specific_book_available)).setText(jsonObject.getString("available"));
                } catch (JSONException e) {
                    MainActivity.appDatabase.logError(responseFromBackend, "GetAvailableCount");
                    toast = Toast.makeText(SpecificBook.this, responseFromBackend, Toast.LENGTH_SHORT);
                }
            } else
                toast = Toast.makeText(SpecificBook.this, "No Internet", Toast.LENGTH_SHORT);
            if (toast != null)
                toast.show();
        }
    }

    /**
     * Sends a demand for the book id with the session token. Only the exact reply "Done" clears
     * the Library list, reloads its demand history and closes this activity. Any other non-empty
     * reply is just shown as a toast.
     */
    public class DemandTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            String toReturn = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "library/on_book_demand.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                String dataToSend = URLEncoder.encode("book_id", "UTF-8") + "=" + URLEncoder.encode(strings[0], "UTF-8") + "&" +
                        URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");

                bufferedWriter.write(dataToSend);
                bufferedWriter.flush();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String responseFromBackend = "";
                String curLine;
                while ((curLine = bufferedReader.readLine()) != null) {
                    responseFromBackend += curLine;
                }
                toReturn = responseFromBackend;
                bufferedReader.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
            } catch (Exception ignored) {

            }
            return toReturn;
        }

        @Override
        public void onPostExecute(String responseFromBackend) {
            swipeRefreshLayout.setRefreshing(false);
            if (responseFromBackend.equals(""))
                Toast.makeText(SpecificBook.this, "No Inernet", Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(SpecificBook.this, responseFromBackend, Toast.LENGTH_SHORT).show();
                if (responseFromBackend.equals("Done")) {
                    // Needs Library.instance to be set; DemandHistoryTask then refills the cleared
                    // list.
                    Library.instance.displayedBooks.clear();
                    new Library.DemandHistoryTask().execute();
                    finish();
                    finish();
                    finish();
                }
            }

        }
    }

    /**
     * Cancels the demand for the book id. Any non-empty reply disables the button so the same
     * cancel is not sent again. "Done" also refreshes Library's demand history and closes this
     * activity, as in DemandTask.
     */
    public class CancelDemandTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            String toReturn = "";
            try {
                URL url = new URL(MainActivity.baseUrl + "library/on_cancel_demand.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                String dataToSend = URLEncoder.encode("book_id", "UTF-8") + "=" + URLEncoder.encode(strings[0], "UTF-8") + "&" +
                        URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");

                bufferedWriter.write(dataToSend);
                bufferedWriter.flush();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String responseFromBackend = "";
                String curLine;
                while ((curLine = bufferedReader.readLine()) != null) {
                    responseFromBackend += curLine;
                }
                toReturn = responseFromBackend;
                bufferedReader.close();
                bufferedWriter.close();
                outputStream.close();
                inputStream.close();
            } catch (Exception ignored) {

            }
            return toReturn;
        }

        @Override
        public void onPostExecute(String responseFromBackend) {
            swipeRefreshLayout.setRefreshing(false);
            if (responseFromBackend.equals(""))
                Toast.makeText(SpecificBook.this, "No Internet", Toast.LENGTH_SHORT).show();
            else {
                demandButton.setEnabled(false);
                Toast.makeText(SpecificBook.this, responseFromBackend, Toast.LENGTH_SHORT).show();
                if (responseFromBackend.equals("Done")) {
                    Library.instance.displayedBooks.clear();
                    new Library.DemandHistoryTask().execute();
                    finish();
                    finish();
                    finish();
                }
            }

        }
    }
}
