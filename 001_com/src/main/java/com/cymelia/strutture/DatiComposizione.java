/*
 * Holds the data of one composition: an integer id, a uuid string, nullable numeric attributes, a
 * rango, a gestore, an ordered list of parts and the descriptions kept in the maps inherited from
 * AbstractDescrizioni. The two creaNuovo factories and copia build an instance, ask the optional
 * DescrizioniEnforcer whether it is unique, return null if not, and otherwise attach that
 * enforcer; the public constructor builds one directly without that check. The attribute setters
 * go through modificato(), which raises the modificato flag and notifies the optional
 * OrarioListener. Equality, hashing and ordering depend on idComposizione alone.
 */
package com.cymelia.strutture;

import com.google.common.base.Preconditions;
import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Struttura dati che contiene i dati su una composizione
 */
public class DatiComposizione extends AbstractDescrizioni implements IDatiComposizione {

    /**
     * Sole key for equals, hashCode and compareTo; stays 0 until a factory or constructor assigns
     * it.
     */
    private int idComposizione;

    /**
     * Set to a random UUID string by both creaNuovo factories, copied unchanged by copia.
     */
    private String uuid;

    private Integer tempoMinimoDiInversione;

    private IDatiRango rango;

    private DescrizioneColorata gestore;

    private Integer lunghezza;

    private Integer velocitaMassima;

    private Integer tara;

    private Integer pesoLordo;

    private Integer pesoRimorchiato;

    private Integer pesoFrenatoPercentuale;

    private Integer postiASedere;

    private Integer postiInPiedi;

    /**
     * Ordered and may hold the same part several times; consecutive equal parts are grouped by
     * getDescrizionePartiComposizione.
     */
    private final LinkedList<IDatiParteComposizione> partiComposizione;

    /**
     * Nuovo
     */
    private boolean nuovo;

    /**
     * modificato: almeno un parametro è stato modificato (qualsiasi)
     */
    public boolean modificato = false;

    /**
     * May be null, in which case changes only set the modificato flag.
     */
    private final OrarioListener segnalazioneModifiche;

    private DatiComposizione(IDatiTipoCodice codice, String descrizione, OrarioListener segnalazioneModifiche, boolean nuovo) {
        super();
        partiComposizione = new LinkedList<>();
        this.segnalazioneModifiche = segnalazioneModifiche;
        // The same description is stored twice: keyed by the code object here and by the code's ID
        // in the old map on the next line.
        mappaDescrizioniPriv.put(codice, descrizione);
        mappaDescrizioniPrivOld.put(codice.getID(), descrizione);
        this.nuovo = nuovo;
    }

    private DatiComposizione(DatiComposizione c, OrarioListener segnalazioneModifiche) {
        super();
        partiComposizione = new LinkedList<>();
        this.segnalazioneModifiche = segnalazioneModifiche;
        idComposizione = c.idComposizione;
        uuid = c.uuid;
        tempoMinimoDiInversione = c.tempoMinimoDiInversione;
        rango = c.rango;
        gestore = c.gestore;
        lunghezza = c.lunghezza;
        velocitaMassima = c.velocitaMassima;
        tara = c.tara;
        pesoLordo = c.pesoLordo;
        pesoRimorchiato = c.pesoRimorchiato;
        pesoFrenatoPercentuale = c.pesoFrenatoPercentuale;
        postiASedere = c.postiASedere;
        postiInPiedi = c.postiInPiedi;
        // The list is new but its elements are the same part objects as in the source.
        partiComposizione.addAll(c.partiComposizione);
        mappaDescrizioniPriv.putAll(c.mappaDescrizioniPriv);
        mappaDescrizioniPrivOld.putAll(c.mappaDescrizioniPrivOld);
        // modificato is not copied, so the copy starts with the flag false from its field
        // initializer.
        nuovo = c.nuovo;
    }

