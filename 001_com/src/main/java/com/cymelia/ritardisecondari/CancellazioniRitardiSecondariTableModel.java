/*
 * Backs a read-only Swing table listing, per train and day, a secondary delay together with the
 * other train involved, in eight columns taken from the engine's schedule and its cancellation
 * records. The caller's key list stays intact while a separate list holds the rows shown. Each
 * selezionaX call stores one filter, rebuilds that list through calcolaFiltro and fires a
 * data-changed event so the view re-reads everything. Day numbers in the keys become calendar
 * dates by adding them to the scenario start date held by the main window controller.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.compliancycheck.FixDati;
import com.cymelia.editor.MainWindowController;
import com.cymelia.format.HourMinuteFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

class CancellazioniRitardiSecondariTableModel extends AbstractTableModel implements DataTableModel, ListSelectionListener {

    /**
     * Gives access to the scenario whose start date is day 0 for every giornata value in the keys.
     */
    private MainWindowController programma;
    private RitardiSecondariEngine rse;
    private List<ChiaveRitardoSecondario> ritardiCaricati;
    /**
     * Visible rows; rebuilt from ritardiCaricati on every filter change and never shared with the
     * caller.
     */
    private List<ChiaveRitardoSecondario> treniFiltrati;
    private ResourceBundle testi;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Formats the planned departure time in column 4 as hours, minutes and seconds.
     */
    private TimeFormat formatoOrario = new HourMinuteFormat("HH:mm:ss");
    /**
     * Its id selects the locality code type for column 3; setTipoCodice replaces it without firing
     * an event.
     */
    private IDatiTipoCodice tipoCodice;

    // Per il filtro
    private InterfacciaOrario io;
    /**
     * Maps a corridor id to its arc ids; a row passes the corridor filter when its train's path
     * crosses any of them.
     */
    private Map<Integer, Set<Integer>> mapCorridoioArchi;
    /**
     * A null filter value means that filter is off; only the collection filter has its own on/off
     * flag.
     */
    private Integer giornataSelezionata = null;
    private Integer idLocalitaSelezionata = null;
    private Integer idCollezioneSelezionata = null;
    private Integer idCorridoioSelezionato = null;
    private Integer idCategoriaSelezionata = null;
    private boolean collectionFilterIsActive = false;

    CancellazioniRitardiSecondariTableModel(MainWindowController programma, RitardiSecondariEngine rse, List<ChiaveRitardoSecondario> ritardiCaricati, Map<Integer, Set<Integer>> mapCorridoioArchi, IDatiTipoCodice tipoCodice) {

        this.programma = programma;
        this.rse = rse;
        this.tipoCodice = tipoCodice;
        this.mapCorridoioArchi = mapCorridoioArchi;
        testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
        this.ritardiCaricati = ritardiCaricati;

        // Copied so that filtering never alters the caller's list; every row shows until a filter
        // is set.
        treniFiltrati = new LinkedList<ChiaveRitardoSecondario>();
        treniFiltrati.addAll(this.ritardiCaricati);
    }

    protected void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return testi.getString("RitardiSecondari.risultatiIDTreno");
            case 1:
                return testi.getString("RitardiSecondari.risultatiNumeroTreno");
            case 2:
                return testi.getString("RitardiSecondari.risultatiData");
            case 3:
                return testi.getString("RitardiSecondari.risultatiStazionePartenza");
            case 4:
                return testi.getString("RitardiSecondari.risultatiOrarioPianificato");
            case 5:
                return testi.getString("RitardiSecondari.risultatiRitardoSecondario");
            case 6:
                return testi.getString("RitardiSecondari.risultatiIDTrenoSecondario");
            case 7:
                return testi.getString("RitardiSecondari.risultatiNumeroTrenoSecondario");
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
        return 8;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ChiaveRitardoSecondario ritardo = treniFiltrati.get(rowIndex);
        // Cancellation data for the row's train, fetched for every cell but read only by column 5.
        RitardiSecondariTreniCancellati cancellati = rse.gr.getCancellazioniTreni().get(ritardo.idTreno);
        switch (columnIndex) {
            case 0:
                return ritardo.idTreno.getIDTreno();
            case 1:
                return rse.getPianificatoTreni().getNumeroTreno(ritardo.idTreno);
            case 2:
                return giornataAData(ritardo.giornata);
            case 3:
                // Column 3 reads the locality code at passage 1 of the train, in the current code
                // type.
                return rse.getPianificatoTreni().getCodiceLocalita(ritardo.idTreno, 1, tipoCodice.getID());
            case 4:
                return formatoOrario.format(rse.getPianificatoTreni().getOrarioPartenza(ritardo.idTreno));
            case 5:
                // Column 5 shows a text instead of a number when getPrecedenteCancellato is true
                // for the row's day, else another text when getPrecedenteParzialmenteCancellato is
                // true; only when both are false does it show the secondary delay for that day.
                if (cancellati.getPrecedenteCancellato(ritardo.giornata)) {
                    return testi.getString("RitardiSecondari.risultatiPrecedenteCancellato");
                }
                if (cancellati.getPrecedenteParzialmenteCancellato(ritardo.giornata)) {
                    return testi.getString("RitardiSecondari.risultatiPrecedenteParzialmenteCancellato");
                }
                return cancellati.getRitardoSecondario(ritardo.giornata);
            case 6:
                return ritardo.idTrenoSecondario.getIDTreno();
            case 7:
                return rse.getPianificatoTreni().getNumeroTreno(ritardo.idTrenoSecondario);
            default:
                return "";
        }
    }

    /**
     * Day n maps to n days after the scenario start through DateUtils2.addDays; giornata 0 gives
     * the start date itself and giornata 3 the date three days later.
     */
    private Date giornataAData(Integer giornata) {
        return DateUtils2.addDays(programma.scenario.dataInizio, giornata);
    }

    /**
     * Same conversion, formatted as dd/MM/yyyy with a formatter created for each call.
     */
    private String giornataAStringaData(Integer giornata) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(DateUtils2.addDays(programma.scenario.dataInizio, giornata));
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
     * Returns the first visible row whose train number, or id when daNumero is false, equals
     * testo. Failing that, it returns the earliest row with the highest
     * FixDati.countSameStartString score. It returns 0 when nothing scores above 0 or no rows are
     * shown.
     */
    protected int getRigaCorrispondente(String testo, boolean daNumero) {
        int riga = 0;
        int rigaCorrispondenzaMigliore = 0;
        int maggioreLunghezzaCorrispondenza = 0;
        for (ChiaveRitardoSecondario ritardo : treniFiltrati) {
            String keyword = daNumero ? rse.getPianificatoTreni().getNumeroTreno(ritardo.idTreno) : "" + ritardo.idTreno.getIDTreno();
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

    /**
     * Rebuilds the visible rows from scratch, so active filters combine with AND. Tests run in
     * order: day, station, collection, corridor, category. The first failing test marks the row
     * and skips the rest, so a row is marked at most once.
     */
    private void calcolaFiltro() {
        treniFiltrati = new LinkedList<ChiaveRitardoSecondario>();
        treniFiltrati.addAll(ritardiCaricati);

        List<ChiaveRitardoSecondario> treniDaRimuovere = new LinkedList<ChiaveRitardoSecondario>();
        for (ChiaveRitardoSecondario ritardo : ritardiCaricati) {
            // Day filter: keeps only rows whose giornata equals the chosen day by value.
            if (giornataSelezionata != null) {
                if (!ritardo.giornata.equals(this.giornataSelezionata)) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }

            // Station filter: compares the locality id at the row's own passage with the chosen
            // one.
            if (idLocalitaSelezionata != null) {
                if (!rse.getPianificatoTreni().getIdLocalita(ritardo.idTreno, ritardo.passaggio).equals(idLocalitaSelezionata)) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }

            if (collectionFilterIsActive) {
                if (io.getGestoreTreni().getCollezioneTreno(ritardo.idTreno) != idCollezioneSelezionata) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }

            // Corridor filter: a train with no path, or whose path touches no arc of the chosen
            // corridor, is removed.
            if (idCorridoioSelezionato != null) {
                LinkedList<DatiPercorsoLocalita> percorso_treno = io.getGestoreTreni().getPercorso(ritardo.idTreno);
                boolean treno_in_corridoio = false;
                // The labelled break leaves the whole if block at the first matching arc.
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
                if (!io.getGestoreTreni().getCategoriaTreno(ritardo.idTreno).equals(idCategoriaSelezionata)) {
                    treniDaRimuovere.add(ritardo);
                    continue;
                }
            }
        }
        // Removal happens after the scan and matches on all five key fields; each marked entry
        // removes one equal element.
        for (ChiaveRitardoSecondario ritardo : treniDaRimuovere) {
            treniFiltrati.remove(ritardo);
        }
    }

    /**
     * Passing null turns the day filter off; the event makes the view re-read the row count and
     * every cell.
     */
    protected void selezionaGiornata(Integer giornataSelezionata) {
        this.giornataSelezionata = giornataSelezionata;
        calcolaFiltro();
        this.fireTableDataChanged();
    }

    protected void selezionaStazione(Integer idLocalitaSelezionata) {
        this.idLocalitaSelezionata = idLocalitaSelezionata;
        calcolaFiltro();
        this.fireTableDataChanged();
    }

    /**
     * Also stores the timetable interface that the collection, corridor and category checks query,
     * so it has to be set before those filters are used.
     */
    void selezionaCollezione(Integer idCollezioneSelezionata, boolean filterIsActive, InterfacciaOrario io) {
        this.idCollezioneSelezionata = idCollezioneSelezionata;
        this.io = io;
        this.collectionFilterIsActive = filterIsActive;
        calcolaFiltro();
        this.fireTableDataChanged();
    }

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
}
