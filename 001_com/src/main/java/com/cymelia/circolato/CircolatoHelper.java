/*
 * Turns a histogram of delays (seconds mapped to train counts) into chart data and summary text.
 * arrotonda must run first: besides returning the histogram regrouped into buckets, it resets and
 * fills the shared fields with the total, the total without negative delays, the train count, the
 * median and the standard deviation of delays below the threshold. media, mediana, the two
 * statistics builders and the three threshold methods read those fields; before arrotonda they see
 * the initial zeros. cumulativo and percentuale convert a histogram into cumulative or per-bucket
 * percentages and use no shared state.
 */
package com.cymelia.circolato;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.jfree.data.statistics.Statistics;

/**
 * Classe delegata all'esecuzione di calcoli e trasposizioni di dati
 * necessari per i grafici di analisi
 */
public class CircolatoHelper {
	protected double cumulatoRitardi = 0;
	protected double cumulatoSenzaAnticipi = 0;
	protected int numeroTreniVisualizzati=0;
	protected double deviazioneStandard = 0;
	/**
	 * arrotonda sets this to Double.MIN_VALUE as a not-found marker; integer keys never equal it,
	 * and if no key is below the threshold it stays there and mediana() rounds it to 0.
	 */
	protected double mediana = 0.;
		
	/**
	 * arrotonda il numero di treni in input per gruppi di tot secondi
	 * genera una nuova map 
	 * @param original map di treni raw
	 * @param group raggruppo tutti i treni con valori entro questi secondi
	 * @param threshold soglia (esclusa) per il cut
	 * @return Map
	 */
	protected Map<Integer, Number> arrotonda(Map<Integer, Integer> original, int group, int threshold) {
		cumulatoRitardi = 0;
		cumulatoSenzaAnticipi = 0;
		numeroTreniVisualizzati=0;
		deviazioneStandard = 0;
		mediana  = Double.MIN_VALUE;
		
		Map rv = new HashMap<Number, Number>();	
		for (Integer key : original.keySet()) {
			// Rounds to the nearest multiple of group, halves going up: with group 60, 89 gives
			// 60, 90 gives 120 and -30 gives 0.
			int newKey = Math.round(key/(float)group)*group;
			// The cut tests the rounded key, while the statistics below test the raw key: with
			// group 60 and threshold 120, a delay of 100 rounds to 120 and leaves the histogram
			// but still counts in the statistics.
			if (newKey >= threshold) continue;
			Number temp = (Number)rv.get(newKey);
			if (temp == null) {
				rv.put(newKey, original.get(key));
			} else {
				rv.remove(newKey);
				int newValue = temp.intValue()+original.get(key);
				rv.put(newKey, newValue);
			}
		}
		/*
		 * generiamo quindi i parametri di cumulato, media e mediana
		 */
		List<Integer> temp = new ArrayList(original.keySet());
		Collections.sort(temp);
		List<Integer> sample = new ArrayList<Integer>(original.size());
		for (Integer key : temp) {
			if (key < threshold) {
				int numero = original.get(key);
				cumulatoRitardi += key.doubleValue()*numero;
				cumulatoSenzaAnticipi += Math.max(key.doubleValue(),0.)*numero;
				numeroTreniVisualizzati += numero;
				for (int i = 0; i < numero; i++) sample.add(key);
			}
		}
		int treni = 0;
		for (Integer key : temp) {
			if (key < threshold) {
				treni += original.get(key);
				// The median is the first sorted delay at which the running count reaches half the
				// trains: counts {10:1, 20:1, 30:2} give 4 trains, half is 2, reached at 20.
				if (treni>=numeroTreniVisualizzati/2. && mediana == Double.MIN_VALUE) mediana = key.intValue();
			}
		}
		// With 3 or fewer samples the standard deviation is not computed and stays at 0.
		if (sample.size() > 3) deviazioneStandard = Statistics.getStdDev(sample.toArray(new Integer[sample.size()]));
		return rv;
	}
	
	/**
	 * calcola la media dei ritardi
	 * @return int
	 */
	protected int media() {
		// With no trains this is 0/0, which is NaN, and Math.round turns it into 0.
		return (int)Math.round(cumulatoRitardi/(double)numeroTreniVisualizzati);
	}
	
