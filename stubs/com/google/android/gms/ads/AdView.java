/*
 * A bare View with no loadAd, unlike the real AdView, which is a ViewGroup.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ads service's banner (ads are not served): an empty view that loads no ads.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
