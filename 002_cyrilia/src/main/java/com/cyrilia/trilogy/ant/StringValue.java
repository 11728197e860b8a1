/*
 * Holds an optional string value; isSet reports whether it was given, and getValue throws
 * IllegalStateException when it was not.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;

public class StringValue {

    private String value;

    public boolean isSet() {
        return value != null;
    }

    public String getValue() {
        Preconditions.checkState(value != null, "Value not set");
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
