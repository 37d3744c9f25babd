package com.zenbetra.taste.app.me.orders.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;

/**
 * Shows a consumption code and its validity text, both passed in as intent extras under the
 * CONSUMPTION_CODE and ACTIVE_TIME keys.
 */
public class ConsumptionCodeActivity extends TBaseActivity implements View.OnLongClickListener {

	public static final String CONSUMPTION_CODE = "CONSUMPTION_CODE";
	public static final String ACTIVE_TIME = "ACTIVE_TIME";

	@AutoInjector.ViewInject(R.id.consumption_code)
	private TextView consumptionCode;
	@AutoInjector.ViewInject(R.id.active_time)
	private TextView activeTime;
	@AutoInjector.ViewInject(R.id.image_qrcode)
	private ImageView qrcodeImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumption_code);
		// 获取intent请求的值
		String consumptionCode = getIntent().getStringExtra(CONSUMPTION_CODE);
		String activeTime = getIntent().getStringExtra(ACTIVE_TIME);
		// 设置值
		setData(consumptionCode, activeTime);
	}

	/**
	 * The parameters shadow the view fields of the same names, hence this. on the views. A null or
	 * empty active time shows the prefix followed by the forever string; otherwise the prefix is
	 * followed by the given text.
	 */
	private void setData(String consumptionCode, String activeTime) {
		// 设置激活时间
		if (!TextUtils.isEmpty(activeTime)) {
			activeTime = getString(R.string.active_time) + activeTime;
		} else {
			activeTime = getString(R.string.active_time) + getString(R.string.active_forever);
		}
		this.consumptionCode.setText(consumptionCode);
		this.activeTime.setText(activeTime);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so no further long-click handling runs.
		return true;
	}
}
