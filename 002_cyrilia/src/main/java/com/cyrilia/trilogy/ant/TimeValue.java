/*
 * Holds an optional time string; getSeconds converts it through SecondsAsTime only when read, and
 * throws IllegalStateException if no value was set.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.SecondsAsTime;

public class TimeValue {

    private String value;

    public boolean isSet() {
        return value != null;
    }

    public int getSeconds() {
        Preconditions.checkState(value != null, "Value not set");
        return SecondsAsTime.fromString(value);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
