/*
 * Converts between minutes, days and milliseconds, and turns epoch-millisecond timestamps into
 * elapsed counts and localized relative-time strings. The elapsed helpers measure against
 * System.currentTimeMillis. They answer 0 or an empty string for timestamps in the future and,
 * except in daysSince, for timestamps at or below zero. The relative strings pick a unit by
 * threshold, using 60-second minutes, 30-day months and 365-day years, and truncate the count
 * through toInt.
 */
package app.util5;

import android.content.Context;
import android.content.res.Resources;

import java.util.Date;

import o.o.joey.R;

public class TimeUtils {

    public static long minutesToMillis(int minutes)
    {
        // The 60L literal makes the product long, so 60000 minutes gives 3,600,000,000 instead of
        // overflowing int.
        return minutes * 60L * 1000;
    }

    public static long daysSinceEpoch()
    {
        // Zero passes daysSince's range check, so this gives whole days since the epoch.
        return daysSince(0);
    }

    /**
     * @return month separation, ie if departure is 5/9/2017 and arrival is 5/9/2017, this yields 1
     *  if departure is 5/11/2015 and arrival is 5/10/2018, this yields 24+12=36 */
    public static int monthsBetween(Date departure, Date arrival)
    {
        // Date.getYear counts from 1900 and getMonth is 0-based, so both dates become absolute
        // month counts; the +1 counts the starting month as well.
        int total0 = departure.getYear() * 12 + departure.getMonth();
        int total1 = arrival.getYear() * 12 + arrival.getMonth();
        return (total1 - total0) + 1;
    }

    public static String getRelativeTimeShort(long date)
    {
        long now = System.currentTimeMillis();
        if (date > now  || date <= 0L)
            return "";

        long delta = now - date;
        // Thresholds run upward and the first match wins: a delta of 90 minutes (5,400,000 ms)
        // passes the minute check, falls into the hour branch and shows a count of 1.
        if (delta < 60000L) // Less than 1 minute old
            return AppUtils.getString2(R.string.just_now_literal);
        else if (delta < 3600000L) // Less than 60 minutes old
            return AppUtils.getFormattedString(R.string.minutes_compact, TimeUtils.toInt(delta / 60000L));
        else if (delta < 86400000L) // Less than 24 hours old
            return AppUtils.getFormattedString(R.string.hours_compact, TimeUtils.toInt(delta / 3600000L));
        else if (delta < 31536000000L) // Less than 365 days old
            return AppUtils.getFormattedString(R.string.days_compact, TimeUtils.toInt(delta / 86400000L));
        else
            return AppUtils.getFormattedString(R.string.years_compact, TimeUtils.toInt(delta/ 31536000000L));
    }

    //returns the number of days between date and now
    public static long daysSince(long date)
    {
        long now = System.currentTimeMillis();
        // Unlike the other elapsed helpers, a date of exactly 0 is accepted here.
        if (date > now || date < 0L)
            return 0L;

        long delta = now - date;
        return delta / 86400000L;
    }

    public static long hoursSince(long date)
    {
        long now = System.currentTimeMillis();
        if (date > now || date <= 0L)
            return 0L;

        long delta = now - date;
        return delta / 3600000L;
    }

    public static String getRelativeTimeCompact(long date)
    {
        long now = System.currentTimeMillis();
        if (date > now  || date <= 0L)
            return "";

        long delta = now - date;
        if(delta < 60000L) // 59 seconds
            return AppUtils.getFormattedString(R.string.seconds_compact, TimeUtils.toInt(delta / 1000L));

        if(delta < 3600000L) // 59 minutes
            return AppUtils.getFormattedString(R.string.minutes_compact, TimeUtils.toInt(delta / 60000L));

        if(delta < 86400000L) // 23 hours 59 min
            return AppUtils.getFormattedString(R.string.hours_compact, TimeUtils.toInt(delta / 3600000L));

        // Months are 30-day blocks, so 360 to 364 days (31,104,000,000 ms and up) show as 12
        // months rather than as a year.
        if(delta < 2592000000L) // 29 days 23 hours 59 min
            return AppUtils.getFormattedString(R.string.days_compact, TimeUtils.toInt(delta / 86400000L));

        if(delta < 31536000000L) // Less than 12 months old
            return AppUtils.getFormattedString(R.string.months_compact, TimeUtils.toInt(delta / 2592000000L));
        else
            return AppUtils.getFormattedString(R.string.years_compact, TimeUtils.toInt(delta/ 31536000000L));
    }

