/*
 * Completes a login for both the phone and WeChat routes: it saves the result, uploads locally
 * chosen tags when the account has none, then either restarts the app or posts LoginSuccess and
 * closes the calling activity with RESULT_OK. commitUserTags sends the tags as comma-joined
 * strings and, on success, copies them into the cached user info, persists it and posts
 * UserInfoChanged.
 */
package com.zenbetra.taste.app.frame.login;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Request;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.components.event.LoginSuccess;
import com.zenbetra.taste.components.event.UserInfoChanged;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDLoginResult;
import com.zenbetra.taste.components.rpc.http.model.HDUserDetail;
import com.zenbetra.taste.components.rpc.http.model.HDprofile;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LoginFinish {

	public static void doLoginSuccess(Activity activity, HDLoginResult data) {
		// The value returned by saveRegData decides between a restart and a normal finish.
		boolean needRestart = CommonMethod.saveRegData( data, activity );
		
		Set<String> tasteTags = TSharedPreferences.getTasteTags(activity);
		Set<String> interestTags = TSharedPreferences.getInterestTags(activity);
		HDUserDetail userDetail = data.getUserDetail();
		// Upload locally chosen tags if the server has none yet
		if ( TextUtils.isEmpty(userDetail.tagsInterest) && TextUtils.isEmpty(userDetail.tagsTaste) ) {
			// Sends the stored sets whether or not they are empty; commitUserTags skips only null
			// ones.
			commitUserTags( tasteTags, interestTags );
		}
		
		// On a restart, setResult and finish are skipped, so the caller never receives RESULT_OK.
		if ( needRestart ) {
			TApplication.restart();
		} else {
			TApplication.getEventBus().post(new LoginSuccess());
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
	
	public static void commitUserTags ( final Set<String> tasteTags, final Set<String> interestTags ) {
		String url = UrlManager.getEditUser();
		Type type = new TypeToken<HDData<HDprofile>>() {
		}.getType();
		final Map<String, String> valuesMap = new HashMap<String, String>();
		if ( tasteTags != null ) {
			valuesMap.put("tagsTaste", setToString(tasteTags));
		}
		if ( interestTags != null ) {
			valuesMap.put("tagsInterest", setToString(interestTags));
		}
		// No request is sent when both sets are null.
		if ( !valuesMap.isEmpty() ) {
			new SimpleRequest<HDData<HDprofile>>(type, Request.Method.POST, url, valuesMap) {
				@Override
				public void onSuccess(HDData<HDprofile> resp) {
					// A tag key left out of the map reads back as null, so that field of the
					// cached detail is set to null.
					TApplication.getMyInfo().getDetail().setTagsTaste( valuesMap.get("tagsTaste") );
					TApplication.getMyInfo().getDetail().setTagsInterest( valuesMap.get("tagsInterest") );
					
					TSharedPreferences.setMyInfo(TApplication.getContext(), TApplication.getMyInfo());
					
					TApplication.getEventBus().post(new UserInfoChanged());
				}
			};
		}
	}
	
    /**
     * Joins entries with commas and no trailing comma, so {a, b} gives "a,b" in the set's
     * iteration order; an empty set gives "" and null gives null.
     */
    public static final String setToString ( Set<String> set ) {
    	
    	String str = null;
		
		if ( set == null ) {
			
		} else if ( set.isEmpty() ) {
			str = "";
		} else {
			
			StringBuffer sb = new StringBuffer();

			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				String obj = iter.next();
				sb.append(obj);
				if (iter.hasNext()) {
					sb.append(",");
				}
			}
			str = sb.toString();
		}
    	
    	return str;
    	
    }

}
