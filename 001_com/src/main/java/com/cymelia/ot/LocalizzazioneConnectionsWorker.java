/*
 * Finds, for a list of trains, the locations where one train joins another's route: both reach the
 * same place from different arcs and leave on the same arc, with the second train later. run
 * parses the train numbers, rilevaConnections tries every pair of trains, and rilevaConnection
 * compares their two paths stop by stop. The results are reduced twice to the smallest delta,
 * filtered by a delta cutoff and by train priority, and handed to the table model on the Swing
 * event thread.
 */
package com.cymelia.ot;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class LocalizzazioneConnectionsWorker extends Thread{
    private ParserLogFrame2 log;
    private String stringaTreni;
    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    /**
     * taglioCode is the largest delta a report may keep; idTipoCodice selects which locations
     * count and how they are named.
     */
    private int idTipoCodice, taglioCode;
    /**
     * Paths fetched from the timetable, cached per train for the life of this worker so each is
     * read once across all pairs.
     */
    private Map<TrenoRiferimento,List<DatiPercorsoLocalita>> percorsiTreni;
    private LocalizzazioneConnectionsTM localizzazioneConnectionsTM;
    /**
     * Classification per train, cached the same way; filled only by the departure check in
     * rilevaConnection.
     */
    private Map<TrenoRiferimento,Integer> mapClassificaTreni;
    /**
     * Priority per classification id, supplied by the caller; compared in run to drop reports.
     */
    private Map<Integer,Integer> mapPrioritaTreni;
    /**
     * When true, two trains of equal priority keep their report; when false it is dropped.
     */
    private boolean stessaCategoria;
    public LocalizzazioneConnectionsWorker(String stringaTreni,DBConnector con,InterfacciaOrario interfacciaOrario,LocalizzazioneConnectionsTM localizzazioneConnectionsTM, Map<Integer,Integer> mapPrioritaTreni,ParserLogFrame2 log,int taglioCode,boolean stessaCategoria,int idTipoCodice){
        this.log=log;
        this.stringaTreni=stringaTreni;
        this.con=con;
        this.interfacciaOrario=interfacciaOrario;
        this.idTipoCodice=idTipoCodice;
        this.taglioCode=taglioCode;
        this.localizzazioneConnectionsTM=localizzazioneConnectionsTM;
        percorsiTreni=new HashMap<TrenoRiferimento, List<DatiPercorsoLocalita>>();
        mapClassificaTreni=new HashMap<TrenoRiferimento, Integer>();
        this.mapPrioritaTreni=mapPrioritaTreni;
        this.stessaCategoria=stessaCategoria;
    }
    @Override
    public void run(){
        List<TrenoRiferimento> treni=new LinkedList<TrenoRiferimento>();
        // Numbers are comma separated; each is trimmed and resolved, and unknown ones are logged
        // and skipped.
        String[] numeriTreni=stringaTreni.split(",");
        for (int j=0;j<numeriTreni.length;j++) {
            String numero=numeriTreni[j].trim();
            TrenoRiferimento idTreno=interfacciaOrario.getTreni().cercaTreno(numero);
            if (idTreno!=null){
                // A repeated number is found with contains, so it yields one entry and a log line.
                if (treni.contains(idTreno))
                    log.logMessage("Treno duplicato "+numero);
                else
                    treni.add(idTreno);
            }else{
                log.logMessage("Non conosco il treno "+numero);
            }
        }
        Set<LocalizzazioneConnectionsReport> connections=this.rilevaConnections(treni);
        // First pass: for each first train and location keep only the report with the smallest
        // delta. Example: train A at location L followed by B with delta 300 and by C with delta
        // 120 keeps only the report with C. On equal deltas the one met first in the set stays.
        Map<TrenoRiferimento,Map<Integer,LocalizzazioneConnectionsReport>> mapTcL=new HashMap<TrenoRiferimento, Map<Integer, LocalizzazioneConnectionsReport>>();
        for (LocalizzazioneConnectionsReport lcr:connections) {
            Map<Integer,LocalizzazioneConnectionsReport> mapLocalita=mapTcL.get(lcr.idTreno1);
            if (mapLocalita==null){
                mapLocalita=new HashMap<Integer,LocalizzazioneConnectionsReport>();
                mapTcL.put(lcr.idTreno1,mapLocalita);
            }
            LocalizzazioneConnectionsReport vecchiaLcr=mapLocalita.get(lcr.idLocalita);
            if (vecchiaLcr!=null) {
                if (vecchiaLcr.delta>lcr.delta)
                    mapLocalita.put(lcr.idLocalita,lcr);
            }else{
                mapLocalita.put(lcr.idLocalita,lcr);
            }
        }
        // Collects the survivors of the first pass, at most one per first train and location.
        Set<LocalizzazioneConnectionsReport> lcrSet=new HashSet<LocalizzazioneConnectionsReport>();
        for (Map<Integer,LocalizzazioneConnectionsReport> mapLocalita:mapTcL.values()) {
            for (LocalizzazioneConnectionsReport lcr:mapLocalita.values()) {
                lcrSet.add(lcr);
            }
        }
        // Second pass: for each location and second train keep the smallest delta, so a train that
        // trails several others at one place keeps only the report for the nearest one ahead of
        // it.
        Map<Integer,Map<TrenoRiferimento,LocalizzazioneConnectionsReport>> mapLcT=new HashMap<Integer, Map<TrenoRiferimento, LocalizzazioneConnectionsReport>>();
        for (LocalizzazioneConnectionsReport lcr:lcrSet) {
            Map<TrenoRiferimento, LocalizzazioneConnectionsReport> mapLocalita=mapLcT.get(lcr.idLocalita);
            if (mapLocalita==null){
                mapLocalita=new HashMap<TrenoRiferimento,LocalizzazioneConnectionsReport>();
                mapLcT.put(lcr.idLocalita,mapLocalita);
            }
            LocalizzazioneConnectionsReport vecchiaLcr=mapLocalita.get(lcr.idTreno2);
            if (vecchiaLcr!=null) {
                if (vecchiaLcr.delta>lcr.delta)
                    mapLocalita.put(lcr.idTreno2,lcr);
            }else{
                mapLocalita.put(lcr.idTreno2,lcr);
            }
        }
        Vector<LocalizzazioneConnectionsReport> vConnections=new Vector<LocalizzazioneConnectionsReport>();
        for (Map<TrenoRiferimento, LocalizzazioneConnectionsReport> mapLocalita:mapLcT.values()) {
            for (LocalizzazioneConnectionsReport lcr:mapLocalita.values()) {
                vConnections.add(lcr);
            }
        }
        Iterator<LocalizzazioneConnectionsReport> i=vConnections.iterator();
        List<LocalizzazioneConnectionsReport> toRemove=new LinkedList<LocalizzazioneConnectionsReport>();
// elimina dai report quelle oltre il taglio o in cui il treno 1 non ha priorità inferiore al treno 2
        while(i.hasNext()){        
            LocalizzazioneConnectionsReport lcr=i.next();
            if (lcr.delta>taglioCode)
                toRemove.add(lcr); // non sono connections stringenti: tr.2 oltre taglioCode dietro a tr. 1          
            else if (stessaCategoria) {
                // Example: priorities 2 and 2 keep the report here but drop it in the else branch
                // below; priorities 3 and 2 drop it in both branches.
                if (mapPrioritaTreni.get(lcr.idClassifica1)>mapPrioritaTreni.get(lcr.idClassifica2))
                    toRemove.add(lcr);
            }else{
                if (mapPrioritaTreni.get(lcr.idClassifica1)>=mapPrioritaTreni.get(lcr.idClassifica2))
                    toRemove.add(lcr);
            }
        }
        // Removal is done after the loop, so the vector is not changed while it is being iterated.
        vConnections.removeAll(toRemove);
        // Handed to the Swing event thread, where the table reads the model.
        SwingUtilities.invokeLater(() -> localizzazioneConnectionsTM.setReport(vConnections,idTipoCodice));
    }

    /**
     * Every ordered pair is tried, so A with B and B with A are both checked; the reference test
     * skips a train paired with itself. The location map is read once and passed to each
     * comparison, and log.finish runs after all pairs, before run reduces the reports.
     */
    private Set<LocalizzazioneConnectionsReport> rilevaConnections(List<TrenoRiferimento> treni){
        Set<LocalizzazioneConnectionsReport> connections=new HashSet<LocalizzazioneConnectionsReport>();
        Map<Integer,DatiLocalitaFileSimulazione> DTDL=DatiLocalitaFileSimulazione.leggiLocalitaOrario(interfacciaOrario, idTipoCodice);
        List<TrenoRiferimento> treniTmp=new LinkedList<TrenoRiferimento>(treni);
        for (TrenoRiferimento idTreno1:treni) {
            Iterator<TrenoRiferimento> treni2=treniTmp.iterator();
            for (;treni2.hasNext();) {
                TrenoRiferimento idTreno2=treni2.next();
                if (idTreno1 != idTreno2){
                    connections.addAll(rilevaConnection(idTreno1,idTreno2,DTDL.values())); // rileva le connection tra i due treni t1 e t2
                }
            }
        }
        log.finish();
        return connections;
    }

    /**
     * rileva le connection tra il treno idTreno1 e idTreno2 nelle località presenti in DTDL
     * @param idTreno1
     * @param idTreno2
     * @param DTDL
     */
    private Set<LocalizzazioneConnectionsReport> rilevaConnection(TrenoRiferimento idTreno1, TrenoRiferimento idTreno2, Collection<DatiLocalitaFileSimulazione> DTDL){
        Set<LocalizzazioneConnectionsReport> connections=new HashSet<LocalizzazioneConnectionsReport>();
        // Paths come from the cache when present, otherwise from the timetable, and are stored for
        // the later pairs.
        List<DatiPercorsoLocalita> dpl1=percorsiTreni.get(idTreno1);
        if (dpl1==null){
            dpl1=interfacciaOrario.getTreni().getPercorso(idTreno1);
            percorsiTreni.put(idTreno1, dpl1);
        }
        List<DatiPercorsoLocalita> dpl2=percorsiTreni.get(idTreno2);
        if (dpl2==null){
            dpl2=interfacciaOrario.getTreni().getPercorso(idTreno2);
            percorsiTreni.put(idTreno2, dpl2);
        }
        // Arcs of the stop visited just before in each loop; null at the start and after a stop
        // that has no arc.
        Integer idArcoPrecedenteDplt1=null;
        Integer idArcoPrecedenteDplt2=null;
        for (DatiPercorsoLocalita dplt1:dpl1) {
            for (DatiPercorsoLocalita dplt2:dpl2) {
                // Only stops at the same location are compared; the scan below checks that this
                // location is among those in DTDL.
                if (dplt1.idLocalita==dplt2.idLocalita) {
                    boolean trovato=false;
                    for (Iterator<DatiLocalitaFileSimulazione> localita=DTDL.iterator();localita.hasNext()&&!trovato;){
                        DatiLocalitaFileSimulazione dati =localita.next();
                        trovato=(dati.idLocalita == dplt1.idLocalita);
                    }
                    try{
                        // arrivano da archi diversi e proseguono sullo stesso arco
                        if (trovato && (idArcoPrecedenteDplt1.intValue() != idArcoPrecedenteDplt2.intValue() && dplt1.datiPercorsoArco.idArco == dplt2.datiPercorsoArco.idArco) ) {
                            LocalizzazioneConnectionsReport lcr=new LocalizzazioneConnectionsReport();
                            lcr.idTreno1=idTreno1;
                            lcr.idTreno2=idTreno2;
                            lcr.idLocalita=dplt1.idLocalita;
                            // delta is the second train's departure minus the first's, and only a
                            // positive delta is kept, so the second train leaves later. Example:
                            // departures 600 and 900 give delta 300.
                            lcr.delta=dplt2.oraPartenza-dplt1.oraPartenza;
                            
                            // Classifications come from the per-worker cache and are fetched only
                            // on a miss.
                            Integer idClassificaTreno=mapClassificaTreni.get(idTreno1);
                            if (idClassificaTreno==null){
                                idClassificaTreno=interfacciaOrario.getTreni().getCategoriaTreno(idTreno1);
                                mapClassificaTreni.put(idTreno1, idClassificaTreno);
                            }
                            lcr.idClassifica1=idClassificaTreno;

                            idClassificaTreno=mapClassificaTreni.get(idTreno2);
                            if (idClassificaTreno==null){
                                idClassificaTreno=interfacciaOrario.getTreni().getCategoriaTreno(idTreno2);
                                mapClassificaTreni.put(idTreno2, idClassificaTreno);
                            }
                            lcr.idClassifica2=idClassificaTreno;

                            if (lcr.delta>0) connections.add(lcr);
                        }
                    }catch(NullPointerException npe){}
                    try{
                        // Same merge test on arrival times; unlike the block above it neither
                        // requires the location to be in DTDL nor uses the classification cache.
                        if (idArcoPrecedenteDplt1.intValue()!=idArcoPrecedenteDplt2.intValue() && dplt1.datiPercorsoArco.idArco == dplt2.datiPercorsoArco.idArco) {
                            LocalizzazioneConnectionsReport lcr=new LocalizzazioneConnectionsReport();
                            lcr.idTreno1=idTreno1;
                            lcr.idTreno2=idTreno2;
                            lcr.idLocalita=dplt1.idLocalita;
                            lcr.delta=dplt2.oraArrivo-dplt1.oraArrivo;
                            lcr.idClassifica1=interfacciaOrario.getTreni().getCategoriaTreno(idTreno1);
                            lcr.idClassifica2=interfacciaOrario.getTreni().getCategoriaTreno(idTreno2);
                            if (lcr.delta>0) connections.add(lcr);
                        }
                    }catch(NullPointerException npe){}
                }
                // Set after the comparison so that on the next inner step it holds the arc of this
                // stop.
                if (dplt2.datiPercorsoArco!=null)
                    idArcoPrecedenteDplt2=dplt2.datiPercorsoArco.idArco;
                else idArcoPrecedenteDplt2=null;
            }
            // Set after the whole inner loop so that the next outer stop compares against this
            // stop's arc.
            if (dplt1.datiPercorsoArco!=null)
                idArcoPrecedenteDplt1=dplt1.datiPercorsoArco.idArco;
            else idArcoPrecedenteDplt1=null;
        }
        return connections;
    }
}
