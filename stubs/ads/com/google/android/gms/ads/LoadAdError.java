// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): why a load failed.
// The stand-in's loads answer with a blank ad, except for the ad units in NO_FILL: those have no
// ad to give, and every load of one fails with code 3 ("No fill."), as the real service answers.
package com.google.android.gms.ads;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoadAdError {
    /** Stand-in only: the ad units that have no ad to give (empty unless a test fills it). */
    public static final Set<String> NO_FILL = ConcurrentHashMap.newKeySet();

    public static final int ERROR_CODE_NO_FILL = 3;

    /** Stand-in only: the no-fill answer for the ad unit, or null when it has an ad. */
    public static LoadAdError noFill(String adUnitId) {
        return NO_FILL.contains(adUnitId) ? new LoadAdError(ERROR_CODE_NO_FILL, "No fill.") : null;
    }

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
