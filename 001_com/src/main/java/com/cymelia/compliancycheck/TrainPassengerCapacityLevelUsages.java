package com.cymelia.compliancycheck;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Classe utilizzata per rappresentare le tipologie di posti per ogni livello dopo la successiva rimozione di un
 * treno
 *
 */
public class TrainPassengerCapacityLevelUsages {

    //Variabile utilizzata per salvare le disponibilità
    private final Map<IdentificatoreLivelloPasseggeri, TrainPassengerCapacityAvailability> mapAvailability;

    public TrainPassengerCapacityLevelUsages() {
        mapAvailability = new HashMap<>();
    }

    /**
     * Metodo per aggiungere un livello se non è già presente
     *
     * @param identificatoreLivelloPasseggeri Identificatore del livello
     * @param standing Posti in piedi disponibili
     * @param seating Posti seduti disponibili
     */
    public void addLivello(IdentificatoreLivelloPasseggeri identificatoreLivelloPasseggeri, int standing, int seating) {
        // A level already present keeps its current availability, even if it has been decreased.
        // Use setLivello to overwrite it.
        if (mapAvailability.containsKey(identificatoreLivelloPasseggeri)) {
            return;
        }

        setLivello(identificatoreLivelloPasseggeri, standing, seating);
    }

    /**
     * Metodo che imposta un livello, sostituendo quello eventualmente presente
     *
     * @param identificatoreLivelloPasseggeri Identificatore del livello
     * @param standing Posti in piedi disponibili
     * @param seating Posti seduti disponibili
     */
    public final void setLivello(IdentificatoreLivelloPasseggeri identificatoreLivelloPasseggeri, int standing, int seating) {
        // The availability constructor takes seating before standing, the reverse of this method's
        // parameter order.
        mapAvailability.put(identificatoreLivelloPasseggeri, new TrainPassengerCapacityAvailability(seating, standing));
    }

    /**
     * Metodo per decrementare posti in piedi da un certo livello
     *
     * @param identificatoreLivelloPasseggeri Identificatore del livello
     * @param decrement Numero di posti in piedi da rimuovere
     * @return Posti in piedi che non è stato possibile rimuovere
     */
    public int decreaseStandingAvailability(IdentificatoreLivelloPasseggeri identificatoreLivelloPasseggeri, int decrement) {
        // The level must be added first. For an unknown identifier, get returns null and this call
        // throws NullPointerException.
        return mapAvailability.get(identificatoreLivelloPasseggeri).removeStanding(decrement);
    }

    /**
     * Metodo per decrementare posti seduti da un certo livello
     *
     * @param identificatoreLivelloPasseggeri Identificatore del livello
     * @param decrement Numero di posti seduti da rimuovere
     * @return Posti seduti che non è stato possibile rimuovere
     */
    public int decreaseSeatingAvailability(IdentificatoreLivelloPasseggeri identificatoreLivelloPasseggeri, int decrement) {
        // Same precondition as decreaseStandingAvailability: the level must already be in the map.
        return mapAvailability.get(identificatoreLivelloPasseggeri).removeSeating(decrement);
    }

    /**
     * Returns the live map, so changes made by the caller change this object's state.
     */
    public Map<IdentificatoreLivelloPasseggeri, TrainPassengerCapacityAvailability> getMapLevelAvailability() {
        return mapAvailability;
    }
}
