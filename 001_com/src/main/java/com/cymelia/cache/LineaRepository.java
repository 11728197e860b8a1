/*
 * Keeps the in-memory set of railway lines, creates and deletes lines, and tracks which lines are
 * new, modified or deleted since the last reset. Every line held is attached to one shared
 * DescrizioniEnforcer built from the code-type registry, so uniqueness checks span all lines. Each
 * creation or deletion notifies the OrarioListener. Deletion checks the TimetableEditor's train,
 * family and corridor indexes, then removes the line's arcs through its station editor.
 * resetModifiche clears the new, modified and deleted state, so getLineeNuove, getLineeModificate
 * and getIdEliminati must be read before it is called.
 */
package com.cymelia.cache;

import com.cymelia.database.IdGenerator;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.TimetableEditor;
import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.DescrizioniEnforcer;
import com.cymelia.core.operators.IdComparator;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Repository for railway <em>lines</em> ({@link DatiLinea}).
 */
public class LineaRepository  {
    /**
     * Lines are held in a HashSet, so iteration order is unspecified and every lookup by id below
     * is a linear scan.
     */
    private final HashSet<DatiLinea> linee = new HashSet();
    /**
     * Maps a line id to that line's arcs; it starts empty and nothing in this class adds to it, so
     * eliminaLinea sees only arcs put here from outside.
     */
    public final HashMap<Integer, HashSet<DatiArco>> archiPerLinea; // Archi di ciascuna linea, per id linea
    private final DescrizioniEnforcer enforcer;
    private final OrarioListener tracker;
    private final IdGenerator idGenerator;
    private final TimetableEditor dati;
    /**
     * Ids of lines removed since the last resetModifiche; while it is non-empty, isModificato is
     * true even if no remaining line is modified.
     */
    private final HashSet<Integer> idEliminati = new HashSet();
    
    
    /**
     * lineeIniziali, registry, tracker and dati must all be non-null, or IllegalArgumentException
     * is thrown; idGenerator is not checked and is used only when a line is created.
     */
    public LineaRepository(Collection<DatiLinea> lineeIniziali, CodeTypeRegistry registry, OrarioListener tracker, TimetableEditor dati, IdGenerator idGenerator) {
        if (lineeIniziali != null && registry != null && tracker != null && dati != null) {
            this.tracker = tracker;
            this.enforcer = new DescrizioniEnforcer(registry);

            for(DatiLinea dl : lineeIniziali) {
                // Every initial line gets the same enforcer, so hasViolazioni compares
                // descriptions across all of them; initial lines are not flagged as modified.
                dl.setEnforcer(this.enforcer);
                this.linee.add(dl);
            }

            this.dati = dati;
            this.idGenerator = idGenerator;
            this.archiPerLinea = new HashMap();
        } else {
            throw new IllegalArgumentException("Argomenti null!");
        }
    }

    /**
     * When DatiLinea.creaNuovo returns null, nothing is added and no notification is sent;
     * otherwise the line is flagged modified, stored, and the listener notified.
     */
    public IDatiLinea creaLinea(IDatiTipoCodice tipoCodice, String nome) {
        DatiLinea linea = DatiLinea.creaNuovo(tipoCodice, nome, this.idGenerator.nextId(), this.enforcer, this.tracker);
        if (linea == null) {
            return null;
        } else {
            linea.modificato = true;
            this.linee.add(linea);
            this.tracker.notifySharedDataChanged(false);
            return linea;
        }
    }

