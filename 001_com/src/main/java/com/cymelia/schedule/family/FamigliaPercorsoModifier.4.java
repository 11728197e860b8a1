package com.cymelia.schedule.family;
import com.cymelia.schedule.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

public class FamigliaPercorsoModifier implements TrainFamilyData {
    private final TimetableEditor context;

    @Override
    public boolean swapCompositionPositions(Integer familyId, int index1, int index2) throws ErroreFamigliaNonValida {
        if (!context.hasUnsavedData()) {
            return false;
        }

        LinkedList<DatiFamigliaPercorsoLocalita> route;
        DatiFamigliaPercorsoLocalita stop;
        int id;
        route = getFamilyRoute(familyId.intValue());
        // index1 is 1-based and must lie within the route's passaggio numbers. index2 is the id of
        // the new locality, not a second position.
        if (index1 < 1 || index1 > route.getLast().passaggio)
            throw new IllegalArgumentException();
        stop = route.get(index1 - 1);
        id = stop.idLocalita;
        // Choosing the same locality succeeds without taking a lock or making any change.
        if (id == index2)
            /* Stessa località: niente da fare */
            return true;
        context.periodicityEditor.checkFamily(familyId);
        context.periodicityEditor.checkLocalita(index2);
        // When a lock session is already open, the caller owns it and must end it. A session is
        // only begun and ended here when none was open.
        boolean nested = context.lockManager.isActive();
        if (!nested)
            context.lockManager.begin();
        // A route with a single stop has no arcs to check, so any locality is accepted.
        if (route.size() == 1) {
            context.lockManager.lock(familyId.intValue());
            stop.idLocalita = index2;
        } else {
            DatiFamigliaPercorsoLocalita prevStop = null, nextStop = null;
            HashSet<Integer> candidates, reachable;
            DatiArco arc;
            /* Cerco stazioni adiacenti */
            candidates = new HashSet<>();
            // For the first stop every locality is a candidate. For any other stop, only
            // destinations of arcs leaving the previous stop count.
            if (index1 == 1)
                /* Qualsiasi stazione */
                candidates.addAll(context.localities.keySet());
            else {
                prevStop = route.get(index1 - 2);
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    arc = arcsE.getValue();
                    if (arc.idLocalitaProvenienza == prevStop.idLocalita)
                        candidates.add(arc.idLocalitaDestinazione);
                }
            }
            // Unless the stop is the last one, a candidate must also have an arc into the next
            // stop. Example: prev A, next C, arcs A→B, A→D, B→C. Only B is left.
            if (index1 < route.getLast().passaggio) {
                reachable = new HashSet<>();

                nextStop = route.get(index1);
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    arc = arcsE.getValue();
                    if (arc.idLocalitaDestinazione == nextStop.idLocalita
                            && candidates.contains(arc.idLocalitaProvenienza))
                        reachable.add(arc.idLocalitaProvenienza);
                }
            } else
                reachable = candidates;

            // A locality not adjacent to its neighbours is rejected, and the route is not changed.
            if (!reachable.contains(index2))
                /* Da una stazione e verso un'altra stazione non adiacenti */
                return false;

