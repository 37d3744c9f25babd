/*
 * Implements the picture service on Fresco as one lazily created instance, bound to the
 * application context. getService initialises Fresco if needed before handing out the instance.
 * displayImage takes one of two routes: a DraweeView gets a Fresco controller, while any other
 * ImageView gets a decoded bitmap fetched from the pipeline on the UI thread. getCacheInputStream
 * reads encoded bytes from Fresco's memory cache, then its disk caches. getPhotoView tags each
 * view with its url, so getDrawableFromImageView can later decode the cached original.
 * saveBitmapForUpload and saveBitmap both write files through writeBitmap.
 */
package zenbetra.com.pictureservice.fresco;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import zenbetra.com.pictureservice.PictureService;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PictureService on Fresco.
 */
public class PictureFrescoSupport implements PictureService {

    /**
     * The single instance, created on first use inside the synchronized getService.
     */
    private static PictureFrescoSupport sService;

    private final Context mContext;

    private PictureFrescoSupport(Context context) {
        // Keeps only the application context, so the long-lived instance holds on to no Activity
        // passed in by a caller.
        mContext = context.getApplicationContext();
    }

    /**
     * Initialises Fresco on first use and returns the one service.
     */
    public static synchronized PictureService getService(Context context) {
        // Only the first call initialises Fresco; later calls find it already set up and skip this
        // step.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
        if (sService == null) {
            sService = new PictureFrescoSupport(context);
        }
        return sService;
    }

