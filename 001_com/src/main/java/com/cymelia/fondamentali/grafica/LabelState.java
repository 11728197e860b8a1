package com.cymelia.fondamentali.grafica;

/**
 * Enumerates the various states in which an object can be.
 *
 *
 */
public enum LabelState {

    /**
     * States listed in increasing order of emphasis are not implied; compare by name.
     */
    STANDARD, EVIDENZIATO, EVIDENZIATO_INDIRETTAMENTE, SELEZIONATO, SELEZIONATO_INDIRETTAMENTE, PREMUTO
}
