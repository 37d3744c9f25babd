/*
 * Shows a blocking upgrade notice: the text comes from the content extra and an optional link from
 * the url extra. The back key is swallowed, so the OK button is the way out. OK opens the link
 * through TActivityNavigation when one was given and then finishes.
 */
package com.zenbetra.taste.app.frame;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.TBaseActivity;

public class UpgradeNoticeActivity extends TBaseActivity {

    public static final String ARG_CONTENT = "content";
    public static final String ARG_URL = "url";

    private String content;
    private String url;
    private Button okButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_alert, false);
        url = getIntent().getStringExtra(ARG_URL);
        content = getIntent().getStringExtra(ARG_CONTENT);

        TextView contentView = (TextView) findViewById(R.id.content);
        // Without the content extra, the layout's own text stays.
        if (content != null) {
            contentView.setText(content);
        }

        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*
         * 阻止返回键缺省操作
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back press, so it never closes the notice; other keys
            // still reach the default handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onClickOk() {
        if (url != null) {
            TActivityNavigation.startUrl(this, url);
        }
        finish();
    }
}
