/*
 * Holds one train run with its times, end stations, number, composition id and distance, and
 * orders runs by departure and then by arrival.
 */
package com.cymelia.rostering;

import com.cymelia.data.model.TrenoRiferimento;

public class RiferimentoTreno implements Comparable<RiferimentoTreno> {

    protected TrenoRiferimento idTreno;
    protected int oraPartenza;
    protected int oraArrivo;
    protected String stazionePartenza;
    protected String stazioneArrivo;
    protected String numeroTreno;
    protected int idComposizione;
    protected int metriViaggio;
    
    public RiferimentoTreno() {
    }

    /**
     * Copies field by field; idTreno and the strings are shared with the source, not duplicated.
     */
    public RiferimentoTreno(RiferimentoTreno riferimentoTreno) {
        idTreno = riferimentoTreno.idTreno;
        oraPartenza = riferimentoTreno.oraPartenza;
        oraArrivo = riferimentoTreno.oraArrivo;
        stazionePartenza = riferimentoTreno.stazionePartenza;
        stazioneArrivo = riferimentoTreno.stazioneArrivo;
        numeroTreno = riferimentoTreno.numeroTreno;
        idComposizione = riferimentoTreno.idComposizione;
        metriViaggio = riferimentoTreno.metriViaggio;
    }


	/**
	 * Any run sorts after null. Equal departures fall back to arrival, so 3600/7200 sorts before
	 * 3600/9000.
	 */
	@Override
	public int compareTo(RiferimentoTreno riferimentoTreno) {
    	if (riferimentoTreno == null)
    		return 1;
    	if (riferimentoTreno.oraPartenza != oraPartenza)
    		return oraPartenza - riferimentoTreno.oraPartenza;
    	else
    		return oraArrivo - riferimentoTreno.oraArrivo;
	}

}
