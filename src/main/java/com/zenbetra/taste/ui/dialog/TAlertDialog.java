/*
 * Builds a themed dialog whose layout is picked in onCreate from a TAlertParams value: a plain
 * alert, a vertical menu, a three-column bottom sheet, or one of two image-headed variants.
 * Callers fill the params through the nested Builder, whose create() makes the dialog and hands it
 * the params. onCreate then switches on the type, sets that layout, looks up its views into the
 * shared fields, and replays the stored title, message, icon and buttons through the overridden
 * setters. Those setters write straight to the looked-up views, so they only work after onCreate
 * has bound them. Each button and menu item runs its listener, if it has one, and then dismisses
 * the dialog.
 */
package com.zenbetra.taste.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.view.TImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.util.List;

public class TAlertDialog extends AlertDialog {
	
	ImageView mIcon;
	
	TextView mText1, mText2;
	
	Button mButton1, mButton2, mButton3;
	
	/**
	 * Set by setParams before the dialog is shown. onCreate reads it without a null check.
	 */
	TAlertParams mParams;
	
	/**
	 * Drawee view used only by the welfare and location layouts; the alert layout uses mIcon
	 * instead.
	 */
	TImageView image;

	/**
	 * Built from this context's resources. Its $50 and $1 fields are cast to int and used as the
	 * menu row height and the divider height.
	 */
	CommonDip mDip;
	
	protected TAlertDialog(Context context) {
		super(context);
		this.mDip = new CommonDip(context.getResources());
	}
	
	protected TAlertDialog(Context context, int theme) {
		super(context, theme);
		this.mDip = new CommonDip(context.getResources());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ALERT and any unmatched type share the default branch, so params whose type is left at
		// its ALERT default get the standard layout.
		switch(this.mParams.type){
  		case MENU: 
  			setMenuDialogContent();
  			break;
  		case BOTTOM:
  			setBottomDialogContent();
  			break;
  		case WELFARE:
  			setWelfareDialogContent();
  			break;
  		case LOCATION:
  			setLocationDialogContent();
  			break;
  		case ALERT:
  		default:
  			setAlertDialogContent();
  			break;
  		}
	}
	
