/*
 * Loads the image at the launching intent's Uri into a CropImageView with a square selection of at
 * least 120, decoding it on an AsyncTask behind a loading dialog. Tapping the title's right button
 * runs confirm, which cuts the selected region out of the loaded bitmap on a new thread and saves
 * it through PictureService. The layout listener records the view's left and top offset and, after
 * any drag, the selection bounds; without a reported drag, confirm reads the highlight view's crop
 * rect instead. The worker reports back through the handler, which returns the saved path as the
 * path extra with RESULT_OK and finishes, or shows a toast on failure.
 */
package com.zenbetra.taste.app.frame.login;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.CropImageView;
import com.zenbetra.taste.util.CommonMethod;

public class CropActivity extends TBaseActivity {
    /**
     * All codes are offsets from BASE: ACTION_CROP is 17, ACTION_CROP_OK 18,
     * ACTION_REQUEST_CHOOSE_IMAGE 19, and the two handler codes 20 and 21.
     */
    private static final int BASE = 16;
    /**
     * Passed to setMinCropSize as the smallest selection the view allows.
     */
    private static final int MIN_SIZE = 120;
    public static final int ACTION_CROP = BASE + 1;
    public static final int ACTION_CROP_OK = BASE + 2;
    public static final int ACTION_REQUEST_CHOOSE_IMAGE = BASE + 3;

    /**
     * handler message sent when the cropped picture has been saved
     */
    private static final int HANDLER_CROP_OK = BASE + 4;
    /**
     * handler message sent when cropping the picture failed
     */
    private static final int HANDLER_CROP_ERR = BASE + 5;

    private CropImageView cropImageView;
    private DisplayMetrics dm;
    private int highLightViewX;
    private int highLightViewY;
    /**
     * These defaults are replaced before use, either by the listener after a drag or by the crop
     * rect inside confirm.
     */
    private int highLightViewWidth = 245;
    private int highLightViewHeight = 245;

    /**
     * Offset of the CropImageView from onLayoutChanged, subtracted from the selection position to
     * get image coordinates.
     */
    private int layoutLeft;
    private int layoutTop;
    private Intent intent;
    /**
     * The decoded source image; it stays null until loading succeeds, and while it is null confirm
     * does nothing.
     */
    private Bitmap previousBitmap;


