// Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: only the
// members that the app calls. Ads load and show at once; nothing is fetched or drawn but a label.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
