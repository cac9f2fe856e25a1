/*
 * Draws a fixed chart: 13 hour labels along X, 8 level labels along Y, the two axes, solid and
 * dashed grid lines, a gradient strip behind the Y labels, and a stepped bar area built from
 * points passed to updatePoints. onMeasure turns the measured size and the padding constants into
 * the plot rectangle and the label spacing, and builds the gradient shader that the bars and the
 * label strip share. onDraw paints axes, Y scale, X scale and then bars, and tells the listener
 * when it finishes. The public getters expose this geometry so callers can place points in the
 * same pixel space.
 */
package com.solvotec.nccs.widget.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.solvotec.nccs.R;
import com.solvotec.nccs.utils.UIUtil;

import java.util.List;

public class DrawLine extends View {
    private int mWidth;
    private int mHeight;
    private int mMaxHeight;
    private int mMaxWidth;
    private int mMinX;
    private int mMinY;
    Paint originLinePaint = new Paint();
    Paint borderLinePaint = new Paint();
    Paint linePaint = new Paint();
    Paint textPaint = new Paint();
    float xInterval;
    float yInterval;
    List<Point> mPoints;
    
    private int yBackgroundPadding = 10;
    private int xBackgroundPadding = 10;
    
    Paint sublinePaint = new Paint();// 曲线的颜色
    Paint dashedLinePaint = new Paint();// 虚线的颜色
    Paint barPaint = new Paint();//柱状图的颜色
    Shader mShader ; 
    private int mShaderWidth;
    private int mShaderHeight;
    
    /**
     * These paddings frame the plot rectangle. Its top-left corner is (LEFT_PADDING, TOP_PADDING)
     * and its bottom-right corner is (getStopX(), getStopY()).
     */
    public final static int LEFT_PADDING = UIUtil.dp2px(40);
    public final static int RIGHT_PADDING = UIUtil.dp2px(20);
    public final static int TOP_PADDING = UIUtil.dp2px(20);
    public final static int BOTTOM_PADDING = UIUtil.dp2px(20);
    
    private final static int BAR_BORDER_SIZE = 3;
    private final static int SUBLINE_SIZE = 3;
    private final static String BAR_COLOR = "#CCFFFFFF";//柱状图颜色
    private final static int LINE_SIZE = 1;
    
    private final static int TEXT_SIZE = UIUtil.sp2px(10);
    
    /**
     * The gradient stops are 0, 0.4 and grayPoint, measured from the plot top to the plot bottom.
     */
    private final static int[]BAR_SHADER = {Color.parseColor("#D94300"),Color.parseColor("#FFBC3B"),Color.parseColor("#E9E9E9")};//柱状图渐变颜色
    
    private OnDrawListener mOnDrawListener ; 
    public DrawLine(Context context) {
        super(context);
        init();
    }

    public DrawLine(Context context,AttributeSet attr){
        super(context,attr);
        init();
    }
    
    public DrawLine(Context context,AttributeSet attr,int style){
        super(context,attr,style);
        init();
    }
    
    private void init() {
        originLinePaint.setColor(Color.BLACK);
        originLinePaint.setStrokeWidth(LINE_SIZE + 1);
        
        borderLinePaint.setColor(0xffffbc3b);
        borderLinePaint.setStrokeWidth(BAR_BORDER_SIZE +1);
        
        linePaint.setColor(0xffb4b4b4);
        linePaint.setStrokeWidth(LINE_SIZE );
        linePaint.setTextSize(TEXT_SIZE);
        
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TEXT_SIZE);
        
        dashedLinePaint.setColor(0xffd2d2d2);
        dashedLinePaint.setStrokeWidth(LINE_SIZE);
        
        sublinePaint.setColor(getContext().getResources().getColor(R.color.green));
        sublinePaint.setStrokeWidth(SUBLINE_SIZE);
        
        barPaint.setStrokeWidth(SUBLINE_SIZE);
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mMinX = LEFT_PADDING;
        mMinY = TOP_PADDING;
        // For example, a 1000 px width with paddings of 120 and 60 gives mMaxWidth 820. That makes
        // xInterval 820/12 ≈ 68.3, because 13 labels span 12 gaps.
        mMaxWidth = mWidth - RIGHT_PADDING - LEFT_PADDING ;
        mMaxHeight = mHeight - BOTTOM_PADDING - TOP_PADDING ;
        xInterval = mMaxWidth / (X_AXIS_DATA.length - 1f);
        // yInterval divides the height into 7 gaps for the 8 Y labels. The 1f keeps both divisions
        // in floating point.
        yInterval = mMaxHeight / (Y_AXIS_DATA.length - 1f);
        
