package com.zenbetra.taste.app.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDNotifyCounter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Entry to the message lists (feed, system notices, comments, follows, likes), each row with its
 * unread count. Opening a list reads its notifications on the server, so the counts are asked for
 * again on every resume.
 */
public class MessageCenterActivity extends TBaseActivity {

	@AutoInjector.ViewInject(R.id.feed_count)
	private TextView feedCount;
	@AutoInjector.ViewInject(R.id.system_notice_count)
	private TextView systemNoticeCount;
	@AutoInjector.ViewInject(R.id.comment_count)
	private TextView commentCount;
	@AutoInjector.ViewInject(R.id.follow_count)
	private TextView followCount;
	@AutoInjector.ViewInject(R.id.like_count)
	private TextView likeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		setCustomTitleText(R.string.message_center);

		// The last stored counts are shown until the server answers.
		showCounter(TSharedPreferences.getNotifyCounter());
	}

	@Override
	public void onResume() {
		super.onResume();
		requestNotifyCounter();
	}

	/**
	 * The new counter is stored and posted on the bus as MeFragment does, so tab 2's red dot
	 * follows what has been read here.
	 */
	private void requestNotifyCounter() {
		Type type = new TypeToken<HDData<HDNotifyCounter>>() {
		}.getType();
		String url = UrlManager.getReadNotifyCountUrl(false);
		new SimpleRequest<HDData<HDNotifyCounter>>(type, Request.Method.GET, url) {
			@Override
			public void onSuccess(HDData<HDNotifyCounter> resp) {
				if (resp.getData() != null) {
					TSharedPreferences.setNotifyCounter(resp.getData());
					TApplication.getEventBus().post(resp.getData());
					showCounter(resp.getData());
				}
			}
		};
	}

	private void showCounter(HDNotifyCounter counter) {
		setCount(feedCount, counter.getArticle());
		setCount(systemNoticeCount, counter.getSys());
		setCount(commentCount, counter.getReply());
		setCount(followCount, counter.getFans());
		setCount(likeCount, counter.getLike());
	}

	private void setCount(TextView view, int count) {
		if (count > 0) {
			view.setText(String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	// Each count is hidden locally on entry, as MeFragment hides its dot; onResume then asks again.

	@AutoInjector.ListenerInject(R.id.feed_layout)
	private void clickOnFeed() {
		feedCount.setVisibility(View.GONE);
		TActivityNavigation.startFeedActivity(this);
	}

	@AutoInjector.ListenerInject(R.id.system_notice_layout)
	private void clickOnSystemNotice() {
		systemNoticeCount.setVisibility(View.GONE);
		TActivityNavigation.startSystemNoticeActivity(this);
	}

	@AutoInjector.ListenerInject(R.id.comment_layout)
	private void clickOnComment() {
		commentCount.setVisibility(View.GONE);
		TActivityNavigation.startCommentMsgActivity(this);
	}

	@AutoInjector.ListenerInject(R.id.follow_layout)
	private void clickOnFollow() {
		followCount.setVisibility(View.GONE);
		TActivityNavigation.startFollowMsgActivity(this);
	}

	@AutoInjector.ListenerInject(R.id.like_layout)
	private void clickOnLike() {
		likeCount.setVisibility(View.GONE);
		TActivityNavigation.startLikeMsgActivity(this);
	}
}
