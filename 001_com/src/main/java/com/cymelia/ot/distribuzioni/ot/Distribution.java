/*
 * Describes a named travel-time distribution, either parametric (a type plus p1..p3 and optional
 * start cut, end cut and tail) or a plain histogram. calculateHistogram turns the parametric
 * settings into a histogram by numerically integrating the density over a fixed step, then applies
 * the start cut, tail and end cut in that order through taglia, creaCoda and scala, each of which
 * edits the shared histogram field in place. The histogram values are tenths of a percent: the
 * descriptor divides them by 10 and the tail lookup multiplies its percent by 10. Equality and
 * hashing depend on the name alone.
 */
package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.ot.distribuzioni.Esponenziale;
import com.cymelia.ot.distribuzioni.Gamma;
import com.cymelia.ot.distribuzioni.InterfacciaDistribuzione;
import com.cymelia.ot.distribuzioni.Loglogistica;
import com.cymelia.ot.distribuzioni.Lognormale;
import com.cymelia.ot.distribuzioni.Normale;
import com.cymelia.ot.distribuzioni.Weibull;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

public class Distribution {
	
	public static final double EPSILON = 1e-08;

	public String name;
	/**
	 * When true, p1..p3 are handed to setMediaVarianzaTraslazione; otherwise they go to
	 * setParametri as the distribution's own parameters.
	 */
	public boolean mvtParams;
	public double p1;
	public double p2;
	public double p3;
	public DistributionType type;
	public Integer startCut;
	public Integer endCut;
	public Integer tailStart;
	/**
	 * When non-null, this percentage takes priority over tailStart for locating where the tail
	 * begins.
	 */
	public Double tailStartPct;
	public Integer tailEnd;
	/**
	 * When set together with startCut, the mass removed by the start cut is moved into the rebuilt
	 * tail instead of being spread over the remaining buckets.
	 */
	public boolean startCutToTail;
	
	/**
	 * Keys are time points spaced by the histogram step, and values are weights in tenths of a
	 * percent.
	 */
	public Map<Integer, Integer> histogram = null;
	
	/**
	 * The histogram map object is shared rather than copied, so in-place edits through one
	 * instance show in the other.
	 */
	public Distribution(Distribution other) {
		name = other.name;
		mvtParams = other.mvtParams;
		p1 = other.p1;
		p2 = other.p2;
		p3 = other.p3;
		type = other.type;
		startCut = other.startCut;
		endCut = other.endCut;
		tailStart = other.tailStart;
		tailStartPct = other.tailStartPct;
		tailEnd = other.tailEnd;
		startCutToTail = other.startCutToTail;
		histogram = other.histogram;
	}
	
	public Distribution(String name) {
		this.name = name;
		this.mvtParams = false;
		this.p1 = 0;
		this.p2 = 0;
		this.p3 = 0;
		this.type = DistributionType.AUTO;
		startCut = null;
		endCut = null;
		tailStart = null;
		tailStartPct = null;
		tailEnd = null;
		startCutToTail = false;
		histogram = null;
	}
	
	/**
	 * endCut is not assigned here and keeps its default null.
	 */
	public Distribution(String name, boolean mvtParams, double p1, double p2, double p3, DistributionType type) {
		this.name = name;
		this.mvtParams = mvtParams;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.type = type;
		startCut = null;
		tailStart = null;
		tailStartPct = null;
		tailEnd = null;
		startCutToTail = false;
		histogram = null;
	}
	
	public Distribution(String name, boolean mvtParams,	double p1, double p2, double p3, DistributionType type, Integer startCut, Integer endCut, Integer tailStart, Double tailStartPct, Integer tailEnd, boolean startCutToTail) {
		this.name = name;
		this.mvtParams = mvtParams;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.type = type;
		this.startCut = startCut;
		this.endCut = endCut;
		this.tailStart = tailStart;
		this.tailStartPct = tailStartPct;
		this.tailEnd = tailEnd;
		this.startCutToTail = startCutToTail;
		histogram = null;
	}

