/*
 * Shows secondary-delay results from a RitardiSecondariEngine as one sortable, filterable table
 * row per pair of trains and passage, in a Swing window. The constructor builds the widgets,
 * computes corridor arc sets, collects the distinct row keys into an
 * AggregazioneRitardiSecondariTableModel, then fills the combo boxes, installs a row sorter and
 * applies the chosen code type. Filter combos turn the shown name into an ID through name-to-ID
 * maps and pass it to the table model, so the model, not this window, does the filtering. The
 * search fields select and scroll to a matching row, and the ordering combo swaps the comparators
 * on the train-number columns. The chosen code type is read from the parent frame's saved
 * parameters when the layout is set up, and written back the first time one is applied.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Comparator;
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
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Closing the window goes through close, because the default close action is disabled in
 * initComponents and the closing event is routed there.
 */
public class RisultatiAggregatiRitardiSecondari extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Source of the trains and of their secondary-delay records; it is also handed to the table
     * model, which reads its own values from it.
     */
    private RitardiSecondariEngine rse;
    /**
     * Parent window, used here only to read and store the saved code-type parameter.
     */
    private RitardiSecondari rsFrame;
    private ResourceBundle testi;
    
    /**
     * The value passed to the constructor is the one used to build the table model; impostaLayout
     * and selezionaTipoCodice then replace it with the type chosen in the combo box.
     */
    private IDatiTipoCodice tipoCodice;
    private InterfacciaOrario io;
    private TrenoBase tb;
    
    /**
     * Maps each label of the ordering combo to a code; in trainOrderingJCBActionPerformed only the
     * code "N" selects the train-number comparator.
     */
    private Map<String, String> ordinamentiTreni;    
    /**
     * Station data keyed by ID, taken from the network; used to rebuild the station filter
     * whenever the code type changes.
     */
    private Map<Integer, DatiLocalita> mapLocalita;
    private Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Corridor ID to the set of arc IDs in that corridor, computed once by RailGraph and handed to
     * the table model for corridor filtering.
     */
    private Map<Integer, Set<Integer>> mapCorridoioArchi;        
    
    /**
     * Description of the code type last applied, or null until selezionaTipoCodice first gets past
     * its guard; null marks the first display, and a match with the current selection skips the
     * reload.
     */
    private String ultimoTipoCodiceVisualizzato = null;
    /**
     * Stays false until impostaLayout has filled idTipoCodiceJCB. While it is false,
     * selezionaTipoCodice does nothing, so calls made while the combo is still being filled are
     * ignored.
     */
    private boolean jcbIdTipoCodiceDefinita;        
    
    /**
     * Stays null until definisciTableModel reaches the end; if reading the trains fails there, it
     * keeps its previous value.
     */
    private AggregazioneRitardiSecondariTableModel rsTableModel;
    
    /**
     * Display name to ID maps for the filter combos. Each is replaced with the map returned when
     * its combo is filled again.
     */
    private Map<String, Integer> mapNomiCollezioni;
    private Map<String, Integer> mapNomiLocalita;
    private Map<String, Integer> mapNomiCategorie;
    
    /**
     * The calls below must run in this order. The widgets must exist before anything touches them,
     * the corridor arc sets must exist before the table model is built, and the model must exist
     * before impostaLayout installs the row sorter. selezionaTipoCodice runs last, once the
     * code-type combo is filled.
     */
    public RisultatiAggregatiRitardiSecondari(RitardiSecondari rsFrame, TrenoBase tb, 
            InterfacciaOrario io, IDatiTipoCodice tipoCodice, RitardiSecondariEngine rse) {
        
        super();        
                        
        this.rsFrame = rsFrame;
        this.tb = tb;
        this.io = io;
        this.rse = rse;
        this.tipoCodice = tipoCodice;
        this.jcbIdTipoCodiceDefinita = false;
        
        // Station and corridor maps come from the network held by io; the two name maps start
        // empty and are replaced in impostaLayout.
        mapLocalita = io.getRete().getLocalita();
        mapNomiLocalita = new HashMap<>();
        mapNomiCollezioni = new HashMap<>();        
        
        // Every label, placeholder and the "none" filter entry are looked up in this bundle for
        // the application's language.
        testi = ResourceBundle.getBundle("com.cymelia.ritardisecondari.testi", TrenoMain.lingua );

        mapCorridoi = io.getRete().getCorridoi();
        
        initComponents();
        
        // RailGraph is built from the timetable interface and the editor base only to derive the
        // corridor arc sets, which must be ready before definisciTableModel passes them to the
        // model.
        RailGraph rg = new RailGraph(io, tb);                
        mapCorridoioArchi = rg.corridorArcSets();
        
        definisciTableModel();
        
        impostaLayout();
        // Replaces the English texts set in initComponents with localized ones from the bundle.
        impostaEtichette();
        
        selezionaTipoCodice();        
        
    }        
        
    /**
     * Fills every combo box and records its name-to-ID map, then installs the default sorter with
     * natural train-number ordering.
     */
    private void impostaLayout() {
        searchTrainNumberPH.setPlaceholder(testi.getString("RitardiSecondari.cerca"));
        searchTrainIDPH.setPlaceholder(testi.getString("RitardiSecondari.cerca"));
        
        ordinamentiTreni = FunzionalitaFinestreRitardiSecondari.
                definisciJCBTrainOrdering(trainOrderingJCB);
        
        // Defaults to an empty string if the parent has no saved value or the value cannot be
        // cast; the combo setup then gets "" as the saved choice.
        String tipoSalvato = "";
        
        try {
            tipoSalvato = (String) rsFrame.getParametroSalvato("RisultatiRitardiSecondari.tipoCodice");
        } catch (Exception ecc) { }
        
        // Fills the code-type combo, preselecting the saved description when it matches, and
        // returns the type to use. The guard flag is raised only after this call.
        tipoCodice = FunzionalitaFinestreRitardiSecondari.definisciJCBIDTipoCodice(
                idTipoCodiceJCB, io, tipoSalvato);
        
        this.jcbIdTipoCodiceDefinita = true;
        
        // The category and station lists depend on the code type, so they are built after
        // tipoCodice is known; selezionaTipoCodice rebuilds them whenever the type changes.
        mapNomiCategorie = FunzionalitaFinestreRitardiSecondari.
                definisciJCBFilterCategory(filterCategoryJCB, io, tipoCodice);        
        
        FunzionalitaFinestreRitardiSecondari.definisciJCBFilterCorridor(filterCorridorJCB, mapCorridoi);
        
        mapNomiCollezioni = FunzionalitaFinestreRitardiSecondari.
                definisciJCBFilterCollection(filterCollectionJCB, io);
        
        mapNomiLocalita = FunzionalitaFinestreRitardiSecondari.definisciJCBFilterStation(
                filterStationJCB, mapLocalita, tipoCodice);
        
        // Passing true starts with TrainNumberComparator on the train-number columns.
        impostaOrdinamento(true);
    }    
    
    
    /**
     * Builds the table model from every train the engine has a circulation for. One row key is
     * kept per distinct combination of train, other train in a RitardoSecondario, and delayed
     * passage, so delays in different intervals of the same passage by the same other train share
     * one row. If the train set cannot be read, the method returns and leaves the table and
     * rsTableModel as they were.
     */
    protected final void definisciTableModel() {
        
        // LinkedList keeps the keys in the order they are first met; that order becomes the
        // model's row order.
        List<ChiaveTernaRitardoSecondario> trs = new LinkedList<>();
        
        Set<TrenoRiferimento> treni;

        try {
            treni = rse.getCircolatoTreni().getTreni();
        } catch (Exception ex) {
            return;
        }

        // creo righe con ID del treno ritardato, ID del treno in ritardo, e intervallo con ritardo
        
        // ATTENZIONE: potrebbero esserci più righe con ID ritardato uguale a quello in ritardo
        // (un treno in ritardo potrebbe ritardare un altro treno più di una volta, in qualsiasi
        // località)
        for (TrenoRiferimento treno : treni) {
                    
            DatiRitardiSecondariTreno ritardi;
            
            // Reads the per-train delay record from the engine's gr field; trains with no record
            // are skipped.
            ritardi = rse.gr.getRitardiTreno(treno);

            if (ritardi == null) {
                continue;
            }

            // IDs of the passages of this train that carry secondary delays; an empty set adds no
            // rows.
            Set<Integer> sitr2 = ritardi.getPassaggiRitardati();

            if (sitr2.isEmpty()) {
                continue;
            }

            // passaggi del treno con ritardi secondari
            for (Integer idPassaggio : sitr2) {
                if (idPassaggio == null) {
                    continue;
                }

                // For one passage, maps interval IDs to the secondary delays recorded in that
                // interval. The interval ID is not part of the row key.
                Map<Integer, Set<RitardoSecondario>> ritardiPassaggio = ritardi.getRitardiSecondari(idPassaggio);

                for (Integer idInt : ritardiPassaggio.keySet()) {                 

                    for (RitardoSecondario rp : ritardiPassaggio.get(idInt)) {                                            

                        // Example: train T at passage 7 delayed by train S in intervals 1 and 2
                        // gives the same key (T, S, 7) twice, and only the first is stored.
                        ChiaveTernaRitardoSecondario chiaveTernaRitardoSecondario = 
                                new ChiaveTernaRitardoSecondario(
                                        treno, rp.idTrenoSecondario, idPassaggio);
                        
                        // Duplicates are found with List.contains, so the test relies on
                        // ChiaveTernaRitardoSecondario.equals and scans the whole list for each
                        // candidate.
                        if (!trs.contains(chiaveTernaRitardoSecondario)) {
                            trs.add(chiaveTernaRitardoSecondario);                            
                        }
                    }
                }            
            }
        }  
        
        // The model gets the code-type ID that is current at build time; selezionaTipoCodice later
        // updates it through setIdTipoCodice.
        rsTableModel = new AggregazioneRitardiSecondariTableModel(rse, 
                trs, mapCorridoioArchi, tipoCodice.getID());  
        
        // Replaces the placeholder model set in initComponents; updateUI then repaints the table
        // with the new rows.
        risultatiJT.setModel(rsTableModel);
        
        risultatiJT.updateUI();
        
    }              
    
    
    /**
     * Creates and lays out the widgets with English default texts, which impostaEtichette later
     * replaces. Listeners are attached here, but the data-dependent setup waits for the
     * constructor to call the other methods.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        risultatiJT = new JTable();
        filterCollectionJCB = new JComboBox<>();
        searchTrainNumberPH = new SearchField();
        trainOrderingJL = new JLabel();
        searchTrainIDPH = new SearchField();
        trainOrderingJCB = new JComboBox<>();
        filterStationJL = new JLabel();
        filterStationJCB = new JComboBox<>();
        idTipoCodiceJCB = new JComboBox<>();
        filterCategoryJL = new JLabel();
        idTipoCodiceJL = new JLabel();
        filterCategoryJCB = new JComboBox<>();
        filterCorridorJL = new JLabel();
        searchTrainNumberJL = new JLabel();
        filterCorridorJCB = new JComboBox<>();
        searchTrainIDJL = new JLabel();
        filterCollectionJL = new JLabel();
        jButtonExport = new JButton();

        // With DO_NOTHING_ON_CLOSE the frame stays open on its own; windowClosing calls close,
        // which disposes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Placeholder model with headers only. It is shown until definisciTableModel installs the
        // real model, or stays if reading the trains fails.
        risultatiJT.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Station", "Delayed train #", "Delayed train number", "Delaying train #", "Delaying train number", "Occurrences", "Sec. delay tot", "Sec. delay avg", "Sec. delay std dev", "Sec. delay max"
            }
        ));
        risultatiJT.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Multiple selection lets users pick several rows; searchTreno still replaces the
        // selection with a single row.
        risultatiJT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(risultatiJT);

        filterCollectionJCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterCollectionJCBActionPerformed(evt);
            }
        });

        searchTrainNumberPH.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                searchTrainNumberPHKeyReleased(evt);
            }
        });

        trainOrderingJL.setHorizontalAlignment(JLabel.TRAILING);
        trainOrderingJL.setText("train ordering");

        // The remaining listeners are separate classes that receive this frame; the handler
        // methods they may call are package-private rather than private.
        searchTrainIDPH.addKeyListener(new RisultatiAggregatiRitardiSecondariClosure4(this));

        trainOrderingJCB.setMinimumSize(new Dimension(110, 20));
        trainOrderingJCB.addActionListener(new RisultatiAggregatiRitardiSecondariClosure5(this));

        filterStationJL.setHorizontalAlignment(JLabel.TRAILING);
        filterStationJL.setText("filter by station");

        filterStationJCB.addActionListener(new RisultatiAggregatiRitardiSecondariClosure6(this));

        idTipoCodiceJCB.addActionListener(new RisultatiAggregatiRitardiSecondariClosure7(this));

        filterCategoryJL.setHorizontalAlignment(JLabel.TRAILING);
        filterCategoryJL.setText("filter by category");

        idTipoCodiceJL.setHorizontalAlignment(JLabel.TRAILING);
        idTipoCodiceJL.setText("Type name");

        filterCategoryJCB.addActionListener(new RisultatiAggregatiRitardiSecondariClosure8(this));

        filterCorridorJL.setHorizontalAlignment(JLabel.TRAILING);
        filterCorridorJL.setText("filter by corridor");

        searchTrainNumberJL.setHorizontalAlignment(JLabel.TRAILING);
        searchTrainNumberJL.setText("search train number");

        filterCorridorJCB.addActionListener(new RisultatiAggregatiRitardiSecondariClosure9(this));

        searchTrainIDJL.setHorizontalAlignment(JLabel.TRAILING);
        searchTrainIDJL.setText("search #");

        filterCollectionJL.setHorizontalAlignment(JLabel.TRAILING);
        filterCollectionJL.setText("filter by collection");

        jButtonExport.setText("export");
        jButtonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });

        // Table on top, stretching both ways; below it, two rows of label and combo pairs plus the
        // search fields, each 110 pixels wide; the export button sits at the bottom left.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(filterStationJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(filterStationJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(filterCorridorJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(filterCorridorJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(filterCollectionJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(filterCollectionJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                            .addComponent(searchTrainNumberPH, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(searchTrainIDJL, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idTipoCodiceJL, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(idTipoCodiceJCB, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addComponent(searchTrainIDPH, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonExport)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Only the scroll pane grows vertically (preferred 395); the filter rows and the button
        // keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(filterCorridorJL)
                            .addComponent(filterCollectionJL)
                            .addComponent(filterCollectionJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(trainOrderingJL)
                            .addComponent(trainOrderingJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(filterCorridorJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(filterStationJL)
                            .addComponent(filterStationJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(filterCategoryJL)
                            .addComponent(filterCategoryJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(searchTrainNumberJL)
                            .addComponent(searchTrainNumberPH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(searchTrainIDJL)
                            .addComponent(searchTrainIDPH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(idTipoCodiceJCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idTipoCodiceJL, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonExport)
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes of the layout before any data is loaded.
        pack();
    }

    /**
     * Picking the bundle's "none" entry turns the collection filter off; any other name is looked
     * up in mapNomiCollezioni and applied. A null selection throws inside the outer try, and the
     * filter stays as it was.
     */
    final void filterCollectionJCBActionPerformed(ActionEvent evt) {

        try {
            Integer idCollezione = null;
            String nome = (String) filterCollectionJCB.getSelectedItem();

            boolean applicaFiltro = true;

            // se "Nessuno" è selezionato, disattiva filtro
            if (nome.equals(testi.getString("RitardiSecondari.nessuno"))) {
                applicaFiltro = false;
            } else {
                try {
                    // A name missing from the map gives null here while applicaFiltro stays true;
                    // the model receives it as is.
                    idCollezione = mapNomiCollezioni.get((String) filterCollectionJCB.getSelectedItem());
                } catch (Exception ecc) { }
            }

            rsTableModel.selezionaCollezione(idCollezione, applicaFiltro, io);

        } catch (Exception ecc) { }
    }

    /**
     * The number field searches by train number (true); the ID field below searches with false.
     */
    final void searchTrainNumberPHKeyReleased(KeyEvent evt) {
        searchTreno(searchTrainNumberPH, true);        
    }

    final void searchTrainIDPHKeyReleased(KeyEvent evt) {
        searchTreno(searchTrainIDPH, false);
    }
            
    /**
     * The chosen label is mapped to its code, and only "N" gives natural train-number ordering. A
     * label missing from ordinamentiTreni throws on equals and the current sorter is kept.
     */
    final void trainOrderingJCBActionPerformed(ActionEvent evt) {
        try {
            impostaOrdinamento(ordinamentiTreni.get((String) trainOrderingJCB.getSelectedItem())
                    .equals("N"));
        } catch (Exception ecc) { }
    }

    /**
     * A station name not in mapNomiLocalita passes null to the model; any exception leaves the
     * station filter unchanged.
     */
    final void filterStationJCBActionPerformed(ActionEvent evt) {
        
        try {
            Integer idLocalita = mapNomiLocalita.get((String) filterStationJCB.getSelectedItem());
            
            rsTableModel.selezionaStazione(idLocalita);
        } catch (Exception ex) {}
    }

    final void idTipoCodiceJCBActionPerformed(ActionEvent evt) {
        selezionaTipoCodice();
    }
            
    /**
     * Only the lookup is guarded; an unknown or null name passes null. A failure inside
     * selezionaCategoria is not caught here, unlike the other filters.
     */
    final void filterCategoryJCBActionPerformed(ActionEvent evt) {        
        Integer idCategoria = null;
        
        try {
            idCategoria = mapNomiCategorie.get((String) filterCategoryJCB.getSelectedItem());
        } catch (Exception ecc) { }
                
        rsTableModel.selezionaCategoria(idCategoria);
    }

    /**
     * Corridor names are resolved through the shared helper against mapCorridoi rather than a name
     * map kept by this window.
     */
    final void filterCorridorJCBActionPerformed(ActionEvent evt) {
        
        rsTableModel.selezionaCorridoio(FunzionalitaFinestreRitardiSecondari.
                getIDCorridoioDaNome(mapCorridoi, (String) filterCorridorJCB.getSelectedItem()));
    }
    
    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Offers CSV, XLS and XLSX, and passes the table model itself to the writer along with this
     * frame as parent.
     */
    final void jButtonExportActionPerformed(ActionEvent evt) {
        TableWriter tw = new TableWriter();
                
        tw.supportCSV();
        tw.supportXLS();
        tw.supportXLSX();

        tw.launchWriter(this, null, rsTableModel, "aggr sec del");
    }
            
    /**
     * Selects and scrolls to the row matching the field text, trimmed. The model returns a model
     * index, which is converted to a view index because the sorter may reorder rows. Blank text
     * selects view row 0.
     */
    private void searchTreno(PlaceholderTextField campo, boolean isNumero) {

        int indiceVista = 0;
    
        if (!campo.getText().trim().isEmpty()) {
            String numero = campo.getText().trim();
                      
            int indiceMod = rsTableModel.getRigaCorrispondente(numero, isNumero);
            
            indiceVista = risultatiJT.convertRowIndexToView(indiceMod);                                        
        }
        
        risultatiJT.getSelectionModel().setSelectionInterval(indiceVista, indiceVista);
        // The cell rectangle of column 0 in the selected view row is scrolled into view.
        risultatiJT.scrollRectToVisible(new Rectangle(risultatiJT.getCellRect(indiceVista, 0, true)));

    }
        
    /**
     * Applies the code type chosen in the combo. The guard flag blocks it until the combo is
     * filled, and an unchanged description returns at once. The first successful call also stores
     * the choice in the parent's saved parameters. Station and category filter lists are rebuilt
     * each time, since their names depend on the code type.
     */
    private void selezionaTipoCodice() {
        
        if (this.jcbIdTipoCodiceDefinita) {
    
            String s = (String) idTipoCodiceJCB.getSelectedItem();   
            
            // questo check permette di ottenere che questo metodo venga invocato 
            // sia all'inizio che quando viene selezionata un'opzione, ma di non 
            // ricaricare la lista quando viene 'sparata' questa combobox per la prima volta
            if (s.equals(ultimoTipoCodiceVisualizzato)) {
                return;
            }

            // The type is looked up by the description shown in the combo, so descriptions must
            // match entries in the code-type registry.
            tipoCodice = io.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(s);
                        
            rsTableModel.setIdTipoCodice(tipoCodice.getID());
                                    
            if (ultimoTipoCodiceVisualizzato == null) {                
                // The parameter is written only on the first display; later changes reach the
                // model but are not saved here.
                rsFrame.salvaParametro("RisultatiRitardiSecondari.tipoCodice", s);  
                
                risultatiJT.updateUI();
                                
                ultimoTipoCodiceVisualizzato = s;
                
            } else {
                // se il tipo di codice non è stato effettivamente cambiato
                // non è necessario aggiornare la vista
                if (!ultimoTipoCodiceVisualizzato.equals(s)) {
                    risultatiJT.updateUI();
                    
                    ultimoTipoCodiceVisualizzato = s;
                }            
            }
                        
            mapNomiLocalita = FunzionalitaFinestreRitardiSecondari.
                    definisciJCBFilterStation(filterStationJCB, mapLocalita, tipoCodice);
            
            mapNomiCategorie = FunzionalitaFinestreRitardiSecondari.
                    definisciJCBFilterCategory(filterCategoryJCB, io, tipoCodice);                                    
            
        }
    }
                
    /**
     * Installs a new sorter each time, so any sort the user set by clicking a header is dropped
     * when the ordering changes. naturale chooses TrainNumberComparator for the train-number
     * columns; otherwise they compare as case-insensitive strings.
     */
    private void impostaOrdinamento(boolean naturale) {
        
        TableRowSorter<AggregazioneRitardiSecondariTableModel> tableRowSorter = 
                new TableRowSorter<>(rsTableModel);
                
        // Column indices follow the placeholder header order: 5 to 9 are the count and delay
        // statistics. Natural ordering compares their values directly, where a text comparison
        // would put 10 before 9.
        tableRowSorter.setComparator(5, Comparator.naturalOrder());
        tableRowSorter.setComparator(6, Comparator.naturalOrder());
        tableRowSorter.setComparator(7, Comparator.naturalOrder());
        tableRowSorter.setComparator(8, Comparator.naturalOrder());
        tableRowSorter.setComparator(9, Comparator.naturalOrder());
                
        if (naturale) {
            // Columns 2 and 4 are the two train-number columns in that same header order.
            tableRowSorter.setComparator(2, new TrainNumberComparator<>());
            tableRowSorter.setComparator(4, new TrainNumberComparator<>());        
        } else {
            tableRowSorter.setComparator(2, String.CASE_INSENSITIVE_ORDER);
            tableRowSorter.setComparator(4, String.CASE_INSENSITIVE_ORDER);           
        }
                 
        risultatiJT.setRowSorter(tableRowSorter);          
        
        risultatiJT.updateUI();
        
    }
        
    /**
     * Overwrites the English defaults from initComponents; it must run after initComponents, since
     * it sets texts on widgets created there.
     */
    private void impostaEtichette() {
        
        this.setTitle(testi.getString("RitardiSecondari.risultatiAggregatiTitolo"));
        
        idTipoCodiceJL.setText(testi.getString("RitardiSecondari.tipoCodice"));
        filterCorridorJL.setText(testi.getString("RitardiSecondari.filtraCorridoio"));
        filterCollectionJL.setText(testi.getString("RitardiSecondari.filtraCollezione"));
        trainOrderingJL.setText(testi.getString("RitardiSecondari.ordineTreni"));
        filterStationJL.setText(testi.getString("RitardiSecondari.filtraStazione"));
        filterCategoryJL.setText(testi.getString("RitardiSecondari.filtraCategoria"));
        searchTrainNumberJL.setText(testi.getString("RitardiSecondari.cercaNumeroTreno"));
        searchTrainIDJL.setText(testi.getString("RitardiSecondari.cercaIDLocalita"));
        
        jButtonExport.setText(testi.getString("RitardiSecondari.esporta"));        
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox<String> filterCategoryJCB;
    private JLabel filterCategoryJL;
    private JComboBox<String> filterCollectionJCB;
    private JLabel filterCollectionJL;
    private JComboBox<String> filterCorridorJCB;
    private JLabel filterCorridorJL;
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

    @Override
    public void dataRefreshed(FiltroTreni fvg) { 
        
    }

    // metodi richiesti da  BaseFrame e da DocumentHandle
    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Also reached from windowClosing; dispose releases the frame's native resources.
     */
    @Override
    public void close() {
        this.dispose();
    }
    
}
