/*
 * Shows the user's invite screen: two configured HTML messages around the invite code, a count
 * from the server, and buttons to open the invitee list or share the code. onCreate fills the
 * static text at once, then issues a GET for the user's invite record. The success callback stores
 * that record in myInvite and writes the count and code. The share button reads the same field, so
 * sharing only does something after a response with data has arrived.
 */
package com.zenbetra.taste.app.user.invite;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDMyInvite;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class InviteActivity extends TBaseActivity {
    @AutoInjector.ViewInject(R.id.invite_desc)
    private TextView inviteDesc;
    @AutoInjector.ViewInject(R.id.person_number)
    private TextView personNumber;
    @AutoInjector.ViewInject(R.id.invite_code)
    private TextView inviteCode;
    @AutoInjector.ViewInject(R.id.invite_hint)
    private TextView inviteHint;
    /**
     * Null until the invite request succeeds with data; a response without data leaves it null and
     * leaves the count and code views unwritten.
     */
    HDMyInvite myInvite = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_invite);
        setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
        setCustomTitleBackgroundColor(getColour(R.color.black));
        setCustomTitleText(R.string.invite);
        // Both messages come from ConfigManager under fixed keys and are rendered as HTML, so
        // markup in the configured text shows as styled text rather than raw tags.
        String htmlAbove = ConfigManager.get().get("MSG_INVITE_CODE_ABOVE");
        inviteHint.setText(Html.fromHtml(htmlAbove));
        String htmlUnder = ConfigManager.get().get("MSG_INVITE_CODE_UNDER");
        inviteDesc.setText(Html.fromHtml(htmlUnder));
        // The anonymous TypeToken subclass keeps the generic argument HDData<HDMyInvite> that
        // erasure would otherwise drop, so Gson can build the nested invite object.
        Type classType = new TypeToken<HDData<HDMyInvite>>() {
        }.getType();
        String url = UrlManager.getMyInviteUrl();
        new SimpleRequest<HDData<HDMyInvite>>(classType,
                Request.Method.GET, url) {

            @Override
            public void onSuccess(HDData<HDMyInvite> resp) {
                if (resp.getData() != null) {
                    myInvite = resp.getData();
                    personNumber.setText(String.valueOf(myInvite.getTotalCount()));
                    inviteCode.setText(myInvite.getInviteCode());
                }
            }
        };
    }

    @AutoInjector.ListenerInject(R.id.more)
    private void clickOnTop() {
        // Opens the invitee list whether or not the invite data has loaded.
        TActivityNavigation.startInviteListActivity(this);
    }

    @AutoInjector.ListenerInject(R.id.invite_friends)
    private void clickOnInviteFriends() {
        // The invite data may not have been loaded yet
        if (myInvite == null) {
            return;
        }
        // The share page is built from the invite code alone.
        TShareWebPage shareWebPage = new TShareWebPage(myInvite.getInviteCode());
        ViewDisplayUtils.showShareWebPageDialog(this, shareWebPage);
    }
}
