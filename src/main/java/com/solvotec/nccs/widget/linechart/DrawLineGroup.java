/*
 * Hosts a time-versus-power line chart editor in which the user places, drags and removes up to
 * five point handles on a grid drawn by a DrawLine child. Once DrawLine finishes a draw, its grid
 * geometry is copied in; the first draw also seeds a point at the bottom-right corner and fires
 * the measure listener. Taps on empty chart area and handle drags are snapped to quarter columns
 * and half rows by correct(), then stored in selectPoints. The list is re-sorted and pushed back
 * to DrawLine, and onLayout places each handle by child index. Points convert to time and power
 * text via formatXPoint/formatYPoint, which map one column to two hours and each half row to one
 * powerData label.
 */
package com.solvotec.nccs.widget.linechart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvotec.nccs.R;
import com.solvotec.nccs.dialog.BaseNccsOKDiaolg;
import com.solvotec.nccs.utils.UIUtil;

import java.util.ArrayList;
import java.util.Collections;

public class DrawLineGroup extends RelativeLayout {

    /**
     * Added first in init, so it is child 0; onLayout relies on that.
     */
    DrawLine drawLine;
    /**
     * Column and row sizes in pixels, copied from drawLine after each draw; they stay zero until
     * the first draw, so createPoint and the snapping maths need onMesureComplete to have fired
     * first.
     */
    private float xInterval;
    private float yInterval;
    private int xCount;
    private int yCount;
    /**
     * Pixel bounds of the plotting area, used to clamp dragged handles and as the origin for
     * snapping.
     */
    private int imposeLeft;
    private int imposeTop;
    private int imposeRight;
    private int imposeBottom;

    /**
     * Keeps the seed point and measure callback to the first completed draw only.
     */
    private boolean isInit;

    private OnMesureListener mOnMesureListener;

    /**
     * Top-left corners of the handle buttons; after sorting, entry i is laid out on child i + 2.
     */
    private ArrayList<Point> selectPoints = new ArrayList<>();

    private int centerPointSize = 5;

    public static final int POINT_SIZE = UIUtil.dp2px(20);
    public static final int POINT_PADDING = UIUtil.dp2px(80);

    /**
     * Any tap whose elapsed time is above zero milliseconds passes this check.
     */
    private static final int MIN_TOUCH_TIME = 0;
    /**
     * Cap checked by addNewPoint; once reached, further taps show a dialog instead of adding.
     */
    private static final int MAX_POINT = 5;
    private long touchTime;

    public DrawLineGroup(Context context) {
        super(context);
        init();
    }

    public DrawLineGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawLineGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor; builds the chart child and the info text, then waits for the
     * chart's draw callback.
     */
    private void init() {
        drawLine = new DrawLine(getContext());
        drawLine.setOnDrawListener(new DrawLine.OnDrawListener() {
            @Override
            public void onDrawComplete() {
                xInterval = drawLine.getXInterval();
                yInterval = drawLine.getYInterval();
                xCount = drawLine.getXCount();
                yCount = drawLine.getYCount();

                imposeLeft = drawLine.getMinX();
                imposeTop = drawLine.getMinY();
                imposeRight = drawLine.getStopX();
                imposeBottom = drawLine.getStopY();

                if (!isInit){
                    isInit = true;
                    // Passing the corner minus half a handle makes the handle's centre sit on the
                    // bottom-right corner of the grid.
                    correctPoint(imposeRight-POINT_SIZE/2,imposeBottom-POINT_SIZE/2);
                    if (mOnMesureListener != null) mOnMesureListener.onMesureComplete();
                }

            }
        });
        addView(drawLine);

        // Added second, so it is child 1; 300x100 pixels, aligned to the right edge.
        tvInfo = new TextView(getContext());
        tvInfo.setId(R.id.tv_info);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(300, 100);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        tvInfo.setLayoutParams(layoutParams);
        addView(tvInfo);
    }

