package com.zenbetra.taste.app.user;

import android.app.Activity;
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
import com.zenbetra.taste.components.rpc.http.model.HDprofile;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NickNameEditActivity extends TBaseActivity {
	@AutoInjector.ViewInject(R.id.edtNickname)
	private EditText edtNickname;
	private String oldNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);

		setCustomTitleText(R.string.edit_nickname);
		// A missing extra becomes "" so the comparison with the edited text always has a string to
		// compare.
		oldNickname = getIntent().getStringExtra("oldNickname");
		if (oldNickname == null) {
			oldNickname = "";
		}
		// Added before setText(oldNickname) so the initial text runs the watcher and disables
		// saving until the name differs.
		edtNickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Saving is enabled only for non-empty text different from the old name. This
				// check uses the trimmed text, like the submitted value.
				if (TextUtils.isEmpty(edtNickname.getText().toString().trim())
						|| TextUtils.equals(edtNickname.getText().toString().trim(), oldNickname)) {
					getCustomTitleRightText().setEnabled(false);
				} else {
					getCustomTitleRightText().setEnabled(true);
				}
			}
		});
		edtNickname.setText(oldNickname);
		// Title-bar action that submits the trimmed nickname as "nickName".
		setCustomTitleRightText("\u4fdd\u5b58", new View.OnClickListener() {
			public void onClick(View v) {
				final String newContent = edtNickname.getText().toString().trim();
	            ViewDisplayUtils.hideKeyboard(NickNameEditActivity.this);
				
				final String url = UrlManager.getEditUser();
				final Type type = new TypeToken<HDData<HDprofile>>() {
				}.getType();
				Map<String, String> valuesMap = new HashMap<String, String>();
				valuesMap.put("nickName", newContent);
				new SimpleRequest<HDData<HDprofile>>(type, NickNameEditActivity.this,
						Request.Method.POST, url, getString(R.string.writing), valuesMap) {
					@Override
					public void onSuccess(HDData<HDprofile> resp) {
						// The cached profile is updated and persisted only after success. Posting
						// UserInfoChanged lets MeFragment redraw its header before this screen
						// finishes.
						TApplication.getMyInfo().getUser().setNickName(newContent);
						TSharedPreferences.setMyInfo(TApplication.getContext(), TApplication.getMyInfo());
						setResult(Activity.RESULT_OK);
						TApplication.getEventBus().post(new UserInfoChanged());
						finish();
					}
				};
			}
		});
	}
}
