package com.cymelia.workingTimeTable;

import java.util.List;
import java.util.Objects;

/**
 * Classe che aggiunge alla classe LocalitaDati degli attributi che specificano
 * il tipo di dato della località, e anche se è una stazione secondaria e se si
 * devono mostrare le connessioni
 */
public class LocalitaTipo {

    /**
     * Classe che rappresenta come sono formati i dati della località, con un
     * codice, un passaggio e un lista di archi
     */
    private LocalitaDati dati;

    /**
     * Variabile che indica che tipo di dato fa riferimento, se è un dato di
     * partenza, oppure è di arrivo ecc..
     */
    private String tipo;

    /**
     * Indica se è una stazione secondaria o no, se false significa che è una
     * stazione primaria
     */
    private boolean stazioneSecondaria;

    /**
     * Indica se mostrare o meno le connessioni della stazione.
     */
    private boolean mostraConnessioni;

    /**
     * Costruttore che riceve soltanto l'ID della località; passaggio e archi
     * restano a null.
     */
    public LocalitaTipo(int idLocalita) {
        // tipo starts as an empty string, so every isDato method returns false until a type is
        // set.
        this.dati = new LocalitaDati(idLocalita, null, null);
        this.stazioneSecondaria = false;
        this.mostraConnessioni = false;
        this.tipo = "";
    }

    public LocalitaTipo(int idLocalita, Integer passaggio) {
        this.dati = new LocalitaDati(idLocalita, passaggio, null);
        this.stazioneSecondaria = false;
        this.mostraConnessioni = false;
        this.tipo = "";
    }

    public LocalitaTipo(int idLocalita, List<Integer> archi) {
        this.dati = new LocalitaDati(idLocalita, null, archi);
        this.stazioneSecondaria = false;
        this.mostraConnessioni = false;
        this.tipo = "";
    }

    // Serve a settare lo stato di essere secondario o no, se è secondario allora
    // si deve automaticamente abilitare la visualizzazione delle connessioni
    public void setSecondaria(boolean secondaria) {
        this.stazioneSecondaria = secondaria;
        //Se stazione secondaria allora deve mostrare le connessioni
        if (secondaria) {
            // Passing false does not switch the connections off again. Only setMostraConnessioni
            // does that.
            this.mostraConnessioni = true;
        }
    }

    // Serve a dire se è secondaria o no
    public boolean isSecondaria() {
        return this.stazioneSecondaria;
    }

    // Serve a settare se si devono mostrare o meno le connessioni.
    public void setMostraConnessioni(boolean mostraControllo) {
        this.mostraConnessioni = mostraControllo;
    }

    // Indica se si devono mostrare o meno le connessioni delle stazioni.
    public boolean isMostraConnessioni() {
        return this.mostraConnessioni;
    }


    /**
     * These codes are the exact strings the matching isDato methods compare against.
     */
    public void setDatoPartenza() {
        this.tipo = "dep";
    }

    public void setDatoArrivo() {
        this.tipo = "arr";
    }

    public void setDatoBinario() {
        this.tipo = "plat";
    }

    public void setDatoLinea() {
        this.tipo = "line";
    }

    public void setDatoMargine() {
        this.tipo = "marg";
    }

    public int getIdLocalita() {
        return this.dati.getIdLocalita();
    }

    public Integer getPassaggio() {
        return this.dati.getPassaggio();
    }

    public String getTipo() {
        return this.tipo;
    }

    public List<Integer> getArchi() {
        return this.dati.getListArchi();
    }

    public boolean isDatoPartenza() {
        return this.tipo.equals("dep");
    }

    public boolean isDatoArrivo() {
        return this.tipo.equals("arr");
    }

    public boolean isDatoBinario() {
        return this.tipo.equals("plat");
    }

    public boolean isDatoLinea() {
        return this.tipo.equals("line");
    }

    public boolean isDatoMargine() {
        return this.tipo.equals("marg");
    }

    public void addArchi(List<Integer> archi) {
        this.dati.addArchi(archi);
    }

    /**
     * A null value is ignored, so the existing passaggio is kept.
     */
    void setPassaggio(Integer val) {
        if (val != null) {
            this.dati.setPassaggio(val);
        }
    }

    /**
     * Any string is accepted. With null, the isDato methods would throw when they call equals.
     */
    public void setTipo(String tip) {
        this.tipo = tip;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Identity is the location id plus tipo. The same location with a departure type and an
        // arrival type counts as two distinct entries.
        hash = 29 * hash + Objects.hashCode(this.dati);
        hash = 29 * hash + Objects.hashCode(this.tipo);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LocalitaTipo other = (LocalitaTipo) obj;

        if (!Objects.equals(this.tipo, other.tipo)) {
            return false;
        }
        if (!Objects.equals(this.dati, other.dati)) {
            return false;
        }
        return true;
    }

}
