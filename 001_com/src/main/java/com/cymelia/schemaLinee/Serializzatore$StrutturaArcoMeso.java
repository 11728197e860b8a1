package com.cymelia.schemaLinee;

import java.util.LinkedList;

/**
 * Holds one arc between two localities, with its ordered intermediate vertices.
 */
class Serializzatore$StrutturaArcoMeso {
    String refLinea;
    String refLocDa;
    String refLocA;
    int progressivo1;
    int progressivo2;
    String usoArco;
    LinkedList<Serializzatore$StrutturaVerticeMeso> vertici;
    final Serializzatore serializzatore;

    Serializzatore$StrutturaArcoMeso(Serializzatore serializzatore) {
        this.serializzatore = serializzatore;
        // Starts empty so vertices can be appended without a null check.
        vertici = new LinkedList<>();
    }
}