    /**
     * Walks the registry's code types in iteration order: the first mandatory type becomes the
     * principal one, and every other type, optional or a later mandatory one, gets nome as its
     * description; e.g. types [A optional, B mandatory, C mandatory] give principal B, and A and C
     * receive nome.
     */
    public IDatiLinea creaLineaDefault(String nome) {
        IDatiTipoCodice tipoCodicePrincipale = null;
        HashSet altri = new HashSet();
        Iterator iteratorCodici = this.dati.getTrainDataAccess().getRegistroTipiCodice().getTipiCodice().iterator();

        // Il primo tipo di codice obbligatorio è il principale, gli altri ricevono il nome come descrizione
        while(true) {
            IDatiTipoCodice itc;
            do {
                if (!iteratorCodici.hasNext()) {
                    // If no mandatory type was met, tipoCodicePrincipale is still null when passed
                    // to creaNuovo.
                    DatiLinea nuovaLinea = DatiLinea.creaNuovo(tipoCodicePrincipale, nome, this.idGenerator.nextId(), this.enforcer, this.tracker);
                    if (nuovaLinea == null) {
                        return null;
                    }

                    IDatiTipoCodice tc;
                    // setDescrizione sits in the loop's update clause, so it runs after tc is read
                    // from each element of altri.
                    for(Iterator iteratorAltri = altri.iterator(); iteratorAltri.hasNext(); nuovaLinea.setDescrizione(tc, nome)) {
                        tc = (IDatiTipoCodice)iteratorAltri.next();
                    }

                    // Unlike creaLinea, this path does not set modificato itself.
                    this.linee.add(nuovaLinea);
                    this.tracker.notifySharedDataChanged(false);
                    return nuovaLinea;
                }

                itc = (IDatiTipoCodice)iteratorCodici.next();
                if (!itc.isObbligatorio() || tipoCodicePrincipale != null) {
                    altri.add(itc);
                }
            } while(!itc.isObbligatorio() || tipoCodicePrincipale != null);

            tipoCodicePrincipale = itc;
        }
    }

    /**
     * Returns false when the line is not held; the parameter is cast to DatiLinea, so another
     * IDatiLinea implementation raises ClassCastException. A first pass checks every arc and
     * returns false on any use before anything is removed, so the line and its arcs are either all
     * removed or left as they were.
     */
    public boolean eliminaLinea(IDatiLinea linea) {
        if (!this.linee.contains((DatiLinea)linea)) {
            return false;
        } else {
            // A line with no entry in archiPerLinea has no arcs to check and goes straight to
            // removal.
            HashSet<DatiArco> archi = (HashSet)this.archiPerLinea.get(linea.getID());
            HashSet<DatiArco> collectionArchi;
            if (archi == null) {
                collectionArchi = new HashSet();
            } else {
                collectionArchi = new HashSet(archi);
            }

            Iterator iteratorArchi = collectionArchi.iterator();

            // La linea non si elimina se uno dei suoi archi è ancora in uso
            DatiArco arco;
            HashSet hsd;
            while(iteratorArchi.hasNext()) {
                arco = (DatiArco)iteratorArchi.next();
                hsd = (HashSet)this.dati.trainsByCollection.get(arco.idArco);
                if (hsd != null && !hsd.isEmpty()) {
                    return false;
                }

                hsd = (HashSet)this.dati.familyIdsByArc.get(arco.idArco);
                if (hsd != null && !hsd.isEmpty()) {
                    return false;
                }

                // An arc referenced by any corridor, as its forward or its inverse arc, blocks the
                // deletion.
                Iterator iteratorCorridoi = this.dati.corridors.values().iterator();

                while(iteratorCorridoi.hasNext()) {
                    DatiCorridoio corridoio = (DatiCorridoio)iteratorCorridoi.next();
                    Iterator iteratorArchiCorridoio = corridoio.datiCorridoioArchi.iterator();

                    while(iteratorArchiCorridoio.hasNext()) {
                        DatiCorridoioArco dca = (DatiCorridoioArco)iteratorArchiCorridoio.next();
                        if (dca.idArco == arco.idArco || dca.idArcoInverso == arco.idArco) {
                            return false;
                        }
                    }
                }
            }

            // Second pass, reached only when no arc is in use: each arc is removed before the line
            // itself.
            iteratorArchi = collectionArchi.iterator();

            while(iteratorArchi.hasNext()) {
                arco = (DatiArco)iteratorArchi.next();
                this.dati.stationEditor.eliminaArco(arco.idArco);
            }

            this.dati.trainCache.invalidateTrainOrFamily(null, null);
            // The line is dropped from the set, unregistered from the enforcer and its id recorded
            // only after its arcs are gone.
            this.linee.remove((DatiLinea)linea);
            this.enforcer.unregister(linea);
            this.idEliminati.add(linea.getID());
            this.tracker.notifySharedDataChanged(false);
            return true;
        }
    }

    /**
 * Checks if a line exists with the given ID.
 *
 * @param idLinea the ID of the line to check.
 * @return {@code true} if a line with the specified ID exists; {@code false} otherwise.
 */
public boolean hasLinea(int idLinea) {
        // Linear scan; the labelled block sets trovata to false when the iterator runs out, and to
        // true when an id matches.
        boolean trovata;
        ricerca: {
            Iterator iterator = this.linee.iterator();

            IDatiLinea idl;
            do {
                if (!iterator.hasNext()) {
                    trovata = false;
                    break ricerca;
                }

                idl = (IDatiLinea)iterator.next();
            } while(idl.getID() != idLinea);

            trovata = true;
        }

        return trovata;
    }

