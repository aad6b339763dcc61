/*
 * Non-cancelable-looking loading dialog: the constructor applies a custom style, centers a small
 * layout, dims the screen only slightly, and uses Glide to load the logo drawable into its image
 * view.
 */
package com.jalvadex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalvadex.common.R;

public class LoadProgressDialog extends Dialog {

	private Animation operatingAnim;

	private ImageView mImageView = null;
	private TextView mMsgTxt = null;

	public LoadProgressDialog(Context context) {
		super(context, R.style.rp_custom_progress_dialog);
		initDialog(context);
	}

	private void initDialog(Context context) {
		setContentView(R.layout.load_progressdialog);
		// The gravity is written straight into the window's attributes before the dialog is shown,
		// so it applies when the window is first added.
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.getWindow().setDimAmount(0.1f);
		mImageView = (ImageView) findViewById(R.id.loadingImageView);

		// The placeholder is the same drawable that is being loaded, so the logo shows while Glide
		// decodes it. RESOURCE caching keeps the decoded result on disk.
		RequestOptions options =new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
		options.placeholder(R.drawable.logo_ico_g);
		Glide.with(context).load(R.drawable.logo_ico_g).apply(options).into(mImageView);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
