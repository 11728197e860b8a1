package com.cymelia.strutture;

import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Struttura dati relativa ad una linea
 */
public class DatiLinea extends AbstractDescrizioni implements IDatiLinea {
    
    /**
     * Identificativo inteso come identificativo di oggetto persistente presente nel database.
     */
    private int idLinea;

    /**
     * Identificativo universale della linea
     */
    private String uuid;

    /**
     * Tipo codice utilizzato per il sort
     */    
    private IDatiTipoCodice sortTipoCodice;

    /**
     * Indica se l'oggetto e' nuovo
     */
    private boolean nuovo;

    /**
     * Indica se la linea e' stata modificata
     */
    public boolean modificato = false;

    /**
     * The descriptions keyed by code type id, as a read-only live view of the descriptions.
     */
    public final Map<Integer, String> mappaDescrizioni = new AbstractMap<Integer, String>() {
        @Override
        public Set<Map.Entry<Integer, String>> entrySet() {
            Map<Integer, String> m = new HashMap<Integer, String>();
            for (Map.Entry<IDatiTipoCodice, String> e : mappaDescrizioniPriv.entrySet()) {
                m.put(e.getKey().getID(), e.getValue());
            }
            return Collections.unmodifiableMap(m).entrySet();
        }
    };

    /**
     * This may be null. The modificato method checks it before use.
     */
    private final OrarioListener segnalazioneModifiche;

    /**
     * Costruttore con una sola descrizione, usato dalla creazione di una nuova linea
     *
     * @param tipoCodice tipo del codice relativo alla descrizione della linea
     * @param descrizione
     * @param segnalazioneModifiche
     * @param nuovo
     */
    private DatiLinea(IDatiTipoCodice tipoCodice, String descrizione, OrarioListener segnalazioneModifiche, boolean nuovo) {
        super();
        this.segnalazioneModifiche = segnalazioneModifiche;
        // Both description maps get the same initial value: the current one keyed by code type and
        // the old one keyed by the type id.
        this.mappaDescrizioniPriv.put(tipoCodice, descrizione);
        this.mappaDescrizioniPrivOld.put(tipoCodice.getID(), descrizione);
        this.nuovo = nuovo;
        this.sortTipoCodice = tipoCodice;
    }

    /**
     * Costruttore con identificativi e descrizioni gia' definiti
     * <br>
     * @param idLinea
     * @param uuid
     * @param descrizioni
     * @param segnalazioneModifiche
     * @param nuovo
     */
    public DatiLinea(int idLinea,
                     String uuid,
                     Map<IDatiTipoCodice, String> descrizioni,
                     OrarioListener segnalazioneModifiche,
                     boolean nuovo) {
        super();
        this.idLinea = idLinea;
        this.uuid = uuid;
        for (Map.Entry<IDatiTipoCodice, String> entry : descrizioni.entrySet()) {
            this.mappaDescrizioniPriv.put(entry.getKey(), entry.getValue());
            this.mappaDescrizioniPrivOld.put(entry.getKey().getID(), entry.getValue());
        }
        this.segnalazioneModifiche = segnalazioneModifiche;
        this.nuovo = nuovo;
    }

    /**
     * Generatore per un nuovo oggetto relativo alla linea.
     *
     * @param tipoCodice Tipo codice per la descrizione.
     * @param descrizione descrizione relativa alla linea. Se è una stringa nulla o una stringa vuota
     *                    viene lanciata un'eccezione IllegalArgumentException
     * @param ultimoIdDatiLinea identificativo da assegnare alla linea
     * @param descrizioneEnforcer meccanismo di controllo unicità delle descrizioni
     * @param segnalazioneModifiche meccanismo di controllo modifiche
     * @return riferimento all'oggetto. Il riferimento può essere nullo se fallisce il controllo di unicità delle descrizioni
     */
    public final static DatiLinea creaNuovo(IDatiTipoCodice tipoCodice, String descrizione, int ultimoIdDatiLinea, DescrizioniEnforcer descrizioneEnforcer, OrarioListener segnalazioneModifiche) {
        if (descrizione == null) {
            throw new IllegalArgumentException("Descrizione non può essere null");
        }
        if (descrizione.isEmpty()) {
            throw new IllegalArgumentException("Descrizione non può essere vuoto");
        }
        // The object is built before the uniqueness check because the enforcer examines the object
        // itself. A duplicate description yields null instead of an exception.
        DatiLinea result = new DatiLinea(tipoCodice, descrizione, segnalazioneModifiche, true);
        // Check dell'oggetto
        if (descrizioneEnforcer != null) {
            if (!descrizioneEnforcer.isUnique(result)) {
                return null;
            }
        }
        // The id, a new random UUID and the enforcer are assigned only after the check passes.
        result.idLinea = ultimoIdDatiLinea;
        result.uuid = UUID.randomUUID().toString();
        result.setEnforcer(descrizioneEnforcer);
        // New lines start marked as modified.
        result.modificato = true;
        return result;
    }

    @Override
    public int getID() {
        return this.idLinea;
    }
    
    @Override
    public String getUUID() {
        return this.uuid;
    }

    @Override
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public boolean isNuovo() {
        return this.nuovo;
    }

    public void setNonNuovo() {
        this.nuovo = false;
    }

    public void setSortTipoCodice(IDatiTipoCodice sortTipoCodice) {
        this.sortTipoCodice = sortTipoCodice;
    }

    @Override
    public int compareTo(IDatiLinea other) {
        // Without a sort code type, lines are ordered by id. Otherwise both descriptions are taken
        // for this object's sort type. Any exception gives 1, which places this line after the
        // other.
        if (this.sortTipoCodice == null) {
            return this.getID() - other.getID();
        }
        try {
            return this.getDescrizione(this.sortTipoCodice).compareTo(other.getDescrizione(this.sortTipoCodice));
        } catch (Throwable ex) {
            return 1;
        }
    }

    @Override
    protected void modificato() {
        // Besides setting the flag, a change turns off editing on the listener when one is
        // present.
        this.modificato = true;
        if (this.segnalazioneModifiche != null) {
            this.segnalazioneModifiche.notifySharedDataChanged(false);
        }
    }

    public boolean isModificato() {
        return this.modificato;
    }
}
