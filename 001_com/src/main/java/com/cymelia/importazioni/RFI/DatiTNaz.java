package com.cymelia.importazioni.RFI;

import java.util.ArrayList;
import java.util.List;

/**
 * Righe del file TNaz di un treno (dal record "01" al successivo), rilette piu' volte dalla prima
 * con resettaPosizione e leggiRiga.
 */
public class DatiTNaz {

    private final List<String> righe = new ArrayList<>();
    private int posizione;

    public void accoda(String riga) {
        righe.add(riga);
    }

    public void resettaPosizione() {
        posizione = 0;
    }

    /**
     * La riga successiva, o null dopo l'ultima.
     */
    public String leggiRiga() {
        return posizione < righe.size() ? righe.get(posizione++) : null;
    }
}
