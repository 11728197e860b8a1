/*
 * Reads a binary timetable stream into in-memory maps and answers schedule and per-day deviation
 * queries from them. parseBinaryTrenoMicroDataV4 resolves the stream's station, track and line-arc
 * UUIDs against the network held by interfacciaOrario, then reads each train's passages and
 * per-day rows into teorico, mapNumeriTreni, corrispondenzeTreniFileDB, circolato, binariCircolato
 * and archiCircolato. Every query method reads these shared maps, so they return empty or null
 * results until parsing has run. Several read paths also fill missing arrival times in place.
 * Writing, loading through caricaFile and adding trains or occurrences always throw
 * IllegalStateException.
 */
package com.cymelia.fondamentali.interfacciaFile;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.GlobPatterns;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.graforete.DatiCircolatoPassaggio;
import com.cymelia.orarioGrafico.ElementoPercorsoArcoRelativo;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.xml.sax.helpers.DefaultHandler;

public class InterfacciaFileBV4 implements InterfacciaFileInterface {

	/**
	 * Seconds in one day, used to split absolute second counts into a day index and a time of day,
	 * e.g. 90000 gives day 1 and 3600.
	 */
	protected static final int DAY_TO_SECONDS = 86400;
	/**
	 * Fallback colour returned by getColoreTreno whenever the chosen mode yields no colour of its
	 * own.
	 */
	private static final Color COLORE_TRENI_DEFAULT = Color.BLACK;

	/**
	 * Only read by getFileName; parsing takes its data from the stream handed to it, not from this
	 * file.
	 */
	private final File file;

	public String getFileName() {
		return file.getName();
	}

	/**
	 * Supplies the network (stations, tracks, arcs), the registry of categories, code types and
	 * operators, and the train database; consulted both while parsing and for colour lookups.
	 */
	final InterfacciaOrario interfacciaOrario;

	/**
	 * Keyed by (file train id, 1-based passage, arrival flag); each value maps a day of occurrence
	 * to the difference in seconds between the time recorded for that day and the scheduled time.
	 * Filled only by the parser.
	 */
	Map<OccorrenzaCircolato, Map<Integer, Integer>> circolato;

	/** Dato grezzo - binari */
	Map<OccorrenzaCircolato, Map<Integer, Integer>> binariCircolato;

	/** Dato grezzo - archi (uscita) */
	Map<OccorrenzaCircolato, Map<Integer, Integer>> archiCircolato;

	/**
	 * File train id to the database train with the same bare number; trains with no match have no
	 * entry here.
	 */
	Map<IDTrenoFile, TrenoRiferimento> corrispondenzeTreniFileDB;

	/**
	 * Schedule of each file train, keyed by an id built from the train's index in the stream; each
	 * percorso list keeps passages in stream order.
	 */
	Map<IDTrenoFile, TrenoTeorico> teorico;
	/**
	 * Suffixed train number to file id; when two trains in the stream share a suffixed number, the
	 * later put replaces the earlier here, while teorico keeps both.
	 */
	Map<String, IDTrenoFile> mapNumeriTreni;

	/**
	 * Every map starts empty; none is filled until parseBinaryTrenoMicroDataV4 reads a stream.
	 */
	public InterfacciaFileBV4(File file, InterfacciaOrario interfacciaOrario) {
		this.file = file;
		this.interfacciaOrario = interfacciaOrario;
		circolato = new HashMap<>();
		binariCircolato = new HashMap<>();
		archiCircolato = new HashMap<>();
		corrispondenzeTreniFileDB = new HashMap<IDTrenoFile, TrenoRiferimento>();
		teorico = new HashMap<>();
		mapNumeriTreni = new HashMap<>();
	}

	/**
	 * This implementation cannot load through this entry point and always throws
	 * IllegalStateException; data arrives only through parseBinaryTrenoMicroDataV4.
	 */
	@Override
	public int caricaFile() {
		throw new IllegalStateException("Deserializing a file from binary V3 trenissimo file format?");
	}

