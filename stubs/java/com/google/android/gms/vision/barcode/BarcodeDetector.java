package com.google.android.gms.vision.barcode;

import com.google.android.gms.internal.vision.BarcodeDecoder;
import com.google.android.gms.vision.Detector;

// Stand-in for the vision BarcodeDetector.
public class BarcodeDetector extends Detector<Barcode> {
    /**
     * Both arguments are ignored; the vision detector is built through its Builder.
     */
    public BarcodeDetector(BarcodeDecoder decoder, Object unused) {
    }
}
