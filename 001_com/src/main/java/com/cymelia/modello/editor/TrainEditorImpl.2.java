package com.cymelia.modello.editor;

import com.cymelia.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class TrainEditorImpl implements EditorTreni {

    private final TimetableEditor scenario;
    private final static Color defaultColor = Color.BLACK;

    @Override
    public void impostaTempoTransito(TrenoRiferimento idTreno, Double valore, int passaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.hasUnsavedData()) {
            return;
        }
        scenario.periodicityEditor.verificaModificabile(idTreno);

        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
        if (idTreno.isTrenoSingolo() && percorso == null) {
            throw new IllegalArgumentException("null train path for single train");
        }
        // An empty path is accepted only for passaggio 1. Otherwise passaggio must lie between 1
        // and one less than the last stop's passaggio. For example, a last passaggio of 5 allows
        // values 1 to 4.
        if (!percorso.isEmpty() || passaggio != 1) {
            if (percorso.isEmpty()) {
                return;
            }
            if (passaggio >= percorso.getLast().passaggio || passaggio <= 0) {
                return;
            }
        }
        // Only a call that takes the global lock itself releases it at the end. A call nested
        // inside an already locked operation leaves the lock held for its caller.
        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }
        // Single trains lock their own entry. Families lock the whole family, so every member sees
        // the change at once.
        if (idTreno.isTrenoSingolo()) {
            scenario.lockManager.lockTrain(idTreno);
        } else {
            scenario.lockManager.lockFamily(idTreno.getIDFamiglia());
        }
        scenario.trains.get(idTreno).setLunghezzaTotaleTreno(valore, passaggio);

        // Changes to a single train are tracked by train, and changes to a family by family id.
        if (idTreno.isTrenoSingolo()) {
            scenario.editedTrains.add(idTreno);
        } else {
            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.lockManager.unlock();
        }
    }

    @Override
    public void impostaTempoSosta(TrenoRiferimento idTreno, Double valore, int passaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.hasUnsavedData()) {
            return;
        }
        scenario.periodicityEditor.verificaModificabile(idTreno);

        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
        if (idTreno.isTrenoSingolo() && percorso == null) {
            throw new IllegalArgumentException("null train path for single train");
        }
        // Same passaggio bounds as in impostaTempoTransito: 1 up to one less than the last stop's
        // passaggio, with an empty path accepted only for passaggio 1.
        if ((!percorso.isEmpty() || passaggio != 1)) {
            if (percorso.isEmpty()) {
                return;
            }
            if (passaggio >= percorso.getLast().passaggio || passaggio <= 0) {
                return;
            }
        }
        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }
        if (idTreno.isTrenoSingolo()) {
            scenario.lockManager.lockTrain(idTreno);
        } else {
            scenario.lockManager.lockFamily(idTreno.getIDFamiglia());
        }
        scenario.trains.get(idTreno).setPesoTotaleTreno(valore, passaggio);

        if (idTreno.isTrenoSingolo()) {
            scenario.editedTrains.add(idTreno);
        } else {
            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.lockManager.unlock();
        }
    }

    @Override
    public void impostaTempoRitardo(TrenoRiferimento idTreno, Double valore, int passaggio) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.hasUnsavedData()) {
            return;
        }
        scenario.periodicityEditor.verificaModificabile(idTreno);

        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(idTreno).getPercorsoTreno();
        if (idTreno.isTrenoSingolo() && percorso == null) {
            throw new IllegalArgumentException("null train path for single train");
        }
        // Same passaggio bounds as in impostaTempoTransito: 1 up to one less than the last stop's
        // passaggio, with an empty path accepted only for passaggio 1.
        if (!percorso.isEmpty() || passaggio != 1) {
            if (percorso.isEmpty()) {
                return;
            }
            if (passaggio >= percorso.getLast().passaggio || passaggio <= 0) {
                return;
            }
        }
        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }
        if (idTreno.isTrenoSingolo()) {
            scenario.lockManager.lockTrain(idTreno);
        } else {
            scenario.lockManager.lockFamily(idTreno.getIDFamiglia());
        }
        scenario.trains.get(idTreno).setVelocitaMassimaTreno(valore, passaggio);
        if (idTreno.isTrenoSingolo()) {
            scenario.editedTrains.add(idTreno);
        } else {
            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.lockManager.unlock();
        }
    }

    @Override
    public void sbloccaTreno(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
        if (idTreno == null || !scenario.hasUnsavedData()) {
            return;
        }
        scenario.periodicityEditor.verificaModificabile(idTreno);

        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }

        // Compacting the composition and resetting the calculation happen while the train or
        // family lock is held.
        if (idTreno.isTrenoSingolo()) {
            scenario.lockManager.lockTrain(idTreno);
            DatiTrenoSingolo trenoSingolo = (DatiTrenoSingolo) scenario.trains.get(idTreno);
            trenoSingolo.compattaComposizioneTreno();

            resetCalcoloRTC(idTreno);

            scenario.editedTrains.add(idTreno);
        } else {
            scenario.lockManager.lockFamily(idTreno.getIDFamiglia());
            DatiTrenoFamiglia trenoFamiglia = (DatiTrenoFamiglia) scenario.trains.get(idTreno);
            trenoFamiglia.compattaComposizioneTreno();

            resetCalcoloRTC(idTreno);

            scenario.editedServiceIds.add(idTreno.getIDFamiglia());
        }
        if (!isLocked) {
            scenario.lockManager.unlock();
        }
    }

    @Override
    public void impostaPeriodicita(TrenoRiferimento idTreno, List<DatiPeriodicitaTreno> periodicita) {
        if (!scenario.hasUnsavedData()) {
            return;
        }
        if (idTreno == null || !scenario.hasUnsavedData()) {
            return;
        }
        if (idTreno.isTrenoSingolo()) {
            LinkedList<DatiPercorsoLocalita> percorso = (LinkedList<DatiPercorsoLocalita>) getPercorsoTreno2(idTreno);
            if (percorso == null || percorso.isEmpty()) {
                return;
            }
            scenario.periodicityEditor.registraModificaTreno(idTreno);

            // Periodicity entries must start before the last stop, so this passaggio is the upper
            // bound for daPassaggio.
            int maxPassaggio = percorso.getLast().passaggio;
            int prevPassaggio = 0;

            boolean equals = true;
            LinkedList<DatiPeriodicitaTreno> oldPeriodicities = scenario.trainPeriodicities.get(idTreno);
            // The new list counts as unchanged only if it matches the stored one entry by entry,
            // in the same order, on start passaggio, service id and occurrences. An unchanged list
            // returns early, so nothing is marked edited.
            if (oldPeriodicities != null && periodicita.size() == oldPeriodicities.size()) {
                for (int i = 0; i < periodicita.size(); i++) {
                    DatiPeriodicitaTreno newP = periodicita.get(i);
                    DatiPeriodicitaTreno oldP = oldPeriodicities.get(i);

                    if (newP.daPassaggio == oldP.daPassaggio && Objects.equals(newP.idServizio, oldP.idServizio)) {
                        if (Arrays.equals(newP.occorrenze, oldP.occorrenze)) {
                            continue;
                        }
                    }
                    equals = false;
                }
            } else {
                equals = false;
            }
            if (equals) {
                return;
            }
            {   // validazione
                // This pass edits the caller's list in place. Entries at or past the last
                // passaggio are dropped, and so are entries that do not increase. With a last
                // passaggio of 5, starts 1, 3, 3, 2, 6 leave 1 and 3.
                Iterator<DatiPeriodicitaTreno> iter = periodicita.iterator();
                while (iter.hasNext()) {
                    DatiPeriodicitaTreno dpt = iter.next();
                    dpt.idTreno = idTreno;
                    // An entry bound to a service keeps no occurrence array of its own.
                    if (dpt.idServizio != null) {
                        dpt.occorrenze = null;
                    }
                    if (dpt.daPassaggio >= maxPassaggio) {
                        iter.remove();
                    } else {
                        if (dpt.daPassaggio <= prevPassaggio) {
                            iter.remove();
                        } else {
                            prevPassaggio = dpt.daPassaggio;
                        }
                    }
                }
            }   // fine validazione - la lista di sopra sarà in ordine crescente

            for (DatiPeriodicitaTreno dp : periodicita) {
                dp.idTreno = idTreno;
            }
            boolean isLocked = scenario.lockManager.isLocked();
            if (!isLocked) {
                scenario.lockManager.lock();
            }
            scenario.lockManager.lockTrain(idTreno);

            // A copy is stored, so later changes to the caller's list do not reach the scenario.
            scenario.trainPeriodicities.put(idTreno, new LinkedList<>(periodicita));
            // The cached timetable of this train is stale once its periodicity changes.
            scenario.trainCache.invalidateTrain(idTreno, null);

            scenario.editedTrains.add(idTreno);
            if (!isLocked) {
                scenario.lockManager.unlock();
            }
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public void resetTreno(TrenoRiferimento idTreno) {
        if (!scenario.hasUnsavedData()) {
            return;
        }
        if (idTreno == null || !scenario.hasUnsavedData()) {
            return;
        }
        if (idTreno.isTrenoSingolo()) {
            LinkedList<DatiPercorsoLocalita> percorso = (LinkedList<DatiPercorsoLocalita>) getPercorsoTreno2(idTreno);
            if (percorso == null) {
                return;
            }
            // A path with at most one stop keeps its periodicity unchanged.
            if (percorso.size() > 1) {
                scenario.periodicityEditor.registraModificaTreno(idTreno);

                LinkedList<DatiPeriodicitaTreno> periodicita = new LinkedList<>();
                // The single default entry runs from passaggio 1 on every day of the project
                // calendar. A calendar of 7 days gives seven true flags.
                boolean[] occorrenze = new boolean[scenario.progetto.calendario.durata];
                for (int i = 0; i < occorrenze.length; i++) {
                    occorrenze[i] = true;
                }
                periodicita.add(new DatiPeriodicitaTreno(idTreno, 1, occorrenze));

                boolean isLocked = scenario.lockManager.isLocked();
                if (!isLocked) {
                    scenario.lockManager.lock();
                }
                scenario.lockManager.lockTrain(idTreno);

                scenario.trainPeriodicities.put(idTreno, periodicita);
                scenario.trainCache.invalidateTrain(idTreno, null);

                scenario.editedTrains.add(idTreno);
                if (!isLocked) {
                    scenario.lockManager.unlock();
                }
            }
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public void eliminaTreno(TrenoRiferimento idTreno) {
        if (!scenario.hasUnsavedData()) {
            return;
        }
        Set<TrenoRiferimento> set = new HashSet<>();
        set.add(idTreno);
        eliminaTreni(set);
    }

    @Override
    public void eliminaTreni(Set<TrenoRiferimento> selected) {
        if (selected == null
                || !scenario.hasUnsavedData()) {
            return;
        }

        TrenoRiferimento idTreno;

        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }

        for (Iterator iter = selected.iterator(); iter.hasNext();) {
            idTreno = (TrenoRiferimento) iter.next();
            // si ignorano i treni non presenti
            if (!scenario.trains.containsKey(idTreno)) {
                continue;
            }
            scenario.periodicityEditor.registraModificaTreno(idTreno);

            // si annullano gli editing precedenti (se il treno non è nuovo)
            if (idTreno.isTrenoSingolo()) {
                scenario.lockManager.lockTrain(idTreno);
                scenario.editedTrains.remove(idTreno);
                scenario.selectedTrains.remove(idTreno);
                // Trains that were never saved need no deletion record. Existing ones are recorded
                // so the removal is persisted.
                if (!idTreno.isNuovo()) {
                    scenario.changedTrains.add(idTreno);
                }
                scenario.trains.remove(idTreno);
                scenario.trainPeriodicities.remove(idTreno);
                // devo sistemare le eventuali corrispondenze di treni, che finirebbero in aria
                List<DatiTrenoCorrispondente> corrispondenze;
                // Connections that pointed at the removed train are rebound so that none keeps a
                // dangling reference.
                corrispondenze = scenario.collectionEditor.getCorrispondenze(idTreno);
                DatiTrenoCorrispondente corrispondenza;
                for (int i = 0; i < corrispondenze.size(); i++) {
                    corrispondenza = corrispondenze.get(i);
                    scenario.collectionEditor.rebindCorrispondenza(corrispondenza.getIDCorrispondenza(), idTreno);
                }

            }
        }
        try {
            // The cache is rebuilt once, after all removals, rather than once per train.
            scenario.trainCache.rebuildTrains(null, null);
        } catch (ErroreTrenoNonValido exc) {
            // A rebuild failure at this point ends the whole process.
            System.out.println("Errore irreversibile: treno/famiglia con nome duplicato durante una cancellazione");
            System.exit(0);
        }
        scenario.trainCache.refreshTrain(null, null);

        if (!isLocked) {
            scenario.lockManager.unlock();
        }
    }

    @Override
    public TrenoRiferimento creaTrenoFamiglia(TrenoRiferimento idTreno, String numero, int scostamento) throws ErroreFamigliaNonValida, ErroreParametro, ErroreGenerico, ErroreOperazione {
        if (idTreno == null || !scenario.hasUnsavedData()) {
            return null;
        }
        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }
        // The new train is created and its number checked while the lock is held. If the check
        // fails, every lock is released before the error propagates.
        TrenoRiferimento nuovoTreno = this.creaTreno();
        try {
            this.verificaNumeroTreno(nuovoTreno, numero);
        } catch (ErroreGenerico e) {
            scenario.lockManager.unlockAll();
            throw e;
        }

        // The new train copies the attributes of the source train one by one, through the same
        // setters and getters used elsewhere.
        impostaAttivo(nuovoTreno, isActive(idTreno));
        impostaOrdine(nuovoTreno, getCategoriaTreno(idTreno));
        impostaGestore(nuovoTreno, getDurataTreno(idTreno));
        impostaNumeroTreno(nuovoTreno, getNoteTreno(idTreno));
        impostaPeso(nuovoTreno, getCollezioneTreno(idTreno));

        impostaColore(nuovoTreno, getColore2(idTreno, false));

        // The compositions and periodicity are read before the new path is set. They are applied
        // only afterwards, because impostaPeriodicita ignores a train whose path is empty.
        List<IDatiCambioComposizioneTreno> listaComposizioni = getComposizioni(idTreno, true);

        // periodicità del treno di origine
        List<DatiPeriodicitaTreno> listaPeriodicita = getPeriodicita(idTreno);

        // duplicazione del percorso, scalando i campi orari per stessa quantità `scostamento`
        LinkedList<DatiPercorsoLocalita> vecchioPercorso = (LinkedList<DatiPercorsoLocalita>) getPercorsoTreno2(idTreno);
        LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
        // Every stop is a new object, so editing the copy never touches the source path. Times
        // that are null stay null. A departure of 3600 with scostamento 600 becomes 4200.
        for (DatiPercorsoLocalita vecchioDato : vecchioPercorso) {
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();

            dato.idLocalita = vecchioDato.idLocalita;
            dato.passaggio = vecchioDato.passaggio;
            dato.tipoPassaggio = vecchioDato.tipoPassaggio;
            if (vecchioDato.idBinarioPiazzamento != null) {
                dato.idBinarioPiazzamento = vecchioDato.idBinarioPiazzamento;
            }

            dato.oraArrivo = vecchioDato.oraArrivo == null ? null : (vecchioDato.oraArrivo + scostamento);
            dato.oraPartenza = vecchioDato.oraPartenza == null ? null : (vecchioDato.oraPartenza + scostamento);
            dato.tempoDiSostaMinimo = vecchioDato.tempoDiSostaMinimo;
            dato.tempoDiSostaAddizionale = vecchioDato.tempoDiSostaAddizionale;
            dato.tempoDiSostaSupplementare = vecchioDato.tempoDiSostaSupplementare;

            dato.arrivoPubblicato = vecchioDato.arrivoPubblicato == null ? null : (vecchioDato.arrivoPubblicato + scostamento);
            dato.partenzaPubblicata = vecchioDato.partenzaPubblicata == null ? null : (vecchioDato.partenzaPubblicata + scostamento);
            dato.orarioInterpolato = vecchioDato.orarioInterpolato;

            // The arc data is copied into a new object for the same reason.
            if (vecchioDato.datiPercorsoArco != null) {
                dato.datiPercorsoArco = new DatiPercorsoArco();
                dato.datiPercorsoArco.idArco = vecchioDato.datiPercorsoArco.idArco;
                dato.datiPercorsoArco.passaggio = vecchioDato.datiPercorsoArco.passaggio;
                dato.datiPercorsoArco.tempoPercorrenzaMinimo = vecchioDato.datiPercorsoArco.tempoPercorrenzaMinimo;
                dato.datiPercorsoArco.tempoPercorrenzaAddizionale = vecchioDato.datiPercorsoArco.tempoPercorrenzaAddizionale;
                dato.datiPercorsoArco.tempoPercorrenzaSupplementare = vecchioDato.datiPercorsoArco.tempoPercorrenzaSupplementare;
                dato.datiPercorsoArco.tempoPercorrenzaUlteriore = vecchioDato.datiPercorsoArco.tempoPercorrenzaUlteriore;
                dato.datiPercorsoArco.setVelocitaImpostazione(vecchioDato.datiPercorsoArco.getVelocitaImpostazione());
                dato.datiPercorsoArco.setVelocitaMassima(vecchioDato.datiPercorsoArco.getVelocitaMassima());
                dato.datiPercorsoArco.setServiceCode(vecchioDato.datiPercorsoArco.getServiceCode());
            }
            percorso.add(dato);
        }
        impostaPercorso(nuovoTreno, percorso);

        for (IDatiCambioComposizioneTreno dato : listaComposizioni) {
            impostaComposizioneCompleta(nuovoTreno, dato.getComposizione(), dato.getDaPassaggio(), dato.getRango(), dato.getPesoTrailer(),
                    dato.getLunghezzaTrailer(), dato.getPesoTotale(), dato.getLunghezzaTotale(), dato.getVelocitaMassima());
        }
        // impostaPeriodicita filters the list against the new path, which has the same passaggi as
        // the source.
        impostaPeriodicita(nuovoTreno, listaPeriodicita);

        if (!isLocked) {
            scenario.lockManager.unlock();
        }

        return nuovoTreno;
    }

    /**
     * Prolunga il percorso del treno singolo aggiungendo un passaggio in coda
     * (o la prima località, se il percorso è vuoto).
     *
     * @param idTreno identificativo del treno da prolungare
     */
    @Override
    public void attivaTreno(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
        // Only single trains can be extended. A null id here fails with a NullPointerException
        // instead of returning.
        if (!idTreno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        if (scenario.localities.isEmpty()) {
            return;
        }
        scenario.periodicityEditor.verificaModificabile(idTreno);

        /*        Lock*/
        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(idTreno);

        LinkedList<DatiPercorsoLocalita> percorsoTreno;

        percorsoTreno = scenario.trains.get(idTreno).getPercorsoTreno();
        // An empty path starts at the first locality the scenario iterates, departing at time 0.
        if (percorsoTreno.isEmpty()) {
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();
            dato.idTreno = idTreno;
            dato.oraPartenza = 0;
            dato.tipoPassaggio = TipoPassaggio.PARTENZA;
            // si parte dalla prima località disponibile
            dato.idLocalita = scenario.localities.values().iterator().next().idLocalita;
            scenario.periodicityEditor.registraLocalita(dato.idLocalita);
            percorsoTreno.add(dato);
        } else {
            DatiPercorsoLocalita datoPenultimo = null;

            // il penultimo dato serve per non tornare indietro
            if (percorsoTreno.size() > 1) {
                // The stop before the last is used to avoid turning straight back the way the
                // train came.
                datoPenultimo = percorsoTreno.get(percorsoTreno.size() - 2);
            }

            // percorso in avanti (dalla fine del percorso del treno in essere)
            DatiPercorsoLocalita datoUltimo = percorsoTreno.getLast();

            DatiPercorsoLocalita nuovoDato = new DatiPercorsoLocalita();
            nuovoDato.idTreno = idTreno;

            // si cerca in avanti un arco della stessa linea dell'arco precedente
            if (datoPenultimo != null) {
                // This reads the arc leaving the stop before the last, so that stop is expected to
                // carry arc data.
                int idArco = datoPenultimo.datiPercorsoArco.idArco;
                Integer idPercorsoLargo = scenario.arcs.get(idArco).idLinea;

                // The first choice is an arc of the same line that leaves the last stop and does
                // not lead back to the stop before it.
                if (idPercorsoLargo != null) {
                    for (DatiArco datiArco : scenario.arcs.values()) {
                        if (datiArco.idLocalitaProvenienza != datoUltimo.idLocalita) {
                            continue;
                        }
                        if (!idPercorsoLargo.equals(datiArco.idLinea)) {
                            continue;
                        }
                        if (datoPenultimo.idLocalita != datiArco.idLocalitaDestinazione) {
                            nuovoDato.idLocalita = datiArco.idLocalitaDestinazione;
                            datoUltimo.datiPercorsoArco = new DatiPercorsoArco();
                            datoUltimo.datiPercorsoArco.idArco = datiArco.idArco;
                            break;
                        }
                    }
                }
            }

            // With no same-line arc, any arc leaving the last stop that does not lead back is
            // taken. An arc that does lead back is kept as the last resort.
            if (datoUltimo.datiPercorsoArco == null) {
                Integer idArco = null;

                // individuato un qualsiasi percorso successivo alla località di fine
                for (DatiArco datiArco : scenario.arcs.values()) {
                    if (datiArco.idLocalitaProvenienza != datoUltimo.idLocalita) {
                        continue;
                    }
                    if (datoPenultimo == null || (datiArco.idLocalitaDestinazione != datoPenultimo.idLocalita)) {
                        nuovoDato.idLocalita = datiArco.idLocalitaDestinazione;
                        datoUltimo.datiPercorsoArco = new DatiPercorsoArco();
                        datoUltimo.datiPercorsoArco.idArco = datiArco.idArco;
                        break;
                    } else {
                        idArco = datiArco.idArco;
                    }
                }

                // Only when no other arc exists does the train turn back toward the stop before
                // the last.
                if (idArco != null) {
                    if (datoUltimo.datiPercorsoArco == null) {  // in mancanza d'altro si torna verso il penultimo
                        nuovoDato.idLocalita = scenario.arcs.get(idArco).idLocalitaDestinazione;
                        datoUltimo.datiPercorsoArco = new DatiPercorsoArco();
                        datoUltimo.datiPercorsoArco.idArco = idArco;
                    }
                }
            }
            // A last stop without a departure becomes a transit, departing when it arrives.
            if (datoUltimo.oraPartenza == null) {
                datoUltimo.tipoPassaggio = TipoPassaggio.TRANSITO;
                datoUltimo.oraPartenza = datoUltimo.oraArrivo;
            }
            // The new stop is placed 60 time units after the previous departure and is a transit.
            // A departure at 300 gives 360.
            nuovoDato.oraArrivo = datoUltimo.oraPartenza + 60;
            nuovoDato.oraPartenza = nuovoDato.oraArrivo;
            nuovoDato.tipoPassaggio = TipoPassaggio.TRANSITO;
            percorsoTreno.addLast(nuovoDato);

            scenario.periodicityEditor.registraLocalita(datoUltimo.idLocalita);
            scenario.periodicityEditor.registraLocalita(nuovoDato.idLocalita);

            {   // ricollegamento della corrispondenza
                DatiTrenoCorrispondente corrispondenza;

                // The connection attached to the former last stop is rebound, because that stop
                // has changed.
                corrispondenza = scenario.collectionEditor.findCorrispondenza(idTreno, datoUltimo.passaggio);
                if (corrispondenza != null) {
                    scenario.collectionEditor.rebindCorrispondenza(corrispondenza.getIDCorrispondenza(), idTreno);
                }
            }
        }
        scenario.editedTrains.add(idTreno);
        scenario.selectedTrains.add(idTreno);
        aggiungiPercorso(idTreno, percorsoTreno);

        scenario.trainCache.refreshTrain(idTreno, null);

        if (!isLocked) {
            scenario.lockManager.unlock();
        }
    }

    @Override
    public void annullaTreno(TrenoRiferimento idTreno) throws ErroreFamigliaNonValida {
        // Only single trains can be extended backward. A null id here fails with a
        // NullPointerException.
        if (!idTreno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        scenario.periodicityEditor.verificaModificabile(idTreno);

        boolean isLocked = scenario.lockManager.isLocked();
        if (!isLocked) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(idTreno);

        LinkedList<DatiPercorsoLocalita> percorsoTreno;

        percorsoTreno = scenario.trains.get(idTreno).getPercorsoTreno();
        // The size before the change is kept to work out how many stops were added at the head.
        int passaggi = percorsoTreno.size();    // dimensione antica della lista

        if (percorsoTreno.isEmpty()) {
            // The lock taken above is released on this early return as well.
            if (scenario.localities.isEmpty()) {
                if (!isLocked) {
                    scenario.lockManager.unlock();
                }
                return;
            }
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();
            dato.oraPartenza = 0;
            dato.tipoPassaggio = TipoPassaggio.PARTENZA;
            // si parte dalla prima località disponibile
            dato.idLocalita = scenario.localities.values().iterator().next().idLocalita;
            scenario.periodicityEditor.registraLocalita(dato.idLocalita);
            percorsoTreno.add(dato);
        } else {
            boolean trovatoArco;

            // percorso all'indietro (partendo dall'inizio del percorso del treno in essere)
            DatiPercorsoLocalita datoPrimo = percorsoTreno.getFirst();
            DatiPercorsoLocalita dato = new DatiPercorsoLocalita();

            trovatoArco = false;
            // The first arc ending at the current first stop gives the new first locality. If no
            // arc is found, the new stop keeps no locality or arc.
            for (DatiArco datiArco : scenario.arcs.values()) {
                if (trovatoArco) {
                    break;
                }
                if (datiArco.idLocalitaDestinazione == datoPrimo.idLocalita) {
                    dato.idLocalita = datiArco.idLocalitaProvenienza;
                    dato.datiPercorsoArco = new DatiPercorsoArco();
                    dato.datiPercorsoArco.idArco = datiArco.idArco;
                    trovatoArco = true;
                }
            }
            // A first stop without an arrival becomes a transit, arriving when it departs.
            if (datoPrimo.oraArrivo == null) {
                datoPrimo.tipoPassaggio = TipoPassaggio.TRANSITO;
                datoPrimo.oraArrivo = datoPrimo.oraPartenza;
            }
            // The new first stop departs 60 time units earlier. An arrival at 600 gives 540.
            dato.oraPartenza = datoPrimo.oraArrivo - 60;
            dato.tipoPassaggio = TipoPassaggio.TRANSITO;
            percorsoTreno.addFirst(dato);

            scenario.periodicityEditor.registraLocalita(datoPrimo.idLocalita);
            scenario.periodicityEditor.registraLocalita(dato.idLocalita);

            {   // ricollegamento della corrispondenza
                DatiTrenoCorrispondente corrispondenza;

                // Passaggio 1 is the stop that was first before the insertion, so its connection
                // is rebound.
                corrispondenza = scenario.collectionEditor.findCorrispondenza(idTreno, 1);
                if (corrispondenza != null) {
                    scenario.collectionEditor.rebindCorrispondenza(corrispondenza.getIDCorrispondenza(), idTreno);
                }
            }
        }
        scenario.editedTrains.add(idTreno);
        scenario.selectedTrains.add(idTreno);
        aggiungiPercorso(idTreno, percorsoTreno);

        DatiTrenoSingolo trenoSingolo = ((DatiTrenoSingolo) scenario.trains.get(idTreno));
        // This counts the stops added at the head. It is normally 1, or 1 when an empty path
        // received its first stop.
        int differenziaPassaggi = percorsoTreno.size() - passaggi;

        // i cambi numero successivi al primo passaggio si spostano del numero
        // di passaggi aggiunti in testa al percorso
        if (trenoSingolo.cambiNumero.size() > 1 && passaggi > 1) {
            for (DatiCambioNumero datoCambioNumero : trenoSingolo.cambiNumero) {
                if (datoCambioNumero.daPassaggio > 1) {
                    datoCambioNumero.daPassaggio += differenziaPassaggi;
                }
            }
        }

        // Composition changes shift by the same count, which keeps them on the same stops.
        trenoSingolo.shiftCambiComposizioneTreno(differenziaPassaggi);
        scenario.trainCache.refreshTrain(idTreno, null);

        if (!isLocked) {
            scenario.lockManager.unlock();
        }
    }
}
