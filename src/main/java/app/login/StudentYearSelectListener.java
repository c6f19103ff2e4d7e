/*
 * Saves the selected study year as its first four characters under "MyStudySession", and also
 * keeps it on the LoginForStudent activity.
 */
package app.login;

import android.view.View;
import android.widget.AdapterView;

import com.soltavan.LoginForStudent;

public class StudentYearSelectListener implements AdapterView.OnItemSelectedListener {
    public final LoginForStudent student;

    public StudentYearSelectListener(LoginForStudent student){
        this.student = student;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        student.studySession = parent.getItemAtPosition(position).toString();
        // The "Select Year" prompt is stored whole; any other label is cut to four characters, so
        // "2021-25" becomes "2021". A label shorter than four characters would make substring
        // throw StringIndexOutOfBoundsException.
        if (!student.studySession.equals("Select Year")){
            student.studySession = student.studySession.substring(0,4);
        }
        LoginForStudent.preferences.save("MyStudySession", student.studySession);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
