/*
 * Shows a read-only Swing table of loaded secondary-delay keys, one row per key, and filters it by
 * day, station, collection, corridor and category. The constructor keeps the full list and a
 * working copy. Each selezionaX call stores one criterion, then calcolaFiltro rebuilds the copy
 * from the full list, then the table is told its data changed. getValueAt and the row search read
 * only the filtered copy. Cell values are looked up on demand through the engine and its gr
 * object, so nothing shown in a cell is cached here.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.compliancycheck.FixDati;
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
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

class RitardiSecondariTableModel extends AbstractTableModel implements DataTableModel, ListSelectionListener {

    /**
     * Supplies the scenario start date that day numbers are added to when building the Date
     * column.
     */
    private MainWindowController timetable;
    private RitardiSecondariEngine engine;
    /**
     * ritardiCaricati is the unfiltered source and is never changed here; treniFiltrati is the
     * visible subset, rebuilt by calcolaFiltro.
     */
    private List<ChiaveRitardoSecondario> ritardiCaricati, treniFiltrati;
    private ResourceBundle testi;
    private String etichettaPartenza;
    private String etichettaArrivo;
    /**
     * Formats the delay position of column 6 as hours, minutes and seconds.
     */
    private TimeFormat timeFormatter = new HourMinuteFormat("HH:mm:ss");
    private IDatiTipoCodice tipoCodice;
    /**
     * Only set through selezionaCollezione, yet the collection, corridor and category filters all
     * read it.
     */
    private InterfacciaOrario dataSource;
    /**
     * Maps a corridor id to the ids of the arcs that belong to it, for the corridor filter.
     */
    private Map<Integer, Set<Integer>> mapCorridoioArchi;
    /**
     * A null criterion means that filter is off; the collection filter is switched by its own flag
     * instead, because null is also a collection value it can match.
     */
    private Integer giornataSelezionata = null;
    private Integer idLocalitaSelezionata = null;
    private Integer idCollezioneSelezionata = null;
    private Integer idCorridoioSelezionato = null;
    private Integer idCategoriaSelezionata = null;
    private boolean collectionFilterIsActive = false;

    RitardiSecondariTableModel(MainWindowController timetable, RitardiSecondariEngine engine, List<ChiaveRitardoSecondario> ritardiCaricati, Map<Integer, Set<Integer>> mapCorridoioArchi, IDatiTipoCodice tipoCodice) {
        this.timetable = timetable;
        this.engine = engine;
        this.tipoCodice = tipoCodice;
        this.mapCorridoioArchi = mapCorridoioArchi;
        this.testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);
        etichettaPartenza = testi.getString("RitardiSecondari.risultatiPartenza");
        etichettaArrivo = testi.getString("RitardiSecondari.risultatiArrivo");
        this.ritardiCaricati = ritardiCaricati;
        // Starts with every loaded key visible, since no filter is set yet; a separate list lets
        // filtering drop rows without touching the source list.
        treniFiltrati = new LinkedList<>();
        treniFiltrati.addAll(this.ritardiCaricati);
    }

    /**
     * Changes the code type used to name stations in column 4; the table is not refreshed here.
     */
    protected void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return testi.getString("RitardiSecondari.risultatiIDTreno");
            case 1:
                return testi.getString("RitardiSecondari.risultatiNumeroTreno");
            case 2:
                return testi.getString("RitardiSecondari.risultatiData");
            case 3:
                return testi.getString("RitardiSecondari.risultatiPassaggio");
            case 4:
                return testi.getString("RitardiSecondari.risultatiStazione");
            case 5:
                return testi.getString("RitardiSecondari.risultatiPartenzaArrivo");
            case 6:
                return testi.getString("RitardiSecondari.risultatiOrario");
            case 7:
                return testi.getString("RitardiSecondari.risultatiRitardoPrimario");
            case 8:
                return testi.getString("RitardiSecondari.risultatiRitardoSecondario");
            case 9:
                return testi.getString("RitardiSecondari.risultatiCausaRitardo");
            case 10:
                return testi.getString("RitardiSecondari.risultatiIDTrenoSecondario");
            case 11:
                return testi.getString("RitardiSecondari.risultatiNumeroTrenoSecondario");
            default:
                return "";

        }
    }

    @Override
    public int getRowCount() {
        return this.treniFiltrati.size();
    }

    @Override
    public int getColumnCount() {
        // Must match the twelve cases handled in getColumnName and getValueAt.
        return 12;
    }

    /**
     * Reads the row from the filtered list, so the row index is in filtered order; columns 7 to 9
     * and the position come from engine.gr for the same train, day, passage and departure or
     * arrival.
     */
    @Override
    public Object getValueAt(int row, int column) {
        ChiaveRitardoSecondario rif = treniFiltrati.get(row);
        switch (column) {
            case 0:
                return rif.idTreno.getIDTreno();
            case 1:
                return engine.getPianificatoTreni().getNumeroTreno(rif.idTreno);
            case 2:
                // The position is counted in seconds, so whole days past 86400 move the date
                // forward: day 3 with position 90000 gives 90000 / 86400 = 1, so day 4 from the
                // scenario start.
                int posizione = engine.gr.getPosizioneRitardo(rif.idTreno, rif.idTrenoSecondario, rif.giornata, rif.passaggio, rif.partenza);
                return giornataAData(rif.giornata + (posizione / 86400));
            case 3:
                return rif.passaggio;
            case 4:
                return engine.getPianificatoTreni().getStazione(rif.idTreno, rif.passaggio, tipoCodice.getID());
            case 5:
                return rif.partenza ? etichettaPartenza : etichettaArrivo;
            case 6:
                // Same position as column 2, shown as a time of day.
                return timeFormatter.format(engine.gr.getPosizioneRitardo(rif.idTreno, rif.idTrenoSecondario, rif.giornata, rif.passaggio, rif.partenza));
            case 7:
                // The primary delay is looked up without the secondary train, unlike columns 8 and
                // 9.
                return engine.gr.getRitardiTreno(rif.idTreno, rif.giornata, rif.passaggio, rif.partenza).getRitardoPrimario();
            case 8:
                return engine.gr.getRitardiTreno(rif.idTreno, rif.idTrenoSecondario, rif.giornata, rif.passaggio, rif.partenza).getRitardoSecondario();
            case 9:
                return getStringCausaRitardoSecondario(engine.gr.getRitardiTreno(rif.idTreno, rif.idTrenoSecondario, rif.giornata, rif.passaggio, rif.partenza).getCausaRitardo());
            case 10:
                return rif.idTrenoSecondario.getIDTreno();
            case 11:
                return engine.getPianificatoTreni().getNumeroTreno(rif.idTrenoSecondario);
            default:
                return "";
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        throw new UnsupportedOperationException("Not supported yet. Not really supposed to be supported either!");
    }

    @Override
    public String getColumnToolTip(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Turns a delay cause into its localised label; a cause not listed in the switch falls through
     * to the unknown-cause text.
     */
    private String getStringCausaRitardoSecondario(TipoCausaRitardo ritardo) {
        switch (ritardo) {
            case RITARDO_ARCO_INUTILIZZO:
                return testi.getString("RitardiSecondari.codiceInutilizzoArco");
            case RITARDO_ARCO_SEPARAZIONE:
                return testi.getString("RitardiSecondari.codiceSeparazioneArco");
            case RITARDO_BINARIO:
                return testi.getString("RitardiSecondari.codiceUtilizzoBinario");
            case RITARDO_CORRISPONDENTE:
                return testi.getString("RitardiSecondari.codiceTrenoCorrispondente");
            case RITARDO_INCOMPATIBILITA:
                return testi.getString("RitardiSecondari.codiceItinerariIncompatibili");
            case RITARDO_PRIMARIO:
                return testi.getString("RitardiSecondari.codicePrimario");
        }
        return testi.getString("RitardiSecondari.codiceSconosciuto");
    }

    private Date giornataAData(Integer giornata) {
        return DateUtils2.addDays(timetable.scenario.dataInizio, giornata);
    }

    private String giornataAStringaData(Integer giornata) {
        return new SimpleDateFormat("dd/MM/yyyy").format(DateUtils2.addDays(timetable.scenario.dataInizio, giornata));
    }

    /**
     * Finds the row to select for a typed search, matching either the train number (perNome) or
     * the numeric train id. An exact match returns at once; otherwise the row with the highest
     * FixDati.countSameStartString score wins. The strict > keeps the first row on ties, and 0 is
     * returned when nothing scores above zero or the list is empty.
     */
    protected int getRigaCorrispondente(String valoreCercato, boolean perNome) {
        int riga = 0;
        int rigaMigliore = 0;
        int maxSomiglianza = 0;
        for (ChiaveRitardoSecondario r : treniFiltrati) {
            String testoTreno = perNome ? engine.getPianificatoTreni().getNumeroTreno(r.idTreno) : "" + r.idTreno.getIDTreno();
            if (testoTreno.equals(valoreCercato)) {
                return riga;
            }
            int countSameStartString = FixDati.countSameStartString(testoTreno, valoreCercato);
            if (countSameStartString > maxSomiglianza) {
                rigaMigliore = riga;
                maxSomiglianza = countSameStartString;
            }//Conto dei caratteri uguali in testa
            riga++;
        }
        return rigaMigliore;
    }

    /**
     * Rebuilds the filtered list from the full list, so the criteria combine as AND and clearing
     * one is undone on the next call; each rejected key is collected first and removed afterwards,
     * so the loop never changes the list it walks.
     */
    private void calcolaFiltro() {
        treniFiltrati = new LinkedList<>();
        treniFiltrati.addAll(ritardiCaricati);
        List daRimuovere = new LinkedList();
        for (ChiaveRitardoSecondario r : ritardiCaricati) {
            if (giornataSelezionata != null && !r.giornata.equals(giornataSelezionata)) {
                daRimuovere.add(r);
                continue;
            }
            if (idLocalitaSelezionata != null && !engine.getPianificatoTreni().getIdLocalita(r.idTreno, r.passaggio).equals(idLocalitaSelezionata)) {
                daRimuovere.add(r);
                continue;
            }
            // Objects.equals lets an active filter with a null collection id keep only trains
            // whose collection is also null.
            if (collectionFilterIsActive && !Objects.equals(dataSource.getDatiTreni().getCollezioneTreno(r.idTreno), idCollezioneSelezionata)) {
                daRimuovere.add(r);
                continue;
            }
            // A train passes the corridor filter when at least one arc on its route is in the
            // corridor's arc set; a train with no route, or only stops without an arc, is removed.
            if (idCorridoioSelezionato != null) {
                boolean trovato = false;
                LinkedList<DatiPercorsoLocalita> percorso = dataSource.getDatiTreni().getPercorso(r.idTreno);
                if (percorso != null) {
                    for (DatiPercorsoLocalita l : percorso) {
                        if (l.datiPercorsoArco == null) {
                            continue;
                        }
                        if (mapCorridoioArchi.get(idCorridoioSelezionato).contains(l.datiPercorsoArco.idArco)) {
                            trovato = true;
                            break;
                        }
                    }
                }
                if (!trovato) {
                    daRimuovere.add(r);
                    continue;
                }

            }
            if (idCategoriaSelezionata != null && !dataSource.getDatiTreni().getCategoriaTreno(r.idTreno).equals(idCategoriaSelezionata)) {
                daRimuovere.add(r);
            }
        }
        // remove drops the first element equal to r, relying on ChiaveRitardoSecondario equality.
        for (ChiaveRitardoSecondario r : (List<ChiaveRitardoSecondario>) daRimuovere) {
            treniFiltrati.remove(r);
        }
    }

    /**
     * Each selezionaX method stores its criterion, refilters, and fires a full data change so the
     * table redraws and row indices are recomputed; passing null turns that filter off.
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
     * Also supplies the data source read by the collection, corridor and category filters, so it
     * must be called before any of those filters runs.
     */
    void selezionaCollezione(Integer idCollezioneSelezionata, boolean collectionFilterIsActive, InterfacciaOrario dataSource) {
        this.idCollezioneSelezionata = idCollezioneSelezionata;
        this.dataSource = dataSource;
        this.collectionFilterIsActive = collectionFilterIsActive;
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
