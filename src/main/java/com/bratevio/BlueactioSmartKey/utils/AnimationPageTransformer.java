package com.bratevio.BlueactioSmartKey.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades and shrinks a page as it moves away from the centre (position 0) of the pager.
 */
public class AnimationPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0);
            return;
        }
        float visible = 1 - Math.abs(position);
        float scale = MIN_SCALE + (1 - MIN_SCALE) * visible;
        page.setAlpha(visible);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
