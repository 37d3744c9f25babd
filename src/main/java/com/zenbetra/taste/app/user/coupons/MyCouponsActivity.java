/*
 * Shows the user's coupons in one of two modes, chosen once at start. If the launching intent
 * carries a non-empty "availableCoupons" list, the screen acts as a picker over those coupons:
 * pull-to-refresh is disabled, the code entry area is hidden, and a title button returns
 * RESULT_CANCELED. Otherwise it loads the user's coupons page by page from the server, with each
 * next page requested from the recycler's last-item-visible callback. Typed codes are POSTed for
 * validation, and any coupons that come back are pushed to the top of the list. The adapter holds
 * all list and paging state, while this activity only issues requests and routes their results to
 * it.
 */
package com.zenbetra.taste.app.user.coupons;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDCoupon;
import com.zenbetra.taste.components.rpc.http.model.HDCouponPage;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的礼券
 */
public class MyCouponsActivity extends TBaseActivity implements
        TRecyclerView.OnLastItemVisibleListener {

    /**
     * Page numbers start at 1. getData compares against this to tell a full reload (reset or empty
     * placeholder) from an appended later page.
     */
    private static final int FIRST_PAGE = 1;

    @AutoInjector.ViewInject(R.id.coupons_code)
    private EditText couponsCode;

    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;

    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    private PullToRefreshView mPullToRefreshView;

    private MyCouponsAdapter mAdapter;

    @AutoInjector.ViewInject(R.id.top_layout)
    private LinearLayout topLayout;

    /**
     * A null or empty list selects the full server list mode in init; a non-empty one selects
     * picker mode.
     */
    private ArrayList<HDCoupon> availableCoupons = null; // 可用的的礼券

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before init(), since both the adapter constructor and the mode choice use
        // this field.
        availableCoupons = getIntent().getParcelableArrayListExtra("availableCoupons");
        setContentView(R.layout.activity_my_coupons);
        init();
    }

    private void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyCouponsAdapter(this, availableCoupons, getIntent().getStringExtra("selectedId"));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        // The refresh listener never reloads data; it only hides the spinner 500 ms later, so
        // pulling down gives visual feedback without a new request.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, 500);
            }
        });
        if (haveAvailableCoupons()) {// 查询已有可用的礼券
            setCustomTitleText(R.string.available_coupons);
            mPullToRefreshView.setEnabled(false);
            topLayout.setVisibility(View.GONE);
            setCustomTitleRightText("不使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else {// 没有已有可用的礼券，查询所有礼券
            setCustomTitleText(R.string.my_coupons);
            // The spinner stays on until the first page's onResponse or onException turns it off.
            mPullToRefreshView.setRefreshing(true);
            getData(FIRST_PAGE);
        }
    }

    @Override
    public void onLastItemVisible() {
        // The adapter's page counters come from the last response it stored, so the next page
        // number follows the server's paging. Once no pages remain, only the footer text changes
        // and no request is sent.
        if (mAdapter.hasMore()) {
            getData(mAdapter.nextPage());
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }

    @AutoInjector.ListenerInject(R.id.exchange)
    private void clickOnExchange() {
        String code = couponsCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            CommonMethod.showToast("请输入邀请码或礼卷编号");
        } else {
            // The field is cleared before the request is sent, so the typed code is gone even if
            // validation fails.
            couponsCode.setText("");

            // TypeToken keeps the generic type at runtime so the response body can be parsed as
            // HDData<List<HDCoupon>>.
            Type classType = new TypeToken<HDData<List<HDCoupon>>>() {}.getType();
            String url = UrlManager.getCouponValidateUrl();
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("code", code);
            new SimpleRequest<HDData<List<HDCoupon>>>(classType, this, Request.Method.POST, url,
                    getString(R.string.writing), valueMap) {
                @Override
                public void onSuccess(HDData<List<HDCoupon>> resp) {
                    // setSuccess comes before the insert, the same order getData uses before reset
                    // on a first page with data.
                    mAdapter.setSuccess();
                    mAdapter.addNewCoupons(resp.getData());
                }
            };
        }
    }

    /**
     * Later pages only append, while page 1 replaces everything or shows the empty placeholder.
     * Both onResponse and onException clear the spinner and the last-item-visible flag, so the end
     * of the list can trigger another load.
     */
    private void getData(final int page) {
        Type classType = new TypeToken<HDData<HDCouponPage>>() {
        }.getType();
        String url = UrlManager.getMyCouponListUrl(page);

        new SimpleRequest<HDData<HDCouponPage>>(classType, Request.Method.GET, url) {

            @Override
            public void onSuccess(HDData<HDCouponPage> resp) {
                if (resp != null && resp.getData() != null) {
                    if (page == FIRST_PAGE) { // 刷新
                        // A first page whose list is null or [] counts as empty and shows the
                        // empty-coupon placeholder instead of an empty list.
                        boolean isEmpty = resp.getData() == null || resp.getData().getList() == null
                                || resp.getData().getList().isEmpty();
                        if (!isEmpty) { // 有数据
                            mAdapter.setSuccess();
                            mAdapter.reset(resp.getData());
                        } else { // 无数据
                            mAdapter.setAdapterNoResult(R.drawable.coupon_icon_list_empty, "暂无优惠劵");
                        }
                    } else {
                        // Later pages go through append, which skips coupons whose ids are already
                        // shown.
                        mAdapter.append(resp.getData());
                    }
                }
            }

            @Override
            public void onResponse(HDData<HDCouponPage> response) {
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // Only a failed first page switches the list to the network error state. A failed
                // later page keeps the coupons already loaded.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    /**
     * This is the same test as the adapter's selectable(), so picker mode here matches the rows
     * that become tappable there.
     */
    private boolean haveAvailableCoupons() { // 有可用的礼券
        return availableCoupons != null && !availableCoupons.isEmpty();
    }

}
