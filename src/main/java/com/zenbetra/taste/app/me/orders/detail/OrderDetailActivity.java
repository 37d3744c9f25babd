/*
 * Shows one order's goods, description and status bar. onCreate takes the order passed as the
 * "order" parcelable extra and requests its detail. On success the returned detail replaces that
 * order, and refreshDetail fills the goods views, the web content and, through initOrder, the
 * bottom bar. The button label in initOrder and the action in clickOnButton switch on order status
 * with the same grouping, so a status added to one needs the matching case in the other. The web
 * view is paused, resumed and destroyed along with the activity.
 */
package com.zenbetra.taste.app.me.orders.detail;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.me.orders.MyOrdersAdapter;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.components.rpc.http.model.HDOrderDetail;
import com.zenbetra.taste.ui.view.DetailContentWebView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends TBaseActivity {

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
	@AutoInjector.ViewInject(R.id.bottom_order_state)
	private TextView orderState;
	@AutoInjector.ViewInject(R.id.button)
	private Button button;
	@AutoInjector.ViewInject(R.id.bottom_view)
	private RelativeLayout bottomView;

	private HDOrderDetail orderDetail;
	private HDOrder order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// The "order" extra is required because its id builds the detail URL. Until the response
		// arrives, it is also the order that clickOnButton and sharing would use.
		order = getIntent().getParcelableExtra("order");
		setCustomTitleText(R.string.order_detail);
		// 获取数据
		Type classType = new TypeToken<HDData<HDOrderDetail>>() {}.getType();
		String url = UrlManager.getOrderDetailUrl(order.getId());
		new SimpleRequest<HDData<HDOrderDetail>>(classType, Request.Method.GET, url) {
			@Override
			public void onSuccess(HDData<HDOrderDetail> resp) {
				if (resp.getData() != null) {
					orderDetail = resp.getData();
					// The order from the detail response replaces the one from the intent, so the
					// status shown and acted on comes from that response.
					order = orderDetail.getOrder();
					refreshDetail();
				}
			}
		};
	}

	/**
	 * Runs only from refreshDetail, so the bottom bar becomes visible only after the detail data
	 * has loaded.
	 */
	private void initOrder() {
		if (order != null) {
			bottomView.setVisibility(View.VISIBLE);
			orderState.setText(order.getStatusString());
			MyOrdersAdapter.setTextColor(this, orderState, order.getStatus());
			switch (order.getStatus()) {
			// 未支付订单
				case HDOrder.STATUS_UN_PAY:
					button.setText("去支付");
					break;
				case HDOrder.STATUS_HAS_CANCEL:
				case HDOrder.STATUS_HAS_REFUND:
				case HDOrder.STATUS_SETTLING:
				case HDOrder.STATUS_SETTLED:
					button.setText("再次购买");
					break;
				case HDOrder.STATUS_HAS_PAID:
				case HDOrder.STATUS_HAS_CONSUMED:
				case HDOrder.STATUS_COSUMING:
					button.setText("分享优惠券");
					break;
				// A status outside the known cases greys the bar and labels the button as an
				// unknown order. clickOnButton has no case for such a status, so tapping does
				// nothing.
				default:
					bottomView.setBackgroundResource(R.color.app_font_color3);
					button.setText("未知订单");
			}
		}
	}

	/**
	 * 填充数据内容
	 */
	private void refreshDetail() {
		if (orderDetail != null) {
			HDGoods goods = orderDetail.getGoods();
			// Expects the detail to carry goods. The discounted price combines the current price
			// with the consumer count and unit, while the original price is shown alone.
			String url = goods.getImgURL();
			ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, image, "goods", 103);
			theme.setText(goods.getTheme());
			SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(), goods.getConsumerCount(), goods.getConsumerUnit());
			discountPrice.setText(dPrice);
			SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
			originalPrice.setText(oPrice);
			contentWebView.loadGoodsDetail(orderDetail.getHtmlContent());
			// Called last so the bar reflects the order just taken from the detail.
			initOrder();
		}
	}

	/**
	 * 点击底部按钮
	 */
	@AutoInjector.ListenerInject(R.id.button)
	private void clickOnButton() {
		switch (order.getStatus()) {
		// 未支付订单
			case HDOrder.STATUS_UN_PAY:
				// Both navigation cases need the loaded goods, so a tap before the detail arrives
				// does nothing; sharing needs only the order.
				if (orderDetail != null && orderDetail.getGoods() != null) {
					TActivityNavigation.startOrderConfirmActivity(this, order, orderDetail.getGoods());
				}
				break;
			case HDOrder.STATUS_HAS_CANCEL:
			case HDOrder.STATUS_HAS_REFUND:
			case HDOrder.STATUS_SETTLING:
			case HDOrder.STATUS_SETTLED:
				if (orderDetail != null && orderDetail.getGoods() != null) {
					TActivityNavigation.startGoodsDetailActivity(this, orderDetail.getGoods());
				}
				break;
			case HDOrder.STATUS_HAS_PAID:
			case HDOrder.STATUS_HAS_CONSUMED:
			case HDOrder.STATUS_COSUMING:
				shareOrderCoupons();
				break;
		}
	}

	/**
	 * 分享优惠券
	 */
	private void shareOrderCoupons() {
		if (order != null) {
			TShareWebPage shareWebPage = new TShareWebPage(order);
			ViewDisplayUtils.showShareWebPageDialog(this, shareWebPage);
		}
	}

	/**
	 * 点击整个item时商品详情
	 */
	@AutoInjector.ListenerInject(R.id.detail_itemlayout)
	private void clickOnGoodsLayout() {
		if (orderDetail != null && orderDetail.getGoods() != null) {
			TActivityNavigation.startGoodsDetailActivity(this, orderDetail.getGoods());
		}
	}

	@Override
	public void onResume() {
		// The web view is resumed and paused together with the activity, so its content stops and
		// restarts with the screen.
		contentWebView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		contentWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops loading, detaches child views and destroys the web view. Any exception during this
		// teardown is ignored, so destruction still finishes.
		contentWebView.stopLoading();
		try {
			if (_layout != null) {
				_layout.removeAllViews();
			}
			if (contentWebView != null) {
				contentWebView.removeAllViews();
				contentWebView.destroy();
			}
		} catch (Exception e) {}
	}
}
