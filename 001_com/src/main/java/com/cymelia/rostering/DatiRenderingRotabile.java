package com.cymelia.rostering;

/**
 * Totali di un rotabile mostrati nel grafico del rostering: km e tempo di viaggio dei treni e degli
 * invii delle categorie selezionate.
 */
class DatiRenderingRotabile {
    int idRotabile;
    double kmPercorsoTreno;
    /**
     * Seconds are whole ints, while kilometres are doubles for fractional distances.
     */
    int secondiViaggioTreno;
    double kmPercorsoInvio;
    int secondiViaggioInvio;
}
