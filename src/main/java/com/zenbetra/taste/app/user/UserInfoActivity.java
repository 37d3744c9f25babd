/*
 * Shows the signed-in user's profile from the app-wide MyInfo and lets the user replace the head
 * image or bind WeChat. For a new head image, the click stores a camera file path,
 * onActivityResult sends the camera or album image to CropActivity under request code 17, and the
 * cropped file is uploaded. The upload receiver matches broadcasts by uploadID, and a completed
 * upload updates MyInfo, sets modified and queues headImgURL in valuesMap. onPause then saves
 * MyInfo, posts UserInfoChanged and sends the queued values to the edit-user URL. WeChat binding
 * sends an auth request with a random state, accepts only the WXLogin event carrying that state,
 * and posts the returned code to the bind URL.
 */
package com.zenbetra.taste.app.user;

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
import com.zenbetra.taste.components.rpc.http.model.HDprofile;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.zenbetra.taste.ui.dialog.LoadingDialogWithProgress;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserInfoActivity extends TBaseActivity {
	@AutoInjector.ViewInject(R.id.head)
	private THeadImageView head;
	@AutoInjector.ViewInject(R.id.name)
	private TextView name;
	@AutoInjector.ViewInject(R.id.gender)
	private TextView gender;
	@AutoInjector.ViewInject(R.id.phone)
	private TextView phone;
	@AutoInjector.ViewInject(R.id.weixin)
	private TextView weixin;
	@AutoInjector.ViewInject(R.id.interest)
	private TextView interest;
	@AutoInjector.ViewInject(R.id.constellation)
	private TextView constellation;
	/**
	 * File path returned by the image picker popup; the camera result is read from here, and it is
	 * cleared once the upload finishes or fails.
	 */
	String cameraOutPutFilePath;
	/**
	 * Id of the upload in progress; receiver callbacks with any other id are ignored, and it is
	 * null when the upload could not be started.
	 */
	String uploadID = null;
	/**
	 * Profile fields changed but not yet sent; the upload callback puts headImgURL here, and the
	 * map is cleared only after a successful edit request.
	 */
	private Map<String, String> valuesMap = new HashMap<>();
	private LoadingDialogWithProgress uploadingDialog = null;
	HDUser user;

	/**
	 * Set by a successful head upload; onPause saves and notifies only while it is true, and the
	 * edit request's success resets it.
	 */
	boolean modified = false;
	/**
	 * Becomes true when setUserInfo sees a nonzero weixin connector; it decides whether a click
	 * opens the connection list or starts WeChat auth.
	 */
	boolean bindWX = false;
	private LoadingDialog mLoadingDialog;
	/**
	 * State sent with the pending auth request; null when nothing is pending, so any WXLogin event
	 * then is dropped.
	 */
	private String wxState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before setUserInfo so UserInfoChanged and WXLogin events reach this screen;
		// unregistered in onDestroy.
		TApplication.getEventBus().register(this);
		setContentView(R.layout.activity_user_info);
		setCustomTitleText(R.string.user_info);
		// Shown while the WeChat app handles auth and dismissed on any WXLogin event; it is
		// cancelable so the user can leave if no reply arrives.
		mLoadingDialog = TDialogHelper.getLoadingDialog(this,getString(R.string.doing_bind));
		mLoadingDialog.setCancelable(true);
		setUserInfo();
	}

	/**
	 * Fills every field from MyInfo and does nothing when it is null; called on create, on
	 * UserInfoChanged and after binding.
	 */
	private void setUserInfo() {
		MyInfo info = TApplication.getMyInfo();
		if(info!=null) {
			user = info.getUser();
			HDUserDetail detail = info.getDetail();
			HDUserConnect connect = info.getConnector();
			String headUrl = user.getHeadImgURL();
			ViewDisplayUtils.displayHeadImage(TApplication.getPictureService(), headUrl, head);
			String nameStr = user.getNickName();
			int genderInt = user.getGender();
			String phoneStr = detail.getMobile();
			ConstellationListActivity.Constellation consStr = ConstellationListActivity.Constellation.fromCode(detail.getStarSign());
			Set<String> interestSet = detail.getTagsInterest();
			Set<String> tasteSet = detail.getTagsTaste();

			name.setText(nameStr);
			// Gender code 1 shows male, 0 shows female, and any other value shows not selected.
			if (genderInt == 1) {
				gender.setText("男");
			} else if (genderInt == 0) {
				gender.setText("女");
			} else {
				gender.setText(R.string.not_select);
			}
			// Either tag set being non-null counts as selected, even if the set is empty.
			if (interestSet != null || tasteSet != null) {
				interest.setText(R.string.selected);
			} else {
				interest.setText(R.string.not_select);
			}
			if (consStr != null) {
				constellation.setText(consStr.name);
			} else {
				constellation.setText(R.string.not_select);
			}
			if (!TextUtils.isEmpty(phoneStr)) {
				// mask the middle four digits of the mobile number
				phoneStr = phoneStr.substring(0, 3) + "****" + phoneStr.substring(7);
				phone.setText(phoneStr);
			}
			if (connect != null && connect.getWeixin() != 0) {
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
		// Camera and album results both lead to CropActivity under code 17, and only the code 17
		// result starts the upload.
		if (resultCode == RESULT_OK) {
			if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
				// The camera writes to the path saved when the head was clicked, so the image is
				// read from that file rather than from data.
				Uri imageUri = Uri.fromFile(new File(cameraOutPutFilePath));
				Intent intent = new Intent(UserInfoActivity.this, CropActivity.class);
				intent.setData(imageUri);
				startActivityForResult(intent, 17);
			} else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
				if (data != null) {
					ArrayList<String> selectPath = data.getStringArrayListExtra("select_result");
					Intent intent = new Intent(UserInfoActivity.this, CropActivity.class);
					// Only the first selected album path is cropped.
					intent.setData(Uri.fromFile(new File(selectPath.get(0))));
					startActivityForResult(intent, 17);
				}
			} else if (requestCode == 17) {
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
		// The cropped file's path comes back in the "path" extra; a null id from the uploader
		// means it did not start, so the dialog closes at once.
		String newFilePath = picdata.getStringExtra("path");
		Log.d("BindActivity", "uploadUserHeadPicture:" + newFilePath);
		uploadingDialog = new LoadingDialogWithProgress(this, getString(R.string.uploading));
		uploadingDialog.showLoading();
		uploadID = PicManager.startUploadImageWithoutCompress(TApplication.getContext(), newFilePath, 0);
		if (uploadID == null) {
			uploadingDialog.closeLoading();
			Toast.makeText(this, getString(R.string.upload_image_fail), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The receiver listens only while resumed, so upload broadcasts sent while paused are not
		// seen.
		uploadReceiver.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		uploadReceiver.unregister(this);
		// MyInfo already holds the new head URL, so it is saved and UserInfoChanged is posted
		// before the server request; modified stays true until that request succeeds, so a later
		// pause sends it again.
		if (modified) {
			setResult(RESULT_OK);
			TApplication.getEventBus().post(new UserInfoChanged());
			TSharedPreferences.setMyInfo(TApplication.getContext(), TApplication.getMyInfo());
			updateUserInfo();
		}
	}

	private void updateUserInfo() {
		// Nothing is sent when no field is queued; the request is built as a POST with valuesMap
		// as its parameters.
		if(valuesMap.size()!=0){
			String url = UrlManager.getEditUser();
			Type type = new TypeToken<HDData<HDprofile>>() {
			}.getType();
			new SimpleRequest<HDData<HDprofile>>(type, Request.Method.POST, url, valuesMap) {
				@Override
				public void onSuccess(HDData<HDprofile> resp) {
					modified =false;
					valuesMap.clear();
				}
			};
		}
	}

	@AutoInjector.ListenerInject(R.id.head)
	private void clickOnHead(){
		cameraOutPutFilePath = PicManager.showImageUploadPopwindow(this);
	}
	@AutoInjector.ListenerInject(R.id.layout_name)
	private void clickOnName(){
		// Opens the nickname editor with the current nickname and request code 0.
		TActivityNavigation.startNickNameEditActivity(this, user.getNickName(), 0);
	}
	@AutoInjector.ListenerInject(R.id.layout_gender)
	private void clickOnGender(){
		TActivityNavigation.startGenderEditActivity(this);
	}
	@AutoInjector.ListenerInject(R.id.layout_constellation)
	private void clickOnConstellation(){
		TActivityNavigation.startConstellationListActivity(this);
	}
	@AutoInjector.ListenerInject(R.id.layout_weixin)
	private void clickOnWeiXin(){
		if(bindWX){
			TActivityNavigation.startUserWXConnectListActivity(this);
		}else{
			// When not yet bound, WeChat must be installed and supported, or only a toast is
			// shown.
			if(!CommonMethod.isWXAppInstalledAndSupported(this)){
				CommonMethod.showToast("未安装微信");
				return;
			}
			startWXLogin();
		}
	}
	private void startWXLogin(){
		CommonMethod.showDialog(mLoadingDialog);
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// Random suffix from SecureRandom; it is kept so the reply can be matched to this request.
		wxState = "wx_state_" + new SecureRandom().nextDouble();
		req.state = wxState;
		TApplication.getWxApi().sendReq(req);
	}
	private final UploadServiceBroadcastReceiver uploadReceiver =
			new UploadServiceBroadcastReceiver() {
				@Override
				public void onProgress(String uploadId, int progress) {
					// Checking the id keeps broadcasts for other uploads from driving this
					// screen's dialog.
					if (uploadId.equals(uploadID)) {
						uploadingDialog.setProgress(progress);
					}
				}

				@Override
				public void onError(String uploadId, Exception exception) {
					if (uploadId.equals(uploadID)) {
						cameraOutPutFilePath = null;
						uploadingDialog.closeLoading();
						Toast.makeText(UserInfoActivity.this, UserInfoActivity.this.getResources().getString(R.string.upload_image_fail), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onCompleted(String uploadId,
				                        int serverResponseCode, String serverResponseMessage) {
					if (uploadId.equals(uploadID)) {
						cameraOutPutFilePath = null;
						uploadingDialog.closeLoading();
						Type type = new TypeToken<HDData<HDResUploadResult>>() {
						}.getType();
						Gson gson = new Gson();
						// The server reply is parsed as JSON; a missing body or data counts as a
						// failed upload.
						HDData<HDResUploadResult> result = gson.fromJson(serverResponseMessage, type);
						if (result == null || result.getData() == null) {
							Toast.makeText(UserInfoActivity.this, UserInfoActivity.this.getResources().getString(R.string.upload_image_fail), Toast.LENGTH_LONG).show();
							return;
						}
						String headUrl = result.getData().getImgURL();
						// An empty URL is dropped without a message, and the dialog is already
						// closed.
						if (headUrl != null && headUrl.length() > 0) {
							// The shared MyInfo is changed directly so the copy saved in onPause
							// includes the new image.
							TApplication.getMyInfo().getUser().setHeadImgURL(result.getData().getImgURL());
							modified = true;
							UserInfoActivity.this.setResult(RESULT_OK);
							valuesMap.put("headImgURL", headUrl);
							ViewDisplayUtils.displayHeadImage(TApplication.getPictureService(), headUrl, head);
						}
					}
				}
			};


	public void onEventMainThread(UserInfoChanged changed){
		setUserInfo();
	}
	public void onEventMainThread(WXLogin wxLogin) {
		// The dialog is dismissed for any event, even one that is later ignored for a mismatched
		// state.
		CommonMethod.dismissDialog(mLoadingDialog);
		if (wxLogin == null || wxLogin.getResp() == null) {
			return;
		}
		SendAuth.Resp resp = wxLogin.getResp();
		if (wxState == null || !wxState.equals(resp.state)) {
			return;
		}
		// Clearing the state makes a repeated reply with the same state be ignored.
		wxState = null;
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String code = resp.code;
				String lang = resp.lang;
				String country = resp.country;
				bindWX(code, lang, country);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				CommonMethod.showToast("绑定取消");
				break;
			default:
				CommonMethod.showToast("绑定失败");
				break;
		}
	}
	private void bindWX(String code, String lang, String country) {
		Type type;
		String url;
		Map<String, String> params;

		type = new TypeToken<HDData<HDLoginResult>>() {
		}.getType();
		url = UrlManager.getBindWeixinUrl();
		params = new HashMap<String, String>();
		params.put("code", code);
		// A null lang or country is sent as an empty string.
		params.put("lang", lang == null ? "" : lang);
		params.put("country", country == null ? "" : country);
		new SimpleRequest<HDData<HDLoginResult>>(type, this, Request.Method.POST, url,
				getString(R.string.doing_bind), params) {

			@Override
			public void onSuccess(HDData<HDLoginResult> resp) {
				HDLoginResult result = resp.getData();
				// The bind succeeds only if a connector comes back; it replaces MyInfo's
				// connector, is saved, and the redraw sets bindWX when weixin is nonzero.
				if (result != null && result.getConnector() != null) {
					MyInfo info = TApplication.getMyInfo();
					info.setConnector(result.getConnector());
					TSharedPreferences.setMyInfo(ChasingApplication.getContext(), info);
					setUserInfo();
				} else {
					CommonMethod.showToast("绑定失败");
				}
			}

			@Override
			public void onResponse(HDData<HDLoginResult> response) {
				// The dialog is closed first; a response code of 0 goes to onSuccess and any other
				// code goes to onError.
				closeDialog();
				HDData<HDLoginResult> resp = response;
				if (resp.getCode() == 0) {
					onSuccess(response);
				} else {
					onError(response);
				}
			}
			@Override
			public void onError(HDData<HDLoginResult> resp) {
				super.onError(resp);
				// The server's description is shown, or the network error text when it is empty.
				String errorMsg = resp.getDesc();
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = UserInfoActivity.this.getString(R.string.net_error);
				}
				CommonMethod.showToast(errorMsg);
			}

		};
	}
}
