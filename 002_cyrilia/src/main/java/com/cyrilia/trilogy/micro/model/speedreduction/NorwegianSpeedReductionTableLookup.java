/*
 * Parses a table separated by commas, semicolons or tabs into gradient, then braked-weight
 * percentage, then speed, and answers speed queries from it. The first row gives a speed for each
 * column. Each later row starts with a gradient, followed by the minimum percentage needed for
 * that column's speed. A read failure is rethrown as an unchecked exception.
 */
package com.cyrilia.trilogy.micro.model.speedreduction;

import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class NorwegianSpeedReductionTableLookup {

	/**
	 * Outer key is the gradient, inner key is the braked-weight percentage, and the value is the
	 * speed from the header row.
	 */
	private TreeMap<Integer,TreeMap<Integer,Integer>> table = new TreeMap<>();

	public NorwegianSpeedReductionTableLookup(URL tableUrl) {
		try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(tableUrl.openStream(), Charsets.UTF_8))) {
			List<List<Integer>> table = new ArrayList<>();
			String line = bufferedReader.readLine();
			while(line != null ) {
				List<Integer> row = new ArrayList<>();
				for(String value : DELIMITER.split(line)) {
					// An empty cell becomes Integer.MAX_VALUE, a percentage that int inputs reach
					// only at that exact value, so floorEntry in practice never picks that
					// column's speed.
					if(value.isEmpty())
						row.add(Integer.MAX_VALUE);
					else
						row.add(Integer.parseInt(value));
				}
				table.add(row);
				line = bufferedReader.readLine();
			}


			// Populate the bwp-wise table from the gradient-wise table
			for(int rowIndex = 1; rowIndex < table.size(); rowIndex++) {
				final List<Integer> row = table.get(rowIndex);
				for(int columnIndex = 1; columnIndex < row.size(); columnIndex++) {
					Integer bwp = row.get(columnIndex);
					Integer gradient = row.get(0);
					Integer speed = table.get(0).get(columnIndex);

					// If two columns in one row hold the same percentage, the later column's speed
					// replaces the earlier one.
					this.table.computeIfAbsent(gradient, t -> new TreeMap<>()).put(bwp, speed);
				}
			}
		} catch (IOException ex) {
			throw new RuntimeException("Cannot read table", ex);
		}
	}

	public int getSpeed(int gradient, int bwp) {
		// Past the steepest listed gradient no speed is allowed. Otherwise ceilingEntry picks the
		// nearest listed gradient at or above the input: with rows for 0, 10 and 20, a gradient of
		// 12 uses row 20. With a row of {50: 80, 70: 100}, a percentage of 65 gives 80, and 40
		// gives 0.
		if(gradient > table.lastKey())
			return 0; // gradient too high
		// floorEntry returns null when bwp is below every entry in the row, and then no speed
		// is permitted.
		Map.Entry<Integer,Integer> entry = table.ceilingEntry(Math.max(0, gradient)).getValue().floorEntry(bwp);
		return entry == null ? 0 : entry.getValue();
	}

	private static final Pattern DELIMITER = Pattern.compile("[,;\t]");

}