    public static String formatMinutes(Context c, int totalMinutes)
    {
        int totalHours = totalMinutes / 60;
        int totalMinutesDiff = totalMinutes - (totalHours * 60);

        Resources res = c.getResources();
        String resultHourStr = "";
        String resultMinuteStr = "";

        // 125 minutes splits into 2 hours and 5 minutes, each formatted through its plural
        // resource; 0 gives the empty string.
        if(totalHours > 0)
            resultHourStr = res.getQuantityString(R.plurals.plural_hours, totalHours, totalHours);

        if(totalMinutesDiff > 0)
            resultMinuteStr = res.getQuantityString(R.plurals.plural_minutes, totalMinutesDiff, totalMinutesDiff);

        if(totalHours > 0)
            return resultHourStr + " " + resultMinuteStr;

        return resultMinuteStr;
    }

    public static String getRelativeTimeLong(Context c, long date)
    {
        long now = System.currentTimeMillis();
        if (date > now  || date <= 0L)
            return "";

        Resources res = c.getResources();
        int value;
        long delta = now - date;

        // Under one second shows the just-now text; after that the units match
        // getRelativeTimeCompact, but the counts go through plural resources so the wording fits
        // the number.
        if (delta < 1000L) // Less than 1 sec old
            return AppUtils.getString2(R.string.just_now_literal);

        if(delta < 60000L) // 59 seconds
        {
            value = TimeUtils.toInt(delta / 1000L);
            return res.getQuantityString(R.plurals.plural_seconds, value, value);
        }

        if(delta < 3600000L) // 59 minutes
        {
            value = TimeUtils.toInt(delta / 60000L);
            return res.getQuantityString(R.plurals.plural_minutes, value, value);
        }

        if(delta < 86400000L) // 23 hours 59 min
        {
            value = TimeUtils.toInt(delta / 3600000L);
            return res.getQuantityString(R.plurals.plural_hours, value, value);
        }

        if(delta < 2592000000L) // 29 days 23 hours 59 min
        {
            value = TimeUtils.toInt(delta / 86400000L);
            return res.getQuantityString(R.plurals.plural_days, value, value);
        }

        if(delta < 31536000000L) // 11 months 29 days 23 hours 59 min
        {
            value = TimeUtils.toInt(delta / 2592000000L);
            return res.getQuantityString(R.plurals.plural_months, value, value);
        }
        else
        {
            value = TimeUtils.toInt(delta / 31536000000L);
            return res.getQuantityString(R.plurals.plural_years, value, value);
        }
    }

    /**
     * @return the difference in millis between the current system time and tarTime */
    public static long millisSince(long tarTime)
    {
        long now = System.currentTimeMillis();

        if (tarTime > now  || tarTime <= 0L)
            return 0;

        return now - tarTime;
    }

    private static Integer toInt(Long number)
    {
        // Autoboxes the long quotient and keeps its low 32 bits; the counts passed in here stay
        // far below int range.
        return number.intValue();
    }

    public static boolean isWithin(long milis, long minmillis)
    {
        long now = System.currentTimeMillis();
        // A timestamp in the future is never within the window; the upper bound is inclusive, so a
        // difference equal to minmillis still counts.
        if(now < milis) return false;

        long timeDiff = now - milis;
        return timeDiff <= minmillis;
    }

    public static long daysInMillis(int days)
    {
        // Uses long multiplication: 30 days gives 2,592,000,000, which is past int range.
        return days * 86400000L;
    }

    /**
     * Whole days from one date to the other, truncated; negative when to comes first.
     */
    public static long daysBetween(Date from, Date to)
    {
        return (to.getTime() - from.getTime()) / 86400000L;
    }
}
