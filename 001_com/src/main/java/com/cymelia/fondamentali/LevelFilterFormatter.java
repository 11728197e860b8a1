/*
 * Log formatter that renders a record as "LEVEL: message" followed by the platform line separator,
 * but only when its level reaches minLevel, which defaults to SEVERE.
 */
package com.cymelia.fondamentali;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class LevelFilterFormatter extends Formatter {
  
  static final String lineSeparator = System.getProperty("line.separator");
  private int minLevel = Level.SEVERE.intValue();
  
  protected void setMinLevel(int value) {
    minLevel = value;
  }
  
  public String format(LogRecord record) {
    if (record.getLevel().intValue() >= minLevel) {
      StringBuffer buf = new StringBuffer();
      // Uses the raw message with no parameter substitution: a SEVERE record "disk full" gives
      // "SEVERE: disk full".
      buf.append(record.getLevel()).append(": ").append(record.getMessage()).append(lineSeparator);
      return buf.toString();
    } else {
      return null;
    }
  }
}
