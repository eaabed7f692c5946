// Stand-in for Google Mobile Ads (play-services-ads 19.x), which is not served here: only the
// members that the app calls. Ads load and show at once; nothing is fetched or drawn but a label.
package com.google.android.gms.ads;

public class AdError {
}
