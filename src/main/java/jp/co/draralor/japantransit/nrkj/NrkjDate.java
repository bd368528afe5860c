/*
 * Decides weekday and holiday status for calendar dates and provides date arithmetic on Calendar
 * objects and packed yyyymmdd ints. Holiday lookup layers three checks: isHoliday1 matches the
 * fixed table, including computed equinoxes, Happy Monday dates and year-limited rows. isHoliday2
 * finds substitute holidays and isHoliday3 finds in-between holidays, both by calling isHoliday1
 * on neighbouring days. Public holiday methods take a 0-based month as Calendar does, while the
 * table stores 1-based months. isHoliday counts only class-1 days; isHolidayAndYearEndBegin also
 * counts class-2 year-end days, and that wider test drives isWeekday, isHolidayAndSunday and
 * getDayOfTheWeek2.
 */
package jp.co.draralor.japantransit.nrkj;

import java.util.Calendar;

public class NrkjDate {
    /**
     * isHoliday1 scans every row. Day 0 marks rows whose date is computed (the equinoxes), and
     * kind 0 means the fixed day applies every year. The last row has month 0, so it never
     * matches, because month+1 is at least 1.
     */
    private static final int[][] holidayTable = {
            // 祝日テーブル {月, 日, 種別, 区分(1:祝日 2:年末年始)}
            { 1, 1 ,0 ,1},
            { 1, 2 ,0 ,2},
            { 1, 3 ,0 ,2},
            { 1, 15 ,3 ,1}, //成人の日 happy monday =2000
            { 2, 11 ,0 ,1},
            { 2, 23 ,10,1},
            { 3, 0 ,1 ,1},
            { 4, 29 ,0 ,1},
            { 5, 1 ,7 ,1},
            { 5, 3 ,0 ,1},
            { 5, 4 ,5 ,1},
            { 5, 5 ,0 ,1},
            { 7, 20 ,4 ,1},
            { 8, 11 ,6 ,1},
            { 9, 15 ,11,1},
            { 9, 0 ,2 ,1},
            {10, 10 ,12,1},
            { 7, 24 ,13,1}, // スポーツの日 2020
            {10, 22 ,8 ,1},
            {11, 3 ,0 ,1},
            {11, 23 ,0 ,1},
            {12, 23 ,9 ,1},
            {12, 30 ,0 ,2},
            {12, 31 ,0 ,2},
            { 0, 0 ,0 ,0}};

    /**
     * Kind codes held in the table's third column and switched on in isHoliday1.
     */
    private static final int SPRING = 1;
    private static final int AUTUMN = 2;
    private static final int AGE = 3;
    private static final int SEA = 4;
    private static final int GREEN = 5;
    private static final int MOUNTAIN = 6; // 山の日
    private static final int EMPEROR_BECOME = 7;
    private static final int EMPEROR_CEREMONY = 8;
    private static final int EMPEROR_H = 9;
    private static final int EMPEROR = 10;
    private static final int SENIOR = 11;
    private static final int SPORTS = 12;
    private static final int SPORTS_2020 = 13;
    /**
     * Used by isEnableCalendar for its window of 730 days; leap days are not counted.
     */
    private static final int ONE_YEAR = 365;

    public static boolean isWeekday(int year, int month, int day) {

        // 正規の土日祝日の付加処理
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only the given date (0-based month) is set. The
        // result is true only when the date is not a Saturday, Sunday, holiday or year-end day.
        c.clear();
        c.set(year, month, day);

        if ((c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
                && (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                && !isHolidayAndYearEndBegin(year, month, day)) {
            return true;
        }
        return false;
    }

    // 祝日の場合にtrue
    public static boolean isHolidayAndSunday(int year, int month, int day) {

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);

        // 日曜日と祝日の場合はtrue
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }
        // A Saturday returns false unless it is itself a holiday or year-end day.
        return isHolidayAndYearEndBegin(year, month, day);
    }

