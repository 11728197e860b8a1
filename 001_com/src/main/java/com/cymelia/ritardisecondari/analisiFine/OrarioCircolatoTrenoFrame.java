/*
 * Shows one train's run on one service day as a table of its route passages, with recorded times
 * and delays, and opens a breakdown of secondary delays when a row is double-clicked. Each
 * constructor stores the train, day and code type, then calls initialize, which builds the table
 * model, cell renderer, sorter and title. The database constructor first loads the raw records for
 * this single train and sets the timetable interface, and initialize reuses that interface instead
 * of fetching another. Column widths and window placement are kept in the shared default data
 * under the frame's key: they are read when the frame opens and written back when it closes.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class OrarioCircolatoTrenoFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    
    /**
     * Stays null until a constructor or initialize fills it; the database constructor sets it
     * early so that the query and the table model use the same instance.
     */
    private InterfacciaOrario interfacciaOrario=null;
    
    private OrarioTrenoCircolatoTableModel tableModel;
    
    /**
     * Owner window, which gives access to the connection, the scenario and the stored default
     * data.
     */
    private final MainWindowController fp;
    
    private final TrenoRiferimento idTreno;
    
    private final int giornata;

    private final IDatiTipoCodice tipoCodiceTreno;
    
    /**
     * Costruttore con i dati del circolato già disponibili
     */
    public OrarioCircolatoTrenoFrame(MainWindowController fp, IDatiTipoCodice tipoCodiceTreno, TrenoRiferimento idTreno, int giornata, List<CircolatoFineRecordGrezzo> dati) {
        this.fp=fp;
        this.idTreno=idTreno;
        this.giornata=giornata;
        this.tipoCodiceTreno=tipoCodiceTreno;
        initialize(fp, tipoCodiceTreno, idTreno, giornata, dati);
    }
    
    /**
     * Costruttore che legge i dati del circolato del treno dal database
     */
    public OrarioCircolatoTrenoFrame(MainWindowController fp, IDatiTipoCodice tipoCodiceTreno, TrenoRiferimento idTreno, int giornata) {
        this.fp=fp;
        this.idTreno=idTreno;
        this.giornata=giornata;
        this.tipoCodiceTreno=tipoCodiceTreno;
        
        // This connector serves only the one query below.
        DBConnector connector = new DBConnector(fp.trenoMain.connection, fp.scenario.idScenario);
        interfacciaOrario=TimetableFactory.getInstance(fp, this);

        List<TrenoRiferimento> idTreni = new ArrayList<TrenoRiferimento>();
        idTreni.add(idTreno);
        // The query takes a list, so the single train is wrapped in one. If the returned map has
        // no entry for this train, the model gets null and the table shows no rows.
        Map<TrenoRiferimento, List<CircolatoFineRecordGrezzo>> map = connector.getCircolatoFineGrezzo(interfacciaOrario, idTreni, giornata);

        initialize(fp, tipoCodiceTreno, idTreno, giornata, map.get(idTreno));
    }
    
    private JScrollPane jScrollPane1;
    private JTable jTableOrarioTrenoCircolato;

    private void initialize(MainWindowController fp, IDatiTipoCodice tipoCodiceTreno, TrenoRiferimento idTreno, int giornata, List<CircolatoFineRecordGrezzo> dati) {
        ResourceBundle testi=null;
        try {
            testi=ResourceBundle.getBundle("com.cymelia.ritardisecondari.analisiFine.testi",TrenoMain.lingua);
            // The bundle must carry the same program version string as TrenoMain. On a mismatch,
            // or when the bundle is missing, the whole application exits.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        
        // Only the first constructor reaches this with a null interface.
        if (interfacciaOrario==null) {
        
            interfacciaOrario=TimetableFactory.getInstance(fp, this);
        
        }
    
        // The model must exist before initComponents, which installs it on the table.
        tableModel=new OrarioTrenoCircolatoTableModel(interfacciaOrario, testi, tipoCodiceTreno, idTreno, giornata, dati);
        initComponents();

        OrarioCircolatoTrenoCellRenderer cellRenderer=new OrarioCircolatoTrenoCellRenderer(tableModel);
        jTableOrarioTrenoCircolato.setDefaultRenderer(Object.class, cellRenderer);

        @SuppressWarnings("unchecked")
        Map<Integer, Integer> larghezze=(Map<Integer, Integer>)fp.getDefaultData("OrarioCircolatoTrenoFrame").get("larghezzaColonne");
        if (larghezze!=null) {
            for (Map.Entry<Integer, Integer> periodo : larghezze.entrySet()) {
                jTableOrarioTrenoCircolato.getColumnModel().getColumn(periodo.getKey()).setPreferredWidth(periodo.getValue());
            }
        }

        // The sorter is set after the model. Click handling converts the view row to a model
        // row, since after a re-sort the two can differ.
        TableRowSorter<OrarioTrenoCircolatoTableModel> sorter=new TableRowSorter<OrarioTrenoCircolatoTableModel>(tableModel);
        jTableOrarioTrenoCircolato.setRowSorter(sorter);

        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        // The title combines the train number with the service day's calendar date in dd/MM/yyyy
        // form.
        setTitle(MessageFormat.format(testi.getString("OrarioCircolatoTrenoFrame.titolo"), interfacciaOrario.getDatiTreni().getNumeroTreno(idTreno), sdf.format(fp.scenario.dataDaGiornata(giornata))));
        
        // This runs after pack inside initComponents, so any stored placement is applied on top of
        // the packed size.
        WindowPlacement.restoreWindow(this, fp.getDefaultData("OrarioCircolatoTrenoFrame"));

    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTableOrarioTrenoCircolato = new JTable();

        // Closing is handled by hand so that formWindowClosing can store placement and widths
        // before it disposes the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTableOrarioTrenoCircolato.setModel(tableModel);
        jTableOrarioTrenoCircolato.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableOrarioTrenoCircolatoMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableOrarioTrenoCircolato);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Saves the window placement, then records each column's current width under its position in
     * the column model, ready for the next opening.
     */
    final void formWindowClosing(WindowEvent evt) {
        WindowPlacement.saveWindowState(this, fp.getDefaultData("OrarioCircolatoTrenoFrame"));
        Map<Integer, Integer> larghezze=new HashMap<Integer, Integer>();
        TableColumn tc;
        for (int i=0; i<tableModel.getColumnCount(); i++) {
            tc=jTableOrarioTrenoCircolato.getColumnModel().getColumn(i);
            larghezze.put(i, tc.getWidth());
        }
        fp.getDefaultData("OrarioCircolatoTrenoFrame").put("larghezzaColonne", larghezze);
        
        TimetableFactory.isEditable(this);
        dispose();
    }

    final void jTableOrarioTrenoCircolatoMouseClicked(MouseEvent evt) {
        // Single clicks are ignored; rowAtPoint gives -1 when the click falls below the last row.
        if (evt.getClickCount()>1) {
            int row=jTableOrarioTrenoCircolato.rowAtPoint(evt.getPoint());
            if (row==-1) return;
            row=jTableOrarioTrenoCircolato.convertRowIndexToModel(row);
            
            // Model row r is passage r+1. Rows outside the range of recorded passages give null.
            CircolatoFineRecordGrezzo cf=tableModel.getDatiARiga(row);
            // A passage with no secondary delay at either arrival or departure opens nothing.
            if (cf==null || cf.getTotaleRitardoSecondarioArrivo()+cf.getTotaleRitardoSecondarioPartenza()==0) return;
            
            List<RitardoSecondario> ritardiSecondari=new ArrayList<RitardoSecondario>();
            ritardiSecondari.addAll(cf.getRitardiSecondariArrivo());
            ritardiSecondari.addAll(cf.getRitardiSecondariPartenza());
            // Arrival and departure secondary delays are merged into one list and sorted in their
            // natural order.
            Collections.sort(ritardiSecondari);
            
            // row+1 passes the passage number, using the same mapping as the table model.
            AnalisiRitardiSecondariPassaggioTrenoFrame aftf=new AnalisiRitardiSecondariPassaggioTrenoFrame(fp, idTreno, giornata, row+1, tipoCodiceTreno, ritardiSecondari);
            aftf.setVisible(true);
        }
    }

    /**
     * These interface callbacks are empty, so the frame ignores data refreshes, save-button
     * updates and print, save or close requests.
     */
    public void dataRefreshed(FiltroTreni filtroTreni) {
    }

    public void aggiornaBottoneSalva() {
    }

    public void print() {
    }

    public void save() {
    }

    public void close() {
    }
    
}
