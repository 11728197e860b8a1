/*
 * Plain holder for one composition read from a backup. Measures are nullable Integers so that a
 * missing value stays null. Descriptions are keyed by code type, and the parts are kept in order
 * in a list. Both collections are final and start empty, so readers fill them in place.
 */
package com.cymelia.importazioni.backup.struct;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DatiComposizioneImport {

    public int idComposizione;
    public String uuid;
    public Integer tempoMinimoDiInversione;
    public IDatiRango rango;
    public DescrizioneColorata gestore;
    public Integer lunghezza;
    public Integer velocitaMassima;
    public Integer tara;
    public Integer pesoLordo;
    public Integer pesoRimorchiato;
    public Integer bwp;
    public Integer postiASedere;
    public Integer postiInPiedi;
    public final Map<IDatiTipoCodice, String> mappaDescrizioni = new HashMap<>();
    public final LinkedList<IDatiParteComposizione> partiComposizione = new LinkedList<>();
}
