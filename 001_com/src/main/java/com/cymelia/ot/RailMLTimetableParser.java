/*
 * Reads railML 2.x timetable files with a SAX handler and writes their trains into a .circolato
 * file through InterfacciaFile. Each parse call first lets the inner Lettore collect locations,
 * categories, period start dates and trainParts. Then, if asked, it writes the planned route of
 * each new train number, and afterwards the delays of its "actual" times. Planned routes stay in
 * orari across calls, so a file read with leggiOrario must come before the files whose actual
 * times refer to it. chiudiFile saves the result once all files are read.
 */
package com.cymelia.ot;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.interfacciaFile.IDTrenoFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.TrenoTeoricoPercorso;
import com.cymelia.format.TimeFormatter;
import com.cymelia.railml.model2.Scope;
import com.cymelia.railml.model2.Sheet2;
import com.cymelia.railml.model2.TrainPart;
import com.cymelia.railml.model2.Validator;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Legge file railML 2.x (trainParts con orari "scheduled"/"published" e "actual") e scrive un file
 * .circolato: l'orario teorico dal primo file, i ritardi (reale meno teorico, in secondi) da ogni
 * file, sulla giornata del periodo di circolazione del trainPart.
 */
public class RailMLTimetableParser {

	/**
	 * Seconds per day, used to split absolute seconds into a day index and a time of day.
	 */
	private static final int DAY_TO_SECONDS = 86400;

	private final MainWindowController trenoBase;
	private final IDatiTipoCodice tipoCodice;
	private final InterfacciaFile interfacciaFile;
	/** categoria data ai treni la cui categoria railML non e' nello scenario; <= 0 se non ce n'e' */
	protected int classificaDefault;

	/**
	 * Keyed by code type because Validator.resolve receives the whole map together with
	 * tipoCodice; only the constructor's type is filled in.
	 */
	private final Map<IDatiTipoCodice, Map<String, Integer>> localitaPerDescrizione = new HashMap<>();
	/**
	 * Maps a trimmed, lowercased category description to its category ID; a later category with
	 * the same description replaces an earlier one.
	 */
	private final Map<String, Integer> categoriePerDescrizione = new HashMap<>();
	/** percorso teorico di ogni treno scritto, per numero */
	private final Map<String, LinkedList<TrenoTeoricoPercorso>> orari = new HashMap<>();
	/** giornata -> treni con dati reali */
	private final Map<Integer, Integer> giornate = new TreeMap<>();
	/**
	 * Number of parse calls so far; giornata falls back to fileLetti - 1, the zero-based index of
	 * the file being read.
	 */
	private int fileLetti = 0;
	/**
	 * Volatile so a thread polling hasFinished sees each change; it is true before any parse and
	 * again after each parse ends, even on failure.
	 */
	private volatile boolean finito = true;

	public RailMLTimetableParser(MainWindowController trenoBase, DBConnector con, InterfacciaOrario interfacciaOrario,
			File fileCircolato, IDatiTipoCodice tipoCodice) {
		this.trenoBase = trenoBase;
		this.tipoCodice = tipoCodice;
		this.interfacciaFile = new InterfacciaFile(fileCircolato, interfacciaOrario, false);

		// With no default category, classificaDefault stays 0, which the field comment treats as
		// "none".
		IDatiCategoriaTreno def = interfacciaOrario.getTables().getCategorieTreno().getDefaultCategory();
		classificaDefault = def == null ? 0 : def.getID();
		// A category without a description for this code type cannot be matched by name and is
		// skipped.
		for (IDatiCategoriaTreno c : interfacciaOrario.getTables().getCategorieTreno().getAll()) {
			String desc = c.getDescrizione(tipoCodice);
			if (desc != null)
				categoriePerDescrizione.put(desc.trim().toLowerCase(), c.getID());
		}
		Map<String, Integer> loc = new HashMap<>();
		// Localities use the same keying: the description for tipoCodice, trimmed and lowercased,
		// maps to the locality ID.
		for (Integer idLocalita : interfacciaOrario.getNetwork().getLocalities().keySet()) {
			String desc = interfacciaOrario.getNetwork().getLocalityName(idLocalita, tipoCodice.getID());
			if (desc != null)
				loc.put(desc.trim().toLowerCase(), idLocalita);
		}
		localitaPerDescrizione.put(tipoCodice, loc);
	}

	public boolean hasFinished() {
		return finito;
	}

