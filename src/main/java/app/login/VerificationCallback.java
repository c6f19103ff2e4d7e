/*
 * Reacts to phone-number verification events during student login by updating LoginForStudent's
 * shared form state. onCodeSent stores the verification ID and enables code entry.
 * onVerificationCompleted fills in the code when one exists and signs in directly.
 * onVerificationFailed shows the error text. Each callback dismisses the shared progress dialog.
 */
package app.login;

import android.widget.Toast;

import app.upload.LoadingDialogFragment;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.soltavan.LoginForStudent;
import com.soltavan.MainActivity;

public class VerificationCallback extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {
        public final LoginForStudent activity;

        public VerificationCallback(LoginForStudent activity) {
            this.activity = activity;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // The credential can arrive without the user typing a code. The inputs and buttons are
            // disabled so a second sign-in cannot start, and a loading dialog covers the wait. Any
            // exception is only logged.
            try {
                LoginForStudent.progressDialog.dismiss();
                // getSmsCode is null when verification finished without an SMS code, so the field
                // is filled only when one is available.
                if(credential.getSmsCode()!=null)
                    LoginForStudent.otpInput.setText(credential.getSmsCode());

                activity.signInWithCredential(credential);
                Toast.makeText(activity,"Please wait",Toast.LENGTH_SHORT).show();

                activity.sendCodeButton.setEnabled(false);
                LoginForStudent.otpInput.setEnabled(false);
                activity.verifyButton.setEnabled(false);

                new LoadingDialogFragment("Verifying Code...","LoginForStudent").show(activity.getSupportFragmentManager(),"bce1");
            }
            catch (Exception e){
                MainActivity.appDatabase.logError("sendVerificationCode4","LoginForStudent");
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException error) {
            LoginForStudent.progressDialog.dismiss();
            LoginForStudent.statusText.setText(error.getMessage());
            // Failure types other than these two only update the status text, with no toast and no
            // log entry.
            if(error instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(activity,"Invalid Code",Toast.LENGTH_SHORT).show();
                MainActivity.appDatabase.logError("sendVerificationCode2", "LoginForStudent");
            } else if(error instanceof FirebaseTooManyRequestsException){
                Toast.makeText(activity,"Server exceeded maximum OTP for this Hour",Toast.LENGTH_SHORT).show();
                MainActivity.appDatabase.logError("sendVerificationCode1","LoginForStudent");
            }
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            // The ID is kept on the activity for the later check of the typed code. The resend
            // token is not stored, and the send button is disabled once a code is out.
            activity.verificationId = verificationId;
            Toast.makeText(activity, "Code sent", Toast.LENGTH_SHORT).show();

            LoginForStudent.otpInput.setEnabled(true);
            activity.verifyButton.setEnabled(true);
            activity.sendCodeButton.setEnabled(false);
            LoginForStudent.progressDialog.dismiss();
        }

    }
