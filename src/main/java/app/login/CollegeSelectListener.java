/*
 * Sets the shared college code from the spinner position and accepts only "bcebgp" or no code. Any
 * other choice shows a short toast and clears the code.
 */
package app.login;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soltavan.LoginForStudent;

public class CollegeSelectListener implements AdapterView.OnItemSelectedListener {
    public final LoginForStudent student;

    public CollegeSelectListener(LoginForStudent student){
        this.student = student;
    }

    /**
     * The position is used directly as an index into collegeCodes, so that list must stay in the
     * same order as the spinner's entries.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Getting college code from list..
        LoginForStudent.collegeCode = LoginForStudent.collegeCodes.get(position);
        if (!LoginForStudent.collegeCode.equals("bcebgp") && !LoginForStudent.collegeCode.equals("")) { // any other chosen college is not supported yet
            Toast.makeText(student, "College is yet to be added", Toast.LENGTH_SHORT).show();
            // Clearing the code means a rejected choice leaves no college selected.
            LoginForStudent.collegeCode = "";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
