/*
 * Lets the operator look up connections for a list of train numbers. The operator types the
 * numbers, orders the train categories by priority, picks a code type, a cut-off in seconds and a
 * same-category flag, then presses Cerca. The constructor loads the saved code type and window
 * settings, fills the combo and the category list, and installs the table model that the search
 * fills. Cerca turns the category order into an ID-to-rank map and hands it, with the other
 * inputs, the shared connector and a new log frame, to LocalizzazioneConnectionsWorker. The
 * tipoCodice field is shared by the combo handler, the list reload and the search, and closing
 * saves the window state under "Connections".
 */
package com.cymelia.ot;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.editor.TrenoBase;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultRowSorter;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

/**
 * Frame per la funzione 'Connections' di Orario Treni
 *
 * @see LocalizzazioneConnectionsWorker
 */
public class Connections extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Dati sullo scenario
     */
    private TrenoBase trenoBase;
    /**
     * Resource bundle localizzato
     */
    private ResourceBundle testi;
    /**
     * Connessione al database
     */
    private DBConnector con;
    /**
     * Dati sulla lineamento
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Mappa dei dati dei tipi di codice
     */
    private Map<String, Integer> mapDatiTipoCodice;
    /**
     * Lista (ordinata in base alle preferenze dell'operatore) dei dati delle classifiche dei treni
     */
    private LinkedList<IDatiCategoriaTreno> listDatiClassificaTreni;
    /**
     * Tipo di codice selezionato
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Frame con informazioni sul processamento
     */
    private ParserLogFrame2 log;
    /**
     * Modello della tabella
     */
    private LocalizzazioneConnectionsTM localizzazioneConnectionsTM;

    /**
     * Costruttore vuoto: inizializza solo i componenti grafici
     */
    public Connections() {
        // Builds the widgets only; no scenario, connector, table model or saved settings are set
        // up by this constructor.
        initComponents();
        this.setIconImage(TrenoMain.trenoNaming.getIcona());
    }

    /**
     * Costruttore a 1 stadio: imposta i dati e aspetta che l'utente prema il
     * bottone 'Cerca' per cominciare
     *
     * @param window dati dello scenario
     */
    public Connections(TrenoBase window) {
        trenoBase = window;
        // Loads the localized texts and ends the whole program, not just this frame, when the
        // bundle is missing or its VersioneProgramma entry differs from the running version.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.ot.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }

        // Creates the settings map for this frame on first use, so the restore below and the save
        // in close both find a map under "Connections".
        if (TrenoMain.defaultData.impostazioniFinestre.get("Connections") == null) {
            TrenoMain.defaultData.impostazioniFinestre.put("Connections", new HashMap<String, Object>());
        }
        // The connector is bound to this scenario's ID, and the same instance is later given to
        // the table model and to every search worker.
        con = new DBConnector(window.trenoMain.connection, window.scenario.idScenario);
        interfacciaOrario = TimetableFactory.getInstance(window, this);

        initComponents();

        Map<String, Object> mcn = TrenoMain.defaultData.impostazioniFinestre.get("Connections");
        // The saved code type may be stored as any object, so it is read through toString and
        // parsed; a non-numeric value makes parseInt throw out of the constructor.
        Integer idTipoCodice = (mcn.get("TipoCodice") != null) ? Integer.parseInt(mcn.get("TipoCodice").toString()) : null;
        tipoCodice = null;
        if (idTipoCodice != null) {
            for (IDatiTipoCodice tipoCodiceTmp : interfacciaOrario.getTipiCodice().getElenco()) {
                if (tipoCodiceTmp.getID() == idTipoCodice) {
                    tipoCodice = tipoCodiceTmp;
                    break;
                }
            }
        }
        // Falls back to the default code type when nothing was saved or the saved ID matches no
        // current entry.
        if (tipoCodice == null) {
            tipoCodice = interfacciaOrario.getTipiCodice().getTipoCodiceDefault();
        }

        WindowPlacement.restoreWindow(this, mcn);

        // Adding the first item to the empty combo selects it and fires the combo's action
        // listener, which reassigns tipoCodice from the selected description and asks for a list
        // reload that returns at once because listDatiClassificaTreni is still null.
        for (IDatiTipoCodice tipoCodiceTmp : interfacciaOrario.getTipiCodice().getElenco()) {
            jComboBoxTipiCodice.addItem(tipoCodiceTmp.getDescrizione());
            if (tipoCodiceTmp.equals(tipoCodice)) {
                jComboBoxTipiCodice.setSelectedItem(tipoCodiceTmp.getDescrizione());
            }
        }

        // A separate copy of the categories, so the Su and Giu buttons reorder only this list; its
        // order becomes the ranking sent to the search.
        listDatiClassificaTreni = new LinkedList<>(interfacciaOrario.getDatiBase().getCategorieTreno().getElenco());

        // Fills the visible list with each category's description as rendered for the chosen code
        // type.
        ricaricaDatiClassificaTreni();

        localizzazioneConnectionsTM = new LocalizzazioneConnectionsTM(con, interfacciaOrario);

        jTableConnections.setModel(localizzazioneConnectionsTM);
        // setAutoCreateRowSorter installs a TableRowSorter, which is a DefaultRowSorter, so
        // columns 0, 1 and 3 sort with TrainNumberComparator instead of plain text order; if the
        // sorter has another type the cast fails and default sorting stays.
        jTableConnections.setAutoCreateRowSorter(true);
        try {
            DefaultRowSorter trs = (DefaultRowSorter) jTableConnections.getRowSorter();
            trs.setComparator(0, new TrainNumberComparator());
            trs.setComparator(1, new TrainNumberComparator());
            trs.setComparator(3, new TrainNumberComparator());
        } catch (ClassCastException e) {
            // ignorare
        }

        new TableClipboardHandler(jTableConnections);
    }

    /**
     * Genera gli elementi grafici
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jListClassifiche = new JList();
        jButtonSu = new JButton();
        jButtonGiu = new JButton();
        jButtonGo = new JButton();
        jButton4 = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox();
        jScrollPane3 = new JScrollPane();
        jTextAreaTreni = new JTextArea();
        jScrollPane2 = new JScrollPane();
        jTableConnections = new JTable();
        jLabel1 = new JLabel();
        jTextTaglioCode = new JTextField();
        jCheckBoxStessaCategoria = new JCheckBox();

        // The close button does nothing by itself; the listener below routes it to close(), which
        // saves the window state before disposing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jListClassifiche.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jListClassifiche);

        jButtonSu.setText("Su");
        jButtonSu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSuActionPerformed(evt);
            }
        });

        jButtonGiu.setText("Giu");
        jButtonGiu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonGiuActionPerformed(evt);
            }
        });

        jButtonGo.setText("Cerca");
        jButtonGo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonGoActionPerformed(evt);
            }
        });

        jButton4.setText("Salva");

        jLabelTipoCodice.setText("T.C.");

        jComboBoxTipiCodice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTipiCodiceActionPerformed(evt);
            }
        });

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());

        jTextAreaTreni.setColumns(20);
        jTextAreaTreni.setRows(5);
        jScrollPane3.setViewportView(jTextAreaTreni);

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        // Placeholder model shown until the data constructor replaces it with the connections
        // table model.
        jTableConnections.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane2.setViewportView(jTableConnections);

        jLabel1.setText("taglio (secondi)");

        // Default cut-off of 1800 seconds, that is 30 minutes; emptying the field makes the search
        // use Integer.MAX_VALUE instead.
        jTextTaglioCode.setText("1800");

        jCheckBoxStessaCategoria.setText("Stessa categoria");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(jCheckBoxStessaCategoria, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, 0, 0, Short.MAX_VALUE)
                .addComponent(jComboBoxTipiCodice, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(jButtonGiu, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonSu, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                .addComponent(jButton4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonGo, javax.swing.GroupLayout.PREFERRED_SIZE, 132, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addComponent(jLabelTipoCodice)
                .addComponent(jLabel1)
                .addComponent(jTextTaglioCode))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonSu)
                .addComponent(jButtonGo))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonGiu)
                .addComponent(jButton4))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTipoCodice)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextTaglioCode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxStessaCategoria)))
                .addContainerGap())
        );

        pack();
    }

    final void jComboBoxTipiCodiceActionPerformed(ActionEvent evt) {
        // Resolves the code type from the selected description, then relabels the category list
        // without changing its order.
        tipoCodice = interfacciaOrario.getTipiCodice().cercaPerDescrizione(jComboBoxTipiCodice.getSelectedItem().toString());
        ricaricaDatiClassificaTreni();
    }

    final void jButtonSuActionPerformed(ActionEvent evt) {
        int pos = jListClassifiche.getSelectedIndex();
        // No selection (-1) or the first row (0) cannot move up. Example: list A, B, C with C
        // selected (index 2): C is removed giving A, B and reinserted at 1 giving A, C, B.
        if ((pos <= 0) || (pos > listDatiClassificaTreni.size() - 1)) {
            return;
        }
        IDatiCategoriaTreno temp = listDatiClassificaTreni.remove(pos);
        listDatiClassificaTreni.add(pos - 1, temp);
        // Reloading sets new list data, which clears the selection, so the moved entry is
        // reselected and repeated clicks keep moving it.
        ricaricaDatiClassificaTreni();
        jListClassifiche.setSelectedIndex(pos - 1);
    }

    final void jButtonGiuActionPerformed(ActionEvent evt) {
        int pos = jListClassifiche.getSelectedIndex();
        // No selection or the last row cannot move down; with three entries the guard stops index
        // 2.
        if ((pos < 0) || (pos >= listDatiClassificaTreni.size() - 1)) {
            return;
        }
        IDatiCategoriaTreno temp = listDatiClassificaTreni.remove(pos);
        listDatiClassificaTreni.add(pos + 1, temp);
        ricaricaDatiClassificaTreni();
        jListClassifiche.setSelectedIndex(pos + 1);
    }

    final void jButtonGoActionPerformed(ActionEvent evt) {

        try {

            // An empty field leaves the cut-off at Integer.MAX_VALUE.
            int taglioCode = Integer.MAX_VALUE;

            {
                String s = jTextTaglioCode.getText();
                if (!s.isEmpty()) {
                    // Non-numeric text throws NumberFormatException, caught below before any log
                    // frame or worker is created, so the click produces nothing.
                    taglioCode = Integer.parseInt(s);
                }
            }

            // Maps each category ID to its position in the operator's order; a list ordered X (ID
            // 7), Y (ID 3) gives {7=0, 3=1}.
            Map<Integer, Integer> mappaDatiClassificaTreni = new HashMap<>();

            for (int i = 0; i < listDatiClassificaTreni.size(); i++) {
                mappaDatiClassificaTreni.put(listDatiClassificaTreni.get(i).getID(), i);
            }

            boolean stessaCategoria = jCheckBoxStessaCategoria.isSelected();

            // Read again from the combo so the search uses the code type currently shown.
            tipoCodice = interfacciaOrario.getTipiCodice().cercaPerDescrizione(jComboBoxTipiCodice.getSelectedItem().toString());

            // A new log frame opens for each search and is handed to the worker.
            log = new ParserLogFrame2();
            log.setVisible(true);

            // Line breaks become commas, so numbers typed one per line and comma-separated numbers
            // reach the worker as one list; for example 101 and 202 on two lines become "101,202".
            String numeriTreni = jTextAreaTreni.getText().replaceAll("\n", ",");
            // The worker receives the shared table model to fill, plus the ranking map, the
            // cut-off, the same-category flag and the code type ID.
            LocalizzazioneConnectionsWorker lsw = new LocalizzazioneConnectionsWorker(numeriTreni, con, interfacciaOrario, localizzazioneConnectionsTM, mappaDatiClassificaTreni, log, taglioCode, stessaCategoria, tipoCodice.getID());
            lsw.start();

        } catch (NumberFormatException nfe) {
        }
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    private void ricaricaDatiClassificaTreni() {
        // Covers the calls made while the constructor fills the combo, before the category list
        // exists.
        if (listDatiClassificaTreni == null) {
            return;
        }
        Vector<String> datiClassificheTreni = new Vector<>();
        for (IDatiCategoriaTreno dc : listDatiClassificaTreni) {
            // Descriptions depend on the current code type, so changing the combo relabels entries
            // without reordering them.
            datiClassificheTreni.add(dc.getDescrizione(tipoCodice));
        }
        jListClassifiche.removeAll();
        jListClassifiche.setListData(datiClassificheTreni);
    }

    /**
     * Data refresh notifications are ignored by this frame.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    /**
     * Left empty: this frame updates no save button.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    private JButton jButton4;
    private JButton jButtonGiu;
    private JButton jButtonGo;
    private JButton jButtonSu;
    private JCheckBox jCheckBoxStessaCategoria;
    private JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabel1;
    private JLabel jLabelTipoCodice;
    private JList<String> jListClassifiche;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTable jTableConnections;
    private JTextArea jTextAreaTreni;
    private JTextField jTextTaglioCode;

    /**
     * Non supportato
     */
    @Override
    public void print() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Non supportato: questa classe non e' editabile
     */
    @Override
    public void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Salva lo stato della finestra e chiude il frame
     *
     * @see BaseFrame
     */
    @Override
    public void close() {
        // Stores the window state in the "Connections" settings map before the frame is disposed.
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.impostazioniFinestre.get("Connections"));
        TimetableFactory.isEditable(this);
        dispose();
    }
}
