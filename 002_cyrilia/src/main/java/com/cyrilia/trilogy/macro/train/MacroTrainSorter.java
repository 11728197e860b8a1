/*
 * Supplies a comparable sort key per train; MIME_TYPE names its XML transfer type.
 */
package com.cyrilia.trilogy.macro.train;

public interface MacroTrainSorter {
    public String MIME_TYPE = "text/trainsorter+xml";
    Comparable extractKey(MacroTrain train);
}
