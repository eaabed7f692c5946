package com.obroren.currentaffairs.util;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.obroren.currentaffairs.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Banner, interstitial and rewarded ads of the screens.
 */
public class Ads {
    /**
     * The interstitial shows on every fifth read.
     */
    private static final int READS_PER_INTERSTITIAL = 5;
    private final Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    /**
     * The banner at the foot of the quiz and answers screens.
     */
    public void loadQuizAds() {
        loadBanner((LinearLayout) activity.findViewById(R.id.bottom_ad));
    }

    /**
     * Not loaded yet: the caller loads it with its own callback.
     */
    public RewardedAd initRewarded() {
        return new RewardedAd(activity, activity.getString(R.string.rewarded_ad_unit_id));
    }

    public static InterstitialAd loadInterstitial(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    /**
     * Shows the interstitial when the read count (Utils.incrementReadCount) reaches a multiple of
     * READS_PER_INTERSTITIAL and the ad has loaded, then loads the next one.
     */
    public static void tryShowInterstitial(Context context, InterstitialAd ad) {
        if (Utils.getReadCount(context) % READS_PER_INTERSTITIAL == 0 && ad.isLoaded()) {
            ad.show();
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void loadBanner(LinearLayout holder) {
        AdView adView = new AdView(holder.getContext());
        adView.setAdUnitId(holder.getContext().getString(R.string.banner_ad_unit_id));
        holder.removeAllViews();
        holder.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
