/*
 * Stores its ten constructor values unchanged in package-private fields with no accessors, so only
 * code in this package can read them. The values are a train count, three station names with their
 * boolean choices, and a start, end and tolerance. These last three are Integer objects, so unlike
 * the int count they can hold null.
 */
package com.cymelia.compliancycheck;

public class TrenoAggiuntivo {

    int nTreniAggiuntivi;
    String nomeStazioneVerificaCall;
    boolean verificaDaAltra;
    String nomeStazioneVerificaPartenzaArrivo;
    boolean verificaPartenza;
    Integer orarioInizio;
    Integer orarioFine;
    Integer tolleranza;
    String nomeStazioneReportingOrario;
    boolean reportingOrarioPartenza;

    public TrenoAggiuntivo(int nTreniAggiuntivi, String nomeStazioneVerificaCall, boolean verificaDaAltra, String nomeStazioneVerificaPartenzaArrivo, boolean verificaPartenza, Integer orarioInizio, Integer orarioFine, Integer tolleranza, String nomeStazioneReportingOrario, boolean reportingOrarioPartenza) {
        this.nTreniAggiuntivi = nTreniAggiuntivi;
        this.nomeStazioneVerificaCall = nomeStazioneVerificaCall;
        this.verificaDaAltra = verificaDaAltra;
        this.nomeStazioneVerificaPartenzaArrivo = nomeStazioneVerificaPartenzaArrivo;
        this.verificaPartenza = verificaPartenza;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
        this.tolleranza = tolleranza;
        this.nomeStazioneReportingOrario = nomeStazioneReportingOrario;
        this.reportingOrarioPartenza = reportingOrarioPartenza;
    }
}