    /**
     * Costruttore normale che contiene tutti i dati
     */
    public DatiComposizione(int n, String uuid, Integer t, IDatiRango r, DescrizioneColorata g, Integer l,
            Integer a, Integer b, Integer m, Integer il, Integer p, Integer h, Integer f, List<IDatiParteComposizione> composizione,
            Map<IDatiTipoCodice, String> mappaDescrizioni,
            OrarioListener s, boolean nuovo) {
        // Parameters are not in field order: a and b are the seated and standing places, m the
        // maximum speed and il the tara.
        partiComposizione = new LinkedList<>();
        idComposizione = n;
        this.uuid = uuid;
        tempoMinimoDiInversione = t;
        rango = r;
        gestore = g;
        lunghezza = l;
        velocitaMassima = m;
        tara = il;
        pesoLordo = p;
        pesoRimorchiato = h;
        pesoFrenatoPercentuale = f;
        postiASedere = a;
        postiInPiedi = b;
        partiComposizione.addAll(composizione);
        // Each entry fills both description maps, the second keyed by getID() of the code.
        for (Map.Entry<IDatiTipoCodice, String> entry : mappaDescrizioni.entrySet()) {
            mappaDescrizioniPriv.put(entry.getKey(), entry.getValue());
            mappaDescrizioniPrivOld.put(entry.getKey().getID(), entry.getValue());
        }
        segnalazioneModifiche = s;
        this.nuovo = nuovo;
    }

    /**
     * crea una copia di DatiComposizione
     *
     * @param doveUnico enforcer per verificare l'unicità delle descrizioni, può
     * essere null
     * @param s segnalazione delle modifiche
     * @return il nuovo oggetto DatiComposizione, oppure null se non unico
     */
    public DatiComposizione copia(DescrizioniEnforcer doveUnico, OrarioListener s) {
        // The copy keeps the source's id and uuid, so it equals the original, but it reports
        // changes to s instead of the original listener.
        DatiComposizione n = new DatiComposizione(this, s);
        // With a null enforcer the copy is always returned; otherwise a non-unique copy is
        // discarded and null is returned.
        if ((doveUnico != null) && !doveUnico.isUnique(n)) {
            return null;
        }
        n.setEnforcer(doveUnico);
        return n;
    }

    /**
     * equals per l'hashMap
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a DatiComposizione,
        // even with the same id.
        if (getClass() != o.getClass()) {
            return false;
        }
        DatiComposizione t = (DatiComposizione) o;
        return idComposizione == t.idComposizione;
    }

    /**
     * hashCode x l'hashMap
     */
    @Override
    public int hashCode() {
        // Uses only the id, matching equals; for id 5 the result is 73 * 3 + 5 = 224.
        int h = 3;
        h = 73 * h + idComposizione;
        return h;
    }

    @Override
    public String toString() {
        // For id 5 with default description "X" this gives "#5 X".
        return "#" + getID() + " " + getDescrizioneDefault();
    }

    /**
     * tries to create a valid new Composizione
     *
     * @param doveUnico enforcer per verificare che non esistano descrizioni
     * analoghe già esistenti
     * @return la nuova composizione, oppure null se la descrizione non è unica
     */
    public static final DatiComposizione creaNuovo(IDatiTipoCodice dc, String descrizione,
            IDatiRango rango, int id, DescrizioniEnforcer doveUnico, OrarioListener s) {
        // Null and empty descriptions throw, whereas a description that is not unique makes the
        // method return null.
        if (descrizione == null) {
            throw new IllegalArgumentException("Descrizione non può essere null");
        }
        if (descrizione.isEmpty()) {
            throw new IllegalArgumentException("Descrizione non può essere vuoto");
        }
        DatiComposizione n = new DatiComposizione(dc, descrizione, s, true);
        // The check runs before rango, id and uuid are assigned, so isUnique sees idComposizione 0
        // and a null uuid.
        if ((doveUnico != null) && !doveUnico.isUnique(n)) {
            return null;
        }
        n.rango = rango;
        n.idComposizione = id;
        n.uuid = UUID.randomUUID().toString();
        n.setEnforcer(doveUnico);
        // A freshly created composition counts as modified as well as new.
        n.modificato = true;
        return n;
    }

