/*
 * Holds an optional double: value stays null until setValue runs, so isSet tells an explicit zero
 * apart from no value.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;

public class DoubleValue {

    private Double value;

    public boolean isSet() {
        return (value != null);
    }

    public double getValue() {
        // Throws IllegalStateException when nothing was set.
        Preconditions.checkState(value != null, "Value not set");
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

}
