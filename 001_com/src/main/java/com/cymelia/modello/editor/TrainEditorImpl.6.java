package com.cymelia.modello.editor;

import com.cymelia.TimetableEditor;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.Color;
import java.util.LinkedList;
import java.util.Set;

/**
 * Properties of trains : read or write
 *
 */
public class TrainEditorImpl implements EditorTreni {


    /**
     * Scenario being edited
     */
    final private TimetableEditor scenario;

    /**
     * Default colour for a train
     */
    private final static Color defaultColor = Color.BLACK;

    /**
     * Set the further travel time of the arc leaving a point of the route
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must have an arc and must not be interpolated
     * @param tempoPercorrenzaUlteriore Further travel time, or null
     * @param ritardare If true, shift the following points, otherwise shift the earlier points back
     * @throws ErroreParametro the change violates the rolling stock circuit constraint
     */
    @Override
    public void impostaFermataTransito(TrenoRiferimento treno, int index, Integer tempoPercorrenzaUlteriore, boolean ritardare) throws ErroreFamigliaNonValida, ErroreParametro {

        //
        // Does train, route and DB exist?
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        //
        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        // Positions are based at 1, so index - 1 is the list position. The last point has no
        // leaving arc, which is why index must be less than size.
        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        if (datiPercorsoLocalita.datiPercorsoArco == null) {
            return;
        }
        // The time of an interpolated point is derived from its neighbours, so it cannot be edited
        // directly.
        if (datiPercorsoLocalita.orarioInterpolato) {
            return;
        }


        scenario.periodicityEditor.markTrainChanged(treno);
        scenario.periodicityEditor.markLocationChanged(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        // The delta is the new further time less the old one, with null counted as 0. For example,
        // going from 30 to 50 gives +20, and every later point is shifted by that amount.
        int deltaTempoPercorrenzaUlteriore = (tempoPercorrenzaUlteriore == null ? 0 : tempoPercorrenzaUlteriore)
                        - ((datiPercorsoLocalita.datiPercorsoArco != null
                            && datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore != null)
                    ? datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore
                    : 0);

        // Vary the parameter
        datiPercorsoLocalita.datiPercorsoArco.tempoPercorrenzaUlteriore = tempoPercorrenzaUlteriore;


        // Remove any interpolated time available between nodes
        for (int i = index; percorsoMutabile.get(i).orarioInterpolato; ++i) {
            // The further time of each interpolated arc is taken off the delta, because
            // ricalcolaTempiArco later folds that time back into the edited arc. Those arcs are
            // then set to 0, or to null when the new value is null, so the null propagation rule
            // still holds.
            DatiPercorsoArco datiPercorsoArco = percorsoMutabile.get(i).datiPercorsoArco;
            deltaTempoPercorrenzaUlteriore -= (datiPercorsoArco.tempoPercorrenzaUlteriore == null) ? 0 : datiPercorsoArco.tempoPercorrenzaUlteriore;
            if (tempoPercorrenzaUlteriore == null) {
                datiPercorsoArco.tempoPercorrenzaUlteriore = null;
            } else {
                datiPercorsoArco.tempoPercorrenzaUlteriore  = 0;
            }
        }

        // Shift the following points, or the earlier points back
            if (ritardare) {
                // Positions are based at 1, so i - 1 is the list index. Only the points after the
                // edited one are moved later; with ritardare false, the edited point and all
                // earlier points are moved back instead.
                for(int i = index + 1; i <= percorsoMutabile.size(); ++i) {
                    if(percorsoMutabile.get(i - 1).oraArrivo != null) {
                        percorsoMutabile.get(i - 1).oraArrivo += deltaTempoPercorrenzaUlteriore;
                    }
                    if(percorsoMutabile.get(i - 1).oraPartenza != null) {
                        percorsoMutabile.get(i - 1).oraPartenza += deltaTempoPercorrenzaUlteriore;
                    }
                }
            } else {
                // This covers the edited point itself as well, so its departure keeps the same gap
                // to the next point.
                for(int i = 1; i <= index; ++i) {
                    if(percorsoMutabile.get(i - 1).oraArrivo != null) {
                        percorsoMutabile.get(i - 1).oraArrivo -= deltaTempoPercorrenzaUlteriore;
                    }
                    if(percorsoMutabile.get(i - 1).oraPartenza != null) {
                        percorsoMutabile.get(i - 1).oraPartenza -= deltaTempoPercorrenzaUlteriore;
                    }
                }
            }
        // Calculate the 4 times based on the last change
        ricalcolaTempiArco(treno, index, true);

        // Update the reference train in the DB model
        aggiungiPercorso(treno, percorsoMutabile);

        // Undo the change if it violates the rolling stock circuit constraint
        if(scenario.collectionEditor.violatesCircuitConstraint(treno)) {
            // Rolling back discards every change made under the lock. The throw happens before
            // unlock, so a lock this method acquired stays held when the exception leaves the
            // method.
            scenario.lockManager.rollback();
            throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
        }
        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }

    /**
     * Set the minimum stopping time of a train at a scheduled stop
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must exist and must be a scheduled stop
     * @param sosta Minimum stopping time, or null
     * @param ritardare Passed on when the stop interval changes
     */
    @Override
    public void impostaFermataRitardo(TrenoRiferimento treno, int index, Integer sosta, boolean ritardare) throws ErroreFamigliaNonValida {
        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        // The last location can never be edited
        //
        if(index < 1 || index >= percorsoMutabile.size() ) {
            return;
        }
        // Check whether the selected location is a stopping point
        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        if(!datiPercorsoLocalita.tipoPassaggio.isFermata() ) {
            return;
        }

        scenario.periodicityEditor.markTrainChanged(treno);
        scenario.periodicityEditor.markLocationChanged(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        // The stop interval is adjusted by the change in this component only when both the old and
        // new values are known. For example, with arrival 100, departure 105 and a minimum changed
        // from 2 to 4, the new interval is 7.
        if(!(sosta == null || datiPercorsoLocalita.tempoDiSostaMinimo == null)) {
            int deltaSostaAddizionale = sosta - datiPercorsoLocalita.tempoDiSostaMinimo;
            impostaIntervallo(treno, index, datiPercorsoLocalita.oraPartenza - datiPercorsoLocalita.oraArrivo + deltaSostaAddizionale, ritardare);
        }


        // Vary the parameter
        datiPercorsoLocalita.tempoDiSostaMinimo = sosta;

        // Calculate the 3 stopping times based on the last change
        ricalcolaTempiSosta(treno, index, true);

        // Update the reference train in the DB model
        aggiungiPercorso(treno, percorsoMutabile);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }

    /**
     * Set the additional stopping time of a train at a scheduled stop
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must exist and must be a scheduled stop
     * @param sosta Additional stopping time, or null
     * @param ritardare Passed on when the stop interval changes
     */
    @Override
    public void impostaFermataSosta(TrenoRiferimento treno, int index, Integer sosta, boolean ritardare) throws ErroreFamigliaNonValida {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        // The last location can never be edited
        //
        if(index < 1 || index >= percorsoMutabile.size() ) {
            return;
        }
        // Check whether the selected location is a stopping point
        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        if(!datiPercorsoLocalita.tipoPassaggio.isFermata() ) {
            return;
        }

        scenario.periodicityEditor.markTrainChanged(treno);
        scenario.periodicityEditor.markLocationChanged(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        // This works the same way as the minimum time case: the interval grows or shrinks by
        // exactly the change in the additional time.
        if(!(sosta == null || datiPercorsoLocalita.tempoDiSostaAddizionale == null)) {
            int deltaSostaAddizionale = sosta - datiPercorsoLocalita.tempoDiSostaAddizionale;
            impostaIntervallo(treno, index, datiPercorsoLocalita.oraPartenza - datiPercorsoLocalita.oraArrivo + deltaSostaAddizionale, ritardare);
        }


        // Vary the parameter
        datiPercorsoLocalita.tempoDiSostaAddizionale = sosta;

        // Calculate the 3 stopping times based on the last change
        ricalcolaTempiSosta(treno, index, true);

        // Update the reference train in the DB model
        aggiungiPercorso(treno, percorsoMutabile);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }

    /**
     * Set the supplementary stopping time of a train at a scheduled stop
     *
     * @param treno Train being edited, must be a single train
     * @param index Index within the route of the class DatiPercorsoLocalita
     *              to be edited, based at 1.  Must exist and must be a scheduled stop,
     *              but not the last index
     * @param sosta Supplementary stopping time, or null
     * @param ritardare Passed on when the stop interval changes
     */
    @Override
    public void impostaFermataVelocita(TrenoRiferimento treno, int index, Integer sosta, boolean ritardare) throws ErroreFamigliaNonValida {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        //
        // Check whether index to be edited is legitimate
        // The last location can never be edited
        //
        if(index < 1 || index >= percorsoMutabile.size() ) {
            return;
        }
        // Check whether the selected location is a stopping point
        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        if(!datiPercorsoLocalita.tipoPassaggio.isFermata() ) {
            return;
        }

        scenario.periodicityEditor.markTrainChanged(treno);
        scenario.periodicityEditor.markLocationChanged(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        // This works the same way as the minimum time case: the interval grows or shrinks by
        // exactly the change in the supplementary time.
        if(!(sosta == null || datiPercorsoLocalita.tempoDiSostaSupplementare == null)) {
            int deltaSostaAddizionale = sosta - datiPercorsoLocalita.tempoDiSostaSupplementare;
            impostaIntervallo(treno, index, datiPercorsoLocalita.oraPartenza - datiPercorsoLocalita.oraArrivo + deltaSostaAddizionale, ritardare);
        }


        // Vary the parameter
        datiPercorsoLocalita.tempoDiSostaSupplementare = sosta;

        // Calculate the 3 stopping times based on the last change
        ricalcolaTempiSosta(treno, index, true);

        // Update the reference train in the DB model
        aggiungiPercorso(treno, percorsoMutabile);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }

    /**
     * Recalculate the stopping times of a point from its arrival and departure times.
     * A point where the train does not stop loses its stopping times.
     *
     * @param treno Train to be changed
     * @param index Index within the route of the class DatiPercorsoLocalita, based at 1
     * @param impiegare True if the stopping time beyond the minimum is shared between
     *                  the additional and supplementary times; false is not supported
     * @return true if the train is missing or not a single train, false otherwise
     */
    private boolean ricalcolaTempiSosta (TrenoRiferimento treno, int index, boolean impiegare) {

        if (treno == null || !treno.isTrenoSingolo()) {
            return true;
        }
        LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario.trains.get(treno).getPercorsoTreno();
        DatiPercorsoLocalita newItem = percorsoTreno.get(index - 1);

        // A point where the train does not stop must have no stopping times, so all three are
        // cleared.
        if (!newItem.tipoPassaggio.isFermata()) {
            newItem.tempoDiSostaMinimo = null;
            newItem.tempoDiSostaAddizionale = null;
            newItem.tempoDiSostaSupplementare = null;
            return false;
        }
        else if (impiegare) {
            // The split is done only when all three times are known. Otherwise the point is left
            // unchanged.
            if (newItem.tempoDiSostaMinimo == null
                    || newItem.tempoDiSostaAddizionale == null
                    || newItem.tempoDiSostaSupplementare == null) {
                return false;
            }
            // tempoSosta is the dwell time beyond the minimum. With arrival 100, departure 110 and
            // minimum 3 it is 7; if the additional time is 4, the supplementary time becomes 3. If
            // it is 7 or less, the whole of it becomes additional and the supplementary time is 0.
            int tempoSosta = newItem.oraPartenza - newItem.oraArrivo - newItem.tempoDiSostaMinimo;
            if (tempoSosta >= 0) {
                if (tempoSosta > newItem.tempoDiSostaAddizionale) {
                    newItem.tempoDiSostaSupplementare = tempoSosta - newItem.tempoDiSostaAddizionale;
                } else {
                    newItem.tempoDiSostaSupplementare = 0;
                    newItem.tempoDiSostaAddizionale = tempoSosta;
                }
            }
            else {
                // A dwell shorter than the minimum gives a negative tempoSosta. That negative
                // value is stored as the supplementary time and the additional time is set to 0.
                newItem.tempoDiSostaAddizionale = 0;
                newItem.tempoDiSostaSupplementare = tempoSosta;
            }
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        return false;
    }

    /**
     * Called to recalculate the 4 times on a path after a change of the total journey time
     * Invoked by {@link #impostaFermataTransito}
     * Invokes {@link com.cymelia.core.bitmask.TravelTimeInterpolator#interpolateRouteTimes}
     *
     * @param treno Train to be changed
     * @param index Index within the route of the class DatiPercorsoLocalita, based at 1
     * @param impiegare True if the supplementary time absorbs the difference,
     *                  false if the following points are shifted instead
     * @return true if the train is missing or not a single train or the point has no arc
     */
    private boolean ricalcolaTempiArco(TrenoRiferimento treno, int index, boolean impiegare) {
        if (treno == null || !treno.isTrenoSingolo()) {
            return true;
        }
        final LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario.trains.get(treno).getPercorsoTreno();
        DatiPercorsoLocalita newItem = percorsoTreno.get(index - 1);
        if (newItem.datiPercorsoArco == null) {
            return true;
        }

        // If all 4 times are present, the interpolated arcs that follow are folded into this one
        if (newItem.datiPercorsoArco.tempoPercorrenzaMinimo != null
                && newItem.datiPercorsoArco.tempoPercorrenzaAddizionale != null
                && newItem.datiPercorsoArco.tempoPercorrenzaSupplementare != null
                && newItem.datiPercorsoArco.tempoPercorrenzaUlteriore != null
                ) {
            // The current data path has 4 times : accumulate them
            int sumTempoPercorrenzaMinimo = newItem.datiPercorsoArco.tempoPercorrenzaMinimo;
            int sumTempoPercorrenzaAddizionale = newItem.datiPercorsoArco.tempoPercorrenzaAddizionale;
            int sumTempoPercorrenzaSupplementare = newItem.datiPercorsoArco.tempoPercorrenzaSupplementare;
            int sumTempoPercorrenzaUlteriore = newItem.datiPercorsoArco.tempoPercorrenzaUlteriore;

            // Scan the local list of datiPercorsoLocalita for interpolated points
            int i = index;
            DatiPercorsoLocalita item;
            // Walks forward from the first point after the edited one while points are
            // interpolated; each such arc's four times are added into the edited arc and then
            // zeroed, so their sum moves to the edited arc. The loop stops at the first point that
            // is not interpolated, and item keeps that point, which the calculation below uses.
            for (item = percorsoTreno.get(i); item.orarioInterpolato; item = percorsoTreno.get(++i)) {
                sumTempoPercorrenzaMinimo += item.datiPercorsoArco.tempoPercorrenzaMinimo;
                sumTempoPercorrenzaAddizionale += item.datiPercorsoArco.tempoPercorrenzaAddizionale;
                sumTempoPercorrenzaSupplementare += item.datiPercorsoArco.tempoPercorrenzaSupplementare;
                sumTempoPercorrenzaUlteriore += item.datiPercorsoArco.tempoPercorrenzaUlteriore;
                item.datiPercorsoArco.tempoPercorrenzaMinimo = 0;
                item.datiPercorsoArco.tempoPercorrenzaAddizionale = 0;
                item.datiPercorsoArco.tempoPercorrenzaSupplementare = 0;
                item.datiPercorsoArco.tempoPercorrenzaUlteriore = 0;
            }
            newItem.datiPercorsoArco.tempoPercorrenzaMinimo = sumTempoPercorrenzaMinimo;
            newItem.datiPercorsoArco.tempoPercorrenzaAddizionale = sumTempoPercorrenzaAddizionale;
            newItem.datiPercorsoArco.tempoPercorrenzaSupplementare = sumTempoPercorrenzaSupplementare;
            newItem.datiPercorsoArco.tempoPercorrenzaUlteriore = sumTempoPercorrenzaUlteriore;


            if (impiegare) {
                // tempoArco is the scheduled time from departure at the edited point to arrival at
                // the next point that is not interpolated. With departure 600, arrival 1500,
                // minimum 700, additional 60 and further 40, the supplementary time becomes 100.
                int tempoArco = item.oraArrivo - newItem.oraPartenza;
                newItem.datiPercorsoArco.tempoPercorrenzaSupplementare = tempoArco
                        - sumTempoPercorrenzaMinimo
                        - sumTempoPercorrenzaAddizionale
                        - sumTempoPercorrenzaUlteriore;
            } else {
                // Here tempoArco is the scheduled span less the sum of the four times, so it is
                // the surplus or deficit. For a span of 900 with times that sum to 950 it is -50,
                // and every later point is moved 50 later.
                int tempoArco = item.oraArrivo - newItem.oraPartenza
                        - (sumTempoPercorrenzaMinimo
                        + sumTempoPercorrenzaAddizionale
                        + sumTempoPercorrenzaSupplementare
                        + sumTempoPercorrenzaUlteriore);

                // Everything downstream must be shifted up or down
                if (tempoArco != 0) {
                    // Positions are based at 1, so j - 1 is the list index. Every point after the
                    // edited one is shifted, including the interpolated ones that were folded in.
                    for (int j = index + 1; j <= percorsoTreno.size(); ++j) {
                        item = percorsoTreno.get(j - 1);
                        if (item.oraArrivo != null) {
                            item.oraArrivo -= tempoArco;
                        }
                        if (item.oraPartenza != null) {
                            item.oraPartenza -= tempoArco;
                        }
                    }
                }
            }
        } else {
            // Not all 4 times are present : propagate single nulls down to the first location where orarioInterpolato is false
            if (newItem.datiPercorsoArco.tempoPercorrenzaMinimo == null) {
                DatiPercorsoLocalita p;
                // A null time on the edited arc is copied to each interpolated arc that follows,
                // so the sum is never taken over a mix of known and unknown times.
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaMinimo = null;
                }
            }
            if (newItem.datiPercorsoArco.tempoPercorrenzaAddizionale == null) {
                DatiPercorsoLocalita p;
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaAddizionale = null;
                }
            }
            if (newItem.datiPercorsoArco.tempoPercorrenzaSupplementare == null) {
                DatiPercorsoLocalita p;
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaSupplementare = null;
                }
            }
            if (newItem.datiPercorsoArco.tempoPercorrenzaUlteriore == null) {
                DatiPercorsoLocalita p;
                for (int i = index; (p=percorsoTreno.get(i)).orarioInterpolato; i++) {
                    p.datiPercorsoArco.tempoPercorrenzaUlteriore = null;
                }
            }
        }
        // Once the arc times are consolidated, the times of the interpolated points are rebuilt
        // across the whole route.
        TravelTimeInterpolator.interpolateRouteTimes(scenario, percorsoTreno, true, false);
        return false;
    }

    /**
     * Clear the published arrival and departure times of the given trains at every point
     *
     * @param treni Set of trains
     */
    @Override
    public void sbloccaTreni(Set<TrenoRiferimento>treni) throws ErroreFamigliaNonValida {
        // Abort if missing a DB
        if (!scenario.hasUnsavedData()) return;

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        // One lock covers the whole set of trains, and each train is also locked on its own before
        // its route is changed.
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        for (TrenoRiferimento t : treni) {
            scenario.periodicityEditor.markTrainChanged(t);
            scenario.lockManager.lockTrain(t);
            // Get the route
            final LinkedList<DatiPercorsoLocalita> percorsoTreno = scenario.trains.get(t).getPercorsoTreno();
            // Clear the published times in each point
            for(DatiPercorsoLocalita item : percorsoTreno) {
                // Every point is marked as changed, because published times are cleared along the
                // whole route.
                scenario.periodicityEditor.markLocationChanged(item.idLocalita);
                item.arrivoPubblicato = null;
                item.partenzaPubblicata = null;
            }
            scenario.editedTrains.add(t);
            scenario.selectedTrains.add(t);
            scenario.trainCache.update(t, null);
        }
        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }

    }

    /**
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param orarioPubblicato published arrival time
     */
    @Override
    public void impostaValore(TrenoRiferimento treno, int index, Integer orarioPubblicato) throws ErroreFamigliaNonValida {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        // Unlike the arc setters, this accepts the last point, since published times apply to
        // every point, including the terminus.
        if(index < 1 || index > percorsoMutabile.size()) {
            return;
        }

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);

        scenario.periodicityEditor.markTrainChanged(treno);
        scenario.periodicityEditor.markLocationChanged(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        // Vary the parameter
        datiPercorsoLocalita.arrivoPubblicato = orarioPubblicato;

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }

    /**
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param orarioPubblicato published departure time
     */
    @Override
    public void impostaIndiceComposizione(TrenoRiferimento treno, int index, Integer orarioPubblicato) throws ErroreFamigliaNonValida {


        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        // The last point is accepted here too, because a published departure belongs to a point
        // and not to an arc.
        if(index < 1 || index > percorsoMutabile.size()) {
            return;
        }

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);

        scenario.periodicityEditor.markTrainChanged(treno);
        scenario.periodicityEditor.markLocationChanged(datiPercorsoLocalita.idLocalita);

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        // Vary the parameter
        datiPercorsoLocalita.partenzaPubblicata = orarioPubblicato;

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }

