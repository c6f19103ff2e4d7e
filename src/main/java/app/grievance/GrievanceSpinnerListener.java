package app.grievance;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soltavan.Grievance.Grivance;

/**
 * Stores the chosen privacy option on the Grivance screen and moves focus to the message field.
 */
public class GrievanceSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final Grivance grievance;

    public GrievanceSpinnerListener(Grivance parent) {
        // Store the screen this listener belongs to
        this.grievance = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Both options move focus to the message field and store the chosen privacy;
        // the second one also explains who can see the message.
        if (position == 0) {
            Grivance.messageEdit.performClick();
            Grivance.messageEdit.requestFocus();
            // privacy holds the adapter item's text, not its position.
            grievance.privacy = String.valueOf(adapterView.getAdapter().getItem(position));
        } else if (position == 1) {
            Grivance.messageEdit.performClick();
            Grivance.messageEdit.requestFocus();
            grievance.privacy = String.valueOf(adapterView.getAdapter().getItem(position));
            // Only position 1 shows the visibility notice; positions above 1 change nothing.
            Toast.makeText(grievance,"Message will be visible to Admin of the Grievance only, others can't see or support it",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
