package com.google.android.gms.internal.vision;

// Stand-in for the barcode detector's options (all formats).
public class BarcodeDetectorOptions {
}
