// Stand-in for android-upload-service's com.alexbbb.uploadservice.UploadService. It holds the
// broadcast names and sends the status broadcasts (progress, error, completed with the server's
// code and body) to registered UploadServiceBroadcastReceivers. The uploads themselves run on a
// background thread started by MultipartUploadRequest.startUpload(), so no Service has to be
// declared in the manifest.
package com.alexbbb.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UploadService {
    /**
     * Prefix of the broadcast action; the app sets it to its package name.
     */
    public static String NAMESPACE = "com.alexbbb";

    static final String UPLOAD_ID = "id";
    static final String STATUS = "status";
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;
    static final String PROGRESS = "progress";
    static final String ERROR_EXCEPTION = "errorException";
    static final String SERVER_RESPONSE_CODE = "serverResponseCode";
    static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UploadService() {
    }

    public static String getActionBroadcast() {
        return NAMESPACE + ".uploadservice.broadcast.status";
    }

    static void broadcastProgress(Context context, String uploadId, int progress) {
        send(context, newStatus(context, uploadId, STATUS_IN_PROGRESS).putExtra(PROGRESS, progress));
    }

    static void broadcastCompleted(Context context, String uploadId, int code, String body) {
        send(context, newStatus(context, uploadId, STATUS_COMPLETED)
                .putExtra(SERVER_RESPONSE_CODE, code)
                .putExtra(SERVER_RESPONSE_MESSAGE, body));
    }

    static void broadcastError(Context context, String uploadId, Exception exception) {
        send(context, newStatus(context, uploadId, STATUS_ERROR).putExtra(ERROR_EXCEPTION, exception));
    }

    private static Intent newStatus(Context context, String uploadId, int status) {
        Intent intent = new Intent(getActionBroadcast());
        intent.setPackage(context.getPackageName());
        intent.putExtra(UPLOAD_ID, uploadId);
        intent.putExtra(STATUS, status);
        return intent;
    }

    private static void send(final Context context, final Intent intent) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
