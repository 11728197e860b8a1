package com.cymelia.importazioni.backup.struct;

import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Dati letti dal backup prima di essere confrontati con quelli dello scenario.
 */
public class DatiCategoriaTrenoImport {

    /**
     * Description for each code type; starts empty and is filled while reading the backup.
     */
    public Map<IDatiTipoCodice, String> mappaDescrizioni = new HashMap<>();
    public int idCategoriaTreno;
    public Color colore;
    public boolean isMerci;
    public boolean isVuoto;
}
