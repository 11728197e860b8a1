/*
 * Collects every value that statistics compute into one list, in the order the values are added.
 * Callers get a ValueSink for each combination of scenario, train list, optional train number,
 * station label and statistic. Each sink stamps those keys onto the values it adds and appends
 * them to the collector that created it.
 */
package com.cymelia.circolato.qualita;

import java.util.LinkedList;
import java.util.List;

public class StatisticsSink
{
	
	/**
	 * Shared by every sink created from this instance; getValues hands out this live list, not a
	 * copy.
	 */
	private final List<StatisticsValue> values = new LinkedList<>();
	
	public ValueSink valueSinkFor(AnalisiRitardiScenario scenario, ITrainList trainList, String stationName, AnalisiRitardiStatistic statistic)
	{
		// Passes a null train number, which is how RunningTimeTrainList tells its aggregate values
		// apart from the per-train ones.
		return new ValueSinkImpl(scenario, trainList, null, stationName, statistic);
	}
	
	public ValueSink valueSinkFor(AnalisiRitardiScenario scenario, ITrainList trainList, String trainNumber, String stationName, AnalisiRitardiStatistic statistic)
	{
		return new ValueSinkImpl(scenario, trainList, trainNumber, stationName, statistic);
	}
	
	StatisticsValue addValue(StatisticsValue value)
	{
		values.add(value);
		return value;
	}
	
	public List<StatisticsValue> getValues()
	{
		return values;
	}
	
	/**
	 * A non-static inner class, so addValue appends to the StatisticsSink instance that created
	 * the sink.
	 */
	public class ValueSinkImpl implements ValueSink
	{
		
		private final AnalisiRitardiScenario scenario;
		private final ITrainList trainList;
		private final String trainNumber;
		private final String stationName;
		private final AnalisiRitardiStatistic statisticGroup;
		
		ValueSinkImpl(AnalisiRitardiScenario scenario, ITrainList trainList, String trainNumber, String stationName, AnalisiRitardiStatistic statisticGroup)
		{
			this.scenario = scenario;
			this.trainList = trainList;
			this.statisticGroup = statisticGroup;
			this.stationName = stationName;
			this.trainNumber = trainNumber;
		}

		private StatisticsValue value(String label, String unit, float value)
		{
			return new StatisticsValue(scenario, trainList, trainNumber, stationName, statisticGroup, label, unit, value);
		}
		
		@Override
		public StatisticsValue add(String label, String unit, float value)
		{
			return addValue(value(label, unit, value));
		}
		
		@Override
		public StatisticsValue add(String label, String unit, float numerator, float denominator)
		{
			// A zero denominator records NaN directly instead of dividing, which with floats would
			// give Infinity or NaN depending on the numerator.
			if (denominator == 0) return addValue(value(label, unit, Float.NaN));
			return addValue(value(label, unit, numerator / denominator));
		}
		
		@Override
		public StatisticsValue add(String label, float value)
		{
			return addValue(value(label, "", value));
		}
		
		@Override
		public StatisticsValue add(String label, float numerator, float denominator)
		{
			if (denominator == 0) return addValue(value(label, "", Float.NaN));
			return addValue(value(label, "", numerator / denominator));
		}
		
		@Override
		public StatisticsValue addPercent(String label, float numerator, float denominator)
		{
			if (denominator == 0) return addValue(value(label, "%", Float.NaN));
			// Scales the ratio to a percentage, so 3 of 12 gives 25 with the unit "%".
			return addValue(value(label, "%", (numerator / denominator) * 100));
		}
		
	}
	
}