	/**
	 * ritorna la mediana arrotondata
	 */
	protected int mediana() {
		return (int)Math.round(mediana);
	}
	
	/**
	 * compone il testo delle statistiche calcolate da arrotonda
	 */
	protected String statistiche (Map<Integer, Integer> original, ResourceBundle rb) {
		String rv = "";
		if (numeroTreniVisualizzati == 0) return "";
		rv = MessageFormat.format(rb.getString("CircolatoHelper.statistica1"), numeroTreniVisualizzati);
		// Totals are divided by 60 and rounded, so they are shown in minutes while the averages
		// stay in seconds.
		rv += MessageFormat.format(rb.getString("CircolatoHelper.statistica2"),
			Math.round(cumulatoRitardi/60.),
			media());
		rv += MessageFormat.format(
			rb.getString("CircolatoHelper.statistica3"), 
			Math.round(cumulatoSenzaAnticipi/60.),
			Math.round(cumulatoSenzaAnticipi/numeroTreniVisualizzati));
		rv += MessageFormat.format(rb.getString("CircolatoHelper.statistica4"), 
			mediana());
		rv += MessageFormat.format(rb.getString("CircolatoHelper.statistica5"), 
			deviazioneStandard);
		return rv;
	}
	
	protected String statisticheMinuti (Map<Integer, Integer> original, ResourceBundle rb) {
		String rv = "";
		if (numeroTreniVisualizzati == 0) return "";
		rv = MessageFormat.format(rb.getString("CircolatoHelper.statistica1"), numeroTreniVisualizzati);
		// Same figures as statistiche, but the averages, median and standard deviation are divided
		// by 60 too; media() is rounded to whole seconds first, so 125 s shows as about 2.083.
		rv += MessageFormat.format(rb.getString("CircolatoHelper.statisticaMinuti2"),
			Math.round(cumulatoRitardi/60.),
			media()/60.);
		rv += MessageFormat.format(
			rb.getString("CircolatoHelper.statisticaMinuti3"), 
			Math.round(cumulatoSenzaAnticipi/60.),
			Math.round(cumulatoSenzaAnticipi/numeroTreniVisualizzati)/60.);
		rv += MessageFormat.format(rb.getString("CircolatoHelper.statisticaMinuti4"), 
			mediana()/60.);
		rv += MessageFormat.format(rb.getString("CircolatoHelper.statisticaMinuti5"), 
			deviazioneStandard/60.);
		return rv;
	}
	
	protected String calcolaSoglia(Map<Integer, Integer> dati, String soglie) {
		String rv = "";
		List<Integer> ordinata = new ArrayList(dati.keySet());
		Collections.sort(ordinata);
		// Each comma-separated entry is a delay limit; the result gives one rounded percentage per
		// entry in the same order, with "!" for an entry that is not a number, such as "80,!,95".
		String[] thresholds = soglie.split(",");
		for (int i = 0; i< thresholds.length; i++) {
			try {
				double threshold = Double.parseDouble(thresholds[i].trim());
				int cum = 0;
				Iterator<Integer> trains = ordinata.iterator();
				boolean continua = true;
				while (trains.hasNext() && continua) {
					Integer delay = trains.next();
					if (delay <= threshold) {
						cum += dati.get(delay);
					} else continua = false;
				}
				// Counts {0:5, 60:3, 120:2} with 10 trains and limit 60 give cum 8, hence 80.
				rv += Math.round((float)(cum*100)/numeroTreniVisualizzati);
			} catch (NumberFormatException nfe) {
				rv += "!";
			} catch (ArithmeticException ae) {
				rv += "!";
			}
			if (i<thresholds.length-1) rv += ",";
		}
		return rv;
	}
	
