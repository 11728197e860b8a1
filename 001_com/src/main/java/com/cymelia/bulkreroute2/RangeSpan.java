/*
 * Start and end of one span, fixed in the constructor, with no setters.
 */
package com.cymelia.bulkreroute2;

public class RangeSpan {
	private int start;
	private int end;
	
	public RangeSpan(int start, int end) {
		this.start = start;
		this.end = end;
	}
	public int getStart() {
		return start;
	}
	public int getEnd() {
		return end;
	}
}
