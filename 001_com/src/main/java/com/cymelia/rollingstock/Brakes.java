package com.cymelia.rollingstock;

/**
 * Generic brakes interface.
 */
public interface Brakes {

}
