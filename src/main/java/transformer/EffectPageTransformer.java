/*
 * Scales and fades each page by its distance from the centre, capped at one page.
 */
package transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The effect pages beside the current one are drawn smaller and faded: at one page away 85% in
 * size and half transparent.
 */
public class EffectPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Example: position -0.4 gives scale 0.94 and alpha 0.8; past one page the values stay at
        // 0.85 and 0.5.
        float distance = Math.min(1f, Math.abs(position));
        page.setScaleX(1 - 0.15f * distance);
        page.setScaleY(1 - 0.15f * distance);
        page.setAlpha(1 - 0.5f * distance);
    }
}
