/*
 * Labelled slot with an index and a priority; ordering uses the index only, so slots with equal
 * index compare as equal whatever their priority.
 */
package com.cymelia.railml.model2;

public class Slot implements Comparable {
	private int index;
	private String label;
	private int priority = 0;

	public Slot(int index, String label) {
		this.index = index;
		this.label = label;
	}

	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getLabel() {
		return label;
	}

	public int compareByIndex(Slot s) {
		return index - s.index;
	}
	
	/**
	 * Index and priority follow the label, separated by spaces, as in "A 3 0".
	 */
	public String toString() {
		return label + " " + index + " " + priority;
	}
	
	@Override
	public int compareTo(Object o) {
		return compareByIndex((Slot)o);
	}
	
}
