/*
 * Dialog that shows a hostel's floor-plan image, chosen by floor from a spinner. onCreateDialog
 * inflates the layout and fills the spinner with four floors for "KCGH" or three for any other
 * hostel. onActivityCreated then attaches the selection listener, which depends on floorSpinner
 * already being set. Each selection builds an image URL and runs ImageLoadTask, which shows a
 * blank bitmap and the refresh indicator, downloads and decodes the image off the main thread,
 * then shows it or a toast.
 */
package app.hostel;

import androidx.appcompat.app.AppCompatDialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soltavan.ExtraItems.PinchZoomPan;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HostelLocationDialog extends AppCompatDialogFragment {

    public Context context;
    public AlertDialog dialog;
    public PinchZoomPan imageView;

    public View dialogView;
    public SwipeRefreshLayout refreshLayout;
    public Spinner floorSpinner;

    public String selectedFloor;
    public String hostelName;

    public HostelLocationDialog(Context context, String hostelName) {
        this.context = context;
        this.hostelName = hostelName;
    }

    /**
     * The fragment lifecycle calls onCreateDialog before this, so floorSpinner and the other views
     * are already set here.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // The floor image is named after the hostel and the first character of the selected floor
        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFloor = parent.getItemAtPosition(position).toString();

                // For hostelName "KCGH" and a floor entry starting with "G", this gives baseUrl +
                // "Hostel/hostel_image/KCGH-G.jpg". An empty floor string would make substring
                // throw.
                String url = MainActivity.baseUrl + "Hostel/hostel_image/" + hostelName + "-" +
                selectedFloor.substring(0,1) + ".jpg";
                new ImageLoadTask().execute(new String[]{url});
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.hostel_location_view,null);
        floorSpinner = dialogView.findViewById(R.id.hostel_location_floor);

        ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,getResources().
                        getStringArray(hostelName.equals("KCGH")?R.array.total_four_floor:R.array.total_three_floor));
        floorSpinner.setAdapter(spinnerAdapter);
        imageView = dialogView.findViewById(R.id.hostel_location_image);
        refreshLayout = dialogView.findViewById(R.id.hostel_congrats_refresh);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        return dialog;
    }

    public class ImageLoadTask extends AsyncTask{
        /**
         * An empty errorMessage means the download succeeded, and onPostExecute uses it to choose
         * between the image and a toast.
         */
        public String errorMessage = "";
        public Bitmap floorImage;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Blank placeholder while the floor image loads
            Bitmap placeholder = Bitmap.createBitmap(1000,1000, Bitmap.Config.ARGB_4444);
            refreshLayout.setRefreshing(true);
            imageView.setBitmap(placeholder);
        }

        @Override
        public Object doInBackground(Object... objects) {
            String url = ((String[])objects)[0];
            HttpURLConnection urlConnection;
            try {
                URL src = new URL(url);
                urlConnection = (HttpURLConnection) src.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                // decodeStream returns null instead of throwing when the bytes are not an image,
                // so errorMessage stays empty in that case.
                floorImage =  BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                // The error is logged to the app database before the message is kept for the
                // toast.
                MainActivity.appDatabase.logError(e.getMessage(), "Hostel/congrats/123");
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the main thread, so the views can be touched here.
            refreshLayout.setRefreshing(false);
            if (!errorMessage.equals("")) {
                String message = errorMessage + "\n" + " Image not found";
                Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
            } else {
                imageView.setBitmap(floorImage);
            }
        }
    }
}
