package com.cymelia.fondamentali.circulation;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SeparationTimes {
	/**
	 * Insiemi di aggregazioni/disaggregazioni di treni.
	 */
	private Map<TrenoRiferimento, List<IDatiCambioComposizioneTreno>> compositionChanges;
	/**
	 * Orari di passaggio per itinerario.
	 */
	private Map<ArcPassage, List<Integer>> arrivalTimes;
	
	/**
	 * Calcolo delle linee di conflitto.
	 */
	private TurnaroundTimeCalculator conflicts;
	/**
	 * Struttura dati di off.
	 */
	private InterfacciaOrario dataSource;
	/**
	 * Controller di contesto.
	 */
	private final MainWindowController context;
	/**
	 * Grafo ferroviario.
	 */
	private final RailGraph graph;
	/**
	 * Interfaccia con la base di dati.
	 */
	private final CirculationRepository itineraryTimes;
	/**
	 * Tempi di separazione tra itinerari.
	 */
	private Map<Connection2, Integer> itineraryValues;
	/**
	 * Tempi di separazione di itineario.
	 * Serve a memorizzare velocemente i tempi fissi tra itinerari.
	 */
	private Map<ArcPassage, Map<ArcPassage, ParametriItinerario>> gaps;
	/**
	 * Tempi di separazione per arco.
	 */
	private Map<Integer, Integer> arcSeparations;
	
	/**
	 * Costrutture.
	 * @param dataSource struttura dati di off.
	 * @param context controller di contesto.
	 */
	public SeparationTimes(final InterfacciaOrario dataSource, final MainWindowController context) {
		// Each instance keeps its own data source.
		this.dataSource = dataSource;
		this.context = context;
		graph = new RailGraph(dataSource, context);
		init();
		itineraryTimes = new CirculationRepository(context.trenoMain.connection, context.scenario.idScenario);
	}
	/**
	 * Inizializza dati della classe.
	 */
	private void init() {
		// reset rebuilds composition changes and gaps and clears itineraryValues and the
		// turnaround calculator; arcSeparations is left as it is.
		compositionChanges = new HashMap<TrenoRiferimento, List<IDatiCambioComposizioneTreno>>();
		arrivalTimes = new HashMap<ArcPassage, List<Integer>>();
		for (TrenoRiferimento t1 : dataSource.getTrains().getTrainReferences()) {
			List<IDatiCambioComposizioneTreno> changes = dataSource.getTrains().getComposizioni(t1, false);
			if (changes != null)
				compositionChanges.put(t1, changes);
		}
		gaps = new HashMap<ArcPassage, Map<ArcPassage, ParametriItinerario>>();
		itineraryValues = null;
		conflicts = null;
	}

	public void reset() {
		init();
	}

	public void aggiorna() {
		reset();
	}
	
	public InterfacciaOrario getDataSource() {
		return dataSource;
	}

	public MainWindowController getContext() {
		return context;
	}
	/**
	 * Ritorna l'insieme delle localita toccate da un treno.
	 * @param train id del treno.
	 * @return insieme delle localita dei passaggi.
	 */
	public Set<Integer> collectPassages(TrenoRiferimento train) {
		Set<Integer> passages = new HashSet<Integer>();
		// Assumes passages are numbered from 1 to the number of stops; a missing number adds null
		// to the set.
		for (int stop = 1; stop <= countStops(train); stop++)
			passages.add(getStationId(train, stop));
		return passages;
	}
	/**
	 * Ritorna i passaggi di un treno su una certa localit√†.
	 * @param train riferimento al treno considerato.
	 * @param station riferimento alla localita considerata.
	 * @return insieme dei passaggi del treno.
	 */
	public Set<Integer> collectPassagesForStation(TrenoRiferimento train, Integer station) {
		Set<Integer> passages = new HashSet<Integer>();
		if (station == null)
			return passages;
		for (DatiPercorsoLocalita stop : getStops(train))
			if (stop.idLocalita == station)
				passages.add(stop.passaggio);
		return passages;
	}
	/**
	 * Ritorna l'arco che contiene una certo passaggio di un treno.
	 * @param train riferimento al treno considerato.
	 * @param stop passaggio del treno.
	 * @return id dell'arco.
	 */
	public Integer findArcAtPassage(TrenoRiferimento train, int stop) {
		// Returns the arc leaving the stop before the given passage, that is the arc on which the
		// train reaches it; null for the first stop or an unknown passage.
		Integer previous = null;
		for (DatiPercorsoLocalita curr : getStops(train)) {
			// Passage numbers are compared with ==; for Integer fields above the small cached
			// range this compares references, not values.
			if (curr.passaggio == stop)
				return previous;
			previous = (curr.datiPercorsoArco == null) ? null : curr.datiPercorsoArco.idArco;
		}
		return null;
	}
	
	/**
	 * Unlike findArcAtPassage, this returns the arc leaving the given passage itself.
	 */
	public Integer findArcIdAtPassage(TrenoRiferimento train, int stop) {
		for (DatiPercorsoLocalita curr : getStops(train))
			if (curr.passaggio == stop)
				return (curr.datiPercorsoArco == null) ? null : curr.datiPercorsoArco.idArco;
		return null;
	}
	
	/**
	 * Restituisce l'insieme di tutte le localita toccate dai treni.
	 * @return insieme localita.
	 */
	public Set<Integer> allStationIds() {
		Set<Integer> set = new HashSet<Integer>();
		for (TrenoRiferimento train : dataSource.getTrains().getTrainReferences())
			for (DatiPercorsoLocalita stop : dataSource.getTrains().getPercorsoTreno(train))
				set.add(stop.idLocalita);
		return set;
	}
	/**
	 * Calcola i tempi di separazione tra itinerari e archi del grafo ferroviario.
	 * @param calc calcolo dei tempi per ogni treno del giorno scelto.
	 * @throws ErrorCodeException 
	 */
	public void computeSeparations(HeadwayCalculator calc) throws ErrorCodeException {
		try {
			// Runs only once until reset: after the first call itineraryValues is non-null and
			// later calls return even if the first one stopped on a null reference day. reset
			// clears it.
			if (itineraryValues != null)
				return;
			itineraryValues = new HashMap<Connection2, Integer>();
			arcSeparations = new HashMap<Integer, Integer>();
			Integer day = calc.getReferenceDay();
			// With no reference day both maps stay empty, so getArcSeparation returns null for
			// every arc.
			if (day == null)
				return;
			computeItinerarySeparations(itineraryTimes, calc, day);
			computeArcSeparations(calc, day);
		} catch (Exception e) {
			throw new ErrorCodeException(ErrorCode.CALCOLO_TEMPI_SEPARAZIONE);
		}
	}
	/**
	 * @param train id del treno.
	 * @return localita toccate.
	 */
	public List<DatiPercorsoLocalita> getStops(TrenoRiferimento train) {
		return dataSource.getTrains().getPercorsoTreno(train);
	}
	/**
	 * @param train riferimento al treno considerato.
	 * @return ritorna l'insieme dei binari di conflitto di un treno.
	 */
	public Set<PlatformKey> getConflicts(TrenoRiferimento train) {
		// The turnaround calculator is built on first use and again after reset.
		if (conflicts == null)
			conflicts = new TurnaroundTimeCalculator(dataSource, this, dataSource.getTrains().getTrainReferences());
		return conflicts.getTurnarounds(train);
	}
	/**
	 * @param train id di un treno.
	 * @return localita toccate.
	 */
	public Integer countStops(TrenoRiferimento train) {
		return getStops(train).size();
	}
	/**
	 * @param train riferimento ad un treno.
	 * @param type tipo di evento.
	 * @param passage passaggio.
	 * @return orario di partenza/arrivo.
	 */
	public Integer getTimeAtPassage(TrenoRiferimento train, TrainEventType type, Integer passage) {
		for (DatiPercorsoLocalita stop : getStops(train))
			if (stop.passaggio == passage)
				return (type == TrainEventType.PARTENZA) ? stop.oraPartenza : stop.oraArrivo;
		return null;
	}
	/**
	 * @param train riferimento ad un treno.
	 * @param leave tipo di evento.
	 * @param arcIndex id di un arco.
	 * @return orario di partenza/arrivo da/a quell'arco.
	 */
	public Integer getDepartureAfterArc(TrenoRiferimento train, boolean leave, int arcIndex) {
		List<DatiPercorsoLocalita> stops = dataSource.getTrains().getPercorsoTreno(train);
		boolean found = false;
		for (DatiPercorsoLocalita curr : stops) {
			// Once the arc is found with leave false, this returns the arrival at the next stop in
			// the list, which ends the arc.
			if (found)
				return curr.oraArrivo;
			if (curr.datiPercorsoArco == null)
				continue;
			if (!leave && curr.datiPercorsoArco.idArco == arcIndex)
				found = true;
			if (leave && curr.datiPercorsoArco.idArco == arcIndex)
				return curr.oraPartenza;
		}
		return null;
	}
	/**
	 * @param train riferimento ad un treno.
	 * @return orario di partenza dalla prima localita.
	 */
	public Integer getFirstDeparture(TrenoRiferimento train) {
		return getTimeAtPassage(train, TrainEventType.PARTENZA, 1);
	}

	public Integer getOrarioPartenza(TrenoRiferimento train) {
		return getFirstDeparture(train);
	}
	/**
	 * Ora di arrivo nell'ultima localita.
	 * @param train riferimento al treno considerato.
	 * @return orario di arrivo nell'ultima localita.
	 */
	public Integer getLastArrivalTime(TrenoRiferimento train) {
		List<DatiPercorsoLocalita> stops = dataSource.getTrains().getPercorsoTreno(train);
		DatiPercorsoLocalita stop = null;
		for (DatiPercorsoLocalita curr : stops) {
			if (stop == null) {
				stop = curr;
				continue;
			}
			if (curr.passaggio > stop.passaggio)
				stop = curr;
		}
		if (stop == null)
			return null;
		// Only the arrival of the highest passage is reduced to seconds within the day: 90000
		// becomes 3600.
		return stop.oraArrivo % 86400;
	}

	/**
	 * Calcola i gap (in secondi) tra itinerari.
	 * @param repo interfaccia con la base dati.
	 * @param calc oggetto per il calcolo dei tempi di separazione.
	 * @param day giorno di riferimento.
	 * @throws ErrorCodeException 
	 */
	void computeItinerarySeparations(CirculationRepository repo, HeadwayCalculator calc, Integer day) throws ErrorCodeException {
		try {
			// Raccoglie gli orari di passaggio per itinerario.
			computeLinkTimes(graph, calc, day);
			// Calcola conflitti tra coppie di itinerari.
			for (Connection2 conflict : graph.findConflicts()) {
				// Considera solo le coppie non orientate.
				if (conflict.directed)
					continue;
				Integer gap = computeTimeGap(conflict.source, conflict.target);
				// A null gap is stored as 0 so every undirected conflict has a value;
				// getPrecedingItineraries relies on every such pair being a key here.
				itineraryValues.put(conflict, (gap == null) ? 0 : gap);
				storeGap(conflict.source, conflict.target, gap);
			}
		} catch (Exception e) {
			throw new ErrorCodeException(ErrorCode.CALCOLO_TEMPI_SEPARAZIONE_ITINERARI);
		}
	}
	
	private void computeArcSeparations(HeadwayCalculator calc, Integer day) throws ErrorCodeException {
		try {
			Map<Integer, List<Event>> separations = new HashMap<Integer, List<Event>>();
			// Per ogni treno attivo, raccoglie la coppia arrivo/partenza per ogni arco.		
			for (TrenoRiferimento train : dataSource.getTrains().getTrainReferences()) {
				List<DatiPercorsoLocalita> stops = dataSource.getTrains().getPercorsoTreno(train);
				DatiPercorsoLocalita prev = null;
				// Arco percorso dalla localita precedente.
				Integer arc = null; 
				for (DatiPercorsoLocalita curr : stops) {
					// Salta localita non temporizzate.
					if (calc.getTimeData(train, day, curr.passaggio) == null)
						continue;
					
					// An arc event needs both the departure from the previous timed stop and the
					// arrival here; stops without timing data are skipped entirely and do not move
					// prev or arc.
					if (curr.oraArrivo != null && prev != null && prev.oraPartenza != null && arc != null) {
						if (!separations.containsKey(arc))
							separations.put(arc, new LinkedList<Event>());
						Event delta = new Event(train, day, curr.passaggio, prev.oraPartenza, curr.oraArrivo);
						separations.get(arc).add(delta);
					}
					// The arc taken from a stop is the one that leaves it, so it is paired with
					// the next timed stop's arrival.
					arc = (curr.datiPercorsoArco == null) ? null : curr.datiPercorsoArco.idArco;
					prev = curr;
				}
			}
			// Dotando ogni arco di intervallo temporale.
			for (Integer arc : separations.keySet()) {
				Map<Integer, Integer> buckets = new TreeMap<Integer, Integer>();
				List<Event> deltas = separations.get(arc);
				// Events are sorted by their natural order before differences are taken, so each
				// delta compares an event only with its neighbour in that order; priority and
				// weight deltas are counted into the same buckets and both add to the pair total.
				Collections.sort(deltas);
				Integer prevPriority = null, prevWeight = null;
				Integer totalPairs = 0;
				// Conta le occorrenze dei delta tra passaggi consecutivi.
				for (Event curr : deltas) {
					// A null priority or weight skips that delta but still becomes the new
					// previous value, so the next event is not compared across the gap.
					if (prevPriority != null && curr.getPriority() != null) {
						Integer delta = curr.getPriority() - prevPriority;
						if (!buckets.containsKey(delta))
							buckets.put(delta, 0);
						buckets.put(delta, buckets.get(delta) + 1);
						totalPairs++;
					}
					if (prevWeight != null && curr.getWeight()!= null) {
						Integer delta = curr.getWeight() - prevWeight;
						if (!buckets.containsKey(delta))
							buckets.put(delta, 0);
						buckets.put(delta, buckets.get(delta) + 1);
						totalPairs++;
					}
					prevPriority = curr.getPriority();
					prevWeight = curr.getWeight();
				}
				// Assegna il separation time.
				int MAX_MINIMA = Integer.MAX_VALUE;
				int minima = MAX_MINIMA;
				if (buckets.keySet().size() > 0) {
					// Threshold is a tenth of the counted pairs, rounded down: with 25 pairs it is
					// 2, so the chosen delta is the smallest one at which the running count of
					// occurrences reaches 2, which discards isolated very short gaps. With fewer
					// than 10 pairs the threshold is 0 and the smallest delta is taken at once.
					int threshold = (int)Math.floor(totalPairs / 10.0);
					int sum = 0;
					for (Integer delta : buckets.keySet()) {
						sum += buckets.get(delta);
						if (sum >= threshold) {
							minima = delta;
							break;
						}
					}
				}
				arcSeparations.put(arc, minima);
			}
		} catch (Exception e) {
			throw new ErrorCodeException(ErrorCode.CALCOLO_TEMPI_SEPARAZIONE_ARCO);
		}
	}
	
	/**
	 * Memorizza il tempo del gap.
	 * @param a archo di partenza.
	 * @param b arco di arrivo.
	 * @param time tempo di separazione tra a e b.
	 */
	void storeGap(ArcPassage a, ArcPassage b, Integer time) {
		// Null and zero gaps are not stored, so getGaps has no entry for those pairs rather than
		// an entry with an empty time.
		if (time == null)
			return;
		if (time == 0)
			return;
		if (!gaps.containsKey(a))
			gaps.put(a, new HashMap<ArcPassage, ParametriItinerario>());
		// The pair is kept from both sides: under a the time is the forward value towards b, under
		// b the same time is the backward value towards a. Updating an existing entry leaves its
		// other direction unchanged.
		if (!gaps.get(a).containsKey(b))
			gaps.get(a).put(b, new ParametriItinerario(time, null));
		else
			gaps.get(a).get(b).forward = time;
		if (!gaps.containsKey(b))
			gaps.put(b, new HashMap<ArcPassage, ParametriItinerario>());
		if (!gaps.get(b).containsKey(a))
			gaps.get(b).put(a, new ParametriItinerario(null, time));
		else
			gaps.get(b).get(a).backward = time;
	}
	
	public Map<ArcPassage, ParametriItinerario> getGaps(ArcPassage arc) {
		if (!gaps.containsKey(arc))
			return new HashMap<ArcPassage, ParametriItinerario>();
		return gaps.get(arc);
	}
	/**
	 * Raccoglie l'insieme degli archi che precedono "b".
	 * @param b arco di riferimento.
	 * @return insieme degli archi precedenti.
	 */
	Set<ArcPassage> getPrecedingItineraries(ArcPassage b) {
		Set<ArcPassage> before = new HashSet<ArcPassage>();
		for (Connection2 c : itineraryValues.keySet())
			if (b.equals(c.target))
				before.add(c.source);
		return before;
	}
	/**
	 * Calcola il tempo di separazione tra due archi ferroviari.
	 * @param a primo itinerario.
	 * @param b secono itinerario.
	 * @return tempo di separazione tra a e b.
	 */
	Integer computeTimeGap(ArcPassage a, ArcPassage b) {
		// Zero here means no times were recorded for one of the two itineraries, not a measured
		// zero separation.
		if (!arrivalTimes.containsKey(a) || !arrivalTimes.containsKey(b))
			return 0;
		List<Integer> ta = arrivalTimes.get(a);
		List<Integer> tb = arrivalTimes.get(b);
		Map<Integer, Integer> bucket = new TreeMap<Integer, Integer>();
		Integer totalPairs = 0;
		for (Integer timeA : ta)
			for (Integer timeB : tb)
				if (timeA - timeB >= 0 && timeA - timeB <= 3600) {
					Integer delta = timeA - timeB;
					if (!bucket.containsKey(delta))
						bucket.put(delta, 0);
					bucket.put(delta, bucket.get(delta) + 1);
					totalPairs++;
				}
		// With no pairs in range the result is Integer.MAX_VALUE; an itinerary missing from
		// arrivalTimes returns 0 instead, which storeGap then ignores.
		int MAX_MINIMA = Integer.MAX_VALUE;
		int minima = MAX_MINIMA;
		if (bucket.keySet().size() > 0) {
			// Same tenth-of-pairs rule as for arcs: with 42 pairs the threshold is 4, so the
			// result is the smallest delta at which the cumulative count reaches 4.
			int threshold = (int)Math.floor(totalPairs / 10.0);
			int sum = 0;
			for (Integer delta : bucket.keySet()) {
				sum += bucket.get(delta);
				if (sum >= threshold) {
					minima = delta;
					break;
				}
			}
		}
		return minima;
	}
	/**
	 * Aggancia i nodi del grafo ai tempi morti tra treni.
	 * @param railGraph grafo ferroviario
	 * @param calc oggetto per il calcolo dei tempi di marcia.
	 * @param day giorno di riferimento.
	 * @throws ErrorCodeException 
	 */
	private void computeLinkTimes(RailGraph railGraph, HeadwayCalculator calc, Integer day) throws ErrorCodeException {
		try {
			arrivalTimes = new HashMap<ArcPassage, List<Integer>>();
			for (TrenoRiferimento train : dataSource.getTrains().getTrainReferences()) {
				// Arco percorso prima della localita corrente.
				Integer prevArc = null;
				// Cicla fermate.
				for (DatiPercorsoLocalita stop : dataSource.getTrains().getPercorsoTreno(train)) {
					if (calc.getTimeData(train, day, stop.passaggio) == null)
						continue;
					// Binario di piazzamento nella localita.
					Integer curr = findTrackForStop(train, stop.idLocalita, railGraph);
					// Nessun orario registrato in caso di binario nullo.
					if (curr == null) {
						prevArc = (stop.datiPercorsoArco == null) ? null : stop.datiPercorsoArco.idArco;
						continue;
					}
					// Registra l'arrivo sugli itinerari dall'arco precedente.
					addLinkTimes(stop, prevArc, false, curr, railGraph);
					if (stop.datiPercorsoArco == null) {
						prevArc = null;
						continue;
					}
					// Registra la partenza sugli itinerari verso l'arco successivo.
					addLinkTimes(stop, stop.datiPercorsoArco.idArco, true, curr, railGraph);
					prevArc = stop.datiPercorsoArco.idArco;
				}
			}
		} catch (Exception e) {
			throw new ErrorCodeException(ErrorCode.DEFINIZIONE_PIANIFICATO_ITINERARI);
		}
	}
	/**
	 * Legge il binario di piazzamento in una certa localita.
	 * @param train riferimento ad un treno.
	 * @param station riferimento localita.
	 * @param railGraph grafo ferroviario.
	 * @return id binario piazzamento.
	 */
	public Integer findTrackForStop(TrenoRiferimento train, Integer station, RailGraph railGraph) {
		if (train == null || station == null || railGraph == null)
			return null;
		List<DatiPercorsoLocalita> stops = dataSource.getTrains().getPercorsoTreno(train);
		Integer platform = null;
		Integer prev = null, next = null;
		for (DatiPercorsoLocalita stop : stops) {
			// Scans up to the first stop at the station; prev keeps the last arc seen before it
			// and next is the arc leaving it, or null if none.
			if (stop.idLocalita != station) {
				if (stop.datiPercorsoArco != null)
					prev = stop.datiPercorsoArco.idArco;
				continue;
			}
			platform = stop.idBinarioPiazzamento;
			
			if (stop.datiPercorsoArco != null) {
				next = stop.datiPercorsoArco.idArco;
				break;
			}
			next = null;
		}
		// A platform fixed on the stop takes precedence; the station table keyed by incoming and
		// outgoing arc is used only when it is absent.
		if (platform != null)
			return platform;
		// Usa la tabella della localita per determinare il binario in base a (prev, next).
		LookupTable table = railGraph.getTable(station);
		if (table == null)
			return null;
		return table.lookup(prev, next);
	}
	/**
	 * @param train riferimento ad un treno.
	 * @param passage passaggio cercato.
	 * @return localita del passaggio, null se assente.
	 */
	public DatiPercorsoLocalita findStop(TrenoRiferimento train, Integer passage) {
		for (DatiPercorsoLocalita stop : dataSource.getTrains().getPercorsoTreno(train))
			if (passage.equals(stop.passaggio))
				return stop;
		return null;
	}
	/**
	 * Aggiorna i tempi morti raccolti.
	 * @param stop fermata considerata.
	 * @param prev arco su cui cercare gli itinerari.
	 * @param here "true" per registrare l'orario di partenza, "false" per quello di arrivo.
	 * @param curr binario di piazzamento nella fermata.
	 * @param railGraph grafo ferroviario.
	 */
	private void addLinkTimes(DatiPercorsoLocalita stop, Integer prev, boolean here, Integer curr, RailGraph railGraph) {
		if (stop == null)
			return;
		// Verifica la corrispondenza nel grafo.
		List<ArcPassage> nodes = railGraph.getPassagesOnArc(stop.idLocalita, prev);
		if (nodes.isEmpty())
			return;
		for (ArcPassage a : nodes) {
			// Only passages on the same platform as the train's placement receive the time.
			if (!curr.equals(a.binaryId))
				continue;
			if (!arrivalTimes.containsKey(a))
				arrivalTimes.put(a, new LinkedList<Integer>());
			// Lega il passaggio all'arco sottostante.
			if (here) {
				if (stop.oraPartenza != null)
					arrivalTimes.get(a).add(stop.oraPartenza);
			} else {
				if (stop.oraArrivo != null)
					arrivalTimes.get(a).add(stop.oraArrivo);
			}
		}
	}
	/**
	 * @param arcId id di un arco/link.
	 * @return tempo di separazione fissato.
	 */
	public Integer getArcSeparation(Integer arcId) {
		if (!arcSeparations.containsKey(arcId))
			return null;
		return arcSeparations.get(arcId);
	}
	/**
	 * @param train riferimento ad un treno.
	 * @return numero del treno.
	 */
	public String getTrainNumber(TrenoRiferimento train) {
		return dataSource.getTrains().getNumeroTreno(train);
	}

	public String getNumeroTreno(TrenoRiferimento train) {
		return getTrainNumber(train);
	}
	/**
	 * @param train riferimento ad un treno.
	 * @param passage passaggio.
	 * @param platform id del binario.
	 * @return nome del binario nella localita del passaggio.
	 */
	public String getPlatformName(TrenoRiferimento train, Integer passage, Integer platform) {
		DatiPercorsoLocalita stop = findStop(train, passage);
		if (stop == null)
			return null;
		return dataSource.getStations().getTrackName(stop.idLocalita, platform, dataSource.getTipiCodice().getTipoCodiceDefault().getID());
	}
	/**
	 * @param train riferimento ad un treno.
	 * @param stop passaggio.
	 * @return la localita con passaggio su livelli pari a "stop".
	 */
	public Integer getStationId(TrenoRiferimento train, Integer stop) {
		DatiPercorsoLocalita pass = findStop(train, stop);
		if (pass == null)
			return null;
		return pass.idLocalita;
	}

	public Integer getIdLocalita(TrenoRiferimento train, Integer stop) {
		return getStationId(train, stop);
	}

	/**
	 * @return codice, nel tipo di codice indicato, della localita del passaggio; null se manca.
	 */
	public String getCodiceLocalita(TrenoRiferimento train, Integer passage, Integer idTipoCodice) {
		DatiPercorsoLocalita stop = findStop(train, passage);
		if (stop == null)
			return null;
		DatiLocalita localita = dataSource.getLocalita().getLocalita(stop.idLocalita);
		return localita == null ? null : localita.mappaDescrizioni.get(idTipoCodice);
	}

	public String getStazione(TrenoRiferimento train, Integer passage, Integer idTipoCodice) {
		return getCodiceLocalita(train, passage, idTipoCodice);
	}
	/**
	 * Analisi attivita del treno sullo scenarios scelto.
	 * @param train riferimento al treno.
	 * @param startDay giorno di inizio raccolta attivita.
	 * @param endDay ultimo giorno incluso.
	 * @return giorni in cui il treno e' attivo.
	 */
	public List<Integer> getAvailableDays(TrenoRiferimento train, int startDay, int endDay) {
		List<Integer> available = new LinkedList<Integer>();
		List<DatiPercorsoLocalita> stops = dataSource.getTrains().getPercorsoTreno(train);
		// Giorni di sfasamento rispetto all'istante iniziale.
		int offset = stops.get(stops.size() - 1).oraArrivo / 86400;
		for (int day = Math.max(0, startDay - offset); day <= endDay; day++) {
			// Verifica se il treno e' attivo nel giorno.
			if (dataSource.getCirculation().isPassageOnDay(train, day, 1))
				available.add(day);
		}
		return available;
	}
	/**
	 * Raccoglie i passaggi su un arco.
	 * @param arcId id di un arco.
	 * @return insieme delle partenze/arrivi.
	 */
	public List<Event> getPassagesUsingArc(Integer arcId) {
		// Inizializza struttura dati.
		List<Event> delta = new ArrayList<Event>();
		if (arcId == null)
			return delta;
		// Raccoglie i delta su archi.
		for (TrenoRiferimento train : dataSource.getTrains().getTrainReferences()) {
			// Istanzia schema di raccolta.
			Integer departure = null, arrival = null, stop = null;
			boolean setPassages = false;
			// Scorre il tragitto.
			for (DatiPercorsoLocalita next : dataSource.getTrains().getPercorsoTreno(train)) {
				// Imposta gli istanti.
				if (next.datiPercorsoArco != null && next.datiPercorsoArco.idArco == arcId) {
					departure = next.oraPartenza;
					stop = next.passaggio;
					setPassages = true;
				} else if (setPassages) {
					// Ora di arrivo nella localita successiva a quella di ingresso sull'arco.
					arrival = next.oraArrivo;
					setPassages = false;
				}
				if (arrival != null && departure != null && stop != null) {
					delta.add(new Event(train, null, stop, departure, arrival));
					departure = null;
					arrival = null;
					stop = null;
				}
			}
		}
		return delta;
	}
	/**
	 * Calcola il tempo corretto in base alle partenze in corrispondenza.
	 * @param train riferimento al treno.
	 * @param matchedTrain riferimento al treno in corrispondenza.
	 * @param time orario di partenza del treno.
	 * @return orario di partenza corretto.
	 */
	public int getCorrespondingTime(TrenoRiferimento train, TrenoRiferimento matchedTrain, int time) {
		DatiTrenoCorrispondente bucket = null;
		for (DatiTrenoCorrispondente start : dataSource.getCorrespondences().getCorrespondingTrains(train))
			for (TrenoPassaggioCorrispondenza match : start.idTreniInPartenza)
				if (match.getIDTreno() == matchedTrain)
					bucket = start;
		if (bucket == null)
			return time;
		// Falls back to the given time when there is no correspondence or no computed time.
		Integer matchedTime = dataSource.getTempi().hasConnectionLink(bucket, time, null);
		if (matchedTime == null)
			return time;
		return matchedTime;
	}
	
	public RailGraph getGraph() {
		return graph;
	}

}
