/*
 * Represents one special periodicity of a service: the day range daGiorno..aGiorno, marked as
 * included or excluded, with a sequence position, bound to the service that owns it. Equality and
 * hashing use the owner's id together with every field, which the owning service relies on when it
 * compares its lists.
 */
package com.cymelia.strutture;

import com.cymelia.periodicita.SpecialPeriodicity;

/**
 * Periodicita' speciale di un servizio: intervallo di giorni da includere
 * o escludere
 */
public class DatiPeriodicitaSpeciale implements SpecialPeriodicity {

    /**
     * Owning service. It is read only for its id in equals and hashCode, which therefore need it
     * to be non-null.
     */
    private DatiPeriodicitaServizio dps;
    
    public int sequenza;

    public boolean includi;

    public int daGiorno;

    public int aGiorno;

    public DatiPeriodicitaSpeciale(DatiPeriodicitaServizio s) {
        this.dps = s;
    }

    public DatiPeriodicitaSpeciale(DatiPeriodicitaServizio s, SpecialPeriodicity p) {
        // Keeps the source's sequence; the service's add/set methods use the three-argument form
        // to renumber instead.
        this(s, p, p.getSequenza());
    }   
    
    public DatiPeriodicitaSpeciale(DatiPeriodicitaServizio s, SpecialPeriodicity p, int sequenza) {
        this.dps = s;
        this.sequenza = sequenza;
        this.includi = p.includi();
        this.daGiorno = p.getDaGiorno();
        this.aGiorno = p.getAGiorno();
    }
    
    @Override
    public int getSequenza() {
        return sequenza;
    }

    @Override
    public boolean includi() {
        return includi;
    }

    @Override
    public int getDaGiorno() {
        return daGiorno;
    }

    @Override
    public int getAGiorno() {
        return aGiorno;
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
        final DatiPeriodicitaSpeciale other = (DatiPeriodicitaSpeciale) obj;
        // Entries with identical values under different services are not equal.
        if (this.dps.idServizio != other.dps.idServizio) {
            return false;
        }
        if (this.sequenza != other.sequenza) {
            return false;
        }
        if (this.includi != other.includi) {
            return false;
        }
        if (this.daGiorno != other.daGiorno) {
            return false;
        }
        if (this.aGiorno != other.aGiorno) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal entries hash alike.
        int hash = 7;
        hash = 79 * hash + this.dps.idServizio;
        hash = 79 * hash + this.sequenza;
        hash = 79 * hash + (this.includi ? 1 : 0);
        hash = 79 * hash + this.daGiorno;
        hash = 79 * hash + this.aGiorno;
        return hash;
    }

}
