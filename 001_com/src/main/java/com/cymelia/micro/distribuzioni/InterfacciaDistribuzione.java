package com.cymelia.micro.distribuzioni;

import java.util.List;

/**
 * A probability distribution of delays or performances: its density, its parameters and how it is
 * set from them or from mean, variance and shift.
 */
public interface InterfacciaDistribuzione {

	/** density at x */
	double f(double x);

	/** true if the density is defined at the minimum itself */
	boolean minimoIncluso();

	/** names of the parameters given to setParametri */
	List<String> getListaParametri();

	double getMedia();

	double getVarianza();

	double getTraslazione();

	/**
	 * The meaning and order of p1, p2 and p3 follow getListaParametri; check
	 * setParametriDisponibile before calling.
	 */
	void setParametri(double p1, double p2, double p3);

	/** true if setParametri can be used */
	boolean setParametriDisponibile();

	void setMediaVarianzaTraslazione(double media, double varianza, double traslazione);

	/** true if setMediaVarianzaTraslazione can be used */
	boolean setMediaVarianzaTraslazioneDisponibile();

	/**
	 * Unlike setMediaVarianzaTraslazione, this takes no shift.
	 */
	void setMediaVarianza(double media, double varianza);

	/** lowest value of the distribution */
	double minimo();
}
