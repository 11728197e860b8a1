package com.cymelia.importazioni.csv;

import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;

/**
 * Una riga del file CSV del pianificato, gia' tradotta negli id dello scenario; orari e tempi in
 * secondi, null se la colonna manca o e' vuota.
 */
class RigaCSVPianificato {

    /**
     * Fields are filled by the importer and read within this package; the Integer fields stay null
     * when their column is missing, while the int ids default to 0.
     */
    String numeroTreno;
    String cambioNumeroTreno;
    String nomeLocalita;
    Integer idLocalita;
    Integer oraArrivo;
    Integer oraPartenza;
    Integer oraArrivoPub;
    Integer oraPartenzaPub;
    TipoPassaggio tipoPassaggio;
    int idCategoria;
    int idToc;
    IDatiComposizione composizione;
    Integer idPeriodicita;
    Integer idCollezione;
    Integer idLinea;
    Integer idArco;
    Integer idBinarioPiazzamento;
    String commento;
    Color color;
    String serviceCode;
    Integer velocitaImpostazione;
    Integer velocitaMassima;
    Integer minRunningTime;
    Integer addRunningTime;
    Integer perfRunningTime;
    Integer suppRunningTime;
    Integer minStopTime;
    Integer recStopTime;
    Integer suppStopTime;
    boolean interpolato;
}
