/*
 * Imports train timetables from spreadsheet exports read with XLSBReader. The data goes either
 * into the timetable as planned trains or into the database as actual-running deviations.
 * leggiTreni turns rows into QRTreno objects, one per service id, each holding day variants whose
 * stops carry times in seconds from a reference midnight. For planned data, importPlannedData
 * numbers the variants, routes each one over the infrastructure with RoutePlanner, creates the
 * trains and then merges trains of one service whose non-interpolated times agree.
 * importActualData instead matches each variant to an existing running train and inserts the
 * arrival and departure deviations in batches. The flag fields set by the two entry points steer
 * column choice and service-id naming inside leggiTreni, so they must be set before reading; the
 * saved counter and the logged-message set are never reset and grow across all files and calls on
 * one instance.
 */
package com.cymelia.importazioni.queenslandrail;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.importazioni.DatiScostamentoBatch;
import com.cymelia.importazioni.csv.DBConnector;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Holds one import session: the input files, the timetable interface, lookup maps built once in
 * the constructor and counters shared by the reading and saving steps.
 */
class QRImport 
{

	/**
	 * Receives every log line and the progress bar updates; progress maxima are reset by
	 * leggiTreni (2000) and by the saving methods (twice the train count).
	 */
	private final QRImportFrame parent;
	private List<File> file;
	private InterfacciaOrario io;
	private MainWindowController tb;
	/**
	 * Code type used both to look up stations by code in the spreadsheet and to match track and
	 * category descriptions.
	 */
	private IDatiTipoCodice tipoCodice;

	/**
	 * Number of variants actually accepted by QRTreno.addVariante; used in the final log to derive
	 * how many identified trains were skipped.
	 */
	private int saved = 0;
	/**
	 * Remembers rejected-variant messages already logged so the same text appears only once.
	 */
	private Set<String> variantMessagesWritten = new HashSet<>();
	/**
	 * Collections keyed by their description; with duplicate descriptions the last one put wins.
	 */
	private Map<String, DatiCollezione> mapNomiCollezioni;
	/**
	 * Lines keyed by default description, matched against the spreadsheet corridor name of each
	 * row.
	 */
	private Map<String, DatiLinea> mapNomiLinee;
	/**
	 * Collection whose idCollezione is 0, used when a row's group name matches no collection;
	 * stays null if none has id 0.
	 */
	private DatiCollezione collezioneDefault;

	/**
	 * When true, actual timestamps are read as planned ones and variant numbering in
	 * compattaVarianti is skipped.
	 */
	private boolean useActualAsPlanned;
	/**
	 * Only has effect together with useActualAsPlanned: getServiceId then appends a two-letter
	 * weekday to the service id.
	 */
	private boolean addWeekdayToName;

	private static final String DATEFORMAT = "dd.MM.yy";
	/**
	 * Service date format, e.g. "05.03.24" for 5 March; also used to format dates in log messages.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
	private static final String DATETIMEFORMAT = "MM/dd/yy H:mm";
	/**
	 * Timestamp format, month first with a one- or two-digit hour, e.g. "03/05/24 7:45".
	 */
	private static final SimpleDateFormat sdtf = new SimpleDateFormat(DATETIMEFORMAT);

	// Etichette dei campi utilizzati nei file XLS
	private static final String SERVICEID_LABEL = "Service Id";
	private static final String SERVICEDATE_LABEL = "Service Dt";
	private static final String PLANNED_ARRIVAL_LABEL = "Scheduled Destination Arrival Ts";
	private static final String PLANNED_DEPARTURE_LABEL = "Scheduled Origin Departure Ts";
	private static final String ACTUAL_ARRIVAL_LABEL = "Actual Destination Arrival Ts";
	private static final String ACTUAL_DEPARTURE_LABEL = "Actual Origin Departure Ts";
	private static final String TRAIN_TYPE_LABEL = "Train Type Ds";
	private static final String TRAIN_TYPE_GROUP_LABEL = "Group of Train Type Ds";
	private static final String SEQUENCE_LABEL = "Sequence No";
	private static final String STATION_TRACK_LABEL = "Minor Location Cd";
	/**
	 * The columns with suffix 2 and 3 describe the origin and destination of the service; they are
	 * used as fallbacks when a row is itself the origin or destination and its own time is blank.
	 */
	private static final String ORIGIN_STATION_TRACK_LABEL = "Minor Location Cd2";
	private static final String DESTINATION_STATION_TRACK_LABEL = "Minor Location Cd3";
	private static final String ORIGIN_PLANNED_DEPARTURE_LABEL = "Scheduled Origin Departure Ts3";
	private static final String ORIGIN_ACTUAL_DEPARTURE_LABEL = "Actual Origin Departure Ts3";
	private static final String DESTINATION_PLANNED_ARRIVAL_LABEL = "Scheduled Destination Arrival Ts3";
	private static final String DESTINATION_ACTUAL_ARRIVAL_LABEL = "Actual Destination Arrival Ts3";
	private static final String LINE_LABEL = "Corridor Nm";

	/**
	 * Passed to RoutePlanner as its limit when completing paths between consecutive stations.
	 */
	private static final int LIMITE_PROLUNGAMENTO = 50;
	/**
	 * Deviations are flushed to the database once at least this many are pending, checked after
	 * each whole train, so a flush can hold a few more.
	 */
	private static final int BATCH_SIZE = 10000;

	/**
	 * Costruttore
	 * 
	 * @param parent Finestra corrente
	 * @param io InterfacciaOrario
	 * @param tb Finestra padre
	 * @param tipoCodice Tipo di codice da utilizzare per identificare le stazioni
	 * @param file Lista di file da utilizzare come input
	 */
	QRImport(QRImportFrame parent, InterfacciaOrario io, MainWindowController tb, IDatiTipoCodice tipoCodice, List<File> file)
	{
		this.parent = parent;
		this.io = io;
		this.tb = tb;
		this.tipoCodice = tipoCodice;
		this.file = file;
		mapNomiCollezioni = new HashMap<>();
		// Scans every existing collection once so that rows can be resolved by name without
		// further lookups.
		for (DatiCollezione df : io.getGestoreCollezioni().getCollezioni().values())
		{
			mapNomiCollezioni.put(df.descrizione, df);
			// Remembers the collection with id 0 as fallback for unknown group names.
			if (df.idCollezione == 0)
				collezioneDefault = df;
		}
		// Same idea for lines: the corridor name in each row is resolved through this map, giving
		// null for unknown names.
		mapNomiLinee = new HashMap<>();
		for (DatiLinea l : io.getGestoreInfrastruttura().getMappaLinee().values())
			mapNomiLinee.put(l.getDescrizioneDefault(), l);
	}

