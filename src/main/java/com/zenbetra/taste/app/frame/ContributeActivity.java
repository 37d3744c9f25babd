/*
 * Collects a contact and a content text and posts both as the form fields contact and content to
 * the contribution URL. onCreate puts a send action in the title bar and registers the activity as
 * a text watcher on both fields. After each edit, afterTextChanged reruns check, so the action is
 * enabled only while both fields hold text. A tap on the action builds the POST request; a
 * successful reply shows a toast and closes the screen.
 */
package com.zenbetra.taste.app.frame;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ContributeActivity extends TBaseActivity implements TextWatcher {

    @AutoInjector.ViewInject(R.id.contact)
    private EditText etContact;

    @AutoInjector.ViewInject(R.id.content)
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        setCustomTitleText(R.string.contribute);
        setCustomTitleRightText("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnSend();
            }
        });
        // Sets the starting state before the watchers are attached, because no text change fires
        // for the initially empty fields; with both empty, check returns false and the action
        // starts disabled.
        getCustomTitleRightText().setEnabled(check());
        etContent.addTextChangedListener(this);
        etContact.addTextChangedListener(this);
    }

    private void clickOnSend() {
        String contact = etContact.getText().toString();
        String content = etContent.getText().toString();

        // The anonymous TypeToken subclass keeps the full generic type HDData<String>, so the
        // reply can be parsed into it rather than into a raw HDData.
        Type type = new TypeToken<HDData<String>>() {
        }.getType();
        String url = UrlManager.getContributeUrl();
        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("contact", contact);
        postParams.put("content", content);

        new SimpleRequest<HDData<String>>(type, this, Request.Method.POST,
                url, getString(R.string.loading), postParams) {
            @Override
            public void onSuccess(HDData<String> resp) {
                CommonMethod.showToast("提交成功");
                ContributeActivity.this.finish();
            }
        };
    }

    /**
     * TextUtils.isEmpty does not trim, so a field holding only spaces counts as filled; contact
     * "a" with empty content gives false.
     */
    private boolean check() {
        return !TextUtils.isEmpty(etContent.getText().toString())
                && !TextUtils.isEmpty(etContact.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        getCustomTitleRightText().setEnabled(check());
    }
}
