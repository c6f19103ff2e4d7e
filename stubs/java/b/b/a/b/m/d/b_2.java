package b.b.a.b.m.d;

import b.b.a.b.h.i.b7;

// Stand-in for the vision BarcodeDetector.
public class b_2 extends b.b.a.b.m.b_2<a_2> {
    public b_2(b7 decoder, Object unused) {
    }
}
