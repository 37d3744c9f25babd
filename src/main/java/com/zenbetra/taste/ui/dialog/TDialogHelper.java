/*
 * Static factories for the app's dialogs. Each TAlertDialog builder is created with AppDialogTheme
 * and preset either with the red dialog icon (the plain alert) or with a layout type, and callers
 * chain further settings before calling create() or show().
 */
package com.zenbetra.taste.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.zenbetra.taste.R;

public class TDialogHelper {
	
	public static AlertDialog getAlertDialog(Context context) {
		// Returns a platform AlertDialog, not a TAlertDialog, so none of the custom layouts apply.
		return new AlertDialog.Builder(context, R.style.AppDialogTheme).create();
	}
	
	public static TAlertDialog.Builder getAlertDialogBuilder(Context context) {
		// The type stays at its ALERT default, and the alert layout shows this icon because its id
		// is nonzero.
		return new TAlertDialog.Builder(context, R.style.AppDialogTheme).setIcon(R.drawable.app_dialog_icon_red);
	}
	
	public static TAlertDialog.Builder getMenuDialogBuilder(Context context) {
		return new TAlertDialog.Builder(context, R.style.AppDialogTheme).setType(TAlertParams.TDialogType.MENU);
	}
	
	public static TAlertDialog.Builder getBottomDialogBuilder(Context context) {
		return new TAlertDialog.Builder(context, R.style.AppDialogTheme).setType(TAlertParams.TDialogType.BOTTOM);
	}
	
	public static TAlertDialog.Builder getWelfareDialogBuilder(Context context) {
		return new TAlertDialog.Builder(context, R.style.AppDialogTheme).setType(TAlertParams.TDialogType.WELFARE);
	}
	
	public static TAlertDialog.Builder getLocationDialogBuilder(Context context) {
		return new TAlertDialog.Builder(context, R.style.AppDialogTheme).setType(TAlertParams.TDialogType.LOCATION);
	}
	
	public static LoadingDialog getLoadingDialog(Activity context, String message) {
		return new LoadingDialog(context, message);
	}
}
