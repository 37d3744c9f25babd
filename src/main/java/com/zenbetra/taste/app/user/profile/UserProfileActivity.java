/*
 * Shows a user's profile by passing the user and the starting tab index to a UserProfileFragment
 * and building a transparent title bar with back, edit and share buttons plus a three-tab radio
 * header. The user comes from the intent, or from the signed-in user's info when the intent
 * carries none. The activity listens on the application event bus. Tab clicks go out as
 * ProfileTabChange events, incoming ProfileTabChange events re-check a tab, and HDUserCounter
 * events put counts into the tab labels.
 */
package com.zenbetra.taste.app.user.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragmentActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.event.ProfileTabChange;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class UserProfileActivity extends TBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener{

	public static final int REQUEST_CODE_UPDATE_USER_INFO = 11;


	UserProfileFragment fragment;
	private RadioGroup mRadioGroup;
	int pageIndex;
	private String uid;
	private HDUser user;
	View divider;
	@AutoInjector.ViewInject(R.id.activity_root)
	private LinearLayout root;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TApplication.getEventBus().register(this);
		setContentView(R.layout.activity_user_profile);
		setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);

		user = getIntent().getParcelableExtra("user");
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		// With no user in the intent and no stored info, user and uid both stay null, and the
		// fragment receives a null "user" argument.
		if(user == null){
			if(TApplication.getMyInfo()!=null){
				user = TApplication.getMyInfo().getUser();
			}
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", user);
		if(user != null){
			uid = user.getId();
		}
		bundle.putInt("pageIndex", pageIndex);
		// initActionBar reads uid and pageIndex, so it must run after both are set above.
		initActionBar();
		fragment = new UserProfileFragment();
		fragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction()
		.replace(R.id.profile_frame, fragment)
		.commit();


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TApplication.getEventBus().unregister(this);
	}

	private void initActionBar(){
		root.setPadding(0, 0, 0, 0);
		/******************** 初始化标题栏 ********************/
		this.setCustomTitleLeftButton(R.drawable.app_custom_title_back_white,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//如果是用户本人
		if(TextUtils.equals(uid, TApplication.getuId()))
			this.setCustomTitleRightButton(R.drawable.user_profile_icon_edit,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TActivityNavigation.startUserInfoActivity(UserProfileActivity.this, REQUEST_CODE_UPDATE_USER_INFO);
				}
			});
		this.setCustomTitleRightButton2(R.drawable.app_icon_share_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TShareWebPage shareWebPage = new TShareWebPage(user);
				ViewDisplayUtils.showShareWebPageDialog(UserProfileActivity.this, shareWebPage);
			}
		});
		setCustomTitleBackgroundColor(getColour(R.color.transparent));

		/***********头部**********/
		mRadioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.list_item_profile_header, null);

		/*****分割线***/
		divider = new View(this);
		divider.setBackgroundColor(getColour(R.color.app_dividing_line));
		// The divider starts invisible, and setTopBarStyleStep later sets its alpha as the title
		// bar changes.
		divider.setAlpha(0);
		android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
		this.addTitleBelowView(divider,layoutParams);

		this.addTitleBelowView(mRadioGroup);
		mRadioGroup.setVisibility(View.GONE);

		// A pageIndex outside 0 to 2, for example 5, matches no case and leaves every tab
		// unchecked.
		switch (pageIndex) {
		case 0:mRadioGroup.check(R.id.profile_tab1);break;
		case 1:mRadioGroup.check(R.id.profile_tab2);break;
		case 2:mRadioGroup.check(R.id.profile_tab3);break;
		}
		// The listener is attached only after the initial check, so the starting tab posts no
		// ProfileTabChange event.
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	public RadioGroup getRadioGroup(){
		return mRadioGroup;
	}

	@Override
	public void setTopBarStyleStep(float stepPercent,
			String saveLastStepPercent) {
		super.setTopBarStyleStep(stepPercent, saveLastStepPercent);
		// The divider's opacity follows stepPercent, so a step of 0.5 makes the line half visible;
		// divider must already exist from initActionBar.
		divider.setAlpha(stepPercent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This activity also subscribes to ProfileTabChange, so it receives its own posted event
		// as well.
		TApplication.getEventBus().post(new ProfileTabChange(0, checkedId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(fragment!=null){
			// The edit screen is started by the activity, so its result is passed on here to reach
			// the fragment.
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onEventMainThread(HDUserCounter userCounter){
		RadioButton radioButton1 = (RadioButton)mRadioGroup.findViewById(R.id.profile_tab1);
		RadioButton radioButton2 = (RadioButton)mRadioGroup.findViewById(R.id.profile_tab2);
		RadioButton radioButton3 = (RadioButton)mRadioGroup.findViewById(R.id.profile_tab3);

		radioButton1.setText("专享 "+userCounter.getLikeGoodsCount());
		radioButton2.setText("好店 "+userCounter.getLikeTenantCount());
		radioButton3.setText("文章 "+userCounter.getLikeArticleCount());
	}

	public void onEventMainThread(ProfileTabChange event){
		// The listener is removed while checking, because a listener call would post another
		// ProfileTabChange that returns to this method in an endless loop.
		mRadioGroup.setOnCheckedChangeListener(null);
		mRadioGroup.check(event.getCheckTabId());
		mRadioGroup.setOnCheckedChangeListener(this);
	}

}
