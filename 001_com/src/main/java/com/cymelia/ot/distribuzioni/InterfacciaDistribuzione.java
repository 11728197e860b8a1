package com.cymelia.ot.distribuzioni;

import java.util.List;

/**
 * Distribuzione di probabilità continua dei ritardi, definita dai suoi parametri o da media,
 * varianza e traslazione.
 */
public interface InterfacciaDistribuzione {

	/** Densità di probabilità nel punto x. */
	double f(double x);

	/** Vero se il minimo del supporto appartiene al supporto. */
	boolean minimoIncluso();

	/** Nomi (simboli) dei parametri della distribuzione. */
	List<String> getListaParametri();

	double getMedia();

	double getTraslazione();

	void setParametri(double p1, double p2, double p3);

	/**
	 * Tells whether setParametri can be used for this distribution.
	 */
	boolean setParametriDisponibile();

	void setMediaVarianzaTraslazione(double media, double varianza, double traslazione);

	/**
	 * Tells whether setMediaVarianzaTraslazione can be used for this distribution.
	 */
	boolean setMediaVarianzaTraslazioneDisponibile();

	void setMediaVarianza(double media, double varianza);

	/** Estremo inferiore del supporto. */
	double minimo();
}
