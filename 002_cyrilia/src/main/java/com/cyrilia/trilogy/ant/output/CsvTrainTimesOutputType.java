/*
 * Writes one CSV file per train that lists the stations the train actually served and when. For
 * each train, registerListeners opens that train's writer and puts the CSV output on the train's
 * event bus. A train-killed event writes one row per fulfilled path entry and closes the file. A
 * SimAbortedGuard on the global bus and the SimFinishedEvent handler also close it, so the file is
 * closed even for a train that is never killed.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainTimesOutputType extends FileBasedTrainOutputType {

	@Override
	public void registerListeners(Train train, SimEventsListenerRegistry trainEventBus, SimEventsListenerRegistry globalEventBus, Lookup context) {
		try {
			Writer writer = createWriter(train);
			CsvTrainTimesOutput output = new CsvTrainTimesOutput(writer);
			globalEventBus.register(new SimAbortedGuard(output));
			trainEventBus.register(output);
		} catch (IOException ex) {
			// Opening the file can throw a checked IOException that this overridden hook cannot
			// declare, so it is rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}

	static class CsvTrainTimesOutput extends AbstractCsvOutput {

		public CsvTrainTimesOutput(Writer out) {
			// The column order here must match the argument order of the out call in printData.
			super(out, "time", "ocpName", "ocpUUID", "scheduledStationTrack", "actualStationTrack");
		}

		@Subscribe
		public void printData(SimTrainKilledEvent event) {
			for (MacroTrainActualPathEntry entry : event.getCourse().getActualPath().getEntries()) {
				// Entries that are not fulfilled produce no row.
				if (entry.isFullfilled()) {
					MacroStation macroStation = entry.getStation();
					out(entry.getActualTime(),
						macroStation.getName(),
						macroStation.getUUID(),
						entry.getPlannedStationTrackName(),
						entry.getActualStationTrackName());
				}
			}
			super.close();
		}

		@Subscribe
		public void end(final SimFinishedEvent event) {
			super.close();
		}
	}
}