            /* Modifica impianto stazione */
            context.lockManager.lock(familyId.intValue());
            stop.idLocalita = index2;
            /* Modifico eventuali archi collegati alla stazione nel percorso */
            if (prevStop != null)
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    arc = arcsE.getValue();
                    if (arc.idLocalitaProvenienza == prevStop.idLocalita
                            && arc.idLocalitaDestinazione == stop.idLocalita)
                        prevStop.datiFamigliaPercorsoArco.idArco = arc.idArco;
                    if (arc.idLocalitaProvenienza == stop.idLocalita
                            && arc.idLocalitaDestinazione == prevStop.idLocalita)
                        prevStop.datiFamigliaPercorsoArco.idArcoInverso = arc.idArco;
                }
            if (nextStop != null)
                for (Entry<Integer, DatiArco> arcsE : context.arcs
                        .entrySet()) {
                    arc = arcsE.getValue();
                    if (arc.idLocalitaProvenienza == stop.idLocalita
                            && arc.idLocalitaDestinazione == nextStop.idLocalita)
                        stop.datiFamigliaPercorsoArco.idArco = arc.idArco;
                    if (arc.idLocalitaProvenienza == nextStop.idLocalita
                            && arc.idLocalitaDestinazione == stop.idLocalita)
                        stop.datiFamigliaPercorsoArco.idArcoInverso = arc.idArco;
                }
        }
        // The route is normalized before the corrispondenze of each train are updated and before
        // the route is stored back into context.familyRoutes.
        context.formatter.reset(familyId.intValue());
        normalizeRoute(familyId.intValue(), route);
        // Each train of the family has the corrispondenza at the changed passaggio updated, if it
        // has one.
        for (TrenoRiferimento id_ : getFamilyTrains(familyId)) {
            DatiTrenoCorrispondente corrInfo = context.getCollectionEditor()
                    .findCorrispondenza(
                            id_, index1);
            if (corrInfo != null)
                context.collectionEditor.update(corrInfo.getIDCorrispondenza(), id_);
        }
        updateFamily(familyId);
        context.editedServiceIds.add(familyId);
        context.selectedServiceIds.add(familyId);
        context.familyRoutes.put(familyId, route);
        context.trainCache.refresh(null, familyId);
        context.trainCache.invalidate(familyId);
        if (!nested)
            context.lockManager.end();
        return true;
    }

    private void normalizeRoute(int familyId, LinkedList<DatiFamigliaPercorsoLocalita> route) {
        DatiFamigliaPercorsoLocalita stop, prevStop;

        // Interpolated stops are stripped from both ends, so the route always starts and ends at a
        // scheduled stop.
        do {
            stop = route.getFirst();
            if (stop.orarioInterpolato)
                route.removeFirst();
        } while (stop.orarioInterpolato);
        do {
            stop = route.getLast();
            if (stop.orarioInterpolato)
                route.removeLast();
        } while (stop.orarioInterpolato);
        // Stops whose locality is no longer in context.localities are removed before any arcs are
        // searched.
        Iterator<DatiFamigliaPercorsoLocalita> it = route.iterator();
        while (it.hasNext()) {
            /* Verifico impianti */
            if (!context.localities
                    .containsKey(it.next().idLocalita))
                it.remove();
        }

        /* Ricerca archi tra stazioni consecutive */
        prevStop = null;
        // Each pair of consecutive stops needs an arc in both directions. When one is missing, the
        // current stop is dropped and prevStop stays where it is, so the next stop is checked
        // against that same previous stop.
        for (it = route.iterator(); it.hasNext(); ) {
            stop = it.next();
            if (prevStop != null) {
                // A stop with no arc data gets fresh arc ids looked up from context.arcs. If the
                // forward or inverse id is still 0 or negative after the scan, the pair is
                // rejected.
                if (prevStop.datiFamigliaPercorsoArco == null) {
                    prevStop.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
                    for (DatiArco arco : context.arcs.values()) {
                        if (arco.idLocalitaProvenienza == prevStop.idLocalita
                                && arco.idLocalitaDestinazione == stop.idLocalita)
                            prevStop.datiFamigliaPercorsoArco.idArco = arco.idArco;
                        if (arco.idLocalitaDestinazione == prevStop.idLocalita
                                && arco.idLocalitaProvenienza == stop.idLocalita)
                            prevStop.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                    }
                    if (prevStop.datiFamigliaPercorsoArco.idArco <= 0
                            || prevStop.datiFamigliaPercorsoArco.idArcoInverso <= 0) {
                        /* Arco mancante: scarto la stazione */
                        it.remove();
                        stop = null;
                    }
                } else {
                    // Stored arc ids are checked again, because the stop's locality may have
                    // changed since they were set, as happens in swapCompositionPositions. An id
                    // that no longer exists clears the arc data. An id whose ends no longer match
                    // is looked up again.
                    DatiArco arc = context.arcs
                            .get(prevStop.datiFamigliaPercorsoArco.idArco);
                    if (arc == null) {
                        it.remove();
                        stop = null;
                        prevStop.datiFamigliaPercorsoArco = null;
                    } else if (arc.idLocalitaProvenienza != prevStop.idLocalita
                            || arc.idLocalitaDestinazione != stop.idLocalita) {
                        prevStop.datiFamigliaPercorsoArco.idArco = 0;
                        for (DatiArco arco : context.arcs.values())
                            if (arco.idLocalitaProvenienza == prevStop.idLocalita
                                    && arco.idLocalitaDestinazione == stop.idLocalita)
                                prevStop.datiFamigliaPercorsoArco.idArco = arco.idArco;
                        if (prevStop.datiFamigliaPercorsoArco.idArco <= 0) {
                            it.remove();
                            stop = null;
                        }
                    }
                    if (stop != null) {
                        arc = context.arcs
                                .get(prevStop.datiFamigliaPercorsoArco.idArcoInverso);
                        if (arc == null) {
                            it.remove();
                            stop = null;
                            prevStop.datiFamigliaPercorsoArco = null;
                        } else if (arc.idLocalitaDestinazione != prevStop.idLocalita
                                || arc.idLocalitaProvenienza != stop.idLocalita) {
                            prevStop.datiFamigliaPercorsoArco.idArcoInverso = 0;
                            for (DatiArco arco : context.arcs.values())
                                if (arco.idLocalitaDestinazione == prevStop.idLocalita
                                        && arco.idLocalitaProvenienza == stop.idLocalita)
                                    prevStop.datiFamigliaPercorsoArco.idArcoInverso = arco.idArco;
                            if (prevStop.datiFamigliaPercorsoArco.idArcoInverso <= 0) {
                                it.remove();
                                stop = null;
                            }
                        }

                    }

                }
            }
            // stop is set to null after a removal, so a discarded stop never becomes prevStop.
            if (stop != null)
                prevStop = stop;
        }

        if (route.isEmpty())
            return;

        // The last stop has no following stop, so it never keeps arc data.
        route.getLast().datiFamigliaPercorsoArco = null;

        // Passaggio values are renumbered from 1 with no gaps after the removals. The same number
        // is copied onto each stop's arc data.
        int i = 1;
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            currStop.passaggio = i;

            currStop.idFamiglia = familyId;
            if (currStop.datiFamigliaPercorsoArco != null) {
                currStop.datiFamigliaPercorsoArco.passaggio = i;
                currStop.datiFamigliaPercorsoArco.idFamiglia = familyId;
            }
            i++;
        }

        /* Normalizzare tipoPassaggio */
        int lastPassaggio = i - 1;
        if (route.size() > 1) {
            for (DatiFamigliaPercorsoLocalita currStop : route) {
                if (currStop.tipoPassaggio == null)
                    currStop.tipoPassaggio = TipoPassaggio.TRANSITO;
                // Only the first and last stop may depart or arrive. An intermediate stop marked
                // that way becomes a transit stop, and its single known time is used for both
                // arrival and departure.
                if (currStop.passaggio > 1 && currStop.passaggio < lastPassaggio
                        && (currStop.tipoPassaggio.isPartenza() || currStop.tipoPassaggio.isArrivo())) {
                    currStop.tipoPassaggio = TipoPassaggio.TRANSITO;
                    if (currStop.oraPartenza == null)
                        currStop.oraPartenza = currStop.oraArrivo;
                    else
                        currStop.oraArrivo = currStop.oraPartenza;
                }
            }
            stop = route.getLast();
            // End stops at a border station keep their type and times. Every other end stop is
            // forced to be a pure arrival or pure departure.
            if (!context.localities.get(stop.idLocalita).stazioneDiConfine) {
                stop.oraPartenza = null;
                stop.tipoPassaggio = TipoPassaggio.ARRIVO;
            }
            stop = route.getFirst();
            if (!context.localities.get(stop.idLocalita).stazioneDiConfine) {
                stop.oraArrivo = null;
                stop.tipoPassaggio = TipoPassaggio.PARTENZA;
            }
        }

        // The whole timetable is shifted so the first departure becomes 0. Example: origin departs
        // at 3600 and the next stop arrives at 4200, which becomes 600. Arrivals and departures
        // move by the same delta, so all relative gaps stay the same.
        if (route.size() > 1 && route.getFirst().oraPartenza != 0) {
            stop = route.getFirst();
            int delta = stop.oraPartenza;
            for (DatiFamigliaPercorsoLocalita currStop : route) {
                if (currStop.oraArrivo != null)
                    currStop.oraArrivo -= delta;
                if (currStop.oraPartenza != null)
                    currStop.oraPartenza -= delta;
            }
        }

        /* Orari */
        int prevDep = -1;
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            if (!currStop.tipoPassaggio.isPartenza()) {
                // A missing arrival is placed one second after the previous departure. On the
                // first non-departing stop prevDep is still -1, giving 0.
                if (currStop.oraArrivo == null)
                    currStop.oraArrivo = prevDep + 1;
                else {
                    // An arrival must fall strictly after the previous departure. An arrival equal
                    // to it is pushed one second later, with the departure moved too so the dwell
                    // is kept. An earlier arrival is taken to be on the following day and gets
                    // 86400 added until it passes. Example: prevDep 86000, arrival 200 becomes
                    // 86600.
                    while (currStop.oraArrivo <= prevDep) {
                        /* Stesso orario della partenza precedente: sposto di un secondo */
                        if (currStop.oraArrivo == prevDep) {
                            currStop.oraArrivo++;
                            if (currStop.oraPartenza != null)
                                currStop.oraPartenza++;
                        } else
                            currStop.oraArrivo += 86400;
                    }
                    // This caps the arrival at no more than one day after the previous departure,
                    // so repeated day wraps cannot leave it several days ahead.
                    while (prevDep + 86400 < currStop.oraArrivo)
                        currStop.oraArrivo -= 86400;
                }
            }
            if (!currStop.tipoPassaggio.isArrivo()) {
                if (currStop.oraPartenza == null)
                    currStop.oraPartenza = currStop.oraArrivo;
                else if (!currStop.tipoPassaggio.isPartenza()) {
                    // At an intermediate stop the departure is moved by whole days into the range
                    // [arrival, arrival + 86400). Example: arrival 86600 with departure 300
                    // becomes 86700. An origin stop keeps its departure unchanged because it has
                    // no arrival to compare against.
                    while (currStop.oraPartenza < currStop.oraArrivo)
                        currStop.oraPartenza += 86400;
                    while (currStop.oraPartenza - 86400 >= currStop.oraArrivo)
                        currStop.oraPartenza -= 86400;
                }
                // Only stops that depart update prevDep, so the following arrival is checked
                // against the last real departure.
                prevDep = currStop.oraPartenza;
            }
        }
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            /* Reset Piazzamenti non standard */
            if (!context.getStationEditor().hasPiazzamenti(currStop.idLocalita)) {
                currStop.setTipologiaPiazzamento1(TipologiaPiazzamento.DEFAULT);
                currStop.setTipologiaPiazzamento2(TipologiaPiazzamento.DEFAULT);
            }
        }

        /* Propago le velocita sui passaggi interpolati */
        Integer prevStopToSpeed = null;
        // Interpolated stops take the speeds of the nearest scheduled stop. Forward speeds come
        // from the stop before, going forward. Inverse speeds come from the stop after, going
        // backward.
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            if (currStop.datiFamigliaPercorsoArco != null)
                if (currStop.orarioInterpolato)
                    currStop.datiFamigliaPercorsoArco.setVelocitaImpostazione(prevStopToSpeed);
                else
                    prevStopToSpeed = currStop.datiFamigliaPercorsoArco.getVelocitaImpostazione();
        }

        Integer prevStopFromSpeed = null;
        for (int k = route.size() - 1; k >= 0; k--) {
            DatiFamigliaPercorsoLocalita currStopReverse = route.get(k);
            if (currStopReverse.datiFamigliaPercorsoArco != null)
                if (currStopReverse.orarioInterpolato)
                    currStopReverse.datiFamigliaPercorsoArco
                            .setVelocitaImpostazioneInversa(prevStopFromSpeed);
                else
                    prevStopFromSpeed = currStopReverse.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa();
        }

        prevStopToSpeed = null;
        for (DatiFamigliaPercorsoLocalita currStop : route) {
            if (currStop.datiFamigliaPercorsoArco != null)
                if (currStop.orarioInterpolato)
                    currStop.datiFamigliaPercorsoArco.setVelocitaMassima(prevStopToSpeed);
                else
                    prevStopToSpeed = currStop.datiFamigliaPercorsoArco.getVelocitaMassima();
        }
        prevStopFromSpeed = null;
        for (int k = route.size() - 1; k >= 0; k--) {
            DatiFamigliaPercorsoLocalita currStopReverse = route.get(k);
            if (currStopReverse.datiFamigliaPercorsoArco != null)
                if (currStopReverse.orarioInterpolato)
                    currStopReverse.datiFamigliaPercorsoArco
                            .setVelocitaMassimaInversa(prevStopFromSpeed);
                else
                    prevStopFromSpeed = currStopReverse.datiFamigliaPercorsoArco.getVelocitaMassimaInversa();
        }
    }

    /*
     * Rimuove le corrispondenze non piu coerenti con il percorso della famiglia
     * e quelle rimaste senza treni
     */
    private void pruneCorrispondenze(Integer familyId, LinkedList<DatiFamigliaPercorsoLocalita> familyRoute) {
        if (familyId == null)
            return;
        DatiTrenoCorrispondente corrInfo;
        int correspondingId, index;
        DatiTrenoFamiglia currServiceInfo;
        boolean atd, dtd;
        TrenoPassaggioCorrispondenza trainInfoA, trainInfoD;

        Set<Integer> correspondingIds = new HashSet<>();

        for (TrenoRiferimento id : context.trainsByFamily.get(familyId)) {
            if (context.correspondingIds.get(id) == null)
                continue;

            for (Integer corrIdI : correspondingIds) {
                correspondingId = corrIdI;
                corrInfo = context.correspondingTrains.get(correspondingId);
                atd = false;
                dtd = false;
                trainInfoA = null;
                trainInfoD = null;
                for (TrenoPassaggioCorrispondenza trainInfo : corrInfo.idTreniInArrivo)
                    if (id.equals(trainInfo.getIDTreno())) {
                        atd = true;
                        trainInfoA = trainInfo;
                    }
                for (TrenoPassaggioCorrispondenza trainInfo : corrInfo.idTreniInPartenza)
                    if (id.equals(trainInfo.getIDTreno())) {
                        dtd = true;
                        trainInfoD = trainInfo;
                    }

                if (!atd && dtd) {
                    currServiceInfo = (DatiTrenoFamiglia) context.trains
                            .get(trainInfoD.getIDTreno());
                    // This uses aPassaggioFamiglia when progressivaTrenoFamiglia is null and
                    // daPassaggioFamiglia otherwise, as a 1-based position in the family route.
                    index = currServiceInfo.progressivaTrenoFamiglia == null
                            ? currServiceInfo.aPassaggioFamiglia
                            : currServiceInfo.daPassaggioFamiglia;

                    // A departing-only entry is kept only at passaggio 1, and only where the
                    // corrispondenza locality matches the route stop.
                    if (trainInfoD.getPassaggio() != 1
                            || corrInfo.idLocalita != familyRoute.get(index - 1).idLocalita)
                        corrInfo.idTreniInPartenza.remove(trainInfoD);
                }
                if (atd && dtd) {
                    // A train both arriving and departing must do so at the same passaggio.
                    // Otherwise both entries are removed.
                    if (trainInfoD.getPassaggio() != trainInfoA.getPassaggio()) {
                        corrInfo.idTreniInPartenza.remove(trainInfoD);
                        corrInfo.idTreniInArrivo.remove(trainInfoA);
                    } else {
                        currServiceInfo = (DatiTrenoFamiglia) context.trains
                                .get(trainInfoD.getIDTreno());
                        // This turns the train's passaggio into a 0-based route index. Example:
                        // daPassaggioFamiglia 3 with passaggio 5 gives 3. The bounds check below
                        // keeps get() from going out of range.
                        index = currServiceInfo.progressivaTrenoFamiglia == null
                                ? currServiceInfo.aPassaggioFamiglia - trainInfoD.getPassaggio() + 1
                                : trainInfoD.getPassaggio() - currServiceInfo.daPassaggioFamiglia + 1;
                        if (index < 0 || index >= familyRoute.size() || corrInfo.idLocalita != familyRoute.get(index).idLocalita) {
                            corrInfo.idTreniInPartenza.remove(trainInfoD);
                            corrInfo.idTreniInArrivo.remove(trainInfoA);
                        }
                    }
                }
                if (atd && !dtd) {
                    currServiceInfo = (DatiTrenoFamiglia) context.trains
                            .get(trainInfoA.getIDTreno());
                    index = currServiceInfo.progressivaTrenoFamiglia == null
                            ? currServiceInfo.daPassaggioFamiglia
                            : currServiceInfo.aPassaggioFamiglia;
                    // An arriving-only entry is kept only at the train's last passaggio, a−d+1,
                    // and only where the locality matches.
                    if (trainInfoA.getPassaggio() != currServiceInfo.aPassaggioFamiglia
                            - currServiceInfo.daPassaggioFamiglia + 1
                            || corrInfo.idLocalita != familyRoute.get(index - 1).idLocalita)
                        corrInfo.idTreniInArrivo.remove(trainInfoA);
                }

                // A corrispondenza left with no trains is removed along with its shuntings. Its id
                // is recorded as deleted only when it was not new, since a new one was never
                // stored.
                if (corrInfo.idTreniInArrivo.isEmpty() && corrInfo.idTreniInPartenza.isEmpty()) {
                    context.correspondingTrains.remove(Integer.valueOf(correspondingId));

                    context.shuntings.remove(Integer.valueOf(correspondingId));
                    if (corrInfo.isNuovo())
                        context.deletedStationIds
                                .remove(correspondingId);
                    else
                        context.deletedStationIds
                                .add(correspondingId);

                    context.trainCache.invalidate(correspondingId);
                }
            }

        }

    }

    @Override
    public String getFamilyName(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.datiCalcoloTDP;
    }

    @Override
    public void setFamilyCode(int familyId, String datiCalcoloTDP) throws ErroreFamigliaNonValida {

        if (!context.hasUnsavedData())
            return;

        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return;
        // An unchanged value returns before checks or locking, so no edit is recorded.
        if (Objects.equals(familyInfo.datiCalcoloTDP, datiCalcoloTDP))
            return;

        context.periodicityEditor.checkFamily(familyId);
        boolean nested = context.lockManager.isActive();
        if (!nested)
            context.lockManager.begin();
        context.lockManager.lock(familyId);

        familyInfo.datiCalcoloTDP = datiCalcoloTDP;
        updateFamily(familyId);
        context.editedServiceIds.add(familyId);

        if (!nested)
            context.lockManager.end();
    }

    @Override
    public Integer getFamilyPriority(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.cadenza;
    }

    @Override
    public void setFamilyFrequency(int familyId, int frequency) throws ErroreFamigliaNonValida, ErroreParametro {

        if (!context.hasUnsavedData())
            return;

        // The frequency must be in (0, 86400) seconds. Other values are ignored silently, with no
        // exception.
        if (frequency <= 0 || frequency >= 86400)
            return;

        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return;
        if (Objects.equals(familyInfo.cadenza, frequency))
            return;

        context.periodicityEditor.checkFamilyTimetable(familyId);
        boolean nested = context.lockManager.isActive();
        if (!nested)
            context.lockManager.begin();
        context.lockManager.lock(familyId);

        // On ErroreParametro the locked changes are rolled back and the cache is refreshed against
        // the restored data before the error is rethrown. The lock session is not ended on that
        // path.
        try {
            familyInfo.cadenza = frequency;
            pruneCorrispondenze(familyId, context.familyRoutes.get(familyId));
            context.trainCache.refresh(null, familyId);
            context.routeEditor.recalculate(familyId);
        } catch (ErroreParametro ex) {
            context.lockManager.rollback();
            context.trainCache.refresh(null, familyId);
            throw ex;
        }
        context.editedServiceIds.add(familyId);

        if (!nested)
            context.lockManager.end();
    }


    @Override
    public Integer getFamilyLimit(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.partenzaPrimoTreno;
    }

    @Override
    public void setFamilyTrackGauge(int familyId, int partenzaPrimoTreno) throws ErroreFamigliaNonValida, ErroreParametro {

        if (!context.hasUnsavedData())
            return;

        // The first departure must be in [0, 86400) seconds. Other values are ignored silently.
        if (partenzaPrimoTreno < 0 || partenzaPrimoTreno >= 86400)
            return;

        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return;
        if (Objects.equals(familyInfo.partenzaPrimoTreno, partenzaPrimoTreno))
            return;

        context.periodicityEditor.checkFamilyTimetable(familyId);
        boolean nested = context.lockManager.isActive();
        if (!nested)
            context.lockManager.begin();
        context.lockManager.lock(familyId);
        // Same rollback-and-rethrow pattern as setFamilyFrequency, but without pruning
        // corrispondenze.
        try {
            familyInfo.partenzaPrimoTreno = partenzaPrimoTreno;
            context.trainCache.refresh(null, familyId);
            context.routeEditor.recalculate(familyId);
        } catch (ErroreParametro ex) {
            context.lockManager.rollback();
            context.trainCache.refresh(null, familyId);
            throw ex;
        }
        context.editedServiceIds.add(familyId);

        if (!nested)
            context.lockManager.end();

    }

    @Override
    public Integer getFamilyStartStation(int familyId) {
        DatiFamigliaTreni familyInfo = context.trainFamilies
                .get(familyId);
        if (familyInfo == null)
            return null;
        return familyInfo.numeroCorse;
    }


}
