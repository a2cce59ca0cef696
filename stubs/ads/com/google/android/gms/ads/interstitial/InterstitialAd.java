// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): a full-screen
// interstitial. Every load answers on the main looper, LOAD_MILLIS later, with a blank ad (no
// network), or with a no-fill error for an ad unit in LoadAdError.NO_FILL; showing it
// reports shown, then dismissed a second later (a viewer closing it).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    /** How long a shown ad stays up before its viewer closes it. */
    public static final long SHOWN_MILLIS = 1000;

    /** Stand-in only: how long a load takes to answer (0 unless a test sets it). */
    public static long LOAD_MILLIS = 0;

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        LoadAdError noFill = LoadAdError.noFill(adUnitId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (noFill == null) callback.onAdLoaded(new InterstitialAd());
            else callback.onAdFailedToLoad(noFill);
        }, LOAD_MILLIS);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * The callback set when show is called hears both events.
     */
    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callback::onAdShowedFullScreenContent);
        handler.postDelayed(callback::onAdDismissedFullScreenContent, SHOWN_MILLIS);
    }
}
