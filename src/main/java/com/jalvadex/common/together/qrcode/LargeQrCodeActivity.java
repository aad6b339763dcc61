/*
 * Shows a QR code image full screen, fading in over 300 ms and fading out when tapped.
 */
package com.jalvadex.common.together.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;

import com.jalvadex.common.R;
import com.jalvadex.common.baseActivity.MyBaseActivity;
import com.jalvadex.common.utils.FindView;

public class LargeQrCodeActivity extends MyBaseActivity implements View.OnClickListener {

    ImageView ivLargeQrCode;

    private void doViewUI() {
        ivLargeQrCode = FindView.getView(this, R.id.iv_large_qrCode);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_large_qr_code;
    }

    @Override
    protected void initView() {
        doViewUI();
        Fade explode = new Fade();
        explode.setDuration(300);
        this.getWindow().setEnterTransition(explode);
        // The caller must pass encoded image bytes as the "bitmap" extra. Bytes that BitmapFactory
        // cannot decode give null, which leaves the view blank.
        byte[] bis = getIntent().getByteArrayExtra("bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        ivLargeQrCode.setImageBitmap(bitmap);
        ivLargeQrCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_large_qrCode) {
            Fade returnTransition = new Fade();
            getWindow().setReturnTransition(returnTransition);
            finishAfterTransition();
        }
    }
}
