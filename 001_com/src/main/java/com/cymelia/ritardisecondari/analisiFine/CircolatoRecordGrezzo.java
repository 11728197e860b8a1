package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.strutture.TipoPassaggio;

/**
 * One recorded passage of a train on one day, as read from the running data before any
 * secondary-delay calculation: deviations (s, null when missing), track and kind of passage.
 */
public class CircolatoRecordGrezzo {

    private final int passaggio;
    /**
     * Boxed so a missing deviation stays null instead of reading as 0 s; unboxing a null throws
     * NullPointerException.
     */
    private final Integer differenzaArrivo;
    private final Integer differenzaPartenza;
    /**
     * Boxed as well, so callers must expect null here too.
     */
    private final Integer idBinarioStazione;
    private final TipoPassaggio tipoPassaggio;

    public CircolatoRecordGrezzo(int passaggio, Integer differenzaArrivo, Integer differenzaPartenza, Integer idBinarioStazione, TipoPassaggio tipoPassaggio) {
        this.passaggio = passaggio;
        this.differenzaArrivo = differenzaArrivo;
        this.differenzaPartenza = differenzaPartenza;
        this.idBinarioStazione = idBinarioStazione;
        this.tipoPassaggio = tipoPassaggio;
    }

    public int getPassaggio() {
        return passaggio;
    }

    public Integer getDifferenzaArrivo() {
        return differenzaArrivo;
    }

    public Integer getDifferenzaPartenza() {
        return differenzaPartenza;
    }

    public Integer getIdBinarioStazione() {
        return idBinarioStazione;
    }

    public TipoPassaggio getTipoPassaggio() {
        return tipoPassaggio;
    }
}
