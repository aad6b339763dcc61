/*
 * A dialog that offers taking a photo, choosing an image or cancelling. The constructor inflates
 * the layout and attaches one shared click handler to the three options. Before the camera or
 * picker is opened, the handler checks storage and camera permissions with EasyPermissions. If any
 * are missing, it tells the registered listener which option was tapped, requests them and leaves
 * the dialog open. Once all are granted, it opens the camera or the picker through PhotoUtils with
 * TAKEPHOTO or CHOOSE and closes itself.
 */
package com.jalvadex.common.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvadex.common.R;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.utils.PhotoUtils;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class ShowMySelectDialog extends Dialog {

	/**
	 * Used as the permission host, the string source and the target of the camera and picker
	 * launches.
	 */
	protected Activity context;
	
	/**
	 * Must be set before a camera or choose tap, because the permission branches call it without a
	 * null check.
	 */
	private OnItemClickListener mOnItemClickListener;

	/**
	 * A fixed path that every capture shares, so each new photo replaces the last one; the path is
	 * read once, when the dialog is created.
	 */
	private File fileUri = new File(
			Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
	
	// 拍照
	public final static int TAKEPHOTO = 10002;

	// 选图
	public final static int CHOOSE = 10001;
	
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public ShowMySelectDialog(Activity context) {
		super(context);
		this.context = context;
		// mOnClickListener is a field initializer, so it is already assigned when bindView
		// attaches it here.
		this.bindView(context);
	}

	private void bindView(Context context) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.dialog_select_face, null);
		this.setContentView(view);
		// Replaces the default dialog window background so only the inflated layout is drawn.
		this.getWindow().setBackgroundDrawableResource(R.color.transparent);
		findViewById(R.id.tv_dlg_appeal_cancel)
				.setOnClickListener(mOnClickListener);
		findViewById(R.id.tv_choose).setOnClickListener(mOnClickListener);
		findViewById(R.id.tv_takephoto).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_dlg_appeal_cancel) {
				ShowMySelectDialog.this.dismiss();
			} else if (id == R.id.tv_takephoto) {
				// hasPermissions is true only when every listed permission is granted. If both
				// groups are missing, all three are requested with code 117; camera alone uses
				// 112; storage alone uses 115. For example, storage granted and camera denied
				// lands in the second branch with 112.
				if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE) && !EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
					mOnItemClickListener.onItemSetingClickListener(true);
					EasyPermissions.requestPermissions(context, context.getString(R.string.toast_android_permissions_on_read_camera),117,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
				}else if (!EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
					mOnItemClickListener.onItemSetingClickListener(true);
					EasyPermissions.requestPermissions(context,context.getString(R.string.toast_android_permissions_on_camera),112,Manifest.permission.CAMERA);
				}else if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
					mOnItemClickListener.onItemSetingClickListener(true);
					EasyPermissions.requestPermissions(context, context.getString(R.string.toast_android_permissions_on_read),115,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
				}else {
					Uri uri = Uri.fromFile(fileUri);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(context,
								JumpModuleUtil.getAuthorityStr(), fileUri);
					}
					PhotoUtils.takePicture(context, uri, TAKEPHOTO);
					ShowMySelectDialog.this.dismiss();
				}
			} else if (id == R.id.tv_choose) {
				// Runs the same three checks as the camera branch, so choosing an image also waits
				// for camera permission; only the false argument differs.
				if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE) && !EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
					mOnItemClickListener.onItemSetingClickListener(false);
					EasyPermissions.requestPermissions(context, context.getString(R.string.toast_android_permissions_on_read_camera),117,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
				}else if (!EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
					mOnItemClickListener.onItemSetingClickListener(false);
					EasyPermissions.requestPermissions(context,context.getString(R.string.toast_android_permissions_on_camera),112,Manifest.permission.CAMERA);
				}else if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
					mOnItemClickListener.onItemSetingClickListener(false);
					EasyPermissions.requestPermissions(context, context.getString(R.string.toast_android_permissions_on_read),115,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
				}else {
					PhotoUtils.openPic(context, CHOOSE);
					ShowMySelectDialog.this.dismiss();
				}
			}
		}
	};

	public interface OnItemClickListener{
		/**
		 * isCamera is true for the take-photo option and false for the choose option.
		 */
		public void onItemSetingClickListener(boolean isCamera);
	}
}
