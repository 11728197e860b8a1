/*
 * Imports train runs from an XML timetable file into the scenario's timetable through a Swing
 * window. The user picks a file, a code type, a category, a charset and whether HTML entities
 * should be decoded, and OK starts a ThreadImportazione; a second press is ignored while one is
 * set. carica checks the choices and can write an entity-decoded temporary copy of the file. It
 * parses the file with OTXMLHandler and matches each station ID to a locality by its description
 * for the chosen code type. It then rewrites the times of trains that already exist, or builds new
 * single trains whose routes join localities through arcs, saves through SaveFeedback (also after
 * cancellation), and keeps per-module preferences in TrenoMain.defaultData.
 */
package com.cymelia.importazioni.otxml;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Acts as data listener and document handle so the timetable factory can hand it an instance;
 * print, save, dataRefreshed and aggiornaBottoneSalva do nothing, while close releases that
 * instance.
 */
public class ImportazioneOTXML extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Key of this window's entry in TrenoMain.defaultData.data; jButtonFileActionPerformed uses
     * the same literal to remember the last directory.
     */
    private final static String nomeModulo = "ImportazioneOTXML";
    private TrenoBase trenoBase;
	private ResourceBundle testi;
	private DBConnector con;
	/**
	 * Set when an import starts and cleared in carica's finally block; while it is non-null,
	 * further OK presses do nothing.
	 */
	private ThreadImportazione threadImportazione = null;
	/**
	 * Code type chosen in the combo; locality and category descriptions are looked up for it, and
	 * null blocks the import.
	 */
	private IDatiTipoCodice tipoCodice = null;
	/**
	 * Maps the description for the selected code type to a locality ID and is rebuilt at each
	 * import; an XML stationID must equal one of these descriptions. If two localities share a
	 * description, the one iterated last wins.
	 */
	private Map<String,Integer> mapDescrizioneLocalita;
	/**
	 * Maps a category description to its ID, ignoring case, so descriptions that differ only in
	 * letter case share one entry.
	 */
	private TreeMap<String,Integer> mapDescrizioneCategorie = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Category ID read from the combo at import start and given to the trains built by creaTreno.
	 */
	private Integer idCategoria;
	/**
	 * Arcs grouped by destination locality ID; creaPercorso looks here for the arc that enters a
	 * station from the previous one.
	 */
	private Map<Integer,Set<DatiArco>> mappaArchiEntranti;
	/**
	 * Parser for HH:mm:ss times, used only through parseOra.
	 */
	private TimeFormatter sdf = new TimeFormatter("HH:mm:ss");

	/**
	 * Log window created anew for each import by inizializzaLog and shown only when addEvent
	 * writes its first message.
	 */
	private ParserLogFrame2 log;
	private boolean logVisibile;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * true se l'operazione CORRENTE è stata annullata dall'utente
	 */
	private boolean taskAnnullato;    
	
	/**
	 * per consentire la creazione del form
	 */
	public ImportazioneOTXML() {
		initComponents();
	}	
	
	/**
	 * Order matters: the bundle must load before any text is used, and the components must exist
	 * before the loaders fill them. caricaDati runs last so saved selections are applied to combos
	 * that are already filled. caricaCategorie fills nothing while tipoCodice is null; the
	 * code-type combo listener reloads categories when the selection changes. A missing bundle, or
	 * one whose VersioneProgramma differs from TrenoMain.versioneProgramma, ends the process.
	 */
	public ImportazioneOTXML(TrenoBase trenoBase) {
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		this.trenoBase = trenoBase;
		try {
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.otxml.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
            	System.exit(0);
		}
		catch(MissingResourceException e) {
			System.exit(0);
		}
		initComponents();
		con = new DBConnector(this.trenoBase.trenoMain.connection,this.trenoBase.scenario.idScenario);
		caricaCharset();
		caricaTipiCodice();
		caricaCategorie();
		caricaTesti();
		caricaDati();
	}

	/**
	 * Sets the flag that carica checks before each course; the current course still finishes, and
	 * the work done so far is saved in the finally block.
	 */
	@Override
	public void annullaTask() {
		super.annullaTask();
		taskAnnullato = true;		
	}

	/**
	 * Runs one whole import and always ends in the finally block. That block deletes the temporary
	 * decoded copy, saves if the run was cancelled, clears threadImportazione, unlocks the window
	 * and reports imported versus total courses when parsing succeeded. Early returns for a
	 * missing code type, category or file skip parsing, so no summary appears. Example: 10
	 * courses, 2 of which name unknown stations, give a summary with 8 and 10.
	 */
	final void carica() {
		Timetable timetable = null;
		int treniImportati = 0;
		// Read once at the start so the same choice drives both the temporary copy and its
		// deletion in finally.
		boolean rimuoviEntità = jCheckBoxUnescape.isSelected();
		String nomeFileReale = null;
		try{
			if (tipoCodice==null) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneOTXML.tipoCodiceNonSelezionato"), testi.getString("ImportazioneOTXML.tipoCodiceNonSelezionatoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			if (jComboBoxCategoria.getSelectedItem()==null) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneOTXML.categoriaNonSelezionata"), testi.getString("ImportazioneOTXML.categoriaNonSelezionataTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

            // Reset here because a flag left from an earlier cancelled run would otherwise stop
            // this run at its first course.
            taskAnnullato = false;
			setInCaricamento(testi.getString("ImportazioneOTXML.parsingFile"));
			setAnnullabile(true);
			// The combo holds the keys of mapDescrizioneCategorie, so this lookup gives the
			// category ID.
			idCategoria = mapDescrizioneCategorie.get((String)jComboBoxCategoria.getSelectedItem());

			String nomeFile = placeHolderFile.getText().trim();

			if (!controllaFile(nomeFile))
				return;
			
			// With decoding on, the parser reads a temporary copy in the same directory with HTML
			// entities replaced, not the chosen file.
			if (rimuoviEntità) {
				nomeFileReale = unescape(nomeFile);
			}
			
			// Created before the loop so addEvent calls during this run write to a fresh window.
			inizializzaLog();
			
			if (rimuoviEntità)
				timetable = OTXMLHandler.getTimetable(nomeFileReale);
			else
				timetable = OTXMLHandler.getTimetable(nomeFile);

			IDatiTipoCodice tc = tipoCodice;
			mapDescrizioneLocalita = new HashMap<>();
			int i = 0;

			// Both lookups are built once per import from the current infrastructure; localities
			// without a description for the code type are left out, so stations that name them
			// cannot be matched.
			mappaArchiEntranti = creaMapArchiEntranti();
			
			for(DatiLocalita dl : interfacciaOrario.getInfrastruttura().getLocalita().values()) {
				String descrizione = dl.getDescrizione(tc);
				if (descrizione!=null) mapDescrizioneLocalita.put(descrizione, dl.idLocalita);
			}

			// Progress counts courses: setProgresso gets the number already done, while the
			// message shows ++i, the 1-based index of the course being handled (progress 2 while
			// course 3 of 10 is shown).
			setIndeterminate(false);
			setProgressoMassimo(timetable.courses.size());
			for(Timetable.Course course:timetable.courses) {
				if (taskAnnullato)
					return;
				setProgresso(i);
				setMessaggio(MessageFormat.format(testi.getString("ImportazioneOTXML.elaborazioneCourse"), ++i, timetable.courses.size()));
				// Courses with no entries are skipped and not counted; getPosizioneCourse reads
				// entries starting from index 0.
				if (course.entries.isEmpty())
					continue;
				// The course id is the key used to find an existing train; a found train gets new
				// times, otherwise a new train is built.
				TrenoRiferimento trenoEsistente = interfacciaOrario.getGestoreTreni().getTreno(course.id);

				if (trenoEsistente != null) { // modifica treno esistente
					if (!trenoEsistente.isTrenoSingolo()) {
						throw new UnsupportedOperationException("da fare");
					}

					LinkedList<DatiPercorsoLocalita> listaDiLocalità = interfacciaOrario.getGestoreTreni().getPercorso(trenoEsistente);
					// Start index in the existing route where the course's stations appear as one
					// contiguous run; null means the course does not fit, and only a log line is
					// written.
					Integer posizione = getPosizioneCourse(listaDiLocalità, course);

					if (posizione==null) {
						addEvent(MessageFormat.format(testi.getString("ImportazioneOTXML.percorsoNonCompatibile"), course.id));
						continue;
					}
					
					// j walks the course entries and entry j updates route element posizione+j.
					// Arrival is written for the first entry in every case (falling back to
					// departure) and for later entries only when given. Departure is written for
					// the route's last element in every case (falling back to arrival) and for
					// earlier elements only when given. Example: route of 5, posizione 3, 2
					// entries: j=0 sets arrival at index 3, and j=1 is index 4, the end, so its
					// departure is set even if missing.
					int j = 0;
					try {
						for(Timetable.TimetableEntry e :course.entries) {
							Integer oraArrivo = parseOra(e.arrivalTime);
							Integer oraPartenza = parseOra(e.departureTime);
							DatiPercorsoLocalita percorsoLocalita = listaDiLocalità.get(j+posizione);
							if (j==0 || j>0 && oraArrivo!=null) percorsoLocalita.oraArrivo = oraArrivo == null?oraPartenza:oraArrivo;
							if (posizione+j==listaDiLocalità.size()-1 || posizione+j<listaDiLocalità.size()-1 && oraPartenza!=null) percorsoLocalita.oraPartenza= oraPartenza==null?oraArrivo:oraPartenza;
							j++;
						}
					} catch(Exception ex) {
						addEvent(MessageFormat.format(testi.getString("ImportazioneOTXML.orarioTrenoNonModificato"), course.id));
						continue;
					}
					
					// Stores the updated route; ErroreFamigliaNonValida is ignored, and the course
					// still counts as imported.
					try {
						interfacciaOrario.getGestoreTreni().setPercorso(trenoEsistente, listaDiLocalità);
					} catch(ErroreFamigliaNonValida efnv) {};
				} else { // crea nuovo treno
					// creaTreno deletes the partly built train itself on failure, so only a log
					// line is needed here.
					if (creaTreno(course) == null) {
						addEvent(MessageFormat.format(testi.getString("ImportazioneOTXML.trenoNonCreato"), course.id));
						continue;											
					}
				} 		
				treniImportati++;
			}			
			
			// Saves once after all courses; cancellation is disabled from here and progress
			// becomes indeterminate. A failure only shows an error dialog, and finally still runs.
			try {
				setAnnullabile(false);
				setIndeterminate(true);
				setMessaggio(testi.getString("ImportazioneOTXML.salvataggioSuDB"));
				SaveFeedback.showSaveResult(interfacciaOrario, this);
			} catch (Exception ex) {
				Dialogs.showMessageWithType(this, testi.getString("ImportazioneOTXML.salvataggioNonRiuscito"), testi.getString("ImportazioneOTXML.salvataggioNonRiuscitoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			}
		} finally {
			// Deleting the temporary copy runs on every exit path, and errors are ignored.
			if (rimuoviEntità)
				try {
					new File(nomeFileReale).delete();
				} catch(Exception xe) {}
			// A cancelled run returned from the loop before the normal save, so the courses
			// already handled are saved here instead.
			if (taskAnnullato) {
				try {
					setInCaricamento(testi.getString("ImportazioneOTXML.salvataggioSuDB"));
					setAnnullabile(false);
					setIndeterminate(true);
					setMessaggio(testi.getString("ImportazioneOTXML.salvataggioSuDB"));
					SaveFeedback.showSaveResult(interfacciaOrario, this);
				} catch (Exception ex) {
					Dialogs.showMessageWithType(this, testi.getString("ImportazioneOTXML.salvataggioNonRiuscito"), testi.getString("ImportazioneOTXML.salvataggioNonRiuscitoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
				}			
			}
			// Cleared before sblocca so the OK button can start a new import.
			threadImportazione = null;
			sblocca();
			// The summary needs the parsed course count, so it is skipped when parsing never took
			// place or did not return.
			if (timetable != null)
				Dialogs.showMessageWithType(this,MessageFormat.format(testi.getString("ImportazioneOTXML.importazioneCompletata"),treniImportati,timetable.courses.size()),testi.getString("ImportazioneOTXML.importazioneCompletataTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
		}
	}

	/**
	 * Replaces the placeholder texts set by initComponents with the ones from the bundle.
	 */
	private void caricaTesti() {
		setTitle(testi.getString("ImportazioneOTXML.titolo"));
		placeHolderFile.setPlaceholder(testi.getString("ImportazioneOTXML.file"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jButtonFile.setText(testi.getString("ImportazioneOTXML.sfoglia"));
		jButtonOk.setText(testi.getString("Generic.OK"));
		jLabelCharset.setText(testi.getString("ImportazioneOTXML.charset"));
		jLabelTipoCodice.setText(testi.getString("ImportazioneOTXML.tipoCodice"));
		jLabelCategoria.setText(testi.getString("ImportazioneOTXML.categoria"));
		jCheckBoxUnescape.setText(testi.getString("ImportazioneOTXML.unescape"));
	}

	@SuppressWarnings("unchecked")
	private void caricaDati() {
		if (!TrenoMain.defaultData.data.containsKey(nomeModulo))
			TrenoMain.defaultData.data.put(nomeModulo, new HashMap<String, Object>());
		Map<String, Object> datiProprietà = TrenoMain.defaultData.data.get(nomeModulo);
		WindowPlacement.restoreWindow(this,datiProprietà);
		String tipoCodiceSalvato = interfacciaOrario.getAnagrafica().getTipiCodice().isEmpty()?null:interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next();
		jComboBoxTipoCodice.setSelectedItem(datiProprietà.getOrDefault("TipoCodice",tipoCodiceSalvato));
		jComboBoxCharset.setSelectedItem(datiProprietà.getOrDefault("Charset",Charset.defaultCharset().toString()));
		jComboBoxCategoria.setSelectedItem(datiProprietà.getOrDefault("Categoria", Charset.defaultCharset().toString()));
		jCheckBoxUnescape.setSelected((Boolean)datiProprietà.getOrDefault("Unescape",true));
	}

	@SuppressWarnings("unchecked")
	private void salvaDati() {
		Map<String, Object> datiProprietà = TrenoMain.defaultData.data.get(nomeModulo);
		WindowPlacement.saveWindowState(this,datiProprietà);
		if (null!=jComboBoxTipoCodice.getSelectedItem())
			datiProprietà.put("TipoCodice",jComboBoxTipoCodice.getSelectedItem());
		if (null!=jComboBoxCharset.getSelectedItem())
			datiProprietà.put("Charset",jComboBoxCharset.getSelectedItem());
		if (null!=jComboBoxCategoria.getSelectedItem())
			datiProprietà.put("Categoria",jComboBoxCategoria.getSelectedItem());
		datiProprietà.put("Unescape", jCheckBoxUnescape.isSelected());
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
    @SuppressWarnings("unchecked")
	private void initComponents() {

        placeHolderFile = new PlaceholderTextField();
        jComboBoxCharset = new JComboBox<String>();
        jLabelCharset = new JLabel();
        jComboBoxTipoCodice = new JComboBox<String>();
        jLabelTipoCodice = new JLabel();
        jButtonOk = new JButton();
        jButtonAnnulla = new JButton();
        jButtonFile = new JButton();
        jComboBoxCategoria = new JComboBox<String>();
        jLabelCategoria = new JLabel();
        jCheckBoxUnescape = new JCheckBox();

        // Closing does nothing by itself; the window listener added below handles it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new ImportazioneOTXMLClosure(this));

        jLabelCharset.setText("jLabel1");

        jComboBoxTipoCodice.addActionListener(new ImportazioneOTXMLClosure2(this));

        jLabelTipoCodice.setText("jLabel1");

        jButtonOk.setText("jButton3");
        jButtonOk.addActionListener(new ImportazioneOTXMLClosure3(this));

        jButtonAnnulla.setText("aaaaa");
        jButtonAnnulla.addActionListener(new ImportazioneOTXMLClosure4(this));

        jButtonFile.setText("1");
        jButtonFile.addActionListener(new ImportazioneOTXMLClosure5(this));

        jLabelCategoria.setText("jLabel1");

        jCheckBoxUnescape.setText("jCheckBox1");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxUnescape)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboBoxCharset, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelCharset)
                                .addGap(18, 18, 18)
                                .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelTipoCodice)
                                .addGap(18, 18, 18)
                                .addComponent(jComboBoxCategoria, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelCategoria)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(placeHolderFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonFile)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxCharset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCharset)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxCategoria, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCategoria))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxUnescape)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jButtonOk))
                .addContainerGap())
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Closing the window goes through close, the same as the Annulla button.
     */
    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		close();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Ignores the press while an import thread is set; carica clears the field when it finishes.
     */
    final void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
    	if (threadImportazione!=null)
			return;
		threadImportazione = new ThreadImportazione(this, this); 
		threadImportazione.start();
    }//GEN-LAST:event_jButtonOkActionPerformed

    /**
     * Offers only files that match the xml filter and starts in the directory remembered under the
     * module key. It stores the parent directory of the chosen file for next time.
     */
    final void jButtonFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonFileActionPerformed
		JFileChooser jfc = new javax.swing.JFileChooser();
		
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.setDialogType(JFileChooser.OPEN_DIALOG);
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setFileFilter(new SimpleFileFilter("xml"));
		if (TrenoMain.defaultData.data.get("ImportazioneOTXML").get("Directory")!=null)
			jfc.setCurrentDirectory((File)TrenoMain.defaultData.data.get("ImportazioneOTXML").get("Directory"));

		if (jfc.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
			placeHolderFile.setText(jfc.getSelectedFile().getPath());
			TrenoMain.defaultData.data.get("ImportazioneOTXML").put("Directory", jfc.getSelectedFile().getParentFile());
		}
    }//GEN-LAST:event_jButtonFileActionPerformed

    /**
     * Resolves the selected description to a code type and reloads the categories, whose
     * descriptions depend on it; no selection clears tipoCodice, which then blocks the import.
     */
    final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipoCodiceActionPerformed
		if (jComboBoxTipoCodice.getSelectedItem() == null) {
			tipoCodice = null;
		} else { 
			tipoCodice = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().cercaPerDescrizione((String)jComboBoxTipoCodice.getSelectedItem());
		}
		caricaCategorie();
    }//GEN-LAST:event_jComboBoxTipoCodiceActionPerformed

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
		close();
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    /**
     * Lists the keys of the registry's name map; jComboBoxTipoCodiceActionPerformed looks the
     * selected one up again by description.
     */
    private void caricaTipiCodice() {
		jComboBoxTipoCodice.removeAllItems();
		for(String s:interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getMappaNomi().keySet()) {
			jComboBoxTipoCodice.addItem(s);
		}
	}
    @Override
    public void print() {} 
    @Override
    public void save() {}
	
	@Override
	public void close() {
	    TimetableFactory.release(this);
		salvaDati();
		dispose();
	}

	/**
	 * Lists every charset the JVM offers and preselects the platform default; in this class only
	 * unescape reads the choice, so it matters only when entity decoding is on.
	 */
	private void caricaCharset() {
		Map<String,Charset> charset = Charset.availableCharsets();
		jComboBoxCharset.removeAllItems();
		for(String k:charset.keySet())
			jComboBoxCharset.addItem(k);
		jComboBoxCharset.setSelectedItem(Charset.defaultCharset().toString());
	}    

	/**
	 * Shows an error and returns false for an empty path or for a file that is missing or
	 * unreadable; carica then stops before parsing.
	 */
	private boolean controllaFile(String nomeFile) {
		if (nomeFile.isEmpty()) {
			Dialogs.showMessageWithType(this,testi.getString("ImportazioneCircolatoSNCFSMA.fileVuoto"),testi.getString("ImportazioneCircolatoSNCFSMA.fileVuotoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			return false; 
		}
		File file = new File(nomeFile);
		if (!file.exists() || !file.canRead()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneCircolatoSNCFSMA.fileNonValido"), testi.getString("ImportazioneCircolatoSNCFSMA.fileNonValidoTitolo"),Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}
		return true;
	}


	/**
	 * Scans the route once with ip, while ico counts the course entries matched. A match advances
	 * ico; before the first match a miss just moves on, and after it any miss returns null, so the
	 * course must be a contiguous run. An entry whose station has no locality also returns null.
	 * When all entries match, ip-ico+1 is the start. Example: route A,B,C,D and course B,C: A
	 * misses, B matches (ico 1), C matches (ico 2 = size), giving 2-2+1 = 1.
	 */
	private Integer getPosizioneCourse(List<DatiPercorsoLocalita> percorso, Timetable.Course course) {
		boolean riconosciuto = false;
		int ip,ico;
		ico = 0;
		for(ip=0;ip<percorso.size();ip++) {
			Integer id = mapDescrizioneLocalita.getOrDefault(course.entries.get(ico).stationID, null);
			if (id==null)
				return null;
			if (percorso.get(ip).idLocalita == id) {
				ico++;
				if (!riconosciuto)
					riconosciuto = true;
				if (ico>=course.entries.size())
					return ip-ico+1;
			} else {
				if (riconosciuto)
					return null;
			}
		}
		return null;
	}	
	
	/**
	 * Shows the log window only on the first message of the current import.
	 */
	private void addEvent(String evento) {
		if (!logVisibile) { 
			logVisibile = true; 
			log.setVisible(true); 
		} 
		log.logMessage(evento);
	}

	/**
	 * Builds a single train with the chosen category and the course id as number, then builds its
	 * route through creaPercorso; a null route deletes the train again and returns null. On
	 * success it sets the route, updates the train and sets code 1 to the course id. An
	 * ErroreOperazione deletes the train and shows its message, and any other exception deletes it
	 * without a message. idCategoria must already be set by carica.
	 */
	private TrenoRiferimento creaTreno(Timetable.Course course) {
		TrenoRiferimento treno = null;
		try {
			treno = interfacciaOrario.getGestoreTreni().nuovoTreno();
			interfacciaOrario.getGestoreTreni().setTrenoSingolo(treno, true);
			interfacciaOrario.getGestoreTreni().setCategoria(treno, idCategoria.intValue());
			interfacciaOrario.getGestoreTreni().setNumero(treno, course.id);
			LinkedList<DatiPercorsoLocalita> percorso = creaPercorso(course,treno);
			if (percorso == null) {
				interfacciaOrario.getGestoreTreni().eliminaTreni(new HashSet<TrenoRiferimento>(Arrays.asList(treno)));
				return null;
			} else {
				interfacciaOrario.getGestoreTreni().setPercorso(treno, percorso);
				interfacciaOrario.getGestoreTreni().aggiornaTreno(treno);
				interfacciaOrario.getGestoreTreni().setCodice(treno, 1, course.id);
				return treno;
			}
		} catch (ErroreOperazione e) {
			if (treno!=null)
					interfacciaOrario.getGestoreTreni().eliminaTreni(new HashSet<TrenoRiferimento>(Arrays.asList(treno)));
			Dialogs.showMessageWithType(this,e.getMessage(),"",Dialogs.ERROR_MESSAGE_TYPE);
			return null;				
		} catch (Exception e1) {
			if (treno!=null)
					interfacciaOrario.getGestoreTreni().eliminaTreni(new HashSet<TrenoRiferimento>(Arrays.asList(treno)));
			return null;
		}
	}

	/**
	 * Carica la lista delle categorie, tentando di mantenere la selezione corrente
	 **/
	private void caricaCategorie() {
		// Remembers the ID rather than the text of the current category, because descriptions
		// change with the code type.
		String descrizioneLocalitàPrecedente = (String) jComboBoxCategoria.getSelectedItem();
		Integer idLocalitàPrecedente = mapDescrizioneCategorie.getOrDefault(descrizioneLocalitàPrecedente,null);
		jComboBoxCategoria.removeAllItems();
		// With no code type the list stays empty and the previous map is kept.
		if (tipoCodice == null)
			return;
		// Categories without a description for this code type are left out.
		mapDescrizioneCategorie = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for(IDatiCategoriaTreno c : interfacciaOrario.getAnagrafica().getCategorieTreno().getCategorie()) {
			String descrizione = c.getDescrizione(tipoCodice);
			if (descrizione==null)
				continue;
			mapDescrizioneCategorie.put(descrizione, c.getID());
		}
		// The TreeMap puts the combo in alphabetical order, ignoring case. The item whose ID
		// equals the previous one is reselected; otherwise the default combo model keeps the first
		// item added as the selection.
		for(Map.Entry<String, Integer> el : mapDescrizioneCategorie.entrySet()) {
			jComboBoxCategoria.addItem(el.getKey());
			if (el.getValue().equals(idLocalitàPrecedente))
				jComboBoxCategoria.setSelectedItem(el.getKey());
		}
	}

	/**
	 * Turns the course entries into a route of locality elements, each linked to the next by the
	 * arc that enters the next one from it. Returns null when a station is unknown, no arc joins
	 * two consecutive stations, or required times are missing; creaTreno then deletes the train.
	 */
	private LinkedList<DatiPercorsoLocalita> creaPercorso(Timetable.Course course, TrenoRiferimento idTreno) {
		
		LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
		
		// Numbers the elements from 1; an arc stored on an element carries that element's number,
		// because it is set before the counter advances. Example: for A,B,C, A gets 1, the arc A→B
		// gets 1 and B gets 2.
		int passaggio = 0;
		for(Timetable.TimetableEntry entry : course.entries) {
			Integer id = mapDescrizioneLocalita.getOrDefault(entry.stationID, null);
			if (id==null)
				return null;
			if (!percorso.isEmpty()) {
				DatiPercorsoArco arco = new DatiPercorsoArco();
				int idLocalitàPrecedente = percorso.getLast().idLocalita;
				if (!mappaArchiEntranti.containsKey(id)) return null;
				Set<DatiArco> dlSet = mappaArchiEntranti.get(id);
				if (dlSet.isEmpty()) return null;
				// Searches the arcs entering this station for one that leaves the previous
				// station; the first match in set iteration order is used.
				for(DatiArco d:dlSet) {
					if (d.idLocalitaProvenienza == idLocalitàPrecedente) {
						arco.idArco = d.idArco;
						break;
					}
				}
				// An idArco still at 0 is read as no matching arc.
				if (arco.idArco==0)
					return null;
				arco.idTreno = idTreno;
				arco.passaggio = passaggio; 
				percorso.getLast().datiPercorsoArco = arco;
			}
			DatiPercorsoLocalita elLoc = new DatiPercorsoLocalita();
			elLoc.idLocalita = id;
			elLoc.oraArrivo = parseOra(entry.arrivalTime);
			elLoc.oraPartenza = parseOra(entry.departureTime);
			elLoc.idTreno = idTreno;
			elLoc.passaggio = ++passaggio;
			// Times decide the stop type. The first element is PARTENZA and the last ARRIVO, each
			// with arrival defaulting to departure. An intermediate element needs a departure and
			// gets arrival defaulted to it; it is TRANSITO when both are equal, otherwise FERMATA.
			// Example: 08:10:00 arrival and 08:12:00 departure give FERMATA, while a 08:10:00
			// departure alone gives TRANSITO.
			if (elLoc.oraArrivo==null && elLoc.oraPartenza == null) {
				addEvent(MessageFormat.format(testi.getString("ImportazioneOTXML.orariMancanti"), course.id));
				return null;
			} else if (percorso.isEmpty()) {
				elLoc.tipoPassaggio = TipoPassaggio.PARTENZA;
				if (elLoc.oraArrivo==null)
					elLoc.oraArrivo = elLoc.oraPartenza;
			} else if (percorso.size()>=course.entries.size()-1) {
				elLoc.tipoPassaggio = TipoPassaggio.ARRIVO;
				if (elLoc.oraArrivo==null)
					elLoc.oraArrivo = elLoc.oraPartenza;				
			} else {
				if (elLoc.oraPartenza==null) {
					addEvent(MessageFormat.format(testi.getString("ImportazioneOTXML.orariMancanti"), course.id));
					return null;
				}
				if (elLoc.oraArrivo==null)
					elLoc.oraArrivo = elLoc.oraPartenza;
				elLoc.tipoPassaggio = elLoc.oraArrivo.equals(elLoc.oraPartenza)?TipoPassaggio.TRANSITO:TipoPassaggio.FERMATA;
			}
			percorso.addLast(elLoc);
		}
		return percorso;
	}
	
	/**
	 * Groups every arc by destination locality ID so creaPercorso can find the arcs entering a
	 * station without scanning them all.
	 */
	private Map<Integer,Set<DatiArco>> creaMapArchiEntranti() {
		Map<Integer,Set<DatiArco>> result = new HashMap<>();
		for(DatiArco da:interfacciaOrario.getInfrastruttura().getArchi().values()) {
			if (!result.containsKey(da.idLocalitaDestinazione)) {
				result.put(da.idLocalitaDestinazione, new HashSet<>());
			}
			result.get(da.idLocalitaDestinazione).add(da);			
		}
		return result;
	}

	/**
	 * Any exception from parsing gives null, which the callers treat as a time not given.
	 */
	private Integer parseOra(String ora) {
		try {
			return sdf.parseSecondOfDay(ora);			
		} catch (Exception e) {
			return null;
		}
	}
    
	/**
	 * Called once per import so each run starts with a hidden, empty log.
	 */
	private void inizializzaLog() {
    	logVisibile = false;
    	log = new ParserLogFrame2();
    }
    
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }
	@Override
	public void aggiornaBottoneSalva() {
	}
	
	/**
	 * Writes a decoded copy next to the source, named after the first free n.tmp (0.tmp, then
	 * 1.tmp, and so on), and reads and writes in the chosen charset. Each line passes through
	 * StringEscapeUtils.unescapeHtml3, so entities such as &amp; become their characters, and each
	 * line ends with the platform separator. carica parses the returned path and then deletes it.
	 */
	private String unescape(String nomeFile) {
		int n = 0;
		File path = new File(nomeFile);
		String path2 = path.getParent(); 
		while(new File(path2 + "/" + n + ".tmp").exists())
			n++;
		String nomeNuovoFile = path2 + "/" + n + ".tmp";
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			Charset charset = Charset.forName((String)jComboBoxCharset.getSelectedItem());
			br = new BufferedReader(new InputStreamReader(new FileInputStream(nomeFile), charset));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nomeNuovoFile), charset));
			// copia il file riga per riga sostituendo le entità HTML
			String r;
			while ((r = br.readLine())!=null) {
				bw.write(StringEscapeUtils.unescapeHtml3(r));
				bw.newLine();
			}
			br.close();
			bw.close();
		} catch(Exception e) { 
			try { br.close(); } catch(Exception ee) { }
			try { bw.close(); } catch(Exception ee) { }
		}
		return nomeNuovoFile;
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
        private JButton jButtonAnnulla;
        private JButton jButtonFile;
        private JButton jButtonOk;
        private JCheckBox jCheckBoxUnescape;
        private JComboBox<String> jComboBoxCategoria;
        private JComboBox<String> jComboBoxCharset;
        private JComboBox<String> jComboBoxTipoCodice;
        private JLabel jLabelCategoria;
        private JLabel jLabelCharset;
        private JLabel jLabelTipoCodice;
        private PlaceholderTextField placeHolderFile;
        // End of variables declaration//GEN-END:variables
	
}
