/*
 * The first tap asks for storage permissions. Once they are granted, a later tap opens a chooser
 * for any file type as the payment receipt.
 */
package app.hostel;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.soltavan.ClassMessages.IndividualClass;
import com.soltavan.Hostel.step1;

public class Step1ReceiptClickListener implements View.OnClickListener{

    public final step1 step;

    public Step1ReceiptClickListener(step1 parent) {
        this.step = parent;
    }

    @Override
    public void onClick(View view) {
        // Ask for storage access first, otherwise let the user pick the payment receipt file
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        Intent intent;
        if(!IndividualClass.hasPermissions(step.getApplicationContext(),perms)){
            // No picker opens on this tap. Request code 11 and, further down, 1233 are the codes
            // the step1 activity receives back with the permission and file results.
            ActivityCompat.requestPermissions(step,perms,11);
        } else {
            intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            step.startActivityForResult(Intent.createChooser(intent, "Payment Receipt"), 1233);
        }
    }
}
