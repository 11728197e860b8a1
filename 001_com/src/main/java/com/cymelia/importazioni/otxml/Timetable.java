package com.cymelia.importazioni.otxml;

import java.util.LinkedList;

/**
 * Parsed timetable: courses in file order, each holding an id and its stop entries in order, with
 * times kept as raw strings.
 */
class Timetable{
	LinkedList<Course> courses = new LinkedList<>();
	
	/**
	 * Inner (non-static) classes, so they are created through a Timetable instance, as in
	 * timetable.new Course().
	 */
	public class Course{
		 LinkedList<TimetableEntry> entries;
		 String id;
		 protected Course(){
			 entries = new LinkedList<>();
		 }
	}
	
	public class TimetableEntry{
		String stationID;
		String arrivalTime;
		String departureTime;
		boolean stopInformation;
		protected TimetableEntry(){
		}
	}

}
