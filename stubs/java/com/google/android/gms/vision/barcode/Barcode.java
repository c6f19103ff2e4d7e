package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the vision Barcode: one detected barcode.
public class Barcode implements Parcelable {
    /** The barcode's value. */
    public final String displayValue;

    /**
     * Only displayValue exists here; the vision Barcode also has rawValue, format and
     * cornerPoints.
     */
    public Barcode(String value) {
        displayValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(displayValue);
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in.readString());
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
