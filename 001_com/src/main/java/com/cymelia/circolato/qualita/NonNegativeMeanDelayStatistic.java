/*
 * Computes a mean delay in which negative deviations count as zero, and emits it as a single value
 * labelled M+.
 */
package com.cymelia.circolato.qualita;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NonNegativeMeanDelayStatistic extends BaseAnalisiRitardiStatistic
{
	
	@Override
	public String getDisplayName()
	{
		return "Mean of non negative delays";
	}
	
	@Override
	public String getDetails()
	{
		return "";
	}

	@Override
	public void calculateValues(Map<Integer, Integer> occorrenzeDeviazioneByDeviazione, int daysCount, ValueSink sink)
	{
		int totalOccurrences = 0;
		int totalDelayMinutes = 0;
		
		for (Map.Entry<Integer, Integer> entry : occorrenzeDeviazioneByDeviazione.entrySet())
		{
			final int delay = entry.getKey();
			final int occurrences = entry.getValue();
			// Negative keys add nothing to the numerator, but their occurrences still count in the
			// denominator, so {-4:2, 6:2} gives 12/4 = 3 rather than 6; an empty map yields NaN
			// from the sink.
			if (delay > 0) totalDelayMinutes += delay * occurrences;
			totalOccurrences += occurrences;
		}
		
		sink.add("M+", "s", totalDelayMinutes, totalOccurrences);
	}
	
	@Override
	public List<StatisticsDescriptor> getDescriptors()
	{
		return Collections.singletonList(new StatisticsDescriptor("", "M+", "s"));
	}
	
}
