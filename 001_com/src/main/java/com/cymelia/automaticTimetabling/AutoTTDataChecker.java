/*
 * Checks that the rail data holds every MRT key and every headway that a set of train groups
 * needs, and returns the ids of groups for which one is missing. Each leg between consecutive
 * stops of a group's path becomes a lookup key, built only for the directions in which the group
 * has runs. A key holds the arc or its inverse, the composition in force at the leg's start, a
 * stop-or-pass type at each end and the materialized track at each end. The headway check first
 * gathers arc usages of all groups into one map keyed by arc id, then tests every pair of usages
 * that share an arc. Each missing entry is printed before its groups are collected.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Misc utils class for checking raildata.
 */
class AutoTTDataChecker {

    static Set<Integer> getTrainGroupsWithMissingMRTs(InterfacciaOrario timetable, Collection<Integer> families, Collection<MRT> rollingStockTypes) {
        Set<Integer> invalidFamilyIds = new HashSet<>();

        for (int idFamiglia : families) {
            // The odd direction is checked only when the group has runs; the even direction uses
            // the symmetric run count, so a group can be checked in one direction, both, or
            // neither.
            boolean oddIsValid = timetable.getDatiFamiglie().getNumeroCorse(idFamiglia) > 0;
            boolean evenIsValid = timetable.getDatiFamiglie().getNumeroCorseSimmetrico(idFamiglia) > 0;

            // loop path and get MRTs
            List<DatiFamigliaPercorsoLocalita> itinerary = timetable.getDatiFamiglie().getPercorso(idFamiglia);
            // The arc entering the current departure stop; it is null for the first leg, so the
            // first departure's track is resolved without a preceding arc.
            DatiFamigliaPercorsoArco previousEdge = null;

            // Each iteration handles the leg from stop i-1 to stop i; a path with fewer than two
            // stops adds nothing and the group stays valid.
            for (int i = 1; i < itinerary.size(); i++) {
                DatiFamigliaPercorsoLocalita departure = itinerary.get(i - 1);
                DatiFamigliaPercorsoLocalita arrival = itinerary.get(i);
                // The composition is taken from the change recorded at the departure's passaggio,
                // i.e. the one in force when the leg starts.
                IDatiCambioComposizioneFamiglia rollingStockChange = timetable.getDatiFamiglie().getCambioComposizione(idFamiglia, departure.passaggio);

                if (oddIsValid) {
                    MRT key = new MRT(
                            departure.datiFamigliaPercorsoArco.idArco,
                            rollingStockChange.getComposizione().getID(),
                            getPassStop(departure),
                            getPassStop(arrival),
                            AutoTTPercorsoFamiglia.getIdBinarioMaterializzato(timetable, departure, previousEdge, timetable.getDatiFamiglie().getCambiComposizione(departure.idFamiglia), true),
                            AutoTTPercorsoFamiglia.getIdBinarioMaterializzato(timetable, arrival, departure.datiFamigliaPercorsoArco, timetable.getDatiFamiglie().getCambiComposizione(departure.idFamiglia), true),
                            0);

                    if (!rollingStockTypes.contains(key)) {
                        System.out.println("Missing MRT: " + key.getDescrizione(timetable));
                        invalidFamilyIds.add(idFamiglia);
                        // This break leaves the whole itinerary loop, so one missing key marks the
                        // group and skips its remaining legs, including the even check of this
                        // same leg.
                        break;
                    }
                }

                if (evenIsValid) {
                    // The even key uses the inverse arc and swaps the two pass types because the
                    // train runs from arrival to departure; tracks are still resolved at the same
                    // stops, with the direction flag false.
                    MRT key = new MRT(
                            departure.datiFamigliaPercorsoArco.idArcoInverso,
                            rollingStockChange.getComposizione().getID(),
                            getPassStop(arrival),
                            getPassStop(departure),
                            AutoTTPercorsoFamiglia.getIdBinarioMaterializzato(timetable, departure, previousEdge, timetable.getDatiFamiglie().getCambiComposizione(departure.idFamiglia), false),
                            AutoTTPercorsoFamiglia.getIdBinarioMaterializzato(timetable, arrival, departure.datiFamigliaPercorsoArco, timetable.getDatiFamiglie().getCambiComposizione(departure.idFamiglia), false),
                            0);
                    if (!rollingStockTypes.contains(key)) {
                        System.out.println("Missing MRT: " + key.getDescrizione(timetable));
                        invalidFamilyIds.add(idFamiglia);
                        break;
                    }
                }
                // Updated after both checks so that the next leg sees this arc as the one entering
                // its departure stop.
                previousEdge = departure.datiFamigliaPercorsoArco;
            }
        }
        return invalidFamilyIds;
    }

