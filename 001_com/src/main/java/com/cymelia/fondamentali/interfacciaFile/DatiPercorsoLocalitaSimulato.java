package com.cymelia.fondamentali.interfacciaFile;

/**
 * Simulated deltas of one passage of a train run: arrival and departure delay against the plan,
 * in seconds; null where the file gives none.
 */
public class DatiPercorsoLocalitaSimulato {
    /**
     * Fixed at construction; the two deltas may be set later.
     */
    private final int passaggio;
    /**
     * Integer rather than int, so a missing value stays distinct from a zero delta.
     */
    private Integer deltaArrivo;
    private Integer deltaPartenza;

    public DatiPercorsoLocalitaSimulato(int passaggio) {
        this.passaggio = passaggio;
    }

    public int getPassaggio() {
        return passaggio;
    }

    public Integer getDeltaArrivo() {
        return deltaArrivo;
    }

    public void setDeltaArrivo(Integer deltaArrivo) {
        this.deltaArrivo = deltaArrivo;
    }

    public Integer getDeltaPartenza() {
        return deltaPartenza;
    }

    public void setDeltaPartenza(Integer deltaPartenza) {
        this.deltaPartenza = deltaPartenza;
    }
}
