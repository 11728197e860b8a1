package com.cymelia.schemaLinee;

/**
 * Holds only the line reference for serialization.
 */
class Serializzatore$StrutturaLineaMeso {
    String refLinea;
    final Serializzatore serializzatore;

    Serializzatore$StrutturaLineaMeso(Serializzatore serializzatore) {
        this.serializzatore = serializzatore;
    }
}
