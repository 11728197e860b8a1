/*
 * Reports the lowest deviation at which the running occurrence count reaches a given percentage of
 * all occurrences. JAXB binds the percentage field directly.
 */
package com.cymelia.circolato.qualita;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PercentileStatistic extends BaseAnalisiRitardiStatistic
{
	
	/**
	 * A whole-number percentage that is used both in the calculation and in the header; 5, for
	 * example, is shown as "P 05%".
	 */
	private int percentile;
	
	/**
	 * The no-argument constructor lets JAXB create an instance before it fills in the field.
	 */
	public PercentileStatistic() {}
	
	public PercentileStatistic(int percentile)
	{
		this.percentile = percentile;
	}
	
	@Override
	public String getDisplayName()
	{
		return "Percentile";
	}
	
	@Override
	public String getDetails()
	{
		return String.format("Value of %s-th percentile", percentile);
	}
		
	@Override
	public String columnGroupHeader()
	{
		return String.format("P %02d%%", percentile);
	}
	
	public int getPercentile()
	{
		return this.percentile;
	}
	
	public void setPercentile(int percentile)
	{
		this.percentile = percentile;
	}
	
	@Override
	public void calculateValues(Map<Integer, Integer> occorrenzeDeviazioneByDeviazione, int daysCount, ValueSink sink)
	{
		sink.add("", "s", calculatePercentile(occorrenzeDeviazioneByDeviazione, this.percentile));
	}
	
	/**
	 * Relies on the map giving its keys in ascending order. The count is truncated: 10 occurrences
	 * at 95% give a count of 9, and for {-1:3, 2:5, 7:2} the running sums 3, 8, 10 first reach 9
	 * at key 7.
	 */
	static float calculatePercentile(Map<Integer, Integer> sortedOccorrenzeByDeviation, int percentile)
	{
		int occorrenze = 0;
		for (Integer o: sortedOccorrenzeByDeviation.values()) occorrenze += o;
		final int count = occorrenze * percentile / 100;
		
		int acc = 0;
		for (Map.Entry<Integer, Integer> entry : sortedOccorrenzeByDeviation.entrySet())
		{
			acc += entry.getValue();
			if (acc >= count) return entry.getKey();
		}
		
		// Reached for an empty map, or when a percentage above 100 makes count exceed the total; a
		// count of 0 on a non-empty map returns the lowest key instead.
		return Float.NaN;
	}
	
	@Override
	public List<StatisticsDescriptor> getDescriptors()
	{
		return Collections.singletonList(new StatisticsDescriptor("", "", "s"));
	}
	
}
