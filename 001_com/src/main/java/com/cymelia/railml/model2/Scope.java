/*
 * Time window whose start and end are each stored as seconds of the day plus a day offset;
 * getStart and getEnd add offset times 86400 and fall back on each other when one side is unset.
 * The string setters parse through the static TimeFormatter, which each call of
 * Scope(TimeFormatter) replaces for all instances.
 */
package com.cymelia.railml.model2;

import com.cymelia.format.TimeFormatter;

public class Scope {
	private static TimeFormatter parser;
	private String scope = null;
	private int startDayOffset = 0;
	private int endDayOffset = 0;
	private Integer startTime = null;
	private Integer endTime = null;
	
	public Scope(TimeFormatter p) {
		parser = p;
	}
	
	public Scope(Scope s) {
		parser = parser;
		scope = s.scope;
		startDayOffset = s.startDayOffset;
		endDayOffset = s.endDayOffset;
		startTime = s.startTime;
		endTime = s.endTime;
	}
	
	public String getScope() {
		return scope;
	}
	
	public void setScope(String scope) {
		this.scope = scope;
		if (scope==null) System.out.println("Scope has been set to null!");
	}

	public void setStart(String s) {	
		if (s==null)
			startTime = null;
		else
			startTime = parseTime(s);
	}
	
	public void setStartTime(int s) {
		startTime = s;
	}
	
	public void setStartDayOffset(int s) {
		this.startDayOffset = s;
	}

	public void setEnd(String s) {
		if (s==null)
			endTime = null;
		else
			endTime = parseTime(s);	
	}
	
	public void setEndTime(int e) {
		endTime = e;
	}
	
	public void setEndDayOffset(int e) {
		this.endDayOffset = e;
	}
	
	public Integer getStart() {
		if (startTime == null) {
			// With only an end set, the start equals the end, so the window shrinks to one
			// instant; getEnd then returns directly without calling back.
			if (endTime != null) {
				return getEnd();
			} else {
				return null;
			}
		}
		// Example: startTime 3600 with startDayOffset 1 gives 3600 + 86400 = 90000.
		return startTime + startDayOffset * 86400;
	}
	
	public Integer getEnd() {
		if (endTime == null) {
			if (startTime != null) {
				return getStart();
			} else {
				return null;
			}
		}
		
		return endTime + endDayOffset * 86400;
	}

	private Integer parseTime(String s) {
		try {
			// Drops everything from the first dot, so "08:15:30.25" is parsed as "08:15:30"; any
			// exception, including a failed parse, yields null.
			if (s.contains(".")) s = s.substring(0,s.indexOf("."));
			return parser.parseSecondOfDay(s);
		} catch (Exception e) { }
		return null;
	}
	
}
