/*
 * Shows one picture from a local file, fetching it first when needed. onCreate picks the source in
 * order: an existing file is shown at once, otherwise a non-empty server path starts
 * ImageDownloadTask with the progress bar visible, otherwise a toast says there is nothing to
 * show. The task downloads off the main thread and stores the new path for the calling screen. Its
 * onPostExecute hides the progress bar and hands the path to showImage.
 */
package com.soltavan.ExtraItems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.notice.NoticeDbHelper;
import app.upload.ImageClickListener;

import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.File;

/**
 * Shows the picture at extra "local_path" with pinch zoom. With no local copy it downloads
 * "servre_path", records the saved path for the screen named by "from_class_name" ("Announcement"
 * or "Notice", row "id"), then shows it.
 */
public class Show_Image extends AppCompatActivity {
    public PinchZoomPan imageView;
    public ProgressBar progressBar;
    public String fromClassName, id, serverPath, localPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        imageView = findViewById(R.id.show_image_view);
        progressBar = findViewById(R.id.show_image_progress);
        imageView.setOnClickListener(new ImageClickListener(this));

        fromClassName = getIntent().getStringExtra("from_class_name");
        id = getIntent().getStringExtra("id");
        serverPath = getIntent().getStringExtra("servre_path");
        localPath = getIntent().getStringExtra("local_path");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The file itself is checked, not only the path, so a stored path whose file was deleted
        // falls through to downloading again.
        if (localPath != null && new File(localPath).exists())
            showImage(localPath);
        else if (serverPath != null && !serverPath.equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            new ImageDownloadTask().execute(serverPath);
        } else
            Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
    }

    public void showImage(String path) {
        try {
            // Decoding runs on the main thread; any exception is logged and reported by toast, and
            // the screen stays open.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageView.setBitmap(bitmap);
        } catch (Exception e) {
            MainActivity.appDatabase.logError("showImage " + e.getMessage(), "Show_Image");
            Toast.makeText(this, "Unable to open the image", Toast.LENGTH_SHORT).show();
        }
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
     * Saves the picture under the app's College_Notice folder; returns its path, or "" on failure.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            try {
                File dir = new File(getExternalFilesDir(null), "College_Notice");
                if (!dir.exists())
                    dir.mkdirs();
                // The file name is the URL's last segment, so "a/b/pic.jpg" gives "pic.jpg"; with
                // no slash, lastIndexOf is -1 and the whole string is used.
                File file = new File(dir, strings[0].substring(strings[0].lastIndexOf("/") + 1));
                MainActivity.download(strings[0], file);

                // For any other from_class_name the file is downloaded, but its path is recorded
                // nowhere.
                if ("Announcement".equals(fromClassName))
                    MainActivity.appDatabase.updateLocalUrl(id, file.getPath());
                else if ("Notice".equals(fromClassName))
                    new NoticeDbHelper(Show_Image.this).setLocalPath(id, file.getPath());
                return file.getPath();
            } catch (Exception e) {
                MainActivity.appDatabase.logError("ImageDownloadTask " + e.getMessage(), "Show_Image");
            }
            // Every failure, from the download or the database, ends here, so onPostExecute cannot
            // tell them apart.
            return "";
        }

        @Override
        public void onPostExecute(String path) {
            progressBar.setVisibility(View.GONE);
            if (path.equals(""))
                Toast.makeText(Show_Image.this, "No Internet", Toast.LENGTH_SHORT).show();
            else {
                // Kept so the activity's field matches the file now shown.
                localPath = path;
                showImage(path);
            }
        }
    }
}
