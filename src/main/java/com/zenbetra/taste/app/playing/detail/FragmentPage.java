/*
 * Shows one play item as a scrollable detail page: a card header chosen by picture orientation,
 * venue, price, video, buy button and type-specific details, followed by a web detail view. The
 * item, its venue and a picture index come in as arguments from newInstance and are read back in
 * onCreate. onCreateView then uses the item to pick the card layout, and onActivityCreated fills
 * the views. The main image's success listener posts the picture index on the event bus, and the
 * web content loads only on the first scroll.
 */
package com.zenbetra.taste.app.playing.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.fresco.OnCompleteListener;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.app.playing.list.near.NearAdapter;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.components.rpc.http.model.HDPoi;
import com.zenbetra.taste.components.rpc.http.model.HDPurchasable;
import com.zenbetra.taste.ui.view.DetailContentWebView;
import com.zenbetra.taste.ui.view.ObservableScrollView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.DisplayParameter;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;

public class FragmentPage extends TBaseFragment implements ObservableScrollView.ScrollViewListener {
    @AutoInjector.ViewInject(R.id.image)
    private TImageView image;

    @AutoInjector.ViewInject(R.id.image2)
    private TImageView image2;

    @AutoInjector.ViewInject(R.id.title)
    protected TextView title;

    @AutoInjector.ViewInject(R.id.time)
    protected TextView time;

    @AutoInjector.ViewInject(R.id.type)
    protected TextView type;

    private HDPlayFragment playFragment;

    /**
     * This page's position among its siblings, sent back in the ChangePicture event once the main
     * image loads.
     */
    private int picIndex;

    /**
     * Guards the web detail so it is requested only once, on the first scroll event.
     */
    boolean loaded = false;

    @AutoInjector.ViewInject(R.id.webView)
    private DetailContentWebView mGoodsDetailView;

    @AutoInjector.ViewInject(R.id.video)
    private ImageView video;

    @AutoInjector.ViewInject(R.id.bottom_layout)
    private LinearLayout bottomLayout;

    @AutoInjector.ViewInject(R.id.buy)
    private TextView buy;

    @AutoInjector.ViewInject(R.id.top)
    private View top;

    @AutoInjector.ViewInject(R.id.suggest_reason)
    private TextView suggestReason;

    @AutoInjector.ViewInject(R.id.suggest_reason_layout)
    private LinearLayout suggestReasonLayout;

    @AutoInjector.ViewInject(R.id.poi_phone)
    private ImageView poiPhone;

    @AutoInjector.ViewInject(R.id.poi_addr)
    private TextView poiAddr;

    @AutoInjector.ViewInject(R.id.poi_name)
    private TextView poiName;

    @AutoInjector.ViewInject(R.id.score_layout)
    private RelativeLayout scoreLayout;

    @AutoInjector.ViewInject(R.id.score)
    private TextView score;

    @AutoInjector.ViewInject(R.id.stars)
    private LinearLayout stars;

    @AutoInjector.ViewInject(R.id.scrollView)
    private ObservableScrollView scrollView;

    @AutoInjector.ViewInject(R.id.name)
    private TextView name;

    @AutoInjector.ViewInject(R.id.director)
    private TextView director;

    @AutoInjector.ViewInject(R.id.actors)
    private TextView actors;

    @AutoInjector.ViewInject(R.id.original_price)
    private TextView normalOriginalPrice;

    @AutoInjector.ViewInject(R.id.discount_price)
    private TextView normalDiscountPrice;

    @AutoInjector.ViewInject(R.id.normal_price_layout)
    private LinearLayout normalPriceLayout;

    @AutoInjector.ViewInject(R.id.top_info_layout)
    private FrameLayout topInfoLayout;

    /**
     * Argument keys written by newInstance and read by onCreate; picIndex uses the same literal
     * key in both places.
     */
    private static String PLAY_FRAGMENT = "PLAY_FRAGMENT";

    private static String PLAY_POI = "PLAY_POI";

