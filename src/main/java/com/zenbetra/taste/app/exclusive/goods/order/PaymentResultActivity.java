/*
 * Shows the payment-success screen, with a note built from three strings in which the middle "my
 * orders" part is larger, clickable and not underlined. setNote builds the note once in onCreate,
 * and tapping that part shows a toast.
 */
package com.zenbetra.taste.app.exclusive.goods.order;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.util.CommonMethod;

/**
 * 支付成功界面
 */
public class PaymentResultActivity extends TBaseActivity {

    @AutoInjector.ViewInject(R.id.result) private TextView result;
    @AutoInjector.ViewInject(R.id.note) private TextView note;
    @AutoInjector.ViewInject(R.id.detail) private TextView detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        setNote();
    }

    private void setNote(){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String pleaseGoTo = getString(R.string.please_go_to);
        ssb.append(pleaseGoTo);
        String myOrders = getString(R.string.my_orders);
        ssb.append(myOrders);
        // Span bounds cover only the my-orders text. Example: a 4-char prefix and a 4-char label
        // give the range [4, 8).
        int start = pleaseGoTo.length();
        int end = start + myOrders.length();
        // The true flag makes 18 a dip size, not pixels.
        ssb.setSpan(new AbsoluteSizeSpan(18, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                CommonMethod.showToast("show detail");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the underline that ClickableSpan draws by default while keeping its
                // other link styling.
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appended after the spans are set; because they are EXCLUSIVE_EXCLUSIVE, this trailing
        // text takes neither the size nor the click.
        ssb.append(getString(R.string.see_the_detail));
        note.setText(ssb);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        note.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
