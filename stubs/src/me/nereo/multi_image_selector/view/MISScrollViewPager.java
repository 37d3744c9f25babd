// Stand-in for multi-image-selector's me.nereo.multi_image_selector.view.MISScrollViewPager: the
// ViewPager of the image browser.
package me.nereo.multi_image_selector.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MISScrollViewPager extends ViewPager {

    public MISScrollViewPager(Context context) {
        super(context);
    }

    public MISScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
