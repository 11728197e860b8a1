/*
 * Builds a seed string by turning each fragment into text and joining the parts with a fixed
 * two-character separator.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import java.util.StringJoiner;

public class Seed {

    public static String createSeed(Object... seedFragments) {
        StringJoiner sj = new StringJoiner("\u00A7\u00A7");
        for (Object seedFragment : seedFragments) {
            if (seedFragment instanceof Integer) {
                // Integer and Long values are zero-padded to at least five digits, so 42 becomes
                // "00042" and 123456 stays "123456".
                sj.add(String.format("%05d", (Integer) seedFragment));
            } else if (seedFragment instanceof Long) {
                sj.add(String.format("%05d", (Long) seedFragment));
            } else if (seedFragment instanceof String) {
                sj.add((String) seedFragment);
            } else if (seedFragment instanceof Enum) {
                sj.add(((Enum) seedFragment).name());
            } else {
                // Any other type uses toString, so a null fragment throws NullPointerException.
                sj.add(seedFragment.toString());
            }
        }
        return sj.toString();
    }
}
