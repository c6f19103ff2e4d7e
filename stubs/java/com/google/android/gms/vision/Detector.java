package com.google.android.gms.vision;

import android.util.SparseArray;

// Stand-in for the vision Detector: detections handed to it go to its processor.
public class Detector<T> {
    /** Receives each batch of detections. */
    public interface Processor<T> {
        /**
         * Here the processor gets a SparseArray; the vision Processor receives a Detections
         * object.
         */
        void receiveDetections(SparseArray<T> detections);
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Takes the detections of one frame, as the camera would deliver them, and hands them on. */
    public void takeDetections(SparseArray<T> detections) {
        if (processor == null)
            throw new IllegalStateException("No processor set");
        processor.receiveDetections(detections);
    }
}
