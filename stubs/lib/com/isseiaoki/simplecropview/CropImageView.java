// Stand-in for SimpleCropView (com.isseiaoki.simplecropview, not served by Maven here): only the members this app calls.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that keeps its bitmap and a crop frame in image pixels. The frame has the mode's
 * aspect ratio (FIT_IMAGE: the image's own, SQUARE: 1:1, CUSTOM: set by setCustomRatio), is
 * the largest such rectangle that fits the image times the initial frame scale (at least the
 * minimum frame size), and starts centred. Dragging moves it. getCroppedBitmap() cuts it out.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FIT_IMAGE, SQUARE, CUSTOM
    }

    /**
     * ShowMode has only SHOW_ALWAYS and NOT_SHOW in this stub, while SimpleCropView also offers
     * SHOW_ON_TOUCH, which shows the guides or handles only while the frame is touched.
     */
    public enum ShowMode {
        SHOW_ALWAYS, NOT_SHOW
    }

    /**
     * RotateDegrees holds only the 90-degree turn here; SimpleCropView also has 180 and 270
     * degrees and their counter-clockwise versions.
     */
    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private RectF frame;
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private int customRatioX = 1;
    private int customRatioY = 1;
    private float initialFrameScale = 1f;
    private int minFrameSizeDp;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0xBB000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setInitialFrameScale(float scale) {
        initialFrameScale = Math.max(0.01f, Math.min(scale, 1f));
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    /** Switches to CropMode.CUSTOM with the ratio x:y. */
    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        cropMode = CropMode.CUSTOM;
        resetFrame();
    }

    public void setMinFrameSizeInDp(int minDp) {
        minFrameSizeDp = minDp;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The image inside the crop frame, or null when there is no image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void resetFrame() {
        if (bitmap == null) {
            frame = null;
            invalidate();
            return;
        }
        float imgW = bitmap.getWidth();
        float imgH = bitmap.getHeight();
        float ratio;
        switch (cropMode) {
            case SQUARE:
                ratio = 1f;
                break;
            case CUSTOM:
                ratio = (float) customRatioX / customRatioY;
                break;
            default:
                ratio = imgW / imgH;
                break;
        }
        float w = imgW;
        float h = w / ratio;
        if (h > imgH) {
            h = imgH;
            w = h * ratio;
        }
        float scale = initialFrameScale;
        float minSide = minFrameSizeDp * getResources().getDisplayMetrics().density / displayScale();
        if (Math.min(w, h) * scale < minSide) {
            scale = Math.min(1f, minSide / Math.min(w, h));
        }
        w *= scale;
        h *= scale;
        frame = new RectF((imgW - w) / 2, (imgH - h) / 2, (imgW + w) / 2, (imgH + h) / 2);
        invalidate();
    }

    /** View pixels per image pixel (1 before layout). */
    private float displayScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame();
    }

    /**
     * A drag only moves the frame in this stub, clamped so it stays inside the image.
     * SimpleCropView also resizes the frame when a corner handle or edge is dragged. The handles
     * drawn in onDraw respond to nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float s = displayScale();
                float dx = (event.getX() - lastX) / s;
                float dy = (event.getY() - lastY) / s;
                dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        float s = displayScale();
        float offX = (getWidth() - bitmap.getWidth() * s) / 2;
        float offY = (getHeight() - bitmap.getHeight() * s) / 2;
        RectF f = new RectF(offX + frame.left * s, offY + frame.top * s, offX + frame.right * s, offY + frame.bottom * s);
        canvas.drawRect(0, 0, getWidth(), f.top, overlayPaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, overlayPaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, overlayPaint);
        canvas.drawRect(f, framePaint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3;
                float y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, framePaint);
                canvas.drawLine(f.left, y, f.right, y, framePaint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(f.left, f.top, r, framePaint);
            canvas.drawCircle(f.right, f.top, r, framePaint);
            canvas.drawCircle(f.left, f.bottom, r, framePaint);
            canvas.drawCircle(f.right, f.bottom, r, framePaint);
        }
    }
}
