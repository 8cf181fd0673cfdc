// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's entry point: there is no ad service to set up, so initialize does
 * nothing and reaches no network.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
