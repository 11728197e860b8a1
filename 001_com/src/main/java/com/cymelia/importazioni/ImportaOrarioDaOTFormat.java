/*
 * Imports a train timetable from a tab-separated text file into the open scenario through a Swing
 * form. The constructor resolves the timetable interface, loads saved settings and fills the
 * code-type and train-category lists, and the OK button starts one background thread that runs
 * importa. importa maps station descriptions to ids, reads the file section by section, groups
 * consecutive rows by train name and hands each group to salvaTreno. salvaTreno routes the stops
 * through the network, interpolates the intermediate entries and stores the train. Running counts
 * of saved and skipped trains are shown by aggiornaProgresso, and close keeps window and selection
 * settings in the module's defaults section.
 */
package com.cymelia.importazioni;

import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.SaveFeedback;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.importazioni.JBV.TDefPercorsoLocalita;
import com.cymelia.main.TrenoMain;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JFileChooser;

/**
 * The form is also the data listener and document handle passed to TimetableFactory.getInstance;
 * print, save, dataRefreshed and aggiornaBottoneSalva are empty, so of those roles only close does
 * any work.
 */
public class ImportaOrarioDaOTFormat extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key of this form's section in TrenoMain.defaultData; the last directory, the window
     * placement and the code type are stored under it.
     */
    private static final String nomeModulo = "ImportaOrarioOTFormat";
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    private DBConnector con;
    /**
     * Code type whose descriptions name stations and categories; set by refreshTipiCodice from the
     * combo selection and read by importa, so it must be non-null before an import starts.
     */
    private IDatiTipoCodice tipoCodice = null;
    /**
     * Parser log window of the current import; salvaTreno writes to it, so importa has to create
     * it before the first train is saved.
     */
    private ParserLogFrame2 log;
    /**
     * Worker running importa; it is non-null while an import runs, and jButtonOKActionPerformed
     * uses that to ignore further clicks.
     */
    Thread thread;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Built anew for each import; salvaTreno uses it to extend a train's path from one listed
     * station to the next.
     */
    private RoutePlanner umpt;
    private HourMinuteSecondFormat oraParser;
    /**
     * Per-import counters, reset at the start of importa and shown by aggiornaProgresso.
     */
    private int treniSalvati, treniSaltati;

    /**
     * Creates new form ImportaOrarioOTFormat
     */
    public ImportaOrarioDaOTFormat() {
	// Builds only the Swing layout; no timetable interface or settings section is set up, so the
	// handlers that use them need the other constructor.
	initComponents();
    }

    public ImportaOrarioDaOTFormat(TrenoBase trenoBase) {
	this.trenoBase = trenoBase;
	interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
	try {
	    // The text bundle must match TrenoMain.versioneProgramma; a missing bundle or a different
	    // VersioneProgramma entry ends the whole process with System.exit(0), not just this
	    // window.
	    testi = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);
	    if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
		System.exit(0);
	    }
	} catch (MissingResourceException ex) {
	    System.exit(0);
	}
	// On a non-editable scenario an error dialog is shown and the constructor returns before
	// initComponents, so neither the form nor the connector is built.
	if (!trenoBase.scenario.editabile) {
	    Dialogs.showMessageWithType(trenoBase.trenoMain, testi.getString("ImportaOrarioOT.importazioneTreniSuBloccato"), "", Dialogs.ERROR_MESSAGE_TYPE);
	    return;
	}
	initComponents();
	con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
	// The combo is cleared and refilled from the key set of the code-type name map, so items
	// appear in that map's iteration order.
	jComboBoxTipiCodice.removeAllItems();
	for (String tipoCodice : interfacciaOrario.getTipiCodice().getMappaNomi().keySet()) {
	    jComboBoxTipiCodice.addItem(tipoCodice);
	}
	// Runs after the combo is filled so its setSelectedItem can match an existing item; it also
	// creates the defaults section that the file chooser and importa read. refreshTipiCodice then
	// sets tipoCodice and the category list from that selection.
	caricaDati();
	refreshTipiCodice();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelTreni = new javax.swing.JLabel();
        jButtonApriOTFormat = new javax.swing.JButton();
        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jLabelClassificaDefault = new javax.swing.JLabel();
        jComboBoxClassificaTreno = new javax.swing.JComboBox<>();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        placeHolderTDEF = new com.cymelia.fondamentali.PlaceholderTextField();

        // Closing the window goes through formWindowClosing to close, the same as Cancel, so
        // settings are saved either way.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Import timetable from OT-Format");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabelTreni.setText("OT-Format file");

        jButtonApriOTFormat.setText("Open");
        jButtonApriOTFormat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApriOTFormatActionPerformed(evt);
            }
        });

        jLabelTipoCodice.setText("Type name");

        jComboBoxTipiCodice.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTipiCodiceActionPerformed(evt);
            }
        });

        jLabelClassificaDefault.setText("Default Train Category");

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("Cancel");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        placeHolderTDEF.setPlaceholder("OT-Format file");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTreni)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(placeHolderTDEF, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonApriOTFormat))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 288, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabelTipoCodice)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabelClassificaDefault)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxClassificaTreno, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTreni)
                    .addComponent(jButtonApriOTFormat)
                    .addComponent(placeHolderTDEF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxClassificaTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelClassificaDefault))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens a chooser filtered to txt files, starting in the directory last used; on approval the
     * full path goes into the text field and the file's parent directory is kept for next time. It
     * relies on the nomeModulo section existing, which caricaDati creates.
     */
    final void jButtonApriOTFormatActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonApriOTFormatActionPerformed
	JFileChooser fc = new JFileChooser();
	fc.setAcceptAllFileFilterUsed(true);
	fc.setDialogTitle("Select OT-Format file");
	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	fc.setFileFilter(new SimpleFileFilter("txt"));
	// On first use no "Directory" entry exists, so the chooser keeps its default directory.
	if (TrenoMain.defaultData.sections.get(nomeModulo).get("Directory") != null) {
	    fc.setCurrentDirectory((File) TrenoMain.defaultData.sections.get(nomeModulo).get("Directory"));
	}
	if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	    placeHolderTDEF.setText(fc.getSelectedFile().getPath());
	    TrenoMain.defaultData.sections.get(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
	}
    }//GEN-LAST:event_jButtonApriOTFormatActionPerformed

    /**
     * Reloads tipoCodice and the category list for the newly selected code type.
     */
    final void jComboBoxTipiCodiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceActionPerformed
	refreshTipiCodice();
    }//GEN-LAST:event_jComboBoxTipiCodiceActionPerformed

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
	close();
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    /**
     * Only one import runs at a time: a click while thread is set returns at once. The finally
     * block clears the field and calls sblocca even when importa returns early or throws, so the
     * form is released after every run.
     */
    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
	if (thread != null) {
	    return;
	}
	thread = new Thread() {

	    @Override
	    public void run() {
		try {
		    importa();
		} finally {
		    thread = null;
		    sblocca();
		}
	    }
	};
	thread.start();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Runs on the worker thread. It does nothing when OK is disabled, and stops after an error
     * dialog when no category matches the selection; otherwise it reads the whole file and saves
     * train by train. An exception while reading stops the import, is logged as SEVERE on
     * "mainLogger" and shows as a critical error in the parser log.
     */
    final void importa() {
	treniSalvati = 0; treniSaltati = 0;
	if (!jButtonOK.isEnabled()) {
	    return;
	}
	setInCaricamento(testi.getString("ImportaOrarioOT.importazione"));
	setAnnullabile(false);
	setIndeterminate(true);
	TrenoMain.defaultData.sections.get(nomeModulo).put("TipoCodice", tipoCodice.getID());
	// Each station's description under the chosen code type maps to its id; if two stations share
	// a description, the one iterated last wins.
	HashMap<String, Integer> stazioni = new HashMap<>();
	HashMap<Integer, String> descrizioniStazioni = new HashMap<>();
	for (DatiLocalita loc : interfacciaOrario.getStations().getLocalita().values()) {
	    String dl = loc.getDescrizione(tipoCodice);
	    stazioni.put(dl, loc.idLocalita);
	    descrizioniStazioni.put(loc.idLocalita, dl);
	}
	// When several categories have the selected description, the loop keeps the last match's ID;
	// no match stops the import with an error dialog.
	String selectedClassificaTreno = (String) jComboBoxClassificaTreno.getSelectedItem();
	Integer idClassificaTreno = null;
	if (selectedClassificaTreno != null) {
	    for (IDatiCategoriaTreno classificaTreno : interfacciaOrario.getAnagrafiche().getCategorieTreno().getAll()) {
		if (selectedClassificaTreno.equals(classificaTreno.getDescrizione(tipoCodice))) {
		    idClassificaTreno = classificaTreno.getID();
		}
	    }
	}
	if (idClassificaTreno == null) {
	    Dialogs.showMessageWithType(this, testi.getString("ImportaOrarioOT.classificaNonSelezionata"), testi.getString("ImportaOrarioOT.classificaNonSelezionataTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
	    return;
	}
	String fileName = placeHolderTDEF.getText();
	log = new ParserLogFrame2();
	log.setVisible(true);
	oraParser = new HourMinuteSecondFormat();
	// Name of the train whose rows are being collected in percorso; null until the first timetable
	// row.
	String lastTrain = null;
	umpt = new RoutePlanner(interfacciaOrario);
	// Section flags: rows after a "// Timetable (Import/Export)" header are parsed, rows after "//
	// Connections" or before any header are ignored.
	boolean timetable = false;
	boolean connections = false;
	LinkedList<TDefPercorsoLocalita> percorso = new LinkedList<>();
	try {
	    InputStreamReader isr;
	    // The file is decoded as MacRoman when os.name is exactly "Mac OS X" and as ISO-8859-1
	    // otherwise, so non-ASCII station names can read differently on different systems.
	    if (System.getProperty("os.name").equals("Mac OS X")) {
		isr = new InputStreamReader(new FileInputStream(fileName), Charset.forName("x-MacRoman"));
	    } else {
		isr = new InputStreamReader(new FileInputStream(fileName), Charset.forName("ISO-8859-1"));
	    }
	    BufferedReader in = new BufferedReader(isr);
	    String linea = in.readLine();
	    while (linea != null) {
		if (linea.startsWith("//")) {
		    if (linea.startsWith("// Timetable (Import/Export)")) {
			timetable = true;
			connections = false;
		    }
		    if (linea.startsWith("// Connections")) {
			timetable = false;
			connections = true;
		    }
		} else if (timetable) {
		    // Fields are tab-separated; this loop reads column 0 as train name, 4 as station
		    // description, 7 as arrival, 9 as departure and 11 as stop flag. A row with fewer than
		    // 12 columns, such as an empty line, is skipped.
		    String campi[] = linea.split("\t", -1);
		    // The split keeps trailing empty fields (limit -1), so a row ending in empty columns
		    // still reaches 12; the reader is advanced here because continue skips the read at the
		    // loop's end.
		    if (campi.length < 12) {
			linea = in.readLine();
			continue;
		    }
		    // Rows of one train must be consecutive: a name change saves and clears the collected
		    // stops. If a name comes back later, its second group is a new attempt that salvaTreno
		    // rejects once findTrain finds the first.
		    if (lastTrain != null && !lastTrain.equals(campi[0].trim())) {
			// treno diverso da quello precedente
			boolean ok = salvaTreno(lastTrain, percorso, idClassificaTreno);
			aggiornaProgresso(ok);
			percorso.clear();
		    }
		    // Set even when the station below is unknown, so a train whose rows all miss the
		    // station map still reaches salvaTreno with a short path and is counted as skipped.
		    lastTrain = campi[0].trim();
		    TDefPercorsoLocalita percorsoLocalita = new TDefPercorsoLocalita();
		    Integer idLocalita = stazioni.get(campi[4].trim());
		    // Unknown stations are dropped from the path with a warning; the train is still built
		    // from its remaining stops.
		    if (idLocalita == null) {
			log.logMessage("Warning: station " + campi[4].trim() + " not found (train " + lastTrain + ")");
		    } else {
			percorsoLocalita.idLocalita = idLocalita;
			String oraArrivo = campi[7].trim();
			String oraPartenza = campi[9].trim();
			// The literal "HH:MM:SS" (any case) means no time and leaves the field unset; other
			// text goes to HourMinuteSecondFormat.parse, and if that throws, the outer catch ends
			// the import.
			if (!oraArrivo.equalsIgnoreCase("HH:MM:SS")) {
			    percorsoLocalita.oraArrivo = oraParser.parse(oraArrivo);
			}
			if (!oraPartenza.equalsIgnoreCase("HH:MM:SS")) {
			    percorsoLocalita.oraPartenza = oraParser.parse(oraPartenza);
			}
			// Example: arrival "HH:MM:SS" with departure "08:15:00" gives both fields the parsed
			// 08:15:00 value.
			if (percorsoLocalita.oraArrivo == null) {
			    percorsoLocalita.oraArrivo = percorsoLocalita.oraPartenza;
			}
			// Only the exact text "1" in column 11 marks a stop; the try block below then parses
			// the minimum dwell from that same column.
			percorsoLocalita.ferma = campi[11].trim().equals("1");
			if (percorsoLocalita.ferma)
			    try {
				percorsoLocalita.tempoMinimoSosta = Integer.parseInt(campi[11].trim());
			    } catch (Exception ex) {
			    }
			percorso.add(percorsoLocalita);
		    }
		}
		linea = in.readLine();
	    }
	    // Saves happen only on a name change, so the last collected train is saved here. With no
	    // timetable rows, lastTrain is null and the empty path is logged as too short and counted
	    // as skipped.
	    in.close();
	    boolean ok = salvaTreno(lastTrain, percorso, idClassificaTreno);
	    aggiornaProgresso(ok);
	    setMessaggio(testi.getString("ImportaOrarioOT.salvataggio"));
	    SaveFeedback.showSaveResult(interfacciaOrario, this);
	    log.finish();
	} catch (Exception ex) {
	    java.util.logging.Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
	    log.logMessage("Critical error!");
	}
    }
    
    /**
     * Turns one train's stop list into a stored train and returns true only when it was stored;
     * false means it was skipped with a logged or shown message. The first stop starts the path as
     * passage 1; each later stop is reached by completePath, which extends percorsoConIntermedie
     * up to that station, and the last entry then takes the stop's times and type. A failure after
     * createTrain deletes the new train.
     */
    private boolean salvaTreno(String nomeTreno, LinkedList<TDefPercorsoLocalita> percorso, int idClassificaTreno) {
	// Gestione delle righe relative a un singolo treno
	TrenoRiferimento treno = null;
	try {
	    // Example: a train with one known station has one entry and is skipped here, before any
	    // train is created.
	    if (percorso.size() < 2) {
		log.logMessage(MessageFormat.format(testi.getString("ImportaOrarioOT.percorsoTroppoCorto"), nomeTreno));
		return false;
	    }
	    LinkedList<DatiPercorsoLocalita> percorsoConIntermedie = new LinkedList<>();
	    // Checked before createTrain, so a duplicate name costs no train creation or deletion.
	    treno = interfacciaOrario.getTrains().findTrain(nomeTreno);
	    if (treno != null) {
		log.logMessage(MessageFormat.format(testi.getString("ImportaOrarioOT.trenoGiaPresente"), nomeTreno));
		return false;
	    }
	    treno = interfacciaOrario.getTrains().createTrain();
	    
	    for (TDefPercorsoLocalita pl : percorso) {
		if (percorsoConIntermedie.isEmpty()) {
		    DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
		    dpl.idLocalita = pl.idLocalita;
		    dpl.passaggio = 1;
		    dpl.idTreno = treno;
		    dpl.oraArrivo = pl.oraArrivo;
		    dpl.oraPartenza = pl.oraPartenza;
		    // A stopping entry is typed FERMATA and any other ARRIVO; later stops below use the
		    // same mapping.
		    dpl.tipoPassaggio = pl.ferma ? TipoPassaggio.FERMATA : TipoPassaggio.ARRIVO;
		    dpl.tempoDiSostaMinimo = pl.tempoMinimoSosta;
		    dpl.idBinarioPiazzamento = pl.idBinarioPiazzamento;
		    // Flagged as not interpolated because these times come from the file.
		    dpl.orarioInterpolato = false;
		    percorsoConIntermedie.add(dpl);
		} else {
		    // Entries that completePath inserts between the previous stop and this one keep what
		    // the planner set; only the entry for pl.idLocalita is overwritten below. Any result
		    // other than OK drops the whole train.
		    RouteResult rr = umpt.completePath(percorsoConIntermedie, pl.idLocalita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null);
		    if (rr == RouteResult.OK) {
			DatiPercorsoLocalita dpl = percorsoConIntermedie.getLast();
			dpl.oraArrivo = pl.oraArrivo;
			dpl.oraPartenza = pl.oraPartenza;
			dpl.tipoPassaggio = pl.ferma ? TipoPassaggio.FERMATA : TipoPassaggio.ARRIVO;
			dpl.tempoDiSostaMinimo = pl.tempoMinimoSosta;
			dpl.idBinarioPiazzamento = pl.idBinarioPiazzamento;
			dpl.orarioInterpolato = false;
		    } else {
			log.logMessage(MessageFormat.format(testi.getString("ImportaOrarioOT.percorsoNonValido"), nomeTreno));
			if (treno != null) {
			    interfacciaOrario.getTrains().deleteTrain(treno);
			}
			return false;
		    }
		}
	    }
	    // Runs over the full path, including the entries completePath added, before it is handed
	    // to setPath.
	    TravelTimeInterpolator.interpolateRoute(interfacciaOrario, percorsoConIntermedie, false);
	    
	    // The path is cleared before the new one is set; number and category are set only after the
	    // path succeeds.
	    interfacciaOrario.getTrains().resetPath(treno);
	    interfacciaOrario.getTrains().setPath(treno, percorsoConIntermedie);
	    interfacciaOrario.getTrains().impostaStato(treno, true);
	    interfacciaOrario.getTrains().setCategory(treno, idClassificaTreno);
	    interfacciaOrario.getTrains().setNumeroTreno(treno, nomeTreno);

	    return true;
	} catch (ErroreOperazione ex) {
	    Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
	    try {
		if (treno != null) {
		    interfacciaOrario.getTrains().deleteTrain(treno);
		}
	    } catch (ErroreFamigliaNonValida ex2) {
	    }
	} catch (Exception ex) {
	    // Any other exception is logged as a train not imported, with the same cleanup.
	    log.logMessage(MessageFormat.format(testi.getString("ImportaOrarioOT.trenoNonImportato"), nomeTreno));
	    try {
		if (treno != null) {
		    interfacciaOrario.getTrains().deleteTrain(treno);
		}
	    } catch (ErroreFamigliaNonValida ex2) {
	    }
	    return false;
	}
	return false;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAnnulla;
    protected javax.swing.JButton jButtonApriOTFormat;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JComboBox<String> jComboBoxClassificaTreno;
    protected javax.swing.JComboBox<String> jComboBoxTipiCodice;
    private javax.swing.JLabel jLabelClassificaDefault;
    private javax.swing.JLabel jLabelTipoCodice;
    private javax.swing.JLabel jLabelTreni;
    private PlaceholderTextField placeHolderTDEF;
    // End of variables declaration//GEN-END:variables

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
	close();
    }

    /**
     * Sets tipoCodice from the selected name and refills the category combo with each category's
     * description under it, sorted and de-duplicated ignoring case, so "IC" and "ic" appear once.
     * With no selection the list stays empty and tipoCodice keeps its previous value.
     */
    private void refreshTipiCodice() {
	String sel = (String) jComboBoxTipiCodice.getSelectedItem();
	if (sel != null) {
	    tipoCodice = interfacciaOrario.getTipiCodice().findTipoCodice(sel);
	}
	jComboBoxClassificaTreno.removeAllItems();
	if (sel == null) {
	    return;
	}
	TreeSet<String> classificaTreno = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	for (IDatiCategoriaTreno ct : interfacciaOrario.getAnagrafiche().getCategorieTreno().getAll()) {
	    classificaTreno.add(ct.getDescrizione(tipoCodice));
	}
	for (String ct : classificaTreno) {
	    if (ct != null) {
		jComboBoxClassificaTreno.addItem(ct);
	    }
	}
    }

    /**
     * Saves window placement and the selected code-type name into the module's section, where
     * caricaDati reads them on the next opening.
     */
    private void salvaDati() {
	Map<String, Object> dati = TrenoMain.defaultData.sections.get(nomeModulo);
	WindowPlacement.saveWindowState(this, dati);
	dati.put("TipoCodice", jComboBoxTipiCodice.getSelectedItem());
    }

    private void caricaDati() {
	// Creates the section on first use; every later lookup of nomeModulo in this class relies on
	// it.
	if (!TrenoMain.defaultData.sections.containsKey(nomeModulo)) {
	    TrenoMain.defaultData.sections.put(nomeModulo, new HashMap<String, Object>());
	}
	Map<String, Object> dati = TrenoMain.defaultData.sections.get(nomeModulo);
	WindowPlacement.restoreWindow(this, dati);
	// With no saved name, or a name no longer known, the default code type is selected.
	IDatiTipoCodice tc = interfacciaOrario.getTipiCodice().findTipoCodice((String) dati.getOrDefault("TipoCodice", ""));
	if (tc == null) {
	    tc = interfacciaOrario.getTipiCodice().getDefaultTipoCodice();
	}
	jComboBoxTipiCodice.setSelectedItem(tc.getDescrizione());
    }

    /**
     * Window state is saved by salvaDati before dispose releases the window, and
     * TimetableFactory.isEditable is called with this form before it goes.
     */
    @Override
    public void close() {
	super.closeTrenoFrame();
	salvaDati();
	TimetableFactory.isEditable(this);
	dispose();
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
    
    /**
     * Counts one train's outcome and shows both totals; after three saved and one skipped train
     * the message is formatted with 3 and 1.
     */
    private void aggiornaProgresso(boolean ok) {
	if (ok) {
	    treniSalvati ++;
	} else {
	    treniSaltati ++;
	}
	setMessaggio(MessageFormat.format(testi.getString("ImportaOrarioOT.importazione2"), treniSalvati, treniSaltati));
    }

}
