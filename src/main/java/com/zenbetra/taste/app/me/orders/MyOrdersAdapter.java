/*
 * Holds the orders list's accumulated pages and binds each order row. reset and append merge each
 * page's orders and its goods map, keyed by goods ID, into one HDOrderPage. That page's counters
 * then answer hasMore and nextPage. Each row looks up its order's goods in the map to show the
 * image and title, and a tap on the row is routed by order status. The static setTextColor is also
 * used by the order detail screen, so status colors match on both screens.
 */
package com.zenbetra.taste.app.me.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.components.rpc.http.model.HDOrderPage;
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyOrdersAdapter extends TRecyclerAdapter<HDOrderPage> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This object is never reassigned in this class, only cleared and appended to, so the list and
	 * map read by binding stay the same objects.
	 */
	private HDOrderPage orderPage = HDOrderPage.empty();
	private PictureService mPictureService;
	/**
	 * Formats creation times as year, month and day without zero padding, then 24-hour time with
	 * seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");

	public MyOrdersAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mPictureService = TApplication.getPictureService();
	}

	@Override
	public void reset(HDOrderPage page) {
		// Clearing both collections before append makes the first page replace earlier rows and
		// goods instead of extending them.
		orderPage.getList().clear();
		orderPage.getGoodsMap().clear();
		append(page);
	}

	@Override
	public void append(HDOrderPage page) {
		// Page number and total come from the latest page, while list and map contents accumulate.
		// So after page 2 of 5 is appended, hasMore and nextPage work from the counters 2 and 5.
		orderPage.setPage(page.getPage());
		orderPage.setPageTotal(page.getPageTotal());
		appendAll(orderPage.getList(), page.getList());
		appendAll(orderPage.getGoodsMap(), page.getGoodsMap());
		notifyDataSetChanged();
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.list_item_orders, parent, false);
		return new MyOrdersHolder(view);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemCount() {
		return orderPage.getList().size();
	}

	@Override
	public boolean hasMore() {
		return orderPage.hasMore();
	}

	@Override
	public int nextPage() {
		return orderPage.nextPage();
	}

	public static void setTextColor(Context context, TextView text, int status) {
		// Unpaid orders show in red, and the statuses from paid through settled use the second
		// font color. Every other status, including cancelled and refunded, uses the third.
		switch (status) {
			case HDOrder.STATUS_UN_PAY:
				text.setTextColor(context.getResources().getColor(R.color.app_font_color_red));
				break;
			case HDOrder.STATUS_HAS_PAID:
			case HDOrder.STATUS_HAS_CONSUMED:
			case HDOrder.STATUS_COSUMING:
			case HDOrder.STATUS_SETTLING:
			case HDOrder.STATUS_SETTLED:
				text.setTextColor(context.getResources().getColor(R.color.app_font_color2));
				break;
			default:
				text.setTextColor(context.getResources().getColor(R.color.app_font_color3));
		}
	}

	public class MyOrdersHolder extends TViewHolder implements View.OnClickListener {

		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;
		@AutoInjector.ViewInject(R.id.theme)
		private TextView theme;
		@AutoInjector.ViewInject(R.id.time)
		private TextView time;
		@AutoInjector.ViewInject(R.id.price)
		private TextView price;
		@AutoInjector.ViewInject(R.id.number)
		private TextView number;
		@AutoInjector.ViewInject(R.id.state)
		private TextView state;
		/**
		 * Kept from the last bindData, so onClick acts on the order and goods this recycled holder
		 * currently shows.
		 */
		HDOrder order;
		HDGoods goods;

		public MyOrdersHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			order = orderPage.getList().get(position);
			time.setText(sdf.format(new Date(order.getCreateTime())));
			String priceString = ViewDisplayUtils.removePointZero(order.getSettledPrice());
			price.setText("金额：\uffe5" + priceString);
			number.setText("数目：" + order.getSettledCount());
			state.setText(order.getStatusString());
			MyOrdersAdapter.setTextColor(mContext, state, order.getStatus());
			setOnClickListener(this);
			goods = orderPage.getGoodsMap().get(order.getGoodsID());
			// If the map has no goods for this ID, the image and title are cleared.
			if (goods != null) {
				String url = goods.getImgURL();
				ViewDisplayUtils.displayImage(mPictureService, url, image, "goods", 103);
				theme.setText(goods.getTitle());
			} else {
				image.setImageDrawable(null);
				theme.setText("");
			}
		}

		@Override
		public void onClick(View v) {
			if (order != null) {
				switch (order.getStatus()) {
				// 未支付订单
					case HDOrder.STATUS_UN_PAY:
						// Unpaid orders reopen order confirmation with the goods from the map,
						// which may be null, plus a true flag. The listed statuses open the detail
						// screen, and any other status ignores the tap.
						TActivityNavigation.startOrderConfirmActivity(mContext, order, goods, true);
						break;
					case HDOrder.STATUS_HAS_CANCEL:
					case HDOrder.STATUS_HAS_PAID:
					case HDOrder.STATUS_HAS_REFUND:
					case HDOrder.STATUS_HAS_CONSUMED:
					case HDOrder.STATUS_COSUMING:
					case HDOrder.STATUS_SETTLING:
					case HDOrder.STATUS_SETTLED:
						TActivityNavigation.startOrderDetailActivity(mContext, order);
				}
			}
		}
	}
}
