/*
 * Splits the delays recorded for trains into a primary part and a secondary part that is charged
 * to another train, with a cause, and stores the result. Either public entry point stores the run
 * parameters in fields, narrows the days, trains and stations, and drives the HeadwayCalculator
 * through a fixed sequence of steps twice, with SeparationTimes computing separations in between.
 * The private per-train pass then looks at scheduled arrivals and departures, incompatible
 * itineraries, platform occupancy, arc separation and single-track use, and connections. It feeds
 * each finding to the shared GestoreRitardi, and memorizzaRitardiSecondari finally writes it to
 * the database.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.circulation.ArcPassage;
import com.cymelia.fondamentali.circulation.Cell2;
import com.cymelia.fondamentali.circulation.ErrorCodeException;
import com.cymelia.fondamentali.circulation.Event;
import com.cymelia.fondamentali.circulation.Grid;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.ParametriItinerario;
import com.cymelia.fondamentali.circulation.PlatformKey;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.Row2;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.circulation.TrainEventType;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.time.DayOfWeek;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The fields set by a public entry point are read by every private calculation method. Call one of
 * the two public calcolaRitardiSecondari methods before the getters or print methods return
 * meaningful data.
 */
public class RitardiSecondariEngine {
	private InterfacciaOrario orario;
	private MainWindowController scenario;
	private HeadwayCalculator circolazione;
	private SeparationTimes pianificazione;
	private RailGraph rete;
	/**
	 * Holds every primary, secondary and cancellation result. It is reset with azzeraCalcoli
	 * before each pass, and memorizzaRitardiSecondari and the print methods read it.
	 */
	public GestoreRitardi gr;
	/**
	 * The day indexes actually processed. It is replaced at the start of each run with whatever
	 * findPassagesFor returns, so it may differ from the days that were asked for.
	 */
	private Set<Integer> giornateCalcolate;
	/**
	 * Minimum margin in seconds, added to every conflict window. It stays null until a run sets
	 * it, and it is unboxed in arithmetic, so every calculation relies on a run having set it.
	 */
	private Integer soglia = null;
	/**
	 * Standard platform occupancy time. It estimates a missing start or end of a station event,
	 * and it widens the platform delay and the terminal search window.
	 */
	private Integer occupazioneBinarioStazioneStandard = null;
	/**
	 * Upper bound applied to every arc separation and itinerary gap before it widens a search
	 * window.
	 */
	private Integer separazioneMassima = null;
	/**
	 * Default turnaround or connection time, passed to getCorrespondingTime and getPlatformOr when
	 * no specific value applies.
	 */
	private Integer tempoInversioneMinimoDefault = null;
	/**
	 * Exposed through corrispondenzePerGiornata. It is set by each run but not read by the
	 * calculations here.
	 */
	private boolean perGiornata;
	
	/**
	 * Starts with no computed days and an empty GestoreRitardi. The threshold parameters stay null
	 * until a calculation method is called.
	 */
	public RitardiSecondariEngine(MainWindowController scenario, InterfacciaOrario orario, SeparationTimes pianificazione, RailGraph rete, HeadwayCalculator circolazione) {
		this.orario = orario;
		this.scenario = scenario;
		this.giornateCalcolate = new HashSet<>();
		this.pianificazione = pianificazione;
		this.rete = rete;
		this.circolazione = circolazione;
		this.gr = new GestoreRitardi();
		this.perGiornata = false;
	}
	
	public Set<Integer> getGiornateCalcolate() {
		return giornateCalcolate;
	}
	
	/**
	 * Single-day run over the given trains, with no station filter and no cancellation step.
	 * Separations are computed from the first circulation pass. Then recalculate and the
	 * interpolation steps rebuild the actual times, and only after that are delays attributed and
	 * stored.
	 */
	public void calcolaRitardiSecondari(Collection<TrenoRiferimento> treni, int giornata, 
			Integer soglia, Integer occupazioneBinarioStazioneStandard, Integer separazioneMassima, 
			Integer tempoInversioneMinimoDefault, boolean perGiornata) throws ErrorCodeException, RitardiSecondariException {
		this.soglia = soglia;
		this.occupazioneBinarioStazioneStandard = occupazioneBinarioStazioneStandard;
		this.separazioneMassima = separazioneMassima;
		this.tempoInversioneMinimoDefault = tempoInversioneMinimoDefault;
		
		//inizializzo circulation e separation times
		Set<Integer> giornate = new HashSet<>();
		giornate.add(giornata);
		// findPassagesFor decides which of the requested days have data. Every later step uses
		// this result, not the raw day number.
		this.giornateCalcolate = circolazione.findPassagesFor(giornate);
		this.perGiornata = perGiornata;
		circolazione.updateCirculation(treni, null, giornateCalcolate);
		// The order matters: routings must be filled in before passage times are refreshed,
		// interpolation needs the refreshed times, and headways are computed on the interpolated
		// data.
		circolazione.initializeDay();
		circolazione.fillMissingTimes();
		circolazione.refreshPassageTimes();
		circolazione.interpolateAll();
		circolazione.computeHeadways();
		// Separations are derived from the circulation just built, so this must follow
		// computeHeadways.
		pianificazione.computeSeparations(circolazione);
		this.gr.azzeraCalcoli();
		
		// Second pass over the same days and trains, passing null stations. It recomputes actual
		// times before any delay is attributed.
		circolazione.recalculate(giornateCalcolate, treni, null);
		circolazione.fillMissingTimes();
		circolazione.refreshPassageTimes();			
		System.out.println(new Date() + " - Calculating interpolations");
		circolazione.interpolateAll();
		
		System.out.println(new Date() + " - Calculating actual times on each edge");
		circolazione.computeHeadways();

		//calcolo ritardi secondari
		this.gr.azzeraCalcoli();
		// A null station set disables the station check in the private calculation, so every
		// passage of every train is examined.
		calcolaRitardiSecondari(treni, null);
		memorizzaRitardiSecondari(treni);
	}
	
	
	/**
	 * Multi-day run with optional filters. A negative or null station, category, collection or
	 * locality means no filter. Days are kept only if they fall on one of the requested weekdays.
	 * Cancellations are computed only when cancellaTreni is true, and results are stored for the
	 * filtered trains, or for every circulation train when no train filter applies.
	 */
	public void calcolaRitardiSecondari(Integer soglia, Integer occupazioneBinarioStazioneStandard, 
			Integer separazioneMassima, Integer tempoInversioneMinimoDefault, Set<Integer> giornate,
			boolean perGiornata, boolean cancellaTreni,
			Integer stazione, Integer categoria, Integer collezione, Integer localita,
			Collection<TrenoRiferimento> treni, Set<DayOfWeek> giorniSettimana) throws ErrorCodeException, RitardiSecondariException {
		this.soglia = soglia;
		this.occupazioneBinarioStazioneStandard = occupazioneBinarioStazioneStandard;
		this.separazioneMassima = separazioneMassima;
		this.tempoInversioneMinimoDefault = tempoInversioneMinimoDefault;
		this.giornateCalcolate = getGiornateDaCalcolare(giornate, giorniSettimana); //filtro le giornate in base ai giorni della settimana richiesti
		this.perGiornata = perGiornata;
		
		Set<TrenoRiferimento> treniFiltrati = filtraTreni(stazione, categoria, collezione, localita, treni);
		// The station set from filtraStazioni feeds the circulation steps. It may be narrowed
		// again before attribution.
		Set<Integer> stazioniFiltrate = filtraStazioni(stazione, localita);
		
		//inizializzo circulation e separation times
		circolazione.updateCirculation(treniFiltrati, stazioniFiltrate, giornateCalcolate);
		circolazione.initializeDay(); // inizializza i vari circulation
		circolazione.fillMissingTimes(); //ipotizzo un instradamento
		
		circolazione.refreshPassageTimes(); //ricalcolo tutti gli orari alla luce degli instradamenti
		circolazione.interpolateAll(); //interpolo
		circolazione.computeHeadways(); //ricalcolo gli headways

		pianificazione.computeSeparations(circolazione);
		this.gr.azzeraCalcoli();
		
		circolazione.recalculate(giornateCalcolate, treniFiltrati, stazioniFiltrate);		
		System.out.println(new Date() + " - Correcting partial passes");
		circolazione.fillMissingTimes();
		System.out.println(new Date() + " - Filtering actual data: excluding infeasible values");
		circolazione.refreshPassageTimes();
		System.out.println(new Date() + " - Calculating interpolations");
		circolazione.interpolateAll();
		System.out.println(new Date() + " - Calculating actual times on each edge");
		circolazione.computeHeadways();
		
		// With a valid locality, attribution is limited to that single locality, even though the
		// circulation above was built on its wider neighbourhood set from filtraStazioni.
		if (localita!=null && localita.intValue() >= 0) {
			stazioniFiltrate = new HashSet<>(); //se ho inserito una localita valida, funzionano solo quei treni nelle stazioni con quell'id
			stazioniFiltrate.add(localita);
		}
		
		//calcolo ritardi secondari
		this.gr.azzeraCalcoli();
		// A null filter means "all", so it is replaced by every circulation train and every
		// station id. The private calculation therefore always receives a non-null station set
		// from this entry point.
		calcolaRitardiSecondari(treniFiltrati != null ? treniFiltrati: circolazione.getTrains(), (stazioniFiltrate!=null ? stazioniFiltrate : pianificazione.allStationIds()));
		// calcolaCancellazioniPerRitardiSecondari calls contains on the station set directly, so
		// it depends on the non-null fallback used here.
		if (cancellaTreni) this.calcolaCancellazioniPerRitardiSecondari(treniFiltrati != null ? treniFiltrati: circolazione.getTrains(), (stazioniFiltrate!=null ? stazioniFiltrate : pianificazione.allStationIds()));
		memorizzaRitardiSecondari(treniFiltrati != null ? treniFiltrati: circolazione.getTrains());
	}

