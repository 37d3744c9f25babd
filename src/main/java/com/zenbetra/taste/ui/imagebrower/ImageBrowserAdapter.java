/*
 * Shows a list of image beans as swipeable pages, loading each bean's path into a view from the
 * application's picture service. With more than one photo the reported count is Integer.MAX_VALUE,
 * and positions wrap modulo the list size, so paging appears endless in both directions. With
 * exactly one photo, touching the image finishes the host activity. A separate menu saves the
 * drawable of a given view into the picture service's directory.
 */
package com.zenbetra.taste.ui.imagebrower;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TAlertParams;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.util.CommonMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageBrowserAdapter extends PagerAdapter {

    Context context;
    /**
     * Starts empty so a null list in the constructor gives a count of zero; a non-null list is
     * kept by reference, not copied.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private PictureService mPictureService;

    public ImageBrowserAdapter(Context context, List<ImageBean> list) {
        this.context = context;
        if (list != null) {
            mPhotos = list;
        }
        mPictureService = TApplication.getPictureService();
    }

    @Override
    public int getCount() {
        // Zero or one photo reports the real size; two or more report Integer.MAX_VALUE to give
        // the wrap-around paging.
        return mPhotos.size() > 1 ? Integer.MAX_VALUE : mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // Maps the virtual position onto the real list: with 3 photos, position 7 gives 7 % 3 = 1,
        // the second photo.
        String url = (mPhotos.get(position % mPhotos.size())).path;
        final ImageView iv = mPictureService.getPhotoView(context, url, null);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // True only when the list holds exactly one photo; the touch handler casts context, so it
        // must then be an Activity.
        if (getCount() == 1) {
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ((Activity) context).finish();
                    // Returning false leaves the event unconsumed after finishing.
                    return false;
                }
            });
        }
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void showSaveToAlbumMenu(final ImageView photoView) {
        TAlertDialog.Builder builder = TDialogHelper.getMenuDialogBuilder(context);
        builder.addMenuItem(new TAlertParams.MenuItem(R.string.save_to_album, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Drawable image = mPictureService.getDrawableFromImageView(photoView);
                saveToAlbum(image);
            }
        }));
        builder.show();
    }

    private void saveToAlbum(Drawable drawable) {
        if (drawable != null) {
            // A random UUID file name keeps repeated saves from overwriting one another.
            mPictureService.saveBitmap(context, drawable, mPictureService.getPicDirPath(), UUID.randomUUID().toString() + ".jpg");
            CommonMethod.showToast("文件已经保存到" + mPictureService.getPicDirPath());
        } else {
            // A null drawable, for example an image not yet loaded, ends in the failure toast and
            // nothing is written.
            CommonMethod.showToast("文件保存失败!");
        }
    }
}
