// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): why a load failed.
// The stand-in's loads never fail; the class is there for the callbacks' signatures.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