	public SeparationTimes getPianificatoTreni() {
		return pianificazione;
	}
	
	public HeadwayCalculator getCircolatoTreni() {
		return circolazione;
	}
	
	public RailGraph getRete() {
		return rete;
	}
	
	/**
	 * DayOfWeek numbers Monday as 1, so subtracting one gives indexes 0 to 6. A day index i is
	 * kept only when weekdayAfter, applied to the scenario start date and i, returns one of those
	 * indexes. For example, asking for SATURDAY keeps the days for which it returns 5. An empty
	 * weekday set keeps no day.
	 */
	private Set<Integer> getGiornateDaCalcolare(Set<Integer> giornate, Set<DayOfWeek> giorniSettimana) throws ErrorCodeException {
		Set<Integer> giorniIndice = new HashSet<>(); //conterrà i giorni validi
		Set<Integer> giornateValide = new HashSet<>(); //le giornate (index) che vanno calcolate
		for (DayOfWeek d : giorniSettimana) {
			giorniIndice.add(d.getValue()-1);
		}
		for (Integer i : giornate) {
			if (giorniIndice.contains(DateUtils2.weekdayAfter(this.pianificazione.getContext().scenario.dataInizio, i))) giornateValide.add(i);
		}
		return circolazione.findPassagesFor(giornateValide);
	}
	
	/**
	 * Turns a station and/or locality into a set of locality ids, or null for no filter. A station
	 * expands to the origin and destination localities of every arc in its corridor set. A
	 * locality alone expands to findNextLocalities. When both are given and the locality lies
	 * inside the station's set, the locality's neighbours replace the station's set. Otherwise the
	 * station's set is kept.
	 */
	private Set<Integer> filtraStazioni(Integer stazione, Integer localita) {
        if (stazione != null && stazione.intValue() < 0) stazione = null;
        if (localita != null && localita.intValue() < 0) localita = null;
        if (stazione == null && localita == null) return null;
        Set<Integer> localitaFiltrate = null;
        if (stazione != null) {
        	localitaFiltrate = new HashSet<>();
        	for (Integer idArco : this.rete.corridorArcSets().get(stazione)) {
        		DatiArco arco = this.rete.getArc(idArco);
        		localitaFiltrate.add(arco.idLocalitaProvenienza);
        		localitaFiltrate.add(arco.idLocalitaDestinazione);
        	}
        }
        if (localitaFiltrate == null) {
        	localitaFiltrate = new HashSet<>();
        	localitaFiltrate.addAll(this.rete.findNextLocalities(localita));
        } else if (localitaFiltrate.contains(localita)) {
        	localitaFiltrate.clear();
        	localitaFiltrate.addAll(this.rete.findNextLocalities(localita));
        }
        
        // A set with as many entries as there are station ids covers everything, so null is
        // returned to mean "no station filter".
        if (localitaFiltrate.size() == this.pianificazione.allStationIds().size()) return null; //se mi ha restituito tutte le localita' non ha senso filtrare
        return localitaFiltrate;
	}
	
