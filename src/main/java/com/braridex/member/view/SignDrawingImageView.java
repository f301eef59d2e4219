package com.braridex.member.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 签名板: draws the finger's strokes; the signature counts as complete once a stroke of some
 * length has been drawn.
 */
public class SignDrawingImageView extends ImageView {
    /**
     * Compared with the length summed over every stroke since the last clear or resize, in view
     * pixels, so several short strokes can reach it together.
     */
    private static final float MIN_LENGTH = 20f;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    private float lastX;
    private float lastY;
    private float drawnLength;

    public SignDrawingImageView(Context context) {
        super(context);
        init();
    }

    public SignDrawingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignDrawingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // A new size gets a new empty bitmap, so earlier strokes are dropped and the drawn
            // length starts again at zero.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            drawnLength = 0;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // The bitmap holds finished strokes; the path is the stroke in progress, drawn over them.
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves to the midpoint of the last two touch points, with the last point as
                // control, to smooth the line. From (10,10) to (20,30) the curve ends at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                drawnLength += (float) Math.hypot(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The final stretch to the lift point is added here. The stroke is then stored in
                // the bitmap and the path cleared, so onDraw shows it once. Before the first size
                // change there is no canvas, and the stroke is not stored, though its length still
                // counts.
                path.lineTo(x, y);
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * 清除签名
     */
    public void clearSign() {
        path.reset();
        drawnLength = 0;
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /**
     * 是否已签名
     */
    public boolean isSignComplete() {
        return drawnLength >= MIN_LENGTH;
    }
}
