/*
 * Fills one goods row from data that a subclass places in its fields through setData, which
 * bindData calls first, so setData must set at least mGoods and mContext before anything reads
 * them. The row gets a click that opens goods details, the image, the title, an optional location,
 * a smaller description, a remaining or sold-out label and two prices. The label depends on
 * canBuy, the goods count and a configured threshold.
 */
package com.zenbetra.taste.app.exclusive.base;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDArea;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsCount;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public abstract class GoodsBaseHolder extends TViewHolder {

    protected HDGoods mGoods;
    protected HDArea mArea;
    protected HDGoodsCount mGoodsCount;
    protected Context mContext;
    /**
     * A null or "ok" value counts as buyable; any other value forces the sold-out label.
     */
    protected String canBuy;

    @AutoInjector.ViewInject(R.id.image)
    private TImageView image;
    @AutoInjector.ViewInject(R.id.title)
    private TextView title;
    @AutoInjector.ViewInject(R.id.location)
    private TextView location;
    @AutoInjector.ViewInject(R.id.desc)
    private TextView desc;
    @AutoInjector.ViewInject(R.id.remain)
    private TextView remain;
    @AutoInjector.ViewInject(R.id.discount_price)
    private TextView discountPrice;
    @AutoInjector.ViewInject(R.id.original_price)
    private TextView originalPrice;

    private PictureService mPictureService = TApplication.getPictureService();

    public GoodsBaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(int position);

    @Override
    public void bindData(int index) {
        this.setData(index);
        // The listener reads the fields when clicked, so it sends whatever the latest setData
        // stored for this holder.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HDGoodsDetails goodsDetails = new HDGoodsDetails();
                goodsDetails.setGoods(mGoods);
                goodsDetails.setArea(mArea);
                goodsDetails.setCount(mGoodsCount);
                TActivityNavigation.startGoodsDetailActivity(mContext, goodsDetails);
            }
        });

        String url = mGoods.getImgURL();
        ViewDisplayUtils.displayImage(mPictureService, url, image, "goods", 101);
        title.setText(mGoods.getTheme());

        // The area is optional: a missing area or an empty name hides the location view instead of
        // leaving old text from a reused row.
        if (mArea != null && !TextUtils.isEmpty(mArea.getName())) {
            location.setVisibility(View.VISIBLE);
            location.setText(mArea.getName());
        } else {
            location.setVisibility(View.GONE);
        }

        SpannableString dSpannableString = new SpannableString(mGoods.getDescrip());
        // The whole description is drawn at 0.8 of the view's text size.
        dSpannableString.setSpan(new RelativeSizeSpan(0.8f), 0, dSpannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setText(dSpannableString);

        // Stays 0 when reading or parsing the config value fails, which turns off the
        // remaining-count label.
        int displaySurplusCount = 0;
        try {
            displaySurplusCount = Integer
                    .valueOf(ConfigManager.get().get("GOODS_SURPLUS_COUNT_TO_DISPLAY"));
        } catch (Exception e) {
            // ignore this exception.
        }
        if (canBuy == null || TextUtils.equals(canBuy, "ok")) {
            if (mGoodsCount != null) {
                // With a threshold of 5, a random surplus of 3 shows the remaining-count text with
                // 3, while 8 falls through and hides the label.
                if (displaySurplusCount > 0 && mGoodsCount.getRandomSurplusCount() > 0 && mGoodsCount.getRandomSurplusCount() <= displaySurplusCount) {
                    remain.setVisibility(View.VISIBLE);
                    remain.setText("仅剩" + mGoodsCount.getRandomSurplusCount() + "份");
                } else if (mGoodsCount.getRandomSurplusCount() <= 0 && mGoodsCount.getSurplusCount() != null) {
                    remain.setVisibility(View.VISIBLE);
                    remain.setText("已售罄");
                } else {
                    remain.setVisibility(View.GONE);
                }
            } else {
                remain.setVisibility(View.GONE);
            }
        } else {
            remain.setVisibility(View.VISIBLE);
            remain.setText("已售罄");
        }

        // The discount price carries the consumer count and unit, while the original price below
        // uses only the amount.
        SpannableString dPrice = ViewDisplayUtils.getPriceString(mGoods.getNowPrice(), mGoods.getConsumerCount(), mGoods.getConsumerUnit());
        discountPrice.setText(dPrice);

        SpannableString oPrice = ViewDisplayUtils.getPriceString(mGoods.getOrgPrice());
        originalPrice.setText(oPrice);
    }

}