	/**
	 * Narrows the trains step by step, keeping only those that match every given filter. The
	 * filters are station corridor, category, collection and locality, and an explicit list
	 * replaces the starting set. treniCiclici is a scratch set that is cleared and refilled by
	 * each filter before it overwrites treniFiltrati. Null is returned both when no filter is
	 * given and when the final count equals the starting timetable count.
	 */
	private Set<TrenoRiferimento> filtraTreni(Integer stazione, Integer categoria, Integer collezione, Integer localita,
			Collection<TrenoRiferimento> treni) {
        if (stazione != null && stazione.intValue() < 0) stazione = null;
        if (categoria != null && categoria.intValue() < 0) categoria = null;
        if (collezione != null && collezione.intValue() < 0) collezione = null;
        if (localita != null && localita.intValue() < 0) localita = null;
        if (stazione == null && categoria == null && collezione == null && localita == null && treni==null) return null;

        Set<TrenoRiferimento> treniFiltrati = this.orario.getDatiTreni().getIdTreni();
        // The timetable's train count is taken before any narrowing. It is the reference for the
        // "nothing filtered" test at the end.
        int t = treniFiltrati.size();
        Set<TrenoRiferimento> treniCiclici = new HashSet<>();
        Map<Integer, Set<Integer>> corridorArcSets = this.rete.corridorArcSets();
        // This local variable hides the field. Route, category and collection are read from the
        // data source of SeparationTimes.
        InterfacciaOrario orario = this.pianificazione.getDataSource();
        
        //Se ho passato dei treni filtro quelli selezionati
        if (treni!=null) {
        	treniFiltrati.clear();
        	treniFiltrati.addAll(treni);
        }
        
        if (stazione != null) {
        	treniCiclici.clear();
        	for (TrenoRiferimento th : treniFiltrati) {
        		boolean add = false;
        		LinkedList<DatiPercorsoLocalita> percorso = orario.getDatiTreni().getPercorso(th);
        		if (percorso!=null) {
	                // A train passes the station filter as soon as one route step runs on an arc
	                // of that station's corridor set. Steps without arc data are skipped.
	                for (DatiPercorsoLocalita dpl : percorso) {
	                    if (dpl.datiPercorsoArco == null) continue;
	                    Set<Integer> corridorArcSet = corridorArcSets.get(stazione);
	                    if (corridorArcSet != null && corridorArcSet.contains(dpl.datiPercorsoArco.idArco)) {
	                        //il treno puo' essere inserito
	                        add = true;
	                        break;
	                    }
	                }
        		}
                if (add) treniCiclici.add(th);
            }
            treniFiltrati.clear();
            treniFiltrati.addAll(treniCiclici);
        }
        
        if (categoria != null) {
        	treniCiclici.clear();
        	for (TrenoRiferimento th : treniFiltrati) {
        		if (orario.getDatiTreni().getCategoriaTreno(th).equals(categoria)) {
        			treniCiclici.add(th);
        		}
        	}
        	treniFiltrati.clear();
        	treniFiltrati.addAll(treniCiclici);
        }
        if (collezione != null) {
        	treniCiclici.clear();
        	for (TrenoRiferimento th : treniFiltrati) {
        		if (Objects.equals(orario.getDatiTreni().getCollezioneTreno(th), collezione)) {
        			treniCiclici.add(th);
        		}
        	}
        	treniFiltrati.clear();
        	treniFiltrati.addAll(treniCiclici);
        }
        if (localita != null) {
        	treniCiclici.clear();
        	for (TrenoRiferimento treno : treniFiltrati) {
        	    // A train is kept only when the locality id is among its collected passages.
        	    if (this.pianificazione.collectPassages(treno).contains(localita)) {
        	        treniCiclici.add(treno);
        	    }
			}
        	treniFiltrati.clear();
        	try { treniFiltrati.addAll(treniCiclici);
            }
            catch(Exception ex) { System.out.println("Exception: " + ex.getMessage());	}
        }
        
        // Equal size with the starting timetable is read as "all trains". The caller then falls
        // back to every circulation train.
        if (treniFiltrati.size() == t) return null; //se ho selezionato tutti i treni allora non filtro
		return treniFiltrati;
	}
	
	/**
	 * For each train and computed day, visits every passage column of the day's row. When a
	 * station set is given, passages at other stations are skipped. Each remaining passage gets
	 * primary arrival and departure delays, incompatible-itinerary delays and platform-occupancy
	 * delays. Arc delays are computed once per train and day because arcs lie between stations.
	 * Connection delays follow only when the train's first stop is in the station set, or when
	 * there is no set.
	 */
	private void calcolaRitardiSecondari(Collection<TrenoRiferimento> treni, Set<Integer> stazioni) throws RitardiSecondariException {
	    for (TrenoRiferimento th : treni) {
	        for (Integer giornata : this.giornateCalcolate) {
	            Grid g = this.circolazione.getTrainSchedule(th);
    	        if (g == null) continue;
    	        // A day without a row means the train has no recorded times that day.
    	        Row2 r = g.getRow(giornata);
    	        if (r == null) continue;

    	        for (Integer passaggio : r.listColumns(true)) {
    	            if (stazioni != null) {
    	                Integer idStazione = this.pianificazione.getStationId(th, passaggio);
    	                if (idStazione == null || !stazioni.contains(idStazione)) {
    	                    continue;
    	                }
    	            }

    	            //il treno ha orari nella giornata e ho almeno 1 riga valida
    	            Cell2 c = r.getCell(passaggio.intValue());
    	            if (c == null) continue;
    	            // For the first passage, the previous cell is absent and the carried-in delay
    	            // counts as 0.
    	            Cell2 cPrec = r.getCell(passaggio.intValue() - 1); // può essere null, nel caso si intenda il primo Passaggio
    	            Integer a = c.getEnd();
    	            Integer p = c.getStart();
    	            //1. Ritardi primari
    	            //verifico che ci sia arrivo e/o partenza
    	            DatiPercorsoLocalita stop = this.pianificazione.findStop(th, passaggio);
    	            if (stop == null) continue;

    	            //dato un arrivo previsto, quello è il momento in cui so cosa percepisco.
    	            if (this.pianificazione.getTimeAtPassage(th, TrainEventType.ARRIVO, passaggio)!=null && p!=null) {
    	                //ritardo all'arrivo = Arrivo effettivo - max(0, Partenza da precedente)
    	                Integer rp = p - (Math.max(0, (cPrec == null ? 0 : (cPrec.getEnd() == null ? 0 : cPrec.getEnd()))))
    	                        - 0;
    	                Integer ora = this.pianificazione.getTimeAtPassage(th, TrainEventType.ARRIVO, passaggio) + Math.max(0, (c.getStart()-rp)); //orario di arrivo
    	                this.gr.addRitardoPrimario(th, false, giornata, passaggio, ora, rp);
    	            }

    	            //Verifico la partenza
    	            if (this.pianificazione.getTimeAtPassage(th, TrainEventType.PARTENZA, passaggio)!=null && a!=null) {
    	                // Departure primary delay is the delay gained during the stop: end minus
    	                // the non-negative start. ora is the scheduled departure shifted by the
    	                // arrival delay. For example, start 300 and end 420 give rp 120, and ora
    	                // is the scheduled departure plus 300.
    	                Integer rp = a - Math.max(0, (c.getStart()==null ? 0: c.getStart()));
                        int ora = this.pianificazione.getTimeAtPassage(th, TrainEventType.PARTENZA, passaggio) + Math.max(0, (c.getEnd()-rp)); //orario di partenza
                        this.gr.addRitardoPrimario(th, true, giornata, passaggio, ora, rp);
    	            }

    	            // 2. Ritardo per itinerario incompatibile
    	            this.calcolaRitardoPerItinerariIncompatibili(th, giornata, passaggio);

    	            // 3. Ritardo per occupazione binario in stazione
    	            this.calcolaRitardoPerTrenoSuBinarioStazione(th, giornata, passaggio);
    	        }
    	        //gli archi vanno verificati al di fuori del calcolo a livello delle stazioni (l'arco è tra due stazioni e non fa parte di nessuna)
	            // 4. Ritardo su segmento senza incroci
	            this.calcolaRitardoPerTrenoSuArco(th, giornata, stazioni);
	            // Passage 1 is the train's origin. Connection delays concern its first departure,
	            // so they are only attributed when that station is selected.
	            if (stazioni!=null && !stazioni.contains(this.pianificazione.getStationId(th, 1))) continue; //se ho selezionato una o più stazioni specifiche, considero le corrispondenze solo per quelle stazioni
	            // 5. Ritardo per corrispondenza
	            calcolaRitardoPerCorrispondenza(th, giornata);
	        }
	    }
	}

