package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;

/**
 * Holds a boolean that can also be unset; getValue throws IllegalStateException until setValue has
 * been called.
 */
public class BooleanValue {

    private Boolean value;

    public boolean isSet() {
        return value != null;
    }

    public boolean getValue() {
        Preconditions.checkState(value != null, "Value not set");
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
