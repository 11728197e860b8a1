/*
 * Runs planner.runImport on its own thread once started; run reads only the planner field.
 */
package com.cymelia.railml;

class PlannerThread extends Thread {
	MainWindow planner;
	final MainWindow ownerPlanner;
	PlannerThread(MainWindow ownerPlanner, MainWindow planner)
	{
		super();
		this.ownerPlanner = ownerPlanner;
		this.planner = planner;
	}
	@Override
	public void run()
	{
		planner.runImport();
	}
	
}
