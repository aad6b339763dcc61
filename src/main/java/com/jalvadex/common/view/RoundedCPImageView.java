/*
 * Renders the image the normal ImageView way into an off-screen bitmap the size of the view, then
 * paints that bitmap through a circle whose radius is half the shorter side. The buffer and its
 * canvas are kept between draws and rebuilt only when the view's size changes.
 */
package com.jalvadex.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to the largest circle centred in the view.
 */
public class RoundedCPImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBuffer;
    private Canvas mBufferCanvas;

    public RoundedCPImageView(Context context) {
        super(context);
    }

    public RoundedCPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no drawable or no size there is nothing to clip, and a zero-sized bitmap cannot be
        // created, so the plain ImageView drawing is used.
        if (getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        if (mBuffer == null || mBuffer.getWidth() != width || mBuffer.getHeight() != height) {
            mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBuffer);
        }
        // Draw the image as ImageView would (scale type, padding), then paint it through a circle.
        mBuffer.eraseColor(0);
        super.onDraw(mBufferCanvas);
        mPaint.setShader(new BitmapShader(mBuffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 100 × 80 view the circle is centred at (50, 40) with radius 40, so the sides of
        // the wider image are cut off.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(width / 2f, height / 2f, radius, mPaint);
    }
}
