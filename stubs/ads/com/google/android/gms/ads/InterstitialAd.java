// Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: only the
// members that the app calls. Ads load and show at once; nothing is fetched or drawn but a label.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shown and closed at once; a shown ad must be loaded again. */
    public void show() {
        loaded = false;
    }
}
