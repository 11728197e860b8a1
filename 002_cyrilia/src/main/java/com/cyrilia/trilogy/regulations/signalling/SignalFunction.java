/*
 * Signal roles, each of which carries a display name taken from Bundle that toString returns.
 * isControlledSignal is true only for EXIT and HOME.
 */
package com.cyrilia.trilogy.regulations.signalling;

public enum SignalFunction {
  BLOCK(Bundle.SignalFunction_BLOCK()),
  HOME(Bundle.SignalFunction_HOME()),
  EXIT(Bundle.SignalFunction_EXIT()),
  DISTANT(Bundle.SignalFunction_DISTANT()),
  REPEATER(Bundle.SignalFunction_REPEATER());

  private final String displayName;

  SignalFunction(String displayName) {
    this.displayName = displayName;
  }

  public boolean isControlledSignal() {
    return this == EXIT || this == HOME;
  }

  @Override
  public String toString() {
    return this.displayName;
  }
}