	protected String calcolaSogliaMinuti(Map<Integer, Integer> dati, String soglie) {
		String rv = "";
		List<Integer> ordinata = new ArrayList(dati.keySet());
		Collections.sort(ordinata);
		String[] thresholds = soglie.split(",");
		for (int i = 0; i< thresholds.length; i++) {
			try {
				// Limits here are in minutes: each delay is divided by 60 before the comparison,
				// so limit 1 includes delays up to 60 seconds.
				double threshold = Double.parseDouble(thresholds[i].trim());
				int cum = 0;
				Iterator<Integer> trains = ordinata.iterator();
				boolean continua = true;
				while (trains.hasNext() && continua) {
					Integer delay = trains.next();
					if (delay/60. <= threshold) {
						cum += dati.get(delay);
					} else continua = false;
				}
				rv += Math.round((float)(cum*100)/numeroTreniVisualizzati);
			} catch (NumberFormatException nfe) {
				rv += "!";
			} catch (ArithmeticException ae) {
				rv += "!";
			}
			if (i<thresholds.length-1) rv += ",";
		}
		return rv;
	}
	
	protected String calcolaPercentualiRitardo(Map<Integer, Integer> dati, String percentuali) {
		String rv = "";
		List<Integer> ordinata = new ArrayList(dati.keySet());
		Collections.sort(ordinata);
		String[] thresholds = percentuali.split(",");
		for (int i = 0; i< thresholds.length; i++) {
			try {
				int threshold = Integer.parseInt(thresholds[i].trim());
				int trains = numeroTreniVisualizzati * threshold / 100;
				int cum = 0;
				Iterator<Integer> bins = ordinata.iterator();
				double val = 0.;
				// Walks up the sorted delays until the running count reaches the target: with
				// counts {0:5, 60:3, 120:2} and 10 trains, 85% gives a target of 8 after integer
				// truncation, reached at delay 60; a target of 0 skips the loop and gives 0.
				while (bins.hasNext() && trains > cum) {
					int delay = bins.next();
					cum += dati.get(delay);
					val = delay;
				} 
				rv += (int)val+"";
			} catch (NumberFormatException nfe) {
				rv += "!";
			}
			if (i<thresholds.length-1) rv += ",";
		}
		return rv;
	}
	
	/**
	 * Calcola percentuale cumulativa 
	 * @param ricevuti
	 * @param binWidth ampiezza di ciascun gruppo
	 */
	protected Map<Integer, Number> cumulativo(Map<Integer, Number> ricevuti, int binWidth) {
		// Needs a non-empty map, because getFirst on an empty list throws NoSuchElementException.
		LinkedList<Integer> tempo = new LinkedList(ricevuti.keySet());
		Collections.sort(tempo);
		Map<Integer, Number> rv = new HashMap<Integer, Number>();
		
		int min = tempo.getFirst();
		int max = tempo.getLast();
		int cumulato = 0;
		
		//scans once to count original cumulated
		for (int i = min; i <= max; i=i+binWidth) {
			Number temp = ricevuti.get(i);
			if (temp != null) cumulato +=temp.intValue();
			rv.put(i, cumulato);
		}
		for (int i = min; i <= max; i=i+binWidth) {
			// Integer division truncates each share: counts {0:2, 60:1, 120:1} with binWidth 60
			// give totals 2, 3 and 4 and percentages 50, 75 and 100; a zero grand total throws
			// ArithmeticException.
			int value = rv.get(i).intValue()*100/cumulato;
			// The step that lands exactly on max is forced to 100, so truncation cannot leave the
			// last point below it.
			if (i == max) {
				rv.put(i, 100);
			} else {
				rv.put(i, value);
			}
		}
		return rv;
	}
	
	protected Map<Integer, Number> percentuale(Map<Integer, Number> ricevuti) {
		LinkedList<Integer> tempo = new LinkedList(ricevuti.keySet());
		Collections.sort(tempo);
		Map<Integer, Number> rv = new HashMap<Integer, Number>();
		
		int cumulato = 0;
		// The grand total turns each count into a share computed as a double: {0:3, 60:1} gives
		// 75.0 and 25.0.
		for (Number s : ricevuti.values()) {
			cumulato += s.intValue();
		}
		for (Integer i : ricevuti.keySet()) {
			rv.put(i, ricevuti.get(i).intValue()*100./cumulato);
		}
		return rv;
	}
	
}
