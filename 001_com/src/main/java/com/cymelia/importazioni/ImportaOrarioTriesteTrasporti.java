/*
 * Imports a bus timetable from a delimited text file into the timetable model, creating one train
 * per trip code. The constructor loads texts and saved settings, and choosing a code type sets
 * tipoCodice and rebuilds the category list, both of which importa needs before it runs. importa
 * runs on a background thread: it builds name-to-id lookups, passes each file row to one of two
 * row parsers that fill mapPercorsiBus by day class, trip code and stop sequence number, then
 * calls scriviOrario, which routes and stores only the weekday trips. The lookup maps, counters
 * and event log are instance state shared by these steps, and each run rebuilds or resets them.
 */
package com.cymelia.importazioni;

import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.database.DateUtils2;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.database.SaveFeedback;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings({"UseOfObsoleteCollectionType", "rawtypes"})
public class ImportaOrarioTriesteTrasporti
    extends BaseFrame
    implements AscoltatoreDati, DocumentHandle
{
    /**
     * Identificativo univoco del modulo
     */
    private static final String nomeModulo = "ImportaOrarioTT";
    
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    private ParserLogFrame2 log;
    
    private Map<String, Integer> mapNomiFermate;
    private Map<String, Integer> mapNomiArchi;
    private Map<String, Integer> mapNomiCategorie;
    
    // Code type under which stop, arc and category descriptions are read; it is set from the
    // code-type combo and stays null until an item there is selected.
    private IDatiTipoCodice tipoCodice = null;
    private SimpleDateFormat sdf;
    private TimeFormatter stf;
    // Trips grouped by day class (0 weekday, 1 Saturday, 2 Sunday), then by trip code, then by the
    // row's sequence number, with one stop entry per number; the row parsers fill it and
    // scriviOrario reads it.
    private Map<Integer, Map<String, Map<Integer, DatiPercorsoLocalita>>> mapPercorsiBus;
    private InterfacciaOrario interfacciaOrario;
    // Festivity data values; a row whose date, taken as a day number from the scenario start, is
    // in this set is skipped.
    private Set<Integer> setGiorniFestivita;
    // Category id looked up from the selected category name at the start of each import and given
    // to every train created.
    private Integer idClassifica;
    // Worker that runs importa; see the Importa button handler for how it is started.
    Thread thread;
    // Counts trips stored in the current run; together with treniSaltati it is shown through
    // aggiornaProgresso.
    private int treniSalvati;
    private int treniSaltati;

    // Copy of the checkbox state taken when an import starts; it picks which row parser reads the
    // file.
    private boolean infrastrutturaSeparata;
    private ButtonGroup buttonGroup1;
    private JButton jButtonAnnulla;
    private JButton jButtonImporta;
    private JCheckBox jCheckBoxInfrastrutturaSeparata;
    private JComboBox<String> jComboBoxCategoria;
    private JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabelClassifica;
    private JLabel jLabelTipoCodice;

    // Builds only the components and the window icon; no texts, timetable interface or saved
    // settings are loaded.
    public ImportaOrarioTriesteTrasporti()
    {
        initComponents();
        // Impostiamo l'icona dell'intera finestra.
        setIconImage(TrenoMain.trenoNaming.getIconImage());
    }

    public ImportaOrarioTriesteTrasporti(TrenoBase trenoBase)
    {
        this.trenoBase = trenoBase;
        // Timetable access used for every lookup and write in this window; it is obtained before
        // the editability check below.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        
        try
        {
            this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);

            // A missing bundle, or a bundle whose VersioneProgramma differs from the running
            // program's version, terminates the whole JVM, not only this window.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        }
        catch (MissingResourceException ex)
        {
            System.exit(0);
        }
        
        //Se il treno base e' bloccato NON permetto l'importazione dei treni.
        if (!trenoBase.scenario.editabile)
        {
            Dialogs.showMessageWithType(
                this.trenoBase.trenoMain,
                testi.getString("Generic.importazioneTreniSuBloccato"),
                "",
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        initComponents();
        
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        
        sdf = new SimpleDateFormat("yyyy/MM/dd");
        stf = new TimeFormatter("HH:mm:ss");
        
        // Fills the code-type combo with the registry's names; adding items can already fire the
        // combo's listener, which sets tipoCodice and the category list.
        jComboBoxTipiCodice.removeAllItems();
        for (String tipo : interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getMappaNomi().keySet())
        {
            jComboBoxTipiCodice.addItem(tipo);
        }
        
        // caricaTesti needs the components from initComponents. caricaDati comes last because
        // selecting the saved code type drives aggiornaCategorie, and because it creates this
        // window's settings entry, which importa reads.
        caricaTesti();
        caricaDati();
    }

    /**
     * E' chiamato dal costruttore per inizializzare tutti i testi nella lingua
     * scelta dall'utente.
     */
    private void caricaTesti()
    {
        setTitle(testi.getString("ImportaOrarioTT.titolo"));
        jLabelTipoCodice.setText(testi.getString("ImportaOrarioTT.tipoCodice"));
        jLabelClassifica.setText(testi.getString("ImportaOrarioTT.classifica"));
        jButtonImporta.setText(testi.getString("ImportaOrarioTT.importa"));
        // Replaces the Generic.Annulla text set in the constructor with this window's own key.
        jButtonAnnulla.setText(testi.getString("ImportaOrarioTT.annulla"));
        jCheckBoxInfrastrutturaSeparata.setText(testi.getString("ImportaOrarioTT.infrastrutturaSeparata"));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<String>();
        jButtonImporta = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jComboBoxCategoria = new javax.swing.JComboBox<String>();
        jLabelClassifica = new javax.swing.JLabel();
        jCheckBoxInfrastrutturaSeparata = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setResizable(false);
        // Closing the window goes through close, as Annulla does, so the settings are saved on
        // either path.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabelTipoCodice.setText("jLabel1");

        jComboBoxTipiCodice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTipiCodiceActionPerformed(evt);
            }
        });

        jButtonImporta.setText("jButton1");
        jButtonImporta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportaActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jLabelClassifica.setText("jLabel2");

        // The separate-infrastructure format is selected by default.
        jCheckBoxInfrastrutturaSeparata.setSelected(true);
        jCheckBoxInfrastrutturaSeparata.setText("jCheckBox1");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jCheckBoxInfrastrutturaSeparata))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jButtonImporta)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 84, Short.MAX_VALUE)
                        .addComponent(jLabelClassifica)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jComboBoxCategoria, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelClassifica))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelTipoCodice)
                        .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxInfrastrutturaSeparata)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonImporta)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void jButtonImportaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonImportaActionPerformed
        // Once a thread has been started, further presses return at once; nothing here sets the
        // field back to null, so each window runs at most one import.
        if (this.thread != null)
        {
            return;
        }
        // importa runs on this worker thread rather than on the event thread that delivered the
        // click.
        this.thread = new Thread(){
            @Override
            public void run()
            {
                importa();
            }
        };
        thread.start();
    }//GEN-LAST:event_jButtonImportaActionPerformed

    // Checks that a category is chosen, asks for a file, builds the lookups, parses every line,
    // then writes the trains and shows the save result; an IOException while reading is only
    // logged.
    final void importa()
    {
        String categoria = (String) jComboBoxCategoria.getSelectedItem();
        // An empty category combo, because no code type is selected or it has no categories, stops
        // the import with a warning before any file is opened.
        if (categoria == null)
        {
            Dialogs.showMessageWithType(
                this,
                this.testi.getString("ImportaOrarioTT.classificaNonSelezionata"),
                this.testi.getString("ImportaOrarioTT.classificaNonSelezionataTitolo"),
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        infrastrutturaSeparata = jCheckBoxInfrastrutturaSeparata.isSelected();
        // Counters are zeroed and the log window is dropped, so the first event of this run opens
        // a new log window.
        treniSalvati = 0;
        treniSaltati = 0;
        log = null;
        // The category name is mapped back to its id through mapNomiCategorie, which
        // aggiornaCategorie built for the current code type.
        idClassifica = this.mapNomiCategorie.get(categoria);

        // The directory lookup below relies on caricaDati having created this window's entry in
        // mappaModuli.
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setAcceptAllFileFilterUsed(true);
        jFileChooser.setDialogTitle(this.testi.getString("ImportaOrarioTT.apriTT"));
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jFileChooser.setFileFilter(new SimpleFileFilter("csv"));
        //Se e' stato memorizzato la directory dei progetti di importazione
        //forzo tale directory.
        if (TrenoMain.defaultData.mappaModuli.get(this.nomeModulo).get("Directory") != null)
        {
            // The stored value is the parent directory of the last file chosen, saved after
            // approval below.
            jFileChooser.setCurrentDirectory((File) TrenoMain.defaultData.mappaModuli.get(this.nomeModulo).get("Directory"));
        }

        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // The progress display stays in an indeterminate, non-cancellable state for the whole
            // import.
            this.setInCaricamento(this.testi.getString("ImportaOrarioTT.importazione"));
            this.setAnnullabile(false);
            this.setIndeterminate(true);

            // Memorizzo la directory dei progetti di importazione
            TrenoMain.defaultData.mappaModuli.get(this.nomeModulo).put("Directory", jFileChooser.getSelectedFile().getParentFile());

            File file = jFileChooser.getSelectedFile();

            // Leggo il file riga per riga.
            try
            {
                // InputStreamReader without a charset decodes the file with the platform default
                // encoding.
                BufferedReader br = new BufferedReader(
                    new InputStreamReader(
                        new FileInputStream(file)));
                
                Collection<DatiFestivitaNazionali> categorie;
                categorie = this.interfacciaOrario.getFestivitaNazionali().getElenco();
                // The holiday set is rebuilt on each run from the current festivity list.
                setGiorniFestivita = new HashSet<>();
                for (DatiFestivitaNazionali c : categorie)
                {
                    setGiorniFestivita.add(c.data);
                }
                
                mapNomiFermate = new HashMap<String, Integer>();
                // Stops are keyed by their description under tipoCodice; in the
                // separate-infrastructure format this description must read terminal, "|",
                // platform to match the parser's key. When two stops share a description, only the
                // one iterated last is kept.
                for (DatiLocalita fermata : interfacciaOrario.getInfrastruttura().getMapLocalita().values())
                {
                    mapNomiFermate.put(fermata.getDescrizione(tipoCodice), fermata.idLocalita);
                }

                mapNomiArchi = new HashMap<>();
                for (DatiArco arco : this.interfacciaOrario.getInfrastruttura().getMapArchi().values())
                {
                    mapNomiArchi.put(arco.getDescrizione(tipoCodice), arco.idArco);
                }
                
                // Trip data starts empty on each run, and every line is passed to the parser
                // chosen by the checkbox; a line whose date does not parse, such as a header, is
                // logged and dropped there.
                mapPercorsiBus = new HashMap<>();
                String riga = br.readLine();
                while (riga != null)
                {
                    if (infrastrutturaSeparata)
                    {
                        processaRigaPasso1InfrastrutturaSeparata(riga);
                    }
                    else
                    {
                        processaRigaPasso1(riga);
                    }
                    riga = br.readLine();
                }
                br.close();
                
                // Trains are written only after the whole file is read, because one trip's stops
                // come from many lines and dates.
                scriviOrario();

                this.setMessaggio(
                    this.testi.getString("ImportaOrarioOT.salvataggio"));

                SaveFeedback.showSaveResult(this.interfacciaOrario, this);
            }
            catch (IOException ex)
            {
                Logger.getLogger("mainLogger").log(
                    Level.SEVERE, null, ex);
            }
        }
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
        close();
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    // The selected description is looked up again in the registry and the categories are rebuilt;
    // a null selection, as while the combo is being cleared, leaves tipoCodice as it was.
    final void jComboBoxTipiCodiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceActionPerformed
        String tipoCodiceStr = (String) this.jComboBoxTipiCodice.getSelectedItem();
        if (tipoCodiceStr != null)
        {
            tipoCodice =
                this.interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione(tipoCodiceStr);
            aggiornaCategorie();
        }
    }//GEN-LAST:event_jComboBoxTipiCodiceActionPerformed

    /**
     * Salva i dati corrente sulla mappa globale.
     */
    private void salvaDati()
    {
        Map<String, Object> mappaDati = 
            TrenoMain.defaultData.mappaModuli.get(this.nomeModulo);
        // The saved window state and code type are read back by caricaDati the next time the
        // window is built.
        WindowPlacement.saveWindowState(this, mappaDati);
        mappaDati.put("TipoCodice",
            jComboBoxTipiCodice.getSelectedItem());
    }

    /**
     * Carica i dati salvati in precedenza.
     */
    private void caricaDati()
    {
        if (!TrenoMain.defaultData.mappaModuli.containsKey(
            this.nomeModulo))
        {
            TrenoMain.defaultData.mappaModuli.put(
                this.nomeModulo,
                new HashMap<>());
        }
        Map<String, Object> mappaDati =
            TrenoMain.defaultData.mappaModuli.get(this.nomeModulo);
        WindowPlacement.restoreWindow(this, mappaDati);
        
        String chiave = (String)mappaDati.getOrDefault(
            "TipoCodice", 
            "");
        // When the saved name is absent or not found in the registry, the registry's default code
        // type is used instead.
        IDatiTipoCodice codice = 
            interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione(chiave);
        if (codice == null)
        {
            codice = 
                interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault();
        }
        // Selecting the description fires the combo listener, which sets tipoCodice and refills
        // the category combo.
        this.jComboBoxTipiCodice.setSelectedItem(codice.getDescrizione());
    }

    /**
     * Chiude la finestra.
     */
    @Override
    public void close()
    {
        super.closeTrenoFrame();
        // Settings are saved on every close path, since both Annulla and the window-closing event
        // call this method.
        salvaDati();
        TimetableFactory.isEditable(this);
        this.dispose();
    }

    /**
     * Il metodo print() non e' implementato in questa finestra.
     */
    @Override
    public void print()
    {
    }

    /**
     * Il metodo save() non e' implementato in questa finestra.
     */
    @Override
    public void save()
    {
    }

    /**
     * Non utilizzato in questa finestra.
     *
     * @param filtro
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro)
    {
        // Non fa niente.
    }

    /**
     * Questo metodo non e' implementato in questo modulo.
     */
    @Override
    public void aggiornaBottoneSalva()
    {
    }

    /**
     * @param riga
     */
    private void processaRigaPasso1(String riga)
    {
        // Column positions in a semicolon-separated row: date, trip code, stop sequence number,
        // stop name, arrival time and departure time.
        final int DATA = 0;
        final int CODICE_VIAGGIO = 2;
        final int PROGRESSIVO_LINEA = 6;
        final int STAZIONE = 7;
        final int ORARIO_ARRIVO = 12;
        final int ORARIO_PARTENZA = 13;
        String campi[] = riga.split(";");
        try
        {
            String dataTxt = campi[DATA];
            
            // The date is parsed as yyyy/MM/dd; a bad date raises ParseException, which is logged
            // and drops the row.
            Date data = sdf.parse(dataTxt);
            // The row's day number relative to the scenario start is compared with the festivity
            // values, and a match drops the row.
            int dataInt = DateUtils2.daysBetween(
                trenoBase.scenario.dataInizio,
                data);
            if (setGiorniFestivita.contains(dataInt))
            {
                return;
            }
            
            // 0 = feriale, 1 = sabato, 2 = domenica
            int giornoSettimanale = 0;
            // giornoSettimanale gives 0 for Monday through 6 for Sunday, so indices 5 and 6 become
            // classes 1 and 2 and all weekdays share class 0; for example, Saturday is 5, which
            // gives 5 - 4 = 1.
            int indiceGiorno = giornoSettimanale(data);
            if (indiceGiorno >= 5)
            {
                giornoSettimanale = indiceGiorno - 4;
            }
            Map<String, Map<Integer, DatiPercorsoLocalita>> mapPercorsi = mapPercorsiBus.get(giornoSettimanale);
            if (mapPercorsi == null)
            {
                mapPercorsi = new HashMap<>();
                mapPercorsiBus.put(giornoSettimanale, mapPercorsi);
            }
            
            String codiceTreno = campi[CODICE_VIAGGIO];
            int progressivo = Integer.parseInt(campi[PROGRESSIVO_LINEA]);
            String staz = campi[STAZIONE];
            String oraArr = campi[ORARIO_ARRIVO];
            String oraPart = campi[ORARIO_PARTENZA];
            
            // Stop names must match a stop description under tipoCodice exactly; an unknown name
            // is logged and its row ignored.
            Integer idFermata = this.mapNomiFermate.get(staz);
            if (idFermata == null)
            {
                Logger.getLogger("mainLogger").log(Level.WARNING, "Fermata non trovata: {0}", staz);
                return;
            }
            int idLoc = idFermata;
            
            Map<Integer, DatiPercorsoLocalita> mapLoc = mapPercorsi.get(codiceTreno);
            if (mapLoc == null)
            {
                mapLoc = new HashMap<>();
                mapPercorsi.put(codiceTreno, mapLoc);
            }
            
            // The same trip code and sequence number recur on each operating date: the first row
            // creates the stop entry, and later rows only fill in missing times or are checked
            // against the stored ones.
            if (mapLoc.containsKey(progressivo))
            {
                DatiPercorsoLocalita loc = mapLoc.get(progressivo);
                // NOTVALID in either time column means the row carries no usable times, so nothing
                // is compared or stored.
                if (!oraArr.equals("NOTVALID") && !oraPart.equals("NOTVALID"))
                {
                    int int_oraArr = stf.parseSecondOfDay(oraArr);
                    int int_oraPart = stf.parseSecondOfDay(oraPart);
                    // If the stop or either time differs from what an earlier date stored, a
                    // warning dialog is shown for that row and the values stored first are kept.
                    if (loc.oraArrivo != null && loc.oraPartenza != null)
                    {
                        if (loc.idLocalita != idLoc
                            || loc.oraArrivo != int_oraArr
                            || loc.oraPartenza != int_oraPart)
                        {
                            Dialogs.showMessage(this,
                                "Orario diversi per la corsa " + codiceTreno,
                                JOptionPane.WARNING_MESSAGE
                            );
                        }
                    }
                    else
                    {
                        loc.oraArrivo = int_oraArr;
                        loc.oraPartenza = int_oraPart;
                    }                    
                }
            }
            else 
            {
                DatiPercorsoLocalita loc = new DatiPercorsoLocalita();
                loc.idLocalita = idLoc;
                loc.passaggio = progressivo;
                loc.tipoPassaggio = TipoPassaggio.FERMATA;
                // A new stop gets times only when both columns are valid; otherwise they stay
                // unset until a later row supplies them.
                if (!oraArr.equals("NOTVALID") && !oraPart.equals("NOTVALID"))
                {
                    loc.oraArrivo = stf.parseSecondOfDay(oraArr);
                    loc.oraPartenza = stf.parseSecondOfDay(oraPart);
                }
                mapLoc.put(progressivo, loc);
            }
        }
        catch (ParseException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }    

    /**
     * @param riga
     */
    private void processaRigaPasso1InfrastrutturaSeparata(String riga)
    {
        // Column positions in a comma-separated row, where a stop is identified by terminal number
        // and platform instead of by name.
        final int DATA = 0;
        final int CODICE_VIAGGIO = 2;
        final int NUM_TERMINALE = 3;
        final int PROGRESSIVO_LINEA = 6;
        final int BINARIO = 7;
        final int ORARIO_ARRIVO = 8;
        final int ORARIO_PARTENZA = 9;
        String campi[] = riga.split(",");
        try
        {
            String dataTxt = campi[DATA];
            
            Date data = sdf.parse(dataTxt);
            int dataInt = DateUtils2.daysBetween(
                trenoBase.scenario.dataInizio,
                data);
            if (setGiorniFestivita.contains(dataInt))
            {
                return;
            }
            
            // 0 = feriale, 1 = sabato, 2 = domenica
            int giornoSettimanale = 0;
            int indiceGiorno = giornoSettimanale(data);
            if (indiceGiorno >= 5)
            {
                giornoSettimanale = indiceGiorno - 4;
            }
            Map<String, Map<Integer, DatiPercorsoLocalita>> mapPercorsi = mapPercorsiBus.get(giornoSettimanale);
            if (mapPercorsi == null)
            {
                mapPercorsi = new HashMap<>();
                mapPercorsiBus.put(giornoSettimanale, mapPercorsi);
            }
            
            String codiceTreno = campi[CODICE_VIAGGIO];
            String terminale = campi[NUM_TERMINALE];
            int progressivo = Integer.parseInt(campi[PROGRESSIVO_LINEA]);
            String binario = campi[BINARIO];
            String oraArr = campi[ORARIO_ARRIVO];
            String oraPart = campi[ORARIO_PARTENZA];
            
            // The stop key joins terminal and platform with "|", so terminal 3 and platform A give
            // "3|A"; it must match a stop description built that way.
            String staz = terminale + "|" + binario;
            Integer idFermata = this.mapNomiFermate.get(staz);
            if (idFermata == null)
            {
                Logger.getLogger("mainLogger").log(Level.WARNING, "Fermata non trovata: {0}", staz);
                return;
            }
            int idLoc = idFermata;
            
            Map<Integer, DatiPercorsoLocalita> mapLoc = mapPercorsi.get(codiceTreno);
            if (mapLoc == null)
            {
                mapLoc = new HashMap<>();
                mapPercorsi.put(codiceTreno, mapLoc);
            }
            
            // Rows are merged across dates in the same way as in processaRigaPasso1.
            if (mapLoc.containsKey(progressivo))
            {
                DatiPercorsoLocalita loc = mapLoc.get(progressivo);
                if (!oraArr.equals("NOTVALID") && !oraPart.equals("NOTVALID"))
                {
                    int int_oraArr = stf.parseSecondOfDay(oraArr);
                    int int_oraPart = stf.parseSecondOfDay(oraPart);
                    if (loc.oraArrivo != null && loc.oraPartenza != null)
                    {
                        if (loc.idLocalita != idLoc
                            || loc.oraArrivo != int_oraArr
                            || loc.oraPartenza != int_oraPart)
                        {
                            Dialogs.showMessage(this,
                                "Orario diversi per la corsa " + codiceTreno,
                                JOptionPane.WARNING_MESSAGE
                            );
                        }
                    }
                    else
                    {
                        loc.oraArrivo = int_oraArr;
                        loc.oraPartenza = int_oraPart;
                    }
                }
            }
            else 
            {
                DatiPercorsoLocalita loc = new DatiPercorsoLocalita();
                loc.idLocalita = idLoc;
                loc.passaggio = progressivo;
                loc.tipoPassaggio = TipoPassaggio.FERMATA;
                if (!oraArr.equals("NOTVALID") && !oraPart.equals("NOTVALID"))
                {
                    loc.oraArrivo = stf.parseSecondOfDay(oraArr);
                    loc.oraPartenza = stf.parseSecondOfDay(oraPart);
                }
                mapLoc.put(progressivo, loc);
            }
        }
        catch (ParseException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }    
    
    // true counts a stored trip and false a skipped one; the message shows both totals through the
    // two placeholders of importazione2.
    private void aggiornaProgresso(boolean treno)
    {
        if (treno)
        {
            this.treniSalvati++;
        }
        else
        {
            this.treniSaltati++;
        }
        this.setMessaggio(
            MessageFormat.format(
                this.testi.getString("ImportaOrarioTT.importazione2"),
                this.treniSalvati,
                this.treniSaltati));
    }
    
    private void scriviOrario()
    {
        // Only class 0 (weekday) trips are turned into trains; the Saturday and Sunday groups are
        // collected by the parsers but not written here.
        Map<String, Map<Integer, DatiPercorsoLocalita>> mapPercorsi = mapPercorsiBus.get(0);
        
        // One planner is reused for every trip.
        RoutePlanner routePlanner = new RoutePlanner(interfacciaOrario);

        TrenoRiferimento idTreno;
        List<Integer> passaggi;
        Iterator<Integer> iterPassaggi;
        DatiPercorsoLocalita passaggio;
        LinkedList<DatiPercorsoLocalita> list;

        Iterator<String> iterPercorso = mapPercorsi.keySet().iterator();
        while (iterPercorso.hasNext())
        {
            // idTreno is cleared on each iteration so the generic catch below sees only a train
            // from this trip.
            idTreno = null;
            try
            {
                String codiceTreno = iterPercorso.next();

                Map<Integer, DatiPercorsoLocalita> mapPercorso = mapPercorsi.get(codiceTreno);

                // Sequence numbers are sorted in ascending order so stops are visited in route
                // order, whatever order the rows arrived in.
                passaggi = new LinkedList<>(mapPercorso.keySet());
                Collections.sort(passaggi);

                iterPassaggi = passaggi.iterator();
                list = new LinkedList<>();

                // A trip code that already names a train is reported in the event window and
                // counted as skipped, and the existing train is left untouched.
                idTreno = this.interfacciaOrario.getTreni().getTrainByNumber(codiceTreno);
                if (idTreno != null)
                {
                    addEvent(MessageFormat.format(
                        testi.getString("ImportaOrarioTT.corsaGiaPresente"),
                        codiceTreno));
                    this.aggiornaProgresso(false);
                    continue;
                }
                idTreno = this.interfacciaOrario.getTreni().creaTreno();
                while (iterPassaggi != null && iterPassaggi.hasNext())
                {
                    DatiPercorsoLocalita pb;
                    pb = mapPercorso.get(iterPassaggi.next());

                    // The first stop starts the route as a departure with its own times.
                    if (list.isEmpty())
                    {
                        passaggio = new DatiPercorsoLocalita();
                        passaggio.idLocalita = pb.idLocalita;
                        passaggio.oraArrivo = pb.oraArrivo;
                        passaggio.oraPartenza = pb.oraPartenza;
                        passaggio.orarioInterpolato = false;
                        passaggio.idTreno = idTreno;
                        passaggio.tipoPassaggio = TipoPassaggio.PARTENZA;
                        list.add(passaggio);
                    }
                    else
                    {
                        // completePath extends list from its last entry to the next stop along the
                        // path with the fewest arcs; any locations in between are added by the
                        // planner.
                        RouteResult risultato = routePlanner.completePath(
                            list,
                            pb.idLocalita,
                            PathMetric.NUMERO_ARCHI_ATTRAVERSATI,
                            null
                        );
                        if (RouteResult.OK == risultato)
                        {
                            // On success the last entry is the target stop and takes the file's
                            // times; if one time is missing it copies the other, so a stop with
                            // only a departure time gets that time for both.
                            DatiPercorsoLocalita dpl = list.getLast();
                            dpl.oraArrivo = pb.oraArrivo;
                            dpl.oraPartenza = pb.oraPartenza;
                            if (dpl.oraArrivo == null)
                            {
                                dpl.oraArrivo = dpl.oraPartenza;
                            }
                            if (dpl.oraPartenza == null)
                            {
                                dpl.oraPartenza = dpl.oraArrivo;
                            }
                            // An entry is marked interpolated only when it is not the final stop
                            // and its arrival is still null, which means the file gave neither
                            // time.
                            dpl.orarioInterpolato = iterPassaggi.hasNext() && dpl.oraArrivo == null;
                            dpl.tipoPassaggio = (pb.tipoPassaggio);
                        }
                        else
                        {
                            // An unreachable stop ends this trip's loop with a logged event; the
                            // stops gathered so far are still stored below.
                            addEvent(MessageFormat.format(
                                testi.getString("ImportaOrarioTT.percorsoNonFattibile"),
                                codiceTreno));
                            break;
                        }
                    }
                }
                if (!list.isEmpty())
                {
                    // The closing stop is marked as the arrival, whatever passage type it held
                    // before.
                    list.getLast().tipoPassaggio = TipoPassaggio.ARRIVO;
                }

                // Fills in times the file did not give, such as those of locations inserted by the
                // planner, before the route is stored.
                TravelTimeInterpolator.interpolateRoute(this.interfacciaOrario, list, false);

                //  Scrivo l'itinerario nella struttura dati interna.
                this.interfacciaOrario.getTreni().setPercorso(idTreno, list);
                // The route, active flag, category, update and trip code as train number are
                // applied to the new train in this order.
                this.interfacciaOrario.getTreni().setAttivo(idTreno, true);
                this.interfacciaOrario.getTreni().setClassifica(idTreno, this.idClassifica);
                this.interfacciaOrario.getTreni().aggiornaTreno(idTreno);
                this.interfacciaOrario.getTreni().setNumeroTreno(idTreno, codiceTreno);

                this.aggiornaProgresso(true);
            }
            catch (ErroreOperazione ex)
            {
                // An ErroreOperazione shows its message and counts a skip; the train already
                // created is not removed on this path.
                Dialogs.showMessage(this,
                    ex.getMessage(),
                    JOptionPane.WARNING_MESSAGE
                );
                this.aggiornaProgresso(false);
            }
            catch (Exception ex)
            {
                // Any other failure deletes the train created in this iteration, if there is one,
                // so a half-written trip does not remain.
                if (idTreno != null)
                {
                        this.interfacciaOrario.getTreni().eliminaTreno(idTreno);
                }
                this.aggiornaProgresso(false);
            }
        }
    }
    
    // Maps Calendar's Sunday-first numbering to a Monday-based index from 0 to 6; the default
    // branch returns -1, which the row parsers treat as weekday class 0.
    private int giornoSettimanale(Date data)
    {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(data);
        final int indice;
        switch (gc.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY: indice = 6; break;
            case Calendar.MONDAY: indice = 0; break;
            case Calendar.TUESDAY: indice = 1; break;
            case Calendar.WEDNESDAY: indice = 2; break;
            case Calendar.THURSDAY: indice = 3; break;
            case Calendar.FRIDAY: indice = 4; break;
            case Calendar.SATURDAY: indice = 5; break;
            default: indice = -1;
        }
        return indice;
    }

    // Rebuilds the category combo and the name-to-id map from category descriptions under
    // tipoCodice; with no code type the combo stays empty and the previous map is kept.
    private void aggiornaCategorie()
    {
        IDatiCategoriaTreno cat;
        
        jComboBoxCategoria.removeAllItems();
        
        if (tipoCodice == null)
        {
            return;
        }
        
        mapNomiCategorie = new HashMap<>();
        // The case-insensitive set sorts names alphabetically and lists names that differ only in
        // case once, while mapNomiCategorie keeps each spelling; an exactly repeated description
        // keeps the id of the category iterated last.
        TreeSet<String> nomi = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Iterator<? extends IDatiCategoriaTreno> it =
            this.interfacciaOrario.getAnagrafiche().getCategorieTreno().getElenco().iterator();
            it.hasNext();)
        {
            cat = it.next();
            this.mapNomiCategorie.put(cat.getDescrizione(tipoCodice), cat.getID());
            nomi.add(cat.getDescrizione(tipoCodice));
        }
        
        for (Iterator<String> it = nomi.iterator();
            it.hasNext();)
        {
            jComboBoxCategoria.addItem(it.next());
        }
    }

    private void addEvent(String text)
    {
        // The event window is created with the first message of each run, since importa sets log
        // to null, and later messages are appended to it.
        if (log == null)
        {
            log = new ParserLogFrame2();
            log.setVisible(true);
        }
        log.logMessage(text);
    }
}
