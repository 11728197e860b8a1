/*
 * Jackson maps one Tracce element onto this class, ignoring unknown properties; the Localita list
 * starts empty, so a trace without that property gives an empty list rather than null.
 */
package com.cymelia.importazioni.FNM.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Traccia pianificata di un treno: identificativo, categoria e localita' in ordine di percorso.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Traccia implements Serializable {

    @JsonProperty("Treno")
    private Treno treno;

    @JsonProperty("Categoria")
    private String categoria;

    @JsonProperty("Localita")
    private List<LocalitaTraccia> localitaTraccia = new ArrayList<>();

    public Treno getTreno() {
        return treno;
    }

    public String getCategoria() {
        return categoria;
    }

    public List<LocalitaTraccia> getLocalitaTraccia() {
        return localitaTraccia;
    }
}
