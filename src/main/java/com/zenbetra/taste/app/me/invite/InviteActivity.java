/*
 * Shows the user's invite code and the number of people invited, with hint and description text
 * taken as HTML from ConfigManager. One GET request fills myInvite and the two text views. The
 * invite-friends button reads myInvite to build a share page, and the top area opens the invite
 * list.
 */
package com.zenbetra.taste.app.me.invite;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDMyInvite;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class InviteActivity extends TBaseActivity {

	@AutoInjector.ViewInject(R.id.invite_code)
	private TextView inviteCode;
	@AutoInjector.ViewInject(R.id.person_number)
	private TextView personNumber;
	@AutoInjector.ViewInject(R.id.invite_desc)
	private TextView inviteDesc;
	@AutoInjector.ViewInject(R.id.invite_hint)
	private TextView inviteHint;

	HDMyInvite myInvite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_invite);
		setCustomTitleText(R.string.invite);

		String htmlAbove = ConfigManager.get().get("MSG_INVITE_CODE_ABOVE");
		// The configured strings are rendered as HTML, so tags in them become formatted text.
		inviteHint.setText(Html.fromHtml(htmlAbove));

		String htmlUnder = ConfigManager.get().get("MSG_INVITE_CODE_UNDER");
		inviteDesc.setText(Html.fromHtml(htmlUnder));

		Type classType = new TypeToken<HDData<HDMyInvite>>(){}.getType();
		String url = UrlManager.getMyInviteUrl();

		new SimpleRequest<HDData<HDMyInvite>>(classType, Request.Method.GET, url){

			@Override
			public void onSuccess(HDData<HDMyInvite> resp) {
				if(resp.getData() != null){
					// Stored so clickOnInviteFriends can use the code once the screen has been
					// filled.
					myInvite = resp.getData();
					personNumber.setText(String.valueOf(myInvite.getTotalCount()));
					inviteCode.setText(myInvite.getInviteCode());
				}
			}
		};

	}

	/**
	 * Tapping the top area opens the invite list through TActivityNavigation.
	 */
	@AutoInjector.ListenerInject(R.id.top_layout)
	private void clickOnTop(){
		TActivityNavigation.startInviteListActivity(this);
	}

	@AutoInjector.ListenerInject(R.id.invite_friends)
	private void clickOnInviteFriends(){
		// 邀请信息尚未加载
		if(myInvite == null) return;
		// The share page is built from the invite code alone.
		TShareWebPage shareWebPage = new TShareWebPage(myInvite.getInviteCode());
		ViewDisplayUtils.showShareWebPageDialog(this, shareWebPage);
	}

}
