/*
 * Handles a tap on an announcement row. It stores the tapped MessageItem on the Announcement
 * activity, then opens the attachment according to the server URL's extension. Images start
 * Show_Image with the id and both paths as extras. For PDFs, a missing local copy starts a
 * download and an existing one is opened directly; either path needs storage permission first, and
 * without it the listener requests permission with code 11 and records pdfPath on the activity.
 * Any other extension is only logged.
 */
package app.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;

import app.messaging.MessageItem;
import com.soltavan.Announcement;
import com.soltavan.ExtraItems.Show_Image;
import com.soltavan.MainActivity;

public class AnnouncementItemClickListener implements AdapterView.OnItemClickListener {
    public final Announcement announcement;

    public AnnouncementItemClickListener(Announcement announcement){
        this.announcement = announcement;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On selecting announcement...

        // Getting selected announcement details.
        announcement.message = (MessageItem) parent.getItemAtPosition(position);

        // A serverUrl equal to the text "null" means no attachment, and the tap then does nothing
        // beyond storing the message.
        if (!announcement.message.serverUrl.equals("null")) {

            // Checking whether the selected announcement having image file..
            if (announcement.message.serverUrl.toLowerCase().endsWith(".jpg") || announcement.message.serverUrl.toLowerCase().endsWith(".jpeg")
                    || announcement.message.serverUrl.toLowerCase().endsWith(".bmp")
                    || announcement.message.serverUrl.toLowerCase().endsWith(".png")) {
                // The URL is lowercased before each extension test, so "scan.PNG" also reaches
                // this branch.
                Intent i = new Intent(announcement, Show_Image.class);
                i.putExtra("from_class_name", "Announcement");
                i.putExtra("id", Integer.toString(announcement.message.id));
                i.putExtra("servre_path", announcement.message.serverUrl);
                i.putExtra("local_path", announcement.message.localUrl);
                announcement.startActivity(i);
            }

            // Checking whether the selected announcement having PDF file..
            else if (announcement.message.serverUrl.toLowerCase().endsWith(".pdf")) {
                // No local path yet, so the file must be fetched from the server using the message
                // id and server URL.
                if (announcement.message.localUrl == null) {
                    if (announcement.checkPermissions()) {
                        new Announcement.PdfDownloadTask(announcement, "Announcement", true).execute(Integer.toString(announcement.message.id), announcement.message.serverUrl);
                    }
                    else {
                        // The permission request returns at once and does not start the download;
                        // only pdfPath is stored on the activity here.
                        ActivityCompat.requestPermissions(announcement, announcement.permissions, 11);
                        announcement.pdfPath = announcement.message.localUrl;
                    }
                    }
                else {
                    if (announcement.checkPermissions()) {
                        // A local copy already exists, so it is opened without another download.
                        Announcement.openPdf(announcement, announcement.message.localUrl);
                    } else {
                        ActivityCompat.requestPermissions(announcement, announcement.permissions, 11);
                        announcement.pdfPath = announcement.message.localUrl;
                    }
                }
            }
            else {
                // Attachments that are neither an image nor a PDF are only logged.
                MainActivity.appDatabase.logError("onCreate ","Announcement01");
            }
        }
    }
}
