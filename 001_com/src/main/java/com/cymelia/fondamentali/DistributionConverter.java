package com.cymelia.fondamentali;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns histograms into integer weights: each value becomes its share of 100 times 10^digits
 * (with 1 digit, thousandths), rounded so that the weights add up to exactly that total. Keys
 * are rounded to whole numbers.
 */
public final class DistributionConverter {

    private DistributionConverter() {
    }

    /** @return the weights of the values, which may be counts or percentages */
    public static Map<Integer, Integer> convert(Map<? extends Number, ? extends Number> values, int digits) {
        Map<Integer, Double> merged = new TreeMap<>();
        for (Map.Entry<? extends Number, ? extends Number> e : values.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                // Keys that round to the same whole number are merged by adding their values.
                // Entries with a null key or null value are skipped.
                merged.merge((int) Math.round(e.getKey().doubleValue()), e.getValue().doubleValue(), Double::sum);
            }
        }
        double sum = merged.values().stream().mapToDouble(Double::doubleValue).sum();
        // Digits 1 gives 1000 and digits 2 gives 10000.
        int total = (int) Math.round(100 * Math.pow(10, digits));
        List<Integer> keys = new ArrayList<>(merged.keySet());
        List<Double> shares = new ArrayList<>();
        for (Integer k : keys) {
            // When all values are zero, every share is 0. split then hands out the whole total in
            // turn, so three keys get 334, 333 and 333. An empty map gives an empty result.
            shares.add(sum == 0 ? 0 : merged.get(k) / sum);
        }
        List<Integer> parts = split(total, shares, false);
        Map<Integer, Integer> result = new HashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            result.put(keys.get(i), parts.get(i));
        }
        return result;
    }

    /** Same as {@link #convert}: the values are rescaled to the full total. */
    public static Map<Integer, Integer> normalize(Map<? extends Number, ? extends Number> values, int digits) {
        return convert(values, digits);
    }

    /** Same as {@link #convert}: rounds weights that are no longer whole or no longer add up. */
    public static Map<Integer, Integer> round(Map<? extends Number, ? extends Number> values, int digits) {
        return convert(values, digits);
    }

    /**
     * Splits a whole amount in proportion to the weights. The units lost to rounding go to the
     * parts with the largest remainders; on equal remainders to the first parts, or with
     * leftShift to the last ones.
     */
    public static List<Integer> distribute(int amount, List<? extends Number> weights, boolean leftShift) {
        double sum = 0;
        for (Number w : weights) {
            sum += w.doubleValue();
        }
        List<Double> shares = new ArrayList<>();
        for (Number w : weights) {
            // When all weights are zero, the amount is split evenly.
            shares.add(sum == 0 ? 1.0 / weights.size() : w.doubleValue() / sum);
        }
        return split(amount, shares, leftShift);
    }

    /**
     * Each part first gets the floor of its exact share. For example, 1000 split in thirds gives
     * 333 three times with one unit left, which goes to the first part: 334, 333, 333.
     */
    private static List<Integer> split(int amount, List<Double> shares, boolean fromLast) {
        List<Integer> parts = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        int assigned = 0;
        for (int i = 0; i < shares.size(); i++) {
            int p = (int) Math.floor(amount * shares.get(i));
            parts.add(p);
            assigned += p;
            order.add(i);
        }
        Comparator<Integer> byRemainder = Comparator.comparingDouble(i -> -(amount * shares.get(i) - parts.get(i)));
        // Among equal remainders, fromLast puts higher indices first.
        order.sort(byRemainder.thenComparing(i -> fromLast ? -i : i));
        // Cycling through the order only matters when the shares add up to less than 1, leaving
        // more units than parts.
        for (int k = 0; k < amount - assigned && !order.isEmpty(); k++) {
            int i = order.get(k % order.size());
            parts.set(i, parts.get(i) + 1);
        }
        return parts;
    }
}
