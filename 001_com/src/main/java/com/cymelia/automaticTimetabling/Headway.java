/*
 * Holds the headway between two trainsets on one arc, for a given pair of from/to pass types and
 * optional from/to tracks. Every field except distanziamento is final and part of the identity
 * that equals and hashCode check. Two Headway objects that differ only in their headway value
 * therefore compare equal, and HeadwaysTableModel.addHeadways relies on this to replace entries.
 * Lombok supplies the all-arguments constructor in field order, getters, a setter only for
 * distanziamento, and a toString without the four track ids.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.TipoPassaggio;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Headway between two trainsets running on the same arc
 * 
 */
@AllArgsConstructor
@Getter
@Setter
@ToString(exclude = { "idBinarioProvenienza1", "idBinarioProvenienza2", "idBinarioDestinazione1",
	"idBinarioDestinazione2" })
public class Headway {

    private final int idArco;
    private final int idComposizione1;
    private final int idComposizione2;
    private final TipoPassaggio daTipoPassaggio1;
    private final TipoPassaggio daTipoPassaggio2;
    private final TipoPassaggio aTipoPassaggio1;
    private final TipoPassaggio aTipoPassaggio2;
    // Track ids may be null. A null id equals only another null in equals, and the headway table
    // shows it as an empty cell.
    private final Integer idBinarioProvenienza1;
    private final Integer idBinarioProvenienza2;
    private final Integer idBinarioDestinazione1;
    private final Integer idBinarioDestinazione2;
    // The headway value is excluded from equals and hashCode, so changing it does not alter the
    // object's identity.
    private int distanziamento;

    // Builds a log-style text from default descriptions and prints the track ids raw. It needs the
    // arc, both localities and both trainset ids to exist; a missing trainset makes
    // findFirst().get() throw NoSuchElementException.
    String getDescrizione(InterfacciaOrario io) {
	DatiArco arco = io.getNetwork().getArchi().get(idArco);
	return "idArco = " + idArco
		+ " (from " + io.getNetwork().getLocalita().get(arco.idLocalitaProvenienza).
		getDescrizioneDefault()
		+ " to " + io.getNetwork().getLocalita().get(arco.idLocalitaDestinazione).
			getDescrizioneDefault() + ")"
		+ ", trainset1 = " + io.getDatiBase().getComposizioni().getAll().stream().
			filter(c -> c.getID() == idComposizione1).
			findFirst().get().getDescrizioneDefault()
		+ ", trainset2 = " + io.getDatiBase().getComposizioni().getAll().stream().
			filter(c -> c.getID() == idComposizione2).
			findFirst().get().getDescrizioneDefault()
		+ ", daTipoPassaggio1 = " + daTipoPassaggio1
		+ ", aTipoPassaggio1 = " + aTipoPassaggio1
		+ ", daTipoPassaggio2 = " + daTipoPassaggio2
		+ ", aTipoPassaggio2 = " + aTipoPassaggio2
		+ ", idBinarioProvenienza1 = " + idBinarioProvenienza1
		+ ", idBinarioProvenienza2 = " + idBinarioProvenienza2
		+ ", idBinarioDestinazione1 = " + idBinarioDestinazione1
		+ ", idBinarioDestinazione2 = " + idBinarioDestinazione2
		+ ", headway = " + distanziamento;
    }

    @Override
    public int hashCode() {
	// Combines exactly the eleven fields that equals compares, using multiplier 89, so equal
	// objects always hash alike.
	int hash = 7;
	hash = 89 * hash + this.idArco;
	hash = 89 * hash + this.idComposizione1;
	hash = 89 * hash + this.idComposizione2;
	hash = 89 * hash + java.util.Objects.hashCode(this.daTipoPassaggio1);
	hash = 89 * hash + java.util.Objects.hashCode(this.daTipoPassaggio2);
	hash = 89 * hash + java.util.Objects.hashCode(this.aTipoPassaggio1);
	hash = 89 * hash + java.util.Objects.hashCode(this.aTipoPassaggio2);
	hash = 89 * hash + java.util.Objects.hashCode(this.idBinarioProvenienza1);
	hash = 89 * hash + java.util.Objects.hashCode(this.idBinarioProvenienza2);
	hash = 89 * hash + java.util.Objects.hashCode(this.idBinarioDestinazione1);
	hash = 89 * hash + java.util.Objects.hashCode(this.idBinarioDestinazione2);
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
	final Headway other = (Headway) obj;
	if (this.idArco != other.idArco) {
	    return false;
	}
	if (this.idComposizione1 != other.idComposizione1) {
	    return false;
	}
	if (this.idComposizione2 != other.idComposizione2) {
	    return false;
	}
	// Pass types are enum constants, so they are compared by identity. Track ids use
	// Objects.equals because they are boxed and may be null.
	if (this.daTipoPassaggio1 != other.daTipoPassaggio1) {
	    return false;
	}
	if (this.daTipoPassaggio2 != other.daTipoPassaggio2) {
	    return false;
	}
	if (this.aTipoPassaggio1 != other.aTipoPassaggio1) {
	    return false;
	}
	if (this.aTipoPassaggio2 != other.aTipoPassaggio2) {
	    return false;
	}
	if (!java.util.Objects.equals(this.idBinarioProvenienza1, other.idBinarioProvenienza1)) {
	    return false;
	}
	if (!java.util.Objects.equals(this.idBinarioProvenienza2, other.idBinarioProvenienza2)) {
	    return false;
	}
	if (!java.util.Objects.equals(this.idBinarioDestinazione1, other.idBinarioDestinazione1)) {
	    return false;
	}
	if (!java.util.Objects.equals(this.idBinarioDestinazione2, other.idBinarioDestinazione2)) {
	    return false;
	}
	return true;
    }

}
