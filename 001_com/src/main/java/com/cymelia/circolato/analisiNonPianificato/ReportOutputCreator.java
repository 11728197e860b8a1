/*
 * Builds a ReportOutputModel by walking every slice of the report input. For each slice, it asks
 * the database connector for arcs inside a time window shifted to that slice's date. Results are
 * merged into the model by train set, origin and destination. The progress stage advances once per
 * slice, so its maximum is the slice count.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.fondamentali.tasks.ProgressUpdater;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class ReportOutputCreator {

	final LocalDate scenarioStartDate;
	final DBConnectorAnalisiCircolatoNonPianificato dbConnector;
	final ProgressUpdater progressUpdater;

	public ReportOutputCreator(DBConnectorAnalisiCircolatoNonPianificato dbConnector, LocalDate scenarioStartDate,
			ProgressUpdater progressUpdater) {
		this.dbConnector = dbConnector;
		this.scenarioStartDate = scenarioStartDate;
		this.progressUpdater = progressUpdater;
	}

	/**
	 * The stage maximum and the number of onSlice calls both come from the same input, so the bar
	 * reaches its end when every slice is processed. The returned model is filled only through the
	 * callback.
	 */
	public ReportOutputModel createReport(ReportInputModel reportInputModel) {
		progressUpdater.startStageWithMax("Load data", reportInputModel.getSlicesCount());
		final ReportOutputModel out = new ReportOutputModel(reportInputModel.getMeasures(),
				reportInputModel.getStatistics());

		reportInputModel.slice(new SliceCallback() {

			@Override
			public void onSlice(ReportInputTrainSet trainSet, MovingTimeBand origin, MovingTimeBand destination,
					LocalDate date) {
				// Counts whole days from the scenario start to the slice date. Band times are
				// seconds within a day, so each day adds 86400. For example, a date two days after
				// the start with a start time of 3600 gives 3600 + 2 * 86400 = 176400.
				final int offset = (int) scenarioStartDate.until(date, ChronoUnit.DAYS);
				final int originStation = origin.getStation().idLocalita;
				final int destinationStation = destination.getStation().idLocalita;
				final int originTime = origin.getStartTime() + offset * 86400;
				final int destinationTime = origin.getEndTime() + offset * 86400;
				final CategorieSelezionate categorie = trainSet.getCategories();
				// An empty category selection calls the overload without ids, so no category
				// filter is passed to the query.
				if (categorie.isEmpty())
					out.addData(trainSet, origin.getStation(), destination.getStation(), origin.getIndex(),
							dbConnector.leggiArchi(originTime, destinationTime, originStation, destinationStation),
							reportInputModel.getMeasures());
				else
					out.addData(trainSet, origin.getStation(), destination.getStation(), origin.getIndex(),
							dbConnector.leggiArchi(originTime, destinationTime, originStation, destinationStation, categorie.getIds()),
							reportInputModel.getMeasures());

				progressUpdater.advanceStep(trainSet.getItemName() + " / " + date + " / " + origin.getStation() + " - "
						+ destination.getStation());
			}
		});

		return out;
	}
}