	/**
	 * Fields not assigned keep Java defaults: mvtParams false, p1..p3 zero, and cuts and tail
	 * null.
	 */
	public Distribution(String name, Map<Integer, Integer> histogram) {
		this.name = name;
		this.histogram = histogram;
		this.type = DistributionType.CUSTOM;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Name and histogram are left untouched.
	 */
	public void update(boolean mvtParams, double p1, double p2, double p3, DistributionType type, Integer startCut, Integer endCut, Integer tailStart, Double tailStartPct, Integer tailEnd, boolean startCutToTail) {
		this.mvtParams = mvtParams;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.type = type;
		this.startCut = startCut;
		this.endCut = endCut;
		this.tailStart = tailStart;
		this.tailStartPct = tailStartPct;
		this.tailEnd = tailEnd;
		this.startCutToTail = startCutToTail;
	}
	
	/**
	 * Clears every cut and tail setting, so only the type and parameters remain.
	 */
	public void applyParametersOnly(boolean mvtParams, double p1, double p2, double p3, DistributionType type) {
		update(
				mvtParams,
				p1,
				p2,
				p3,
				type,
				null,
				null,
				null,
				null,
				null,
				false);
	}
	
	public void applyStartCut(int m) {
		this.startCut = m;
	}
	
	public void applyEndCut(int m) {
		this.endCut = m;
	}

	/**
	 * The pct argument becomes tailEnd, and both cuts are set at once.
	 */
	public void applyTailWithStartCut(Integer tailStart, Double tailStartPct, int pct, int m, int mFine, boolean startCutToTail) {
		this.tailStart = tailStart;
		this.tailStartPct = tailStartPct;
		this.tailEnd = pct;
		this.startCut = m;
		this.endCut = mFine;
		this.startCutToTail = startCutToTail;
	}

	/**
	 * Only startCut is cleared; endCut and startCutToTail keep their earlier values.
	 */
	public void applyTailWithoutStartCut(Integer tailStart, Double tailStartPct, int tailEnd) {
		this.tailStart = tailStart;
		this.tailStartPct = tailStartPct;
		this.tailEnd = tailEnd;
		this.startCut = null;
	}
	
	public void setHistogram(Map<Integer, Integer> histogram) {
		this.histogram = histogram;
	}
	
	/**
	 * ResourceBundle.getString throws MissingResourceException if a key is absent from the bundle.
	 */
	public String getTypeDescriptor(ResourceBundle resources) {
		switch (type) {
		case AUTO:
			return resources.getString("CostruzioneDistribuzioni.Auto");
		case EMPTY:
			return resources.getString("CostruzioneDistribuzioni.Vuota");
		case CUSTOM:
			return resources.getString("CostruzioneDistribuzioni.Custom");
		case LOADEDAUTO:
			return resources.getString("CostruzioneDistribuzioni.AutoCaricata");
		case NORMAL:
			return resources.getString("CostruzioneDistribuzioni.Normale");
		case LOGNORMAL:
			return resources.getString("CostruzioneDistribuzioni.Lognormale");
		case LOGLOGISTIC:
			return resources.getString("CostruzioneDistribuzioni.Loglogistica");
		case EXPONENTIAL:
			return resources.getString("CostruzioneDistribuzioni.Esponenziale");
		case WEIBULL:
			return resources.getString("CostruzioneDistribuzioni.Weibull");
		case GAMMA:
			return resources.getString("CostruzioneDistribuzioni.Gamma");
		default:
			return "";
		}
	}
	
	/**
	 * AUTO, EMPTY, CUSTOM and LOADEDAUTO count as non-parametric.
	 */
	public boolean isParametric() {
		return
			type == DistributionType.NORMAL ||
			type == DistributionType.LOGNORMAL ||
			type == DistributionType.LOGLOGISTIC ||
			type == DistributionType.EXPONENTIAL ||
			type == DistributionType.WEIBULL ||
			type == DistributionType.GAMMA;
	}
	
	public String getParametersDescriptor() {	
		String ris = "";
		switch(type) {
		case AUTO:
			break;
		case CUSTOM:
		case LOADEDAUTO:
			for (int key : histogram.keySet()) {
				if (ris.length() > 0) {
					ris += ", ";
				}
				// Example: key 300 with value 125 is written as "300 -> 12.5%".
				ris += key + " -> " + (double)histogram.get(key) / 10 + "%";
			}
			break;
		default:
			// Example: p1=10, p2=4, p3=0 gives "m = 10.0, v = 4.0, t = 0.0".
			if (mvtParams) {
				ris = "m = " + p1 + ", v = " + p2 + ", t = " + p3;
			} else {
				InterfacciaDistribuzione distribution = null;
				switch (type) {
				case NORMAL:
					distribution = new Normale();
					break;
				case LOGNORMAL:
					distribution = new Lognormale();
					break;
				case LOGLOGISTIC:
					distribution = new Loglogistica();
					break;
				case EXPONENTIAL:
					distribution = new Esponenziale();
					break;
				case WEIBULL:
					distribution = new Weibull();
					break;
				case GAMMA:
					distribution = new Gamma();
					break;
				default:
					return "";
				}
				if (distribution == null) {
					return "";
				}
				// Only the first three parameter names receive values; any further name is
				// followed by an empty value.
				List<String> parameters = distribution.getListaParametri();
				for (int i = 0; i < parameters.size(); i++) {
					if (ris.length() > 0) {
						ris += ", ";
					}
					ris += parameters.get(i) + " = ";
					switch (i) {
					case 0:
						ris += p1;
						break;
					case 1:
						ris += p2;
						break;
					case 2:
						ris += p3;
						break;
					}
				}
			}
			if (startCut != null) {
				ris += ", start cut";
			}
			if (endCut != null) {
				ris += ", end cut";
			}
			if (tailStart != null) {
				ris += ", tail";
			}
			break;
		}
		return ris;
	}

	/**
	 * Returns null for an empty histogram; histogram must be non-null.
	 */
	public Integer getMin() {
		Integer min = null;
		for (int m : histogram.keySet()) {
			if (min == null) {
				min = m;
			} else if (min > m) {
				min = m;
			}
		}
		return min;
	}

	public Integer getMax() {
		Integer max = null;
		for (int m : histogram.keySet()) {
			if (max == null) {
				max = m;
			} else if (max < m) {
				max = m;
			}
		}
		return max;
	}
	
	/**
	 * The argument is the histogram step in tenths of a second. WEIBULL and GAMMA with mvtParams,
	 * and every non-parametric type, return without touching the histogram.
	 */
	protected void calculateHistogram(int different10thSeconds) {
		InterfacciaDistribuzione distribution = null;
		switch (type) {
		case NORMAL:
			distribution = new Normale();
			break;
		case LOGNORMAL:
			distribution = new Lognormale();
			break;
		case LOGLOGISTIC:
			distribution = new Loglogistica();
			break;
		case EXPONENTIAL:
			distribution = new Esponenziale();
			break;
		case WEIBULL:
			distribution = new Weibull();
			break;
		case GAMMA:
			distribution = new Gamma();
			break;
		default:
			return;
		}
		if (mvtParams) {
			switch (type) {
			case NORMAL:
				((Normale)distribution).setMediaVarianzaTraslazione(p1, p2, p3);
				break;
			case LOGNORMAL:
				((Lognormale)distribution).setMediaVarianzaTraslazione(p1, p2, p3);
				break;
			case LOGLOGISTIC:
				((Loglogistica)distribution).setMediaVarianzaTraslazione(p1, p2, p3);
				break;
			case EXPONENTIAL:
				((Esponenziale)distribution).setMediaVarianzaTraslazione(p1, p2, p3);
				break;
			case WEIBULL:
				return;
			case GAMMA:
				return;
			default:
				return;
			}
		} else {
			distribution.setParametri(p1, p2, p3);
		}

		double threshold = 0.00000001;
		double tmp = 1;
		// Starts at the lower end of the support, moved one step up when that end is excluded,
		// then raises it to mean plus translation rounded up to a step multiple. Example: step 50
		// and mean plus translation 123 give ceil(2.46)*50 = 150.
		int center = (int) distribution.minimo() + (distribution.minimoIncluso() ? 0 : different10thSeconds);
		center = Math.max(center, (int)Math.ceil((distribution.getMedia() + distribution.getTraslazione()) / different10thSeconds) * different10thSeconds);
		if (center % different10thSeconds != 0) {
			// The integer division truncates before rounding, so 123 with step 50 becomes 2*50 =
			// 100.
			center = Math.round(center / different10thSeconds) * different10thSeconds;
		}
		int min = center;
		// Walks left one step at a time until the density falls to the threshold; a NaN density
		// moves back one step and stops.
		while (tmp > threshold) {
			tmp = distribution.f(min);
			if (Double.isNaN(tmp)) {
				min += different10thSeconds;
				break;
			}
			if (tmp > threshold || distribution.f(min) > threshold) {
				min -= different10thSeconds;
			}
		}
		tmp = 1;
		int max = center + different10thSeconds;
		while (tmp > threshold) {
			tmp = distribution.f(max);
			if (Double.isNaN(tmp)) {
				max -= different10thSeconds;
				break;
			}
			if (tmp > threshold) {
				max += different10thSeconds;
			}
		}
		// A range no wider than one step leaves the histogram unchanged.
		if (min >= max - different10thSeconds) {
			return;
		}
		
		// Integrate the density with the trapezoidal rule on a grid 100 times finer than the histogram step
		int multiplier = 100;
		// In the scaled grid, one step of m equals step/100 in real units, the same as width; with
		// step 50, m advances by 50, which is 0.5 real.
		int distributionOffset = different10thSeconds;
		double intervalArea = 0;
		double width = 1 * different10thSeconds / (double)multiplier;
		double heightPrev = -1;
		double height = 0;
		double half = 0;
		boolean start = true;
		Map<Double, Double> h = new HashMap<Double, Double>();
		for (int m = min * multiplier; m <= max * multiplier; m += distributionOffset) {
			height = distribution.f(m * 1.0 / multiplier);
			if (heightPrev >= 0) {
				// At the first positive density, the previous height is re-read one scaled unit
				// back rather than a full sub-interval back.
				if (height > 0 && start) {
					heightPrev = distribution.f((m - 1) * 1.0 / multiplier);
					start = false;
				}
				half = width * (height + heightPrev) / 2;
				intervalArea += half;
			}
			heightPrev = height;
			// At each bucket boundary, the area gathered since the last boundary, minus the latest
			// trapezoid, is stored as a percentage under the bucket's left edge; that trapezoid
			// carries into the next bucket.
			if (m % (different10thSeconds * multiplier) == 0) {
				if (m != min * multiplier) {
					h.put(m * 1.0 / multiplier - different10thSeconds, (intervalArea - half) * 100 / 1.0);
					intervalArea = half;
				}
			}
		}
		this.histogram = DistributionConverter.normalize(h, 1);
		
		if (startCut != null) {
			// m is the removed weight in tenths of a percent, so m/10 converts it to the percent
			// that tailStartPct is measured in.
			double m = tagliaFinoA(startCut - distributionOffset, distributionOffset);
			if (startCutToTail) {
				int start2;
				if (tailStartPct != null) {
					start2 = getInizioCodaDaPercentuale(tailStartPct - m / 10);
				} else {
					start2 = tailStart;
				}
				m += tagliaDa(start2, distributionOffset);
				creaCoda(start2, tailEnd - distributionOffset, m, distributionOffset);
			} else {
				// Example: removing m=200 scales the remaining buckets by 1000/800 = 1.25.
				scala(startCut, null, 1000 * 1.0 / (1000 - m));
			}
		}
		
		// Skipped when the tail was already rebuilt along with the start cut.
		if (tailEnd != null && (startCut == null || !startCutToTail)) {
			int start2;
			if (tailStartPct != null) {
				start2 = getInizioCodaDaPercentuale(tailStartPct);
			} else {
				start2 = tailStart;
			}
			double m = tagliaDa(start2, distributionOffset);
			creaCoda(start2, tailEnd - distributionOffset, m, distributionOffset);
		}

		if (endCut != null) {
			double m = tagliaDa(endCut, distributionOffset);
			// End-cut mass is redistributed proportionally over every remaining bucket.
			scala(null, null, 1000 * 1.0 / (1000 - m));
		}
		
		// Renormalizes to absorb the rounding introduced by scala and creaCoda.
		this.histogram=DistributionConverter.normalize(histogram, 1);
	}
	
	private double tagliaFinoA(int startCut, int distributionOffset)
	{
		return taglia(startCut, distributionOffset, true);
	}
	
	private double tagliaDa(int tailStart, int distributionOffset)
	{
		return taglia(tailStart, distributionOffset, false);
	}
	
	/**
	 * With reverse true it removes keys strictly below cutPoint, otherwise keys strictly above; it
	 * returns their summed weight. Keys are collected first so the map is not modified while its
	 * key set is iterated.
	 */
	private double taglia(int cutPoint, int distributionOffset, boolean reverse) {
		double m = 0;
		Set<Integer> rem = new HashSet<Integer>();
		for (int i : histogram.keySet()) {
			if ((i < cutPoint && reverse) || (i > cutPoint && !reverse)) {
				rem.add(i);
				m += histogram.get(i);
			}
		}
		for (int i : rem) {
			histogram.remove(i);
		}
		return m;
	}

	private void creaCoda(int start, int end, double m, int distributionOffset) {
		// end equal to start counts as one interval, so the single bucket takes the whole mass.
		int numberOfIntervals = Math.max(1, (end - start) / distributionOffset);
		double area = 0;
		double prevArea = 0;
		// Each bucket gets the rounded difference between the running cumulative share and what
		// has already been written, so rounding errors do not build up; existing entries are
		// overwritten.
		for (int i = start; i <= end; i += distributionOffset) {
			area += (m / numberOfIntervals);
			int v = (int)Math.round(area - prevArea);
			prevArea += v;
			histogram.put(i, v);
		}
	}

	/**
	 * A null bound means no limit on that side, and every scaled value is rounded to an int.
	 */
	private void scala(Integer start, Integer end, double multiplier) {
		for (int i : histogram.keySet()) {
			if (start != null && i < start) {
				continue;
			}
			if (end != null && i > end) {
				continue;
			}
			histogram.put(i, (int)Math.round(histogram.get(i) * multiplier));
		}
	}
	
	/**
	 * Returns the smallest key at which the cumulative weight reaches m percent (m*10 tenths).
	 * Example: weights 0→100 and 50→300 with m=30 give 100<300, then 400≥300, so the result is 50.
	 * Returns MAX_VALUE if the histogram is null or the target is never reached.
	 */
	private int getInizioCodaDaPercentuale(double m) {
		if (histogram == null) {
			return Integer.MAX_VALUE;
		}
		double s = 0;
		List<Integer> l = new LinkedList<Integer>(histogram.keySet());
		Collections.sort(l);
		for (int i : l) {
			s += histogram.get(i);
			if (s >= m * 10) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Hashing and equality use only the name, so two distributions with the same name but
	 * different parameters are equal.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 41 * hash + Objects.hashCode(this.name);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if(this==obj) return true;
		if(obj==null) return false;
		if(getClass()!=obj.getClass()) return false;
		
		final Distribution d=(Distribution) obj;
		
		if(!Objects.equals(this.name, d.name)) return false;
		return true;
	}

	
	
	
}
