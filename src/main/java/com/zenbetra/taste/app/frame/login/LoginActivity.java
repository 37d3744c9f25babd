/*
 * Drives a sign-in screen with two routes: phone number plus SMS code, and WeChat authorization
 * through the WeChat SDK's SendAuth request. Text watchers keep the phone and code values and the
 * button states in step, getCode asks the server for an SMS code and starts a 60-second countdown,
 * and checkSubmit posts the mobile login. WeChat login sends an auth request carrying a random
 * state, and the reply comes back over the event bus to onEventMainThread, where that state is
 * checked before the code goes to the server. Meanwhile a self-repeating chain of loads and fades
 * cycles the background images.
 */
package com.zenbetra.taste.app.frame.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.fresco.OnCompleteListener;

import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.event.WXLogin;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDRegSms;
import com.zenbetra.taste.components.rpc.http.model.HDWXLoginResult;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.CipherUtil;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.NetworkUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends TBaseActivity {
	
	/**
	 * Request code for the bind screen; onActivityResult matches it to finish on RESULT_OK or show
	 * a failure message otherwise.
	 */
	private static final int REQUEST_CODE_BIND = 181;
	
	/**
	 * Bundle key under which wxState survives recreation, so a WeChat reply arriving after the
	 * activity is rebuilt can still be matched.
	 */
	private static final String KEY_WX_STATE = "wx_state";
	
	/**
	 * Source of the random part of each WeChat state token, shared by all instances of this
	 * screen.
	 */
	private static final SecureRandom STATE_RANDOM = new SecureRandom();
	
    /**
     * Images cycled in order by changeBackground; the next index is taken modulo the length, so
     * this array must not be empty.
     */
    private static final String[] BG_URLS = {
    	"res://com.zenbetra.taste/2130837711",
    	"res://com.zenbetra.taste/2130837712",
    	"res://com.zenbetra.taste/2130837705",
    	"res://com.zenbetra.taste/2130837706",
    	"res://com.zenbetra.taste/2130837707",
    	"res://com.zenbetra.taste/2130837708",
    	"res://com.zenbetra.taste/2130837709",
    	"res://com.zenbetra.taste/2130837710",
    };
    
	/**
	 * Shown first in background2; since lastBgIndex also starts at 0, the first image
	 * changeBackground loads is index 1.
	 */
	private static final int START_BG_INDEX = 0;
	
	/**
	 * Config value that makes checkSwitch disable WeChat login.
	 */
	private final String OFF = "1";
	
	@AutoInjector.ViewInject(R.id.iv_background)
	TImageView background;
	@AutoInjector.ViewInject(R.id.iv_background2)
	TImageView background2;
	
	@AutoInjector.ViewInject(R.id.top_tips)
	TextView topToastView;
	
	@AutoInjector.ViewInject(R.id.edtPhone)
	EditText edtPhone;
	@AutoInjector.ViewInject(R.id.edtCode)
	EditText edtCode;
	
	@AutoInjector.ViewInject(R.id.tvGetCode)
	TextView tvGetCode;
	@AutoInjector.ViewInject(R.id.tv_login_now)
	TextView tvLoginNow;
	@AutoInjector.ViewInject(R.id.tv_wx_login)
	TextView tvWXLogin;
	/**
	 * Seconds left before another SMS code may be requested; checkResend counts it down and resets
	 * it to 60 when it reaches zero.
	 */
	private int time = 60;
	// Save data from editText
	private String phone;
	private String code;
	
	/**
	 * Index of the image last loaded; advanced only when a load succeeds.
	 */
	private int lastBgIndex = 0;

	/**
	 * State sent with the pending WeChat request; cleared once a successful reply is checked, so
	 * each token matches at most one reply.
	 */
	private String wxState;

	private LoadingDialog progressDialog;
	
	@AutoInjector.ViewInject(R.id.switch_layout)
	FrameLayout switchLayout;
	/**
	 * Reset by changeBackground each cycle: child 1 is the image on top and showing, child 0 is
	 * the hidden one that receives the next image.
	 */
	TImageView imageViewVisible;
	TImageView imageViewInvisible;
	
	/**
	 * Latest delayed fade posted by changeBackground, kept so onDestroy can cancel it.
	 */
	Runnable lastRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			wxState = savedInstanceState.getString(KEY_WX_STATE);
		}
		// Registration lets the event bus deliver WXLogin events to onEventMainThread; onDestroy
		// unregisters.
		TApplication.getEventBus().register(this);
		setContentView(R.layout.activity_login);
		setCustomTitleBackgroundColor(getColour(R.color.transparent));
		init();
	}

	private void init() {
		
		setCustomTitleLeftButton(R.drawable.login_icon_close, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// background2 shows the start image at once while the cycle begins 100 ms later.
		ViewDisplayUtils.displayImage(TApplication.getPictureService(), BG_URLS[START_BG_INDEX], background2);
		ViewDisplayUtils.removeHolderImage(this, background);
		ViewDisplayUtils.removeHolderImage(this, background2);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				changeBackground();
			}
		}, 100);
		
		progressDialog = TDialogHelper.getLoadingDialog(LoginActivity.this, getString(R.string.doing_login));
		progressDialog.setCancelable(true);

		// Runs after the views are injected, since it reads tvWXLogin.
		checkSwitch();
		addTextChangedListener();
	}

	private void changeBackground() {
		
		// Children are read again each cycle because onAnimationEnd moves the loaded view to the
		// top, which swaps the indexes.
		imageViewVisible = (TImageView) switchLayout.getChildAt(1);
		imageViewInvisible = (TImageView) switchLayout.getChildAt(0);
		
		final int size = BG_URLS.length;
		// With 8 URLs, lastBgIndex 7 gives (7 + 1) % 8 = 0, wrapping back to the first image.
		final int nextIndex = (lastBgIndex + 1) % size;
		final String url = BG_URLS[nextIndex];

		final long startTime = System.currentTimeMillis();
		
		TApplication.getPictureService().displayImage(url, imageViewInvisible, new OnCompleteListener() {
			
			@Override
			public void onSuccess() {
				lastBgIndex = nextIndex;
				
				// Keep each background visible for at least 5 seconds
				long times = System.currentTimeMillis()-startTime;
				// A load that took 1200 ms schedules the fade after 5000 - 1200 = 3800 ms; one
				// that took over 5000 ms fades at once.
				if (times > 5000) {
					playBackgroundAnimation(imageViewVisible, imageViewInvisible);
				} else {
					lastRunnable = new Runnable() {
						@Override
						public void run() {
							playBackgroundAnimation(imageViewVisible, imageViewInvisible);
						}
					};
					handler.postDelayed(lastRunnable, 5000-times);
				}
				
				
			}
			
			@Override
			public void onFail() {
				
			}
		}, null);
		
	}
	
	/**
	 * Fades the showing image out over 2 seconds, exposing the newly loaded one beneath; when the
	 * fade ends the next changeBackground starts, so the chain keeps itself going without further
	 * calls.
	 */
	private void playBackgroundAnimation(final TImageView imageViewVisible, final TImageView imageViewInvisible) {
		Animation animationOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		animationOut.setRepeatCount(0);
		animationOut.setDuration(2000);
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Move the newly loaded image to the top of the stack
				switchLayout.removeView(imageViewInvisible);
				switchLayout.addView(imageViewInvisible);
				changeBackground();
			}
		});
		imageViewVisible.startAnimation(animationOut);
	}

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written even when null, so a restored activity reads back exactly what was pending.
		outState.putString(KEY_WX_STATE, wxState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TApplication.getEventBus().unregister(this);
		// Removes the pending delayed fade so it does not run after the activity is destroyed.
		if (lastRunnable != null) {
			handler.removeCallbacks(lastRunnable);
		}
	}

	private void checkSwitch() {
		// Only a value equal to OFF disables WeChat; any other value, including a missing one,
		// leaves the button enabled.
		if (TextUtils.equals(ConfigManager.get().get("ANDROID_WEIXIN_SWITCH"), OFF)) {
			tvWXLogin.setEnabled(false);
			tvWXLogin.setText(R.string.not_open_yet);
		}
	}

	private void addTextChangedListener() {
		edtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// phone is stored even when invalid, so toggleButton only tests for non-empty text
				// and checkSubmit does the format check.
				phone = edtPhone.getText().toString().trim();
				if (CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
					edtPhone.setBackgroundResource(R.drawable.register_login_edittext_focused);
					// For a valid number the code button is enabled only when no countdown is
					// running, that is while checkResend is null.
					tvGetCode.setEnabled(checkResend == null);
				} else {
					edtPhone.setBackgroundResource(R.drawable.register_login_edittext_bg);
					tvGetCode.setEnabled(false);
				}
				toggleButton();
			}
		});
		edtCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a code of only spaces counts as empty.
				code = edtCode.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					edtCode.setBackgroundResource(R.drawable.register_login_edittext_focused);
				} else {
					edtCode.setBackgroundResource(R.drawable.register_login_edittext_bg);
				}
				toggleButton();
			}
		});
	}

	@AutoInjector.ListenerInject(R.id.tvGetCode)
	private void getCode () {
		if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
			showTopAlertText(getResources().getString(R.string.input_phone_number), 2000L);
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				getMessageCode(edtPhone.getText().toString().trim());
			} else {
				showTopAlertText(getString(R.string.net_error), 2000L);
			}
		}
	}

	@AutoInjector.ListenerInject(R.id.tv_login_now)
	private void clickOnLogin () {
		checkSubmit();
	}
	
	@AutoInjector.ListenerInject(R.id.tv_wx_login)
	private void clickWxLogin () {
		// Nothing happens when the check fails.
		if ( CommonMethod.isWXAppInstalledAndSupported(this) ) {
			startWXLogin();
		}
	}

	/**
	 * The state is "wx_state_" plus the hex of a fresh random long; onEventMainThread rejects any
	 * reply whose state differs.
	 */
	private void startWXLogin() {
		
		CommonMethod.showDialog(progressDialog);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		wxState = "wx_state_" + Long.toHexString(STATE_RANDOM.nextLong());
		req.state = wxState;
		TApplication.getWxApi().sendReq(req);
		
		// Hide the loading dialog if no answer arrives within 20 seconds
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Any exception while dismissing is caught and ignored, so the delayed check
				// cannot crash the app.
				try {
					if (progressDialog != null && progressDialog.isLoadingShowing()) {
						CommonMethod.dismissDialog(progressDialog);
					}
				} catch (Exception e) {
					
				}
			}
		}, 20000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void getMessageCode(String phone) {
		// mac is the MD5 of the number with a fixed suffix appended, sent alongside the number.
		String mac = CipherUtil.string2MD5(phone + "YOUR_SMS_MAC_SALT");
		String url = UrlManager.getSendRegSms();
		Type classType = new TypeToken<HDData<HDRegSms>>() {
		}.getType();
		Map<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("mobile", phone);
		hashmap.put("mac", mac);
		new SimpleRequest<HDData<HDRegSms>>(classType, this, Request.Method.POST, url, 
				getString(R.string.sending_message_code), hashmap) {

			@Override
			public void onSuccess(HDData<HDRegSms> response) {
				final HDRegSms data = response.getData();
				// A countdown is created only if none exists, then posted at once, so the button
				// shows 59s straight away.
				initCheckResend();
				tvGetCode.post(checkResend);
				String successMsg = response.getDesc();
				if (TextUtils.isEmpty(successMsg)) {
					successMsg = getString(R.string.message_code_success);
				}
				showTopAlertText(successMsg, 2000L);
			}

			@Override
			public void onResponse(HDData<HDRegSms> response) {
				// Each response lands here first: the dialog is closed, then code 0 goes to
				// onSuccess and any other code to onError.
				closeDialog();
				if (response.getCode() == 0) {
					onSuccess(response);
				} else {
					onError(response);
				}
			}
			
			@Override
			public void onError(HDData<HDRegSms> resp) {
				super.onError(resp);
				// Falls back to the network error text when the server gives no description.
				String errorMsg = resp.getDesc();
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = getString(R.string.net_error);
				}
				showTopAlertText(errorMsg, 2000L);
			}

		};
	}

	private void loginByMobile ( final String phone, final String code, final String inviterCode ) {
		String url = UrlManager.getLoginByMobile();
		Type type = new TypeToken<HDData<HDLoginResult>>() {
		}.getType();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("code", code);
		// Sent as given; checkSubmit passes an empty string.
		map.put("inviterCode", inviterCode );
		new SimpleRequest<HDData<HDLoginResult>>(type, this, Request.Method.POST, url, getString(R.string.doing_login), map) {

			@Override
			public void onSuccess(HDData<HDLoginResult> resp) {
				final HDLoginResult data = resp.getData();
				// A code 0 response without data is still treated as a failed login.
				if ( data == null ) {
					showTopAlertText("登录失败", 2000L);
				} else {
					doLoginSuccess(data);
				}
			}

			@Override
			public void onResponse(HDData<HDLoginResult> response) {
				closeDialog();
				if (response.getCode() == 0) {
					onSuccess(response);
				} else {
					onError(response);
				}
			}

			@Override
			public void onError(HDData<HDLoginResult> resp) {
				super.onError(resp);
				String errorMsg = resp.getDesc();
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = getString(R.string.net_error);
				}
				showTopAlertText(errorMsg, 2000L);
			}

		};
	}
	
	private void doLoginSuccess ( HDLoginResult data ) {
		LoginFinish.doLoginSuccess(this, data);
	}

	private Runnable checkResend;
	/**
	 * Each run decrements time and reposts itself after 1 second, showing 59s, 58s and so on; when
	 * time reaches 0 the button is re-enabled, checkResend becomes null and time goes back to 60.
	 */
	private void initCheckResend() {
		if (checkResend == null) {
			checkResend = new Runnable() {
				@Override
				public void run() {
					time--;
					if (time <= 0) {
						tvGetCode.setEnabled(true);
						tvGetCode.setText(getString(R.string.send_message_code));
						checkResend = null;
						time = 60;
						return;
					} else {
						tvGetCode.setEnabled(false);
						tvGetCode.setText(time + "s");
						tvGetCode.postDelayed(checkResend, 1000);
					}
				}
			};
		}
	}
	
	/**
	 * Enabled only when both stored values are non-empty after trimming.
	 */
	private void toggleButton() {
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
			tvLoginNow.setEnabled(true);
		} else {
			tvLoginNow.setEnabled(false);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so the user sees one message at a time.
	 */
	private void checkSubmit() {
		if (TextUtils.isEmpty(phone)) {
			showTopAlertText(getResources().getString(R.string.input_phone_number), 2000L);
		} else if (!CommonMethod.isMobileNO(edtPhone.getText().toString().trim())) {
			showTopAlertText(getString(R.string.input_correct_phone_number), 2000L);
		} else if (TextUtils.isEmpty(code)) {
			showTopAlertText(getResources().getString(R.string.input_message_code_please), 2000L);
		} else {
			loginByMobile(phone, code, "");
		}
	}
	
	/**
	 * Invoked on the main thread by the event bus; the dialog is dismissed first, so it closes for
	 * every outcome, including a null event.
	 */
	public void onEventMainThread ( WXLogin wxLogin ) {
		CommonMethod.dismissDialog(progressDialog);
		if ( wxLogin == null || wxLogin.getResp() == null ) {
			return;
		}
		SendAuth.Resp resp = wxLogin.getResp();
		switch (resp.errCode) {
		case 0:
			String expectedState = wxState;
			// Cleared before the comparison, so a repeated or late reply carrying the same state
			// is rejected.
			wxState = null;
			if ( expectedState == null || !expectedState.equals(resp.state) ) {
				showTopAlertText(getResources().getString(R.string.login_fail), 2000L);
				break;
			}
			loginByWX( resp.code, resp.lang, resp.country );
			break;
		default:
			showTopAlertText(getResources().getString(R.string.login_fail), 2000L);
			break;
		}
	}
	
	@AutoInjector.ListenerInject(R.id.tv_protocal)
	private void clickProtocol () {
		String title = "用户许可协议";
		String url = "http://m.app-site.example/mob/agreement";
		TActivityNavigation.startHtml5(this, title, url);
	}
	
	/**
	 * Null lang or country become empty strings before going into the form map.
	 */
	private void loginByWX(String code, String lang, String country) {
		Type type = new TypeToken<HDData<HDWXLoginResult>>() {
		}.getType();
		String url = UrlManager.getLoginByWeixin();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		map.put("lang", lang==null ? "" : lang);
		map.put("country", country==null ? "" : country);
		
		new SimpleRequest<HDData<HDWXLoginResult>>(type, this, Request.Method.POST, url, getString(R.string.doing_login), map) {

			@Override
			public void onSuccess(HDData<HDWXLoginResult> resp) {
				HDWXLoginResult data = resp.getData();
				if ( data == null ) {
					showTopAlertText("登录失败", 2000L);
				} else {
					// No linked account yet: let the user bind one
					if ( TextUtils.isEmpty(data.getToken()) || data.getUser() == null ) {
						String weixinUserID = data.getWeixinUser().getId();
						TActivityNavigation.startBindActivityForResult(LoginActivity.this, weixinUserID, REQUEST_CODE_BIND);
					} else {
						// Passing this result to doLoginSuccess means HDWXLoginResult is an
						// HDLoginResult, so both routes finish the same way.
						doLoginSuccess(data);
					}
				}
			}

			@Override
			public void onResponse(HDData<HDWXLoginResult> response) {
				closeDialog();
				if (response.getCode() == 0) {
					onSuccess(response);
				} else {
					onError(response);
				}
			}

			@Override
			public void onError(HDData<HDWXLoginResult> resp) {
				super.onError(resp);
				String errorMsg = resp.getDesc();
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = getString(R.string.net_error);
				}
				showTopAlertText(errorMsg, 2000L);
			}

		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( requestCode == REQUEST_CODE_BIND ) {
			if ( resultCode == RESULT_OK ) {
				finish();
			} else {
				// Any result other than RESULT_OK from binding, including backing out, shows the
				// failure text.
				showTopAlertText("登录失败", 2000L);
			}
		}
	}

	/**
	 * All messages on this screen go through the top tip view for the given number of
	 * milliseconds.
	 */
	private void showTopAlertText(String text, long duration) {
		ViewDisplayUtils.showTopAlertText(topToastView, text, duration);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_out);
	}
}
