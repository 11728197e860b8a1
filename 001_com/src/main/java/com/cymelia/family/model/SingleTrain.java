package com.cymelia.family.model;

import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoSingolo;

import java.util.LinkedList;

/**
 * Class to store all the relevant information of a single train
 */

public class SingleTrain {
    /**
     * Every field is public and starts null, so callers must fill all four before use.
     */
    public DatiTrenoSingolo train;
    public LinkedList<DatiPercorsoLocalita> routes;
    public LinkedList<DatiCambioComposizioneTreno> compositionChanges;
    public LinkedList<DatiPeriodicitaTreno> periodicities;
}
