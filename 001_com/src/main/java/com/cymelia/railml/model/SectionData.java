package com.cymelia.railml.model;

/**
 * Tratta ("section") che segue una fermata nel railML: id, tempi di percorrenza (durate xs) e
 * distanza come nel file, binario della tratta.
 */
public class SectionData {

	public String sectionID;
	public String addRunTime;
	public String minRunTime;
	public String supRunTime;
	public String distance;
	public String trackID;

	public SectionData() {
	}

	/**
	 * All fields are Strings, so copying them one by one already gives an independent object.
	 */
	public SectionData(SectionData s) {
		sectionID = s.sectionID;
		addRunTime = s.addRunTime;
		minRunTime = s.minRunTime;
		supRunTime = s.supRunTime;
		distance = s.distance;
		trackID = s.trackID;
	}
}
