package app.hostel;

import android.view.View;

import com.soltavan.Hostel.Congrats;

public class CongratsExitListener implements View.OnClickListener {

    public final Congrats congrats;

    public CongratsExitListener(Congrats congrats) {
        this.congrats = congrats;
    }

    @Override
    public void onClick(View v) {
        // Finish every activity of this task, then end the process
        congrats.finishAffinity();
        // Ending the process also clears every static field, so the next launch starts with none
        // set.
        System.exit(0);
    }
}
