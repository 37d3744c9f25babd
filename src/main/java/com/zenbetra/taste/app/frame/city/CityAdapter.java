/*
 * Lists every configured city plus one trailing footer row, and marks the city whose id matches
 * the stored city id. The field selectedPosition is shared: the constructor sets it from
 * preferences, each row's bindData reads it to pick colour and check icon, and a row click
 * overwrites it. A click stores the city at once, shows the owning activity's loading dialog and
 * fetches that city's config. When the fetch reports back, the dialog closes, a CityChange event
 * is posted, and the city goes back as the activity result before the activity finishes.
 */
package com.zenbetra.taste.app.frame.city;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.taste.CityConfigManager;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.components.event.CityChange;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<TViewHolder> {
	private static final int TYPE_NORMAL = 0x01;
	/**
	 * Any type other than TYPE_NORMAL gets the footer layout.
	 */
	private static final int TYPE_END 	 = 0x63;
	
	CityListActivity mActivity;
	LayoutInflater mInflater;
	
	List<City> cities;
	
	public CityAdapter(CityListActivity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		
		cities = ConfigManager.get().getCityList();
		String cityID = TSharedPreferences.getCityId(activity);
		// If no id matches, selectedPosition stays -1 and no row is highlighted. If ids repeat,
		// the last match wins.
		for(int i=0; i<cities.size(); i++) {
			if(TextUtils.equals(cities.get(i).getId(), cityID)) {
				selectedPosition = i;
			}
		}
	}
	
	@Override
	public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TViewHolder holder = null;
		View view = null;
		switch (viewType) {
		case TYPE_NORMAL:
			view = mInflater.inflate(R.layout.list_item_city, parent, false);
			holder = new CityViewHolder(view);
			break;
		// Only TYPE_END reaches here. The footer binds nothing, so it never touches the cities
		// list.
		default:
			view = mInflater.inflate(R.layout.list_item_city_end, parent, false);
			holder = new TViewHolder(view){
				@Override
				public void bindData(int position) {
					
				}};
			break;
		}
				
		return holder;
	}
	@Override
	public void onBindViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The last position is the footer. With 5 cities the count is 6, so position 5 is the
		// footer and positions 0 to 4 are cities.
		return position == getItemCount()-1 ? TYPE_END : TYPE_NORMAL;
	}
	
	@Override
	public int getItemCount() {
		// The extra 1 is the footer row, so an empty city list still shows the footer.
		return cities.size()+1;
	}
	
	/**
	 * Field initializers run before the constructor body, so this -1 never overwrites the match
	 * found there.
	 */
	private int selectedPosition = -1;
	
	private class CityViewHolder extends TViewHolder implements View.OnClickListener {
		@AutoInjector.ViewInject(R.id.name) 	 private TextView tvName;
		@AutoInjector.ViewInject(R.id.selected)  private ImageView ivSelected;
		
		/**
		 * Set by bindData so onClick knows which city this recycled holder shows now.
		 */
		int position = 0;
		
		public CityViewHolder(View itemView) {
			super(itemView);
			setOnClickListener(this);
		}
		@Override
		public void bindData(int position) {
			City city = cities.get(position);
			tvName.setText(city.getName());
			this.position = position;
			
			boolean selected = position == selectedPosition;
			
			if(selected) {
				tvName.setTextColor(mActivity.getResources().getColor(R.color.app_font_color_orange));
				ivSelected.setVisibility(View.VISIBLE);
			}else {
				tvName.setTextColor(mActivity.getResources().getColor(R.color.app_font_color1));
				ivSelected.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		public void onClick(View v) {
			selectedPosition = position;
			// Rebinds every row, so the old highlight is cleared and the new one is drawn.
			notifyDataSetChanged();
			final City selectCity = cities.get(selectedPosition);
			// The choice is saved before the config request, not in its callback.
			TSharedPreferences.setCity(mActivity, selectCity);
			mActivity.loadingDialog.showLoading();
			// The result and finish happen only inside afterUpdate, so the screen stays open
			// behind the loading dialog until the update listener fires.
			CityConfigManager.get().getConfigFromServer(selectCity.getId(), new ConfigManager.UpdateListener() {
				@Override
				public void afterUpdate() {
					mActivity.loadingDialog.closeLoading();
					TApplication.getEventBus().post(new CityChange(selectCity));
					Intent intent = new Intent();
					intent.putExtra( "city", selectCity);
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
			});
		}
	}
}
