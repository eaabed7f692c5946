// Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: only the
// members that the app calls. Ads load and show at once; nothing is fetched or drawn but a label.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onRewardedAdFailedToShow(AdError adError) {
    }
}
