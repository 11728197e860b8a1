/*
 * Shows the secondary delays from a RitardiSecondariEngine as a filterable, sortable table in its
 * own window, and exports that table. The constructor builds the widgets and derives corridor arc
 * sets from a RailGraph. It then turns the engine's per-train, per-day, per-scenario delay data
 * into ChiaveRitardoSecondario keys for a RitardiSecondariTableModel, fills the combos and applies
 * the selected code type. Each filter combo, the date field and the search fields turn the user's
 * choice into an id, day index or row through name maps built here, and pass it to the table
 * model; sorting lives in a TableRowSorter that is rebuilt when the train ordering changes. The
 * build order matters: the model must exist before the sorter and the code-type selection use it,
 * and jcbIdTipoCodiceDefinita makes code-type events do nothing until that combo has been filled.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.poi.TableWriter;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Acts as a DocumentHandle whose close disposes the window, while print and save throw.
 */
public class RisultatiRitardiSecondari extends BaseFrame implements DocumentHandle {

    /**
     * Source of the computed delays: trains, calculated days and per-train delay data are all read
     * from it in definisciTableModel.
     */
    private RitardiSecondariEngine rse;
    
    /**
     * Code type currently applied to the table model; null until impostaLayout fills the code-type
     * combo.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Guard for selezionaTipoCodice: false until impostaLayout has filled idTipoCodiceJCB, so
     * combo events fired while it is being built do nothing.
     */
    private boolean jcbIdTipoCodiceDefinita;
    /**
     * Description of the code type last pushed to the model, used to skip reloading when the same
     * entry is picked again.
     */
    private String ultimoTipoCodiceVisualizzato = null;
    
    private ResourceBundle testi;
    
    /**
     * Maps each label in the train-ordering combo to its ordering code; "N" selects ordering by
     * train number.
     */
    private Map<String, String> ordinamentiTreni;
    /**
     * All localities of the network by id, read once and reused each time the station filter is
     * rebuilt.
     */
    private Map<Integer, DatiLocalita> mapLocalita;
    /**
     * Station name shown in the filter combo to locality id; replaced whenever the code type
     * changes.
     */
    private Map<String, Integer> mapNomiLocalita;
    /**
     * Collection name shown in the filter combo to collection id.
     */
    private Map<String, Integer> mapNomiCollezioni;
    /**
     * Parent window, used here only to read the saved code-type parameter.
     */
    private RitardiSecondari rsFrame;
    private InterfacciaOrario io;
    private TrenoBase tb;
    private RitardiSecondariTableModel rsTableModel;
    /**
     * Corridor id to the set of arc ids in it, computed by RailGraph and handed to the table
     * model.
     */
    private Map <Integer, Set <Integer>> mapCorridoioArchi;

    /**
     * Corridors of the network by id, used both to fill the corridor combo and to resolve the
     * chosen name back to an id.
     */
    private Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Category name shown in the filter combo to category id; rebuilt with the station map on each
     * code-type change.
     */
    private Map<String, Integer> mapNomiCategorie;

    /**
     * Creates new form RisultatiRitardiSecondari
     */
    public RisultatiRitardiSecondari(RitardiSecondari rsFrame, 
                                     TrenoBase tb, 
                                     InterfacciaOrario io,
                                     RitardiSecondariEngine rse) {
        this.rsFrame = rsFrame;
        this.tb = tb;
        this.io = io;
        this.rse = rse;
        
        // Starts with no code type and the guard off; the real type is chosen in impostaLayout and
        // applied by selezionaTipoCodice at the end of the constructor.
        this.tipoCodice = null;
        this.jcbIdTipoCodiceDefinita = false;
        
        mapLocalita = io.getRete().getLocalita();
        mapNomiLocalita = new HashMap<>();
        mapNomiCollezioni = new HashMap<>();
        
        // Every label, placeholder and the "none" entry of the collection filter come from this
        // bundle in the language set in TrenoMain.lingua.
        testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua);

        mapCorridoi = io.getRete().getCorridoi();


