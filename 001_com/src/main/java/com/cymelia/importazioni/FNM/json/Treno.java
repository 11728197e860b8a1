/*
 * Holds one train record read by Jackson from the JSON keys NT, Ramo, Rete and Modificatore, and
 * builds an underscore-joined identifier from them.
 */
package com.cymelia.importazioni.FNM.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.StringJoiner;

public class Treno implements Serializable {

    @JsonProperty("NT")
    private Integer nt;

    @JsonProperty("Ramo")
    private String ramo;

    @JsonProperty("Rete")
    private String rete;

    @JsonProperty("Modificatore")
    private String modificatore;

    public Integer getNt() {
        return nt;
    }

    public String getRamo() {
        return ramo;
    }

    public String getRete() {
        return rete;
    }

    public String getModificatore() {
        return modificatore;
    }

    /**
     * For example, nt 1234, ramo "A", rete "B" and modificatore " x " give "1234_A_B_x". A blank
     * modifier leaves "1234_A_B". Unboxing a null nt throws NullPointerException.
     */
    public String getUid() {
        StringJoiner sj = new StringJoiner("_");
        sj.add(Integer.toString(this.nt)).add(this.ramo).add(this.rete);
        if (this.modificatore != null && !this.modificatore.trim().isEmpty())
            sj.add(this.modificatore.trim());
        return sj.toString();
    }
}
