package com.cymelia.strutture;

/**
 * Minimum turnaround times (peak, off-peak, planned) for a station load factor and a train
 * category, from tblTDSMinimo.
 */
public class DatiTDSMinimo {
	/**
	 * Load factor and category start null until their setters are called.
	 */
	private IDatiStationLoadFactor stationLoadFactor;
	private IDatiCategoriaTreno categoriaTreno;
	public int tdsMinimoPunta;
	/**
	 * Off-peak and planned times may be null, while the peak minimum and deltaTDSGiro always hold
	 * a value, 0 if unset.
	 */
	public Integer tdsMinimoMorbida;
	public Integer tdsPianificato;
	public int deltaTDSGiro;

	public IDatiStationLoadFactor getStationLoadFactor() {
		return stationLoadFactor;
	}

	public void setStationLoadFactor(IDatiStationLoadFactor stationLoadFactor) {
		this.stationLoadFactor = stationLoadFactor;
	}

	public IDatiCategoriaTreno getCategoriaTreno() {
		return categoriaTreno;
	}

	public void setCategoriaTreno(IDatiCategoriaTreno categoriaTreno) {
		this.categoriaTreno = categoriaTreno;
	}
}
