/*
 * Null-tolerant string checks and comparisons, ASCII folding of Croatian letters, parsing of a
 * semicolon-separated device list into KDSDevice objects, and checks for IPv4 addresses and https
 * URLs. The comparison helpers differ in how they treat null and letter case, so each must be
 * chosen by its exact rule. An unresolvable IP string is logged through LoggingUtil.
 */
package hr.fenmera.adeokds.util;

import android.net.Uri;

import hr.fenmera.adeokds.model.KDSDevice;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static final String TAG = "StringUtils";

    public static boolean isNotEmpty(String value) {
        // Only null and length zero count as empty; a string of spaces is not empty here, unlike
        // in isNotEmptyTrimed.
        return !(value == null || value.isEmpty());
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String getValue(String value) {
        if (isNotEmpty(value)) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * value must not be null. Maps the five Croatian letters with diacritics, upper and lower
     * case, to plain ASCII, e.g. "Šećer" becomes "Secer"; each contains check skips the regex pass
     * when that letter is absent.
     */
    public static String replaceHrLetters(String value) {
        if (value.contains("Č")) {
            value = value.replaceAll("Č", "C");
        }
        if (value.contains("Ć")) {
            value = value.replaceAll("Ć", "C");
        }
        if (value.contains("Đ")) {
            value = value.replaceAll("Đ", "D");
        }
        if (value.contains("Š")) {
            value = value.replaceAll("Š", "S");
        }
        if (value.contains("Ž")) {
            value = value.replaceAll("Ž", "Z");
        }
        if (value.contains("č")) {
            value = value.replaceAll("č", "c");
        }
        if (value.contains("ć")) {
            value = value.replaceAll("ć", "c");
        }
        if (value.contains("đ")) {
            value = value.replaceAll("đ", "d");
        }
        if (value.contains("š")) {
            value = value.replaceAll("š", "s");
        }
        if (value.contains("ž")) {
            value = value.replaceAll("ž", "z");
        }
        return value;
    }


    public static boolean equalsIgnoreCase(String left, String right) {
        // Either side null gives false, even when both are null.
        if (left == null || right == null) {
            return false;
        } else {
            return left.equalsIgnoreCase(right);
        }
    }

    public static boolean equalsOrBothNull(String left, String right) {
        // Two nulls count as equal here, and non-null values are compared ignoring case, so "ab"
        // and "AB" are equal.
        if (left == null && right == null) {
            return true;
        }

        return left != null && left.equalsIgnoreCase(right);
    }

    // A null value equals only another null value.
    public static boolean areDifferent(String stringOne, String stringTwo) {
        if (stringOne == null || stringTwo == null) {
            return !(stringOne == null && stringTwo == null);
        }
        return !stringOne.equals(stringTwo);
    }

    /**
     * A null first argument always reports a difference, even against another null, and a null
     * second with a non-null first also does; the comparison is case-sensitive.
     */
    public static boolean areDifferentOrNull(String stringOne, String stringTwo) {
        if (stringOne == null) {
            return true;
        }
        return !stringOne.equals(stringTwo);
    }

    public static boolean isNotEmptyTrimed(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Expects "id:ip;id:ip". For example, "a1:10.0.0.1;b2:10.0.0.2" gives two devices. Null or
     * empty input gives an empty list.
     */
    public static List<KDSDevice> deviceListStringToList(String deviceListString) {
        List<KDSDevice> kdsDeviceList = new ArrayList<>();

        if (StringUtils.isNullOrEmpty(deviceListString)){
            return kdsDeviceList;
        }

        // Each segment between semicolons becomes one device in input order; String.split drops
        // trailing empty segments, so a trailing semicolon adds no device.
        String[] deviceArrayStrings = deviceListString.split(";");
        for (int i = 0; i < deviceArrayStrings.length; i++) {
            KDSDevice kdsDevice = kdsDeviceStringToKdsDevice(deviceArrayStrings[i]);
            kdsDeviceList.add(kdsDevice);
        }

        return kdsDeviceList;
    }

    public static KDSDevice kdsDeviceStringToKdsDevice(String kdsDeviceString) {
        // Each segment must contain a colon: the text before it is the id and the text after it,
        // up to any next colon, is the IP; a segment without a colon makes the index 1 access
        // throw ArrayIndexOutOfBoundsException.
        String[] kdsTypeIntegrationIdAndIp = kdsDeviceString.split(":");
        return new KDSDevice(kdsTypeIntegrationIdAndIp[0], kdsTypeIntegrationIdAndIp[1]);
    }

    public static boolean isValidIPv4Address(String ipAddress) {
        try {
            // getByName accepts literal addresses and also resolves host names, so a name that
            // resolves to an IPv4 address returns true, while an IPv6 literal returns false.
            return (InetAddress.getByName(ipAddress) instanceof Inet4Address);
        } catch (UnknownHostException ex) {
            LoggingUtil.e(TAG, "Invalid Main KDS IP IP=" + ipAddress, ex);
        }
        return false;
    }

    public static boolean isHttpsUrl(String urlForTest) {
        // The scheme is compared ignoring case; a string without a scheme gives a null scheme and
        // therefore false.
        String protocol = Uri.parse(urlForTest).getScheme();
        return "https".equalsIgnoreCase(protocol);
    }
}
