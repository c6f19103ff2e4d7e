package b.b.a.b.h.i;

// Stand-in for the barcode detector's options (all formats).
public class l6 {
}
