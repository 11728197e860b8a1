package com.cymelia.graforete;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Classe di supporto alla colorazione della rete sulla base di statistiche
 */
public class ElaborazioneStatistiche {
    
    private InterfacciaOrario interfacciaOrario;
    private Set<Integer> archi;
    private Map<Integer, Map<Double, Integer>> mappaRitardiIngressoArco;
    private Map<Integer, Map<Double, Integer>> mappaRitardiUscitaArco;
    private Map<Integer, Map<Double, Integer>> mappaRitardiPercorrenzaArco;
    private Map<Integer, Map<Double, Integer>> mappaRitardiSostaLocalita;
    public Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> mappaPercorsi;    //serve per memorizzare il circolato selezionato (in variabile membro per poterlo riusare)
    public List<TrenoRiferimento> listaTreni;   //treni da considerare (se nulla non viene caricato nulla, svuotata dopo la lettura da file)
    
    //variabili ausiliarie per le scale
    public double low, mid, high;
    public double lowStazioni, midStazioni, highStazioni;

    /**
     * Costruttore, inizializza l'interfaccia orario
     * @param intOrario interfaccia orario
     */
    public ElaborazioneStatistiche(InterfacciaOrario intOrario) {
        interfacciaOrario = intOrario;
        mappaPercorsi = new HashMap<>();
    }
    //
    // ********************************************
    // FUNZIONI DI SUPPORTO AL RICALCOLO DEL GRAFO
    // ********************************************
    //
    /**
     * Trova il numero del passaggio precedente di cui sono noti i ritardi di partenza per la chiave specificata
     * @param passaggi mappa dei passaggi
     * @param localita chiave della differenza cercata
     * @param passaggioRiferimento passaggio di riferimento
     * @return numero del passaggio precedente
     */
    private Integer getPassaggioPrecedente(Map<Integer, DatiCircolatoPassaggio> passaggi, int localita, int passaggioRiferimento) {
        // The scan goes backwards from the passage just before the reference and stops after
        // passage 1. A passage below 1 is examined only when the reference itself is 1.
        int i=passaggioRiferimento-1;
        do {
            if (passaggi.containsKey(i) && passaggi.get(i).differenzePartenza.containsKey(localita))
                return i;
        } while (--i>0);
        // A null result means no earlier passage knows the departure difference for this key, and
        // interpolation is then not attempted.
        return null;
    }
    /**
     * Trova il numero del passaggio successivo di cui sono noti i ritardi di arrivo per la chiave specificata
     * @param passaggi mappa dei passaggi
     * @param localita chiave della differenza cercata
     * @param passaggioRiferimento passaggio di riferimento
     * @return numero del passaggio successivo
     */
    private Integer getPassaggioSuccessivo(Map<Integer, DatiCircolatoPassaggio> passaggi, int localita, int passaggioRiferimento) {
        // The upper bound is the largest stored passage number, because passage numbers need not
        // be contiguous.
        int maxPassaggio = 0;
        for (Integer i: passaggi.keySet())
            if (i > maxPassaggio)
                maxPassaggio = i;
        for (int i=passaggioRiferimento+1; i<=maxPassaggio; i++) {
            if (passaggi.containsKey(i) && passaggi.get(i).differenzeArrivo.containsKey(localita))
                return i;
        }
        // A null result means no later passage knows the arrival difference for this key.
        return null;
    }
    /**
     * Calcola in minuti il tempo che il treno impiegato per andare dalla partenza dal passaggio 1 
     * all'arrivo al passaggio 2
     * @param treno treno in esame
     * @param passaggio1 numero del passaggio in cui i ritardi di partenza sono noti
     * @param passaggio2 numero del passaggio in cui i ritardi di arrivo sono noti
     * @return tempo in minuti o Integer.MAX_VALUE se l'operazione non è possibile
     */
    private int getTempoPercorrenza(TrenoRiferimento treno, int passaggio1, int passaggio2) {
        Integer oraPartenza=null, oraArrivo=null;
        // A single pass over the scheduled route stops as soon as both times are found. passaggio1
        // and passaggio2 may be the same passage.
        for (DatiPercorsoLocalita dpl: interfacciaOrario.getGestoreTreni().getPercorso(treno)) {
            if (dpl.passaggio == passaggio1)
                oraPartenza = dpl.oraPartenza;
            if (dpl.passaggio == passaggio2)
                oraArrivo = dpl.oraArrivo;
            if (oraPartenza!=null && oraArrivo!=null)
                break;
        }
        if (oraPartenza != null && oraArrivo!=null)
            return oraArrivo-oraPartenza;
        // Callers get Integer.MAX_VALUE rather than null when either time is unknown.
        return Integer.MAX_VALUE;
    }
    /**
     * Ricalcola le differenze di partenza/arrivo tra quelle reali e quelle programmate per un treno in una
     * certa località di passaggio
     * @param treno treno in esame
     * @param passaggioRiferimento passaggio di cui si cercano le differenze
     * @param da inizio dell'intervallo in esame
     * @param a fine dell'intervallo in esame
     * @param partenza indica se tenere conto delle differenze di partenza da o di arrivo a (vero/falso)
     * @return associazione chiave - differenza (in minuti)
     */
    private Map<Integer, Double> getDifferenzeInterpolate(TrenoRiferimento treno, int passaggioRiferimento, int da, int a, boolean partenza) {
        Map<Integer, Double> diff = new HashMap<>();
        // A train with no stored passages yields an empty map, and every later statistic simply
        // skips it.
        if (!mappaPercorsi.containsKey(treno))
            return diff;
        Map<Integer, DatiCircolatoPassaggio> passaggi = mappaPercorsi.get(treno);
        
        // Every key from da to a inclusive is examined, so the result holds at most a-da+1
        // entries.
        for (int l=da; l<=a; l++) {
            boolean interpolato = true;

            if (passaggi.containsKey(passaggioRiferimento)) {
                if (partenza) {
                    if (passaggi.get(passaggioRiferimento).differenzePartenza.containsKey(l)) {
                        diff.put(l, passaggi.get(passaggioRiferimento).differenzePartenza.get(l));
                        interpolato = false;
                    }
                } else {
                    if (passaggi.get(passaggioRiferimento).differenzeArrivo.containsKey(l)) {
                        diff.put(l, passaggi.get(passaggioRiferimento).differenzeArrivo.get(l));
                        interpolato = false;
                    }
                }
            }
            
            // Reached when the reference passage is absent or has no difference for key l. The key
            // then gets a value only if a known passage exists on each side of it; otherwise it
            // stays out of the result.
            if (interpolato) {
                //effettua interpolazione
                Integer passaggioPrecedente = getPassaggioPrecedente(passaggi,l,passaggioRiferimento);
                Integer passaggioSuccessivo = getPassaggioSuccessivo(passaggi,l,passaggioRiferimento);
                
                if (passaggioPrecedente!=null && passaggioSuccessivo!=null) {   //interpolazione possibile
                    // getTempoPercorrenza returns Integer.MAX_VALUE when either scheduled time is
                    // missing from the route, and that value then feeds the ratio below.
                    int tp = getTempoPercorrenza(treno, passaggioPrecedente, passaggioSuccessivo);
                    int tpr = getTempoPercorrenza(treno, passaggioPrecedente, passaggioRiferimento);
                    // Both lookups succeed because the two passages were chosen exactly for
                    // holding a departure, and an arrival, difference for key l.
                    double p1 = passaggi.get(passaggioPrecedente).differenzePartenza.get(l);
                    double p2 = passaggi.get(passaggioSuccessivo).differenzeArrivo.get(l);
                    // Linear interpolation over scheduled times. tp is the scheduled time from the
                    // previous to the next passage, and tpr is the time from the previous passage
                    // to this one. Example: p1=2, p2=8, tp=10, tpr=4 gives 2+6*4/10=4.4, which
                    // rounds to 4.
                    double stima = Math.round(p1 + ((p2-p1)*tpr/tp));
                    diff.put(l,stima);
                }
            }
        }
        return diff;
    }
    private Map<Integer, Double> getDifferenzePartenzaInterpolate(TrenoRiferimento treno, int passaggioRiferimento, int da, int a) {
        return getDifferenzeInterpolate(treno,passaggioRiferimento,da,a,true);
    }
    private Map<Integer, Double> getDifferenzeArrivoInterpolate(TrenoRiferimento treno, int passaggioRiferimento, int da, int a) {
        return getDifferenzeInterpolate(treno,passaggioRiferimento,da,a,false);
    }
    //
    // ******************************
    // COSTRUZIONE DELLA RETE DI ARCHI
    // ******************************
    //
    /**
     * Costruzione grafo (in base al database o al circolato scelto). 
     * @param i interfaccia con il file (null se non disponibile)
     * @param r database selezionato
     * @param archiDaConsiderare set degli id associati ad archi in esame (escludendo gli altri)
     * @param inizio inizio del periodo di tempo in esame
     * @param fine fine del periodo di tempo in esame
     * @param opzioni opzioni da adottare per la lettura dal database
     */
    public void caricaDati(InterfacciaFile i, DBConnector r, Set<Integer> archiDaConsiderare, int inizio, int fine, boolean opzioni[]) {
        // Every later statistic and alert iterates this set, so it must not be null once this
        // method has run.
        archi = archiDaConsiderare;
        mappaRitardiIngressoArco = new HashMap<>();
        mappaRitardiUscitaArco = new HashMap<>();
        mappaRitardiPercorrenzaArco = new HashMap<>();
        mappaRitardiSostaLocalita = new HashMap<>();
        
        // The four histograms are already reset above, so an early return leaves every statistic
        // empty rather than stale.
        if (listaTreni == null)
            return; //input sbagliato
        
        if (i==null) {
            //caso circolato non specificato, usa database
            //attribuisce tutti i dati caricati da database alla variabile membro per uso futuro
            for (TrenoRiferimento tr: listaTreni) 
            {
                DatiCircolatoPassaggio dcpPrecedente = null;
                for (DatiPercorsoLocalita dpl : interfacciaOrario.getGestoreTreni().getPercorso(tr)) {
                    //se l'arco non è di interesse non calcola nulla per esso
                    if (dpl.datiPercorsoArco != null && dpl.datiPercorsoArco != null && !archiDaConsiderare.contains(dpl.datiPercorsoArco.idArco))
                        continue;
                        
                    DatiCircolatoPassaggio dcp = new DatiCircolatoPassaggio();
                    dcp.idTreno = tr;
                    dcp.passaggio = dpl.passaggio;
                    dcp.idArco = (dpl.datiPercorsoArco == null) ? -1 : dpl.datiPercorsoArco.idArco;
                    // tempoDiPercorrenza starts as minus the scheduled departure. The next passage
                    // then adds its own scheduled arrival to it, so the field ends up as arrival
                    // minus departure. Example: departure 600, next arrival 645 gives 45.
                    dcp.tempoDiPercorrenza = (dpl.oraPartenza==null) ? 0 : -dpl.oraPartenza;
                    // A missing time contributes 0, so the stored value is then only the other
                    // half of the difference.
                    if (dcpPrecedente!=null) dcpPrecedente.tempoDiPercorrenza += (dpl.oraArrivo==null) ? 0 : dpl.oraArrivo;
                    r.leggiCircolato(dcp, inizio, fine, opzioni);
                    
                    // Entries are added to mappaPercorsi without clearing it first, so data from
                    // earlier calls for the same train stays and is overwritten passage by
                    // passage.
                    Map<Integer, DatiCircolatoPassaggio> passaggiTreno = mappaPercorsi.get(tr);
                    if (passaggiTreno == null) {
                        passaggiTreno = new HashMap<>();
                        mappaPercorsi.put(tr, passaggiTreno);
                    }
                    passaggiTreno.put(dpl.passaggio, dcp);
                    
                    dcpPrecedente = dcp;
                }
                
                // The last passage has no following arrival, so its partial value (minus the
                // departure) is reset to 0.
                if (dcpPrecedente != null) dcpPrecedente.tempoDiPercorrenza = 0;
            }
        } else {
            //cerca nel circolato scelto
            mappaPercorsi = i.leggiPercorsoLimitato(archiDaConsiderare,listaTreni,inizio,fine);
            // The empty list marks that the list was consumed. A later call with a null file
            // interface then loads nothing new, but it still rebuilds the statistics from the
            // mappaPercorsi already kept.
            listaTreni = new ArrayList<>(); //flag per indicare che la variabile è stata usata
        }
            
        //costruzione archi
        for (TrenoRiferimento t: mappaPercorsi.keySet()) {
            //individua le differenze in ingresso e le attribuisce all'arco
            Map<Integer,DatiCircolatoPassaggio> passaggiTreno=mappaPercorsi.get(t);
            Integer idArcoPrecedente = null;
            // The previous-arc bookkeeping assumes passages are visited in increasing number; the
            // keys come straight from a HashMap key set.
            for (Integer nPassaggio: passaggiTreno.keySet()) {
                //aggiungi tutti i vincoli tra i treni associati ad un arco e le differenze in ingresso relative
                DatiCircolatoPassaggio dcp=passaggiTreno.get(nPassaggio);
                int idArco=dcp.idArco;
                // Departure differences of this passage are counted as entry delays of the arc
                // that starts here.
                Map<Integer, Double> diffIngresso = getDifferenzePartenzaInterpolate(t, nPassaggio, inizio, fine);
                // Arrival differences of this passage are counted as exit delays of the arc that
                // ended here, which is idArcoPrecedente.
                Map<Integer, Double> diffSosta = getDifferenzeArrivoInterpolate(t,nPassaggio, inizio,fine);
                    
                if (archiDaConsiderare.contains(idArco)) {
                    //se l'arco non è di interesse non calcola nulla per esso
                    if (!mappaRitardiIngressoArco.containsKey(idArco)) mappaRitardiIngressoArco.put(idArco, new HashMap<>());
                    for (Integer passaggio: diffIngresso.keySet()) {
                        Double ritardo = diffIngresso.get(passaggio);
                        if (ritardo==null) continue;
                        // Each histogram maps a delay value in minutes to the number of trains
                        // that showed it. A repeated delay only increments the count.
                        if (!mappaRitardiIngressoArco.get(idArco).containsKey(ritardo))
                            mappaRitardiIngressoArco.get(idArco).put(ritardo, 1);
                        else
                            mappaRitardiIngressoArco.get(idArco).put(ritardo, mappaRitardiIngressoArco.get(idArco).get(ritardo)+1);
                    }
                }
                //aggiungi tutti i vincoli tra i treni associati all'arco precedente e le differenze in uscita relative
                if (idArcoPrecedente!=null) {
                    if (!mappaRitardiUscitaArco.containsKey(idArcoPrecedente)) mappaRitardiUscitaArco.put(idArcoPrecedente, new HashMap<>());
                    for (Integer passaggio: diffSosta.keySet()) {
                        Double ritardo = diffSosta.get(passaggio);
                        if (ritardo==null) continue;
                        if (!mappaRitardiUscitaArco.get(idArcoPrecedente).containsKey(ritardo))
                            mappaRitardiUscitaArco.get(idArcoPrecedente).put(ritardo, 1);
                        else
                            mappaRitardiUscitaArco.get(idArcoPrecedente).put(ritardo, mappaRitardiUscitaArco.get(idArcoPrecedente).get(ritardo)+1);

                    }
                }
                //se non c'è alcuna mancanza e ci sono sia differenze di partenza che di arrivo a o da quella località,
                //aggiungi la differenza di percorrenza per l'arco precedente (si trova differenza di arrivo e di partenza
                //a quella località)
                if (idArcoPrecedente!=null && mappaRitardiIngressoArco.containsKey(idArcoPrecedente) && mappaRitardiUscitaArco.containsKey(idArcoPrecedente)) {
                    if (!mappaRitardiPercorrenzaArco.containsKey(idArcoPrecedente)) mappaRitardiPercorrenzaArco.put(idArcoPrecedente, new HashMap<>());
                    // The previous passage is taken as nPassaggio-1, not as the passage actually
                    // visited before this one.
                    Map<Integer, Double> diffIngressoP = getDifferenzePartenzaInterpolate(t, nPassaggio-1, inizio, fine);
                    for (Integer passaggio: diffSosta.keySet()) {
                        if (!diffIngressoP.containsKey(passaggio)) continue;
                        // Running delay is the arrival difference here minus the departure
                        // difference at the previous passage. Example: left 2 minutes late and
                        // arrived 6 late, so 4 minutes were lost on the arc.
                        Double ritardo = diffSosta.get(passaggio) - diffIngressoP.get(passaggio);
                        if (ritardo==null) continue;
                        if (!mappaRitardiPercorrenzaArco.get(idArcoPrecedente).containsKey(ritardo))
                            mappaRitardiPercorrenzaArco.get(idArcoPrecedente).put(ritardo, 1);
                        else
                            mappaRitardiPercorrenzaArco.get(idArcoPrecedente).put(ritardo, mappaRitardiPercorrenzaArco.get(idArcoPrecedente).get(ritardo)+1);
                    }
                }
                
                if (archiDaConsiderare.contains(idArco)) {
                    //considera solo le chiavi per cui sono note sia la differenza di partenza sia quella di arrivo
                    for (Integer passaggio: diffIngresso.keySet()) {
                        if (!diffSosta.containsKey(passaggio)) continue;
                        // Dwell delay is the departure difference minus the arrival difference at
                        // the same passage. Example: arrived 3 late and left 5 late, so 2 extra
                        // minutes were spent at the stop. It is keyed by the arc that departs from
                        // here.
                        double ritardo = diffIngresso.get(passaggio) - diffSosta.get(passaggio);
                        if (!mappaRitardiSostaLocalita.containsKey(idArco)) mappaRitardiSostaLocalita.put(idArco, new HashMap<>());
                        if (!mappaRitardiSostaLocalita.get(idArco).containsKey(ritardo))
                            mappaRitardiSostaLocalita.get(idArco).put(ritardo, 1);
                        else
                            mappaRitardiSostaLocalita.get(idArco).put(ritardo, (mappaRitardiSostaLocalita.get(idArco).get(ritardo)+1));
                    }
                }
                // This is updated even for arcs outside the set and for -1, so the exit delay of
                // the next passage may go to an arc that has no entry histogram.
                idArcoPrecedente = dcp.idArco;
            }
        }
    }
    /**
     * Trova gli archi di partenza dalle località specificate
     * @param idArchi insieme degli archi analizzati
     * @return associazione id località - archi che partono da quella località
     */
    private Map<Integer, Set<Integer>> listaLocalitaPartenza(Set<Integer> idArchi) {
        // Several arcs can leave the same location, so each location maps to a set of arc ids.
        Map<Integer, Set<Integer>> mappaLocalita = new HashMap<>();
        //carica la lista di tutti i punti di partenza
        for (Integer idObj: idArchi) {
            int id = idObj;
            // Every id must exist among the network arcs; the lookup result is dereferenced
            // without a check.
            DatiArco da = interfacciaOrario.getRete().getArchi().get(id);
            if (!mappaLocalita.containsKey(da.idLocalitaProvenienza))
                mappaLocalita.put(da.idLocalitaProvenienza, new HashSet<>());
            mappaLocalita.get(da.idLocalitaProvenienza).add(da.idArco);
        }
        
        return mappaLocalita;
    }
    /**
     * Trova gli archi in arrivo alle località specificate
     * @param idArchi insieme degli archi analizzati
     * @return associazione id località - archi che arrivano a quella località
     */
    private Map<Integer, Set<Integer>> listaLocalitaDestinazione(Set<Integer> idArchi) {
        // Same grouping as listaLocalitaPartenza but keyed by the destination location.
        Map<Integer, Set<Integer>> mappaLocalita = new HashMap<>();
        //carica la lista di tutti i punti di arrivo
        for (Integer idObj: idArchi) {
            int id = idObj;
            DatiArco da = interfacciaOrario.getRete().getArchi().get(id);
            if (!mappaLocalita.containsKey(da.idLocalitaDestinazione))
                mappaLocalita.put(da.idLocalitaDestinazione, new HashSet<>());
            mappaLocalita.get(da.idLocalitaDestinazione).add(da.idArco);
        }
        
        return mappaLocalita;
    }
    //
    // *************************************************
    // CALCOLO DELLA COLORAZIONE IN BASE ALLE STAZIONI
    // *************************************************
    //
    /**
     * Calcola una tra le seguenti statistiche mostrate nell'interfaccia:
     * complementare della probabilità di prendere un certo ritardo o più
     * (prescindendo dal ritardo):
     * i) ritardo eccedente, considerando solo quando ci sono le due m;
     * d) ritardo nella partenza dalla stessa località;
     * j) ritardo in uscita, considerando solo quando ci sono le due m;
     * 
     * @param stazioni id delle stazioni da considerare
     * @param soglia ritardo al di sotto del quale viene considerata accettabile la coincidenza (in minuti)
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tipo tipo di statistica: 1=ingresso, 2=uscita, 3=sosta
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return associazione id stazione - colore per la colorazione
     */
    protected Map<Integer, Color> statisticaStazioniI(Set<Integer> stazioni, int soglia, int limite, int percentuale, int tipo, boolean calcolaScala) {
        double s2 = soglia;
        Map<Integer, Color> coloriRet = new HashMap<>();
        Map<Integer, Set<Integer>> mappaLocalita;
        // Entry and dwell statistics are grouped by departure location, because both are stored
        // under the arc leaving the location. Exit statistics are grouped by arrival location.
        switch (tipo) {
            case 1:
            case 3:
                mappaLocalita = listaLocalitaPartenza(archi);
                break;
            case 2:
                mappaLocalita = listaLocalitaDestinazione(archi);
                break;
            default:
                return coloriRet;
        }
        
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        Set<Integer> chiaviLocalita = mappaLocalita.keySet();
        for (Integer obj: stazioni) {
            int id = obj;
            int numMax=0, numTot=0;
            // Stations with no arc in the current set get no iterator and end up gray below.
            Iterator<Integer> iterArchi = mappaLocalita.containsKey(id) ? mappaLocalita.get(id).iterator() : null;
            
            if (chiaviLocalita.contains(id) && iterArchi != null) {
                while (iterArchi.hasNext()) {
                    //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
                    Map<Double, Integer> mappaRitardi;
                    // tipo was already limited to 1, 2 or 3 above, so the default branch here is
                    // not reached and the iterator always advances.
                    switch (tipo) {
                        case 1:
                            mappaRitardi = mappaRitardiIngressoArco.get(iterArchi.next());
                            break;
                        case 2:
                            mappaRitardi = mappaRitardiUscitaArco.get(iterArchi.next());
                            break;
                        case 3:
                            mappaRitardi = mappaRitardiSostaLocalita.get(iterArchi.next());
                            break;
                        default:
                            mappaRitardi = null;
                            break;
                    }
                    
                    if (mappaRitardi!=null) {
                        // Only delays strictly below limite are kept. The filter works on a copy,
                        // so the stored histogram is untouched.
                        Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                            filter(e->e.getKey()<limite).
                            collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                        
                        Iterator<Double> iter;
                        int totArchi = 0;
                        int numeroTreniDaTenere = Integer.MAX_VALUE;
                        // A percentage of 0 or 100 or more means no cut: every train below limite
                        // is counted.
                        if (percentuale>0 && percentuale<100) {
                            //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                            LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                            // Delays are sorted in ascending order, so the count cap below keeps
                            // the smallest delays and drops the upper tail.
                            Collections.sort(d);
                            for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                            // Integer division truncates. Example: 37 trains at 80% keep 29, not
                            // 29.6.
                            numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                            iter = d.iterator();
                        } else {
                            // Without a cut, the iteration order does not matter because the cap
                            // stays at Integer.MAX_VALUE.
                            iter = ritardiLimitati.keySet().iterator();
                        }
                        
                        while (iter.hasNext()) {
                            double k=iter.next();
                            int numero = ritardiLimitati.get(k);
                            if (numeroTreniDaTenere>0) {
                                // A delay value that crosses the cap is partly counted, which
                                // gives exactly the capped total.
                                int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                                // Only delays strictly below the threshold count as a kept
                                // connection.
                                if (k<s2) numMax+=numeroTreniUsati;
                                numTot+=numeroTreniUsati;
                                numeroTreniDaTenere-=numeroTreniUsati;
                            }
                        }
                    }
                }
            }

            if (numTot>0) {
                // perc is the share of kept trains whose delay is below the threshold, from 0 to
                // 100. Example: 18 of 24 gives 75.0.
                double perc = (double) (numMax*100) / numTot;
                if (calcolaScala) {
                    if (max<perc) max=perc;
                    if (min>perc) min=perc;
                    coloriAusiliari.put(id, perc);
                } else
                    coloriRet.put(id, coloreDaPercentualeI(perc, lowStazioni, midStazioni, highStazioni));
            } else {
                // Gray marks a station with no counted train, and it also covers stations outside
                // the current arc set.
                coloriRet.put(id,Color.gray);   //località con 0 treni nel periodo di tempo specificato
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            // In this scale low holds the maximum and high the minimum, because high percentages
            // are good here, matching the descending order that coloreDaPercentualeI requires.
            lowStazioni=max; midStazioni=(max+min)/2; highStazioni=min;
            // A maximum that would round to 0.00 at two decimals collapses the whole scale to
            // zero.
            if (lowStazioni<0.0049) {
                lowStazioni=0.0; midStazioni=0.0; highStazioni=0.0;
            } else {
                // Two-decimal rounding. Example: 87.456 becomes 87.46.
                lowStazioni=Math.round(max*100)/100.0;
                midStazioni=Math.round(100*(max+min)/2)/100.0;
                highStazioni=Math.round(min*100)/100.0;
            }
            // Colours are assigned only after the whole pass, because the scale depends on every
            // station.
            for (Integer id: coloriAusiliari.keySet()) coloriRet.put(id,coloreDaPercentualeI(coloriAusiliari.get(id), lowStazioni, midStazioni, highStazioni));
        }
        
        return coloriRet;
    }
    //
    // *************************************************
    // CALCOLO DELLA COLORAZIONE IN BASE AGLI ARCHI
    // *************************************************
    //
    /**
     * Calcola una tra le seguenti statistiche mostrate nell'interfaccia:
     * complementare alla densità di probabilità del ritardo eccedente 
     * (considerando solo quando ci sono le due misurazioni);
     * complementare alla densità di probabilità del ritardo di percorrenza;
     * complementare alla probabilità di un ritardo o più del valore specificato.
     * Se una combinazione non esiste, colorare di nero.
     * @param idArchi id degli archi da considerare
     * @param archiSelezionati insieme di archi per i quali bisogna attribuire una colorazione (oltre al cut-off)
     * @param soglia ritardo al di sotto del quale viene considerata accettabile la coincidenza (in minuti)
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tipo tipologia della statistica: 1=ingresso, 2=uscita, 3=percorrenza
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return lista degli archi con relativo colore
     */
    protected Map<Integer, Color> statisticaArchiI(Set<Integer> idArchi, Set<Integer> archiSelezionati, int soglia, int limite, int percentuale, int tipo, boolean calcolaScala) {
        double s2 = soglia;
        Map<Integer, Color> coloriRet = new HashMap<>();
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        for (Integer obj: idArchi) {
            int id = obj;
            int numMax=0, numTot=0;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            // Arcs not in archiSelezionati are painted black, as are arcs with no data.
            if (mappaRitardi != null && archiSelezionati.contains(id)) {
                Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                    filter(e->e.getKey()<limite).
                    collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                Iterator<Double> iter;
                int totArchi = 0;
                int numeroTreniDaTenere = Integer.MAX_VALUE;
                if (percentuale>0 && percentuale<100) {
                    //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                    LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                    Collections.sort(d);
                    for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                    numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                    iter = d.iterator();
                } else {
                    iter = ritardiLimitati.keySet().iterator();
                }
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = ritardiLimitati.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        if (k<s2) numMax+=numeroTreniUsati;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }
                if (numTot>0) {
                    double perc = (double) (numMax*100) / numTot;
                    if (calcolaScala) {
                        if (max<perc) max=perc;
                        if (min>perc) min=perc;
                        coloriAusiliari.put(id,perc);
                    } else
                        coloriRet.put(id, coloreDaPercentualeI(perc, low, mid, high));
                } else {
                    // Blue marks an arc that has a histogram but no train left after the limit and
                    // cut.
                    coloriRet.put(id,Color.blue);   //treni non passati in quel giorno in quella finestra d'ora
                }
            } else {
                coloriRet.put(id, Color.black);
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            // Same descending scale as for stations, but stored in low, mid and high, which are
            // shared by every arc statistic.
            low=max; mid=(max+min)/2; high=min;
            if (low<0.0049) {
                low=0.0; mid=0.0; high=0.0;
            } else {
                low=Math.round(max*100)/100.0;
                mid=Math.round(100*(max+min)/2)/100.0;
                high=Math.round(min*100)/100.0;
            }
            for (Integer id: coloriAusiliari.keySet()) coloriRet.put(id,coloreDaPercentualeI(coloriAusiliari.get(id), low, mid, high));
        }
        
        return coloriRet;
    }
    //
    // *************************************************
    // CALCOLO DELLA COLORAZIONE IN BASE ALLE STAZIONI
    // *************************************************
    //
    /**
     * Calcola una tra le seguenti statistiche mostrate nell'interfaccia:
     * ritardo medio nella partenza dalla stessa località;
     * ritardo medio eccedente, considerando solo quando ci sono le due m;
     * ritardo medio in uscita, considerando solo quando ci sono le due m;
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tipo 1=ingresso, 2=uscita, 3=sosta
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return associazione tra id e colore
     */
    protected Map<Integer, Color> statisticaStazioniM(int limite, int percentuale, int tipo, boolean calcolaScala) {
        Map<Integer, Color> coloriRet = new HashMap<>();
        Map<Integer, Set<Integer>> mappaLocalita;
        switch (tipo) {
            case 1:
            case 3:
                mappaLocalita = listaLocalitaPartenza(archi);
                break;
            case 2:
                mappaLocalita = listaLocalitaDestinazione(archi);
                break;
            default:
                return coloriRet;
        }
        
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        for (Integer obj: mappaLocalita.keySet()) {
            int id = obj;
            double somma=0;
            int numTot=0;
            // Unlike statisticaStazioniI, every location reached by the current arcs is coloured,
            // with no station filter.
            Iterator<Integer> iterArchi = mappaLocalita.get(id).iterator();
            
            while (iterArchi.hasNext()) {
                //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
                Map<Double, Integer> mappaRitardi;
                switch (tipo) {
                    case 1:
                        mappaRitardi = mappaRitardiIngressoArco.get(iterArchi.next());
                        break;
                    case 2:
                        mappaRitardi = mappaRitardiUscitaArco.get(iterArchi.next());
                        break;
                    case 3:
                        mappaRitardi = mappaRitardiSostaLocalita.get(iterArchi.next());
                        break;
                    default:
                        mappaRitardi = null;
                        break;
                }
                
                if (mappaRitardi!=null) {
                    Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                        filter(e->e.getKey()<limite).
                        collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                    Iterator<Double> iter;
                    int totArchi = 0;
                    int numeroTreniDaTenere = Integer.MAX_VALUE;
                    if (percentuale>0 && percentuale<100) {
                        //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                        LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                        Collections.sort(d);
                        for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                        numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                        iter = d.iterator();
                    } else {
                        iter = ritardiLimitati.keySet().iterator();
                    }
                    while (iter.hasNext()) {
                        double k=iter.next();
                        int numero = ritardiLimitati.get(k);
                        if (numeroTreniDaTenere>0) {
                            int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                            // Weighted mean. Example: 3 trains at 2 minutes and 1 at 6 give
                            // (6+6)/4=3.
                            somma+=k*numeroTreniUsati;
                            numTot+=numeroTreniUsati;
                            numeroTreniDaTenere-=numeroTreniUsati;
                        }
                    }
                }
            }

            if (numTot>0) {
                double perc = somma / numTot;
                if (calcolaScala) {
                    if (max<perc) max=perc;
                    if (min>perc) min=perc;
                    coloriAusiliari.put(id,perc);
                } else
                    coloriRet.put(id, coloreDaPercentualeMF(perc, lowStazioni, midStazioni, highStazioni));
            } else {
                coloriRet.put(id,Color.gray);   //treni non passati in quel giorno in quella finestra d'ora
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            // Ascending scale for mean values: lower delays are greener, as coloreDaPercentualeMF
            // requires.
            highStazioni=max; midStazioni=(max+min)/2; lowStazioni=min;
            for (Integer id: coloriAusiliari.keySet()) coloriRet.put(id,coloreDaPercentualeMF(coloriAusiliari.get(id), lowStazioni, midStazioni, highStazioni));
        }
        
        return coloriRet;
    }
    //
    // ************************************************
    // CALCOLO DELLA COLORAZIONE IN BASE AGLI ARCHI
    // ************************************************
    //
    /**
     * Calcola una tra le seguenti statistiche mostrate nell'interfaccia:
     * ritardo medio nella partenza dalla stessa località (nel caso d, se esistente);
     * ritardo medio eccedente, considerando solo quando ci sono le due m (nel caso i, se esistente);
     * ritardo medio in uscita, considerando solo quando ci sono le due m (nel caso j, se esistente);
     * @param idArchi insieme degli id degli archi da analizzare
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tipo 1=ingresso, 2=uscita, 3=percorrenza
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return associazione tra id e colore
     */
    protected Map<Integer, Color> statisticaArchiM(Set<Integer> idArchi, int limite, int percentuale, int tipo, boolean calcolaScala) {
        Map<Integer, Color> coloriRet = new HashMap<>();
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        for (Integer obj: idArchi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            // Black means no histogram of this type exists for the arc.
            if (mappaRitardi == null) {
                coloriRet.put(id, Color.black);
            } else {
                Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                    filter(e->e.getKey()<limite).
                    collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                int numTot=0;
                double somma=0;
                Iterator<Double> iter;
                int totArchi = 0;
                int numeroTreniDaTenere = Integer.MAX_VALUE;
                if (percentuale>0 && percentuale<100) {
                    //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                    LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                    Collections.sort(d);
                    for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                    numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                    iter = d.iterator();
                } else {
                    iter = ritardiLimitati.keySet().iterator();
                }
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = ritardiLimitati.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    double perc = somma / numTot;
                    if (calcolaScala) {
                        if (max<perc) max=perc;
                        if (min>perc) min=perc;
                        coloriAusiliari.put(id,perc);
                    } else
                        coloriRet.put(id, coloreDaPercentualeMF(perc, low, mid, high));
                } else {
                    coloriRet.put(id,Color.blue);   //treni non passati in quel giorno in quella finestra d'ora
                }
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            // Ascending scale shared through low, mid and high with the other arc statistics, so
            // the last call with calcolaScala true decides the colours of later calls.
            high=max; mid=(max+min)/2; low=min;
            for (Integer id: coloriAusiliari.keySet()) coloriRet.put(id,coloreDaPercentualeMF(coloriAusiliari.get(id), low, mid, high));
        }
        
        return coloriRet;
    }
    //
    // *************************************************
    // CALCOLO DELLA COLORAZIONE IN BASE ALLE STAZIONI
    // *************************************************
    //
    /**
     * Calcola la densità di probabilità del ritardo in partenza dalla stessa località
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tetto ritardo massimo ammesso per il calcolo della funzione (poi è assicurato il valore a retta)
     * @param fattore fattore di sensibilità
     * @param tipo 1=ingresso, 2=uscita, 3=sosta
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return associazione tra id , colore
     */
    protected Map<Integer, Color> statisticaStazioniF(int limite, int percentuale, int tetto, int fattore, int tipo, boolean calcolaScala) {
        Map<Integer, Color> coloriRet = new HashMap<>();
        // Locations are grouped by arrival for exit delays and by departure otherwise.
        Map<Integer, Set<Integer>> mappaLocalita = (tipo == 2) ? listaLocalitaDestinazione(archi) : listaLocalitaPartenza(archi);
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        for (Integer obj: mappaLocalita.keySet()) {
            int id = obj;
            double somma=0;
            int numTot=0;
            Iterator<Integer> iterArchi = mappaLocalita.get(id).iterator();
            
            while (iterArchi.hasNext()) {
                //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
                Map<Double, Integer> mappaRitardi;
                switch (tipo) {
                    case 1:
                        mappaRitardi = mappaRitardiIngressoArco.get(iterArchi.next());
                        break;
                    case 2:
                        mappaRitardi = mappaRitardiUscitaArco.get(iterArchi.next());
                        break;
                    case 3:
                        mappaRitardi = mappaRitardiSostaLocalita.get(iterArchi.next());
                        break;
                    default:
                        // The iterator is advanced even for an unknown tipo; otherwise hasNext
                        // would stay true and the loop would never end.
                        iterArchi.next();
                        mappaRitardi = null;
                        break;
                }
                
                if (mappaRitardi!=null) {
                    Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                        filter(e->e.getKey()<limite).
                        collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                    Iterator<Double> iter;
                    int totArchi = 0;
                    int numeroTreniDaTenere = Integer.MAX_VALUE;
                    if (percentuale>0 && percentuale<100) {
                        //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                        LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                        Collections.sort(d);
                        for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                        numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                        iter = d.iterator();
                    } else {
                        iter = ritardiLimitati.keySet().iterator();
                    }
                    
                    while (iter.hasNext()) {
                        double k=iter.next();
                        int numero = ritardiLimitati.get(k);
                        if (numeroTreniDaTenere>0) {
                            int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                            // Delays above tetto are clamped to tetto.
                            double valore = (k>tetto) ? tetto : k;
                            // Positive delays weigh 1. Zero or early values weigh -0.5, so the
                            // product is not negative and earliness adds half its size. Example:
                            // tetto=10, fattore=2, k=15 adds 10/2=5 per train, and k=-4 adds 1 per
                            // train.
                            double f = (valore>0) ? 1 : -0.5;
                            numTot+=numeroTreniUsati;
                            somma+=numeroTreniUsati*valore*f/fattore;
                            numeroTreniDaTenere-=numeroTreniUsati;
                        }
                    }
                }
            }

            if (numTot>0) {
                // The mean weighted value is scaled by 100. Example: somma 3.0 over 4 trains gives
                // 75.0.
                double perc = somma*100.0 / numTot;
                if (calcolaScala) {
                    if (max<perc) max=perc;
                    if (min>perc) min=perc;
                    coloriAusiliari.put(id,perc);
                } else
                    coloriRet.put(id, coloreDaPercentualeMF(perc, lowStazioni, midStazioni, highStazioni));
            } else {
                coloriRet.put(id,Color.gray);   //treni non passati in quel giorno in quella finestra d'ora
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            // The scale is recomputed from the values of this call alone and overwrites the
            // station scale used by the other station statistics.
            highStazioni=max; midStazioni=(max+min)/2; lowStazioni=min;
            for (Integer id: coloriAusiliari.keySet()) 
                coloriRet.put(id,coloreDaPercentualeMF(coloriAusiliari.get(id), lowStazioni, midStazioni, highStazioni));
        }
            
        return coloriRet;
    }
    //
    // ************************************************
    // CALCOLO DELLA COLORAZIONE IN BASE AGLI ARCHI
    // ************************************************
    //
    /**
     * Calcola la densità di probabilità del ritardo eccedente, considerando solo quando ci sono le due m (nel caso i);
     * oppure del ritardo in uscita, considerando solo quando ci sono le due m (nel caso j);
     * oppure del ritardo di percorrenza (nel caso d)).
     * Se una combinazione non esiste, colorare di nero.
     * @param idArchi insieme degli id degli archi da analizzare
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tetto ritardo massimo ammesso per il calcolo della funzione (poi è assicurato il valore a retta)
     * @param fattore fattore di sensibilità
     * @param tipo tipo di statistica: 1=ingresso, 2=uscita, 3=percorrenza
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return associazione tra id, colore
     */
    public Map<Integer, Color> statisticaArchiF(Set<Integer> idArchi, int limite, int percentuale, int tetto, double fattore, int tipo, boolean calcolaScala) {
        Map<Integer, Color> coloriRet = new HashMap<>();
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        for (Integer obj: idArchi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                coloriRet.put(id, Color.black);
            } else {
                Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                    filter(e->e.getKey()<limite).
                    collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                double somma=0;
                int numTot=0;
                Iterator<Double> iter;
                int totArchi = 0;
                int numeroTreniDaTenere = Integer.MAX_VALUE;
                if (percentuale>0 && percentuale<100) {
                    //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                    LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                    Collections.sort(d);
                    for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                    numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                    iter = d.iterator();
                } else {
                    iter = ritardiLimitati.keySet().iterator();
                }
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = ritardiLimitati.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        double valore = (k>tetto) ? tetto : k;
                        double f = (valore>0) ? 1 : -0.5;
                        numTot+=numeroTreniUsati;
                        // fattore is a double here. A fattore of 0 makes the sum infinite or NaN.
                        somma+=numeroTreniUsati*valore*f/fattore;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    double perc = somma*100.0 / numTot;
                    if (calcolaScala) {
                        if (max<perc) max=perc;
                        if (min>perc) min=perc;
                        coloriAusiliari.put(id,perc);
                    } else
                        coloriRet.put(id, coloreDaPercentualeMF(perc, low, mid, high));
                } else {
                    coloriRet.put(id,Color.blue);   //treni non passati in quel giorno in quella finestra d'ora
                }
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            high=max; mid=(max+min)/2; low=min;
            for (Integer id: coloriAusiliari.keySet()) 
                coloriRet.put(id,coloreDaPercentualeMF(coloriAusiliari.get(id), low, mid, high));
        }
        
        return coloriRet;
    }
    //
    // ***********************************************
    // MODALITÀ SENZA AGGREGAZIONE DEI DATI
    // ***********************************************
    //
    /**
     * Colora di grigio tutte le stazioni.
     * @return associazione id stazione - colore
     */
    protected Map<Integer, Color> statisticaStazioniNone() {
        Map<Integer, Color> coloriRet = new HashMap<>();
        // Every departure location of the current arcs is listed, and each one gets gray.
        for (Integer i: listaLocalitaPartenza(archi).keySet())
            coloriRet.put(i,Color.gray);
        return coloriRet;
    }
    /**
     * Calcola la somma dei ritardi per ogni località (di arrivo per le uscite, di partenza altrimenti).
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tipo 1=ingresso, 2=uscita, 3=sosta
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return associazione tra id e colore
     */
    protected Map<Integer, Color> statisticaStazioniSum(int limite, int percentuale, int tipo, boolean calcolaScala) {
        Map<Integer, Color> coloriRet = new HashMap<>();
        Map<Integer, Set<Integer>> mappaLocalita = (tipo == 2) ? listaLocalitaDestinazione(archi) : listaLocalitaPartenza(archi);
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        for (Integer obj: mappaLocalita.keySet()) {
            int id = obj;
            double somma=0;
            int numTot=0;
            Iterator<Integer> iterArchi = mappaLocalita.get(id).iterator();
            
            while (iterArchi.hasNext()) {
                //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
                Map<Double, Integer> mappaRitardi;
                switch (tipo) {
                    case 1:
                        mappaRitardi = mappaRitardiIngressoArco.get(iterArchi.next());
                        break;
                    case 2:
                        mappaRitardi = mappaRitardiUscitaArco.get(iterArchi.next());
                        break;
                    case 3:
                        mappaRitardi = mappaRitardiSostaLocalita.get(iterArchi.next());
                        break;
                    default:
                        iterArchi.next();
                        mappaRitardi = null;
                        break;
                }
                
                if (mappaRitardi!=null) {
                    Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                        filter(e->e.getKey()<limite).
                        collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                    Iterator<Double> iter;
                    int totArchi = 0;
                    int numeroTreniDaTenere = Integer.MAX_VALUE;
                    if (percentuale>0 && percentuale<100) {
                        //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                        LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                        Collections.sort(d);
                        for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                        numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                        iter = d.iterator();
                    } else {
                        iter = ritardiLimitati.keySet().iterator();
                    }
                    
                    while (iter.hasNext()) {
                        double k=iter.next();
                        int numero = ritardiLimitati.get(k);
                        if (numeroTreniDaTenere>0) {
                            int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                            somma+=k*numeroTreniUsati;
                            numTot+=numeroTreniUsati;
                            numeroTreniDaTenere-=numeroTreniUsati;
                        }
                    }
                }
            }

            if (numTot>0) {
                // The sum is not divided by the count, so busier locations get larger values.
                double perc = somma;
                if (calcolaScala) {
                    if (max<perc) max=perc;
                    if (min>perc) min=perc;
                    coloriAusiliari.put(id,perc);
                } else
                    coloriRet.put(id, coloreDaPercentualeMF(perc, lowStazioni, midStazioni, highStazioni));
            } else {
                coloriRet.put(id,Color.gray);   //treni non passati in quel giorno in quella finestra d'ora
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            // Ascending scale over the totals of this call.
            highStazioni=max; midStazioni=(max+min)/2; lowStazioni=min;
            for (Integer id: coloriAusiliari.keySet()) coloriRet.put(id,coloreDaPercentualeMF(coloriAusiliari.get(id), lowStazioni, midStazioni, highStazioni));
        }
        
        return coloriRet;
    }
    /**
     * Somma di tutti i ritardi, distinguendo tra un tipo di ritardo (ingresso, uscita, percorrenza).
     * @param idArchi insieme degli id degli archi da analizzare
     * @param limite ritardo al di sopra del quale vengono esclusi i treni (in minuti)
     * @param percentuale percentuale di treni da tenere
     * @param tipo tipo di statistica: 1=ingresso, 2=uscita, 3=percorrenza
     * @param calcolaScala indica se calcolare la scala e salvarla nell'oggetto o utilizzare la scala salvata
     * @return associazione tra id, colore
     */
    protected Map<Integer, Color> statisticaArchiSum(Set<Integer> idArchi, int limite, int percentuale, int tipo, boolean calcolaScala) {
        Map<Integer, Color> coloriRet = new HashMap<>();
        Map<Integer, Double> coloriAusiliari = new HashMap<>();
        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        
        for (Integer obj: idArchi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                coloriRet.put(id, Color.black);
            } else {
                Map<Double, Integer> ritardiLimitati=mappaRitardi.entrySet().stream().
                    filter(e->e.getKey()<limite).
                    collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                int numTot=0;
                double somma=0;
                Iterator<Double> iter;
                int totArchi = 0;
                int numeroTreniDaTenere = Integer.MAX_VALUE;
                if (percentuale>0 && percentuale<100) {
                    //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                    LinkedList<Double> d=new LinkedList<>(ritardiLimitati.keySet());
                    Collections.sort(d);
                    for (Double n: d) totArchi+=ritardiLimitati.get((double)n);
                    numeroTreniDaTenere=totArchi*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                    iter = d.iterator();
                } else {
                    iter = ritardiLimitati.keySet().iterator();
                }
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = ritardiLimitati.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    // Total delay minutes of the kept trains. Example: 3 trains at 2 and 1 at 6
                    // give 12.
                    double perc = somma;
                    if (calcolaScala) {
                        if (max<perc) max=perc;
                        if (min>perc) min=perc;
                        coloriAusiliari.put(id,perc);
                    } else
                        coloriRet.put(id, coloreDaPercentualeMF(perc, low, mid, high));
                } else {
                    coloriRet.put(id,Color.blue);   //treni non passati in quel giorno in quella finestra d'ora
                }
            }
        }
        //aggiusta e colora
        if (calcolaScala) {
            high=max; mid=(max+min)/2; low=min;
            for (Integer id: coloriAusiliari.keySet()) coloriRet.put(id,coloreDaPercentualeMF(coloriAusiliari.get(id), low, mid, high));
        }
        
        return coloriRet;
    }
    //
    // **************************************************
    // COLOR COMPUTATION FROM DATA IN THE FORM ID, PERC.
    // **************************************************
    /**
     * Attribuisce il colore in base ai valori percentuali (valori alti verso il verde).
     * Utilizzata per:
     * i) complementare della probabilità di coincidenza;
     * d) ritardo medio nella partenza dalla stessa località;
     * j) ricadute.
     * @param perc valore attribuibile al colore da attribuire
     * @param bassa soglia del colore verde
     * @param media soglia del colore giallo
     * @param alta soglia del colore arancione
     * @return colore da attribuire (null se le soglie non sono ordinate)
     */
    private Color coloreDaPercentualeI(double perc, double bassa, double media, double alta) {
        // The thresholds must descend (bassa >= media >= alta); otherwise null is returned and the
        // caller stores a null colour.
        if (bassa<media || media<alta) return null;
        // At or above bassa the colour is pure green. Between bassa and media red rises from 0 to
        // 255; between media and alta green falls from 255 to 0. Below alta the colour is pure
        // red.
        if (perc>=bassa) return Color.GREEN;
        if (perc>=media) {
            // Example: bassa=80, media=50, perc=65 gives (15*255/30)=127.5, which rounds to 128,
            // so the colour is (128,255,0).
            int colore = (int) Math.round((bassa-perc)*255/(bassa-media));
            return new Color(colore,255,0);
        }
        if (perc>=alta) {
            // Example: media=50, alta=20, perc=35 gives 255-127.5=127.5, which rounds to 128, so
            // the colour is (255,128,0).
            int colore = (int) Math.round(255 - (media-perc)*255/(media-alta));
            return new Color(255,colore,0);
        }
        return Color.RED;
    }
    /**
     * Idem ma con valori bassi verso il verde; funziona per:
     * i) massimo e;
     * d) media di: - somma ingresso eccedente e uscita eccedente (solo in pratica, non nella modifica a denominatore)
     *              - ritardo eccedente (formula della p.m.)
     * @param perc valore attribuibile al colore da attribuire
     * @param bassa limite superiore del colore verde
     * @param media limite superiore del colore giallo
     * @param alta limite superiore del colore arancione
     * @return colore da attribuire (null se le soglie non sono ordinate)
     */
    private Color coloreDaPercentualeMF(double perc, double bassa, double media, double alta) {
        // The thresholds must ascend (bassa <= media <= alta); otherwise null is returned.
        if (bassa>media || media>alta) return null;
        if (perc<=bassa) return Color.GREEN;
        if (perc<=media) {
            // Example: bassa=2, media=5, perc=3.5 gives 1.5*255/3=127.5, which rounds to 128, so
            // the colour is (128,255,0). Equal bassa and media are reached only when perc equals
            // them, which returns green first.
            int colore = (int) Math.round((perc-bassa)*255/(media-bassa));
            return new Color(colore,255,0);
        }
        if (perc<=alta) {
            int colore = (int) Math.round(255 - (perc-media)*255/(alta-media));
            return new Color(255,colore,0);
        }
        return Color.RED;
    }
    //
    // *********************************
    // GESTIONE DELLE STATISTICHE
    // *********************************
    //
    /**
     * Effettua il taglio del numero dei treni considerando percentile e limite specificati.
     * @param statistiche statistiche da tagliare
     * @param limite limite dei ritardi oltre il quale non vengono considerati i treni (in minuti)
     * @param percentuale percentuale di treni da tenere (se non positiva, nessun taglio)
     * @return pair contenente un iteratore della lista di treni e il numero di treni dell'iteratore da tenere
     */
    static Pair taglioCode(Map<Double, Integer> statistiche, int limite, int percentuale) {
        // A non-positive percentage disables both the cut and the limit: every key is iterated
        // with no cap.
        if (percentuale>0) {
            int treniTotali = 0;
            LinkedList<Double> d=new LinkedList<>(statistiche.keySet());
            Collections.sort(d);
            for (Double n: d) {
                double ritardo = (double) n;
                // Only trains below limite count toward the cap, but the returned iterator still
                // walks every key, including those above the limit.
                if (ritardo<limite) treniTotali+=statistiche.get(ritardo);
            }
            // At 100% or more the cap is the count below limite. Since keys are ascending, this
            // keeps the lowest delays up to that count. Example: counts 5 below and 3 above the
            // limit with 60% give a cap of 3.
            if (percentuale<100) treniTotali=treniTotali*percentuale/100;
            // The iterator is in ascending delay order, which is what makes the cap keep the
            // smallest delays.
            return new Pair(d.iterator(), treniTotali);
        }
        return new Pair(statistiche.keySet().iterator(), Integer.MAX_VALUE);
    }
    //
    // *********************************
    // FUNZIONI PER LE ALLERTE DELLE STAZIONI
    // *********************************
    //
    /**
     * Calcola le stazioni in allarme secondo l'algoritmo: complementare della probabilità di
     * prendere un certo ritardo o più (prescindendo dal ritardo) (i).
     * @param soglia soglia del ritardo al di sotto del quale si considera soddisfatto il requisito
     *     di coincidenza al fine di calcolare la probabilità di prendere una coincidenza derogata 
     *     (in minuti)
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @return associazione tra id e probabilità da 100 a 0 (se non applicabile, null)
     */
    protected Map<Integer, Double> allarmeStazioniI(int soglia, int limite, int percentuale) {
        double s2 = soglia;
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        // Alerts are keyed by arc id; the dwell histogram of an arc stands for the location it
        // leaves.
        for (Integer obj: archi) {
            int id = obj;
            int numMax=0, numTot=0;
            Map<Double, Integer> mappaRitardi = mappaRitardiSostaLocalita.get(id);
            
            if (mappaRitardi != null) {
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    // The lookup uses the unfiltered histogram, because taglioCode does not build
                    // a filtered copy.
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        if (k<s2) numMax+=numeroTreniUsati;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }
            }

            if (numTot>0) {
                double perc = (double) (numMax*100) / numTot;
                coloriRet.put(id,perc);
            } else {
                // Null marks a missing value, distinct from a probability of 0.
                coloriRet.put(id,null);   //località con 0 treni nel periodo di tempo specificato
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola la densità di probabilità del ritardo eccedente, considerando solo quando ci sono le due m (ingresso);
     * oppure del ritardo in uscita, considerando solo quando ci sono le due m (uscita);
     * oppure del ritardo di percorrenza (percorrenza).
     * @param soglia soglia del ritardo al di sotto del quale si considera soddisfatto il requisito
     *     di coincidenza al fine di calcolare la probabilità di prendere una coincidenza derogata 
     *     (in minuti)
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @param tipo tipo di statistica: 1=ingresso, 2=uscita, 3=percorrenza
     * @return associazione tra id e probabilità da 100 a 0 (se non applicabile, null)
     */
    protected Map<Integer, Double> allarmeArchiI(int soglia, int limite, int percentuale, int tipo) {
        double s2 = soglia;
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                // Null marks an arc with no histogram of this type, or an unknown tipo.
                coloriRet.put(id, null);   //treni non passati in quel giorno in quella finestra d'ora
            } else {
                int numMax=0, numTot=0;
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        if (k<s2) numMax+=numeroTreniUsati;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    double perc = (double) (numMax*100) / numTot;
                    coloriRet.put(id,perc);
                } else {
                    coloriRet.put(id,null);   //treni non passati in quel giorno in quella finestra d'ora
                }
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola l'allarme per le stazioni secondo l'algoritmo: ritardo medio nella partenza dalla 
     * stessa località (d).
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @return associazione tra id e ritardo medio in minuti
     */
    protected Map<Integer, Double> allarmeStazioniM(int limite, int percentuale) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            int numTot=0;
            double somma=0;
            Map<Double, Integer> mappaRitardi=mappaRitardiSostaLocalita.get(id);

            if (mappaRitardi != null) {
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }
            }

            if (numTot>0) {
                double perc = somma / numTot;
                coloriRet.put(id,perc);
            } else {
                coloriRet.put(id,null);   //treni non passati in quel giorno in quella finestra d'ora
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola l'allarme per le stazioni secondo l'algoritmo: ritardo medio nella partenza dalla 
     * stessa località (d) ma considerando i ritardi minori di zero zero.
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @return associazione tra id e ritardo medio in minuti
     */
    protected Map<Integer, Double> allarmeStazioniMnn(int limite, int percentuale) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            int numTot=0;
            double somma=0;
            Map<Double, Integer> mappaRitardi=mappaRitardiSostaLocalita.get(id);

            if (mappaRitardi != null) {
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    // Negative delays are clamped to 0 after the lookup, so the histogram key is
                    // still the original value.
                    k = (k<0) ? 0 : k;
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }
            }

            if (numTot>0) {
                double perc = somma / numTot;
                coloriRet.put(id,perc);
            } else {
                coloriRet.put(id,null);   //treni non passati in quel giorno in quella finestra d'ora
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola l'allarme per gli archi secondo l'algoritmo: ritardo medio eccedente, considerando 
     * solo quando ci sono le due m (i); ritardo medio in uscita, considerando solo quando ci sono 
     * le due m (j); ritardo medio nella partenza dalla stessa località (nel caso d).
     * Restituisce un valore nullo quando non ci sono dati per l'arco
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @param tipo 1=ingresso, 2=uscita, 3=percorrenza
     * @return associazione tra id e ritardo medio in minuti
     */
    protected Map<Integer, Double> allarmeArchiM(int limite, int percentuale, int tipo) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                coloriRet.put(id, null);
            } else {
                int numTot=0;
                double somma=0;
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    double perc = somma / numTot;
                    coloriRet.put(id,perc);
                } else {
                    coloriRet.put(id,null);
                }
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola l'allarme per gli archi secondo l'algoritmo: ritardo medio eccedente, considerando 
     * solo quando ci sono le due m (i); ritardo medio in uscita, considerando solo quando ci sono 
     * le due m (j); ritardo medio nella partenza dalla stessa località (nel caso d).
     * Nelle statistiche sono compresi solo i ritardi non negativi (consideratoli come zero).
     * Restituisce un valore nullo quando non ci sono dati per l'arco
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @param tipo 1=ingresso, 2=uscita, 3=percorrenza
     * @return associazione tra id e ritardo medio in minuti
     */
    protected Map<Integer, Double> allarmeArchiMnn(int limite, int percentuale, int tipo) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                coloriRet.put(id, null);
            } else {
                int numTot=0;
                double somma=0;
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    // Early arrivals count as 0 delay while still counting toward the number of
                    // trains, which lowers the mean.
                    k = (k<0) ? 0 : k;
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    double perc = somma / numTot;
                    coloriRet.put(id,perc);
                } else {
                    coloriRet.put(id,null);
                }
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola l'allarme per le stazioni secondo l'algoritmo: densità di probabilità del ritardo 
     * nella partenza.
     * @param tetto valore massimo del ritardo considerato nel calcolo della funzione
     * @param fattore fattore di sensibilità dei bruschi movimenti
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @return associazione tra id e valore calcolato
     */
    protected Map<Integer, Double> allarmeStazioniF(int tetto, double fattore, int limite, int percentuale) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            int numTot=0;
            double somma=0;
            Map<Double, Integer> mappaRitardi=mappaRitardiSostaLocalita.get(id);

            if (mappaRitardi != null) {
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        double valore = (k>tetto) ? tetto : k;
                        double f = (valore>0) ? 1 : -0.5;
                        numTot+=numeroTreniUsati;
                        // Same weighting as statisticaStazioniF, here with a double fattore.
                        somma+=numeroTreniUsati*valore*f/fattore;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }
            }

