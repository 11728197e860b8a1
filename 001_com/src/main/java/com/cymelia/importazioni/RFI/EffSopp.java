/*
 * Pairs a train number with a passage index so the pair works as a value key; equals and hashCode
 * both use the two fields, keeping them consistent.
 */
package com.cymelia.importazioni.RFI;

/** Coppia di numero del treno e passaggio di riferimento.
 */
class EffSopp {

    public String numeroTreno;
    public int daPassaggio;


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EffSopp && ((EffSopp) obj).daPassaggio == daPassaggio && ((EffSopp) obj).numeroTreno.equals(numeroTreno)) {
            return true;
        }
        return false;
    }


    @Override
    public int hashCode() {
        return 53 * (53 * 5 + (numeroTreno != null ? numeroTreno.hashCode() : 0)) + daPassaggio;
    }
}
