// Stand-in for Play-services vision's com.google.android.gms.vision.barcode.Barcode (not served):
// a decoded barcode as this app reads it (its raw and display text).
package com.google.android.gms.vision.barcode;

public class Barcode {

    public String rawValue;
    public String displayValue;

    public Barcode() {
    }
}
