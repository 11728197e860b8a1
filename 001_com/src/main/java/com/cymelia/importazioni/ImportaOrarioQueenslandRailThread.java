/*
 * Imports a semicolon-separated timetable file into the timetable model on a background thread, in
 * two passes. The first pass reads rows in file order. It groups consecutive rows that share a run
 * name and a day into one numbered run, finds each station and platform by its description, and
 * records the run's stops and operating days. Each time a run closes, identical runs under the
 * same name are merged and their days combined. The second pass plans a full route between each
 * surviving run's stops, interpolates times and writes one train per run with day-by-day
 * periodicity. The fields f, tipoCodice, categoria, trenoBase, log and sup are read during run and
 * must be set before the thread starts.
 */
package com.cymelia.importazioni;

import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.LogImportazione;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.orario.eccezioni.InvalidTrainNumberException;
import com.cymelia.orario.eccezioni.OrarioException;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.orario.treni.TrenoException;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementa il calcolo effettivo per l'importazione
 */
class ImportaOrarioQueenslandRailThread extends Thread {
    public File f;
    /**
     * Maps run number to its stops keyed by progressive; filled in the first pass, pruned by
     * cancellaDuplicati and read by scriviOrario.
     */
    public Map<Integer, Map<Integer, DatiPercorsoLocalita>> mapPercorsiTreni;
    /**
     * Maps run number to day offsets from the scenario start on which the run operates; offsets
     * are merged when duplicates are removed.
     */
    public Map<Integer, HashSet<Integer>> mapTrenoGiornate;
    /**
     * Maps run name to the numbers of the runs closed under that name, in closing order;
     * scriviOrario derives the train number suffix from the position in this list.
     */
    private HashMap<String, LinkedList<Integer>> treniChiusi;

    /**
     * The counter is incremented before the first row is stored, so the first run in the file gets
     * number 2.
     */
    private int numeroCorsaCaricata;

    public IDatiCategoriaTreno categoria;
    /**
     * Selects which description of stations and platforms is matched against the file, so it must
     * be set before run builds mapNomiFermate.
     */
    public IDatiTipoCodice tipoCodice;
    /**
     * State of the previous row: a row continues the current run only if both its name text and
     * its day text match these.
     */
    private int progressivaPrecedente;
    private String nomeCorsaPrecedente;
    private String giornoPrecedente;
    private SimpleDateFormat sdf;
    private TimeFormatter timeFormatter;
    
    /**
     * When two stations share a description, the later put overwrites the earlier one.
     */
    private Map<String, Integer> mapNomiFermate; //nome della fermata del file di input -> idLocalita

    public LogImportazione log;
    public ImportaOrarioQueenslandRail sup;
    public DBConnector con;
    public TrenoBase trenoBase;
    
    private InterfacciaOrario interfacciaOrario;
    /**
     * Created only after the first pass and used only by scriviOrario.
     */
    private RoutePlanner routePlanner;
    
    public ImportaOrarioQueenslandRailThread(InterfacciaOrario interfacciaOrario){
        this.interfacciaOrario = interfacciaOrario;
    }
    

    
    
    @Override
    public void run(){
        // The sentinel does not affect the first row, because nomeCorsaPrecedente is still null
        // and that row starts a new run.
        progressivaPrecedente = -10;
        numeroCorsaCaricata = 1;
        // The English locale lets abbreviated month names parse whatever the default locale is.
        sdf = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
        // Times are stored as seconds of day, for example 07:30 becomes 27000.
        timeFormatter = new TimeFormatter("HH:mm");
        mapPercorsiTreni = new HashMap<Integer, Map<Integer, DatiPercorsoLocalita>>();
        mapTrenoGiornate = new HashMap<Integer, HashSet<Integer>>();
        treniChiusi =  new HashMap<String, LinkedList<Integer>>();
        
        
        mapNomiFermate = new HashMap<String, Integer>();
        // Built before reading, because every row's station is looked up here.
        for (DatiLocalita dl : interfacciaOrario.getInfrastruttura().getLocalita().values()) {
            mapNomiFermate.put(dl.getDescrizione(tipoCodice), dl.idLocalita);
        }

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            String strLine = br.readLine();
            while (strLine != null) {
                this.processaRigaPasso1(strLine);
                strLine = br.readLine();
            }
            br.close();
            // The last run has no following run to close it, so it is closed here.
            if (nomeCorsaPrecedente != null) {
                treniChiusi.computeIfAbsent(nomeCorsaPrecedente, k -> new LinkedList<Integer>()).add(numeroCorsaCaricata);
                // The last run is compared with earlier runs of its name, just like runs closed
                // inside processaRigaPasso1.
                this.cancellaDuplicati(nomeCorsaPrecedente);
            }
            
            routePlanner = new RoutePlanner(interfacciaOrario);
            this.scriviOrario();            
            
            SaveFeedback.showSaveResult(interfacciaOrario, sup);

        } catch (IOException ex) {
            // An IOException skips both the second pass and the save feedback, but log.finish
            // below still runs.
            log.logMessage("IOException");
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        log.finish();
    }
    
    
    
