/*
 * Shows one order's goods, prices, HTML description and a bottom action bar whose label and
 * behaviour depend on the order status. onCreate takes the order from the intent and calls reload,
 * which fetches the order detail, swaps in the server's copy of the order and redraws through
 * refreshDetail and initOrder. The same reload runs whenever an OrderStatusUpdate arrives on the
 * application event bus, which the activity joins in onCreate and leaves in onDestroy. When opened
 * from order confirmation it also shows either a cash-back dialog or a coupon-sharing dialog.
 * Accepting the cash-back reward posts a request whose reply opens a second dialog that leads to
 * sharing.
 */
package com.zenbetra.taste.app.user.orders.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.OrderCashBack;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.app.user.orders.MyOrdersAdapter;
import com.zenbetra.taste.components.event.OrderStatusUpdate;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.components.rpc.http.model.HDOrderDetail;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.view.DetailContentWebView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OrderDetailActivity extends TBaseActivity {
    /**
     * Starts as the "order" intent extra and is replaced by orderDetail.getOrder() after each
     * successful load. reload and clickOnButton read it without a null check, so the intent must
     * carry it.
     */
    private HDOrder order;
    /**
     * Stays null until the first load returns data; the navigation handlers check it before using
     * the goods.
     */
    private HDOrderDetail orderDetail;

    @AutoInjector.ViewInject(R.id._layout)
    private ViewGroup _layout;

    @AutoInjector.ViewInject(R.id.image)
    private TImageView image;
    @AutoInjector.ViewInject(R.id.theme)
    private TextView theme;
    @AutoInjector.ViewInject(R.id.discount_price)
    private TextView discountPrice;
    @AutoInjector.ViewInject(R.id.original_price)
    private TextView originalPrice;
    @AutoInjector.ViewInject(R.id.content)
    private DetailContentWebView contentWebView;
    @AutoInjector.ViewInject(R.id.bottom_view)
    private RelativeLayout bottomView;
    @AutoInjector.ViewInject(R.id.bottom_order_state)
    private TextView orderState;
    @AutoInjector.ViewInject(R.id.button)
    private Button button;

    /**
     * Set from the "fromOrderConfirm" extra and read only by checkDialogs.
     */
    private boolean fromOrderConfirm = false;

    public OrderDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before reload lets onEventMainThread receive status updates for as long as
        // the activity lives.
        TApplication.getEventBus().register(this);
        setContentView(R.layout.activity_order_detail);
        order = getIntent().getParcelableExtra("order");
        fromOrderConfirm = getIntent().getBooleanExtra("fromOrderConfirm", false);
        setCustomTitleText(R.string.order_detail);
        // reload only starts the request, and checkDialogs depends only on the intent flag and
        // config, not on the loaded detail.
        reload();
        checkDialogs();
    }

    /**
     * The dialog branch depends on ConfigManager's cash-back flag. Available cash back shows the
     * red-envelope texts and calls receiveCashBack; otherwise the share-coupons texts are shown
     * and the button calls shareOrderCoupons. Titles and messages are config strings rendered as
     * HTML.
     */
    private void checkDialogs() {
        if (fromOrderConfirm) {
            OrderCashBack orderCashBack = ConfigManager.get().getOrderCashBack();
            if (orderCashBack.isAvailable()) {
                TAlertDialog.Builder dialog = TDialogHelper.getWelfareDialogBuilder(this);
                dialog.setIcon(R.drawable.app_main_dialog_welfare_bg1);
                dialog.setTitle(htmlFont("MSG_ORDER_RED_TITLE"));
                dialog.setMessage(htmlFont("MSG_ORDER_RED_CONTENT"));
                dialog.setPositiveButton(ConfigManager.get().get("MSG_ORDER_RED_BUTTON"),
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 receiveCashBack();
                                             }
                                         });
                dialog.show();
            } else {
                TAlertDialog.Builder dialog = TDialogHelper.getWelfareDialogBuilder(this);
                dialog.setIcon(R.drawable.app_main_dialog_welfare_bg);
                dialog.setTitle(htmlFont("MSG_ORDER_SHARE_COUPONS_TITLE"));
                dialog.setMessage(htmlFont("MSG_ORDER_SHARE_COUPONS_CONTENT"));
                dialog.setPositiveButton(ConfigManager.get().get("MSG_ORDER_SHARE_COUPONS_BUTTON"),
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 shareOrderCoupons();
                                             }
                                         });
                dialog.show();
            }
        }
    }

    private void receiveCashBack() {
        // Only cashAmount of the reply is used, and a null data field shows no dialog.
        final Type classType = new TypeToken<HDData<CashBack>>() { }.getType();
        // The POST goes to the cash-back URL built from the current order id and passes the
        // writing string to SimpleRequest alongside the activity.
        String url = UrlManager.getReceiveCashBackUrl(order.getId());
        new SimpleRequest<HDData<CashBack>>(classType, this, Request.Method.POST, url, getString(R.string.writing)) {
            @Override
            public void onSuccess(HDData<CashBack> resp) {
                if (resp.getData() != null) {
                    // String.valueOf on a float always keeps a decimal part, so an amount of 5 is
                    // shown as "5.0".
                    String cashBackString = String.valueOf(resp.getData().cashAmount);
                    TAlertDialog.Builder dialog = TDialogHelper.getWelfareDialogBuilder(OrderDetailActivity.this);
                    dialog.setIcon(R.drawable.app_main_dialog_welfare_bg2);
                    String title = ConfigManager.get().get("MSG_ORDER_CASH_BACK_TITLE");
                    if (!TextUtils.isEmpty(title)) {
                        // replaceAll treats the placeholder as a regex, but these bracket
                        // characters are not special, so "You got 【money】" becomes "You got 5.0".
                        // An empty or missing config text skips the replacement and is passed on
                        // as is.
                        title = title.replaceAll("【money】", cashBackString);
                    }
                    dialog.setTitle(ViewDisplayUtils.htmlFont(title));
                    String content = ConfigManager.get().get("MSG_ORDER_CASH_BACK_CONTENT");
                    if (!TextUtils.isEmpty(content)) {
                        content = content.replaceAll("【money】", cashBackString);
                    }
                    dialog.setMessage(ViewDisplayUtils.htmlFont(content));
                    dialog.setPositiveButton(ConfigManager.get().get("MSG_ORDER_CASH_BACK_BUTTON"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareOrderCoupons();
                        }
                    });
                    dialog.show();
                }
            }
        };
    }

    /**
     * Gson target for the cash-back reply; only cashAmount is read.
     */
    class CashBack {
        float cashAmount;
    }

    /**
     * Looks up a config text by key and renders it as HTML for the dialog title or message.
     */
    private Spanned htmlFont(String configKey) {
        return ViewDisplayUtils.htmlFont(ConfigManager.get().get(configKey));
    }

    /**
     * Does nothing when order is null. Unpaid and cancelled orders keep the status text beside the
     * button. The paid, refunded, consumed, settling, settled and refunding statuses hide the
     * status text and stretch the button to the full width. Any other status gets a different
     * background and an unknown-order label.
     */
    private void initOrder() {
        if (order != null) {
            bottomView.setVisibility(View.VISIBLE);
            orderState.setText(order.getStatusString());
            MyOrdersAdapter.setTextColor(this, orderState, order.getStatus());
            switch (order.getStatus()) {
                case HDOrder.STATUS_UN_PAY:
                    button.setText("去支付");
                    break;
                case HDOrder.STATUS_HAS_CANCEL:
                    button.setText("再次购买");
                    break;
                case HDOrder.STATUS_HAS_PAID:
                case HDOrder.STATUS_HAS_REFUND:
                case HDOrder.STATUS_HAS_CONSUMED:
                case HDOrder.STATUS_COSUMING:
                case HDOrder.STATUS_SETTLING:
                case HDOrder.STATUS_SETTLED:
                case HDOrder.STATUS_REFUNDING:
                    orderState.setVisibility(View.GONE);
                    button.setText("分享礼券");
                    // Changing the existing layout params in place widens the button on its next
                    // layout pass.
                    button.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                default:
                    bottomView.setBackgroundResource(R.color.app_font_color3);
                    button.setText("未知订单");
                    break;
            }
        }
    }

    /**
     * Runs only after reload has stored a detail. It fills the image, title, current price with
     * consumer count and unit, and original price, then loads the goods HTML into the web view.
     */
    private void refreshDetail() {
        if (orderDetail != null) {
            HDGoods goods = orderDetail.getGoods();
            String url = goods.getImgURL();
            ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, image, "goods", 103);
            theme.setText(goods.getTitle());

            SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(), goods.getConsumerCount(),
                                                                     goods.getConsumerUnit());
            discountPrice.setText(dPrice);

            SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
            originalPrice.setText(oPrice);

            contentWebView.loadGoodsDetail(orderDetail.getHtmlContent());

            // Called last so the bottom bar uses the order that reload has just replaced.
            initOrder();
        }
    }

    /**
     * Branches on the same status groups as initOrder, so each label matches its action. Unpaid
     * orders reopen order confirmation, and cancelled orders open the goods page; both need the
     * detail loaded first. The paid-like statuses share coupons, and any other status does
     * nothing.
     */
    @AutoInjector.ListenerInject(R.id.button)
    private void clickOnButton() {
        switch (order.getStatus()) {
            case HDOrder.STATUS_UN_PAY:
            {
                if (orderDetail != null && orderDetail.getGoods() != null) {
                    TActivityNavigation.startOrderConfirmActivity(this, order, orderDetail.getGoods());
                }
            }
                break;
            case HDOrder.STATUS_HAS_CANCEL:
            {
                if (orderDetail != null && orderDetail.getGoods() != null) {
                    TActivityNavigation.startGoodsDetailActivity(OrderDetailActivity.this, orderDetail.getGoods());
                }
            }
                break;
            case HDOrder.STATUS_HAS_PAID:
            case HDOrder.STATUS_HAS_REFUND:
            case HDOrder.STATUS_HAS_CONSUMED:
            case HDOrder.STATUS_COSUMING:
            case HDOrder.STATUS_SETTLING:
            case HDOrder.STATUS_SETTLED:
            case HDOrder.STATUS_REFUNDING:
            {
                shareOrderCoupons();
            }
                break;
        }
    }

    /**
     * Builds a share page from the current order and shows the share dialog; a null order shows
     * nothing.
     */
    private void shareOrderCoupons() {
        if (order != null) {
            TShareWebPage shareWebPage = new TShareWebPage(order);
            ViewDisplayUtils.showShareWebPageDialog(OrderDetailActivity.this, shareWebPage);
        }
    }

    /**
     * Tapping the goods area opens the goods page once the detail has loaded.
     */
    @AutoInjector.ListenerInject(R.id.layout_goods)
    private void clickOnGoodsLayout() {
        if (orderDetail != null && orderDetail.getGoods() != null) {
            TActivityNavigation.startGoodsDetailActivity(this, orderDetail.getGoods());
        }
    }

    /**
     * The web view is resumed and paused together with the activity.
     */
    @Override
    public void onResume() {
        contentWebView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        contentWebView.onPause();
        super.onPause();
    }

    /**
     * Unregisters from the event bus, stops the web view, detaches child views from the root
     * layout and the web view, then destroys the web view. Exceptions during this teardown are
     * swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TApplication.getEventBus().unregister(this);
        contentWebView.stopLoading();
        try {
            if (_layout != null) {
                _layout.removeAllViews();
            }
            if (contentWebView != null) {
                contentWebView.removeAllViews();
                contentWebView.destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any order status update triggers a full reload of this order, whichever order it concerns.
     */
    public void onEventMainThread(OrderStatusUpdate orderStatusUpdate) {
        reload();
    }

    /**
     * GETs the detail for the current order id. Only a reply with non-null data replaces
     * orderDetail and order and redraws the views; otherwise the last shown state stays.
     */
    private void reload() {
        final Type classType = new TypeToken<HDData<HDOrderDetail>>() { }.getType();
        String url = UrlManager.getOrderDetailUrl(order.getId());
        new SimpleRequest<HDData<HDOrderDetail>>(classType, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDOrderDetail> resp) {
                if (resp.getData() != null) {
                    orderDetail = resp.getData();
                    order = orderDetail.getOrder();
                    refreshDetail();
                }
            }
        };
    }
}