	/**
	 * Reads the whole stream in one fixed order: header times, category lookup, station, track and
	 * line-arc tables, then the trains. Each table maps a stream id to a network id through a
	 * shared UUID, and a UUID missing from the network aborts with ScenarioMismatchException
	 * before any train is stored. The read order must match the writer field for field, since
	 * nothing in the stream marks where a field begins.
	 */
	protected void parseBinaryTrenoMicroDataV4(ObjectInputStream in) throws ScenarioMismatchException, IOException {
		// The four header values are consumed before the tables; LocalTime.ofSecondOfDay throws
		// DateTimeException for any value outside 0..86399, and LocalDate.ofEpochDay can throw for
		// out-of-range day counts.
		final LocalDate dataPartenza = LocalDate.ofEpochDay(in.readLong());
		final LocalTime orarioPartenza = LocalTime.ofSecondOfDay(in.readInt());
		final LocalDate dataArrivo = LocalDate.ofEpochDay(in.readLong());
		final LocalTime orarioArrivo = LocalTime.ofSecondOfDay(in.readInt());
		dataPartenza.atTime(orarioPartenza);
		dataArrivo.atTime(orarioArrivo);

		{
			// Maps a category description text, as written in the stream's train records, to a
			// category id.
			final Map<String, Integer> mappaTipoTreno = new HashMap<String, Integer>();

			// Do not override by obligatory values
			for (IDatiCategoriaTreno tipoTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
				// First pass records descriptions under non-mandatory code types; the second loop
				// below writes mandatory ones afterwards, so on a shared text the mandatory
				// mapping wins. Example: if "R" is a non-mandatory description of category 3 and
				// the mandatory one of category 5, "R" ends up mapped to 5.
				for (IDatiTipoCodice spinnerTipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
					if (!spinnerTipoCodice.isObbligatorio()) {
						String val = tipoTreno.getDescrizione(spinnerTipoCodice);
						if (val != null) {
							mappaTipoTreno.put(val, tipoTreno.getID());
						}
					}
				}
			}

			// Override
			for (IDatiCategoriaTreno tipoTreno : interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi()) {
				// Running after the first pass is what lets put replace any earlier non-mandatory
				// entry with the same text.
				for (IDatiTipoCodice spinnerTipoCodice : interfacciaOrario.getAnagrafica().getTipiCodice()) {
					if (spinnerTipoCodice.isObbligatorio()) {
						String val = tipoTreno.getDescrizione(spinnerTipoCodice);
						if (val != null) {
							mappaTipoTreno.put(val, tipoTreno.getID());
						}
					}
				}
			}

			// Category for trains whose text is not found; List.get(0) throws
			// IndexOutOfBoundsException if the registry holds no categories.
			int categoriaTrenoDefaultId = interfacciaOrario.getAnagrafica().getCategorieTreno().getElementi().get(0).getID();

			final Map<Integer, Integer> stationFileIdsToTopolIds = new HashMap<Integer, Integer>();
			final Map<Integer, Integer> trackFileIdsToTopolIds = new HashMap<Integer, Integer>();
			final Map<String, Integer> stationUuidsToTopolIds = new HashMap<String, Integer>();
			final Map<String, Integer> trackUuidsToTopolIds = new HashMap<String, Integer>();
			// Builds UUID indexes over the whole network; track UUIDs are gathered per station, so
			// both maps cover every station's tracks.
			for (DatiLocalita localita : interfacciaOrario.getNetwork().getLocalita().values()) {
				stationUuidsToTopolIds.put(localita.uuid, localita.idLocalita);
				for (DatiBinario binario : interfacciaOrario.getNetwork().getBinari(localita.idLocalita).values()) {
					trackUuidsToTopolIds.put(binario.uuid, binario.idBinario);
				}
			}

			// Station table: a count, then (UTF uuid, int file id) pairs. If a file id repeats,
			// the later pair's network id wins.
			final int stationCount = in.readInt();
			for (int s = 0; s < stationCount; ++s) {
				final String uuid = in.readUTF();
				final int fileId = in.readInt();
				if (!stationUuidsToTopolIds.containsKey(uuid)) {
					throw new ScenarioMismatchException("Station UUID not found: " + uuid);
				}
				stationFileIdsToTopolIds.put(fileId, stationUuidsToTopolIds.get(uuid));
			}

			// Track table, same layout and same abort on an unknown UUID as the station table.
			final int trackCount = in.readInt();
			for (int s = 0; s < trackCount; ++s) {
				final String uuid = in.readUTF();
				final int fileId = in.readInt();
				if (!trackUuidsToTopolIds.containsKey(uuid)) {
					throw new ScenarioMismatchException("Station track UUID not found: " + uuid);
				}
				trackFileIdsToTopolIds.put(fileId, trackUuidsToTopolIds.get(uuid));
			}

			// Arc maps keep the DatiArco objects rather than ids, because passages need the arc's
			// origin station to decide whether to swap it for its inverse.
			final Map<String, DatiArco> lineTrackUuidsToTopolIds = new HashMap<>();
			final Map<Integer, DatiArco> lineTrackFileIdsToTopolIds = new HashMap<>();
			// Generate symmetric maps
			final Map<Integer, DatiArco> arcoLineTopol_InverseMap = new HashMap<>();

			// Pairs every arc with every other arc, so the work grows with the square of the arc
			// count; if several arcs qualify as the inverse on the same line, the last one visited
			// is kept.
			for (DatiArco arco : interfacciaOrario.getNetwork().getArchi().values()) {
				lineTrackUuidsToTopolIds.put(arco.uuid, arco);

				for (DatiArco altroArco : interfacciaOrario.getNetwork().getArchi().values()) {
					if (altroArco.isArcoInversoStessaLinea(arco)) {
						arcoLineTopol_InverseMap.put(arco.idArco, altroArco);
					}
				}
			}

			// Line-arc table, same layout as the station and track tables.
			final int lineTrackCount = in.readInt();
			for (int s = 0; s < lineTrackCount; ++s) {
				final String uuid = in.readUTF();
				final int fileId = in.readInt();
				if (!lineTrackUuidsToTopolIds.containsKey(uuid)) {
					throw new ScenarioMismatchException("Line track UUID not found: " + uuid);
				}
				lineTrackFileIdsToTopolIds.put(fileId, lineTrackUuidsToTopolIds.get(uuid));
			}

			// The loop index t becomes the IDTrenoFile, so file ids run from 0 to trainCount-1 in
			// stream order.
			final int trainCount = in.readInt();
			for (int t = 0; t < trainCount; ++t) {
				final String numero = in.readUTF();

				in.readInt(); // non usato
				// Day offset of the run; used only to build the number suffix.
				final int giorno = in.readInt();

				final String composizione = in.readUTF();
				final String tipoTreno = in.readUTF();

				// Color(int) takes the low 24 bits as RGB and sets alpha to opaque.
				final Color colore = new Color(in.readInt());

				final TrenoTeorico trenoTeorico = new TrenoTeorico(true);
				trenoTeorico.idTreno = new IDTrenoFile(t);
				// Example: number "1234" with giorno 2 becomes "1234@day2"; with giorno -1 it
				// becomes "1234@yesterday"; with 0 it stays "1234".
				trenoTeorico.numero = numero + getCourseSuffix(giorno);
				trenoTeorico.composizione = composizione;
				// Unknown category text is logged as a warning and the train falls back to the
				// first registry category instead of failing the load.
				if (mappaTipoTreno.containsKey(tipoTreno))
					trenoTeorico.idClassificaTreno = mappaTipoTreno.get(tipoTreno);
				else {
					Logger.getLogger("mainLogger").log(Level.WARNING, "Train category not found: {0}", tipoTreno);
					trenoTeorico.idClassificaTreno = categoriaTrenoDefaultId;
				}
				trenoTeorico.colore = colore;
				trenoTeorico.percorso = new LinkedList<TrenoTeoricoPercorso>();

				// Registered under the suffixed number, so lookups by number must include the
				// suffix to find day variants.
				mapNumeriTreni.put(trenoTeorico.numero, trenoTeorico.idTreno);
				teorico.put(trenoTeorico.idTreno, trenoTeorico);

				// Train match
				final TrenoRiferimento corrispondenza = interfacciaOrario.getDatiTreni().getTrainByNumber(numero);
				if (corrispondenza != null) {
					corrispondenzeTreniFileDB.put(trenoTeorico.idTreno, corrispondenza);
				}

				// Each passage record has nine ints in fixed order, followed by its per-day rows.
				final int numeroPassaggi = in.readInt();
				for (int p = 0; p < numeroPassaggi; ++p) {
					// TRENO / PERCORSO
					final int passaggio = in.readInt();
					final int oraArrivo = in.readInt();
					final int oraPartenza = in.readInt();
					in.readInt(); // Placeholder 1
					in.readInt(); // Placeholder 2
					final int idLocalita = in.readInt();
					final int idBinario = in.readInt();
					final int idArcoUscita = in.readInt();
					final int tipoPassaggio = in.readInt();

					// FINE TRENO / PERCORSO

					// ADATTAMENTI BINARIO
					final TrenoTeoricoPercorso trenoTeoricoPercorso = new TrenoTeoricoPercorso();
					trenoTeoricoPercorso.idTreno = trenoTeorico.idTreno;
					// Type code 0 means a stop; any other value is stored as a transit.
					trenoTeoricoPercorso.tipoPassaggio = (tipoPassaggio == 0) ? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO;
					// Stream passages are zero-based; stored passages start at 1. Queries depend
					// on this, e.g. leggiSosteAssolute indexes percorso with passage-1 and
					// leggiCircolato over stops skips passage 1.
					trenoTeoricoPercorso.passaggio = passaggio + 1;

					// The file station id is translated through the station table read above.
					trenoTeoricoPercorso.idLocalita = stationFileIdsToTopolIds.get(idLocalita);
					// Example: a stream arrival of 90000 gives day 1 and time 3600. Java integer
					// division truncates toward zero, so a negative value such as -3600 gives day
					// 0 and time -3600.
					trenoTeoricoPercorso.giornataArrivo = oraArrivo / DAY_TO_SECONDS;
					trenoTeoricoPercorso.oraArrivo = (oraArrivo % DAY_TO_SECONDS);
					trenoTeoricoPercorso.giornataPartenza = oraPartenza / DAY_TO_SECONDS;
					trenoTeoricoPercorso.oraPartenza = (oraPartenza % DAY_TO_SECONDS);
					// -1 means no track; a file id absent from the track table also yields null.
					trenoTeoricoPercorso.idBinario = (idBinario == -1) ? null : trackFileIdsToTopolIds.get(idBinario);

					// -1 means no exit arc; an unknown file arc id also yields null.
					final DatiArco arcoTmp = idArcoUscita == -1 ? null : lineTrackFileIdsToTopolIds.get(idArcoUscita);
					// SOLO IN USCITA!?
					trenoTeoricoPercorso.idArcoUscita = arcoTmp == null ? null : arcoTmp.getID();
					// When the arc does not start at this passage's station it is replaced by its
					// inverse on the same line, if one was paired; otherwise the arc read from the
					// stream is kept. Example: an arc from station A to B recorded at a passage in
					// B becomes the B-to-A arc.
					if (arcoTmp != null && arcoTmp.idLocalitaProvenienza != trenoTeoricoPercorso.idLocalita) {
						final DatiArco arcoInverso = arcoLineTopol_InverseMap.get(arcoTmp.getID());
						if (arcoInverso == null)
							trenoTeoricoPercorso.idArcoUscita = arcoTmp.getID();
						else
							trenoTeoricoPercorso.idArcoUscita = arcoInverso.getID();
					}
					// Passages are appended in stream order, which several queries rely on when
					// they treat the previous list element as the previous stop.
					trenoTeorico.percorso.add(trenoTeoricoPercorso);

					// Da qui in poi, simulazione
					final OccorrenzaCircolato arrivoKey = new OccorrenzaCircolato(trenoTeorico.idTreno, trenoTeoricoPercorso.passaggio, true);
					final OccorrenzaCircolato partenzaKey = new OccorrenzaCircolato(trenoTeorico.idTreno, trenoTeoricoPercorso.passaggio, false);

					// Empty maps are registered before the per-day rows are read and then filled
					// in place below.
					final HashMap<Integer, Integer> mapArrivoDettaglio = new HashMap<>();
					circolato.put(arrivoKey, mapArrivoDettaglio);
					final HashMap<Integer, Integer> mapPartenzaDettaglio = new HashMap<>();
					circolato.put(partenzaKey, mapPartenzaDettaglio);

					// One track map object is shared by the arrival and departure keys, so a
					// per-day track applies to the whole passage.
					final HashMap<Integer, Integer> mapBinariDettaglio = new HashMap<>();
					binariCircolato.put(arrivoKey, mapBinariDettaglio);
					binariCircolato.put(partenzaKey, mapBinariDettaglio);

					// From the second passage on, the arrival entry of archiCircolato is bound to
					// the same map object that circolato holds for the previous passage's
					// departure, so later writes to that map are visible through both.
					if (trenoTeoricoPercorso.passaggio > 1) {
						final OccorrenzaCircolato partenzaKeyPrec = new OccorrenzaCircolato(trenoTeorico.idTreno, trenoTeoricoPercorso.passaggio - 1,
								false);
						final Map<Integer, Integer> mapPartenzaDuplicata = this.circolato.get(partenzaKeyPrec);
						if (mapPartenzaDuplicata != null) {
							archiCircolato.put(arrivoKey, mapPartenzaDuplicata);
						}
					}
					final HashMap<Integer, Integer> mapArchiDettaglio = new HashMap<>();
					archiCircolato.put(partenzaKey, mapArchiDettaglio);

					// Per-day rows: day of occurrence, time in seconds, departure seconds, file
					// track id and file arc id, each read as an int.
					final int arraySize = in.readInt();
					for (int d = 0; d < arraySize; ++d) {
						final int giornataOccorrenza = in.readInt();
						final int arrivoSecondi = in.readInt();
						final int partenzaSecondi = in.readInt();
						final int idBinarioDettaglio = in.readInt();
						final int idArcoUscitaDettaglio = in.readInt();

						// A per-day track is stored only when it resolves to a network track.
						final Integer binarioId = (idBinarioDettaglio == -1) ? null : trackFileIdsToTopolIds.get(idBinarioDettaglio);
						if (binarioId != null) {
							mapBinariDettaglio.put(giornataOccorrenza, binarioId);
						}
						// The same inverse-arc substitution as for the scheduled arc is applied to
						// each day's arc.
						final DatiArco arco = (idArcoUscitaDettaglio == -1) ? null : lineTrackFileIdsToTopolIds.get(idArcoUscitaDettaglio);

						// SOLO IN USCITA!?
						Integer arcoId = arco == null ? null : arco.getID();
						if (arco != null && arco.idLocalitaProvenienza != trenoTeoricoPercorso.idLocalita) {
							final DatiArco arcoInverso = arcoLineTopol_InverseMap.get(arco.getID());
							if (arcoInverso == null)
								arcoId = arco.getID();
							else
								arcoId = arcoInverso.getID();
						}

						if (arcoId != null) {
							mapArchiDettaglio.put(giornataOccorrenza, arcoId);
						}

						// Differences use the raw stream values, which still include the day
						// offset. Example: scheduled 90000 and recorded 90300 store 300 for that
						// day. A repeated day in the rows overwrites the earlier value.
						final int ritardoArrivo = arrivoSecondi - oraArrivo;
						final int ritardoPartenza = partenzaSecondi - oraPartenza;
						mapArrivoDettaglio.put(giornataOccorrenza, ritardoArrivo);
						mapPartenzaDettaglio.put(giornataOccorrenza, ritardoPartenza);
					}
				}

			}

		}
	}

