/*
 * Holds one immutable point of a line: the arc progressive, the change point along the arc, the
 * new progressive value at that point, the arc length and a direction flag. Callers pass -1 as the
 * arc length when it was not read. equals and hashCode cover all five fields, while compareTo
 * looks only at the change point.
 */
package com.cymelia.db.cambiProgressivaInLinea;

class PuntoCambioProgressiva implements Comparable<PuntoCambioProgressiva> {

    private final int progressiva;
    private final int puntoCambioProgressiva;
    private final int nuovaProgressiva;
    private final int lunghezzaArco;
    private final boolean isDirezioneNormale;

    public PuntoCambioProgressiva(int progressiva, int puntoCambioProgressiva, int nuovaProgressiva, int lunghezzaArco, boolean isDirezioneNormale) {
        this.progressiva = progressiva;
        this.puntoCambioProgressiva = puntoCambioProgressiva;
        this.nuovaProgressiva = nuovaProgressiva;
        this.lunghezzaArco = lunghezzaArco;
        this.isDirezioneNormale = isDirezioneNormale;
    }

    public int getProgressiva() {
        return progressiva;
    }

    public int getPuntoCambioProgressiva() {
        return puntoCambioProgressiva;
    }

    public int getNuovaProgressiva() {
        return nuovaProgressiva;
    }

    public int getLunghezzaArco() {
        return lunghezzaArco;
    }

    public boolean isDirezioneNormale() {
        return isDirezioneNormale;
    }

    @Override
    public int hashCode() {
        // Folds the five fields with multiplier 89 from seed 3, counting the boolean as 1 or 0,
        // and int overflow wraps. Because it uses the same fields as equals, equal points always
        // get equal hashes.
        int hash = 3;
        hash = 89 * hash + this.progressiva;
        hash = 89 * hash + this.puntoCambioProgressiva;
        hash = 89 * hash + this.nuovaProgressiva;
        hash = 89 * hash + this.lunghezzaArco;
        hash = 89 * hash + (this.isDirezioneNormale ? 1 : 0);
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
        // Requires an exact class match, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PuntoCambioProgressiva other = (PuntoCambioProgressiva) obj;
        if (this.progressiva != other.progressiva) {
            return false;
        }
        if (this.puntoCambioProgressiva != other.puntoCambioProgressiva) {
            return false;
        }
        if (this.nuovaProgressiva != other.nuovaProgressiva) {
            return false;
        }
        if (this.lunghezzaArco != other.lunghezzaArco) {
            return false;
        }
        if (this.isDirezioneNormale != other.isDirezioneNormale) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(PuntoCambioProgressiva o) {
        // Orders by change point alone. Two points on different arcs with the same change point
        // compare as 0 even when equals returns false.
        return this.puntoCambioProgressiva - o.puntoCambioProgressiva;
    }

    @Override
    public String toString() {
        return "PuntoCambioProgressiva{"
                + "progressiva=" + progressiva
                + ", puntoCambioProgressiva=" + puntoCambioProgressiva
                + ", nuovaProgressiva=" + nuovaProgressiva
                + ", lunghezzaArco=" + lunghezzaArco
                + ", isDirezioneNormale=" + isDirezioneNormale
                + '}';
    }
}
