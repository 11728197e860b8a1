/*
 * Names the stop kinds a reroute can ask for, with ANY as a wildcard. Converts them to and from
 * lowercase text and to them from the schedule's passage types.
 */
package com.cymelia.bulkreroute;

import com.cymelia.strutture.TipoPassaggio;

public enum StopType {
    STOP, PASS, ANY;

    public static StopType fromText(String text) {
        // Input is trimmed and case-insensitive, so " Stop " gives STOP; unknown text gives null.
        switch (text.toLowerCase().trim()) {
            case "stop":
                return STOP;
            case "pass":
                return PASS;
            case "any":
                return ANY;
            default:
                return null;
        }
    }

    static StopType fromPassageType(TipoPassaggio tipoPassaggio) {
        // Only TRANSITO maps to PASS; every other passage type counts as STOP.
        if (tipoPassaggio == TipoPassaggio.TRANSITO) {
            return PASS;
        } else {
            return STOP;
        }
    }

    String toText() {
        switch (this) {
            case STOP:
                return "stop";
            case PASS:
                return "pass";
            case ANY:
                return "any";
            default:
                return "invalid";
        }
    }
}
