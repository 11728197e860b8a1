/*
 * Represents a rank record that keeps one description per code type in the map inherited from
 * AbstractDescrizioni, plus an id, a uuid and new/modified flags. creaNuovo validates the
 * description, asks the optional enforcer whether the record is unique, and only then assigns the
 * id, a random uuid and the enforcer, marking the record modified. copia builds a duplicate for
 * another listener under the same uniqueness check. The modification hook sets the flag and
 * notifies the listener. Equality, hashing and ordering use idRango alone.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioniEnforcer;
import com.cymelia.database.OrarioListener;

import java.util.Map;
import java.util.UUID;

public class DatiRango extends AbstractDescrizioni implements IDatiRango {

    public int idRango;

    public String uuid;
    
    /**
     * Set by creaNuovo and by the modificato hook; nothing shown resets it.
     */
    public boolean modificato = false;

    private boolean nuovo;

    /**
     * May be null, in which case changes are only flagged and not reported.
     */
    private final OrarioListener segnalazioneModifiche;

    private DatiRango(IDatiTipoCodice tipoc, String descrizione, OrarioListener segnalazioneModifiche, boolean nuovo) {
        this.segnalazioneModifiche = segnalazioneModifiche;
        mappaDescrizioniPriv.put(tipoc, descrizione);
        this.nuovo = nuovo;
    }

    /**
     * Copies the id, the descriptions and the new flag; uuid stays null and modificato stays
     * false.
     */
    private DatiRango(DatiRango datirango, OrarioListener segnalazioneModifiche) {
        this.segnalazioneModifiche = segnalazioneModifiche;
        this.idRango = datirango.idRango;
        this.mappaDescrizioniPriv.putAll(datirango.mappaDescrizioniPriv);
        this.nuovo = datirango.nuovo;
    }

    public DatiRango(int id, String uuid, Map<IDatiTipoCodice, String> mappa, OrarioListener segnalazioneModifiche, boolean nuovo) {
        this.idRango = id;
        this.uuid = uuid;
        for (Map.Entry<IDatiTipoCodice, String> e : mappa.entrySet()) {
            mappaDescrizioniPriv.put(e.getKey(), e.getValue());
        }
        this.segnalazioneModifiche = segnalazioneModifiche;
        this.nuovo = nuovo;
    }

    public static final DatiRango creaNuovo(
            IDatiTipoCodice tipoc,
            String descrizione,
            int id,
            DescrizioniEnforcer enf,
            OrarioListener ol
    ) {
        if (descrizione == null) {
            throw new IllegalArgumentException("Descrizione non può essere null");
        }
        if (descrizione.isEmpty()) {
            throw new IllegalArgumentException("Descrizione non può essere vuoto");
        }
        // Uniqueness is checked before the id and uuid are set, so a null result leaves no
        // half-initialised record in use; a null enforcer skips the check.
        DatiRango dr = new DatiRango(tipoc, descrizione, ol, true);
        if (enf != null && ! enf.isUnique(dr)) {
            return null;
        }
        dr.idRango = id;
        dr.uuid = UUID.randomUUID().toString();
        // The enforcer is attached only after the record has passed its check.
        dr.setEnforcer(enf);
        dr.modificato = true;
        return dr;
    }

    /**
     * Returns null when the enforcer finds the copy not unique.
     */
    public final DatiRango copia(DescrizioniEnforcer e, OrarioListener ol) {
        DatiRango dr = new DatiRango(this, ol);
        if (e != null && ! e.isUnique(dr)) {
            return null;
        }
        dr.setEnforcer(e);
        return dr;
    }

    @Override
    public int getID() {
        return idRango;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    @Override
    protected void modificato() {
        this.modificato = true;
        if (this.segnalazioneModifiche != null) {
            this.segnalazioneModifiche.notifySharedDataChanged(false);
        }
    }

    public boolean isModificato() {
        return modificato;
    }

    @Override
    public int compareTo(IDatiRango c) {
        if (c instanceof DatiRango) {
            if (this.idRango < ((DatiRango) c).idRango) {
                return -1;
            } else if (this.idRango > ((DatiRango) c).idRango) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DatiRango other = (DatiRango) obj;
        if (this.idRango != other.idRango) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.idRango;
        return hash;
    }

    public boolean isNuovo() {
        return nuovo;
    }

    public void setNonNuovo() {
        nuovo = false;
    }
    
    /**
     * Returns the internal map itself, so writes through it skip the modificato hook.
     */
    public Map<IDatiTipoCodice, String> getDescrizioni() {
        return mappaDescrizioniPriv;
    }

}
