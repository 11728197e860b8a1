/*
 * Jackson maps one element of a Traccia's Localita list onto this class, ignoring unknown
 * properties. The times stay as text and are converted to seconds after midnight on each call.
 */
package com.cymelia.importazioni.FNM.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Una localita' della traccia: impianto, progressivo di fermata, orari, tipo di passaggio e
 * binario.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalitaTraccia implements Serializable {

    @JsonProperty("Impianto")
    private String impianto;

    @JsonProperty("ProgFerm")
    private Integer progFerm;

    @JsonProperty("Arrivo")
    private String arrivo;

    @JsonProperty("Partenza")
    private String partenza;

    @JsonProperty("Fermata")
    private boolean fermata;

    @JsonProperty("Binario")
    private String binario;

    public String getImpianto() {
        return impianto;
    }

    public Integer getProgFerm() {
        return progFerm;
    }

    /**
     * Null when Arrivo is missing or blank; "08:15:30" gives 29730, and getPartenzaSecondi works
     * the same way.
     */
    public Integer getArrivoSecondi() {
        return Orari.secondi(arrivo);
    }

    public Integer getPartenzaSecondi() {
        return Orari.secondi(partenza);
    }

    public boolean isFermata() {
        return fermata;
    }

    public String getBinario() {
        return binario;
    }
}
