/*
 * Turns an article detail response into a flat list of typed rows for a RecyclerView and draws
 * each row with its own view holder. loadArticleDetail rebuilds the rows from scratch: banner,
 * title, author, coupon packet, paragraphs, and then either a comment-count row or an end row. The
 * comment methods then add comment rows after those article rows. The list, contentSize and
 * replyPage are shared by the builders, the comment methods and the inner view holders, which read
 * their row back with list.get(position) and cast it to the class they expect. Many layout choices
 * branch on whether this instance is a SpecialArticleAdapter and on the article type ("normal" or
 * "anonymous").
 */
package com.zenbetra.taste.app.recommend.detail.adapter.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.recommend.detail.adapter.SpecialArticleAdapter;
import com.zenbetra.taste.components.event.CommentCountChange;
import com.zenbetra.taste.components.event.CommentReply;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArea;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDArticleContent;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDArticleSubContent;
import com.zenbetra.taste.components.rpc.http.model.HDCouponPacket;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsDetails;
import com.zenbetra.taste.components.rpc.http.model.HDReply;
import com.zenbetra.taste.components.rpc.http.model.HDReplyPage;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.DateUtils;
import com.zenbetra.taste.util.PicInfo;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SpecialBaseAdapter extends RecyclerView.Adapter<TViewHolder> {

	/**
	 * Row models in display order, where each index is the adapter position. Each holder casts the
	 * entry at its position, so a row's model class must match the view type it reports.
	 */
	protected List<BaseItemData> list = new ArrayList<>();
	/**
	 * Number of article rows built by the last loadArticleDetail; rows at and after this index are
	 * comments. For "normal" articles the row at contentSize - 1 is the comment-count row, which
	 * updateCommentCount relies on.
	 */
	private int contentSize = 0;
	/**
	 * Set when the first exclusive tag row is added and never cleared, even when loadArticleDetail
	 * reloads, so at most one such tag is added over the adapter's lifetime.
	 */
	boolean addedExclusiveTag = false;
	/**
	 * Accumulated comment state: paging cursor, more flag, replies, and lookup maps of users and
	 * referenced replies that comment holders read while binding.
	 */
	public HDReplyPage replyPage = HDReplyPage.empty();

	protected HDArticleDetails mArticleDetails;

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected PictureService mPictureService;
	protected CommonDip mDip;

	/**
	 * The inflater, picture service and dip helper are cached here for all holders. The coupon
	 * click later casts this context to Activity, so it must be one.
	 */
	public SpecialBaseAdapter(Context context) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		mPictureService = TApplication.getPictureService();
		mDip = new CommonDip(mContext.getResources());
	}

	/**
	 * A null argument is ignored and the current rows stay. Otherwise old rows are removed and
	 * announced before new ones are built, so the RecyclerView never sees stale positions.
	 */
	public void loadArticleDetail(HDArticleDetails articleDetails) {
		if (null != articleDetails) {
			if (this.list.size() > 0) {
				this.contentSize = 0;
				int itemCount = this.list.size();
				this.list.clear();
				notifyItemRangeRemoved(0, itemCount);
			}
			this.mArticleDetails = articleDetails;
			HDArticle mArticle = articleDetails.getArticle();
			HDUser user = articleDetails.getUser();
			HDCouponPacket couponPacket = articleDetails.getArticleCoupons();
			List<HDArticleContent> content = articleDetails.getContents();

			// A banner row is added only for a non-empty URL. A title row is added when either the
			// title or the description is non-empty, so a description alone still yields a title
			// row.
			if (null != mArticle) {
				String imgURL = mArticle.getBanner();
				if (null != imgURL && !TextUtils.isEmpty(imgURL)) {
					HeaderImage item = new HeaderImage();
					item.imgUrl = imgURL;
					list.add(item);
				}
				String title = mArticle.getTitle();
				String desc = mArticle.getDescrip();
				if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
					Title itemTitle = new Title();
					itemTitle.title = title;
					itemTitle.desc = desc;
					list.add(itemTitle);
				}
			}

			if (null != user) {
				User itemUser = new User();
				itemUser.user = user;
				list.add(itemUser);
			}
			
			if (null != couponPacket) {
				CouponPacket itemCouponPacket = new CouponPacket();
				itemCouponPacket.couponPacket = couponPacket;
				list.add(itemCouponPacket);
			}
			
			loadAllParagraphs(content);
			
			// A trailing tenant row gets a divider below it.
			if (list.get(list.size() - 1) instanceof Tenant) {
				Dividing item = new Dividing();
				list.add(item);
			}
			
			String type = null != mArticle ? mArticle.getType() : null;
			// For "normal" articles a trailing divider is dropped unless the row before it is a
			// tenant. For example, [..., ContentText, Dividing] loses the divider, while [...,
			// Tenant, Dividing] keeps it.
			if (TextUtils.equals(type, "normal")) {
				if (list.size() > 0 && list.get(list.size() - 1) instanceof Dividing && (list.size() <=2 || !(list.get(list.size() - 2) instanceof Tenant))) {
					list.remove(list.size() - 1);	
				}
				
				// Seeds the paging cursor with the reply counter; appendComments overwrites it
				// with each page's idx.
				replyPage.idx = articleDetails.getCounter().getReply();
				CommentCount commentCount = new CommentCount();
				list.add(commentCount);
			} else {
				if (!(list.get(list.size() - 1) instanceof Dividing)) {
					Dividing item = new Dividing();
					item.paddingBottom = 10;
					list.add(item);	
				}
				End end = new End();
				list.add(end);
			}
			// From here on, contentSize separates article rows from comment rows;
			// insertFirstComment inserts at this index.
			this.contentSize = list.size();
			this.notifyItemRangeInserted(0, this.contentSize);
		}
	}

	/**
	 * Decides where dividers go between paragraphs. Before the first paragraph a divider appears
	 * only when the previous row is the coupon packet. Before later paragraphs,
	 * non-SpecialArticleAdapter subclasses always add one. SpecialArticleAdapter adds one only
	 * when the paragraph has a title and its first sub-content is not an image.
	 */
	private void loadAllParagraphs(List<HDArticleContent> content) {
		if (null != content && !content.isEmpty()) {
			// Despite its name, this is false while the first paragraph is handled and true for
			// every paragraph after it.
			boolean first = false;
			for (HDArticleContent articleContent : content) {
				String pTitle = articleContent.getTitle();
				List<HDArticleSubContent> paragraph = articleContent
						.getContent();
				if (first == false) {
					if (list.get(list.size() - 1) instanceof CouponPacket) {
						Dividing item = new Dividing();
						list.add(item);
					}
					first = true;
				} else {
					boolean hasTitle = !TextUtils.isEmpty(pTitle);
					boolean startProfileImage = false;
					if(null != paragraph && !paragraph.isEmpty() && TextUtils.equals(paragraph.get(0).type, "img")){
						startProfileImage = true;
					}
					if (!(this instanceof SpecialArticleAdapter)
							|| (hasTitle && !startProfileImage)) {
						Dividing item = new Dividing();
						list.add(item);
					}
					
				}

				if (!TextUtils.isEmpty(pTitle)) {
					ParagraphTitle item = new ParagraphTitle();
					item.paragraphTitle = pTitle;
					list.add(item);
				}

				loadParagraph(paragraph);
			}
		}
	}

	/**
	 * Each sub-content becomes a row according to its type string, and unrecognised types add
	 * nothing. hasTenant starts false for every paragraph, so goods are shown as summaries only
	 * after a tenant in the same paragraph.
	 */
	private void loadParagraph(List<HDArticleSubContent> paragraph) {
		if (null != paragraph && !paragraph.isEmpty()) {
			boolean hasTenant = false;
			for (int i = 0; i < paragraph.size(); i++) {
				HDArticleSubContent subContent = paragraph.get(i);

				if (TextUtils.equals(subContent.type, "text")) {
					addContentText(subContent.value);
				} else if (TextUtils.equals(subContent.type, "img")) {
					addContentImage(subContent);
				} else if (TextUtils.equals(subContent.type, "tenant")) {
					hasTenant = true;	
					if (this instanceof SpecialArticleAdapter && list.size() > 0 && !(list.get(list.size() - 1) instanceof Dividing)) {
						Dividing item = new Dividing();
						list.add(item);	
					}
					
					Tenant tenantItem = new Tenant();
					tenantItem.tenant =  mArticleDetails.getTenants().get(subContent.value);
					list.add(tenantItem);
				} else if (TextUtils.equals(subContent.type, "goods")) {
					String type = mArticleDetails.getArticle().getType();
					if (TextUtils.equals(type, "normal")) {
						addGoodsCard(i, subContent);
					} else if (TextUtils.equals(type, "anonymous")) {
						if (hasTenant) {
							GoodsSummary summary = new GoodsSummary();
							summary.goods = mArticleDetails.getGoods().get(subContent.value);
							summary.name = subContent.name;
							list.add(summary);	
							// A zero-bottom-padding divider separates consecutive goods summaries,
							// and the last one gets none. For sub-contents goods, goods, text,
							// only the first summary is followed by a divider.
							if (i < paragraph.size() - 1) {
								HDArticleSubContent next = paragraph.get(i + 1);
								if (TextUtils.equals(next.type, "goods")) {
									Dividing item = new Dividing();
									item.paddingBottom = 0;
									list.add(item);
								}
							}
						} else {
							addGoodsCard(i, subContent);
						}
					}
				}
			}
		}
	}

	public void addContentImage(HDArticleSubContent subContent) {
		ContentImage item = new ContentImage();
		item.imgUrl = subContent.value;
		list.add(item);
	}

	/**
	 * In SpecialArticleAdapter, a divider sitting right after a text row is removed so the new
	 * text directly follows it. This reads the last two rows; with fewer than two rows nothing is
	 * removed.
	 */
	public void addContentText(String contentText) {
		// Only SpecialArticleAdapter does this removal; other subclasses keep every divider.
		if(this instanceof SpecialArticleAdapter && list.size() >= 2 && (list.get(list.size() - 2) instanceof ContentText) && (list.get(list.size() - 1) instanceof Dividing)) {
			list.remove(list.size() - 1);	
		}
		ContentText item = new ContentText();
		item.contentText = contentText;
		list.add(item);
	}

	/**
	 * i is the index inside the paragraph. A card starts a new goods run when it is the
	 * paragraph's first sub-content or the previous row is not a Goods card. Only the first run
	 * overall in SpecialArticleAdapter gets the exclusive tag row.
	 */
	private void addGoodsCard(int i, HDArticleSubContent subContent) {
		boolean isFirstGoods = i == 0
				|| !(list.get(list.size() - 1) instanceof Goods);
		if (isFirstGoods) {
			if (!addedExclusiveTag && this instanceof SpecialArticleAdapter) {
				ExclusiveTag item = new ExclusiveTag();
				list.add(item);
				addedExclusiveTag = true;
			}
		}
		// Goods are looked up by the sub-content value and the area by the goods' area ID. The
		// goods holder hides the location line when the area is null.
		HDGoods goods = mArticleDetails.getGoods().get(subContent.value);
		HDArea area = mArticleDetails.getAreas().get(goods.getAreaID());
		addGoodsCard(goods, area);
	}

	public void addGoodsCard(HDGoods goods, HDArea area) {
		Goods item = new Goods();
		item.goods = goods;
		item.area = area;
		list.add(item);
	}

	/**
	 * An empty page only logs and changes nothing. Otherwise the page is merged into replyPage
	 * before the content check, so with no article rows the reply data is kept but no rows are
	 * added.
	 */
	public void appendComments(HDReplyPage page) {
		if (null == page.getList() || page.getList().isEmpty()) {
			Log.e("SpecialBaseAdapter", "appendComments error! page no data");
			return;
		}
		
		this.replyPage.idx = page.idx;
		this.replyPage.more = page.more;
		
		this.replyPage.getList().addAll(page.getList());
		if (null != page.getUsers()) {
			this.replyPage.getUsers().putAll(page.getUsers());
		}
		if (null != page.getRefers()) {
			this.replyPage.getRefers().putAll(page.getRefers());
		}
		
		if (this.list.size() == 0) {
			Log.e("SpecialBaseAdapter", "appendComments error! content isEmpty");
			return;
		}
		
		int start = this.list.size();
		
		// The first page after the article rows is set off by a divider. Later pages continue
		// straight after the last CommentItem.
		if (!(this.list.get(this.list.size() - 1) instanceof CommentItem)) {
			Dividing divider = new Dividing();
			this.list.add(divider);
		}
		
		for (HDReply reply : page.getList()) {
			CommentItem item = new CommentItem();
			item.reply = reply;

			String uId = reply.getUserID();
			// Takes the author from this page's users map; the comment holder dereferences it when
			// binding.
			item.user = null != page.getUsers() ? page.getUsers().get(uId) : null;

			this.list.add(item);
		}
		
		// NoMore is added only when the server reports no further pages and more than 10 replies
		// have accumulated. For example, pages of 10 and 5 with more=false give 15 and add NoMore,
		// while a single page of 8 does not.
		if (!page.more && this.replyPage.getList().size() > 10) {
			NoMore noMore = new NoMore();
			this.list.add(noMore);
		}
		
		// Only the rows added by this call are announced, starting at the old list end.
		int itemCount = this.list.size() - start;
		notifyItemRangeInserted(start, itemCount);
	}

	/**
	 * Rebinds the row at contentSize - 1, which in normal articles is the comment-count row. That
	 * holder re-reads the live counter, so the new value appears.
	 */
	public void updateCommentCount() {
		notifyItemChanged(contentSize - 1);
	}

	/**
	 * Places the current user's new comment at contentSize: right after the article rows and ahead
	 * of any comment rows appendComments added. The author and the optional referenced reply are
	 * registered in replyPage first, so the holder can resolve the "reply to" name when binding.
	 */
	public void insertFirstComment(HDReply reply, HDReply refer) {
		updateCommentCount();
		
		// insert new comment to list
		CommentItem item = new CommentItem();
		item.reply = reply;
		item.user = TApplication.getMyInfo().getUser();
		
		// The users map is created on demand when replyPage has none.
		if (null == this.replyPage.getUsers()) {
			this.replyPage.setUsers(new HashMap<String, HDUser>());
		}
		this.replyPage.getUsers().put(item.user.getId(), item.user);
		
		if (null != refer) {
			this.replyPage.getRefers().put(refer.getId(), refer);
		}
		
		list.add(contentSize, item);
		this.notifyItemInserted(contentSize);
	}

	@Override
	public int getItemCount() {
		return this.list.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the VIEW_TYPE ordinal, and onCreateViewHolder maps it back with
		// fromOrdinal.
		return this.list.get(position).getViewType().ordinal();
	}

	@Override
	public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TViewHolder item = null;
		// Each type inflates its own layout without a parent and wraps it in the matching holder.
		switch (VIEW_TYPE.fromOrdinal(viewType)) {
		case TITLE: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_title, null);
			item = new CommonTitleViewHolder(contentView);
			break;
		}
		case USER: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_user, null);
			item = new CommonUserViewHolder(contentView);
			break;
		}
		case COUPON_PACKET: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_coupon_packet, null);
			item = new CommonCouponPacketViewHolder(contentView);
			break;
		}
		case PARAGRAPH_TITLE: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_paragraph_title, null);
			item = new CommonParagraphTitleViewHolder(contentView);
			break;
		}
		case CONTENT_TEXT: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_content_text, null);
			item = new CommonContentTextViewHolder(contentView);
			break;

		}
		case CONTENT_IMAGE: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_content_image, null);
			item = new CommonContentImageViewHolder(contentView);
			break;
		}
		case GOODS: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_goods, null);
			item = new CommonGoodsViewHolder(contentView);
			break;
		}
		case DIVIDING: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_dividing, null);
			item = new CommonDividingViewHolder(contentView);
			break;
		}
		case ENDING: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_ending, null);
			item = new CommonEndViewHolder(contentView);
			break;
		}
		case EXCLUSIVE_TAG: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_exclusive_tag, null);
			item = new CommonExclusiveTagViewHolder(contentView);
			break;
		}
		case COMMENT_COUNT: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_comment_count, null);
			item = new CommonCommentCountViewHolder(contentView);
			break;
		}
		case COMMENT_ITEM: {
			View contentView = mInflater.inflate(
					R.layout.list_item_special_common_comment, null);
			item = new CommonCommentItemViewHolder(contentView);
			break;
		}
		case NO_MORE: {
			View contentView = mInflater.inflate(
					R.layout.list_item_no_more, null);
			item = new CommonNoMoreCommentViewHolder(contentView);
			break;
		}
		}
		return item;
	}

	@Override
	public void onBindViewHolder(TViewHolder holder, int position) {
		// Holders fetch their own row from list, so only the position is passed on.
		holder.bindData(position);
	}

	protected class Title extends BaseItemData {
		String title;
		String desc;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.TITLE;
		}
	}

	protected class CommonTitleViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.title)
		private TextView title;
		@AutoInjector.ViewInject(R.id.desc)
		private TextView desc;

		public CommonTitleViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			Title item = (Title) list.get(position);
			title.setText(item.title);
			ViewDisplayUtils.renderTextOrHide(desc, item.desc);
		}
	}

	protected class User extends BaseItemData {
		HDUser user;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.USER;
		}
	}

	protected class CommonUserViewHolder extends TViewHolder implements
			View.OnClickListener {
		HDUser user;
		@AutoInjector.ViewInject(R.id.head)
		private THeadImageView head;
		@AutoInjector.ViewInject(R.id.name)
		private TextView name;
		@AutoInjector.ViewInject(R.id.tag)
		private TextView tagView;
		@AutoInjector.ViewInject(R.id.top)
		private View top;
		@AutoInjector.ViewInject(R.id.bottom)
		private View bottom;

		/**
		 * Taps on both the top and the bottom area open the author's profile.
		 */
		public CommonUserViewHolder(View contentView) {
			super(contentView);
			top.setOnClickListener(this);
			bottom.setOnClickListener(this);
		}

		@Override
		public void bindData(int position) {
			User item = (User) list.get(position);
			user = item.user;
			String imgURL = user.getHeadImgURL();
			ViewDisplayUtils.displayHeadImage(mPictureService, imgURL, head);

			name.setText(user.getNickName());
			ViewDisplayUtils.renderTextOrHide(tagView, user.getTags());
		}

		@Override
		public void onClick(View v) {
			TActivityNavigation.startUserProfileActivity(mContext, user, 0);
		}
	}

	protected class CouponPacket extends BaseItemData {
		HDCouponPacket couponPacket;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.COUPON_PACKET;
		}
	}

	protected class CommonCouponPacketViewHolder extends TViewHolder implements
			View.OnClickListener {
		HDCouponPacket couponPacket;
		int position;
		@AutoInjector.ViewInject(R.id.name)
		private TextView name;
		@AutoInjector.ViewInject(R.id.content)
		private LinearLayout content;
		@AutoInjector.ViewInject(R.id.note)
		private TextView note;
		@AutoInjector.ViewInject(R.id.get)
		private TextView get;

		public CommonCouponPacketViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			// Position is kept so the claim callback can rebind this exact row.
			this.position = position;
			CouponPacket item = (CouponPacket) list.get(position);
			couponPacket = item.couponPacket;

			String title = couponPacket.title;
			ViewDisplayUtils.renderTextOrHide(name, title);

			// The line container is emptied before refilling because holders are reused. With no
			// text lines the container is hidden.
			if (null != couponPacket.text && !couponPacket.text.isEmpty()) {
				content.setVisibility(View.VISIBLE);
				content.removeAllViews();
				for (int i = 0; i < couponPacket.text.size(); i++) {
					TextView item_text = createContentItem(
							couponPacket.text.get(i), i);
					content.addView(item_text);
				}
			} else {
				content.setVisibility(View.GONE);
			}

			String memo = couponPacket.memo;
			ViewDisplayUtils.renderTextOrHide(note, memo);

			// Claimed packets get the inverse style, a disabled button and the "已领取" label.
			// Unclaimed ones get the normal style and this holder as click listener;
			// setOnClickListener makes the view clickable again after the setClickable(false)
			// call.
			if (couponPacket.receive == HDCouponPacket.RECEIVED) {
				ColorStateList csl = mContext.getResources().getColorStateList(
						R.color.color_selector_secondary_inverse);
				get.setTextColor(csl);
				get.setBackgroundResource(R.drawable.selector_secondary_inverse_rounded_rectangle);
				get.setEnabled(false);
				get.setText("已领取");
			} else {
				ColorStateList csl = mContext.getResources().getColorStateList(
						R.color.color_selector_secondary);
				get.setTextColor(csl);
				get.setBackgroundResource(R.drawable.selector_secondary_rounded_rectangle);
				get.setClickable(false);
				get.setOnClickListener(this);
				get.setText("领取");
			}
		}
		
		/**
		 * Builds one centred 14sp line with minimum width mDip.$80. Every line after the first
		 * gets a top margin of mDip.$10 + mDip.$2.
		 */
		private TextView createContentItem(String couponNam, int index) {
			TextView textView = new TextView(mContext);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setText(couponNam);
			textView.setGravity(Gravity.CENTER);
			textView.setMinWidth((int) mDip.$80);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (index > 0) {
				lp.topMargin = (int) (mDip.$10 + mDip.$2);	
			}
			textView.setLayoutParams(lp);
			return textView;
		}
		
		@Override
		public void onClick(View v) {
			// Logged-out taps do nothing. Logged-in taps POST the article ID. On success the
			// packet is marked received and the stored position is rebound, which switches the
			// button to its claimed look.
			if (ViewDisplayUtils.isLogin(mContext)) {
				// 己登录
				String url = UrlManager.getReceiveArticleCoupon();
				Map<String, String> params = new HashMap<>();
				params.put("articleID", mArticleDetails.getArticle().getId());
				new SimpleRequest<HDData>(HDData.class, (Activity)mContext, Request.Method.POST, url, mContext.getResources().getString(R.string.loading), params) {
					@Override
					public void onSuccess(HDData resp) {
						couponPacket.receive = HDCouponPacket.RECEIVED;
						SpecialBaseAdapter.this.notifyItemChanged(position);
					}
				};
			}

		}
	}
	
	public class End extends BaseItemData {
		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.ENDING;
		}
	}
	
	public class CommonEndViewHolder extends TViewHolder {
		public CommonEndViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			
		}
	}
	
	public class NoMore extends BaseItemData {
		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.NO_MORE;
		}
	}
	
	public class More extends BaseItemData {
		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.MORE;
		}
	}

	class CommonNoMoreCommentViewHolder extends TViewHolder {
		public CommonNoMoreCommentViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
		}
	}

	public class ParagraphTitle extends BaseItemData {
		public String paragraphTitle;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.PARAGRAPH_TITLE;
		}
	}

	protected class CommonParagraphTitleViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.title)
		private TextView title;

		public CommonParagraphTitleViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			ParagraphTitle item = (ParagraphTitle) list.get(position);
			title.setText(item.paragraphTitle);
		}
	}

	public class HeaderImage extends BaseItemData {
		public String imgUrl;

		protected HeaderImage() {
		}

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.HEADER_IMAGE;
		}
	}

	protected class ContentText extends BaseItemData {
		String contentText;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.CONTENT_TEXT;
		}
	}

	protected class CommonContentTextViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.content)
		private TextView content;

		public CommonContentTextViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			ContentText item = (ContentText) list.get(position);
			if (!TextUtils.isEmpty(item.contentText)) {
				Spanned spanned = ViewDisplayUtils.htmlFont(item.contentText);
				content.setText(spanned);
			}
		}
	}

	protected class ContentImage extends BaseItemData {
		String imgUrl;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.CONTENT_IMAGE;
		}
	}

	protected class CommonContentImageViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;

		public CommonContentImageViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			ContentImage item = (ContentImage) list.get(position);

			String imgUrl = item.imgUrl;
			if (null != imgUrl) {
				String tag = null;
				// The tag comes from a URL substring, with "article" checked before "tenant". With
				// a tag and PicInfo, width is the screen width minus 2 × mDip.$15, and height is
				// width divided by the aspect ratio. For example, a 1080 px screen with mDip.$15
				// at 45 px gives width 990, and a ratio of 1.5 gives height 660.
				if (imgUrl.contains("article")) {
					tag = "article";
				} else if (imgUrl.contains("tenant")) {
					tag = "tenant";
				}
				if (!TextUtils.isEmpty(tag)) {
					PicInfo info = ViewDisplayUtils.getPicInfoFromUrl(imgUrl);
					if (info == null) {
						ViewDisplayUtils.displayImage(mPictureService, imgUrl,
								image, tag, 101);
					} else {
						int width = mContext.getResources().getDisplayMetrics().widthPixels - (int) (2 * mDip.$15);
						int height = (int) (width / info.getAspectRatio());
						ViewDisplayUtils.displayImage(mPictureService, imgUrl,
								image, tag, width, height);
					}
				} else {
					ViewDisplayUtils.displayImage(mPictureService, imgUrl, image);
				}
			}
		}
	}

	protected class Goods extends BaseItemData {
		HDGoods goods;
		HDArea area;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.GOODS;
		}
	}

	protected class ExclusiveTag extends BaseItemData {
		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.EXCLUSIVE_TAG;
		}
	}

	protected class CommonExclusiveTagViewHolder extends TViewHolder {
		public CommonExclusiveTagViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			
		}
	}

	protected class CommonGoodsViewHolder extends TViewHolder implements
			View.OnClickListener {
		HDGoods mGoods;
		HDArea mArea;
		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;
		@AutoInjector.ViewInject(R.id.title)
		private TextView title;
		@AutoInjector.ViewInject(R.id.location)
		private TextView location;
		@AutoInjector.ViewInject(R.id.desc)
		private TextView desc;
		@AutoInjector.ViewInject(R.id.discount_price)
		private TextView discountPrice;
		@AutoInjector.ViewInject(R.id.original_price)
		private TextView originalPrice;

		public CommonGoodsViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			Goods item = (Goods) list.get(position);
			mGoods = item.goods;
			mArea = item.area;
			// The whole row opens the goods detail screen, built from this row's goods and area.
			setOnClickListener(this);

			String url = mGoods.getImgURL();
			ViewDisplayUtils.displayImage(mPictureService, url, image, "goods",
					101);
			title.setText(mGoods.getTheme());
			if (null != mArea) {
				location.setVisibility(View.VISIBLE);
				location.setText(mArea.getName());
			} else {
				location.setVisibility(View.GONE);
			}

			// The description is drawn at 80% of the view's text size.
			SpannableString dSpannableString = new SpannableString(mGoods.getDescrip());
			dSpannableString.setSpan(new RelativeSizeSpan(0.8f), 0,dSpannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			desc.setText(dSpannableString);
			
			// The current price is shown with the consumer count and unit; the original price is
			// shown alone.
			SpannableString dPrice = ViewDisplayUtils.getPriceString(mGoods.getNowPrice(), mGoods.getConsumerCount(), mGoods.getConsumerUnit());
			discountPrice.setText(dPrice);
			
			SpannableString oPrice = ViewDisplayUtils.getPriceString(mGoods.getOrgPrice());
			originalPrice.setText(oPrice);
		}

		@Override
		public void onClick(View v) {
			HDGoodsDetails goods = new HDGoodsDetails();
			goods.setGoods(mGoods);
			goods.setArea(mArea);
			TActivityNavigation.startGoodsDetailActivity(mContext, goods);
		}
	}
	
	public class Tenant extends BaseItemData {
		public int paddingTop = 0;
		public boolean tenantProfile = false;
		public HDTenant tenant;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.TENANT;
		}
	}
	
	public class GoodsSummary extends BaseItemData {
		public String name;
		public HDGoods goods;

		protected GoodsSummary() {
		}

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.GOODS_SUMMARY;
		}
	}

	/**
	 * Sizes are in dp. A negative padding means the holder's default is used.
	 */
	public class Dividing extends BaseItemData {
		public int color = Color.parseColor("#dddddd");
		public int height = 1;
		public int paddingTop = -1;
		public int paddingBottom = -1;
		public int paddingLeft = -1;
		public int paddingRight = -1;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.DIVIDING;
		}
	}

	protected class CommonDividingViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.divider)
		private View divider;

		public CommonDividingViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			Dividing item = (Dividing) list.get(position);
			divider.setBackgroundColor(item.color);
			// Height is converted from dp to pixels, so the default 1 becomes 2 px at density 2.
			divider.getLayoutParams().height = (int) (item.height * mContext
					.getResources().getDisplayMetrics().density);
			View content = getContentView();

			float density = mContext.getResources().getDisplayMetrics().density;
			// Defaults are top 0, bottom mDip.$20, and left and right mDip.$15. Other values are
			// scaled by density, so paddingBottom 10 at density 3 becomes 30 px.
			int paddingTop = item.paddingTop < 0 ? 0 : (int) (item.paddingTop * density);
			int paddingBottom = item.paddingBottom < 0 ? (int) mDip.$20 : (int) (item.paddingBottom * density);
			int paddingLeft = item.paddingLeft < 0 ? (int) mDip.$15 : (int) (item.paddingLeft * density);
			int paddingRight = item.paddingRight < 0 ? (int) mDip.$15 : (int) (item.paddingRight * density);
			
			content.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	protected class CommentCount extends BaseItemData {
		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.COMMENT_COUNT;
		}
	}

	protected class CommonCommentCountViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.count)
		TextView count;

		public CommonCommentCountViewHolder(View contentView) {
			super(contentView);
		}

		@Override
		public void bindData(int position) {
			// Reads the live counter each time, so a rebind from updateCommentCount shows changes.
			// Zero shows the "暂无评论" text; any other count N shows "共N条评论".
			int replyCount = mArticleDetails.getCounter().getReply();
			if (mArticleDetails.getCounter().getReply() == 0) {
				count.setText("暂无评论");
			} else {
				count.setText("共" + replyCount + "条评论");
			}
		}
	}

	protected class CommentItem extends BaseItemData {

		HDReply reply;
		HDUser user;

		@Override
		public VIEW_TYPE getViewType() {
			return VIEW_TYPE.COMMENT_ITEM;
		}
	}

	protected class CommonCommentItemViewHolder extends TViewHolder implements
			View.OnClickListener, View.OnLongClickListener {
		CommentItem data;
		HDReply reply;
		HDUser user;
		@AutoInjector.ViewInject(R.id.head)
		private THeadImageView head;
		@AutoInjector.ViewInject(R.id.name)
		private TextView name;
		@AutoInjector.ViewInject(R.id.time)
		private TextView time;
		@AutoInjector.ViewInject(R.id.content)
		private TextView content;

		public CommonCommentItemViewHolder(View contentView) {
			super(contentView);
			// A tap on the row and a tap on the head share onClick, which tells them apart by view
			// ID.
			setOnClickListener(this);
			head.setOnClickListener(this);
		}

		@Override
		public void bindData(int position) {
			this.data = (CommentItem) list.get(position);
			this.reply = data.reply;
			this.user = data.user;

			String imgURL = user.getHeadImgURL();
			ViewDisplayUtils.displayHeadImage(mPictureService, imgURL, head);

			name.setText(user.getNickName());
			String describe = DateUtils.dateDescribe(reply.getCreateTime());
			time.setText(describe);
			// A reply to another comment is prefixed with "回复 ", the referenced author's name and
			// a full-width colon. The name is coloured from index 3, right after the
			// three-character prefix, for its own length; a name "Li" gives span 3 to 5. The
			// referenced reply and its author must both be in replyPage's maps.
			if (TextUtils.isEmpty(reply.getReplyID())) {
				content.setText(reply.getContent());
			} else {
				HDReply refer = replyPage.getRefers().get(reply.getReplyID());
				String userName = replyPage.getUsers().get(refer.getUserID())
						.getNickName();
				String format = "回复 " + userName + "：" + reply.getContent();
				SpannableString span = new SpannableString(format);
				int start = 3;
				int end = start + userName.length();
				span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_font_color_orange)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(span);
			}
			
			// Long-press delete is enabled only when del is 1. It is cleared otherwise because
			// holders are reused across rows.
			if (null != reply.getDel() && reply.getDel() == 1) {
				getContentView().setOnLongClickListener(this);
			} else {
				getContentView().setOnLongClickListener(null);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head:
				TActivityNavigation.startUserProfileActivity(mContext, user, 0);
				break;
			default:
				// A row tap posts CommentReply only for a logged-in user tapping someone else's
				// comment.
				if (ViewDisplayUtils.isLogin(mContext) && !TextUtils.equals(TApplication.getuId(), user.getId())) {
					CommentReply event = new CommentReply();
					event.reply = reply;
					event.user = user;
					TApplication.getEventBus().post(event);	
				}
				break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			TAlertDialog.Builder builder = TDialogHelper.getAlertDialogBuilder(mContext);
			builder.setMessage(R.string.confirm_delete);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					new SimpleRequest<HDData>(HDData.class, Request.Method.POST, UrlManager.getReplyDeleteUrl(reply.getId())) {
						@Override
						public void onSuccess(HDData resp) {
							// After a successful delete the counter drops by one, with a floor of
							// 0. Then the count row is refreshed and CommentCountChange is posted.
							// The row is found by identity via indexOf(data) rather than by a
							// stored position, since rows may have shifted since binding. If it is
							// no longer in the list, nothing is removed.
							int replyCount = mArticleDetails.getCounter().getReply() - 1;
							if (replyCount < 0) {
								replyCount = 0;
							}
							mArticleDetails.getCounter().setReply(replyCount);

							updateCommentCount();
							
							CommentCountChange event = new CommentCountChange();
							event.newValue = replyCount;
							TApplication.getEventBus().post(event);
							
							int index = list.indexOf(data);
							if (index >= 0) {
								list.remove(index);
								notifyItemRemoved(index);
							}
						}
					};
				}
			});
			builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
}
