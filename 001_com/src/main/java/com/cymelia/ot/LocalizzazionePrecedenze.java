/*
 * Lets the user list trains, pick a code type, search for train pairs at locations and edit the
 * estimated placement track shown for each pair. The main constructor loads texts and settings,
 * creates the table model before building the components, and fills the code-type list. Cerc
 * starts a background worker that is given the model, and the save button writes the model's
 * pending track changes. Window position and the chosen code type are read from a settings map
 * kept under LocalizzazioneConflitti.
 */
package com.cymelia.ot;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultRowSorter;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class LocalizzazionePrecedenze extends BaseFrame implements AscoltatoreDati {
    private ResourceBundle testi;
    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Code-type name to id, filled from the timetable in the constructor; used to fill the combo
     * and to turn the selection back into an id.
     */
    private Map<String,Integer> mapNomiTipoCodice;
    private int idTipoCodice;
    /**
     * Replaced by a new log window on each search.
     */
    private ParserLogFrame2 log;
    private LocalizzazionePrecedenzeTM localizzazionePrecedenzeTM;
    private JButton jButtonGo;
    private JButton jButtonSalva;
    private JComboBox jComboBoxTipiCodice;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JTable jTableConflitti;
    private JTextArea jTextAreaTreni;  
    
    /** Creates new form LocalizzazionePrecedenze */
    public LocalizzazionePrecedenze() {
        // Builds only the components and icon; no timetable, settings or model are set up here.
        initComponents();
        this.setIconImage(TrenoMain.trenoNaming.getIcona());
    }
    
    public LocalizzazionePrecedenze(MainWindowController mainWindowController) {
        try {
            // The frame needs the com.cymelia.ot.testi bundle for the current language; a missing
            // bundle, or one whose VersioneProgramma differs from the running version, ends the
            // program with System.exit.
            this.testi=ResourceBundle.getBundle("com.cymelia.ot.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)){
                System.exit(0);
            }
        }
        catch (MissingResourceException mre) {
            System.exit(0);
        }
        // Creates the settings map on first use, so the reads below and the save on closing find
        // it.
        if (TrenoMain.defaultData.impostazioni.get("LocalizzazioneConflitti")==null){
            TrenoMain.defaultData.impostazioni.put("LocalizzazioneConflitti", new HashMap<String, Object>());
        }
        Map<String, Object> mdfLocalizzazioneConflitti=TrenoMain.defaultData.impostazioni.get("LocalizzazioneConflitti");
        this.con=new DBConnector(mainWindowController.trenoMain.connection,mainWindowController.scenario.idScenario);
        // The timetable interface is obtained with this frame passed in; the model built next
        // reads trains, network and locations through it.
        this.interfacciaOrario=TimetableFactory.getInstance(mainWindowController,this);
        // The model must exist before initComponents, which installs it on the table.
        localizzazionePrecedenzeTM=new LocalizzazionePrecedenzeTM(con,interfacciaOrario);
        initComponents();
        WindowPlacement.restoreWindow(this,mdfLocalizzazioneConflitti);

        // Saved code type id, 0 when none is stored; parsed from its text form.
        int codice=0;
        if (mdfLocalizzazioneConflitti.get("TipoCodice")!=null)
            codice=Integer.parseInt(mdfLocalizzazioneConflitti.get("TipoCodice").toString());
        mapNomiTipoCodice=interfacciaOrario.getTipiCodice().getMapNomi();
        // Every code-type name is added; the one whose id equals the saved value is selected,
        // otherwise the combo keeps its default selection.
        for (Entry<String,Integer> e:mapNomiTipoCodice.entrySet()) {
            jComboBoxTipiCodice.addItem(e.getKey());
            if (e.getValue()==codice)
                jComboBoxTipiCodice.setSelectedItem(e.getKey());
        }
        // Sorting is turned on first so that a row sorter exists; columns 0 and 1 then sort by
        // train number instead of plain text. The cast is guarded in case the sorter is not a
        // DefaultRowSorter.
        jTableConflitti.setAutoCreateRowSorter(true);
        try{
            DefaultRowSorter drs=((DefaultRowSorter)jTableConflitti.getRowSorter());
            drs.setComparator(0, new TrainNumberComparator<>());
            drs.setComparator(1, new TrainNumberComparator<>());            
        }catch(ClassCastException cce){}
        // Attaches clipboard handling to the table; the handler reference is not kept.
        TableClipboardHandler tch=new TableClipboardHandler(jTableConflitti);

    }
    
    /**
     * Builds the form: the train list and controls on the left, a vertical separator, and the
     * results table on the right, which takes the extra width and height.
     */
    private void initComponents() {
        jComboBoxTipiCodice = new JComboBox<>();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaTreni = new JTextArea();
        jSeparator1 = new JSeparator();
        jScrollPane2 = new JScrollPane();
        jTableConflitti = new JTable();
        jButtonGo = new JButton();
        jButtonSalva = new JButton();

        // Closing disposes the frame; the listener added below first saves the window state.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText("jLabel1");

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jTextAreaTreni.setColumns(20);
        jTextAreaTreni.setRows(5);
        jScrollPane1.setViewportView(jTextAreaTreni);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        // Uses the field as it is at this point, so the model must already be assigned.
        jTableConflitti.setModel(localizzazionePrecedenzeTM);
        jScrollPane2.setViewportView(jTableConflitti);

        jButtonGo.setText("Cerc");
        jButtonGo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonGoActionPerformed(evt);
            }
        });

        jButtonSalva.setText("S");
        jButtonSalva.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSalvaActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The left column is fixed at the text area's width of 274, with the label and combo on
        // one row and the two buttons on another; only the table grows horizontally.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 274, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonGo, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSalva, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertically the table and separator span the full height, while on the left the text area
        // stretches between the combo row and the button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel1)
                            .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButtonGo)
                            .addComponent(jButtonSalva))))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Reads the chosen code type, opens a fresh log window and starts a worker thread so the
     * search runs off the event thread; each click makes a new log and a new worker.
     */
    final void jButtonGoActionPerformed(ActionEvent evt) {
        idTipoCodice=mapNomiTipoCodice.get(jComboBoxTipiCodice.getSelectedItem().toString());
        log=new ParserLogFrame2();
        log.setVisible(true);
        // Each line of the text area becomes a comma-separated item, so numbers may be typed one
        // per line.
        String stringaTreni=jTextAreaTreni.getText().replaceAll("\n", ",");
        new LocalizzazionePrecedenzeWorker(stringaTreni,con,interfacciaOrario,log,idTipoCodice,localizzazionePrecedenzeTM).start();
        
    }
    
    /**
     * On an invalid family or composition error the message is shown and the save result is not
     * reported.
     */
    final void jButtonSalvaActionPerformed(ActionEvent evt) {
        try {
            localizzazionePrecedenzeTM.salva();
        } catch (ErroreFamigliaNonValida | ErroreComposizione ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        SaveFeedback.showSaveResult(interfacciaOrario, this);
    }
    
    final void formWindowClosing(WindowEvent evt) {
        // Stores the window position in the same settings map the constructor restored it from.
        WindowPlacement.saveWindowState(this,TrenoMain.defaultData.impostazioni.get("LocalizzazioneConflitti"));
        TimetableFactory.isEditable(this);
        this.dispose();
    }      
    
    
    /**
     * Both AscoltatoreDati callbacks are left empty.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
    }
    
}
