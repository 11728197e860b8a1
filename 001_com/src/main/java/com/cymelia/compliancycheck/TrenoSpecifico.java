/*
 * Stores its ten constructor values unchanged in package-private fields with no accessors, so only
 * code in this package can read them. They are departure and arrival station names, each with its
 * own flag, two more flags, and a start and end time, each with an Aperto flag. Both times are
 * primitive ints and cannot be null.
 */
package com.cymelia.compliancycheck;

public class TrenoSpecifico {

    String nomeStazionePartenza;
    boolean partenzaObbligatoria;
    String nomeStazioneArrivo;
    boolean destinazioneObbligatoria;
    boolean aggiuntivo;
    boolean partenza;
    int orarioInizio;
    int orarioFine;
    boolean orarioInizioAperto;
    boolean orarioFineAperto;

    public TrenoSpecifico(String nomeStazionePartenza, boolean partenzaObbligatoria, String nomeStazioneArrivo, boolean destinazioneObbligatoria, boolean aggiuntivo, boolean partenza, int orarioInizio, int orarioFine, boolean orarioInizioAperto, boolean orarioFineAperto) {
        this.nomeStazionePartenza = nomeStazionePartenza;
        this.partenzaObbligatoria = partenzaObbligatoria;
        this.nomeStazioneArrivo = nomeStazioneArrivo;
        this.destinazioneObbligatoria = destinazioneObbligatoria;
        this.aggiuntivo = aggiuntivo;
        this.partenza = partenza;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
        this.orarioInizioAperto = orarioInizioAperto;
        this.orarioFineAperto = orarioFineAperto;
    }
}
