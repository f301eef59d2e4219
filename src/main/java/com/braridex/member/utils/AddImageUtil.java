/*
 * Lets an Activity or Fragment ask the user for an image from the photo album or the camera. A
 * bottom popup offers both choices and a cancel button. Each choice closes the popup and starts a
 * system intent with TAKE_FROM_PHOTO or TAKE_FROM_CAMERA as the request code. The chosen image
 * then comes back to the caller's onActivityResult, matched by that code. A separate helper
 * reports whether external storage is mounted and writable.
 */
package com.braridex.member.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braridex.HRTApplication;
import com.braridex.R;

import java.io.File;

public class AddImageUtil {
	/**
	 * Request codes that the caller's onActivityResult compares against to tell an album result
	 * from a camera result.
	 */
	public final static int TAKE_FROM_PHOTO = 1;
	public final static int TAKE_FROM_CAMERA = 2;
	/**上传成功的头像暂时保存的路径*/
	public final static String DEFAULT_IMAGE_PATH = HRTApplication.cache_root_path + "/temp_head.jpg";
	
	/**
	 * 弹出选择图片来源（相册或拍照）的窗口
	 * @param mContext
	 * @param title
	 */
	public static void showImageuploadPopwindow(final Activity mContext, String title){
    	// Popup for Activity callers; its album and camera results return to mContext.
    	LayoutInflater inflater = LayoutInflater.from(mContext);
		//利用下面的方式将R.layout.common_pop_window_upload_photo文件转成view，width=-1，height=-1，全屏，pop为从底部。
		final View contentView = inflater.inflate(R.layout.common_pop_window_upload_photo, null);
		// -1 equals MATCH_PARENT, so the popup fills the screen in both directions.
		final PopupWindow mPopupWindow = new PopupWindow(contentView, -1, -1);
		TextView tvTitle = (TextView)contentView.findViewById(R.id.pop_title);
		Button btnPhoto = (Button)contentView.findViewById(R.id.pop_ablum_take_pic);
		Button btnCamear = (Button)contentView.findViewById(R.id.pop_camera_take_pic);
		Button btnCancel = (Button)contentView.findViewById(R.id.pop_cancel_take_pic);
		// When title is null or empty, the layout's own title text stays in place.
		if(title != null && title.length() > 0){
			tvTitle.setText(title);
		}
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		btnPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup before the album opens, so it is gone when the user returns.
				mPopupWindow.dismiss();
				pickImageFromPhoto(mContext, TAKE_FROM_PHOTO);
			}
		});
		btnCamear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Hands the camera request to CommonMethod using TAKE_FROM_CAMERA, the request
				// code the caller matches.
				CommonMethod.pickImageFromCamera(mContext, TAKE_FROM_CAMERA);
			}
		});
		
		//点击Popwindow外的区域，Popwindow会自动消失。要想达到这个目的，setBackgroundDrawable()方法必须设置。
		ColorDrawable cd = new ColorDrawable(0);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);	
		mPopupWindow.setOutsideTouchable(true);	
		mPopupWindow.setBackgroundDrawable(cd);	
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		// Anchors the popup to the bottom edge of the window with no offset.
		mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

		mPopupWindow.showAsDropDown(contentView);
	}
	
	
	/**
	 * 	Pick image from photo.
	 *
	 * 	@param mContext  the Activity for return the result.
	 * 	@param requestCode  the request code
	 */
	public static void pickImageFromPhoto(final Activity mContext, int requestCode) {
		// To call the system photo album to select the photo
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mContext.startActivityForResult(intentFromGallery, requestCode);
	}
	
	
	/**
	 * 弹出选择图片来源（相册或拍照）的窗口，结果返回给Fragment
	 * @param mContext
	 * @param fragment
	 * @param title
	 */
	public static void showImageuploadPopwindowForFragment(final Activity mContext, final Fragment fragment, String title){
    	// Same popup as the Activity version, but both requests start from fragment, so results
    	// reach the fragment's onActivityResult, not the Activity's.
    	LayoutInflater inflater = LayoutInflater.from(mContext);
		//利用下面的方式将R.layout.common_pop_window_upload_photo文件转成view，width=-1，height=-1，全屏，pop为从底部。
		final View contentView = inflater.inflate(R.layout.common_pop_window_upload_photo, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView, -1, -1);
		TextView tvTitle = (TextView)contentView.findViewById(R.id.pop_title);
		Button btnPhoto = (Button)contentView.findViewById(R.id.pop_ablum_take_pic);
		Button btnCamear = (Button)contentView.findViewById(R.id.pop_camera_take_pic);
		Button btnCancel = (Button)contentView.findViewById(R.id.pop_cancel_take_pic);
		if(title != null && title.length() > 0){
			tvTitle.setText(title);
		}
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		btnPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				pickImageFromPhotoForFragment(fragment, TAKE_FROM_PHOTO);
			}
		});
		btnCamear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				CommonMethod.pickImageFromCameraForFragment(fragment, TAKE_FROM_CAMERA);
			}
		});
		
		//点击Popwindow外的区域，Popwindow会自动消失。要想达到这个目的，setBackgroundDrawable()方法必须设置。
		ColorDrawable cd = new ColorDrawable(0);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);	
		mPopupWindow.setOutsideTouchable(true);	
		mPopupWindow.setBackgroundDrawable(cd);	
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

		mPopupWindow.showAsDropDown(contentView);
	}
	
	
	/**
	 * 	Check the sd card status is valid.
	 * 
	 * 	@return true if sd card is valid
	 */
	public static boolean getSDCardStatus() {
		// True only when the state is MEDIA_MOUNTED and the storage root is writable; read-only or
		// unmounted media give false.
		String sDStateString = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sDStateString)) {
			File pathFile = Environment.getExternalStorageDirectory();
			return pathFile.canWrite();
		} else {
			return false;
		}

	}
	
	/**
	 * 	Pick image from photo.
	 * 
	 * 	@param fragment  the Fragment for return the result.
	 * 	@param requestCode  the request code
	 */
	public static void pickImageFromPhotoForFragment(Fragment fragment, int requestCode) {
		// To call the system photo album to select the photo
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Starting from the fragment sends the result to that fragment's onActivityResult.
		fragment.startActivityForResult(intentFromGallery, requestCode);
	}
}
