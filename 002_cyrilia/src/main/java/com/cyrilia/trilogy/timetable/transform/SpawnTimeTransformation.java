/*
 * Sets the arrival time at a train's first stop so that the train arrives a fixed time before it
 * departs there. The train and entry matchers pick trains and path entries, and null or empty
 * lists accept everything. doTransform changes an entry only if it is the origin, is a stop and is
 * not a connection. Instances are made through withStopTime, whose builder receives the matcher
 * lists in build and passes them, with the stored stop time, to the private constructor.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

public class SpawnTimeTransformation
	extends AbstractTimetableTransformation
{
	private final List<MacroTrainMatcher> trainMatchers;
	private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
	private final int stopTime;

	private SpawnTimeTransformation(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, int stopTime)
	{
		this.trainMatchers = trainMatchers;
		this.pathEntryMatchers = pathEntryMatchers;
		this.stopTime = stopTime;
	}

	@Override
	protected boolean matches(MacroTrain train, Timetable originalTimetable)
	{
		return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
	}

	@Override
	protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable)
	{
		return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
	}

	@Override
	public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable)
	{
		// Each of the three checks returns the entry unchanged, so only an origin stop without a
		// connection gets past them. Their order does not change the result, because each check
		// only returns early.
		if(!entry.isOrigin())
			return entry;

		if(!entry.isStop())
			return entry;

		if(entry.isConnection())
			return entry;

		// The arrival time is derived from the departure time. Example: a departure time of 3600
		// with a stopTime of 120 gives an arrival time of 3480.
		return entry.withMutations(b->b.withArrivalTime(entry.getDepartureTime() - stopTime));
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 61 * hash + Objects.hashCode(this.trainMatchers);
		hash = 61 * hash + Objects.hashCode(this.pathEntryMatchers);
		// hashCode and equals use the same three fields, so equal instances always hash alike.
		hash = 61 * hash + this.stopTime;
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;

		if(obj == null)
			return false;

		if(getClass() != obj.getClass())
			return false;

		final SpawnTimeTransformation other = (SpawnTimeTransformation) obj;
		if(this.stopTime != other.stopTime)
			return false;

		if(!Objects.equals(this.trainMatchers, other.trainMatchers))
			return false;

		if(!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers))
			return false;

		return true;
	}

	/**
	 * Returns a builder fixed to this stop time. The matcher lists arrive later as the arguments
	 * of build.
	 */
	public static SpawnTimeTransformationBuilder withStopTime(int newStopTime)
	{
		return new SpawnTimeTransformationBuilder(newStopTime);
	}


	public static class SpawnTimeTransformationBuilder
			extends AbstractTimetableTransformationBuilder<SpawnTimeTransformation>
	{
		private final int newStopTime;

		public SpawnTimeTransformationBuilder(int newStopTime)
		{
			this.newStopTime = newStopTime;
		}

		@Override
		protected SpawnTimeTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers)
		{
			return new SpawnTimeTransformation(trainMatchers, pathEntryMatchers, newStopTime);
		}
	}
}
