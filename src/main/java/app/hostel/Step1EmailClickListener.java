package app.hostel;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soltavan.Hostel.step1;
import com.soltavan.R;

public class Step1EmailClickListener implements View.OnClickListener{

    public final step1 step;

    public Step1EmailClickListener(step1 parent) {
        this.step = parent;
    }

    @Override
    public void onClick(View v) {
        step.email = ((EditText)step.findViewById(R.id.hostel_email)).getText().toString();
        // Only an exactly empty field is rejected, and whitespace-only text still starts
        // ReceiptUploadTask. step.email is stored even when the field is empty.
        if(!step.email.equals(""))
            step.new ReceiptUploadTask().execute();
        else
            Toast.makeText(step.getApplicationContext(), "Enter - Email ID", Toast.LENGTH_SHORT).show();
    }
}
