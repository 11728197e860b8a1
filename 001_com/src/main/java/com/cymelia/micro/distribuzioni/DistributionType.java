package com.cymelia.micro.distribuzioni;

/**
 * Kind of a distribution: parametric (one of the known laws, or uniform), piecewise linear
 * (CUSTOM), automatic (AUTO, LOADEDAUTO when read from file) or empty.
 */
public enum DistributionType {
	NORMAL,
	LOGNORMAL,
	LOGLOGISTIC,
	EXPONENTIAL,
	WEIBULL,
	GAMMA,
	UNIFORM,
	CUSTOM,
	AUTO,
	LOADEDAUTO,
	/**
	 * EMPTY: no distribution is set.
	 */
	EMPTY
}
