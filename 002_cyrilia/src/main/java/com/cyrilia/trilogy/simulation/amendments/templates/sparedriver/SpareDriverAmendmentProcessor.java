/*
 * Turns a spare driver configuration into a timetable transformation and registers it as an
 * AmendmentProcessor service. createTransformation reads both predicates and the minimum
 * connection time once, so later edits to the configuration do not reach a transformation already
 * built. The transformation selects courses by the train predicate and connections by both
 * predicates; a selected turnback gets a logged change action and a copy with the new minimum
 * connection time, while any other connection is returned unchanged with a warning.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.sparedriver;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.ChangeMinimumConnectionTimeAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class SpareDriverAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<SpareDriverAmendmentConfiguration> implements AmendmentProcessor {

	public SpareDriverAmendmentProcessor() {
		super(SpareDriverAmendmentConfiguration.class);
	}

	@Override
	protected SimulationTimetableTransformation createTransformation(
		AmendmentInstance instance,
		SpareDriverAmendmentConfiguration configuration,
		AmendmentEventLogger eventLogger
	) {
		return new SpareDriverTimetableTransformation(
			eventLogger,
			configuration.getTrainPredicate(),
			configuration.getEntryPredicate(),
			configuration.getMinimumConnectionTime()
		);
	}

	private static class SpareDriverTimetableTransformation extends AbstractSimulationTimetableTransformation {

		private final AmendmentEventLogger eventLogger;
		private final Predicate<MacroTrainCourse> trainPredicate;
		private final Predicate<MacroTrainPathEntry> entryPredicate;
		private final int minimumConnectionTime;

		public SpareDriverTimetableTransformation(
			AmendmentEventLogger eventLogger,
			Predicate<MacroTrainCourse> trainPredicate,
			Predicate<MacroTrainPathEntry> entryPredicate,
			int minimumConnectionTime
		) {
			this.eventLogger = eventLogger;
			this.trainPredicate = trainPredicate;
			this.entryPredicate = entryPredicate;
			this.minimumConnectionTime = minimumConnectionTime;
		}

		@Override
		protected boolean matches(
			MacroTrainCourse course,
			SimulationTimetable originalSimulationTimetable
		) {
			return trainPredicate.test(course);
		}

		@Override
		protected boolean matches(
			MacroTrainCoursesConnection connection,
			SimulationTimetable originalSimulationTimetable
		) {
			// A connection qualifies only if every starting train matches the train predicate and
			// every outgoing entry matches the entry predicate; with no starting trains and no
			// outgoing entries it qualifies trivially.
			for (MacroTrainCourse startingTrain : connection.getStartingTrains()) {
				if (!trainPredicate.test(startingTrain)) {
					return false;
				}
			}
			for (MacroTrainPathEntry outgoingPathEntry : connection.getOutgoingPathEntries()) {
				if (!entryPredicate.test(outgoingPathEntry)) {
					return false;
				}
			}
			return true;
		}

		@Override
		protected MacroTrainCoursesConnection doTransform(
			MacroTrainCoursesConnection connection,
			SimulationTimetable originalSimulationTimetable
		) {
			// The connection is returned as is rather than dropped, so a non-turnback only
			// produces a warning event.
			if (!connection.isTurnback()) {
				eventLogger.addEvent(new AmendmentWarningImpl("Not a turnback", "Connection is not a turnback, spare driver can't reduce the connection time."));
				return connection;
			}
			else {
				// Assumes at least one ending and one starting train, since only the first of each
				// is read and next() on an empty iterator throws; the logged action records the
				// earliest time, both train numbers, the station code and the new time.
				eventLogger.addEvent(
					new ChangeMinimumConnectionTimeAmendmentAction(
						connection.getEarliestTime(),
						connection.getEndingTrains().iterator().next().getTrainNumber(),
						connection.getStartingTrains().iterator().next().getTrainNumber(),
						connection.getStationCode(),
						minimumConnectionTime
					)
				);
				// The configured value is applied without comparing it to the connection's current
				// minimum, and the returned connection replaces the input.
				return connection.withMinConnectionTime(minimumConnectionTime);
			}
		}

	}

}
