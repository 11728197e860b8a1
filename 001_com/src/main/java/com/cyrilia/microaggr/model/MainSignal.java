/*
 * Describes a main signal by id, function and type; the function may also be given as a string and
 * parsed with MainSignalFunction.parseString. A signal whose function is NONE counts as virtual,
 * which is how the None placeholder from the static factory is marked.
 */
package com.cyrilia.microaggr.model;

public class MainSignal {

    private final String mainSignalId;

    private final MainSignalFunction signalFunction;

    private final String signalType;

    private String referenceLocationId = null;

    private boolean automatic = false;

    public MainSignal(String mainSignalId, MainSignalFunction signalFunction, String signalType) {
        this.mainSignalId = mainSignalId;
        this.signalFunction = signalFunction;
        this.signalType = signalType;
    }

    public static MainSignal None() {
        return new None();
    }

    public MainSignal(String mainSignalId, String signalFunction, String signalType) {
        this(mainSignalId, MainSignalFunction.parseString(signalFunction), signalType);
    }

    public boolean isVirtual() {
        return signalFunction == MainSignalFunction.NONE;
    }

    public String getMainSignalId() {
        return mainSignalId;
    }

    @Override
    public String toString() {
        return mainSignalId;
    }

    static class None extends MainSignal {

        /**
         * Empty id and null type, so toString gives an empty string and isVirtual returns true.
         */
        None() {
            super("", MainSignalFunction.NONE, null);
        }

    }

}
