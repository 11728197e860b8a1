package com.cymelia.funzioniInterne.diagram;

import com.cymelia.strutture.IDatiComposizione;

/**
 * Diagram letto dal file per un treno: la composizione indicata (null se non indicata) e il nome
 * del diagram.
 */
public class DatoDiagramSingolo {

    private final IDatiComposizione composizione;
    private final String descrizione;

    /**
     * composizione may be null when the file gives no composition. Both values are kept as passed.
     */
    public DatoDiagramSingolo(IDatiComposizione composizione, String descrizione) {
        this.composizione = composizione;
        this.descrizione = descrizione;
    }

    public IDatiComposizione getComposizione() {
        return composizione;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