    /**
     * Set the set speed of a train on the arc leaving a point of the route
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param velocita set speed
     */
    @Override
    public void impostaValoreCambio(TrenoRiferimento treno, int index, Integer velocita) {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        // The last point has no leaving arc, so it is excluded.
        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        datiPercorsoLocalita.datiPercorsoArco.setVelocitaImpostazione(velocita);

        // Update the reference train in the DB model
        aggiungiPercorso(treno, percorsoMutabile);

        // A change in speed makes the earlier running-time result out of date.
        resetCalcoloRTC(treno);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }

    /**
     * Set the maximum speed for a train on the arc leaving a point of the route
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param velocita maximum speed
     */
    @Override
    public void impostaValoreRango (TrenoRiferimento treno, int index, Integer velocita) {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        datiPercorsoLocalita.datiPercorsoArco.setVelocitaMassima(velocita);

        // Update the reference train in the DB model
        aggiungiPercorso(treno, percorsoMutabile);

        resetCalcoloRTC(treno);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);
        scenario.trainCache.update(treno, null);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }


    /**
     *
     * @param treno Train to be altered.
     * @param index ordinal position in the itinerario, based at 1
     * @param nota service code of the arc leaving this point
     */
    @Override
    public void impostaNota(TrenoRiferimento treno, int index, String nota) {

        //
        // Preliminary check of whether train, route and DB exist
        //
        if (treno == null || !treno.isTrenoSingolo() || !scenario.hasUnsavedData()) {
            return;
        }
        // Get the mutable route
        final LinkedList<DatiPercorsoLocalita> percorsoMutabile = scenario.trains.get(treno).getPercorsoTreno();
        if (percorsoMutabile == null) {
            return;
        }

        if (index < 1 || index >= percorsoMutabile.size()) {
            return;
        }

        // Acquire locks
        boolean preesistenteLock = scenario.lockManager.isLocked();
        if (!preesistenteLock) {
            scenario.lockManager.lock();
        }
        scenario.lockManager.lockTrain(treno);

        final DatiPercorsoLocalita datiPercorsoLocalita = percorsoMutabile.get(index - 1);
        // Unlike the speed setters, this one does not rebuild the route or update the train cache.
        datiPercorsoLocalita.datiPercorsoArco.setServiceCode(nota);

        scenario.editedTrains.add(treno);
        scenario.selectedTrains.add(treno);

        // Release locks if we reserved them
        if (!preesistenteLock) {
            scenario.lockManager.unlock();
        }
    }




}
