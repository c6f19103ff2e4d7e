package app.library;

import android.content.Intent;
import android.util.SparseArray;

import com.soltavan.Library.ScanBarcodeActivity;

/**
 * Receives the detector's barcodes. The first one found goes back to Library as extra "barcode"
 * with result code 0, and the scan screen finishes.
 */
public class ScanResultListener implements b.b.a.b.m.b_2.a_2<b.b.a.b.m.d.a_2> {
    public final ScanBarcodeActivity activity;

    public ScanResultListener(ScanBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(SparseArray<b.b.a.b.m.d.a_2> detections) {
        if (detections.size() > 0) {
            Intent data = new Intent();
            data.putExtra("barcode", detections.valueAt(0));
            activity.setResult(0, data);
            activity.finish();
        }
    }
}
