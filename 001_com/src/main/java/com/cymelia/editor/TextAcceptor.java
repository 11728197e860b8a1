/*
 * Single-method callback that receives one String.
 */
package com.cymelia.editor;

interface TextAcceptor {
    void accept(String text);
}
