/*
 * Shows a list of grievances as rows. Each row holds the id with a "G" prefix, the message,
 * status, date, support and comment counts, and a support button. Tapping a row copies that item
 * into static fields of Grivance and opens the detail dialog. Tapping support starts SupportTask,
 * which posts the id and MainActivity.token to the server off the main thread.
 * Grivance.refreshLayout spins while the request runs, and Grivance's static fragmentManager and
 * refreshLayout must be set before any row is tapped.
 */
package app.grievance;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.Grievance.Grivance;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class GrievanceAdapter extends BaseAdapter {
	public Context context;
    /**
     * The caller's list is kept as is, so getCount and getView read whatever it holds at call
     * time.
     */
    public ArrayList<GrievanceItem> items;

    public GrievanceAdapter(Context context, ArrayList<GrievanceItem> items) {
        this.context = context;
        this.items = items;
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
        // The row position is used as the id, so an id names a slot in the list, not a grievance,
        // and it shifts when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.grievance_items_student, null);
        
        // Declared final so the two click listeners below can capture this row's item.
        final GrievanceItem item = items.get(position);
        TextView id = (TextView) itemView.findViewById(R.id.textView25s);
        TextView message = (TextView) itemView.findViewById(R.id.textView26s);
        TextView status = (TextView) itemView.findViewById(R.id.textView29s);
        TextView support = (TextView) itemView.findViewById(R.id.support_count);
        TextView comment = (TextView) itemView.findViewById(R.id.comment_count_grievance_student);
        TextView date = (TextView) itemView.findViewById(R.id.grievance_item_date);
        Button support_button = (Button) itemView.findViewById(R.id.button_grievance_support);
        
        LinearLayout item_layout = (LinearLayout) itemView.findViewById(R.id.linear_layout_grievance_item);
        item_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hand the tapped grievance to the detail dialog
				Grivance.selectedGrievance = "G"+item.id;
				Grivance.grievanceMessage = item.message;
				Grivance.supportCount = item.supportCount;
				Grivance.grievanceDate = item.date;
				new Grivance.GrievanceItemDialog().show(Grivance.fragmentManager, "");
			}
		});
        
        id.setText("G"+item.id);
        message.setText(item.message);
        status.setText(item.status);
        date.setText(item.date);
        // supportCount and commentCount must be numeric strings, since Integer.parseInt throws
        // NumberFormatException otherwise. A count of zero leaves the layout's own text, and "3"
        // shows "3 Supports".
        int support_count = Integer.parseInt(item.supportCount);
        if(support_count > 0) support.setText(support_count+" Supports");
        int comment_count = Integer.parseInt(item.commentCount);
        if(comment_count > 0) comment.setText(comment_count+" Comments");
        // The button is usable only when supportedByMe is exactly "0". Any other value, such as
        // the "1" written by InboxDatabase.markSupportedByMe, disables it.
        if(item.supportedByMe.equals("0"))
        	support_button.setEnabled(true);
        else support_button.setEnabled(false);
        support_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The raw id goes in without the "G" prefix. Wrapping it in a String[] makes it
				// the varargs array that doInBackground casts back.
				new SupportTask().execute(new String[]{item.id});
			}
		});
        return itemView;
    }
    
    // Posts a support for one grievance and refreshes the list when the server answers "Done"
    public class SupportTask extends AsyncTask{
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// This runs on the main thread before doInBackground, so the indicator shows for the
			// whole request.
			Grivance.refreshLayout.setRefreshing(true);
		}

		@Override
		public Object doInBackground(Object... arg0) {
			String ID = ((String[])arg0)[0];
			try {
                URL url = new URL(MainActivity.baseUrl+"support_grievance.php");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream  = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(outputStream));
                // Builds a form-encoded body with message_id and my_token, ending in a trailing
                // '&'.
                String string_data= URLEncoder.encode("message_id","UTF-8")+"="+ URLEncoder.encode(ID,"UTF-8")
                		+"&"+URLEncoder.encode("my_token","UTF-8")+"="+URLEncoder.encode(MainActivity.token,"UTF-8")+"&";
                bufferedWriter.write(string_data);
                bufferedWriter.flush();
                InputStream inputStream= urlConnection.getInputStream();
                // Lines are joined with their line breaks dropped, so a reply of "Done" followed
                // by a newline still compares equal to "Done".
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.ISO_8859_1));
                String result= "";
                String line = "";
                while((line = bufferedReader.readLine())!= null){
                    result+= line;
                }
                bufferedReader.close();
                outputStream.close();
                inputStream.close();
                return result;
            }
			catch (IOException e) {
                // Every IOException becomes an empty string, which onPostExecute shows as "No
                // Internet".
                return "";
            }
		}
		
		@Override
		public void onPostExecute(Object r) {
			String result = (String) r;
			// Only an exact "Done" starts GetGrievanceCountTask, and in that case the indicator is
			// not turned off here.
			if(result.equals("Done"))
				new Grivance.GetGrievanceCountTask().execute();
			else {
				// Any other non-empty reply stops the indicator without a message.
				if(result.equals(""))
					Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
				Grivance.refreshLayout.setRefreshing(false);
			}
		}
	}
}
