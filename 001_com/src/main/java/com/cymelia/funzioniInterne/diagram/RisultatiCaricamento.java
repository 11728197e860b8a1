/*
 * Collects the error and warning messages produced while loading a diagram CSV in two separate
 * lists, kept in insertion order and returned directly for display.
 */
package com.cymelia.funzioniInterne.diagram;

import java.util.ArrayList;
import java.util.List;

class RisultatiCaricamento {
    private List<String> errori = new ArrayList<>();
    private List<String> warning = new ArrayList<>();
    
    void addErrore(String errore) {
        errori.add(errore);
    }
    
    void addWarning(String errore) {
        warning.add(errore);
    }
    
    List<String> getErrori() { 
        return errori;
    }
    
    List<String> getWarning() {
        return warning;
    }
}