	/**
	 * Importa gli orari planned (anche se il file contiene solo i dati actual)
	 * 
	 * @param useActualAsPlanned true per interpretare come planned i dati actual
	 * @param addWeekdayToName true per aggiungere il giorno della settimana al nome del treno
	 * @throws Exception Errore
	 */
	void importPlannedData(boolean useActualAsPlanned, boolean addWeekdayToName) throws Exception
	{
		// Flags are stored before reading because leggiTreni consults them for column selection
		// and service ids.
		this.useActualAsPlanned = useActualAsPlanned;
		this.addWeekdayToName = addWeekdayToName;
		// Order matters: variants must be numbered before trains are created, and merging needs
		// the trains created for each QRTreno.
		Collection<QRTreno> coll = leggiTreni(QRImportMode.PIANIFICATO);
		compattaVarianti(coll);
		Map<QRTreno, List<TrenoRiferimento>> t = memorizzaTreni(coll);
		// Merges the trains created for the same QRTreno whose known times coincide, then deletes
		// the absorbed ones.
		compattaVariantiPostMemorizzazione(t);
		SaveFeedback.showSaveResult(io, parent);
	}
	
	/**
	 * Importa i dati actual
	 * 
	 * @throws Exception Errore
	 */
	void importActualData() throws Exception
	{
		// Forces planned columns to be read from the planned headers; this also disables the
		// weekday suffix in getServiceId.
		this.useActualAsPlanned = false;
		memorizzaCircolato(leggiTreni(QRImportMode.CIRCOLATO));
	}
	
	/**
	 * Memorizza i treni
	 * 
	 * @param coll Collection di QRTreno
	 * @return Treni salvati a partire dalla collezione di QRTreno
	 */
	private Map<QRTreno, List<TrenoRiferimento>> memorizzaTreni(Collection<QRTreno> coll) 
	{
		writeLog("Saving trains...");
		Map<QRTreno, List<TrenoRiferimento>> ris = new HashMap<>();
		RoutePlanner routePlanner = new RoutePlanner(io, LIMITE_PROLUNGAMENTO);
		// Progress runs from size to 2 * size, continuing in the upper half after reading used the
		// lower part of the bar.
		parent.setProgressoMassimo(coll.size() * 2);
		int prog = coll.size();
		parent.setProgresso(prog++);
		for (QRTreno treno : coll) {
			ris.put(treno, new ArrayList<>());
			for (QRVarianteTreno variante : treno.getVarianti()) {
				// A variant with a single stop cannot form a route and is logged and skipped.
				if (variante.getPercorso().getPercorso().size() <= 1) 
				{
					writeLog("Invalid path for train " + variante.getTrainNumber() + ": only " + variante.getPercorso().getPercorso().size() + " stations along it!");
					continue;
				}
				// Built stop by stop: the first stop is added directly, each later one through
				// RoutePlanner, which may insert intermediate locations.
				LinkedList<DatiPercorsoLocalita> path = new LinkedList<>();
				int pos = 0;
				for (QRDatiPercorsoLocalita qrdpl : variante.getPercorso().getPercorso()) 
				{
					pos++;
					// First stop of the variant: created by hand with passaggio 1, so its arrival
					// time is set to null below.
					if (path.isEmpty()) 
					{
						DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
						dpl.idLocalita = qrdpl.getLocalita().getID();
						dpl.passaggio = 1;
						path.add(dpl);
					} 
					else 
					{
						// Any result other than OK drops the whole variant: path becomes null and
						// the loop stops, so no partial train is created.
						if (routePlanner.completePath(path, qrdpl.getLocalita().getID(), PathMetric.NUMERO_ARCHI_ATTRAVERSATI,
								qrdpl.getLinea() != null ? qrdpl.getLinea().getID() : null) != RouteResult.OK) 
						{
							writeLog("Unreachable station " + qrdpl.getLocalita().getDescrizioneDefault() + " along path of train " + variante.getTrainNumber());
							path = null;
							break;
						}
					}
					// After completion the last element of path is treated as the stop of the
					// current row and receives its track and times.
					DatiPercorsoLocalita dpl = path.getLast();
					dpl.idBinarioPiazzamento = qrdpl.getIdBinario();
					dpl.orarioInterpolato = false;
					// Arrival is cleared on the element with passaggio 1 and departure on the last
					// row of the variant, since a train neither arrives at its origin nor leaves
					// its destination.
					dpl.oraArrivo = dpl.passaggio == 1 ? null : qrdpl.getOraArrivo();
					dpl.oraPartenza = pos == variante.getPercorso().getPercorso().size() ? null	: qrdpl.getOraPartenza();
					// Pass type: the first element is PARTENZA, the last row ARRIVO, and
					// intermediate rows FERMATA when arrival and departure differ or TRANSITO when
					// they are equal (both null also counts as equal).
					if (path.size() == 1) 
					{
						dpl.tipoPassaggio = TipoPassaggio.PARTENZA;
					} 
					else if (pos == variante.getPercorso().getPercorso().size()) 
					{
						dpl.tipoPassaggio = TipoPassaggio.ARRIVO;
					} 
					else 
					{
						if (!Objects.equals(dpl.oraArrivo, dpl.oraPartenza)) 
							dpl.tipoPassaggio = TipoPassaggio.FERMATA;
						else
							dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
					}
				}
				// A null path here means an unreachable station was already logged for this
				// variant.
				if (path != null) 
				{
					if (path.size() <= 1)
					{
						writeLog("Path for train " + variante.getTrainNumber() + " (" + variante.getDescrizioneGiornate(tb) + ") is too short: only " + path.size() + " stations have been added to it");
						continue;
					}
					// Fills times of stops without explicit times; a failure only skips this
					// variant.
					try 
					{
						TravelTimeInterpolator.interpolateRouteTimes(io, path, true, false);
					} 
					catch (Exception e) 
					{
						writeLog("Interpolation failed for train " + variante.getTrainNumber() + " (" + variante.getDescrizioneGiornate(tb) + ")");
						continue;
					}
					if (path.size() <= 1)
					{
						writeLog("Path for train " + variante.getTrainNumber() + " (" + variante.getDescrizioneGiornate(tb) + ") is too short: only " + path.size() + " stations have been added to it");
						continue;
					}
					String number = variante.getTrainNumber();
					Integer varianteId = null;
					// Finds a free train number: "100" if unused, otherwise "100#2", "100#3" and
					// so on until getIDTrenoDaNumero returns null.
					while (true)
					{
						if (io.getGestoreTreni().getIDTrenoDaNumero(number) == null)
							break;
						if (varianteId == null)
							varianteId = 2;
						else
							varianteId++;
						number = variante.getTrainNumber() + "#" + varianteId;
					}
					TrenoRiferimento tr = io.getGestoreTreni().creaTreno(number, path);
					// The stored path is checked again; a train with fewer than two stops is
					// deleted right after creation.
					if (io.getGestoreTreni().getPercorso(tr).size() < 2)
					{
						writeLog("Invalid path for train " + variante.getTrainNumber() + " (" + variante.getDescrizioneGiornate(tb) + "): it will not be created");
						io.getGestoreTreni().eliminaTreno(tr);
						continue;
					}
					io.getGestoreTreni().setIdClassifica(tr, treno.getCategoria().getID());
					io.getGestoreTreni().setIdCollezione(tr, treno.getCollezione().idCollezione);
					// Always assigns the first operator in the registry; an empty operator list
					// would make get(0) throw.
					io.getGestoreTreni().setOperatore(tr, io.getGestoreAnagrafiche().getGestoreOperatori().getAll().get(0).getID());
					io.getGestoreTreni().setCodice(tr, 1, treno.getTrainNumber());
					List<DatiPeriodicitaTreno> periodicita = new ArrayList<>();
					// One periodicity entry covering the whole calendar length, built from the
					// days on which the variant runs.
					periodicita.add(new DatiPeriodicitaTreno(tr, 1, variante.getMatriceOccorrenzePeriodicita(io.getCalendario().durata)));
					io.getGestoreTreni().setPeriodicitaTreno(tr, periodicita);
					ris.get(treno).add(tr);
				}
			}
			parent.setProgresso(prog++);
		}
		return ris;
	}

