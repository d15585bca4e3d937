// Stand-in for the ad service's MobileAds, with only what LoginActivity calls: the real SDK and its
// ad server can't be had here. It starts nothing and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
