/*
 * Value object for a passenger level at a station: a named level with a start and end time, a
 * passenger count, a standing flag and a direction. The fields have package access and are read
 * directly elsewhere in the package, as IdentificatoreLivelloPasseggeri does. equals and hashCode
 * cover all seven fields, so two levels that differ only in the count are distinct;
 * IdentificatoreLivelloPasseggeri gives the coarser key.
 */
package com.cymelia.compliancycheck;

import java.util.Objects;

public class LivelloPasseggeri {

    String nomeStazione;
    String nomeLivello;
    int orarioInizio;
    int orarioFine;
    int passeggeri;
    boolean standing;
    boolean inbound;

    public LivelloPasseggeri(String nomeStazione, String nomeLivello, int orarioInizio, int orarioFine, int passeggeri, boolean standing, boolean inbound) {
        this.nomeStazione = nomeStazione;
        this.nomeLivello = nomeLivello;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
        this.passeggeri = passeggeri;
        this.standing = standing;
        this.inbound = inbound;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.nomeStazione);
        hash = 53 * hash + Objects.hashCode(this.nomeLivello);
        hash = 53 * hash + this.orarioInizio;
        hash = 53 * hash + this.orarioFine;
        hash = 53 * hash + this.passeggeri;
        hash = 53 * hash + (this.standing ? 1 : 0);
        hash = 53 * hash + (this.inbound ? 1 : 0);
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
        final LivelloPasseggeri other = (LivelloPasseggeri) obj;
        if (this.orarioInizio != other.orarioInizio) {
            return false;
        }
        if (this.orarioFine != other.orarioFine) {
            return false;
        }
        if (this.passeggeri != other.passeggeri) {
            return false;
        }
        if (this.standing != other.standing) {
            return false;
        }
        if (this.inbound != other.inbound) {
            return false;
        }
        if (!Objects.equals(this.nomeStazione, other.nomeStazione)) {
            return false;
        }
        if (!Objects.equals(this.nomeLivello, other.nomeLivello)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Example: an inbound level L1 at station S with 120 passengers and standing true prints
        // INL1@S: 120ST; outbound gives the OUT prefix and standing false gives SI. The times are
        // not printed.
        return (inbound ? "IN" : "OUT") + nomeLivello + "@" + nomeStazione + ": " + passeggeri + (standing ? "ST" : "SI");
    }
}
