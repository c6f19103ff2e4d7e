package b.b.a.b.m;

import android.util.SparseArray;

// Stand-in for the vision Detector: detections handed to it go to its processor.
public class b_2<T> {
    /** Stand-in for Detector.Processor: receives each batch of detections. */
    public interface a_2<T> {
        void a(SparseArray<T> detections);
    }

    private a_2<T> processor;

    /** Sets the processor. */
    public void a(a_2<T> processor) {
        this.processor = processor;
    }

    /** Takes the detections of one frame, as the camera would deliver them, and hands them on. */
    public void a(SparseArray<T> detections) {
        if (processor == null)
            throw new IllegalStateException("No processor set");
        processor.a(detections);
    }
}
