/*
 * Stand-in for MoPub's banner view (MoPub's ad servers are gone, and its SDK only talks to them).
 * A plain, empty view: no ad ever loads.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View {
    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
