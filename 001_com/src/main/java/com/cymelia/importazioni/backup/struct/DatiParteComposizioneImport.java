package com.cymelia.importazioni.backup.struct;

import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;

/**
 * Dati di una parte di composizione
 */
public class DatiParteComposizioneImport {

    /**
     * Id della parte di composizione
     */
    public int id;
    /**
     * One part of a composition, with its vehicle category.
     */
    public IDatiParteComposizione.VehicleCategory vehicleCategory;
    /**
     * Keyed by code type, so a later description of the same type replaces the earlier one.
     */
    public HashMap<IDatiTipoCodice, String> mappaDescrizioni = new HashMap<>();
}
