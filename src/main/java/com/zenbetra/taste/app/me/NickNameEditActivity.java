/*
 * Lets the user change their nickname: the field starts with the "oldNickname" extra, and the
 * title's right-hand button is enabled only while the trimmed text is non-empty and differs from
 * that value. Tapping the button POSTs the trimmed text as "nickName" to the edit-user URL. On
 * success the cached user is updated and saved, RESULT_OK is set, a UserInfoChanged event is
 * posted and the screen closes.
 */
package com.zenbetra.taste.app.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.event.UserInfoChanged;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NickNameEditActivity extends TBaseActivity {

	@AutoInjector.ViewInject(R.id.edtNickname)
	private EditText edtNickname;
	/**
	 * Baseline the edited text is compared against; after onCreate it is never null, so a missing
	 * extra makes any non-blank text count as a change.
	 */
	private String oldNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nickname_edit);

		setCustomTitleText(R.string.edit_nickname);

		oldNickname = getIntent().getStringExtra("oldNickname");
		if (oldNickname == null) oldNickname = "";

		edtNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed text is compared here, the same value that is actually sent.
				if (!TextUtils.isEmpty(edtNickname.getText().toString().trim()) && !TextUtils.equals(edtNickname.getText().toString().trim(), oldNickname)) {
					getCustomTitleRightText().setEnabled(true);
				} else {
					getCustomTitleRightText().setEnabled(false);
				}
			}
		});
		// The text is set after the watcher is attached, so afterTextChanged runs for the initial
		// value and disables the button; for example "Tom" passed in and "Tom " typed both trim to
		// "Tom" and keep it disabled.
		edtNickname.setText(oldNickname);

		setCustomTitleRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so the value sent matches what the watcher checked.
				final String newContent = edtNickname.getText().toString().trim();
				ViewDisplayUtils.hideKeyboard(NickNameEditActivity.this);
				final String url   = UrlManager.getEditUser();
				Type         type  = new TypeToken<HDData<HDUser>>() {}.getType();

				Map<String,String> valuesMap = new HashMap<>();
				valuesMap.put("nickName", newContent);
				new SimpleRequest<HDData<HDUser>>(type, NickNameEditActivity.this, Request.Method.POST, url, getString(R.string.writing), valuesMap) {
					@Override
					public void onSuccess(HDData<HDUser> resp) {
						// The in-memory user is updated before it is saved and before the event is
						// posted, so both the stored copy and listeners such as UserInfoActivity
						// see the new name.
						TApplication.getMyInfo().getUser().setNickName(newContent);
						TSharedPreferences.setMyInfo(TApplication.getContext(), TApplication.getMyInfo());
						setResult(RESULT_OK);
						TApplication.getEventBus().post(new UserInfoChanged());
						finish();
					}
				};
			}
		});
	}


}
