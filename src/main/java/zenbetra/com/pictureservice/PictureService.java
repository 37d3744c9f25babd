package zenbetra.com.pictureservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import zenbetra.com.pictureservice.fresco.OnCompleteListener;
import zenbetra.com.pictureservice.fresco.PicPostprocessor;

import java.io.InputStream;

/**
 * Loads, caches and stores pictures for the app.
 */
public interface PictureService {

    /**
     * Shows the picture at url (http, https, file or res) in imageView.
     */
    void displayImage(String url, ImageView imageView);

    /**
     * As displayImage(url, imageView); listener (may be null) hears the outcome and postprocessor
     * (may be null) changes the decoded picture before it is shown.
     */
    void displayImage(String url, ImageView imageView, OnCompleteListener listener, PicPostprocessor postprocessor);

    /**
     * The encoded bytes of url from the picture cache, or null when it is not cached.
     */
    InputStream getCacheInputStream(String url);

    void clearMemoryCache();

    /**
     * Extension, without the dot, that uploads use: "webp" when webpSupport is "1", else "jpg".
     */
    String getImageUploadExtNoDel(String webpSupport);

    /**
     * Writes bitmap into the cache folder as name plus the upload extension and returns the file
     * path.
     */
    String saveBitmapForUpload(String name, Bitmap bitmap, String webpSupport) throws java.io.IOException;

    /**
     * Decodes the picture file at path, scaled down to fit the screen described by dm.
     */
    Bitmap compressBitmap(String path, DisplayMetrics dm);

    /**
     * A view showing the whole picture at url; onClickListener may be null.
     */
    ImageView getPhotoView(Context context, String url, View.OnClickListener onClickListener);

    /**
     * The picture an ImageView made by getPhotoView shows (its cached original when it has one).
     */
    Drawable getDrawableFromImageView(ImageView imageView);

    /**
     * Folder where pictures saved to the album go.
     */
    String getPicDirPath();

    /**
     * Writes drawable as a JPEG file dirPath/fileName and tells the media scanner about it.
     */
    void saveBitmap(Context context, Drawable drawable, String dirPath, String fileName);
}
