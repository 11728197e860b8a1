/*
 * Reads distribution data from two sources: the inherited DOM document doc, and
 * semicolon-separated text files. leggiDistribuzioneLineareATratti walks doc down to the
 * distributions node under a treno element, creating that node when it is absent. It then rebuilds
 * the named piecewise-linear distribution as a map from step start to percentage in tenths. The
 * two file readers build Distribution objects for a given step passo: one from rows of fit
 * parameters, read in two passes so repeated descriptions can be told apart, the other from
 * key;value records, using calculateStepFromHistogram to keep only histograms whose bin width fits
 * passo.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.ot.distribuzioni.DatiDistribuzione;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DistributionFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Legge i dati relativi alle distribuzioni, sia dal documento XML, sia da file testuali.
 */
public class LettoreDistribuzioni extends DistributionFile
{

	public LettoreDistribuzioni(MainWindowController mainWindow)
	{
		super(mainWindow);
	}


	/**
	 * Prende da doc una determinata distribuzione lineare a tratti, ricercandola per nome e ricostruendone la struttura.
	 * @param name Nome della distribuzione da leggere.
	 * @return oggetto DatiDistribuzione ricostruito, o null se non trovato.
	 */
	public DatiDistribuzione leggiDistribuzioneLineareATratti(String name)
	{
		// Without a loaded document there is nothing to search, so null is returned, the same
		// result as for a name that is not found.
		if (doc == null)
			return null;

		Node distribution = null, distributions = null;
		// Only direct children of the document are examined, so treno must be the root element for
		// a match.
		NodeList list = doc.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			Node node = list.item(i);
			if (node.getNodeName().equals("treno"))
			{
				//assegno a distributions il nodo che contiene le distribuzioni
				NodeList treno = node.getChildNodes();
				// Each distributions child overwrites the previous one, so with several the last
				// is used.
				for (int j = 0; j < treno.getLength(); j++)
				{
					Node n = treno.item(j);
					if (n.getNodeName().equals("distributions"))
						distributions = n;
				}

				//se non esiste il nodo distributions viene creato
				if (distributions == null)
				{
					// The missing container is added to doc as a side effect of this read, so the
					// lookup below finds an empty node instead of none.
					distributions = doc.createElement("distributions");
					node.appendChild(distributions);
				}
			}
		}

		//Cerco la distribuzione con name == name
		list = distributions.getChildNodes();
		// Every distribution element is checked and the last one with that name wins; an element
		// without a name attribute throws NullPointerException, which is swallowed so that element
		// is just skipped.
		for (int i = 0; i < list.getLength(); i++)
		{
			Node distr = list.item(i);
			if (distr.getNodeName().equals("distribution"))
			{
				NamedNodeMap att = distr.getAttributes();
				try
				{
					if (att.getNamedItem("name").getNodeValue().equals(name))
						distribution = distr;
				}
				catch (NullPointerException ex)
				{
				}
			}
		}

		//Se ho trovato la distribuzione con il nome corretto, ne ricostruisco i dati relativi
		if (distribution != null)
		{
			//estraggo il passo minimo utilizzato nella distribuzione
			int passo = Integer.MAX_VALUE;

			int from, to;
			double percentage;
			// The map is keyed by the rounded start of each step, so two steps starting at the
			// same rounded value overwrite each other.
			DatiDistribuzione datiDistribuzione = new DatiDistribuzione();
			list = distribution.getChildNodes();
			for (int i = 0; i < list.getLength(); i++)
			{
				Node step = list.item(i);
				if (step.getNodeName().equals("step"))
				{
					NamedNodeMap att = step.getAttributes();
					try
					{
						//ricavo per ogni intervallo la percentuale di exploit
						from = Math.round(Float.parseFloat(att.getNamedItem("from").getNodeValue()));
						// Bounds are parsed as floats and rounded to the nearest integer, e.g.
						// "2.5" gives 3 and "7.4" gives 7.
						to = Math.round(Float.parseFloat(att.getNamedItem("to").getNodeValue()));
						passo = Math.min(passo, to - from);
						percentage = Double.parseDouble(att.getNamedItem("percentage").getNodeValue());
						// Percentages are stored as integer tenths: 12.34 becomes 123.4, rounded
						// to 123. A step missing an attribute or holding a non-numeric value is
						// skipped by the catch, and since put runs last nothing is stored for it.
						datiDistribuzione.percentualiDistribuzione.put(from, (int) Math.round(percentage * 10));
					}
					catch (NullPointerException | NumberFormatException e)
					{
					}
				}
			}

			// A distribution that is found but has no valid steps still returns an empty, non-null
			// object, unlike a missing one.
			return datiDistribuzione;
		}

