/*
 * Fresco image view for avatars. Each constructor that takes no hierarchy ends in init, which sets
 * the avatar placeholder on the existing hierarchy or, when there is none, installs the hierarchy
 * from TFresco.
 */
package com.zenbetra.taste.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import zenbetra.com.pictureservice.fresco.TFresco;

import com.zenbetra.taste.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class THeadImageView extends SimpleDraweeView
{
    public THeadImageView(Context context) {
        super(context);
        init(context);
    }

    public THeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public THeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * With an explicit hierarchy, init is skipped, so the caller's hierarchy keeps its own
     * placeholder.
     */
    public THeadImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public void init(Context context){
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // A hierarchy built by TFresco is installed as is, without the avatar placeholder.
        if(hierarchy == null){
            hierarchy =TFresco.getGenericDraweeHierarchy(context);
        } else {
            hierarchy.setPlaceholderImage(R.drawable.app_default_avatar);
        }
        setHierarchy(hierarchy);
    }
}
