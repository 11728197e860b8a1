/*
 * Describes a time limit on a service at a station: with entro set, a movement passes when it is
 * at or before orario, otherwise when it is at or after it. The tolerance variant widens the limit
 * by tolleranza in the permitted direction, and a null movement fails both checks.
 */
package com.cymelia.compliancycheck;

public class ServizioLimite {

    String nomeStazione;
    String nomeAltraStazione;
    boolean partenza;
    boolean entro;
    boolean iniziale;
    int orario;
    int tolleranza;

    public ServizioLimite(String nomeStazione, String nomeAltraStazione, boolean partenza, boolean entro, boolean iniziale, int orario, int tolleranza) {
        this.nomeStazione = nomeStazione;
        this.nomeAltraStazione = nomeAltraStazione;
        this.partenza = partenza;
        this.entro = entro;
        this.iniziale = iniziale;
        this.orario = orario;
        this.tolleranza = tolleranza;
    }

    public boolean isRispettatoSenzaTolleranza(Movimento orario) {
        if (orario == null) {
            return false;
        }
        if (entro) {
            if (orario.orario <= this.orario) {
                return true;
            }
        } else {
            if (orario.orario >= this.orario) {
                return true;
            }
        }
        return false;
    }

    public boolean isRispettatoConTolleranza(Movimento orario) {
        if (orario == null) {
            return false;
        }
        if (entro) {
            // Example: with orario 3600, tolleranza 300 and entro true, a movement at 3800 fails
            // without tolerance but passes here, since 3800 <= 3900.
            if (orario.orario <= this.orario + tolleranza) {
                return true;
            }
        } else {
            if (orario.orario >= this.orario - tolleranza) {
                return true;
            }
        }
        return false;
    }

}
