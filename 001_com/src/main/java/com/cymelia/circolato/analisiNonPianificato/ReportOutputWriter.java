/*
 * Writes a report model as comma-separated text. The first line is a header naming the fixed
 * columns followed by every statistic. Each later line covers one row and measure and holds the
 * statistic values in header order. Station names are rendered with the chosen code type, and the
 * progress updater counts one step per line written after the header.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.fondamentali.tasks.ProgressUpdater;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.stream.Collectors;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class ReportOutputWriter implements AutoCloseable {

	private final PrintWriter writer;
	private final ProgressUpdater progressUpdater;
	private final IDatiTipoCodice tipoCodice;

	/**
	 * PrintWriter creates or truncates the file and throws FileNotFoundException if it cannot be
	 * opened. Closing is left to the caller through close().
	 */
	public ReportOutputWriter(File file, IDatiTipoCodice tipoCodice, ProgressUpdater progressUpdater) throws FileNotFoundException {
		this.writer = new PrintWriter(file);
		this.tipoCodice = tipoCodice;
		this.progressUpdater = progressUpdater;
	}

	@Override
	public void close() {
		writer.close();
	}

	public void writeReport(ReportOutputModel out) {

		writer.printf("%s,%s,%s,%s,%s\n",
				"Name",
				"Origin",
				"Destination",
				"Measure",
				out.getStatistics().stream().map(ReportStatistic::getName).collect(Collectors.joining(",")));

		// The step count is rows times measures, matching the inner loop body. For example, 3 rows
		// and 2 measures give 6 steps.
		progressUpdater.startStageWithMax("Write output file", out.getItems().size() * out.getMeasures().size());
		
		for (ReportOutputRow row : out.getItems()) {
			for (ReportMeasure measure : out.getMeasures()) {
				DescriptiveStatistics statistics = row.getStatistics(measure);
				// Values follow the order of getStatistics(), the same list used for the header,
				// so the columns line up. Each value is printed with Double.toString.
				writer.printf("%s,%s,%s,%s,%s\n",
						row.getTrainSetName(),
						row.getOriginStation().getDescrizione(tipoCodice),
						row.getDestinationStation().getDescrizione(tipoCodice),
						measure.getName(),
						out.getStatistics()
								.stream()
								.mapToDouble(s -> s.getValue(statistics))
								.mapToObj(Double::toString)
								.collect(Collectors.joining(",")));
				
				progressUpdater.advanceStepFormatted("%s / %s - %s / %s", 
						row.getTrainSetName(),
						row.getOriginStation().getDescrizione(tipoCodice),
						row.getDestinationStation().getDescrizione(tipoCodice),
						measure.getName());
			}
		}
	}
}
