package com.cymelia.fondamentali.circulation;

/**
 * Failure of the circulation calculations; ErrorCodeException carries its code.
 */
public class Cell2Exception extends Exception {
}
