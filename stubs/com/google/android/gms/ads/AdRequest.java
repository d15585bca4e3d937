// Stand-in for the ad service's AdRequest, with only what LoginActivity calls: a request that
// carries nothing, built by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
