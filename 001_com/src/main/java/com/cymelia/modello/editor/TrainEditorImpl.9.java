package com.cymelia.modello.editor;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.TimetableEditor;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class TrainEditorImpl implements EditorTreni {
    private final TimetableEditor scenario;
    private final static Color defaultColor = Color.BLACK;
    @Override
    public Integer getProgressivaMassima(TrenoRiferimento treno) {
        // Single trains have no family bounds, so null is returned instead of a passage.
        if(treno.isTrenoSingolo())
            return null;
        else {
            // Only family trains reach here, so the stored train data is cast to the family form.
            DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
            return dtf.daPassaggioFamiglia;
        }
    }

    @Override
    public void impostaVelocita(TrenoRiferimento treno, int progressiva)
            throws ErroreFamigliaNonValida, ErroreParametro {
        // An unknown train, a single train or no unsaved data makes the call a silent no-op.
        if(treno == null || treno.isTrenoSingolo() || !scenario.hasUnsavedData())
            return;
        // Passages start at 1, so zero or negative values are ignored.
        if(progressiva <= 0)
            return;
        DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
        // Nothing to change when the start passage is already the requested one.
        if(dtf.daPassaggioFamiglia == progressiva)
            return;
        //La progressiva deve avere senso rispetto al percorso del treno
        LinkedList<DatiFamigliaPercorsoLocalita> listaPercorso =
                scenario.familyRoutes.get(treno.getIDFamiglia());
        // The start must be a passage strictly inside the family route. With a route of 6 entries,
        // 1 to 5 are accepted.
        if(progressiva >= listaPercorso.size())
            return;
        //Aggiornamento periodicità
        scenario.periodicityEditor.invalidateFamily(treno.getIDFamiglia());
        // The range between old and new start spans every passage whose periodicity changes.
        // Moving the start from 3 to 7 invalidates the locations at passages 3 to 7.
        int min = Math.min(progressiva, dtf.daPassaggioFamiglia),
                max = Math.max(progressiva, dtf.daPassaggioFamiglia);
        for(DatiFamigliaPercorsoLocalita ldpl : listaPercorso)
            if(ldpl.passaggio >= min && ldpl.passaggio <= max)
                scenario.periodicityEditor.invalidateLocation(ldpl.idLocalita);
        //Blocco mutui esclusione
        boolean locked = scenario.lockManager.isActive();
        // The lock session is opened only when none is active, so a call made inside an outer
        // session joins it. The matching commit is guarded the same way.
        if(!locked)
            scenario.lockManager.begin();
        // The family is registered in the session before any of its data is touched.
        scenario.lockManager.addFamily(treno.getIDFamiglia().intValue());
        //Trovo i treni corrispondenti
        HashSet<Integer> set1, corrispondentiCorrenti = scenario.correspondingIds.get(treno);
        if(corrispondentiCorrenti == null)
            set1 = null;
        else
            set1 = new HashSet<>(corrispondentiCorrenti);
        //Controllo se la corrispondenza esiste ancora dopo l'operazione
        if(set1 != null)
            for(int idCorr : set1) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.daPassaggioFamiglia)) {
                        scenario.lockManager.rollback();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInPartenza)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.daPassaggioFamiglia)) {
                        scenario.lockManager.rollback();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }


            }

        //Aggiorno il passaggio iniziale della famiglia
        int oldDaF = dtf.daPassaggioFamiglia;
        // The end is raised to the new start when needed, so start never exceeds end. With start
        // 2, end 3 and a new value of 5, both become 5.
        dtf.daPassaggioFamiglia = progressiva;
        if(dtf.daPassaggioFamiglia > dtf.aPassaggioFamiglia)
            dtf.aPassaggioFamiglia = dtf.daPassaggioFamiglia;
        //Gestisco le corrispondenze
        //DEVO USARE UNA HASHSET PER EVITARE CONCURRENTNODIFICATION EXCEPTION
        if(set1 != null)
            for(int idCorr : new HashSet<>(set1)) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                //Aggiusto i passaggi
                TrenoPassaggioCorrispondenza tpc;
                // Replacement entries are collected here and added only after the iterator is
                // done, because adding while iterating would throw
                // ConcurrentModificationException.
                HashSet<TrenoPassaggioCorrispondenza> setTemp = new HashSet<>();
                Iterator<TrenoPassaggioCorrispondenza>
                        it = dtc.idTreniInArrivo.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), oldDaF, dtf.aPassaggioFamiglia);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        // A non-positive result means the correspondence no longer falls on a
                        // running passage of the new range.
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            // The old entry is removed through the iterator. The passage is part
                            // of the entry, so it is replaced rather than edited in place.
                            it.remove();
                            //la devo inserire dopo (concurrentModificationException)
                            setTemp.add(newTPC);
                            //Segno la corrispondenza come modificata
                            scenario.deletedStationIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.lockManager.rollback();
                            // By this point the start passage and any earlier correspondences have
                            // already been changed.
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                // The adjusted entries go back into the set only after iteration has finished.
                dtc.idTreniInArrivo.addAll(setTemp);
                setTemp.clear();
                it = dtc.idTreniInPartenza.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), oldDaF, dtf.aPassaggioFamiglia);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            it.remove();
                            //la devo inserire dopo (concurrentModificationException)
                            setTemp.add(newTPC);
                            //Segno la corrispondenza come modificata
                            scenario.deletedStationIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.lockManager.rollback();
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                dtc.idTreniInPartenza.addAll(setTemp);
            }

        //Gestione binari di instradamento
        if(scenario.placementRoutes != null &&
                scenario.placementRoutes.containsKey(treno)) {
            Map<Integer, ?> instradamenti = scenario.placementRoutes.get(treno);
            // The keys are copied so entries can be removed from the map during the loop. Routing
            // entries before the new start are dropped.
            for(Integer i : new HashSet<>(instradamenti.keySet()))
                if(i < progressiva)
                    instradamenti.remove(i);
        }

        //Invalido la cache della famiglia e del treno
        scenario.trainCache.invalidate(null, treno.getIDFamiglia());
        // The family is marked as edited.
        scenario.editedServiceIds.add(treno.getIDFamiglia());
        scenario.trainCache.invalidate(treno, null);

        if(!locked)
            scenario.lockManager.commit();
    }


    @Override
    public Integer getIndiceInizio(TrenoRiferimento treno) {
        // Single trains have no family bounds, so null is returned.
        if(treno.isTrenoSingolo())
            return null;
        else {
            DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
            // This returns the end passage of the family range.
            return dtf.aPassaggioFamiglia;
        }
    }

    @Override
    public void impostaRitardo(TrenoRiferimento treno, int progressiva)
            throws ErroreFamigliaNonValida, ErroreParametro {
        // The same silent no-op rules apply as for the start passage.
        if(treno == null || treno.isTrenoSingolo() || !scenario.hasUnsavedData())
            return;
        if(progressiva <= 0)
            return;
        DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) scenario.trains.get(treno);
        // Nothing to change when the end passage is already the requested one.
        if(dtf.aPassaggioFamiglia == progressiva)
            return;
        //La progressiva deve avere senso rispetto al percorso del treno
        LinkedList<DatiFamigliaPercorsoLocalita> listaPercorso =
                scenario.familyRoutes.get(treno.getIDFamiglia());
        // The end may equal the route size, unlike the start, and must stay strictly above the
        // start. With start 2 and a route of 6, values 3 to 6 are accepted.
        if(progressiva > listaPercorso.size() ||
                dtf.daPassaggioFamiglia >= progressiva)
            return;
        //Aggiornamento periodicità
        scenario.periodicityEditor.invalidateFamily(treno.getIDFamiglia());
        // The range between old and new end spans the passages whose periodicity changes. Moving
        // the end from 8 to 5 invalidates passages 5 to 8.
        int min = Math.min(progressiva, dtf.aPassaggioFamiglia),
                max = Math.max(progressiva, dtf.aPassaggioFamiglia);
        for(DatiFamigliaPercorsoLocalita ldpl : listaPercorso)
            if(ldpl.passaggio >= min && ldpl.passaggio <= max)
                scenario.periodicityEditor.invalidateLocation(ldpl.idLocalita);
        //Blocco mutui esclusione
        boolean locked = scenario.lockManager.isActive();
        // The lock session is begun only if none is already active.
        if(!locked)
            scenario.lockManager.begin();
        scenario.lockManager.addFamily(treno.getIDFamiglia().intValue());
        //Trovo i treni corrispondenti
        HashSet<Integer> set1, corrispondentiCorrenti = scenario.correspondingIds.get(treno);
        if(corrispondentiCorrenti == null)
            set1 = null;
        else
            set1 = new HashSet<>(corrispondentiCorrenti);
        //Controllo se la corrispondenza esiste ancora dopo l'operazione
        if(set1 != null)
            for(int idCorr : set1) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInArrivo)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.aPassaggioFamiglia)) {
                        scenario.lockManager.rollback();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }
                for(TrenoPassaggioCorrispondenza tpc : dtc.idTreniInPartenza)
                    if(tpc.getIDTreno().equals(treno) &&
                            tpc.getPassaggio() == convertPassageInverse(treno, dtf.aPassaggioFamiglia)) {
                        scenario.lockManager.rollback();
                        throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                    }
            }

        //Aggiorno il passaggio finale della famiglia
        int oldAF = dtf.aPassaggioFamiglia;
        // No adjustment of the start is needed, because the new end was already checked to be
        // above it.
        dtf.aPassaggioFamiglia = progressiva;
        //Gestisco le corrispondenze
        if(set1 != null)
            for(int idCorr : new HashSet<>(set1)) {
                DatiTrenoCorrispondente dtc = scenario.correspondingTrains.get(idCorr);
                //Aggiusto i passaggi
                TrenoPassaggioCorrispondenza tpc;
                HashSet<TrenoPassaggioCorrispondenza> setTemp = new HashSet<>();
                Iterator<TrenoPassaggioCorrispondenza>
                        it = dtc.idTreniInArrivo.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), dtf.daPassaggioFamiglia, oldAF);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        // A non-positive result means the correspondence is no longer on a running
                        // passage.
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            // The new entry is held back until the iteration ends, so the set
                            // being iterated is not modified directly.
                            setTemp.add(newTPC);
                            it.remove();
                            //Segno la corrispondenza come modificata
                            scenario.deletedStationIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.lockManager.rollback();
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                // The adjusted entries are merged back after the iterator has finished.
                dtc.idTreniInArrivo.addAll(setTemp);
                setTemp.clear();
                it = dtc.idTreniInPartenza.iterator();
                while(it.hasNext()) {
                    tpc = it.next();
                    if(tpc.getIDTreno().equals(treno)) {
                        //Aggiusto il vecchio passaggio
                        int newP = computePassage(treno, tpc.getPassaggio(), dtf.daPassaggioFamiglia, oldAF);
                        //Controllo che la nuova corrispondenza abbia ancora senso in base a periodicità
                        newP = countPassages(treno,
                                newP, dtf.daPassaggioFamiglia, dtf.aPassaggioFamiglia);
                        if(newP > 0) {
                            //La corrispondenza è valida, aggiusto il passaggio
                            TrenoPassaggioCorrispondenza newTPC = new TrenoPassaggioCorrispondenza(
                                    tpc.getIDTreno(), newP,
                                    tpc.getInArrivo(),
                                    tpc.corrispondenzaPasseggeri, tpc.offsetGiornata
                            );
                            setTemp.add(newTPC);
                            it.remove();
                            //Segno la corrispondenza come modificata
                            scenario.deletedStationIds.add(dtc.getIDCorrispondenza());
                        } else {
                            //La corrispondenza non è più valida
                            scenario.lockManager.rollback();
                            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
                        }
                    }
                }
                dtc.idTreniInPartenza.addAll(setTemp);
            }

        //Gestione binari di instradamento
        if(scenario.placementRoutes != null &&
                scenario.placementRoutes.containsKey(treno)) {
            Map<Integer, ?> instradamenti = scenario.placementRoutes.get(treno);
            // The keys are copied before removal. Routing entries beyond the new end are dropped.
            for(Integer i : new HashSet<>(instradamenti.keySet()))
                if(i > progressiva)
                    instradamenti.remove(i);
        }

        //Invalido la cache del treno
        scenario.editedServiceIds.add(treno.getIDFamiglia());
        scenario.trainCache.invalidate(treno, null);

        if(!locked)
            scenario.lockManager.commit();
    }

}
