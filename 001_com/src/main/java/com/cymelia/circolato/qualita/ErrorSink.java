/*
 * Receiver for error messages; the varargs overload formats with String.format and passes on the
 * resulting text.
 */
package com.cymelia.circolato.qualita;

public interface ErrorSink {
  void publishError(String error);
  default void publishError(String format, Object... args){
    this.publishError(String.format(format, args));
  }
}
