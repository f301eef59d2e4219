package com.braridex.hrtpayment.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a fixed diagonal plus the newest drag segment; touches reach onTouch only if this object
 * is registered as a touch listener.
 */
public class myView extends View implements View.OnTouchListener {
	private Paint paint = new Paint();
	private Canvas canvas;
	private float newx;
	private float newy;
	float x;// 声明起始坐标
	float y;

	public myView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint.setColor(Color.BLACK);
		canvas = new Canvas();
	}

	@Override
	protected void onDraw(Canvas canvas2) {
		super.onDraw(canvas2);
		canvas2.drawLine(0, 0, 200, 200, paint);// 画线
		canvas2.drawLine(x, y, newx, newy, paint);// 画线
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 触摸屏幕时刻
			x = event.getX();
			y = event.getY();
			newx = x;
			newy = y;
			Log.d("zwl", "x,y:" + event.getX() + event.getY());
			break;
		case MotionEvent.ACTION_MOVE:// 触摸并移动时刻
			// The start point jumps to the previous end point, so each redraw shows only the latest
			// short segment, not the whole path.
			x = newx;
			y = newy;
			newx = event.getX();
			newy = event.getY();
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:// 终止触摸时刻
			break;
		}
		// Returning true for ACTION_DOWN is what lets the MOVE events keep arriving.
		return true;
	}
}
