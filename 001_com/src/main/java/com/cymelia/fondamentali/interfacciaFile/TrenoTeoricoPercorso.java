package com.cymelia.fondamentali.interfacciaFile;

import com.cymelia.strutture.TipoPassaggio;

import java.io.Serializable;

/**
 * One passage of a timetable train read from a circulation file: locality, day and time of
 * arrival and departure, track and leaving arc. Times are seconds within their day.
 */
public class TrenoTeoricoPercorso implements Serializable {
    private static final long serialVersionUID = 1L;

    public IDTrenoFile idTreno;
    public TipoPassaggio tipoPassaggio;
    /** 1-based position in the path. */
    public int passaggio;
    public int idLocalita;
    /**
     * Boxed so each can be null; each time is seconds within the day held by the day field just
     * before it.
     */
    public Integer giornataArrivo;
    public Integer oraArrivo;
    public Integer giornataPartenza;
    public Integer oraPartenza;
    public Integer idBinario;
    public Integer idArcoUscita;
}
