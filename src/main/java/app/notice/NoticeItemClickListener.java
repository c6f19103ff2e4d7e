/*
 * Opens a tapped notice according to its server file extension. Images go to the image viewer
 * activity with the notice id and both paths. For PDFs, a notice with no local path is downloaded,
 * and one with a local path is opened from disk, each after a storage permission check. Other
 * extensions do nothing. Notices are reloaded first, and the item is then read from the shared
 * notice list at the clicked position.
 */
package app.notice;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.soltavan.Announcement;
import com.soltavan.ExtraItems.Show_Image;
import com.soltavan.NoticeBoard.NoticeClass;

public class NoticeItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final NoticeClass owner;

    public NoticeItemClickListener(NoticeClass owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // After this reload the item comes from NoticeClass.noticeList, not from the parent view
        // passed in.
        NoticeClass.loadNotices(owner);
        NoticeItem item = (NoticeItem) NoticeClass.noticeList.getItemAtPosition(position);
        String filePath = item.serverPath;
        // The image test is case-sensitive while the PDF test lowercases first, so "a.JPG" matches
        // neither branch and is ignored, but "a.PDF" is handled.
        if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".bmp")
                || filePath.endsWith(".png")) {
            Intent intent = new Intent(owner, Show_Image.class);
            intent.putExtra("from_class_name","Notice");
            intent.putExtra("id",Integer.toString(item.noticeId));
            intent.putExtra("servre_path",item.serverPath);
            intent.putExtra("local_path",item.localPath);
            owner.startActivity(intent);
        }
        else {
            if (item.serverPath.toLowerCase().endsWith(".pdf")) {
                // No local path yet: the download task gets the id and server path; without
                // permission, both storage permissions are requested with request code 11 instead.
                if (item.localPath == null) {
                    if (owner.hasStoragePermissions()) {
                        new Announcement.PdfDownloadTask(owner, "NoticeClass", true)
                                .execute(String.valueOf(item.noticeId), item.serverPath);
                    } else {
                        ActivityCompat.requestPermissions(owner, new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE, Manifest.permission
                                .READ_EXTERNAL_STORAGE}, 11);
                        owner.pdfPath = item.localPath;
                    }
                } else {
                    // Only this branch marks the notice seen, and it does so before the permission
                    // check, so the flag is set even when permission must be requested.
                    NoticeClass.noticeStore.setSeen(String.valueOf(item.noticeId),"true");
                    if (owner.hasStoragePermissions()) {
                        Announcement.openPdf(owner, item.localPath);
                    } else {
                        ActivityCompat.requestPermissions(owner, new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE, Manifest.permission
                                .READ_EXTERNAL_STORAGE}, 11);
                        owner.pdfPath = item.localPath;
                    }
                }
            }
        }
    }
}
