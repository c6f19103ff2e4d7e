/*
 * Handles a college choice on the fee payment screen: only the code "bcebgp" loads the payment
 * list, an empty code is accepted without action, and any other code shows a toast and resets the
 * shared selection to empty.
 */
package app.payment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.upload.LoadingDialogFragment;

import com.soltavan.Payments.FeePayment;

public class FeeCollegeSelectListener implements AdapterView.OnItemSelectedListener {
    public final FeePayment payment;

    public FeeCollegeSelectListener(FeePayment payment) {
        this.payment = payment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner position indexes collegeCodes directly, so the spinner items and the code
        // list must share one order.
        FeePayment.selectedCollege = FeePayment.collegeCodes.get(position);
        if (!FeePayment.selectedCollege.equals("bcebgp") && !FeePayment.selectedCollege.equals("")) {
            Toast.makeText(payment, "College is yet to be added", Toast.LENGTH_SHORT).show();
            FeePayment.selectedCollege = "";
        } else {
            // Shows a loading dialog, starts the payment list task, and disables the spinner so
            // the college cannot be changed again.
            if (FeePayment.selectedCollege.equals("bcebgp")) {
                LoadingDialogFragment dialogFragment = new LoadingDialogFragment("Please Wait", "FeePayment");
                dialogFragment.show(payment.getSupportFragmentManager(), "");
                payment.new PaymentListTask().execute();
                FeePayment.collegeSpinner.setEnabled(false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
