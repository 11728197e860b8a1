/*
 * Jackson maps one platform record onto this class, skipping unknown properties; Treno, Impianto
 * and ProgFerm identify the passage, and the platform is kept as text.
 */
package com.cymelia.importazioni.FNM.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Binario effettivamente usato da un treno in una fermata.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BinarioTreno implements Serializable {

    @JsonProperty("Treno")
    private Treno treno;

    @JsonProperty("Impianto")
    private String impianto;

    @JsonProperty("ProgFerm")
    private Integer progFerm;

    @JsonProperty("Binario")
    private String binario;

    public Treno getTreno() {
        return treno;
    }

    public String getImpianto() {
        return impianto;
    }

    public Integer getProgFerm() {
        return progFerm;
    }

    public String getBinario() {
        return binario;
    }
}
