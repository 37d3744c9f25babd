/*
 * Builds the title, description, link and optional thumbnail for sharing one kind of content as a
 * web page. Each constructor takes an article, play, tenant, user, goods item, invite code or
 * order. It fills in wording that is either fixed or read from ConfigManager templates, then
 * passes a relative site path to setUrl, which turns paths starting with "/" into full links.
 * Tenant and user pages also try to load a thumbnail from the picture service's cache, using a 100
 * by 100 resized image URL.
 */
package com.zenbetra.taste.app.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDOrder;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.util.ImageUtil;

import java.io.InputStream;

/**
 * 分享网页的内容。
 */
public class TShareWebPage
{

    private String title;
    private String desc;
    private String url;
    private Bitmap thumb;

    /**
     * 分享Article给别人，让别人阅读
     */
    public TShareWebPage(HDArticle article)
    {
        String title = "翻糖 | " + article.getTitle();
        String desc = "这是城里最火的周末路线，听说潮人都这么玩，约么？";
        setTitle(title);
        setDesc(desc);
        setUrl("/mob/article/view_" + article.getId());
    }

    /**
     * 分享某个play给别人，让别人查看this Play.
     */
    public TShareWebPage(HDPlayFragment playFragment)
    {
        String title = "翻糖 | " + playFragment.name;
        String desc = "这是城里最火的好去处，听说潮人都这么玩，约么？";
        setTitle(title);
        setDesc(desc);
        setUrl("/mob/ai2/view?id=" + playFragment.id);
    }

    /**
     * 分享某个Tenant给别人，让别人查看this Tenant.
     */
    public TShareWebPage(HDTenant tenant)
    {
        String title = "翻糖·好店 | " + tenant.name;
        String desc = "我在翻糖发现一家好店，推荐给你。";
        setTitle(title);
        setDesc(desc);
        // The thumbnail is optional here: with no first image, or no cached stream for the resized
        // URL, thumb stays null.
        String imgURL= tenant.getFirstImgUrl();
        if(imgURL!=null){
            // Reads the cache stream for the tenant image resized to 100 by 100 under the "tenant"
            // kind.
            InputStream is = TApplication.getPictureService().getCacheInputStream(UrlManager.resizeJPG2WEBPImageUrl(imgURL,"tenant",100, 100));
            if (null != is)
            {
                Bitmap defaultBitmap = ImageUtil.inputStreamToBitmap(is);
                setThumb(defaultBitmap);
            }
        }
        setUrl("/mob/tenant/" + tenant.id);
    }

    /**
     * 分享某个User给别人，让别人查看this User.
     */
    public TShareWebPage(HDUser user)
    {
        // Compares the user with the signed-in user id, so sharing one's own profile says "这里" and
        // sharing someone else's says "Ta".
        boolean myself = TextUtils.equals(TApplication.getuId(), user.getId());
        String title = "翻糖 | " + user.getNickName() + " 的精彩生活都在这里";
        String desc;
        String tags = user.getTags();

        // Tags, when present, prefix the fixed sentence; a null or empty tag string leaves just
        // the sentence.
        boolean hasTags = !TextUtils.isEmpty(tags);
        if (myself)
        {
            if (hasTags)
            {
                desc = tags + "，这里不错哦，介绍给你！";
            } else
            {
                desc = "这里不错哦，介绍给你！";
            }
        } else
        {
            if (hasTags)
            {
                desc = tags + "，Ta不错哦，介绍给你！";
            } else
            {
                desc = "Ta不错哦，介绍给你！";
            }
        }
        setTitle(title);
        setDesc(desc);
        setUrl("/mob/profile/view_" + user.getId());
        // The thumbnail comes from the cached head image resized to 100 by 100 under the "head"
        // kind.
        InputStream is = TApplication.getPictureService().getCacheInputStream(UrlManager.resizeJPG2WEBPImageUrl(user.getHeadImgURL(),"head",100, 100));
        Bitmap defaultBitmap = ImageUtil.inputStreamToBitmap(is);
        setThumb(defaultBitmap);
    }

    /**
     * 分享某个Goods给别人，让别人查看this Goods.
     */
    public TShareWebPage(HDGoods goods)
    {
        String title = "翻糖 | " + goods.getTitle();
        // Theme and description are joined with a full-width comma, and string concatenation
        // writes a null part as "null".
        String desc = goods.getTheme() + "，"+goods.getDescrip();
        setTitle(title);
        setDesc(desc);
        setUrl("/mob/view_" + goods.getMasterID());
    }

    /**
     * 邀请某个人使用翻糖
     */
    public TShareWebPage(String inviteCode)
    {
        // Title and description come from configuration; if a key is missing, that field stays
        // null and only the link is built from the code.
        String title = ConfigManager.get().get("SHARE_INVITE_TITLE");
        String desc = ConfigManager.get().get("SHARE_INVITE_DESC");
        if (title != null)
        {
            // replaceAll treats "#coupon_code#" as a regular expression and the invite code as a
            // replacement string, so a backslash or dollar sign in the code is interpreted rather
            // than copied.
            title = title.replaceAll("#coupon_code#", inviteCode);
        }
        if (desc != null)
        {
            desc = desc.replaceAll("#coupon_code#", inviteCode);
        }
        setTitle(title);
        setDesc(desc);
        setUrl("/mob/coupon/invite_" + inviteCode);
    }

    /**
     * 分享某个订单给别人，让别人查看this Order.
     */
    public TShareWebPage(HDOrder order)
    {
        String title = ConfigManager.get().get("SHARE_ORDER_TITLE");
        if (title != null)
        {
            // The goods name replaces the "#goods_name#" placeholder in the configured template,
            // taken literally.
            title = title.replace("#goods_name#", String.valueOf(order.getGoodsName()));
        }

        String desc = ConfigManager.get().get("SHARE_ORDER_DESC");
        if (desc != null)
        {
            // String.valueOf writes "null" into the text when the order has no goods name.
            desc = desc.replace("#goods_name#", String.valueOf(order.getGoodsName()));
        }
        setTitle(title);
        setDesc(desc);
        setUrl("/mob/coupon/order_" + order.getId());
    }

    /**
     * Leaves every field null for callers that fill it through the setters.
     */
    public TShareWebPage()
    {

    }


    public String getUrl()
    {
        return url;
    }

    /**
     * For example, "/mob/tenant/7" gets the share site prefixed, while a full URL or null is
     * stored unchanged.
     */
    public void setUrl(String url)
    {
        // relative paths are resolved against the mobile site
        if (url != null && url.startsWith("/"))
        {
            this.url = "http://m.share.example" + url;
        } else
        {
            this.url = url;
        }
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public Bitmap getThumb()
    {
        return thumb;
    }

    public void setThumb(Bitmap thumb)
    {
        this.thumb = thumb;
    }

}
