package com.cymelia.compliancycheck;

/**
 *
 * Classe utilizzata per rappresentare le posizioni seduti e in piedi rimanenti dopo la successiva rimozione di un
 * treno
 *
 */
public class TrainPassengerCapacityAvailability {

    private int seating;    //Numero seduti disponibili
    private int standing;   //Numero in piedi disponibili

    public TrainPassengerCapacityAvailability(int seating, int standing) {
        this.seating = seating;
        this.standing = standing;
    }

    public int getSeating() {
        return seating;
    }

    public int getStanding() {
        return standing;
    }

    /**
     * Metodo per rimuovere posti seduti
     *
     * @param decrement Numero di posti seduti da rimuovere
     * @return Posti che non è stato possibile rimuovere per mancanza di disponibilità
     */
    public int removeSeating(int decrement) {
        // If the request is larger than what is left, seating drops to zero and the shortfall is
        // returned. For example, 5 left and 8 requested returns 3. Otherwise the method returns 0.
        if (decrement > seating) {
            int i = decrement - seating;

            this.seating = 0;

            return i;
        }

        this.seating -= decrement;

        return 0;
    }

    /**
     * Metodo per rimuovere posti in piedi
     *
     * @param decrement Numero di posti in piedi da rimuovere
     * @return Posti che non è stato possibile rimuovere per mancanza di disponibilità
     */
    public int removeStanding(int decrement) {
        // Works the same way as removeSeating: standing is capped at zero and the shortfall is
        // returned.
        if (decrement > standing) {
            int i = decrement - standing;
            standing = 0;
            return i;
        }

        this.standing -= decrement;
        return 0;
    }
}