    public List<IDatiLinea> getLinee() {
        // Returns a sorted copy, so changes to the list do not affect the repository.
        ArrayList<IDatiLinea> lista = new ArrayList(this.linee);
        Collections.sort(lista, new IdComparator());
        return lista;
    }

    @Deprecated
    public Map<Integer, DatiLinea> getMappaLinee() {
        // If two lines share an id, the map keeps the one iterated last, and that order is
        // unspecified.
        Map<Integer, DatiLinea> risposta = new HashMap();
        Iterator iterator = this.linee.iterator();

        while(iterator.hasNext()) {
            DatiLinea dl = (DatiLinea)iterator.next();
            risposta.put(dl.getID(), dl);
        }

        return risposta;
    }

    /**
     * Flags the first line found with this id; an unknown id is silently ignored.
     */
    public void setLineaModificata(int idLinea) {
        Iterator iterator = this.linee.iterator();

        DatiLinea dl;
        do {
            if (!iterator.hasNext()) {
                return;
            }

            dl = (DatiLinea)iterator.next();
        } while(dl.getID() != idLinea);

        dl.modificato = true;
    }

    /**
     * Objects.equals makes a null descrizione match a line whose description for tipoCodice is
     * null; among several matches, the first in set order is returned.
     */
    public IDatiLinea findLineaByDescrizione(String descrizione, IDatiTipoCodice tipoCodice) {
        Iterator iterator = this.linee.iterator();

        IDatiLinea idl;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            idl = (IDatiLinea)iterator.next();
        } while(!Objects.equals(idl.getDescrizione(tipoCodice), descrizione));

        return idl;
    }

    public Iterable<DatiLinea> getLineeNuove() {
        HashSet<DatiLinea> lineeNuove = new HashSet();
        Iterator iterator = this.linee.iterator();

        while(iterator.hasNext()) {
            DatiLinea dl = (DatiLinea)iterator.next();
            if (dl.isNuovo()) {
                lineeNuove.add(dl);
            }
        }

        return lineeNuove;
    }

    /**
     * New lines are excluded, so a line appears in at most one of getLineeNuove and
     * getLineeModificate.
     */
    public Iterable<DatiLinea> getLineeModificate() {
        HashSet<DatiLinea> lineeModificate = new HashSet();
        Iterator iterator = this.linee.iterator();

        while(iterator.hasNext()) {
            DatiLinea dl = (DatiLinea)iterator.next();
            if (!dl.isNuovo() && dl.isModificato()) {
                lineeModificate.add(dl);
            }
        }

        return lineeModificate;
    }

    public Iterable<Integer> getIdEliminati() {
        // This is a read-only view, not a copy: it reflects later deletions and is emptied by
        // resetModifiche.
        return Collections.unmodifiableSet(this.idEliminati);
    }

    public boolean isModificato() {
        Iterator iterator = this.linee.iterator();

        DatiLinea dl;
        do {
            if (!iterator.hasNext()) {
                // Reached only when no line is modified; pending deletions alone still count as a
                // change.
                return !this.idEliminati.isEmpty();
            }

            dl = (DatiLinea)iterator.next();
        } while(!dl.isModificato());

        return true;
    }

    /**
     * Marks every line as not new and not modified, and forgets the deleted ids.
     */
    public void resetModifiche() {
        Iterator iterator = this.linee.iterator();

        while(iterator.hasNext()) {
            DatiLinea dl = (DatiLinea)iterator.next();
            dl.setNonNuovo();
            dl.modificato = false;
        }

        this.idEliminati.clear();
    }

    /**
     * Lines removed by eliminaLinea were unregistered from the enforcer, so they no longer count
     * as violations.
     */
    public boolean hasViolazioni() {
        // Returns the negation of checkAllUnique.
        return !this.enforcer.checkAllUnique();
    }

    /**
     * Linear scan by id; returns null when no line has it.
     */
    public IDatiLinea getLineaById(int lineaId) {
        Iterator iterator = this.linee.iterator();

        IDatiLinea linea;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            linea = (IDatiLinea)iterator.next();
        } while(linea.getID() != lineaId);

        return linea;
    }

}
