/*
 * Holds one passage of a train on a given day, with its arrival and departure deviations, either
 * of which may be null. Only the constructor sets the fields. canFollow and isSameTrainDay compare
 * rows by train id and day, so callers can check ordering and find where a train day starts or
 * ends.
 */
package com.cymelia.importazioni.california;

class CaliforniaRow {
    private int idTreno;
    private int passaggio;
    private int giornata;
    private Integer differenzaArrivo;
    private Integer differenzaPartenza;

    public CaliforniaRow(int idTreno, int passaggio, int giornata, Integer differenzaArrivo, Integer differenzaPartenza) {
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.giornata = giornata;
        this.differenzaArrivo = differenzaArrivo;
        this.differenzaPartenza = differenzaPartenza;
    }

    public int getIdTreno() {
        return idTreno;
    }

    public int getPassaggio() {
        return passaggio;
    }

    public int getGiornata() {
        return giornata;
    }

    public Integer getDifferenzaArrivo() {
        return differenzaArrivo;
    }

    public Integer getDifferenzaPartenza() {
        return differenzaPartenza;
    }

    /**
     * True when there is no previous row or when the train or day changes. Within one train day
     * the passage must strictly grow, so 3 then 4 passes but 4 then 4 fails.
     */
    public boolean canFollow(CaliforniaRow previous) {
        if (previous == null)
            return true;
        if (previous.idTreno != idTreno || previous.giornata != giornata) {
            return true;
        }
        return previous.passaggio < passaggio;
    }

    @Override
    public String toString() {
        return "CaliforniaRow{" +
                "idTreno=" + idTreno +
                ", passaggio=" + passaggio +
                ", giornata=" + giornata +
                ", differenzaArrivo=" + differenzaArrivo +
                ", differenzaPartenza=" + differenzaPartenza +
                '}';
    }

    /**
     * A null row never matches, and the passage is not compared.
     */
    boolean isSameTrainDay(CaliforniaRow row) {
        if (row == null)
            return false;
        return row.getIdTreno() == idTreno && row.getGiornata() == giornata;
    }
}
