/*
 * Handles a tap on a message attachment using the static local path held by IndividualMessage.
 * With no local copy it starts the activity's download task on the server URL. Otherwise image
 * files open in the Show_Image screen and every other file goes to IndividualMessage.openPdf.
 */
package app.classmessage;

import android.content.Intent;
import android.view.View;

import com.soltavan.ClassMessages.IndividualMessage;
import com.soltavan.ExtraItems.Show_Image;

public class AttachmentClickListener implements View.OnClickListener {
        public final IndividualMessage activity;

        public AttachmentClickListener(IndividualMessage activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // No local copy yet: download the attachment first
            if(IndividualMessage.localUrl.length()<2)
                activity.new FileDownloadTask(null).execute(activity.serverUrl);
            else{
                // The suffix test is case-sensitive, so "photo.jpeg" opens as an image but
                // "photo.JPG" goes to openPdf.
                if(IndividualMessage.localUrl.endsWith("jpg") || IndividualMessage.localUrl.endsWith("jpeg") ||IndividualMessage.localUrl.endsWith("png") || IndividualMessage.localUrl.endsWith("bmp")){
                    Intent intent = new Intent(activity, Show_Image.class);
                    intent.putExtra("from_class_name","IndividualMessage");
                    intent.putExtra("id",activity.messageId);
                    // The server path is left empty because the image is opened from the local
                    // file passed just below.
                    intent.putExtra("servre_path","");
                    intent.putExtra("local_path",IndividualMessage.localUrl);
                    activity.startActivity(intent);

                }
                else{
                    IndividualMessage.openPdf(activity, IndividualMessage.localUrl);
                }

            }

        }
    }
