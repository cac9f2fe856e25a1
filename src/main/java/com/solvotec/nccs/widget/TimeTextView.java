/*
 * Shows a time as a bold "hour:minute" string, using the displayed text as its only real state.
 * Every setter and getter reads the text back through AutoPower.parseTime, splits it at the colon
 * and parses or replaces one field, so the parsed text must contain a colon with both fields
 * present. CurrentTime is only scratch space, refreshed on each call.
 */
package com.solvotec.nccs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvotec.nccs.bean.AutoPower;

/**
 * 自定义TextView 展示时间 
 *
 */
public class TimeTextView extends TextView{
    
    @SuppressLint("NewApi")
    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeTextView(Context context) {
        super(context);
        init();
    }
    private void init(){
        // Fake bold is applied through the paint, so every constructor path gets bold text without
        // needing a bold typeface.
        getPaint().setFakeBoldText(true);
    }

    private String CurrentTime ; 
    
    public String getTime(){
        return AutoPower.parseTime(getText().toString());
    }
    public void setHour(int hour) throws IllegalStateException{
        // Both 0 and 24 are accepted. Anything outside that range throws before the text is
        // touched.
        if(hour < 0|| hour > 24)
            throw new IllegalStateException("设置的时间值超过范围 ");
        CurrentTime = getTime();
        String[] timeArr = CurrentTime.split(":");
        timeArr[0] = String.valueOf(hour);
        // The minute field is kept exactly as parsed, so only the hour part of the displayed text
        // changes.
        setText(timeArr[0] + ":" + timeArr[1]);
    }
    public void setMinute(String minute) throws IllegalStateException{
        // Non-numeric input fails here with NumberFormatException, before the 0..60 range check.
        int time = Integer.parseInt(minute);
        if(time <0 || time >60)
            throw new IllegalStateException("设置的时间值超过范围 :" + time);
        CurrentTime = getTime();
        String[] timeArr = CurrentTime.split(":");
        // The caller's string is inserted as given, so "5" is shown as "H:5" and is not
        // zero-padded.
        timeArr[1] = minute;
        setText(timeArr[0] + ":" + timeArr[1]);
    }
    public int getCurrentHour(){
        CurrentTime = getTime();
        return Integer.parseInt(CurrentTime.split(":")[0]);
    }
    public int getCurrentMinute(){
        CurrentTime = getTime();
        return Integer.parseInt(CurrentTime.split(":")[1]);
    }
}
