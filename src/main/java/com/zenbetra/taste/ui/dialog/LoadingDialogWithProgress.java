/*
 * Follows the same show and close pattern as a plain loading dialog, but the content is a
 * RoundProgressBar plus message text, and setProgress forwards upload progress to the bar. The
 * dialog is built once in the constructor with the AppDialogTheme style, and touching outside it
 * does not dismiss it. showLoading and closeLoading act only while the activity is not finishing
 * and the showing state would change.
 */
package com.zenbetra.taste.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.ui.view.RoundProgressBar;

public class LoadingDialogWithProgress {

    private Activity mActivity;
    private Dialog pd;
    private TextView tvMessage;
    private RoundProgressBar pb;
    private String strMessage;

    public LoadingDialogWithProgress(Activity activity) {
        initDialog(activity);
    }

    /**
     * The message is stored before initDialog, since initDialog copies it into the text view.
     */
    public LoadingDialogWithProgress(Activity activity, String message) {
        strMessage = message;
        initDialog(activity);
    }

    public void showLoading() {
        if (mActivity != null && pd != null && !mActivity.isFinishing() && !pd.isShowing()) {
            pd.show();
        }
    }

    public void closeLoading() {
        if (mActivity != null && pd != null && !mActivity.isFinishing() && pd.isShowing()) {
            pd.dismiss();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.pd.setOnCancelListener(onCancelListener);
    }

    private void initDialog(Activity activity) {
        this.mActivity = activity;

        pd = new Dialog(activity, R.style.AppDialogTheme);
        pd.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.app_main_dialog_circle_progress, null);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        pb = (RoundProgressBar) view.findViewById(R.id.pbLoading);
        // Each new dialog starts its bar at 0 before any progress arrives.
        pb.setProgress(0);
        // Only null skips setting the text. Unlike the plain loading dialog, the view's visibility
        // is never changed here, so with no message the text view keeps whatever the layout gives
        // it.
        if (strMessage != null) {
            tvMessage.setText(strMessage);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pd.setContentView(view);
    }

    public boolean isLoadingShowing() {
        return pd.isShowing();
    }

    /**
     * Updates the visible text immediately; the stored copy is only the last value set.
     */
    public void setTiShiYu(String tsy) {
        strMessage = tsy;
        tvMessage.setText(strMessage);
    }

    /**
     * Logs each value at debug level and passes it to the bar unchanged; no clamping or range
     * check is done here.
     */
    public void setProgress(int progress) {
        Log.d("LoadingDialogWithProgress", "progress is " + progress);
        pb.setProgress(progress);
    }

    public int getProgress() {
        return pb.getProgress();
    }
}
