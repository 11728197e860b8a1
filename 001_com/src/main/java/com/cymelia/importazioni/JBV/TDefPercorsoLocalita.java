package com.cymelia.importazioni.JBV;

/**
 * Una localita' del percorso letto da file, prima del completamento del tracciato: orari in
 * secondi dalla mezzanotte (null se mancanti), fermata o transito, binario e sosta minima.
 */
public class TDefPercorsoLocalita {

    public int idLocalita;
    public Integer oraArrivo;
    public Integer oraPartenza;
    /**
     * Set by the TDEF import only when both arrival and departure times are present.
     */
    public boolean ferma;
    public Integer idBinarioPiazzamento;
    public Integer tempoMinimoSosta;
}
