/*
 * Collects minimum running time samples for one run between two localities. Each entry is keyed by
 * the from and to locality ids, line id, track type, composition, the two passage types and the
 * origin and destination track ids. The key fields are set once in the constructor, addMrt appends
 * samples, and getMinRunningTime returns the largest of them. equals, hashCode and compareTo cover
 * the nine key fields and ignore the sample list, so an entry keeps its identity and hash position
 * while samples accumulate.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class AutoTTMinRunningTime implements Comparable<AutoTTMinRunningTime>{
    private final int idLocalitaFrom;
    private final int idLocalitaTo;
    private final Integer idLinea;
    private final String trackType;
    private final IDatiComposizione composizione;
    private final TipoPassaggio tipoPassaggioFrom;
    private final TipoPassaggio tipoPassaggioTo;
    private final Integer idBinarioProvenienza;
    private final Integer idBinarioDestinazione;
    /**
     * Samples in insertion order. Unlike the headway list, this list is never sorted, and
     * duplicates are kept.
     */
    private final List<Integer> mrtList = new ArrayList<>();
    
    public AutoTTMinRunningTime(int idLocalitaFrom, int idLocalitaTo, Integer idLinea, String trackType,
                                IDatiComposizione composizione, TipoPassaggio tipoPassaggioFrom,
                                TipoPassaggio tipoPassaggioTo, Integer idBinarioProvenienza, Integer idBinarioDestinazione){
        this.idLocalitaFrom = idLocalitaFrom;
        this.idLocalitaTo = idLocalitaTo;
        this.idLinea = idLinea;
        this.trackType = trackType;
        this.composizione = composizione;
        this.tipoPassaggioFrom = tipoPassaggioFrom;
        this.tipoPassaggioTo = tipoPassaggioTo;
        this.idBinarioProvenienza = idBinarioProvenienza;
        this.idBinarioDestinazione = idBinarioDestinazione;
    }

    public int getIdLocalitaFrom() {
        return idLocalitaFrom;
    }

    public int getIdLocalitaTo() {
        return idLocalitaTo;
    }

    public Integer getIdLinea() {
        return idLinea;
    }

    public String getTrackType() {
        return trackType;
    }

    public IDatiComposizione getComposizione() {
        return composizione;
    }

    public TipoPassaggio getTipoPassaggioFrom() {
        return tipoPassaggioFrom;
    }

    public TipoPassaggio getTipoPassaggioTo() {
        return tipoPassaggioTo;
    }

    /**
     * Returns the internal list itself, so anything a caller adds to it is also seen by
     * getMinRunningTime.
     */
    public List<Integer> getMinRunningTimes() {
        return mrtList;
    }

    public Integer getIdBinarioProvenienza() {
        return idBinarioProvenienza;
    }

    public Integer getIdBinarioDestinazione() {
        return idBinarioDestinazione;
    }
    
    /**
     * Returns the largest recorded sample through Collections.max; after addMrt(280) and
     * addMrt(300) it returns 300. Throws NoSuchElementException while no sample has been added.
     */
    public int getMinRunningTime(){
        return Collections.max(mrtList);
    }
    
    /**
     * Takes a boxed Integer. A null is stored as is, and later makes Collections.max throw
     * NullPointerException.
     */
    public void addMrt(Integer mrt){
        mrtList.add(mrt);
    }

    /**
     * Mixes the nine key fields with multiplier 53, the same fields equals checks, so equal keys
     * hash alike whatever samples they hold.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + this.idLocalitaFrom;
        hash = 53 * hash + this.idLocalitaTo;
        hash = 53 * hash + Objects.hashCode(this.idLinea);
        hash = 53 * hash + Objects.hashCode(this.trackType);
        hash = 53 * hash + Objects.hashCode(this.composizione);
        hash = 53 * hash + Objects.hashCode(this.tipoPassaggioFrom);
        hash = 53 * hash + Objects.hashCode(this.tipoPassaggioTo);
        hash = 53 * hash + Objects.hashCode(this.idBinarioProvenienza);
        hash = 53 * hash + Objects.hashCode(this.idBinarioDestinazione);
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
        // This checks track type before line id, the reverse of hashCode's order; the result is
        // the same because every field must match.
        final AutoTTMinRunningTime other = (AutoTTMinRunningTime) obj;
        if (this.idLocalitaFrom != other.idLocalitaFrom) {
            return false;
        }
        if (this.idLocalitaTo != other.idLocalitaTo) {
            return false;
        }
        if (!Objects.equals(this.trackType, other.trackType)) {
            return false;
        }
        if (!Objects.equals(this.idLinea, other.idLinea)) {
            return false;
        }
        if (!Objects.equals(this.composizione, other.composizione)) {
            return false;
        }
        if (this.tipoPassaggioFrom != other.tipoPassaggioFrom) {
            return false;
        }
        if (this.tipoPassaggioTo != other.tipoPassaggioTo) {
            return false;
        }
        if (!Objects.equals(this.idBinarioProvenienza, other.idBinarioProvenienza)) {
            return false;
        }
        if (!Objects.equals(this.idBinarioDestinazione, other.idBinarioDestinazione)) {
            return false;
        }
        return true;
    }

    /**
     * Orders by the first key field that differs: from locality, to locality, line, track type,
     * composition ID, the two passage types, then the track ids. For from localities 10 and 12 the
     * result is 10 - 12 = -2.
     */
    @Override
    public int compareTo(AutoTTMinRunningTime other) {
        if(this.idLocalitaFrom != other.idLocalitaFrom){
            return this.idLocalitaFrom - other.idLocalitaFrom;
        }
        else if(this.idLocalitaTo != other.idLocalitaTo){
            return this.idLocalitaTo - other.idLocalitaTo;
        }
        else if(!Objects.equals(this.idLinea, other.idLinea)){
            return Objects.compare(this.idLinea, other.idLinea, Comparator.naturalOrder());
        }
        else if(!Objects.equals(this.trackType, other.trackType)){
            // Track types compare as strings, character by character on UTF-16 code, so uppercase
            // letters sort before lowercase ones.
            return Objects.compare(this.trackType, other.trackType, Comparator.naturalOrder());
        }
        else if(!Objects.equals(this.composizione, other.composizione)){
            return this.composizione.getID() - other.composizione.getID();
        }
        else if (this.tipoPassaggioFrom != other.tipoPassaggioFrom){
            return Objects.compare(this.tipoPassaggioFrom, other.tipoPassaggioFrom, Comparator.naturalOrder());
        }
        else if (this.tipoPassaggioTo != other.tipoPassaggioTo){
            return Objects.compare(this.tipoPassaggioTo, other.tipoPassaggioTo, Comparator.naturalOrder());
        }
        else if (!Objects.equals(this.idBinarioProvenienza, other.idBinarioProvenienza)){
            // Only the track ids use nullsFirst, so a null track id sorts before any present one.
            return Objects.compare(this.idBinarioProvenienza, other.idBinarioProvenienza, Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        else if (!Objects.equals(this.idBinarioDestinazione, other.idBinarioDestinazione)){
            return Objects.compare(this.idBinarioDestinazione, other.idBinarioDestinazione, Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        else {
            // Every key field matched, which agrees with equals returning true.
            return 0;
        }
    }
}
