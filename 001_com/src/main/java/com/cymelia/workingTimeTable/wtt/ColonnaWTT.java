/*
 * Holds one train's column of a working timetable: the train reference plus an insertion-ordered
 * list of location entries. Callers fill the list through the constructor or addLocalitaDato, then
 * query it by location id.
 */
package com.cymelia.workingTimeTable.wtt;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.workingTimeTable.LocalitaTipo;

import java.util.LinkedList;
import java.util.List;

public class ColonnaWTT {
    private TrenoRiferimento idTreno;
    private List<LocalitaTipo> listLocalitaDati;

    public ColonnaWTT(TrenoRiferimento idTreno){
        this.idTreno = idTreno;
        listLocalitaDati = new LinkedList<LocalitaTipo>();
    }

    public ColonnaWTT(TrenoRiferimento idTreno, LocalitaTipo localita){
        this.idTreno = idTreno;
        listLocalitaDati = new LinkedList<LocalitaTipo>();
        listLocalitaDati.add(localita);
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    /**
     * Returns the internal list itself, so any change the caller makes shows up in this column.
     */
    public List<LocalitaTipo> getListLocalitaDati() {
        return listLocalitaDati;
    }

    public void addLocalitaDato(LocalitaTipo local){
        listLocalitaDati.add(local);
    }

    /**
     * Scans the list in order and returns the passage value of the first entry whose location id
     * matches; null means the location is not in this column.
     */
    public Integer getPassaggioLocalita(int idLocalita){
        for(LocalitaTipo tmp : listLocalitaDati){
            if(tmp.getIdLocalita() == idLocalita)
                return tmp.getPassaggio();
        }
        return null;
    }

    public boolean contieneLocalita(int idLocalita){
        for(LocalitaTipo tmp : listLocalitaDati){
            if(tmp.getIdLocalita() == idLocalita)
                return true;
        }
        return false;
    }
}
