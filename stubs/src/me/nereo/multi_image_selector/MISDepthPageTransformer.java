// Stand-in for multi-image-selector's me.nereo.multi_image_selector.MISDepthPageTransformer: the
// "depth" page change (the leaving page fades and shrinks behind the one sliding in).
package me.nereo.multi_image_selector;

import android.support.v4.view.ViewPager;
import android.view.View;

public class MISDepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
