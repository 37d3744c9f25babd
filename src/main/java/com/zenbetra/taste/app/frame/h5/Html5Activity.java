/*
 * Shows a web page whose URL and title come from intent extras. The URL is resolved through
 * UrlManager and loaded with the default HTTP headers. Two JS bridge handlers let the page add
 * buttons to the title bar: either a share button alone, or a like toggle plus a share button. The
 * like state is flipped locally only after the POST succeeds. A loading overlay covers the page
 * until progress passes 45. If the page was opened from a notification and MainActivity has no
 * instance, finishing launches MainActivity first.
 */
package com.zenbetra.taste.app.frame.h5;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.h5.NativeShareItem;
import com.zenbetra.taste.components.push.TNotification;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.ui.view.RedPointImageButton;
import com.zenbetra.taste.ui.view.TWebView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * h5页面
 */
public class Html5Activity extends TBaseActivity {
	
	/**
	 * Intent extra keys callers use to pass the page address and title.
	 */
	public final static String KEY_URL = "KEY_URL";
	public final static String KEY_TITLE = "KEY_TITLE";
	
	@AutoInjector.ViewInject(R.id._layout) private ViewGroup _layout;
	@AutoInjector.ViewInject(R.id.webView) private TWebView webView;
	@AutoInjector.ViewInject(R.id.loading_layout) private View loadingLayout;
	
	private String url;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		webView.setWebChromeClient(new TWebChromeClient());
		// The overlay stays up until TWebChromeClient reports progress above 45.
		startLoading();
		
		title = getIntent().getStringExtra(KEY_TITLE);
		// With no title extra, the layout's default title is kept.
		if(!TextUtils.isEmpty(title)) {
			setCustomTitleText(title);
		}
		
		String url = getIntent().getStringExtra(KEY_URL);
		this.url = UrlManager.getHtml5Url(url);

		// Handlers are registered before loadUrl, so they exist when the page starts calling them.
		registerHandler();
		
		Map<String, String> headers = UrlManager.getDefaultHttpHeader();
		webView.loadUrl(this.url, headers);
	}
	
	public void startLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		if (loadingLayout.getVisibility() != View.GONE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	private void registerHandler() {
		webView.registerHandler("nativeShowShareBtn", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Empty data is ignored and leaves any earlier button in place.
				if (!TextUtils.isEmpty(data)) {
					// The page's JSON is mapped by Gson onto NativeShareItem; the click reads this
					// field later.
					nativeShareItem = new Gson().fromJson(data, NativeShareItem.class);
					setCustomTitleRightButton(R.drawable.app_icon_share_black, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(nativeShareItem != null) {
								ViewDisplayUtils.showShareDialog(Html5Activity.this, nativeShareItem);
							}
						}
					});
				}
			}
		});
		
		webView.registerHandler("nativeFragmentOpers", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (!TextUtils.isEmpty(data)) {
					// Gson fills fragment, liked and share from the JSON keys of the same names.
					fragmentOpers = new Gson().fromJson(data, FragmentOpers.class);
					
					setCustomTitleRightButton(R.drawable.app_icon_like_black_unchecked, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ViewDisplayUtils.isLogin(Html5Activity.this)) {
								likeFragment();
							}
						}
					});
					// Sets the like icon to the liked state the page reported.
					refreshLike();
					
					setCustomTitleRightButton2(R.drawable.app_icon_share_black, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(fragmentOpers.share != null) {
								ViewDisplayUtils.showShareDialog(Html5Activity.this, fragmentOpers.share);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Picks the dislike URL when the fragment is currently liked, otherwise the like URL, and
	 * sends the fragment id as "id".
	 */
	private void likeFragment() {
		if (ViewDisplayUtils.isLogin(this)) {
			String httpUrl = null;
			if (fragmentOpers.liked) {
				httpUrl = UrlManager.getDislikeFragmentUrl();
			} else {
				httpUrl = UrlManager.getLikeFragmentUrl();
			}
			
			// The anonymous TypeToken subclass keeps the generic type HDData<String> so the
			// response can be parsed into it.
			Type classType = new TypeToken<HDData<String>>() {
			}.getType();
			Map<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("id", fragmentOpers.fragment.id);
			
			new SimpleRequest<HDData<String>>(classType,
					Request.Method.POST, httpUrl, valuesMap) {
				@Override
				public void onSuccess(HDData<String> res) {
					// Flipping only in onSuccess keeps the icon in step with what the server
					// accepted.
					fragmentOpers.liked = !fragmentOpers.liked;
					refreshLike();
				}
			};
		}
	}
	
	private void refreshLike() {
		// Relies on the right title button being the like button installed by the
		// nativeFragmentOpers handler.
		RedPointImageButton button = getCustomTitleRightButton();
		if (fragmentOpers.liked) {
			button.setImageResource(R.drawable.app_icon_like_checked);
		} else {
			button.setImageResource(R.drawable.app_icon_like_black_unchecked);
		}
	}
	
	NativeShareItem nativeShareItem;
	
	private class FragmentOpers {
		HDPlayFragment fragment;
		boolean liked;
		NativeShareItem share;
	}
	
	/**
	 * Stays null until the page calls nativeFragmentOpers. Only that handler and the callbacks it
	 * installs read it.
	 */
	FragmentOpers fragmentOpers;
	
	class TWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.i("onProgressChanged", "newProgress:" + newProgress);
			// Once progress passes 45, the overlay hides even though the page is still loading.
			if(newProgress > 45) {
				stopLoading();
			}
		}
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
	}

	@Override
    public void onResume() {
		// Passes the activity's pause and resume on to the WebView.
		webView.onResume();
		super.onResume();
    }
    
    @Override
    public void onPause() {
    	webView.onPause();
    	super.onPause();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown stops loading, hides the overlay, detaches child views and destroys the
		// WebView. Any exception here is ignored.
		webView.stopLoading();
		stopLoading();
		try{
			if(_layout != null) {
				_layout.removeAllViews();
			}
			if (webView != null) {
				webView.removeAllViews();
				webView.destroy();
			}
		}catch (Exception e) {
			
		}
	}

	@Override
	public void finish() {
		boolean fromNotify = getIntent().getBooleanExtra(TNotification.KEY_FROM_NOTIFY, false);
		// For example, a notification launch with no MainActivity alive starts MainActivity, so
		// closing this page leads back into the app.
		boolean notOpen = !MainActivity.hasInstance();
		if(fromNotify && notOpen)
			TActivityNavigation.startMainActivity(this);
		
		super.finish();
	}
}
