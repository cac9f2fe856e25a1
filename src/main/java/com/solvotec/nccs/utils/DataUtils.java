/*
 * Converts between date and time strings with a new SimpleDateFormat on every call, using the
 * device's default time zone. The compact "yyyyMMddHHmmss" form is produced by these methods and
 * parsed by formatData.
 */
package com.solvotec.nccs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {
    private static final String TAG = "DataUtils";

    /**
     * 获取当前年月日时分秒
     *
     * @return String
     */
    public static String getNowDataAndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return sdf.format(date);
    }


    /**
     * Reparses a 14-digit "yyyyMMddHHmmss" string into an English short-month form such as "Mar 5,
     * <year>", with no leading zero on the day; a ParseException returns "".
     */
    public static String formatData(String datatime) {
        String tim = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        try {
            Date date = sdf.parse(datatime);
            tim = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tim;
    }

    /**
     * 获取当前日期
     *
     * @return String YYYYMMDD
     */
    public static String getNowData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String tim = sdf.format(date);
        // The first 8 characters of the 14-character stamp are yyyyMMdd.
        return tim.substring(0, 8);
    }

    /**
     * 获取当前时间
     *
     * @return String HHMMSS
     */
    public static String getNowTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String tim = sdf.format(date);
        // Characters from index 8 onward are the 6-digit HHmmss part.
        return tim.substring(8, tim.length());
    }

    /**
     * time must be epoch milliseconds as a decimal string. The result is US English 12-hour text
     * with an AM/PM marker, and any parse or format exception returns "".
     */
    public static String toWestAndTimeString(String time) {
        String ret = "";
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy, hh:mm:ss aa", Locale.US);
            long millisecond = Long.parseLong(time);
            ret = sdf1.format(millisecond).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
