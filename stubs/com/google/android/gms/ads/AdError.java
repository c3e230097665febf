// Stand-in for Google Mobile Ads' error type.
package com.google.android.gms.ads;

public class AdError {
}