		return null;
	}

	/**
	 * Legge le distribuzioni di fit descritte nelle righe del file.
	 */
	protected List<Distribution> leggiDistribuzioniDaR(File file, int passo)
	{
		// Any failure to open or read the file returns the list built so far, which is still empty
		// during the first pass.
		List<Distribution> d = new ArrayList<>();

		BufferedReader bi1, bi2;

		try
		{
			// First pass: count how many usable rows share each description in column 0, so the
			// second pass can decide how to label each fit.
			bi1 = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		}
		catch (FileNotFoundException e)
		{
			return d;
		}

		String line;
		String[] data;
		Map<String, Integer> distributionsCounter = new HashMap<>();

		try
		{
			while ((line = bi1.readLine()) != null)
			{
				data = line.split(";");
				// Rows with fewer than 12 fields are ignored in both passes; this also guarantees
				// that indexes up to 11 exist in the switch below.
				if (data.length < 12)
					continue;

				String descrizione = data[0];

				if (!distributionsCounter.containsKey(descrizione))
					distributionsCounter.put(descrizione, 1);
				else
					distributionsCounter.put(descrizione, distributionsCounter.get(descrizione) + 1);
			}
		}
		catch (Exception e)
		{
			return d;
		}

		try
		{
			bi1.close();
			// The file is reopened rather than rewound, giving the second pass a fresh reader from
			// the start.
			bi2 = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		}
		catch (Exception e)
		{
			return d;
		}

		try
		{
			while ((line = bi2.readLine()) != null)
			{
				data = line.split(";");
				if (data.length < 12)
					continue;

				String descrizione = data[0];
				String dist = data[1];
				// A count above 1 adds the fit type to the label: a description A fitted once
				// becomes "A - fit", while A fitted as normal and as gamma gives "A - normal fit"
				// and "A - gamma fit".
				int counter = distributionsCounter.containsKey(descrizione) ? distributionsCounter.get(descrizione) : 0;
				double p1, p2, p3, p5, p6;
				try
				{
					// Column 1 selects the fit type and the parameters come from odd columns
					// between 3 and 11, picked differently per type; unrecognised types are
					// ignored, and a value that fails to parse drops only its own row through the
					// surrounding catch.
					switch (dist)
					{
						//l'unica informazione utile è quella sui parametri della distribuzione di fit
						case "NORMAL":
							p1 = Double.parseDouble(data[3]);
							p2 = Double.parseDouble(data[5]);
							Distribution n = new Distribution(descrizione + " - " + (counter > 1 ? "normal " : "") + "fit", true, p1, p2, 0.0, DistributionType.NORMAL);
							n.calculateHistogram(passo);
							d.add(n);
							break;
						case "WEIBULL":
							p1 = Double.parseDouble(data[3]);
							p2 = Double.parseDouble(data[5]);
							p3 = Double.parseDouble(data[7]);
							Distribution w = new Distribution(descrizione + " - " + (counter > 1 ? "weibull " : "") + "fit", false, p1, p2, p3, DistributionType.WEIBULL);
							w.calculateHistogram(passo);
							d.add(w);
							break;
						case "EXPONENTIAL":
							p5 = Double.parseDouble(data[7]);
							p6 = Double.parseDouble(data[9]);
							// Column 5 is parsed and discarded, so an exponential row whose column
							// 5 is not numeric is skipped like any other parse failure.
							Double.parseDouble(data[5]);
							Distribution e = new Distribution(descrizione + " - " + (counter > 1 ? "exponential " : "") + "fit", true, p5, p6, 0.0, DistributionType.EXPONENTIAL);
							e.calculateHistogram(passo);
							d.add(e);
							break;
						case "GAMMA":
							p1 = Double.parseDouble(data[3]);
							p2 = Double.parseDouble(data[5]);
							p3 = Double.parseDouble(data[7]);
							Distribution g = new Distribution(descrizione + " - " + (counter > 1 ? "gamma " : "") + "fit", false, p1, p2, p3, DistributionType.GAMMA);
							g.calculateHistogram(passo);
							d.add(g);
							break;
						case "LOGNORMAL":
							// For lognormal the first two constructor parameters come from columns
							// 9 and 11 and the third from column 7.
							p1 = Double.parseDouble(data[9]);
							p2 = Double.parseDouble(data[11]);
							p3 = Double.parseDouble(data[7]);
							Distribution l = new Distribution(descrizione + " - " + (counter > 1 ? "lognormal " : "") + "fit", true, p1, p2, p3, DistributionType.LOGNORMAL);
							l.calculateHistogram(passo);
							d.add(l);
							break;
						default:
							break;
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (IOException e)
		{
		}

		return d;
	}

	/**
	 * Legge tutte le distribuzioni memorizzate all'interno del file, riferite ad un dato treno.
	 */
	List<Distribution> leggiDistribuzioniDaTreno(File file, int passo)
	{
		// Records are blocks of "id;value" lines, each opened by a distr line; values accumulate
		// in the locals below until the next distr line or the end of the file turns them into a
		// Distribution.
		List<Distribution> d = new ArrayList<>();

		try (BufferedReader bi = new BufferedReader(new InputStreamReader(new FileInputStream(file))))
		{
			String name = null;
			Boolean param = null;
			DistributionType type = null;
			Boolean ptype = null;
			Double p1 = null, p2 = null, p3 = null;
			Integer startCut = null, endCut = null, tailStart = null, tailEnd = null;
			Double tailStartPct = null;
			boolean startCutToTail = false;
			Map<Integer, Integer> entries = null;
			Integer nMeasurements = null;

			String line;
			String[] data;
			String[] entry;
			try
			{
				while ((line = bi.readLine()) != null)
				{
					// The limit of 2 splits only at the first semicolon, so a line such as
					// "entry;10;5" keeps "10;5" as its value for the nested split.
					data = line.split(";", 2);
					if (data.length != 2)
						continue;

					String id = data[0];
					String value = data[1];
					switch (id)
					{
						case "distr":
							// A distr line closes the previous record only if it had a name;
							// otherwise the reset below is skipped and its values carry over into
							// the next record.
							if (name != null)
							{
								if (param)
								{
									Distribution dd = new Distribution(name, ptype, p1, p2, p3, type, startCut, endCut, tailStart, tailStartPct, tailEnd, startCutToTail);
									dd.calculateHistogram(passo);
									d.add(dd);
								}
								else
								{
									Distribution dd = new Distribution(name, entries, nMeasurements);
									// Histogram records are kept only when their smallest key gap
									// is a multiple of passo: keys 0, 10, 20 give 10, kept for
									// passo 5 but dropped for passo 3.
									if (calculateStepFromHistogram(entries) % passo == 0)
										d.add(dd);
								}

								name = null;
								type = null;
								ptype = null;
								p1 = null;
								p2 = null;
								p3 = null;
								startCut = null;
								endCut = null;
								tailStart = null;
								tailStartPct = null;
								tailEnd = null;
								startCutToTail = false;
								entries = null;
								nMeasurements = null;
							}
							// param is set by each distr line and decides at the next flush
							// whether the record is rebuilt from parameters or from its histogram
							// entries.
							param = value.equals("parametric");
							break;
						case "name":
							name = value;
							break;
						case "dtype":
							type = DistributionType.valueOf(value);
							break;
						case "ptype":
							// ptype is true only for the exact value mvt; any other value gives
							// false.
							ptype = value.equals("mvt");
							break;
						case "p1":
							p1 = Double.parseDouble(value);
							break;
						case "p2":
							p2 = Double.parseDouble(value);
							break;
						case "p3":
							p3 = Double.parseDouble(value);
							break;
						case "startCut":
							startCut = Integer.parseInt(value);
							break;
						case "endCut":
							endCut = Integer.parseInt(value);
							break;
						case "tailStart":
							tailStart = Integer.parseInt(value);
							break;
						case "tailStartPct":
							tailStartPct = Double.parseDouble(value);
							break;
						case "tailEnd":
							tailEnd = Integer.parseInt(value);
							break;
						case "startCutToTail":
							startCutToTail = Boolean.parseBoolean(value);
							break;
						case "entry":
							// Entry lines may repeat; a repeated bin key overwrites the earlier
							// count, and values without exactly two parts are skipped.
							if (entries == null)
								entries = new HashMap<>();
							entry = value.split(";");
							if (entry.length == 2)
								entries.put(Integer.parseInt(entry[0]), Integer.parseInt(entry[1]));
							break;
						case "nMeasurements":
							nMeasurements = Integer.parseInt(value);
							break;
					}
				}
			}
			catch (IOException ex)
			{
			}

			// The last record has no following "distr" line, so it is flushed here.
			if (name != null)
			{
				if (param)
				{
					Distribution dd = new Distribution(name, ptype, p1, p2, p3, type, startCut, endCut, tailStart, tailStartPct, tailEnd, startCutToTail);
					dd.calculateHistogram(passo);
					d.add(dd);
				}
				else if (calculateStepFromHistogram(entries) % passo == 0)
					d.add(new Distribution(name, entries, nMeasurements));
			}
		}
		catch (IOException e)
		{
		}

		return d;
	}

	/**
	 * Calcola il minimo passo utilizzato in un dato istogramma.
	 *
	 * @param histogram Istogramma di cui si vuol calcolare il passo.
	 * @return Passo dell'istogramma.
	 */
	private int calculateStepFromHistogram(Map<Integer, Integer> histogram)
	{
		// A missing or empty histogram, like one with a single key, yields Integer.MAX_VALUE,
		// since no gap can be measured.
		if (histogram == null || histogram.isEmpty())
			return Integer.MAX_VALUE;

		List<Integer> keys = new ArrayList<>(histogram.keySet());
		// Sorting makes neighbouring keys adjacent bins, so the smallest difference between
		// neighbours is the bin width: keys 20, 0, 5, 15 sort to 0, 5, 15, 20 and give 5.
		Collections.sort(keys);

		int step = Integer.MAX_VALUE;
		Integer lastKey = null;
		for (int key : keys)
		{
			if (lastKey == null)
			{
				lastKey = key;
				continue;
			}
			if (key - lastKey < step)
				step = (key - lastKey);

			lastKey = key;
		}

		return step;
	}

}