    /**
     * A null or empty url gives a null request: the DraweeView route passes that null on to the
     * controller, and the plain ImageView route reports a failure.
     */
    private static ImageRequest buildRequest(String url, PicPostprocessor postprocessor) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(postprocessor)
                .build();
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, null, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void displayImage(String url, final ImageView imageView, final OnCompleteListener listener,
                             PicPostprocessor postprocessor) {
        ImageRequest request = buildRequest(url, postprocessor);
        // setOldController lets Fresco reuse the view's current controller, and
        // setAutoPlayAnimations starts animated pictures once they are loaded.
        if (imageView instanceof DraweeView) {
            DraweeView<GenericDraweeHierarchy> draweeView = (DraweeView<GenericDraweeHierarchy>) imageView;
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(draweeView.getController())
                    .setAutoPlayAnimations(true);
            if (listener != null) {
                // Only the final image counts as success, so intermediate images do not call
                // onSuccess; a failure calls onFail.
                builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        listener.onFail();
                    }
                });
            }
            draweeView.setController(builder.build());
            // Everything below applies only to plain ImageViews.
            return;
        }
        // For a plain view with no usable url, the old picture is cleared and failure is reported
        // at once.
        if (request == null) {
            imageView.setImageDrawable(null);
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // The UI-thread executor delivers results on the main thread (directly when already on
        // it), which setImageBitmap and the listener rely on.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The subscriber passes null when the result holds no bitmap; that is treated as a
                // failure.
                if (bitmap == null) {
                    if (listener != null) {
                        listener.onFail();
                    }
                    return;
                }
                // The pipeline's bitmap is only valid during this call, so the view gets a copy.
                imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (listener != null) {
                    listener.onFail();
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public InputStream getCacheInputStream(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The key is built from a plain request for url, the same way the pipeline keys encoded
        // data, so bytes stored by earlier loads of that url are found.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        ImagePipelineFactory factory = Fresco.getImagePipelineFactory();
        // Bytes just downloaded may still be only in memory, on their way to the disk cache.
        CloseableReference<PooledByteBuffer> ref = factory.getEncodedMemoryCache().get(key);
        // The bytes are copied into a heap array so the returned stream does not depend on the
        // pooled buffer; the finally block releases the cache reference on every path.
        if (ref != null) {
            try {
                PooledByteBuffer buffer = ref.get();
                byte[] bytes = new byte[buffer.size()];
                buffer.read(0, bytes, 0, bytes.length);
                return new ByteArrayInputStream(bytes);
            } finally {
                CloseableReference.closeSafely(ref);
            }
        }
        // The main disk cache is checked first, then the small-image cache, since an entry may sit
        // in either.
        BinaryResource resource = factory.getMainFileCache().getResource(key);
        if (resource == null) {
            resource = factory.getSmallImageFileCache().getResource(key);
        }
        if (resource == null) {
            return null;
        }
        try {
            // The caller owns the returned stream and must close it.
            return resource.openStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void clearMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public String getImageUploadExtNoDel(String webpSupport) {
        // Any other value, null included, gives "jpg".
        return "1".equals(webpSupport) ? "webp" : "jpg";
    }

    @Override
    public String saveBitmapForUpload(String name, Bitmap bitmap, String webpSupport) throws IOException {
        String ext = getImageUploadExtNoDel(webpSupport);
        // Written into the app cache folder; a second call with the same name overwrites the
        // earlier file.
        File file = new File(mContext.getCacheDir(), name + "." + ext);
        Bitmap.CompressFormat format = "webp".equals(ext) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        writeBitmap(bitmap, format, 90, file);
        return file.getAbsolutePath();
    }

    @Override
    public Bitmap compressBitmap(String path, DisplayMetrics dm) {
        // Two passes: the first reads only the picture's size, so the full image is never decoded
        // at its original resolution.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is missing or is not a picture leaves the size unset, giving null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Doubles the sample while half the current sampled size still reaches the screen: a
        // 4000x3000 picture on a 1080x1920 screen stops at sample 2 and decodes at 2000x1500.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= dm.widthPixels
                || options.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Then fits the picture inside the screen, keeping its aspect ratio: 2000x1500 gives scale
        // min(0.54, 1.28) = 0.54, so 1080x810. A picture already inside the screen is left at its
        // size.
        float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
        if (scale < 1f) {
            // Math.max keeps each side at least 1 px; the original is recycled only when
            // createScaledBitmap returned a new bitmap.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    @Override
    public ImageView getPhotoView(Context context, String url, View.OnClickListener onClickListener) {
        SimpleDraweeView view = new SimpleDraweeView(context, TFresco.getGenericDraweeHierarchy(context));
        // FIT_CENTER shows the whole picture inside the view, without cropping.
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // getDrawableFromImageView reads this tag back to find the cached original.
        view.setTag(url);
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        displayImage(url, view);
        return view;
    }

    @Override
    public Drawable getDrawableFromImageView(ImageView imageView) {
        // With a url tag, the cached encoded bytes are decoded again at full size, and the stream
        // is closed in every case.
        Object tag = imageView.getTag();
        if (tag instanceof String) {
            InputStream is = getCacheInputStream((String) tag);
            if (is != null) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        return new BitmapDrawable(imageView.getResources(), bitmap);
                    }
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Otherwise it falls back to the view's drawable, except for a DraweeView, whose drawable
        // is Fresco's layered hierarchy rather than the picture, so it gives null.
        return imageView instanceof DraweeView ? null : imageView.getDrawable();
    }

    @Override
    public String getPicDirPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "taste")
                .getAbsolutePath();
    }

    @Override
    public void saveBitmap(Context context, Drawable drawable, String dirPath, String fileName) {
        Bitmap bitmap;
        // A BitmapDrawable's bitmap is used as it is; any other drawable is drawn into a new ARGB
        // bitmap at its intrinsic size, at least 1x1 because the intrinsic size is -1 when a
        // drawable has none.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        File dir = new File(dirPath);
        // Creates the folder and any missing parents before the file is opened.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            writeBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100, file);
            // The media scanner broadcast runs only after a successful write, so that gallery apps
            // list the new file; a failed write is printed and nothing is broadcast.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the stream in finally, even when encoding fails, and turns a false result from
     * compress into an IOException.
     */
    private static void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file)
            throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("cannot encode " + file);
            }
        } finally {
            out.close();
        }
    }
}
