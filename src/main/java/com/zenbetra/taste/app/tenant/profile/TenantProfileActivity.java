/*
 * Shows a tenant's profile screen. The profile passed in the intent supplies the ID and the title,
 * then a GET for the same tenant replaces it and fills the list through TenantProfileAdapter. The
 * like and share title buttons are installed only once that response brings data. Liking toggles
 * through a POST whose success flips the local like flag and the button icon. A scroll listener
 * switches the custom title between empty and the tenant name, depending on the first visible row.
 */
package com.zenbetra.taste.app.tenant.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDTenantProfile;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.view.RedPointImageButton;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TenantProfileActivity extends TBaseActivity {
	@AutoInjector.ViewInject(R.id.recycler_view)
	private TRecyclerView mRecyclerView;

	private TenantProfileAdapter mAdapter;
	private HDTenantProfile tenantProfile;
	private String tenantID;
	
	/**
	 * Mirrors the tenant's liked state. It is seeded from the intent profile, reset from each
	 * server profile that carries data, and flipped only after a like or dislike POST succeeds.
	 */
	private boolean like = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 从前页传入的数据
		Intent intent = getIntent();
		// The profile extra is used right away, so the caller must always put one under this key.
		this.tenantProfile = intent.getParcelableExtra("tenantProfile");
		like = tenantProfile.isLike();

		setContentView(R.layout.activity_tenant_profile);

		setActionBarStyle(ActionBarHelper.STYLE_ICON_BLACK);
		getCustomTitleTextView().setTextColor(Color.BLACK);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.mAdapter = new TenantProfileAdapter(TenantProfileActivity.this);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// This is an adapter position, so the view is looked up by position. Position 0
				// clears the title; any later position shows the name.
				int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				View view = mRecyclerView.getLayoutManager().findViewByPosition(position);
				if (view != null) {
					if (position == 0) {
						setCustomTitleText("");
					} else {
						setCustomTitleText(tenantProfile.getTenant().name);
					}
				}
			}
		});
		getCustomTitleTextView().setVisibility(View.VISIBLE);

		// The ID comes from the intent profile and is kept even after the server profile replaces
		// tenantProfile; it keys both the GET URL and the like POST.
		tenantID = tenantProfile.getTenant().id;
		requestRemoteData();
	}

	private void requestRemoteData() {
		// The anonymous TypeToken subclass keeps the generic type HDData<HDTenantProfile>
		// available at runtime, so Gson can parse the response into it.
		Type type = new TypeToken<HDData<HDTenantProfile>>() {
		}.getType();
		
		new SimpleRequest<HDData<HDTenantProfile>>(type, Request.Method.GET, UrlManager.getTenantProfileUrl(tenantID)) {
			@Override
			public void onSuccess(HDData<HDTenantProfile> resp) {
				// When data is present, this overwrites the intent-supplied profile, so the scroll
				// listener and share button use the server data from now on.
				if (resp.getData() == null) {
					return;
				}
				tenantProfile = resp.getData();
				// like
				like = tenantProfile.isLike();
				// 设置数据
				setData();
			}
		};
	}
	
	private void setData() {
		if (this.tenantProfile != null) {
			// The icon set here is only a starting image; updateLikeButton below replaces it with
			// the checked or unchecked image that matches like.
			setCustomTitleRightButton(R.drawable.article_icon_like_checked, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickOnLikeSwitch();
				}
			});
			setCustomTitleRightButton2(R.drawable.app_icon_share_black, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = tenantProfile.getTenant().getFirstImgUrl();
					TShareWebPage shareWebPage = new TShareWebPage(tenantProfile.getTenant());
					String thumbUrl = url;
					// The thumbnail is chosen by URL substring, with tenant tested first. A URL
					// containing tenant is resized as tenant at 200 by 140, even if it also
					// contains article. Any other URL, including null, is passed through
					// unchanged.
					if (url != null && url.contains("tenant")) {
						
						thumbUrl = UrlManager.resizeJPG2WEBPImageUrl(url, "tenant", 200, 140);
						
					} else if (url != null && url.contains("article")) {
						
						thumbUrl = UrlManager.resizeJPG2WEBPImageUrl(url, "article", 200, 140);
					}
					ViewDisplayUtils.showShareWebPageDialog(TenantProfileActivity.this, shareWebPage, thumbUrl);
				}
			});
			updateLikeButton();
			
			this.mAdapter.loadTenantProfile(this.tenantProfile);
		}
	}
	
	/**
	 * 点击喜欢开关
	 * 
	 */
	private void clickOnLikeSwitch() {
		Type type = new TypeToken<HDData<Object>>() {
		}.getType();

		String url;
		// Snapshot of the state the request is built for; the endpoint is picked from it, so a
		// currently liked tenant gets the dislike URL.
		final boolean wasLike = this.like;
		if (this.like) {
			url = UrlManager.getTenantdisLikeUrl();
		} else {
			url = UrlManager.getTenantLikeUrl();
		}
		
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("id", tenantID);
		
		new SimpleRequest<HDData<Object>>(type, Request.Method.POST, url, valueMap) {
			@Override
			public void onSuccess(HDData<Object> resp) {
				// 切换喜欢开关
				if (like != wasLike) {
					return;
				}
				like = !like;
				// 更新喜欢按钮
				updateLikeButton();
			}
		};
	}
	
	private void updateLikeButton() {
		// Reads back the right title button that setData installed, so this runs only after
		// setData has set that button.
		RedPointImageButton likeButton = getCustomTitleRightButton();
		if (this.like) {
			likeButton.setImageResource(R.drawable.article_icon_like_checked);
		} else {
			likeButton.setImageResource(R.drawable.article_icon_like_unchecked);
		}
	}
}
