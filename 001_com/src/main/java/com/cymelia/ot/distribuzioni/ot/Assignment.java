package com.cymelia.ot.distribuzioni.ot;

/**
 * Assegnazione di una distribuzione a un gruppo di stazioni e a un gruppo di treni, nelle ore di
 * punta o fuori punta.
 */
public class Assignment {
	public Integer stationGroupId;
	public Integer trainGroupId;
	/**
	 * Boxed Boolean, so peak can be null as well as true or false.
	 */
	public Boolean peak;

	public Assignment(Integer stationGroupId, Integer trainGroupId, Boolean peak) {
		this.stationGroupId = stationGroupId;
		this.trainGroupId = trainGroupId;
		this.peak = peak;
	}
}