    static Set<Integer> getTrainGroupsWithMissingHeadways(InterfacciaOrario timetable, Collection<Integer> trainGroups, Collection<Headway> headways) {

        Set<Integer> invalidTrainGroups = new HashSet<>();
        // Shared across all groups so that usages of different groups on the same arc end up in
        // the same set and are tested against each other.
        Map<Integer, Set<UtilizzoArco>> utilizzoArcoPerArcoIdMap = new HashMap<>();

        for (int idTrainGroup : trainGroups) {
            boolean oddIsValid = timetable.getDatiFamiglie().getNumeroCorse(idTrainGroup) > 0;
            boolean evenIsValid = timetable.getDatiFamiglie().getNumeroCorseSimmetrico(idTrainGroup) > 0;

            List<DatiFamigliaPercorsoLocalita> homeStops = timetable.getDatiFamiglie().getPercorso(idTrainGroup);

            for (int i = 1; i < homeStops.size(); i++) { // job concerns not the home stops, but the arcs between.
                // Only the leg's start stop is passed; addUsoArco finds the end stop and the
                // preceding arc from the path itself.
                DatiFamigliaPercorsoLocalita from = timetable.getDatiFamiglie().getPercorso(idTrainGroup).get(i-1);
                if (oddIsValid) {
                    addUsoArco(timetable, from,true, utilizzoArcoPerArcoIdMap);
                }
                if (evenIsValid) {
                    addUsoArco(timetable, from, false, utilizzoArcoPerArcoIdMap);
                }
            }
        }

        for (int idArco : utilizzoArcoPerArcoIdMap.keySet()) {
            Set<UtilizzoArco> utilizzi = utilizzoArcoPerArcoIdMap.get(idArco);
            for (UtilizzoArco u1 : utilizzi) {
                // Iterates ordered pairs, including a usage paired with itself, so each pair is
                // looked up both as (u1, u2) and as (u2, u1).
                for (UtilizzoArco u2 : utilizzi) {
                    // The pair is skipped only when both groups are already invalid; if either is
                    // still valid the key is still looked up.
                    if (invalidTrainGroups.contains(u1.getIdFamiglia()) && invalidTrainGroups.contains(u2.getIdFamiglia()))
                        continue; // a failed test is enough, don't test further

                    Headway key = new Headway(idArco,
                            u1.getIdComposizione(),
                            u2.getIdComposizione(),
                            u1.getDaTipoPassaggio(),
                            u2.getDaTipoPassaggio(),
                            u1.getATipoPassaggio(),
                            u2.getATipoPassaggio(),
                            u1.getIdBinarioProvenienza(),
                            u2.getIdBinarioProvenienza(),
                            u1.getIdBinarioDestinazione(),
                            u2.getIdBinarioDestinazione(),
                            0);

                    // A missing headway marks both groups invalid, since the key cannot tell which
                    // side lacks data.
                    if (!headways.contains(key)) {
                        System.out.println("Missing headway: " + key.getDescrizione(timetable));
                        invalidTrainGroups.add(u1.getIdFamiglia());
                        invalidTrainGroups.add(u2.getIdFamiglia());
                    }
                }
            }
        }

        return invalidTrainGroups;
    }

    private static void addUsoArco(InterfacciaOrario timetable, DatiFamigliaPercorsoLocalita from, boolean fromPerspective, Map<Integer, Set<UtilizzoArco>> utilizzoArcoPerArcoIdMap) {
        // A stop with no arc has no leg to record, so nothing is added.
        if (from == null || from.datiFamigliaPercorsoArco == null) {
            return;
        }

        // passaggio is used as the 1-based position of from in the path: from sits at index
        // passaggio-1, so index passaggio is the next stop; for passaggio 3, to is at index 3 and
        // the preceding arc comes from index 1.
        DatiFamigliaPercorsoLocalita to = timetable.getDatiFamiglie().getPercorso(from.idFamiglia).get(from.passaggio);
        DatiFamigliaPercorsoArco prevFrom = null;
        // At passaggio 1 there is no earlier stop, so the start track is resolved with a null
        // preceding arc, as in the MRT check.
        if (from.passaggio != 1) {
            prevFrom = timetable.getDatiFamiglie().getPercorso(from.idFamiglia).get(from.passaggio - 2).datiFamigliaPercorsoArco;
        }
        int idArco = fromPerspective ? from.datiFamigliaPercorsoArco.idArco : from.datiFamigliaPercorsoArco.idArcoInverso;

        if (!utilizzoArcoPerArcoIdMap.containsKey(idArco)) {
            utilizzoArcoPerArcoIdMap.put(idArco, new HashSet<>());
        }

        UtilizzoArco uArco = new UtilizzoArco(from.idFamiglia,
                idArco,
                timetable.getDatiFamiglie().getCambioComposizione(from.idFamiglia, from.passaggio).getComposizione().getID(),
                getPassStop(fromPerspective ? from : to),
                getPassStop(fromPerspective ? to : from),
                AutoTTPercorsoFamiglia.getIdBinarioMaterializzato(timetable, from, prevFrom, timetable.getDatiFamiglie().getCambiComposizione(from.idFamiglia), fromPerspective),
                AutoTTPercorsoFamiglia.getIdBinarioMaterializzato(timetable, to, from.datiFamigliaPercorsoArco, timetable.getDatiFamiglie().getCambiComposizione(from.idFamiglia), fromPerspective));
        utilizzoArcoPerArcoIdMap.get(idArco).add(uArco);
    }

    private static TipoPassaggio getPassStop(DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita) {
        // Collapses every pass type to just transit or stop, so keys match on that distinction
        // only.
        return datiFamigliaPercorsoLocalita.tipoPassaggio.isTransito() ? TipoPassaggio.TRANSITO : TipoPassaggio.FERMATA;
    }
}
