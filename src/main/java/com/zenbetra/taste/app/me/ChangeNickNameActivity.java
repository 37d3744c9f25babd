/*
 * Opens a screen that only runs the base activity's creation and adds nothing of its own.
 */
package com.zenbetra.taste.app.me;

import android.os.Bundle;

import com.zenbetra.taste.app.base.TBaseActivity;

public class ChangeNickNameActivity extends TBaseActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
