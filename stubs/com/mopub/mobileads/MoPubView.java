/*
 * Stand-in for MoPub's banner view (MoPub's ad servers are gone, and its SDK only talks to them).
 * An empty container: no ad ever loads, so it takes no room.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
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
