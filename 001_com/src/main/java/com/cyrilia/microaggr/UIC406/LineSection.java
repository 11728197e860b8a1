/*
 * Holds the ordered list of Tds objects that make up one line section, together with an identifier
 * that callers may set. The from factory copies the given collection into a new list, while
 * fromKeepingOrder keeps the caller's list as is.
 */
package com.cyrilia.microaggr.UIC406;

import com.cyrilia.microaggr.model.Tds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LineSection {
	private String lineSectionId = "";
	
	private final List<Tds> tdss;
	
	public static LineSection from(Collection<Tds> tdss) {
		return new LineSection(new ArrayList<Tds>(tdss));
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list also show up in this section.
	 */
	@Deprecated
	public static LineSection fromKeepingOrder(List<Tds> tdss) {
		return new LineSection(tdss);
	}
	
	private LineSection(List<Tds> tdss) {
		this.tdss = tdss;
	}

	public Collection<Tds> getTdss() {
		return this.tdss;
	}

	public String getLineSectionId() {
		return lineSectionId;
	}

	public void setLineSectionId(String lineSectionId) {
		this.lineSectionId = lineSectionId;
	}

	public boolean isEmpty() {
		return this.tdss.isEmpty();
	}

}
