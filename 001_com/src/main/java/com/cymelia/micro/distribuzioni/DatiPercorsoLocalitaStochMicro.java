/*
 * Extends DatiPercorsoLocalita with four Distribution objects and a seed string. All five are
 * final, are set only in the constructors and are exposed through getters without changes. The two
 * constructors differ only in whether an existing DatiPercorsoLocalita is handed to the superclass
 * constructor.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.strutture.DatiPercorsoLocalita;

public class DatiPercorsoLocalitaStochMicro extends DatiPercorsoLocalita {
	
	private final Distribution initialDelay, dwellTime, departureInaccuracy, connectionDelay;
	
	private final String seed;
	
	public DatiPercorsoLocalitaStochMicro (Distribution initialDelay, Distribution dwellTime, Distribution departureInaccuracy, Distribution connectionDelay, String seed) {
		
		this.initialDelay = initialDelay;
		
		this.dwellTime = dwellTime;
		
		this.departureInaccuracy = departureInaccuracy;
		
		this.connectionDelay = connectionDelay;
		
		this.seed = seed;
		
	}
	
	/**
	 * The dpl argument goes to super(dpl). The first constructor uses the superclass no-argument
	 * constructor instead.
	 */
	public DatiPercorsoLocalitaStochMicro (Distribution initialDelay, Distribution dwellTime, Distribution departureInaccuracy, Distribution connectionDelay, String seed, DatiPercorsoLocalita dpl) {
		
		super (dpl);
		
		this.initialDelay = initialDelay;
		
		this.dwellTime = dwellTime;
		
		this.departureInaccuracy = departureInaccuracy;
		
		this.connectionDelay = connectionDelay;
		
		this.seed = seed;
		
	}
	
	public Distribution getInitialDelay() {
		return this.initialDelay;
	}
	
	public Distribution getDwellTime() {
		return this.dwellTime;
	}
	
	public Distribution getDepartureInaccuracy() {
		return this.departureInaccuracy;
	}
	
	public Distribution getConnectionDelay() {
		return this.connectionDelay;
	}
	
	public String getSeed() {
		return this.seed;
	}

}
