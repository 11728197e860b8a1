package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.util.Objects;

/**
 * Immutable key pairing train number and day, so rows can be grouped in hash maps; both parts are
 * required non-null.
 */
public final class ImportazioneCircolatoTreno$IDTrenoCSV {

    private final String numeroTreno;
    private final Integer giornata;

    /**
     * Both arguments are required non-null, so null input throws here instead of giving a
     * half-empty key.
     */
    private ImportazioneCircolatoTreno$IDTrenoCSV(String numeroTreno, Integer giornata) {
        this.numeroTreno = Objects.requireNonNull(numeroTreno);
        this.giornata = Objects.requireNonNull(giornata);
    }

    public static ImportazioneCircolatoTreno$IDTrenoCSV of(String numeroTreno, Integer giornata) {
        return new ImportazioneCircolatoTreno$IDTrenoCSV(numeroTreno, giornata);
    }

    /**
     * Hash uses the same two fields as equals, keeping equal keys in the same bucket; change both
     * together.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(this.numeroTreno);
        hash = 47 * hash + Objects.hashCode(this.giornata);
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
        // Exact class match rather than instanceof, so a subclass instance never equals this key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ImportazioneCircolatoTreno$IDTrenoCSV other = (ImportazioneCircolatoTreno$IDTrenoCSV) obj;
        if (!Objects.equals(this.numeroTreno, other.numeroTreno)) {
            return false;
        }
        if (!Objects.equals(this.giornata, other.giornata)) {
            return false;
        }
        return true;
    }
}
