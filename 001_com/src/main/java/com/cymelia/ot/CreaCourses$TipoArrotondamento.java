package com.cymelia.ot;

public enum CreaCourses$TipoArrotondamento {

    /**
     * Rounding modes offered by CreaCourses; nessuno means no rounding is applied.
     */
    nessuno, tronca, arrotonda, eccesso
}
