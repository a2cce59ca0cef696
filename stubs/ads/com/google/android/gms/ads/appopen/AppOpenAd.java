// Stand-in for Google Mobile Ads (com.google.android.gms.ads, GMA 20+ names): a full-screen
// app-open ad. Every load answers on the main looper with a blank ad (no network), or with a
// no-fill error for an ad unit in LoadAdError.NO_FILL; showing it
// reports shown, then dismissed a second later (a viewer closing it).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    /** How long a shown ad stays up before its viewer closes it. */
    public static final long SHOWN_MILLIS = 1000;

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        LoadAdError noFill = LoadAdError.noFill(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill == null) callback.onAdLoaded(new AppOpenAd());
            else callback.onAdFailedToLoad(noFill);
        });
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

    /**
     * Answers an app-open load. Every method does nothing unless overridden.
     */
    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
