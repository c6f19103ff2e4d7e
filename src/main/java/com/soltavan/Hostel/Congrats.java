/*
 * Shows the summary of a saved hostel choice, taken from the extras of the intent that started it:
 * a title, semester, submission date, hostel name and a space-separated room list, which is parsed
 * into integers and listed. The close button gets a CongratsExitListener bound to this activity,
 * and onLocation opens a HostelLocationDialog for the stored hostel name.
 */
package com.soltavan.Hostel;

import androidx.appcompat.app.AppCompatActivity;
import app.hostel.CongratsExitListener;
import app.hostel.HostelLocationDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavan.R;

import java.util.ArrayList;
import java.util.List;

public class Congrats extends AppCompatActivity {
    public ListView choiceList;
    /**
     * Set in onCreate from the hostel_name extra, or null if that extra is absent, and read later
     * by onLocation.
     */
    public String hostelName = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_congrats);

        setTitle(getIntent().getStringExtra ("title"));

        choiceList = (ListView) findViewById (R.id.hostel_congrats_list);

        //sem
        TextView sem = (TextView) findViewById (R.id.hostel_congrats_sem);
        sem.setText(getIntent().getStringExtra ("semester"));

        //date
        TextView date = (TextView) findViewById (R.id.hostel_congrats_date);
        date.setText(getIntent().getStringExtra ("date_submitted"));

        hostelName = getIntent ().getStringExtra ("hostel_name");


        List<Integer> room_nums = new ArrayList<Integer>();

        // Every space-separated token is a room and must parse as an integer or parseInt throws.
        // For example "101 102" lists 101 and 102.
        String [] choice = getIntent ().getStringExtra ("choice").split(" ");

        for (int i = 0; i < choice.length; i++) {
            room_nums.add (Integer.parseInt (choice[i]));
        }

        // ArrayAdapter shows each room through its toString, one per row of listview_textview.
        ArrayAdapter<Integer> adapter = new ArrayAdapter<> (getApplicationContext(), R.layout.listview_textview, room_nums);
        choiceList.setAdapter (adapter);

        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        Button btnClose = (Button) findViewById (R.id.hostel_congrats_close);
        btnClose.setOnClickListener (new CongratsExitListener (this));
    }
    /**
     * The public (View) signature is the form an android:onClick layout attribute calls.
     */
    public void onLocation (View v) {
        new HostelLocationDialog (this, hostelName).show (getSupportFragmentManager(), "");
    }
}
