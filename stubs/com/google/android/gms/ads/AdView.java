// Stand-in for the ad library's banner view: an ad service is not rebuilt here.
// It is a plain View so the layout can hold it, and loadAd loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the real one requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
