/*
 * Plain holder for one train family: the family record, its member trains, route entries,
 * composition changes, periodicities and per-train platform data, all as public fields with no
 * behaviour of their own.
 */
package com.cymelia.family.model;

import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class to hold information of a train family
 */

public class TrainFamily {
    public List<DatiTrenoFamiglia> trains;
    public DatiFamigliaTreni family;
    public LinkedList<IDatiCambioComposizioneFamiglia> compositionChanges;
    public LinkedList<DatiFamigliaPercorsoLocalita> routes;
    /**
     * Keyed by family train, so lookups depend on that type's equals and hashCode.
     */
    public HashMap<DatiTrenoFamiglia,Map<Integer,DatiPercorsoPiazzamento>> platformAssignments;
    public LinkedList<DatiPeriodicitaFamiglia> periodicities;
}
