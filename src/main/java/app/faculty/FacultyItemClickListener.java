/*
 * On a tap in the faculty list, copies the tapped contact's name, mobile and email into the
 * Faculty screen's selected fields, then shows a CallEmailDialog built with that name.
 */
package app.faculty;

import android.view.View;
import android.widget.AdapterView;

import com.soltavan.Faculty.Faculty;

public class FacultyItemClickListener implements AdapterView.OnItemClickListener {
    public final Faculty faculty;

    public FacultyItemClickListener(Faculty faculty) {
        this.faculty = faculty;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FacultyEntry selectedFaculty = ((FacultyEntry) faculty.facultyList.getItemAtPosition(position));
        faculty.selectedMobile = selectedFaculty.mobile;
        faculty.selectedEmail = selectedFaculty.email;
        faculty.selectedName = selectedFaculty.name;

        Faculty.CallEmailDialog dialog = new Faculty.CallEmailDialog(selectedFaculty.name);
        // The tag "bce1" identifies this dialog in the fragment manager.
        dialog.show(faculty.getSupportFragmentManager(), "bce1");
    }
}