    private PictureService mPictureService = TApplication.getPictureService();
    /**
     * Created during activity construction on the main thread, so messages sent from the crop
     * thread are handled there, where finishing and toasts are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_CROP_OK && cropImageView != null) {

                // The launch intent itself is reused as the result, now carrying the saved file
                // path.
                intent.putExtra("path", (String) msg.obj);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

                // The source bitmap is recycled only after the crop thread has finished with it
                // and the result is set.
                if (previousBitmap != null && !previousBitmap.isRecycled()) {
                    previousBitmap.recycle();
                    previousBitmap = null;
                }
                cropImageView.clear();

            } else if (msg.what == HANDLER_CROP_ERR) {
                Toast.makeText(CropActivity.this, R.string.crop_image_select_err, Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setCustomTitleText(R.string.crop_choose_region);
        setCustomTitleRightText(getString(R.string.choose), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();

            }
        });
        initView();
    }

    private final void confirm() {

        /*
         *  do crop actually, in thread mode, will auto exit after done
         */
        new Thread() {

            @Override
            public void run() {
                // Before the image has loaded, this thread ends without sending any message, so
                // the tap has no visible effect.
                if (previousBitmap != null && cropImageView != null) {
                    try {
                        Bitmap bitmap = null;

                        if (!highLightPositionChanged) {
                            Rect rect = cropImageView.getHighlightView().getCropRect();

                            highLightViewX = rect.left;
                            highLightViewY = rect.top;
                            highLightViewWidth = rect.right - rect.left;
                            highLightViewHeight = rect.bottom - rect.top;

                        }


                        int screenX = highLightViewX;
                        int screenY = highLightViewY;

                        // Example: a selection at left 300 in a view laid out at left 20 gives x
                        // 280 inside the bitmap.
                        int imageViewX = screenX - layoutLeft;
                        int imageViewY = screenY - layoutTop;

                        int width = highLightViewWidth;
                        int height = highLightViewHeight;

                        // createBitmap throws IllegalArgumentException when the region runs past
                        // the source bounds; the catch below turns that into the error toast.
                        bitmap = Bitmap.createBitmap(previousBitmap, imageViewX, imageViewY, width,
                                height, null, false);
                        if (bitmap != null) {

                            // The IMAGE_WEBP_FORMAT_SUPPORT config value is handed to
                            // saveBitmapForUpload together with the name cropBitmap.
                            String path = mPictureService.saveBitmapForUpload("cropBitmap", bitmap,
                                    ConfigManager.get().get("IMAGE_WEBP_FORMAT_SUPPORT"));

                            Message msg = new Message();
                            msg.what = HANDLER_CROP_OK;
                            msg.obj = path;
                            // Only the path is passed on, so the cropped bitmap is recycled here,
                            // unless it is the source bitmap itself, which the handler recycles.
                            if (bitmap != null && bitmap != previousBitmap && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while cutting or saving ends in HANDLER_CROP_ERR, so the
                        // activity stays open for another attempt.
                        Message msg = new Message();
                        msg.what = HANDLER_CROP_ERR;
                        handler.sendMessage(msg);
                    }
                }

            }
        }.start();
    }

    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        intent = getIntent();
        Uri uri = intent.getData();
        dm = new DisplayMetrics();
        // The metrics are filled before the load task starts, so compressBitmap receives the
        // screen size.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Loading is asynchronous, so the view setup below runs before the bitmap arrives.
        new loadImageAsync().execute(uri);

        cropImageView.setMinCropSize(MIN_SIZE);
        // Locks the selection to a 1:1 square.
        cropImageView.setAspectRatio(1.0, true);
        cropImageView.setOnLayoutListener(new CropImageView.OnLayoutListener() {
            @Override
            public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                layoutLeft = left;
                layoutTop = top;
            }

            @Override
            public void onHighLightViewPositionChanged(int left, int top, int right, int bottom) {
                // Once set, this flag stays true, so every later confirm uses the listener's
                // bounds instead of reading the crop rect.
                highLightPositionChanged = true;
                highLightViewX = left;
                highLightViewY = top;
                highLightViewWidth = right - left;
                highLightViewHeight = bottom - top;
            }
        });
    }

    boolean highLightPositionChanged = false;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setContentView triggers this callback, so cropImageView is already assigned before
        // initView looks it up again.
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
    }


    class loadImageAsync extends AsyncTask<Uri, Void, Bitmap> {
        private LoadingDialog mLoading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = TDialogHelper.getLoadingDialog(CropActivity.this, "Loading image...");
            // Not cancelable, so the user cannot dismiss it while decoding is still running.
            mLoading.setCancelable(false);
            CommonMethod.showDialog(mLoading);
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Uri mUri = params[0];
            String path = null;
            // Uris with the content scheme are resolved to a file path through the MediaStore DATA
            // column; any other Uri uses its path directly. An empty cursor makes getString throw,
            // which is caught, and path stays null.
            if ("content".equals(mUri.getScheme())) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(mUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                path = mUri.getPath();
            }
            Bitmap bitmap = null;
            try {
                // path is null if the Uri lookup failed; any exception from compressBitmap leaves
                // bitmap null.
                bitmap = mPictureService.compressBitmap(path,dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            CommonMethod.dismissDialog(mLoading);
            // On a null result the dialog still closes, but the view stays empty and untouchable
            // and confirm stays a no-op.
            if (result != null) {
                previousBitmap = result;
                cropImageView.setImageBitmap(result, true, null);
                // Touch is enabled only once an image is shown, so the selection cannot move over
                // an empty view.
                cropImageView.setTouchAble(true);
            }
        }
    }


}
