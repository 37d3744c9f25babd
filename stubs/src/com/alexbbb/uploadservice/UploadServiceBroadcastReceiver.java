// Stand-in for android-upload-service's com.alexbbb.uploadservice.UploadServiceBroadcastReceiver:
// receives the status broadcasts of UploadService and calls onProgress / onError / onCompleted.
package com.alexbbb.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction())) {
            return;
        }
        String uploadId = intent.getStringExtra(UploadService.UPLOAD_ID);
        switch (intent.getIntExtra(UploadService.STATUS, 0)) {
            case UploadService.STATUS_IN_PROGRESS:
                onProgress(uploadId, intent.getIntExtra(UploadService.PROGRESS, 0));
                break;
            case UploadService.STATUS_COMPLETED:
                onCompleted(uploadId, intent.getIntExtra(UploadService.SERVER_RESPONSE_CODE, 0),
                        intent.getStringExtra(UploadService.SERVER_RESPONSE_MESSAGE));
                break;
            case UploadService.STATUS_ERROR:
                onError(uploadId, (Exception) intent.getSerializableExtra(UploadService.ERROR_EXCEPTION));
                break;
            default:
                break;
        }
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(UploadService.getActionBroadcast());
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public void onProgress(String uploadId, int progress) {
    }

    public void onError(String uploadId, Exception exception) {
    }

    public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
    }
}