    /**
     * tries to create a valid new Composizione copying another
     *
     * @param doveUnico enforcer per verificare l'unicità delle descrizioni
     * @return la nuova composizione, oppure null se la descrizione non è unica
     */
    public static final DatiComposizione creaNuovo(DatiComposizione n, int id, DescrizioniEnforcer doveUnico, OrarioListener s) {
        // An empty map also throws, with the same message used for null.
        if ((n.mappaDescrizioniPriv == null) || n.mappaDescrizioniPriv.isEmpty()) {
            throw new IllegalArgumentException("Descrizione non può essere null");
        }
        // Arguments follow the public constructor's parameter order, so seats come before speed
        // and tara; the parts list and description map of n are copied into new containers.
        DatiComposizione nc = new DatiComposizione(id, UUID.randomUUID().toString(), n.tempoMinimoDiInversione, n.rango, n.gestore,
                n.lunghezza, n.postiASedere, n.postiInPiedi, n.velocitaMassima, n.tara, n.pesoLordo, n.pesoRimorchiato,
                n.pesoFrenatoPercentuale, n.partiComposizione, n.mappaDescrizioniPriv, s, true);
        if ((doveUnico != null) && !doveUnico.isUnique(nc)) {
            return null;
        }
        // The id already set by the constructor is assigned again; the enforcer was consulted with
        // it in place.
        nc.idComposizione = id;
        nc.setEnforcer(doveUnico);
        nc.modificato = true;
        return nc;
    }

    /**
     * DatiComposizione ID
     */
    @Override
    public int getID() {
        return idComposizione;
    }

    /**
     * usaParteComposizione
     */
    @Override
    public boolean usaParteComposizione(IDatiParteComposizione parteComposizione) {
        // Relies on the parts' equals to find a match.
        return partiComposizione.contains(parteComposizione);
    }

    public boolean isModificato() {
        return modificato;
    }

