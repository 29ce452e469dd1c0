package cn.jiguang.util;

import java.util.Calendar;

// The current day as a number (yyyymmdd), which the daily counters are kept under.
public class DayNumber {
    public static long today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
    }
}
