package app.library;

import com.soltavan.Library.ScanBarcodeActivity;

/**
 * Holds the activity only and declares no callback method of its own.
 */
public class ScanResultListener implements b.b.a.b.m.b_2.a_2<b.b.a.b.m.d.a_2> {
    public final ScanBarcodeActivity activity;

    public ScanResultListener(ScanBarcodeActivity activity) {
        this.activity = activity;
    }
}