    /**
     * Year-end days (class 2, such as Jan 2–3 and Dec 30–31) are excluded here because each check
     * must return exactly 1.
     */
    public static boolean isHoliday(int year, int month, int day) {
        // 祝日?
        return isHoliday1(year, month, day) == 1 ||
                isHoliday2(year, month, day) == 1 ||
                isHoliday3(year, month, day) == 1;
    }

    public static boolean isHolidayAndYearEndBegin(int year, int month, int day) {
    	boolean ret;

        // Checks run in this order and stop at the first hit: table entry, then substitute
        // holiday, then in-between holiday; any nonzero class counts.
        ret = isHoliday1(year, month, day) != 0;
        if (ret == true)
        	return ret;

        ret = isHoliday2(year, month, day) != 0;
        if (ret == true)
        	return ret;

        ret = isHoliday3(year, month, day) != 0;
        if (ret == true)
        	return ret;

    	return false;
    }

    // 祝日
    private static int isHoliday1(int year, int month, int day) {
        // Returns the class column (1 or 2) of the first row whose month and target day match, or
        // 0. A target of 0 disables a row for that year, since no date has day 0.
        for (int[] aHolidayTable : holidayTable) {
            if (aHolidayTable[0] == month + 1) {
                int target;
                switch (aHolidayTable[2]) {
                    case SPRING:
                        // 春分の日 近似値計算
                        target = (int) (20.8431 + 0.242194 * (year - 1980) - (year - 1980) / 4);
                        break;
                    case AUTUMN:
                        // 秋分の日 近似値計算
                        target = (int) (23.2488 + 0.242194 * (year - 1980) - (year - 1980) / 4);
                        break;
                    case AGE:
                        // 成人の日
                        if (year >= 2000) {
                            // From 2000 onward this is the second Monday of January; month is
                            // passed to happyMonday still 0-based.
                            target = happyMonday(year, month, 2);
                        } else {
                            target = aHolidayTable[1];
                        }
                        break;
                    case SENIOR:
                        // 敬老の日
                        if (year >= 2003) {
                            target = happyMonday(year, month, 3);
                        } else {
                            target = aHolidayTable[1];
                        }
                        break;
                    case EMPEROR_BECOME:
                        // 2019年のみ
                        if (year == 2019) {
                            target = aHolidayTable[1];
                        } else {
                            target = 0;
                        }
                        break;
                    case EMPEROR_CEREMONY:
                        // 天皇即位礼正殿
                        if (year == 2019) {
                            target = aHolidayTable[1];
                        } else {
                            target = 0;
                        }
                        break;
                    case EMPEROR_H:
                        // 天皇誕生日(2019年より前)
                        if (year < 2019) {
                            target = aHolidayTable[1];
                        } else {
                            target = 0;
                        }
                        break;
                    case GREEN:
                        // みどりの日(2007年以降)
                        if (year >= 2007) {
                            target = aHolidayTable[1];
                        } else {
                            target = 0;
                        }
                        break;
                    case SEA:
                        // 海の日
                        if (year == 2020) {
                            target = 23; // 2020年の特例
                        } else if (year >= 2003) {
                            target = happyMonday(year, month, 3);
                        } else {
                            target = aHolidayTable[1];
                        }
                        break;
                    case MOUNTAIN:
                        // 山の日 2016以降 11日
                        if (year == 2020) {
                            target = 10; // 2020年の特例
                        } else if (year >= 2016) {
                            target = aHolidayTable[1];
                        } else {
                            target = 0;
                        }
                        break;
                    case EMPEROR:
                        // 天皇誕生日(2020年以降)
                        if (year >= 2020) {
                            target = aHolidayTable[1];
                        } else {
                            target = 0;
                        }
                        break;
                    case SPORTS:
                        // 体育の日（2020年は無し）
                        if (year == 2020) {
                            // In 2020 this October row is disabled, and the SPORTS_2020 row on
                            // July 24 applies instead.
                            target = 0;
                        } else if (year >= 2000) {
                            target = happyMonday(year, month, 2);
                        } else {
                            target = aHolidayTable[1];
                        }
                        break;
                    case SPORTS_2020:
                        // スポーツの日（2020年のみ）
                        if (year == 2020) {
                            target = aHolidayTable[1];
                        } else {
                            target = 0;
                        }
                        break;
                    default:
                        target = aHolidayTable[1];
                        break;
                }

                // A row that doesn't match doesn't end the loop, so later rows for the same month
                // are still tried, such as both the May 3 and May 5 rows.
                if (target == day) {
                    return aHolidayTable[3];
                }
            }
        }
        return 0;
    }

