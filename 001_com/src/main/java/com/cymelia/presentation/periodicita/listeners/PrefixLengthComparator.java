package com.cymelia.presentation.periodicita.listeners;

import java.util.Comparator;

/**
 * Orders line-name prefixes longest first, so the longest one matching a via location is the one
 * stripped from it.
 */
class PrefixLengthComparator implements Comparator<String> {
    private final TimingLink link;

    PrefixLengthComparator(TimingLink link) {
        this.link = link;
    }

    @Override
    public int compare(String a, String b) {
        // Longer prefixes come first. Prefixes of equal length compare equal, so their relative
        // order is left to the sort.
        return Integer.compare(b.length(), a.length());
    }
}
