package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the banner ad container of the maker's ad module (com.prisario.adv), which no
 * registry serves. Only the members the app calls. It serves no ads, so it shows nothing and
 * takes no room, enabled or not.
 */
public class BannerAdsContainer extends FrameLayout {

    private boolean adEnable;

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setAdEnable(boolean adEnable) {
        this.adEnable = adEnable;
    }
}
