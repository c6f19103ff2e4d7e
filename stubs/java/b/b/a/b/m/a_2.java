package b.b.a.b.m;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

// Stand-in for the vision CameraSource: shows the camera preview; detections reach the detector through b_2.a(SparseArray).
public class a_2 {
    public Context a;
    /** Facing: 0 back, 1 front. */
    public int d;
    /** Requested preview width and height. */
    public int h;
    public int i;
    /** Autofocus. */
    public boolean j;
    /** The frame processor holding the detector. */
    public a_3 n;
    private Camera camera;

    public a_2(Context context) {
        a = context;
    }

    /** Stand-in for the frame processor feeding the detector. */
    public class a_3 {
        public final b_2<?> a;

        public a_3(b_2<?> detector) {
            a = detector;
        }
    }

    /** Opens the camera and starts the preview on the holder; does nothing when already started. */
    public a_2 a(SurfaceHolder holder) throws IOException {
        if (camera != null)
            return this;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == d)
                camera = Camera.open(id);
        }
        if (camera == null)
            throw new IOException("No camera with that facing");
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    /** Stops the preview and releases the camera. */
    public void a() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
