package app.library;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.soltavan.Library.ScanBarcodeActivity;

/**
 * Receives the detector's barcodes. The first one found goes back to Library as extra "barcode"
 * with result code 0, and the scan screen finishes.
 */
public class ScanResultListener implements Detector.Processor<Barcode> {
    public final ScanBarcodeActivity activity;

    public ScanResultListener(ScanBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveDetections(SparseArray<Barcode> detections) {
        if (detections.size() > 0) {
            Intent data = new Intent();
            data.putExtra("barcode", detections.valueAt(0));
            activity.setResult(0, data);
            activity.finish();
        }
    }
}
