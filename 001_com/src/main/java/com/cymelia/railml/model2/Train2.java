package com.cymelia.railml.model2;

import java.util.TreeMap;

/**
 * train: attributi come nel file e sequenze di trainPart per numero di sequenza.
 */
public class Train2 {
	public String id = null;
	public String trainNumber = null;
	public String additionalTrainNumber = null;
	public String description = null;
	public String scope = null;
	public String type = null;
	public String directSequence = null;
	public String reverseSequence = null;
	/**
	 * The TreeMap keeps parts ordered by sequence number, and putting an existing number replaces
	 * the earlier entry.
	 */
	public TreeMap<Integer, Tags> sequences = new TreeMap<Integer, Tags>();
}
