/*
 * Immutable value describing one locality along a route: its id, passage type, outgoing arc id and
 * inverse-arc id, plus an optional composition id and two track ids. Three constructors fill it:
 * from a DatiFamigliaPercorsoLocalita, from another instance of this class, or from raw values. In
 * every case the composition and track ids come from the caller. equals and hashCode use all seven
 * fields, so instances can act as map keys or set members, and two otherwise identical localities
 * with different track assignments count as distinct.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Objects;

/**
 * Contiene i dati di una località lungo un percorso.
 */
class AutoTTDatiFamigliaPercorsoLocalita {

    private final int idLocalita;
    /**
     * Null when the source locality carries no outgoing arc data (first constructor) or when the
     * caller passes null; the inverse id below follows the same rule.
     */
    private final Integer idArcoUscente;
    private final Integer idArcoUscenteInverso;
    private final TipoPassaggio tipoPassaggio;
    /**
     * These three ids are nullable and are always taken from constructor arguments, never derived
     * from the source locality.
     */
    private final Integer idComposizione;
    private final Integer idBinario1;
    private final Integer idBinario2;

    /**
     * datiLocalita must not be null, but its nested arc data may be; then both arc ids stay null
     * instead of failing.
     */
    public AutoTTDatiFamigliaPercorsoLocalita(
            DatiFamigliaPercorsoLocalita datiLocalita,
            Integer idComposizione, Integer idBinario1, Integer idBinario2) {
        this.idLocalita = datiLocalita.idLocalita;
        if (datiLocalita.datiFamigliaPercorsoArco != null) {
            this.idArcoUscente = datiLocalita.datiFamigliaPercorsoArco.idArco;
            this.idArcoUscenteInverso = datiLocalita.datiFamigliaPercorsoArco.idArcoInverso;
        } else {
            this.idArcoUscente = null;
            this.idArcoUscenteInverso = null;
        }
        this.tipoPassaggio = datiLocalita.tipoPassaggio;        
        this.idComposizione = idComposizione;
        this.idBinario1 = idBinario1;
        this.idBinario2 = idBinario2;
    }
    
    
    /**
     * Copies the locality id, passage type and arc ids from an existing instance and replaces only
     * the composition and tracks, so tracks can be reassigned without touching the source, whose
     * fields are final.
     */
    public AutoTTDatiFamigliaPercorsoLocalita(
            AutoTTDatiFamigliaPercorsoLocalita datiLocalita,
            Integer idComposizione, Integer idBinario1, Integer idBinario2) {
        this.idLocalita = datiLocalita.idLocalita;
        this.idArcoUscente = datiLocalita.idArcoUscente;
        this.idArcoUscenteInverso = datiLocalita.idArcoUscenteInverso;
        this.tipoPassaggio = datiLocalita.tipoPassaggio;
        this.idComposizione = idComposizione;
        this.idBinario1 = idBinario1;
        this.idBinario2 = idBinario2;
    }    

    /**
     * Performs no checks: every argument except idLocalita may be null.
     */
    public AutoTTDatiFamigliaPercorsoLocalita(
            int idLocalita,
            TipoPassaggio tipoPassaggio,            
            Integer idArcoUscente,
            Integer idArcoUscenteInverso,
            Integer idComposizione, Integer idBinario1, Integer idBinario2) {
        this.idLocalita = idLocalita;
        this.tipoPassaggio = tipoPassaggio;
        this.idArcoUscente = idArcoUscente;
        this.idArcoUscenteInverso = idArcoUscenteInverso;
        this.idComposizione = idComposizione;
        this.idBinario1 = idBinario1;
        this.idBinario2 = idBinario2;
    }

    public int getIdLocalita() {
        return idLocalita;
    }

    public TipoPassaggio getTipoPassaggio() {
        return tipoPassaggio;
    }

    public Integer getIdArcoUscente() {
        return idArcoUscente;
    }

    public Integer getIdArcoUscenteInverso() {
        return idArcoUscenteInverso;
    }

    public Integer getIdComposizione() {
        return idComposizione;
    }

    public Integer getIdBinario1() {
        return idBinario1;
    }

    public Integer getIdBinario2() {
        return idBinario2;
    }
    
    /**
     * Folds the fields in the same order as equals, starting from seed 3 with multiplier 29. Null
     * fields contribute 0 through Objects.hashCode, and int overflow simply wraps. Example: with
     * idLocalita 5 and every other field null, the first step gives 3*29+5 = 92, and each later
     * step only multiplies by 29.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + this.idLocalita;
        hash = 29 * hash + Objects.hashCode(this.idArcoUscente);
        hash = 29 * hash + Objects.hashCode(this.idArcoUscenteInverso);
        hash = 29 * hash + Objects.hashCode(this.tipoPassaggio);
        hash = 29 * hash + Objects.hashCode(this.idComposizione);
        hash = 29 * hash + Objects.hashCode(this.idBinario1);
        hash = 29 * hash + Objects.hashCode(this.idBinario2);
        return hash;
    }

    /**
     * Compares classes with getClass, so an instance of a subclass never equals an instance of
     * this class. Any field added here must also be added to hashCode.
     */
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
        final AutoTTDatiFamigliaPercorsoLocalita other = (AutoTTDatiFamigliaPercorsoLocalita) obj;
        if (this.idLocalita != other.idLocalita) {
            return false;
        }
        // Objects.equals treats two nulls as equal, so two localities that both lack an outgoing
        // arc match on these fields.
        if (!Objects.equals(this.idArcoUscente, other.idArcoUscente)) {
            return false;
        }
        if (!Objects.equals(this.idArcoUscenteInverso, other.idArcoUscenteInverso)) {
            return false;
        }
        // The passage type is compared by reference with != rather than with equals.
        if (this.tipoPassaggio != other.tipoPassaggio) {
            return false;
        }
        if (!Objects.equals(this.idComposizione, other.idComposizione)) {
            return false;
        }
        if (!Objects.equals(this.idBinario1, other.idBinario1)) {
            return false;
        }
        return Objects.equals(this.idBinario2, other.idBinario2);
    }
    
    

}
