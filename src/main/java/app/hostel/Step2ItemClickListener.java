package app.hostel;

import android.view.View;
import android.widget.AdapterView;

import com.soltavan.Hostel.step2;

public class Step2ItemClickListener implements AdapterView.OnItemClickListener{

    public final step2 step;

    public Step2ItemClickListener(step2 parent) {
        this.step = parent;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Move the tapped room from the available list to the selected list
        step.selectedRooms.add((int) adapterView.getItemAtPosition(i));
        step.selectedListView.setAdapter(step.selectedAdapter);
        // notify / reload data in listView
        step.availableRooms.remove(i);
        // Setting the adapter again redraws the list after the change.
        step.availableListView.setAdapter(step.availableAdapter);
    }
}
