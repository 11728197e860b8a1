/*
 * Column record of string fields and skipped-course sets, plus a sorted set of Slot objects that
 * callers reach only through addSlot, a read-only view, or queries by priority.
 */
package com.cymelia.railml.model2;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class Column {
	public String id = null;
	public String description = null;
	public String departureStationRef = null;
	public String arrivalStationRef = null;
	public String firstTrainDeparture = null;
	public String firstTrainArrival = null;
	public String timeInterval = null;
	public String numberOfCourses = null;
	public String numberOfBackwardCourses = null;
	public String collection = null;
	public String categoryRef = null;
	public String formationRef = null;
	public String comment = null;
	
	/**
	 * Slot.compareTo compares index only, so adding a slot whose index is already present leaves
	 * this set unchanged.
	 */
	private TreeSet<Slot> slots = new TreeSet<Slot>();
	public Set<String> skippedCourses = new HashSet<String>();
	public Set<String> backwardSkippedCourses = new HashSet<String>();

	public Set<Slot> getSlots() {
		return Collections.unmodifiableSet(slots);
	}
	
	public void addSlot(Slot s) {
		slots.add(s);
	}
	
	/**
	 * Collects each slot's priority, distinct and ascending; for example, priorities 2, 0, 2 give
	 * [0, 2].
	 */
	public Set<Integer> getIndices() {
		Set<Integer> indices = new TreeSet<Integer>();
		for (Slot s : slots) {
			indices.add(s.getPriority());
		}
		return indices;
	}
	
	/**
	 * The filter runs on each iteration, so slots added after this call are included.
	 */
	public Iterable<Slot> findSlots(final int priority) {
		return FluentIterable.from(slots).filter(new Predicate<Slot>() {
			public boolean apply(Slot s) {
				return (s.getPriority() == priority);
			}
		});
	}
}
