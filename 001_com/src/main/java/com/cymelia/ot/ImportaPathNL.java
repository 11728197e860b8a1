/*
 * Swing window that sets up an import: the user picks an XML file and a code type from the
 * timetable's code registry. OK then opens a parser log window and starts a ParsaPathNL with the
 * file path, the log, the delete-old checkbox state and the chosen type id. A separate button
 * deletes the paths of the current scenario through a DBConnector, after the user confirms. The
 * last code type and the window placement are kept in the shared settings map under the key
 * ImportaPathNL. The constructor creates that map if it is absent, and every closing route writes
 * it back through formWindowClosing.
 */
package com.cymelia.ot;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class ImportaPathNL extends BaseFrame implements AscoltatoreDati, DocumentHandle
{
    /**
     * Localized texts; the constructor reads every label from it and also checks its
     * VersioneProgramma entry against the running program.
     */
    protected ResourceBundle testi;
    private MainWindowController trenoBase;
    /**
     * Timetable access obtained from TimetableFactory for this frame; its code registry supplies
     * the names and ids for the combo box.
     */
    protected InterfacciaOrario interfacciaOrario;
    /**
     * Database helper bound to the main connection and the open scenario id; here only the
     * clear-scenario button uses it.
     */
    protected DBConnector con;
    /**
     * Maps each code type's display name to its integer id; its keys are the only items added to
     * the combo box, so the selected item resolves back to an id here.
     */
    private Map<String, Integer> mapNomiTipoCodice;

    /**
     * Builds only the widgets and the icon; labels keep their placeholder texts and no bundle,
     * connection or code map is set.
     */
    public ImportaPathNL()
    {
        initComponents();
        setIconImage(TrenoMain.trenoNaming.getIcona());
    }

    /**
     * The order matters here: the bundle and the settings map must exist before the widgets are
     * labelled and the window is restored.
     */
    public ImportaPathNL(MainWindowController baseTreno)
    {
        trenoBase = baseTreno;
        try
        {
            testi = ResourceBundle.getBundle("com.cymelia.ot.testi", TrenoMain.lingua);
            // A missing bundle, or one whose VersioneProgramma differs from the running version,
            // ends the whole program with exit code 0, not just this window.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        }
        catch (MissingResourceException mre)
        {
            System.exit(0);
        }
        // Creates this window's settings map on first use, so later reads and writes of TipoCodice
        // and Directory find a map.
        if (TrenoMain.defaultData.impostazioniFinestre.get("ImportaPathNL") == null)
            TrenoMain.defaultData.impostazioniFinestre.put("ImportaPathNL", new HashMap());
        con = new DBConnector(baseTreno.trenoMain.connection, baseTreno.scenario.idScenario);
        interfacciaOrario = TimetableFactory.getInstance(baseTreno, this);
        // The widgets exist only after this call, so every setText must come after it.
        initComponents();
        setTitle(testi.getString("ImportaPathNL.titolo"));
        jLabelFile.setText(testi.getString("ImportaPath.file"));
        jButtonApriFile.setText(testi.getString("ImportaPath.apri"));
        jLabelTipoRailML.setText(testi.getString("ImportaPath.tipoRailML"));
        jCheckBoxCancellaVecchiPath.setText(testi.getString("ImportaPath.cancellaVecchi"));
        jButtonGo.setText(testi.getString("Generic.OK"));
        jButtonPulisciPathScenario.setText(testi.getString("ImportaPath.cancellaTuttiPathScenario"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        Map hm = (Map) TrenoMain.defaultData.impostazioniFinestre.get("ImportaPathNL");
        WindowPlacement.restoreWindow(this, hm);
        // Falls back to id 0 when no type was saved; formWindowClosing stores an Integer, which is
        // read back here through its text.
        int lastTipo = 0;
        if (hm.get("TipoCodice") != null)
            lastTipo = Integer.parseInt(hm.get("TipoCodice").toString());
        mapNomiTipoCodice = interfacciaOrario.getCodifiche().getRegistroTipiCodice().getMapNomiTipoCodice();
        // Selects the entry whose id equals the saved one; for example, a saved TipoCodice of 3
        // selects the name mapped to 3. If none matches, the combo keeps the first item added,
        // which Swing selects by default.
        for (Iterator it = mapNomiTipoCodice.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            jComboBoxTipiCodice.addItem((String) entry.getKey());
            if (((Integer) entry.getValue()) == lastTipo)
                jComboBoxTipiCodice.setSelectedItem(entry.getKey());
        }
    }

    /**
     * Creates the widgets with placeholder texts and wires each event to its handler method. It
     * lays them out in rows for file, code type, checkbox and buttons, then pack sizes the frame
     * to fit.
     */
    private void initComponents()
    {
        jLabelFile = new JLabel();
        jTextFile = new JTextField();
        jButtonApriFile = new JButton();
        jButtonGo = new JButton();
        jCheckBoxCancellaVecchiPath = new JCheckBox();
        jLabelTipoRailML = new JLabel();
        jComboBoxTipiCodice = new JComboBox<String>();
        jButtonPulisciPathScenario = new JButton();
        jButtonAnnulla = new JButton();

        // With dispose on close, the listener below still routes the close box through
        // formWindowClosing, so settings are saved before the frame goes away.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        jLabelFile.setText("File");

        jButtonApriFile.setText("A");
        jButtonApriFile.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonApriFileActionPerformed(evt);
            }
        });

        jButtonGo.setText("OK");
        jButtonGo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonGoActionPerformed(evt);
            }
        });

        jCheckBoxCancellaVecchiPath.setText("ccc");

        jLabelTipoRailML.setText("TipoRailML");

        jComboBoxTipiCodice.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jButtonPulisciPathScenario.setText("jButton1");
        jButtonPulisciPathScenario.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonPulisciPathScenarioActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jCheckBoxCancellaVecchiPath, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE).addComponent(jLabelFile, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jTextFile, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonApriFile, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup().addComponent(jButtonGo, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonPulisciPathScenario).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 172, Short.MAX_VALUE).addComponent(jButtonAnnulla)).addGroup(layout.createSequentialGroup().addComponent(jLabelTipoRailML, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jComboBoxTipiCodice, 0, 271, Short.MAX_VALUE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabelFile).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButtonApriFile)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTipoRailML).addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxCancellaVecchiPath).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonGo).addComponent(jButtonPulisciPathScenario).addComponent(jButtonAnnulla)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

        pack();
    }

    /**
     * Ignores the click if the button is disabled; otherwise it opens the log window, resolves the
     * selected name to its id and starts the parser.
     */
    final void jButtonGoActionPerformed(ActionEvent evt)
    {
        if (!jButtonGo.isEnabled())
            return;
        ParserLogFrame2 pl = new ParserLogFrame2();
        pl.setVisible(true);
        int idTipoRailML = mapNomiTipoCodice.get(jComboBoxTipiCodice.getSelectedItem().toString());
        (new ParsaPathNL(this, jTextFile.getText(), pl, jCheckBoxCancellaVecchiPath.isSelected(), idTipoRailML)).start();
        // Closing right after the start saves the chosen type and the window state, just as
        // Annulla does.
        formWindowClosing(null);
    }

    /**
     * Shows XML files by default but still allows all files, and opens in the directory remembered
     * from the last choice. On approval it puts the full path in the text field and stores the
     * file's parent directory for next time.
     */
    final void jButtonApriFileActionPerformed(ActionEvent evt)
    {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("ImportaPath.finestraApri"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("xml"));
        if (TrenoMain.defaultData.impostazioniFinestre.get("ImportaPathNL").get("Directory") != null)
            fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioniFinestre.get("ImportaPathNL").get("Directory"));
        int ret = fc.showOpenDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION)
        {
            jTextFile.setText(fc.getSelectedFile().getPath());
            TrenoMain.defaultData.impostazioniFinestre.get("ImportaPathNL").put("Directory", fc.getSelectedFile().getParentFile());
        }
    }

    /**
     * Shared closing routine for the close box, OK, Annulla and close(); evt is unused, so those
     * callers pass null. It stores the selected type's id under TipoCodice and the window geometry
     * in the settings map. It then calls TimetableFactory.isEditable with this frame and disposes
     * it.
     */
    final void formWindowClosing(WindowEvent evt)
    {
        int idTipoRailML = mapNomiTipoCodice.get(jComboBoxTipiCodice.getSelectedItem().toString());
        Map hm = (Map) TrenoMain.defaultData.impostazioniFinestre.get("ImportaPathNL");
        hm.put("TipoCodice", idTipoRailML);
        WindowPlacement.saveWindowState(this, hm);
        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * Selection changes need no action, because the choice is read when OK or closing runs.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt)
    {
    }

    /**
     * Deletes the paths of the scenario whose id was given to DBConnector in the constructor, but
     * only after the user answers OK; the file field and the checkbox play no part.
     */
    final void jButtonPulisciPathScenarioActionPerformed(ActionEvent evt)
    {
        if (Dialogs.askChoiceWithOptions(this, testi.getString("ImportaPath.confermaEliminazione"), "", Dialogs.INPUT_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.OK_RESULT)
        {
            con.eliminaPathScenario();
        }
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt)
    {
        formWindowClosing(null);
    }

    private JButton jButtonAnnulla;
    private JButton jButtonApriFile;
    private JButton jButtonGo;
    private JButton jButtonPulisciPathScenario;
    private JCheckBox jCheckBoxCancellaVecchiPath;
    private JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabelFile;
    private JLabel jLabelTipoRailML;
    private JTextField jTextFile;

    /**
     * Of the listener and document callbacks below, only close does any work.
     */
    public void dataRefreshed(FiltroTreni filtro)
    {
    }

    public void aggiornaBottoneSalva()
    {
    }

    public void print()
    {
    }

    public void save()
    {
    }

    /**
     * Goes through the same closing routine, so the settings are saved here too.
     */
    public void close()
    {
        formWindowClosing(null);
    }
}