	/**
	 * A connection delay arises when another train tied to this one through getConflicts arrives
	 * late at its last passage. Its actual arrival plus the turnaround time and the threshold then
	 * passes this train's first departure. The excess, capped at this train's recorded delay at
	 * passage 1, is recorded as secondary and charged to the other train. Every failure is
	 * rethrown as a RitardiSecondariException with the connection code.
	 */
	private void calcolaRitardoPerCorrispondenza(TrenoRiferimento th, Integer giornata) throws RitardiSecondariException {
	    //analizzo il tempo di sosta del treno corrente rispetto alle partenze che sono previste
	    try {
	        Integer primaPartenza = this.pianificazione.getFirstDeparture(th);
	        if (primaPartenza == null) return;

	        DatiPercorsoLocalita dpl = this.orario.getDatiTreni().getPercorso(th).get(this.orario.getDatiTreni().getPercorso(th).size() - 1); //prendo l'ultima stazione
	        DatiLocalita dl = this.orario.getDatiLocalita().getLocalita().get(dpl.idLocalita);

	        for (PlatformKey pf : this.pianificazione.getConflicts(th)) {
	            // Each guard here continues with the next conflict, so a conflict that fails a
	            // guard does not end the check for the remaining ones.
	            if (pf == null) continue;
	            Cell2 cellaBrp = null;
	            // The other train's delay cell is read at its final passage, which countStops
	            // gives as a count of stops.
	            cellaBrp = this.circolazione.getTimeData(pf.getLocation(), giornata, this.pianificazione.countStops(pf.getLocation()));
	            if (cellaBrp == null) continue;
	            if (cellaBrp.getStart() == null) continue;
	            if (cellaBrp.getStart() <= 0) continue; //l'altro treno non è percepito

	            //recupero l'arrivo dell'altro treno
	            Integer arrivoConflitto = this.pianificazione.getLastArrivalTime(pf.getLocation());
	            if (arrivoConflitto == null) continue; //se il treno non ha arrivo non ho alcuna informazione utile
	            // A scheduled arrival later than this train's first departure is taken as the
	            // previous day's arrival. For example, an arrival at 85000 against a departure at
	            // 3600 becomes -1400.
	            if (arrivoConflitto > primaPartenza)	arrivoConflitto = arrivoConflitto - 86400; //se arriva dopo devo prendere quello del giorno prima

	            //ora di arrivo effettiva dell'altro treno
	            Integer oraArrivo = arrivoConflitto + cellaBrp.getStart();
	            int tempoInversione = this.pianificazione.getCorrespondingTime(pf.getLocation(), th, tempoInversioneMinimoDefault);
	            // Earliest time this train could leave given the late connection. For example, an
	            // arrival of 36000 plus a delay of 300, a turnaround of 600 and a threshold of 60
	            // gives 36960. Against a first departure of 36600, up to 360 seconds can be
	            // secondary.
	            Integer iterRitardo = oraArrivo + tempoInversione + soglia; //ritardo dell'altro treno
	            if (iterRitardo <= primaPartenza) continue; //se il ritardo è troppo breve non devo calcolare altro
	            
	        	Grid grTreno = this.circolazione.getTrainSchedule(th);
	        	Grid grPf = this.circolazione.getTrainSchedule(pf.getLocation());
	        	
	        	if (grTreno == null || grPf == null) continue;
	        	
	        	Row2 r = grTreno.getRows().get(giornata); //l'orario del treno nella giornata considerata
	        	if (r == null) continue;
	        	Cell2 c = r.getCell(1);
	        	r = grPf.getRows().get(giornata); //l'orario del treno in conflitto nella giornata considerata
	        	if (r == null) continue;
	        	Cell2 cPf = r.getCell(r.lastColumn());
	        	
	        	if (c == null || cPf == null) continue;
	        	
	        	//ritardo di conflitto meno l'orario di partenza del treno corrente, al massimo il ritardo di questo treno
	        	Integer ig = Math.min(iterRitardo - primaPartenza, c.getEnd());
	            if (ig > 0) gr.addRitardoPrimarioESecondario(th, true, giornata, 1, primaPartenza, Math.max(c.getEnd() - ig, 0), 
	            		ig, pf.getLocation(), giornata, TipoCausaRitardo.RITARDO_CORRISPONDENTE);
	        }
	    }
	    catch(Exception ex) {
	        ex.printStackTrace();
	        throw new RitardiSecondariException(RitardiSecondariExceptionCode.CALCOLO_RITARDO_CORRISPONDENZA);
	    }
	}
	
	public boolean corrispondenzePerGiornata() {
		return this.perGiornata;
	}

