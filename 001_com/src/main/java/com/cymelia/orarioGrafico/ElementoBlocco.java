/*
 * Mutable record for one block drawn for a train passage on an arc: the reference day, the colour,
 * the time range on the arc, the progressive range and the route id. It offers a null-tolerant
 * copy constructor, a natural ordering, and equality over every field.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.awt.Color;
import java.util.Objects;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class ElementoBlocco implements Comparable<ElementoBlocco> {

    public TrenoRiferimento idTreno;
    public int passaggio;
    public int idArco;
    public int giornataRef;
    public Color colore;
    public int arcoOraDa;
    public int arcoOraA;
    public int progressivaDa;
    public int progressivaA;
    public int idRoute;

    public ElementoBlocco() {
    }

    /**
     * A null source leaves every field at its default (null references, zero ints). Otherwise the
     * copy is shallow, so idTreno and colore are shared with the source.
     */
    public ElementoBlocco(ElementoBlocco e) {
        if (e != null) {
            idTreno = e.idTreno;
            passaggio = e.passaggio;
            idArco = e.idArco;
            giornataRef = e.giornataRef;
            colore = e.colore;
            arcoOraDa = e.arcoOraDa;
            arcoOraA = e.arcoOraA;
            progressivaDa = e.progressivaDa;
            progressivaA = e.progressivaA;
            idRoute = e.idRoute;
        }
    }

    @Override
    public String toString() {
        return "ElementoBlocco{"
                + "idTreno=" + idTreno
                + ", arco=" + idArco
                + ", passaggio=" + passaggio
                + ", arcoOraDa=" + arcoOraDa
                + ", arcoOraA=" + arcoOraA
                + ", progressivaDa=" + progressivaDa
                + ", progressivaA=" + progressivaA + '}';
    }

    /**
     * Orders by the train's getIDTreno, then passaggio, giornataRef, arcoOraDa, arcoOraA,
     * progressivaDa and progressivaA. idArco, colore and idRoute are not compared, so elements
     * that differ only in those fields compare as 0 and collapse in a sorted set or map. idTreno
     * must be non-null on both sides.
     */
    @Override
    public int compareTo(ElementoBlocco o) {
        return new CompareToBuilder()
                .append(idTreno.getIDTreno(), o.idTreno.getIDTreno())
                .append(passaggio, o.passaggio)
                .append(giornataRef, o.giornataRef)
                .append(arcoOraDa, o.arcoOraDa)
                .append(arcoOraA, o.arcoOraA)
                .append(progressivaDa, o.progressivaDa)
                .append(progressivaA, o.progressivaA).toComparison();
    }

    /**
     * Mixes the same ten fields that equals checks, so equal objects hash alike. Changing any
     * field while the object sits in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.idTreno);
        hash = 29 * hash + this.passaggio;
        hash = 29 * hash + this.idArco;
        hash = 29 * hash + this.giornataRef;
        hash = 29 * hash + Objects.hashCode(this.colore);
        hash = 29 * hash + this.arcoOraDa;
        hash = 29 * hash + this.arcoOraA;
        hash = 29 * hash + this.progressivaDa;
        hash = 29 * hash + this.progressivaA;
        hash = 29 * hash + this.idRoute;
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
        final ElementoBlocco other = (ElementoBlocco) obj;
        if (this.passaggio != other.passaggio) {
            return false;
        }
        if (this.idArco != other.idArco) {
            return false;
        }
        if (this.giornataRef != other.giornataRef) {
            return false;
        }
        if (this.arcoOraDa != other.arcoOraDa) {
            return false;
        }
        if (this.arcoOraA != other.arcoOraA) {
            return false;
        }
        if (this.progressivaDa != other.progressivaDa) {
            return false;
        }
        if (this.progressivaA != other.progressivaA) {
            return false;
        }
        if (this.idRoute != other.idRoute) {
            return false;
        }
        if (!Objects.equals(this.idTreno, other.idTreno)) {
            return false;
        }
        return Objects.equals(this.colore, other.colore);
    }
}
