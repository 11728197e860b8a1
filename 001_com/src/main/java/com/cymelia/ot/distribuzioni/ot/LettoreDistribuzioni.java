/*
 * Reads train distributions from three sources and turns them into Distribution objects. The first
 * is the XML document inherited from DistributionFile (doc); reading it may add an empty
 * distributions element. The second is a semicolon-separated file of fit results, read twice. The
 * third is a key;value file whose records each begin with a distr line. Both file readers return
 * insertion-ordered sets and silently skip malformed rows. Parametric entries get a histogram
 * computed for the requested step. Histogram entries are kept only if their step matches it.
 */
package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DistributionFile;
import com.cymelia.ot.distribuzioni.DatiDistribuzione;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LettoreDistribuzioni extends DistributionFile {
	public LettoreDistribuzioni(TrenoBase editor) {
		super(editor);
	}
	
	/**
	 * Returns the steps of the named distribution as a map from rounded "from" to percentage in
	 * tenths, or null if there is no document or no distribution with that name. When several
	 * share the name, the last one wins.
	 */
	public DatiDistribuzione leggiDistribuzioneLineareATratti(String nomeDistribuzione) {
		if (doc == null) return null;
	
		Node distribuzioni = null;
		Node corretta = null;
		NodeList findLista = doc.getChildNodes();
		for (int e = 0; e < findLista.getLength(); e++){
			Node iesimoNodo = findLista.item(e);
		
			if (iesimoNodo.getNodeName().equals("treno")){
				NodeList trenoNodes = iesimoNodo.getChildNodes();
				for (int f = 0; f < trenoNodes.getLength(); f++){
					Node iesimoNodo2 = trenoNodes.item(f);
					if (iesimoNodo2.getNodeName().equals("distributions")){					
						distribuzioni = iesimoNodo2;
					}
				}
				// If a treno node has no distributions child, an empty one is created and
				// attached, so this read can change doc.
				if (distribuzioni == null) {
					distribuzioni = doc.createElement("distributions");
					iesimoNodo.appendChild(distribuzioni);
				}
			}
			
		}
		
		// Precondition: doc must have a top-level treno node; otherwise distribuzioni is still
		// null and this line throws NullPointerException.
		NodeList distrIntero = distribuzioni.getChildNodes();
		for(int i = 0; i < distrIntero.getLength(); i++) {
			Node distr = distrIntero.item(i);
			
			if(distr.getNodeName().equals("distribution")) {
				NamedNodeMap a = distr.getAttributes();
				try {
					// A distribution without a name attribute throws NullPointerException, which
					// is caught, so it is skipped.
					if (a.getNamedItem("name").getNodeValue().equals(nomeDistribuzione)) {
						corretta=distr;
					}
				}catch(NullPointerException e) {
				}
			}
		}
		
		if(corretta!=null) {
			
			//costruisco l'output finale
			int divisionePiuSottile = Integer.MAX_VALUE;
			DatiDistribuzione modDist = new DatiDistribuzione();
			
			NodeList distrIntero2 = corretta.getChildNodes();
			for(int i = 0; i < distrIntero2.getLength(); i++) {
				Node distr = distrIntero2.item(i);
				
				if(distr.getNodeName().equals("step")) {
					NamedNodeMap a = distr.getAttributes();
					try {
						// Bounds are parsed as floats and rounded, so "12.6" becomes 13. A missing
						// attribute or bad number skips the whole step.
						int partenza = Math.round(Float.parseFloat(a.getNamedItem("from").getNodeValue()));
						int fine = Math.round(Float.parseFloat(a.getNamedItem("to").getNodeValue()));
						divisionePiuSottile = Math.min(divisionePiuSottile, fine - partenza);
						double percentuale = Double.parseDouble(a.getNamedItem("percentage").getNodeValue());
						// Stores the percentage in tenths: 12.34 becomes 123.4, rounded to 123.
						int percentualeCentesimi = (int)Math.round(percentuale*10);
						modDist.percentualiDistribuzione.put(partenza, percentualeCentesimi);
					} catch(NullPointerException e) {
						
					} catch(NumberFormatException e) {
						
					}
				}
			}
			
			return modDist;
				
		}else {
			return null;
		}
	}
	
	/**
	 * Works in two passes over the same file. The first counts rows per name; the second builds
	 * one Distribution per row. When a name appears in more than one row, the type is written into
	 * the label. For example, NORMAL and GAMMA rows for "X" give "X - normal fit" and "X - gamma
	 * fit", while a lone row gives "X - fit". A missing file or a read error in the first pass
	 * returns an empty set.
	 */
	protected Set<Distribution> leggiDistribuzioniDaR(File f, int divisionePiuSottile) {
		Set<Distribution> ritorno = new LinkedHashSet<Distribution>();
		
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		} catch (FileNotFoundException e1) {
			return ritorno;
		}
		
		String str;
		Map<String, Integer> distributionNameCounter = new HashMap<>();
		
		try {
			while((str = br.readLine ()) != null) {
				String[] k = str.split(";");
				// Both passes skip rows with fewer than 12 fields, so the counts match the rows
				// that are actually built.
				if(k.length < 12) {
					continue;
				}
				
				String name = k[0];
				if (!distributionNameCounter.containsKey(name)) {
					distributionNameCounter.put(name, 1);
				} else {
					distributionNameCounter.put(name, distributionNameCounter.get(name) + 1);
				}
			}
		} catch (Exception e) {
			return ritorno;
		}
		
		try {
			br.close();
			// Reopens the file so the second pass starts again from the first line.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		} catch (Exception e1) {
			return ritorno;
		}
		
		
		try {
			while((str = br.readLine ()) != null) {
				String[] k = str.split(";");
				if(k.length < 12) {
					continue;
				}
				
				String name = k[0];
				String tipo = k[1];
				int piu = (distributionNameCounter.containsKey(name)?distributionNameCounter.get(name):0);
				
				try {
					double media;
					double curtosi;
					double asimmetria;
					// Each type reads its parameters from different columns. Rows of an unknown
					// type match no case and add nothing. A parse error or short row throws inside
					// the try and skips only that row.
					switch (tipo) {
					case "NORMAL": {
						media = Double.parseDouble(k[3]);
						double varianza = Double.parseDouble(k[5]);
						// The second argument is true for NORMAL, LOGNORMAL and EXPONENTIAL and
						// false for WEIBULL and GAMMA. The third parameter is 0.0 for NORMAL and
						// EXPONENTIAL.
						Distribution d = new Distribution(name + " - " + (piu > 1 ? "normal " : "") + "fit", true, media, varianza, 0.0, DistributionType.NORMAL);
						d.calculateHistogram(divisionePiuSottile);
						ritorno.add(d);
						
						break;
					}
					case "LOGNORMAL": {
						media = Double.parseDouble(k[9]);
						curtosi = Double.parseDouble(k[11]);
						asimmetria = Double.parseDouble(k[7]);
						if (name.startsWith("Real R69 R69 <Dep")) {
							System.out.println("HERE");
						}
						Distribution d = new Distribution(name + " - " + (piu > 1 ? "lognormal " : "") + "fit", true, media, curtosi, asimmetria, DistributionType.LOGNORMAL);
						d.calculateHistogram(divisionePiuSottile);
						ritorno.add(d);
						break;
					}
					case "WEIBULL": {
						media = Double.parseDouble(k[3]);
						curtosi = Double.parseDouble(k[5]);
						asimmetria = Double.parseDouble(k[7]);
						Distribution d = new Distribution(name + " - " + (piu > 1 ? "weibull " : "") + "fit", false, media, curtosi, asimmetria, DistributionType.WEIBULL);
						d.calculateHistogram(divisionePiuSottile);
						ritorno.add(d);
						break;
					}
					case "EXPONENTIAL": {
						media = Double.parseDouble(k[7]);
						curtosi = Double.parseDouble(k[9]);
						asimmetria = Double.parseDouble(k[5]);
						Distribution d = new Distribution(name + " - " + (piu > 1 ? "exponential " : "") + "fit", true, media, curtosi, 0.0, DistributionType.EXPONENTIAL);
						d.calculateHistogram(divisionePiuSottile);
						ritorno.add(d);
						break;
					}
					case "GAMMA": {
						media = Double.parseDouble(k[3]);
						curtosi = Double.parseDouble(k[5]);
						asimmetria = Double.parseDouble(k[7]);
						Distribution d = new Distribution(name + " - " + (piu > 1 ? "gamma " : "") + "fit", false, media, curtosi, asimmetria, DistributionType.GAMMA);
						d.calculateHistogram(divisionePiuSottile);
						ritorno.add(d);
						break;
					}
					}
				} catch (Exception e) {
					
				}
			}

		} catch (IOException e) {

		}
		
		
		
		
		
		
		return ritorno;
	}
	
	/**
	 * Reads records made of key;value lines. A distr line closes the record before it and says
	 * whether the next one is parametric. Parametric records are built from p1 to p3, the type and
	 * the cut and tail fields. Other records become a histogram from their entry lines and are
	 * kept only if their smallest key gap equals divisionePiuSottile.
	 */
	Set<Distribution> leggiDistribuzioniDaTreno(File f, int divisionePiuSottile){
		Set<Distribution> ritorno = new LinkedHashSet<>();
		BufferedReader br = null;
		String curLine = null;

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			
			String name = null;
			Boolean parametric = null;
			DistributionType dtype = null;
			Boolean multivariate = null;
			Double p1 = null, p2 = null, p3 = null;
			Integer startCut = null, endCut = null;
			Integer tailStart = null;
			Double tailStartPercentage = null;
			Integer tailEnd = null;
			boolean tailStartIsStartCut = false;
			Map<Integer, Integer> map = null;
			
			String[] splitted = null;
			
			try {
				while ((curLine = br.readLine()) != null) {
					// The limit of 2 keeps any further semicolons in the value, so "entry;30;5"
					// yields the value "30;5".
					splitted = curLine.split(";", 2);
					if(splitted.length != 2) continue;
					
					switch (splitted[0]) {
					case "name":
						name = splitted[1];
						break;
					case "distr": {
						if(name != null) {
							// Precondition: a name line must come after some distr line. Otherwise
							// parametric is still null, unboxing it throws NullPointerException,
							// and that escapes the method.
							if(parametric) {
								Distribution d = new Distribution(name, multivariate, p1, p2, p3, dtype, startCut, endCut, tailStart, tailStartPercentage, tailEnd, tailStartIsStartCut);
								d.calculateHistogram(divisionePiuSottile);
								ritorno.add(d);
							} else {
								Distribution d = new Distribution(name, map);
								if (calculateStepFromHistogram(map) == divisionePiuSottile)
									ritorno.add(d);
							}
							
							// Clears every field so nothing carries into the next record.
							// parametric is reassigned just below instead.
							name = null;
							dtype = null;
							multivariate = null;
							p1 = null;
							p2 = null;
							p3 = null;
							startCut = null;
							endCut = null;
							tailStart = null;
							tailStartPercentage = null;
							tailEnd = null;
							tailStartIsStartCut = false;
							map = null;
						}
						
						parametric = splitted[1].equals("parametric");
						break;
					}
					case "dtype":
						// An unknown type name throws IllegalArgumentException, and a bad number
						// on the lines below throws NumberFormatException. Neither is caught here,
						// so both propagate to the caller.
						dtype = DistributionType.valueOf(splitted[1]);
						break;
					case "ptype":
						multivariate = splitted[1].equals("mvt");
						break;
					case "p1":
						p1 = Double.parseDouble(splitted[1]);
						break;
					case "p2":
						p2 = Double.parseDouble(splitted[1]);
						break;
					case "p3":
						p3 = Double.parseDouble(splitted[1]);
						break;
					case "startCut":
						startCut = Integer.parseInt(splitted[1]);
						break;
					case "endCut":
						endCut = Integer.parseInt(splitted[1]);
						break;
					case "tailStart":
						tailStart = Integer.parseInt(splitted[1]);
						break;
					case "tailStartPct":
						tailStartPercentage = Double.parseDouble(splitted[1]);
						break;
					case "tailEnd":
						tailEnd = Integer.parseInt(splitted[1]);
						break;
					case "startCutToTail":
						tailStartIsStartCut = Boolean.parseBoolean(splitted[1]);
						break;
					case "entry":
						if (map == null) map = new HashMap<>();
						// "30;5" puts key 30 with value 5. A value without exactly two parts is
						// ignored, but the map is still created.
						String[] k = splitted[1].split(";");
						if (k.length != 2) break;
						
						map.put(Integer.parseInt(k[0]), Integer.parseInt(k[1]));
						break;
					}
				}
			} catch (IOException e) {
				
			}
			
			
			// The last record has no distr line after it, so it is flushed here.
			if (name != null) {
				if(parametric) {
					Distribution d = new Distribution(name, multivariate, p1, p2, p3, dtype, startCut, endCut, tailStart, tailStartPercentage, tailEnd, tailStartIsStartCut);
					d.calculateHistogram(divisionePiuSottile);
					ritorno.add(d);
				} else {
					Distribution d = new Distribution(name, map);
					if (calculateStepFromHistogram(map) == divisionePiuSottile)
						ritorno.add(d);
				}
			}
			
		} catch (IOException e) {
			
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

				}
			}
		}

		return ritorno;
	}
	
	/**
	 * Returns the smallest gap between consecutive sorted keys. Keys 0, 30 and 90 give gaps 30 and
	 * 60, so 30. A null map, an empty map or a single key returns Integer.MAX_VALUE.
	 */
	private int calculateStepFromHistogram(Map<Integer, Integer> map) {
		if(map == null || map.isEmpty()) {
			return Integer.MAX_VALUE;
		}
		List<Integer> values = new ArrayList<>(map.keySet());
		Collections.sort(values);
		
		int gcd = Integer.MAX_VALUE;
		Integer prev = null;
		for (int sec : values) {
			if (prev != null) {
				if (sec - prev < gcd)
					gcd = sec - prev;
			}
			prev = sec;
		}
		
		return gcd;
	}
	
}
