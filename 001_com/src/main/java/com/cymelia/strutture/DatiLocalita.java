/*
 * Describes a location: database id, uuid, operator id, type, load factor, coordinates, connection
 * times, importance and a description per code type id. Descriptions live in a HashMap keyed by
 * the code type's id, which the description methods and toString read or write. Identity rests on
 * idLocalita alone: equals and hashCode ignore every other field. The new flag is set by the
 * constructor and can only be cleared, through setNonNuovo.
 */
package com.cymelia.strutture;

import com.impossibl.postgres.utils.guava.Preconditions;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Struttura dati relativa ad una località
 */
public class DatiLocalita implements IDatiLocalita, Serializable {

    /**
     * Identificativo inteso come identificativo di oggetto persistente presente nel database.
     */
    public int idLocalita;

    /**
     * Identificativo universale della localita
     */
    public String uuid;

    /**
     * Identificativo del gestore della localita
     */
    public int idGestore;

    /**
     * Tipo di localita
     */
    private IDatiTipoDiLocalita tipo;

    /**
     * Station load factor
     */
    private IDatiStationLoadFactor stationLoadFactor;

    /**
     * Commento
     */
    private byte[] commento;

    /**
     * Descrizioni nelle varie lingue :<br>
     * Chiave : identificativo del tipo codice<br>
     * Valore : Valore della descrizione<br>
     */
    @Deprecated
    public Map<Integer, String> mappaDescrizioni;

    /**
     * Latitudine del punto
     */
    public Double latitudine;

    /**
     * Longitudine del punto
     */
    public Double longitudine;

    public Integer distanzaPSSx;
    public Integer distanzaPSDx;

    /**
     * Tempo di coincidenza sullo stesso marciapiede
     */
    public Integer coincidenzaStessoMarciapiede;

    /**
     * Tempo di coincidenza con altro marciapiede
     */
    public Integer coincidenzaAltroMarciapiede;

    /**
     * Indica se una stazione è di confine
     */
    public boolean stazioneDiConfine;

    /**
     * Importanza della stazione
     */
    private int gradoImportanza;

    /**
     * Data dell'ultima modifica
     */
    public Date dataUltimaModifica;

    /**
     * Indica se l'oggetto e' nuovo
     */
    private boolean nuovo;

    /**
     * Costruttore con descrizioni vuote
     */
    public DatiLocalita(boolean nuovo) {
        // Only the description map is created; the other fields keep Java defaults, so tipo and
        // stationLoadFactor stay null until their setters run.
        super();
        this.mappaDescrizioni = new HashMap<Integer,String>();
        this.nuovo = nuovo;
    }

    /**
     * Costruttore di copia
     * @param other localita da copiare
     */
    public DatiLocalita(DatiLocalita other) {
        super();
        this.idLocalita = other.idLocalita;
        this.uuid = other.uuid;
        this.idGestore = other.idGestore;
        this.tipo = other.tipo;
        this.stationLoadFactor = other.stationLoadFactor;
        this.latitudine = other.latitudine;
        this.longitudine = other.longitudine;
        this.distanzaPSSx = other.distanzaPSSx;
        this.distanzaPSDx = other.distanzaPSDx;
        this.coincidenzaStessoMarciapiede = other.coincidenzaStessoMarciapiede;
        this.coincidenzaAltroMarciapiede = other.coincidenzaAltroMarciapiede;
        this.stazioneDiConfine = other.stazioneDiConfine;
        // The description map is copied into a new HashMap, so edits to either copy's descriptions
        // stay separate; the comment byte array, the date and the type and load factor objects are
        // shared references.
        this.mappaDescrizioni = new HashMap<Integer,String>(other.mappaDescrizioni);
        this.gradoImportanza = other.gradoImportanza;
        this.dataUltimaModifica = other.dataUltimaModifica;
        this.nuovo = other.nuovo;
        this.commento = other.commento;
    }

    @Override
    public int getID() {
        return this.idLocalita;
    }
    
    @Override
    public String getUUID() {
        return this.uuid;
    }

    public int getIDLocalita() {
        return this.idLocalita;
    }

    @Override
    public IDatiTipoDiLocalita getTipo() {
        return this.tipo;
    }

    @Override
    public void setTipo(IDatiTipoDiLocalita tipo) {
        // Rejects null with a NullPointerException before assigning, so this setter never puts the
        // type back to null.
        Preconditions.checkNotNull(tipo);
        this.tipo = tipo;
    }

    @Override
    public IDatiStationLoadFactor getStationLoadFactor() {
        return this.stationLoadFactor;
    }

    @Override
    public void setStationLoadFactor(IDatiStationLoadFactor stationLoadFactor) {
        // Same null check as setTipo.
        Preconditions.checkNotNull(stationLoadFactor);
        this.stationLoadFactor = stationLoadFactor;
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
        final DatiLocalita other = (DatiLocalita) obj;
        if (this.idLocalita != other.idLocalita) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only idLocalita, matching equals; for id 3 the hash is 61 * 7 + 3 = 430.
        int hash = 7;
        hash = 61 * hash + this.idLocalita;
        return hash;
    }

    @Override
    public boolean isNuovo() {
        return this.nuovo;
    }

    public void setNonNuovo() {
        this.nuovo = false;
    }

    @Override
    public String toString() {
        // With no descriptions the id is shown; otherwise the first value in HashMap iteration
        // order, which is not tied to any particular code type when several are present.
        if (this.mappaDescrizioni.isEmpty()) {
            return Integer.toString(this.idLocalita);
        } else {
            return this.mappaDescrizioni.values().iterator().next();
        }
    }

    @Override
    public String getDescrizione(IDatiTipoCodice tipoCodice) {
        return this.mappaDescrizioni.get(tipoCodice.getID());       
    }

    @Override
    public boolean isNomeAutogenerato(IDatiTipoCodice tipoCodice) {
        // True only when a description for this code type exists, is non-empty and starts with
        // "~": "~A12" gives true, while "A12" and "" give false.
        return this.mappaDescrizioni.containsKey(tipoCodice.getID()) && !this.mappaDescrizioni.get(tipoCodice.getID()).isEmpty() && this.mappaDescrizioni.get(tipoCodice.getID()).startsWith("~");
    }

    @Override
    public String getDescrizioneDefault() {
        // Takes the first value in HashMap iteration order; on an empty map the iterator throws
        // NoSuchElementException.
        return this.mappaDescrizioni.values().iterator().next();
    }
    
    @Override
    public boolean setDescrizione(IDatiTipoCodice tipoCodice, String descrizione) {
        // Overwrites any previous description for the code type's id and always reports success;
        // unlike the type setter, null descriptions are accepted.
        this.mappaDescrizioni.put(tipoCodice.getID(), descrizione);
        return true;
    }

    @Override
    public int getGradoImportanza() {
        return this.gradoImportanza;
    }

    @Override
    public void setGradoImportanza(int gradoImportanza) {
        this.gradoImportanza = gradoImportanza;
    }

    @Override
    public void setCommento(byte[] commento) {
        // Stores the array reference as given, without a copy.
        this.commento = commento;
    }

    @Override
    public byte[] getCommento() {
        return this.commento;
    }

}
