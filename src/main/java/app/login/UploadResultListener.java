/*
 * Handles the result of the ID-token request made during student login. It reads the entered name,
 * roll and institution through static members of LoginForStudent and saves them. It then sets and
 * saves the base URL for the college. Every failure path dismisses the progress dialog, shows a
 * toast and writes an error log entry.
 */
package app.login;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;
import com.soltavan.LoginForStudent;
import com.soltavan.MainActivity;

/**
 * Completion listener for the ID token. On success it stores the token and the profile fields,
 * then starts registration.
 */
public class UploadResultListener implements OnCompleteListener<GetTokenResult> {
        public final LoginForStudent activity;

        public UploadResultListener(LoginForStudent activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
                String idToken = task.getResult().getToken();
                // A token of 10 characters or fewer counts as a failure, and registration is not
                // started.
                if(idToken.length()>10){
                    // The token is saved in settings and also passed straight to RegisterTask
                    // below.
                    MainActivity.settingsStore.setValue("27",idToken);
                    LoginForStudent.refreshLayout.setRefreshing(true);
                    LoginForStudent.preferences.save("MyName", LoginForStudent.nameInput.getText().toString());
                    LoginForStudent.preferences.save("MyRoll",LoginForStudent.rollInput.getText().toString());
                    MainActivity.settingsStore.setValue("3",LoginForStudent.institutionInput.getText().toString());
                    // The prefix is the campus.portal system property or a built-in default,
                    // followed by the college code and a slash. For example, code "abc" appends
                    // "abc/".
                    MainActivity.baseUrl = System.getProperty("campus.portal", "https://campus-portal.example/")+LoginForStudent.collegeCode+"/";
                    MainActivity.settingsStore.setValue("20", MainActivity.baseUrl);
                    new LoginForStudent.RegisterTask(LoginForStudent.nameInput.getText().toString(), activity.mobileNumber, activity.userId, LoginForStudent.rollInput.getText().toString(),LoginForStudent.institutionInput.getText().toString(),idToken).execute();
                }
                else{
                    LoginForStudent.progressDialog.dismiss();
                    Toast.makeText(activity,"Error occurred while establishing connection",Toast.LENGTH_LONG).show();
                    MainActivity.appDatabase.logError("uploadData21", "LoginForStudent");
                }
            } else{
                LoginForStudent.progressDialog.dismiss();
                // The exception's toString, its class name and message, is shown to the user and
                // also appended to the logged location.
                Toast.makeText(activity,task.getException().toString(),Toast.LENGTH_LONG).show();
                MainActivity.appDatabase.logError("uploadData22", "LoginForStudent"+task.getException());
            }
        }
    }
