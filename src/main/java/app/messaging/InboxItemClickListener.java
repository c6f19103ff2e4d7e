/*
 * Opens a one-to-one conversation screen when a row in the student list is tapped, passing the
 * tapped student's name and mobile number to the individualMessage activity as the "name" and
 * "number" extras.
 */
package app.messaging;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltavan.Inbox.Inbox;
import com.soltavan.Inbox.individualMessage;

public class InboxItemClickListener implements AdapterView.OnItemClickListener {
    public final Inbox.FetchStudentsTask task;
    public final ListView listView;

    public InboxItemClickListener(Inbox.FetchStudentsTask task, ListView listView) {
        this.task = task;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read back from listView, not parent, and it must be an Inbox.Student or this
        // cast throws.
        Inbox.Student student = (Inbox.Student) listView.getItemAtPosition(position);

        Intent intent = new Intent(task.context, individualMessage.class);
        intent.putExtra("name", student.name);
        intent.putExtra("number", student.mobile);

        task.context.startActivity(intent);

    }
}
