/*
 * Turns tab-separated TDEF lines into typed entry objects. parse picks an inner EntryTDEF subclass
 * from the first three letters of the line, runs its parse, and returns the entry only if that
 * succeeds, otherwise null. The constructor builds the lookups the entries use from
 * InterfacciaOrario for one code type: location and category descriptions to IDs, and edges
 * grouped by origin. Entries share state through the factory: PIF sets the file's first and last
 * day, BID sets the current train number and its day pattern, and THD reads all of these, so a PIF
 * line must come before BID lines and a BID line before its THD lines. Warnings go to the list
 * passed to the latest parse call.
 */
package com.cymelia.importazioni.JBV;

import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * A factory to parse TDEF file entries
 */
public class EntryTDEFFactory {

	/**
	 * Sorted set of the distinct non-empty values found in field 11 of TSP lines; it fills up
	 * across calls and is never cleared here.
	 */
	public TreeSet<String> setTSP12 = new TreeSet<>();
	String[] split;
	InterfacciaOrario interfacciaOrario;
	// Map from location description to location ID
	Map<String, Integer> mapDescrLocalita;
	Map<String, Integer> mapDescrClassificaTreno;
	List<String> avvisi;
	/**
	 * Static and shared by every factory; PIF applies it to the first 10 characters of its date
	 * fields, so only a dash-separated day-month-year prefix is read.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	private static TimeFormatter timeFormat = new TimeFormatter("HH:mm:ss");
	
	/**
	 * Origin location ID mapped to the edges that leave it, built once in aggiornaMappe so TMV can
	 * look up an edge by its two ends without scanning the whole network.
	 */
	Map<Integer, Set<DatiArco>> mapOrigineArchi;
	IDatiTipoCodice tipoCodice;
	ElencoDescrizioni datiGestori;
	TrenoBase trenoBase;

	/**
	 * Day offsets from the scenario start, null until a PIF line is parsed. BID and THD compute
	 * the pattern length as ultima - prima + 1; while these are null the unboxing throws, and
	 * safeParse turns that into a failed entry.
	 */
	protected Integer primaGiornataFile = null;
	protected Integer ultimaGiornataFile = null;

	/**
	 * Number of the train from the last BID line, or null when that BID was a duplicate or had a
	 * pattern of the wrong length; THD puts it into its warnings.
	 */
	String numero = null;
	/**
	 * One flag per file day from the last BID line; THD compares its own days against it index by
	 * index.
	 */
	boolean[] periodicitaTreno;
	ResourceBundle testi;
	private final Map<String, String> mapLookupClassifica;

