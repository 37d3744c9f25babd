/*
 * Shows the cached user's avatar, nickname, masked phone and WeChat binding state, and lets the
 * user change the avatar, open nickname editing or bind WeChat. An avatar taken by camera or
 * picked from the album goes to CropActivity under request 0x11, and the cropped file is uploaded.
 * uploadReceiver matches uploadID, then updates the cached user and queues headImgURL in
 * valuesMap, which onPause sends through updateUserInfo. WeChat binding sends an auth request
 * tagged with a random state; the WXLogin event checks that state before bindWX posts the code.
 * The event bus is registered from onCreate to onDestroy, and the upload receiver only from
 * onResume to onPause.
 */
package com.zenbetra.taste.app.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alexbbb.uploadservice.UploadServiceBroadcastReceiver;
import com.android.volley.Request;
import com.zenbetra.base.app.ChasingApplication;
import com.zenbetra.taste.PicManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.frame.login.CropActivity;
import com.zenbetra.taste.app.model.MyInfo;
import com.zenbetra.taste.components.event.UserInfoChanged;
import com.zenbetra.taste.components.event.WXLogin;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDResUploadResult;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserConnect;
import com.zenbetra.taste.components.rpc.http.model.HDUserDetail;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.zenbetra.taste.ui.dialog.LoadingDialogWithProgress;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends TBaseActivity {

	@AutoInjector.ViewInject(R.id.head) private THeadImageView head;
	@AutoInjector.ViewInject(R.id.name) private TextView name;
	@AutoInjector.ViewInject(R.id.phone) private TextView phone;
	@AutoInjector.ViewInject(R.id.weixin) private TextView weixin;

	/**
	 * Id of the upload this screen started; receiver callbacks for any other id are ignored, and
	 * it is null when the upload could not start.
	 */
	String uploadID = null;
	HDUser user;
	private LoadingDialog mLoadingDialog;
	/**
	 * Fields waiting for the edit-user request; filled on upload completion and cleared only after
	 * that request succeeds.
	 */
	private Map<String, String> valuesMap = new HashMap<>();

	private LoadingDialogWithProgress uploadingDialog = null;

	/**
	 * Set by a completed avatar upload; tells onPause to persist, broadcast and send the change.
	 */
	boolean modified = false;
	boolean bindWX = false;
	/**
	 * State of the pending WeChat auth request, or null when none is outstanding.
	 */
	private String wxAuthState;
	private final SecureRandom secureRandom = new SecureRandom();

	/**
	 * Registered only while resumed, so progress and results that arrive while paused are not seen
	 * here.
	 */
	private final UploadServiceBroadcastReceiver uploadReceiver = new UploadServiceBroadcastReceiver() {

		@Override
		public void onProgress(String uploadId, final int progress) {
			if (uploadId.equals(uploadID) && uploadingDialog != null) {
				uploadingDialog.setProgress(progress);
			}
		}

		@Override
		public void onError(String uploadId, Exception exception) {
			if (uploadId.equals(uploadID)) {
				cameraOutPutFilePath = null;
				uploadingDialog.closeLoading();
				Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.upload_image_fail), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
			if (uploadId.equals(uploadID)) {
				cameraOutPutFilePath = null;
				uploadingDialog.closeLoading();

				Type  classType = new TypeToken<HDData<HDResUploadResult>>() {}.getType();
				Gson gson =  new Gson();
				HDData<HDResUploadResult> result = gson.fromJson(serverResponseMessage, classType);
				// A response without data or without an image URL leaves the avatar and valuesMap
				// unchanged.
				String headUrl = (result == null || result.getData() == null) ? null : result.getData().getImgURL();
				if (headUrl != null && headUrl.length() > 0) {
					TApplication.getMyInfo().getUser().setHeadImgURL(result.getData().getImgURL());
					modified = true;
					setResult(RESULT_OK);
					// Queued rather than sent now; the next onPause posts it with updateUserInfo.
					valuesMap.put("headImgURL", headUrl);
					ViewDisplayUtils.displayImage(TApplication.getPictureService(), headUrl, head);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TApplication.getEventBus().register(this);
		setContentView(R.layout.activity_user_info);
		setCustomTitleText(R.string.user_info);
		mLoadingDialog = TDialogHelper.getLoadingDialog(this, "绑定中...");
		mLoadingDialog.setCancelable(true);
		setUserInfo();
	}

	private void setUserInfo(){
		MyInfo myInfo = TApplication.getMyInfo();
		if (myInfo != null) {
			user = myInfo.getUser();
			HDUserDetail detail = myInfo.getDetail();
			HDUserConnect connector = myInfo.getConnector();
			String url = user.getHeadImgURL();
			ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, head);
			String nickName = user.getNickName();
			String mobile = detail.getMobile();
			// Keeps the first three and last four characters, so an 11-digit number shows as its
			// first 3 digits, "****" and its last 4.
			String hideMiddle4 = mobile.substring(0, 3) + "****" + mobile.substring(7);
			// A nickname equal to the phone number is masked too, so the full number never appears
			// in the name row.
			if (TextUtils.equals(nickName, mobile)) {
				name.setText(hideMiddle4);
			} else {
				name.setText(nickName);
			}
			phone.setText(hideMiddle4);
			// Any non-zero weixin value counts as bound, which makes the row open the connection
			// list instead of starting auth.
			if (connector != null && connector.getWeixin() != 0) {
				bindWX = true;
				weixin.setText("已绑定");
			} else {
				weixin.setText("未绑定");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled results from any request are ignored.
		if (resultCode == -1) {
			if (requestCode == PicManager.REQUEST_CODE_CAMERA) { // photo taken with the camera
				// Reads the path stored by clickOnHead before the camera was opened.
				Uri uri = Uri.fromFile(new File(cameraOutPutFilePath));
				Intent intent = new Intent(this, CropActivity.class);
				intent.setData(uri);
				// 0x11 marks the crop result, handled by the last branch.
				startActivityForResult(intent, 0x11);

			} else if (requestCode == PicManager.REQUEST_CODE_ALBUM) { // image picked from the selector
				if (data != null) {
					ArrayList<String> selectPath = data.getStringArrayListExtra("select_result");
					Intent intent = new Intent(this, CropActivity.class);
					// Only the first selected image is cropped.
					intent.setData(Uri.fromFile(new File(selectPath.get(0))));
					startActivityForResult(intent, 0x11);
				}
			} else if (requestCode == 0x11) {
				if (data != null) {
					uploadUserHeadPicture(data);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TApplication.getEventBus().unregister(this);
	}

	private final void uploadUserHeadPicture(Intent picdata) {
		String newFilePath = picdata.getStringExtra("path");
		Log.d("BindActivity","uploadUserHeadPicture:" + newFilePath);
		uploadingDialog = new LoadingDialogWithProgress(this,getString(R.string.uploading));
		uploadingDialog.showLoading();
		// The id is stored before any callback can match it; a null id means no upload began, so
		// the dialog is closed at once.
		uploadID = PicManager.startUploadImageWithoutCompress(TApplication.getContext(), newFilePath, 0);
		if (uploadID == null) {
			uploadingDialog.closeLoading();
			Toast.makeText(this, getString(R.string.upload_image_fail), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uploadReceiver.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		uploadReceiver.unregister(this);
		// Runs on every pause while modified stays true; only a successful updateUserInfo request
		// clears it.
		if (modified) {
			setResult(RESULT_OK);
			TApplication.getEventBus().post(new UserInfoChanged());
			TSharedPreferences.setMyInfo(TApplication.getContext(), TApplication.getMyInfo());
			updateUserInfo();
		}
	}

	private void updateUserInfo(){
		// Nothing queued means no request.
		if(valuesMap.size()==0) return;
		final String url   = UrlManager.getEditUser();
		Type         type  = new TypeToken<HDData<HDUser>>() {}.getType();
		SimpleRequest<HDData<HDUser>> sr = new SimpleRequest<HDData<HDUser>>(type, Request.Method.POST, url, valuesMap) {
			@Override
			public void onSuccess(HDData<HDUser> resp) {
				// Clearing both stops later pauses from resending the same fields.
				modified = false;
				valuesMap.clear();
			}
		};
	}

	String cameraOutPutFilePath;

	@AutoInjector.ListenerInject(R.id.head)
	private void clickOnHead(){
		// The returned path is where a camera photo will be written, read back in
		// onActivityResult.
		cameraOutPutFilePath = PicManager.showImageUploadPopwindow(this);
	}

	@AutoInjector.ListenerInject(R.id.llName)
	private void clickOnName(){
		// The nickname screen posts UserInfoChanged on success, which refreshes this screen
		// through onEventMainThread.
		TActivityNavigation.startNickNameEditActivity(this, user.getNickName(), 0);
	}

	@AutoInjector.ListenerInject(R.id.llWeiXin)
	private void clickOnWeiXin(){
		// Bound accounts open the connection list, a missing or unsupported WeChat app only shows
		// a toast, and otherwise auth starts.
		if(bindWX){
			TActivityNavigation.startUserWXConnectListActivity(this);
		}else if (!CommonMethod.isWXAppInstalledAndSupported(this)) {
			CommonMethod.showToast("未安装微信");
		} else {
			startWXLogin();
		}
	}

	private void startWXLogin() {
		CommonMethod.showDialog(mLoadingDialog);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// 130 random bits in base 32 give at most 26 digits (2^130 = 32^26), prefixed so the
		// echoed state can be compared in onEventMainThread.
		wxAuthState = "wx_state_" + new BigInteger(130, secureRandom).toString(32);
		req.state = wxAuthState;
		TApplication.getWxApi().sendReq(req);
	}

	/**
	 * Rereads the cached MyInfo, so changes saved by other screens show here.
	 */
	public void onEventMainThread(UserInfoChanged userInfoChanged) {
		setUserInfo();
	}

	public void onEventMainThread(WXLogin wxLogin) {
		// Dismissed first so the dialog closes even when the event carries no response.
		CommonMethod.dismissDialog(mLoadingDialog);

		if (wxLogin == null || wxLogin.getResp() == null) return;
		SendAuth.Resp resp = wxLogin.getResp();
		String expectedState = wxAuthState;
		// Cleared before the check, so each state matches at most one response; a late or repeated
		// response fails.
		wxAuthState = null;

		switch (resp.errCode) {
			case 0: // authorized
				// A mismatched state, or a response with no request pending, is treated as failure
				// and no bind request is sent.
				if (expectedState == null || !expectedState.equals(resp.state)) {
					CommonMethod.showToast("绑定失败");
					break;
				}
				bindWX(resp.code, resp.lang, resp.country);
				break;
			case -2: // cancelled by the user
				CommonMethod.showToast("绑定取消");
				break;
			default:
				CommonMethod.showToast("绑定失败");
				break;
		}
	}

	private void bindWX(String code, String lang, String country) {
		Type  classType = new TypeToken<HDData<HDLoginResult>>() {}.getType();
		String url = UrlManager.getBindWeixinUrl();
		Map<String, String> map = new HashMap<>();
		map.put("code", code);
		map.put("lang", lang == null ? "" : lang);
		map.put("country", country == null ? "" : country);
		SimpleRequest simpleRequest = new SimpleRequest<HDData<HDLoginResult>>(classType,this, Request.Method.POST, url,"绑定中...", map) {
			@Override
			public void onSuccess(HDData<HDLoginResult> resp) {
				HDLoginResult data = resp.getData();
				if (data == null||data.getConnector() == null) {
					CommonMethod.showToast("绑定失败");
					return;
				}

				MyInfo myInfo = TApplication.getMyInfo();
				// Only the connector is replaced; saving and calling setUserInfo then shows the
				// row as bound and sets bindWX.
				myInfo.setConnector(data.getConnector());
				TSharedPreferences.setMyInfo(ChasingApplication.getContext(), myInfo);
				setUserInfo();
			}

			@Override
			public void onResponse(HDData<HDLoginResult> response) {
				// The dialog is closed first, then the response is routed by its code: 0 goes to
				// onSuccess, anything else to onError.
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

				// Falls back to the generic network message when the server gives no description.
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = getString(R.string.net_error);
				}
				CommonMethod.showToast(errorMsg);
			}
		};
	}
}
