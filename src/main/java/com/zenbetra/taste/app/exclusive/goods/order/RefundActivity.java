/*
 * Shows the refund layout only, with no data loading, click handlers or server calls.
 */
package com.zenbetra.taste.app.exclusive.goods.order;

import android.os.Bundle;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.TBaseActivity;

/**
 * 退款界面
 */
public class RefundActivity extends TBaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
    }
}
