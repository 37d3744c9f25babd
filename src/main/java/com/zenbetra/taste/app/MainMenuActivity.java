/*
 * An empty activity subclass whose behaviour comes entirely from TBaseActivity.
 */
package com.zenbetra.taste.app;

import com.zenbetra.taste.app.base.TBaseActivity;

public class MainMenuActivity extends TBaseActivity{
}
