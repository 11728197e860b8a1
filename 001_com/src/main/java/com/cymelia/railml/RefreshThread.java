package com.cymelia.railml;

/** 
 * Runs the export of the target dialog on its own thread.
 */
class RefreshThread extends Thread {
	final RailMLExportDialog owner;
    
	/**
	 * Dialog whose export is run; this can differ from the owner.
	 */
	RailMLExportDialog target;
	
	RefreshThread(RailMLExportDialog owner, RailMLExportDialog target) {
		this.owner = owner;
		this.target = target;
	}
	
	/**
	 * The export runs only after start() is called, and then off the calling thread.
	 */
	public void run() {
	    target.runExport();
	}
}
