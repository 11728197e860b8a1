package com.cymelia.workingTimeTable;

import java.util.LinkedList;
import java.util.List;

/**
 * LocalitaDati rappresenta il codice della località e i due dati ad essa associati, il passaggio e la lista degli archi.
 */
public class LocalitaDati {

    /**
     * Identificativo della località
     */    
    private int idLocalita;

    /**
     * Variabile che indica il passaggio (partenza, primo passaggio, arrivo), null significa che
     * non è presente
     */
    private Integer passaggio;

    /**
     * Lista degli archi nei quali appartiene la località, nel caso non abbia archi la lista sia vuota o sia a null
     */
    private List<Integer> listArchi;

    /**
     * Costruttore
     */
    public LocalitaDati(int idLoc, Integer valPass, List<Integer> valList) {
        // The list is stored as given, so later changes the caller makes to it show up here.
        this.idLocalita = idLoc;
        this.passaggio = valPass;
        this.listArchi = valList;
    }

    /**
     * Restituisce idLocalita
     */
    public int getIdLocalita() {
        return this.idLocalita;
    }

    /**
     * Restituisce il passaggio, restituisce null se non è presente
     */
    public Integer getPassaggio() {
        return this.passaggio;
    }

    /**
     * Modifica il valore di IDLocalita
     */
    public void setIdLocalita(int val) {
        this.idLocalita = val;
    }

    /**
     * Modifica il valore del passaggio
     */
    public void setPassaggio(int val) {
        // This takes an int, so once passaggio is set it cannot be put back to null through this
        // setter.
        this.passaggio = val;
    }

    /**
     * Restituisce la lista degli archi
     */
    public List<Integer> getListArchi() {
        return this.listArchi;
    }

    /**
     * Modifica la lista degli archi
     */
    public void setListArchi(List<Integer> val) {
        this.listArchi = val;
    }

    /**
     * Aggiunge gli archi alla lista degli archi esistenti
     */
    void addArchi(List<Integer> val) {
        //Se la lista è a null allora creo una nuova LinkedList, poi aggiungo gli archi alla lista
        if (this.listArchi == null){
            // The list is created only on the first add, so a location built without arcs keeps
            // null until then.
            this.listArchi = new LinkedList<>();
        }
        // val must not be null, because addAll would throw.
        this.listArchi.addAll(val);
    }

    @Override
    public int hashCode() {
        // The hash uses only idLocalita, matching equals. Changing passaggio or the arc list
        // therefore does not move the object inside a hash set or map.
        int hash = 5;
        hash = 31 * hash + this.idLocalita;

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
        final LocalitaDati other = (LocalitaDati) obj;
        // Two instances with the same id are equal even when their passaggio and arcs differ.
        return this.idLocalita == other.idLocalita;
    }

}
