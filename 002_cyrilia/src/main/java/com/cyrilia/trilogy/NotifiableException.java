/*
 * Unchecked exception whose four constructors pass message and cause unchanged to
 * RuntimeException, so callers need no throws clause.
 */
package com.cyrilia.trilogy;

/**
 * Exception that should be shown to the user
 */
public class NotifiableException extends RuntimeException {
    public NotifiableException() {
        super();
    }
    
    public NotifiableException(String message) {
        super(message);
    }
    
    public NotifiableException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public NotifiableException(Throwable cause) {
        super(cause);
    }
}
