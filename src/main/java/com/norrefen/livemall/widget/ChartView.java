/*
 * Draws a line chart on a white background. It has a left Y axis with ticks and labels, an X axis
 * with one tick per data point, and the data points joined by lines with their values written
 * above them. Axis lengths come from the screen size, which the constructors read through the
 * context, so that context must be an Activity. SetInfo then divides the axes by the number of
 * labels and data points and redraws the view. Horizontal swipes of more than 50 pixels are
 * reported through SlideCall.
 */
package com.norrefen.livemall.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ChartView extends View {

    /**
     * The x pixel of the Y axis, which leaves a 60-pixel margin for the Y labels.
     */
    public int XPoint = 60;

    public int XScale = 55;// X轴刻度线之间的X间隔距离

    public int YScale = 20;// -Y做刻度线时两条线之间的Y间隔距离
    public int YLength;
    public int XLength;
    public int YPoint;// X轴Y坐标值，表示此Y轴所在的Y值
    public ArrayList<String> XLabel;// X轴的标注
    public String[] YLabel;// Y轴的标注
    public ArrayList<String> Data;// 数据
    public Point point = new Point();// 屏幕尺寸
    public String Title;// 图表名字
    public SlideCall slideCall;
    /**
     * These fields hold where the finger went down, for swipe detection.
     */
    float point_1_Y; //点一y轴坐标值
    float point_2_X; //点二x轴坐标值
    float point_2_Y; //点二y轴坐标值
    float point_1_X = 0; //点一x轴坐标值
    private Activity activity;

    public ChartView(Context context) {
        super(context);
        activity = ((Activity) context);
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // A view created in code puts the X axis at half the screen height. On a 1920-pixel screen
        // that gives YPoint 960 and a Y axis 860 pixels long.
        YPoint = point.y / 2;
        XLength = point.x - 100;
        YLength = point.y / 2 - 100;
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = ((Activity) context);
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // A view inflated from XML puts the X axis at one third of the screen height instead.
        YPoint = point.y / 3;
        XLength = point.x - 100;
        YLength = point.y / 3 - 100;
    }

    /**
     * 统计图中单项数据设置
     */
    public void SetInfo(ArrayList<String> xLabels, String[] yLabels,
                        ArrayList<String> data, String title) {
        XLabel = xLabels;
        YLabel = yLabels;
        Data = data;
        Title = title;
        // For example, an XLength of 980 with 7 values gives 140 pixels per point. data and
        // yLabels must not be empty, or the integer division throws an ArithmeticException.
        XScale = XLength / data.size();// X轴长度平均分配给每个数据点
        YScale = YLength / YLabel.length;// 同上
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffffffff);
        /**
         * 画笔
         */
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);

        /**
         * 辅助线画笔
         */
        Paint dotted_Paint = new Paint();
        dotted_Paint.setStyle(Paint.Style.STROKE);
        dotted_Paint.setAntiAlias(true);
        dotted_Paint.setColor(Color.DKGRAY);

        /**
         * Y轴
         */
        mPaint.setTextSize(22);
        // 左边Y轴
        canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, mPaint);
        System.out.println("XPoint->" + XPoint + "-" + YPoint + "-" + YLength);
        // Y轴做标注
        int t = 0;
        // With YLength 540 and YScale 108, ticks are drawn for t = 0 to 4, because 5 * 108 is not
        // less than 540. A tick with no matching entry in YLabel is drawn without text, since the
        // exception is swallowed.
        while (t * YScale < YLength) {
            canvas.drawLine(XPoint, YPoint - t * YScale, XPoint + 5, YPoint - YScale * t, mPaint);
            try {
                canvas.drawText(YLabel[t], XPoint - 45,  YPoint - YScale * t + 5, mPaint);
            } catch (Exception e) {
            }
            t++;
        }

        // 画Y轴箭头
        canvas.drawLine(XPoint, YPoint - YLength, XPoint - 3, YPoint - YLength
                + 6, mPaint);
        canvas.drawLine(XPoint, YPoint - YLength, XPoint + 3, YPoint - YLength
                + 6, mPaint);
        mPaint.setTextSize(20);
        mPaint.setTextSize(20);


        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, mPaint);
        // If XLength does not divide evenly, one extra tick can fit; for example, 1000/7 = 142 and
        // 7 * 142 = 994. Data.get then throws, so that tick gets no label or point.
        for (int t2 = 0; t2 * XScale < XLength; t2++) {
            // 画X轴坐标
            canvas.drawLine(XPoint + t2 * XScale, YPoint, XPoint + t2 * XScale, YPoint - 5, mPaint);
            try {
                //画X轴坐标扩文字
                drawText(canvas, XLabel.get(t2), XPoint + XScale * t2, YPoint + 40, mPaint, 0);
                // -999 is YCoord's marker for a value that is not an integer. A segment is drawn
                // only when both neighbouring values parse.
                if (t2 > 0 && YCoord(Data.get(t2 - 1)) != -999 && YCoord(Data.get(t2)) != -999) {
                    //画点之间的线
                    canvas.drawLine(XPoint + XScale * (t2 - 1), YCoord(Data.get(t2 - 1)),
                            XPoint + XScale * (t2), YCoord(Data.get(t2)),
                            mPaint);

                }
                //画点
                canvas.drawCircle(XPoint + XScale * t2, YCoord(Data.get(t2)), 2, mPaint);
                //画点的值
                float x = XPoint + XScale * t2;
                float y = YCoord(Data.get(t2));
                // A value of "0" still gets a point but no number written next to it.
                if (!Data.get(t2).equals("0")) {
                    canvas.drawText(Data.get(t2), x, y - 10, mPaint);
                }
                Log.d("ChartView->", XPoint + XScale * t2 + "-" + YCoord(Data.get(t2)));
            } catch (Exception e) {
            }
        }

        // 画X轴箭头
        canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 6, YPoint - 3, mPaint);
        canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 6, YPoint + 3, mPaint);

        mPaint.setTextSize(28);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The down position is stored. On up or cancel, the horizontal travel decides the swipe
        // direction.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                point_1_X = event.getX(0);
                point_1_Y = event.getY(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 按下与抬起的横向距离超过50判定为左右滑动
                float diff = point_1_X - event.getX();
                System.out.println("diff->" + diff);
                // diff is down minus up, so a finger moving from x 100 to 200 gives -100 and
                // counts as a slide to the right. slideCall must be set before any swipe longer
                // than 50 pixels.
                if (diff < -50) {
                    slideCall.slideRight();
                } else if (diff > 50) {
                    slideCall.slideLeft();
                }
                break;
        }
        // Returning true claims the gesture, which is what lets the up event arrive after the
        // down.
        return true;
    }

    void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        // The canvas is rotated around the text anchor and then turned back, so the drawing after
        // this is not tilted. An angle of 0 skips both rotations.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

    /**
     * 数值对应的Y坐标
     */
    private int YCoord(String yStr) {
        // Maps a value to a pixel y, counting YLabel[1] as the value one YScale step above the
        // axis. For example, YPoint 640, YScale 108, YLabel[1] "20" and value 50 give 640 -
        // 5400/20 = 370.
        int y;
        try {
            y = Integer.parseInt(yStr);
        } catch (Exception e) {
            // Text that is not an integer returns -999, which onDraw checks before drawing lines.
            return -999;
        }
        try {
            return YPoint - (YScale * y) / Integer.parseInt(YLabel[1]);
        } catch (Exception e) {
            // If YLabel[1] is missing, not a number or zero, the raw value itself is used as the y
            // pixel.
            return y;
        }
    }

    public void setSlideCall(SlideCall slideCall) {
        this.slideCall = slideCall;
    }

    public interface SlideCall {
        void slideRight();

        void slideLeft();
    }
}