    /**
     * Venue shown in the poi row; onActivityCreated reads its name and address without a null
     * check.
     */
    private HDPoi hdPoi;

    @AutoInjector.ListenerInject(R.id.poi_location)
    private void clickOnPoiLocation() {
        // Uses the venue's name and address but the coordinates stored on the play item itself.
        TActivityNavigation.startMapActivity(getActivity(), hdPoi.name, hdPoi.addr, playFragment.lat, playFragment.lng);
    }

    @AutoInjector.ListenerInject(R.id.poi_phone)
    private void clickOnPoiPhone() {
        // The phone icon is hidden when tel is empty, so this normally runs with a number.
        CommonMethod.dial(getActivity(), playFragment.tel);
    }


    @AutoInjector.ListenerInject(R.id.buy)
    private void clickOnBuy() {
        // The anonymous TypeToken subclass captures the generic type HDData<HDPurchasable>, so the
        // response can be parsed into it.
        Type classType = new TypeToken<HDData<HDPurchasable>>() {
        }.getType();

        // POSTs to the buy URL for this item id, passing a loading text to the request.
        new SimpleRequest<HDData<HDPurchasable>>(classType, getActivity(), Request.Method.POST, UrlManager.getBuyFragmentUrl(playFragment.id), getString(R.string.app_net_loading)) {
            @Override
            public void onSuccess(HDData<HDPurchasable> resp) {
                HDPurchasable hdPurchasable = resp.getData();
                if (hdPurchasable != null) {
                    // Type "1" opens the returned url in a web page titled with the item name, "2"
                    // opens the order screen with goods and counter, and any other type shows a
                    // toast; null data does nothing.
                    if (TextUtils.equals(hdPurchasable.type, "1")) {
                        TActivityNavigation.startHtml5(FragmentPage.this.getActivity(), playFragment.name, hdPurchasable.url);
                    } else if (TextUtils.equals(hdPurchasable.type, "2")) {
                        TActivityNavigation.startOrderActivity(FragmentPage.this.getActivity(), hdPurchasable.goods, hdPurchasable.counter);
                    } else {
                        CommonMethod.showToast("无法购买");
                    }
                }
            }
        };
    }

