/*
 * Computes the population standard deviation of delays, each delay weighted by its occurrence
 * count, and reports it as one value labelled SD in seconds; daysCount is not used.
 */
package com.cymelia.circolato.qualita;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StdDevDelayStatistic extends BaseAnalisiRitardiStatistic
{

	@Override
	public String getDisplayName()
	{
		return "Standard deviation of delays";
	}

	@Override
	public String getDetails()
	{
		return "";
	}

	@Override
	public void calculateValues(Map<Integer, Integer> occorrenzeDeviazioneByDeviazione, int daysCount, ValueSink sink)
	{
		// Population standard deviation of the delays weighted by their occurrences; an empty
		// map gives NaN.
		long totalOccurrences = 0;
		double sum = 0;
		double sumSquares = 0;

		for (Map.Entry<Integer, Integer> entry : occorrenzeDeviazioneByDeviazione.entrySet())
		{
			// Keys are delays in seconds; converting to double keeps delay * delay from
			// overflowing int.
			final double delay = entry.getKey();
			final int occurrences = entry.getValue();
			totalOccurrences += occurrences;
			sum += delay * occurrences;
			sumSquares += delay * delay * occurrences;
		}

		if (totalOccurrences == 0)
		{
			sink.add("SD", "s", Float.NaN);
			return;
		}
		final double mean = sum / totalOccurrences;
		// Uses mean of squares minus squared mean; Math.max turns a tiny negative from rounding
		// into zero. Example: 60 s once and 120 s once give mean 90, mean of squares 9000,
		// variance 900, SD 30.
		sink.add("SD", "s", (float) Math.sqrt(Math.max(0, sumSquares / totalOccurrences - mean * mean)));
	}

	@Override
	public List<StatisticsDescriptor> getDescriptors()
	{
		return Collections.singletonList(new StatisticsDescriptor("", "SD", "s"));
	}

}
