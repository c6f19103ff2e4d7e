/*
 * Shows stored notices in a list and keeps that list current. onCreate puts a NoticeDbHelper and
 * the ListView into static fields, then fills the list. loadNotices reads both statics, so it
 * works only after onCreate has assigned them. onResume reloads the list, which means it is built
 * twice when the screen first opens. A permission result with request code 11 opens the PDF at
 * pdfPath, or closes the screen if access is still missing.
 */
package com.soltavan.NoticeBoard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.notice.NoticeDbHelper;
import app.notice.NoticeItem;
import app.notice.NoticeItemClickListener;
import app.notice.NoticeListAdapter;

import com.soltavan.Announcement;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.util.ArrayList;

public class NoticeClass extends AppCompatActivity {
    public static ListView noticeList;
    public static NoticeDbHelper noticeStore;
    public String pdfPath;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notice_class);
        noticeStore = new NoticeDbHelper(this);
        noticeList = (ListView) findViewById(R.id.listview);
        noticeList.setOnItemClickListener(new NoticeItemClickListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadNotices(this);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Builds a new adapter from the notices in noticeStore, passing the settings value under key
     * "17" parsed as an int. A missing or non-numeric value throws, and so does a failed read.
     * Either case is logged with the suffix " 01" and shown as a toast, and the list keeps its
     * previous adapter.
     */
    public static void loadNotices(Context context) {
        try {
            ArrayList<NoticeItem> notices = noticeStore.getNotices();
            NoticeListAdapter adapter = new NoticeListAdapter(context, notices, Integer.parseInt(MainActivity.settingsStore.getValue("17")));
            noticeList.setAdapter(adapter);
        } catch (Exception e) {
            MainActivity.appDatabase.logError(e.getMessage() + " 01", "NoticeClass");
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false at the first of the two storage permissions that is not granted, and true only
     * when both are granted.
     */
    public boolean hasStoragePermissions() {
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Re-checks the permissions itself instead of reading grantResults. pdfPath must already be
     * set before a grant arrives.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            if (hasStoragePermissions()) {
                Announcement.openPdf(this, pdfPath);
            } else {
                Toast.makeText(this, "Permission not Granted by the user", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public void onResume() {
        loadNotices(this);
        super.onResume();
    }
}
