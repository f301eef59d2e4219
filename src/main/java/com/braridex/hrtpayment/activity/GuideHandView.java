/*
 * Custom View that draws guide-hand bitmaps at positions set by callers. setPoint stores one point
 * and picks single-image mode, and setPoint2 stores two points and picks two-image mode. onDraw
 * reads the mode to choose which drawables to paint. Neither setter calls invalidate, so a caller
 * must trigger a redraw to see new points.
 */
package com.braridex.hrtpayment.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.braridex.R;
import com.braridex.member.utils.LogUtils;

public class GuideHandView extends View {
    /**
     * (dx, dy) is used in both modes; (dx2, dy2) only when type is 1.
     */
    private float dx, dy;
    private float dx2, dy2;
    /**
     * 0 draws zhiyin1 at (dx, dy); 1 draws zhiyin2 and zhiyin3. Before any setter runs, zhiyin1 is
     * drawn at (0, 0).
     */
    private int type = 0;

    public GuideHandView(Context context) {
        super(context);

    }

    public GuideHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPoint(float x, float y) {
        dx = x;
        dy = y;
        type = 0;
    }

    /**
     * In two-image mode the second point's image is drawn first, so the first point's image is
     * painted over it where they overlap.
     */
    public void setPoint2(float x, float y, float x2, float y2) {
        dx = x;
        dy = y;
        dx2 = x2;
        dy2 = y2;
        type = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        LogUtils.d("type==" + type);
        if (type == 1) {
            // Bitmaps are decoded again on every onDraw call.
            Bitmap bitmap_Guide_no1 = BitmapFactory
                    .decodeResource(getResources(),
                            R.drawable.zhiyin2);
            Matrix matrix = new Matrix();
            // setTranslate places the bitmap's top-left corner at the point, so (100, 200) puts it
            // 100 px right and 200 px down in view coordinates.
            matrix.setTranslate(dx2, dy2);
            canvas.drawBitmap(bitmap_Guide_no1, matrix, paint);

            Bitmap bitmap_Guide_no2 = BitmapFactory
                    .decodeResource(getResources(),
                            R.drawable.zhiyin3);
            Matrix matrix2 = new Matrix();
            matrix2.setTranslate(dx, dy);
            canvas.drawBitmap(bitmap_Guide_no2, matrix2, paint);
        } else {
            Bitmap bitmap_Guide_no2 = BitmapFactory
                    .decodeResource(getResources(),
                            R.drawable.zhiyin1);
            Matrix matrix2 = new Matrix();
            matrix2.setTranslate(dx, dy);
            canvas.drawBitmap(bitmap_Guide_no2, matrix2, paint);
        }


    }
}
