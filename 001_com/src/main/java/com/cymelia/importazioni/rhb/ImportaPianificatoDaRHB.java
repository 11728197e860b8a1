/*
 * Imports planned train runs from an Excel workbook into the open timetable scenario, with a small
 * Swing window for choosing the file, the code type, the train category and where the log goes. In
 * carica, each sheet's date-stamped rows are sorted and grouped into trains. Each group goes
 * through parseTreno, which calls parsePercorso to turn the rows into a routed, interpolated path.
 * parseTreno then creates or matches the train and marks its running day in mapOccorrenzeTreni.
 * Only after every sheet is read does aggiornaOccorrenze write those day arrays back as
 * periodicities. Messages go through addEvent to either a log file or a log window, depending on
 * what inizializzaLog set up at the start of the run.
 */
package com.cymelia.importazioni.rhb;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The window is also the listener and document handle passed to TimetableFactory. The fields below
 * hold per-run state that carica rebuilds at the start of every import.
 */
public class ImportaPianificatoDaRHB extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	
	/**
	 * Key under which this window's settings live in TrenoMain.defaultData.datiModuli:
	 * "Directory", "logDir", "TipoCodice", "Categoria" and the window placement.
	 */
	private static String nomeModulo = "ImportaPianificatoDaRHB";
	private InterfacciaOrario interfacciaOrario;
	private TrenoBase trenoBase;
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
	/**
	 * Pattern read by parseSecondi(String); for example "07:15:30" parses to 26130 seconds.
	 */
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private ResourceBundle testi;
	/**
	 * Non-null while an import is running, so a second click on Import is ignored; carica sets it
	 * back to null in its finally block.
	 */
	private ImportaPianificatoDaRHBThreadImportazione threadImportazione = null;
	private DBConnector con;
	/**
	 * Maps a category description, as written for the current tipoCodice, to the category ID. It
	 * is case-insensitive and sorted, so the combo lists categories alphabetically and firstKey
	 * gives the first name.
	 */
	private TreeMap<String, Integer> mapDescrizioneCategoria;
	private IDatiTipoCodice tipoCodice = null;
	/**
	 * Category ID given to every train that the import creates; carica resolves it from the combo
	 * selection.
	 */
	private Integer idCategoria = null;
	private int colonnaNumeroTreno = 1;
	/**
	 * Sets of train numbers rather than counters, so a number seen in several groups or sheets is
	 * counted once per outcome.
	 */
	private Set<String> successi;
	private Set<String> skipped;
	/**
	 * For each train, one flag per scenario day, where index 0 is the scenario start day. Days
	 * from every group of the run accumulate here before aggiornaOccorrenze stores them.
	 */
	private Map<TrenoRiferimento, boolean[]> mapOccorrenzeTreni;
	/**
	 * Built lazily by ricavaLocalita and reset to null at each run, so it always uses the code
	 * type chosen for that run.
	 */
	private Map<String, Integer> mapDescrizioneLocalita = null;
	/**
	 * Existing trains indexed by number, built at the start of carica; one number can map to
	 * several train IDs.
	 */
	private Map<String, Set<TrenoRiferimento>> mapNumeroTrenoIdTreno;
	private Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> mapIdTrenoPercorsi;
	/**
	 * A non-null value means addEvent writes to logWriter; null means messages go to the log
	 * window.
	 */
	private File logFile = null;
	private BufferedWriter logWriter = null;
	private ParserLogFrame2 log;
	/**
	 * Case-insensitive, so stop keys that differ only in letter case are reported once, in sorted
	 * order.
	 */
	private TreeSet<String> localitaSconosciute;
	/**
	 * Set by close; carica checks it after each row and stops reading rows and sheets.
	 */
	private boolean interrotto = false;
	/**
	 * Recreated at each import and used by parsePercorso to fill in the locations between two
	 * known stops.
	 */
	private RoutePlanner umpt;

	
	/**
	 * Costruttore senza parametri
	 */
	public ImportaPianificatoDaRHB() {
		// Builds only the widgets; testi, interfacciaOrario and the combo contents stay unset.
		initComponents();
	}
	
	/**
	 * Creates new form ImportaPianificatoDaRHB
	 */
	public ImportaPianificatoDaRHB(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;
		
		// The process exits unless the resource bundle exists and its VersioneProgramma equals
		// TrenoMain.versioneProgramma.
		try {
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.rhb.testi", TrenoMain.lingua);
			if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		} catch (MissingResourceException ex) {
			System.exit(0);
		}
		
		// Must be obtained before aggiornaTipiCodice, aggiornaCategorie and caricaDati, which all
		// read the timetable's base data.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);	
		con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
		
		// Order matters: the widgets must exist before texts and combos are filled, and caricaDati
		// needs mapDescrizioneCategoria already built by aggiornaCategorie.
		initComponents();
		caricaTesti();
		aggiornaTipiCodice();
		aggiornaCategorie();
		caricaDati();
		// Passing null just syncs the enabled state of the log-file field and button with the
		// checkbox's initial state.
		jCheckBoxLogSuFileItemStateChanged(null);
	}
	
	
	/**
	 * Esegue il caricamento del file selezionato dall'utente
	 */
	final void carica() {
		Workbook workbook;
		List<ImportaPianificatoDaRHBRiga> listaRighe;
		Deque<ImportaPianificatoDaRHBRiga> trenoCorrente = null;
		ImportaPianificatoDaRHBRiga rigaPrecedente = null;
		
		try {
			// Inizializza il file di log
			inizializzaLog();
			// File logging was chosen but the writer could not be opened; inizializzaLog has
			// already shown the error dialog. Like every early return here, this passes through
			// finally, which re-enables the window.
			if(jCheckBoxLogSuFile.isSelected() && logWriter == null)
				return;
			setInCaricamento(testi.getString("ImportaPianificatoDaRHB.importazioneInCorso"));
			setIndeterminate(true);
			
			// Crea il planner per la pianificazione dei percorsi non definiti dal piano
			umpt = new RoutePlanner(interfacciaOrario);
			
			// Controlla i parametri
			if(jComboBoxTipoCodice.getSelectedItem() == null)
				return;
			if(jComboBoxCategoria.getSelectedItem() == null)
				return;
			// Resolved again from the combo, because the finally block of the previous run clears
			// tipoCodice.
			tipoCodice = interfacciaOrario.getDatiBase().getRegistroTipiCodice().cercaPerDescrizione((String)jComboBoxTipoCodice.getSelectedItem());
			if(tipoCodice == null) 
				return;
			idCategoria = mapDescrizioneCategoria.get((String)jComboBoxCategoria.getSelectedItem());
			if(idCategoria == null) 
				return;

			// Controllo il nome del file
			String nomeFile = placeHolderNomeFile.getText().trim();
			if (nomeFile.isEmpty()) {
				Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaRHB.nomeFileVuoto"), testi.getString("ImportaPianificatoDaRHB.nomeFileVuotoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			// Controllo l'esistenza del file
			File file = new File(nomeFile);
			if(!file.exists()) {
				Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaRHB.fileNonEsistente"), testi.getString("ImportaPianificatoDaRHB.fileNonEsistenteTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			
			// Carica la lista dei numeri di treno
			mapNumeroTrenoIdTreno = new HashMap<>();
			for(TrenoRiferimento idTreno : interfacciaOrario.getTreni().getIdTreni()) {
				String numeroTreno = interfacciaOrario.getTreni().getNumeroTreno(idTreno);
				if(numeroTreno != null) {
					if(!mapNumeroTrenoIdTreno.containsKey(numeroTreno)) 
						mapNumeroTrenoIdTreno.put(numeroTreno, new HashSet<>()); 
					mapNumeroTrenoIdTreno.get(numeroTreno).add(idTreno);
				}
			}
						
			// Crea la mappa nella quale salvo le occorrenze dei treni per ogni giorno
			mapOccorrenzeTreni = new HashMap<>();
			
			// Ricostruisci la mappa delle località
			mapDescrizioneLocalita = null;
			
			// Crea la mappa nella quale salvo i percorsi dei treni
			mapIdTrenoPercorsi = new HashMap<>();
			
			localitaSconosciute = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			
			successi = new HashSet<>();
			skipped = new HashSet<>();
			
			// Apri il foglio Excel
			workbook = WorkbookFactory.create(file);
			
			// Esegui la lettura di tutti i fogli del workbook
			for(Sheet sheet : workbook) {
				
				// Carica tutte le righe del foglio
				listaRighe = new ArrayList<>();
				// Only rows whose first cell is a numeric, date-formatted cell are kept, which
				// skips headers, blank rows and text notes.
				for(Row riga : sheet) {
					Cell cella = riga.getCell(0);
					if(cella != null && cella.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cella)) 
						listaRighe.add(ImportaPianificatoDaRHBRiga.fromRow(riga));
				}
				
				// Ordina la lista
				listaRighe.sort(Comparator.naturalOrder());
				
				// Esamina tutte le righe della lista
				trenoCorrente = new LinkedList<>();
				rigaPrecedente = null;
				for(ImportaPianificatoDaRHBRiga rigaCorrente : listaRighe) {
					
					// A change of train flushes the collected group. The first row never flushes,
					// because there is no previous row yet.
					if(rigaPrecedente != null && !rigaCorrente.isSameTrain(rigaPrecedente)) {
						if(parseTreno(trenoCorrente))
						// Se parsing riuscito, aggiungi il numero di treno ai successi, altrimenti agli skipped
							successi.add(trenoCorrente.getFirst().getTrainNumber());
						else
							skipped.add(trenoCorrente.getFirst().getTrainNumber());
						
						// The singular message is used when exactly one train has succeeded so
						// far; both messages get the success count and the skipped count.
						if(successi.size() == 1) 
							setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.treniImportatiSingolo"), successi.size(), skipped.size()));
						else 
							setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.treniImportati"), successi.size(), skipped.size()));
						trenoCorrente = new LinkedList<>();
					} 
					trenoCorrente.add(rigaCorrente);
					rigaPrecedente = rigaCorrente;
					
					// Checked after the row has been added, so the group in progress is dropped
					// without being parsed.
					if(interrotto) 
						break;
					
				}
								
				if(interrotto)
					break;
				
				// Ho un treno in sospeso
				if(!trenoCorrente.isEmpty()) {
					if(parseTreno(trenoCorrente))
					// Se parsing riuscito, aggiungi il numero di treno ai successi, altrimenti agli skipped
						successi.add(trenoCorrente.getFirst().getTrainNumber());
					else
						skipped.add(trenoCorrente.getFirst().getTrainNumber());
					if(successi.size() == 1) 
						setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.treniImportatiSingolo"), successi.size(), skipped.size()));
					else 
						setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.treniImportati"), successi.size(), skipped.size()));                        
				}
			}
			
			// Aggiorna le occorrenze dei treni
			aggiornaOccorrenze();
			
			// Segnala le località sconosciute
			for(String localita : localitaSconosciute)
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.localitaSconosciuta"), localita));
			// The log window is brought forward only when logging to the window and some stops
			// were not recognised.
			if(!localitaSconosciute.isEmpty() && logFile == null)
				log.setVisible(true);

			// Salva i dati nel DB
			if(!successi.isEmpty())
				SaveFeedback.showSaveResult(interfacciaOrario, this);
			
			// When close interrupted the run, no completion dialog is shown.
			if(!interrotto)
				Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaRHB.importazioneCompletata"), testi.getString("ImportaPianificatoDaRHB.importazioneCompletataTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
			
			if(logWriter != null) {
				try {
					logWriter.close();
				} catch(IOException ex) {					
				}
			} else {
				log.finish();
			}

		} catch (Exception ex) { 
			ex.printStackTrace();
			Dialogs.showMessageWithType(this, ex.toString(), "", Dialogs.ERROR_MESSAGE_TYPE);
		} finally {
			// Runs on every exit, including the early returns and exceptions: it clears the code
			// type and the thread reference so Import can be used again.
			tipoCodice = null;
			threadImportazione = null;
			sblocca();
		}
	}

    private void initComponents() {

        placeHolderNomeFile = new PlaceholderTextField();
        jButtonApri = new JButton();
        jButtonImporta = new JButton();
        jButtonAnnulla = new JButton();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelTipoCodice = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaDescrizione = new JTextArea();
        jComboBoxCategoria = new JComboBox<>();
        jLabelCategoria = new JLabel();
        jCheckBoxLogSuFile = new JCheckBox();
        placeHolderLogFile = new PlaceholderTextField();
        jButtonLogFile = new JButton();

        // With DO_NOTHING_ON_CLOSE the frame does not close by itself; the registered window
        // listener gets the event instead.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ImportaPianificatoDaRHBClosure(this));

        // Placeholder captions; caricaTesti replaces them with the localised texts.
        jButtonApri.setText("jButton1");
        jButtonApri.addActionListener(new ImportaPianificatoDaRHBClosure2(this));

        jButtonImporta.setText("Import");
        jButtonImporta.addActionListener(new ImportaPianificatoDaRHBClosure3(this));

        jButtonAnnulla.setText("Cancel");
        jButtonAnnulla.addActionListener(new ImportaPianificatoDaRHBClosure4(this));

        jComboBoxTipoCodice.addActionListener(new ImportaPianificatoDaRHBClosure5(this));

        jLabelTipoCodice.setText("jLabel1");

        jTextAreaDescrizione.setEditable(false);
        jTextAreaDescrizione.setColumns(20);
        jTextAreaDescrizione.setRows(5);
        jScrollPane1.setViewportView(jTextAreaDescrizione);

        jLabelCategoria.setText("jLabel1");

        jCheckBoxLogSuFile.setText("jCheckBox1");
        jCheckBoxLogSuFile.addItemListener(new ImportaPianificatoDaRHBClosure6(this));

        jButtonLogFile.setText("jButton4");
        jButtonLogFile.addActionListener(new ImportaPianificatoDaRHBClosure7(this));

        // GroupLayout with one row per control line: file, code type, category, description, log
        // file, and the buttons.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(placeHolderNomeFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonApri))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonImporta)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jComboBoxCategoria, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxTipoCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTipoCodice)
                            .addComponent(jLabelCategoria))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxLogSuFile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(placeHolderLogFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonLogFile)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderNomeFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonApri))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxCategoria, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCategoria))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxLogSuFile)
                    .addComponent(placeHolderLogFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonLogFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonImporta)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }

	final void formWindowClosing(WindowEvent evt) {
		close();
	}

	final void jButtonImportaActionPerformed(ActionEvent evt) {
		// Ignores clicks while an import thread exists; the thread object receives this window
		// twice, as frame and as target.
		if(threadImportazione != null)
			return;
		threadImportazione = new ImportaPianificatoDaRHBThreadImportazione(this, this);
		threadImportazione.start();
	}

	final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {
		if(jComboBoxTipoCodice.getSelectedItem() == null)
			return;
		// Category descriptions depend on the code type, so the category list is rebuilt whenever
		// the code type changes.
		tipoCodice = interfacciaOrario.getDatiBase().getRegistroTipiCodice().cercaPerDescrizione((String)jComboBoxTipoCodice.getSelectedItem());
		aggiornaCategorie();
	}

	final void jButtonApriActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// With the "all files" filter disabled, only .xls and .xlsx files are offered.
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel", "xls","xlsx");
		fc.addChoosableFileFilter(filter);
		
		// Reuses the folder of the last chosen workbook, stored under "Directory"; caricaDati
		// creates the settings map this reads.
		if(TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory") != null)
			fc.setCurrentDirectory((File)TrenoMain.defaultData.datiModuli.get(nomeModulo).get("Directory"));
		
		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			placeHolderNomeFile.setText(fc.getSelectedFile().getPath());
			TrenoMain.defaultData.datiModuli.get(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
		}
	}

	final void jButtonAnnullaActionPerformed(ActionEvent evt) {
		close();
	}

	final void jCheckBoxLogSuFileItemStateChanged(ItemEvent evt) {
		placeHolderLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
		jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
	}

	final void jButtonLogFileActionPerformed(ActionEvent evt) {
		
		JFileChooser fc = new JFileChooser();
		
		// Starts from the stored "logDir" value, or the working directory the first time.
		String directory = (String) TrenoMain.defaultData.datiModuli.get(nomeModulo).getOrDefault("logDir", ".");
		fc.setCurrentDirectory(new File(directory));

		fc.setDialogTitle(testi.getString("ImportaPianificatoDaRHB.logFile"));
		fc.setAcceptAllFileFilterUsed(false);
		
		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			placeHolderLogFile.setText(fc.getSelectedFile().toString());
			// Stores the full path of the chosen file under "logDir", and that path is the next
			// starting point. The chosen file need not exist, because inizializzaLog creates it.
			TrenoMain.defaultData.datiModuli.get(nomeModulo).put("logDir", fc.getSelectedFile().toString());
		}
	}
	
	/**
	 * The DocumentHandle print and save actions do nothing in this window.
	 */
	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
		// Set first, so a running import stops at its next row check before the settings are saved
		// and the window is disposed.
		interrotto = true;
		salvaDati();
		TimetableFactory.isEditable(this);
		dispose();
	}
	
	private void caricaDati() {
		Map m;

		// Creates the settings map on first use; the other handlers read it with get(nomeModulo)
		// without checking for null.
		if(!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo)) 
			TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<>()); 
		m = TrenoMain.defaultData.datiModuli.get(nomeModulo);
		
		WindowPlacement.restoreWindow(this, m);

		// Restores the saved code type by description, or uses the registry's default when nothing
		// was saved or the saved type no longer exists.
		IDatiTipoCodice tc = interfacciaOrario.getDatiBase().getRegistroTipiCodice().cercaPerDescrizione((String)m.getOrDefault("TipoCodice", ""));
		if(tc == null) tc = interfacciaOrario.getDatiBase().getRegistroTipiCodice().getTipoCodiceDefault();
		jComboBoxTipoCodice.setSelectedItem(tc.getDescrizione());

		// Falls back to the first category by name when none was saved; with no categories nothing
		// is selected, and carica stops on the empty selection.
		Object categoria = m.get("Categoria");
		if(categoria == null && !mapDescrizioneCategoria.isEmpty())
			categoria = mapDescrizioneCategoria.firstKey();
		jComboBoxCategoria.setSelectedItem(categoria);
	}
	
	
	/**
	 * Writes the window state and current selections back; a null selection leaves the previously
	 * saved value in place.
	 */
	private void salvaDati() {
		Map m;
		
		m = TrenoMain.defaultData.datiModuli.get(nomeModulo);
		
		WindowPlacement.saveWindowState(this, m);
		
		if(null != jComboBoxTipoCodice.getSelectedItem())
			m.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
		if(null != jComboBoxCategoria.getSelectedItem())
			m.put("Categoria", jComboBoxCategoria.getSelectedItem());
	}

	
	/**
	 * Carica i testi dalla ResourceBoundle
	 */
	private void caricaTesti() {
		setTitle(testi.getString("ImportaPianificatoDaRHB.titolo"));
		jTextAreaDescrizione.setText(testi.getString("ImportaPianificatoDaRHB.descrizione"));
		jButtonApri.setText(testi.getString("ImportaPianificatoDaRHB.apri"));
		jLabelTipoCodice.setText(testi.getString("ImportaPianificatoDaRHB.tipoCodice"));
		jLabelCategoria.setText(testi.getString("ImportaPianificatoDaRHB.categoria"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jButtonImporta.setText(testi.getString("ImportaPianificatoDaRHB.importa"));
		placeHolderNomeFile.setPlaceholder(testi.getString("ImportaPianificatoDaRHB.nomeFile"));
		jButtonLogFile.setText(testi.getString("ImportaPianificatoDaRHB.selezionaLogFile"));
		placeHolderLogFile.setPlaceholder(testi.getString("ImportaPianificatoDaRHB.logFile"));
		jCheckBoxLogSuFile.setText(testi.getString("ImportaPianificatoDaRHB.logSuFile"));
	}
	
	/**
	 * Cambia l'id del treno associato al percorso
	 * @param listaPercorso 
	 */
	private void setIDTrenoAPercorso(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> listaPercorso) {
		for(DatiPercorsoLocalita p : listaPercorso) {
			p.idTreno = idTreno;
			if(p.datiPercorsoArco != null) 
				p.datiPercorsoArco.idTreno = idTreno;
		}
	}
	
	/**
	 * Costruisce il percorso del treno a partire dalle sue righe
	 * @param listaRighe
	 * @return 
	 */
	private LinkedList<DatiPercorsoLocalita> parsePercorso(Deque<ImportaPianificatoDaRHBRiga> listaRighe) {
		
		// Ritorna il valore null se la lista è vuota
		if(listaRighe.isEmpty())
			return null;
		
		// Ricava il numero di treno
		String numeroTreno = listaRighe.getFirst().getTrainNumber();
		
		// Crea il percorso dal PIANO
		LinkedList<DatiPercorsoLocalita> listaPercorso = null;
		// Rows whose stop is unknown are skipped here, and ricavaLocalita records them for the
		// final report.
		for(ImportaPianificatoDaRHBRiga riga : listaRighe) {
			
			// Ricava la località della riga
			Integer idLocalita = ricavaLocalita(riga);
			
			// Filtra le righe alle quali non corrisponde una località
			if(idLocalita == null) 
				continue;

			// Se vuoto, crea il primo elemento della lista e va alla prossima riga
			if (listaPercorso == null ? 0 == 0 : listaPercorso.size() == 0) {
				listaPercorso = new LinkedList<>();
				DatiPercorsoLocalita primoElemento = new DatiPercorsoLocalita();
				primoElemento.idLocalita = idLocalita;
				// The departure point is pass 1 and has only a departure time.
				primoElemento.passaggio = 1;
				primoElemento.tipoPassaggio = TipoPassaggio.PARTENZA;
				primoElemento.idTreno = null;
				primoElemento.oraArrivo = null;
				primoElemento.oraPartenza = ricavaOraPartenzaPianificato(riga);
				listaPercorso.add(primoElemento);
				continue;
			}
				
			// Prolunga il percorso fino all'ID di località specificato
			RouteResult codiceErrore = umpt.completePath(
					listaPercorso,
					idLocalita,
					PathMetric.NUMERO_ARCHI_ATTRAVERSATI,
					null);

			// Any failure to route abandons the whole train: parseTreno gets null and the train
			// counts as skipped.
			if(codiceErrore != RouteResult.OK) {
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.erroreAggiuntaLocalitaAPercorso"), numeroTreno));
				System.out.println("errore prolungamento percorso: " + numeroTreno + ", " + idLocalita);
				return null;
			}
			
			// Modifica l'ultimo elemento in base alla riga del PIANO
			DatiPercorsoLocalita ultimoElemento = listaPercorso.getLast();
			ultimoElemento.oraArrivo = ricavaOraArrivoPianificato(riga);
			ultimoElemento.oraPartenza = ricavaOraPartenzaPianificato(riga);
			// Differing times make the point a stop: arrival 28800 and departure 28920 give
			// FERMATA. Equal times, or both null, leave the type the planner assigned.
			if(!Objects.equals(ultimoElemento.oraArrivo, ultimoElemento.oraPartenza))
				ultimoElemento.tipoPassaggio = TipoPassaggio.FERMATA;
			// Marks this point's times as coming from the plan; intermediate points added by the
			// planner remain for interpolation.
			ultimoElemento.orarioInterpolato = false;
		}
		// Null here means no row of the train matched a known location.
		if(listaPercorso == null) {
			addEvent(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.percorsoNonTrovato"), listaRighe.getFirst().getTrainNumber()));
			return null;
		}
		
		// Interpola il percorso
		try {
			// Fills times for the intermediate points; any exception rejects the train rather than
			// keeping a partial timetable.
			TravelTimeInterpolator.interpolateRoute(interfacciaOrario, listaPercorso, false);
		} catch(Exception ex) {
			System.out.println("errore di interpolazione: " + ex.getMessage());
			return null;
		}
		
		// restituisci la lista
		return listaPercorso;
	}
	
	/**
	 * Analizza un treno
	 * @param listaRighe 
	 */
    private boolean parseTreno(Deque<ImportaPianificatoDaRHBRiga> listaRighe) {

		// Scarta i treni con meno di due righe
		if(listaRighe.isEmpty() || listaRighe.size() < 2) 
			return false;
		
		// Ricava la data di circolazione
		Date dataCircolazione = listaRighe.getFirst().getDate();
		
		// Ricava il percorso
		LinkedList<DatiPercorsoLocalita> listaPercorso = parsePercorso(listaRighe);
		
		// Se il percorso contiene una lunghezza inferiore a 2, scarta il treno
		if(listaPercorso == null || listaPercorso.size() < 2) {
			return false;
		}
		
		// Se il percorso ha una lunghezza di almeno 2, cerca se esiste un treno coincidente
		// Ricava il numero di treno del treno da parsare
		String numeroTreno = listaRighe.getFirst().getTrainNumber();
		
		// Every exit from this block after beginGroup closes the group, either through endGroup or
		// through chiudiGruppo.
		try {
			// Blocca la struttura
			interfacciaOrario.getGestoreModifiche().beginGroup();

			// Cerca il treno esistente con quel numero
			TrenoRiferimento idTreno = interfacciaOrario.getTreni().cercaTreno(numeroTreno);

			// Se il treno non esiste, creane uno con le caratteristiche indicate
			boolean nuovo = false;
			if(idTreno == null) {
				nuovo = true;
				idTreno = interfacciaOrario.getTreni().nuovoTreno();
				setIDTrenoAPercorso(idTreno, listaPercorso);
				interfacciaOrario.getTreni().setPercorso(idTreno, listaPercorso);
				interfacciaOrario.getTreni().setCategoria(idTreno, idCategoria);
				interfacciaOrario.getTreni().setNumeroTreno(idTreno, numeroTreno);
				try {
					// The train number is parsed by the timetable's numbering into code slot 1. If
					// parsing fails with ErroreGenerico, the train is created without that code.
					interfacciaOrario.getTreni().setCodice(idTreno, 1, interfacciaOrario.getNumerazione().parseNumero(numeroTreno));
				} catch (ErroreGenerico ex) {}
			} else {
				// A mismatch is only logged; the existing path is not replaced.
				if(!isPercorsiCoincidenti(listaPercorso, interfacciaOrario.getTreni().getPercorso(idTreno))) 
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.percorsoNonCoincide"), numeroTreno));
			}
			
			// Ricava le periodicità attualmente assegnate al treno
			LinkedList<DatiPeriodicitaTreno> listaPeriodicita = interfacciaOrario.getTreni().getPeriodicita(idTreno);
			
			// Se la lista è vuota, creala
			if(listaPeriodicita.isEmpty()) {
				boolean[] occorrenze = new boolean[trenoBase.scenario.durata];
				listaPeriodicita.add(new DatiPeriodicitaTreno(idTreno, 1, occorrenze));
				interfacciaOrario.getTreni().setPeriodicita(idTreno, listaPeriodicita);
			} 
			
			// Inserisci in un indice separato le occorrenze dei treni
			if(!mapOccorrenzeTreni.containsKey(idTreno)) 
				mapOccorrenzeTreni.put(
						idTreno, 
						interfacciaOrario.getTreni().getPeriodicita(idTreno).getFirst().occorrenze
				);
			
			// Ricava il vettore delle occorrenze del treno
			boolean[] occorrenze = mapOccorrenzeTreni.get(idTreno);
			
			// Calcola dove inserire l'occorrenza
			int posizioneDataCircolazione = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dataCircolazione);
			
			// Controlla che la data di circolazione sia contenuta nelle date dello scenario
			if(posizioneDataCircolazione < 0 || posizioneDataCircolazione >= trenoBase.scenario.durata) {
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoDaRHB.erroreGiornoFuoriScenario"), numeroTreno));
				// A train created by this group is deleted again, so it does not remain with no
				// running day; an existing train is left as it was.
				if (nuovo) {
					interfacciaOrario.getTreni().eliminaTreni(new HashSet<>(Arrays.asList(idTreno)));
				}
				chiudiGruppo();
				return false;
			}
			
			// Se la data è compresa tra quelle valide, inserisci l'occorrenza
			occorrenze[posizioneDataCircolazione] = true;
			mapOccorrenzeTreni.put(idTreno, occorrenze);
			
			// Sblocca nella struttura e scrivi nel DB
			interfacciaOrario.getGestoreModifiche().endGroup();
		} catch (ErroreOperazione ex) {
			chiudiGruppo();
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		} catch(ErroreFamigliaNonValida ex) {
			chiudiGruppo();
			ex.printStackTrace();
			return false;
		}
		
		return true;
    }


	/**
	 * Chiude il gruppo di modifiche aperto in parseTreno
	 */
	private void chiudiGruppo() {
		try {
			interfacciaOrario.getGestoreModifiche().endGroup();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void aggiornaTipiCodice() {
		// carica maps the selected text back through cercaPerDescrizione, so types are identified
		// by description.
		jComboBoxTipoCodice.removeAllItems();
		for (IDatiTipoCodice tipoCodice : interfacciaOrario.getDatiBase().getRegistroTipiCodice().getTipiCodice())
			jComboBoxTipoCodice.addItem(tipoCodice.getDescrizione());
	}

	private void aggiornaCategorie() {
		// Rebuilt from scratch; with no tipoCodice the map stays empty and the combo keeps its old
		// items.
		mapDescrizioneCategoria = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if(tipoCodice == null) 
			return;
		if(jComboBoxCategoria.getSelectedItem() != null)
			idCategoria = mapDescrizioneCategoria.get((String)jComboBoxCategoria.getSelectedItem());
		// Descriptions depend on the code type; two categories whose descriptions differ only in
		// letter case collapse into one key, and the later one wins.
		for(IDatiCategoriaTreno cat : interfacciaOrario.getDatiBase().getCategorieTreno().getElencoCategorie()) 
			mapDescrizioneCategoria.put(cat.getDescrizione(tipoCodice), cat.getID());
		jComboBoxCategoria.removeAllItems();
		// Refills the combo in sorted order and reselects the entry whose ID equals idCategoria,
		// if there is one.
		for(Map.Entry<String, Integer> catEntry : mapDescrizioneCategoria.entrySet()) {
			jComboBoxCategoria.addItem(catEntry.getKey());
			if(catEntry.getValue().equals(idCategoria)) 
				jComboBoxCategoria.setSelectedItem(catEntry.getKey());
		}
	}
	
	
	/**
	 * Aggiorna le occorrenze per ogni treno
	 */
	private void aggiornaOccorrenze() {
		for(Map.Entry<TrenoRiferimento, boolean[]> entry : mapOccorrenzeTreni.entrySet()) {
			TrenoRiferimento idTreno = entry.getKey();
			DatiPeriodicitaTreno dpt = new DatiPeriodicitaTreno(idTreno, 1, entry.getValue());
			try {
				interfacciaOrario.getTreni().setPeriodicita(idTreno, new LinkedList<>(Arrays.asList(dpt)));
			} catch (ErroreFamigliaNonValida ex) {}
		}
	}

	/**
	 * Cerca un ID tra i treni corrispondenti ai percorsi specificati, restituisce tale ID oppure ne genera uno nuovo
	 * @param listaPercorso
	 * @return 
	 */
	private String getNumeroTreno(LinkedList<ImportaPianificatoDaRHBRiga> listaPercorso, TrenoRiferimento idTreno) {
		
		// Ricava il numero di treno
		String numeroTreno = listaPercorso.getFirst().getTrainNumber();
		
		// Analizza gli idTreno corrispondenti ad ogni numero di treno
		for(Map.Entry<String, Set<TrenoRiferimento>> entry : mapNumeroTrenoIdTreno.entrySet()) {

			String numeroTrenoEntry = entry.getKey();
			Set<TrenoRiferimento> elenco = entry.getValue();

			// Il numero del treno è compatibile?
			if(isNumeroTrenoCompatibile(numeroTreno, numeroTrenoEntry)) {
				for(TrenoRiferimento idTrenoEntry : elenco) {
					// il percorso del treno è uguale a quello del treno in lista?

					if(isPercorsoUguale(idTreno, idTrenoEntry)) 
						return numeroTrenoEntry;
				}
			}
		}

		// Se non ho trovato idTreno, genero il numero di treno "ufficiale"
		int i = 1;
		String nt = numeroTreno;
		while(mapNumeroTrenoIdTreno.containsKey((nt)))
			nt = numeroTreno + "#" + i++;
			
		// Lo aggiungo alla mappa dei ID dei treni
		mapNumeroTrenoIdTreno.put(nt, new HashSet<>());
		
		// Lo aggiungo all'insieme relativo al numero di treno corrispondente
		mapNumeroTrenoIdTreno.get(nt).add(idTreno);
		
		// Ritorno il numero di treno corrente
		return nt;
	}



	private Integer ricavaLocalita(ImportaPianificatoDaRHBRiga riga) {
		// Lazily maps each location's description for the current code type to its ID. Locations
		// without a description are left out, and a repeated description keeps the last location.
		if(mapDescrizioneLocalita == null) {
			mapDescrizioneLocalita = new HashMap<>();
			for(DatiLocalita l : interfacciaOrario.getGestoreLocalita().getMappaLocalita().values()) {
				String descrizione = l.getDescrizione(tipoCodice);
				if(descrizione != null)
					mapDescrizioneLocalita.put(descrizione, l.idLocalita);
			}
		}
		// The lookup is exact and case-sensitive; a miss returns null and the key is added to the
		// unknown-stop report.
		String key = riga.getStopKey();
		Integer idLocalita = mapDescrizioneLocalita.get(key);
		if(idLocalita == null)
			localitaSconosciute.add(key);
		return idLocalita;
	}
	
	/**
	 * Controlla se due dati idTreno fanno riferimento a treni compatibili come numero
	 * @param numeroTreno1
	 * @param numeroTreno2
	 * @return 
	 */
	private boolean isNumeroTrenoCompatibile(String numeroTreno1, String numeroTreno2) {
		if(numeroTreno1.equals(numeroTreno2))
			return true;
		if(numeroTreno2.startsWith(numeroTreno1 + "."))
		try {
				Integer.parseInt(numeroTreno2.substring(numeroTreno1.length() + 1));
				return true;
		} catch(Exception ex) {
				return false;
		}
		return false;
	}
	
	/**
	 * Restituisce la lista delle località attraversate dal treno
	 * @param listaPercorso
	 * @return 
	 */
	private LinkedList<Integer> getListaLocalitaAttraversate(LinkedList<ImportaPianificatoDaRHBRiga> listaPercorso) {
		LinkedList<Integer> listaLocalita = new LinkedList<>();
		for(ImportaPianificatoDaRHBRiga riga : listaPercorso) 
			listaLocalita.add(ricavaLocalita(riga));
	return listaLocalita;
}
	
	/**
	 * Ricava dalla riga l'ora di arrivo pianificata
	 * @param riga
	 * @return 
	 */
	private Integer ricavaOraArrivoPianificato(ImportaPianificatoDaRHBRiga riga) {
		// Planned times become seconds from midnight, or null when missing.
		return parseSecondi(riga.getScheduledArrival());
	}
	
	/**
	 * Ricava dalla riga l'ora di partenza pianificata
	 * @param riga
	 * @return 
	 */
	private Integer ricavaOraPartenzaPianificato(ImportaPianificatoDaRHBRiga riga) {
		return parseSecondi(riga.getScheduledDeparture());
	}
	
	/**
	 * Restituisce il numero di secondi dall'inizio del giorno della data in ingresso
	 * @param date
	 * @return 
	 */
	private Integer parseSecondi(Date date) {
		// A missing time gives null, and so does a date before 1950, which covers a time-only cell
		// that POI returns as a date near its base date.
		if(date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if(cal.get(Calendar.YEAR) < 1950)
			return null;
		// Uses the default time zone's clock fields: 07:15:30 gives 7*3600 + 15*60 + 30 = 26130.
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	}
	
	private Integer parseSecondi(String testo) {
		// Parsa la stringa
		Date date;
		try {
			// Text that does not match "HH:mm:ss" gives null. A successful parse lands in 1970, so
			// it passes the year check.
			date = timeFormat.parse(testo);
		} catch (ParseException ex) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if(cal.get(Calendar.YEAR) < 1950)
			return null;
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	}

	/**
	 * Data-refresh and save-button callbacks from the timetable have nothing to update in this
	 * window.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtroTreni) {
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	/**
	 * Controlla se due treni hanno percorsi uguali presi dalla mappa
	 */
	private boolean isPercorsoUguale(TrenoRiferimento idTreno1, TrenoRiferimento idTreno2) {
		LinkedList<DatiPercorsoLocalita> percorso1 = interfacciaOrario.getTreni().getPercorso(idTreno1);
		LinkedList<DatiPercorsoLocalita> percorso2 = mapIdTrenoPercorsi.getOrDefault(idTreno2, interfacciaOrario.getTreni().getPercorso(idTreno2));
		
		if(!mapIdTrenoPercorsi.containsKey(idTreno2))
			mapIdTrenoPercorsi.put(idTreno2, percorso2);
		
		return isPercorsiCoincidenti(percorso1, percorso2);
	}

	/**
	 * Controlla se due percorsi hanno la stessa struttura
	 * @param percorso1
	 * @param percorso2
	 */
	private boolean isPercorsiCoincidenti(LinkedList<DatiPercorsoLocalita> percorso1, LinkedList<DatiPercorsoLocalita> percorso2) {
		
		// Se le due liste non hanno la stessa lunghezza, scarta l'elemento
		if(percorso1.size() != percorso2.size()) 
			return false;
		
		// Verifica la corrispondenza elemento per elemento
		for(int i = 0; i < percorso1.size(); i++) {
			
			DatiPercorsoLocalita p1 = percorso1.get(i);
			DatiPercorsoLocalita p2 = percorso2.get(i);
			
			// Se i due punti del percorso non corrispondono dal punto di vista della località, i percorsi non coincidono
			if(p1.idLocalita != p2.idLocalita) 
				return false;
			
			// Il confronto degli archi non influisce sul risultato
			if((p1.datiPercorsoArco == null && p2.datiPercorsoArco != null) ||
			   (p1.datiPercorsoArco != null && p2.datiPercorsoArco == null));
		   else if(p1.datiPercorsoArco != null && p2.datiPercorsoArco != null && 
				   p1.datiPercorsoArco.idArco != p1.datiPercorsoArco.idArco);
			
			// Time differences are only printed to standard output and do not change the result; a
			// null time on the first path skips that check.
			if(p1.oraArrivo != null && !p1.oraArrivo.equals(p2.oraArrivo))
				System.out.println("treno " + interfacciaOrario.getTreni().getNumeroTreno(percorso2.getFirst().idTreno) + ": ora arrivo al passaggio " + p1.passaggio + " non coincidente");
			if(p1.oraPartenza != null && !p1.oraPartenza.equals(p2.oraPartenza))
				System.out.println("treno " + interfacciaOrario.getTreni().getNumeroTreno(percorso2.getFirst().idTreno) + ": ora partenza al passaggio " + p1.passaggio + " non coincidente");
		}
		
		// Restituisci true
		return true;
	}
	
	/**
	 * Inizializza il sistema di log
	 */
	private void inizializzaLog() {
		// In file mode the writer is reset first, so a failure below leaves it null, which is the
		// condition carica checks before continuing.
		if(jCheckBoxLogSuFile.isSelected()) {
			logWriter = null;
			File f = new File(placeHolderLogFile.getText().trim());
			if(!f.exists()) {
				try {
					// A missing log file is created first; an unwritable or uncreatable file is
					// reported and the import does not start.
					f.createNewFile();
					if(!f.canWrite()) {
						Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaRHB.fileLogNonCorretto"), testi.getString("ImportaPianificatoDaRHB.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
						return;
					}
				} catch(IOException ex) {
					Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaRHB.fileLogNonCorretto"), testi.getString("ImportaPianificatoDaRHB.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
					return;
				}
			}
			try {
				logFile = f;
				// FileWriter without the append flag truncates an existing file, so each run's log
				// replaces the previous one.
				FileWriter fileWriter = new FileWriter(logFile.getAbsoluteFile());
				logWriter = new BufferedWriter(fileWriter);
			} catch(IOException ex) {
				Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaRHB.fileLogNonCorretto"), testi.getString("ImportaPianificatoDaRHB.fileLogNonCorrettoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		} else {
			logFile = null;
			// In window mode every run opens a new log window, and logFile is null so addEvent
			// writes there.
			log = new ParserLogFrame2();
			log.setVisible(true);
		}
	}
	
	/**
	 * Aggiung a log un evento
	 * @param messaggio 
	 */
	private void addEvent(String messaggio) {
		// Write errors are printed and not raised, so a failing log never stops the import.
		if(logFile != null) {
			try {
				logWriter.write(messaggio);
				logWriter.newLine();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			log.logMessage(messaggio);
		}
	}

   /**
    * Widgets created in initComponents and labelled by caricaTesti.
    */
   private JButton jButtonAnnulla;
   private JButton jButtonApri;
   private JButton jButtonImporta;
   private JButton jButtonLogFile;
   private JCheckBox jCheckBoxLogSuFile;
   private JComboBox<String> jComboBoxCategoria;
   private JComboBox<String> jComboBoxTipoCodice;
   private JLabel jLabelCategoria;
   private JLabel jLabelTipoCodice;
   private JScrollPane jScrollPane1;
   private JTextArea jTextAreaDescrizione;
   private PlaceholderTextField placeHolderLogFile;
   private PlaceholderTextField placeHolderNomeFile;
}
