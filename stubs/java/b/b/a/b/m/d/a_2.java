package b.b.a.b.m.d;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the vision Barcode: one detected barcode.
public class a_2 implements Parcelable {
    /** The barcode's value. */
    public final String d;

    public a_2(String value) {
        d = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(d);
    }

    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in.readString());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
