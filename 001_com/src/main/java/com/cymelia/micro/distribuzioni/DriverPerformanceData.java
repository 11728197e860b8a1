/*
 * Names twelve driver performance parameters, maps each to a fixed integer index and back, and
 * gives each a short English label. The index map is rebuilt on every lookup, and its indices 0 to
 * 11 follow declaration order.
 */
package com.cymelia.micro.distribuzioni;

import java.util.HashMap;
import java.util.Map;

enum DriverPerformanceData {
	
	ONTIME_MIN_ACC, ONTIME_MAX_ACC,
	ONTIME_MIN_BRA, ONTIME_MAX_BRA,
	ONTIME_MIN_CRU, ONTIME_MAX_CRU,
	DELAY_THR, DELAY_MIN_INC, DELAY_MAX_INC,
	EARLY_THR, EARLY_MIN_INC, EARLY_MAX_INC;
	
	/**
	 * Builds a fresh map on each call, so lookups share no state; each index equals the constant's
	 * ordinal.
	 */
	private static Map<DriverPerformanceData, Integer> getIndexMapping() {
		Map<DriverPerformanceData, Integer> map = new HashMap<DriverPerformanceData, Integer>();
		map.put(ONTIME_MIN_ACC, 0);
		map.put(ONTIME_MAX_ACC, 1);
		map.put(ONTIME_MIN_BRA, 2);
		map.put(ONTIME_MAX_BRA, 3);
		map.put(ONTIME_MIN_CRU, 4);
		map.put(ONTIME_MAX_CRU, 5);
		map.put(DELAY_THR, 6);
		map.put(DELAY_MIN_INC, 7);
		map.put(DELAY_MAX_INC, 8);
		map.put(EARLY_THR, 9);
		map.put(EARLY_MIN_INC, 10);
		map.put(EARLY_MAX_INC, 11);
		
		return map;
	}
	
	static Integer getIndex(DriverPerformanceData data) {
		return getIndexMapping().get(data);
	}
	
	/**
	 * Scans all twelve entries for a matching index and returns null for values outside 0 to 11,
	 * such as 12 or -1.
	 */
	static DriverPerformanceData getFromIndex(int index) {
		Map<DriverPerformanceData, Integer> indexMapping = getIndexMapping();
		for (DriverPerformanceData data: indexMapping.keySet()) {
			if (indexMapping.get(data).equals(index)) {
				return data;
			}
		}
		return null;
	}
	
	/**
	 * Each constant has a case, so none of them yields a null label.
	 */
	String getDescription() {
		String result = null;
		
		switch (this) {
		case ONTIME_MIN_ACC:
			result = "Min acceleration";
			break;
		case ONTIME_MAX_ACC:
			result = "Max acceleration";
			break;
		case ONTIME_MIN_BRA:
			result = "Min braking";
			break;
		case ONTIME_MAX_BRA:
			result = "Max braking";
			break;
		case ONTIME_MIN_CRU:
			result = "Min cruising";
			break;
		case ONTIME_MAX_CRU:
			result = "Max cruising";
			break;
		case DELAY_THR:
			result = "Delay threshold";
			break;
		case DELAY_MIN_INC:
			result = "Min delay delta";
			break;
		case DELAY_MAX_INC:
			result = "Max delay delta";
			break;
		case EARLY_THR:
			result = "Early threshold";
			break;
		case EARLY_MIN_INC:
			result = "Min early delta";
			break;
		case EARLY_MAX_INC:
			result = "Max early delta";
			break;
		}
		
		return result;
	}

}
