/*
 * Runs the first step of a hostel room application. The spinner, checkbox, proceed and
 * upload-button listeners each receive this activity, whose public fields hold the form state. A
 * picked file arrives in onActivityResult, and attachFile stores it in base64Data and
 * fileExtension and shows a preview. ReceiptUploadTask posts those fields with the roll number and
 * token, parses the JSON reply and routes it: a new applicant with an open hostel goes to step2
 * with a room range, a stored earlier response opens Congrats, and every other outcome is a toast.
 * The task's result handler dismisses the static progressDialog.
 */
package com.soltavan.Hostel;

import androidx.appcompat.app.AppCompatActivity;
import app.upload.LoadingDialogFragment;
import app.hostel.Step1CheckListener;
import app.hostel.Step1EmailClickListener;
import app.hostel.Step1FirstSpinnerListener;
import app.hostel.Step1ReceiptClickListener;
import app.hostel.Step1SecondSpinnerListener;
import app.hostel.Step1ThirdSpinnerListener;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class step1 extends AppCompatActivity {

    public Spinner semesterSpinner, genderSpinner;
    public CheckBox agreeCheckBox;
    public Button proceedButton;
    public ImageView imageView;
    /**
     * Static, so one reference is shared by every step1 instance; ReceiptUploadTask.onPostExecute
     * dismisses whatever it points to when the reply arrives.
     */
    public static Dialog progressDialog;
    /**
     * Form state that ReceiptUploadTask reads when it builds its request, so these must hold their
     * final values before it runs. semester and gender start null and the rest start empty;
     * attachFile rewrites base64Data and fileExtension on each pick.
     */
    public String semester, gender, base64Data = "", fileExtension = "", category = "", email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.step1);

        semesterSpinner = (Spinner) findViewById(R.id.hostel_spinner_sem);
        genderSpinner = (Spinner) findViewById(R.id.hostel_gender);
        agreeCheckBox = (CheckBox) findViewById(R.id.hostel1_agree);
        proceedButton = (Button) findViewById(R.id.hostel1_proceed);
        imageView = (ImageView) findViewById(R.id.hostel1_image);


        // Each listener is given this activity, which is how it reaches these public fields and
        // views.
        semesterSpinner.setOnItemSelectedListener(
                new Step1FirstSpinnerListener (this)
        );

        genderSpinner.setOnItemSelectedListener(
                new Step1SecondSpinnerListener (this)
        );

        Spinner categorySpinner = (Spinner) findViewById (R.id.hostel_quota);
        categorySpinner.setOnItemSelectedListener(
                new Step1ThirdSpinnerListener (this)
        );

        agreeCheckBox.setOnCheckedChangeListener (
                new Step1CheckListener (this)
        );


        proceedButton.setOnClickListener(
                new Step1EmailClickListener (this)
        );

        Button uploader = (Button) findViewById (R.id.step1_uploader);

        uploader.setOnClickListener (
                new Step1ReceiptClickListener (this)
        );

        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The up arrow is routed to the back dispatcher so it behaves like Back; any other item
        // returns false, leaving it to default handling.
        switch (item.getItemId()) {

            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
        }
        return false;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult ( requestCode, resultCode, data );
        try {
            // All four checks must pass before anything is attached: a result with a Uri,
            // RESULT_OK and request code 1233. A cancelled pick or a result for another request
            // shows the 'Empty data found' toast.
            if (data != null && data.getData() != null && resultCode == RESULT_OK && requestCode == 1233)
                attachFile(data.getData());
            else {
                Toast.makeText (
                        getApplicationContext(),
                        "Empty data found",
                        Toast.LENGTH_SHORT
                ).show();
            }

        } catch ( Exception e )
        {
            // Any exception thrown here is shown as a toast of its message rather than
            // propagating.
            Toast.makeText (
                    getApplicationContext(),
                    e.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
    
    
    /**
     * Builds and sends the receipt upload off the main thread, then acts on the JSON reply on the
     * main thread. Creating the task already shows the loading dialog, before execute is called.
     */
    public class ReceiptUploadTask extends AsyncTask <String, Void, Void> {
        /**
         * Collects the reply. It stays empty when the request throws before any line is read,
         * which onPostExecute reports as 'No Internet'.
         */
        public String responseBody = "";
        @Override
        public Void doInBackground(String... params) {
            try {

                URL reciptUpload = new URL (MainActivity.baseUrl + "Hostel/receipts/uploader.php");

                HttpURLConnection con = (HttpURLConnection) reciptUpload.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                BufferedWriter os = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));


                // Form-urlencoded body: every name and value is UTF-8 percent-encoded, so '&', '='
                // and the '+', '/' and line breaks in base64Data cannot split or alter fields.
                String data = URLEncoder.encode("roll", "UTF-8") + "=" + URLEncoder.encode(MainActivity.rollNumber, "UTF-8") + "&"
                        + URLEncoder.encode("semester", "UTF-8") + "=" + URLEncoder.encode (semester, "UTF-8") + "&"
                        + URLEncoder.encode("gender", "UTF-8") + "=" + URLEncoder.encode (gender, "UTF-8") + "&"
                        + URLEncoder.encode("category", "UTF-8") + "=" + URLEncoder.encode (category, "UTF-8") + "&"
                        + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode (email, "UTF-8") + "&"
                        + URLEncoder.encode("fileType", "UTF-8") + "=" + URLEncoder.encode (fileExtension, "UTF-8") + "&"
                        + URLEncoder.encode("base64", "UTF-8") + "=" + URLEncoder.encode(base64Data, "UTF-8") + "&"
                        + URLEncoder.encode("my_token", "UTF-8") + "=" + URLEncoder.encode(MainActivity.token, "UTF-8");

                os.write(data);

                // Flush pushes the buffered body into the connection before the reply is
                // requested.
                os.flush();

                // Asking for the input stream completes the request and waits for the reply; an
                // HTTP error status throws IOException here, leaving responseBody empty.
                InputStream in = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"));

                String line;
                // readLine drops line breaks, so a reply over several lines is joined without
                // separators; JSON still parses because breaks between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    responseBody += line;
                }
                reader.close();
                os.close();
                in.close();
                con.disconnect();
            } catch (IOException e) {
                // Only IOException is caught: it is logged, and the body read so far is kept,
                // which may be empty.
                MainActivity.appDatabase.logError(e.getMessage(), "12398888");
            }
            return null;
        }
        /**
         * Runs on the main thread after doInBackground and checks, in order, for an empty body,
         * then a non-empty error_message, then response_exist. For example, an empty
         * error_message, response_exist 'no', hostel_num 'A' and room_num '101-110' opens step2
         * for hostel A with rooms 101 to 110.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                if (responseBody.equals("")) {
                    Toast.makeText(
                            getApplicationContext(),
                            "No Internet",
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    JSONObject obj = new JSONObject (responseBody);
                    // Read before error_message is checked, so every reply must carry hostel_num,
                    // or getString throws JSONException and the catch below reports it.
                    String hostelName = obj.getString ("hostel_num");

                    if (obj.getString ("error_message").equals("")) {
                        // 'yes' only shows a toast; 'no' starts a new application; any other value
                        // means an earlier response is returned in previous_response.
                        if (obj.getString("response_exist").equals("yes")) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Response already exist",
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else if (obj.getString ("response_exist").equals("no")) {
                            // An empty hostel_num gives the 'not accepting' toast instead of
                            // opening step2.
                            if (!hostelName.equals("")) {
                                Intent step2 = new Intent(step1.this, step2.class);
                                step2.putExtra("hostel_name", hostelName);
                                // step2 parses room_num as 'start-end', for example '101-110'.
                                step2.putExtra("room_num", obj.getString("room_num"));
                                step2.putExtra("semester", semester);
                                startActivity(step2);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "College is currently not accepting response for " + semester + " " + gender,
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        } else {
                            // previous_response must be an object holding choice and
                            // date_submitted; a missing key throws JSONException.
                            JSONObject previous_response = obj.getJSONObject("previous_response");
                            Intent congrats = new Intent(
                                    getApplicationContext(),
                                    Congrats.class
                            );
                            congrats.putExtra("title", "Response already exist");
                            // Congrats lists every space-separated room of this string.
                            congrats.putExtra("choice", previous_response.getString("choice"));
                            congrats.putExtra("semester", semester);
                            congrats.putExtra("date_submitted", previous_response.getString("date_submitted"));
                            congrats.putExtra("hostel_name", hostelName);
                            startActivity(congrats);
                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                obj.getString("error_message"),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON, or that lacks a key read above, lands here; the
                // raw body is shown beside the parser message.
                MainActivity.appDatabase.logError(e.getMessage(), "Hostel/sent1-123");
                Toast.makeText(
                        getApplicationContext(),
                        e.getMessage() + "\n" + responseBody,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }

        /**
         * The loading dialog appears as soon as the task is constructed, before execute;
         * onPostExecute dismisses progressDialog.
         */
        public ReceiptUploadTask () {
            new LoadingDialogFragment ("Please Wait", "Hostel.step1").show (getSupportFragmentManager(), "");
        }
    }

    /**
     * Encodes a picked PDF or image into base64Data and shows a preview. fileExtension is the text
     * after the last dot, e.g. "receipt.pdf" gives "pdf". A name with no dot yields the whole
     * name, since lastIndexOf returns -1. A scheme other than file or content, or an empty cursor,
     * leaves fileName null. substring then throws, and the catch below reports it. A file of
     * another kind, or an image that fails to decode, leaves base64Data empty.
     */
    public final void attachFile(Uri filePath) {
        try {
            Context context = getApplicationContext();
            String fileName = null;
            long fileSize = -1;

            // Only the file and content schemes give a name and size. For file, the name comes
            // from the path; for content, it comes from the resolver's OpenableColumns row.
            String scheme = filePath.getScheme();
            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                File theFile = new File(filePath.getPath());
                fileName = theFile.getName();
                fileSize = theFile.length();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // A null projection returns every column, and only the first row is read.
                Cursor cursor = context.getContentResolver().query(filePath, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    fileName = cursor.getString(nameIndex);
                    fileSize = cursor.getLong(sizeIndex);
                }
                // The cursor is closed whether or not it had a row.
                if (cursor != null) cursor.close();
            }


            fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            // The earlier file's data goes, so it is never sent under this file's type.
            base64Data = "";

            // The match is case-sensitive: 'pdf' takes this branch, while 'PDF' matches neither
            // list and reaches the final toast.
            if (fileExtension.equals("pdf")) {

                // The content resolver opens both file and content Uris, so the same read serves
                // either scheme.
                InputStream inputStream = getContentResolver().openInputStream (filePath);

                // available() is not the file's size and one read may return less, so the stream
                // is read to its end.
                ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream ();
                byte [] chunk = new byte[8192];
                for (int count; (count = inputStream.read (chunk)) != -1; )
                    pdfBytes.write (chunk, 0, count);
                inputStream.close();

                byte [] fileBytes = pdfBytes.toByteArray();

                // Base64.DEFAULT wraps lines with newlines; they stay in base64Data and are
                // percent-encoded at upload.
                base64Data = Base64.encodeToString (fileBytes, Base64.DEFAULT);

                // PdfRenderer needs a seekable ParcelFileDescriptor, so the bytes are first
                // written to College_Notice/test.pdf on external storage, and each PDF pick
                // overwrites that file. mkdir creates only this last directory.
                File targetFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/College_Notice/");
                if (!targetFile.exists())
                    targetFile.mkdir();

                File file = new File(targetFile.getPath(), "test" + ".pdf");
                OutputStream outStream = new FileOutputStream(file);
                outStream.write (fileBytes);
                outStream.close();

                // Only page 0 is rendered, into a fixed 1000x1000 bitmap whatever the page's
                // aspect ratio. PdfRenderer renders into ARGB_8888 bitmaps only.
                Bitmap bitmap=Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
                ParcelFileDescriptor pFDescriptor = ParcelFileDescriptor.open (file,ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer pdfRenderer= new PdfRenderer(pFDescriptor);
                Matrix mt= imageView.getImageMatrix ();
                PdfRenderer.Page currentPage = pdfRenderer.openPage(0);
                // With a null clip and a null transform, the page is scaled to fill the whole
                // bitmap.
                currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                currentPage.close();
                // The renderer closes the file descriptor with it.
                pdfRenderer.close();

                // The matrix read before rendering is set back, and invalidate asks for a redraw
                // with the new bitmap.
                imageView.setImageMatrix (mt);
                imageView.setImageBitmap (bitmap);
                imageView.invalidate();
                imageView.setVisibility (View.VISIBLE);

            } else if (fileExtension.equals("jpg") || fileExtension.equals("JPG") || fileExtension.equals("jpeg") || fileExtension.equals("JPEG") || fileExtension.equals("png") || fileExtension.equals("PNG")) {

                // The preview is loaded first because the bitmap to encode is taken from the
                // view's drawable. A drawable that is not a BitmapDrawable throws
                // ClassCastException, which the catch reports.
                imageView.setImageURI (filePath);
                imageView.setVisibility (View.VISIBLE);

                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable ();
                Bitmap bitmap = drawable.getBitmap ();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream ();

                // getByteCount is the decoded bitmap's memory size, not the file's size, and
                // larger bitmaps get lower JPEG quality. For example, 5,000,000 bytes is at least
                // 4147200 but under 5294400, so it gets quality 92; anything from 63500000 up gets
                // 10.
                int bytes = bitmap.getByteCount ();

                if (bytes < 4147200) {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
                } else if (bytes < 5294400) {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 92, byteArrayOutputStream);
                } else if (bytes < 8000000) {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                } else if (bytes < 21154304) {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 65, byteArrayOutputStream);
                } else if (bytes < 41154304) {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
                } else if (bytes < 62000000) {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
                } else if (bytes < 63500000) {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 15, byteArrayOutputStream);
                } else {
                    bitmap.compress (Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream);
                }

                // Every image, PNG included, is sent as JPEG bytes, while fileExtension keeps the
                // picked file's extension.
                byte [] fileBytes = byteArrayOutputStream.toByteArray();

                base64Data = Base64.encodeToString (fileBytes, Base64.DEFAULT);
            } else {
                Toast.makeText (
                        getApplicationContext (),
                        "Please upload PDF or Image file only",
                        Toast.LENGTH_SHORT
                ).show ();
            }

        } catch ( Exception ex ) {
            // Any failure, including a null fileName or a failed read or render, is logged under
            // this tag and shown as a toast.
            MainActivity.appDatabase.logError (ex.getMessage (), "Hostel/step1/attachFile");
            Toast.makeText (
                    getApplicationContext (),
                    ex.getMessage (),
                    Toast.LENGTH_SHORT
            ).show ();
        }
    }
}
