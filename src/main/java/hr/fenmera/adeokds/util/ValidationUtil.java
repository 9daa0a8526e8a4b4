package hr.fenmera.adeokds.util;

import java.util.Collection;

public class ValidationUtil {

    /**
     * Double.parseDouble also accepts "NaN", "Infinity", surrounding whitespace and a trailing "d"
     * or "f". Null gives false.
     */
    public static boolean isNumber(String value) {
        try {
            NumberUtil.parseDouble(value);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Bounds are inclusive. A non-String value fails the cast and gives false.
     */
    public static boolean isIntNumberInRange(Object value, int min, int max) {
        try {
            int number = Integer.parseInt((String) value);
            if (number >= min && number <= max) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static boolean isIntAndNotZero(Object value) {
        try {
            int number = Integer.parseInt((String) value);
            return number != 0;
        } catch (Exception ex) {
        }
        return false;
    }
    
    public static boolean isNumberAndNotZero(String value) {
        try {
            double number = NumberUtil.parseDouble(value);
            // -0.0 counts as zero, and NaN passes as non-zero.
            if (number != 0) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static <T> boolean IsNullOrEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Validates the ISO 7064 (MOD 11,10) check digit of an OIB.
     * @param value - OIB to check
     * @return true/false
     */
    public static boolean validOIB(String value) {

        // value must not be null. Only exactly 11 characters, the first a digit, are checked
        // further: the long parse below also takes a leading sign.
        if(value.length() != 11 || !Character.isDigit(value.charAt(0))) {
            return false;
        }

        // Rejects values that do not parse as a long before the per-digit loop.
        try {
            //check if value is real number
            Long.parseLong(value);
        } catch(NumberFormatException e) {
            return false;
        }

        // Each step adds the digit mod 10, maps 0 to 10, doubles and takes mod 11. For example,
        // with check 10 and digit 3: 13 becomes 3, then 6, then 6.
        int check = 10;
        for (int i = 0; i < 10; i++) {
            int digit = Integer.parseInt(value.substring(i, i + 1));
            check += digit;
            check = check % 10;
            if (check == 0) check = 10;
            check *= 2;
            check = check % 11;
        }
        // check ends in 1..10, so this is 1..10. The value 10 maps to 0, giving a single control
        // digit.
        int kontrolni = 11 - check;
        if (kontrolni == 10) kontrolni = 0;

        return kontrolni == Integer.parseInt(value.substring(10));
    }
}