	/**
	 * Un orario separato in formato testo non e' gestito: non viene letto nulla e l'orario teorico
	 * si prende dal primo file railML.
	 */
	public boolean parseTesto(String fileName) {
		// Always reports failure without reading the file.
		Logger.getLogger("mainLogger").log(Level.WARNING, "Orario testuale non gestito: {0}", fileName);
		return false;
	}

	/**
	 * @param leggiOrario	scrive i treni teorici (orari "scheduled", o "published") del file
	 * @param leggiCircolato	scrive i ritardi degli orari "actual" dei treni gia' scritti
	 */
	public void parse(String fileName, boolean leggiOrario, boolean leggiCircolato) {
		// Set here and reset in finally, so hasFinished is false only while this call runs.
		finito = false;
		// Counted before reading, so during the first file giornata's fallback gives day 0.
		fileLetti++;
		try {
			Lettore lettore = new Lettore();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and external DTD loading are switched off, so only the given file
			// is read.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new File(fileName), lettore);

			// Trains are written only after the whole document is parsed, because writing uses
			// maps filled across the document. Planned routes are written before actual times, so
			// one file can supply both.
			if (leggiOrario)
				for (TrainPart tp : lettore.trainParts)
					scriviTreno(tp, lettore);
			if (leggiCircolato)
				for (TrainPart tp : lettore.trainParts)
					scriviCircolato(tp, lettore);
		} catch (Exception e) {
			// Any failure is logged with the file name. A SAX failure leaves nothing written from
			// this file; a later failure keeps the trains already written.
			Logger.getLogger("mainLogger").log(Level.SEVERE, fileName, e);
		} finally {
			finito = true;
		}
	}

	/**
	 * Saves everything added so far; call it after the last parse.
	 */
	public void chiudiFile() {
		interfacciaFile.salvaFile();
	}

