/*
 * Shows the user's coupons in one of two modes, chosen once in onCreate from the
 * "availableCoupons" intent extra. With a non-empty extra the screen is a picker: the adapter
 * shows just that list, pull-to-refresh and the code entry area are turned off, and tapping a
 * usable coupon hands it back to the caller through MyCouponsAdapter. Otherwise getData fetches
 * page 1 from the server, onLastItemVisible asks the adapter for the next page number, and a
 * successful code exchange reloads page 1. Each response or failure of a list request clears both
 * the pull spinner and the bottom loading flag.
 */
package com.zenbetra.taste.app.me.coupons;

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
import com.zenbetra.taste.ui.listview.TRecyclerView;
import com.zenbetra.taste.ui.view.TPullToRefreshView;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;

/**
 * 我的优惠码页面
 */
public class MyCouponsActivity extends TBaseActivity implements TRecyclerView.OnLastItemVisibleListener{
    /**
     * Page number that makes getData replace the list instead of appending, and that decides
     * whether a failure shows the network-error state.
     */
    private final static int FIRST_PAGE = 1;

    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    private TPullToRefreshView mPullToRefreshView;

    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;

    @AutoInjector.ViewInject(R.id.coupons_code)
    private EditText couponsCode;
    
    @AutoInjector.ViewInject(R.id.top_layout)
    private LinearLayout topLayout;

    /**
     * Built in init with availableCoupons; it holds the paging state that onLastItemVisible reads.
     */
    private MyCouponsAdapter mAdapter;
    
    // 可用优惠卡列表
    private ArrayList<HDCoupon> availableCoupons = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init, because init passes this list to the adapter and picks the mode from
        // it; it is null when the caller sent no extra.
        availableCoupons = this.getIntent().getParcelableArrayListExtra("availableCoupons");
        // init runs after the layout is set because it configures that layout's views.
        this.setContentView(R.layout.activity_my_coupons);
        init();
    }

    private void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new ScaleInTopAnimator());
        mAdapter = new MyCouponsAdapter(this, availableCoupons);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture does not request data here; it only clears the spinner after
                // 500 ms.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, 500);
            }

        });
        // 是否选择模式
        if(haveAvailableCoupons()){
            setCustomTitleText(R.string.available_coupons);
            // In picker mode the rows come only from the intent, so pulling is switched off and
            // the code entry row is hidden.
            mPullToRefreshView.setEnabled(false);
            topLayout.setVisibility(View.GONE);
        } else {
            setCustomTitleText(R.string.my_coupons);
            // The spinner is shown up front; getData's onResponse or onException switches it off.
            mPullToRefreshView.setRefreshing(true);
            getData(FIRST_PAGE);
        }
        
    }

    @Override
    public void onLastItemVisible() {
        // Paging state comes from the last page the adapter received; in picker mode the adapter
        // was seeded as page 1 of 1.
        if (mAdapter.hasMore()) {
            getData(mAdapter.nextPage());
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }

    @AutoInjector.ListenerInject(R.id.button_exchange)
    private void clickOnExchange() {
        // Whitespace is trimmed, so an input of only spaces counts as empty and just shows the
        // toast.
        final String code = couponsCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) CommonMethod.showToast("请输入邀请码或礼卷编号");
        else {
            // 先清除文字
            couponsCode.setText("");
            
            // The reply is parsed as HDData<String>; its content is not read, only a successful
            // reply leads to a reload.
            Type classType = new TypeToken<HDData<String>>(){}.getType();
            String url = UrlManager.getCouponValidateUrl();
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("code", code);
            
            // The code goes out as the "code" form field of a POST request.
            new SimpleRequest<HDData<String>>(classType, this, Request.Method.POST, url, getString(R.string.writing), valueMap){
                @Override
                public void onSuccess(HDData<String> resp) {
                    // After a successful exchange the first page is fetched again so the list
                    // reflects the new coupon.
                    mPullToRefreshView.setRefreshing(true);
                    getData(FIRST_PAGE);
                }
            };
        }
    }

    private void getData(final int page) {

        Type classType = new TypeToken<HDData<HDCouponPage>>(){}.getType();
        String url = UrlManager.getMyCouponListUrl(page);

        new SimpleRequest<HDData<HDCouponPage>>(classType, Request.Method.GET, url) {

            @Override
            public void onSuccess(HDData<HDCouponPage> resp) {
                boolean isEmpty = true;
                // A null response or null data leaves the adapter untouched.
                if (resp != null && resp.getData() != null) {
                    // Example: page 1 with an empty list sets the empty-state image and text, then
                    // reset clears the old rows, so the list ends empty.
                    if (page == FIRST_PAGE) {
                        if (resp.getData() != null && resp.getData().getList() != null
                                && !resp.getData().getList().isEmpty()) {
                            isEmpty = false;
                        }

                        if (!isEmpty) {
                            mAdapter.setSuccess();
                        } else {
                            mAdapter.setAdapterNoResult(R.drawable.message_icon_list_empty, "暂无优惠劵");
                        }
                        mAdapter.reset(resp.getData());
                    } else {
                        // Later pages are added after the rows already shown.
                        mAdapter.append(resp.getData());
                    }
                }
            }

            @Override
            public void onResponse(HDData<HDCouponPage> response) {
                super.onResponse(response);
                // Both indicators are cleared here and again in onException, so neither stays on
                // whichever way the request ends.
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
                // A failed later page keeps the rows already shown; only a failed first load
                // switches the adapter to the network-error state.
                if(page == FIRST_PAGE){
                    mAdapter.setInternetError();
                }
            }

        };
    }
    
    // 是否是可用优惠卡模式
    private boolean haveAvailableCoupons(){
        // Null and empty both mean normal mode; MyCouponsAdapter.selectable applies the same test.
        return availableCoupons != null && !availableCoupons.isEmpty();
    }
}
