package com.cymelia.schedule.family;

import com.cymelia.schedule.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Edits a family's route at its head: one method adds a first passage and the other removes it.
 * Each then renumbers the passage indices held by trains, placements and correspondences to match.
 */
public class FamigliaPercorsoModifier implements TrainFamilyData {

    private final TimetableEditor context;

    /**
     * Aggiunge un passaggio in testa al percorso di una data famiglia di treni: una nuova località
     * di partenza collegata da un arco alla prima località corrente (oppure, se il percorso è vuoto,
     * una partenza dalla prima località disponibile). I passaggi dei treni, dei piazzamenti e delle
     * corrispondenze vengono spostati di conseguenza.
     * 
     * @param familyId Il codice identificativo della famiglia.
     * @throws ErroreParametro Se un treno della famiglia ha una corrispondenza al primo passaggio
     */
    @Override
    public void deactivateFamily(int familyId) throws ErroreFamigliaNonValida, ErroreParametro {
        // Nothing changes unless there is unsaved data. An unknown family or route is also a
        // silent no-op.
        if (!context.hasUnsavedData()) {
            return;
        }

        DatiFamigliaTreni familyData = context.trainFamilies.get(familyId);
        LinkedList<DatiFamigliaPercorsoLocalita> familyRoutes = getFamilyRoutes(familyId);
        if (familyData == null || familyRoutes == null) {
            return;
        }

        // The family is recorded before any field is touched, so the recorder sees its state
        // before the change.
        context.periodicityEditor.recordFamily(familyId);

        if (familyRoutes.isEmpty()) {
            if (context.localities.isEmpty()) {
                return;
            }
            DatiFamigliaPercorsoLocalita dp = new DatiFamigliaPercorsoLocalita();
            dp.oraPartenza = 0;
            dp.tipoPassaggio = TipoPassaggio.PARTENZA;
            // With an empty route, the start locality is whichever one the localities map yields
            // first.
            dp.idLocalita = context.localities.values().iterator().next().idLocalita;
            context.periodicityEditor.recordLocality(dp.idLocalita);
            familyRoutes.add(dp);
        } else {
            DatiFamigliaPercorsoLocalita firstRoute = null;
            if (familyRoutes.size() > 1) {
                firstRoute = familyRoutes.get(1);
            }
            DatiFamigliaPercorsoLocalita oldRoute = familyRoutes.getFirst();
            DatiFamigliaPercorsoLocalita route = new DatiFamigliaPercorsoLocalita();

            // Un arco che torna alla seconda località è usato solo se non ce n'è un altro
            Integer tempArcoInverso = null;
            Iterator<DatiArco> iterator = context.arcs.values().iterator();
            // The inverse id is never set inside this loop, so it scans every arc. The last arc
            // reaching the current first locality from somewhere other than the second locality
            // wins.
            while (iterator.hasNext() && (route.datiFamigliaPercorsoArco == null
                    || route.datiFamigliaPercorsoArco.idArco <= 0
                    || route.datiFamigliaPercorsoArco.idArcoInverso <= 0)) {
                DatiArco arco = iterator.next();

                if (arco.idLocalitaDestinazione == oldRoute.idLocalita) {
                    if (firstRoute != null && arco.idLocalitaProvenienza == firstRoute.idLocalita) {
                        tempArcoInverso = arco.idArco;
                    } else {
                        route.idLocalita = arco.idLocalitaProvenienza;
                        route.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
                        route.datiFamigliaPercorsoArco.idArco = arco.idArco;
                    }
                }
            }

            // An arc coming back from the second locality is used only when no other incoming arc
            // was found.
            if (tempArcoInverso != null && route.datiFamigliaPercorsoArco == null) {
                route.idLocalita = context.arcs.get(tempArcoInverso).idLocalitaProvenienza;
                route.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
                route.datiFamigliaPercorsoArco.idArco = tempArcoInverso;
            }

            DatiArco arcoRef = context.arcs.get(route.datiFamigliaPercorsoArco.idArco);
            // When the chosen arc belongs to a line, the reverse arc must be on the same line.
            // Otherwise any arc going back from the old first locality to the new one is accepted.
            if (arcoRef.idLinea == null) {
                iterator = context.arcs.values().iterator();
                while (iterator.hasNext() && route.datiFamigliaPercorsoArco.idArcoInverso == 0) {
                    DatiArco arco = iterator.next();

                    if (arco.idLocalitaDestinazione == route.idLocalita
                            && arco.idLocalitaProvenienza == oldRoute.idLocalita) {
                        route.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                    }
                }
            } else {
                iterator = context.arcs.values().iterator();
                while (iterator.hasNext() && route.datiFamigliaPercorsoArco.idArcoInverso == 0) {
                    DatiArco arco = iterator.next();

                    if (arco.idLocalitaDestinazione == route.idLocalita
                            && arco.idLocalitaProvenienza == oldRoute.idLocalita
                            && arco.idLinea.intValue() == arcoRef.idLinea.intValue()) {
                        route.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                    }
                }
            }

            // The old first stop stops being a departure and becomes a transit. Its arrival time
            // is taken from its departure time.
            if (oldRoute.oraArrivo == null) {
                oldRoute.tipoPassaggio = TipoPassaggio.TRANSITO;
                oldRoute.oraArrivo = oldRoute.oraPartenza;
            }

            if (isFamilyExclusive(familyId)) {
                // For an exclusive family, the new arc gets a fixed minimum running time of 60 and
                // no extra times.
                route.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 60;
                route.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
                route.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
                route.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
            }

            // The new start leaves 60 before the old first stop's arrival. For example, an arrival
            // of 480 gives a departure of 420.
            route.oraPartenza = (oldRoute.oraArrivo - 60);
            route.tipoPassaggio = TipoPassaggio.PARTENZA;

            context.periodicityEditor.recordLocality(route.idLocalita);
            familyRoutes.addFirst(route);

            Set<Integer> idPassaggi = new HashSet<>();
            // Every passage index moves up by one because a stop was inserted at the front. For
            // example, {2, 5} becomes {3, 6}.
            for (Integer idPassaggio : familyData.progressiveSimmetria) {
                idPassaggi.add(idPassaggio + 1);
            }
            familyData.progressiveSimmetria = idPassaggi;

            if (!familyData.progressiveSimmetria.isEmpty()) {
                // When passages are paired for symmetry, the first train's departure moves 60
                // earlier to match the new head.
                familyData.partenzaPrimoTreno -= 60;
            }
        }

        normalizeRoute(familyId, familyRoutes);
        if (familyRoutes.isEmpty()) {
            return;
        }

        // The lock session is started here, and later committed, only if no caller has already
        // started one. This lets the edit join an enclosing session.
        boolean isLockModified = context.lockManager.isStarted();
        if (!isLockModified) {
            context.lockManager.start();
        }
        context.lockManager.addFamily(familyId);

        Set<TrenoRiferimento> trains = context.trainsByFamily.getOrDefault(familyId, new HashSet<>());
        for (TrenoRiferimento train : trains) {
            Map<Integer, DatiPercorsoPiazzamento> placementRoute = context.placementRoutes.remove(train);
            if (placementRoute != null) {
                Map<Integer, DatiPercorsoPiazzamento> newPlacementRoute = new HashMap<>();
                for (Map.Entry<Integer, DatiPercorsoPiazzamento> entry : placementRoute.entrySet()) {
                    // Placement keys shift up by one, and each value's passaggioFamiglia is kept
                    // equal to its new key.
                    if (entry.getKey() + 1 > 0) {
                        DatiPercorsoPiazzamento value = entry.getValue();
                        value.passaggioFamiglia++;
                        newPlacementRoute.put(entry.getKey() + 1, value);
                    }
                }
                context.placementRoutes.put(train, newPlacementRoute);
            }

            DatiTrenoFamiglia trainData = context.trains.get(train);
            trainData.aPassaggioFamiglia++;
            // A train starting after the first passage simply shifts its start. A train starting
            // at passage 1 keeps it, but only if it has no correspondence there. Otherwise the
            // whole session is rolled back and the error is raised.
            if (trainData.daPassaggioFamiglia > 1) {
                trainData.daPassaggioFamiglia++;
            } else {
                DatiTrenoCorrispondente trainCorr = context.collectionEditor.getCorrespondence(train, 1);
                if (trainCorr != null) {
                    context.lockManager.rollback();
                    throw new ErroreParametro(context.messages.getString("Rotabili.erroreConnectionFamiglia"));
                }
            }
        }
        context.formatter.update(familyId);

        Set<Integer> deletedStationIds = new HashSet<>();
        Set<TrenoRiferimento> constraints = getFamilyConstraints(familyId);
        for (TrenoRiferimento constraint : constraints) {
            Set<DatiTrenoCorrispondente> correspondences = context.collectionEditor.getCorrespondences(constraint);
            for (DatiTrenoCorrispondente correspondence : correspondences) {
                context.lockManager.addCorrespondence(correspondence.getIDCorrispondenza());
            }

            // Dall'ultimo passaggio al primo, così un passaggio spostato non viene ripreso
            for (int i = familyRoutes.size(); i >= 1; i--) {
                DatiTrenoCorrispondente correspondence = context.collectionEditor.getCorrespondence(constraint, i);
                if (correspondence != null) {
                    Set<TrenoPassaggioCorrispondenza> newPassages = new HashSet<>();
                    Iterator<TrenoPassaggioCorrispondenza> iterator = correspondence.idTreniInArrivo.iterator();
                    while (iterator.hasNext()) {
                        TrenoPassaggioCorrispondenza constrain = iterator.next();
                        // Only this train's entry at passage i is moved. Entries of other trains
                        // in the same correspondence stay as they are.
                        if (constrain.getIDTreno().equals(constraint) && constrain.getPassaggio() == i) {
                            TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                    constrain.getIDTreno(),
                                    constrain.getPassaggio() + 1,
                                    constrain.getInArrivo(),
                                    constrain.corrispondenzaPasseggeri,
                                    constrain.offsetGiornata
                            );
                            iterator.remove();
                            newPassages.add(newConstrain);
                            // The ids of correspondences whose passages moved are gathered so
                            // their cached trains can be refreshed after the route is stored.
                            deletedStationIds.add(correspondence.getIDCorrispondenza());
                        }
                    }
                    // The shifted entries are added after the iteration ends, so the iterator
                    // never sees them.
                    correspondence.idTreniInArrivo.addAll(newPassages);
                    newPassages.clear();

                    iterator = correspondence.idTreniInPartenza.iterator();
                    while (iterator.hasNext()) {
                        TrenoPassaggioCorrispondenza constrain = iterator.next();
                        if (constrain.getIDTreno().equals(constraint) && constrain.getPassaggio() == i) {
                            TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                    constrain.getIDTreno(),
                                    constrain.getPassaggio() + 1,
                                    constrain.getInArrivo(),
                                    constrain.corrispondenzaPasseggeri,
                                    constrain.offsetGiornata
                            );
                            iterator.remove();
                            newPassages.add(newConstrain);
                            deletedStationIds.add(correspondence.getIDCorrispondenza());
                        }
                    }
                    correspondence.idTreniInPartenza.addAll(newPassages);
                }
            }
        }

        // The new route and the change markers are written only after every check has passed. An
        // exception therefore leaves them untouched.
        context.familyRoutes.put(familyId, familyRoutes);
        context.editedServiceIds.add(familyId);
        context.selectedServiceIds.add(familyId);
        context.trainCache.invalidate(null, familyId);
        context.trainCache.refresh(familyId);
        for (int id : deletedStationIds) {
            context.deletedStationIds.add(id);
            context.trainCache.refresh(id);
        }

        if (!isLockModified) {
            context.lockManager.commit();
        }
    }

    /**
     * Elimina il primo passaggio di una data famiglia di treni. I passaggi dei treni, dei piazzamenti
     * e delle corrispondenze vengono spostati di conseguenza.
     * 
     * @param familyId Il codice identificativo della famiglia.
     * @throws ErroreParametro Se un treno ha una corrispondenza su un passaggio eliminato o se
     *         resterebbero meno di due corse
     */
    @Override
    public void lockFamily(int familyId) throws ErroreFamigliaNonValida, ErroreParametro {
        if (!context.hasUnsavedData()) {
            return;
        }

        DatiFamigliaTreni familyData = context.trainFamilies.get(familyId);
        LinkedList<DatiFamigliaPercorsoLocalita> familyRoutes = getFamilyRoutes(familyId);
        // A route needs at least two passages to lose its first one.
        if (familyData == null || familyRoutes == null || familyRoutes.size() <= 1) {
            return;
        }

        context.periodicityEditor.recordFamily(familyId);
        context.periodicityEditor.recordLocality(familyRoutes.getFirst().idLocalita);
        LinkedList<DatiFamigliaPercorsoLocalita> newRoutes = getFamilyRoutes(familyId);
        newRoutes.removeFirst();
        normalizeRoute(familyId, newRoutes);
        if (newRoutes.isEmpty()) {
            return;
        }

        boolean isLockModified = context.lockManager.isStarted();
        if (!isLockModified) {
            context.lockManager.start();
        }
        context.lockManager.addFamily(familyId);

        // The number of passages actually removed, including any that normalization also dropped.
        // For example, 5 passages becoming 3 gives 2.
        int routeChange = familyRoutes.size() - newRoutes.size();

        if (newRoutes.size() > 1) {
            // The first surviving passage's departure offset is added to the first train's
            // departure. For example, 900 plus an offset of 60 gives 960.
            DatiFamigliaPercorsoLocalita modifiedRoute = familyRoutes.get(routeChange);
            if (modifiedRoute.oraPartenza != null) {
                familyData.partenzaPrimoTreno += modifiedRoute.oraPartenza;
            }
        }

        Set<Integer> idPassaggi = new HashSet<>();
        for (Integer idPassaggio : familyData.progressiveSimmetria) {
            // Symmetry indices shift down by the removed count. Index 0, which was the removed
            // head, is then discarded.
            idPassaggi.add(idPassaggio - routeChange);
        }
        idPassaggi.remove(0);

        Set<Integer> deletedStationIds = new HashSet<>();
        Set<TrenoRiferimento> trains = getFamilyConstraints(familyId);
        for (TrenoRiferimento train : trains) {
            Set<DatiTrenoCorrispondente> correspondences = context.collectionEditor.getCorrespondences(train);
            for (DatiTrenoCorrispondente correspondence : correspondences) {
                context.lockManager.addCorrespondence(correspondence.getIDCorrispondenza());
            }

            DatiTrenoFamiglia trainData = context.trains.get(train);
            // A train starting past the removed passages shifts its start. Otherwise none of the
            // removed passages may hold a correspondence, and the remaining correspondence
            // passages of that train are renumbered down.
            if (trainData.daPassaggioFamiglia > routeChange) {
                trainData.daPassaggioFamiglia -= routeChange;
            } else {
                for (int i = 1; i <= routeChange; i++) {
                    DatiTrenoCorrispondente trainCorr = context.collectionEditor.getCorrespondence(train, i);
                    if (trainCorr != null) {
                        context.lockManager.rollback();
                        throw new ErroreParametro(context.messages.getString("Rotabili.erroreConnectionFamiglia"));
                    }
                    for (int j = 0; j <= newRoutes.size(); j++) {
                        DatiTrenoCorrispondente correspondence = context.collectionEditor.getCorrespondence(train, j + 1);
                        if (correspondence != null) {
                            Set<TrenoPassaggioCorrispondenza> newPassages = new HashSet<>();
                            Iterator<TrenoPassaggioCorrispondenza> iterator = correspondence.idTreniInArrivo
                                    .iterator();
                            while (iterator.hasNext()) {
                                TrenoPassaggioCorrispondenza constrain = iterator.next();
                                if (constrain.getIDTreno().equals(train) && constrain.getPassaggio() == j + 1) {
                                    // For example, with routeChange 1, passage 4 becomes passage
                                    // 3.
                                    int tempPassaggio = constrain.getPassaggio() - routeChange;
                                    TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                            constrain.getIDTreno(),
                                            tempPassaggio,
                                            constrain.getInArrivo(),
                                            constrain.corrispondenzaPasseggeri,
                                            constrain.offsetGiornata
                                    );
                                    iterator.remove();
                                    newPassages.add(newConstrain);
                                    deletedStationIds.add(correspondence.getIDCorrispondenza());
                                }
                            }
                            correspondence.idTreniInArrivo.addAll(newPassages);
                            newPassages.clear();

                            iterator = correspondence.idTreniInPartenza.iterator();
                            while (iterator.hasNext()) {
                                TrenoPassaggioCorrispondenza constrain = iterator.next();
                                if (constrain.getIDTreno().equals(train) && constrain.getPassaggio() == j + 1) {
                                    int tempPassaggio = constrain.getPassaggio() - routeChange;
                                    TrenoPassaggioCorrispondenza newConstrain = new TrenoPassaggioCorrispondenza(
                                            constrain.getIDTreno(),
                                            tempPassaggio,
                                            constrain.getInArrivo(),
                                            constrain.corrispondenzaPasseggeri,
                                            constrain.offsetGiornata
                                    );
                                    iterator.remove();
                                    newPassages.add(newConstrain);
                                    deletedStationIds.add(correspondence.getIDCorrispondenza());
                                }
                            }
                            correspondence.idTreniInPartenza.addAll(newPassages);
                        }
                    }
                }
            }

            trainData.aPassaggioFamiglia -= routeChange;
            Map<Integer, DatiPercorsoPiazzamento> placementRoute = context.placementRoutes.remove(train);
            if (placementRoute != null) {
                Map<Integer, DatiPercorsoPiazzamento> newPlacementRoute = new HashMap<>();
                for (Map.Entry<Integer, DatiPercorsoPiazzamento> entry : placementRoute.entrySet()) {
                    // Placement entries that would fall to index 0 or below belonged to removed
                    // passages and are dropped.
                    if (entry.getKey() - routeChange > 0) {
                        DatiPercorsoPiazzamento value = entry.getValue();
                        value.passaggioFamiglia -= routeChange;
                        newPlacementRoute.put(entry.getKey() - routeChange, value);
                    }
                }
                context.placementRoutes.put(train, newPlacementRoute);
            }
        }

        // Every train of the family must still cover at least two passages once its mismatches are
        // counted. Otherwise everything is rolled back.
        for (TrenoRiferimento train : getFamilyConstraints(familyId)) {
            int realRouteChanges = countMismatches(train, newRoutes);
            if (newRoutes.size() - realRouteChanges < 2) {
                context.lockManager.rollback();
                throw new ErroreParametro(context.messages.getString("InterfacciaOrario.erroreCorseNonEliminabili"));
            }
        }

        // The symmetry set is replaced only after the two-passage check, so a failed check leaves
        // it unchanged.
        familyData.progressiveSimmetria = idPassaggi;
        context.formatter.update(familyId);

        context.familyRoutes.put(familyId, newRoutes);
        context.editedServiceIds.add(familyId);
        context.selectedServiceIds.add(familyId);
        context.trainCache.invalidate(null, familyId);
        context.trainCache.refresh(familyId);
        for (int id : deletedStationIds) {
            context.deletedStationIds.add(id);
            context.trainCache.refresh(id);
        }

        if (!isLockModified) {
            context.lockManager.commit();
        }
    }

}
