package b.b.a.b.h.i;

import android.content.Context;

// Stand-in for the native barcode decoder; no frames reach it here, so it decodes nothing.
public class b7 {
    public b7(Context context, l6 options) {
    }
}
