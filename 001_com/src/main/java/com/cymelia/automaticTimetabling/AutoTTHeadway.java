/*
 * Groups headway samples recorded for one pairing of two train compositions on one arc. Each entry
 * is keyed by the arc id, both compositions, their four passage types and their four origin and
 * destination track ids. The key fields are final and set once in the constructor, and only the
 * headway list changes afterwards, through addHeadway. equals, hashCode and compareTo all use
 * exactly the key fields and ignore the recorded headways, so two objects with the same key but
 * different samples are equal. compareTo walks the key fields in the same order as equals.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class AutoTTHeadway implements Comparable<AutoTTHeadway>{
    private final int idArco;
    private final IDatiComposizione composizione1;
    private final IDatiComposizione composizione2;
    /**
     * The fields ending in 1 and in 2 are stored, hashed and compared as two parallel sets;
     * nothing here checks that either set is non-null.
     */
    private final TipoPassaggio tipoPassaggioFrom1;
    private final TipoPassaggio tipoPassaggioTo1;
    private final TipoPassaggio tipoPassaggioFrom2;
    private final TipoPassaggio tipoPassaggioTo2;
    /**
     * Track ids are boxed Integers and may be null: equals and hashCode treat null as an ordinary
     * value, and compareTo sorts null before any id.
     */
    private final Integer idBinarioProvenienza1;
    private final Integer idBinarioProvenienza2;
    private final Integer idBinarioDestinazione1;
    private final Integer idBinarioDestinazione2;
    /**
     * Samples kept in ascending order by addHeadway. Duplicates are kept, and the list takes no
     * part in equality, hashing or ordering.
     */
    private final List<Integer> headwaysList = new ArrayList<>();
    
    public AutoTTHeadway(int idArco, IDatiComposizione composizione1, IDatiComposizione composizione2,
                         TipoPassaggio tipoPassaggioFrom1, TipoPassaggio tipoPassaggioTo1,
                         TipoPassaggio tipoPassaggioFrom2, TipoPassaggio tipoPassaggioTo2,
                         Integer idBinarioProvenienza1, Integer idBinarioProvenienza2,
                         Integer idBinarioDestinazione1, Integer idBinarioDestinazione2){
        this.idArco = idArco;
        this.composizione1 = composizione1;
        this.composizione2 = composizione2;
        this.tipoPassaggioFrom1 = tipoPassaggioFrom1;
        this.tipoPassaggioTo1 = tipoPassaggioTo1;
        this.tipoPassaggioFrom2 = tipoPassaggioFrom2;
        this.tipoPassaggioTo2 = tipoPassaggioTo2;
        this.idBinarioProvenienza1 = idBinarioProvenienza1;
        this.idBinarioProvenienza2 = idBinarioProvenienza2;
        this.idBinarioDestinazione1 = idBinarioDestinazione1;
        this.idBinarioDestinazione2 = idBinarioDestinazione2;
    }
    
    /**
     * Appends and then re-sorts the whole list, so each call costs a full sort; adding 120 and
     * then 90 leaves [90, 120].
     */
    public void addHeadway(int headway){
        headwaysList.add(headway);
        Collections.sort(headwaysList);
    }
    
    /**
     * Returns the largest sample, which with the list sorted is also its last element. Throws
     * NoSuchElementException if no headway has been added yet.
     */
    public int getMaximumHeadway(){
        return Collections.max(headwaysList);
    }
    
    /**
     * Returns the internal list itself rather than a copy, so a caller that adds to it directly
     * bypasses the sorting done by addHeadway.
     */
    public List<Integer> getHeadways(){
        return headwaysList;
    }
    
    public int getIdArco() {
        return idArco;
    }

    public IDatiComposizione getComposizione1() {
        return composizione1;
    }

    public IDatiComposizione getComposizione2() {
        return composizione2;
    }

    public TipoPassaggio getTipoPassaggioFrom1() {
        return tipoPassaggioFrom1;
    }

    public TipoPassaggio getTipoPassaggioTo1() {
        return tipoPassaggioTo1;
    }

    public TipoPassaggio getTipoPassaggioFrom2() {
        return tipoPassaggioFrom2;
    }

    public TipoPassaggio getTipoPassaggioTo2() {
        return tipoPassaggioTo2;
    }

    public Integer getIdBinarioProvenienza1() {
        return idBinarioProvenienza1;
    }

    public Integer getIdBinarioProvenienza2() {
        return idBinarioProvenienza2;
    }

    public Integer getIdBinarioDestinazione1() {
        return idBinarioDestinazione1;
    }

    public Integer getIdBinarioDestinazione2() {
        return idBinarioDestinazione2;
    }

    /**
     * Combines the same eleven key fields that equals compares, multiplying by 11 at each step, so
     * equal objects get equal hashes. The headway list is left out, so adding samples does not
     * move an entry already stored in a hash set or map.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 11 * hash + this.idArco;
        hash = 11 * hash + Objects.hashCode(this.composizione1);
        hash = 11 * hash + Objects.hashCode(this.composizione2);
        hash = 11 * hash + Objects.hashCode(this.tipoPassaggioFrom1);
        hash = 11 * hash + Objects.hashCode(this.tipoPassaggioTo1);
        hash = 11 * hash + Objects.hashCode(this.tipoPassaggioFrom2);
        hash = 11 * hash + Objects.hashCode(this.tipoPassaggioTo2);
        hash = 11 * hash + Objects.hashCode(this.idBinarioProvenienza1);
        hash = 11 * hash + Objects.hashCode(this.idBinarioProvenienza2);
        hash = 11 * hash + Objects.hashCode(this.idBinarioDestinazione1);
        hash = 11 * hash + Objects.hashCode(this.idBinarioDestinazione2);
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
        // Passage types are compared with != (by reference), while the compositions and track ids
        // go through Objects.equals, so two nulls count as a match.
        final AutoTTHeadway other = (AutoTTHeadway) obj;
        if (this.idArco != other.idArco) {
            return false;
        }
        if (!Objects.equals(this.composizione1, other.composizione1)) {
            return false;
        }
        if (!Objects.equals(this.composizione2, other.composizione2)) {
            return false;
        }
        if (this.tipoPassaggioFrom1 != other.tipoPassaggioFrom1) {
            return false;
        }
        if (this.tipoPassaggioTo1 != other.tipoPassaggioTo1) {
            return false;
        }
        if (this.tipoPassaggioFrom2 != other.tipoPassaggioFrom2) {
            return false;
        }
        if (this.tipoPassaggioTo2 != other.tipoPassaggioTo2) {
            return false;
        }
        if (!Objects.equals(this.idBinarioProvenienza1, other.idBinarioProvenienza1)) {
            return false;
        }
        if (!Objects.equals(this.idBinarioProvenienza2, other.idBinarioProvenienza2)) {
            return false;
        }
        if (!Objects.equals(this.idBinarioDestinazione1, other.idBinarioDestinazione1)) {
            return false;
        }
        if (!Objects.equals(this.idBinarioDestinazione2, other.idBinarioDestinazione2)) {
            return false;
        }
        return true;
    }

    /**
     * Orders by the first key field that differs, in the same sequence as equals: arc id,
     * composition ids, the four passage types, then the four track ids. For example, arcs 4 and 7
     * give 4 - 7 = -3, so arc 4 sorts first.
     */
    @Override
    public int compareTo(AutoTTHeadway other) {
        if(this.idArco != other.idArco){
            return this.idArco - other.idArco;
        }
        else if(!Objects.equals(this.composizione1, other.composizione1)){
            // Compositions that are not equal are ordered by the difference of their getID values.
            return this.composizione1.getID() - other.composizione1.getID();
        }
        else if(!Objects.equals(this.composizione2, other.composizione2)){
            return this.composizione2.getID() - other.composizione2.getID();
        }
        else if(this.tipoPassaggioFrom1 != other.tipoPassaggioFrom1){
            // Passage types are ordered by their own compareTo.
            return this.tipoPassaggioFrom1.compareTo(other.tipoPassaggioFrom1);
        }
        else if(this.tipoPassaggioTo1 != other.tipoPassaggioTo1){
            return this.tipoPassaggioTo1.compareTo(other.tipoPassaggioTo1);
        }
        else if(this.tipoPassaggioFrom2 != other.tipoPassaggioFrom2){
            return this.tipoPassaggioFrom2.compareTo(other.tipoPassaggioFrom2);
        }
        else if(this.tipoPassaggioTo2 != other.tipoPassaggioTo2){
            return this.tipoPassaggioTo2.compareTo(other.tipoPassaggioTo2);
        }
        else if(!Objects.equals(this.idBinarioProvenienza1, other.idBinarioProvenienza1)){
            // nullsFirst puts a missing track id before any present one: null against 3 gives a
            // negative result.
            return Objects.compare(this.idBinarioProvenienza1, other.idBinarioProvenienza1, Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        else if(!Objects.equals(this.idBinarioProvenienza2, other.idBinarioProvenienza2)){
            return Objects.compare(this.idBinarioProvenienza2, other.idBinarioProvenienza2, Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        else if(!Objects.equals(this.idBinarioDestinazione1, other.idBinarioDestinazione1)){
            return Objects.compare(this.idBinarioDestinazione1, other.idBinarioDestinazione1, Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        else if(!Objects.equals(this.idBinarioDestinazione2, other.idBinarioDestinazione2)){
            return Objects.compare(this.idBinarioDestinazione2, other.idBinarioDestinazione2, Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        else {
            // Reached only when every key field passed the same checks equals makes, so a result
            // of 0 agrees with equals.
            return 0;
        }
    }
}
