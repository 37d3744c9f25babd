/*
 * Shows a vertical list of goods handed over by the caller. The list read from the starting intent
 * goes straight into a GoodsListAdapter inside a linearly laid out recycler view.
 */
package com.zenbetra.taste.app.exclusive.goods;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;

import java.util.List;

public class GoodsListActivity extends TBaseActivity {

    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The goods come only from the "goodses" parcelable list extra. The caller must put them
        // there, because nothing here loads them.
        List<HDGoods> goodses = getIntent().getParcelableArrayListExtra("goodses");

        setContentView(R.layout.activity_goods_list);

        setCustomTitleText("商品列表");

        // mRecyclerView is touched only after setContentView has inflated the layout that holds
        // R.id.recycler_view.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new GoodsListAdapter(this, goodses));
    }

}
