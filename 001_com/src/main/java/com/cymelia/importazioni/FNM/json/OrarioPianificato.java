package com.cymelia.importazioni.FNM.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contenuto del file "orario" di una giornata: l'elenco delle tracce pianificate.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrarioPianificato implements Serializable {

    /**
     * Starts empty, so a file without "Tracce" yields an empty list, not null.
     */
    @JsonProperty("Tracce")
    private List<Traccia> tracce = new ArrayList<>();

    public List<Traccia> getTracce() {
        return tracce;
    }
}
