package app.hostel;

import android.widget.CompoundButton;

import com.soltavan.Hostel.step1;

/**
 * Runs only when the box changes, so the button's state before the first toggle is not set here.
 */
public class Step1CheckListener implements CompoundButton.OnCheckedChangeListener{

    public final step1 step;

    public Step1CheckListener(step1 parent) {
        this.step = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The proceed button is only usable while the box is checked
        step.proceedButton.setEnabled(isChecked);
    }
}