    private void processaRigaPasso1(String strLine) {
        String[] row = strLine.split(";", -1);
        try {
            String day = row[0];
            // The header row is skipped without touching the previous-row state.
            if (day.equalsIgnoreCase("pkdDate")) {
                return;
            }
            Date d = sdf.parse(day);
            // giorno is the offset in days from the scenario start, for example 3 for a row dated
            // three days after it.
            int giorno = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, d);
            
            String nomeCorsa = row[1];

            int prog;
            // Only consecutive rows join a run, so the same name seen again later or on another
            // day becomes a new run number in the same treniChiusi list.
            if (nomeCorsa.equals(nomeCorsaPrecedente) && day.equals(giornoPrecedente)) {
                prog = progressivaPrecedente + 1;
            } else {
                prog = 1;
                // Closes the previous run by appending its number under its name before the
                // counter moves on.
                if (nomeCorsaPrecedente != null) {
                    LinkedList<Integer> numCorseTreno = this.treniChiusi.get(nomeCorsaPrecedente);
                    if (numCorseTreno == null) {
                        numCorseTreno = new LinkedList<Integer>();
                        treniChiusi.put(nomeCorsaPrecedente, numCorseTreno);
                    }
                    numCorseTreno.add(numeroCorsaCaricata);
                }
                numeroCorsaCaricata++;
                // Runs after the closure so the newly closed run is compared with earlier runs of
                // the same name; on the first row the lookup finds nothing and the method returns
                // at once.
                this.cancellaDuplicati(this.nomeCorsaPrecedente);
            }
            
            // The day is recorded even when the station turns out to be unknown.
            HashSet<Integer> ghdc = this.mapTrenoGiornate.get(numeroCorsaCaricata);
            if (ghdc == null) {
                ghdc = new HashSet<Integer>();
                mapTrenoGiornate.put(numeroCorsaCaricata,ghdc);
            }
            ghdc.add(giorno);
            

            // Columns 4 and 6 are not read.
            String nomeFermata = row[2];
            String arrivo = row[3];
            String partenza = row[5];
            String binario = row[7].trim();

            Integer idLocalita = this.mapNomiFermate.get(nomeFermata);
            // An unknown station is not stored, but prog still advances below, so a run's
            // progressives can have gaps; scriviOrario sorts them instead of assuming they are
            // contiguous.
            if (idLocalita == null) {
                log.logMessage("Unknown station "+nomeFermata);
            } else {
                Map<
                Integer,
                DatiPercorsoLocalita
                    > percorsoCorsa = this.mapPercorsiTreni.get(numeroCorsaCaricata);
                if (percorsoCorsa == null) {
                    percorsoCorsa = new HashMap<Integer, DatiPercorsoLocalita>();
                    mapPercorsiTreni.put(numeroCorsaCaricata, percorsoCorsa);
                }

                DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
                dpl.idLocalita = idLocalita;
                dpl.passaggio = prog;

                // Times are kept only when both fields are present; otherwise both stay null.
                if (!arrivo.isEmpty() && !partenza.isEmpty()) {
                    dpl.oraArrivo = timeFormatter.parseSecondOfDay(arrivo);
                    dpl.oraPartenza = timeFormatter.parseSecondOfDay(partenza);
                }
                // Equal times such as 07:30 and 07:30 mean a transit; a row with no times counts
                // as a stop.
                if (dpl.oraArrivo != null && dpl.oraPartenza != null && dpl.oraArrivo.intValue() == dpl.oraPartenza.intValue()) {
                    dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
                } else {
                    dpl.tipoPassaggio = TipoPassaggio.FERMATA;
                }
                // The first row of a run is always a departure, whatever its times say.
                if(prog == 1){
                    dpl.tipoPassaggio = TipoPassaggio.PARTENZA;
                }

                Map<Integer, DatiBinario> binariFermata = interfacciaOrario.getInfrastruttura().getBinari(idLocalita);
                if (binariFermata != null) {
                    // The loop stops at the first platform whose description equals the trimmed
                    // field; no match leaves the platform null.
                    for (Iterator<DatiBinario> it = binariFermata.values().iterator(); it.hasNext() && dpl.idBinarioPiazzamento == null;) {
                        DatiBinario bin = it.next();
                        String num = bin.getDescrizione(tipoCodice);
                        if (num != null && binario != null && num.equals(binario)) {
                            dpl.idBinarioPiazzamento = bin.idBinario;
                        }
                    }
                }

                percorsoCorsa.put(prog, dpl);
            }
            // Updated even for unknown stations, so the next row still continues the same run.
            progressivaPrecedente = prog;
            nomeCorsaPrecedente = nomeCorsa;
            giornoPrecedente = day;

        } catch (ParseException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Second pass: for each name and each of its runs, builds the full path, then writes one train
     * inside a transaction group.
     */
    private void scriviOrario(){
        for(String nomeCorsa:this.treniChiusi.keySet()){
            // pk numbers a name's runs 1, 2, 3 by list position and also counts runs that are
            // skipped or removed.
            int pk = 0;
            for (Iterator<Integer> itCorse = this.treniChiusi.get(nomeCorsa).iterator(); itCorse.hasNext();){
                int numeroInteroTreno = itCorse.next();
                pk++;
                Map<Integer, DatiPercorsoLocalita> percorsoTreno = this.mapPercorsiTreni.get(numeroInteroTreno);
                // A run with no known station has no stop map and is skipped.
                if (percorsoTreno == null) continue;
                Iterator<Integer> itProgressive = null;
                int progressivaPrecedente = -10;
                // Sorted because HashMap key order is unspecified and the progressives may have
                // gaps.
                LinkedList<Integer> progressive = new LinkedList<Integer>(percorsoTreno.keySet());
                Collections.sort(progressive);
                itProgressive = progressive.iterator();
                
                //primo passo: pianifico il percorso del treno 
                LinkedList<DatiPercorsoLocalita> percorsoCorsaCompleto = new LinkedList<DatiPercorsoLocalita>();
                boolean problemaTracciatoTreno = false;
                while (itProgressive != null && itProgressive.hasNext()) {
                    DatiPercorsoLocalita ikplTemp = percorsoTreno.get(itProgressive.next());
                    // The first stored stop seeds the path as a departure; it is a copy, so the
                    // first-pass data stays unchanged.
                    if (percorsoCorsaCompleto.isEmpty()) {
                        DatiPercorsoLocalita ikpl = new DatiPercorsoLocalita();
                        ikpl.idLocalita = ikplTemp.idLocalita;
                        ikpl.idBinarioPiazzamento = ikplTemp.idBinarioPiazzamento;
                        ikpl.oraArrivo = ikplTemp.oraArrivo;
                        ikpl.oraPartenza = ikplTemp.oraPartenza;
                        ikpl.orarioInterpolato = false;
                        ikpl.tipoPassaggio = TipoPassaggio.PARTENZA;
                        percorsoCorsaCompleto.add(ikpl);
                    } else {
                        // completePath extends the path toward the next stop by fewest arcs; the
                        // code then treats the last element of the list as that stop.
                        RouteResult esito = this.routePlanner.completePath(percorsoCorsaCompleto, ikplTemp.idLocalita,PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null);
                        if (RouteResult.OK != esito) {
                            this.log.logMessage("Problem in planned timetable for train "+nomeCorsa+"-"+pk);
                            // la corsa va tolta una sola volta anche se più tratte falliscono
                            if (!problemaTracciatoTreno) {
                                itCorse.remove();
                            }
                            problemaTracciatoTreno = true;
                        }
                        DatiPercorsoLocalita ikmod = percorsoCorsaCompleto.getLast();
                        ikmod.idLocalita = ikplTemp.idLocalita;
                        ikmod.idBinarioPiazzamento = ikplTemp.idBinarioPiazzamento;
                        ikmod.oraArrivo = ikplTemp.oraArrivo;
                        ikmod.oraPartenza = ikplTemp.oraPartenza;
                        // With first-pass data both times are set or both are null, so these
                        // copies matter only if the planner supplied one time.
                        if(ikmod.oraArrivo == null) ikmod.oraArrivo = ikmod.oraPartenza;
                        if(ikmod.oraPartenza == null) ikmod.oraPartenza = ikmod.oraArrivo;
                        // When both times are null the passage type set by the planner is left
                        // unchanged.
                        if(ikmod.oraArrivo != null && ikmod.oraArrivo.equals(ikmod.oraPartenza)){
                            ikmod.tipoPassaggio = TipoPassaggio.TRANSITO;
                        }else if(ikmod.oraArrivo != null){
                            ikmod.tipoPassaggio = TipoPassaggio.FERMATA;
                        }
                        
                        // Stops without times are flagged so interpolation can fill them.
                        ikmod.orarioInterpolato = ikmod.oraArrivo == null;
                    }
                }
                
                //secondo passo: scrivo la corsa sul db
                if(!problemaTracciatoTreno){
                    try {
                        if (true) {
                            // beginGroup and endGroup enclose all changes made for one train.
                            this.interfacciaOrario.getTransazione().beginGroup();

                            TrenoRiferimento idTreno = this.interfacciaOrario.getTreni().creaTreno();

                            if (!percorsoCorsaCompleto.isEmpty()) {
                                // The last stop becomes the arrival only after the whole path is
                                // built.
                                percorsoCorsaCompleto.getLast().tipoPassaggio = TipoPassaggio.ARRIVO;
                            }

                            // Called before setPercorso, so the stored route includes the
                            // interpolated times.
                            TravelTimeInterpolator.interpolateRoute(this.interfacciaOrario, percorsoCorsaCompleto, false);

                            this.interfacciaOrario.getTreni().setPercorso(idTreno, percorsoCorsaCompleto);
                            this.interfacciaOrario.getTreni().setCategoria(idTreno, this.categoria.getID());
                            // For example, the second run of name 1A23 becomes train 1A23-2.
                            this.interfacciaOrario.getTreni().setNumero(idTreno, nomeCorsa+"-"+pk);

                            
                            Set<Integer> ghdc = mapTrenoGiornate.get(numeroInteroTreno);
                            // One flag per scenario day; day offsets outside 0 to durata-1 are
                            // ignored.
                            boolean[] periodico =  new boolean[this.trenoBase.scenario.durata];
                            for(int d = 0;d<this.trenoBase.scenario.durata;d++){
                                if(ghdc.contains(d)){
                                    periodico[d] = true;
                                }else{
                                    periodico[d] = false;
                                }
                            }
                            DatiPeriodicitaTreno dpt = new DatiPeriodicitaTreno(
                                    idTreno, 1, periodico);
                            this.interfacciaOrario.getTreni().setPeriodicita(idTreno, new LinkedList<DatiPeriodicitaTreno>(Arrays.asList(dpt)));
                            
                            this.interfacciaOrario.getTransazione().endGroup();
                        }
                    } catch (TrenoException | com.cymelia.data.model.ErroreFamigliaNonValida ex) {
                        continue;
                    } catch (InvalidTrainNumberException ex) {
                        log.logMessage("Invalid train number for train "+nomeCorsa+"-"+pk);
                        continue;
                    } catch (OrarioException | com.cymelia.modello.editor.ErroreOperazione ex) {
                        // Each such failure shows its own error dialog as well as a log message.
                        Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        log.logMessage(ex.getMessage());
                        continue;
                    }
                }
            }
        }
            
    }
    
    /**
     * Merges identical runs of one name: two runs match when they have the same stop count and, at
     * each progressive, the same location, arrival and departure, nulls included. For example,
     * runs 3 and 5 with days {0} and {7} leave only run 5 with days {0,7}.
     */
    private void cancellaDuplicati(String nomeCorsa){
        LinkedList<Integer> corseTreno = this.treniChiusi.get(nomeCorsa);
        // Fewer than two runs leaves nothing to compare.
        if(corseTreno == null) return;
        if(corseTreno.size() < 2) return;
        HashMap<Integer,Integer> ribadisco = new HashMap<Integer,Integer>();
        for(int corsa1:corseTreno){
            for(int corsa2:corseTreno){
                // Pairs involving a run already marked as duplicate are skipped, so after 3→5 the
                // reverse pair 5→3 cannot also be marked and remove both runs.
                if(corsa1 == corsa2 || ribadisco.containsKey(corsa1) || ribadisco.containsKey(corsa2)) continue;
                Map<Integer,DatiPercorsoLocalita> percorsoC1 = this.mapPercorsiTreni.get(corsa1);
                Map<Integer,DatiPercorsoLocalita> percorsoC2 = this.mapPercorsiTreni.get(corsa2);
                // Maps of different sizes cannot match.
                if(percorsoC1 == null || percorsoC2 == null || percorsoC1.size() != percorsoC2.size()) continue;
                LinkedList<Integer> progressiveC1 = new LinkedList<Integer>(percorsoC1.keySet());
                Collections.sort(progressiveC1);
                Iterator<Integer> itPro = progressiveC1.iterator();
                // Setting itPro to null records a mismatch and ends the comparison loop.
                while(itPro != null && itPro.hasNext()){
                    int pro = itPro.next();
                    DatiPercorsoLocalita dpl1 = percorsoC1.get(pro);
                    DatiPercorsoLocalita dpl2 = percorsoC2.get(pro);
                    if(dpl1 == null || dpl2 == null){ 
                        itPro = null;
                        continue;
                    }
                    if(dpl1.idLocalita != dpl2.idLocalita){
                        itPro = null;
                        continue;
                    }
                    if((dpl1.oraArrivo == null && dpl2.oraArrivo != null) || (dpl1.oraArrivo != null && dpl2.oraArrivo == null)){
                        itPro = null;
                        continue;
                    }
                    if(dpl1.oraArrivo != null && dpl2.oraArrivo != null && dpl1.oraArrivo.intValue() != dpl2.oraArrivo.intValue()){
                        itPro = null;
                        continue;
                    }
                    
                    if((dpl1.oraPartenza == null && dpl2.oraPartenza != null) || (dpl1.oraPartenza != null && dpl2.oraPartenza == null)){
                        itPro = null;
                        continue;
                    }
                    if(dpl1.oraPartenza != null && dpl2.oraPartenza != null && dpl1.oraPartenza.intValue() != dpl2.oraPartenza.intValue()){
                        itPro = null;
                        continue;
                    }
                    
                    
                }
                // itPro is still non-null only when every progressive matched; corsa1 is then
                // marked as a duplicate of corsa2.
                if(itPro != null){
                    ribadisco.put(corsa1, corsa2);
                }
            }
        }
        for(int duplicato:ribadisco.keySet()){
            // Boxing forces remove(Object), which removes the value rather than the element at
            // that index.
            corseTreno.remove(new Integer(duplicato));
            this.mapPercorsiTreni.remove(duplicato);
            HashSet<Integer> giornateDuplicato = this.mapTrenoGiornate.remove(duplicato);
            int mantieni = ribadisco.get(duplicato);
            HashSet<Integer> giornateDaTenere = this.mapTrenoGiornate.get(mantieni);
            // The duplicate's days are added to the kept run, so that run now operates on both
            // sets of days.
            giornateDaTenere.addAll(giornateDuplicato);
        }
        
        
    }

}
