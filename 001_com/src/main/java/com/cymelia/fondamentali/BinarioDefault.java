package com.cymelia.fondamentali;

/**
 * One passage of a default track matrix, under the names the scenario comparison reads: first
 * arc (origin), second arc (destination) and passage type.
 */
public class BinarioDefault extends PassageKey {

    public BinarioDefault(PassageKey chiave) {
        // Takes origin, destination and type from the key; the key itself is not kept.
        super(chiave.getOrigin(), chiave.getDestination(), chiave.getType());
    }

    public Integer getIdPrimoArco() {
        return getOrigin();
    }

    public Integer getIdSecondoArco() {
        return getDestination();
    }

    public String getTipoPassaggio() {
        return getType();
    }
}
