package app.hostel;

import android.view.View;
import android.widget.AdapterView;

import com.soltavan.Hostel.step2;

import java.util.Collections;

public class Step2ReverseItemClickListener implements AdapterView.OnItemClickListener{

    public final step2 step;

    public Step2ReverseItemClickListener(step2 parent) {
        this.step = parent;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Move the tapped room back to the available list, keeping it sorted
        step.availableRooms.add((int) adapterView.getItemAtPosition(i));
        // Sorting after each add keeps availableRooms ascending, while selectedRooms keeps the
        // order of taps.
        Collections.sort(step.availableRooms);
        // notify / reload data in listView
        step.availableListView.setAdapter(step.availableAdapter);

        // An int argument removes by position, not by room number, so i must still be the tapped
        // row.
        step.selectedRooms.remove(i);
        step.selectedListView.setAdapter(step.selectedAdapter);
    }
}
