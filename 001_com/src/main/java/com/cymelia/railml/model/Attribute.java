/*
 * Holds one string value; the copy constructor copies that value across.
 */
package com.cymelia.railml.model;

public class Attribute {

    public String value;

    public Attribute() { }

    public Attribute(Attribute attr) {
        value = attr.value;
    }

}
