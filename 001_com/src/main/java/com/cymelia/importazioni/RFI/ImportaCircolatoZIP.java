/*
 * A Swing window that collects ZIP file paths, a code type and an overwrite flag, then passes them
 * to a CaricaZIP worker that loads the files while the window shows progress. The constructor
 * loads localized texts and ends the process if the bundle is missing or its VersioneProgramma
 * differs from the running version. It also restores window placement and the last code type from
 * the shared "ImportaCircolatoZIP" settings section, and creates the DBConnector and a first
 * CaricaZIP. Each list, open and Go handler first checks cf.hasfinshed(), so the file list and
 * options stay fixed while a load runs. Go disables the buttons and starts a new CaricaZIP, which
 * reports back through aggiornaProgressBar; close() does nothing while Annulla is disabled.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class ImportaCircolatoZIP extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    /**
     * Absolute paths in the order shown in jFileList; its indices match the list model's, and its
     * size is the progress bar maximum.
     */
    private List<String> filesList;
    private DefaultListModel<String> lm;
    /**
     * One connector, built for the scenario current at construction, is shared by every CaricaZIP
     * this window creates.
     */
    private DBConnector con;

    private int idScenario;
    /**
     * Current loader; replaced on each Go. It is created in the constructor too, so cf is never
     * null when a handler calls hasfinshed().
     */
    private CaricaZIP cf;
    /**
     * Becomes true only in close(), once the window state is saved; read through daChiudere().
     */
    private boolean daChiudere;
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    private List<IDatiTipoCodice> listaDatiTipoCodice;
    /**
     * ID of the chosen code type, not its combo index; 0 when the settings hold no saved value.
     */
    private int idTipoCodice;
    private InterfacciaOrario interfacciaOrario;
    protected javax.swing.JButton jButtonAnnulla;
    protected javax.swing.JButton jButtonGo;
    protected javax.swing.JButton jButtonOpen;
    private javax.swing.JCheckBox jCheckBoxSovrascrivi;
    private javax.swing.JComboBox<String> jComboBoxTipiCodice;
    private javax.swing.JList<String> jFileList;
    private javax.swing.JLabel jLabelTipoCodiceTNaz;
    private javax.swing.JProgressBar jProgressBar;
    private javax.swing.JScrollPane jScrollPane1;

    public ImportaCircolatoZIP(TrenoBase trenoBase) {
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        initComponents();

        this.trenoBase = trenoBase;

        // A missing bundle or key throws MissingResourceException, which also exits, so texts
        // below can be read without further checks.
        try {
            testi = ResourceBundle.getBundle(
                    "com.cymelia.importazioni.RFI.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        setTitle(testi.getString("ImportaCircolatoZIP.titolo"));
        jButtonOpen.setText(testi.getString("ImportaCircolatoZIP.scegliFile"));
        jButtonGo.setText(testi.getString("ImportaCircolatoZIP.carica"));
        jProgressBar.setString(testi.getString("ImportaCircolatoZIP.0di0"));
        jLabelTipoCodiceTNaz.setText(testi.getString("ImportaCircolatoZIP.tNaz"));
        jCheckBoxSovrascrivi.setText(testi.getString("ImportaCircolatoZIP.sovrascrivi"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));

        // Creating the section on first use lets the handlers below call
        // sections.get("ImportaCircolatoZIP") without a null check.
        if (TrenoMain.defaultData.sections.get("ImportaCircolatoZIP") == null)
            TrenoMain.defaultData.sections.put("ImportaCircolatoZIP", new HashMap<>());
        Map sectionMap = TrenoMain.defaultData.sections.get("ImportaCircolatoZIP");
        WindowPlacement.restoreWindow(this, sectionMap);

        // Go stores an Integer here, but the value is read through toString() so a stored String
        // also parses, e.g. 3 -> "3" -> 3.
        if (sectionMap.get("TipoCodice") != null)
            idTipoCodice = Integer.parseInt(sectionMap.get("TipoCodice").toString());
        else
            idTipoCodice = 0;
        idScenario = trenoBase.scenario.idScenario;

        daChiudere = false;

        filesList = new ArrayList<>();
        lm = new DefaultListModel<>();
        jFileList.setModel(lm);

        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);

        cf = new CaricaZIP(con, interfacciaOrario, this.trenoBase);

        // Combo items are added in list order, so a combo index is also an index into
        // listaDatiTipoCodice, which the item listener depends on.
        listaDatiTipoCodice = new LinkedList<>(interfacciaOrario.getDatiComuni().getTipiCodice());
        for (IDatiTipoCodice dt : listaDatiTipoCodice) {
            jComboBoxTipiCodice.addItem(dt.getDescrizione());
            if (dt.getID() == idTipoCodice)
                jComboBoxTipiCodice.setSelectedItem(dt.getDescrizione());
        }
    }

    public boolean daChiudere() {
        return daChiudere;
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jFileList = new JList<>();
        jButtonOpen = new JButton();
        jButtonGo = new JButton();
        jProgressBar = new JProgressBar();
        jLabelTipoCodiceTNaz = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jCheckBoxSovrascrivi = new JCheckBox();
        jButtonAnnulla = new JButton();

        // Closing from the title bar also goes through close() via the window listener below.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Carico dati da file ZIP");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jFileList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jFileListMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jFileList);

        jButtonOpen.setText("Scegli file");
        jButtonOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenActionPerformed(evt);
            }
        });

        jButtonGo.setText("Carica");
        jButtonGo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGoActionPerformed(evt);
            }
        });

        jProgressBar.setString("0 di 0");
        jProgressBar.setStringPainted(true);

        jLabelTipoCodiceTNaz.setText("jLabel2");

        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jCheckBoxSovrascrivi.setText("jCheckBox1");

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOpen, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonGo, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addComponent(jLabelTipoCodiceTNaz).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxSovrascrivi, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonAnnulla))).addContainerGap())
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonGo).addComponent(jButtonOpen)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTipoCodiceTNaz).addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jCheckBoxSovrascrivi).addComponent(jButtonAnnulla)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * A double click on a row removes that path; single clicks and a click with no selection
     * (index -1) do nothing.
     */
    final void jFileListMouseClicked(MouseEvent evt) {
        //controllo che non sia in atto il caricamento
        if (cf.hasfinshed() != true)
            return;

        if (evt.getClickCount() == 2 && jFileList.getSelectedIndex() >= 0) {
            // The model is rebuilt from filesList after each removal, so the selected index always
            // points at the same path in both.
            filesList.remove(jFileList.getSelectedIndex());
            aggiornaListaFiles();
        }
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    final void jButtonOpenActionPerformed(ActionEvent evt) {
        //controllo che non sia in atto il caricamento
        if (cf.hasfinshed() != true)
            return;

        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("ImportaCircolatoZIP.apriFile"));
        fc.setMultiSelectionEnabled(true);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("zip"));

        // Opens in the folder saved after the last approved choice, if any.
        if (TrenoMain.defaultData.sections.get("ImportaCircolatoZIP").get("Directory") != null)
            fc.setCurrentDirectory(
                    (File) TrenoMain.defaultData.sections.get("ImportaCircolatoZIP").get("Directory"));
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            // Paths are appended, so repeated choices add up and the same file can appear twice.
            for (int i = 0; i < files.length; i++)
                filesList.add(files[i].getAbsolutePath());
            // The folder is remembered only when the user approves a choice.
            TrenoMain.defaultData.sections.get("ImportaCircolatoZIP")
                    .put("Directory", fc.getSelectedFile().getParentFile());
        }

        // Also runs after a cancel, where it simply rebuilds the same list.
        aggiornaListaFiles();
    }

    final void jButtonGoActionPerformed(ActionEvent evt) {
        //controllo che non sia in atto il caricamento
        if (cf.hasfinshed() != true)
            return;

        // With 4 files the bar runs 0..4 and the first message is formatted with 4.
        jProgressBar.setMaximum(filesList.size());
        jProgressBar.setStringPainted(true);
        jProgressBar.setString(MessageFormat.format(testi.getString(
                "ImportaCircolatoZIP.fileInElaborazione1"), filesList.size()));
        jProgressBar.setValue(0);

        // Disabling Annulla also makes close() refuse for the rest of the load.
        jButtonAnnulla.setEnabled(false);
        jButtonGo.setEnabled(false);
        jButtonOpen.setEnabled(false);

        // A new loader for each run, set up by imposta with the current list, code type and
        // checkbox state before start().
        cf = new CaricaZIP(con, interfacciaOrario, trenoBase);
        cf.imposta(filesList, this, idTipoCodice, jCheckBoxSovrascrivi.isSelected());

        // The code type is saved when a load starts, so the next window preselects it.
        TrenoMain.defaultData.sections.get("ImportaCircolatoZIP")
                .put("TipoCodice", new Integer(idTipoCodice));

        cf.start();
    }

    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
        // Turns the combo index into the matching type ID through the shared order of the two
        // lists.
        idTipoCodice = listaDatiTipoCodice
                .get(jComboBoxTipiCodice.getSelectedIndex()).getID();
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
        close();
    }

    /**
     * Replaces the whole model so the list always mirrors filesList in order.
     */
    private void aggiornaListaFiles() {
        lm.clear();
        Iterator iterator = filesList.iterator();
        while (iterator.hasNext()) {
            String nomeFile = (String) iterator.next();
            lm.addElement(nomeFile);
        }
    }

    /**
     * For i below the file count the bar shows i of the total; otherwise it shows the completion
     * text. With 3 files, i=1 gives value 1 of 3, and i=3 gives the completion text with a full
     * bar.
     */
    public synchronized void aggiornaProgressBar(int i) {
        if (i < filesList.size()) {
            jProgressBar.setString(MessageFormat.format(testi
                            .getString("ImportaCircolatoZIP.fileInElaborazione2"),
                    i, filesList.size()));
            jProgressBar.setValue(i);
        } else {
            jProgressBar.setString(testi.getString("ImportaCircolatoZIP.elaborazioneCompletata"));
            jProgressBar.setValue(i);
        }
    }

    //////////////////////////////////////
    // INTERFACCIA AscoltatoreDati
    //////////////////////////////////////

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    //////////////////////////////////////
    // METODI DocumentHandle
    //////////////////////////////////////

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Printing and saving have no meaning for this window, so these callbacks do nothing.
     */
    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // durante il caricamento non chiudo
        if (jButtonAnnulla.isEnabled() != true)
            return;
        // salvo lo stato della finestra
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.sections.get("ImportaCircolatoZIP"));
        daChiudere = true;
        TimetableFactory.isEditable(this);
        // The frame is hidden, not disposed; daChiudere now reports true.
        setVisible(false);
    }

}
