/*
 * Settings screen that shows the cache size, clears image caches after a confirm dialog, opens the
 * dial, feedback and about screens, and logs out. The logout row is hidden when the app holds no
 * token. Clearing runs on the inherited executor: it empties the picture service memory cache and
 * deletes the cache folder. It then posts a 2000 ms delayed task on the inherited handler that
 * closes the loading dialog and shows 0B. Logout sends the logout request and then calls
 * TApplication.quit(true) without waiting for a reply.
 */
package com.zenbetra.taste.app.frame;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.StorageUtils;

public class SettingActivity extends TBaseActivity {

    @AutoInjector.ViewInject(R.id.cache_size)
    private TextView cacheSize;

    @AutoInjector.ViewInject(R.id.logout)
    private TextView logout;

    /**
     * Created on the first confirmed clear and reused on later ones.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setCustomTitleText(R.string.setting);

        // An empty token is treated as logged out, so there is nothing to log out from.
        if (TextUtils.isEmpty(TApplication.getToken())) {
            logout.setVisibility(View.GONE);
        }

        cacheSize.setText(StorageUtils.getCacheTotalSize(this));
    }


    @AutoInjector.ListenerInject(R.id.clear_cache_layout)
    private void clickOnClearCache() {
        TAlertDialog.Builder alertDialogBuilder = TDialogHelper.getAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(getString(R.string.are_you_sure_to_clear_cache));
        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(SettingActivity.this, getString(R.string.deleting));
                }
                // Not cancelable, so the dialog stays until the delayed task in cleanImageCache
                // closes it.
                loadingDialog.setCancelable(false);
                loadingDialog.showLoading();
                cleanImageCache();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    protected void cleanImageCache() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TApplication.getPictureService().clearMemoryCache();
                StorageUtils.deleteCacheFolder(SettingActivity.this);
                // The dialog stays for at least 2000 ms after deletion finishes. The size label is
                // then set to 0B instead of being measured again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.closeLoading();
                        cacheSize.setText("0B");
                    }
                }, 2000);
            }
        });
    }

    @AutoInjector.ListenerInject(R.id.call_service_layout)
    private void clickOnCallService () {
        CommonMethod.dial(this, "400-555-0100");
    }

    @AutoInjector.ListenerInject(R.id.feedback_layout)
    private void clickOnFeedback () {
        TActivityNavigation.startFeedbackActivity(this);
    }

    @AutoInjector.ListenerInject(R.id.about_us_layout)
    private void clickOnAboutUs () {
        TActivityNavigation.startAboutUsActivity(this);
    }

    @AutoInjector.ListenerInject(R.id.logout)
    private void clickOnLogout () {
        TAlertDialog.Builder alertDialogBuilder = TDialogHelper.getAlertDialogBuilder(this);
        alertDialogBuilder.setMessage(getString(R.string.are_you_sure_to_quit));
        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // quit only builds the request; the quit call right after it does not wait for the
                // reply.
                quit();
                TApplication.quit(true);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    private void quit () {
        String url = UrlManager.getLogoutUrl();
        // Every callback is overridden with an empty body, so neither success nor any error has an
        // effect on this screen.
        new SimpleRequest<HDData>(HDData.class, Request.Method.POST, url) {
            @Override
            public void onResponse(HDData response) {

            }

            @Override
            public void onSuccess(HDData resp) {

            }

            @Override
            public void onError(HDData resp) {

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onException(VolleyError e) {

            }
        };
    }
}
