package com.cymelia.ot.oreDiPunta;

import com.cymelia.data.model.TrenoRiferimento;

/**
 * Holds either a clock time or a reference train, never both: every constructor and setter clears
 * the other field.
 */
class LimiteTemporaleRushHour {
    // gli elementi sono mutuamente esclusivi

    private TrenoRiferimento idTreno;
    private Integer orario;

    public LimiteTemporaleRushHour(Integer orario) {
        this.orario = orario;
        this.idTreno = null;
    }

    public LimiteTemporaleRushHour(TrenoRiferimento idTreno) {
        this.orario = null;
        this.idTreno = idTreno;
    }

    /**
     * A limit built from a null time counts as a train limit with no train.
     */
    public boolean isLimiteOrario() {
        return (this.orario != null);
    }

    public Integer getOrario() {
        return orario;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public void setIdTreno(TrenoRiferimento idTreno) {
        this.orario = null;
        this.idTreno = idTreno;
    }

    public void setOrario(Integer orario) {
        this.orario = orario;
        this.idTreno = null;
    }

    /**
     * Converte una stringa in formato HH:MM:SS in un intero che indica il
     * tempo trascorso in secondi dalla mezzanotte
     *
     * @param durata la stringa da convertire
     * @return l'orario convertito, null se il formato non e valido
     */
    static Integer getOrarioDaStringa(String durata) {
        if (durata == null) {
            return null;
        }
        String indDurata[] = durata.split(":");
        if (indDurata.length != 3) {
            return null;
        }
        try {
            int oh = Integer.parseInt(indDurata[0]);
            int om = Integer.parseInt(indDurata[1]);
            int os = Integer.parseInt(indDurata[2]);
            // Hour 24 is accepted, so "24:00:00" gives 86400 and "24:59:59" gives 89999, past one
            // day.
            if ((oh < 0) || (oh > 24)) {
                return null;
            }
            if ((om < 0) || (om >= 60)) {
                return null;
            }
            if ((os < 0) || (os >= 60)) {
                return null;
            }
            // Example: "07:30:15" gives 7*3600 + 30*60 + 15 = 27015 seconds.
            return oh * 3600 + om * 60 + os;
        } catch (NumberFormatException nfe) {
            // Non-numeric parts yield null instead of an exception; a sign such as "-0" still
            // parses.
            return null;
        }
    }
}
