/*
 * Declares two callbacks: one that takes an active flag and one that takes no arguments.
 */
package com.cymelia.editor;

public interface ActivationListener {
    void setActive(boolean active);
    void activate();
}
