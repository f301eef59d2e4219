/*
 * Draws a line chart on the canvas from the labels, values and title that SetInfo stores in public
 * fields; onDraw does nothing while Data is null, then paints the axes, grid lines with labels, a
 * blue polyline with a dot per value, and the title. Positions come from the public pixel fields
 * for origin, step size and axis length, and YCoord maps each value to a screen y.
 */
package com.braridex.reconciliation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Scroller;

public class MyView extends View {
	private Scroller scroller;
	public int XPoint = 40;// 原点的X坐标
	public int YPoint = 260;// 原点的Y坐标
	public int XScale = 55;// X的刻度长度
	public int YScale = 40;// Y的刻度长度
	public int XLength = 430;// X轴的长度
	public int YLength = 240;// Y轴的长度
	public String[] XLabel;// X的刻度
	public String[] YLabel;// Y轴的刻度
	public float[] Data;// 数据
	public String Title = "";// 显示的标题
	private float screenW, screenH;
	private float lastX, lastY;

	public MyView(Context context) { // 构造函数
		super(context);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		screenW = this.getWidth();
		screenH = this.getHeight();
	}

	/**
	 * 不同像素的手机，应该将dp转换为px
	 */
	private int dipToPix(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds half up, e.g. 15 dp at density 1.5 gives 22.5 +
		// 0.5 = 23 px.
		return (int) (dipValue * scale + 0.5);
	}

	private int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
		int screenHeight = dm.heightPixels;
		int result[] = { screenWidth, screenHeight };
		return result;
	}

	private float total_Width = 0;

	/**
	 * Keeps the given arrays by reference and calls no invalidate, so the values appear on the
	 * next draw pass.
	 */
	public void SetInfo(String[] aXLabel, String[] aYLabel, float[] allData,
			String strTitle) { // 设置参数
		XLabel = aXLabel;
		YLabel = aYLabel;
		Data = allData;
		Title = strTitle;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Data != null) {
			System.out.println("3");
			Paint mPaint = new Paint(); // 创建画笔对象
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);// 去掉锯齿
			mPaint.setColor(Color.BLUE);

			mPaint.setTextSize(12); // 设置字体大小
			mPaint.setStrokeWidth(3);// 画笔的宽度
			// 绘制Y轴
			canvas.drawLine(XPoint,
					(YPoint - YScale * 5),
					XPoint, YPoint, mPaint);
			mPaint.setStrokeWidth(1); // 设置画笔宽度
			mPaint.setColor(Color.GRAY);
			// 绘制Y轴上的坐标和横线
			for (int i = 0; YScale * i < YLength; ++i) {
				canvas.drawLine(XPoint, YPoint - YScale * i, XPoint + XScale
						* 7, YPoint - YScale * i, mPaint);
				try {
					canvas.drawText(YLabel[i], XPoint - 40, (YPoint - YScale
							* i + 5), mPaint);
				} catch (Exception IndexOutOfBoundsException) {
				}
			}
			// 绘制X轴
			mPaint.setColor(Color.BLUE);
			mPaint.setStrokeWidth(3);
			canvas.drawLine(XPoint, YPoint, XPoint+XScale*7, YPoint, mPaint);
			mPaint.setColor(Color.GRAY);
			mPaint.setStrokeWidth(1); // 设置画笔宽度
			// 绘制X轴上的坐标
			for (int i = 0; XScale * i < XLength; ++i) {// 点的个数

				// With the defaults i runs 0 to 7; value i is dotted half a step right of its grid
				// line.
				mPaint.setColor(Color.BLACK);
				if (i != 0) {
					canvas.drawLine(XPoint + XScale * i, YPoint, XPoint
							+ XScale * i, (YPoint + 5), mPaint);
				}
				mPaint.setColor(Color.GRAY);
				canvas.drawLine(XPoint + XScale * i, YPoint, XPoint + XScale
				* i, YPoint - YScale* 5, mPaint);
				try {
					canvas.drawText(XLabel[i], XPoint + XScale * i + XScale / 2,
							YPoint + 20, mPaint);
					if (i > 0 && YCoord(Data[i - 1]) != -999
							&& YCoord(Data[i]) != -999) {
						mPaint.setColor(Color.BLUE);
					}
					mPaint.setColor(Color.BLUE);
					// At i = 0 reading Data[-1] throws, so the catch draws only the first dot; an
					// index past the end of XLabel or Data also lands in the catch.
					canvas.drawLine(XPoint + (i - 1) * XScale + XScale / 2,
							YCoord(Data[i - 1]), XPoint + XScale * i + XScale
									/ 2, YCoord(Data[i]), mPaint);
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(XPoint + XScale * i + XScale / 2,
							YCoord(Data[i]), 5, mPaint);
					mPaint.setStyle(Paint.Style.STROKE);// 改为空心圆
					mPaint.setColor(Color.GRAY);
				} catch (Exception e) {
					if (i == 0 && Data.length > 0) {
						mPaint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(XPoint + XScale * i + XScale / 2,
								YCoord(Data[i]), 5, mPaint);
						mPaint.setStyle(Paint.Style.STROKE);// 改为空心圆
					}
				}
			}
			// 绘制顶部标题
			mPaint.setTextSize(16); // 设置字体大小
			canvas.drawText(Title, 150, 50, mPaint);
		}
	}

	/**
	 * Scales by the integer in YLabel[1] with spaces removed, the value of one grid step: with
	 * "100" there and the defaults, Y = 50 maps to 260 - 40 * 50 / 100 = 240; if that label is
	 * missing or not an integer, Y is returned unchanged.
	 */
	private float YCoord(float Y) { // 由坐标值算出屏幕Y坐标
		try {
			return YPoint - YScale
					* Y
					/ Integer.parseInt(YLabel[1].replaceAll(" *", ""));
		} catch (Exception e) {
			return Y;
		}
	}
}
