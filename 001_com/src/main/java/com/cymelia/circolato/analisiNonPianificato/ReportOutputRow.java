/*
 * Accumulates one DescriptiveStatistics per measure for a single report row. Each addData call
 * feeds new values into those distributions, and the writer later reads them back per measure.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.circolato.DatiCircolatoTrenoArco;
import com.cymelia.strutture.DatiLocalita;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class ReportOutputRow {

	private final ReportOutputRowKey key;
	private final Map<ReportMeasure, DescriptiveStatistics> statistics = new LinkedHashMap<>();

	public ReportOutputRow(ReportOutputRowKey key) {
		this.key = key;
	}

	public ReportOutputRowKey getKey() {
		return key;
	}

	public String getTrainSetName() {
		return key.getTrainSet().getItemName();
	}

	public ReportInputTrainSet getTrainSet() {
		return key.getTrainSet();
	}

	public DatiLocalita getOriginStation() {
		return key.getOriginStation();
	}

	public DatiLocalita getDestinationStation() {
		return key.getDestinationStation();
	}

	public int getIndex() {
		return key.getIndex();
	}

	/**
	 * Each measure pushes its values from the arcs straight into its own DescriptiveStatistics
	 * through addValue; the statistics object is created on first use. Repeated calls for the same
	 * measure keep extending one distribution, so the statistics cover every slice merged into
	 * this row.
	 */
	public void addData(Collection<DatiCircolatoTrenoArco> data, List<ReportMeasure> measures) {
		for (ReportMeasure measure : measures) {
			measure.addMeasures(data, statistics.computeIfAbsent(measure, m -> new DescriptiveStatistics())
					::addValue);
		}
	}

	/**
	 * Returns null for a measure that addData has never been called with.
	 */
	public DescriptiveStatistics getStatistics(ReportMeasure measure) {
		return statistics.get(measure);
	}

}