    /**
     * Does nothing when no points exist; otherwise drops every handle button and redraws an empty
     * line.
     */
    public void clear() {
        if (selectPoints == null || selectPoints.size() == 0) return;
        selectPoints.clear();
        // Buttons are collected first because removing children inside the index loop would shift
        // later indices and skip some.
        ArrayList<View> clearViews = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ImageButton) {
                clearViews.add(view);
            }
        }

        for (View view : clearViews) {
            removeView(view);
        }
        updateLine();
    }

    /**
     * When false, handle touches are ignored and onTouchEvent swallows every event without adding
     * points.
     */
    private boolean mCanUse = true;
    public void setCanUse(boolean canUse) {
        mCanUse = canUse;
    }

    /**
     * Builds comma-separated segments "start|end|power", where start is the previous point's time
     * and the first starts at "00:00". Points at 6:00/80% and 18:00/OFF give
     * "00:00|6:00|80%,6:00|18:00|OFF". Returns null when the list is empty.
     */
    public String getPointData() {
        if (selectPoints == null || selectPoints.size() == 0) return null;
        StringBuilder stringBuilder = new StringBuilder();
        int size = selectPoints.size();
        for (int i = 0; i < size; i++) {
            Point point = selectPoints.get(i);
            Point lastPoint = null;
            if (i != 0) {
                lastPoint = selectPoints.get(i - 1);
            }
            if (lastPoint != null) {
                stringBuilder.append(formatXPoint(lastPoint.getxAxis()));
                stringBuilder.append("|");
            } else {
                stringBuilder.append("00:00|");
            }
            stringBuilder.append(formatXPoint(point.getxAxis()));
            stringBuilder.append("|");
            stringBuilder.append(formatYPoint(point.getyAxis()));
            if (i != size - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Turns an "H:MM" string into 12-hour text: "14:30" becomes "2:30PM" and "0:00" becomes
     * "12:00AM". Empty or null input gives "". On a NumberFormatException the text built so far is
     * returned.
     */
    private String formatTime(String time) {
        if (TextUtils.isEmpty(time)) return "";
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String[] times = time.split(":");

            int hour = Integer.parseInt(times[0]);
            // Hours 0, 12 and 24 all show as 12.
            int displayHour = hour % 12;
            if (displayHour == 0) displayHour = 12;
            stringBuilder.append(displayHour);
            stringBuilder.append(":");
            stringBuilder.append(times[1]);
            // Hour 24 falls outside this range, so "24:00" reads "12:00AM".
            if (hour > 11 && hour < 24) {
                stringBuilder.append("PM");
            } else {
                stringBuilder.append("AM");
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Maps a handle's left x to a time label, with each column two hours wide and split into
     * eighths. With imposeLeft 100, xInterval 80 and a 40-pixel handle, x 200 gives f 100, xIndex
     * 1 and a centre offset of 40. That lies between 30 and 50, so the result is "3:00". An offset
     * landing exactly on a boundary returns null.
     */
    private String formatXPoint(float xPoint) {
        float f = xPoint - imposeLeft;
        int xIndex = (int) (f / xInterval);
        // Adding half the handle size measures from the handle's centre rather than its left edge.
        float xOffset = f % xInterval + POINT_SIZE / 2;
        if (xOffset >= xInterval) { xIndex++; xOffset -= xInterval; } // a centre past the column (narrow chart)

        String msg = null;

        // Boundaries at 1/8, 3/8, 5/8 and 7/8 of a column round the centre to the nearest half
        // hour.
        float minInterval = xInterval / 8;
        if (xOffset > minInterval * 7) {
            msg = String.format("%1$d:00", ((xIndex + 1) * 2));
        } else if (xOffset < minInterval) {
            msg = String.format("%1$d:00", (xIndex * 2));
        } else if (xOffset < minInterval * 3 && xOffset > minInterval) {
            msg = String.format("%1$d:30", (xIndex * 2));
        } else if (xOffset < minInterval * 5 && xOffset > minInterval * 3) {
            msg = String.format("%1$d:00", (xIndex * 2 + 1));
        } else if (xOffset < minInterval * 7 && xOffset > minInterval * 5) {
            msg = String.format("%1$d:30", (xIndex * 2 + 1));
        }
        return msg;
    }

    private String formatTimePoint(float xPoint) {
        return formatTime(formatXPoint(xPoint));
    }

    /**
     * Maps a handle's top y to a powerData label, with each row split into thirds. With imposeTop
     * 50, yInterval 60 and a 40-pixel handle, y 140 gives f 90, yIndex 1 and offset 50. That is
     * above 40, so powerData[4], "90%", is returned.
     */
    private String formatYPoint(float yPoint) {
        float f = yPoint - imposeTop;
        int yIndex = (int) (f / yInterval);
        float yOffset = f % yInterval + POINT_SIZE / 2;

        String msg = null;
        // Anything below row 6 is forced to the bottom line with no offset.
        if (yIndex > 6) {
            yIndex = yCount;
            yOffset = 0;
        }

        yIndex = Math.max(0, yIndex);
        yIndex = Math.min(yCount, yIndex);

        float minYInterval = yInterval / 3;

        if (yOffset > minYInterval * 2) {
            msg = powerData[(yIndex + 1) * 2];
        } else if (yOffset < minYInterval) {
            msg = powerData[(yIndex) * 2];
        } else if (yOffset < minYInterval * 2 && yOffset > minYInterval) {
            // Row 6 has no half step here; its middle third maps to the next row's entry.
            if (yIndex == 6) {
                msg = powerData[(yIndex + 1) * 2];
            } else {
                msg = powerData[(yIndex) * 2 + 1];
            }
        }
        return msg;
    }

    /**
     * Entry i is the label for the line i half rows below the top of the grid, matching the y
     * spacing used by createPoint and correct().
     */
    private String[] powerData = new String[]{"SUPER", "SUPER", "100%", "95%", "90%", "85%", "80%", "75%", "70%", "65%", "60%", "55%", "50%", "50%", "OFF"};

    /**
     * Case-insensitive lookup of a hex power code; unmatched codes return "", and a null argument
     * throws from toLowerCase.
     */
    public static String getFormatGroupPower(String hexPower){
        String formatGroupPower = "";
        switch (hexPower.toLowerCase()){

            case "0x64":
                formatGroupPower = "100%";
                break;
            case "0x5a":
                formatGroupPower = "90%";
                break;
            case "0x5f":
                formatGroupPower = "95%";
                break;
            case "0x50":
                formatGroupPower = "80%";
                break;
            case "0x55":
                formatGroupPower = "85%";
                break;
            case "0x37":
                formatGroupPower = "55%";
                break;
            case "0x46":
                formatGroupPower = "70%";
                break;
            case "0x3c":
                formatGroupPower = "60%";
                break;
            case "0x32":
                formatGroupPower = "50%";
                break;
            case "0x4b":
                formatGroupPower = "75%";
                break;
            case "0x41":
                formatGroupPower = "65%";
                break;
            case "0x00":
                formatGroupPower = "OFF";
                break;
            case "0xff":
                formatGroupPower = "AUTO";
                break;
            case "0x6e":
                formatGroupPower = "SUPER";
                break;
        }
        return formatGroupPower;
    }

    public boolean createPointHex(String time, String hexPower){
        return createPoint(time, getFormatGroupPower(hexPower));
    }

    /**
     * Places a point from "H:MM" and a power label and returns true only when the minutes are zero
     * or fail to parse. For "13:30" with xInterval 80, x is 13*40 + 20 = 540 from the grid's left.
     * A power of "50%" gives index 12, so y is 6 * yInterval.
     */
    public boolean createPoint(String time, String groupPower) {
        boolean isHour = true;
        String[] split = time.split(":");
        int xIndex = 0;
        int minus = 0;
        try {
            xIndex = Integer.parseInt(split[0]);
            minus = Integer.parseInt(split[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Half a column is one hour, since a column spans two hours.
        float minXInterval = xInterval / 2;

        float xOffset = 0;
        if (minus != 0) {
            isHour = false;
            // Minutes 1-14 leave the point on the hour, 15-44 add half an hour, and 45 or more add
            // a full hour.
            if (minus >= 15 && minus <= 44) {
                xOffset = minXInterval / 2;
            } else if (minus >= 45) {
                xOffset = minXInterval;
            }
        }
        
        float xPoint = (xIndex * minXInterval);

        xPoint += xOffset;

        int yIndex = 0;
        // First case-insensitive match wins, so "SUPER" maps to index 0; an unknown label also
        // stays at 0, the top line.
        for (int i = 0; i < powerData.length; i++) {
            if (powerData[i].equalsIgnoreCase(groupPower)) {
                yIndex = i;
                break;
            }
        }

        float minYInterval = yInterval / 2;
        
        float yPoint = yIndex * minYInterval;

        // Half a handle is subtracted because correct() treats its arguments as a handle's
        // top-left corner.
        correctPoint(imposeLeft + xPoint - POINT_SIZE / 2, imposeTop + yPoint - POINT_SIZE / 2);

        return isHour;
    }

    /**
     * Screen position of the previous touch event, used to compute each drag step's delta.
     */
    int startx, starty;
    private int touchX;

    /**
     * Moves the dragged handle by the raw-screen delta since the last event, then reports the live
     * time and power text. Horizontally the handle's centre stays within imposeLeft..imposeRight,
     * while vertically the whole button stays within imposeTop..imposeBottom.
     */
    private void calculatePointMove(View v, MotionEvent event) {
        int x = (int) event.getRawX(); //返回相对于屏幕左上角的x坐标值
        int y = (int) event.getRawY(); //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标。

        int dx = x - startx; //dx,dy为间距
        int dy = y - starty;
        int left = v.getLeft() + dx; //left为左侧坐标
        int right = v.getRight() + dx; //right为右侧坐标
        int top = v.getTop() + dy; //top为顶部坐标
        int bottom = v.getBottom() + dy; //bottom为底部坐标

        int newImposeLeft = imposeLeft - POINT_SIZE / 2;
        int newImposeRight = imposeRight + POINT_SIZE / 2;
        if (left < newImposeLeft) {
            left = newImposeLeft;
            right = left + POINT_SIZE;
        }

        if (top < imposeTop) {
            top = imposeTop;
            bottom = top + POINT_SIZE;
        }

        if (right > newImposeRight) {
            right = newImposeRight;
            left = right - POINT_SIZE;
        }

        if (bottom > imposeBottom) {
            bottom = imposeBottom;
            top = bottom - POINT_SIZE;
        }

        // Lays out directly without touching selectPoints; any requestLayout before ACTION_UP
        // would snap the handle back to its stored point.
        v.layout(left, top, right, bottom);
        startx = (int) event.getRawX();//getRawX()获取的是相对于屏幕的位置
        starty = (int) event.getRawY();

        int lastx = v.getLeft();
        int lasty = v.getTop();

        if (mOnPowerChangeListener != null) mOnPowerChangeListener.onPowerChange(getContext().getString(R.string.power_hud, formatTimePoint(lastx), formatYPoint(lasty)));
    }

    TextView tvInfo;
    private OnPowerChangeListener mOnPowerChangeListener;

    public void setOnPowerChangeListener(OnPowerChangeListener onPowerChangeListener) {
        mOnPowerChangeListener = onPowerChangeListener;
    }

    public interface OnPowerChangeListener {
        void onPowerChange(String msg);

        /**
         * 功率修改完成
         */
        void onPowerChangeOver();

        void onPowerClick(String msg);
    }

    /**
     * Drives handle dragging: DOWN records the start, MOVE follows the finger, and UP snaps, then
     * stores, merges or removes the point.
     */
    private OnTouchListener pointTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!mCanUse)return false;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    startx = (int) event.getRawX(); //返回相对于屏幕左上角的x坐标值。
                    starty = (int) event.getRawY();
                    // Left edge at drag start, used by the right-edge check in ACTION_UP.
                    touchX = v.getLeft();
                    break;
                case MotionEvent.ACTION_MOVE:
                    calculatePointMove(v, event);

                    break;
                case MotionEvent.ACTION_UP:

                    if (mOnPowerChangeListener != null) mOnPowerChangeListener.onPowerChangeOver();

                    int lastx = v.getLeft();
                    int lasty = v.getTop();

                    // The tag holds the list index assigned when the button was created.
                    int position = (int) v.getTag();

                    Point correctPoint;

                    // A point dragged away from the right edge keeps its original column
                    float correctRightX = correct(imposeRight-POINT_SIZE/2,0).getxAxis();
                    float correctTouchX = correct(touchX,0).getxAxis();
                    if (correctRightX == correctTouchX){
                        correctPoint = correct(touchX, lasty);
                    }else {
                        correctPoint = correct(lastx, lasty);
                    }

                    // The point is dropped if another point shares its snapped column (that point
                    // takes the new power instead) or if it snapped to the leftmost column.
                    if (replaceDuplicateX(position, correctPoint) || correctPoint.getxAxis() == DrawLine.LEFT_PADDING - POINT_SIZE / 2) {
                        // onLayout positions buttons by child index, so dropping the last child
                        // keeps the button count equal to the list size.
                        removeViewAt(getChildCount() - 1);
                        selectPoints.remove(position);
                    } else {
                        selectPoints.set(position, correctPoint);
                    }

                    // requestLayout moves every handle to its stored, snapped position, replacing
                    // the raw position set during the drag.
                    requestLayout();
                    updateLine();
                    break;
            }

            // Returning false lets the button's own touch handling run, so a tap without dragging
            // still reaches pointClickListener.
            return false;
        }
    };

    /**
     * A tap on a handle reports its time and power text, then signals that editing is over.
     */
    private View.OnClickListener pointClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnPowerChangeListener != null) {
                int lastx = v.getLeft();
                int lasty = v.getTop();
                if (mOnPowerChangeListener != null) {
                    mOnPowerChangeListener.onPowerClick(getContext().getString(R.string.power_hud, formatTimePoint(lastx), formatYPoint(lasty)));
                    mOnPowerChangeListener.onPowerChangeOver();
                }
            }
        }
    };

    private float downX = 0;
    private float moveX = 0;
    /**
     * A short tap on the chart area adds a snapped point, whereas a horizontal move of 10 pixels
     * or more adds nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanUse) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    moveX = downX;
                    Log.e("touch,down", "" + downX);
                    touchTime = System.currentTimeMillis();
                    // Claiming DOWN is what makes the later MOVE and UP events arrive here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    Log.e("touch,move", "" + moveX);
                    break;
                case MotionEvent.ACTION_UP:
                    long endTouchTime = System.currentTimeMillis();
                    float touchX = Math.abs(moveX - downX);
                    Log.e("touch", "" + touchX);
                    if (endTouchTime - touchTime > MIN_TOUCH_TIME && touchX < 10) {
                        float x = event.getX();
                        float y = event.getY();
                        correctPoint(x, y);
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }else {
            // While disabled, all touches are consumed.
            return true;
        }
    }

    /**
     * Snaps the position; if another point already occupies that column, its power is overwritten,
     * otherwise a new handle is added.
     */
    private void correctPoint(float x, float y) {
        Point correctPoint = correct(x, y);
        if (!replaceDuplicateX(correctPoint)) addNewPoint(correctPoint);
    }

    /**
     * Snaps a handle's top-left corner to the nearest quarter column and half row, returning a new
     * top-left corner. With imposeLeft 100, xInterval 80 and a 40-pixel handle, x 225 gives xIndex
     * 1 and a centre offset of 65. That is within half a quarter of 60, so the snap is 1.75 * 80 =
     * 140.
     */
    private Point correct(float x, float y) {
        float xPoint = x;
        float yPoint = y;
        float f = xPoint - imposeLeft;
        int xIndex = (int) (f / xInterval);
        float xOffset = f % xInterval + POINT_SIZE / 2;
        if (xOffset >= xInterval && xIndex < xCount - 2) { xIndex++; xOffset -= xInterval; } // a centre past the column
        // Keeps the column within 0..xCount-2.
        xIndex = Math.max(0, xIndex);
        xIndex = Math.min(xCount - 2, xIndex);
        // Each branch below rounds the offset to the nearer of two adjacent quarter marks.
        float minInterval = xInterval / 4;
        float correctXPoint = 0;
        if (xOffset >= minInterval * 3) {
            if (xOffset - minInterval * 3 < minInterval / 2) {
                correctXPoint = (xIndex + 0.75f) * xInterval;
            } else {
                correctXPoint = (xIndex + 1) * xInterval;
            }
        } else if (xOffset < minInterval * 3 && xOffset >= minInterval * 2) {
            if (xOffset - minInterval * 2 < minInterval / 2) {
                correctXPoint = (xIndex + 0.5f) * xInterval;
            } else {
                correctXPoint = (xIndex + 0.75f) * xInterval;
            }
        } else if (xOffset < minInterval * 2 && xOffset >= minInterval) {
            if (xOffset - minInterval < minInterval / 2) {
                correctXPoint = (xIndex + 0.25f) * xInterval;
            } else {
                correctXPoint = (xIndex + 0.5f) * xInterval;
            }
        } else if (xOffset < minInterval) {
            if (xOffset < minInterval / 2) {
                correctXPoint = (xIndex) * xInterval;
            } else {
                correctXPoint = (xIndex + 0.25f) * xInterval;
            }
        }
        // The snapped x is measured from DrawLine.LEFT_PADDING and shifted back by half a handle,
        // so it is a top-left corner again.
        float currentXPoint = DrawLine.LEFT_PADDING + correctXPoint - POINT_SIZE / 2;

        float f1 = yPoint - imposeTop;
        int yIndex = (int) (f1 / yInterval);
        float yOffset = f1 % yInterval + POINT_SIZE / 2;
        // Positions below row 7 are pushed to the last row, and the clamp below then limits that
        // row to yCount-2.
        if (yIndex > 7) {
            yIndex = 9;
            yOffset = 0;
        }
        yIndex = Math.max(0, yIndex);
        yIndex = Math.min(yCount - 2, yIndex);

        float correctYPoint = 0;
        float minYInterval = yInterval / 3;
        // Thirds of a row snap to the row line, the half row or the next line; row 6 and row 0
        // have no half step and snap to a line instead.
        if (yOffset > minYInterval * 2) {
            correctYPoint = (yIndex + 1) * yInterval;
        } else if (yOffset < minYInterval) {
            correctYPoint = yIndex * yInterval;
        } else if (yOffset < minYInterval * 2 && yOffset > minYInterval) {
            if (yIndex == 6) {
                correctYPoint = (yIndex + 1) * yInterval;
            } else if (yIndex == 0) {
                correctYPoint = yIndex * yInterval;
            } else {
                correctYPoint = (yIndex + 0.5f) * yInterval;
            }
        }
        float currentYPoint = DrawLine.TOP_PADDING + correctYPoint - POINT_SIZE / 2;

        Point point = new Point();
        point.setxAxis(currentXPoint);
        point.setyAxis(currentYPoint);
        return point;
    }

    private boolean replaceDuplicateX(Point correctPoint) {
        return replaceDuplicateX(-1, correctPoint);
    }

    /**
     * Searches points other than position for one with the same snapped x; the first match takes
     * the new y and triggers a relayout and redraw. The exact float comparison holds because both
     * x values come from correct().
     */
    private boolean replaceDuplicateX(int position, Point correctPoint) {
        if (selectPoints != null) {
            int size = selectPoints.size();
            for (int i = 0; i < size; i++) {
                if (i != position) {
                    Point point = selectPoints.get(i);
                    if (point.getxAxis() == correctPoint.getxAxis()) {
                        point.setyAxis(correctPoint.getyAxis());
                        requestLayout();
                        updateLine();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The dialog appears only while editing is enabled.
     */
    private void showMaxPointDialog() {
        if (mCanUse) {
            BaseNccsOKDiaolg okDiaolg = new BaseNccsOKDiaolg(getContext());
            okDiaolg.setMessage(R.string.max_select_point);
            okDiaolg.show();
        }
    }

    /**
     * Stores the point and creates its draggable handle button, unless MAX_POINT points already
     * exist.
     */
    public void addNewPoint(Point point) {
        if (selectPoints.size() >= MAX_POINT) {
            showMaxPointDialog();
        } else {
            selectPoints.add(point);
            ImageButton button = new ImageButton(getContext());
            // Tag records the index at creation; pointTouchListener reads it as the list position.
            button.setTag(selectPoints.size() - 1);
            LayoutParams layoutParams = new LayoutParams(POINT_SIZE, POINT_SIZE);
            button.setLayoutParams(layoutParams);
            button.setOnTouchListener(pointTouchListener);
            button.setOnClickListener(pointClickListener);
            button.setImageResource(R.drawable.point_button);
            button.setBackgroundResource(R.color.transparent);
            addView(button);
            // Enlarges the button's touchable area by POINT_PADDING so small handles are easier to
            // grab.
            UIUtil.expendTouchArea(button, POINT_PADDING);
            updateLine();
        }
    }

    /**
     * Sorts by Point's natural order before handing the list to the chart; button-to-point mapping
     * in onLayout follows this sorted order.
     */
    private void updateLine() {
        Collections.sort(selectPoints);
        drawLine.updatePoints(selectPoints);
    }

    /**
     * Skips the first two children (chart and info text) and lays each handle button at its
     * selectPoints corner, POINT_SIZE square.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof ImageButton) {
                if (childAt.getId() != R.id.tv_info) {
                    // The first two children are the line view and the info text
                    Point point = selectPoints.get(i - 2);
                    childAt.layout((int) point.getxAxis(), (int) point.getyAxis(), (int) point.getxAxis() + POINT_SIZE, (int) point.getyAxis() + POINT_SIZE);
                }
            }

        }
    }

    /**
     * The listener fires once, after the first completed chart draw, when grid geometry becomes
     * available.
     */
    public void setOnMesureListener(OnMesureListener onMesureListener) {
        mOnMesureListener = onMesureListener;
    }

    public interface OnMesureListener {
        void onMesureComplete();
    }
}