	private void setMenuDialogContent(){
		 
		this.setContentView(R.layout.app_main_diaolog_menu);
		
    	// Rows are added in list order, so the index passed to getTextView, and later to the item
    	// listener, is the item's position in mList.
    	LinearLayout content = (LinearLayout)findViewById(R.id.menu_dialog_layout);
        List<TAlertParams.MenuItem> itemList = this.mParams.mList;
        if(itemList!=null){
        	for(int i=0;i<itemList.size();i++){
        		TAlertParams.MenuItem item = itemList.get(i);
        		TextView textItem = getTextView(item, i);
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)this.mDip.$50);
        		content.addView(textItem, params);
        				
        		// divider between items, not after the last one
        		if(i != itemList.size()-1){
        			View lineView = new View(this.getContext());
        			lineView.setBackgroundColor(this.getContext().getResources().getColor(R.color.app_dividing_line));
        			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)this.mDip.$1);
        			content.addView(lineView, params);
        		}
        	}
        }
		
	}
	
	private void setBottomDialogContent(){
		this.setContentView(R.layout.app_main_dialog_bottom);
		
		final GridLayout content = (GridLayout)findViewById(R.id.menu_dialog_layout);
		View v = findViewById(R.id.cancel);
		v.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				 dismiss();
			}
		});
		// Setting gravity BOTTOM and width -1 (MATCH_PARENT) on the window attributes docks the
		// dialog to the bottom of the screen at full width.
		final WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();  
        localLayoutParams.gravity = Gravity.BOTTOM;  
        localLayoutParams.width = -1;
       
        List<TAlertParams.MenuItem> itemList = this.mParams.mList;
        if(itemList!=null){
        	for(int i=0;i<itemList.size();i++){
        		TAlertParams.MenuItem item = itemList.get(i);
        		TextView textItem = getTextView(item, i);
        		// Padding is 5 dp converted to pixels: at density 2.0 that is 10 px on every side.
        		int padding = (int) (5 * this.getContext().getResources().getDisplayMetrics().density);
        		textItem.setPadding(padding, padding, padding, padding);
        		// three equally weighted columns
        		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        		// Width 0 with a column weight of 1.0 makes the grid split the width equally among
        		// the columns instead of sizing each column to its text. i%3 cycles the column
        		// index, so five items go to columns 0, 1, 2, 0, 1, and the fourth item starts a
        		// new row.
        		params.width = 0;
        		GridLayout.Spec columnSpec = GridLayout.spec(i%3, 1.0f);
        		params.columnSpec = columnSpec;
        		content.addView(textItem, params);
        	}
        }
        
	}
	
	private void setWelfareDialogContent(){
		 
		this.setContentView(R.layout.app_main_dialog_welfare);
		// Touches outside the window don't dismiss it, so the close view and the positive button
		// handle closing.
		this.setCanceledOnTouchOutside(false);
		image = (TImageView)findViewById(R.id.dialog_icon);
		GenericDraweeHierarchy h = image.getHierarchy();
		// Clearing the placeholder keeps the image area blank until the picture service fills it.
		h.setPlaceholderImage(null);
		image.setHierarchy(h);
		mText1 = (TextView)findViewById(R.id.dialog_text1);
		mText2 = (TextView)findViewById(R.id.dialog_text2);
		mButton3 = (Button)findViewById(R.id.button3);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TAlertDialog.this.dismiss();
			}
		});
		
		if(this.mParams.mIconId != 0){
			String url = "res://com.zenbetra.taste/" + this.mParams.mIconId;
			setIcon(url, 1.5294118f);
		}
		if(!TextUtils.isEmpty(this.mParams.mTitle)){
			setTitle(this.mParams.mTitle);
		}
		if(!TextUtils.isEmpty(this.mParams.mMessage)){
			setMessage(this.mParams.mMessage);
		}
		// Only the positive button is wired here, because this layout binds mButton3 but never
		// mButton1 or mButton2.
		if(!TextUtils.isEmpty(this.mParams.mButton3)){
			setButton(DialogInterface.BUTTON_POSITIVE, this.mParams.mButton3, this.mParams.mListener3);
		}
	}
	
	private void setLocationDialogContent(){
 
		 
		// Uses the same view setup as the welfare layout, but the icon, title and message are
		// fixed. The title joins two string pieces around the app name, and the message comes from
		// ConfigManager under the MSG_ALLOC_GPS_GETLOCATION_DETAIL key. Params only supply the
		// positive button.
		this.setContentView(R.layout.app_main_dialog_loading);
		this.setCanceledOnTouchOutside(false);
		image = (TImageView)findViewById(R.id.dialog_icon);
		GenericDraweeHierarchy h = image.getHierarchy();
		h.setPlaceholderImage(null);
		image.setHierarchy(h);
		mText1 = (TextView)findViewById(R.id.dialog_text1);
		mText2 = (TextView)findViewById(R.id.dialog_text2);
		mButton3 = (Button)findViewById(R.id.button3);
		
		String url = "res://com.zenbetra.taste/2130837610";
		setIcon(url, 1.244898f);
		setTitle("\u5141\u8bb8" + this.getContext().getString(R.string.app_name) + "\u83b7\u53d6\u4f4d\u7f6e");
		setMessage(ConfigManager.get().get("MSG_ALLOC_GPS_GETLOCATION_DETAIL"));
		if(!TextUtils.isEmpty(this.mParams.mButton3)){
			setButton(DialogInterface.BUTTON_POSITIVE, this.mParams.mButton3, this.mParams.mListener3);
		}
	}
	
	/**
	 * Builds one clickable row for a menu item. which is the item's index and is what the item
	 * listener receives as its second argument.
	 */
	private TextView getTextView(final TAlertParams.MenuItem item, final int which) {
		TextView textItem = new TextView(this.getContext());
		
        TypedValue outValue = new TypedValue();
        // Resolving selectableItemBackground from the theme gives the row the platform's
        // pressed-state feedback.
        this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textItem.setBackgroundResource(outValue.resourceId);
        // A textColor of 0 means unset and falls back to app_font_color2, so a fully transparent
        // color (also 0) can't be chosen.
        if(item.textColor == 0){
        	textItem.setTextColor(this.getContext().getResources().getColor(R.color.app_font_color2));
        }else{
        	textItem.setTextColor(item.textColor);
        }
		textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textItem.setGravity(Gravity.CENTER);
		textItem.setText(item.name);
		textItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.listener!=null){
					item.listener.onClick(TAlertDialog.this, which);
				}
				// Dismiss runs after the listener whether or not one was given, so each tap closes
				// the menu.
				dismiss();
			}
		});
		
		// A drawable id left at 0 shows nothing on that side; the three-argument MenuItem
		// constructor sets only the top one.
		textItem.setCompoundDrawablesWithIntrinsicBounds(item.leftDrawable, item.topDrawable, item.rightDrawable, item.bottomDrawable); 
        // This is 10 dp in pixels, for example 30 px at density 3.0.
        int drawablePadding = (int) (10 * this.getContext().getResources().getDisplayMetrics().density);  
        
        textItem.setCompoundDrawablePadding(drawablePadding);  
        
        return textItem;
	}
	
	private void setAlertDialogContent(){
		 
		// Each optional part is applied only if it is set, so the views for an unset title,
		// message, icon or button keep whatever visibility the layout gives them.
		this.setContentView(R.layout.app_main_diaolog);
		
		mIcon = (ImageView)findViewById(R.id.dialog_icon);
		mText1 = (TextView)findViewById(R.id.dialog_text1);
		mText2 = (TextView)findViewById(R.id.dialog_text2);
		mButton1 = (Button)findViewById(android.R.id.button1);
		mButton2 = (Button)findViewById(android.R.id.button2);
		mButton3 = (Button)findViewById(android.R.id.button3);
		
		if(this.mParams.mIconId != 0){
			this.setIcon(this.mParams.mIconId);
		}
		if(!TextUtils.isEmpty(this.mParams.mTitle)){
			this.setTitle(this.mParams.mTitle);
		}
		if(!TextUtils.isEmpty(this.mParams.mMessage)){
			this.setMessage(this.mParams.mMessage);
		}
		if(!TextUtils.isEmpty(this.mParams.mButton1)){
			this.setButton(DialogInterface.BUTTON_NEGATIVE, this.mParams.mButton1, this.mParams.mListener1);
		}
		if(!TextUtils.isEmpty(this.mParams.mButton2)){
			this.setButton(DialogInterface.BUTTON_NEUTRAL, this.mParams.mButton2, this.mParams.mListener2);
		}
		if(!TextUtils.isEmpty(this.mParams.mButton3)){
			this.setButton(DialogInterface.BUTTON_POSITIVE, this.mParams.mButton3, this.mParams.mListener3);
		}
    }
	
	/**
	 * Must be called before show(), because onCreate dereferences mParams. Builder.create does
	 * this.
	 */
	public void setParams(TAlertParams params){
		this.mParams = params;
	}
	
	/**
	 * Overrides the platform title so that it writes into mText1 and makes it visible. mText1
	 * stays null until the alert, welfare or location branch of onCreate binds it.
	 */
	@Override
	public void setTitle(CharSequence title){
		mText1.setVisibility(View.VISIBLE);
		mText1.setText(title);
	}
	
	@Override
	public void setMessage(CharSequence message){
		mText2.setVisibility(View.VISIBLE);
		mText2.setText(message);
	}
	
	@Override
	public void setIcon(int resId){
		mIcon.setVisibility(View.VISIBLE);
		mIcon.setImageResource(resId);
	}
	
	/**
	 * Hands the URL to the application picture service to display in image. The aspect ratio sets
	 * the view's height from its width.
	 */
	public void  setIcon(String url, float aspect){
		image.setVisibility(View.VISIBLE);
		image.setAspectRatio(aspect);
		TApplication.getPictureService().displayImage(url, image);
	}
	
	/**
	 * Maps the platform button constants onto this layout's buttons: NEGATIVE to mButton1, NEUTRAL
	 * to mButton2 and POSITIVE to mButton3. Each click calls the listener with the same constant
	 * and then dismisses; any other constant throws IllegalArgumentException.
	 */
	@Override
	public void setButton(int whichButton, CharSequence text, final DialogInterface.OnClickListener listener){
		switch(whichButton){
			case DialogInterface.BUTTON_POSITIVE:
				mButton3.setText(text);
				mButton3.setVisibility(View.VISIBLE);
				mButton3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onClick(TAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
						TAlertDialog.this.dismiss();
					}
				});
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				mButton1.setText(text);
				mButton1.setVisibility(View.VISIBLE);
				mButton1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onClick(TAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
						}
						TAlertDialog.this.dismiss();
					}
				});
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				mButton2.setText(text);
				mButton2.setVisibility(View.VISIBLE);
				mButton2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onClick(TAlertDialog.this, DialogInterface.BUTTON_NEUTRAL);
						}
						TAlertDialog.this.dismiss();
					}
				});
				break;
			default:
				throw new IllegalArgumentException("Button does not exist");
		}
	}
	
	/**
	 * Collects settings into one TAlertParams. Every setter returns the builder for chaining, and
	 * the int overloads resolve text through the builder's context at call time.
	 */
	public static class Builder {
		TAlertParams params;
		Context mContext;
		
		public Builder(Context context){
			this.params = new TAlertParams();
			this.mContext = context;
		}
		
		/**
		 * create() treats a theme of 0 as no theme.
		 */
		public Builder(Context context, int theme){
			this.params = new TAlertParams();
			this.mContext = context;
			this.params.mTheme = theme;
		}
		
		public Builder setType(TAlertParams.TDialogType type){
			this.params.type = type;
			return this;
		}
		
		public Builder setIcon(int iconId){
			this.params.mIconId = iconId;
			return this;
		}
		
		public Builder setTitle(CharSequence title){
			this.params.mTitle = title;
			return this;
		}
		
		public Builder setTitle(int titleId){
			this.params.mTitle = this.mContext.getText(titleId);
			return this;
		}
		
		public Builder setMessage(CharSequence message){
			this.params.mMessage = message;
			return this;
		}
		
		public Builder setMessage(int messageId){
			this.params.mMessage = this.mContext.getText(messageId);
			return this;
		}
		
		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener){
			this.params.mButton1 = text;
			this.params.mListener1 = listener;
			return this;
		}
		
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener){
			this.params.mButton1 = this.mContext.getText(textId);
			this.params.mListener1 = listener;
			return this;
		}
		
		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener){
			this.params.mButton2 = text;
			this.params.mListener2 = listener;
			return this;
		}
		
		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener){
			this.params.mButton2 = this.mContext.getText(textId);
			this.params.mListener2 = listener;
			return this;
		}
		
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener){
			this.params.mButton3 = text;
			this.params.mListener3 = listener;
			return this;
		}
		
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener){
			this.params.mButton3 = this.mContext.getText(textId);
			this.params.mListener3 = listener;
			return this;
		}
		
		/**
		 * Items are appended, so their order here is their order on screen and the index given to
		 * their listeners.
		 */
		public Builder addMenuItem(TAlertParams.MenuItem item){
			this.params.mList.add(item);
			return this;
		}
		
		/**
		 * A nonzero mTheme picks the themed constructor; otherwise the default theme is used. The
		 * dialog holds this builder's params object itself, so later builder calls still change it
		 * until onCreate reads it.
		 */
		public TAlertDialog create(){
			TAlertDialog dialog;
			if(this.params.mTheme!=0){
				dialog = new TAlertDialog(mContext, this.params.mTheme);
			}else{
				dialog = new TAlertDialog(mContext);
			}
			dialog.setParams(this.params);
			return dialog;
		}
		
		/**
		 * Showing the dialog triggers onCreate, which builds the layout from the params.
		 */
		public TAlertDialog show() {
			final TAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
	
}
