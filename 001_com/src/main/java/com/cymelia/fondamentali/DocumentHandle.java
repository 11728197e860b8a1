/*
 * Declares print, save and close, each taking no arguments and returning nothing.
 */
package com.cymelia.fondamentali;

public interface DocumentHandle {
    void print();

    void save();

    void close();
}
