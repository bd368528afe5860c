/*
 * Converts compact date and time strings (yyyyMMddHHmm, yyyyMMdd, HHmm) into display text whose
 * patterns come from string resources, and also fills a two-place route label and builds Arabic
 * date layouts. When parsing fails, the methods that take a string return it unchanged. In the
 * branches taken when Mlang.isArabic() is true, day, year and time digits are formatted with
 * Locale.US, so they print as Western digits.
 */
package jp.co.draralor.japantransit.Util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.draralor.japantransit.R;

public class FormatUtil {
    public static String formatDateAndTime(String strSearchDatetime, Context context) {
        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMddHHmm");
        // The date pattern and time pattern are joined by two spaces, so the output is the
        // localized date followed by the localized time.
        String formatOut = context.getString(R.string.eee__mmm_d__yyyy) + "  " + context.getString(R.string.hh_mm);
        Date date;
        try {
            date = sdfIn.parse(strSearchDatetime);
            strSearchDatetime = new SimpleDateFormat(formatOut).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a parse failure the caught exception leaves strSearchDatetime as passed in, so the
        // caller gets the raw digits back.
        return strSearchDatetime;
    }

    public static String formatDate(Context context, String query) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date;
        try {
            date = sdf.parse(query);
            // The Arabic layout is built piece by piece: weekday and month names use the default
            // locale, while day and year use Locale.US, giving the shape weekday, day month, year.
            if (Mlang.isArabic()) {
                SimpleDateFormat sdfARWeek;
                sdfARWeek = new SimpleDateFormat("EEE, ");
                query = sdfARWeek.format(date);
                SimpleDateFormat sdfAR = new SimpleDateFormat("d", Locale.US);
                query = query + sdfAR.format(date);
                sdfARWeek = new SimpleDateFormat(" MMM, ");
                query = query + sdfARWeek.format(date);
                sdfARWeek = new SimpleDateFormat("yyyy", Locale.US);
                query = query + sdfARWeek.format(date);
            } else {
                sdf = new SimpleDateFormat(context.getString(R.string.eee__mmm_d__yyyy));
                query = sdf.format(date);
            }
        } catch (Exception e) {
        }
        return query;
    }

    public static String formatDate2(Context context, String query) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date;
        try {
            date = sdf.parse(query);
            // Same as formatDate's Arabic branch without the weekday; the other branch uses the
            // mmm_d__yyyy pattern resource.
            if (Mlang.isArabic()) {
                SimpleDateFormat sdfAR = new SimpleDateFormat("d", Locale.US);
                query = sdfAR.format(date);
                SimpleDateFormat sdfARWeek = new SimpleDateFormat(" MMM, ");
                query = query + sdfARWeek.format(date);
                sdfARWeek = new SimpleDateFormat("yyyy", Locale.US);
                query = query + sdfARWeek.format(date);
            } else {
                sdf = new SimpleDateFormat(context.getString(R.string.mmm_d__yyyy));
                query = sdf.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    public static String formatTime(Context context, String query) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        String formatOut = context.getString(R.string.hh_mm);
        Date date;
        try {
            // E.g. 0930 parses as 9:30 and is printed with the hh_mm resource pattern; only the
            // Arabic branch forces Locale.US.
            date = sdf.parse(query);
            SimpleDateFormat sdfOut;
            if (Mlang.isArabic()) {
                sdfOut = new SimpleDateFormat(formatOut, Locale.US);
            } else {
                sdfOut = new SimpleDateFormat(formatOut, Locale.getDefault());
            }
            query = sdfOut.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    public static String formatDtoA(Context context, String dep, String arr) {
        String format = context.getString(R.string.d_to_a);
        // Fills the first %@ with dep and the next with arr; if the template lacks a placeholder,
        // that value is simply not inserted.
        format = format.replaceFirst("%@", dep);
        format = format.replaceFirst("%@", arr);
        return format;
    }

    public static String formatRemainingTime(final String expirationDate) {
        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String formatOut = "d日H時間m分";
        Date date;
        String strOut = expirationDate;
        try {
            // Prints the parsed moment's own day of month, hour and minute with Japanese unit
            // suffixes; it does not compute a difference from the current time.
            date = sdfIn.parse(expirationDate);
            strOut = new SimpleDateFormat(formatOut).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strOut;
    }

    /**
     * アラビア語の日付表記のフォーマット
     */
    public static String formatArabicDate(Date date) {
        String strOut = "";
        try {
            try {
                SimpleDateFormat sdfAR = new SimpleDateFormat("d", Locale.US);
                strOut = sdfAR.format(date);
                // Only the abbreviated month name uses the Arabic locale, so it is written in
                // Arabic between Western-digit day and year.
                SimpleDateFormat sdfARMonth = new SimpleDateFormat(" MMM, ", new Locale("ar"));
                strOut = strOut + sdfARMonth.format(date);
                SimpleDateFormat sdfARYear = new SimpleDateFormat("yyyy", Locale.US);
                strOut = strOut + sdfARYear.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            //例外は無視
        }

        return strOut;
    }

    /**
     * アラビア語の日時表記のフォーマット
     */
    public static String formatArabicDatetime(Date date) {
        String strOut = "";
        try {
            try {
                SimpleDateFormat sdfAR = new SimpleDateFormat("d", Locale.US);
                strOut = sdfAR.format(date);
                SimpleDateFormat sdfARMonth = new SimpleDateFormat(" MMMM, ", new Locale("ar"));
                strOut = strOut + sdfARMonth.format(date);
                // Uses the full month name and then time before year, e.g. 5, month, 14:30, two
                // spaces, year.
                SimpleDateFormat sdfARTimeAndYear = new SimpleDateFormat("HH:mm  yyyy", Locale.US);
                strOut = strOut + sdfARTimeAndYear.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            //例外は無視
        }

        return strOut;
    }
}
