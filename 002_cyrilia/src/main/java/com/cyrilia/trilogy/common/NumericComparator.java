/*
 * Walks both strings side by side. A digit run in one string that meets a digit run in the other
 * is compared as a whole number; any other pair of characters is compared by its character codes.
 * When every compared part is equal, the string with fewer characters left comes first, and
 * String.compareTo decides what remains.
 */
package com.cyrilia.trilogy.common;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Compares strings so that runs of digits compare by their numeric value: "2" comes before "10",
 * "A9" before "A10". Other characters compare as in String.compareTo. Null comes first.
 */
public class NumericComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int end1 = digitsEnd(s1, i1);
                int end2 = digitsEnd(s2, i2);
                // BigInteger handles runs of any length without overflow; "007" and "7" count as
                // equal, and the scan goes on.
                int result = new BigInteger(s1.substring(i1, end1)).compareTo(new BigInteger(s2.substring(i2, end2)));
                if (result != 0) {
                    return result;
                }
                i1 = end1;
                i2 = end2;
            } else {
                if (c1 != c2) {
                    return c1 - c2;
                }
                i1++;
                i2++;
            }
        }
        int result = (s1.length() - i1) - (s2.length() - i2);
        // For "A10" and "A010", both have no characters left, so compareTo returns a positive
        // number and "A010" sorts first.
        return result != 0 ? result : s1.compareTo(s2);
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }
}