    // 振替休日
    private static int isHoliday2(int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        {
            calendar.clear();
            calendar.set(year, month, day);
        }

        // 2007年以降は前日から連続する祝日を遡り、日曜日の祝日があれば振替
        if (year >= 2007) {
            // The walk starts on the previous day, not the date itself. For 2025-05-06 (Tuesday),
            // May 5 is a Monday holiday, so the walk goes back; May 4 is a Sunday holiday, the
            // loop ends and 1 is returned. A year-end day in the chain gives 0.
            do {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (isHoliday1(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) != 1) {
                    return 0;
                }
            } while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
            return 1;
        }

        // 2007年より前は日曜日の祝日の翌月曜日が振替
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            // Only a Sunday class-1 holiday makes the Monday a substitute; a year-end day does not.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return isHoliday1(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) == 1 ? 1 : 0;
        }
        return 0;
    }

    // 国民の休日
    private static int isHoliday3(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        // １日前
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // Both neighbours must be class-1 table holidays; substitute days don't count. For
        // example, 2005-05-04 lies between May 3 and May 5 and returns 1, while the GREEN row
        // covers it only from 2007.
        if (isHoliday1(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) != 1) {
            return 0;
        }
        // Reset needed because add() moved the calendar back one day.
        calendar.clear();
        calendar.set(year, month, day);
        // 1日あと
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        if (isHoliday1(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) != 1) {
            return 0;
        }
        return 1;
    }

    public static int happyMonday(int year, int month, int week) {

        Calendar calendar = Calendar.getInstance();
        {
            calendar.clear();
            calendar.set(year, month, 1);
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int firstDayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int mondayDay;

        // 最初の月曜日
        switch (firstDayOfTheWeek) {
            case Calendar.SUNDAY:
                mondayDay = 2;
                break;
            case Calendar.MONDAY:
                mondayDay = 1;
                break;
            default:
                // Covers Tuesday (3) through Saturday (7); a month starting on Tuesday gives 8 - 1
                // = 7, so the first Monday is the 7th.
                mondayDay = 8 - (firstDayOfTheWeek - 2);
                break;
        }
        // week分
        mondayDay += 7 * (week - 1);
        // January 2024 starts on a Monday, so mondayDay is 1, and week 2 adds 7, giving the 8th.
        return mondayDay;
    }

    // 分差
    public static int compareCalendar(Calendar c1, Calendar c2) {
        long t1 = c1.getTimeInMillis();
        long t2 = c2.getTimeInMillis();

        // Each time is truncated to whole minutes before subtracting, so seconds are ignored; a
        // positive result means c1 is later than c2.
        return (int) (t1 / 60000 - t2 / 60000);
    }

    // calendar取得
    public static Calendar getCalendar(int date, int time) {
        return getCalendar(date, time, false);
    }

    // calendar取得 (zeroSetがtrueなら月を0始まりに変換)
    public static Calendar getCalendar(int date, int time, boolean zeroSet) {
        Calendar calendar = Calendar.getInstance();
        // date is packed yyyymmdd and time is hhmm, so 20240315 with 930 gives 2024, month digits
        // 3, day 15, 9:30:00. Without zeroSet, Calendar.set gets 3 as a 0-based month, which is
        // April. With zeroSet it becomes March. Milliseconds keep their value from getInstance().
        int month = date % 10000 / 100;
        calendar.set(date / 10000, zeroSet ? month - 1 : month, date % 100, time / 100, time % 100, 0);
        return calendar;
    }

    // calendarが現在時刻から有効な日付範囲（２年以内）内にあるかどうか
    public static boolean isEnableCalendar(Calendar date) {
        Calendar current;
        current = Calendar.getInstance();

        long diff = current.getTimeInMillis() - date.getTimeInMillis();
        // The difference is made absolute, so past and future dates are treated alike. Whole days
        // are truncated, so the result is true up to 729 full days away.
        if (diff < 0) {
            diff *= (long) -1;    // 符号を反転 行き先がすぎたとき
        }
        int day = (int) (diff / (long) (24 * 60 * 60 * 1000));

        return day < ONE_YEAR * 2;
    }

    // 2つの日付の日数差を返す
    public static int subDate(Calendar t1, Calendar t2) {
        Calendar utl, utu;
        utl = Calendar.getInstance();
        utu = Calendar.getInstance();

        // Both dates are moved to 12:00:00 so only the calendar day differs. The result is t1
        // minus t2 in days, so March 3 minus March 1 gives 2.
        utl.set(t1.get(Calendar.YEAR), t1.get(Calendar.MONTH), t1.get(Calendar.DATE), 12, 0, 0);
        utu.set(t2.get(Calendar.YEAR), t2.get(Calendar.MONTH), t2.get(Calendar.DATE), 12, 0, 0);

        long kl = utl.getTimeInMillis();
        long ku = utu.getTimeInMillis();
        if (kl == ku)
        	return 0;
        int day = (int) ((kl - ku) / (long) (24 * 60 * 60 * 1000));
        return day;
    }

    // 曜日文字列を取得
    public static String getDayOfTheWeek(Calendar date) {

        String str;
        // Returns a single Japanese weekday character, or an empty string for any other
        // DAY_OF_WEEK value.
        switch (date.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                str = "日";
                break;
            case Calendar.MONDAY:
                str = "月";
                break;
            case Calendar.TUESDAY:
                str = "火";
                break;
            case Calendar.WEDNESDAY:
                str = "水";
                break;
            case Calendar.THURSDAY:
                str = "木";
                break;
            case Calendar.FRIDAY:
                str = "金";
                break;
            case Calendar.SATURDAY:
                str = "土";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }

    // 曜日文字列を取得
    public static String getDayOfTheWeek2(Calendar date) {

        // A Sunday or any holiday or year-end day is red, a plain Saturday blue, anything else
        // black. The result is an HTML font tag such as <font color="blue">土</font>.
        String color;

        // 日曜日と祝日の文字列の作成処理
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || isHolidayAndYearEndBegin(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE))) {
            color = "red";
        } else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            color = "blue";
        } else {
            color = "black";
        }

        StringBuilder dayOfTheWeekStr = new StringBuilder("<font color=\"");
        dayOfTheWeekStr.append(color).append("\">");
        dayOfTheWeekStr.append(getDayOfTheWeek(date)).append("</font>");
        return dayOfTheWeekStr.toString();
    }

    // 指定日付の前日
    public static int decDate(Calendar current) {

        // Changes the caller's calendar, moving it back one day, then packs it as yyyymmdd with a
        // 1-based month.
        current.add(Calendar.DATE, -1);

        return current.get(Calendar.YEAR) * 10000 + (current.get(Calendar.MONTH) + 1) * 100
                + current.get(Calendar.DATE);
    }

    //始発計算用
    // 指定日付、指定時刻で現在の日付を算出 (4時前は前日扱い)
    public static int nrkjToday(int date, int time) {

        Calendar current = Calendar.getInstance();
        int currentDate;

        currentDate = date;
        int month = date % 10000 / 100;
        int day = date % 100;
        // Hours 0–3 belong to the previous operating day. The 1-based month is made 0-based for
        // Calendar, so 20240301 at 230 gives 20240229. At 4:00 or later the date is returned
        // unchanged.
        if (time / 100 < 4) {
            month = month - 1;
            current.set(date / 10000, month, day);
            currentDate = decDate(current);
        }
        return currentDate;
    }

}
