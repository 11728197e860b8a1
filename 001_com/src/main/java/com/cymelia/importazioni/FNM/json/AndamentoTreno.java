/*
 * Jackson maps one actual-time record onto this class, skipping unknown properties. Treno,
 * Impianto and ProgFerm locate the passage, and Partenza says whether Orario is the departure or
 * the arrival time.
 */
package com.cymelia.importazioni.FNM.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Orario effettivo di arrivo o di partenza di un treno in una fermata.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AndamentoTreno implements Serializable {

    @JsonProperty("Treno")
    private Treno treno;

    @JsonProperty("Impianto")
    private String impianto;

    @JsonProperty("ProgFerm")
    private Integer progFerm;

    @JsonProperty("Orario")
    private String orario;

    @JsonProperty("Partenza")
    private boolean partenza;

    public Treno getTreno() {
        return treno;
    }

    public String getImpianto() {
        return impianto;
    }

    public Integer getProgFerm() {
        return progFerm;
    }

    /**
     * Orario effettivo in secondi dalla mezzanotte.
     */
    public Integer getOrario() {
        // Converted from the text on each call; a missing or blank time gives null, and "07:30"
        // gives 27000.
        return Orari.secondi(orario);
    }

    public boolean isPartenza() {
        return partenza;
    }
}