	/**
	 * Prints one line per day in ascending order (TreeMap), tab separated: the day index, the date
	 * that many days after the scenario start, and the number of trains with actual data on that
	 * day.
	 */
	public void printGiornate(PrintWriter pw) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		for (Map.Entry<Integer, Integer> g : giornate.entrySet())
			pw.println(g.getKey() + "\t" + sdf.format(DateUtils2.addDays(trenoBase.scenario.dataInizio, g.getKey()))
					+ "\t" + g.getValue());
	}

	/**
	 * The names are tried in the given order over all scopes, so a "scheduled" scope wins over a
	 * "published" one wherever it sits; returns null when none matches.
	 */
	private Scope getScope(Sheet2 s, String... nomi) {
		for (String nome : nomi)
			for (Scope o : s.scopes)
				if (nome.equals(o.getScope()))
					return o;
		return null;
	}

	private void scriviTreno(TrainPart tp, Lettore lettore) {
		// A train number already written, from this or an earlier file, keeps its first route, and
		// the later trainPart is ignored.
		String numero = tp.trainNumber == null ? null : tp.trainNumber.trim();
		if (numero == null || orari.containsKey(numero))
			return;
		LinkedList<TrenoTeoricoPercorso> percorso = new LinkedList<>();
		for (Sheet2 s : tp.stops) {
			// A stop without a planned time, or with an ocpRef not resolved to a locality, is
			// dropped, and passaggio numbers only the kept stops: 1, 2, 3...
			Scope o = getScope(s, "scheduled", "published");
			Integer idLocalita = lettore.localita(s.title);
			if (o == null || o.getStart() == null || idLocalita == null)
				continue;
			TrenoTeoricoPercorso p = new TrenoTeoricoPercorso();
			p.passaggio = percorso.size() + 1;
			p.idLocalita = idLocalita;
			// A "pass" ocpType becomes a transit; anything else, including a missing type, becomes
			// a stop, until the two ends are overwritten below.
			p.tipoPassaggio = "pass".equals(s.subtitle) ? TipoPassaggio.TRANSITO : TipoPassaggio.FERMATA;
			// Times are treated as seconds counted from the first day: a start of 90000 gives day
			// 1 (90000/86400) and time 3600 (01:00:00).
			p.giornataArrivo = o.getStart() / DAY_TO_SECONDS;
			p.oraArrivo = o.getStart() % DAY_TO_SECONDS;
			p.giornataPartenza = o.getEnd() / DAY_TO_SECONDS;
			p.oraPartenza = o.getEnd() % DAY_TO_SECONDS;
			percorso.add(p);
		}
		// A route needs at least two kept stops; otherwise the train is not written, and its
		// actual times are ignored later too.
		if (percorso.size() < 2)
			return;
		// The first and last kept stops become departure and arrival whatever their ocpType.
		percorso.getFirst().tipoPassaggio = TipoPassaggio.PARTENZA;
		percorso.getLast().tipoPassaggio = TipoPassaggio.ARRIVO;

		DatiTrenoSingolo treno = new DatiTrenoSingolo();
		DatiCambioNumero cambio = new DatiCambioNumero();
		cambio.numero = numero;
		// A single number covers the whole train, valid from the first passage.
		cambio.daPassaggio = 1;
		treno.cambiNumero.add(cambio);
		Integer idCategoria = null;
		// categoryRef points to a railML category ID, whose name is then matched against the
		// scenario descriptions; any miss falls back to classificaDefault.
		String categoria = tp.categoryRef == null ? null : lettore.categorie.get(tp.categoryRef.trim());
		if (categoria != null)
			idCategoria = categoriePerDescrizione.get(categoria.trim().toLowerCase());
		treno.idCategoria = idCategoria != null ? idCategoria : classificaDefault;
		// Only trains accepted by aggiungiTreno go into orari, so the actual times of rejected
		// trains are skipped.
		if (interfacciaFile.aggiungiTreno(treno, tp.formation.formationRef, percorso))
			orari.put(numero, percorso);
	}

	private void scriviCircolato(TrainPart tp, Lettore lettore) {
		LinkedList<TrenoTeoricoPercorso> percorso = tp.trainNumber == null ? null : orari.get(tp.trainNumber.trim());
		if (percorso == null)
			return;
		// All passages of this trainPart go on the day of its period start date.
		int giorno = lettore.giornata(tp);
		IDTrenoFile idTreno = percorso.getFirst().idTreno;
		int indice = 0;
		boolean scritto = false;
		for (Sheet2 s : tp.stops) {
			Scope o = getScope(s, "actual");
			Integer idLocalita = lettore.localita(s.title);
			if (o == null || o.getStart() == null || idLocalita == null)
				continue;
			// i passaggi si cercano in avanti, cosi' una localita' percorsa due volte resta al suo posto
			int i = indice;
			while (i < percorso.size() && percorso.get(i).idLocalita != idLocalita)
				i++;
			// An actual stop whose locality is not found after the last match is skipped without
			// moving the search start.
			if (i == percorso.size())
				continue;
			TrenoTeoricoPercorso p = percorso.get(i);
			// The next search starts after the match: for planned A, B, A, an actual A then A map
			// to passages 1 and 3.
			indice = i + 1;
			// The arrival delay is the actual start minus the planned day*86400 plus time; actual
			// 3720 against planned day 0 and time 3600 gives 120 seconds.
			interfacciaFile.aggiungiOccorrenzaCircolato(idTreno, giorno, p.passaggio, true,
					differenza(o.getStart() - p.giornataArrivo * DAY_TO_SECONDS - p.oraArrivo));
			interfacciaFile.aggiungiOccorrenzaCircolato(idTreno, giorno, p.passaggio, false,
					differenza(o.getEnd() - p.giornataPartenza * DAY_TO_SECONDS - p.oraPartenza));
			scritto = true;
		}
		// A day is counted once per trainPart with at least one written time, so giornate counts
		// trains, not passages.
		if (scritto)
			giornate.merge(giorno, 1, Integer::sum);
	}

	/** ritardo riportato entro mezza giornata, come per il circolato letto da file */
	private static int differenza(int delta) {
		// Brings delta into -43200..43200 by whole days, so a time given on the wrong day still
		// reads as a small delay: 86000 becomes -400, and -50000 becomes 36400.
		while (delta > DAY_TO_SECONDS / 2)
			delta -= DAY_TO_SECONDS;
		while (delta < -DAY_TO_SECONDS / 2)
			delta += DAY_TO_SECONDS;
		return delta;
	}

	/**
	 * Raccoglie di un file railML 2.x le localita' (ocp), le categorie, le date di inizio dei
	 * periodi e i trainPart con i loro ocpTT e orari, nei modelli di com.cymelia.railml.model2.
	 */
	private class Lettore extends DefaultHandler {
		/**
		 * Dot-joined chain of open element names, such as ".railml.timetable" inside timetable;
		 * the cases below match only these exact chains, so elements anywhere else are ignored.
		 */
		private String path = "";
		final List<TrainPart> trainParts = new LinkedList<>();
		final Map<String, Validator> ocp = new HashMap<>();
		final Map<String, String> categorie = new HashMap<>();
		/**
		 * Maps a period id to its startDate text; timetable and operating periods share this map,
		 * so equal ids overwrite each other.
		 */
		final Map<String, String> inizioPeriodi = new HashMap<>();
		private final TimeFormatter timeFormat = new TimeFormatter("H:m:s");
		private TrainPart trainPart;
		private Sheet2 ocpTT;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Uses qName, so a namespace-prefixed element name matches no case.
			path += "." + qName;
			switch (path) {
				case ".railml.infrastructure.operationControlPoints.ocp": {
					Validator v = new Validator();
					v.code = attributes.getValue("id");
					String nome = attributes.getValue("name");
					// "code" is preferred over "abbrevation", and the name falls back to the code;
					// an ocp without an id, or with neither name nor code, is skipped.
					String codice = attributes.getValue("code") != null ? attributes.getValue("code")
							: attributes.getValue("abbrevation");
					if (v.code != null && (nome != null || codice != null)) {
						v.resolve(nome != null ? nome : codice, codice, localitaPerDescrizione, tipoCodice, tipoCodice);
						ocp.put(v.code.trim(), v);
					}
					break;
				}
				case ".railml.timetable.categories.category":
					if (attributes.getValue("id") != null && attributes.getValue("name") != null)
						categorie.put(attributes.getValue("id").trim(), attributes.getValue("name"));
					break;
				case ".railml.timetable.timetablePeriods.timetablePeriod":
				case ".railml.timetable.operatingPeriods.operatingPeriod":
					if (attributes.getValue("id") != null && attributes.getValue("startDate") != null)
						inizioPeriodi.put(attributes.getValue("id").trim(), attributes.getValue("startDate"));
					break;
				// The child cases below fill this trainPart, the one most recently opened.
				case ".railml.timetable.trainParts.trainPart":
					trainPart = new TrainPart();
					trainPart.id = attributes.getValue("id");
					trainPart.trainNumber = attributes.getValue("trainNumber");
					trainPart.timetablePeriodRef = attributes.getValue("timetablePeriodRef");
					trainPart.categoryRef = attributes.getValue("categoryRef");
					trainParts.add(trainPart);
					break;
				case ".railml.timetable.trainParts.trainPart.operatingPeriodRef":
					trainPart.operatingPeriod.ref = attributes.getValue("ref");
					break;
				case ".railml.timetable.trainParts.trainPart.formationTT":
					trainPart.formation.formationRef = attributes.getValue("formationRef");
					break;
				case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT":
					ocpTT = new Sheet2();
					ocpTT.title = attributes.getValue("ocpRef");
					ocpTT.subtitle = attributes.getValue("ocpType");
					// addLast keeps stops in document order, which the route numbering and the
					// forward search depend on.
					trainPart.stops.addLast(ocpTT);
					break;
				case ".railml.timetable.trainParts.trainPart.ocpsTT.ocpTT.times": {
					Scope scope = new Scope(timeFormat);
					scope.setScope(attributes.getValue("scope"));
					scope.setStart(attributes.getValue("arrival"));
					scope.setEnd(attributes.getValue("departure"));
					// A missing or non-numeric day attribute is ignored, and the scope keeps its
					// default offset.
					try {
						scope.setStartDayOffset(Integer.parseInt(attributes.getValue("arrivalDay")));
					} catch (Exception ex) {
					}
					try {
						scope.setEndDayOffset(Integer.parseInt(attributes.getValue("departureDay")));
					} catch (Exception ex) {
					}
					ocpTT.scopes.add(scope);
					break;
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Drops the last ".name", undoing the append made in startElement.
			path = path.substring(0, path.lastIndexOf('.'));
		}

		/**
		 * Returns null for a null or unknown ocpRef; otherwise returns the value of the ocp's
		 * resolved Validator.
		 */
		Integer localita(String ocpRef) {
			Validator v = ocpRef == null ? null : ocp.get(ocpRef.trim());
			return v == null ? null : v.getValue();
		}

		/**
		 * Giornata dello scenario della data d'inizio del periodo di circolazione del trainPart (o
		 * del suo periodo d'orario); senza data, il numero d'ordine del file letto.
		 */
		int giornata(TrainPart tp) {
			String data = null;
			// The operating period is tried first, then the timetable period.
			if (tp.operatingPeriod.ref != null)
				data = inizioPeriodi.get(tp.operatingPeriod.ref.trim());
			if (data == null && tp.timetablePeriodRef != null)
				data = inizioPeriodi.get(tp.timetablePeriodRef.trim());
			if (data != null)
				try {
					// A date three days after the scenario start gives 3; an unparsable date falls
					// through to the file index.
					Date d = new SimpleDateFormat("yyyy-M-d").parse(data);
					return DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
				} catch (Exception e) {
				}
			return fileLetti - 1;
		}
	}
}