    /**
     * Packs the item, its venue and the picture index into the arguments, which onCreate reads
     * back after any re-creation.
     */
    public static FragmentPage newInstance(HDPlayFragment playFragment, HDPoi hdPoi, int picIndex) {
        FragmentPage f = new FragmentPage();

        Bundle args = new Bundle();
        args.putParcelable(PLAY_FRAGMENT, playFragment);
        args.putParcelable(PLAY_POI, hdPoi);
        args.putInt("picIndex", picIndex);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields come from the arguments, so newInstance must be used; onCreateView dereferences
        // playFragment without a null check.
        playFragment = getArguments().getParcelable(PLAY_FRAGMENT);
        hdPoi = getArguments().getParcelable(PLAY_POI);
        picIndex = getArguments().getInt("picIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 添加top_info_layout的内容
        if (playFragment.getType().horizontalPicture) {
            getLayoutInflater(savedInstanceState).inflate(R.layout.view_playing_card_horizontal, topInfoLayout);
        } else
            getLayoutInflater(savedInstanceState).inflate(R.layout.view_playing_card_vertical, topInfoLayout);

        // Injection runs again after the card is inflated, so annotated fields can bind to views
        // that exist only in that card.
        AutoInjector.inject(this, Fragment.class, this);
        return view;
    }

    @Override
    protected int contentViewId() {
        return R.layout.app_fragment_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //初始化需要显示的样式和信息
        DisplayParameter displayParameter = null;
        // The display type picks the branch of the switch below and with it the image parameters.
        int displayType = NearAdapter.getTypeInt(playFragment.getType());

        // Scrolling triggers the lazy load of the web content in onScrollChanged.
        scrollView.setScrollViewListener(this);

        //设置fragment辅助标签
        if (!TextUtils.isEmpty(playFragment.typeName)) {
            type.setVisibility(View.VISIBLE);
            type.setText(playFragment.typeName);
        } else {
            type.setVisibility(View.GONE);
        }

        //设置主题poi
        poiName.setText(hdPoi.name);
        poiAddr.setText(hdPoi.addr);

        if (!TextUtils.isEmpty(playFragment.tel)) {
            poiPhone.setVisibility(View.VISIBLE);
        } else {
            poiPhone.setVisibility(View.GONE);
        }

        //设置普通卡片的价格
        if (playFragment.avg != null) {
            normalPriceLayout.setVisibility(View.VISIBLE);
            normalDiscountPrice.setText(playFragment.getPriceString());
            if (playFragment.oldAvg != null) {
                normalOriginalPrice.setText(playFragment.getOldPriceString());
            } else
                normalOriginalPrice.setText("");
        } else {
            normalPriceLayout.setVisibility(View.GONE);
        }


        //处理视频
        if (!TextUtils.isEmpty(playFragment.video)) {
            video.setVisibility(View.VISIBLE);
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TActivityNavigation.startVideoActivity(getActivity(), playFragment.name, playFragment.video);
                }
            });
        } else {
            video.setVisibility(View.GONE);
        }

        //处理purchasable
        if (TextUtils.equals(playFragment.purchasable, "1")) {
            bottomLayout.setVisibility(View.VISIBLE);
            buy.setText("去购买");
        } else if (TextUtils.equals(playFragment.purchasable, "2")) {
            bottomLayout.setVisibility(View.VISIBLE);
            if ((getActivity() instanceof PlayFragmentDetailActivity) && ((PlayFragmentDetailActivity) getActivity()).buyAgain) {
                buy.setText("再次购买");
            } else {
                buy.setText("立即购买");
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // Types other than these three leave displayParameter null, so no main image is loaded for
        // them.
        switch (displayType) {
            case NearAdapter.TYPE_COMMON:
                // Common items show desc as the recommendation reason and name in the name field,
                // with the horizontal image parameters.
                if (!TextUtils.isEmpty(playFragment.desc)) {
                    suggestReasonLayout.setVisibility(View.VISIBLE);
                    suggestReason.setText(playFragment.desc);
                } else {
                    suggestReasonLayout.setVisibility(View.GONE);
                }
                ViewDisplayUtils.renderTextOrHide(name, playFragment.name);

                displayParameter = getDisplayParameter(playFragment.imgURL, true);
                break;
            case NearAdapter.TYPE_SHOW:
            case NearAdapter.TYPE_FILM:
                //设置top背景板高度
                int width = getResources().getDisplayMetrics().widthPixels;
                int frameHeight;
                // A zero screen width falls back to a fixed height in dip.
                if (width == 0) {
                    frameHeight = (int) mDip.$160;
                } else {
                    // The header height keeps a 300:185 ratio of the width minus a margin; a
                    // difference of 300 px gives 185 px.
                    frameHeight = (int) ((width - (int) mDip.$20) * 185f / 300f);
                }
                top.getLayoutParams().height = frameHeight;

                // Show and film items use the vertical parameters for the main image and also load
                // the same url into image2; name becomes the title and desc the second line.
                displayParameter = getDisplayParameter(playFragment.imgURL, false);
                ViewDisplayUtils.displayFragmentImage(TApplication.getPictureService(), playFragment.imgURL, image2, 119);
                ViewDisplayUtils.renderTextOrHide(title, playFragment.name);
                ViewDisplayUtils.renderTextOrHide(name, playFragment.desc);
                //处理电影的分数和评级
                if (displayType == NearAdapter.TYPE_FILM) {

                    // 随机分配评分
                    float f = (float) Math.random() * 10;
                    // f is random in [0, 10); it is rounded half-up to one decimal for the text
                    // and to an integer for the stars, so 7.46 gives 7.5 and 7.
                    BigDecimal b = new BigDecimal(f);
                    float score_ = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    // A value that rounds to 0.0 leaves the score row untouched.
                    if (score_ > 0) {
                        int intScore = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        scoreLayout.setVisibility(View.VISIBLE);

                        // Two points make one star and an odd remainder adds a half star: 7 gives
                        // three stars plus a half.
                        int star = intScore / 2;
                        boolean halfStar = false;
                        if (intScore % 2 == 1) {
                            halfStar = true;
                        }

                        // Star views are appended to the container, so it must start empty for the
                        // count to match the score.
                        for (int i = 0; i < star; i++) {
                            ImageView image = new ImageView(getActivity());
                            image.setImageResource(R.drawable.play_detail_icon_star);
                            stars.addView(image);
                        }

                        if (halfStar) {
                            ImageView image = new ImageView(getActivity());
                            image.setImageResource(R.drawable.play_detail_icon_star_half);
                            stars.addView(image);
                        }

                        // Only the number-and-unit part after the label gets the highlight colour,
                        // from start to end.
                        SpannableStringBuilder temp = new SpannableStringBuilder();
                        temp.append("豆瓣评分：");
                        int start = temp.length();
                        temp.append(score_ + "分");
                        int end = temp.length();
                        temp.setSpan(new ForegroundColorSpan(getColour(R.color.app_font_color3)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        score.setText(temp);
                    }

                    // Films keep the title to one line; shows allow up to three lines.
                    title.setSingleLine(true);
                    title.setMaxLines(1);

                    if (TextUtils.isEmpty(playFragment.director)) {
                        director.setVisibility(View.GONE);
                    } else {
                        director.setVisibility(View.VISIBLE);
                        director.setText("导演：" + playFragment.director);
                    }
                    if (TextUtils.isEmpty(playFragment.actors)) {
                        actors.setVisibility(View.GONE);
                    } else {
                        actors.setVisibility(View.VISIBLE);
                        actors.setText("演员：" + playFragment.actors);
                    }
                    if (!TextUtils.isEmpty(playFragment.time)) {
                        time.setVisibility(View.VISIBLE);
                        time.setText("放映时间：" + playFragment.time);
                    } else {
                        time.setVisibility(View.GONE);
                    }
                } else {
                    title.setSingleLine(false);
                    title.setMaxLines(3);

                    if (!TextUtils.isEmpty(playFragment.time)) {
                        time.setVisibility(View.VISIBLE);
                        time.setText("演出时间：" + playFragment.time);
                    } else {
                        time.setVisibility(View.GONE);
                    }
                }
                break;
        }
        // Only set for the three handled types; the listener is attached before the load starts.
        if (displayParameter != null) {
            displayParameter.setListener(new OnCompleteListener() {
                @Override
                public void onSuccess() {
                    // Tells the hosting screen which page's picture finished loading; failures
                    // post nothing.
                    PlayFragmentDetailActivity.ChangePicture cp = new PlayFragmentDetailActivity.ChangePicture();
                    cp.index = picIndex;
                    TApplication.getEventBus().post(cp);
                }

                @Override
                public void onFail() {
                }
            });
            ViewDisplayUtils.displayImage(TApplication.getPictureService(), image, displayParameter);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The web detail is loaded with the default headers on the first scroll only, not when the
        // page is created.
        if (!loaded) {
            loaded = true;
            mGoodsDetailView.loadUrl(UrlManager.getFragmentH5Url(playFragment.id), UrlManager.getDefaultHttpHeader());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The web view follows the fragment's resume and pause.
        mGoodsDetailView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoodsDetailView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from stopLoading or destroy during destroy is swallowed, so it cannot
        // interrupt teardown.
        try {
            mGoodsDetailView.stopLoading();
            mGoodsDetailView.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * Horizontal images use 118 and vertical ones 119, the same value used for image2; the scope
     * is derived from the url.
     */
    public static DisplayParameter getDisplayParameter(String imgUrl, boolean horizontal) {
        String scope = ViewDisplayUtils.getFragmentImageScope(imgUrl);
        if (horizontal) {
            return DisplayParameter.getDisPlayParameter(imgUrl, scope, 118);
        } else {
            return DisplayParameter.getDisPlayParameter(imgUrl, scope, 119);
        }
    }
}
