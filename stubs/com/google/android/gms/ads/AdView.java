// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the banner view that a layout holds: loadAd fetches nothing and only shows the
 * word "Ad" where a banner would appear.
 */
public class AdView extends TextView {
    /**
     * Ad size and unit attributes are left unread, unlike the SDK's view.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    /** Holds no banner or web view, so there is nothing to release. */
    public void destroy() {
    }
}