	/**
	 * Walks the train's passages and attributes delays gained on the arcs around each one. For
	 * arrivals, delay gained since the previous departure is charged to runs on the incoming arc
	 * within the arc separation. When only transits lead to a segment start, it is also charged to
	 * runs on that segment's opposite arcs. For departures, delay gained during the stop is
	 * charged to opposite-arc runs when a segment starts here, and to runs within separation on
	 * the outgoing arc.
	 */
	private void calcolaRitardoPerTrenoSuArco(TrenoRiferimento th, Integer giornata, Set<Integer> stazioni) throws RitardiSecondariException {
	    List<TrattaSenzaIncroci> tratte = this.rete.buildSegments(th, false);
	    int tr = 0;
	    try {
	        //itero sui passaggi del treno fino a trovare quello che determina il ritardo
	        for (int pass = 1; pass <= this.pianificazione.getStops(th).size(); pass++) {
	            //mi allineo alla prima tratta utile
	            while (tr < tratte.size() && tratte.get(tr).getPassaggioFineTratta() <= pass) {
	                tr++;
	            }
	            TrattaSenzaIncroci tratta = null;
	            if (tr == tratte.size())    tratta = null;
	            else    tratta = tratte.get(tr);
	            
	            Row2 r = this.circolazione.getTrainSchedule(th).getRow(giornata);
	            if (r == null) return;
	            Cell2 c = r.getCell(pass);
	            if (c == null || c.getStart() == null) continue;
	            
	            Cell2 cPrec = r.getCell(pass - 1);
	            if (cPrec != null && cPrec.getEnd() != null) {
		            // rp1 is the delay gained on the arc leading into this passage.
		            // ritardoOriginale is the scheduled arrival plus the delay already carried
		            // from the previous departure.
		            Integer rp1 = c.getStart() - Math.max(cPrec.getEnd(), 0);
		            //verificare l'arrivo rispetto al ritardo
		        	Integer oraArrivo = this.pianificazione.getTimeAtPassage(th, TrainEventType.ARRIVO, pass);
		        	if (rp1 > 0 && oraArrivo != null) { //mi interessa solo se ho un ritardo
		        		int ritardoOriginale = oraArrivo + Math.max(0, cPrec.getEnd());
	    	        	DatiPercorsoLocalita dl = this.pianificazione.findStop(th, pass - 1); //stazione precedente
	    	        	if (dl != null && dl.datiPercorsoArco != null) {
		    	        	Integer separazione = this.pianificazione.getArcSeparation(dl.datiPercorsoArco.idArco);
		    	        	// A missing arc separation falls back to separazioneMassima, and an
		    	        	// existing one is capped by it.
		    	        	Integer sep = separazione == null ? this.separazioneMassima : Math.min(this.separazioneMassima, separazione);
		    	        	// Only runs of the incoming arc that end within one separation before
		    	        	// the shifted arrival, up to the end of the gained delay, can have
		    	        	// held this train back.
		    	        	for (Event e : this.circolazione.getArcRunsFiltered(dl.datiPercorsoArco.idArco, giornata, ritardoOriginale + 1 - sep, ritardoOriginale + rp1 - 1, false)) {
		    	        		//sovrapposizioni che sfruttano l'arco nello stesso momento del treno corrente
			    	        	Integer a = Math.min(e.getWeight() + sep + this.soglia, ritardoOriginale + rp1);
			    	        	Integer p = Math.max(e.getWeight(), ritardoOriginale);
		    	        		this.gr.addRitardoPrimarioESecondario(th, false, giornata, pass, p, rp1 - (a - p), (a - p), e.getSource(), e.getStartTime(),
		    	        				TipoCausaRitardo.RITARDO_ARCO_SEPARAZIONE);
		    	        	}
		    	        	//ho bisogno che il precedente sia compatibile con l'arrivo
		    	        	if (tratta != null && tratta.getPassaggioInizioTratta() >= pass) {
		    	        		boolean lettura = false;
		    	        		List<DatiPercorsoLocalita> passaggi = this.pianificazione.getStops(th);
		    	        		for (int i = pass; i <= tratta.getPassaggioInizioTratta(); i++) {
		    	        			if (passaggi.get(i - 1).tipoPassaggio != TipoPassaggio.TRANSITO) {
		    	        				lettura = true;
		    	        				break;
		    	        			}
		    	        		}
		    	        		
		    	        		if (!lettura) {
			    	        		// Departure time from the segment start, shifted by the delay
			    	        		// carried from the previous passage. It opens the window over
			    	        		// the segment's running time on the opposite arcs.
			    	        		Integer oraPartenza = passaggi.get(tratta.getPassaggioInizioTratta() - 1).oraPartenza;
			    	        		if (oraPartenza != null) {
			    	        			oraPartenza += cPrec.getEnd();
			    	        			for (Integer idArco : tratta.getIdArchiOpposti()) {
			    	        				Integer incompatibilita = 0;
			    	        				
			    		        			for (Event e : this.circolazione.getArcRunsFiltered(idArco, giornata, oraPartenza, oraPartenza + tratta.getTempoPercorrenza() + incompatibilita + 1 - 1, null)) {
			    		            	        // Opposite runs whose interval overlaps the one
			    		            	        // formed by the previous cell's offset and this
			    		            	        // cell's row are skipped.
			    		            	        if (this.isOrariOverlapping(cPrec.getOffset(), c.getRow(), e.getPriority(), e.getWeight())) continue;
					    	                    Integer a = Math.min(e.getWeight() + incompatibilita + this.soglia, ritardoOriginale + rp1);
				    	    	        		Integer p = ritardoOriginale;
												this.gr.addRitardoPrimarioESecondario(th, false, giornata, pass, p, rp1 - (a - p), (a - p), e.getSource(),
														e.getStartTime(), TipoCausaRitardo.RITARDO_ARCO_INUTILIZZO);
				    	        			}
			    	        			}
			    	        		}
		    	        		}
		    	        	}
	    	        	}
		        	}
	            }
	        	
	        	// ritardo secondario di partenza
	        	if (c.getStart() == null || c.getEnd() == null || c.getStart() >= c.getEnd()) continue;
	        	if (c.getEnd() <= 0) continue;
	        	Integer rp2 = c.getEnd() - Math.max(0, c.getStart());
	        	Integer oraPartenza = this.pianificazione.getTimeAtPassage(th, TrainEventType.PARTENZA, pass);
	        	if (rp2 > 0 && oraPartenza != null) { //mi interessa solo se ho un ritardo
        			// Shifts the scheduled departure by the arrival delay. This gives the time the
        			// train would have left without the extra stop delay rp2.
        			oraPartenza += Math.max(0, c.getStart()); //l'ora di partenza originale prima del ritardo
    	        	DatiPercorsoLocalita dl = this.pianificazione.findStop(th, pass); //stazione successiva
    	        	if (dl == null || dl.datiPercorsoArco == null) continue;
	        		
    	        	//visto che ho ritardo posso valutare gli utilizzi a seguire
    	        	if (this.rete.getArc(dl.datiPercorsoArco.idArco).getTipo().isFSB() && tratta != null && tr + 1 < tratte.size() && tratta.getPassaggioInizioTratta() == pass && (stazioni == null || stazioni.isEmpty() || tratta.isTrattaContenenteStazione(stazioni))) {
    	        		Integer incompatibilita = 0;
    	        		incompatibilita = 0;
    	        		if (incompatibilita == null) incompatibilita = this.separazioneMassima;
    	        		else incompatibilita = Math.min(this.separazioneMassima, incompatibilita);
    	        		
						int durataTr = tratta.getTempoPercorrenza();
						for (Integer idArco : tratta.getIdArchiOpposti()) {
    	        			// The window covers the segment's running time from the shifted
    	        			// departure. Every opposite run found there that does not overlap the
    	        			// next cell's interval is charged with the secondary share a minus p.
    	        			for (Event e : this.circolazione.getArcRunsFiltered(idArco, giornata,
    	        					oraPartenza - incompatibilita,
									oraPartenza + durataTr + incompatibilita - 1, null)) {
								Cell2 cellaNext = r.getCell(pass + 1);
								if (cellaNext == null || this.isOrariOverlapping(c.getOffset(), cellaNext.getRow(), e.getPriority(), e.getWeight())) continue;
								Integer a = Math.min(e.getWeight() + incompatibilita + this.soglia, oraPartenza + rp2);
								Integer p = oraPartenza;
								this.gr.addRitardoPrimarioESecondario(th, true, giornata, pass, p, rp2 - (a - p), (a - p), e.getSource(), e.getStartTime(),
										TipoCausaRitardo.RITARDO_ARCO_INUTILIZZO);
							}
						}
    	        	}
	        		
	                //monitoro le sovrapposizioni sull'arco in partenza
	        		Integer separazione = this.pianificazione.getArcSeparation(dl.datiPercorsoArco.idArco);
		        	Integer sep = separazione == null ? this.separazioneMassima : Math.min(this.separazioneMassima, separazione);
	        		// Outgoing-arc runs are matched by their start time (getPriority), whereas
	        		// incoming-arc runs above use getWeight. The charge follows the same min/max
	        		// rule as on arrival.
	        		for (Event e : this.circolazione.getArcRunsFiltered(dl.datiPercorsoArco.idArco, giornata, oraPartenza - sep + 1, oraPartenza + rp2 - 1, true)) {
						Integer a = Math.min(e.getPriority() + sep + this.soglia, oraPartenza + rp2);
						Integer p = Math.max(e.getPriority(), oraPartenza);
		    	        this.gr.addRitardoPrimarioESecondario(th, true, giornata, pass, p, rp2 - (a - p), (a - p), e.getSource(), e.getStartTime(),
		    	        		TipoCausaRitardo.RITARDO_ARCO_SEPARAZIONE);
	        		}
	        	}
	        }
	    }
	    catch(Exception ex) {
	        // Any exception in the walk, for example from a missing schedule, is rethrown with the
	        // arc code.
	        ex.printStackTrace();
	        throw new RitardiSecondariException(RitardiSecondariExceptionCode.CALCOLO_RITARDO_TRENO_ARCO);
	    }
	}