    /**
     * compareTo
     */
    @Override
    public int compareTo(IDatiComposizione o) {
        // Any other IDatiComposizione implementation sorts first; DatiComposizione objects sort by
        // ascending id, e.g. id 3 before id 7.
        if (!(o instanceof DatiComposizione)) {
            return -1;
        } else {
            if (idComposizione < ((DatiComposizione) o).idComposizione) {
                return -1;
            }
            if (idComposizione > ((DatiComposizione) o).idComposizione) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * getPartiComposizione
     */
    @Override
    public List<IDatiParteComposizione> getPartiComposizione() {
        // The returned list is a read-only view, so later changes to the parts show through it.
        return Collections.unmodifiableList(partiComposizione);
    }

    /**
     * rimuoviPartiComposizione
     */
    @Override
    public void rimuoviPartiComposizione() {
        // Clearing the parts does not call modificato(), so the flag and listener stay untouched.
        partiComposizione.clear();
    }

    /**
     * setParteComposizione
     */
    @Override
    public void setParteComposizione(int ppp, IDatiParteComposizione o) {
        // Inserts at position ppp and shifts later parts right; ppp must lie between 0 and the
        // current size or LinkedList throws IndexOutOfBoundsException. No change is signalled.
        partiComposizione.add(ppp, o);
    }

    /**
     * getUUID
     */
    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public void setUUID(String uuid) {
        // Changing the uuid does not mark the object as modified.
        this.uuid = uuid;
    }

    /**
     * getTempoMinimoDiInversione
     */
    @Override
    public Integer getTempoMinimoDiInversione() {
        return tempoMinimoDiInversione;
    }

    /**
     * getRango
     */
    @Override
    public IDatiRango getRango() {
        return rango;
    }

    /**
     * getGestore
     */
    @Override
    public DescrizioneColorata getGestore() {
        return gestore;
    }

    /**
     * getLunghezza
     */
    @Override
    public Integer getLunghezza() {
        return lunghezza;
    }

    /**
     * getVelocitaMassima
     */
    @Override
    public Integer getVelocitaMassima() {
        return velocitaMassima;
    }

    /**
     * getPesoFrenatoPercentuale
     */
    @Override
    public Integer getPesoFrenatoPercentuale() {
        return pesoFrenatoPercentuale;
    }

    /**
     * getTara
     */
    @Override
    public Integer getTara() {
        return tara;
    }

    /**
     * getPesoLordo
     */
    @Override
    public Integer getPesoLordo() {
        return pesoLordo;
    }

    /**
     * getPesoRimorchiato
     */
    @Override
    public Integer getPesoRimorchiato() {
        return pesoRimorchiato;
    }

    /**
     * getPostiASedere
     */
    @Override
    public Integer getPostiASedere() {
        return postiASedere;
    }

    /**
     * getPostiInPiedi
     */
    @Override
    public Integer getPostiInPiedi() {
        return postiInPiedi;
    }

    /**
     * getPostiTotali
     *
     * @return somma dei posti a sedere e in piedi, oppure null se uno dei due
     * manca
     */
    @Override
    public Integer getPostiTotali() {
        // Either count being null gives null rather than treating it as 0; 50 seated and 20
        // standing give 70.
        if ((postiASedere == null) || (postiInPiedi == null)) {
            return null;
        } else {
            return postiASedere + postiInPiedi;
        }
    }

    @Override
    protected void modificato() {
        // Every setter below goes through here. The first change also calls notifySharedDataChanged(false) on
        // the listener, when there is one.
        modificato = true;
        // Runs on every call while a listener is set, not just the first change.
        if (segnalazioneModifiche != null) {
            segnalazioneModifiche.notifySharedDataChanged(false);
        }
    }

    /**
     * setTempoMinimoDiInversione
     */
    @Override
    public void setTempoMinimoDiInversione(Integer n) {
        tempoMinimoDiInversione = n;
        modificato();
    }

    /**
     * setRango
     */
    @Override
    public void setRango(IDatiRango r) {
        // Unlike the other setters, a null rango is rejected with a NullPointerException before
        // any field changes.
        Preconditions.checkNotNull(r);
        this.rango = r;
        modificato();
    }

    /**
     * setGestore
     */
    @Override
    public void setGestore(DescrizioneColorata g) {
        gestore = g;
        modificato();
    }

    /**
     * setLunghezza
     */
    @Override
    public void setLunghezza(Integer n) {
        lunghezza = n;
        modificato();
    }

    /**
     * setVelocitaMassima
     */
    @Override
    public void setVelocitaMassima(Integer n) {
        velocitaMassima = n;
        modificato();
    }

    /**
     * setPesoFrenatoPercentuale
     */
    @Override
    public void setPesoFrenatoPercentuale(Integer n) {
        pesoFrenatoPercentuale = n;
        modificato();
    }

    /**
     * setTara
     */
    @Override
    public void setTara(Integer n) {
        tara = n;
        modificato();
    }

    /**
     * setPesoLordo
     */
    @Override
    public void setPesoLordo(Integer n) {
        pesoLordo = n;
        modificato();
    }

    /**
     * setPesoRimorchiato
     */
    @Override
    public void setPesoRimorchiato(Integer n) {
        pesoRimorchiato = n;
        modificato();
    }

    /**
     * setPostiASedere
     */
    @Override
    public void setPostiASedere(Integer n) {
        postiASedere = n;
        modificato();
    }

    /**
     * setPostiInPiedi
     */
    @Override
    public void setPostiInPiedi(Integer n) {
        postiInPiedi = n;
        modificato();
    }

    public boolean isNuovo() {
        return nuovo;
    }

    /**
     * Clears the new flag without calling modificato(), so it is not reported as a change.
     */
    public void setNonNuovo() {
        nuovo = false;
    }

    /**
     * ritorna la descrizione delle parti di composizione da visualizzare, con
     * le parti uguali consecutive raggruppate come Nx (es. 2xA+B)
     *
     * @param tipoDescrizione tipo di descrizione da usare
     */
    @Override
    public String getDescrizionePartiComposizione(IDatiTipoCodice tipoDescrizione) {
        String ris = "";
        int n = 1;
        // i advances by the length of the run just written, so each part is visited once; an empty
        // list returns "".
        for (int i = 0; i < partiComposizione.size(); i += n) {
            if (!ris.isEmpty()) {
                ris += "+";
            }
            IDatiParteComposizione p = partiComposizione.get(i);
            n = 1;
            // Counts how many parts right after i equal p; for parts A, A, B the first pass finds
            // n = 2 and writes "2xA", the next writes "+B", giving "2xA+B". Only adjacent repeats
            // merge, so A, B, A stays "A+B+A".
            while ((i + n < partiComposizione.size()) && partiComposizione.get(i + n).equals(p)) {
                n++;
            }
            ris += ((n > 1) ? ("" + n + "x") : "") + p.getDescrizione(tipoDescrizione);
        }
        return ris;
    }
}
