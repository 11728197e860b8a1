package com.cymelia.fondamentali;

import java.util.Comparator;

/**
 * Orders table cell values: numbers (or texts that are numbers) by value, before other texts,
 * which are ordered ignoring case; null first.
 */
public class CellValueComparator<T> implements Comparator<T> {

    private static Double number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            // Surrounding spaces are ignored and a comma counts as the decimal point, so " 3,5" is
            // 3.5.
            return Double.valueOf(o.toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int compare(T a, T b) {
        if (a == null || b == null) {
            // Null sorts before everything, and two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Double na = number(a), nb = number(b);
        if (na != null && nb != null) {
            return Double.compare(na, nb);
        }
        if (na != null || nb != null) {
            // Exactly one value is a number, and numbers come first.
            return na != null ? -1 : 1;
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
