/*
 * Swing table model that shows one read-only row per aggregated secondary-delay record, across
 * twelve columns. inizializza must run first: it supplies the controller, the timetable interface
 * and the text bundle that headers and cells read, and setData drops any data that arrives before
 * then. For most descriptive columns a cell shows the record's aggregate key when one is set.
 * Otherwise it collects the distinct values from the record's detail list and shows the single
 * value, or a localized count when several differ. tipoCodice is shared by every description
 * lookup, so changing it re-renders all rows.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.format.TimeFormatter;
import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.ritardisecondari.TipoCausaRitardo;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class AnalisiRitardiSecondariAnalisiRitardiTableModel extends AbstractTableModel {
    private ResourceBundle testi;
    private MainWindowController tb;
    private InterfacciaOrario io;
    private IDatiTipoCodice tipoCodice;
    /**
     * Used only for the day column, where a day index is first turned into a date through the
     * scenario.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Used only for the time column, which has a value only when a record holds exactly one
     * detail.
     */
    private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");
    /**
     * Starts empty, so the table has zero rows and getValueAt is not reached before setData
     * supplies data.
     */
    private List<DatoAggregatoRitardiSecondari> listDatiAggregati = new ArrayList<>();

    /**
     * Fires a structure change rather than a data change because column headers come back empty
     * while testi is null, and the table must re-read them once the bundle is available.
     */
    public void inizializza(MainWindowController tb, InterfacciaOrario io, ResourceBundle testi) {
        this.tb = tb;
        this.io = io;
        this.testi = testi;
        fireTableStructureChanged();
    }

    /**
     * Refreshes every row because the category, locality and other descriptions all take
     * tipoCodice as an argument.
     */
    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        fireTableDataChanged();
    }

    /**
     * When io or testi is still null, the call only prints an error and leaves the old list and
     * tipoCodice in place. Otherwise it keeps the caller's list object itself, not a copy.
     */
    public void setData(List<DatoAggregatoRitardiSecondari> listDatiAggregati, IDatiTipoCodice tipoCodice) {
        if (io == null || testi == null) {
            System.err.println("Table model not initialized yet");
            return;
        }
        this.tipoCodice = tipoCodice;
        this.listDatiAggregati = listDatiAggregati;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return listDatiAggregati.size();
    }

    @Override
    public int getColumnCount() {
        // Must stay equal to the number of cases handled in getColumnName and getValueAt, which
        // cover indexes 0 to 11.
        return 12;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Returns blank headers before inizializza; the structure-change event it fires makes the
        // table ask again.
        if (testi == null) {
            return "";
        }
        switch (columnIndex) {
            case 0:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.numeroTrenoRitardato");
            case 1:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.categoriaTrenoRitardato");
            case 2:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.giornata");
            case 3:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.localita");
            case 4:
                // The same text key is used again in getValueAt for rows that mix arrival and
                // departure delays.
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.arrivoPartenza");
            case 5:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.orario");
            case 6:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.ritardoSecondarioTotale");
            case 7:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.ritardoSecondarioMedio");
            case 8:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.causaRitardo");
            case 9:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.numeroTrenoTrigger");
            case 10:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.categoriaTrenoTrigger");
            case 11:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.numeroRecord");
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Must agree with what getValueAt returns: columns 6 and 11 hold integers and column 7 a
        // double, so the table renders and sorts them as numbers instead of text.
        switch (columnIndex) {
            case 6:
            case 11:
                return Integer.class;
            case 7:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each column follows one pattern: use the aggregate key if present, else deduplicate the
        // details in a HashSet. For example, details for trains A, A and B give a set of size 2,
        // so the cell shows the quantitaTreni text with 2.
        DatoAggregatoRitardiSecondari dato = listDatiAggregati.get(rowIndex);
        switch (columnIndex) {
            case 0:
                if (dato.getIdTrenoRitardatoAggregato() != null) {
                    return io.getDatiTreni().getNumeroTreno(dato.getIdTrenoRitardatoAggregato());
                }
                // A single distinct train gives its number. An empty detail list gives a size-0
                // set and so a count of 0.
                Set<TrenoRiferimento> setTreni = new HashSet<>();
                for (RitardoSecondario ritardo:dato.getListRitardiSecondari()) {
                    setTreni.add(ritardo.getIdTreno());
                }
                if (setTreni.size()==1) {
                    return io.getDatiTreni().getNumeroTreno(setTreni.iterator().next());
                }
                return MessageFormat.format(testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.quantitaTreni"),setTreni.size());
            case 1:
                if (dato.getIdTrenoRitardatoAggregato() != null) {
                    return io.getTabelle().getCategorieTreno().getCategoria(io.getDatiTreni().
                            getCategoriaTreno(dato.getIdTrenoRitardatoAggregato())).getDescrizione(
                                    tipoCodice);
                }
                // The category is resolved for each detail's delayed train, and identical
                // categories collapse into one set entry.
                Set<IDatiCategoriaTreno> setCategorie = new HashSet<>();
                for (RitardoSecondario ritardo: dato.getListRitardiSecondari()) {
                    setCategorie.add(io.getTabelle().getCategorieTreno().getCategoria(io.getDatiTreni().getCategoriaTreno(ritardo.getIdTreno())));
                }
                if (setCategorie.size()==1) {
                    return setCategorie.iterator().next().getDescrizione(tipoCodice);
                }
                return MessageFormat.format(testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.quantitaCategorie"),setCategorie.size()); 
            case 2:
                if (dato.getGiornataAggregata() != null) {
                    return sdf.format(tb.scenario.dataDaGiornata(dato.getGiornataAggregata()));
                }
                // Falls back to each detail's getGiornataPartenzaTrenoCausaRitardo when the record
                // has no aggregate day.
                Set<Integer> setGiornate = new HashSet<>();
                for (RitardoSecondario ritardo:dato.getListRitardiSecondari()) {
                    setGiornate.add(ritardo.getGiornataPartenzaTrenoCausaRitardo());
                }
                if (setGiornate.size() == 1) {
                    return sdf.format(tb.scenario.dataDaGiornata(setGiornate.iterator().next()));
                }
                return MessageFormat.format(testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.quantitaGiorni"),setGiornate.size());
            case 3:
                if (dato.getLocalitaAggregata() != null) {
                    return dato.getLocalitaAggregata().getDescrizione(tipoCodice);
                }
                // stringhe, per facilitare il conteggio delle localita' diverse
                Set<String> setLocalita = new HashSet<>();
                for (RitardoSecondario ritardo:dato.getListRitardiSecondari()) {
                    // getPassaggio is used as a 1-based position along the train's path, so
                    // passaggio 1 reads the first stop and the index is one less.
                    DatiPercorsoLocalita perc = io.getDatiTreni().getPercorso(
                            ritardo.getIdTreno()).get(ritardo.getPassaggio()-1);
                    DatiLocalita loc = io.getDatiLocalita().getMappaLocalita().get(perc.idLocalita);
                    setLocalita.add(loc.getDescrizione(tipoCodice));
                }
                if (setLocalita.size() == 1) {
                    return setLocalita.iterator().next();
                }
                return MessageFormat.format(testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.quantitaLocalita"),setLocalita.size()); 
            case 4:
                // arrivo e partenza
                boolean arrivo = false;
                boolean partenza = false;
                for (RitardoSecondario ritardo:dato.getListRitardiSecondari()) {
                    if (ritardo.isRitardoArrivo()) {
                        arrivo = true;
                    } else {
                        partenza = true;
                    }
                    if (arrivo && partenza) {
                        return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.arrivoPartenza");
                    }
                }
                if (partenza) {
                    return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.partenza");
                } else if (arrivo) {
                    return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.arrivo");
                }
                return "-";
            case 5:
                // solo se c'e' un unico dettaglio
                if (dato.getListRitardiSecondari().size() != 1) {
                    return "-";
                }
                return timeFormatter.formatSecondOfDay(dato.getListRitardiSecondari().get(0).getPosizioneRitardo());
            case 6:
                // Returned directly, with no lookup, as the values the record already holds.
                return dato.getRitardoSecondarioTotale();
            case 7:
                return dato.getRitardoSecondarioMedio();
            case 8:
                if (dato.getTipoCausaRitardoAggregato() != null) {
                    return getStringaTipoCausaRitardo(dato.getTipoCausaRitardoAggregato());
                }
                // Distinct causes are collected when no aggregate cause is set; one cause is shown
                // by name, several as a count.
                Set<TipoCausaRitardo> setCause = new HashSet<>();
                for (RitardoSecondario ritardo:dato.getListRitardiSecondari()) {
                    setCause.add(ritardo.getCausaRitardo());
                }
                if (setCause.size() == 1) {
                    return getStringaTipoCausaRitardo(setCause.iterator().next());
                }
                return MessageFormat.format(testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.quantitaCause"),setCause.size());
            case 9:
                if (dato.getIdTrenoTriggerAggregato() != null) {
                    return io.getDatiTreni().getNumeroTreno(dato.getIdTrenoTriggerAggregato());
                }
                // The trigger train falls back to each detail's getIDTrenoSecondario, unlike
                // column 0, which uses getIdTreno.
                Set<TrenoRiferimento> setTreniSecondari = new HashSet<>();
                for (RitardoSecondario ritardo:dato.getListRitardiSecondari()) {
                    setTreniSecondari.add(ritardo.getIDTrenoSecondario());
                }
                if (setTreniSecondari.size()==1) {
                    return io.getDatiTreni().getNumeroTreno(setTreniSecondari.iterator().next());
                }
                return MessageFormat.format(testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.quantitaTreni"),setTreniSecondari.size());
            case 10:
                if (dato.getIdTrenoTriggerAggregato() != null) {
                    return io.getTabelle().getCategorieTreno().getCategoria(io.getDatiTreni().
                            getCategoriaTreno(dato.getIdTrenoTriggerAggregato())).getDescrizione(
                                    tipoCodice);
                }
                // Same pattern as column 1, but the categories come from the trigger trains of the
                // details.
                Set<IDatiCategoriaTreno> setCategorieSec = new HashSet<>();
                for (RitardoSecondario ritardo: dato.getListRitardiSecondari()) {
                    setCategorieSec.add(io.getTabelle().getCategorieTreno().getCategoria(io.getDatiTreni().getCategoriaTreno(ritardo.getIDTrenoSecondario())));
                }
                if (setCategorieSec.size()==1) {
                    return setCategorieSec.iterator().next().getDescrizione(tipoCodice);
                }
                return MessageFormat.format(testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.quantitaCategorie"),setCategorieSec.size()); 
            case 11:
                // The record count is simply the number of details, so it matches the list that
                // the other columns deduplicate.
                return dato.getListRitardiSecondari().size();                
        }
        return null;
    }

    /**
     * Maps the five cause constants to localized labels; any other constant shows as "-".
     */
    private String getStringaTipoCausaRitardo(TipoCausaRitardo causaRitardo) {
        switch (causaRitardo) {
            case RITARDO_ARCO_INUTILIZZO:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.ritardoInutilizzoArco");
            case RITARDO_ARCO_SEPARAZIONE:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.ritardoSeparazioneArco");
            case RITARDO_BINARIO:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.ritardoUsoBinario");
            case RITARDO_CORRISPONDENTE:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.ritardoCorrispondenza");
            case RITARDO_INCOMPATIBILITA:
                return testi.getString("AnalisiRitardiSecondariAnalisiRitardiTableModel.ritardoPercorsoIncompatibile");
            default:
                return "-";
        }
    }
}
