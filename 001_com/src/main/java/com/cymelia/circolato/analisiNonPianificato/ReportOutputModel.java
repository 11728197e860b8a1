/*
 * Holds the report result: the chosen measures and statistics, plus one row per distinct train
 * set, origin and destination. Rows are kept in first-insertion order, so the written file follows
 * the order in which slices were visited.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.circolato.DatiCircolatoTrenoArco;
import com.cymelia.strutture.DatiLocalita;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportOutputModel {

	private final List<ReportMeasure> measures;
	private final List<ReportStatistic> statistics;
	private final Map<ReportOutputRowKey, ReportOutputRow> items = new LinkedHashMap<>();

	public ReportOutputModel(List<ReportMeasure> measures, List<ReportStatistic> statistics) {
		this.measures = measures;
		this.statistics = statistics;
	}

	/**
	 * Slices that map to an equal key accumulate into the same row, since index is not part of key
	 * equality. The first slice creates the row and fixes its index.
	 */
	public void addData(ReportInputTrainSet trainSet, DatiLocalita originStation, DatiLocalita destinationStation,
			int index, Collection<DatiCircolatoTrenoArco> data, List<ReportMeasure> measures) {
		final ReportOutputRowKey key = new ReportOutputRowKey(trainSet, index, originStation, destinationStation);
		items.computeIfAbsent(key, ReportOutputRow::new).addData(data, measures);
	}

	public Collection<ReportOutputRow> getItems() {
		return items.values();
	}

	public List<ReportMeasure> getMeasures() {
		return measures;
	}

	public List<ReportStatistic> getStatistics() {
		return statistics;
	}

}
