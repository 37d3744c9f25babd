/*
 * Backs the order list by accumulating fetched order pages into one page object that holds the
 * orders and a goods map. Each order is bound to a row showing time, price, count, status, and its
 * goods image and title. Rows are coloured by order status through the static setTextColor, and
 * tapping a row opens a screen chosen by that status. reset clears both the order list and the
 * goods map before appending, while append merges the data and stores the page numbers that
 * hasMore and nextPage read.
 */
package com.zenbetra.taste.app.user.orders;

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
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyOrdersAdapter extends TRecyclerAdapter<HDOrderPage> {
    private Context mContext;
    private LayoutInflater mInflater;
    private PictureService mPictureService;
    /**
     * Begins empty so counts and lookups work before the first response.
     */
    private HDOrderPage orderPage = HDOrderPage.empty();

    public MyOrdersAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Fetched once here and reused for every row's goods image.
        mPictureService = TApplication.getPictureService();
    }

    /**
     * Year, month and day are printed with Chinese unit characters and no zero padding, followed
     * by a zero-padded 24-hour time; for example, month 3 prints as 3 and hour 9 as 09.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");

    @Override
    public void reset(HDOrderPage data) {
        // Both collections are cleared so goods from the previous load cannot be matched to new
        // orders.
        orderPage.getList().clear();
        orderPage.getGoodsMap().clear();
        append(data);
    }

    @Override
    public void append(HDOrderPage data) {
        // Page and total are replaced by the latest page's values, while the list and goods map
        // are merged.
        orderPage.setPage(data.getPage());
        orderPage.setPageTotal(data.getPageTotal());
        appendAll(orderPage.getList(), data.getList());
        appendAll(orderPage.getGoodsMap(), data.getGoodsMap());
        notifyDataSetChanged();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.list_item_orders, parent, false);
        return new MyOrdersHolder(convertView);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        // One row per order; goods entries are only looked up.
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

    /**
     * order and goods hold what was last bound, so onClick acts on the order currently shown in
     * this row.
     */
    public class MyOrdersHolder extends TViewHolder implements View.OnClickListener {
        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.number)
        private TextView number;
        @AutoInjector.ViewInject(R.id.price)
        private TextView price;
        @AutoInjector.ViewInject(R.id.state)
        private TextView state;
        @AutoInjector.ViewInject(R.id.theme)
        private TextView theme;
        @AutoInjector.ViewInject(R.id.time)
        private TextView time;
        HDOrder order;
        HDGoods goods;

        public MyOrdersHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            order = orderPage.getList().get(position);
            // The create time is passed to Date as milliseconds since the epoch and formatted with
            // the shared pattern.
            time.setText(sdf.format(new Date(order.getCreateTime())));
            String priceString = ViewDisplayUtils.removePointZero(order.getSettledPrice());
            price.setText("金额：￥" + priceString);
            number.setText("数目：" + order.getSettledCount());
            state.setText(order.getStatusString());
            // Colour follows the numeric status, not the displayed status string.
            setTextColor(mContext, state, order.getStatus());
            // Registers this holder as the row's click handler on each bind.
            setOnClickListener(this);
            // Goods are looked up by the order's goods id. When nothing matches, the image and
            // title are cleared.
            goods = orderPage.getGoodsMap().get(order.getGoodsID());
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
            // Unpaid orders open the confirm screen with the bound goods. Cancelled, paid,
            // refunded, consumed, consuming, settling, settled and refunding orders open the
            // detail screen, and any other status does nothing.
            if (order != null) {
                switch (order.getStatus()) {
                    case HDOrder.STATUS_UN_PAY:
                        TActivityNavigation.startOrderConfirmActivity(mContext, order, goods, true);
                        break;
                    case HDOrder.STATUS_HAS_CANCEL:
                    case HDOrder.STATUS_HAS_PAID:
                    case HDOrder.STATUS_HAS_REFUND:
                    case HDOrder.STATUS_HAS_CONSUMED:
                    case HDOrder.STATUS_COSUMING:
                    case HDOrder.STATUS_SETTLING:
                    case HDOrder.STATUS_SETTLED:
                    case HDOrder.STATUS_REFUNDING:
                        TActivityNavigation.startOrderDetailActivity(mContext, order);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Being static, it takes the context as a parameter to resolve colour resources.
     */
    public static void setTextColor(Context context, TextView text, int status) {
        // Unpaid and refunding orders use red, while consumed, consuming, settling and settled
        // share one colour. Paid has its own colour, and every other status, including cancelled
        // and refunded, falls to the default.
        switch (status) {
            case HDOrder.STATUS_UN_PAY:
            case HDOrder.STATUS_REFUNDING:
                text.setTextColor(context.getResources().getColor(R.color.app_font_color_red));
                break;
            case HDOrder.STATUS_HAS_CONSUMED:
            case HDOrder.STATUS_COSUMING:
            case HDOrder.STATUS_SETTLING:
            case HDOrder.STATUS_SETTLED:
                text.setTextColor(context.getResources().getColor(R.color.app_font_color2));
                break;
            case HDOrder.STATUS_HAS_PAID:
                text.setTextColor(context.getResources().getColor(R.color.app_font_color1));
                break;
            default:
                text.setTextColor(context.getResources().getColor(R.color.app_font_color3));
                break;
        }
    }
}
