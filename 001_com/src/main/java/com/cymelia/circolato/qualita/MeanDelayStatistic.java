/*
 * Computes the occurrence-weighted mean of all deviations, early ones included, and emits it as a
 * single value labelled M.
 */
package com.cymelia.circolato.qualita;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MeanDelayStatistic extends BaseAnalisiRitardiStatistic
{
	
	@Override
	public String getDisplayName()
	{
		return "Mean delay";
	}
	
	@Override
	public String getDetails()
	{
		return "";
	}
	
	@Override
	public void calculateValues(Map<Integer, Integer> occorrenzeDeviazioneByDeviazione, int daysCount, ValueSink sink)
	{
		// The sink performs the division of sum(delay × count) by sum(count), so {-2:1, 4:3} gives
		// 10/4 = 2.5, and an empty map gives 0/0, which the sink records as NaN.
		int totalOccurrences = 0;
		int totalDelayMinutes = 0;
		
		for (Map.Entry<Integer, Integer> entry : occorrenzeDeviazioneByDeviazione.entrySet())
		{
			final int delay = entry.getKey();
			final int occurrences = entry.getValue();
			totalOccurrences += occurrences;
			totalDelayMinutes += delay * occurrences;
		}
		
		sink.add("M", "s", totalDelayMinutes, totalOccurrences);
	}

	@Override
	public List<StatisticsDescriptor> getDescriptors()
	{
		return Collections.singletonList(new StatisticsDescriptor("", "M", "s"));
	}
	
}
