/*
 * Lets the user enter a mobile number and an SMS code, then submits both with the weixinUserID
 * taken from the launching intent. Text watchers copy the trimmed inputs into phone and code and
 * enable or disable the get-code and bind buttons. A successful SMS request starts a 60-second
 * countdown runnable, which is posted on tvGetCode and tracked through checkResend. Tapping bind
 * validates the fields in order before sending the bind request. That request either restarts the
 * app or posts LoginSuccess and finishes with RESULT_OK, and errors from both requests appear in
 * the top alert view for 2000 ms.
 */
package com.zenbetra.taste.app.frame.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.event.LoginSuccess;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDRegSms;
import com.zenbetra.taste.util.CipherUtil;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.NetworkUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BindActivity extends TBaseActivity {
	
	@AutoInjector.ViewInject(R.id.top_tips)
	TextView topToastView;
	
    @AutoInjector.ViewInject(R.id.tvGetCode)
    TextView tvGetCode;
    
    @AutoInjector.ViewInject(R.id.tv_bind)
    TextView tvBind;
    
    @AutoInjector.ViewInject(R.id.edtPhone)
    EditText edtPhone;
    
    @AutoInjector.ViewInject(R.id.edtCode)
    EditText edtCode;
    
    private String phone;
    private String code;
    /**
     * Seconds left in the resend countdown; it starts at 60 and is put back to 60 when it reaches
     * zero.
     */
    private int time = 60;
    /**
     * Non-null only while a countdown is running; the phone watcher reads it to keep the get-code
     * button disabled, and onDestroy uses it to cancel pending posts.
     */
    private Runnable checkResend;
    String weixinUserID;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        setCustomTitleText(R.string.bind_mobile);
        // Null if the extra is absent; the value is sent unchanged as the weixinUserID field of
        // the bind request.
        weixinUserID=getIntent().getStringExtra("weixinUserID");
        init();
    }
	
    private void init(){
    	addTextChangedListener();
    }
	
    private void addTextChangedListener(){
        edtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cached so toggleButton and checkSubmit can read the number without touching the
                // view.
                phone = edtPhone.getText().toString().trim();
                // The get-code button is enabled only for a number that CommonMethod.isMobileNO
                // accepts and while no countdown is running.
                if (CommonMethod.isMobileNO(edtPhone.getText().toString().trim()) && checkResend == null) {
                    tvGetCode.setEnabled(true);
                } else {
                    tvGetCode.setEnabled(false);
                }
                // Runs on every edit, so the bind button follows both fields as the user types.
                toggleButton();
            }
        });
        edtCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cached for toggleButton and checkSubmit, the same way phone is.
                code = edtCode.getText().toString().trim();
                toggleButton();
            }
        });
    }
	
	@AutoInjector.ListenerInject(R.id.tvGetCode)
	private void getCode(){
		// Only emptiness is checked here; the button itself is enabled only after the format check
		// in the phone watcher.
		if(TextUtils.isEmpty(edtPhone.getText().toString().trim())){
    		showTopAlertText(getResources().getString(R.string.input_phone_number), 2000);
    	}else{
    		if(NetworkUtils.isNetworkAvailable(this)){
    			getMessageCode(edtPhone.getText().toString());
    		}else{
    			showTopAlertText(getString(R.string.net_error), 2000);
    		}
    	}
	}
	
	@AutoInjector.ListenerInject(R.id.tv_bind)
	private void clickOnBind(){
		checkSubmit();
	}
	
    private void getMessageCode(String phone ){

        // The mac field is the MD5 of the phone number followed by a fixed suffix string, sent
        // alongside the number.
        String mac = CipherUtil.string2MD5(phone + "YOUR_SMS_MAC_SALT");

        String url = UrlManager.getSendRegSms();

        Type classType = new TypeToken<HDData<HDRegSms>>() {}.getType();
        Map<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("mobile", phone);
        hashmap.put("mac", mac);

        new SimpleRequest<HDData<HDRegSms>>(classType, this, Request.Method.POST, url, getString(R.string.sending_message_code), hashmap) {
            @Override
            public void onSuccess(HDData<HDRegSms> response) {
                HDRegSms data = response.getData();
                // post runs the runnable at once, so the label drops to 59s immediately and then
                // changes every 1000 ms.
                initCheckResend();
                tvGetCode.post(checkResend);
                String successMsg = response.getDesc();
                // Falls back to a local success string when the server sends no description.
                if(TextUtils.isEmpty(successMsg)){
                    successMsg = getString(R.string.message_code_success);
                }
                showTopAlertText(successMsg, 2000);
            }

            @Override
            public void onResponse(HDData<HDRegSms> response) {
                closeDialog();
                // Only response code 0 counts as success; any other code goes to onError, which
                // shows the server description or the net_error string.
                if (response.getCode() == 0) {
                    onSuccess(response);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDRegSms> resp) {
                super.onError(resp);
                String errorMsg = resp.getDesc();
                if(TextUtils.isEmpty(errorMsg)){
                    errorMsg = getString(R.string.net_error);
                }
                showTopAlertText(errorMsg, 2000);
            }
        };


    }
	
	private void commitBindPhone(String mobile, String code, String inviterCode,String weixinUserID){
        String url = UrlManager.getRegAndBindByWeixinUrl();
        Type classType = new TypeToken<HDData<HDLoginResult>>(){}.getType();
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("code", code);
        // checkSubmit always passes an empty string here.
        map.put("inviterCode", inviterCode);
        map.put("weixinUserID", weixinUserID);
        new SimpleRequest<HDData<HDLoginResult>>(classType, this, Request.Method.POST, url, getString(R.string.doing_login), map){
            @Override
            public void onSuccess(HDData<HDLoginResult> resp) {
            	HDLoginResult data = resp.getData();
	            if (data == null) {
                    // A missing data payload shows a fixed failure message and leaves the screen
                    // open for another try.
                    showTopAlertText("绑定失败", 2000);
	                return;
	            } else {
	            	// saveRegData stores the result and reports whether the app must restart; a
	            	// restart replaces finishing with a result.
	            	boolean needRestart = CommonMethod.saveRegData(data, BindActivity.this);
	            	if(needRestart){
	            		TApplication.restart();
	            	}else{
	            		// Other screens listening on the event bus learn of the login before this
	            		// activity returns RESULT_OK.
	            		TApplication.getEventBus().post(new LoginSuccess());
	            		setResult(RESULT_OK);
	            		finish();
	            	}
	            }
            }
            @Override
            public void onResponse(HDData<HDLoginResult> response) {
                closeDialog();
                if(response.getCode() == 0){
                    onSuccess(response);
                }else{
                    onError(response);
                }
            }

            @Override
            public void onError(HDData<HDLoginResult> resp) {
                super.onError(resp);
                String errorMsg = resp.getDesc();
                if(TextUtils.isEmpty(errorMsg)){
                    errorMsg = getString(R.string.net_error);
                }
                showTopAlertText(errorMsg, 2000);
            }
		};
	}
    
    private void initCheckResend() {
        // A runnable that already exists is reused, so at most one instance is held in
        // checkResend.
        if(checkResend == null){
            checkResend = new Runnable() {
                @Override
                public void run() {
                    // Trace: from 60, each run lowers time by one, so the label reads 59s down to
                    // 1s; the run that reaches 0 restores the button.
                    time--;
                    if (time <= 0) {
                        time = 60;
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText(getString(R.string.send_message_code));
                        // Clearing the field lets the phone watcher enable the button again on
                        // later edits.
                        checkResend = null;
                    } else {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setText(time + "s");
                        // Reposts itself every 1000 ms until the count runs out.
                        tvGetCode.postDelayed(checkResend, 1000);
                    }
                }
            };
        }
    }
    
    private void toggleButton() {
        // Only emptiness matters for enabling bind; the phone format is checked later in
        // checkSubmit.
        if (!TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(code)) {
            tvBind.setEnabled(true);
        } else {
            tvBind.setEnabled(false);
        }
    }
    
    private void checkSubmit(){
        // Checks run in this order: empty phone, invalid format, then empty code, and only the
        // first failure is shown.
        if(TextUtils.isEmpty(phone)){
            showTopAlertText(getResources().getString(R.string.input_phone_number), 2000);
        }else if(!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())){
            showTopAlertText(getString(R.string.input_correct_phone_number), 2000);
        }else if(TextUtils.isEmpty(code)){
            showTopAlertText(getResources().getString(R.string.input_message_code_please), 2000);
        }else{
        	commitBindPhone(phone, code, "",weixinUserID);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (checkResend != null) {
            // Drops any pending countdown post so it does not update tvGetCode after the activity
            // is destroyed.
            tvGetCode.removeCallbacks(checkResend);
        }
        super.onDestroy();
    }
    
    private void showTopAlertText(String text, long duration){
		ViewDisplayUtils.showTopAlertText(topToastView, text, duration);
	}
    
}
