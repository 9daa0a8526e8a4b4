/*
 * Static helpers that build, strip and merge Date values through Calendar in the default time
 * zone, turn them into locale text with fixed styles, and convert to and from strings with a
 * caller's SimpleDateFormat. The current-date and current-time getters feed the localized-current
 * formatters, and getLocalizedDateTime with two arguments runs mergeDateTime first. Parse failures
 * are logged through LoggingUtil and do not propagate.
 */
package hr.fenmera.adeokds.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * Styles shared by the three localized formatters below; changing one changes every localized
     * string they produce.
     */
    private static int dateStyle = DateFormat.SHORT;
    private static int timeStyle = DateFormat.MEDIUM;

    /**
     * Public and shared by callers: pattern yyyyMMdd, so a day renders as eight digits with no
     * separators: four for the year, then two each for month and day.
     */
    public static SimpleDateFormat systemDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Takes year, month and day from mainDate and hour, minute and second from timePart, then
     * zeroes milliseconds; e.g. day D at midnight merged with a time part of 14:30:15.250 gives
     * day D at 14:30:15.000. Neither argument may be null, since Calendar.setTime reads from the
     * Date.
     */
    public static Date mergeDateTime(Date mainDate, Date timePart) {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(mainDate);

        Calendar calTime = Calendar.getInstance();
        calTime.setTime(timePart);

        calDate.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
        calDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        calDate.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        calDate.set(Calendar.MILLISECOND, 0);

        return calDate.getTime();
    }

    public static Date getCurrentDate() {
        Calendar now = Calendar.getInstance();
        // Midnight of today; seconds and milliseconds are cleared too, so two calls on the same
        // day give equal values.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    public static Date getCurrentTime() {
        Calendar now = Calendar.getInstance();
        // Moves the current clock time onto the first day of 1970 (month index 0 is January) and
        // keeps hour, minute, second and millisecond.
        now.set(1970, 0, 1);
        return now.getTime();
    }
    public static Date removeTime(Date date) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    public static Date getCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getLocalizedDate(Date date) {
        // A new formatter is built on each call from the default locale, so a locale change shows
        // on the next call.
        return DateFormat.getDateInstance(dateStyle, Locale.getDefault()).format(date);
    }

    public static String getLocalizedTime(Date date) {
        return DateFormat.getTimeInstance(timeStyle, Locale.getDefault()).format(date);
    }

    public static String getLocalizedDateTime(Date date) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault()).format(date);
    }

    public static String getLocalizedDateTime(Date date, Date time) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault()).format(mergeDateTime(date, time));
    }

    public static String getLocalizedCurrentDate() {
        return getLocalizedDate(getCurrentDate());
    }

    public static String getLocalizedCurrentTime() {
        // getCurrentTime supplies only the clock time, and a time-only format shows nothing of its
        // 1970 date.
        return getLocalizedTime(getCurrentTime());
    }

    public static String getLocalizedCurrentDateTime() {
        return getLocalizedDateTime(getCurrentDateTime());
    }

    public static String getDate(Date date, SimpleDateFormat simpleDateFormat) {
        // A null date gives an empty string instead of a formatted value.
        if (date != null) {
            return simpleDateFormat.format(date);
        } else return "";
    }

    public static Date parseDateTime(String datum, SimpleDateFormat dateFormat) {
        try {
            // A null string or format raises NullPointerException, which is caught here along with
            // ParseException, logged, and turned into a null result that callers must check for.
            return dateFormat.parse(datum);
        } catch (NullPointerException | ParseException ex) {
            LoggingUtil.e("DateTimeUtil", "Error occurred while getting date and time from string", ex);
        }
        return null;
    }
}
