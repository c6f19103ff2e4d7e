/*
 * Stores the selected entry's text in step.category each time this spinner's selection changes,
 * using the item's toString().
 */
package app.hostel;

import android.view.View;
import android.widget.AdapterView;

import com.soltavan.Hostel.step1;

public class Step1ThirdSpinnerListener implements AdapterView.OnItemSelectedListener{

    public final step1 step;

    public Step1ThirdSpinnerListener(step1 parent) {
        this.step = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        step.category = adapterView.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
