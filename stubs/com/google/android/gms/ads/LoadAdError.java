// Stand-in for Google Mobile Ads' load error; the stand-in loader never reports one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    @Override
    public String toString() {
        return "LoadAdError";
    }
}
