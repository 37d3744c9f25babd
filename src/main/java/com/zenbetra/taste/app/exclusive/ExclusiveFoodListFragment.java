/*
 * Lists food goods, narrowed by a tag chosen in the tag grid of ExclusiveFragment. While attached,
 * the fragment listens on the application event bus. An ExclusiveTagChange with key "1" sets tagID
 * and calls refresh(). getGoodsUrl reads tagID on every call.
 */
package com.zenbetra.taste.app.exclusive;

import android.app.Activity;
import android.text.TextUtils;

import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.exclusive.base.ExclusiveListBaseFragment;
import com.zenbetra.taste.app.model.GoodsTag;
import com.zenbetra.taste.components.event.ExclusiveTagChange;

/**
 * 美食 列表
 */
public class ExclusiveFoodListFragment extends ExclusiveListBaseFragment {

    /**
     * Null means no tag filter. It changes only through onEventMainThread.
     */
    String tagID = null;

    @Override
    public String getGoodsUrl(int page) {
        return UrlManager.getGoodsFoodListUrl(page,tagID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach limits event delivery to the attached
        // period.
        TApplication.getEventBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TApplication.getEventBus().unregister(this);
    }


    public void onEventMainThread(ExclusiveTagChange event) {
        //第一个tab,那么就选择"美食"标签
        if(TextUtils.equals("1",event.getKey())){
            //全部，设置tag就为null
            GoodsTag goodsTag = event.getGoodsTag();
            // The "all" tag clears the filter rather than sending its id.
            if(goodsTag.isAll()){
                tagID=null;
            }else{
                tagID=goodsTag.getId();
            }
            refresh();
        }
    }
}
