// Part of the stand-in for the app's HTTP backend: a baby's derived dates (age, lunar birth date, constellation, zodiac).
package backend;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/** Computed from a yyyy-MM-dd date; the lunar calendar comes from ICU's ChineseCalendar. */
final class BabyDates {
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String DIGITS = "一二三四五六七八九十";
    /** Day of each month (January first) on which the next sign starts. */
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    private BabyDates() {
    }

    /** The date, or null when it is not yyyy-MM-dd. */
    static LocalDate parse(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Age on a day: "1岁2个月", "3个月5天", "12天"; "未出生" before the birth. */
    static String age(LocalDate birth, LocalDate on) {
        if (birth == null || on == null) return "";
        if (on.isBefore(birth)) return "未出生";
        Period p = Period.between(birth, on);
        if (p.getYears() > 0) return p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
        if (p.getMonths() > 0) return p.getMonths() + "个月" + (p.getDays() > 0 ? p.getDays() + "天" : "");
        return p.getDays() + "天";
    }

    private static ChineseCalendar lunar(LocalDate d) {
        ChineseCalendar c = new ChineseCalendar();
        c.setTimeInMillis(d.atTime(12, 0).atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
        return c;
    }

    /** e.g. "癸卯年闰二月初一". */
    static String lunarDate(LocalDate d) {
        if (d == null) return "";
        ChineseCalendar c = lunar(d);
        int y = c.get(Calendar.YEAR) - 1; // ICU counts the 60-year cycle from 1 (甲子)
        int day = c.get(Calendar.DATE);
        String dayName = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
                : "初十廿".charAt((day - 1) / 10) + "" + DIGITS.charAt((day - 1) % 10);
        return STEMS.charAt(y % 10) + "" + BRANCHES.charAt(y % 12) + "年"
                + (c.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTHS[c.get(Calendar.MONTH)] + "月"
                + dayName;
    }

    /** The animal of the lunar year, e.g. "兔". */
    static String zodiac(LocalDate d) {
        return d == null ? "" : String.valueOf(ANIMALS.charAt((lunar(d).get(Calendar.YEAR) - 1) % 12));
    }

    static String constellation(LocalDate d) {
        if (d == null) return "";
        int m = d.getMonthValue() - 1;
        return SIGNS[d.getDayOfMonth() < SIGN_START[m] ? m : m + 1];
    }
}