        initComponents();
        
        // The corridor arc sets must be ready before definisciTableModel, because the table model
        // is built with them.
        RailGraph rg = new RailGraph(io, tb);
        mapCorridoioArchi = rg.corridorArcSets();
        
        // tipoCodice is still null here, so the model starts without a code type and receives one
        // later through setTipoCodice.
        definisciTableModel();
        
        // Must come after definisciTableModel: it creates a sorter over rsTableModel and sets a
        // renderer on columns that JTable created for that model.
        impostaLayout();
        impostaEtichette();

        // With the guard now true and ultimoTipoCodiceVisualizzato still null, this first call
        // always gets past the equality check, so the saved or default type reaches the model.
        selezionaTipoCodice();

    }

    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        risultatiJT = new JTable();
        idTipoCodiceJCB = new JComboBox<>();
        idTipoCodiceJL = new JLabel();
        filterCorridorJL = new JLabel();
        filterCorridorJCB = new JComboBox<>();
        filterCollectionJL = new JLabel();
        filterCollectionJCB = new JComboBox<>();
        trainOrderingJL = new JLabel();
        trainOrderingJCB = new JComboBox<>();
        filterDateJL = new JLabel();
        filterStationJL = new JLabel();
        filterStationJCB = new JComboBox<>();
        filterCategoryJL = new JLabel();
        filterCategoryJCB = new JComboBox<>();
        searchTrainNumberJL = new JLabel();
        searchTrainIDJL = new JLabel();
        filterDatePH = new SearchField();
        searchTrainNumberPH = new SearchField();
        searchTrainIDPH = new SearchField();
        jButtonExport = new JButton();

        // Closing is left to the window listener below, which routes through close().
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMessaggio("<Not Set>");
        setMinimumSize(new Dimension(980, 540));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Initial empty model with fixed headers; definisciTableModel replaces it with
        // rsTableModel.
        risultatiJT.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "#", "Train number", "Date", "Pass", "Station", "Departure/Arrival", "Pass time", "Primary delay", "Secondary delay", "Cause", "Secondary train #", "Secondary train number"
            }
        ));
        risultatiJT.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Several disjoint row ranges can be selected, for instance before exporting.
        risultatiJT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(risultatiJT);

        // Each listener object receives this frame; the handler methods below are what these
        // events end up invoking.
        idTipoCodiceJCB.addActionListener(new RisultatiRitardiSecondariClosure2(this));

        idTipoCodiceJL.setHorizontalAlignment(SwingConstants.TRAILING);
        idTipoCodiceJL.setText("Type name");

        filterCorridorJL.setHorizontalAlignment(SwingConstants.TRAILING);
        filterCorridorJL.setText("filter by corridor");

        filterCorridorJCB.addActionListener(new RisultatiRitardiSecondariClosure3(this));

        filterCollectionJL.setHorizontalAlignment(SwingConstants.TRAILING);
        filterCollectionJL.setText("filter by collection");

        filterCollectionJCB.addActionListener(new RisultatiRitardiSecondariClosure4(this));

        trainOrderingJL.setHorizontalAlignment(SwingConstants.TRAILING);
        trainOrderingJL.setText("train ordering");

        trainOrderingJCB.setMinimumSize(new Dimension(110, 20));
        trainOrderingJCB.addActionListener(new RisultatiRitardiSecondariClosure5(this));

        filterDateJL.setHorizontalAlignment(SwingConstants.TRAILING);
        filterDateJL.setText("filter by date");

        filterStationJL.setHorizontalAlignment(SwingConstants.TRAILING);
        filterStationJL.setText("filter by station");

        filterStationJCB.addActionListener(new RisultatiRitardiSecondariClosure6(this));

        filterCategoryJL.setHorizontalAlignment(SwingConstants.TRAILING);
        filterCategoryJL.setText("filter by category");

        filterCategoryJCB.addActionListener(new RisultatiRitardiSecondariClosure7(this));

        searchTrainNumberJL.setHorizontalAlignment(SwingConstants.TRAILING);
        searchTrainNumberJL.setText("search train number");

        searchTrainIDJL.setHorizontalAlignment(SwingConstants.TRAILING);
        searchTrainIDJL.setText("search #");

        filterDatePH.addActionListener(new RisultatiRitardiSecondariClosure8(this));

        // Both search fields react on key release, so the search runs again after every keystroke.
        searchTrainNumberPH.addKeyListener(new RisultatiRitardiSecondariClosure9(this));

        searchTrainIDPH.addKeyListener(new RisultatiRitardiSecondariClosure10(this));

        jButtonExport.setText("export");
        jButtonExport.addActionListener(new RisultatiRitardiSecondariClosure11(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Two rows of label and combo pairs under the table, with the export button and the
        // code-type combo on a third row; labels are fixed at 110 pixels wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterStationJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(filterStationJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterCorridorJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(filterCorridorJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 14, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterCollectionJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(filterCollectionJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 14, Short.MAX_VALUE)
                                        .addComponent(trainOrderingJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterCategoryJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(filterCategoryJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(searchTrainNumberJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(trainOrderingJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(searchTrainNumberPH, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 15, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(filterDateJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(searchTrainIDJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jButtonExport)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(idTipoCodiceJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(idTipoCodiceJCB, 0, 110, Short.MAX_VALUE)
                                .addComponent(filterDatePH, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addComponent(searchTrainIDPH, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // The table takes all extra height, with a minimum preferred height of 396; the three
        // filter rows keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(filterCorridorJL)
                    .addComponent(filterCollectionJL)
                    .addComponent(filterCollectionJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(trainOrderingJL)
                    .addComponent(trainOrderingJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterDateJL)
                    .addComponent(filterCorridorJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterDatePH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(filterStationJL)
                    .addComponent(filterStationJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterCategoryJL)
                    .addComponent(filterCategoryJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchTrainNumberJL)
                    .addComponent(searchTrainIDJL)
                    .addComponent(searchTrainNumberPH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchTrainIDPH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(idTipoCodiceJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idTipoCodiceJL, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonExport))
                .addGap(8, 8, 8))
        );

        // Sizes the window to its preferred layout, but never below the 980 by 540 minimum set
        // above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    final void idTipoCodiceJCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_idTipoCodiceJCBActionPerformed
        // Picking an entry in the code-type combo reapplies the type and rebuilds the station and
        // category filters.
        selezionaTipoCodice();
    }//GEN-LAST:event_idTipoCodiceJCBActionPerformed

    /**
     * Applies the code type selected in the combo to the table model, refreshes the table and
     * rebuilds the two filter lists that depend on the type.
     */
    private void selezionaTipoCodice () {
        if (jcbIdTipoCodiceDefinita) {
            String selectedItem = (String) idTipoCodiceJCB.getSelectedItem();

            //Evito di ricaricare le tabelle se e' stato selezionato lo stesso tipo codice
            if (selectedItem.equals(ultimoTipoCodiceVisualizzato)) {
                return;
            }
            // The combo shows descriptions, so the type is found again through the code registry
            // by that text.
            tipoCodice = io.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(selectedItem);

            rsTableModel.setTipoCodice(tipoCodice);

            // The equal case already returned above, so here the last value is either null or
            // different; in both branches the table is refreshed and the selection recorded.
            if (ultimoTipoCodiceVisualizzato == null) {
                risultatiJT.updateUI();

                ultimoTipoCodiceVisualizzato = selectedItem;
            }
            else if (!ultimoTipoCodiceVisualizzato.equals(selectedItem)){
                risultatiJT.updateUI();

                ultimoTipoCodiceVisualizzato = selectedItem;
            }

            // Station and category lists depend on the code type, and the name maps are replaced
            // so later filter events resolve names against the new lists.
            mapNomiLocalita = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterStation (filterStationJCB, mapLocalita, tipoCodice);
            mapNomiCategorie = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCategory(filterCategoryJCB, io, tipoCodice);
        }
    }


    final void filterDatePHActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterDatePHActionPerformed
        // Filters the table to one day of the scenario, typed as day/month/year.
        String dataCercata = filterDatePH.getText();
        Integer giornata;

        try {
            // SimpleDateFormat is lenient by default, so an impossible day such as 32 rolls into
            // the next month instead of failing.
            Date d = new SimpleDateFormat("dd/MM/yyyy").parse(dataCercata);
            // Day index counted from the scenario start: a date five days after dataInizio gives
            // 5.
            giornata = DateUtils2.daysBetween (tb.scenario.dataInizio, d);

            // Valid indexes run from 0 to durata inclusive: with durata 7, a date giving 7 is
            // kept, while 8 or -1 send -1 to the model.
            if ((giornata < 0) || (giornata > tb.scenario.durata)) {
                rsTableModel.selezionaGiornata(-1);
            }
            else {
                rsTableModel.selezionaGiornata(giornata);
            }
        }
        catch (Exception ex) {
            // Text that does not parse, an empty field included, sends null, which differs from
            // the -1 sent for a date outside the scenario.
            rsTableModel.selezionaGiornata(null);
            return;
        }



    }//GEN-LAST:event_filterDatePHActionPerformed

    /**
     * Selects and scrolls to the row of the searched train; byName chooses whether the text is
     * matched as a train number or as the # identifier, as decided by getRigaCorrispondente.
     */
    private void searchTreno (PlaceholderTextField searchTrainField, boolean byName) {
        // With an empty field row 0 is selected, which brings the view back to the top.
        int rigaIndex = 0;

        if (!searchTrainField.getText().trim().isEmpty()) {
            String treno = searchTrainField.getText().trim();

            rigaIndex = rsTableModel.getRigaCorrispondente (treno, byName);
            // The model returns a model row; the sorter may have reordered rows, so the index is
            // converted to the view before selecting.
            rigaIndex = risultatiJT.convertRowIndexToView(rigaIndex);
        }

        risultatiJT.getSelectionModel().setSelectionInterval(rigaIndex, rigaIndex);
        // Scrolls so the first cell of the selected row becomes visible.
        risultatiJT.scrollRectToVisible(new Rectangle(risultatiJT.getCellRect(rigaIndex, 0, true)));

    }

    final void searchTrainNumberPHKeyReleased(KeyEvent evt) {//GEN-FIRST:event_searchTrainNumberPHKeyReleased
        searchTreno (searchTrainNumberPH, true);
    }//GEN-LAST:event_searchTrainNumberPHKeyReleased

    final void searchTrainIDPHKeyReleased(KeyEvent evt) {//GEN-FIRST:event_searchTrainIDPHKeyReleased
        searchTreno (searchTrainIDPH, false);
    }//GEN-LAST:event_searchTrainIDPHKeyReleased

    final void trainOrderingJCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_trainOrderingJCBActionPerformed
        try {
            // Code "N" sorts train numbers with TrainNumberComparator, any other code sorts them
            // as case-insensitive text; the catch covers events fired before ordinamentiTreni
            // exists or for a label not in the map, leaving the sorter unchanged.
            impostaFormattazioneEOrdinamento (ordinamentiTreni.get((String) trainOrderingJCB.getSelectedItem()).equals("N"));
        }
        catch (Exception ex) {
        }
    }//GEN-LAST:event_trainOrderingJCBActionPerformed

    final void filterStationJCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterStationJCBActionPerformed
        try {
            // A name not in the map gives a null id, which is still passed to the model.
            Integer idStazione = mapNomiLocalita.get((String) filterStationJCB.getSelectedItem());
            rsTableModel.selezionaStazione(idStazione);
        }
        catch (Exception ex) {
        }
    }//GEN-LAST:event_filterStationJCBActionPerformed

    final void filterCollectionJCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterCollectionJCBActionPerformed
        try {
            Integer idCollezione = null;
            String collezioneSelezionata = (String) filterCollectionJCB.getSelectedItem();
            boolean abilitato = true;

            // The localized "none" entry turns the collection filter off and passes a null id.
            if (collezioneSelezionata.equals(testi.getString("RitardiSecondari.nessuno"))){
                abilitato = false;
            } else {
                try {
                    // A name missing from the map leaves idCollezione null while the filter stays
                    // enabled.
                    idCollezione = mapNomiCollezioni.get((String) filterCollectionJCB.getSelectedItem());
                }
                catch (Exception ex) {}
            }
            // The model also receives io, which it can use to resolve the collection.
            rsTableModel.selezionaCollezione (idCollezione, abilitato, this.io);
        }
        catch (Exception ex) {}
    }//GEN-LAST:event_filterCollectionJCBActionPerformed

    final void filterCorridorJCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterCorridorJCBActionPerformed
        Integer idCorridoio;

        // The corridor name is resolved by scanning mapCorridoi through the helper; unlike the
        // other filters this call has no catch.
        idCorridoio = FunzionalitaFinestreRitardiSecondari.getIDCorridoioDaNome (mapCorridoi, (String) filterCorridorJCB.getSelectedItem());
        rsTableModel.selezionaCorridoio(idCorridoio);
    }//GEN-LAST:event_filterCorridorJCBActionPerformed

    final void filterCategoryJCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_filterCategoryJCBActionPerformed
        Integer idCategoria=null;

        try {
            // idCategoria stays null if the map is not built yet or the name is not in it, and
            // that null is still passed to the model.
            idCategoria = mapNomiCategorie.get((String) filterCategoryJCB.getSelectedItem());
        }
        catch (Exception ex) {
        }

        rsTableModel.selezionaCategoria(idCategoria);
    }//GEN-LAST:event_filterCategoryJCBActionPerformed

    final void jButtonExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
        // Exports the table model, not the view, offering CSV, XLS and XLSX, with "sec delays" as
        // the name passed to the writer.
        TableWriter tw = new TableWriter();
        tw.supportCSV();
        tw.supportXLS();
        tw.supportXLSX();
        tw.launchWriter(this, null, rsTableModel, "sec delays");
    }//GEN-LAST:event_jButtonExportActionPerformed


    /**
     * Installs a new sorter on the table with per-column comparators; byNumber chooses how the two
     * train-number columns compare.
     */
    private void impostaFormattazioneEOrdinamento (boolean byNumber) {
        // A fresh sorter replaces the previous one, so any sort order the user chose by clicking
        // headers is lost.
        TableRowSorter<RitardiSecondariTableModel> sorter = new TableRowSorter<> (rsTableModel);

        // The renderer is set on a column that JTable created when rsTableModel was installed, so
        // this must run after setModel, which would otherwise rebuild the columns and drop it.
        risultatiJT.getColumnModel().getColumn(2).setCellRenderer(new DateRenderer()); // specifica la scrittura dei campi di quella colonna
        // naturalOrder compares the values themselves, so numbers order as numbers (9 before 10,
        // where text would put "10" first); values that are not mutually Comparable throw
        // ClassCastException on sort.
        sorter.setComparator(2, Comparator.naturalOrder());

        sorter.setComparator(3, Comparator.naturalOrder());

        sorter.setComparator(7, Comparator.naturalOrder());
        sorter.setComparator(8, Comparator.naturalOrder());

        // In the header of the initial model, columns 1 and 11 are the train number and the
        // secondary train number.
        if (byNumber) {
            sorter.setComparator(1, new TrainNumberComparator<>());
            sorter.setComparator(11, new TrainNumberComparator<>());
        }
        else {
            sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
            sorter.setComparator(11, String.CASE_INSENSITIVE_ORDER);
        }

        // Replaces the previous sorter; updateUI below makes the table repaint with it.
        risultatiJT.setRowSorter(sorter);

        risultatiJT.updateUI();
    }



    @Override
    public void print() {
        // Calling print throws; this window does not print.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void save() {
        // Calling save throws; the results are saved only through the export button.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void close() {
        // Disposes the window only; the engine and data objects passed in are left as they are.
        this.dispose();
    }

    /**
     * Replaces the English texts from initComponents with bundle strings; a missing key makes
     * ResourceBundle throw MissingResourceException.
     */
    private void impostaEtichette () {
        setTitle(testi.getString("RitardiSecondari.risultatiTitolo"));
        idTipoCodiceJL.setText(testi.getString("RitardiSecondari.tipoCodice"));
        filterCorridorJL.setText(testi.getString("RitardiSecondari.filtraCorridoio"));
        filterCollectionJL.setText(testi.getString("RitardiSecondari.filtraCollezione"));
        trainOrderingJL.setText(testi.getString("RitardiSecondari.ordineTreni"));
        filterDateJL.setText(testi.getString("RitardiSecondari.filtraData"));
        filterStationJL.setText(testi.getString("RitardiSecondari.filtraStazione"));
        filterCategoryJL.setText(testi.getString("RitardiSecondari.filtraCategoria"));
        searchTrainNumberJL.setText(testi.getString("RitardiSecondari.cercaNumeroTreno"));
        searchTrainIDJL.setText(testi.getString("RitardiSecondari.cercaIDLocalita"));
        jButtonExport.setText(testi.getString("RitardiSecondari.esporta"));
    }


    private void impostaLayout(){
        // Placeholders are shown in the date field and the two search fields while they are empty.
        filterDatePH.setPlaceholder(testi.getString("RitardiSecondari.ggmmaaaa"));
        searchTrainNumberPH.setPlaceholder(testi.getString("RitardiSecondari.cerca"));
        searchTrainIDPH.setPlaceholder(testi.getString("RitardiSecondari.cerca"));

        // Fills the ordering combo and keeps the label to code map used by
        // trainOrderingJCBActionPerformed.
        ordinamentiTreni = FunzionalitaFinestreRitardiSecondari.definisciJCBTrainOrdering(trainOrderingJCB);

        // Stays empty if the saved parameter cannot be read, and is then handed to the combo
        // builder as the preferred description.
        String tipoCodiceSalvato="";
        try {
            tipoCodiceSalvato = (String) rsFrame.getParametroSalvato("RisultatiRitardiSecondari.tipoCodice");
        }
        catch (Exception ex) {
        }
        // Fills the code-type combo, preferring the saved description, and returns the type it
        // selected.
        tipoCodice = FunzionalitaFinestreRitardiSecondari.definisciJCBIDTipoCodice (idTipoCodiceJCB, io, tipoCodiceSalvato);
        // Only from here on does selezionaTipoCodice react to combo events.
        jcbIdTipoCodiceDefinita = true;

        // The category and station lists depend on tipoCodice, so they are built only after it is
        // known.
        mapNomiCategorie = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCategory(filterCategoryJCB,io,tipoCodice);
        FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCorridor(filterCorridorJCB, mapCorridoi);
        mapNomiCollezioni = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCollection (filterCollectionJCB, io);
        mapNomiLocalita = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterStation (filterStationJCB, mapLocalita, tipoCodice);

        // Train numbers are ordered by number by default.
        impostaFormattazioneEOrdinamento(true);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox<String> filterCategoryJCB;
    private JLabel filterCategoryJL;
    private JComboBox<String> filterCollectionJCB;
    private JLabel filterCollectionJL;
    private JComboBox<String> filterCorridorJCB;
    private JLabel filterCorridorJL;
    private JLabel filterDateJL;
    private PlaceholderTextField filterDatePH;
    private JComboBox<String> filterStationJCB;
    private JLabel filterStationJL;
    private JComboBox<String> idTipoCodiceJCB;
    private JLabel idTipoCodiceJL;
    private JButton jButtonExport;
    private JScrollPane jScrollPane1;
    private JTable risultatiJT;
    private JLabel searchTrainIDJL;
    private PlaceholderTextField searchTrainIDPH;
    private JLabel searchTrainNumberJL;
    private PlaceholderTextField searchTrainNumberPH;
    private JComboBox<String> trainOrderingJCB;
    private JLabel trainOrderingJL;
    // End of variables declaration//GEN-END:variables

    protected final void definisciTableModel() {
        // Builds one key per distinct combination of train, secondary train, day, scenario and
        // flag found in the engine, keeping only positive secondary delays, and installs the
        // resulting table model.
        List<ChiaveRitardoSecondario> ritardiSecondari=null;
        Set <Integer> ps;
        Set <TrenoRiferimento> treniProgrammati;
        DatiRitardiSecondariTreno drc;
        RitardiSecondariPassaggio dc;
        Map <Integer, RitardiSecondariPassaggio> mapScenario;
        Map <Integer, List<RitardoSecondario>> hashMap;

        try {
            // If the engine cannot supply trains or calculated days, the method returns early: the
            // table keeps its initial empty model and rsTableModel is not assigned.
            treniProgrammati = this.rse.getCircolatoTreni().getTreni();
            ps = this.rse.getGiornateCalcolate();
        }
        catch (Exception ex) {
            return;
        }

        ritardiSecondari = new LinkedList<>();


        for (TrenoRiferimento idTreno : treniProgrammati) {
            // Trains without delay data give null and add no rows.
            drc = this.rse.gr.getRitardiTreno(idTreno);

            if (drc==null) {
                continue;
            }

            // Runs over every day the engine has calculated; each is visited twice, with the flag
            // true and then false.
            for (Integer passaggio : ps) {
                // Delay data for this day with the flag true, keyed by scenario.
                mapScenario = drc.getRitardiSecondari(true,passaggio);

                ChiaveRitardoSecondario rs;
                for (Integer scenario : mapScenario.keySet()) {
                    dc = mapScenario.get (scenario);

                    hashMap = dc.getRitardiSecondari();
                    for (Integer posizione : hashMap.keySet()) {
                        for (RitardoSecondario r : hashMap.get(posizione)) {
                            // Zero or negative secondary delays never produce a row.
                            if (r.ritardoSecondario > 0) {
                                rs = new ChiaveRitardoSecondario (
                                        idTreno,
                                        r.idTrenoSecondario,
                                        passaggio,
                                        scenario,
                                        true);
                                // contains relies on ChiaveRitardoSecondario.equals, so a key
                                // judged equal to one already listed is not added again, and one
                                // row may stand for several positions or entries; on a LinkedList
                                // this check scans the whole list each time.
                                if (!ritardiSecondari.contains(rs)) {
                                    ritardiSecondari.add (rs);
                                }
                            }
                        }
                    }
                }

                // Same pass with the flag false; these keys differ from the first pass only in
                // their last field.
                mapScenario = drc.getRitardiSecondari(false,passaggio);
                for (Integer scenario : mapScenario.keySet()) {
                    dc = mapScenario.get (scenario);

                    hashMap = dc.getRitardiSecondari();
                    for (Integer posizione : hashMap.keySet()) {
                        for (RitardoSecondario r : hashMap.get(posizione)) {
                            if (r.ritardoSecondario > 0) {
                                rs = new ChiaveRitardoSecondario (
                                        idTreno,
                                        r.idTrenoSecondario,
                                        passaggio,
                                        scenario,
                                        false);
                                if (!ritardiSecondari.contains(rs)) {
                                    ritardiSecondari.add(rs);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The list keeps its insertion order: train, then day, then flag true before false.
        // tipoCodice is still null when the constructor calls this, and is set later through
        // setTipoCodice.
        rsTableModel = new RitardiSecondariTableModel (tb, rse, ritardiSecondari, mapCorridoioArchi, tipoCodice);

        // Setting the model makes JTable rebuild its columns, which is why the renderer and sorter
        // are installed afterwards.
        risultatiJT.setModel(rsTableModel);
        risultatiJT.updateUI();
    }

}
