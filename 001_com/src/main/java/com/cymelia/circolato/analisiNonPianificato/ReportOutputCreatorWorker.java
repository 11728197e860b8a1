/*
 * Runs report generation as a background progress task in two ordered stages. First it opens a
 * scenario-scoped database connector on the given connection and builds the output model. Then it
 * writes that model to the output file. Both stages share the worker's progress updater, and each
 * starts its own stage. The JDBC connection is passed in and is not closed here; only the
 * connector and the writer are closed.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;

public abstract class ReportOutputCreatorWorker extends ProgressWorker<ReportOutputModel> {

	
	private final File outputFile;
	private final Connection connection;
	private final int idScenario;
	private final LocalDate scenarioStartDate;
	private final IDatiTipoCodice tipoCodice;
	private final ReportInputModel reportInputModel;

	public ReportOutputCreatorWorker(File outputFile, Connection connection, int idScenario,
			LocalDate scenarioStartDate, IDatiTipoCodice tipoCodice, ReportInputModel reportInputModel) {
		super(2, 10, 1);
		this.outputFile = outputFile;
		this.idScenario = idScenario;
		this.scenarioStartDate = scenarioStartDate;
		this.tipoCodice = tipoCodice;
		this.reportInputModel = reportInputModel;
		this.connection = connection;

	}

	/**
	 * Stage two needs the complete model from stage one. A SQLException or FileNotFoundException
	 * aborts the task and propagates out.
	 */
	@Override
	protected ReportOutputModel doInBackground() throws FileNotFoundException, SQLException {
		final ReportOutputModel out = stageOne();
		stageTwo(out);
		return out;
	}

	private ReportOutputModel stageOne() throws SQLException {
		// try-with-resources closes the connector even when the query fails.
		try (final DBConnectorAnalisiCircolatoNonPianificato dbConnector = new DBConnectorAnalisiCircolatoNonPianificato(connection,
				idScenario)) {
			return new ReportOutputCreator(dbConnector, scenarioStartDate, getProgressUpdater())
					.createReport(reportInputModel);
		}
	}

	private void stageTwo(ReportOutputModel out) throws FileNotFoundException {
		try (final ReportOutputWriter writer = new ReportOutputWriter(outputFile, tipoCodice, getProgressUpdater())) {
			writer.writeReport(out);
		}
	}
}
