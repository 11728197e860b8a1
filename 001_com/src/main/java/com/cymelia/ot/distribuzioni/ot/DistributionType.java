package com.cymelia.ot.distribuzioni.ot;

/**
 * Tipo di una distribuzione: parametrica (una delle leggi note), lineare a tratti (CUSTOM),
 * automatica (AUTO, LOADEDAUTO se letta da file) o vuota.
 */
public enum DistributionType {
	NORMAL,
	LOGNORMAL,
	LOGLOGISTIC,
	EXPONENTIAL,
	WEIBULL,
	GAMMA,
	CUSTOM,
	AUTO,
	LOADEDAUTO,
	EMPTY
}
