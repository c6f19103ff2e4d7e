/*
 * Shows notices in a list, one inflated row per item with subject and date, and reveals a
 * new-notice marker only for unseen notices whose ID is above the last seen ID given at
 * construction.
 */
package app.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltavan.R;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<NoticeItem> items;
    public int lastSeenId;

    public NoticeListAdapter(Context context, ArrayList<NoticeItem> noticeItems, int last_seen_notice_id) {
        this.context = context;
        this.items = noticeItems;
        this.lastSeenId = last_seen_notice_id;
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
        // The row id is the list position, not the notice ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mycustomlistview, null);
        TextView subjectView = view.findViewById(R.id.subject_text);
        TextView dateView = view.findViewById(R.id.date_text);
        TextView isVisitedText = view.findViewById(R.id.is_visited_text);
        NoticeItem item = items.get(position);
        subjectView.setText(item.subject);
        dateView.setText(item.date);
        // Both tests must pass: with lastSeenId 40, notice 41 marked "false" shows the marker,
        // while notice 41 marked "true" or notice 39 does not. seen must be non-null. The marker
        // is only made visible here, so otherwise it keeps the visibility the layout gives it.
        if (!item.seen.equals("true") && item.noticeId > lastSeenId) {
            isVisitedText.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
