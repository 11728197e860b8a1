/*
 * Table model that turns RigaTrenoCircolato rows into nine display columns. The model itself
 * stores only each train's reference, its passages, times and counts. Numbers, station names,
 * categories, trainsets and collections are looked up in the timetable on every cell read. The
 * showCalculatedData flag switches the headers of the two time columns and both the header and the
 * value of the last column. Rows are replaced wholesale with setData, can be removed by train, and
 * every change fires a full table refresh.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.format.TimeFormatter;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class CircolatoFineTableModel extends AbstractTableModel {
    private boolean showCalculatedData;

    private ResourceBundle testi;

    private InterfacciaOrario timetable;
    private IDatiTipoCodice tipoCodice;
    /**
     * Times are held as seconds of the day and shown as hours, minutes and seconds.
     */
    private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");

    private List<RigaTrenoCircolato> treni;
    private int giornata;

    public CircolatoFineTableModel(boolean showCalculatedData, InterfacciaOrario timetable, ResourceBundle testi) {
        this.showCalculatedData = showCalculatedData;

        this.timetable = timetable;
        // Descriptions use the registry's default code type until aggiornaTipoCodice supplies
        // another one.
        this.tipoCodice = timetable.getDatiBase().getRegistroTipiCodice().getTipoCodiceDefault();

        this.testi = testi;

        this.treni = new ArrayList<>();
        this.giornata = 0;
    }

    /**
     * Keeps the caller's list itself, so the later rimuoviTreni calls change that same list.
     */
    void setData(List<RigaTrenoCircolato> treni, int giornata) {
        this.treni = treni;
        this.giornata = giornata;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return treni.size();
    }

    @Override
    public int getColumnCount() {
        // Must match the cases handled in getColumnName and getValueAt, which cover indices 0 to
        // 8.
        return 9;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return testi.getString("CircolatoFineTableModel.trainNumber");
            case 1:
                return testi.getString("CircolatoFineTableModel.departureStation");
            case 2:
                return (showCalculatedData) ? testi.getString("CircolatoFineTableModel.actualDepartureTime") : testi.getString("CircolatoFineTableModel.plannedDepartureTime");
            case 3:
                return testi.getString("CircolatoFineTableModel.arrivalStation");
            case 4:
                return (showCalculatedData) ? testi.getString("CircolatoFineTableModel.actualArrivalTime") : testi.getString("CircolatoFineTableModel.plannedArrivalTime");
            case 5:
                return testi.getString("CircolatoFineTableModel.category");
            case 6:
                return testi.getString("CircolatoFineTableModel.trainset");
            case 7:
                return testi.getString("CircolatoFineTableModel.collection");
            case 8:
                return (showCalculatedData) ? testi.getString("CircolatoFineTableModel.totaleRitardoSecondario") : testi.getString("CircolatoFineTableModel.actualRecords");
        }
        return "";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declaring Integer for the last column makes the row sorter compare delays or counts as
        // numbers rather than text.
        if (columnIndex == 8) return Integer.class;
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RigaTrenoCircolato rigaTrenoCircolato = treni.get(rowIndex);
        TrenoRiferimento trenoRiferimento = rigaTrenoCircolato.getIdTreno();

        switch (columnIndex) {
            case 0:
                return timetable.getDatiTreni().getNumeroTreno(trenoRiferimento);
            case 1:
                // Passage numbers are 1-based, so passage 1 reads the first element of the train's
                // route.
                return (timetable.getLocalita().getMappaLocalita().get((timetable.getDatiTreni().getPercorso(trenoRiferimento).get(
                        rigaTrenoCircolato.getPassaggioInizio() - 1)).idLocalita)).getDescrizione(tipoCodice);
            case 2:
                // An unknown time gives a null cell, which displays as empty.
                return (rigaTrenoCircolato.getOraPartenza() != null) ? timeFormatter.formatSecondOfDay(rigaTrenoCircolato.getOraPartenza()) : null;
            case 3:
                return timetable.getLocalita().getMappaLocalita().get(timetable.getDatiTreni().getPercorso(trenoRiferimento).get(rigaTrenoCircolato.getPassaggioFine() - 1).idLocalita).getDescrizione(tipoCodice);
            case 4:
                return (rigaTrenoCircolato.getOraArrivo() != null) ? timeFormatter.formatSecondOfDay(rigaTrenoCircolato.getOraArrivo()) : null;
            case 5:
                IDatiCategoriaTreno datiCategoria = timetable.getDatiBase().getCategorieTreno().getCategoria(timetable.getDatiTreni().getCategoriaTreno(trenoRiferimento));
                // A missing category or trainset shows "-" instead of failing.
                if (datiCategoria == null) return "-";
                return datiCategoria.getDescrizione(tipoCodice);
            case 6:
                if(timetable.getDatiTreni().getIdComposizione(trenoRiferimento) == null) return "-";
                com.cymelia.core.operators.Describable descrizioneColorata = timetable.getDatiBase().getComposizioni().get(timetable.getDatiTreni().getIdComposizione(trenoRiferimento));
                if(descrizioneColorata == null) return "-";
                return descrizioneColorata.getDescrizione(tipoCodice);
            case 7:
                return timetable.getCollezioni().getMappaCollezioni().get(timetable.getDatiTreni().getCollezioneTreno(trenoRiferimento)).descrizione;
            case 8:
                // With calculated data this is the capped total secondary delay; otherwise it is
                // the number of raw records of the train.
                if (showCalculatedData) return rigaTrenoCircolato.getTotaleRitardoSecondario();
                else return rigaTrenoCircolato.getNRecord();
        }
        return "";
    }

    void aggiornaTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
    }

    TrenoRiferimento getIDTrenoAtRow(int row) {
        return treni.get(row).getIdTreno();
    }

    /**
     * Rows are gathered into a set and removed afterwards, because removing from treni while
     * iterating over it would throw.
     */
    void rimuoviTreni(Collection<TrenoRiferimento> listaTreni) {
        /* raccoglie prima le righe da eliminare e poi le rimuove tutte insieme dalla lista */
        final Set<RigaTrenoCircolato> righeDaEliminare = new HashSet<>();

        for (RigaTrenoCircolato riga : treni) {
            if (listaTreni.contains(riga.getIdTreno())) righeDaEliminare.add(riga);
        }
        treni.removeAll(righeDaEliminare);
        fireTableDataChanged();
    }

    /**
     * Returns a new list, so callers can change it without affecting the rows.
     */
    List<TrenoRiferimento> getListaTreni() {
        List<TrenoRiferimento> listaTreni = new ArrayList<>();

        for (RigaTrenoCircolato rigaTreno : treni) {
            listaTreni.add(rigaTreno.getIdTreno());
        }

        return listaTreni;
    }
}
