// Stand-in for zxing-scanner (com.mylhyl.zxing.scanner, not served by Maven here): only the members this app calls.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.ResultParser;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner screen: draws the scan frame and the hint text. The camera preview is not part of
 * this stand-in; frames are handed in with decodeBitmap(Bitmap), which decodes them with zxing
 * and, while the view is resumed, reports a found code to the listener.
 */
public class ScannerView extends FrameLayout {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScannerCompletionListener listener;
    private String drawText;
    private boolean drawTextBelow;
    private boolean resumed;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GREEN);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** Hint drawn below (isBottom true) or above the scan frame; "\n" starts a new line. */
    public void setDrawText(String text, boolean isBottom) {
        drawText = text;
        drawTextBelow = isBottom;
        invalidate();
    }

    /**
     * Only sets a flag in this stub, whereas the library's onResume also opens the camera and
     * starts scanning.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Looks for a barcode in the image. Returns the zxing result or null; a result found while
     * the view is resumed goes to the listener with its parsed form and the image.
     */
    public Result decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        Result result;
        try {
            result = new MultiFormatReader().decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            // a frame that holds the code alone: read it as such
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                result = new MultiFormatReader().decode(binaryBitmap, hints);
            } catch (NotFoundException alone) {
                return null;
            }
        }
        if (resumed && listener != null) {
            listener.onScannerCompletion(result, ResultParser.parseResult(result), bitmap);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float side = Math.min(w, h) * 0.6f;
        float left = (w - side) / 2;
        float top = (h - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
        if (drawText == null || drawText.isEmpty()) {
            return;
        }
        String[] lines = drawText.split("\n");
        float lineHeight = textPaint.getFontSpacing();
        float y = drawTextBelow ? top + side + lineHeight * 1.5f : top - lineHeight * (lines.length - 0.5f);
        for (String line : lines) {
            canvas.drawText(line, w / 2f, y, textPaint);
            y += lineHeight;
        }
    }
}
