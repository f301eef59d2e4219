package com.braridex.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.braridex.R;

/**
 * 首次使用引导: draws the guide hand with its top-left corner at the point given to setPoint.
 */
public class GuideView extends View {
    private float dx, dy;
    private Bitmap hand;

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * x is where the hand's right edge goes and y is where its top edge goes. invalidate() redraws
     * the view at the new point.
     */
    public void setPoint(float x, float y) {
        dx = x;
        dy = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hand == null) {
            // The bitmap is decoded on the first draw and then kept. If decoding gives null,
            // nothing is drawn and decoding is tried again on the next draw.
            hand = BitmapFactory.decodeResource(getResources(), R.drawable.zhiyin1);
        }
        if (hand != null) {
            // 手指指向设置图标, so the hand is drawn left of and below the point
            canvas.drawBitmap(hand, dx - hand.getWidth(), dy, null);
        }
    }
}
