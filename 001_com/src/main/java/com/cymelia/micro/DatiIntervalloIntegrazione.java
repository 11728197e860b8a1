package com.cymelia.micro;

/**
 * One integration step of a train run calculated by Trilogy (a row of the ".steps" file).
 */
public class DatiIntervalloIntegrazione {

    public double tempo;
    public double velocita;
    public double accelerazione;
    public double sforzoTrazione;
    public double sforzoFrenatura;
    public double resistenza;
    public double distanza;
    public double quota;
    public double velocitaMax;
    public double potenza;

    /**
     * The power at this step, tractive effort times speed.
     */
    public double getPotenzaIstantanea() {
        // Returns the stored potenza field. Nothing is multiplied here.
        return potenza;
    }
}
