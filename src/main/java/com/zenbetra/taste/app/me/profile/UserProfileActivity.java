/*
 * Hosts the profile fragment for the user in the intent's "user" extra, or for the signed-in user
 * when that extra is absent, and passes that user and the starting "pageIndex" to the fragment as
 * arguments. It builds a title bar with a share button, an edit button on one's own profile, and a
 * hidden copy of the tab radio group. Tab state and counters travel over the application event
 * bus: a tab click posts ProfileTabChange, and incoming ProfileTabChange and HDUserCounter events
 * keep this group's checked tab and labels in step. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.zenbetra.taste.app.me.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragmentActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.event.ProfileTabChange;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.util.ViewDisplayUtils;

/**
 * The Activity holding the UserProfileFragment.
 */
public class UserProfileActivity extends TBaseFragmentActivity implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the user-info screen; its result reaches onActivityResult and is passed on
     * to the fragment.
     */
    public static final int REQUEST_CODE_UPDATE_USER_INFO = 11;
    private HDUser user;

    @AutoInjector.ViewInject(R.id.activity_root)
    private LinearLayout root;

    UserProfileFragment fragment;
    private RadioGroup mRadioGroup;
    private String uid;
    int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TApplication.getEventBus().register(this);
        setContentView(R.layout.activity_user_profile);
        user = getIntent().getParcelableExtra("user");
        pageIndex = getIntent().getIntExtra("pageIndex", 0);
        // Falls back to the signed-in user's own record; if neither exists, user and uid stay
        // null.
        if (user == null && TApplication.getMyInfo() != null) {
            user = TApplication.getMyInfo().getUser();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);
        if (null != user) {
            uid = user.getId();
        }
        bundle.putInt("pageIndex", pageIndex);
        initActionBar();
        fragment = new UserProfileFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.profile_frame, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TApplication.getEventBus().unregister(this);
    }

    private void initActionBar() {
        root.setPadding(0, 0, 0, 0);
        setCommonTopBar("");
        // The edit button appears only when the shown user's id matches the signed-in id;
        // TextUtils.equals also counts two nulls as a match.
        if (TextUtils.equals(uid, TApplication.getuId())) {
            setCustomTitleRightButton(R.drawable.user_profile_icon_edit, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TActivityNavigation.startUserInfoActivity(UserProfileActivity.this, REQUEST_CODE_UPDATE_USER_INFO);
                }
            });
        }
        setCustomTitleRightButton2(R.drawable.app_icon_share, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final TShareWebPage shareWebPage = new TShareWebPage(user);
                ViewDisplayUtils.showShareWebPageDialog(UserProfileActivity.this, shareWebPage);
            }
        });
        setCustomTitleBackgroundColor(getColour(R.color.transparent));

        mRadioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.list_item_profile_header, null);
        addTitleBelowView(mRadioGroup);
        mRadioGroup.setVisibility(View.GONE);
        // Initial tab comes from pageIndex; values other than 0, 1 or 2 leave no tab checked. The
        // listener is attached only afterwards, so this initial check posts no event.
        switch (pageIndex) {
            case 0:
                mRadioGroup.check(R.id.profile_tab1);
                break;
            case 1:
                mRadioGroup.check(R.id.profile_tab2);
                break;
            case 2:
                mRadioGroup.check(R.id.profile_tab3);
                break;
        }
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    public RadioGroup getRadioGroup() {
        return mRadioGroup;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Broadcasts the user's tab choice so other subscribers can follow it.
        TApplication.getEventBus().post(new ProfileTabChange(0, checkedId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen is started from this activity, so its result arrives here and is handed
        // to the fragment by hand.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Relabels the three tabs from the counters, e.g. an article count of 5 gives "攻略 5篇".
     */
    public void onEventMainThread(HDUserCounter counter) {
        RadioButton tab1 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab1);
        RadioButton tab2 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab2);
        RadioButton tab3 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab3);

        tab1.setText("攻略 " + counter.getArticleCount() + "篇");
        tab2.setText("喜欢 " + counter.getLikeArticleCount() + "篇");
        tab3.setText("想去 " + counter.getLikeGoodsCount() + "个");
    }

    public void onEventMainThread(ProfileTabChange tabChange) {
        // Detaching the listener while checking keeps this sync from posting another
        // ProfileTabChange, which would come back through the bus.
        mRadioGroup.setOnCheckedChangeListener(null);
        mRadioGroup.check(tabChange.getCheckTabId());
        mRadioGroup.setOnCheckedChangeListener(this);
    }
}
