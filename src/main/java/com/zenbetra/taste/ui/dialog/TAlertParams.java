/*
 * Holds everything TAlertDialog needs to build itself: the layout type, theme, icon, texts, up to
 * three buttons with their listeners, and the menu items. The builder fills it and the dialog
 * reads it in onCreate; zero ids and empty texts count as not set.
 */
package com.zenbetra.taste.ui.dialog;

import android.content.DialogInterface;

import com.zenbetra.taste.app.TApplication;

import java.util.ArrayList;
import java.util.List;

public class TAlertParams {
	
	public enum TDialogType{
    	ALERT, MENU, BOTTOM, WELFARE, LOCATION
    };
    
    /**
     * One row of a menu or bottom dialog. The label string is resolved through the application
     * context when the item is constructed.
     */
    public static class MenuItem{
    	CharSequence name; 
    	DialogInterface.OnClickListener listener;
    	int leftDrawable;
    	int topDrawable;
    	int rightDrawable;
    	int bottomDrawable;
    	int textColor = 0;
    	
		public MenuItem(int lableId,  
				DialogInterface.OnClickListener listener) {
			this.name = TApplication.getContext().getResources().getString(lableId);;
			this.listener = listener;
		}
		
		public MenuItem(int lableId, int drawableId,  
				DialogInterface.OnClickListener listener) {
			this.topDrawable = drawableId;
			this.name = TApplication.getContext().getResources().getString(lableId);
			this.listener = listener;
		}
    }

	TDialogType type = TDialogType.ALERT;
	int mTheme = 0;
    int mIconId = 0;
    CharSequence mTitle;
    CharSequence mMessage;
    /**
     * mButton1, mButton2 and mButton3 hold the negative, neutral and positive labels, paired with
     * mListener1 to mListener3.
     */
    CharSequence mButton1;
    CharSequence mButton2;
    CharSequence mButton3;
    DialogInterface.OnClickListener mListener1;
    DialogInterface.OnClickListener mListener2;
    DialogInterface.OnClickListener mListener3;
    
    /**
     * Starts empty rather than null, so builder-made params always pass the dialog's null check.
     */
    List<MenuItem> mList = new ArrayList<MenuItem>();
    
}