	/**
	 * The course number suffix (starting with @), used to discern
	 * different occurrences of a course
	 * 
	 * @param day day offset of the course
	 * @return the suffix, empty for day 0
	 */
	static String getCourseSuffix(final int day) {
		// Any negative offset maps to the same suffix, so runs with offsets -1 and -2 and the same
		// base number end up with identical suffixed numbers.
		if (day < 0) {
			return "@yesterday";
		} else if (day > 0) {
			return "@day" + day;
		} else {
			return "";
		}
	}

	/**
	 * Each call builds a new handler bound to this instance.
	 */
	@Override
	public DefaultHandler getSAXCircolatoParser() {
		return new SAXCircolatoParserV3(this);
	}

	/**
	 * Returns null for trains whose bare number matched no database train during parsing.
	 */
	@Override
	public TrenoRiferimento getIDTrenoDBDaIDTrenoFile(IDTrenoFile idTreno) {
		return corrispondenzeTreniFileDB.get(idTreno);
	}

	/**
	 * This implementation cannot save; it always throws IllegalStateException.
	 */
	@Override
	public boolean salvaFile() {
		throw new IllegalStateException("Invalid action for binary V3 trenissimo file format");
	}

	/**
	 * Runs the per-day helper with no deviation bounds, then collapses the result with
	 * countsPerKey.
	 */
	@Override
	public Map<Integer, Integer> leggiCircolato(TrenoRiferimento idTreno, int passaggio, boolean arrivo, int from, int to) {
		return leggiCircolatoPerGiornata(idTreno, passaggio, arrivo, from, to, null, null).countsPerKey();
	}

	/**
	 * Puts each day under its deviation value (put(dato, giorno)), so the multimap is keyed by
	 * deviation with days as values. Days are kept in the inclusive range from..to. A value is
	 * dropped when it is at or below ritMin or at or above ritMax, each bound applying only if
	 * non-null. Example: with ritMin -60 and ritMax 600, values 0 and 599 are kept, while -60 and
	 * 600 are dropped. The cast throws ClassCastException unless the id is an IDTrenoFile.
	 */
	private IntMultimap leggiCircolatoPerGiornata(TrenoRiferimento idTreno, int passaggio, boolean arrivo, int from, int to, Integer ritMax,
			Integer ritMin) {
		IntMultimap circolatoPerGiorno = new IntMultimap();
		OccorrenzaCircolato key = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggio, arrivo);
		Map<Integer, Integer> mapDatoGiorno = circolato.get(key);
		// A missing key gives an empty multimap after a console message, not null.
		if (mapDatoGiorno == null) {
			System.out.println("non ho i dati di mapdatogiorno");
			return circolatoPerGiorno;
		}
		for (Entry<Integer, Integer> entry : mapDatoGiorno.entrySet()) {
			int giorno = entry.getKey();
			if (from <= giorno && giorno <= to) {
				Integer dato = entry.getValue();
				if (dato != null && ((ritMin != null && dato <= ritMin) || (ritMax != null && dato >= ritMax)))
					continue;
				circolatoPerGiorno.put(dato, giorno);
			}
		}

