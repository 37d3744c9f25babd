/*
 * Shows a consumption code and its validity text, both read from the intent extras keyed by the
 * two constants below and written into the injected text views.
 */
package com.zenbetra.taste.app.user.orders.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;

public class ConsumptionCodeActivity extends TBaseActivity implements View.OnLongClickListener {

    public static final String CONSUMPTION_CODE = "CONSUMPTION_CODE";
    public static final String ACTIVE_TIME = "ACTIVE_TIME";

    @AutoInjector.ViewInject(R.id.image_qrcode)
    private ImageView qrcodeImageView;
    @AutoInjector.ViewInject(R.id.consumption_code)
    private TextView consumptionCode;
    @AutoInjector.ViewInject(R.id.active_time)
    private TextView activeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_consumption_code);
        String consumptionCode = getIntent().getStringExtra(CONSUMPTION_CODE);
        String activeTime = getIntent().getStringExtra(ACTIVE_TIME);
        setData(consumptionCode, activeTime);
    }

    /**
     * The validity line is always the active_time label followed by either the given time text or,
     * when activeTime is null or empty, the active_forever string. The code text is set as given,
     * even if it is null.
     */
    private void setData(String consumptionCode, String activeTime) {
        String active = null;
        if (!TextUtils.isEmpty(activeTime)) {
            active = getString(R.string.active_time) + activeTime;
        } else {
            active = getString(R.string.active_time)
                     + getString(R.string.active_forever);
        }
        this.consumptionCode.setText(consumptionCode);
        this.activeTime.setText(active);
    }

    /**
     * Returning true marks every long click handed to this listener as consumed, and nothing else
     * is done with it.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
