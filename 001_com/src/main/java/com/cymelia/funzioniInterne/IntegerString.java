package com.cymelia.funzioniInterne;

/**
 * Voce di lista o combo: un numero (id o indice) e il testo mostrato.
 */
public class IntegerString {

    public final int integer;
    public final String string;

    public IntegerString(int integer, String string) {
        this.integer = integer;
        this.string = string;
    }

    /**
     * Lists and combos render the item through toString, so only string is displayed and integer
     * stays hidden.
     */
    @Override
    public String toString() {
        return string;
    }
}
