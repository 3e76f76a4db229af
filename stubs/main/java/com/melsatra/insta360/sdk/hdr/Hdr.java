/*
 * Stand-in: the SDK's HDR merge of three bracketed shots, done by a native library that is not
 * in the checkout. Called members only; they stay native, so a merge ends where the library is
 * missing.
 */
package com.melsatra.insta360.sdk.hdr;

public class Hdr {

    /** Merges the three shots in memory. */
    public native HdrResult doHdr(String under, String normal, String over);

    /** Merges the three shots into the picture at output; pano tells a panorama. */
    public native boolean doHdr(String under, String normal, String over, String output, boolean pano);
}
