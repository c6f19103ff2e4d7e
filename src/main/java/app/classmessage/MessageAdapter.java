/*
 * Binds MessageItem rows to list views in one of two layouts, chosen by the mode string.
 * "ListOnly" shows class summaries with unread counts, and "Details" shows the messages of one
 * class. In Details mode each row's overflow view opens a popup menu to call the sender, share the
 * message and its downloaded file, or delete the message. Deleting removes the Details row through
 * MainActivity.classDatabase, deletes any local file and asks IndividualClass to refresh. Every
 * getView call inflates a new view instead of reusing the one passed in.
 */
package app.classmessage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soltavan.ClassMessages.IndividualClass;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.File;
import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<MessageItem> items;
    /**
     * Any value other than these two makes getView return the view it was given without binding
     * it.
     */
    public String mode; // ListOnly, Details

    public MessageAdapter(Context context, ArrayList<MessageItem> items, String mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so an item's ID changes when the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater;
        if(mode.equals("ListOnly")){
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.mycustom_class_message_list,null);
            TextView class_name, message_count, message_date, lastMessageText;
            class_name = view.findViewById(R.id.class_name);
            message_count = view.findViewById(R.id.class_message_count);
            message_date = view.findViewById(R.id.class_list_message_date);
            lastMessageText = view.findViewById(R.id.class_message_detail);

            final MessageItem item = items.get(position);

            class_name.setText(item.className);
            lastMessageText.setText(item.message);
            // Any count other than "0" is written into the badge; for zero the badge keeps the
            // text from the layout.
            if(!item.count.equals("0"))
                message_count.setText(item.count);
            message_date.setText(item.date);
        }
        else if(mode.equals("Details")){
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.mycustom_class_message_detail,null);
            TextView senderMessageName, messageContent, messageTime;
            senderMessageName = view.findViewById(R.id.class_message_heading);
            messageContent = view.findViewById(R.id.class_message_message);
            messageTime = view.findViewById(R.id.class_message_date);
            ImageView imageView = view.findViewById(R.id.class_message_sender_image);

            final MessageItem item = items.get(position);
            // The type picks the heading and icon; a type other than the three checked keeps the
            // layout's own heading and icon.
            if(item.type.equals("Message")) {
                senderMessageName.setText(item.senderName);
                imageView.setImageResource(R.drawable.def_pic);
            }
            else if(item.type.equals("Assignment")){
                view.findViewById(R.id.class_message_sender_image_dummy).setVisibility(View.VISIBLE);
                senderMessageName.setText("New Assignment: "+item.senderName);
                // Only the Assignment and Material icons get padding; the Message case shows the
                // default picture unpadded.
                imageView.setPadding(10,10,10,10);
                imageView.setImageResource(R.drawable.ic_assignment);
            }
            else if(item.type.equals("Material")){
                view.findViewById(R.id.class_message_sender_image_dummy).setVisibility(View.VISIBLE);
                senderMessageName.setText("New Material: "+item.senderName);
                imageView.setPadding(10,10,10,10);
                imageView.setImageResource(R.drawable.ic_material);
            }
            messageContent.setText(item.message);
            messageTime.setText(item.date);

            final TextView ellipsisView;
            ellipsisView = (TextView) view.findViewById(R.id.individual_class_vertical_ellipsis);
            ellipsisView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(context,ellipsisView);
                    popupMenu.getMenuInflater().inflate(R.menu.individual_class_item,popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if(menuItem.getItemId() == R.id.individual_class_call_to_sender){
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                // The dial string is "tel:+91" followed by the stored number, so a
                                // stored 12345 becomes tel:+9112345.
                                intent.setData(Uri.parse("tel:+91"+item.senderMobile));
                                // ACTION_CALL dials directly and needs CALL_PHONE granted at
                                // runtime. When it is not granted, only a toast is shown and no
                                // permission request is made.
                                if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    context.startActivity(intent);
                                }
                                else {
                                    Toast.makeText(context,"Permission Required to a make call",Toast.LENGTH_SHORT).show();
                                }
                                return true;

                            }else if(menuItem.getItemId() == R.id.individual_class_share){
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                String str_type = "";
                                intent.putExtra(Intent.EXTRA_TEXT,item.message);
                                // A local path longer than 5 characters shares the file as a
                                // stream, a content URI of the app's FileProvider. The MIME type
                                // comes from the lower-cased extension: "notes.PDF" gives
                                // "application/pdf" and "pic.JPG" gives "image/jpg". Any other
                                // extension leaves the type empty.
                                if(item.localUrl!=null && item.localUrl.length()>5) {
                                    // The authority must match the FileProvider declared for the
                                    // app, or getUriForFile throws.
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.soltavan", new File(item.localUrl)));
                                    // A file name without a dot gives lastIndexOf -1, so the whole
                                    // lower-cased name is compared and the type stays empty.
                                    String sub = item.fileName.substring(item.fileName.lastIndexOf(".")+1).toLowerCase();
                                    if(sub.equals("jpeg") || sub.equals("png") || sub.equals("jpg") || sub.equals("bmp"))
                                        str_type = "image/"+sub;
                                    else if(sub.equals("pdf"))
                                        str_type = "application/pdf";
                                }
                                else
                                    str_type = "text/plain";
                                intent.setType(str_type);
                                // Lets the app picked in the chooser read the shared content URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(intent,"Share Using"));
                                return true;

                            } else if(menuItem.getItemId() == R.id.individual_class_delete_item){
                                // Only the Details row is deleted; the class's last message and
                                // count in ListOnly are left as they were.
                                MainActivity.classDatabase.getWritableDatabase().delete("Details", "ID = ?", new String[] {item.id});
                                // A local path of two characters or fewer means no file was
                                // downloaded, so there is nothing to delete.
                                if(item.localUrl.length()>2)
                                    new File(item.localUrl).delete();
                                // Reloads the list so the deleted row disappears.
                                IndividualClass.refreshList(context);
                                return true;
                            }
                            return onMenuItemClick(menuItem);
                        }
                    });

                    popupMenu.show();
                }
            });
        }
        return view;
    }


}
