/*
 * Helpers that compare, build and inspect service periodicities. samePeriodicity and
 * sameSpecialPeriod compare two services. computePeriod estimates a repeat interval in seconds.
 * addPeriodicityFromMask turns a day string, read by parseDayMask, into one weekly code plus
 * special day ranges. hasServiceDay expands days through PeriodicityCalculator and tests them with
 * anyTrue.
 */
package com.cymelia.railml;

import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.SpecialPeriodicity;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.strutture.DatiScenario;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class PeriodicityUtils {
	
	/**
	 * Codes are compared by position, so equal codes in another order count as different; special
	 * ranges only need each range of s1 to have an equal range somewhere in s2.
	 */
	protected static boolean samePeriodicity(Service s1, Service s2) {
		if (s1.getPeriodicitaCodici().size() != s2.getPeriodicitaCodici().size()) return false;
		if (s1.getPeriodicitaSpeciale().size() != s2.getPeriodicitaSpeciale().size()) return false;
		for (int i = 0; i < s1.getPeriodicitaCodici().size(); i++) {
			PeriodicityCode pc1 = s1.getPeriodicitaCodici().get(i);
			PeriodicityCode pc2 = s2.getPeriodicitaCodici().get(i);
			if (!Arrays.equals(pc1.getCodice(), pc2.getCodice())) return false;
			if (!Objects.equals(
					pc1.getOffsetPeriodicita(), 
					pc2.getOffsetPeriodicita())) return false;
			if (pc1.getProgressivo() != pc2.getProgressivo()) return false;
		}
		for (SpecialPeriodicity sp1 : s1.getPeriodicitaSpeciale()) {
			boolean found = false;
			for (SpecialPeriodicity sp2 : s2.getPeriodicitaSpeciale()) {
				if (sameSpecialPeriod(sp1,sp2)) found = true;
			}
			if (!found) return false;
		}
		return true;
	}

	/**
	 * Only start day, end day and the include flag are compared; the sequence number is ignored.
	 */
	private static boolean sameSpecialPeriod(SpecialPeriodicity sp1, SpecialPeriodicity sp2) {
		if (sp1.getDaGiorno() != sp2.getDaGiorno()) return false;
		if (sp1.getAGiorno() != sp2.getAGiorno()) return false;
		if (sp1.includi() != sp2.includi()) return false;
		return true;
	}

	/**
	 * Each value is shifted by start and its gap to the previous shifted value is counted, the
	 * first gap being measured from zero. Example: start 100 and values 100, 3700, 7300 give gaps
	 * 0, 3600, 3600; dropping 0 leaves the single key 3600, which is returned.
	 */
	public static Integer computePeriod(Collection<Integer> differences, Integer start) {
		if (start == null || differences.isEmpty()) return 86400; // if no duration, exit
		int previousDiff = 0;
		TreeMap<Integer,Integer> countor = new TreeMap<>();
		for (Integer d : differences) {
			int diff = d - start;
			int interval = Math.abs(diff - previousDiff);
			if (countor.containsKey(interval)) {
				countor.put(interval, countor.get(interval) + 1);
			} else {
				countor.put(interval, 1);
			}
			previousDiff = diff;
		}
		// delete 0 if present
		countor.remove(0);
		// no nonzero interval found
		if (countor.isEmpty()) return 3600;
		// if only one key, return first
		if (countor.size() == 1) return countor.firstKey();
		// we should have a common divisor between all values
		// or the most common value
		int fk = countor.firstKey();
		int commonDivisor = fk;
		int mostFrequent = 0;
		int mostFrequentOcc = 0;
		// Keys arrive in ascending order and the strict comparison keeps the earlier key on a tie.
		// Gaps 1800 and 3600 give divisor 1800, which is returned; gaps 90 and 100 give 10, under
		// a minute, so the most frequent gap is returned.
		for (Map.Entry<Integer,Integer> entry : countor.entrySet()) {
			// compute GCD
			commonDivisor = gcd(commonDivisor,entry.getKey());
			// update lookup for most frequent
			if (mostFrequentOcc < entry.getValue()) {
				mostFrequent = entry.getKey();
				mostFrequentOcc = entry.getValue();
			}
		}
		// if GCD is at least one minute, return commonDivisor
		if (commonDivisor >= 60) {
			return commonDivisor;
		} else {
			// return most frequent time
			return mostFrequent;
		}
	}

	/**
	 * Subtraction form of Euclid's algorithm; callers pass only nonzero gaps, since zero is
	 * removed first.
	 */
	private static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);
		while (a != b) {
			if (a > b) a -= b;
			else b -= a;
		}
		return a;
	}

	/**
	 * Only '1' maps to true; any other character counts as false.
	 */
	public static boolean[] parseDayMask(String mask) {
		mask = mask.trim();

		char[] chars = mask.toCharArray();
		boolean[] result = new boolean[mask.length()];
		for (int i = 0; i < mask.length(); i++) {
			result[i] = chars[i] == '1';
		}
		return result;
	}
	
	/**
	 * Checks whether the given periodicity yields at least one service day
	 * for the scenario.
	 */
	public static boolean hasServiceDay(Service p, DatiScenario s, Collection<DatiFestivitaNazionali> dfns) {
		boolean[] mask = PeriodicityCalculator.computeDaysBounded(p, s, dfns);
		return anyTrue(mask);
	}

	public static boolean anyTrue(boolean[] mask) {
		for (boolean bool : mask) if (bool) return true;
		return false;
	}
	
	/**
	 * The majority value becomes a whole-week base code and the minority days become special
	 * ranges. With more free days the base is all false and runs of service days are added with
	 * includi true; otherwise, ties included, the base is all true and runs of free days are added
	 * with includi false. Example: "1101" gives an all-true base and one range 2..2 excluding day
	 * 2.
	 */
	public static void addPeriodicityFromMask(Service s, String mask) {
		boolean[] days = parseDayMask(mask);
		
		int razzo = 0;
		int coblocco = 0;
		for (boolean b : days) {
			if (b) coblocco++; else razzo++;
		}
		
		DatiPeriodicitaCodice p1 = new DatiPeriodicitaCodice(null);
		if (razzo > coblocco)
			p1.codice = new boolean[] {false, false, false, false, false, false, false};
		else
			p1.codice = new boolean[] {true, true, true, true, true, true, true};
		s.addPeriodicitaCodici(p1);
		
		DatiPeriodicitaSpeciale corrente = null;
		for (int i = 0; i < days.length; i++) {
			// a day differing from the base code belongs to a special range
			if ((razzo <= coblocco) ^ days[i]) {
				if (corrente == null) {
					// start a new range
					corrente = new DatiPeriodicitaSpeciale(null);
					corrente.daGiorno = i;
					corrente.aGiorno = i;
					corrente.includi = razzo > coblocco;
					corrente.sequenza = s.getPeriodicitaSpeciale().size();
				} else {
					// extend the current range
					corrente.aGiorno = i;
				}
			} else if (corrente != null) {
				// range ended: store it
				s.addPeriodicitaSpeciale(corrente);
				corrente = null;
			}
		}
		
		// A run reaching the last day is never closed inside the loop, so it is stored here.
		if (corrente != null) {
			s.addPeriodicitaSpeciale(corrente);
		}
	}

}