            if (numTot>0) {
                double perc = somma * 100.0 / numTot;
                coloriRet.put(id,perc);
            } else {
                coloriRet.put(id,null);   //treni non passati in quel giorno in quella finestra d'ora
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola l'allarme per gli archi secondo l'algoritmo: densità di probabilità del ritardo 
     * eccedente, considerando solo quando ci sono le due m (i); oppure del ritardo in uscita, 
     * considerando solo quando ci sono le due m (j); oppure del ritardo di percorrenza (stessa 
     * partenza) (nel caso d).
     * Restituisce un valore nullo quando non ci sono dati per l'arco
     * @param tetto valore massimo del ritardo considerato nel calcolo della funzione
     * @param fattore fattore di sensibilità dei bruschi movimenti
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @param tipo 1=ingresso, 2=uscita, 3=percorrenza
     * @return associazione tra id e valore calcolato
     */
    public Map<Integer, Double> allarmeArchiF(int tetto, double fattore, int limite, int percentuale, int tipo) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                coloriRet.put(id, null);
            } else {
                double somma=0;
                int numTot=0;
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        double valore = (k>tetto) ? tetto : k;
                        double f = (valore>0) ? 1 : -0.5;
                        numTot+=numeroTreniUsati;
                        somma+=numeroTreniUsati*valore*f/fattore;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    double perc = somma *100.0 / numTot;
                    coloriRet.put(id,perc);
                } else {
                    coloriRet.put(id,null);
                }
            }
        }
        
        return coloriRet;
    }

    /**
     * Calcola l'allarme per le stazioni secondo l'algoritmo: ritardo nella partenza dalla 
     * stessa località (d).
     * Viene effettuata la somma e non la media.
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @return associazione tra id e ritardo totale in minuti
     */
    protected Map<Integer, Double> allarmeStazioniSum(int limite, int percentuale) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            int numTot=0;
            double somma=0;
            Map<Double, Integer> mappaRitardi=mappaRitardiSostaLocalita.get(id);

            if (mappaRitardi != null) {
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }
            }

            if (numTot>0) {
                // The total rather than the mean; still null when no train is counted.
                double perc = somma;
                coloriRet.put(id,perc);
            } else {
                coloriRet.put(id,null);   //treni non passati in quel giorno in quella finestra d'ora
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola l'allarme per gli archi secondo l'algoritmo: ritardo eccedente, considerando 
     * solo quando ci sono le due m (i); ritardo in uscita, considerando solo quando ci sono 
     * le due m (j); ritardo nella partenza dalla stessa località (nel caso d).
     * Viene effettuata la somma e non la media.
     * Restituisce un valore nullo quando non ci sono dati per l'arco
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @param tipo 1=ingresso, 2=uscita, 3=percorrenza
     * @return associazione tra id e ritardo totale in minuti
     */
    protected Map<Integer, Double> allarmeArchiSum(int limite, int percentuale, int tipo) {
        Map<Integer, Double> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                coloriRet.put(id, null);
            } else {
                int numTot=0;
                double somma=0;
                Pair p=taglioCode(mappaRitardi, limite, percentuale);
                Iterator<Double> iter=p.getStat();
                int numeroTreniDaTenere=p.getNumeroTreniDaTenere();
                
                while (iter.hasNext()) {
                    double k=iter.next();
                    int numero = mappaRitardi.get(k);
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        somma+=numeroTreniUsati*k;
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }

                if (numTot>0) {
                    double perc = somma;
                    coloriRet.put(id,perc);
                } else {
                    coloriRet.put(id,null);
                }
            }
        }
        
        return coloriRet;
    }
    /**
     * Calcola il numero di occorrenze di un evento in base al criterio.
     * Restituisce null se l'algoritmo non è applicabile (e.g. nessun treno registrato).
     * @param limite permette di escludere i ritardi superiori a un certo valore (in minuti)
     * @param percentuale percentuale da cui sono esclusi i treni in base alla coda superiore
     * @param tipo 1=ingresso, 2=uscita, 3=percorrenza
     * @return associazione tra id e numero di occorrenze
     */
    protected Map<Integer, Integer> occorrenze(int limite, int percentuale, int tipo) {
        Map<Integer, Integer> coloriRet = new HashMap<>();
        
        for (Integer obj: archi) {
            int id = obj;
            
            Map<Double, Integer> mappaRitardi=null;
            //tra i tipi di ingresso diversi, usalo correttamente rispetto a come è stato caricato in precedenza
            switch (tipo) {
                case 1:
                    mappaRitardi = mappaRitardiIngressoArco.get(id);
                    break;
                case 2:
                    mappaRitardi = mappaRitardiUscitaArco.get(id);
                    break;
                case 3:
                    mappaRitardi = mappaRitardiPercorrenzaArco.get(id);
                    break;
                default:
                    break;
            }
            if (mappaRitardi == null) {
                coloriRet.put(id, null);
            } else {
                int numTot=0;
                Iterator<Double> iter;
                int treniTotali = 0;
                int numeroTreniDaTenere = Integer.MAX_VALUE;
                // Unlike taglioCode, limite takes effect only when there is a percentage cut.
                // Without the cut every recorded train is counted, whatever its delay.
                if (percentuale>0 && percentuale<100) {
                    //taglia coda superiore collisioni per indicare i primi treni da tenere in base a ritardo minore
                    LinkedList<Double> d=new LinkedList<>(mappaRitardi.keySet());
                    Collections.sort(d);
                    for (Double n: d) {
                        double ritardo = (double) n;
                        if (ritardo<limite) treniTotali+=mappaRitardi.get(ritardo);
                    }
                    // Example: 40 trains below limite at 25% keep 10.
                    numeroTreniDaTenere=treniTotali*percentuale/100;   //indica quanti treni, considerando i più veloci, da tenere
                    iter = d.iterator();
                } else {
                    iter = mappaRitardi.keySet().iterator();    //in pratica no limite sui dati
                }
                while (iter.hasNext()) {
                    // Each delay value adds its count, capped by what is left to keep.
                    int numero = mappaRitardi.get(iter.next());
                    if (numeroTreniDaTenere>0) {
                        int numeroTreniUsati = Math.min(numeroTreniDaTenere,numero);
                        numTot+=numeroTreniUsati;
                        numeroTreniDaTenere-=numeroTreniUsati;
                    }
                }
                // Null instead of 0 marks an arc where no train was counted.
                if (numTot>0) {
                    coloriRet.put(id,numTot);
                } else {
                    coloriRet.put(id,null);
                }
            }
        }
        
        return coloriRet;
    }
}
