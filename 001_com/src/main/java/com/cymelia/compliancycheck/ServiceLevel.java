/*
 * Holds a requested number of calls against the number achieved with and without tolerance; each
 * of the two checks passes when its achieved count reaches the request.
 */
package com.cymelia.compliancycheck;

public class ServiceLevel {

    private int request;
    private int calls;
    private int callsWithTolerance;

    public ServiceLevel(int request, int calls, int callsWithTolerance) {
        this.request = request;
        this.calls = calls;
        this.callsWithTolerance = callsWithTolerance;
    }

    public int getRequest() {
        return request;
    }

    public int getCalls() {
        return calls;
    }

    public int getCallsWithTolerance() {
        return callsWithTolerance;
    }

    public boolean isRispettatoSenzaTolleranza() {
        return calls >= request;
    }

    public boolean isRispettatoConTolleranza() {
        return callsWithTolerance >= request;
    }

    /**
     * Restituisce una descrizione del ServiceLevel
     *
     * @param mostraEccedenza Mostra i calls in eccesso rispetto alla richiesta,
     * se l'eccedenza è pari a 0, non viene mostrata comunque
     */
    public String getDescrizione(boolean mostraEccedenza) {
        // Example: request 5, calls 3 and callsWithTolerance 4 give 3(-2+1); request 5, calls 6
        // and callsWithTolerance 6 with mostraEccedenza give 6(+1). When calls equals request,
        // only the number is printed.
        int extraTolleranza = callsWithTolerance - calls;
        return calls
                + (calls < request || (calls != request && mostraEccedenza)
                        ? "(" + (calls > request ? "+" : "")
                        + (calls - request) + (extraTolleranza > 0 ? "+" + extraTolleranza : "") + ")"
                        : "");
    }
}
