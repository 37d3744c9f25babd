/*
 * Shows nearby goods for one exclusive type. It reads the "exclusive" extra from the launching
 * intent and hands it to an ExclusiveResultListFragment with type "nearby". That fragment then
 * replaces the content of R.id.frame.
 */
package com.zenbetra.taste.app.exclusive;

import android.os.Bundle;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.exclusive.base.ExclusiveResultListFragment;

public class ExclusiveNearbyActivity extends TBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_nearby);

        String exclusiveType = getIntent().getStringExtra("exclusive");

        setCustomTitleText(R.string.nearby);

        ExclusiveResultListFragment fragment = new ExclusiveResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type","nearby"); //本地
        // Passed through unchanged. The inline note names food and active as the expected values.
        bundle.putString("exclusive",exclusiveType); //exclusive type:food active
        fragment.setArguments(bundle);
        // replace keeps one result fragment in the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame,fragment).commit();
    }
}
