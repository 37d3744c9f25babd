/*
 * Shows one recommended article as a pager page: its day tag, banner image, title and description.
 * Data travels through the arguments Bundle set by newInstance and is read back in onCreate, so a
 * page rebuilt by the framework gets the same values. When the banner finishes loading, the page
 * posts a RecommendFragment.ChangePicture carrying its picIndex on the application event bus,
 * letting the parent retry its blurred background.
 */
package com.zenbetra.taste.app.recommend;

import android.os.Bundle;
import android.widget.TextView;

import zenbetra.com.pictureservice.fresco.OnCompleteListener;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.DisplayParameter;
import com.zenbetra.taste.util.ViewDisplayUtils;

/**
 * Recommend ViewPager 页面单元
 */
public class RecommendFragmentPage extends TBaseFragment {
	private static final String TIME_TAG = "timeTag";
	private static final String ARTICLE = "article";
	private static final String PIC_INDEX = "picIndex";
	private String timeTag;
	private HDArticle article;
	private int picIndex;

	@AutoInjector.ViewInject(R.id.tag)
	private TextView tag;
	@AutoInjector.ViewInject(R.id.image)
	private TImageView image;
	@AutoInjector.ViewInject(R.id.title)
	private TextView title;
	@AutoInjector.ViewInject(R.id.sub_title)
	private TextView subTitle;

	/**
	 * Empty public constructor, which the framework needs to re-create the fragment; state comes
	 * only from the arguments.
	 */
	public RecommendFragmentPage() {
	}

	/**
	 * picIndex must be the page's position in the parent's list, because the parent compares it
	 * with its pending bgUrlIndex.
	 */
	public static RecommendFragmentPage newInstance(String timeTag,HDArticle article,int picIndex) {
		RecommendFragmentPage fragmentPage = new RecommendFragmentPage();
		Bundle bundle = new Bundle();
		bundle.putString(TIME_TAG,timeTag);
		bundle.putParcelable(ARTICLE, article);
		bundle.putInt(PIC_INDEX, picIndex);
		fragmentPage.setArguments(bundle);
		return fragmentPage;
	}

	@Override
	protected int contentViewId() {
		return R.layout.view_recommend_pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by newInstance; the fields are read once each time the fragment
		// is created.
		timeTag = getArguments().getString(TIME_TAG);
		article = getArguments().getParcelable(ARTICLE);
		picIndex = getArguments().getInt(PIC_INDEX);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tag.setText(timeTag);
		final DisplayParameter displayParameter = getDisplayParameter(article.getBanner());
		// onFail does nothing, so after a failed load the parent's background index stays pending.
		displayParameter.setListener(new OnCompleteListener() {
			@Override
			public void onSuccess() {
				RecommendFragment.ChangePicture changePicture = new RecommendFragment.ChangePicture();
				changePicture.index = picIndex;
				TApplication.getEventBus().post(changePicture);
			}

			@Override
			public void onFail() {
			}
		});
		ViewDisplayUtils.displayImage(TApplication.getPictureService(), image, displayParameter);
		title.setText(article.getTitle());
		subTitle.setText(article.getDescrip());
	}

	/**
	 * Shared with RecommendFragment.getPicUrl, so both ask for the same resized banner URL.
	 */
	public static DisplayParameter getDisplayParameter(String url) {
		return DisplayParameter.getDisPlayParameter(url, ARTICLE, 120);
	}

}
