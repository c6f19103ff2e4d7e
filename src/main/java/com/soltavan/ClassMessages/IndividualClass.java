/*
 * Shows one class's stored messages from MainActivity.classDatabase and opens IndividualMessage
 * for a tapped row. onCreate must run first because it fills the static classId and messageList
 * that refreshList reads, and onResume then builds the adapter each time the screen returns. A
 * swipe starts MainActivity.ClassTask with this screen and its name. refreshList is static, so
 * code holding only a Context can rebuild the list.
 */
package com.soltavan.ClassMessages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.classmessage.MessageAdapter;
import app.classmessage.MessageItem;

import com.soltavan.MainActivity;
import com.soltavan.R;

/**
 * One class's messages (extras "class_id", "class_name"), newest first; a tap opens the message.
 * The list and class id are static so refreshList can rebuild it from the adapter's menu.
 */
public class IndividualClass extends AppCompatActivity {
    public static ListView messageList;
    public static SwipeRefreshLayout refreshLayout;
    public static String classId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_class);
        // refreshList uses this as its query key, so it is read before any list is built.
        classId = getIntent().getStringExtra("class_id");
        setTitle(getIntent().getStringExtra("class_name"));
        messageList = findViewById(R.id.individual_class_list);
        refreshLayout = findViewById(R.id.individual_class_refresh);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row object; each of its fields is copied into the intent under its
                // own key.
                MessageItem item = (MessageItem) messageList.getItemAtPosition(position);
                Intent intent = new Intent(IndividualClass.this, IndividualMessage.class);
                intent.putExtra("messageId", item.id);
                intent.putExtra("message", item.message);
                intent.putExtra("date", item.date);
                intent.putExtra("type", item.type);
                intent.putExtra("sender", item.senderName);
                intent.putExtra("file_name", item.fileName);
                intent.putExtra("server_url", item.serverUrl);
                intent.putExtra("local_url", item.localUrl);
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes this screen and its name to the shared task in MainActivity.
                new MainActivity.ClassTask(IndividualClass.this, "IndividualClass").execute();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also picks up attachments saved while a message was open.
        refreshList(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action-bar up arrow acts like the back key; any other item returns false so it
            // is handled elsewhere.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Builds a new MessageAdapter in "Details" mode over getMessages(classId) on every call; any
     * exception is logged under "IndividualClass" and leaves the previous adapter in place.
     */
    public static void refreshList(Context context) {
        try {
            messageList.setAdapter(new MessageAdapter(context, MainActivity.classDatabase.getMessages(classId), "Details"));
        } catch (Exception e) {
            MainActivity.appDatabase.logError("refreshList " + e.getMessage(), "IndividualClass");
        }
    }

    /**
     * True only when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first denied permission, and an empty array yields true; for {A, B} with B
        // denied, A passes and B returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
