/*
 * Ties the scan activity's camera to its preview surface: once the surface exists, the camera
 * source starts drawing into the preview holder and the flash is turned on, and when the surface
 * is destroyed the camera stops.
 */
package app.library;

import android.view.SurfaceHolder;
import android.widget.Toast;

import com.soltavan.Library.ScanBarcodeActivity;

public class BarcodeSurfaceCallback implements SurfaceHolder.Callback {
    public final ScanBarcodeActivity activity;

    public BarcodeSurfaceCallback(ScanBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starting waits for this callback because the holder has no surface before it; any
        // exception is shown as a short toast, and the flash is then not turned on.
        try {
            activity.cameraSource.start(activity.preview.getHolder());
            activity.turnOnFlash();
        }
        catch (Exception ex) {
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.cameraSource.stop();
    }
}
