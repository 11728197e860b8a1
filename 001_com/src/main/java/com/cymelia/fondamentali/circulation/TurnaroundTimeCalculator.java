package com.cymelia.fondamentali.circulation;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turnaround time calculator
 *
 * Computes the turn-around times
 */
class TurnaroundTimeCalculator {

    /**
     * Maps each train to its turnaround targets. A train without any valid turnaround has no
     * entry.
     */
    private Map<TrenoRiferimento, Set<PlatformKey>> turnaroundMap = new HashMap<TrenoRiferimento, Set<PlatformKey>>();


    /**
     * Constructor
     *
     * @param timetable Timetable data
     * @param separations Separation times
     * @param trains Trains considered for the computation
     */
    protected TurnaroundTimeCalculator(
            InterfacciaOrario timetable,
            SeparationTimes separations,
            Set<TrenoRiferimento> trains) {

        // All work happens at construction, so the results reflect the timetable as it was then.
        calculate(timetable, separations, trains);

    }


    /**
     * Calculate the turn-around time
     *
     * @param timetable Timetable data
     * @param separationTimes Separation times
     * @param trains Trains considered for the computation
     */
    private void calculate(InterfacciaOrario timetable,
                           SeparationTimes separationTimes,
                           Set<TrenoRiferimento> trains) {


        for (TrenoRiferimento train: trains) {  // For each train

            List<DatiTrenoCorrispondente> list = timetable.getConnections().getForTrain(train);  // Get the trains linked to this one

            if (list != null) {

                for (DatiTrenoCorrispondente l : list) {  // Only one-to-one connections are considered

                    // Skips any connection that links more than one arriving or departing train,
                    // because the target must be unambiguous.
                    if (l.idTreniInArrivo != null && l.idTreniInPartenza != null
                            && l.idTreniInArrivo.size() == 1 && l.idTreniInPartenza.size() == 1) {

                        // The single arriving train of the connection becomes the turnaround
                        // target.
                        TrenoRiferimento nextTrain = l.idTreniInArrivo.iterator().next().getIDTreno();  // Target train

                        // Get the minimum reversal time from the composition of this train
                        IDatiCambioComposizioneTreno di = timetable.getTrainData().getComposizioneTreno(train, 1);
                        // Stays null when there is no composition and no matching separation row.
                        // That null is then stored in the PlatformKey.
                        Integer turnAroundTime = null;
                        if (di != null) {

                            turnAroundTime = di.getComposizione().getTempoMinimoDiInversione();

                        }

                        // Uses the station load factor of the target train's station at position
                        // 1.
                        Integer locationId = timetable.getLocationData().getLocations().get(
                                separationTimes.getStationId(nextTrain, 1)).getStationLoadFactor().getID();

                        // Add the extra times matching the station load factor and the train category
                        for (DatiTDSMinimo tmp : timetable.getMinimumSeparations().getAll()) {

                            if (tmp.getStationLoadFactor().getID() == locationId &&

                                    tmp.getCategoriaTreno().getID() == timetable.getTrainData().getCategoriaTreno(train)) {
                                // Adds up the deltas of every row that matches both the load
                                // factor and the train category.
                                turnAroundTime = (turnAroundTime == null ) ?
                                        tmp.deltaTDSGiro :
                                        turnAroundTime + tmp.deltaTDSGiro;
                            }
                        }


                        // Add
                        if (nextTrain != null && ! nextTrain.equals(train)) {

                            if (!turnaroundMap.containsKey(train)) {

                                turnaroundMap.put(train, new HashSet<PlatformKey>());

                            }

                            turnaroundMap.get(train).add(
                                    new PlatformKey(nextTrain, turnAroundTime));

                        }

                    }  // Each matched train

                }  // Each train linked to this one

            }

        }  // Each train

    }  // calculate()


    /**
     * Get the turn-arounds
     * @param train train whose turn-arounds are requested
     * @return the turn-arounds of the train, empty if there are none
     */
    protected Set<PlatformKey> getTurnarounds(TrenoRiferimento train) {
        if (! turnaroundMap.containsKey(train)) {
            return new HashSet<PlatformKey>();
        } else {
            // Returns the stored set itself, so changes to it alter this calculator. The empty set
            // returned for an unknown train is not stored.
            return turnaroundMap.get(train);
        }
    }

}  // class
