package zenbetra.com.pictureservice.fresco;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

/**
 * App-wide Fresco defaults: the drawables shown while a picture loads and when it fails.
 */
public class TFresco {

    public static Drawable sPlaceholderDrawable;

    public static Drawable sErrorDrawable;

    /**
     * A new hierarchy with the default placeholder and failure drawables. Each hierarchy gets
     * its own copy of them, since one drawable cannot have the bounds of several views.
     */
    public static GenericDraweeHierarchy getGenericDraweeHierarchy(Context context) {
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(copyOf(sPlaceholderDrawable))
                .setFailureImage(copyOf(sErrorDrawable))
                .build();
    }

    private static Drawable copyOf(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable().mutate();
    }
}
