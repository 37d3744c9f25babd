/*
 * Shows one article's special-subject page, starting from the details passed in the intent and
 * then replacing them with the copy fetched from the server. onCreate sets up the loading
 * animation, a one-pixel divider under the title and a recycler view, then requests the article.
 * When the request succeeds, setData wires the like and share buttons, hands the details to
 * SpecialSubjectAdapter and hides the loader. As the list scrolls, the header row's position sets
 * the top bar's style step, and that step also sets the divider's alpha. The like state lives in a
 * field that is flipped only after a like or dislike POST succeeds.
 */
package com.zenbetra.taste.app.choice.detail;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.choice.detail.adapter.SpecialSubjectAdapter;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.listview.TRecyclerView;
import com.zenbetra.taste.ui.view.RedPointImageButton;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Special subject detail.
 */
public class SpecialSubjectDetailActivity extends TBaseActivity {
    
    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;
    private SpecialSubjectAdapter mAdapter;

    @AutoInjector.ViewInject(R.id.loading_layout)
    private View loadingLayout;
    @AutoInjector.ViewInject(R.id.loading_anim)
    private ImageView loadingAnim;
    @AutoInjector.ViewInject(R.id.state_icon)
    private ImageView stateIcon;
    /**
     * Read from loadingAnim's drawable on the first startLoading call and reused after that;
     * stopLoading skips stopping it while it is still null.
     */
    AnimationDrawable loadingAnimation;

    private String articleId;
    /**
     * Holds the intent extra at first and is replaced by the fetched details on success, so the
     * scroll listener, share button and like request all read whichever copy is current.
     */
    private HDArticleDetails articleDetails;

