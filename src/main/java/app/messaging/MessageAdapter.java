/*
 * Builds list rows for three screens from one list of MessageItem objects, and the type string
 * given at construction decides which layout is inflated and which fields are read. "Announcement"
 * rows show sender, date and body, plus an optional image or a first-page PDF preview from the
 * local file. "IndividualMessage" rows put the text in a right or left bubble according to the
 * sent flag. "Inbox" rows show the partner, a shortened date and an unread count. Each branch
 * catches its own exceptions, logs them through MainActivity.appDatabase and shows a toast, so one
 * bad row still returns a view.
 */
package app.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.soltavan.Announcement;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    /**
     * getView compares this by exact string, and any value other than the three it handles makes
     * getView return null.
     */
    public String type;
    public Context context;
    /**
     * The caller's list object itself is kept, and positions passed to getView index straight into
     * it.
     */
    public ArrayList<MessageItem> messages;


    public MessageAdapter(Context context, ArrayList<MessageItem> messages, String type) {
        this.context = context;
        this.messages = messages;
        this.type = type;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id no longer points to the same message once items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Every branch inflates a fresh layout on each call and never reuses the convertView
        // passed in. If inflation itself throws, the incoming convertView, possibly null, is what
        // gets returned.
        if (type.equals("Announcement")) {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mycustom_message, null);
                TextView fromText = (TextView) convertView.findViewById(R.id.message_from);
                TextView dateText = (TextView) convertView.findViewById(R.id.message_date);
                TextView bodyText = (TextView) convertView.findViewById(R.id.message_body);

                MessageItem message = messages.get(position);

                fromText.setText(message.sender);
                dateText.setText(message.date);
                bodyText.setText(message.message);


                // Both the literal string "null" and an empty string mean there is no attachment.
                // A Java null serverUrl throws here instead and lands in the outer catch, so the
                // row keeps only its text fields.
                if (message.serverUrl.equals("null") || message.serverUrl.equals("")) {
                    //do nothing
                } else {
                    String serverUrl = message.serverUrl;

                    //handling images, pdf seperately
                    //image
                    if (serverUrl.toLowerCase().endsWith(".jpg") || serverUrl.toLowerCase().endsWith(".jpeg") || serverUrl.toLowerCase().endsWith(".bmp") || serverUrl.toLowerCase().endsWith(".png")) {
                        // The image view is made visible even when no local copy exists yet, and
                        // in that case it stays without content.
                        ImageView imageView = (ImageView) convertView.findViewById(R.id.custom_announcement_image);
                        imageView.setVisibility(View.VISIBLE);

                        // localUrl stays null until updateLocalUrl records a path, so only images
                        // with a stored local path are displayed.
                        if (message.localUrl != null) {
                            Uri uri = Uri.parse(message.localUrl);
                            imageView.setImageURI(uri);


                        }

                    } else if (message.serverUrl.toLowerCase().endsWith(".pdf")) {
                        ImageView image = (ImageView) convertView.findViewById(R.id.custom_announcement_image);
                        image.setVisibility(View.VISIBLE);


                        TextView fileNameText = (TextView) convertView.findViewById(R.id.top_text_announcement);
                        fileNameText.setVisibility(View.VISIBLE);
                        fileNameText.setText("Abc.pdf");

                        if (message.localUrl != null) {


                            // render the first page of the pdf as a preview
                            try {
                                // Only page 0 is drawn, into a fixed 1000 x 1000 bitmap. The renderer
                                // takes only ARGB_8888, 4 bytes per pixel, about 4 MB here.
                                Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
                                File pdf = new File(message.localUrl);
                                // localUrl is opened as a plain file path here, whereas the image
                                // branch parses it as a URI.
                                PdfRenderer pdfRender = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));


                                Matrix matrix = image.getImageMatrix();
                                PdfRenderer.Page page = pdfRender.openPage(0);
                                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                // Closing the renderer also closes the file descriptor it was given.
                                page.close();
                                pdfRender.close();
                                image.setImageMatrix(matrix);
                                image.setImageBitmap(bitmap);
                                image.invalidate();


                            } catch (IOException e) {
                                // A missing or unreadable local file lands here. A new
                                // PdfDownloadTask is started with the announcement id and server
                                // URL, and the error is still logged and shown.
                                new Announcement.PdfDownloadTask(context, "Announcement", false).execute(Integer.toString(message.id), message.serverUrl);
                                MainActivity.appDatabase.logError(e.getMessage(), "MessageAdapter Announcement IOException ");
                                Toast.makeText(context, e.getMessage() + " Announcement", Toast.LENGTH_SHORT).show();
                            }


                        }


                    }

                }


            } catch (Exception e) {
                // Catches anything else thrown while filling the row, such as a null field, and
                // the view built so far is still returned.
                MainActivity.appDatabase.logError(e.getMessage(), " MessageAdapter Announcement");
                Toast.makeText(context, e.getMessage() + " Announcement", Toast.LENGTH_SHORT).show();
            }


            return convertView;
        } else if (type.equals("IndividualMessage")) {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ind_message, null);

                TextView right_msg = (TextView) convertView.findViewById(R.id.rit_msg);
                TextView left_msg = (TextView) convertView.findViewById(R.id.left_msg);

                MessageItem message = messages.get(position);
                // Only the exact string "true" counts as sent. "false", "TRUE" or any other text
                // goes to the left bubble, and a null sent throws into the catch below.
                if (message.sent.equals("true")) {
                    // aligning message to the right
                    ConstraintLayout constraintLayout = (ConstraintLayout) convertView.findViewById(R.id.right_message_holder);
                    // Only the holder for this side is made visible; the other holder is left as
                    // the layout inflated it.
                    constraintLayout.setVisibility(View.VISIBLE);
                    right_msg.setText(message.message);

                } else {

                    ConstraintLayout constraintLayout = (ConstraintLayout) convertView.findViewById(R.id.left_message_holder);
                    constraintLayout.setVisibility(View.VISIBLE);
                    left_msg.setText(message.message);
                }
            } catch (Exception e) {
                MainActivity.appDatabase.logError(e.getMessage(), " MessageAdapter IndividualMessage");
                Toast.makeText(context, e.getMessage() + " IndividualMessage", Toast.LENGTH_SHORT).show();

            }

            return convertView;
        } else if (type.equals("Inbox")) {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mycustom_inbox, null);
                TextView partner_name = (TextView) convertView.findViewById(R.id.partner_name);

                TextView date_time = (TextView) convertView.findViewById(R.id.msge_date);

                TextView message_count = (TextView) convertView.findViewById(R.id.message_count);

                MessageItem message = messages.get(position);

                partner_name.setText(message.sender);
                // show only the first 10 characters of the timestamp
                date_time.setText(message.date.substring(0, 10));

                // count arrives from InboxList as text, so a null or non-numeric value throws into
                // the catch below.
                int count = Integer.parseInt(message.count);

                // A count of 0 leaves the count view as inflated, while a count of 3 is shown as
                // "(3)".
                if (count > 0) {

                    message_count.setText("(" + message.count + ")");
                }


            } catch (Exception e) {
                MainActivity.appDatabase.logError(e.getMessage(), " MessageAdapter Inbox");
                Toast.makeText(context, e.getMessage() + " Inbox", Toast.LENGTH_SHORT).show();
            }

            return convertView;
        }


        // Reached only when type matches none of the three branches.
        return null;
    }
}
