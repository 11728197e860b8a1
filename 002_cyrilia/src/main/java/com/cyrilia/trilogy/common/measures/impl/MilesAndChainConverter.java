/*
 * Shows a distance given in metres as whole miles plus chains, at 80 chains to the mile, such as
 * "3 m + 40 ch". It reads either that form or "3+40" back into metres. The same metres-to-miles
 * factor is used in both directions.
 */
package com.cyrilia.trilogy.common.measures.impl;

import com.cyrilia.trilogy.common.measures.spi.MeasureUnitConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MilesAndChainConverter implements MeasureUnitConverter {

	private static final double CHAINS_PER_MILE = 80.0;
	private static final Pattern[] PATTERNS = new Pattern[] {
		Pattern.compile("(\\d+)\\s*\\+\\s*(\\d+)"),
		Pattern.compile("(\\d+)\\s*m\\s*\\+\\s*(\\d+)\\s*ch")
	};

	@Override
	public String displayText(double originalValue) {
		double milesDecimal = displayValue(originalValue);
		// Rounds to the nearest chain and keeps the remainder past whole miles. For example, 1.5
		// mi gives 120 chains, and 120 % 80 = 40.
		long chains = Math.round(milesDecimal * CHAINS_PER_MILE) % (long) CHAINS_PER_MILE;
		// Removing the chain part leaves a near-whole mile count for rounding. 1.999 mi gives
		// round(159.92) = 160, so 0 chains, and then round(1.999) = 2, which prints "2 m + 0 ch".
		milesDecimal -= chains/CHAINS_PER_MILE;
		long miles = Math.round(milesDecimal);
		return String.format("%d m + %d ch", miles, chains);
	}

	@Override
	public String editingText(double originalValue) {
		double milesDecimal = displayValue(originalValue);
		long chains = Math.round(milesDecimal * CHAINS_PER_MILE) % (long) CHAINS_PER_MILE;
		milesDecimal -= chains/CHAINS_PER_MILE;
		long miles = Math.round(milesDecimal);
		return String.format("%d+%d", miles, chains);
	}

	@Override
	public double editedValue(String text) {
		// Patterns are tried in order and must match the whole text, so only unsigned whole
		// numbers of miles and chains are accepted.
		for (Pattern pattern : PATTERNS) {
			Matcher matcher = pattern.matcher(text);
			if (matcher.matches()) {
				double miles = Integer.parseInt(matcher.group(1));
				double chains = Integer.parseInt(matcher.group(2));
				// Chains become a fraction of a mile before the miles are converted back to
				// metres. For example, "1+40" is 1.5 mi, about 2414 m.
				return (miles + (chains/CHAINS_PER_MILE))/0.000621371;
			}
		}
		// Text that fits neither form is rejected here rather than being read as 0.
		throw new IllegalArgumentException("Invalid value");
	}

	@Override
	public String suffix() {
		return "m";
	}

	@Override
	public double displayValue(double originalValue) {
		return originalValue * 0.000621371;
	}

	@Override
	public double originalValue(double displayValue) {
		return displayValue / 0.000621371;
	}
}