        if (mShader == null || mShaderWidth != mWidth || mShaderHeight != mHeight) {
            mShaderWidth = mWidth;
            mShaderHeight = mHeight;
            // With 8 Y labels this gives (8-3)/7 = 5/7 ≈ 0.714, which is the grid row at index 5.
            // CLAMP keeps the last (gray) color from there down to getStopY.
            float grayPoint = (getYCount() - 3) / (getYCount() - 1f);
            
            // The shader is rebuilt whenever the measured size changes, so the gradient follows the
            // current bounds.
            mShader = new LinearGradient 
                    (getStopX()/2, mMinY, getStopX()/2, getStopY(), BAR_SHADER, 
                            new float[]{0,0.4f,grayPoint},
                            Shader.TileMode.CLAMP);
            // An alpha of 178 is about 70% opacity, so grid lines show faintly through the bars.
            barPaint.setAlpha(178);
            barPaint.setShader(mShader);
        }
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars are painted last, so they cover the grid lines beneath them. The listener fires
        // only after every layer has been drawn.
        drawLine(canvas);
        drawYScale(canvas);
        drawXScale(canvas);
        drawBar(canvas);
        if(mOnDrawListener != null ){
            mOnDrawListener.onDrawComplete();
        }
    }


    private void drawXScale(Canvas canvas) {
        for (int i = 0; i < X_AXIS_DATA.length; i++) {
            float xPoint = i * xInterval;
            float xShowPoint = xPoint + LEFT_PADDING;
            // The label is centred on its grid x by subtracting half its measured width; linePaint
            // and textPaint share TEXT_SIZE, so the width matches. The baseline sits inside the
            // bottom padding.
            canvas.drawText(X_AXIS_DATA[i], xShowPoint
                    - linePaint.measureText(X_AXIS_DATA[i]) / 2, mHeight
                    - xBackgroundPadding, textPaint);
            
            // 坐标线不显示在最左边
            if (i != 0) {
                // At i == 0 the Y axis drawn by drawLine already occupies that x.
                canvas.drawLine(xShowPoint, mMinY, xShowPoint, getStopY(), linePaint);
            }
            
            //最后一条虚线不显示
            if(i < X_AXIS_DATA.length - 1){
                // A dashed line runs halfway between neighbouring labels. After the last label it
                // would fall past getStopX.
                canvas.drawLine(xShowPoint + xInterval/2, mMinY, xShowPoint + xInterval/2, getStopY(), dashedLinePaint);
            }
        }
    }

    // 绘制Y轴刻度线和文字
    private void drawYScale(Canvas canvas) {
        //绘制Y轴文字背景
        canvas.drawRect(yBackgroundPadding, mMinY, LEFT_PADDING-yBackgroundPadding, getStopY(), barPaint);
        // Index 0 ("SUPER") is the top row and the last index ("OFF") is the X axis row. Labels
        // are right-aligned to LEFT_PADDING - yBackgroundPadding.
        for (int i = 0; i < Y_AXIS_DATA.length; i++) {
            float yPoint = i * yInterval;
            float yShowPoint = yPoint + TOP_PADDING;
            String text = Y_AXIS_DATA[i];
            // The text baseline is set per row. The top label sits on the top edge, the bottom
            // label is raised by half the text size to stay above the axis, and middle labels are
            // shifted down by half the text size to sit roughly centred on their line.
            if(i == 0){
                //绘制text时，y周坐标应该是最小值
                canvas.drawText(text, LEFT_PADDING-yBackgroundPadding - linePaint.measureText(text), getMinY() , textPaint);
            }else if (i == Y_AXIS_DATA.length -1){
                //绘制text时，y周坐标应该是最大值
                canvas.drawText(text, LEFT_PADDING-yBackgroundPadding - linePaint.measureText(text), getMaxHeight()+TOP_PADDING- TEXT_SIZE/2 , textPaint);
            }else{
                //绘制text时，y周坐标应该加上文字的一半
                canvas.drawText(text, LEFT_PADDING-yBackgroundPadding - linePaint.measureText(text), yShowPoint + TEXT_SIZE/2 , textPaint);
            }
            
            //最后一条线不显示
            if(i != Y_AXIS_DATA.length -1){
                //倒数第二条线用边框画笔绘制
                if(i != Y_AXIS_DATA.length -2){
                   // The last row is skipped because the X axis covers it. The row just above it
                   // (index 6) is drawn with the thicker border paint instead.
                   canvas.drawLine(mMinX, yShowPoint, getStopX(), yShowPoint, linePaint); 
                }else{
                    canvas.drawLine(mMinX, yShowPoint, getStopX(), yShowPoint, borderLinePaint);
                }
            }
            
            //最后两条虚线不显示
            if(i < Y_AXIS_DATA.length - 2){
                // Dashed half-rows are drawn only between rows 0..6, so none appears between the
                // border row and the axis.
                canvas.drawLine(mMinX, yShowPoint + yInterval/2, getStopX(), yShowPoint + yInterval/2, dashedLinePaint);
            }
        }
    }
    
    
    /**
     * 更新点
     * @param points
     */
    public void updatePoints(List<Point> points ){
        // Keeps the caller's list rather than a copy. invalidate() schedules onDraw to repaint
        // with the new points.
        mPoints = points ;
        invalidate();
    }
    
    /**
     * 绘制柱状
     * @param canvas
     */
    private void drawBar(Canvas canvas) {
        // Draws a staircase: each point's y level holds from the previous point's x up to its own
        // x. The first point's level starts at mMinX and the last point's level runs on to
        // getStopX. For example, centres (100,50) and (200,80) give a bar from mMinX to 100 at y
        // 50, a vertical step at x 100 from 50 to 80, a bar from 100 to 200 at y 80, and then a
        // bar from 200 to getStopX at y 80.
        if(mPoints!= null){
            int size = mPoints.size();
            for(int i = 0 ; i < size ; i ++){
                // Every coordinate, current and previous, gets the same half-POINT_SIZE offset, so
                // the vertical and horizontal segments meet.
                float currentY = mPoints.get(i).getyAxis()+DrawLineGroup.POINT_SIZE/2;
                float currentX = mPoints.get(i).getxAxis()+DrawLineGroup.POINT_SIZE/2;
                if(i == 0){
                    //第一条柱形图
                    canvas.drawRect(mMinX, currentY, currentX, getStopY(), barPaint);
                    canvas.drawLine(mMinX, currentY, currentX, currentY , sublinePaint);
                }else{
                    //显示其他实线
                    float lastX = mPoints.get(i-1).getxAxis()+DrawLineGroup.POINT_SIZE/2;
                    float lastY = mPoints.get(i-1).getyAxis()+DrawLineGroup.POINT_SIZE/2;
                    canvas.drawRect(lastX, currentY , currentX, getStopY(), barPaint);
                    canvas.drawLine(lastX, lastY, lastX , currentY , sublinePaint);
                    canvas.drawLine(lastX, currentY,  currentX, currentY, sublinePaint);
                }
                //绘制最后一条线
                if(i == size -1){
                    canvas.drawRect(currentX, currentY, getStopX(), getStopY(), barPaint);
                    canvas.drawLine(currentX, currentY, getStopX(), currentY , sublinePaint);
                }
                
            }
        }
    }

    private void drawLine(Canvas canvas) {
        // The Y axis runs down the left edge of the plot and the X axis runs along its bottom
        // edge.
        canvas.drawLine(mMinX, mMinY, mMinX, getStopY(), originLinePaint);
        canvas.drawLine(mMinX, getStopY(), getStopX(), getStopY(), originLinePaint);
    }

    
    
    
    public int getStopX(){
        return mMaxWidth+LEFT_PADDING;
    }
    public int getStopY(){
        return mMaxHeight+TOP_PADDING;
    }

    public float getYInterval(){
        return yInterval;
    }
    public float getXInterval(){
        return xInterval;
    }
    
    /**
     * The X and Y counts are the lengths of the label arrays, which also set the interval divisors
     * in onMeasure.
     */
    public int getXCount(){
        return X_AXIS_DATA.length;
    }
    
    public int getYCount(){
        return Y_AXIS_DATA.length;
    }
      
    public int getMaxWidth() {
        return mMaxWidth;
    }
    public int getMaxHeight() {
        return mMaxHeight;
    }
    public int getMinY() {
        return mMinY;
    }
    public int getMinX() {
        return mMinX;
    }
    
    
   /**
    * The trailing comma adds no element, so there are 13 labels from midnight to midnight.
    */
   public static final String[] X_AXIS_DATA = new String[] { "12 AM" ,"2 AM" ,"4 AM","6 AM","8 AM","10 AM" ,"12 PM" ,"2 PM","4 PM",
       "6 PM","8 PM","10 PM","12 AM",};
   public static final String[] Y_AXIS_DATA = new String[] { "SUPER", "100%","90%","80%","70%","60%","50%","OFF"} ;



   /**
    * The listener is called at the end of every onDraw pass, not just the first one.
    */
   public void setOnDrawListener(OnDrawListener mOnDrawListener) {
       this.mOnDrawListener = mOnDrawListener;
   }

public interface OnDrawListener{
       public void onDrawComplete();
   }
}
