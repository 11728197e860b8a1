/*
 * Declares the storage used to edit train compositions: looking up, adding, renaming, removing and
 * assigning rolling stock to trains, plus collections and the groups that join them. Only the
 * default methods carry code, and each of them either forwards to another member or reads the map
 * returned by getCollections, so their results follow whatever that map holds at the time of the
 * call. Many defaults are alternative names for one call, so changing an abstract member's
 * behaviour changes every alias that forwards to it.
 */
package com.cymelia.editing;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiRotabile;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiRotabiliTreno;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TrainCompositionStore {

    IDatiComposizione getComposition();

    boolean swapCompositions(Collection<IDatiComposizione> oldCompositions, Collection<IDatiComposizione> newCompositions);

    @Deprecated
    Map<Integer, DatiRotabile> getRollingStocks();

    Set<TrenoRiferimento> findKeysOf(IDatiRotabile rotabile);

    IDatiRotabile findRotabile(String name);

    IDatiRotabile addRotabile(String name, IDatiParteComposizione part);

    void renameRotabile(IDatiRotabile rotabile, String name);

    void setRotabilePart(IDatiRotabile rotabile, IDatiParteComposizione part);

    boolean removeRotabile(IDatiRotabile rotabile);

    List<IDatiRotabile> listRotabili();

    IDatiRotabile takeRotabile(String name);

    void assignRotabiliToTrain(TrenoRiferimento train, int index, List<IDatiRotabiliTreno> rotabili);

    void reset();

    Map<Integer, DatiCollezione> getCollections();

    int countRotabili(String name);

    boolean hasCollection(int collectionId);

    void setCollectionFlag(int collectionId, boolean flag);

    void renameCollection(int collectionId, String name);

    void setCollectionLabel(int collectionId, String label);

    void unlinkGroups(int groupId, int otherId);

    void removeCollection(int collectionId);

    void setGroupName(int groupId, String name);

    void removeGroup(int groupId);

    Map<Integer, DatiGruppoCollezioni> getCollectionGroups();

    int createCollectionGroup(String name, Collection<Integer> collectionIds);

    void addToGroup(int groupId, Collection<Integer> collectionIds);

    void linkGroups(int groupId, int otherId);

    // Other names of the members above

    default Map<Integer, DatiCollezione> getCollezioni() { return getCollections(); }

    /**
     * getCollezioni, getMapCollezioni, getMappaCollezioni and getElenco all return the map that
     * getCollections returns; no copy is made here.
     */
    default Map<Integer, DatiCollezione> getMapCollezioni() { return getCollections(); }

    default Map<Integer, DatiCollezione> getMappaCollezioni() { return getCollections(); }

    default Map<Integer, DatiGruppoCollezioni> getGruppiCollezioni() { return getCollectionGroups(); }

    default Map<Integer, DatiGruppoCollezioni> getMapGruppiCollezioni() { return getCollectionGroups(); }

    default List<IDatiRotabile> getRotabili() { return listRotabili(); }

    default IDatiRotabile aggiungiRotabile(String name, IDatiParteComposizione part) { return addRotabile(name, part); }

    default void setRotabiliTreno(TrenoRiferimento train, int index, List<IDatiRotabiliTreno> rotabili) { assignRotabiliToTrain(train, index, rotabili); }

    default Set<TrenoRiferimento> getTreniRotabile(IDatiRotabile rotabile) { return findKeysOf(rotabile); }

    /**
     * Both ids go unchanged to linkGroups, with collectionId in the otherId position;
     * rimuoviCollezione and aggiungiAGruppo forward in the same way to unlinkGroups and
     * linkGroups.
     */
    default void aggiungiCollezione(int groupId, int collectionId) { linkGroups(groupId, collectionId); }

    default void rimuoviCollezione(int groupId, int collectionId) { unlinkGroups(groupId, collectionId); }

    /**
     * The id of the collection with the given description, or null.
     */
    default Integer getIdByDescription(String descrizione) {
        // Scans every collection in the map's iteration order and returns the first match, so with
        // duplicate descriptions the result depends on that order.
        for (DatiCollezione c : getCollections().values()) {
            // A collection whose description is null never matches, and a null argument matches
            // nothing because equals(null) is false, so getIdByDescription(null) returns null.
            if (c.descrizione != null && c.descrizione.equals(descrizione)) return c.idCollezione;
        }
        // Null, not a sentinel id, means no match; a caller that unboxes the result to int must
        // check it first.
        return null;
    }

    /**
     * Whether the collection exists and is active.
     */
    default boolean isCollezioneAttiva(int collectionId) {
        // The int id is boxed to an Integer key; an unknown id yields null, which the next line
        // turns into false instead of an exception.
        DatiCollezione c = getCollections().get(collectionId);
        return c != null && c.attivo;
    }
    /**
     * aggiungiGruppo and creaGruppo both return createCollectionGroup's int result unchanged.
     */
    default int aggiungiGruppo(String name, Collection<Integer> collectionIds) { return createCollectionGroup(name, collectionIds); }
    default int creaGruppo(String name, Collection<Integer> collectionIds) { return createCollectionGroup(name, collectionIds); }
    // addToGroup replaces the collections of the group with the given ones.
    default void setCollezioniGruppo(int groupId, Collection<Integer> collectionIds) { addToGroup(groupId, collectionIds); }
    default void aggiungiAGruppo(int groupId, int collectionId) { linkGroups(groupId, collectionId); }
    default void setAttiva(int collectionId, boolean attiva) { setCollectionFlag(collectionId, attiva); }
    default void setStroke(int collectionId, String stroke) { setCollectionLabel(collectionId, stroke); }
    /**
     * isVisualizzata and isVisibile are the same test as isCollezioneAttiva: true only for an
     * existing, active collection.
     */
    default boolean isVisualizzata(int collectionId) { return isCollezioneAttiva(collectionId); }
    default boolean isVisibile(int collectionId) { return isCollezioneAttiva(collectionId); }
    default Set<Integer> getIdCollezioni() { return getCollections().keySet(); }
    /**
     * Returns null both for an unknown id and for a collection whose description is null, so the
     * result can't tell the two cases apart.
     */
    default String getDescrizioneCollezione(int collectionId) { DatiCollezione c = getCollections().get(collectionId); return c == null ? null : c.descrizione; }
    default Integer getCollectionId(String descrizione) { return getIdByDescription(descrizione); }
    default IDatiRotabile trovaRotabile(String name) { return findRotabile(name); }
    default IDatiRotabile creaRotabile(String name, IDatiParteComposizione part) { return addRotabile(name, part); }
    // countRotabili creates the collection with the given description (0 when the description is taken).
    default int creaCollezione(String descrizione) { return countRotabili(descrizione); }
    default int aggiungi(String descrizione) { return countRotabili(descrizione); }
    default Map<Integer, DatiCollezione> getElenco() { return getCollections(); }
    // reset removes the rolling stock diagrams (giri materiale) from every train.
    default void eliminaGiriMateriale() { reset(); }
}
