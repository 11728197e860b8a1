/*
 * Holds the start and end strings of a range; both start out null.
 */
package com.cymelia.railml.model;

public class Range2 {

    public String start;
    public String end;

    public Range2() {}

}