	/**
	 * The bundle's VersioneProgramma must equal TrenoMain.versioneProgramma, otherwise the process
	 * exits, as it also does when the bundle is missing. mapLookupClassifica is assigned before
	 * aggiornaMappe because aggiornaMappe reads it.
	 */
	protected EntryTDEFFactory(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice,
			Map<String, String> mapLookupClassifica) {
		this.trenoBase = trenoBase;
		this.interfacciaOrario = interfacciaOrario;
		this.tipoCodice = tipoCodice;
		try {
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		this.mapLookupClassifica = mapLookupClassifica;
		aggiornaMappe();
	}
	
	/**
	 * Rebuilds every lookup from the current timetable; each map is replaced rather than updated,
	 * so repeated calls leave no stale entries.
	 */
	private void aggiornaMappe() {
		mapOrigineArchi = new HashMap<Integer, Set<DatiArco>>();
		for (DatiArco arco : interfacciaOrario.getRete().getArchi().values()) {
			if (!mapOrigineArchi.containsKey(arco.idLocalitaProvenienza))
				mapOrigineArchi.put(arco.idLocalitaProvenienza, new HashSet<>());
			mapOrigineArchi.get(arco.idLocalitaProvenienza).add(arco);
		}
		
		mapDescrLocalita = interfacciaOrario.getRete().getMappaDescrizioniLocalita(tipoCodice.getID());
		datiGestori = interfacciaOrario.getAnagrafica().getGestori();
		mapDescrClassificaTreno = new HashMap<String, Integer>();
		
		
		
		// Without a lookup map, file class names must equal a category description exactly. With
		// one, every key whose value equals a category description maps to that category's ID, so
		// several file names can share a category: with lookup {"R" to "Regional"} and category
		// "Regional" of ID 5, "R" maps to 5.
		if (mapLookupClassifica == null) {
			for (IDatiCategoriaTreno catTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
					if (catTreno.getDescrizione(tipoCodice) != null)
						mapDescrClassificaTreno.put(catTreno.getDescrizione(tipoCodice), catTreno.getID());
			}
		} else {
			for (IDatiCategoriaTreno catTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
				if (catTreno.getDescrizione(tipoCodice) != null) {
					String desc = catTreno.getDescrizione(tipoCodice);
					for (Map.Entry<String, String> coppia : mapLookupClassifica.entrySet()) {
						if (coppia.getValue().equals(desc))
							mapDescrClassificaTreno.put(coppia.getKey(), catTreno.getID());
					}
				}
			}
		}
	}
	
	/**
	 * Any failure of the formatter, including a malformed string, gives null instead of an
	 * exception, so callers treat an unreadable time like a missing one.
	 */
	static Integer parsaOra(String ora) {
		try {
			return timeFormat.parseSecondOfDay(ora);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Every exception becomes false with a printed stack trace: a line with too few fields (array
	 * index out of range) or a lookup that fails is dropped rather than stopping the import.
	 */
	private static boolean safeParse(EntryTDEF entry) {
		try {
			return entry.parse();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns a type of EntryTDEF defined by the first three characters of the line
	 */
	public EntryTDEF parse(String inputLine, List<String> avvisi) {
		// Stored in a field so the entry objects can append warnings to the caller's list during
		// the parse below.
		this.avvisi = avvisi;
		if (inputLine == null || inputLine.trim().length() < 3)
			return null;
		EntryTDEF entry = null;
		// Splitting with limit -1 keeps trailing empty fields, so fixed positions such as field 12
		// exist even when the last columns of a line are blank.
		String[] split = inputLine.split("\t", -1); // Keep also the empty
													// strings
		EntryTDEF result = null;
		// The prefix is matched case-insensitively; an unknown prefix leaves result null, and the
		// method returns null just as for an entry whose parse failed.
		switch (inputLine.substring(0, 3).toUpperCase()) {
		case ("PIF"):
			result = new PIF(this, split);
			break;
		case ("BID"):
			result = new BID(this, split);
			break;
		case ("THD"):
			result = new THD(this, split);
			break;
		case ("TDT"):
			result = new TDT(this, split);
			break;
		case ("TSP"):
			result = new TSP(this, split);
			break;
		case ("TMV"):
			result = new TMV(this, split);
			break;
		case ("NTE"):
			result = new NTE(this, split);
			break;
		case ("TAS"):
			result = new TAS(this, split);
			break;
		};
		boolean validEntry = result != null && safeParse(result);

		if (validEntry)
			entry = result;

		return entry;
	}

	public List<String> getAvvisi() {
		return avvisi;
	}

	static class EntryTDEFFactoryClosure {
		
	}
	
	/**
	 * Inner, not static, so every subclass reads and writes the factory's fields (maps, day range,
	 * current train) directly; the base field refers to the same factory.
	 */
	public abstract class EntryTDEF {
		EntryTDEFFactory base;
		/**
		 * Fields of the line, split on tabs
		 */
		String[] split;
		abstract boolean parse() throws ParseException;

		public EntryTDEF() {
		}		
	}

	/**
	 * Defines general data of train
	 */
	public class BID extends EntryTDEF {

		protected String numeroTreno = null;

		BID(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		@Override
		boolean parse() {
			// A duplicate number still yields a valid entry and a day pattern; only numero is
			// cleared and a warning added.
			numero = split[1].trim();
			numeroTreno = numero;
			if (interfacciaOrario.getTreni().trovaTreno(numero) != null) {
				avvisi.add(MessageFormat.format(testi.getString("ImportaOrarioTDefJBV.trenoDuplicato"), numero));
				numero = null;
			}
			if (split.length >= 3) {
				String periodicita = split[2].trim();
				// Example: with primaGiornataFile 3 and ultimaGiornataFile 9 the pattern must have
				// 7 characters; any other length gives a warning and clears numero, but the
				// pattern is still built from the string as given.
				if (periodicita.length() != ultimaGiornataFile - primaGiornataFile + 1) {		
					avvisi.add(MessageFormat.format(testi.getString("ImportaOrarioTDefJBV.lunghezzaPeriodicitaErrata"), numero));
					numero = null;
				}
				periodicitaTreno = new boolean[periodicita.length()];
				for (int i = 0; i < periodicita.length(); i++) {
					// Only an exact 'Y' marks a running day; any other character, lower-case 'y'
					// included, counts as not running.
					periodicitaTreno[i] = (periodicita.charAt(i) == 'Y' ? true : false);
				}
			} else {
				// Without a pattern field the train runs on every day of the file's range.
				periodicitaTreno = new boolean[ultimaGiornataFile - primaGiornataFile + 1];
				for (int i = 0; i < ultimaGiornataFile - primaGiornataFile + 1; i++) {
					periodicitaTreno[i] = true;
				}

			}
			return true;
		}
	}

	public class NTE extends EntryTDEF {

		NTE(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		@Override
		boolean parse() {
			return true;
		}

	}

	public class PIF extends EntryTDEF {

		PIF(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		@Override
		boolean parse() throws ParseException {

			Date primaGiornataFileData;

			// Fields 4 and 5 hold the file's first and last dates; each becomes a day offset from
			// the scenario start and can be negative if it falls before that start.
			primaGiornataFileData = dateFormat.parse(split[4].trim().substring(0, 10));
			primaGiornataFile = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, primaGiornataFileData);
			Date ultimaGiornataFileData = dateFormat.parse(split[5].trim().substring(0, 10));
			ultimaGiornataFile = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, ultimaGiornataFileData);

			return true;
		}

	}

	public class TAS extends EntryTDEF {

		TAS(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		public Integer idLocalita;
		public TrenoRiferimento idTreno1;
		public TrenoRiferimento idTreno2;

		@Override
		boolean parse() {
			// Only associations of type "MT" are resolved; every other type is accepted without
			// any lookup. An MT line is valid only when both trains (fields 2 and 7) and the
			// location (field 3) are found.
			if (split[4].trim().equalsIgnoreCase("MT")) {
				String numTreno = split[2].trim();
				String numTrenoAssociato = split[7].trim();
				String localitaAssociazione = split[3].trim();
				idTreno1 = base.interfacciaOrario.getTreni().trovaTreno(numTreno);
				idTreno2 = base.interfacciaOrario.getTreni().trovaTreno(numTrenoAssociato);

				idLocalita = base.mapDescrLocalita.get(localitaAssociazione);

				return idTreno1 != null && idTreno2 != null && idLocalita != null;
			}

			return true;
		}

	}

	public class TDT extends EntryTDEF {

		TDT(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		@Override
		boolean parse() {
			return true;
		}

	}

	public class THD extends EntryTDEF {

		THD(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		boolean[] cancellazioni = null;
		boolean[] periodicita = null;
		Integer idGestore = null;
		Integer idClassifica = null;
		boolean isPrincipale;
		boolean isCancellazione = false;

		@Override
		boolean parse() {
			// "CA" in field 10 marks a cancellation; field 5 then gives one flag per file day, and
			// a string shorter than the day range throws, which safeParse reports as failure.
			if (split[10].trim().equals("CA")) {
				isCancellazione = true;
				cancellazioni = new boolean[ultimaGiornataFile - primaGiornataFile + 1];

				String cancellazStr = split[5].trim();
				for (int i = 0; i < cancellazioni.length; i++) {
					cancellazioni[i] = (cancellazStr.charAt(i) == 'Y' ? true : false);
				}

			} else {

				String codiceGestore = split[2].trim();
				idGestore = datiGestori.findByCodiceDescrizione(tipoCodice, codiceGestore).getID();
				
				
				periodicita = new boolean[ultimaGiornataFile - primaGiornataFile + 1];
				// isPrincipale stays true only when every day this line runs is also a running day
				// of the last BID pattern; for example BID "YYN" with this line "NNY" gives false.
				isPrincipale = true;
				String perStr = split[5].trim();
				for (int i = 0; i < periodicita.length; i++) {
					periodicita[i] = (perStr.charAt(i) == 'Y' ? true : false);
					if (periodicita[i] == true && periodicitaTreno[i] == false)
						isPrincipale = false;
				}

				// The class in field 12 must resolve through mapDescrClassificaTreno; if not, a
				// warning names the class (or a placeholder text when it is empty) and the train,
				// and the line is rejected.
				if (!mapDescrClassificaTreno.containsKey(split[12].trim())) {
					String nomeClasse = split[12].trim();
					if (nomeClasse.isEmpty())
						nomeClasse = testi.getString("ImportaOrarioTDefJBV.nomeVuoto");
					avvisi.add(MessageFormat.format(testi.getString("ImportaOrarioTDefJBV.categoriaNonTrovata"), nomeClasse, numero));
					return false;
				}
				
				idClassifica = mapDescrClassificaTreno.get(split[12].trim());
			}
			return true;
		}

	}

	public class TMV extends EntryTDEF {

		
		TMV(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		Integer oraIngressoArco = null;
		Integer oraUscitaArco = null;

		Integer idArco = null;

		Integer idLocalitaDa = null;
		Integer idLocalitaA = null;
		int passaggio;

		@Override
		boolean parse() {

			// Both ends must resolve to location IDs before anything else is read; the pass number
			// in field 2 goes through Integer.parseInt, and a non-numeric value ends in safeParse
			// as a failed entry.
			idLocalitaDa = base.mapDescrLocalita.getOrDefault(split[3].trim(), null);
			if (idLocalitaDa == null)
				return false;
			idLocalitaA = base.mapDescrLocalita.getOrDefault(split[4].trim(), null);
			if (idLocalitaA == null)
				return false;
			
			passaggio = Integer.parseInt(split[2].trim());
			String oraIngressoArcoStr = split[6].trim();
			if (!oraIngressoArcoStr.isEmpty())
				oraIngressoArco = EntryTDEFFactory.parsaOra(oraIngressoArcoStr);
			String oraUscitaArcoStr = split[7].trim();
			if (!oraUscitaArcoStr.isEmpty())
				oraUscitaArco = EntryTDEFFactory.parsaOra(oraUscitaArcoStr);			
			
			// Scans the edges leaving the origin for one whose destination matches; if more than
			// one matches, the last one seen wins.
			for (DatiArco arco : base.mapOrigineArchi.getOrDefault(idLocalitaDa, new HashSet<DatiArco>())) {
				if (arco.idLocalitaDestinazione == idLocalitaA) {
					idArco = arco.idArco;
				}
			}
			
			if (idArco == null)
				getAvvisi().add("Warning: edge from " + split[3].trim() + " to " + split[4].trim() + " not found");
			// Valid only with a known edge and both times; a missing edge also leaves a warning,
			// while a missing time fails silently.
			return idArco != null && oraIngressoArco != null && oraUscitaArco != null;
		}

	}

	public class TSP extends EntryTDEF {

		Integer idLocalita = null;
		int progressiva;
		Integer oraArrivo = null;
		Integer oraPartenza = null;
		Integer idBinarioPiazzamento = null;

		TSP(EntryTDEFFactory base, String[] split) {
			super();
			this.base = base;
			this.split = split;
		}

		@Override
		boolean parse() {


			// Field 11 is collected even when the location is unknown; such a line gets a warning
			// and is rejected by the final check.
			idLocalita = base.mapDescrLocalita.get(split[3].trim());
			if (!split[11].trim().isEmpty()) {
				setTSP12.add(split[11].trim());
			}
			if (idLocalita == null) {
				avvisi.add(MessageFormat.format(testi.getString("ImportaOrarioTDefJBV.localitaNonTrovata"), split[3].trim()));
			} else {
				progressiva = Integer.parseInt(split[2].trim());
				String oraArrivoStr = split[4].trim();
				if (!oraArrivoStr.isEmpty()) {
					oraArrivo = EntryTDEFFactory.parsaOra(oraArrivoStr);
				}
				String oraPartenzaStr = split[5].trim();					
				if (!oraPartenzaStr.isEmpty()) {
					oraPartenza = EntryTDEFFactory.parsaOra(oraPartenzaStr);
				}	
				
				String binario = split[6].trim();
				if (!binario.isEmpty()) {
					// The platform is found by its description for this code type among the
					// location's platforms, the last match winning; an unknown platform adds a
					// warning but does not reject the line.
					Map<Integer, DatiBinario> mappaBinari = interfacciaOrario.getRete().getBinari(idLocalita);
					Integer idBinario = null;
					if (mappaBinari != null) {
						for (DatiBinario binarioEsistente : mappaBinari.values()) {
							String descrizioneBinario = binarioEsistente.getDescrizione(tipoCodice);
							if (descrizioneBinario != null && descrizioneBinario.equals(binario))
								idBinario = binarioEsistente.idBinario;
						}
					}
					if (idBinario != null) {
						idBinarioPiazzamento = idBinario;
					} else {
						avvisi.add(MessageFormat.format(testi.getString("ImportaOrarioTDefJBV.binarioNonTrovato"), binario, split[3].trim()));
					}
				}
				
				if (!split[7].trim().isEmpty())
					System.out.println("Exists?");
				if (!split[8].trim().isEmpty())
					System.out.println("Exists?");
			}
			
			if (!split[11].trim().isEmpty()) {
			}
			// A stop is valid once its location is known and at least one of arrival or departure
			// was read.
			return idLocalita != null && (oraArrivo != null || oraPartenza != null);
		}

	}

}
