/*
 * Builds and starts multipart image uploads through the upload-service library, and as a broadcast
 * receiver reacts to that library's progress, error and completion events. Two static starter
 * families pick a target URL, one by picture-type constant and one by directory string. Each
 * attaches the file with the app's default HTTP headers and any optional form parameters, then
 * returns a random UUID as the upload ID. An instance keeps the ID it tracks, an optional progress
 * dialog and a result callback. Its handlers ignore events for other IDs, update or close the
 * dialog, and report to the callback.
 */
package com.zenbetra.taste.components.uploadservice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alexbbb.uploadservice.MultipartUploadRequest;
import com.alexbbb.uploadservice.UploadServiceBroadcastReceiver;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDResUploadResult;
import com.zenbetra.taste.ui.dialog.LoadingDialogWithProgress;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UploadImage extends UploadServiceBroadcastReceiver {

    private String TAG = UploadImage.class.getSimpleName();
    /**
     * Progress dialog that the handlers update and close; every use is null-checked, so the
     * receiver also works without one.
     */
    private LoadingDialogWithProgress uploadingDialog = null;
    /**
     * Only events carrying this exact ID are handled; events for other uploads are dropped by the
     * equals checks in each handler.
     */
    private String uploadId;
    private UploadImageResult uploadImageResultCallBack;
    private Activity activity;

    /**
     * Constants passed as picType to choose the upload URL in the int-keyed starter.
     */
    public final class PicType {
        public static final int HEADIMAGE    = 0;
        public static final int PROFILEIMAGE = 1;
        public static final int CHATIMAGE    = 2;
    }

    /**
     * onSuccess fires only for an HTTP 200 reply whose parsed code is 0, and onError only when the
     * library reports an upload error; other failures show a toast and call neither.
     */
    public interface UploadImageResult {
        public void onSuccess(HDData<HDResUploadResult> hdData);

        public void onError();
    }

    public UploadImage(Activity activity, UploadImageResult uploadImageResultCallBack) {
        this.activity = activity;
        this.uploadImageResultCallBack = uploadImageResultCallBack;
    }

    /**
     * Same as the four-argument form, with no extra form parameters.
     */
    public static String startUploadImageWithoutCompress(Context context, String picFilePath, int picType) {
        return startUploadImageWithoutCompress(context, picFilePath, picType, null);
    }

    /**
     * Returns the generated ID, or null when an exception stopped the request before the upload
     * was started.
     */
    public static String startUploadImageWithoutCompress(Context context, String picFilePath, int picType, Map<String, String> params) {
        // A fresh random ID for each call, so each request can be told apart in the broadcast
        // events.
        String uploadId = UUID.randomUUID().toString();
        // An unrecognised picType matches no branch and leaves the URL as this empty string.
        String uploadUrl = "";
        if (picType == PicType.HEADIMAGE) {
            uploadUrl = UrlManager.getUploadHeadUrl();
        } else if (picType == PicType.PROFILEIMAGE) {
            uploadUrl = UrlManager.getUploadProfileUrl();
        } else if (picType == PicType.CHATIMAGE) {
            uploadUrl = UrlManager.getUploadMessagePicUrl();
        }
        MultipartUploadRequest request = new MultipartUploadRequest(context, uploadId, uploadUrl);
        try {
            // The file is always sent as part "picFile" with filename "picFile" and type
            // image/jpeg, whatever its real format.
            request.addFileToUpload(picFilePath, "picFile", "picFile", "image/jpeg");

            Map<String, String> httpHeader = UrlManager.getDefaultHttpHeader();
            Set<String> keys = httpHeader.keySet();
            for (String key : keys) {
                request.addHeader(key, httpHeader.get(key));
            }

            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    request.addParameter(param.getKey(), param.getValue());
                }
            }

            // The "ext" parameter comes from the picture service, given the
            // IMAGE_WEBP_FORMAT_SUPPORT configuration value; only this int-keyed variant sends it.
            String picExt = TApplication.getPictureService().getImageUploadExtNoDel(ConfigManager.get().get("IMAGE_WEBP_FORMAT_SUPPORT"));
            request.addParameter("ext", picExt);

            request.startUpload();
        } catch (FileNotFoundException e) {
            // Both failure paths return null instead of an ID, so callers must null-check the
            // result before tracking the upload.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            Log.e(UploadImage.class.getSimpleName(), "upload could not be started", e);
            return null;
        }

        // returns the unique ID of the upload
        // you can use it to show upload progress, cancel the upload, etc.
        return uploadId;
    }

    /**
     * Directory-based variant: the URL comes from UrlManager.getUploadImageUrl(dir), and no ext
     * parameter is added.
     */
    public static String startUploadImageWithoutCompress(Context context, String picFilePath, String dir) {
        return startUploadImageWithoutCompress(context, picFilePath, dir, null);
    }

    public static String startUploadImageWithoutCompress(Context context, String picFilePath, String dir, Map<String, String> params) {
        String uploadId = UUID.randomUUID().toString();
        String uploadUrl = UrlManager.getUploadImageUrl(dir);
        MultipartUploadRequest request = new MultipartUploadRequest(context, uploadId, uploadUrl);
        try {
            request.addFileToUpload(picFilePath, "picFile", "picFile", "image/jpeg");

            Map<String, String> httpHeader = UrlManager.getDefaultHttpHeader();
            Set<String> keys = httpHeader.keySet();
            for (String key : keys) {
                request.addHeader(key, httpHeader.get(key));
            }

            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    request.addParameter(param.getKey(), param.getValue());
                }
            }

            request.startUpload();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            Log.e(UploadImage.class.getSimpleName(), "upload could not be started", e);
            return null;
        }

        // returns the unique ID of the upload
        // you can use it to show upload progress, cancel the upload, etc.
        return uploadId;
    }

    @Override
    public void onProgress(String uploadId, int progress) {
        // Progress for other uploads is ignored; the dialog receives the value exactly as the
        // library reports it.
        if (uploadId.equals(this.uploadId)) {
            Log.i(TAG, "The progress of the upload with ID " + uploadId + " is: " + progress);
            if (uploadingDialog != null) {
                uploadingDialog.setProgress(progress);
            }
        }
    }

    @Override
    public void onError(String uploadId, Exception exception) {
        // The dialog is closed before the callback runs, so the callback sees it already
        // dismissed.
        if (uploadId.equals(this.uploadId)) {
            String message = "Error in upload with ID: " + uploadId + ". " + exception.getLocalizedMessage();
            Log.e(TAG, message, exception);
            if (uploadingDialog != null) {
                uploadingDialog.closeLoading();
            }

            uploadImageResultCallBack.onError();
        }
    }

    @Override
    public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
        if (uploadId.equals(this.uploadId)) {
            if (uploadingDialog != null) {
                uploadingDialog.closeLoading();
            }
            // Only HTTP 200 is parsed; any other code shows the generic network-error toast.
            if (serverResponseCode == 200) {
                Log.i(TAG, "onCompleted:" + uploadId + "  serverResponseCode:" + serverResponseCode + " serverResponseMessage:" + serverResponseMessage);
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds HDData
                // holding an HDResUploadResult.
                Type type = new TypeToken<HDData<HDResUploadResult>>() {
                }.getType();
                Gson gson = new Gson();
                HDData<HDResUploadResult> hdData = gson.fromJson(serverResponseMessage, type);

                // Gson returns null for an empty body, which falls to the toast branch. A nonzero
                // code shows the toast only when desc is non-empty; with an empty desc nothing is
                // shown and no callback runs.
                if (hdData != null) {
                    if (hdData.getCode() == 0) {
                        uploadImageResultCallBack.onSuccess(hdData);
                    } else if (!TextUtils.isEmpty(hdData.getDesc())) {
                        CommonMethod.showToast(R.string.net_error);
                    }
                } else {
                    CommonMethod.showToast(R.string.net_error);
                }
            } else {
                CommonMethod.showToast(R.string.net_error);
            }
        }
    }

}
