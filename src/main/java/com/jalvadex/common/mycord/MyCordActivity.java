/*
 * Shows the logged-in user's avatar, nickname and contact, plus a QR code built from a
 * server-issued invite token, and lets the user enlarge or share it. initView binds the views,
 * fills the profile from RunningContext and calls getToken, which fetches the token on an IO
 * thread and handles the reply on the main thread. A successful reply sets two pieces of shared
 * state, the QR bitmap ercord and the query string urlParameters, and starts an hour-long
 * countdown whose finish fetches a new token. Tapping the QR opens it enlarged, the share row
 * sends a snapshot and a link, and onDestroy stops the timer and the pending request.
 */
package com.jalvadex.common.mycord;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.together.qrcode.LargeQrCodeActivity;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.common.utils.ImgLoaderUtil;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.ZxingUtils;
import com.jalvadex.common.view.RoundedCPImageView;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyCordActivity extends MyBaseActivity implements View.OnClickListener {
	    RoundedCPImageView userIcon;
	    TextView userNickname;
	    TextView emailPhone;
	    ImageView mycord2;
	    ImageView ivClickBack;
	    TextView tvTitle;
	    LinearLayout llClickShare;
	    /**
	     * QR bitmap from the latest successful token reply; it is null until then, so tapping the
	     * QR does nothing before the first reply.
	     */
	    private Bitmap ercord;
	    private Subscription mTokenSubscription;

	    /**
	     * Query string appended to the share link, built in getToken, e.g.
	     * "share?token=t1&fingerprint=f1&aliasId=a1"; it stays null until a token arrives.
	     */
	    String urlParameters;
	    private void doViewUI() {
	        userIcon = (RoundedCPImageView) FindView.getView(this,R.id.user_icon);
	        userNickname = (TextView) FindView.getView(this,R.id.user_nickname);
	        emailPhone = (TextView) FindView.getView(this,R.id.email_phone);
	        mycord2 = (ImageView) FindView.getView(this,R.id.mycord_2);
	        ivClickBack = (ImageView) FindView.getView(this,R.id.iv_click_back);
	        tvTitle = (TextView) FindView.getView(this,R.id.tv_title);
	        llClickShare = (LinearLayout) FindView.getView(this, R.id.ll_click_share);

	    }


	    @Override
		protected int setLayoutId() {
			return R.layout.activity_my_cord;
		}

		@Override
		protected void initView() {
		      // The views are looked up first because every later step in this method dereferences
		      // them.
		      doViewUI();
		      tvTitle.setVisibility(View.VISIBLE);
		      tvTitle.setText(getString(R.string.key_account_guest));
		      initview();
		      ivClickBack.setOnClickListener(this);
		      llClickShare.setOnClickListener(this);
		      mycord2.setOnClickListener(this);
		}

	    private   void  initview(){
	        ImgLoaderUtil.displayImage(RunningContext.getLoginTelInfo().mUserInfo.avatar,userIcon,getResources().getDrawable(R.drawable.icon_camera));
	        userNickname.setText(RunningContext.getLoginTelInfo().mUserInfo.nickname);
	        // The email is shown when it is non-empty; otherwise, for example, area code 44 and
	        // mobile 7000 show as "(44) 7000".
	        if (!RunningContext.getLoginTelInfo().mUserInfo.email.isEmpty()){
	            emailPhone.setText(RunningContext.getLoginTelInfo().mUserInfo.email);
	        }else {
	            emailPhone.setText("("+RunningContext.getLoginTelInfo().mUserInfo.mobileAreaCode+") "+ RunningContext.getLoginTelInfo().mUserInfo.mobile);
	        }
	        getToken();
	    }

	    private void getToken() {
	        // The dialog is dismissed in both onError and onNext, so it closes however the request
	        // ends.
	        showDialog("");
	        mTokenSubscription = RetrofitUtils.getInstance().create(AccountApi.class).getInviteToken()
	                .subscribeOn(Schedulers.io())
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(new Subscriber<ApiModel>() {
	                    @Override
	                    public void onCompleted() {

	                    }

	                    @Override
	                    public void onError(Throwable e) {
	                        dismissDialog();
	                        showToast(getString(R.string.toast_common_networkerror));
	                        mycord2.setImageResource(R.drawable.network_qr);
	                    }

	                    @Override
	                    public void onNext(ApiModel apiModel) {
	                        dismissDialog();
	                        // An err_code of 0 means success, and the result is cast to String and
	                        // used as the token; any other code shows the fallback image and the
	                        // server's message.
	                        if (apiModel.getErr_code()==0){
	                            String token = (String) apiModel.getResult();
	                            JSONObject jsonObject=new JSONObject();
	                            try {
	                                jsonObject.put("token",token);
	                                urlParameters = "share?token=" +token;
	                                ECDeviceApi mECDeviceApi = PTCApplication.deviceApi;
	                                // A device session is opened with the alias id and device
	                                // password and closed again right after; the fingerprint
	                                // itself is read from the stored user info.
	                                mECDeviceApi.openSession(RunningContext.getLoginTelInfo().mUserInfo.aliasId, RunningContext.getLoginTelInfo().mUserInfo.devicePwd);
	                                String sFingerprint = RunningContext.getLoginTelInfo().mUserInfo.fingerprint;
	                                mECDeviceApi.closeSession();
	                                jsonObject.put("fingerprint",sFingerprint);
	                                urlParameters = urlParameters+"&fingerprint="+sFingerprint;
	                                jsonObject.put("aliasId",RunningContext.getLoginTelInfo().mUserInfo.aliasId);
	                                urlParameters = urlParameters+"&aliasId="+RunningContext.getLoginTelInfo().mUserInfo.aliasId;
	                            } catch (JSONException e) {
	                                // If a put fails, the JSON keeps only the keys added before
	                                // it, and the QR is still built from that object.
	                                e.printStackTrace();
	                            }
	                            // The QR encodes the JSON text with the token, fingerprint and
	                            // aliasId keys, while the share link carries the same three values
	                            // as query parameters.
	                            ercord = ZxingUtils.createBitmap(MyCordActivity.this, jsonObject.toString());
	                            mycord2.setImageBitmap(ercord);
	                            // The timer is started only on success, so after a network error
	                            // or a non-zero err_code no further automatic refresh happens.
	                            mCountDownTimer.start();
	                        }else {
	                            mycord2.setImageResource(R.drawable.network_qr);
	                            showToast(apiModel.getErr_msg());
	                        }

	                    }
	                });
	    }

	    // Refreshes the invite QR code once an hour, showing the remaining time in the title
	    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 60 * 1000, 1000) {
	        @Override
	        public void onTick(long millisUntilFinished) {
	            // The hours are subtracted out, so only minutes and seconds within the hour show:
	            // 3,599,000 ms gives 59 minutes and 3599 - 59*60 = 59 seconds, "59:59".
	            String strTime = String.format("%02d:%02d",
	                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
	                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
	                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
	                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
	            tvTitle.setText(getString(R.string.key_account_guest)+"\n"+"Time remaining: "+strTime);
	            LogUtil.d("qrtimer","现在倒计时 = "+millisUntilFinished);
	        }

	        @Override
	        public void onFinish() {
	            // Each finish requests a new token, and that reply's success path starts this
	            // timer again, which forms the hourly loop.
	            getToken();
	        }
	    };

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // The timer is cancelled so that onFinish cannot call getToken after destruction, and
	        // unsubscribing drops a late reply that would otherwise touch the views and the
	        // recycled bitmap.
	        if (ercord!=null){
	            ercord.recycle();
	        }
	        mCountDownTimer.cancel();
	        if (mTokenSubscription != null) {
	            mTokenSubscription.unsubscribe();
	        }
	    }
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}


	    @Override
	    public void onClick(View v) {
	        int id = v.getId();
	        // Back closes the screen, the share row starts sharing, and a QR tap opens the
	        // enlarged view only once a bitmap exists.
	        if (id == R.id.iv_click_back) {
	            finish();
	        } else if (id != R.id.mycord_2 && id == R.id.ll_click_share) {
	            doShare(RunningContext.getLoginTelInfo().mUserInfo.nickname);
	        } else if (id == R.id.mycord_2 && ercord != null) {
	            ByteArrayOutputStream png = new ByteArrayOutputStream();
	            // The bitmap is passed as PNG bytes under the extra "bitmap"; PNG is lossless, so
	            // the quality value 100 has no effect.
	            ercord.compress(Bitmap.CompressFormat.PNG, 100, png);
	            startActivity(new Intent(this, LargeQrCodeActivity.class).putExtra("bitmap", png.toByteArray()));
	        }
	    }


	    /**
	     * Builds an ACTION_SEND whose subject names the user and whose text holds the share link
	     * plus urlParameters, with an image snapshot of the user_qr layout attached.
	     */
	    private void doShare(String userName) {
	        Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.key_accountqr_pgtitle) +" "+ userName + " access request");
	        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.key_device_share_camera_tip) + "\nhttp://qrshare.example/" + urlParameters);

	        LinearLayout lyt=(LinearLayout) findViewById(R.id.user_qr);

	        lyt.setDrawingCacheEnabled(true);
	        Bitmap b = getBitmapFromView(lyt);
	        // Makes sure DCIM/Camera exists under external storage before the snapshot is inserted
	        // into MediaStore.
	        File sdcard = Environment.getExternalStorageDirectory();

	        if (sdcard != null) {
	            File mediaDir = new File(sdcard, "DCIM/Camera");
	            if (!mediaDir.exists()) {
	                mediaDir.mkdirs();
	            }
	        }

	        String path = MediaStore.Images.Media.insertImage(getContentResolver(), b, "QRcode" + System.currentTimeMillis(), "sharedqrcode");
	        // insertImage returns null when the image can't be stored; then no chooser opens and
	        // nothing is shared.
	        if(path!=null)
	        {
	            Uri bmpUri = Uri.parse(path);
	            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
	            sendIntent.setType("image/*");
	            Intent shareIntent = Intent.createChooser(sendIntent, "Share image via ...");
	            startActivity(shareIntent);

	        }

	    }

	    /**
	     * Draws the view into a new ARGB_8888 bitmap of its current size, with its background
	     * drawable or a white fill first and then the view on top; the view must be laid out,
	     * since a zero width or height makes createBitmap throw IllegalArgumentException.
	     */
	    private Bitmap getBitmapFromView(View view) {
	        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(returnedBitmap);
	        Drawable bgDrawable = view.getBackground();
	        if (bgDrawable != null) {
	            bgDrawable.draw(canvas);
	        } else {
	            canvas.drawColor(Color.WHITE);
	        }
	        view.draw(canvas);
	        return returnedBitmap;
	    }
	}
