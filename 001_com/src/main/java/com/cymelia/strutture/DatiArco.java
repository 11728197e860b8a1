/*
 * Holds one arc between two localities: numeric id, a random UUID string, endpoint ids, type,
 * length, line data, usage code and descriptions keyed by code-type id. The copy constructor gives
 * the copy its own description map, so edits there leave the source untouched, while the type
 * object is shared. Helpers test for reversed endpoints and map a usage code to its opposite.
 */
package com.cymelia.strutture;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DatiArco
implements IDatiArco,
Serializable {
    public int idArco;
    public String uuid;
    public int idLocalitaProvenienza;
    public int idLocalitaDestinazione;
    private IDatiTipoDiArco tipo;
    @Deprecated
    public Map<Integer, String> mappaDescrizioni;
    public int lunghezza;
    public boolean trattaDiStazione;
    public int idGestore;
    public Integer idLinea;
    public Integer progressivo;
    public IDatiArco.UsoArco usoArco;
    /**
     * Set at construction and copied by the copy constructor; afterwards only setNonNuovo changes
     * it, and only to false.
     */
    private boolean nuovo;

    /**
     * Every arc built here gets a fresh random UUID; idLinea, progressivo, usoArco and tipo start
     * null.
     */
    public DatiArco(boolean bl) {
        this.mappaDescrizioni = new HashMap();
        this.uuid = UUID.randomUUID().toString();
        this.nuovo = bl;
    }

    /**
     * The UUID is copied rather than regenerated, so the copy keeps the source's identifier.
     */
    public DatiArco(DatiArco datiArco) {
        this.idArco = datiArco.idArco;
        this.uuid = datiArco.uuid;
        this.idLocalitaProvenienza = datiArco.idLocalitaProvenienza;
        this.idLocalitaDestinazione = datiArco.idLocalitaDestinazione;
        this.tipo = datiArco.tipo;
        this.mappaDescrizioni = new HashMap<Integer, String>(datiArco.mappaDescrizioni);
        this.lunghezza = datiArco.lunghezza;
        this.trattaDiStazione = datiArco.trattaDiStazione;
        this.idGestore = datiArco.idGestore;
        this.idLinea = datiArco.idLinea;
        this.progressivo = datiArco.progressivo;
        this.usoArco = datiArco.usoArco;
        this.nuovo = datiArco.nuovo;
    }

    @Override
    public int getID() {
        return this.idArco;
    }

    @Override
    public String getUUID() {
        return this.uuid;
    }

    public int getIDLocalitaProvenienza() {
        return this.idLocalitaProvenienza;
    }

    public int getIDLocalitaDestinazione() {
        return this.idLocalitaDestinazione;
    }

    @Override
    public IDatiTipoDiArco getTipo() {
        return this.tipo;
    }

    @Override
    public void setTipo(IDatiTipoDiArco tipi) {
        this.tipo = tipi;
    }

    public IDatiArco.UsoArco invertiUsoArco() {
        // Swaps the leading I/D and keeps the second letter, e.g. IC gives DC and DN gives IN; a
        // null usoArco makes the switch throw NullPointerException.
        switch (this.usoArco) {
            case IC: {
                return IDatiArco.UsoArco.DC;
            }
            case DC: {
                return IDatiArco.UsoArco.IC;
            }
            case IN: {
                return IDatiArco.UsoArco.DN;
            }
            case DN: {
                return IDatiArco.UsoArco.IN;
            }
        }
        return null;
    }

    /**
     * True only when the other arc joins the same two localities in the opposite direction and
     * both carry equal non-null line ids, compared by value with Integer.equals.
     */
    public boolean isArcoInversoStessaLinea(DatiArco datiArco) {
        if (datiArco.idLocalitaDestinazione != this.idLocalitaProvenienza) {
            return false;
        }
        if (datiArco.idLocalitaProvenienza != this.idLocalitaDestinazione) {
            return false;
        }
        return this.idLinea != null && datiArco.idLinea != null && this.idLinea.equals(datiArco.idLinea);
    }

    /**
     * Same endpoint test without the line check; an arc whose start and end locality match counts
     * as its own inverse.
     */
    public boolean isArcoInverso(DatiArco datiArco) {
        if (datiArco.idLocalitaDestinazione != this.idLocalitaProvenienza) {
            return false;
        }
        if (datiArco.idLocalitaProvenienza != this.idLocalitaDestinazione) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isNuovo() {
        return this.nuovo;
    }

    public void setNonNuovo() {
        this.nuovo = false;
    }

    @Override
    public String getDescrizione(IDatiTipoCodice datiTipiCodice) {
        return this.mappaDescrizioni.get(datiTipiCodice.getID());
    }

    @Override
    public boolean isNomeAutogenerato(IDatiTipoCodice datiTipiCodice) {
        // containsKey is checked first, so a code type with no entry gives false; otherwise the
        // text must be non-empty and start with a tilde.
        return this.mappaDescrizioni.containsKey(datiTipiCodice.getID()) && !this.mappaDescrizioni.get(datiTipiCodice.getID()).isEmpty() && this.mappaDescrizioni.get(datiTipiCodice.getID()).startsWith("~");
    }

    @Override
    public String getDescrizioneDefault() {
        // Takes the first value in HashMap iteration order, which follows hashing rather than
        // insertion; an empty map throws NoSuchElementException.
        return this.mappaDescrizioni.values().iterator().next();
    }

    @Override
    public boolean setDescrizione(IDatiTipoCodice datiTipiCodice, String string) {
        this.mappaDescrizioni.put(datiTipiCodice.getID(), string);
        return true;
    }

    @Override
    public Integer getIDLinea() {
        return this.idLinea;
    }

    @Override
    public Integer getProgressivaLinea() {
        return this.progressivo;
    }

    @Override
    public IDatiArco.UsoArco getUsoArco() {
        return this.usoArco;
    }
}
