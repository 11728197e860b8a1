/*
 * Holds a sample histogram as a map from bin key to count, together with a measurement total
 * supplied separately. The map passed in is stored by reference, so changes made through
 * getHistogram affect it.
 */
package com.cymelia.micro.distribuzioni;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe per la gestione dell'istogramma di un campione esatto.
 *
 */
public class RealDistributionHistogram
{

	private Map<Integer, Integer> histogram;
	private int nMeasurements;

	public RealDistributionHistogram()
	{
		histogram = new HashMap<>();
		nMeasurements = 0;
	}

	public RealDistributionHistogram(Map<Integer, Integer> histogram, int nMeasurements)
	{
		this.histogram = histogram;
		this.nMeasurements = nMeasurements;
	}

	public Map<Integer, Integer> getHistogram()
	{
		return histogram;
	}

	public int getNumberOfMeasurements()
	{
		return nMeasurements;
	}

	public static int getNOccorrenze(Map<Integer, Integer> values)
	{
		int n = 0;
		// Sums the counts of all bins, e.g. {0: 3, 10: 2} gives 5.
		for (Integer i : values.values())
			n += i;
		return n;
	}

}
