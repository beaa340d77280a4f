/*
 * Pads to at least two digits: 5 gives "05", and 123 stays "123".
 */
package com.wellalio.education.uitls;

public class WeekUtils {
    public static String formateTimeNumber(int number) {
        return String.format("%02d", number);
    }
}
