package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the banner view of Google Mobile Ads, which no registry here serves. Layouts can
 * hold it like any view; there is no ad network here, so it never shows an ad.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad network: the banner stays empty.
    }
}
