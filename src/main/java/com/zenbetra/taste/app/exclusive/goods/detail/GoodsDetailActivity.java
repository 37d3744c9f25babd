/*
 * Shows one goods item's detail page: banner pictures, prices, an HTML description in a web view,
 * a buy button driven by the server's buy status, and like and share buttons. It first draws from
 * the HDGoodsDetails in the intent, then fetches the full details by master ID and redraws through
 * refresh. When the order share-break configuration is available, a successful WeChat share event
 * from the event bus sets shared, computes the break and restyles the hint and original price.
 * Buying passes shared to the order page, and the next onResume clears it. Event bus registration
 * spans onCreate to onDestroy.
 */
package com.zenbetra.taste.app.exclusive.goods.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.event.ShareResultWX;
import com.zenbetra.taste.components.push.TNotification;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetail;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.DetailContentWebView;
import com.zenbetra.taste.ui.view.RedPointImageButton;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.viewpagerindicator.LinePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends TBaseActivity {
    /**
     * Intent extra key under which callers put the parcelable HDGoodsDetails this screen starts
     * from.
     */
    public static final String KEY_EXTRA_GOODS_DETAILS = "KEY_EXTRA_GOODS_DETAILS";

    @AutoInjector.ViewInject(R.id._layout)
    private ViewGroup _layout;
    @AutoInjector.ViewInject(R.id.webView)
    private DetailContentWebView mGoodsDetailView;
    @AutoInjector.ViewInject(R.id.scrollView)
    private ScrollView mScrollView;

    @AutoInjector.ViewInject(R.id.picViewPager)
    private ViewPager picViewPager;
    @AutoInjector.ViewInject(R.id.picViewIndicator)
    private LinePageIndicator indicator;
    @AutoInjector.ViewInject(R.id.original_price)
    private TextView originalPrice;
    @AutoInjector.ViewInject(R.id.original_price_)
    private View originalPrice_;
    @AutoInjector.ViewInject(R.id.discount_price)
    private TextView discountPrice;

    @AutoInjector.ViewInject(R.id.bottom_view)
    private View bottomView;
    @AutoInjector.ViewInject(R.id.buy_now)
    private Button buyNow;

    /**
     * Starts as the intent's copy and is replaced by the server response. Refresh, sharing, liking
     * and the share event all read it.
     */
    private HDGoodsDetails goodsDetails;
    private PictureService pictureService = TApplication.getPictureService();
    /**
     * Read from the "buyAgain" intent extra. It only changes the label of the enabled buy button.
     */
    private boolean buyAgain;
    /**
     * Set only once the details request succeeds with data. Until then, like taps are ignored.
     */
    private boolean loadCompleted = false;

    // 是否分享过此商品, 点击"立即购买"时随订单一起传递
    private boolean shared = false;
    // 已经减金额
    private float sharedBreak = 0f;

    // 是否在onResume时重置分享状态
    private boolean resetShared = false;

    // 喜欢/取消喜欢请求是否仍在进行
    private boolean likeRequesting = false;

    @AutoInjector.ViewInject(R.id.break_hint_)
    private FrameLayout breakHint_;
    @AutoInjector.ViewInject(R.id.break_hint)
    private TextView breakHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TApplication.getEventBus().register(this);
        setContentView(R.layout.activity_goods_detail);
        setCustomBar();

        // Both extras are read before refresh and getGoodsDetails, which draw from goodsDetails
        // and buyAgain.
        goodsDetails = getIntent().getParcelableExtra(KEY_EXTRA_GOODS_DETAILS);
        buyAgain = getIntent().getBooleanExtra("buyAgain", false);

        // Draws the intent's copy at once, so the page has content before any reply arrives.
        // getGoodsDetails then redraws the prices and requests the full details.
        refresh();

        getGoodsDetails();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams lp = picViewPager.getLayoutParams();
        // The pager height keeps a 200:320 ratio to the screen width. For example, a 1080 px wide
        // screen gives 1080 * 200 / 320 = 675 px. The division is integer, so 1081 px also gives
        // 675.
        lp.height = screenWidth * 200 / 320;

        // Shows or hides the share-break hint and, on the first visit, a welfare dialog.
        checkBreak();
    }

    // 检查是否开启了商品分享减免
    private void checkBreak() {
        if (ConfigManager.get().getOrderSharedBreak().isAvailable()) {
            String hint = ConfigManager.get().get("MSG_ORDER_SHARE_BREAK_HINT");
            // An empty configured hint hides the whole hint frame instead of showing a blank bar.
            if (TextUtils.isEmpty(hint)) {
                breakHint_.setVisibility(View.GONE);
            } else {
                breakHint_.setVisibility(View.VISIBLE);
                breakHint.setText(hint);
            }

            // 第一次进入商品详情页
            boolean isFirst = TSharedPreferences.isFirstTime("GoodsDetail");
            // Whether this is the first visit is tracked under the "GoodsDetail" key. The dialog's
            // positive button starts the same share flow as the title bar's share button.
            if (isFirst) {
                TAlertDialog.Builder builder = TDialogHelper.getWelfareDialogBuilder(this);
                builder.setIcon(R.drawable.app_main_dialog_welfare_shared_break);
                builder.setMessage(htmlFont("MSG_ORDER_SHARE_BREAK"));
                builder.setPositiveButton(ConfigManager.get().get("MSG_ORDER_SHARE_BREAK_BUTTON"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareGoods();
                            }
                        });
                builder.show();
            }
        } else {
            // With the break feature off, the hint frame is hidden and no dialog is shown.
            breakHint_.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a configured message by key and turns it into styled text through
     * ViewDisplayUtils.htmlFont.
     */
    private Spanned htmlFont(String key) {
        return ViewDisplayUtils.htmlFont(ConfigManager.get().get(key));
    }

    private void setCustomBar() {
        setCustomTitleText(R.string.goods_detail);

        // The first right title button is the like button. refreshWannaGo later swaps its icon
        // through getCustomTitleRightButton.
        setCustomTitleRightButton(R.drawable.app_icon_like_black_unchecked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickOnWannaGo checks login again, together with the load state and any pending
                // request.
                if (ViewDisplayUtils.isLogin(GoodsDetailActivity.this)) {
                    clickOnWannaGo();
                }
            }
        });

        setCustomTitleRightButton2(R.drawable.app_icon_share_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGoods();
            }
        });

    }

    /**
     * Builds the share page from the current goods and a 200 by 140 thumbnail URL. The share
     * outcome is handled in onEventMainThread when a ShareResultWX event arrives.
     */
    private void shareGoods() {
        TShareWebPage shareWebPage = new TShareWebPage(goodsDetails.getGoods());
        String thumbUrl = UrlManager.resizeJPG2WEBPImageUrl(goodsDetails.getGoods().getImgURL(),
                "goods", 200, 140);
        ViewDisplayUtils.showShareWebPageDialog(GoodsDetailActivity.this, shareWebPage, thumbUrl);
    }

    private void getGoodsDetails() {
        // Without intent details or goods there is no master ID to request, so nothing is drawn or
        // fetched.
        if (goodsDetails == null)
            return;
        HDGoods goods = goodsDetails.getGoods();
        if (goods == null)
            return;
        // Prices are drawn from the intent's goods before the request, the same way refresh draws
        // them.
        SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(),
                goods.getConsumerCount(), goods.getConsumerUnit());
        discountPrice.setText(dPrice);
        SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
        originalPrice_.setBackgroundResource(R.color.app_font_color3);
        originalPrice.setTextColor(getColour(R.color.app_font_color3));
        originalPrice.setText(oPrice);
        String masterID = goods.getMasterID();
        // The anonymous TypeToken subclass captures the full generic type, so the reply is parsed
        // as HDData wrapping HDGoodsDetails.
        Type type = new TypeToken<HDData<HDGoodsDetails>>() {
        }.getType();
        // No reference to this request is kept. Results come back only through the overridden
        // callbacks.
        new SimpleRequest<HDData<HDGoodsDetails>>(type, Method.GET,
                UrlManager.getGoodsDetailUrl(masterID)) {
            @Override
            public void onResponse(HDData<HDGoodsDetails> response) {
                super.onResponse(response);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
            }

            @Override
            public void onSuccess(HDData<HDGoodsDetails> resp) {
                // A reply with no data is routed to onError instead of replacing the current
                // details.
                if (resp.getData() == null) {
                    onError(resp);
                } else {
                    // loadCompleted is set before refresh, so liking becomes possible as soon as
                    // the server copy is drawn.
                    loadCompleted = true;
                    goodsDetails = resp.getData();
                    refresh();
                }
            };
        };
    }

    private void refresh() {
        if (goodsDetails != null) {
            // A failure to load the HTML only shows a toast. The buy button, prices and banners
            // below are still drawn.
            String content = goodsDetails.getHtmlContent();
            try {
                mGoodsDetailView.loadGoodsDetail(content);
            } catch (Exception e) {
                CommonMethod.showToast("加载失败");
            }
            HDGoods goods = goodsDetails.getGoods();
            HDGoodsDetail goodsDetail = goodsDetails.getGoodsDetail();
            String canBuy = goodsDetails.getCanBuy();
            // The buy button follows the canBuy status string each time the details are drawn.
            setBuyButton(canBuy);
            if (goods != null) {
                SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(),
                        goods.getConsumerCount(), goods.getConsumerUnit());
                discountPrice.setText(dPrice);

                SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
                originalPrice_.setBackgroundResource(R.color.app_font_color3);
                originalPrice.setTextColor(getColour(R.color.app_font_color3));
                originalPrice.setText(oPrice);
            }
            // Banners arrive as one comma-separated URL string. The pager gets a new adapter only
            // when that string is non-empty, so an empty value leaves any earlier pager as it was.
            if (goodsDetail != null && !TextUtils.isEmpty(goodsDetail.getBanners())) {
                String imgUrls = goodsDetail.getBanners();
                GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(imgUrls);
                picViewPager.setAdapter(pagerAdapter);
                indicator.setViewPager(picViewPager);
            }
            refreshWannaGo();
        }
    }

    private void refreshWannaGo() {
        RedPointImageButton button = getCustomTitleRightButton();
        // Any like value other than 1 shows the unchecked icon.
        if (goodsDetails.getLike() == 1) {
            // 已wannago
            button.setImageResource(R.drawable.app_icon_like_checked);
        } else {
            button.setImageResource(R.drawable.app_icon_like_black_unchecked);
        }
    }

    private void setBuyButton(String status) {
        // An empty status leaves the button and the bottom bar as they were.
        if (TextUtils.isEmpty(status)) {
        } else {
            String text;
            // Only "ok" enables buying, and buyAgain then picks between the two labels.
            if (TextUtils.equals(status, "ok")) {
                bottomView.setBackgroundColor(getColour(R.color.app_secondary_color));
                buyNow.setEnabled(true);
                if (buyAgain) {
                    text = "再次购买";
                } else {
                    text = "立即购买";
                }
            } else {
                // Every other status disables the button and uses the disabled bar colour.
                // "waitting" gets its own label, while "offline", "soldOut", "timeout" and unknown
                // values share one label.
                bottomView.setBackgroundColor(getColour(R.color.goods_detail_buy_disable));
                buyNow.setEnabled(false);
                if (TextUtils.equals(status, "offline")) {
                    text = "已售罄";
                } else if (TextUtils.equals(status, "soldOut")) {
                    text = "已售罄";
                } else if (TextUtils.equals(status, "waitting")) {
                    text = "敬请期待";
                } else if (TextUtils.equals(status, "timeout")) {
                    text = "已售罄";
                } else {
                    text = "已售罄";
                }
            }
            buyNow.setText(text);
        }
    }

    @AutoInjector.ListenerInject(R.id.break_hint_)
    private void clickOnBreakHint() {
        // Once shared is set, a tap on the hint does nothing, so no second share starts from here.
        if (shared) {
        } else {
            shareGoods();
        }
    }

    @AutoInjector.ListenerInject(R.id.buy_now)
    private void clickOnBuy() {
        // The shared flag travels with the order. resetShared makes the next onResume clear it, so
        // after returning from the order page another break needs a new share.
        TActivityNavigation.startOrderActivity(this, goodsDetails, shared);
        resetShared = true;
    }

    private void clickOnWannaGo() {
        // A tap is ignored unless the user is logged in, the server copy has loaded and no like
        // request is pending.
        if (!ViewDisplayUtils.isLogin(this) || !loadCompleted || likeRequesting)
            return;
        likeRequesting = true;
        String masterID = goodsDetails.getGoods().getMasterID();
        String url;
        // The current like state picks the endpoint: goods already liked send a dislike, any other
        // state sends a like.
        if (goodsDetails.getLike() == 1) {
            url = UrlManager.getDislikeGoodsUrl();
        } else {
            url = UrlManager.getLikeGoodsUrl();
        }
        Type classType = new TypeToken<HDData<String>>() {
        }.getType();
        Map<String, String> valuesMap = new HashMap<String, String>();
        // The server identifies the goods by the masterID form field.
        valuesMap.put("masterID", masterID);
        new SimpleRequest<HDData<String>>(classType, Method.POST, url, valuesMap) {
            @Override
            public void onResponse(HDData<String> response) {
                // likeRequesting is cleared both here and in onException, so a finished or failed
                // request lets the button be tapped again.
                likeRequesting = false;
                super.onResponse(response);
            }

            @Override
            public void onException(VolleyError error) {
                likeRequesting = false;
                super.onException(error);
            }

            @Override
            public void onSuccess(HDData<String> resp) {
                // Flips the stored like locally instead of re-reading it from the server. For
                // example, 1 gives (1 + 1) % 2 = 0 and 0 gives 1.
                int like = (goodsDetails.getLike() + 1) % 2;
                goodsDetails.setLike(like);
                refreshWannaGo();
            }
        };
    }

    // 微信分享回调
    public void onEventMainThread(ShareResultWX event) {
        SendMessageToWX.Resp resp = event.getResp();
        // Share events change nothing unless the share-break feature is available.
        boolean sharedBreakIsAvailable = ConfigManager.get().getOrderSharedBreak().isAvailable();
        if (sharedBreakIsAvailable) {
            // Only a non-null response with ERR_OK counts as shared. Any other outcome clears the
            // flag and restores the unshared look.
            shared = resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK;
            if (shared) {
                shared = true;
                // 分享成功, 计算减免金额, 并更新提示条
                float price = goodsDetails.getGoods().getNowPrice();
                // The break amount comes from the configuration for the current price. For
                // example, a break of 5.0 shows the hint with 5.0 in it and replaces the original
                // price with "(已减5.0元)" at 0.8 of its size.
                sharedBreak = ConfigManager.get().getOrderSharedBreak().getShareBreakPrice(price);

                // While a break applies, originalPrice_ loses its colour background and the
                // original price text turns orange.
                originalPrice_.setBackgroundResource(R.color.transparent);

                breakHint.setText("分享成功\n已减" + sharedBreak + "元");
                originalPrice.setTextColor(getColour(R.color.app_font_color_orange));

                SpannableString oPrice = new SpannableString("(已减" + sharedBreak + "元)");
                oPrice.setSpan(new RelativeSizeSpan(0.8f), 0, oPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPrice.setText(oPrice);
            } else {
                resetSharedDisplay();
            }
        }
    }

    // 恢复提示条和原价的未分享样式
    private void resetSharedDisplay() {
        // The hint returns to the configured text. The original price is restored only when goods
        // are present, because it is read from them.
        breakHint.setText(ConfigManager.get().get("MSG_ORDER_SHARE_BREAK_HINT"));
        if (goodsDetails != null && goodsDetails.getGoods() != null) {
            originalPrice_.setBackgroundResource(R.color.app_font_color3);
            originalPrice.setTextColor(getColour(R.color.app_font_color3));
            originalPrice.setText(ViewDisplayUtils.getPriceString(goodsDetails.getGoods().getOrgPrice()));
        }
    }

    public class GalleryPagerAdapter extends PagerAdapter implements View.OnClickListener {
        String[] imgUrls;
        List<String> listData;

        public GalleryPagerAdapter(String imgUrls) {
            // Splits the comma-separated URLs, so "a.jpg,b.jpg" gives two pages. The array and the
            // list hold the same URLs: getCount reads the array, while pages and the image browser
            // read the list.
            this.imgUrls = imgUrls.split(",");
            listData = new ArrayList<String>();
            for (int i = 0; i < this.imgUrls.length; i++) {
                listData.add(this.imgUrls[i]);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the image view that instantiateItem returned for it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new image view is made for each page and added to the container, and destroyItem
            // removes it again.
            TImageView imageView = new TImageView(GoodsDetailActivity.this);
            ViewDisplayUtils.displayImage(pictureService, listData.get(position), imageView,
                    "goods", 101);
            imageView.setOnClickListener(this);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return imgUrls.length;
        }

        @Override
        public void onClick(View v) {
            // A tap opens the image browser on all banners, starting at the pager's current page.
            // Each banner is resized to 320 by 200 times the rounded screen density, so density
            // 2.75 rounds to 3 and requests 960 by 600.
            List<String> resizeList = new ArrayList<String>();
            if (listData == null) {
                resizeList = null;
            } else {
                for (String feed : listData) {
                    float exactDensity = getResources().getDisplayMetrics().density;
                    int density = Math.round(exactDensity);
                    resizeList.add(UrlManager.resizeJPG2WEBPImageUrl(feed,
                            "goods", density * 320, density * 200));
                }
            }

            TActivityNavigation.startImageBrowser(GoodsDetailActivity.this, 0, resizeList,
                    picViewPager.getCurrentItem(), false);
        }
    }

    @Override
    public void onResume() {
        // The web view is resumed before super.onResume, and in onPause it is paused before
        // super.onPause.
        mGoodsDetailView.onResume();
        super.onResume();

        // Set after leaving for the order page. On return, the shared flag, the hint text and the
        // original price reset.
        if (resetShared) {
            shared = false;
            // The display is restored only when the feature is on, the same condition under which
            // a share changed it.
            if (ConfigManager.get().getOrderSharedBreak().isAvailable()) {
                resetSharedDisplay();
            }
            resetShared = false;
        }
    }

    @Override
    public void onPause() {
        mGoodsDetailView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends share-event delivery. The web view is then stopped, detached views
        // are removed and the web view is destroyed, with any exception during teardown ignored.
        TApplication.getEventBus().unregister(this);
        mGoodsDetailView.stopLoading();
        try {
            if (_layout != null) {
                _layout.removeAllViews();
            }
            if (mGoodsDetailView != null) {
                mGoodsDetailView.removeAllViews();
                mGoodsDetailView.destroy();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        // When the page was opened from a notification and no MainActivity exists, the main screen
        // is started before this one finishes, so leaving lands on the main screen.
        boolean fromNotify = getIntent().getBooleanExtra(TNotification.KEY_FROM_NOTIFY, false);
        boolean mainActivityNotOpened = !MainActivity.hasInstance();
        if (fromNotify && mainActivityNotOpened) {
            TActivityNavigation.startMainActivity(this);
        }
        super.finish();
    }
}
