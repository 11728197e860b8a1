package com.cymelia.rostering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Dati del rostering calcolati dalla finestra di controllo: i rotabili (tutti e quelli con treni),
 * i treni di ogni rotabile e l'intervallo orario mostrato (ora di inizio e durata in ore).
 */
public class DatiRostering {
    List<String> rotabili = new ArrayList<>();
    /**
     * No initializer, so it stays null until assigned, unlike rotabili.
     */
    List<String> rotabiliUtilizzati;
    Map<String, LinkedList<RiferimentoTreno>> mapRiferimentiTreno = new HashMap<>();
    Map<String, DatiRenderingRotabile> mapDatiRenderingRotabile = new HashMap<>();
    /**
     * Boxed so null marks hour and duration as not yet set; isTimeInitialized checks both.
     */
    Integer ora;
    Integer durata;

    DatiRostering(ControlloRostering controlloRostering) {
    }

    /**
     * Vero quando ora di inizio e durata sono state fissate.
     */
    boolean isTimeInitialized() {
        return ora != null && durata != null;
    }
}
