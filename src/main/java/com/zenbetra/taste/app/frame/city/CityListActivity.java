/*
 * Shows the city picker as a vertical RecyclerView backed by CityAdapter, with a close button in
 * the title bar. It owns the loading dialog that the adapter shows and closes around a city's
 * config fetch. Every exit, whether by the close button or by the adapter, plays the same fade-in
 * and slide-down animation.
 */
package com.zenbetra.taste.app.frame.city;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.ui.dialog.LoadingDialog;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;

public class CityListActivity extends TBaseActivity {
	@AutoInjector.ViewInject(R.id.recycler_view)
	private TRecyclerView mRecyclerView;
	private CityAdapter mAdapter;
	public LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_city_list);
		setCustomTitleText(R.string.select_city);
		setCustomTitleLeftButton(R.drawable.login_icon_close, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Created before the adapter so it exists by the time any row can be clicked.
		loadingDialog = new LoadingDialog(this, getString(R.string.writing));
		// Not cancelable, so the user cannot dismiss it while a city's config is loading.
		loadingDialog.setCancelable(false);
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new CityAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the one triggered by the adapter after a city is chosen.
		overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_out);
	}
}
