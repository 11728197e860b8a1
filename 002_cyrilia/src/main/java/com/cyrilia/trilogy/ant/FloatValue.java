/*
 * Holds an optional float: isSet tells whether setValue has been called, and getValue throws
 * IllegalStateException until it has.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;

public class FloatValue {

    private Float value;

    public boolean isSet() {
        return this.value != null;
    }

    public float getValue() {
        Preconditions.checkState(this.value != null, "Value not set");
        return this.value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