	/**
	 * Attributes delays caused by conflicting itineraries inside the station at this passage.
	 * Arrival delay gained since the previous departure is checked against the entry passage built
	 * from the previous arc and the track. Departure delay gained during the stop is checked
	 * against the exit passage built from the outgoing arc. The track comes from the cell, or
	 * findTrackForStop when the cell has none.
	 */
	private void calcolaRitardoPerItinerariIncompatibili(TrenoRiferimento th, Integer giornata, Integer pass) {
	    Row2 r = this.circolazione.getTrainSchedule(th).getRow(giornata);
	    if (r == null) return;
	    Cell2 c = r.getCell(pass);
	    Cell2 cPrec = r.getCell(pass - 1);
	    DatiPercorsoLocalita dpl = this.pianificazione.findStop(th, pass);
	    if (dpl == null) return;
	    DatiPercorsoLocalita dplP = this.pianificazione.findStop(th, pass - 1); //stazione precedente
	    int loc = dpl.idLocalita;
	    Integer off = c.getTrack();
	    if (off == null) off = this.pianificazione.findTrackForStop(th, loc, this.rete);

	    if (c.getStart() != null && dplP != null && dpl.oraArrivo != null) {
    	    int rp = c.getStart() - Math.max(0, (cPrec == null ? 0 : (cPrec.getEnd() == null ? 0 : cPrec.getEnd()))); //quello registrato
    	    if (rp > 0 && dplP.datiPercorsoArco != null) {
    	    	calcolaRitardoPerItinerariIncompatibili(th, pass,
    	    			this.rete.findPassage(loc, dplP.datiPercorsoArco.idArco, off),
    	    			giornata, rp, dpl.oraArrivo + c.getStart() - rp, false);
    	    }
	    }
	    if (c.getEnd() != null) {
    	    int rp = c.getEnd() - Math.max(0, (c.getStart() == null ? 0: c.getStart())); //aggiornato
    	    if (rp > 0 && dpl.datiPercorsoArco != null && dpl.oraPartenza != null) //genero la mappa dei ritardi sugli archi in caso di itinerari incompatibili
    	        calcolaRitardoPerItinerariIncompatibili(th, pass,
    	                this.rete.findPassage(loc, dpl.datiPercorsoArco.idArco, off),
    	                giornata, rp, dpl.oraPartenza + c.getEnd() - rp, true);
	    }
	}

	/**
	 * For every passage that getGaps lists as incompatible with this one, searches runs within the
	 * gap window around ora. The window opens min(separation before, separazioneMassima) minus one
	 * seconds earlier, and it extends to ora+rp-1 when a separation after exists. With neither, it
	 * is just [ora, ora]. Reusing start inside the loop does not change the window, which was
	 * fixed when the runs were fetched.
	 */
	private void calcolaRitardoPerItinerariIncompatibili(TrenoRiferimento th, Integer pass, ArcPassage arco, Integer giornata, Integer rp,
			Integer ora, boolean partenza) {
	    Map<ArcPassage, ParametriItinerario> gaps = this.pianificazione.getGaps(arco);
        for (ArcPassage arcoSuccessivo : gaps.keySet()) {
            ParametriItinerario ip = gaps.get(arcoSuccessivo);

            if (ip == null) continue;
            //ho associazioni tra archi che bloccano il transito: trovo successivi occupati a stessi tempi
            int start, end;
            start = end = ora;
            if (ip.getSeparazionePrima() != null) start = ora - Math.min(ip.getSeparazionePrima(), this.separazioneMassima) + 1;
            if (ip.getSeparazioneDopo() != null) end = ora + rp - 1;

            for (Event e : this.circolazione.getEdgeRuns(arcoSuccessivo, giornata, start, end)) {
                // Runs after ora use the separation after and earlier runs use the separation
                // before, null counting as 0, capped by separazioneMassima. For example, ora
                // 36000, rp 200, run time 36050, separation after 90 and threshold 30 give start
                // 36000 and rpi 170. That leaves a primary remainder of 30.
                int addRit = Math.min(this.separazioneMassima, e.getPriority() > ora ? ip.getSeparazioneDopo() == null? 0 : ip.getSeparazioneDopo() : ip.getSeparazionePrima() == null? 0 : ip.getSeparazionePrima() );
                start = Math.max(ora, e.getPriority() - addRit);
                int rpi = Math.min(ora + rp, e.getPriority() + addRit + this.soglia) - start;
                if (rpi > 0) this.gr.addRitardoPrimarioESecondario(th, partenza, giornata, pass, start, rp - rpi, rpi, e.getSource(),
                        e.getStartTime(), TipoCausaRitardo.RITARDO_INCOMPATIBILITA);
            }
        }
	}

