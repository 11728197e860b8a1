/*
 * Holds one arc traversal in public final fields filled by the constructor, so a record cannot
 * change after it is built. getOraPartenzaOrigine returns the same value as its field.
 */
package com.cymelia.circolato;

/**
 * Actual run of a train over an arc between two localities on one day; times are seconds from the
 * scenario start.
 */
public class DatiCircolatoTrenoArco {

    public final int idTreno;
    public final String nome;
    public final int giornata;
    public final int idLocalitaOrigine;
    public final int idLocalitaDestinazione;
    /**
     * Origin arrival and departure, then destination arrival and departure, in the same order as
     * the constructor's last four parameters.
     */
    public final int oraArrivoOrigine;
    public final int oraPartenzaOrigine;
    public final int oraArrivoDestinazione;
    public final int oraPartenzaDestinazione;

    public DatiCircolatoTrenoArco(int idTreno, String nome, int giornata, int idLocalitaOrigine, int idLocalitaDestinazione,
            int oraArrivoOrigine, int oraPartenzaOrigine, int oraArrivoDestinazione, int oraPartenzaDestinazione) {
        this.idTreno = idTreno;
        this.nome = nome;
        this.giornata = giornata;
        this.idLocalitaOrigine = idLocalitaOrigine;
        this.idLocalitaDestinazione = idLocalitaDestinazione;
        this.oraArrivoOrigine = oraArrivoOrigine;
        this.oraPartenzaOrigine = oraPartenzaOrigine;
        this.oraArrivoDestinazione = oraArrivoDestinazione;
        this.oraPartenzaDestinazione = oraPartenzaDestinazione;
    }

    public int getOraPartenzaOrigine() {
        return oraPartenzaOrigine;
    }
}