		return circolatoPerGiorno;
	}

	@Override
	public Map<TrenoTeorico, TrenoSimulato> leggiCircolatoInTrenoSimulato() {
		Map<TrenoTeorico, TrenoSimulato> treni = new HashMap<>();

		for (OccorrenzaCircolato key : circolato.keySet()) {
			TrenoTeorico trenoTeorico = teorico.get(key.getIdTreno());
			if (trenoTeorico == null)
				continue;

			Map<Integer, Integer> mapDatoGiorno = circolato.get(key);
			if (!treni.containsKey(trenoTeorico)) {
				treni.put(trenoTeorico, new TrenoSimulato(key.getIdTreno()));
			}
			for (int giorno : mapDatoGiorno.keySet()) {
				treni.get(trenoTeorico).addDatoSimulato(giorno, key.getPassaggio(), mapDatoGiorno.get(giorno), key.isArrivo());
			}
		}
		return treni;
	}

	@Override
	public Map<Integer, Integer> leggiRitardiCircolatoPerGiornata(TrenoRiferimento idTreno, int passaggio, boolean arrivo, int from, int to) {
		Map<Integer, Integer> circolatoPerGiorno = new HashMap<Integer, Integer>();
		OccorrenzaCircolato key = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggio, arrivo);
		Map<Integer, Integer> mapDatoGiorno = circolato.get(key);
		if (mapDatoGiorno == null) {
			System.out.println("non ho i dati di mapdatogiorno");
			return circolatoPerGiorno;
		}

		for (Entry<Integer, Integer> entry : mapDatoGiorno.entrySet()) {
			int giorno = entry.getKey();
			if (from <= giorno && giorno <= to) {
				Integer dato = entry.getValue();
				circolatoPerGiorno.put(giorno, dato);
			}
		}

		return circolatoPerGiorno;
	}

	@Override
	public Map<Integer, Integer> leggiCircolatoGiornaliero(TrenoRiferimento idTreno, int passaggio, boolean arrivo) {
		OccorrenzaCircolato key = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggio, arrivo);
		return circolato.get(key);
	}

	@Override
	public Map<Integer, Integer> leggiSoste(Map<TrenoRiferimento, Integer> trainPasses, int from, int to, int ritMax, int ritMin) {
		Map<Integer, Integer> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPass : trainPasses.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPass.getKey();

			OccorrenzaCircolato kEntrata = new OccorrenzaCircolato(train, trainPass.getValue(), true);
			Map<Integer, Integer> mapDatiGiorno = circolato.get(kEntrata);

			OccorrenzaCircolato kUscita = new OccorrenzaCircolato(train, trainPass.getValue(), false);
			Map<Integer, Integer> mapDatiGiorno2 = circolato.get(kUscita);

			if (mapDatiGiorno != null && mapDatiGiorno2 != null) {
				for (int g : mapDatiGiorno.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer ingresso = mapDatiGiorno.get(g);
					Integer uscita = mapDatiGiorno2.get(g);
					if (ingresso == null || uscita == null)
						continue;

					if (ingresso >= ritMax || ingresso <= ritMin)
						continue;

					int sosta = uscita - ingresso;
					// remove followed by put increments the count for this key; a first occurrence
					// starts at 1.
					Integer valSosta = risultato.remove(sosta);
					if (valSosta == null)
						valSosta = 1;
					else
						valSosta++;

					risultato.put(sosta, valSosta);
				}
			}
		}
		return risultato;
	}

	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiSostePerGiornata(Map<TrenoRiferimento, Integer> trainPasses, int from, int to, int ritMax, int ritMin) {
		Map<TrenoRiferimento, IntMultimap> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPass : trainPasses.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPass.getKey();
			IntMultimap risultatoTreno = new IntMultimap();

			OccorrenzaCircolato kEntrata = new OccorrenzaCircolato(train, trainPass.getValue(), true);
			Map<Integer, Integer> mapDatiGiorno = circolato.get(kEntrata);

			OccorrenzaCircolato kUscita = new OccorrenzaCircolato(train, trainPass.getValue(), false);
			Map<Integer, Integer> mapDatiGiorno2 = circolato.get(kUscita);

			if (mapDatiGiorno != null && mapDatiGiorno2 != null) {
				for (int g : mapDatiGiorno.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer ingresso = mapDatiGiorno.get(g);
					Integer uscita = mapDatiGiorno2.get(g);
					if (ingresso == null || uscita == null)
						continue;

					if (ingresso >= ritMax || ingresso <= ritMin)
						continue;

					int sosta = uscita - ingresso;

					risultatoTreno.put(sosta, g);
				}
			}

			risultato.put(train, risultatoTreno);
		}
		return risultato;
	}

	@Override
	public Map<Integer, Integer> leggiPercorrenza(Map<TrenoRiferimento, Integer> trainPassesFrom, Map<TrenoRiferimento, Integer> trainPassesTo, int from,
			int to, int ritMin, int ritMax) {
		Map<Integer, Integer> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPassFrom : trainPassesFrom.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPassFrom.getKey();
			Integer passageto = trainPassesTo.get(train);

			int passageFrom = trainPassFrom.getValue();
			int passageTo = passageto;
			if (passageFrom > passageTo) {
				int passageTmp = passageFrom;
				passageFrom = passageTo;
				passageTo = passageTmp;
			}

			OccorrenzaCircolato kPartenza = new OccorrenzaCircolato(train, passageFrom, false);
			Map<Integer, Integer> mapDatiGiornoPartenza = circolato.get(kPartenza);

			OccorrenzaCircolato kArrivo = new OccorrenzaCircolato(train, passageTo, true);
			Map<Integer, Integer> mapDatiGiornoArrivo = circolato.get(kArrivo);

			if (mapDatiGiornoPartenza != null && mapDatiGiornoArrivo != null) {
				for (int g : mapDatiGiornoPartenza.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer partenza = mapDatiGiornoPartenza.get(g);
					Integer arrivo = mapDatiGiornoArrivo.get(g);
					if (partenza == null || arrivo == null)
						continue;

					if (partenza <= ritMin || partenza >= ritMax)
						continue;

					int percorrenza = arrivo - partenza;
					Integer valSosta = risultato.remove(percorrenza);
					if (valSosta == null)
						valSosta = 1;
					else
						valSosta++;

					risultato.put(percorrenza, valSosta);
				}
			}
		}
		return risultato;
	}

	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaPerGiornata(Map<TrenoRiferimento, Integer> trainPassesFrom,
			Map<TrenoRiferimento, Integer> trainPassesTo, int from, int to, int ritMin, int ritMax) {
		Map<TrenoRiferimento, IntMultimap> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPassFrom : trainPassesFrom.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPassFrom.getKey();
			IntMultimap risultatoTreno = new IntMultimap();

			Integer passageto = trainPassesTo.get(train);

			int passageFrom = trainPassFrom.getValue();
			int passageTo = passageto;
			if (passageFrom > passageTo) {
				int passageTmp = passageFrom;
				passageFrom = passageTo;
				passageTo = passageTmp;
			}

			OccorrenzaCircolato kPartenza = new OccorrenzaCircolato(train, passageFrom, false);
			Map<Integer, Integer> mapDatiGiornoPartenza = circolato.get(kPartenza);

			OccorrenzaCircolato kArrivo = new OccorrenzaCircolato(train, passageTo, true);
			Map<Integer, Integer> mapDatiGiornoArrivo = circolato.get(kArrivo);

			if (mapDatiGiornoPartenza != null && mapDatiGiornoArrivo != null) {
				for (int g : mapDatiGiornoPartenza.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer partenza = mapDatiGiornoPartenza.get(g);
					Integer arrivo = mapDatiGiornoArrivo.get(g);
					if (partenza == null || arrivo == null)
						continue;

					if (partenza <= ritMin || partenza >= ritMax)
						continue;

					int percorrenza = arrivo - partenza;

					risultatoTreno.put(percorrenza, g);
				}
			}

			risultato.put(train, risultatoTreno);
		}
		return risultato;
	}

	@Override
	public Map<Integer, Integer> leggiSosteAssolute(Map<TrenoRiferimento, Integer> trainPasses, int from, int to, int ritMax, int ritMin) {
		Map<Integer, Integer> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPass : trainPasses.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPass.getKey();

			OccorrenzaCircolato kEntrata = new OccorrenzaCircolato(train, trainPass.getValue(), true);
			Map<Integer, Integer> mapDatiGiorno = circolato.get(kEntrata);

			OccorrenzaCircolato kUscita = new OccorrenzaCircolato(train, trainPass.getValue(), false);
			Map<Integer, Integer> mapDatiGiorno2 = circolato.get(kUscita);

			LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(train);
			// Indexing by passage-1 relies on the parser storing passages 1..n in list order.
			DatiPercorsoLocalita percorsoPassaggio = percorso.get(kUscita.getPassaggio() - 1);
			int oraSosta =  (percorsoPassaggio.oraPartenza - percorsoPassaggio.oraArrivo + DAY_TO_SECONDS) % DAY_TO_SECONDS;

			if (mapDatiGiorno != null && mapDatiGiorno2 != null) {
				for (int g : mapDatiGiorno.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer ingresso = mapDatiGiorno.get(g);
					Integer uscita = mapDatiGiorno2.get(g);
					if (ingresso == null || uscita == null)
						continue;

					if (ingresso >= ritMax || ingresso <= ritMin)
						continue;

					int sosta = (uscita - ingresso) + oraSosta;
					Integer valSosta = risultato.remove(sosta);
					if (valSosta == null)
						valSosta = 1;
					else
						valSosta++;

					risultato.put(sosta, valSosta);
				}
			}
		}
		return risultato;
	}

	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiSosteAssolutePerGiornata(Map<TrenoRiferimento, Integer> trainPasses, int from, int to, int ritMax,
			int ritMin) {
		Map<TrenoRiferimento, IntMultimap> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPass : trainPasses.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPass.getKey();
			IntMultimap risultatoTreno = new IntMultimap();

			OccorrenzaCircolato kEntrata = new OccorrenzaCircolato(train, trainPass.getValue(), true);
			Map<Integer, Integer> mapDatiGiorno = circolato.get(kEntrata);

			OccorrenzaCircolato kUscita = new OccorrenzaCircolato(train, trainPass.getValue(), false);
			Map<Integer, Integer> mapDatiGiorno2 = circolato.get(kUscita);

			LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(train);
			DatiPercorsoLocalita percorsoPassaggio = percorso.get(kUscita.getPassaggio() - 1);
			int oraSosta = (percorsoPassaggio.oraPartenza - percorsoPassaggio.oraArrivo + DAY_TO_SECONDS) % DAY_TO_SECONDS;

			if (mapDatiGiorno != null && mapDatiGiorno2 != null) {
				for (int g : mapDatiGiorno.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer ingresso = mapDatiGiorno.get(g);
					Integer uscita = mapDatiGiorno2.get(g);
					if (ingresso == null || uscita == null)
						continue;

					if (ingresso >= ritMax || ingresso <= ritMin)
						continue;

					int sosta = (uscita - ingresso) + oraSosta;

					risultatoTreno.put(sosta, g);
				}
			}

			risultato.put(train, risultatoTreno);
		}
		return risultato;
	}

	@Override
	public Map<Integer, Integer> leggiPercorrenzaAssoluta(Map<TrenoRiferimento, Integer> trainPassesFrom, Map<TrenoRiferimento, Integer> trainPassesTo,
			int from, int to, int ritMin, int ritMax) {
		Map<Integer, Integer> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPassFrom : trainPassesFrom.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPassFrom.getKey();
			Integer passageto = trainPassesTo.get(train);

			int passageFrom = trainPassFrom.getValue();
			int passageTo = passageto;
			if (passageFrom > passageTo) {
				int passageTmp = passageFrom;
				passageFrom = passageTo;
				passageTo = passageTmp;
			}

			OccorrenzaCircolato kPartenza = new OccorrenzaCircolato(train, passageFrom, false);
			Map<Integer, Integer> mapDatiGiornoPartenza = circolato.get(kPartenza);

			OccorrenzaCircolato kArrivo = new OccorrenzaCircolato(train, passageTo, true);
			Map<Integer, Integer> mapDatiGiornoArrivo = circolato.get(kArrivo);

			LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(train);

			DatiPercorsoLocalita percorsoPassaggioPartenza = null;
			DatiPercorsoLocalita percorsoPassaggioArrivo = null;
			for (DatiPercorsoLocalita percorsoLoc : percorso) {
				if (percorsoLoc.passaggio == passageFrom)
					percorsoPassaggioPartenza = percorsoLoc;
				if (percorsoLoc.passaggio == passageTo)
					percorsoPassaggioArrivo = percorsoLoc;
			}

			if (mapDatiGiornoPartenza != null && mapDatiGiornoArrivo != null && percorsoPassaggioPartenza != null && percorsoPassaggioArrivo != null) {
				for (int g : mapDatiGiornoPartenza.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer partenza = mapDatiGiornoPartenza.get(g);
					Integer arrivo = mapDatiGiornoArrivo.get(g);
					if (partenza == null || arrivo == null)
						continue;

					if (partenza <= ritMin || partenza >= ritMax)
						continue;

					// Scheduled times here are absolute seconds that include the day offset of
					// each passage.
					int percorrenza = (arrivo - partenza) + (leggiOrarioTrenoLordo(train, passageTo, true) - leggiOrarioTrenoLordo(train, passageFrom, false));
					Integer valSosta = risultato.remove(percorrenza);
					if (valSosta == null)
						valSosta = 1;
					else
						valSosta++;

					risultato.put(percorrenza, valSosta);
				}
			}
		}
		return risultato;
	}

	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaAssolutaPerGiornata(Map<TrenoRiferimento, Integer> trainPassesFrom,
			Map<TrenoRiferimento, Integer> trainPassesTo, int from, int to, int ritMin, int ritMax) {
		Map<TrenoRiferimento, IntMultimap> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> trainPassFrom : trainPassesFrom.entrySet()) {
			IDTrenoFile train = (IDTrenoFile) trainPassFrom.getKey();
			IntMultimap risultatoTreno = new IntMultimap();

			Integer passageto = trainPassesTo.get(train);

			int passageFrom = trainPassFrom.getValue();
			int passageTo = passageto;
			if (passageFrom > passageTo) {
				int passageTmp = passageFrom;
				passageFrom = passageTo;
				passageTo = passageTmp;
			}

			OccorrenzaCircolato kPartenza = new OccorrenzaCircolato(train, passageFrom, false);
			Map<Integer, Integer> mapDatiGiornoPartenza = circolato.get(kPartenza);

			OccorrenzaCircolato kArrivo = new OccorrenzaCircolato(train, passageTo, true);
			Map<Integer, Integer> mapDatiGiornoArrivo = circolato.get(kArrivo);

			LinkedList<DatiPercorsoLocalita> percorso = leggiPercorso(train);

			DatiPercorsoLocalita percorsoPassaggioPartenza = null;
			DatiPercorsoLocalita percorsoPassaggioArrivo = null;
			for (DatiPercorsoLocalita percorsoLoc : percorso) {
				if (percorsoLoc.passaggio == passageFrom)
					percorsoPassaggioPartenza = percorsoLoc;
				if (percorsoLoc.passaggio == passageTo)
					percorsoPassaggioArrivo = percorsoLoc;
			}

			if (mapDatiGiornoPartenza != null && mapDatiGiornoArrivo != null && percorsoPassaggioPartenza != null && percorsoPassaggioArrivo != null) {
				for (int g : mapDatiGiornoPartenza.keySet()) {
					if (!(from <= g && g <= to))
						continue;

					Integer partenza = mapDatiGiornoPartenza.get(g);
					Integer arrivo = mapDatiGiornoArrivo.get(g);
					if (partenza == null || arrivo == null)
						continue;

					if (partenza <= ritMin || partenza >= ritMax)
						continue;

					int percorrenza = (arrivo - partenza) + (leggiOrarioTrenoLordo(train, passageTo, true) - leggiOrarioTrenoLordo(train, passageFrom, false));

					risultatoTreno.put(percorrenza, g);
				}
			}

			risultato.put(train, risultatoTreno);
		}
		return risultato;
	}

	@Override
	public Map<Integer, Integer> leggiCircolato(Map<TrenoRiferimento, Integer> trainPasses, boolean arrivo, int from, int to) {
		Map<Integer, Integer> risultato = new HashMap<>();

		for (Entry<TrenoRiferimento, Integer> entry : trainPasses.entrySet()) {
			Map<Integer, Integer> mappaSingoloCircolato = leggiCircolato((IDTrenoFile) entry.getKey(), entry.getValue(), arrivo, from, to);
			for (Entry<Integer, Integer> entryCirc : mappaSingoloCircolato.entrySet()) {
				Integer valorePrec = risultato.get(entryCirc.getKey());
				if (valorePrec == null) {
					risultato.put(entryCirc.getKey(), entryCirc.getValue());
					continue;
				}
				risultato.put(entryCirc.getKey(), entryCirc.getValue() + valorePrec);
			}
		}
		return risultato;
	}

	@Override
	public Map<TrenoRiferimento, IntMultimap> leggiCircolatoPerGiornata(Map<TrenoRiferimento, Integer> trenoPassaggi, boolean arrivo, int from, int to,
			Integer ritMax, Integer ritMin) {
		Map<TrenoRiferimento, IntMultimap> risultato = new HashMap<>();
		for (Entry<TrenoRiferimento, Integer> trainPass : trenoPassaggi.entrySet()) {
			IDTrenoFile id = (IDTrenoFile) trainPass.getKey();
			risultato.put(id, leggiCircolatoPerGiornata(id, trainPass.getValue(), arrivo, from, to, ritMax, ritMin));
		}
		return risultato;
	}

	/**
	 * Not supported by this implementation; always throws IllegalStateException.
	 */
	@Override
	public boolean aggiungiOccorrenzaCircolato(IDTrenoFile idTrenoFile, int passaggio, int idLocalita, boolean arrivo, int ritardo) {
		throw new IllegalStateException("Invalid action for binary V3 trenissimo file format");
	}

	/**
	 * Not supported by this implementation; always throws IllegalStateException.
	 */
	@Override
	public boolean aggiungiTreno(DatiTrenoSingolo trenoDBMicro, String numero, LinkedList<TrenoTeoricoPercorso> datiPercorso) {
		throw new IllegalStateException("Invalid action for binary V3 trenissimo file format");
	}

	@Override
	public TreeSet<StationStop> leggiTreni(long time, long window, Collection<Integer> idArchi) {
		TreeSet<StationStop> stopsSet = new TreeSet<>();

		for (TrenoTeorico trenoTeorico : teorico.values()) {
			try {
				TrenoTeoricoPercorso percorsoPrecedente = null;
				for (TrenoTeoricoPercorso trenoTeoricoPercorsoBase : trenoTeorico.percorso) {
					TrenoTeoricoPercorso trenoTeoricoPercorso = trenoTeoricoPercorsoBase;
					// Fills a missing arrival from the departure directly in the stored schedule,
					// so this query changes teorico.
					if (trenoTeoricoPercorso.oraArrivo == null) {
						trenoTeoricoPercorso.oraArrivo = trenoTeoricoPercorso.oraPartenza;
						trenoTeoricoPercorso.giornataArrivo = trenoTeoricoPercorso.giornataPartenza;
					}
					if ((percorsoPrecedente != null && percorsoPrecedente.idArcoUscita != null && idArchi.contains(percorsoPrecedente.idArcoUscita))
							|| (trenoTeoricoPercorso.idArcoUscita != null && idArchi.contains(trenoTeoricoPercorso.idArcoUscita))) {

						final StationStop stop = new StationStop();
						stop.dayOffset = 0;
						stop.sequence = (percorsoPrecedente == null ? null : percorsoPrecedente.idArcoUscita);
						stop.arc = trenoTeoricoPercorso.idArcoUscita;
						stop.platform = null;
						stop.station = trenoTeoricoPercorso.idLocalita;
						stop.train = trenoTeorico.idTreno;
						stop.absoluteArrival = trenoTeoricoPercorso.oraArrivo + trenoTeoricoPercorso.giornataArrivo * 3600 * 24;
						stop.absoluteDeparture = trenoTeoricoPercorso.oraPartenza + trenoTeoricoPercorso.giornataPartenza * 3600 * 24;
						stop.arrival = trenoTeoricoPercorso.oraArrivo;
						stop.departure = trenoTeoricoPercorso.oraPartenza;
						stop.passage = trenoTeoricoPercorso.passaggio;
						stop.passageType = trenoTeoricoPercorso.tipoPassaggio;
						stopsSet.add(stop);
					}
					percorsoPrecedente = trenoTeoricoPercorso;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				System.out.println("Errore calcolo " + trenoTeorico.numero);
			}
		}

		return stopsSet;
	}

	@Override
	public Set<StationStop> leggiDatiPercorsoDaLocalita(int oraInizio, int oraFine, int idLocalita) {
		TreeSet<StationStop> stopsSet = new TreeSet<>();

		for (TrenoTeorico trenoTeorico : teorico.values()) {
			try {
				TrenoTeoricoPercorso percorsoPrecedente = null;
				for (TrenoTeoricoPercorso trenoTeoricoPercorsoBase : trenoTeorico.percorso) {
					TrenoTeoricoPercorso trenoTeoricoPercorso = trenoTeoricoPercorsoBase;
					if (trenoTeoricoPercorso.oraArrivo == null) {
						trenoTeoricoPercorso.oraArrivo = trenoTeoricoPercorso.oraPartenza;
						trenoTeoricoPercorso.giornataArrivo = trenoTeoricoPercorso.giornataPartenza;
					}

					int arrivo = trenoTeoricoPercorso.oraArrivo + trenoTeoricoPercorso.giornataArrivo * 3600 * 24;
					int partenza = trenoTeoricoPercorso.oraPartenza + trenoTeoricoPercorso.giornataPartenza * 3600 * 24;
					if (trenoTeoricoPercorso.idLocalita == idLocalita
							&& (oraInizio * 3600 <= arrivo || oraInizio * 3600 <= partenza)
							&& ((oraFine * 3600 >= arrivo || oraFine * 3600 >= partenza))) {

						final StationStop stop = new StationStop();
						stop.dayOffset = 0;
						stop.sequence = (percorsoPrecedente == null ? null : percorsoPrecedente.idArcoUscita);
						stop.arc = trenoTeoricoPercorso.idArcoUscita;
						stop.platform = trenoTeoricoPercorso.idBinario;
						stop.station = trenoTeoricoPercorso.idLocalita;
						stop.train = trenoTeorico.idTreno;
						stop.absoluteArrival = arrivo;
						stop.absoluteDeparture = partenza;
						stop.arrival = trenoTeoricoPercorso.oraArrivo;
						stop.departure = trenoTeoricoPercorso.oraPartenza;
						stop.passage = trenoTeoricoPercorso.passaggio;
						stop.passageType = trenoTeoricoPercorso.tipoPassaggio;
						stopsSet.add(stop);
					}
					percorsoPrecedente = trenoTeoricoPercorso;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				System.out.println("Errore calcolo " + trenoTeorico.numero);
			}
		}

		return stopsSet;
	}

	@Override
	public List<String> leggiTreniCategorie(long tempoInizio, long finestra, Set<Integer> idLocalita, Set<Integer> idCategorie) {
		List<String> trains = new ArrayList<String>();
		for (TrenoTeorico trenoTeorico : teorico.values()) {
			String numero = trenoTeorico.numero;

			if (idCategorie.contains(trenoTeorico.idClassificaTreno)) {
				int k = 0;
				int idLocalitaPrecedente = 0;
				Integer oraPartenzaPrecedente = null;

				for (TrenoTeoricoPercorso trenoTeoricoPercorso : trenoTeorico.percorso) {
					if (trenoTeoricoPercorso.oraArrivo == null)
						trenoTeoricoPercorso.oraArrivo = trenoTeoricoPercorso.oraPartenza;

					if (idLocalitaPrecedente == 0) {
						idLocalitaPrecedente = trenoTeoricoPercorso.idLocalita;
						oraPartenzaPrecedente = trenoTeoricoPercorso.oraPartenza;
					} else {
						final int idLocalitaAttuale = idLocalitaPrecedente;
						idLocalitaPrecedente = trenoTeoricoPercorso.idLocalita;

						try {
							if (trenoTeoricoPercorso.oraArrivo != null && oraPartenzaPrecedente != null
									&& oraPartenzaPrecedente > tempoInizio && trenoTeoricoPercorso.oraArrivo < tempoInizio + finestra
									&& (idLocalita.contains(idLocalitaAttuale) || idLocalita.contains(trenoTeoricoPercorso.idLocalita))
									&& !trains.contains(numero))
								trains.add(numero);
						} catch (NullPointerException e) {
							System.out.println(oraPartenzaPrecedente + " " + trenoTeoricoPercorso);
						}
						oraPartenzaPrecedente = trenoTeoricoPercorso.oraPartenza;
					}
				}
			}
		}
		return trains;
	}

	@Override
	public Integer leggiOrarioTrenoLordo(TrenoRiferimento idTreno, int passaggio, boolean arrivo) {
		TrenoTeorico trenoT = teorico.get((IDTrenoFile) idTreno);
		if (trenoT == null)
			return null;
		for (TrenoTeoricoPercorso trenoTP : trenoT.percorso) {
			if (trenoTP.passaggio == passaggio) {
				if (arrivo) {
					if (trenoTP.oraArrivo == null)
						return null;
					return trenoTP.oraArrivo + trenoTP.giornataArrivo * DAY_TO_SECONDS;
				}
				if (trenoTP.oraPartenza == null)
					return null;
				return trenoTP.oraPartenza + trenoTP.giornataPartenza * DAY_TO_SECONDS;
			}
		}
		return null;
	}

	@Override
	public List<ElementoPercorsoArcoRelativo> leggiCircolato(Collection<StationStop> dati, int ritMin, int ritMax, int variazioneOrario) {
		List<ElementoPercorsoArcoRelativo> risultati = new ArrayList<>();

		for (StationStop stop : dati) {
			if (stop.passage == 1)
				continue;
			OccorrenzaCircolato key1 = new OccorrenzaCircolato((IDTrenoFile) stop.train, stop.passage - 1, false);
			OccorrenzaCircolato key2 = new OccorrenzaCircolato((IDTrenoFile) stop.train, stop.passage, true);

			Map<Integer, Integer> mapDatoGiorno1 = circolato.get(key1);
			Map<Integer, Integer> mapDatoGiorno2 = circolato.get(key2);

			if (mapDatoGiorno2 == null || mapDatoGiorno1 == null || stop.sequence == null)
				continue;

			for (int key = ritMin; key <= ritMax; key++) {
				ElementoPercorsoArcoRelativo elemento = new ElementoPercorsoArcoRelativo(key);
				elemento.idArco = stop.sequence;
				elemento.idTreno = stop.train;
				elemento.passaggio = stop.passage - 1;

				Integer dato1 = mapDatoGiorno1.get(key);
				Integer dato2 = mapDatoGiorno2.get(key);

				if (dato1 == null || dato2 == null)
					continue;

				elemento.differenzaIngresso = dato1;
				elemento.differenzaUscita = dato2;

				if (dato1 >= variazioneOrario || dato2 >= variazioneOrario)
					continue;

				risultati.add(elemento);
			}
		}

		return risultati;
	}

	@Override
	public int leggiPassaggio(TrenoRiferimento idTreno, int idLocalita, int occorrenza) {
		TrenoTeorico trenoT = teorico.get((IDTrenoFile) idTreno);
		int r = -2;
		for (TrenoTeoricoPercorso trenoTP : trenoT.percorso) {
			if (trenoTP.idLocalita == idLocalita) {
				if (occorrenza <= 1)
					return trenoTP.passaggio;
				else {
					occorrenza--;
					r = trenoTP.passaggio;
				}
			}
		}
		return r;
	}

	@Override
	public Integer getCategoriaTreno(TrenoRiferimento idTreno) {
		TrenoTeorico teoricoT = teorico.get((IDTrenoFile) idTreno);
		if (teoricoT != null)
			return teoricoT.idClassificaTreno;
		return (Integer) 0;
	}

	@Override
	public LinkedList<DatiPercorsoLocalita> leggiPercorso(TrenoRiferimento idTreno) {
		LinkedList<DatiPercorsoLocalita> risultato = new LinkedList<DatiPercorsoLocalita>();
		for (TrenoTeoricoPercorso trenoTP : teorico.get((IDTrenoFile) idTreno).percorso) {
			DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
			dpl.idTreno = idTreno;
			dpl.idLocalita = trenoTP.idLocalita;
			dpl.oraArrivo = trenoTP.oraArrivo;
			dpl.oraPartenza = trenoTP.oraPartenza;
			dpl.passaggio = trenoTP.passaggio;
			dpl.tipoPassaggio = trenoTP.tipoPassaggio;
			risultato.add(dpl);
		}
		return risultato;
	}

	@Override
	public Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> leggiPercorsoLimitato(Set<Integer> idArchi, List<TrenoRiferimento> treni, int from,
			int to) {
		Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> risultato = new HashMap<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>>();

		for (TrenoRiferimento idTreno : treni) {
			TrenoTeorico teoricoT = teorico.get((IDTrenoFile) idTreno);
			if (teoricoT == null)
				continue;

			TrenoTeoricoPercorso ultimoPassaggio = null;
			for (TrenoTeoricoPercorso vecchioTrenoTP : teoricoT.percorso) {
				TrenoTeoricoPercorso trenoTP = vecchioTrenoTP;
				int passaggioCorrente = trenoTP.passaggio - 1;

				int idArco = (ultimoPassaggio == null) ? -1 : ultimoPassaggio.idArcoUscita;

				{
					TrenoTeoricoPercorso succPassaggio = getPassaggio(teoricoT.percorso, passaggioCorrente + 1);
					TrenoTeoricoPercorso passaggioAttuale = getPassaggio(teoricoT.percorso, passaggioCorrente);

					if (succPassaggio == null || passaggioAttuale == null || !idArchi.contains(idArco)) {
						ultimoPassaggio = trenoTP;
						continue;
					}

					// The arrival deviation falls back to the departure key when no arrival map
					// exists for the next passage.
					OccorrenzaCircolato key1 = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggioCorrente + 1, true);
					Map<Integer, Integer> mapDatoGiorno1 = circolato.get(key1);
					if (mapDatoGiorno1 == null) {
						key1 = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggioCorrente + 1, false);
						mapDatoGiorno1 = circolato.get(key1);
					}

					OccorrenzaCircolato key2 = new OccorrenzaCircolato((IDTrenoFile) idTreno, passaggioCorrente, false);
					Map<Integer, Integer> mapDatoGiorno2 = circolato.get(key2);
					if (mapDatoGiorno2 == null)
						mapDatoGiorno2 = circolato.get(key2);

					if (mapDatoGiorno1 != null && mapDatoGiorno2 != null) {
						DatiCircolatoPassaggio dati = new DatiCircolatoPassaggio();
						dati.idArco = idArco;
						dati.idTreno = idTreno;
						dati.passaggio = passaggioCorrente;

						// Missing scheduled times fall back to the other time of the same passage,
						// so a passage with only one time still gives a running time.
						Integer oraArTmp = succPassaggio.oraArrivo;
						if (oraArTmp == null)
							oraArTmp = succPassaggio.oraPartenza;

						Integer oraPaTmp = passaggioAttuale.oraPartenza;
						if (oraPaTmp == null)
							oraPaTmp = passaggioAttuale.oraArrivo;

						dati.tempoDiPercorrenza = oraArTmp - oraPaTmp;
						dati.differenzePartenza = new HashMap<Integer, Double>();
						dati.differenzeArrivo = new HashMap<Integer, Double>();

						// Days come from the departure map; an arrival value is added only when
						// the same day exists there.
						for (int key : mapDatoGiorno2.keySet()) {
							if (key < from || key > to)
								continue;

							Integer p1 = mapDatoGiorno2.get(key);
							if (p1 != null)
								dati.differenzePartenza.put(key, new Double(p1));
							Integer a1 = mapDatoGiorno1.get(key);
							if (a1 != null)
								dati.differenzeArrivo.put(key, new Double(a1));

						}

						Map<Integer, DatiCircolatoPassaggio> dctp = risultato.get(idTreno);
						if (dctp == null) {
							dctp = new HashMap<Integer, DatiCircolatoPassaggio>();
							risultato.put(idTreno, dctp);
						}

						dctp.put(passaggioCorrente, dati);

					}
				}

				ultimoPassaggio = trenoTP;
			}
		}

		return risultato;
	}

	/**
	 * Linear search by passage number rather than list index; returns null when no passage has
	 * that number.
	 */
	private TrenoTeoricoPercorso getPassaggio(List<TrenoTeoricoPercorso> percorso, int passaggio) {
		for (TrenoTeoricoPercorso pass : percorso) {
			if (pass.passaggio == passaggio)
				return pass;
		}
		return null;
	}

	@Override
	public Map<OccorrenzaCircolato, Map<Integer, Integer>> getCircolatoGrezzo() {
		return circolato;
	}

	@Override
	public IDTrenoFile leggiIDTrenoDaNumero(String numero) {
		if (numero == null)
			return null;
		return mapNumeriTreni.get(numero.trim());
	}

	@Override
	public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String numeroTreno) {
		if (numeroTreno.contains("*") || numeroTreno.contains("?")) {
			Pattern pattern = GlobPatterns.compilePattern(numeroTreno);

			final Map<String, IDTrenoFile> ordinati = new TreeMap<String, IDTrenoFile>();

			for (Entry<String, IDTrenoFile> entry : mapNumeriTreni.entrySet()) {
				String key = entry.getKey();
				if (pattern.matcher(key).matches()) {
					ordinati.put(key, entry.getValue());
				}
			}

			return new LinkedHashSet<>(ordinati.values());
		} else {
			IDTrenoFile val = mapNumeriTreni.get(numeroTreno);
			if (val == null)
				return Collections.emptySet();
			return Collections.singleton(val);
		}
	}

	@Override
	public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(
			String trainQuery,
			Consumer<? super String> errorConsumer) {
		if (trainQuery.trim().isEmpty()) {
			return new HashSet<>(mapNumeriTreni.values());
		}

		String[] nomiTrenoNuovo = trainQuery.replaceAll("[\\r\\n]+", ",").split(",");

		final Map<Integer, Pattern> patterns = new TreeMap<>();
		final Multimap<Integer, IDTrenoFile> globalOrdinati = TreeMultimap.create();

		for (int i = 0; i < nomiTrenoNuovo.length; ++i) {
			final String nomeTreno = nomiTrenoNuovo[i].trim();
			if (nomeTreno.contains("*") || nomeTreno.contains("?")) {
				patterns.put(i, GlobPatterns.compilePattern(nomeTreno.trim()));
			} else {
				final IDTrenoFile val = mapNumeriTreni.get(nomeTreno);
				if (val != null) {
					globalOrdinati.put(i, val);
				}
			}
		}

		if (!patterns.isEmpty()) {
			for (Map.Entry<String, IDTrenoFile> entry : mapNumeriTreni.entrySet()) {
				final String key = entry.getKey();
				for (Map.Entry<Integer, Pattern> patternEntry : patterns.entrySet()) {
					final int idx = patternEntry.getKey();
					final Pattern pattern = patternEntry.getValue();
					if (pattern.matcher(key).matches()) {
						globalOrdinati.put(idx, entry.getValue());
						break;
					}
				}
			}
		}

		for (int i = 0; i < nomiTrenoNuovo.length; ++i) {
			if (globalOrdinati.get(i).isEmpty()) {
				errorConsumer.accept("No trains found for " + nomiTrenoNuovo[i]);
			}
		}

		return new LinkedHashSet<>(globalOrdinati.values());
	}

	@Override
	public String getNumeroTreno(TrenoRiferimento id) {
		return teorico.get((IDTrenoFile) id).numero;
	}

	@Override
	public Set<DatiPercorsoLocalita> leggiTreniPerArco(int idArco, boolean ricercaRovesciata) {
		HashSet<DatiPercorsoLocalita> risultato = new HashSet<DatiPercorsoLocalita>();

		for (Entry<IDTrenoFile, TrenoTeorico> entryTT : teorico.entrySet()) {
			IDTrenoFile idt = entryTT.getKey();
			TrenoTeorico tt = entryTT.getValue();
			Iterator<TrenoTeoricoPercorso> ittp = tt.percorso.iterator();
			boolean trovato = false;
			TrenoTeoricoPercorso percorsoPrecedente = null;
			while (ittp.hasNext() && !trovato) {
				TrenoTeoricoPercorso ttp = ittp.next();

				if (ttp.idArcoUscita != null && ttp.idArcoUscita == idArco) {
					TrenoTeoricoPercorso percorsoDaUsare = ttp;
					if (ricercaRovesciata)
						percorsoDaUsare = percorsoPrecedente;
					if (percorsoDaUsare != null) {
						DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
						dpl.idTreno = idt;
						dpl.idLocalita = percorsoDaUsare.idLocalita;
						dpl.oraArrivo = percorsoDaUsare.oraArrivo + percorsoDaUsare.giornataArrivo * DAY_TO_SECONDS;
						dpl.oraPartenza = percorsoDaUsare.oraPartenza + percorsoDaUsare.giornataPartenza * DAY_TO_SECONDS;
						dpl.tipoPassaggio = percorsoDaUsare.tipoPassaggio;
						dpl.passaggio = percorsoDaUsare.passaggio;
						if (percorsoDaUsare.idArcoUscita != null) {
							dpl.datiPercorsoArco = new DatiPercorsoArco();
							dpl.datiPercorsoArco.idTreno = dpl.idTreno;
							dpl.datiPercorsoArco.passaggio = dpl.passaggio;
							dpl.datiPercorsoArco.idArco = percorsoDaUsare.idArcoUscita;
						}
						trovato = true;
						risultato.add(dpl);
					}
				}
				percorsoPrecedente = ttp;
			}

		}

		return risultato;
	}

	@Override
	public Color getColoreTreno(TrenoRiferimento idTreno) {
		return teorico.get((IDTrenoFile) idTreno).colore;
	}

	@Override
	public Color getColoreTreno(TrenoRiferimento idTrenoTmp, ModalitaRicerca modo) {
		Preconditions.checkNotNull(idTrenoTmp);
		Preconditions.checkArgument(idTrenoTmp instanceof IDTrenoFile);
		Preconditions.checkNotNull(modo);

		switch (modo) {
		case DA_TRENO:
			Color tmpColor = getColoreTreno(idTrenoTmp);
			return tmpColor == null ? COLORE_TRENI_DEFAULT : tmpColor;

		case DA_CATEGORIA:
			Integer categoriaTreno = getCategoriaTreno(idTrenoTmp);
			if (categoriaTreno == null)
				return COLORE_TRENI_DEFAULT;

			IDatiCategoriaTreno categoria = interfacciaOrario.getAnagrafica().getCategorieTreno().get(categoriaTreno);
			if (categoria == null) {
				return COLORE_TRENI_DEFAULT;
			}

			return categoria.getColore();

		case DA_TOC:
			TrenoRiferimento idTrenoDB = getIDTrenoDBDaIDTrenoFile((IDTrenoFile) idTrenoTmp);
			if (idTrenoDB == null)
				return COLORE_TRENI_DEFAULT;

			Integer tocID = interfacciaOrario.getDatiTreni().getIdSocieta(idTrenoDB);

			if (tocID == null) {
				return COLORE_TRENI_DEFAULT;
			}

			return interfacciaOrario.getAnagrafica().getGestori().findById(tocID).getColore();

		default:
			return COLORE_TRENI_DEFAULT;
		}
	}

	@Override
	public String getStringComposizione(TrenoRiferimento idTreno) {
		TrenoTeorico trenoT = teorico.get((IDTrenoFile) idTreno);
		return (trenoT == null) ? null : trenoT.composizione;

	}

}
