/*
 * Lets the user post feedback by sending a contact field and a content field as the form fields
 * contact and content to the user feedback URL. The title bar's right text serves as the send
 * button and is wired in onCreate. The activity watches both fields, so afterTextChanged can
 * enable or disable that button through check. clickOnSend reads the fields at tap time; when the
 * request reports success, a toast is shown and the activity finishes.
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

public class FeedbackActivity extends TBaseActivity implements TextWatcher {

    @AutoInjector.ViewInject(R.id.contact)
    private EditText etContact;

    @AutoInjector.ViewInject(R.id.content)
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setCustomTitleText(R.string.feedback);
        setCustomTitleRightText("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnSend();
            }
        });
        // Disabled at start unless both fields already hold text; from here on, afterTextChanged
        // keeps the state current on every edit of either field.
        getCustomTitleRightText().setEnabled(check());
        etContent.addTextChangedListener(this);
        etContact.addTextChangedListener(this);
    }

    private void clickOnSend() {
        String contact = etContact.getText().toString();
        String content = etContent.getText().toString();

        // Anonymous subclass, so the full generic type HDData<String>, not just HDData, reaches
        // the request for parsing the reply.
        Type type = new TypeToken<HDData<String>>() {
        }.getType();
        String url = UrlManager.getUserFeedback();
        final HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("contact", contact);
        postParams.put("content", content);

        new SimpleRequest<HDData<String>>(type, this, Request.Method.POST,
                url, getString(R.string.loading), postParams) {
            @Override
            public void onSuccess(HDData<String> resp) {
                CommonMethod.showToast("提交成功");
                FeedbackActivity.this.finish();
            }
        };
    }

    /**
     * True only when neither field is empty; there is no trimming, so a single space is enough to
     * pass.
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
