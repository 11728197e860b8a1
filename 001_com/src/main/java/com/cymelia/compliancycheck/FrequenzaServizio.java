/*
 * Holds the fields of one service-frequency requirement as a value object whose equality and hash
 * code cover all ten fields. The constructor stores each argument unchanged, with no validation.
 */
package com.cymelia.compliancycheck;

import java.util.Objects;

/**
 * La classe rappresenta un requisito di frequenza di servizio, cioè di
 * spaziamento dei treni tra una stazione e una stazione di destinazione.
 */
public class FrequenzaServizio {

    /**
     * Constructor of class
     */
    public FrequenzaServizio(String nomeStazione,
            String nomeStazioneDestinazione,
            boolean partenza,
            int orarioInizio,
            int orarioFine,
            boolean daInizioGiornata,
            boolean aFineGiornata,
            float spaziamento,
            float tolleranza,
            Boolean isSpaziamentoMassimo) {
        this.nomeStazione = nomeStazione;
        this.nomeStazioneDestinazione = nomeStazioneDestinazione;
        this.partenza = partenza;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
        this.daInizioGiornata = daInizioGiornata;
        this.aFineGiornata = aFineGiornata;
        this.spaziamento = spaziamento;
        this.tolleranza = tolleranza;
        this.isSpaziamentoMassimo = isSpaziamentoMassimo;
    }

    /**
     * Every field takes part in equals and hashCode, so changing one after the object has been
     * placed in a hash-based set or map stops it from being found there.
     */
    String nomeStazione;
    String nomeStazioneDestinazione;
    boolean partenza;
    int orarioInizio;
    int orarioFine;
    boolean daInizioGiornata;
    boolean aFineGiornata;
    float spaziamento;
    float tolleranza;
    /**
     * Boxed, so it may be null; a null value equals only another null.
     */
    Boolean isSpaziamentoMassimo;

    @Override
    public int hashCode() {
        // Multiplies by 89 and adds each field's hash in turn, over the same fields that equals
        // compares, so equal objects get equal hash codes. Booleans add 1 or 0 and floats add
        // their bit patterns.
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.nomeStazione);
        hash = 89 * hash + Objects.hashCode(this.nomeStazioneDestinazione);
        hash = 89 * hash + (this.partenza ? 1 : 0);
        hash = 89 * hash + this.orarioInizio;
        hash = 89 * hash + this.orarioFine;
        hash = 89 * hash + (this.daInizioGiornata ? 1 : 0);
        hash = 89 * hash + (this.aFineGiornata ? 1 : 0);
        hash = 89 * hash + Float.floatToIntBits(this.spaziamento);
        hash = 89 * hash + Float.floatToIntBits(this.tolleranza);
        hash = 89 * hash + Objects.hashCode(this.isSpaziamentoMassimo);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a FrequenzaServizio.
        if (getClass() != obj.getClass())
            return false;
        final FrequenzaServizio other = (FrequenzaServizio) obj;
        if (this.partenza != other.partenza)
            return false;
        if (this.orarioInizio != other.orarioInizio)
            return false;
        if (this.orarioFine != other.orarioFine)
            return false;
        if (this.daInizioGiornata != other.daInizioGiornata)
            return false;
        if (this.aFineGiornata != other.aFineGiornata)
            return false;
        // Comparing bit patterns makes NaN equal to NaN and 0.0f unequal to -0.0f, which matches
        // the float hashing in hashCode.
        if (Float.floatToIntBits(this.spaziamento) != Float.floatToIntBits(other.spaziamento))
            return false;
        if (Float.floatToIntBits(this.tolleranza) != Float.floatToIntBits(other.tolleranza))
            return false;
        if (!Objects.equals(this.nomeStazione, other.nomeStazione))
            return false;
        if (!Objects.equals(this.nomeStazioneDestinazione, other.nomeStazioneDestinazione))
            return false;
        if (!Objects.equals(this.isSpaziamentoMassimo, other.isSpaziamentoMassimo))
            return false;
        return true;
    }

}