	/**
	 * Attributes arrival delay gained since the previous passage to other trains occupying the
	 * same platform or the same terminal approach. For station localities, runs at this passage's
	 * time are matched back to the other train's passage with the same actual times. Trains whose
	 * planned stops here overlap are skipped, and so are those continuing to this train's previous
	 * locality on a non-station or FSB route. Any exception is rethrown with the platform code.
	 */
	private void calcolaRitardoPerTrenoSuBinarioStazione(TrenoRiferimento th, Integer giornata, Integer pass) throws RitardiSecondariException {
		try {
			Row2 r = this.circolazione.getTrainSchedule(th).getRows().get(giornata);
			Cell2 c = r.getCell(pass);
			Cell2 cPrec = r.getCell(pass - 1);
			if (c == null || cPrec == null) return;
			DatiPercorsoLocalita dpl = this.pianificazione.findStop(th, pass);
			if (dpl == null) return;
	    	DatiPercorsoLocalita dplP = this.pianificazione.findStop(th, pass - 1);
	    	if (dplP == null) return;
	    	if (cPrec.getEnd() == null || c.getStart() == null || dpl.oraArrivo == null) return;
	    	// Nothing is attributed unless the delay grew on the way in and the arrival delay is
	    	// positive.
	    	if (cPrec.getEnd() >= c.getStart() || c.getStart() <= 0) return; // l'altro treno non è percepito
	    	
	    	// arrivo is when the train would have arrived with only the carried delay, and
	    	// partenza is its actual arrival. The window between them is the delay to explain.
	    	int arrivo = dpl.oraArrivo + Math.max(0, cPrec.getEnd());
	    	Integer partenza = dpl.oraArrivo + c.getStart();
	    	if (this.rete.isStationLocality(dpl.idLocalita)) { //se fermo in una localita interna
	    		for (Event e : this.circolazione.getStationRuns(this.circolazione.getPassageTime(th, giornata, pass), giornata, arrivo, partenza)) {
	    			if (e.getSource().equals(th)) continue; //se si considera da quello stesso treno
	    			if (e.getPriority() == null && e.getWeight() == null) continue;

					for (Integer pas : this.pianificazione.collectPassagesForStation(e.getSource(), dpl.idLocalita)) {
						if (pas == null) continue;
    					DatiPercorsoLocalita dplt = this.pianificazione.findStop(e.getSource(), pas);
    					if (dplt == null) continue;
    					Cell2 cTrovato = this.circolazione.getTimeData(e.getSource(), giornata, pas);
    					if (cTrovato == null) continue;
    					if (cTrovato.getStart() != null && dplt.oraArrivo != null && e.getPriority() != null
								&& cTrovato.getStart() + dplt.oraArrivo != e.getPriority()) continue;
    					if (cTrovato.getEnd() != null && dplt.oraPartenza != null && e.getWeight() != null
								&& cTrovato.getEnd() + dplt.oraPartenza != e.getWeight()) continue;
    					
    					//entrambi i passaggi hanno sosta? salto se gli intervalli di sosta si sovrappongono
    					if (dplt.oraArrivo != null && dplt.oraPartenza!=null && dpl.oraArrivo != null && dpl.oraPartenza!=null) {
    						if ((dplt.oraArrivo >= dpl.oraArrivo && dplt.oraArrivo <= dpl.oraPartenza) || (dplt.oraPartenza >= dpl.oraArrivo && dplt.oraPartenza <= dpl.oraPartenza) ||
        							(dplt.oraArrivo <= dpl.oraArrivo && dplt.oraPartenza >= dpl.oraPartenza)) continue;
    					}
    					else if (dplt.oraArrivo != null && dplt.oraPartenza!=null) {
    						//se solo uno dei due ha sosta, salto quando l'orario dell'altro cade nell'intervallo di sosta
    						Integer fineRitardoEvento = dpl.oraPartenza!=null ? dpl.oraPartenza: dpl.oraArrivo;
    						
    						// Only the other train dwells: skip when this train's scheduled time
    						// falls within that dwell.
    						if (fineRitardoEvento != null && dplt.oraArrivo <= fineRitardoEvento && dplt.oraPartenza >= fineRitardoEvento) continue;
    					}
    					else if (dpl.oraArrivo != null && dpl.oraPartenza!=null) {
    						Integer inizioRitardoEvento = dplt.oraPartenza!=null ? dplt.oraPartenza: dplt.oraArrivo;
    						if (inizioRitardoEvento != null && dpl.oraArrivo <= inizioRitardoEvento && dpl.oraPartenza >= inizioRitardoEvento) continue;
    					} else {
        					// Neither train has a full scheduled dwell, so there is nothing to
        					// compare and the passage is skipped.
        					continue;
        				}
    						
    					//verifico che non sia la stessa stazione di transito
    					DatiPercorsoLocalita dplSucc = this.pianificazione.findStop(e.getSource(), pas + 1);
    					if (dplSucc != null && dplSucc.idLocalita == dplP.idLocalita &&
    							(!this.rete.isStationLocality(dpl.idLocalita) || ((dpl.datiPercorsoArco!=null && dplP.datiPercorsoArco!=null) 
    									&& (this.rete.isFsbArc(dpl.datiPercorsoArco.idArco) && this.rete.isFsbArc(dplP.datiPercorsoArco.idArco))))
    							) continue;

    					// A missing start or end of the other train's occupancy is estimated from
    					// the known end or start and the standard occupancy time.
    					int startEvento = e.getPriority() != null ? e.getPriority() : e.getWeight() - this.occupazioneBinarioStazioneStandard; //inizio non valorizzato: stimo dall'occupazione standard
    					int endEvento = e.getWeight() != null ? e.getWeight() : e.getPriority() + this.occupazioneBinarioStazioneStandard; //fine non valorizzata: stimo dall'occupazione standard
    					
    					int start = Math.max(arrivo, startEvento);
    					
    					
    					int max = c.getStart() - Math.max(cPrec.getEnd(), 0);
    					int rpi = Math.min(partenza, endEvento) - start;
    					if (rpi <= 0) continue;
    					rpi = rpi + (this.soglia + this.occupazioneBinarioStazioneStandard);
    					// The overlap is extended by the threshold and the standard occupancy,
    					// then capped at the delay gained. For example, arrivo 36000, partenza
    					// 36240, occupancy 35900–36100, threshold 30 and standard occupancy 60
    					// give rpi 190 and 50 seconds primary.
    					if (rpi > max) rpi = max; //tronco al limite di ritardo assorbibile del treno
    					int rs = max - rpi;
    					this.gr.addRitardoPrimarioESecondario(th, false, giornata, pass, start, rs, rpi, e.getSource(), e.getStartTime(), TipoCausaRitardo.RITARDO_BINARIO);
    				}

    	    	}
			} else if (this.rete.isTerminalLocality(dpl.idLocalita)) {
				DatiPercorsoLocalita dplSucc = this.pianificazione.findStop(th, pass + 1);
				if (dplSucc != null) {
					// At a terminal locality, runs between the previous and next localities are
					// searched from one standard occupancy before arrivo up to partenza. Overlap
					// plus the threshold is charged, capped the same way.
					for (Event e : this.circolazione.getRunsBetween(dpl.idLocalita, dplP.idLocalita, dplSucc.idLocalita, giornata,
							arrivo - this.occupazioneBinarioStazioneStandard,
							partenza
						)) {
								
						if (e.getSource().equals(th)) continue; //se si considera da quello stesso treno
						int start = Math.max(arrivo, e.getPriority());
						int max = c.getStart() - Math.max(cPrec.getEnd(), 0);
						int rpi = Math.min(partenza, e.getWeight()) - start;
						if (rpi <= 0) continue;
						rpi = rpi + this.soglia;
						if (rpi > max) rpi = max; //tronco al limite di ritardo assorbibile del treno
						int rs = max - rpi;
						this.gr.addRitardoPrimarioESecondario(th, false, giornata, pass, start, rs, rpi, e.getSource(), e.getStartTime(), TipoCausaRitardo.RITARDO_BINARIO);
					}
				}
			}
		}
		catch(Exception ex) {
			throw new RitardiSecondariException(RitardiSecondariExceptionCode.CALCOLO_RITARDO_BINARIO_STAZIONE);
		}
	}

