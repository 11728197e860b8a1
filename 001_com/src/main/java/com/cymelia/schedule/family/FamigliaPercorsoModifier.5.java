package com.cymelia.schedule.family;
import com.cymelia.schedule.TimetableEditor;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.TrenoPassaggio;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Editing facade over the shared TimetableEditor state for train families. Every setter does
 * nothing unless context.hasUnsavedData(), and opens a transaction only when none is already
 * active, committing only that one, so calls nest inside a caller's transaction.
 */
public class FamigliaPercorsoModifier implements TrainFamilyData {
    private final TimetableEditor context;
    
    @Override
    public void setFamilyStartStation(int serviceID, int numeroCorse) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        if (numeroCorse < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.numeroCorse, numeroCorse)) return;
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        // keep only the trains that fall beyond the new number of runs
        Set<TrenoRiferimento> trains = new HashSet<>(getFamilyConstraints(serviceID));
        Iterator<TrenoRiferimento> trainIt = trains.iterator();
        while (trainIt.hasNext()) {
            TrenoRiferimento train = trainIt.next();
            if (train.getProgressivaTrenoFamiglia() == null || train.getProgressivaTrenoFamiglia() < numeroCorse)
                trainIt.remove();
        }
        for (TrenoRiferimento train : trains) {
            HashSet<Integer> relatedTrains = context.correspondingIds.get(train);
            if (relatedTrains == null) continue;
            // Iterates over a copy because removeCorrespondences can change the set held in
            // context.correspondingIds.
            for (Integer relatedTrain : new HashSet<>(relatedTrains)) {
                context.lockManager.backupTrain(relatedTrain);
                context.collectionEditor.removeCorrespondences(relatedTrain, train);
            }
        }
        // The family is backed up only after the correspondences are removed, so it must happen
        // before numeroCorse is overwritten.
        context.lockManager.backupFamily(serviceID);
        service.numeroCorse = numeroCorse;
        context.editedServiceIds.add(serviceID);
        context.trainCache.refreshFamily(null, serviceID);
        // A duplicate train number after the change rolls back the transaction even if it was
        // opened by the caller, then rethrows with a specific message.
        try {
            context.trainCache.checkTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.lockManager.rollbackTransaction();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato2"));
        }
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public Integer getFamilyPriorityLevel(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.partenzaPrimoTrenoSimmetrico;
    }
    @Override
    public void setFamilyStopOrder(int serviceID, int partenzaPrimoTrenoSimmetrico) throws ErroreFamigliaNonValida, ErroreParametro {
        if (!context.hasUnsavedData()) return;
        // The value is a time of day in seconds, so it must lie in [0, 86400).
        if (partenzaPrimoTrenoSimmetrico < 0 || partenzaPrimoTrenoSimmetrico >= 24 * 60 * 60) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.partenzaPrimoTrenoSimmetrico, partenzaPrimoTrenoSimmetrico)) return;
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        try {
            service.partenzaPrimoTrenoSimmetrico = partenzaPrimoTrenoSimmetrico;
            context.trainCache.refreshFamily(null, serviceID);
            // Recalculation failure restores the backup and refreshes the cache again so it no
            // longer shows the rejected value.
            context.routeEditor.recalculateFamily(serviceID);
        } catch (ErroreParametro e) {
            context.lockManager.rollbackTransaction();
            context.trainCache.refreshFamily(null, serviceID);
            throw e;
        }
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public Integer getFamilyEndStation(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.numeroCorseSimmetrico;
    }
    @Override
    public void setFamilyEndStation(int serviceID, int numeroCorseSimmetrico) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        if (numeroCorseSimmetrico < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.numeroCorseSimmetrico, numeroCorseSimmetrico)) return;
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        // Switching the symmetric run count to or from zero resets the calculated timetable. The
        // && binds tighter than ||, so the second clause reads as "was zero and becomes positive".
        if (numeroCorseSimmetrico == 0 || service.numeroCorseSimmetrico == 0 && numeroCorseSimmetrico + service.numeroCorseSimmetrico > 0)
            resetFamilyTimetable(serviceID);
        // Only trains whose symmetric position falls at or beyond the new count lose their
        // correspondences; trains with no symmetric position are kept.
        Set<TrenoRiferimento> trains = new HashSet<>(getFamilyConstraints(serviceID));
        Iterator<TrenoRiferimento> trainIt = trains.iterator();
        while (trainIt.hasNext()) {
            TrenoRiferimento train = trainIt.next();
            if (train.getProgressivaTrenoFamigliaSimmetrico() == null || train.getProgressivaTrenoFamigliaSimmetrico() < numeroCorseSimmetrico)
                trainIt.remove();
        }
        for (TrenoRiferimento train : trains) {
            HashSet<Integer> relatedTrains = context.correspondingIds.get(train);
            if (relatedTrains == null) continue;
            // This loop walks the live set while removeCorrespondences runs, unlike
            // setFamilyStartStation, which iterates over a copy.
            for (Integer relatedTrain : relatedTrains) {
                context.lockManager.backupTrain(relatedTrain);
                context.collectionEditor.removeCorrespondences(relatedTrain, train);
            }
        }
        context.lockManager.backupFamily(serviceID);
        service.numeroCorseSimmetrico = numeroCorseSimmetrico;
        context.editedServiceIds.add(serviceID);
        context.trainCache.refreshFamily(null, serviceID);
        try {
            context.trainCache.checkTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.lockManager.rollbackTransaction();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato3"));
        }
        // A change in symmetric runs can affect trains outside this family, so every cached train
        // is refreshed, not just this family.
        context.trainCache.refreshAll();
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public Set<Integer> getFamilyStopIds(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.progressiveSimmetria;
    }
    @Override
    public void setFamilyMaxLength(int serviceID, int station) throws ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        // Accepts positions 0 through route size inclusive; adding a value already present is a
        // no-op.
        if (station < 0 || station > context.familyRoutes.get(serviceID).size()) return;
        if (service.progressiveSimmetria.contains(station)) return;
        context.periodicityEditor.checkFamilyEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        service.progressiveSimmetria.add(station);
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public void setFamilyPriority(int serviceID, int station) throws ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (!service.progressiveSimmetria.contains(station)) return;
        context.periodicityEditor.checkFamilyEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        service.progressiveSimmetria.remove(station);
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public Integer getFamilyCategory(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.bufferPrima;
    }
    @Override
    public void setFamilyDuration(int serviceID, int category) throws ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        if (category < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        context.periodicityEditor.checkFamilyEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        service.bufferPrima = category;
        context.editedServiceIds.add(serviceID);
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public Integer getFamilyFrequency(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(serviceID);
        // A family with no route reports 0 rather than null; otherwise the last stop's arrival
        // time is used.
        if (route == null || route.isEmpty()) return 0;
        return route.getLast().oraArrivo;
    }
    @Override
    public void assignFamiliesToStop(Set<Integer> services, int delay) throws ErroreFamigliaNonValida, ErroreParametro {
        if (!context.hasUnsavedData()) return;
        if (services == null) return;
        HashSet<Integer> locked = new HashSet<>();
        Set<DatiFamigliaTreni> modifiedServices = new HashSet<>();
        // Unlike the other setters, this always commits at the end, including a transaction begun
        // by the caller.
        if (!context.lockManager.isTransactionActive()) context.lockManager.beginTransaction();
        for (int serviceID : services) {
            DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
            if (service == null) {
                context.lockManager.rollbackTransaction();
                return;
            }
            context.periodicityEditor.checkFamilyTimesEditable(serviceID);
            context.lockManager.backupFamily(serviceID);
            service.partenzaPrimoTreno += delay;
            service.partenzaPrimoTrenoSimmetrico -= delay;
            // Example: a symmetric departure of 300 with a delay of 600 gives -300, wrapped to
            // 86100. The forward departure is not wrapped here.
            while (service.partenzaPrimoTrenoSimmetrico < 0)
                service.partenzaPrimoTrenoSimmetrico += 24 * 60 * 60;
            modifiedServices.add(service);
            context.trainCache.refreshFamily(null, serviceID);
            try {
                context.routeEditor.recalculateFamily(serviceID);
            } catch (ErroreParametro e) {
                context.lockManager.rollbackTransaction();
                // After rollback, every family touched so far is refreshed so the cache matches
                // the restored data.
                for (DatiFamigliaTreni modifiedService : modifiedServices)
                    context.trainCache.refreshFamily(null, modifiedService.idFamiglia);
                throw e;
            }
            locked.add(serviceID);
        }
        context.lockManager.commitTransaction();
        for (DatiFamigliaTreni modifiedService : modifiedServices) {
            context.editedServiceIds.add(modifiedService.idFamiglia);
            context.selectedServiceIds.add(modifiedService.idFamiglia);
        }
    }
    @Override
    public Integer getFamilyDepot(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.numeroPrimoTreno;
    }
    @Override
    public void setFamilyDepot(int serviceID, Integer numeroPrimoTreno) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        // null clears the value; negative values are ignored.
        if (numeroPrimoTreno != null && numeroPrimoTreno < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.numeroPrimoTreno, numeroPrimoTreno)) return;
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        service.numeroPrimoTreno = numeroPrimoTreno;
        context.editedServiceIds.add(serviceID);
        try {
            context.trainCache.checkTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.lockManager.rollbackTransaction();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato4"));
        }
        if (!wasLocked) context.lockManager.commitTransaction();
        
    }
    @Override
    public Long getFamilyDuration(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.getRTCCalculationTime();
    }
    @Override
    public String getFamilyNotes(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.getRTCCalculationFolder();
    }
    @Override
    public Integer getFamilyOffset(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.shiftSimmetrico;
    }
    @Override
    public void setFamilyTimestamp(int serviceID, long time, String timestamp) throws ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        // Here the transaction is opened before the editability check; if the check throws, the
        // transaction is left open.
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        context.lockManager.backupFamily(service.idFamiglia);
        context.editedServiceIds.add(service.idFamiglia);
        service.setRTCCalculationTimeAndFolder(time, timestamp);
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public void resetFamilyTimetable(int serviceID) throws ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        context.lockManager.backupFamily(service.idFamiglia);
        context.editedServiceIds.add(service.idFamiglia);
        service.resetRTCCalculationTimeAndFolder();
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public void setFamilyLimit(int serviceID, Integer shiftSimmetrico) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        if (shiftSimmetrico != null && shiftSimmetrico < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.shiftSimmetrico, shiftSimmetrico)) return;
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        service.shiftSimmetrico = shiftSimmetrico;
        context.editedServiceIds.add(serviceID);
        try {
            context.trainCache.checkTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.lockManager.rollbackTransaction();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato5"));
        }
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public Integer getFamilyDelay(int serviceID) {
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return null;
        return service.stepSomma;
    }
    @Override
    public void setFamilyReserve(int serviceID, Integer stepSomma) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        if (stepSomma != null && stepSomma < 0) return;
        DatiFamigliaTreni service = context.trainFamilies.get(serviceID);
        if (service == null) return;
        if (Objects.equals(service.stepSomma, stepSomma)) return;
        context.periodicityEditor.checkFamilyTimesEditable(serviceID);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        service.stepSomma = stepSomma;
        context.editedServiceIds.add(serviceID);
        try {
            context.trainCache.checkTrainNumbers(null, serviceID);
        } catch (ErroreTrenoNonValido e) {
            context.lockManager.rollbackTransaction();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato6"));
        }
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public void deleteFamilyConstraints(int idFamiglia) throws ErroreTrenoNonValido, ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        DatiFamigliaTreni service = context.trainFamilies.get(idFamiglia);
        if (service == null) return;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(idFamiglia);
        if (route == null) return;
        context.periodicityEditor.checkFamilyTimesEditable(idFamiglia);
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(idFamiglia);
        // add one run before the first one, moving the first departure back by one interval
        ++service.numeroCorse;
        service.partenzaPrimoTreno -= service.cadenza;
        // Departures are kept in seconds within [0, 86400); the loop wraps negative values forward
        // by whole days.
        while (service.partenzaPrimoTreno < 0)
            service.partenzaPrimoTreno += 24 * 60 * 60;
        HashSet<TrenoRiferimento> trains = context.trainsByFamily.get(idFamiglia);
        // Copied before the new train is added so only the pre-existing trains get shifted by one.
        HashSet<TrenoRiferimento> oldTrains = new HashSet<>(trains);
        DatiTrenoFamiglia train = new DatiTrenoFamiglia(service);
        train.idTreno = context.getLastRevisionT();
        train.idFamiglia = idFamiglia;
        train.attivo = true;
        train.daPassaggioFamiglia = 1;
        train.aPassaggioFamiglia = route.size();
        // The new train takes position 0, covering the whole route from passage 1 to the last one.
        train.progressivaTrenoFamiglia = 0;
        TrenoRiferimento agent = new TrenoRiferimento(train, true);
        trains.add(agent);
        context.trains.put(agent, train);
        // the existing trains move one position further in the family
        for (TrenoRiferimento oldAgent : oldTrains) {
            // References with a null position are symmetric-direction trains and keep their
            // numbering.
            if (oldAgent.getProgressivaTrenoFamiglia() != null) {
                DatiTrenoFamiglia oldTrain = context.trains.get(oldAgent);
                // Both the reference key and the stored train data carry the position and must
                // stay equal; bumping only one would leave context.trains keyed by a reference
                // whose position disagrees with its data.
                ++oldAgent.progressivaTrenoFamiglia;
                ++oldTrain.progressivaTrenoFamiglia;
                context.editedTrains.add(oldAgent);
            }
        }
        context.editedTrains.add(agent);
        context.editedServiceIds.add(idFamiglia);
        context.trainCache.refreshFamily(null, idFamiglia);
        context.trainCache.refreshAll();
        // Train numbers are checked after the cache refresh so the new run's number is included; a
        // clash undoes the whole transaction.
        try {
            context.trainCache.checkTrainNumbers(null, idFamiglia);
        } catch (ErroreTrenoNonValido e) {
            context.lockManager.rollbackTransaction();
            throw new ErroreTrenoNonValido(context.messages.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato2"));
        }
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public LinkedList<DatiFamigliaPercorsoLocalita> getFamilyRoutes(int trainID) {
        // Returns copies of each stop so callers cannot change the stored route; null when the
        // family has no route.
        LinkedList<DatiFamigliaPercorsoLocalita> trainRoute = context.familyRoutes.get(trainID);
        if (trainRoute == null) return null;
        LinkedList<DatiFamigliaPercorsoLocalita> clonedRoute = new LinkedList<>();
        for (DatiFamigliaPercorsoLocalita route : trainRoute)
            clonedRoute.add(new DatiFamigliaPercorsoLocalita(route));
        return clonedRoute;
    }
    @Override
    public void setCompositionEnabled(int serviceID, int station, int composition, boolean first) throws ErroreFamigliaNonValida, ErroreComposizione {
        if (!context.hasUnsavedData()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(serviceID);
        if (route == null) return;
        if (station < 1 || station > route.size()) return;
        DatiFamigliaPercorsoLocalita story = route.get(station - 1);
        Map<Integer, DatiBinario> compositions = context.binaryData.get(story.idLocalita);
        if (compositions == null) return;
        DatiBinario data = compositions.get(composition);
        if (data == null) return;
        // Halts and "other" locality types cannot hold a platform. The rollback runs even when no
        // transaction was opened here.
        if (context.localities.get(story.idLocalita).getTipo().isFermata() ||
                context.localities.get(story.idLocalita).getTipo().isOther())
        {
            context.lockManager.rollbackTransaction();
            throw new ErroreComposizione("Canno't set a platform in a halt or other");
        }
        context.periodicityEditor.checkFamilyEditable(serviceID);
        context.periodicityEditor.checkLocalitaEditable(story.idLocalita);
        // trains connected at this stop on a different platform must follow the new one
        HashSet<TrenoPassaggio> touchedTrains = new HashSet<>();
        Set<TrenoRiferimento> trains = getFamilyConstraints(serviceID);
        for (TrenoRiferimento train : trains) {
            int event = context.getViewController().toTrainPassage(train, station);
            DatiTrenoCorrispondente rrt = context.getCollectionEditor().getCorrispondente(train, event);
            // Integer is compared by reference with != here, so values outside the small cached
            // range can count as different even when equal.
            if (rrt != null && rrt.getIDBinario() != null && rrt.getIDBinario() != composition)
                touchedTrains.addAll(rrt.idTreniInArrivo.stream().map(arr -> arr.getTrenoPassaggio()).collect(Collectors.toSet()));
            if (rrt != null && rrt.getIDBinario() != null && rrt.getIDBinario() != composition)
                touchedTrains.addAll(rrt.idTreniInPartenza.stream().map(dep -> dep.getTrenoPassaggio()).collect(Collectors.toSet()));
        }
        boolean wasLocked = context.lockManager.isTransactionActive();
        if (!wasLocked) context.lockManager.beginTransaction();
        context.lockManager.backupFamily(serviceID);
        // Any platform change invalidates the calculated timetable.
        resetFamilyTimetable(serviceID);
        Integer oldComposition;
        if (first) {
            oldComposition = story.getPiazzamento1();
            story.setPiazzamento1(composition);
        }
        else {
            oldComposition = story.getPiazzamento2();
            story.setPiazzamento2(composition);
        }
        // Cached placement routes for this stop are dropped only for trains running in the
        // direction being edited.
        for (TrenoRiferimento train : context.trainsByFamily.get(serviceID))
            if ((train.getProgressivaTrenoFamiglia() != null && first ||
                    train.getProgressivaTrenoFamigliaSimmetrico() != null && !first) && context.placementRoutes.containsKey(train))
                context.placementRoutes.get(train).remove(Integer.valueOf(station));
        // Extra time is applied only when replacing an existing platform; a first-time assignment
        // adds nothing.
        if (oldComposition != null) {
            if (station > 1) {
                int min = context.getFormatter().extraTimeBefore(serviceID, station, !story.tipoPassaggio.isTransito(), oldComposition, composition);
                if (min != 0) {
                    // The arc into stop station is held on the previous stop, at index station -
                    // 2. Its minimum time plus the extra time is propagated from there.
                    Integer partialTravelTime = route.get(station - 2).datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                    if (partialTravelTime != null)
                        propagateMinimumTime(serviceID, station - 1, min + partialTravelTime, route);
                }
            }
            if (station < route.size()) {
                int min = context.getFormatter().extraTimeAfter(serviceID, station, !story.tipoPassaggio.isTransito(), oldComposition, composition);
                if (min != 0) {
                    // The arc leaving this stop is stored on the stop itself.
                    Integer partialTravelTime = story.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                    if (partialTravelTime != null)
                        propagateMinimumTime(serviceID, station, min + partialTravelTime, route);
                }
            }
        }
        for (TrenoPassaggio touchedTrain : touchedTrains)
            context.viewController.setBinario(touchedTrain.getIDTreno(),touchedTrain.getPassaggio(), composition, true);
        context.editedServiceIds.add(serviceID);
        context.selectedServiceIds.add(serviceID);
        context.trainCache.refreshFamily(null, serviceID);
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    @Override
    public void setCompositionPlacement(int serviceID, int station, DatiFamigliaPercorsoLocalita.TipologiaPiazzamento placement, boolean first) throws ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) return;
        LinkedList<DatiFamigliaPercorsoLocalita> route = context.familyRoutes.get(serviceID);
        if (route == null) return;
        if (station < 1 || station > route.size()) return;
        DatiFamigliaPercorsoLocalita story = route.get(station - 1);
        context.periodicityEditor.checkFamilyEditable(serviceID);
        context.periodicityEditor.checkLocalitaEditable(story.idLocalita);
        boolean wasLocked;
        if (first) {
            // Setting the same placement again returns before any transaction or backup.
            if (story.getTipologiaPiazzamento1() == placement) return;
            wasLocked = context.lockManager.isTransactionActive();
            if (!wasLocked) context.lockManager.beginTransaction();
            context.lockManager.backupFamily(serviceID);
            story.setTipologiaPiazzamento1(placement);
        } else {
            if (story.getTipologiaPiazzamento2() == placement) return;
            wasLocked = context.lockManager.isTransactionActive();
            if (!wasLocked) context.lockManager.beginTransaction();
            context.lockManager.backupFamily(serviceID);
            story.setTipologiaPiazzamento2(placement);
        }
        // The placement change invalidates the calculated timetable; the reset joins the
        // transaction opened here.
        resetFamilyTimetable(serviceID);
        context.editedServiceIds.add(serviceID);
        context.selectedServiceIds.add(serviceID);
        context.trainCache.refreshFamily(null, serviceID);
        if (!wasLocked) context.lockManager.commitTransaction();
    }
    
}
