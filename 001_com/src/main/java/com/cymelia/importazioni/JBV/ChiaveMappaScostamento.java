/*
 * Groups delay records by train, passage and day, so that records for the same tblCircolato row
 * fall under one map entry. The connector reference is kept but plays no part in equality or
 * hashing.
 */
package com.cymelia.importazioni.JBV;

import com.cymelia.importazioni.DatiScostamento;

class ChiaveMappaScostamento {

    final DBConnector connector;
    int idTreno;
    int passaggio;
    int giornata;

    ChiaveMappaScostamento(DBConnector connector, DatiScostamento scostamento) {
        this.connector = connector;
        this.idTreno = scostamento.idTreno;
        this.passaggio = scostamento.passaggio;
        this.giornata = scostamento.giornata;
    }

    private ChiaveMappaScostamento(DBConnector connector, int idTreno, int passaggio, int giornata) {
        this.connector = connector;
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.giornata = giornata;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(!(obj instanceof ChiaveMappaScostamento))
            return false;
        ChiaveMappaScostamento cms = (ChiaveMappaScostamento) obj;
        // Two keys are equal when all three integers match, whatever connector each one holds.
        return (this.idTreno == cms.idTreno) && (this.passaggio == cms.passaggio) && (this.giornata == cms.giornata);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, as HashMap requires. Example: train 1, passage 2,
        // day 3 gives 13*7+1=92, then 13*92+2=1198, then 13*1198+3=15577.
        int hash = 7;
        hash = 13 * hash + this.idTreno;
        hash = 13 * hash + this.passaggio;
        hash = 13 * hash + this.giornata;
        return hash;
    }

}
