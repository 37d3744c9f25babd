/*
 * Wraps an ImageButton and a separate badge view so callers can treat them as one control. The
 * badge state is remembered in mShowRedPoint and reapplied whenever the button is made visible.
 * Color filters reach the button only while useColorFilter is true.
 */
package com.zenbetra.taste.ui.view;

import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageButton;

public class RedPointImageButton {
    private ImageButton mImageButton;
    private View mRedPointView;
    private boolean mShowRedPoint = false ;
    private boolean useColorFilter = true;

    public RedPointImageButton(ImageButton imageButton, View redPointView) {
        mImageButton = imageButton;
        mRedPointView = redPointView;
    }

    public void setShowRedPoint(boolean showRedPoint){
        this.mShowRedPoint = showRedPoint;
        if (showRedPoint){
            mRedPointView.setVisibility(View.VISIBLE);
        }else{
            mRedPointView.setVisibility(View.GONE);
        }
    }

    /**
     * Only VISIBLE touches the badge; hiding the button leaves the badge view as it was.
     */
    public void setVisibility(int visibility){
        mImageButton.setVisibility(visibility);
        if (visibility == View.VISIBLE){
            setShowRedPoint(mShowRedPoint);
        }
    }

    public void setImageResource(int resid)
    {
        mImageButton.setImageResource(resid);
    }

    public void setOnClickListener(View.OnClickListener l){
        mImageButton.setOnClickListener(l);
    }

    /**
     * Turning filtering off also removes any filter already on the button. Turning it on applies
     * nothing until the next setColorFilter.
     */
    public void setUseColorFilter(boolean useColorFilter) {
        this.useColorFilter = useColorFilter;
        if (!useColorFilter){
            mImageButton.setColorFilter(null);
        }
    }

    public void setColorFilter(ColorFilter cf)
    {
        if (useColorFilter){
            mImageButton.setColorFilter(cf);
        }
    }
}
