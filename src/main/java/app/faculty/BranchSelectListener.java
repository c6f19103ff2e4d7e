/*
 * Relays a branch selection to the Faculty screen: the chosen branch is stored in its
 * selectedBranch, then loadFaculty is called.
 */
package app.faculty;

import android.view.View;
import android.widget.AdapterView;

import com.soltavan.Faculty.Faculty;

public class BranchSelectListener implements AdapterView.OnItemSelectedListener {
    public final Faculty faculty;

    public BranchSelectListener(Faculty faculty) {
        this.faculty = faculty;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the getBranches list, so the list of choices must be in the same order
        // as that query's rows.
        faculty.selectedBranch = Faculty.database.getBranches().get(position);
        faculty.loadFaculty();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