	/**
	 * Compatta le varianti
	 * 
	 * @param ris Orari da compattare
	 */
	private void compattaVariantiPostMemorizzazione(Map<QRTreno, List<TrenoRiferimento>> ris) 
	{
		// Treni che sono stati eliminati poiché sono stati fusi con altri
		Set<TrenoRiferimento> trainsToRemove = new HashSet<>();
		// Pairwise pass over the trains created for one QRTreno; the lower index always absorbs
		// the higher one, and absorbed trains are skipped in later pairs.
		for (QRTreno treno : ris.keySet()) 
		{
			for (int i = 0; i < ris.get(treno).size(); i++) 
			{
				for (int j = i + 1; j < ris.get(treno).size(); j++) 
				{
					TrenoRiferimento tr1 = ris.get(treno).get(i);
					TrenoRiferimento tr2 = ris.get(treno).get(j);
					// Salta i treni già fusi con altri
					if (trainsToRemove.contains(tr1) || trainsToRemove.contains(tr2))
						continue;
					// Mergeable means equal stop counts and, wherever both stops have
					// non-interpolated times, equal times, location and pass type.
					if (areTreniDefinitiMergiabili(tr1, tr2))
					{
						// Fonde le due varianti
						List<Integer> partenze = getOrariPartenza(tr1, tr2);
						List<Integer> arrivi = getOrariArrivo(tr1, tr2);
						List<DatiPercorsoLocalita> path1 = io.getGestoreTreni().getPercorso(tr1);
						List<DatiPercorsoLocalita> path2 = io.getGestoreTreni().getPercorso(tr2);
						// Positions are compared index by index; setters on the train use 1-based
						// positions, hence k + 1.
						for (int k = 0; k < path1.size(); k++)
						{
							DatiPercorsoLocalita dpl1 = path1.get(k);
							DatiPercorsoLocalita dpl2 = path2.get(k);
							// If tr2 has a real time where tr1 only had an interpolated one, tr1's
							// stop is marked as non-interpolated so the copied time is kept as
							// given.
							if (dpl1.orarioInterpolato && !dpl2.orarioInterpolato)
							{
								try 
								{
									io.getGestoreTreni().setOrarioInterpolato(tr1, k + 1, false);
								} 
								catch (Exception e)  
								{
									System.err.println(e.getMessage());
								}
							}
							try 
							{
								// Arrival is rewritten only when the merged value differs;
								// departure is applied as a dwell, departure minus arrival, e.g.
								// 3900 - 3600 gives 300 seconds.
								if (!Objects.equals(arrivi.get(k), dpl1.oraArrivo))
									io.getGestoreTreni().setOraArrivo(tr1, k + 1, false, arrivi.get(k));
								if (!Objects.equals(partenze.get(k), dpl1.oraPartenza))
									io.getGestoreTreni().setSosta(tr1, k + 1, partenze.get(k) - arrivi.get(k), true);
							} 
							catch (Exception e) 
							{
								System.err.println(e.getMessage());
							}
						}
						// Merged running days are the OR of both first periodicity entries, so tr1
						// runs on every day either train ran; e.g. [T,F,F] and [F,T,F] give
						// [T,T,F].
						boolean[] occorrenze = new boolean[io.getGestoreTreni().getPeriodicita(tr2).get(0).occorrenze.length];
						for (int k = 0; k < io.getGestoreTreni().getPeriodicita(tr2).get(0).occorrenze.length; k++)
							occorrenze[k] = io.getGestoreTreni().getPeriodicita(tr1).get(0).occorrenze[k] || io.getGestoreTreni().getPeriodicita(tr2).get(0).occorrenze[k];
						try 
						{
							io.getGestoreTreni().setPeriodicita(tr1, Collections.singletonList(new DatiPeriodicitaTreno(tr1, 1, occorrenze)));
						}
						catch (Exception e) 
						{
							System.err.println(e.getMessage());
						}
						// tr2 is not deleted yet so indices in the list stay valid; all absorbed
						// trains are deleted together after the loops.
						trainsToRemove.add(tr2);
					}
				}
			}
		}
		// Single bulk deletion; errors from merging and deletion are only printed to standard
		// error and do not stop the import.
		try 
		{
			io.getGestoreTreni().eliminaTreni(trainsToRemove);
		}
		catch (Exception e) 
		{
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Restituisce un elenco degli orari di partenza a partire da due percorsi
	 * 
	 * @param tr1 Percorso 1
	 * @param tr2 Percorso 2
	 * @return Elenco degli orari di partenza
	 */
	private List<Integer> getOrariPartenza(TrenoRiferimento tr1, TrenoRiferimento tr2) 
	{
		// For each position, tr1's departure is used when it is not interpolated, otherwise tr2's;
		// both paths are assumed to have tr1's length, which areTreniDefinitiMergiabili guarantees
		// before this is called.
		List<Integer> ris = new ArrayList<>();
		List<DatiPercorsoLocalita> path1 = io.getGestoreTreni().getPercorso(tr1);
		List<DatiPercorsoLocalita> path2 = io.getGestoreTreni().getPercorso(tr2);
		for (int i = 0; i < path1.size(); i++)
		{
			// Same selection rule as getOrariArrivo, so arrivals and departures of one stop come
			// from the same train.
			if (!path1.get(i).orarioInterpolato)
				ris.add(path1.get(i).oraPartenza);
			else
				ris.add(path2.get(i).oraPartenza);
		}
		return ris;
	}
	
	/**
	 * Restituisce un elenco degli orari di arrivo a partire da due percorsi
	 * 
	 * @param tr1 Percorso 1
	 * @param tr2 Percorso 2
	 * @return Elenco degli orari di arrivo
	 */
	private List<Integer> getOrariArrivo(TrenoRiferimento tr1, TrenoRiferimento tr2) 
	{
		List<Integer> ris = new ArrayList<>();
		List<DatiPercorsoLocalita> path1 = io.getGestoreTreni().getPercorso(tr1);
		List<DatiPercorsoLocalita> path2 = io.getGestoreTreni().getPercorso(tr2);
		for (int i = 0; i < path1.size(); i++)
		{
			if (!path1.get(i).orarioInterpolato)
				ris.add(path1.get(i).oraArrivo);
			else
				ris.add(path2.get(i).oraArrivo);
		}
		return ris;
	}
	
	/**
	 * Controlla se il treno è mergiabile
	 * 
	 * @param tr1 Treno 1
	 * @param tr2 Treno 2
	 * @return true se i due treni possono essere fusi
	 */
	private boolean areTreniDefinitiMergiabili(TrenoRiferimento tr1, TrenoRiferimento tr2) 
	{
		// Different stop counts can never be merged, since later steps pair stops by index.
		List<DatiPercorsoLocalita> path1 = io.getGestoreTreni().getPercorso(tr1);
		List<DatiPercorsoLocalita> path2 = io.getGestoreTreni().getPercorso(tr2);
		if (path1.size() != path2.size())
			return false;
		for (int i = 0; i < path1.size(); i++)
		{
			DatiPercorsoLocalita dpl1 = path1.get(i);
			DatiPercorsoLocalita dpl2 = path2.get(i);
			// A stop where either side is interpolated is not compared at all, so interpolated
			// times never block a merge.
			if (!dpl1.orarioInterpolato && !dpl2.orarioInterpolato &&
					(!Objects.equals(dpl1.oraArrivo,  dpl2.oraArrivo) ||
							!Objects.equals(dpl1.oraPartenza,  dpl2.oraPartenza) || 
							!Objects.equals(dpl1.idLocalita,  dpl2.idLocalita) || 
							!Objects.equals(dpl1.tipoPassaggio,  dpl2.tipoPassaggio)))
				return false;
		}
		return true;
	}

	/**
	 * Compatta le varianti
	 * 
	 * @param coll Orari da compattare
	 */
	private void compattaVarianti(Collection<QRTreno> coll) 
	{
		// Numbering is skipped when actual data is imported as planned, because weekday suffixes
		// already keep service ids apart.
		if (useActualAsPlanned)
			return;
		writeLog("Defining train variants...");
		for (QRTreno t : coll) 
		{
			t.compattaVarianti();
			int varianteCorrente = 0;
			// Looks up existing trains named "<number>#..." and keeps the highest numeric suffix,
			// e.g. existing "100#2" and "100#5" give 5; suffixes that are not integers are
			// ignored.
			for (TrenoRiferimento tr : io.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(t.getTrainNumber() + "#*"))
			{
				String[] chunk = io.getGestoreTreni().getNumeroTreno(tr).split("#");
				if (chunk.length >= 2) 
				{
					try 
					{
						varianteCorrente = Math.max(varianteCorrente, Integer.parseInt(chunk[chunk.length - 1]));
					} 
					catch (Exception e) {}
				}
			}
			// New variants continue after that suffix: with 5 found, variants are numbered 6, 7
			// and so on.
			for (int i = 0; i < t.getVarianti().size(); i++)
				t.getVarianti().get(i).setNumeroVariante(varianteCorrente + i + 1);

		}
	}

	/**
	 * Legge i treni dalla lista di file in input
	 * 
	 * @param mode Modalità di funzionamento
	 * @return Collection di QRTreno
	 * @throws Exception Errore
	 */
	private Collection<QRTreno> leggiTreni(QRImportMode mode) throws Exception 
	{
		Map<String, QRTreno> treni = new HashMap<>();
		Set<String> treniIdentificati = new HashSet<>();
		// Reading fills 0 to 1000 of a 2000-step bar, leaving the rest for the saving step.
		parent.setProgressoMassimo(2000);

		int progress = -1;
		Map<String, IDatiLocalita> stazioni = io.getGestoreInfrastruttura().getLocalitaPerCodice(tipoCodice);
		for (int k = 0; k < file.size(); k++) 
		{
			File f = file.get(k);
			// Each file gets an equal slice of 0..1000, e.g. with 4 files the second one advances
			// from 250 to 500.
			int minProgresso = (int)(1000f * k / file.size());
			int maxProgresso = (int)(1000f * (k + 1) / file.size());
			parent.setProgresso(minProgresso);
			progress = minProgresso;
			writeLog("Reading trains from file " + f.getName());
			XLSBReader reader = new XLSBReader(f.getAbsolutePath());
			TreeMap<Integer, List<String>> m = reader.getOutput();
			Integer serviceIdField = null;
			Integer serviceDateField = null;
			Integer plannedArrival = null;
			Integer plannedDeparture = null;
			Integer actualArrival = null;
			Integer actualDeparture = null;
			Integer trainTypeCode = null;
			Integer trainTypeGroup = null;
			Integer sequence = null;
			Integer mainTrack = null;
			Integer originTrack = null;
			Integer destinationTrack = null;
			Integer originPlannedDeparture = null;
			Integer originActualDeparture = null;
			Integer destinationPlannedArrival = null;
			Integer destinationActualArrival = null;
			Integer line = null;
			// Row 0 is the header: each known label stores its column index; unknown labels are
			// ignored and a repeated label keeps the last index.
			for (int i = 0; i < m.get(0).size(); i++) 
				switch (m.get(0).get(i)) 
				{
				case SERVICEID_LABEL:
					serviceIdField = i;
					break;
				case SERVICEDATE_LABEL:
					serviceDateField = i;
					break;
				// Planned headers are ignored when actual data is to be read as planned, so the
				// actual columns below take their place.
				case PLANNED_ARRIVAL_LABEL:
					if (!useActualAsPlanned)
						plannedArrival = i;
					break;
				case PLANNED_DEPARTURE_LABEL:
					if (!useActualAsPlanned)
						plannedDeparture = i;
					break;
				// Actual columns are always recorded and, in actual-as-planned mode, also serve as
				// the planned columns.
				case ACTUAL_ARRIVAL_LABEL:
					actualArrival = i;
					if (useActualAsPlanned)
						plannedArrival = i;
					break;
				case ACTUAL_DEPARTURE_LABEL:
					actualDeparture = i;
					if (useActualAsPlanned)
						plannedDeparture = i;
					break;
				case TRAIN_TYPE_LABEL:
					trainTypeCode = i;
					break;
				case TRAIN_TYPE_GROUP_LABEL:
					trainTypeGroup = i;
					break;
				case SEQUENCE_LABEL:
					sequence = i;
					break;
				case STATION_TRACK_LABEL:
					mainTrack = i;
					break;
				case LINE_LABEL:
					line = i;
					break;
				case ORIGIN_STATION_TRACK_LABEL:
					originTrack = i;
					break;
				case DESTINATION_STATION_TRACK_LABEL:
					destinationTrack = i;
					break;
				case ORIGIN_PLANNED_DEPARTURE_LABEL:
					originPlannedDeparture = i;
					break;
				case ORIGIN_ACTUAL_DEPARTURE_LABEL:
					originActualDeparture = i;
					break;
				case DESTINATION_PLANNED_ARRIVAL_LABEL:
					destinationPlannedArrival = i;
					break;
				case DESTINATION_ACTUAL_ARRIVAL_LABEL:
					destinationActualArrival = i;
					break;
				}
			if (serviceIdField == null)
				throw new Exception(SERVICEID_LABEL + " column not found in file " + f.getName());
			if (serviceDateField == null)
				throw new Exception(SERVICEDATE_LABEL + " column not found in file " + f.getName());
			if (plannedArrival == null)
				throw new Exception(PLANNED_ARRIVAL_LABEL + " column not found in file " + f.getName());
			if (plannedDeparture == null)
				throw new Exception(PLANNED_DEPARTURE_LABEL + " column not found in file " + f.getName());
			// Actual arrival and departure columns are mandatory only when importing actual data;
			// all other listed columns are mandatory in both modes and a missing one aborts the
			// import with an exception.
			if (mode == QRImportMode.CIRCOLATO) 
			{
				if (actualArrival == null)
					throw new Exception(ACTUAL_ARRIVAL_LABEL + " column not found in file " + f.getName());
				if (actualDeparture == null)
					throw new Exception(ACTUAL_DEPARTURE_LABEL + " column not found in file " + f.getName());
			}
			if (trainTypeCode == null)
				throw new Exception(TRAIN_TYPE_LABEL + " column not found in file " + f.getName());
			if (trainTypeGroup == null)
				throw new Exception(TRAIN_TYPE_GROUP_LABEL + " column not found in file " + f.getName());
			if (sequence == null)
				throw new Exception(SEQUENCE_LABEL + " column not found in file " + f.getName());
			if (mainTrack == null)
				throw new Exception(STATION_TRACK_LABEL + " column not found in file " + f.getName());
			if (line == null)
				throw new Exception(LINE_LABEL + " column not found in file " + f.getName());
			if (originTrack == null)
				throw new Exception(ORIGIN_STATION_TRACK_LABEL + " column not found in file " + f.getName());
			if (destinationTrack == null)
				throw new Exception(DESTINATION_STATION_TRACK_LABEL + " column not found in file " + f.getName());
			if (originPlannedDeparture == null)
				throw new Exception(ORIGIN_PLANNED_DEPARTURE_LABEL + " column not found in file " + f.getName());
			if (originActualDeparture == null)
				throw new Exception(ORIGIN_ACTUAL_DEPARTURE_LABEL + " column not found in file " + f.getName());
			if (destinationPlannedArrival == null)
				throw new Exception(DESTINATION_PLANNED_ARRIVAL_LABEL + " column not found in file " + f.getName());
			if (destinationActualArrival == null)
				throw new Exception(DESTINATION_ACTUAL_ARRIVAL_LABEL + " column not found in file " + f.getName());
			Date currentDate;
			String currentId = null;
			currentDate = null;
			String currentCode = null;
			String currentGroup = null;
			List<QRDatiPercorsoLocalita> path = new ArrayList<>();
			// Per service id and service date, the first departure timestamp found; its midnight
			// becomes the zero for all times of that run, so times after midnight exceed 86400.
			Map<String, Map<Date, Date>> riferimentoPrimaGiornataPerTreno = new HashMap<>();
			for (int i = 1; i < m.size(); i++) {
				int prog = (int)(minProgresso + (maxProgresso - minProgresso) * ((float)i / m.size()));
				if (prog > progress) 
				{
					parent.setProgresso(prog);
					progress = prog;
				}
				if (m.get(i).isEmpty())
					continue;
				try 
				{
					// The service date parsed from the row is replaced below by the reference
					// midnight; here it only builds the id and the identified-train key.
					Date currentDate2 = getDate(m.get(i).get(serviceDateField));
					String id = getServiceId(m.get(i).get(serviceIdField), currentDate2);
					// Creates the per-service date map the first time an id is seen.
					if (!riferimentoPrimaGiornataPerTreno.containsKey(id))
						riferimentoPrimaGiornataPerTreno.put(id, new HashMap<>());
					// Counts distinct service-and-date pairs for the final log, whether or not
					// they are imported.
					treniIdentificati.add(id + "-" + sdf.format(currentDate2));
					Date currentDate2Clean = DateUtils.truncate(currentDate2, Calendar.DATE);
					// The first row of a run must have a planned departure, taken from its own
					// column or from the origin column; rows before one is found are skipped
					// entirely.
					if (!riferimentoPrimaGiornataPerTreno.get(id).containsKey(currentDate2Clean)) 
					{
						Date dtd = getDateTime(m.get(i).get(plannedDeparture));
						if (dtd == null) 
						{
							// Fallback to the origin's planned departure; if both are blank the
							// row is dropped.
							dtd = getDateTime(m.get(i).get(originPlannedDeparture));
							if (dtd == null)
								continue;
						}
						riferimentoPrimaGiornataPerTreno.get(id).put(currentDate2Clean, dtd);
					}
					// Example: first departure 03/05/24 23:50 gives reference 5 March 00:00, so
					// that stop departs at 85800 and a stop at 00:20 next day at 87600.
					currentDate2 = riferimentoPrimaGiornataPerTreno.get(id).get(currentDate2Clean);
					currentDate2 = DateUtils.truncate(currentDate2, Calendar.DATE);
					Date plannedArrivalTime = getDateTime(m.get(i).get(plannedArrival));
					Date plannedDepartureTime = getDateTime(m.get(i).get(plannedDeparture));
					Date actualArrivalTime = null;
					Date actualDepartureTime = null;
					if (mode == QRImportMode.CIRCOLATO) 
					{
						try 
						{
							actualArrivalTime = getDateTime(m.get(i).get(actualArrival));
							actualDepartureTime = getDateTime(m.get(i).get(actualDeparture));
						} 
						catch (Exception e) 
						{
							writeLog("Error parsing actual times for train " + id + " on date " + sdf.format(currentDate2)
								+ " for sequence " + m.get(i).get(sequence));
						}
						// An actual arrival later than the actual departure is clamped to the
						// departure; the same rule is applied to planned times below.
						if (actualArrivalTime != null && actualDepartureTime != null &&	actualArrivalTime.getTime() > actualDepartureTime.getTime())
							actualArrivalTime = actualDepartureTime;
					}
					String code = m.get(i).get(trainTypeCode);
					String group = m.get(i).get(trainTypeGroup);
					int seq = (int)getDouble(m.get(i).get(sequence));
					String station = getStation(m.get(i).get(mainTrack));
					String originStation = getStation(m.get(i).get(originTrack));
					String destinationStation = getStation(m.get(i).get(destinationTrack));
					String track = getTrack(m.get(i).get(mainTrack));
					String collezione = m.get(i).get(line);
					// A row whose station equals the service origin or destination and whose own
					// time is blank takes the time from the origin or destination columns.
					if (Objects.equals(station, originStation) && plannedDepartureTime == null)
						plannedDepartureTime = getDateTime(m.get(i).get(originPlannedDeparture));
					if (Objects.equals(station, originStation) && actualDepartureTime == null)
						actualDepartureTime = getDateTime(m.get(i).get(originActualDeparture));
					if (Objects.equals(station, destinationStation) && plannedArrivalTime == null)
						plannedArrivalTime = getDateTime(m.get(i).get(destinationPlannedArrival));
					if (Objects.equals(station, destinationStation) && actualArrivalTime == null)
						actualArrivalTime = getDateTime(m.get(i).get(destinationActualArrival));
					if (plannedArrivalTime != null && plannedDepartureTime != null && plannedArrivalTime.getTime() > plannedDepartureTime.getTime())
						plannedArrivalTime = plannedDepartureTime;
					// Closes the collected path when the service id or reference date changes; a
					// fresh list is allocated for the new run.
					if (addTrainIfNeeded(treni, currentId, id, currentDate, currentDate2, currentCode, currentGroup, path))
						path = new ArrayList<>();
					IDatiLocalita loc = stazioni.get(station);
					// Rows whose station code is not in the infrastructure are dropped, and they
					// do not update the current id, date, code or group.
					if (loc != null) 
					{
						Integer idBinario = null;
						// Track lookup by description: exact match first, then the same number
						// without a leading zero ("05" tries "5") or with one added ("5" tries
						// "05").
						if (track != null && !track.isEmpty()) 
						{
							Map<Integer, DatiBinario> binari = io.getGestoreInfrastruttura().getBinari(loc.getID());
							if (binari != null) 
							{
								Optional<DatiBinario> datiBinario = binari.values().stream().filter(b -> b.getDescrizione(tipoCodice).equals(track)).findFirst();
								if (datiBinario.isPresent())
									idBinario = datiBinario.get().idBinario;
								else 
								{
									if (track.startsWith("0") && track.length() > 1) 
									{
										Optional<DatiBinario> datiBinario2 = binari.values().stream().filter(b -> b.getDescrizione(tipoCodice).equals(track.substring(1))).findFirst();
										if (datiBinario2.isPresent())
											idBinario = datiBinario2.get().idBinario;
									} 
									else 
									{
										Optional<DatiBinario> datiBinario2 = binari.values().stream().filter(b -> b.getDescrizione(tipoCodice).equals("0" + track)).findFirst();
										if (datiBinario2.isPresent())
											idBinario = datiBinario2.get().idBinario;
									}
								}
							}
						}
						// Unknown corridor names give a null line, which memorizzaTreni then
						// passes as null to RoutePlanner.
						DatiLinea dl = mapNomiLinee.get(collezione);
						Integer arr1 = getOra(plannedArrivalTime, currentDate2);
						Integer dep1 = getOra(plannedDepartureTime, currentDate2);
						// Times before the reference midnight come out negative and are discarded.
						if (arr1 != null && arr1 < 0)
							arr1 = null;
						if (dep1 != null && dep1 < 0)
							dep1 = null;
						// Stored stop: sequence number, location, track, planned times and actual
						// times in seconds, plus the line.
						path.add(new QRDatiPercorsoLocalita(seq, loc, idBinario, arr1, dep1, getOra(actualArrivalTime, currentDate2),	getOra(actualDepartureTime, currentDate2), dl));
						currentId = id;
						currentDate = currentDate2;
						currentCode = code;
						currentGroup = group;
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					throw new Exception("Row " + i + ": " + e.getMessage());
				}
			}
			// Flushes the last run of the file; passing null as new id makes the "same run" test
			// fail so a non-empty path is always closed.
			addTrainIfNeeded(treni, currentId, null, currentDate, null, currentCode, currentGroup, path);
		}
		writeLog("Trains identified: " + treniIdentificati.size());
		// Skipped count is identified pairs minus accepted variants, e.g. 120 identified and 110
		// saved logs 10 skipped.
		writeLog("Trains read: " + saved + " (" + (treniIdentificati.size() - saved) + " skipped)");
		writeLog("Trains after merging variants: " + treni.size());
		return treni.values();
	}

	/**
	 * Estrae la sottostringa di interesse da una stringa
	 * 
	 * @param s Stringa da analizzare
	 * @return Sottostringa di interesse
	 */
	private static final String getStation(String s) 
	{
		// Leading run of non-digits, e.g. "ABC12" gives "ABC"; null when the code starts with a
		// digit.
		Matcher matcher = Pattern.compile("^\\D+").matcher(s);
		return matcher.find() ? matcher.group() : null;
	}

	/**
	 * Estrae la sottostringa di interesse da una stringa
	 * 
	 * @param s Stringa da analizzare
	 * @return Sottostringa di interesse
	 */
	private static final String getTrack(String s) 
	{
		// Trailing run of digits, e.g. "ABC12" gives "12"; null when the code ends with a
		// non-digit.
		Matcher matcher = Pattern.compile("\\d+$").matcher(s);
		return matcher.find() ? matcher.group() : null;
	}

	/**
	 * Ottiene l'id di servizio a partire da un numero stringa di servizio e una data
	 * 
	 * @param longId String ID Service
	 * @param date Data del treno
	 * @return String ID Service
	 */
	private String getServiceId(String longId, Date date) 
	{
		// Ids in scientific notation are shortened to first character, "E" and last two
		// characters, e.g. "1.23E+05" becomes "1E05"; the optional weekday suffix then gives
		// "1E05-Mo".
		String suffix = useActualAsPlanned && addWeekdayToName ? "-" + getWeekdayDescription(date) : "";
		// Gestione notazione scientifica
		if (longId.length() > 4 && longId.contains("E+"))
			return longId.substring(0, 1) + "E" + longId.substring(longId.length() - 2, longId.length()) + suffix;
		else
			return longId + suffix;
	}

	/**
	 * Restituisce il codice alfabetico associato al giorno della settimana
	 * 
	 * @param date Data di interesse
	 * @return Giorno della settimana ("Mo", "Tu"...)
	 */
	private String getWeekdayDescription(Date date) 
	{
		// Uses the default calendar, so the weekday follows the default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			return "Mo";
		case Calendar.TUESDAY:
			return "Tu";
		case Calendar.WEDNESDAY:
			return "We";
		case Calendar.THURSDAY:
			return "Th";
		case Calendar.FRIDAY:
			return "Fr";
		case Calendar.SATURDAY:
			return "Sa";
		case Calendar.SUNDAY:
			return "Su";
		default:
			return "";
		}
	}

	/**
	 * Aggiunge il treno se serve
	 * 
	 * @param treni Map dei treni da analizzare
	 * @param currentId ID correntemente utilizzato
	 * @param id Nuovo ID
	 * @param currentDate Data correntemente utilizzata
	 * @param date Data nuova
	 * @param currentCode Codice correntemente utilizzato
	 * @param currentGroup Gruppo correntemente utilizzato
	 * @param path Percorso correntemente utilizzato
	 * @return true se il percorso corrente è stato chiuso e ne va iniziato uno nuovo
	 */
	private boolean addTrainIfNeeded(Map<String, QRTreno> treni, String currentId, String id, 
			Date currentDate, Date date, String currentCode, String currentGroup, List<QRDatiPercorsoLocalita> path) 
	{
		// Nothing to close when the path is empty, no run has started yet, or the row still
		// belongs to the same id and reference date.
		if (path.isEmpty() || currentId == null || Objects.equals(currentId, id) && Objects.equals(currentDate, date))
			return false;
		// A QRTreno is created once per service id; category and collection come from the first
		// run closed for that id.
		if (!treni.containsKey(currentId)) 
		{
			// Blank codes and groups are looked up as "(empty)"; an unknown category falls back to
			// the first registered one.
			if (currentCode.isEmpty())
				currentCode = "(empty)";
			IDatiCategoriaTreno cat = io.getGestoreAnagrafiche().getCategorieTreno().cercaPerDescrizione(tipoCodice, currentCode);
			if (cat == null) {
				writeLog("Could not find category " + currentCode + ", using default");
				cat = io.getGestoreAnagrafiche().getCategorieTreno().getCategorie().get(0);
			}
			if (currentGroup.isEmpty())
				currentGroup = "(empty)";
			// Unknown group names fall back to the collection with id 0.
			DatiCollezione df = mapNomiCollezioni.get(currentGroup);
			if (df == null)
				df = collezioneDefault;
			treni.put(currentId, new QRTreno(currentId, cat, df));
		}
		QRTreno t = treni.get(currentId);
		int giorno;
		try 
		{
			// A run whose date lies outside the scenario calendar is logged and discarded; true is
			// still returned so the caller starts a new path.
			giorno = io.getCalendario().giornoDaData(currentDate);
		} catch (Exception e) 
		{
			writeLog("Skipping train " + currentId + " planned on " + sdf.format(currentDate) + ": date outside scenario");
			return true;
		}
		// Aggiungo solo se il path sembra valido
		int varianteCount = t.getVarianti().size();
		// addVariante may reject the variant or merge it; the change in variant count tells
		// whether it was accepted.
		t.addVariante(new QRVarianteTreno(t, giorno, new QRPercorsoVarianteTreno(path)));
		// No new variant: the message names a too-short path when fewer than two stops were
		// collected.
		if (t.getVarianti().size() - varianteCount == 0) 
		{
			String messaggio = "Variant for train " + currentId + " defined on " + sdf.format(currentDate) + " was not imported" + (path.size() < 2 ? ": path too short" : "");
			if (!variantMessagesWritten.contains(messaggio)) 
			{
				variantMessagesWritten.add(messaggio);
				writeLog(messaggio);
			}
		}
		else
			saved += t.getVarianti().size() - varianteCount;
		// true tells the caller the current path has been consumed and a new list must be started.
		return true;
	}
	
	/**
	 * Calcola l'ora di riferimento a partire dalla data
	 * 
	 * @param data Data di riferimento
	 * @param dataRiferimento Data considerata nulla
	 * @return Ora di riferimento
	 */
	private Integer getOra(Date data, Date dataRiferimento) 
	{
		// Null timestamps stay null, meaning no time at that stop.
		if (data == null)
			return null;
		// Seconds from the reference midnight, e.g. 08:15 on the reference day gives 29700.
		return (int)(data.getTime() - dataRiferimento.getTime()) / 1000;
	}

	/**
	 * Converte la data in un oggetto Date
	 * 
	 * @param s Data descritta come stringa
	 * @return Oggetto Date
	 * @throws Exception Errore
	 */
	private Date getDate(String s) throws Exception 
	{
		try 
		{
			return sdf.parse(s);
		} 
		catch (ParseException e) 
		{
			throw new Exception("Unable to convert " + s + " to date value: expected format is " + DATEFORMAT);
		}
	}

	/**
	 * Converte la datatime in un oggetto Date
	 * 
	 * @param s Datatime descritta come stringa
	 * @return Oggetto Date contenente data e ora
	 * @throws Exception Errore
	 */
	private Date getDateTime(String s) throws Exception 
	{
		// Blank cells mean no time and yield null instead of an error.
		if (s == null || s.trim().isEmpty())
			return null;
		try 
		{
			return sdtf.parse(s);
		} 
		catch (ParseException e) 
		{
			throw new Exception("Unable to convert " + s + " to datetime value: expected format is " + DATETIMEFORMAT);
		}
	}

	/**
	 * Converte la stringa in un valore numerico
	 * 
	 * @param s Stringa da convertire
	 * @return Valore numerico
	 * @throws Exception Errore
	 */
	private double getDouble(String s) throws Exception 
	{
		try 
		{
			return Double.parseDouble(s);
		} 
		catch (Exception e) 
		{
			throw new Exception("Unable to convert " + s + " to numeric value");
		}
	}

	/**
	 * Scrive un messaggio di log nella finestra
	 * 
	 * @param s stringa da scrivere
	 */
	private void writeLog(String s) 
	{
		parent.writeLog(s);
	}

	/**
	 * Memorizza i dati circolati
	 * 
	 * @param coll Collection di QRTreno
	 */
	private void memorizzaCircolato(Collection<QRTreno> coll) 
	{
		writeLog("Saving actual data...");
		List<DatiScostamentoBatch> batch = new ArrayList<>();
		// Deviations are written straight to the database through this connector for the current
		// scenario.
		DBConnector connection = new DBConnector(tb.trenoMain.connection, tb.scenario.idScenario);
		// Same progress layout as memorizzaTreni: the bar moves from size to 2 * size.
		parent.setProgressoMassimo(coll.size() * 2);
		int prog = coll.size();
		parent.setProgresso(prog++);
		for (QRTreno treno : coll) 
		{
			for (QRVarianteTreno variante : treno.getVarianti()) 
			{
				// Times of the variant are compacted first; variants whose path is then not valid
				// are skipped.
				variante.compattaOrariVariante();
				if (!variante.getPercorso().isPercorsoValido())
					continue;
				// Deviations are recorded against the variant's first running day.
				int giorno = variante.getGiornate().get(0);
				// Candidates are existing trains compatible with this service; only those running
				// on at least one of the variant's days are kept (a train can appear more than
				// once).
				List<TrenoRiferimento> momentoTrenoCompatibile = treno.getGlobMultiploTreniCompatibili(io);
				List<TrenoRiferimento> momentoTrenoRunning = new LinkedList<>();
				for (TrenoRiferimento trenoMomento : momentoTrenoCompatibile) 
				{
					for (Integer giornata : variante.getGiornate()) 
					{
						if (io.getGestoreCircolazione().getTreniInGiornata(giornata).contains(trenoMomento))
							momentoTrenoRunning.add(trenoMomento);
					}
				}
				// Picks the running candidate with the lowest getSimilitudinePercorso value; on
				// ties the first one found is kept.
				int min = Integer.MAX_VALUE;
				TrenoRiferimento trenoMigliore = null;
				for (TrenoRiferimento candidato : momentoTrenoRunning) 
				{
					LinkedList<DatiPercorsoLocalita> path = io.getGestoreTreni().getPercorso(candidato);
					int diff = variante.getPercorso().getSimilitudinePercorso(path);
					if (diff < min) 
					{
						min = diff;
						trenoMigliore = candidato;
					}
				}
				// No running candidate: the log lists the compatible trains, or says none was
				// found.
				if (trenoMigliore == null) 
				{
					String mg = null;
					for (TrenoRiferimento tr : momentoTrenoCompatibile) 
					{
						if (mg == null)
							mg = io.getGestoreTreni().getNumeroTreno(tr);
						else
							mg += ", " + io.getGestoreTreni().getNumeroTreno(tr);
					}
					writeLog("Unable to find planned data for train " + treno.getTrainNumber() + " on day " + sdf.format(io.getCalendario().dataDaGiornata(giorno)) + ": "
							+ (momentoTrenoCompatibile.isEmpty() ? "no candidate train was found" : "no candidate train (" + mg + ") runs on that day"));
					continue;
				}
				// Deviations are computed against the stored path of the chosen train.
				List<DatiPercorsoLocalita> pathTreno = io.getGestoreTreni().getPercorso(trenoMigliore);
				Integer lastMatchedIndex = null;
				Integer lastActualTime = null;
				int matchCount = 0;
				for (QRDatiPercorsoLocalita qrdpl : variante.getPercorso().getPercorso()) 
				{
					// getMatchingPass returns a 1-based position, hence the i - 1 index below.
					Integer i = getMatchingPass(pathTreno, qrdpl, lastMatchedIndex);
					if (i == null)
						continue;
					matchCount++;
					// Deviation is actual minus planned in seconds, e.g. planned 3600 and actual
					// 3720 give 120; null if either side is missing.
					Integer delta1 = getDeltaCircolato(pathTreno.get(i - 1).oraArrivo, qrdpl.getOraArrivoCircolato());
					Integer delta2 = getDeltaCircolato(pathTreno.get(i - 1).oraPartenza, qrdpl.getOraPartenzaCircolato());
					// An actual time not later than the previous stop's actual departure is
					// discarded.
					if (lastActualTime != null) 
					{
						if (qrdpl.getOraArrivoCircolato() != null && qrdpl.getOraArrivoCircolato() <= lastActualTime)
							delta1 = null;
						if (qrdpl.getOraPartenzaCircolato() != null && qrdpl.getOraPartenzaCircolato() <= lastActualTime)
							delta2 = null;
					}
					// Stops with no usable deviation are skipped and add nothing to the batch.
					if (delta1 == null && delta2 == null)
						continue;
					// A missing arrival deviation copies the departure one except at the first
					// stop, and a missing departure deviation copies the arrival one except at the
					// last stop.
					if (delta1 == null && i != 1)
						delta1 = delta2;
					if (delta2 == null && i != pathTreno.size())
						delta2 = delta1;
					DatiScostamentoBatch dscb = new DatiScostamentoBatch(trenoMigliore, i, giorno, delta1, delta2, null);
					batch.add(dscb);
					// Next stop's lower bound: planned departure plus the departure deviation
					// stored in the record, e.g. 3600 + 120 gives 3720; cleared when either is
					// missing.
					if (pathTreno.get(i - 1).oraPartenza != null && dscb.getDifferenzaPartenza() != null) 
					{
						lastActualTime = pathTreno.get(i - 1).oraPartenza + dscb.getDifferenzaPartenza();
					} else 
					{
						lastActualTime = null;
					}
				}
				// Logged when no stop of the variant matched the chosen train's path.
				if (matchCount == 0) 
				{
					writeLog("Unable to find any matching path element for train " + treno.getTrainNumber() + " on day " + sdf.format(io.getCalendario().dataDaGiornata(giorno)));
				}
			}
			// Flush is checked only after a whole train, so all deviations of one train go in the
			// same batch.
			if (batch.size() >= BATCH_SIZE) 
			{
				connection.inserisciScostamentoBatch(batch);
				batch.clear();
			}
			parent.setProgresso(prog++);
		}
		// Writes whatever remains after the last train.
		if (!batch.isEmpty()) 
		{
			connection.inserisciScostamentoBatch(batch);
			batch.clear();
		}
	}

	/**
	 * Ottiene il valore del delta circolato a partire dai valori pianificato e attuale
	 * 
	 * @param scheduled Valore pianificato
	 * @param actual Valore attuale
	 * @return Differenza tra attuale e pianificato
	 */
	private Integer getDeltaCircolato(Integer scheduled, Integer actual) 
	{
		// Either value missing gives null, which the caller treats as no deviation at that point.
		if (scheduled != null && actual != null)
			return actual - scheduled;
		return null;
	}

	/**
	 * Cerca il passaggio che corrisponde ad un certo valore
	 * 
	 * @param p Lista di DatiPercorsoLocalita di riferimento
	 * @param target Target da cercare
	 * @param startFrom Ultimo passaggio trovato (la ricerca parte dal successivo)
	 * @return Indice corrispondente al passaggio cercato
	 */
	private Integer getMatchingPass(List<DatiPercorsoLocalita> p, QRDatiPercorsoLocalita target, Integer startFrom) 
	{
		// Positions are 1-based; the search starts after startFrom when given, otherwise at the
		// first stop.
		for (int i = (startFrom != null ? startFrom + 1 : 1); i <= p.size(); i++)
		{
			// Only stops at the same location are considered.
			if (p.get(i - 1).idLocalita != target.getLocalita().getID())
				continue;
			// A stop matches when planned arrival or planned departure differ by at most 300
			// seconds, e.g. 3600 against 3840 (difference 240) matches; the first match in order
			// is returned.
			if (target.getOraArrivo() != null && p.get(i - 1).oraArrivo != null && Math.abs(target.getOraArrivo() - p.get(i - 1).oraArrivo) <= 300)
				return i;
			if (target.getOraPartenza() != null && p.get(i - 1).oraPartenza != null && Math.abs(target.getOraPartenza() - p.get(i - 1).oraPartenza) <= 300)
				return i;
		}
		return null;
	}

}
