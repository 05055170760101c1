/*
 * Provides static helpers that turn a count of seconds into text, either as "H h M m S s" or as
 * "H:MM:SS". Others format millisecond timestamps with English month and weekday names in the
 * device's default time zone, and one reads whether the system clock setting is 12-hour.
 */
package com.ellavia.hover1.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangeToHour {

    /**
     * Splits the seconds into hours, minutes and seconds without padding. For example, 3725 gives
     * hour 1, remainder 125, minute 2 and second 5, so "1 h 2 m 5 s"; 125 gives "0 h 2 m 5 s".
     */
    public static String change(int second) {
        int hour = 0;
        int minute = 0;
        int miao = 0;


        int shan1 = second % 3600;

            if (second >= 3600) {
                hour = second / 3600;  //获得y为有多少小时
                // An exact hour such as 7200 leaves minute and second at 0, giving "2 h 0 m 0 s".
                if(shan1!=0) {
                    if (shan1 >= 60) {
                        minute = shan1 / 60;//获得小时后剩下分钟

                        if (minute != 0) {
                            miao = shan1 % 60;
                        }
                    }else{
                        // A remainder under 60 is all seconds, so 3630 gives "1 h 0 m 30 s".
                        miao = shan1;
                    }
                }
            } else {
                // Integer division truncates toward zero, so a negative input gives negative
                // parts: -65 gives "0 h -1 m -5 s".
                minute = second / 60;//秒数<3600,获得秒数的分钟
                miao = second % 60;
            }
        return hour + " h " + minute + " m " + miao + " s";
    }


    /**
     * Uses the same split as change(), but minutes and seconds are padded to two digits and hours
     * are not. So 3725 gives "1:02:05", 65 gives "0:01:05" and 36000 gives "10:00:00".
     */
    public static String changeTomin(int second) {
        String hour = "0";
        String minute = "00";
        String miao = "00";


        int shan1 = second % 3600;

            if (second >= 3600) {
                int hour1 = second / 3600;  //获得y为有多少小时
                hour = hour1 + "";
                if (shan1 != 0) {
                    if (shan1 >= 60) {
                        int minute1 = shan1 / 60;//获得小时后剩下分钟
                        if (minute1 < 10) {
                            minute = "0" + minute1;
                        } else {
                            minute = minute1 + "";
                        }

                        if (minute1 != 0) {
                            int miao1 = shan1 % 60;
                            if (miao1 < 10) {
                                miao = "0" + miao1;
                            } else {
                                miao = miao1 + "";
                            }
                        }
                    } else {
                        if (shan1 < 10) {
                            miao = "0" + shan1;
                        } else {
                            miao = shan1 + "";
                        }
                    }
                }
            } else {
                int minute1 = second / 60;//秒数<3600,获得秒数的分钟
                if (minute1 < 10) {
                    minute = "0" + minute1;
                } else {
                    minute = minute1 + "";
                }

                int miao1 = second % 60;
                if (miao1 < 10) {
                    miao = "0" + miao1;
                } else {
                    miao = miao1 + "";
                }
            }

        return hour + ":" + minute + ":" + miao;
    }



    /**
     * 将时间戳转化为对应的日期（MMM d, yyyy）
     */
    public static String changeTimeToDate(Long time) {
        // Locale.ENGLISH fixes the month name whatever the device language. The Long is unboxed,
        // so null throws NullPointerException.
        return new SimpleDateFormat("MMM d, yyyy",Locale.ENGLISH).format(new Date(time));
    }

    public static String changeTimeToWeek(Long time) {
        // Pattern E gives the short English weekday name.
        return new SimpleDateFormat("E",Locale.ENGLISH).format(new Date(time));
    }

    public static String changeTimeToDetailDate(Long time) {
        // Same date as changeTimeToDate with a 24-hour HH:mm time appended.
        return new SimpleDateFormat("MMM d, yyyy - HH:mm",Locale.ENGLISH).format(new Date(time));
    }

    public static String changeTimeToDetailDate2(Long time) {
        // The 12-hour variant: h has no leading zero and aa adds the AM/PM marker.
        return new SimpleDateFormat("MMM d, yyyy - h:mm aa",Locale.ENGLISH).format(new Date(time));
    }


    /*获得是24小时还是12小时*/
    public static boolean getTime_12_24(Context context) {
        String strTimeFormat = Settings.System.getString(
                context.getContentResolver(),
                Settings.System.TIME_12_24);

        // Returns true only when the system setting is exactly "12"; null, "24" or any other value
        // counts as 24-hour.
        if (strTimeFormat == null || "24".equals(strTimeFormat)) {

            return false; // 24时间制

        } else if ("12".equals(strTimeFormat)) {

            return true; // 12时间制

        } else {

            return false;

        }
    }

}
