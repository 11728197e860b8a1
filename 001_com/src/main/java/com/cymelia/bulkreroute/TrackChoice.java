/*
 * Immutable value saying which track a stop should use: keep the current one, use the default,
 * accept any, or a specific DatiBinario. The constructor is private, each factory sets at most one
 * flag, and only ofBinario stores a track, so describe can test the flags in order and then fall
 * back to the track. equals and hashCode cover all four fields, so two separately built keep
 * choices compare equal.
 */
package com.cymelia.bulkreroute;

import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Objects;

class TrackChoice {

    private final boolean keepFlag;
    private final boolean defaultFlag;
    private final boolean anyFlag;
    /**
     * Null for every factory except ofBinario. ofBinario(null) yields a choice with no flag and no
     * track, which describe reports as "null".
     */
    private final DatiBinario binary;

    private TrackChoice(boolean keepFlag, boolean defaultFlag, boolean anyFlag, DatiBinario datiBinario) {
        this.keepFlag = keepFlag;
        this.defaultFlag = defaultFlag;
        this.anyFlag = anyFlag;
        this.binary = datiBinario;
    }

    static TrackChoice keepTrack() {
        return new TrackChoice(true, false, false, null);
    }

    static TrackChoice defaultTrack() {
        return new TrackChoice(false, true, false, null);
    }

    static TrackChoice ofBinario(DatiBinario binario) {
        return new TrackChoice(false, false, false, binario);
    }

    static TrackChoice anyTrack() {
        return new TrackChoice(false, false, true, null);
    }

    public boolean isKeep() {
        return keepFlag;
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    public boolean isAny() {
        return anyFlag;
    }

    public DatiBinario getBinario() {
        return binary;
    }

    public String describe(IDatiTipoCodice tipoCodice) {
        if (keepFlag) {
            return "keep";
        }
        if (defaultFlag) {
            return "default";
        }
        if (anyFlag) {
            return "any";
        }
        if (binary != null) {
            return binary.getDescrizione(tipoCodice);
        }
        return "null";
    }

    @Override
    public int hashCode() {
        // For keepTrack() the steps are 5, then 29*5+1 = 146, 29*146 = 4234, 29*4234 = 122786, and
        // 29*122786 plus 0 for the null track = 3560794.
        int hash = 5;
        hash = 29 * hash + (this.keepFlag ? 1 : 0);
        hash = 29 * hash + (this.defaultFlag ? 1 : 0);
        hash = 29 * hash + (this.anyFlag ? 1 : 0);
        hash = 29 * hash + Objects.hashCode(this.binary);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The exact class check means only TrackChoice instances can be equal; the track is then
        // compared through DatiBinario's own equals.
        if (getClass() != o.getClass()) {
            return false;
        }
        final TrackChoice other = (TrackChoice) o;
        if (this.keepFlag != other.keepFlag) {
            return false;
        }
        if (this.defaultFlag != other.defaultFlag) {
            return false;
        }
        if (this.anyFlag != other.anyFlag) {
            return false;
        }
        if (!Objects.equals(this.binary, other.binary)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the track's idBinario, not its description.
        return "BulkBulkDatiBinarioStazione{"
                + "isKeep=" + keepFlag + ", "
                + "isDefault=" + defaultFlag + ", "
                + "isAny= " + anyFlag + ", "
                + "datiBinario.idBinario=" + (binary == null ? "null" : binary.idBinario) + '}';
    }

}
