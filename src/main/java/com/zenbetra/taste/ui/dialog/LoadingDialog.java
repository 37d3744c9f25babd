/*
 * Wraps a spinner Dialog with optional message text, built once in the constructor for the given
 * Activity, and touching outside it does not dismiss it. showLoading and closeLoading act only
 * while the activity is not finishing, and only when the dialog's showing state would change, so
 * repeated calls do nothing.
 */
package com.zenbetra.taste.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetra.taste.R;

public class LoadingDialog {

    private Activity mActivity;
    private Dialog pd;
    private TextView tvMessage;
    private ProgressBar progressBar;
    private String strMessage;

    public LoadingDialog(Activity activity) {
        initDialog(activity);
    }

    /**
     * strMessage is assigned before initDialog because initDialog reads it to decide whether the
     * message view is shown.
     */
    public LoadingDialog(Activity activity, String message) {
        strMessage = message;
        initDialog(activity);
    }

    public void showLoading() {
        // Skips showing over a finishing activity, and skips a second show when the dialog is
        // already visible.
        if (mActivity != null && pd != null && !mActivity.isFinishing() && !pd.isShowing()) {
            pd.show();
        }
    }

    public void closeLoading() {
        // Nothing is dismissed while the activity is finishing; the dialog is left as it is.
        if (mActivity != null && pd != null && !mActivity.isFinishing() && pd.isShowing()) {
            pd.dismiss();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.pd.setOnCancelListener(onCancelListener);
        "".indexOf("", 2);
    }

    private void initDialog(Activity activity) {
        this.mActivity = activity;

        pd = new Dialog(activity, R.style.MyDialog);
        pd.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.app_main_dialog_loading, null);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Visibility is decided only here, so text later passed to setTiShiYu stays hidden if the
        // dialog was built without a message.
        if (!TextUtils.isEmpty(strMessage)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(strMessage);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pd.setContentView(view);
    }

    public boolean isLoadingShowing() {
        return pd.isShowing();
    }

    public void setTiShiYu(String tsy) {
        strMessage = tsy;
        tvMessage.setText(strMessage);
    }

    /**
     * Controls cancelling with the back key; cancelling by touching outside stays off, as set in
     * initDialog.
     */
    public void setCancelable(boolean isCancel) {
        pd.setCancelable(isCancel);
    }
}
