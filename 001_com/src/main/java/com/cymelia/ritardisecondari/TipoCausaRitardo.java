package com.cymelia.ritardisecondari;

/**
 * Cause of a train delay; every cause except the primary one has a one-letter code used to store
 * and read it back.
 */
public enum TipoCausaRitardo {

    RITARDO_PRIMARIO,           //ritardo primario, di default
    RITARDO_ARCO_INUTILIZZO,    //ritardo subito per mancato inutilizzo
    RITARDO_ARCO_SEPARAZIONE,   //ritardo subito per mancata separazione
    RITARDO_CORRISPONDENTE,     //ritardo trasmesso da un treno corrispondente
    RITARDO_BINARIO,            //ritardo subito sul binario
    RITARDO_INCOMPATIBILITA;    //ritardo subito per incompatibilita'
    
    /**
     * RITARDO_PRIMARIO has no code and yields null.
     */
    public String getCodiceCausaRitardo() {
        switch (this) {
            case RITARDO_CORRISPONDENTE: return "C";
            case RITARDO_ARCO_INUTILIZZO: return "E";
            case RITARDO_ARCO_SEPARAZIONE: return "H";
            case RITARDO_BINARIO: return "T";
            case RITARDO_INCOMPATIBILITA: return "I";
            default: return null;
        }
    }
    
    /**
     * Inverse of getCodiceCausaRitardo; unknown codes yield null, and a null code throws
     * NullPointerException from the string switch.
     */
    public static TipoCausaRitardo getCausaRitardoDaCodice(String codice) {
        switch (codice) {
            case "C": return TipoCausaRitardo.RITARDO_CORRISPONDENTE;
            case "E": return TipoCausaRitardo.RITARDO_ARCO_INUTILIZZO;
            case "H": return TipoCausaRitardo.RITARDO_ARCO_SEPARAZIONE;
            case "T": return TipoCausaRitardo.RITARDO_BINARIO;
            case "I": return TipoCausaRitardo.RITARDO_INCOMPATIBILITA;
            default: return null;
        }
    }
}
