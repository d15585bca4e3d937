// Stand-in for the ad service's banner view, with only what the login layout and LoginActivity use:
// an empty view whose loadAd logs the request and fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "Ad requested (stand-in: no ad is fetched).");
    }
}