    /**
     * Line one pixel high placed under the title; its alpha follows the top bar step, so it fades
     * in as the header scrolls out of view.
     */
    View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: its article id is read at the end of onCreate without a null
        // check.
        this.articleDetails = this.getIntent().getParcelableExtra("articleDetails");
        setContentView(R.layout.activity_special_subject_detail);
        setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
        this.startLoading();
        this.divider = new View(this);
        this.divider.setBackgroundColor(getColour(R.color.app_dividing_line));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        this.addTitleBelowView(this.divider, layoutParams);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SpecialSubjectAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                int first = layoutManager.findFirstVisibleItemPosition();
                View firstVisibleChildView = layoutManager.findViewByPosition(first);
                if (firstVisibleChildView != null) {
                    // While the header row is still the first visible row, the bar style follows
                    // how much of it has scrolled away. For a 400 px header whose bottom is at
                    // 100, the offset is (400 - 100) / 400 = 0.75, and a bottom above the top edge
                    // is clamped to 0, which gives 1.
                    if (first == 0) {
                        float itemH = firstVisibleChildView.getHeight();
                        float itemTop = firstVisibleChildView.getBottom();
                        itemTop = itemTop < 0 ? 0 : itemTop;
                        // The title stays empty while the header is on screen and is shown only
                        // once the header has scrolled past.
                        float offset = (itemH - itemTop) / itemH;
                        setTopBarStyleStep(offset, true);
                        setCustomTitleText("");
                    } else {
                        // Past the header the bar takes its full style and shows the article
                        // title.
                        setTopBarStyleStep(1f, true);
                        setCustomTitleText(articleDetails.getArticle().getTitle());
                    }
                }
            }
        });
        
        this.getCustomTitleTextView().setVisibility(View.VISIBLE);
        this.articleId = articleDetails.getArticle().getId();
        // The id saved above is the same one the like and dislike requests send later.
        this.requestRemoteData(this.articleId);
    }
    
    @Override
    public void setTopBarStyleStep(float stepPercent, boolean saveLastStepPercent) {
        super.setTopBarStyleStep(stepPercent, saveLastStepPercent);
        if (this.divider != null) {
            this.divider.setAlpha(stepPercent);
        }
    }

    public void startLoading() {
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.VISIBLE);
        }
        // The cast requires the image's drawable to be an AnimationDrawable.
        if (this.loadingAnimation == null) {
            this.loadingAnimation = (AnimationDrawable)this.loadingAnim.getDrawable();
        }
        this.loadingAnimation.start();
    }

    public void stopLoading() {
        if (this.loadingAnimation != null) {
            this.loadingAnimation.stop();
        }
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Local like state, taken from the server data in setData and flipped only after a like or
     * dislike request succeeds.
     */
    boolean like = false;
    private void setData() {
        // A response with no data leaves the buttons unset and the adapter empty, but the caller
        // still hides the loader.
        if (this.articleDetails == null) {
            return;
        }
        this.like = this.articleDetails.isLike();
        // The right button has to exist before updateLikeButton runs, because that method fetches
        // it to set its icon.
        this.setCustomTitleRightButton(R.drawable.app_icon_like_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnLikeSwitch();
            }
        });
        this.updateLikeButton();
        this.setCustomTitleRightButton2(R.drawable.app_icon_share_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SpecialSubjectDetailActivity.this.articleDetails.getArticle().getBanner();
                TShareWebPage shareWebPage = new TShareWebPage(SpecialSubjectDetailActivity.this.articleDetails.getArticle());
                // The share thumbnail is the banner URL passed through UrlManager's resize helper
                // with the "article" category and fixed size arguments.
                String thumbUrl = UrlManager.resizeJPG2WEBPImageUrl(url, "article", 200, 140);
                ViewDisplayUtils.showShareWebPageDialog(SpecialSubjectDetailActivity.this, shareWebPage, thumbUrl);
            }
        });
        this.mAdapter.loadArticleDetail(this.articleDetails);
    }

    private void clickOnLikeSwitch() {
        Type type = new TypeToken<HDData<Object>>() { }.getType();
        String url;
        // The endpoint is chosen from the current state: a liked article sends dislike, otherwise
        // like, and both POST the article id.
        if (this.like) {
            url = UrlManager.getArticleDislike();
        } else {
            url = UrlManager.getArticleLikeUrl();
        }
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("id", this.articleId);
        new SimpleRequest<HDData<Object>>(type, Request.Method.POST, url, valueMap) {
            @Override
            public void onSuccess(HDData<Object> resp) {
                // The state flips only in onSuccess, so a failed request leaves both the field and
                // the icon unchanged.
                SpecialSubjectDetailActivity.this.like = !SpecialSubjectDetailActivity.this.like;
                SpecialSubjectDetailActivity.this.updateLikeButton();
            }
        };
    }

    private void updateLikeButton() {
        RedPointImageButton button = this.getCustomTitleRightButton();
        // Liked shows the checked icon without the color filter, and not liked shows the white
        // icon with the filter.
        if (this.like) {
            button.setUseColorFilter(false);
            button.setImageResource(R.drawable.article_icon_like_checked);
        } else {
            button.setUseColorFilter(true);
            button.setImageResource(R.drawable.app_icon_like_white);
        }
    }

    private void requestRemoteData(String id) {
        Type type = new TypeToken<HDData<HDArticleDetails>>() { }.getType();
        new SimpleRequest<HDData<HDArticleDetails>>(type, Request.Method.GET,
                UrlManager.getArticleViewUrl(id)) {
            @Override
            public void onSuccess(HDData<HDArticleDetails> resp) {
                // The fetched details replace the intent copy before setData reads them.
                SpecialSubjectDetailActivity.this.articleDetails = resp.getData();
                SpecialSubjectDetailActivity.this.setData();
                SpecialSubjectDetailActivity.this.stopLoading();
            }
            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // On failure the bar is forced to its full style and the animation image is hidden
                // in favor of the network-error icon, while the loading layout itself stays
                // visible.
                setTopBarStyleStep(1f, true);
                loadingAnim.setVisibility(View.GONE);
                stateIcon.setImageResource(R.drawable.app_icon_network_error);
            }
        };
    }
}
