/*
 * Turns the selected branch label in a spinner into a short code, keeps it on the LoginForStudent
 * activity and saves it in preferences under "MyBranch".
 */
package app.login;

import android.view.View;
import android.widget.AdapterView;

import com.soltavan.LoginForStudent;

public class BranchSelectListener implements AdapterView.OnItemSelectedListener {
    public final LoginForStudent student;

    public BranchSelectListener(LoginForStudent student){ this.student = student; }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        student.branch = parent.getItemAtPosition(position).toString();
        // Only these five exact labels are converted; for example "Civil Engineering" becomes
        // "ce". Any other label, including a prompt entry, passes through unchanged.
        if (student.branch.equals("Computer Science")){
            student.branch = "cse";
        }else if(student.branch.equals("Electronics Communication")){
            student.branch= "ece";
        }else if(student.branch.equals("Electrical Engineering")){
            student.branch = "ee";
        }else if(student.branch.equals("Mechanical Engineering")){
            student.branch= "me";
        }else if(student.branch.equals("Civil Engineering")){
            student.branch = "ce";
        }
        // The value is saved on every selection, including labels that were not converted.
        LoginForStudent.preferences.save("MyBranch", student.branch);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
