package com.cymelia.importazioni.backup.struct;

import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Dati letti dal backup prima di essere confrontati con quelli dello scenario.
 */
public class DatiTipoDiLocalitaImport {

    /**
     * Description for each code type; starts empty, filled while reading.
     */
    public Map<IDatiTipoCodice, String> mappaDescrizioni = new HashMap<>();
    public int idTipo;
    public Font carattere;
    public String tipo;
}
