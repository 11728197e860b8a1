/*
 * Exposes the report input's statistic list to a Swing list, reading it on every call so size and
 * elements reflect the current list.
 */
package com.cymelia.circolato.analisiNonPianificato;

import javax.swing.AbstractListModel;

public class ReportStatisticsListModel extends AbstractListModel<ReportStatistic> {

	private final ReportInputModel reportInputModel;

	public ReportStatisticsListModel(ReportInputModel reportInputModel) {
		this.reportInputModel = reportInputModel;
	}

	@Override
	public int getSize() {
		return reportInputModel.getStatistics().size();
	}

	@Override
	public ReportStatistic getElementAt(int index) {
		return reportInputModel.getStatistics().get(index);
	}

}
