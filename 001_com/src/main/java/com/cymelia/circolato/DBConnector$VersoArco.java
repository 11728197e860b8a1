package com.cymelia.circolato;

/**
 * Direction of an arc: FROM maps to -1 and TO to +1.
 */
public enum DBConnector$VersoArco {

    FROM, TO;

    final int getVerso() {
        return (this == FROM) ? -1 : +1;
    }
};
