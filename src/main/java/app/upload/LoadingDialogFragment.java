package app.upload;

import androidx.appcompat.app.AppCompatDialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soltavan.Hostel.step1;
import com.soltavan.Hostel.step3;
import com.soltavan.Library.CheckOutPage;
import com.soltavan.Library.SpecificBook;
import com.soltavan.LoginForStudent;
import com.soltavan.Payments.FeePayment;
import com.soltavan.Payments.PreTransaction;
import com.soltavan.Payments.ViewPreviousTransactions;
import com.soltavan.R;

/**
 * Shows a dialog titled with title and a spinning refresh indicator that the user cannot close.
 * The dialog is kept in a public field and also published to a static field on the screen named by
 * callerName.
 */
public class LoadingDialogFragment extends AppCompatDialogFragment {
    public Dialog dialog;
    public String callerName;
    public String title;

    /**
     * Used by the system to re-create the dialog, e.g. after a rotation; onCreateDialog then takes
     * title and callerName back from the arguments.
     */
    public LoadingDialogFragment() {
    }

    /**
     * callerName must exactly match one of the strings checked in the method below, e.g.
     * "Hostel.step1". Any other value leaves every static field untouched, and a null value throws
     * at the first equals call. Both are kept in the arguments too, so a re-created dialog has them.
     */
    public LoadingDialogFragment(String title, String callerName) {
        this.title = title;
        this.callerName = callerName;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("callerName", callerName);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        title = getArguments().getString("title");
        callerName = getArguments().getString("callerName");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.refresh_page, null);

        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.refresh_this_page_layout);
        // Nothing listens for a refresh here, so the spinner only shows progress. It is started
        // before the view is shown so it runs from the first frame.
        swipeRefreshLayout.setRefreshing(true);


        builder.setView(v)
                .setTitle(title);

        dialog = builder.create();
        // Together with the key listener below, this leaves the user no way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // Swallow every key so the dialog cannot be dismissed with back.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true marks every key event as consumed, including back.
                return true;
            }
        });

        // Hand the dialog to the calling screen so it can dismiss it later.
        if (callerName.equals("FeePayment")) {
            FeePayment.progressDialog = dialog;
        } else if (callerName.equals("PreTransaction")) {
            PreTransaction.progressDialog = dialog;
        } else if (callerName.equals("LoginForStudent")) {
            LoginForStudent.progressDialog = dialog;
        } else if (callerName.equals("ViewPreviousTransactions")) {
            ViewPreviousTransactions.progressDialog = dialog;
        } else if (callerName.equals("SpecificBook")) {
            SpecificBook.progressDialog = dialog;
        } else if (callerName.equals("CheckOutPage")) {
            CheckOutPage.progressDialog = dialog;
        } else if (callerName.equals("Hostel.step1")) {
            step1.progressDialog = dialog;
        } else if (callerName.equals("Hostel.step3")) {
            step3.progressDialog = dialog;
        }

        return dialog;
    }

}
