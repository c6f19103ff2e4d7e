package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

// Stand-in for the vision CameraSource: shows the camera preview; detections reach the detector through Detector.takeDetections.
public class CameraSource {
    public Context context;
    /** Facing: 0 back, 1 front. */
    public int facing;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public boolean autoFocusEnabled;
    public FrameProcessor frameProcessor;
    private Camera camera;

    public CameraSource(Context context) {
        this.context = context;
    }

    /** Feeds the camera's frames to the detector. */
    public class FrameProcessor {
        public final Detector<?> detector;

        public FrameProcessor(Detector<?> detector) {
            this.detector = detector;
        }
    }

    /** Opens the camera and starts the preview on the holder; does nothing when already started. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null)
            return this;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing)
                camera = Camera.open(id);
        }
        if (camera == null)
            throw new IOException("No camera with that facing");
        // Unlike the vision CameraSource, which passes each preview frame to its detector, this
        // stub only starts the preview. frameProcessor is never fed, so detections arrive only
        // through Detector.takeDetections.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    /** Stops the preview and releases the camera. */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
