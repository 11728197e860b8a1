/*
 * Two-valued setting that marks a signal as automatic or controlled.
 */
package com.cyrilia.trilogy.regulations.signalling;

public enum SignalControl {
  AUTOMATIC,
  CONTROLLED
}
