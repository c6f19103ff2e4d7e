/*
 * Lets the user pick room choices within one hostel's range and passes them on. onCreate expands
 * the room_num extra into every room number from start to end. The two list views get click
 * listeners that receive this activity, whose public lists and adapters they can reach. onProceed
 * sends the selected rooms, in list order, to step3 with the semester and hostel name.
 */
package com.soltavan.Hostel;

import androidx.appcompat.app.AppCompatActivity;
import app.hostel.HostelLocationDialog;
import app.hostel.Step2ItemClickListener;
import app.hostel.Step2ReverseItemClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.R;

import java.util.ArrayList;
import java.util.List;

public class step2 extends AppCompatActivity {

    public TextView headingView;
    public ListView availableListView, selectedListView;
    /**
     * An ArrayAdapter built on a List keeps that List, so changes to these lists show in their
     * views once the adapter is notified.
     */
    public List<Integer> availableRooms, selectedRooms;
    public ArrayAdapter <String> availableAdapter, selectedAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.step2 );

        headingView = (TextView) findViewById( R.id.step2_heading );

        headingView.setText( "Choice filling for hostel - \"" + getIntent().getStringExtra( "hostel_name" ) + "\"" );

        availableListView = (ListView) findViewById( R.id.step2_list1 );
        selectedListView = (ListView) findViewById( R.id.step2_list2 );

        availableRooms = new ArrayList<>();
        selectedRooms = new ArrayList<>();

        String roomNums = getIntent().getStringExtra( "room_num" );

        // room_num is 'start-end' and the range is inclusive: '101-105' gives 101 to 105. Text
        // without '-' throws on index 1, and a start above the end leaves the list empty.
        int end = Integer.parseInt( roomNums.split( "-" )[ 1 ] );
        int start = Integer.parseInt( roomNums.split( "-" )[ 0 ] );

        for ( int i = start; i <= end; i++ ) {
            availableRooms.add( i );
        }

        availableAdapter = new ArrayAdapter( getApplicationContext(), R.layout.listview_textview, availableRooms );
        selectedAdapter = new ArrayAdapter( getApplicationContext(), R.layout.listview_textview, selectedRooms );

        availableListView.setAdapter( availableAdapter );
        availableListView.setOnItemClickListener( new Step2ItemClickListener (this) );
        selectedListView.setOnItemClickListener( new Step2ReverseItemClickListener (this) );

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
        }
        return false;
    }

    public void onLocation (View v) {
        new HostelLocationDialog (this, getIntent().getStringExtra ("hostel_name")).show ( getSupportFragmentManager(), "" );
    }

    public void onProceed( View v ) {

        // Fewer than five selections only shows a toast, and the activity stays on this step.
        if ( selectedRooms.size() < 5 )
            Toast.makeText( getApplicationContext(), "Select at least 5 choices", Toast.LENGTH_LONG).show();
        else {

            String roomNum = "";

            // Rooms keep their selection order: [104, 101] builds ' 104 101', and trim drops the
            // leading space, giving the space-separated form step3 splits.
            for ( int i = 0; i < selectedRooms.size(); i++ ) {
                roomNum += ( " " + selectedRooms.get( i ) );
            }

            Intent step3 = new Intent( this, step3.class );

            step3.putExtra( "room_numbers", roomNum.trim() );
            step3.putExtra( "semester", getIntent().getStringExtra( "semester" ) );
            step3.putExtra( "hostel_name", getIntent().getStringExtra( "hostel_name" ) );

            startActivity( step3 );
        }
    }
}
