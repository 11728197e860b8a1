/*
 * Enumerates the kinds of passage a train makes at a location and converts them to and from text
 * codes. Predicate methods classify a value. inverti maps each value to its reverse reading:
 * PARTENZA and ARRIVO swap, FERMATA_SALITA and FERMATA_DISCESA swap, and the rest map to
 * themselves. toCSV writes one lowercase token per value, fromCSV reads those tokens plus
 * synonyms, and valueOfCircolato reads single-letter codes.
 */
package com.cymelia.strutture;

import java.io.Serializable;

public enum TipoPassaggio implements Serializable {
    PARTENZA,
    ARRIVO,
    FERMATA,
    TRANSITO,
    FERMATA_SERVIZIO,
    FERMATA_SALITA,
    FERMATA_DISCESA,
    FERMATA_SENZA_ORARIO;

    public boolean isPartenza() {
        return equals(PARTENZA);
    }

    public boolean isArrivo() {
        return equals(ARRIVO);
    }

    public boolean isFermataServizio() {
        return equals(FERMATA_SERVIZIO);
    }

    /**
     * True for FERMATA and all four FERMATA_* variants; PARTENZA, ARRIVO and TRANSITO give false,
     * so a start or end is never counted as a stop here.
     */
    public boolean isFermata() {
        return equals(FERMATA) || equals(FERMATA_SALITA) || equals(FERMATA_DISCESA) || equals(FERMATA_SERVIZIO) || equals(FERMATA_SENZA_ORARIO);
    }

    public boolean isTransito() {
        return equals(TRANSITO);
    }

    public static TipoPassaggio inverti(TipoPassaggio passaggio) {
        // A null argument throws NullPointerException from the switch itself; every one of the
        // eight constants has a case, so the default branch is reached by none of them.
        switch (passaggio) {
            case PARTENZA:
                return ARRIVO;
            case TRANSITO:
                return TRANSITO;
            case FERMATA:
                return FERMATA;
            case FERMATA_SALITA:
                return FERMATA_DISCESA;
            case FERMATA_DISCESA:
                return FERMATA_SALITA;
            case FERMATA_SERVIZIO:
                return FERMATA_SERVIZIO;
            case FERMATA_SENZA_ORARIO:
                return FERMATA_SENZA_ORARIO;
            case ARRIVO:
                return PARTENZA;
            default:
                return null;
        }
    }

    public String toCSV() {
        // Each token written here is read back by fromCSV as the same constant, so toCSV followed
        // by fromCSV returns the original value.
        switch (this) {
            case PARTENZA: return "begin";
            case TRANSITO: return "pass";
            case FERMATA: return "stop";
            case FERMATA_SALITA: return "pick_up_only";
            case FERMATA_DISCESA: return "set_down_only";
            case FERMATA_SERVIZIO: return "service_stop";
            case FERMATA_SENZA_ORARIO: return "unplanned_stop";
            case ARRIVO: return "end";
            default:
                throw new IllegalStateException("Unsupported: " + this.name());
        }
    }

    public static TipoPassaggio fromCSV(String s) {
        // Input is lowercased and spaces become underscores before matching, so "Pick Up Only" and
        // "PICK_UP" both give FERMATA_SALITA; a null string throws NullPointerException and any
        // unknown token throws IllegalArgumentException.
        switch (s.toLowerCase().replace(" ", "_")) {
            case "begin":
            case "departure":
            case "origin":
                return PARTENZA;
            case "end":
            case "arrival":
            case "destination":
                return ARRIVO;
            case "stop":
                return FERMATA;
            case "pass":
                return TRANSITO;
            case "pick_up_only":
            case "pick_up":
                return FERMATA_SALITA;
            case "set_down_only":
            case "set_down":
                return FERMATA_DISCESA;
            case "service_stop":
                return FERMATA_SERVIZIO;
            case "unplanned_stop":
            case "request_stop":
                return FERMATA_SENZA_ORARIO;
            default:
                throw new IllegalArgumentException("Unsupported: " + s);
        }
    }

    // Converte il codice a una lettera (F, P, A, T); null se non riconosciuto.
    public static TipoPassaggio valueOfCircolato(String s) {
        if (s == null) {
            return null;
        }

        // Matching ignores case, so "f" gives FERMATA; longer strings and other letters fall to
        // default and give null, whereas fromCSV throws on unknown input.
        switch (s.toUpperCase()) {
            case "F":
                return TipoPassaggio.FERMATA;
            case "P":
                return TipoPassaggio.PARTENZA;
            case "A":
                return TipoPassaggio.ARRIVO;
            case "T":
                return TipoPassaggio.TRANSITO;
            default:
                return null;
        }
    }

}
