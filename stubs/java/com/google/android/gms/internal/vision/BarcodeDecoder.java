package com.google.android.gms.internal.vision;

import android.content.Context;

// Stand-in for the native barcode decoder; no frames reach it here, so it decodes nothing.
public class BarcodeDecoder {
    public BarcodeDecoder(Context context, BarcodeDetectorOptions options) {
    }
}
