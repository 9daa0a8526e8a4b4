/*
 * Parses and formats decimals: a fixed two-place format with a dot separator backs round and
 * formatAsDecimalWithDotSeparator, while formatAsDecimalWithLocaleSeparator builds a locale
 * formatter on each call. The WithDefault parsers swallow every parse error and return the
 * caller's fallback.
 */
package hr.fenmera.adeokds.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtil {

    /**
     * English symbols keep the dot as decimal separator, which round relies on when it parses the
     * text back.
     */
    private static DecimalFormat decimalFormatEn = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    
    private static NumberFormat decimalFormat = new DecimalFormat("#0.00");

    static {
        decimalFormatEn.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Rounds by formatting to two places and parsing back, e.g. 1.125 formats as "1.13" and
     * returns 1.13.
     */
    public static double round(double value) {
        return Double.parseDouble(decimalFormatEn.format(value));
    }

    public static double parseDouble(String value) {
        return Double.parseDouble(value);
    }

    public static Double valueOfDouble(String value) {
        return Double.valueOf(value);
    }

    public static Double valueOfDoubleWithDefault(String value, Double defaultValue) {
        try {
            return Double.valueOf(value);
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    public static int valueOfIntWithDefault(String value, int defaultValue) {
        try {
            // Integer.parseInt does not trim, so " 5" falls back to the default just as null or
            // "abc" does.
            return Integer.parseInt(value);
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    public static String formatAsDecimalWithDotSeparator(Double amount) {
        if (amount == null) {
            return "";
        } else {
            return decimalFormatEn.format(amount);
        }
    }

    public static String formatAsDecimalWithLocaleSeparator(Double amount) {
        if (amount == null) {
            return "";
        } else {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            // Exactly two fraction digits with the locale's separators; in a German locale 1234.5
            // gives "1.234,50".
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
            return numberFormat.format(amount);
        }

    }
}
