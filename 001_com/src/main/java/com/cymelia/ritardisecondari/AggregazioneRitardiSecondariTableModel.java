/*
 * Backs a read-only Swing table of secondary delays, with one row per key of delayed train,
 * delaying train and delayed passage, and ten columns drawn from the engine's schedule and its
 * aggregate statistics. The key list passed in is never modified; a second list holds the rows
 * currently shown. Each selezionaX call stores one filter value, rebuilds the shown list through
 * calcolaFiltro, then fires a data-changed event so the view re-reads the row count and every
 * cell. getRigaCorrispondente searches only the shown rows, so its result indexes the table as
 * currently filtered.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.compliancycheck.FixDati;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

class AggregazioneRitardiSecondariTableModel extends AbstractTableModel implements DataTableModel, ListSelectionListener {

    /**
     * Source of the planned-schedule lookups and, through its gr member, of the per-key occurrence
     * count, total, mean, standard deviation and maximum shown in columns 5 to 9.
     */
    private RitardiSecondariEngine rse;
    private List<ChiaveTernaRitardoSecondario> ritardiCaricati;
    /**
     * Rows currently visible; always rebuilt from ritardiCaricati, so turning a filter off brings
     * its rows back.
     */
    private List<ChiaveTernaRitardoSecondario> treniFiltrati;
    private ResourceBundle testi;
    /**
     * Code type passed to getCodiceLocalita for column 0; setIdTipoCodice replaces it without
     * firing an event, so the view only shows the new codes when it next reads the cells.
     */
    private Integer idTipoCodice;

    // Per il filtro
    private InterfacciaOrario io;
    /**
     * Maps a corridor id to its arc ids; the corridor filter keeps a row when the delayed train's
     * path crosses any of these arcs.
     */
    private Map<Integer, Set<Integer>> mapCorridoioArchi;
    /**
     * A null filter id means that filter is off; the collection filter is switched by its own flag
     * instead.
     */
    private Integer idLocalitaSelezionata = null;
    private Integer idCollezioneSelezionata = null;
    private Integer idCorridoioSelezionato = null;
    private Integer idCategoriaSelezionata = null;
    private boolean collectionFilterIsActive = false;

    AggregazioneRitardiSecondariTableModel(RitardiSecondariEngine rse, List<ChiaveTernaRitardoSecondario> ritardiCaricati, Map<Integer, Set<Integer>> mapCorridoioArchi, Integer idTipoCodice) {

        this.rse = rse;
        this.idTipoCodice = idTipoCodice;
        this.mapCorridoioArchi = mapCorridoioArchi;
        testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
        this.ritardiCaricati = ritardiCaricati;

        // Copied into a new list so that removing filtered rows never alters the caller's list;
        // every row shows until a filter is set.
        treniFiltrati = new LinkedList<ChiaveTernaRitardoSecondario>();
        treniFiltrati.addAll(this.ritardiCaricati);
    }

    protected void setIdTipoCodice(Integer idTipoCodice) {
        this.idTipoCodice = idTipoCodice;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return testi.getString("RitardiSecondari.risultatiStazione");
            case 1:
                return testi.getString("RitardiSecondari.risultatiAggregatiIDTrenoRitardato");
            case 2:
                return testi.getString("RitardiSecondari.risultatiAggregatiNumeroTrenoRitardato");
            case 3:
                return testi.getString("RitardiSecondari.risultatiAggregatiIDTrenoRitardante");
            case 4:
                return testi.getString("RitardiSecondari.risultatiAggregatiNumeroTrenoRitardante");
            case 5:
                return testi.getString("RitardiSecondari.risultatiAggregatiNumeroOccorrenze");
            case 6:
                return testi.getString("RitardiSecondari.risultatiAggregatiTotaleRitardiSecondari");
            case 7:
                return testi.getString("RitardiSecondari.risultatiAggregatiMediaRitardiSecondari");
            case 8:
                return testi.getString("RitardiSecondari.risultatiAggregatiDeviazioneStandardRitardiSecondari");
            case 9:
                return testi.getString("RitardiSecondari.risultatiAggregatiMassimoRitardiSecondari");
            default:
                return "";
        }
    }

    @Override
    public int getRowCount() {
        return treniFiltrati.size();
    }

    @Override
    public int getColumnCount() {
        return 10;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ChiaveTernaRitardoSecondario ritardo = treniFiltrati.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Column 0 shows the code of the locality at the delayed passage, in the code type
                // chosen by idTipoCodice.
                return rse.getPianificatoTreni().getCodiceLocalita(ritardo.idTrenoRitardato, ritardo.passaggioRitardato, idTipoCodice);
            case 1:
                return ritardo.idTrenoRitardato.getIDTreno();
            case 2:
                return rse.getPianificatoTreni().getNumeroTreno(ritardo.idTrenoRitardato);
            case 3:
                return ritardo.idTrenoRitardante.getIDTreno();
            case 4:
                return rse.getPianificatoTreni().getNumeroTreno(ritardo.idTrenoRitardante);
            case 5:
                // Columns 5 to 9 are looked up in the aggregate with the same three key fields;
                // mean and standard deviation are rounded to three decimals first.
                return rse.gr.getOccorrenze(ritardo.idTrenoRitardato, ritardo.idTrenoRitardante, ritardo.passaggioRitardato);
            case 6:
                return rse.gr.getTotaleRitardiSecondari(ritardo.idTrenoRitardato, ritardo.idTrenoRitardante, ritardo.passaggioRitardato);
            case 7:
                return getDoubleLimitDecimals(rse.gr.getMediaRitardiSecondari(ritardo.idTrenoRitardato, ritardo.idTrenoRitardante, ritardo.passaggioRitardato), 3);
            case 8:
                return getDoubleLimitDecimals(rse.gr.getDevStdRitardiSecondari(ritardo.idTrenoRitardato, ritardo.idTrenoRitardante, ritardo.passaggioRitardato), 3);
            case 9:
                return rse.gr.getMaxRitardoSecondario(ritardo.idTrenoRitardato, ritardo.idTrenoRitardante, ritardo.passaggioRitardato);
            default:
                return "";
        }
    }

    /**
     * Scales, rounds to a long and scales back, so halves round up: 1.23456 with 3 decimals gives
     * 1234.56, rounded to 1235, then 1.235.
     */
    private double getDoubleLimitDecimals(double input, int decimals) {
        return Math.round(input * Math.pow(10, decimals)) / Math.pow(10, decimals);
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getColumnToolTip(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Rebuilds the visible rows from scratch, so active filters combine with AND and each is
     * judged on the delayed train only. Each row is tested against station, collection, corridor
     * and category in that order; the first failing test marks it and skips the rest, so a row is
     * marked at most once.
     */
    private void calcolaFiltro() {
        treniFiltrati = new LinkedList<ChiaveTernaRitardoSecondario>();
        treniFiltrati.addAll(ritardiCaricati);

        List<ChiaveTernaRitardoSecondario> treniDaRimuovere = new LinkedList<ChiaveTernaRitardoSecondario>();
        for (ChiaveTernaRitardoSecondario ritardo : ritardiCaricati) {
            // Station filter: compares the locality id at the delayed passage with the chosen one
            // by value.
            if (idLocalitaSelezionata != null) {
                if (!rse.getPianificatoTreni().getIdLocalita(ritardo.idTrenoRitardato, ritardo.passaggioRitardato).equals(idLocalitaSelezionata)) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }

            if (collectionFilterIsActive) {
                if (io.getGestoreTreni().getCollezioneTreno(ritardo.idTrenoRitardato) != idCollezioneSelezionata) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }

            // Corridor filter: a train with no path, or whose path touches no arc of the chosen
            // corridor, is removed.
            if (idCorridoioSelezionato != null) {
                LinkedList<DatiPercorsoLocalita> percorso_treno = io.getGestoreTreni().getPercorso(ritardo.idTrenoRitardato);
                boolean treno_in_corridoio = false;
                // The labelled break leaves the whole if block at the first matching arc, so the
                // rest of the path is not scanned.
                findIn:
                if (percorso_treno != null) {
                    for (DatiPercorsoLocalita p : percorso_treno) {
                        if (p.datiPercorsoArco != null) {
                            if (mapCorridoioArchi.get(idCorridoioSelezionato).contains(p.datiPercorsoArco.idArco)) {
                                treno_in_corridoio = true;
                                break findIn;
                            }
                        }
                    }
                }
                if (!treno_in_corridoio) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }
            if (idCategoriaSelezionata != null) {
                if (!io.getGestoreTreni().getCategoriaTreno(ritardo.idTrenoRitardato).equals(idCategoriaSelezionata)) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }
        }
        // Removal happens after the scan and matches by the key's three-field equality; each
        // marked entry removes one equal element from the visible list.
        for (ChiaveTernaRitardoSecondario ritardo : treniDaRimuovere) {
            treniFiltrati.remove(ritardo);
        }
    }

    /**
     * Passing null turns the station filter off; the event makes the table re-read the row count
     * and every cell.
     */
    protected void selezionaStazione(Integer idLocalitaSelezionata) {
        this.idLocalitaSelezionata = idLocalitaSelezionata;
        calcolaFiltro();
        this.fireTableDataChanged();
    }

    /**
     * Also stores the timetable interface that the collection, corridor and category checks query,
     * so it has to be set before any of those filters is used.
     */
    void selezionaCollezione(Integer idCollezioneSelezionata, boolean filterIsActive, InterfacciaOrario io) {
        this.idCollezioneSelezionata = idCollezioneSelezionata;
        this.io = io;
        this.collectionFilterIsActive = filterIsActive;
        calcolaFiltro();
        this.fireTableDataChanged();
    }

    /**
     * Passing null turns the corridor filter off; a non-null id is looked up in mapCorridoioArchi.
     */
    void selezionaCorridoio(Integer idCorridoioSelezionato) {
        this.idCorridoioSelezionato = idCorridoioSelezionato;
        calcolaFiltro();
        this.fireTableDataChanged();
    }

    void selezionaCategoria(Integer idCategoriaSelezionata) {
        this.idCategoriaSelezionata = idCategoriaSelezionata;
        calcolaFiltro();
        this.fireTableDataChanged();
    }

    /**
     * Returns the first visible row whose delayed train number, or id when daNumero is false,
     * equals testo exactly. Failing that, it returns the row with the highest
     * FixDati.countSameStartString score, keeping the earliest on ties because the test is strict.
     * It returns 0 when no row scores above 0 or no rows are shown.
     */
    protected int getRigaCorrispondente(String testo, boolean daNumero) {
        int riga = 0;
        int rigaCorrispondenzaMigliore = 0;
        int maggioreLunghezzaCorrispondenza = 0;
        for (ChiaveTernaRitardoSecondario ritardo : treniFiltrati) {
            String keyword = daNumero ? rse.getPianificatoTreni().getNumeroTreno(ritardo.idTrenoRitardato) : "" + ritardo.idTrenoRitardato.getIDTreno();
            if (keyword.equals(testo)) {
                return riga;
            }
            int lunghezzaCorrispondenza = FixDati.countSameStartString(keyword, testo);
            if (lunghezzaCorrispondenza > maggioreLunghezzaCorrispondenza) {
                maggioreLunghezzaCorrispondenza = lunghezzaCorrispondenza;
                rigaCorrispondenzaMigliore = riga;
            }
            riga++;
        }
        return rigaCorrispondenzaMigliore;
    }
}
