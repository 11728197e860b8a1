package com.cymelia.importazioni.backup.struct;

import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Dati di un tipo di arco
 */
public class DatiTipoDiArcoImport {

    /**
     * Id del tipo di arco
     */
    public int idTipo;
    /**
     * At most one description per code type, and the last one read wins.
     */
    public Map<IDatiTipoCodice, String> mappaDescrizioni = new HashMap<>();
    public Color colore;
    public DatiTipoDiArco.TipoDiArco tipo;
}
