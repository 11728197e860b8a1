/*
 * Holds one time fix read from a Trenissimo fixes file: the train's passage at a station, which
 * time is fixed, and the new value. Rows are immutable. Equality treats the passage by reference,
 * so two rows match only when they point at the very same DatiPercorsoLocalita object and have the
 * same fix type and time.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Objects;

/**
 * A time fix read from a Trenissimo fixes file: the passage of the train, which time and its value.
 */
public class TrenissimoTimeFixRow {

    private final DatiPercorsoLocalita datiPercorsoLocalita;
    private final TipoTrenissimoTimeFix tipoFix;
    private final Integer orario;

    public TrenissimoTimeFixRow(DatiPercorsoLocalita datiPercorsoLocalita, TipoTrenissimoTimeFix tipoFix, Integer orario) {
        this.datiPercorsoLocalita = datiPercorsoLocalita;
        this.tipoFix = tipoFix;
        this.orario = orario;
    }

    public DatiPercorsoLocalita getDatiPercorsoLocalita() {
        return datiPercorsoLocalita;
    }

    public TipoTrenissimoTimeFix getTipoFix() {
        return tipoFix;
    }

    public Integer getOrario() {
        return orario;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrenissimoTimeFixRow))
            return false;
        TrenissimoTimeFixRow r = (TrenissimoTimeFixRow) o;
        // The reference test on the passage matches the identityHashCode used in hashCode, so rows
        // that are equal always hash alike; Objects.equals lets two null times count as equal.
        return datiPercorsoLocalita == r.datiPercorsoLocalita && tipoFix == r.tipoFix && Objects.equals(orario, r.orario);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(datiPercorsoLocalita), tipoFix, orario);
    }
}
