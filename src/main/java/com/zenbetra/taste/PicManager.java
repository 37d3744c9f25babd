/*
 * Lets an activity or fragment get an image from the camera, the system gallery or a multi-image
 * selector screen, then uploads an image file as a multipart request through the upload service.
 * The popup methods show a menu dialog and return a random camera output path at once, so the
 * caller knows where the photo will be when its onActivityResult gets REQUEST_CODE_CAMERA. Each
 * picker sends its result back under the request code it is given. Each upload method picks a URL,
 * attaches default headers and optional form parameters, starts the upload, and returns a new
 * upload id, or null if building or starting the request throws.
 */
package com.zenbetra.taste;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.alexbbb.uploadservice.MultipartUploadRequest;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TAlertParams;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PicManager {
	public static final int REQUEST_CODE_ALBUM = 313;
	public static final int REQUEST_CODE_CAMERA = 312;
	/**
	 * Evaluated once, when the class is first loaded, using the application context; every camera
	 * path built here lives under this directory.
	 */
	public static final String PIC_DIR_PATH = StorageUtils.getAvailableDir(TApplication.getContext());
	public static final String IMAGE_CAMERA_EXT = ".jpg";

	/**
	 * Int codes for the int upload overload, which matches only HEADIMAGE, PROFILEIMAGE and
	 * CHATIMAGE; any other value keeps urlString as the empty string.
	 */
	public static final class Type {
		public static final int HEADIMAGE = 0;
		public static final int PROFILEIMAGE = 1;
		public static final int CHATIMAGE = 2;
		public static final int POST = 3;
	}

	public static String showImageUploadPopwindow(final Activity activity) {
		// The path is built before the dialog shows, so the camera listener and the return value
		// share it; showing the dialog does not wait for a choice, so the path comes back even if
		// the user picks the album or dismisses.
		final String cameraOutPutFilePath = PIC_DIR_PATH + "/" + UUID.randomUUID().toString()
				+ IMAGE_CAMERA_EXT;
		TAlertDialog.Builder builder = TDialogHelper.getMenuDialogBuilder(activity);
		builder.addMenuItem(new TAlertParams.MenuItem(R.string.pick_photo_camera,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pickImage_from_Camera(activity, REQUEST_CODE_CAMERA,
								cameraOutPutFilePath);
					}
				}));
		builder.addMenuItem(new TAlertParams.MenuItem(R.string.pick_photo_album,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pickImage_from_Album_New(activity, REQUEST_CODE_ALBUM);
					}
				}));
		builder.show();

		return cameraOutPutFilePath;
	}

	/**
	 * Here the caller supplies both listeners and the path is used by neither, so the camera
	 * listener has to take the returned value itself, for example by passing it to
	 * pickImage_from_Camera.
	 */
	public static String showImageUploadPopwindow(final Activity activity,
			DialogInterface.OnClickListener albumTakePic, DialogInterface.OnClickListener cameraTakePic) {
		final String cameraOutPutFilePath = PIC_DIR_PATH + "/" + UUID.randomUUID().toString()
				+ IMAGE_CAMERA_EXT;
		TAlertDialog.Builder builder = TDialogHelper.getMenuDialogBuilder(activity);
		builder.addMenuItem(new TAlertParams.MenuItem(R.string.pick_photo_camera, cameraTakePic));
		builder.addMenuItem(new TAlertParams.MenuItem(R.string.pick_photo_album, albumTakePic));
		builder.show();

		return cameraOutPutFilePath;
	}

	/**
	 * 用户相册选择图片
	 */
	public static void pickImage_from_Album(Activity activity, int requestCode) {
		// ACTION_PICK over the external images content URI, limited to image MIME types; the
		// result Intent carries the chosen item's content Uri.
		Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(innerIntent, requestCode);
	}

	/**
	 * 用户相册选择图片
	 */
	public static void pickImage_from_Album_New(Activity activity, int requestCode) {
		// Opens the selector library's screen in place of the system picker; its result comes back
		// under the given requestCode.
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", false);
		// 选择模式
		intent.putExtra("select_count_mode", 0);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 调用相机拍照
	 */
	public static void pickImage_from_Camera(Activity activity, int requestCode, 
			String outputFilePath) {
		Intent innerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 拍照存储
		File file = new File(outputFilePath);
		// With EXTRA_OUTPUT set, the camera app writes the full image to this file and the result
		// Intent may carry no data, so the caller reads the file at outputFilePath.
		innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(innerIntent, requestCode);
	}
	
	
	/**
	 * 用户相册选择图片
	 */
	public static void pickImage_from_Album(Fragment fragment, int requestCode) {
		Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Started from the fragment, so the result goes to the fragment's onActivityResult rather
		// than only the activity's.
		fragment.startActivityForResult(innerIntent, requestCode);
	}

	/**
	 * 调用相机拍照
	 */
	public static void pickImage_from_Camera(Fragment fragment, int requestCode, 
			String outputFilePath) {
		Intent innerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 拍照存储
		File file = new File(outputFilePath);
		innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		fragment.startActivityForResult(innerIntent, requestCode);
	}
	
	public static String startUploadImageWithoutCompress(Context context, String picFilePath,
			int type) {
		// Passes null params, so only the file and the default headers are sent.
		return startUploadImageWithoutCompress(context, picFilePath, type, null);
	}
	
	public static String startUploadImageWithoutCompress(Context context, String picFilePath,
			int type, Map<String, String> params) {
		// The id is generated before the request is built and returned only once startUpload
		// is reached, else null; callers use it to match this upload in the service's callbacks.
		String uploadId = UUID.randomUUID().toString();
		String urlString = "";
		if (type == PicManager.Type.HEADIMAGE) {
			urlString = UrlManager.getUploadHeadUrl();
		} else if (type == PicManager.Type.PROFILEIMAGE) {
			urlString = UrlManager.getUploadProfileUrl();
		} else if (type == PicManager.Type.CHATIMAGE) {
			urlString = UrlManager.getUploadMessagePicUrl();
		}
		MultipartUploadRequest req = new MultipartUploadRequest(context, uploadId,
				urlString);
		try {
			// The form part is named "file" and always declared image/jpeg, whatever the file's
			// real format; a missing file throws FileNotFoundException.
			req.addFileToUpload(picFilePath, "file", "file", "image/jpeg");

			Map<String, String> headers = UrlManager.getDefaultHttpHeader();
			Set<String> keySet = headers.keySet();
			for (String key : keySet) {
				req.addHeader(key, headers.get(key));
			}
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					req.addParameter(entry.getKey(), entry.getValue());
				}
			}
			// Hands the request to the upload service; progress and completion are reported
			// asynchronously, so success here only means the upload was queued.
			req.startUpload();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any failure before startUpload returns null, and no upload with the generated id
			// exists.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return uploadId;
	}
	
	public static String startUploadImageWithoutCompress(Context context, String picFilePath,
			String type) {
		return startUploadImageWithoutCompress(context, picFilePath, type, null);
	}
	
	public static String startUploadImageWithoutCompress(Context context, String picFilePath,
			String type, Map<String, String> params) {
		String uploadId = UUID.randomUUID().toString();
		// The string type goes straight to UrlManager to choose the URL, unlike the int overload's
		// fixed branches.
		String urlString = UrlManager.getUploadImageUrl(type);
		MultipartUploadRequest req = new MultipartUploadRequest(context, uploadId, urlString);
		try {
			// Part name is "picFile" here, not "file" as in the int overload, so the two endpoints
			// expect different field names.
			req.addFileToUpload(picFilePath, "picFile", "picFile", "image/jpeg");
			Map<String, String> headers = UrlManager.getDefaultHttpHeader();
			Set<String> keySet = headers.keySet();
			for (String key : keySet) {
				req.addHeader(key, headers.get(key));
			}
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					req.addParameter(entry.getKey(), entry.getValue());
				}
			}
			req.startUpload();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return uploadId;
	}

}
