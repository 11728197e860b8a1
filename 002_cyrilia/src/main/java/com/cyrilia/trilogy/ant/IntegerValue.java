/*
 * Optional int holder: isSet tells unset apart from any set value, zero included, and getValue
 * throws IllegalStateException until setValue has run.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;

public class IntegerValue {

  private Integer value;

  public boolean isSet() {
    return value != null;
  }

  public int getValue() {
    Preconditions.checkState(value != null, "Value not set");
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }
}
