package com.cymelia.graforete2;

import java.util.List;

/**
 * One titled group of rows in the network graph legend.
 */
class LegendLabelsGroup {

	private final String title;
	private final List<LegendRow> rowsList;

	LegendLabelsGroup(String title, List<LegendRow> rowsList) {
		this.title = title;
		// The list is kept, not copied, so the caller's later changes show in the legend.
		this.rowsList = rowsList;
	}

	String getTitle() {
		return title;
	}

	List<LegendRow> getRowsList() {
		return rowsList;
	}
}
