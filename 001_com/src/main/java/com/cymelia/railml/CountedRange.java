/*
 * Pairs a start and end index with its owning MainWindow.
 */
package com.cymelia.railml;

public class CountedRange { 
	int startIndex;
	int endIndex;
	final MainWindow planner;
	protected CountedRange(MainWindow planner)
	{
		this.planner=planner;
	}
}
