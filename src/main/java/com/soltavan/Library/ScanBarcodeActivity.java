/*
 * Camera screen that reads barcodes. onCreate asks for camera permission when it is missing, then
 * builds a barcode detector and a CameraSource by setting the source's fields directly, with a
 * FrameProcessor feeding the detector. Surface events go to BarcodeSurfaceCallback and detections
 * go to ScanResultListener, and both are given this activity. turnOnFlash starts the camera source
 * on the preview surface and switches the torch on when a flash and a camera are found.
 */
package com.soltavan.Library;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.library.BarcodeSurfaceCallback;
import app.library.ScanResultListener;

import com.google.android.gms.internal.vision.BarcodeDecoder;
import com.google.android.gms.internal.vision.BarcodeDetectorOptions;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.soltavan.R;

import java.io.IOException;
import java.lang.reflect.Field;

public class ScanBarcodeActivity extends Activity {

  public SurfaceView preview;
  public CameraSource cameraSource;
  public String cameraPermissions[] = {Manifest.permission.CAMERA};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scan_barcode);

    preview = findViewById(R.id.camera_preview);
    boolean permission = true;
    // The first permission that is not granted stops the loop, and then all of them are requested
    // together with request code 1.
    for (String permissionString : cameraPermissions) {
      if (ContextCompat.checkSelfPermission(this, permissionString) != PackageManager.PERMISSION_GRANTED) {
        permission = false;
        break;
      }
    }
    if (!permission)
      ActivityCompat.requestPermissions(this, cameraPermissions, 1);

    // The setup below runs without waiting for the permission reply.
    BarcodeDetectorOptions options = new BarcodeDetectorOptions();
    BarcodeDecoder decoder = new BarcodeDecoder(this, options);
    Detector<Barcode> detector = new BarcodeDetector(decoder, null);

    CameraSource builder = new CameraSource(null);
    builder.context = this;
    builder.autoFocusEnabled = true;
    builder.facing = 0;
    builder.requestedPreviewWidth = 500;
    builder.requestedPreviewHeight = 500;
    // The processor is an inner-class instance bound to this same source, and it is then stored on
    // that source.
    CameraSource.FrameProcessor frameProcessor = builder.new FrameProcessor(detector);
    builder.frameProcessor = frameProcessor;
    cameraSource = builder;

    SurfaceHolder holder = preview.getHolder();
    holder.addCallback(new BarcodeSurfaceCallback(this));
    detector.setProcessor(new ScanResultListener(this));
  }

  /**
   * Turns on the torch only if the device has a flash unit and a Camera-typed field on
   * cameraSource holds a camera. Otherwise nothing changes.
   */
  public void turnOnFlash() throws IOException {
    // A camera without a flash unit rejects torch mode, so it is left alone.
    boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    // The source is started before its fields are read. If no camera is set on it afterwards,
    // camera stays null and the torch is left alone.
    cameraSource.start(preview.getHolder());
    Camera camera = null;
    // the camera instance is only reachable through reflection on the camera source
    Field[] declaredFields = CameraSource.class.getDeclaredFields();
    for (Field field : declaredFields) {
      if (field.getType() == Camera.class) {
        field.setAccessible(true);
        try {
          Camera camera1 = (Camera) field.get(cameraSource);
          if (camera1 != null) {
            camera = camera1;
          }
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
        // The search stops at the first Camera-typed field, whether or not that field held a
        // camera.
        break;
      }
    }
    if (camera != null && hasFlash) {
      Camera.Parameters parameters = camera.getParameters();
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
      camera.setParameters(parameters);
      camera.startPreview();
    }
  }
}