	/**
	 * For each train whose first stop is in the station set, each computed day and each conflict,
	 * a cancellation is considered only when this train can be interpolated that day. If the other
	 * train can be interpolated too, a cancelled preceding train is recorded. If it needs
	 * recovery, a partial cancellation is recorded. Otherwise a late arrival is computed as for
	 * connections, and its excess over the first departure is recorded. stazioni must not be null.
	 * Any exception is rethrown with the cancellation code.
	 */
	private void calcolaCancellazioniPerRitardiSecondari(Set<TrenoRiferimento> treni, Set<Integer> stazioni) throws RitardiSecondariException {
	    try {
	        for (TrenoRiferimento th : treni) {
	            if (!stazioni.contains(this.pianificazione.getStationId(th, 1))) continue; //mi interesso alle corrispondenze solo per il treno e le stazioni da calcolare
	            for (Integer gg : this.giornateCalcolate) {
	                for (PlatformKey pf : this.pianificazione.getConflicts(th)) {
	                    if (this.circolazione.canInterpolate(th, gg)) {
	                        if (this.circolazione.canInterpolate(pf.getLocation(), gg)) {
	                            this.gr.addCancellazioneTrenoPrecedente(th, gg);
	                            continue;
	                        } else if (this.circolazione.needsRecovery(pf.getLocation(), gg)) {
	                            this.gr.addCancellazioneParzialeTrenoPrecedente(th, gg);
	                            continue;
	                        }
	                        Cell2 cTrovato = this.circolazione.getTimeData(pf.getLocation(), gg, this.pianificazione.countStops(pf.getLocation()));
	                        if (cTrovato == null || cTrovato.getStart() == null) continue;
	                        Integer arrivoConflitto = this.pianificazione.getLastArrivalTime(pf.getLocation());

	                        if (arrivoConflitto == null) continue;

	                        Integer arrivo = arrivoConflitto + cTrovato.getStart();

    	                    //orario di partenza reale, va convertito nel caso abbia transitato oltre la mezzanotte
    	                    if (this.pianificazione.getFirstDeparture(th) == null) continue;

	                        // As for connections, an arrival after this train's first departure is
	                        // treated as being from the previous day and moved back 86400 seconds.
	                        if (arrivo > this.pianificazione.getFirstDeparture(th)) arrivo = arrivo - 86400;

	                        // Uses the platform time from the conflict key, or the default
	                        // turnaround time when it has none, before adding the threshold.
	                        Integer iterRitardo = arrivo + pf.getPlatformOr(this.tempoInversioneMinimoDefault) + this.soglia; //ritardo dell'altro treno
	                        Integer rp = iterRitardo - this.pianificazione.getFirstDeparture(th);
	                        if (rp > 0) gr.addCancellazioneTreno(th, gg, rp);
	                    }
	                }
	            }
	        }
	    } catch (Exception ex) {
	        throw new RitardiSecondariException(RitardiSecondariExceptionCode.CALCOLO_CANCELLAZIONI);
	    }
	}

	public Map<TrenoRiferimento, DatiRitardiSecondariTreno> getRitardi() {
		return this.gr.getRitardi();
	}
	
	/**
	 * Prints a tab-separated table of cancellations. Each train and day with a cancellation gets
	 * one line per conflict, with the cancellation flag and the secondary delay stored for that
	 * day.
	 */
	public void visualizzaTreniCancellati() {
        System.out.println("idT\tTN\tgg\tsec cnc\tidT sec\tNT sec\trs");
        for (TrenoRiferimento th : gr.getCancellazioniTreni().keySet()) {
            RitardiSecondariTreniCancellati rc = gr.getCancellazioniTreni().get(th);
            for (Integer gg : rc.getGiornate()) {
                for (PlatformKey pf : this.pianificazione.getConflicts(th)) {
                    System.out.println(th.getIDTreno() + "\t" + this.pianificazione.getTrainNumber(th) + "\t" + gg + "\t" + rc.getPrecedenteCancellato(gg) + "\t" + 
                            pf.getLocation().getIDTreno() + "\t" + this.pianificazione.getTrainNumber(pf.getLocation()) +  "\t" + rc.getRitardoSecondario(gg));
                }
            }
        }
	}
	
	/**
	 * Prints a tab-separated report of every passage with a positive secondary delay, first
	 * departures (the true map, labelled part) and then arrivals (labelled arr). Each line lists
	 * every causing train, its number, the key, the amount and the cause. If the circulation
	 * cannot return its trains, only the header is printed.
	 */
	public void visualizzaRitardiSecondari(Integer tracciatoStazioni) {
		System.out.println("idT\tTN\tgg\tpass\tstaz\tp/a\tpos\tRP\tRS\tTS");
        Set<TrenoRiferimento> treni = null;
        try {
        	treni = this.circolazione.getTrains();
        }
        catch(Exception ex) {
        	return;
        }
        for (TrenoRiferimento th : treni) {
        	DatiRitardiSecondariTreno drs = gr.getRitardiTreno(th);
        	if (drs == null) continue; //se il treno non ha dati di ritardo non lo considero
            for (Integer gg : this.giornateCalcolate) {
            	Map<Integer, RitardiSecondariPassaggio> mapaTemp = drs.getRitardiSecondari(true, gg);
            	Map<Integer, RitardiSecondariPassaggio> mapaTempnPart = drs.getRitardiSecondari(false, gg);
            	for (Integer pas : mapaTemp.keySet()) {
            		if (mapaTemp.get(pas).getRitardoSecondario()>0) {
	            		String interni = "";
	            		for (Integer idTSec : mapaTemp.get(pas).getRitardiSecondari().keySet()) {
	            			for (RitardoSecondario rs2 : mapaTemp.get(pas).getRitardiSecondari().get(idTSec)) {
	            	            interni += "\tSEC: " + rs2.idTrenoSecondario + " (TN:" + this.pianificazione.getTrainNumber(rs2.idTrenoSecondario) + "), " + idTSec + ", " + rs2.ritardoSecondario + ", " + rs2.causaRitardo;
	            			}
	            		}
	            		System.out.println(th.getIDTreno() + "\t" + this.pianificazione.getTrainNumber(th) + "\t" + gg + "\t" + pas + "\t" + this.pianificazione.getPlatformName(th, pas, tracciatoStazioni) + "\tpart\t" +
            					(mapaTemp.get(pas).getPosizione() == null ? "NULL" : mapaTemp.get(pas).getPosizione()) + "\t" + mapaTemp.get(pas).getRitardoPrimario() + "\t" + mapaTemp.get(pas).getRitardoSecondario() + interni);
            		}
            	}            	
            	for (Integer pas : mapaTempnPart.keySet()) {
            		if (mapaTempnPart.get(pas).getRitardoSecondario()>0) {
	            		String interni = "";
	            		for (Integer idTSec : mapaTempnPart.get(pas).getRitardiSecondari().keySet()) {
	            			for (RitardoSecondario rs2 : mapaTempnPart.get(pas).getRitardiSecondari().get(idTSec)) {
	            	            interni += "\tSEC: " + rs2.idTrenoSecondario + " (TN:" + this.pianificazione.getTrainNumber(rs2.idTrenoSecondario) + "), " + idTSec + ", " + rs2.ritardoSecondario + ", " + rs2.causaRitardo;
	            			}
	            		}
	            		System.out.println(th.getIDTreno() + "\t" + this.pianificazione.getTrainNumber(th) + "\t" + gg + "\t" + pas + "\t" + this.pianificazione.getPlatformName(th, pas, tracciatoStazioni) + "\tarr\t" +
            					(mapaTempnPart.get(pas).getPosizione() == null ? "NULL" : mapaTempnPart.get(pas).getPosizione()) + "\t" + mapaTempnPart.get(pas).getRitardoPrimario() + "\t" + mapaTempnPart.get(pas).getRitardoSecondario() + interni);
            		}
            	}

            }
        }
	}

	/**
	 * Saves everything held in gr for the given trains and computed days. It uses the editor's
	 * connection and scenario id.
	 */
	private void memorizzaRitardiSecondari(Collection<TrenoRiferimento> treni) {
		DBConnector dbc = new DBConnector(this.scenario.trenoMain.connection, this.scenario.scenario.idScenario);
		dbc.memorizzaRitardiSecondari(this.gr, treni, this.giornateCalcolate);
	}
	
	/**
	 * Strict overlap test: intervals that only touch do not overlap. For example, [10,20] and
	 * [20,30] give max 20 < min 20, which is false.
	 */
	private boolean isOrariOverlapping(int iniA, int endA, int iniB, int endB) {
		return Math.max(iniA, iniB) < Math.min(endA, endB); //se si toccano soltanto non ci sono sovrapposizioni
	}
}
