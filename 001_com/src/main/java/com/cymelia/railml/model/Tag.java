/*
 * Holds one string value; the copy constructor copies it from another Tag.
 */
package com.cymelia.railml.model;

public class Tag {

    public String value;

    public Tag() { }

    public Tag(Tag t) {
        value = t.value;
    }

}
