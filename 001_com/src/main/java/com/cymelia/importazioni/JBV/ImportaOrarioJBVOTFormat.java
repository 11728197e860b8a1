package com.cymelia.importazioni.JBV;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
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
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class ImportaOrarioJBVOTFormat extends BaseFrame
	implements AscoltatoreDati, DocumentHandle {

	// Nome del modulo per la registrazione delle dimensioni ecc.
	private static final String nomeModulo = "ImportaOrarioJVBOTFormat";

	private static TimeFormatter timeFormat = new TimeFormatter("HH:mm:ss");

	// Riferimento alla classe principale
	private TrenoBase trenoBase;

	// Risorse per l'internazionalizzazione
	private ResourceBundle testi;

	// Riferimento all'interfaccia verso l'orario di riferimento.
	private InterfacciaOrario interfacciaOrario;

	// Tipo di codice utilizzato come riferimento per la mappatura delle
	// descrizioni dei treni
	private IDatiTipoCodice tipoCodice = null;

	// Mappe riferimento delle localita' per codici
	private Map<Integer, DatiLocalita> mapLocalita;

	private ThreadImportazione threadImportazione = null;

	// Flag di annullamento segnalato dal thread esterno
	private boolean taskAnnullato;

	// Se vero i controlli grafici non vengono sbloccati al termine
	private boolean isBloccato = false;

	private ParserLogFrame2 log;

	private int success;

	private int skipped;

	private boolean[] periodicitaTreno;

	private RoutePlanner umpt;

	// Id della classifica treno selezionata come default del sistema
	private Integer idClassifica = null;

	// Map per descrizione/id delle categorie treno.
	private TreeMap<String, Integer> mapDescrizioneCategorie = new TreeMap<>(
		String.CASE_INSENSITIVE_ORDER);

	// Contenuto del progress bar per indicare la progressione dell'operazione
	private int progresso;

	private Integer maxProgresso;

	/**
	 * Costruttore senza parametri.
	 */
	public ImportaOrarioJBVOTFormat() {
		initComponents();
	}

	/**
	 * Costruttore dell'oggetto
	 * 
	 * @param trenoBase Riferimento alla classe che contiene l'orario in
	 *            elaborazione.
	 */
	public ImportaOrarioJBVOTFormat(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;

		// Missing resources or a version mismatch terminates the application instead of opening
		// the dialog.
		try {
			// recupera le mappe delle risorse di testi
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi",
				TrenoMain.lingua);

			// se la versione corrente non e' la versione attesa allora
			// per precauzione esce dall'applicazione
			if (!testi.getString("VersioneProgramma")
				.equals(TrenoMain.versioneProgramma)) System.exit(0);
		}
		catch (MissingResourceException e) {
			// se per qualche ragione non riesce a caricare le risorse
			// per precauzione esce dall'applicazione
			System.exit(0);
		}

		// se l'orario non e' modificabile segnala il problema ed esce
		if (!trenoBase.scenario.editabile) {
			Dialogs.showMessageWithType(trenoBase.trenoMain,
				testi.getString("Generic.importazioneTreniSuBloccato"), "",
				Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		// recupera l'interfaccia verso l'orario
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		initComponents();

		if (tipoCodice == null)
			interfacciaOrario.getCodifiche().getRegistroTipiCodice().getTipoCodiceDefault();

		// carica il combo dei tipi di codice
		jComboBoxTipoCodice.removeAllItems();
		for (IDatiTipoCodice codice : interfacciaOrario.getCodifiche().getTipiCodice()) {
			jComboBoxTipoCodice.addItem(codice.getDescrizione());
			if (codice.equals(tipoCodice))
				jComboBoxTipoCodice.setSelectedItem(codice.getDescrizione());
		}
		refreshTipiCodice();

		// inizializza le varie componenti indicando i testi nella lingua
		// selezionata
		caricaTesti();

		// Carica la mappa contenente dati di default memorizzati
		// in precedenza sull'HD
		caricaDati();
	}

	/**
	 * Inizializza i componenti grafici.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jLabelClassificaDefault = new javax.swing.JLabel();
		jLabelTipoCodice = new javax.swing.JLabel();
		jButtonAnnulla = new javax.swing.JButton();
		jLabelFileOTFormat = new javax.swing.JLabel();
		jButtonApriOTFormat = new javax.swing.JButton();
		jComboBoxTipoCodice = new javax.swing.JComboBox();
		jButtonOK = new javax.swing.JButton();
		jComboBoxCategoriaPredefinita = new javax.swing.JComboBox<>();
		placeHolderOTFormat = new com.cymelia.fondamentali.PlaceholderTextField();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		setResizable(false);
		addWindowListener(new ImportaOrarioJBVOTFormatClosure(this));

		jLabelClassificaDefault.setText("cccccccccccccccccccccccccccccccccccccccccccccccccccc");

		jLabelTipoCodice.setText("bbbbbbbbbbbbbbbbbbbbbbbbbbbb");

		jButtonAnnulla.setText("Cancel");
		jButtonAnnulla.addActionListener(new ImportaOrarioJBVOTFormatClosure2(this));

		jLabelFileOTFormat.setText("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

		jButtonApriOTFormat.setText("Open");
		jButtonApriOTFormat.addActionListener(new ImportaOrarioJBVOTFormatClosure3(this));

		jComboBoxTipoCodice.addActionListener(new ImportaOrarioJBVOTFormatClosure4(this));

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ImportaOrarioJBVOTFormatClosure5(this));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
						.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
							.addComponent(jButtonOK)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jButtonAnnulla))
						.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(jLabelClassificaDefault)
								.addComponent(jLabelFileOTFormat)
								.addComponent(jLabelTipoCodice))
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
									.addComponent(placeHolderOTFormat, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jButtonApriOTFormat))
								.addGroup(layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jComboBoxCategoriaPredefinita, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE))
									.addGap(0, 328, Short.MAX_VALUE)))))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jButtonApriOTFormat)
						.addComponent(placeHolderOTFormat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelFileOTFormat))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelTipoCodice))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jComboBoxCategoriaPredefinita, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelClassificaDefault))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jButtonOK)
						.addComponent(jButtonAnnulla))
					.addContainerGap())
		);

		pack();
	} // </editor-fold>//GEN-END:initComponents

	/**
	 * Chiude la finestra annullando l'operazione in corso.
	 *
	 * @param evt evento generato
	 */
	// GEN-FIRST:event_jButtonAnnullaActionPerformed
	final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {// GEN-HEADEREND:event_jButtonAnnullaActionPerformed
		// Ignora se il pulsante e' disabilitato
		if (!jButtonAnnulla.isEnabled()) return;

		// Saves the window position before dispose, while the frame still has its bounds.
		WindowPlacement.saveWindowState(this,
			TrenoMain.defaultData.a.get(nomeModulo));
		TimetableFactory.isEditable(this);
		dispose();
	}

	/**
	 * Seleziona il file OT Format.
	 *
	 * @param evt
	 */
	// GEN-FIRST:event_jButtonApriOTFormatActionPerformed
	final void jButtonApriOTFormatActionPerformed(java.awt.event.ActionEvent evt) {// GEN-HEADEREND:event_jButtonApriOTFormatActionPerformed
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("ImportaOrarioJVBOTFormat.sfogliaFileOTFormat"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new SimpleFileFilter("csv"));

		// Seleziona come default la stessa directory
		// di utlima scelta (se gia' presente nella mappa
		// dei default)
		if (TrenoMain.defaultData.a.get(nomeModulo).get("Directory") != null)
			fc.setCurrentDirectory(
				(File) TrenoMain.defaultData.a.get(nomeModulo).get("Directory"));

		if (fc.showOpenDialog(ImportaOrarioJBVOTFormat.this) == JFileChooser.APPROVE_OPTION) {
			placeHolderOTFormat.setText(fc.getSelectedFile().getPath());
			// The parent directory is remembered for the next browse.
			TrenoMain.defaultData.a.get(nomeModulo).put("Directory",
				fc.getSelectedFile().getParentFile());
		}
	}

	/**
	 * * Annulla la procedura.
	 */
	@Override
	public void annullaTask() {
		taskAnnullato = true;
	}

	/**
	 * Importa i treni dal file OT Format selezionato.
	 *
	 */
	final void carica() {
		BufferedReader reader = null;

		try {
			// Reset on every run, since annullaTask may have been set by a previous run.
			taskAnnullato = false;

			// Apre il file selezionato
			String fileOTFormat = placeHolderOTFormat.getText().trim();
			// Rejects an empty path, or a file that does not exist or cannot be read, before any
			// state is changed.
			if (fileOTFormat.isEmpty() || !new File(fileOTFormat).exists() ||
				!new File(fileOTFormat).canRead()) {
				Dialogs.showMessageWithType(this,
					testi.getString("ImportaOrarioJVBOTFormat.fileJBVOTNonValido"),
					testi.getString("ImportaOrarioJVBOTFormat.fileJBVOTNonValidoTitolo"),
					Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			// Recupera l'id della classifica treno selezionata
			idClassifica = mapDescrizioneCategorie.getOrDefault(
				(String) jComboBoxCategoriaPredefinita.getSelectedItem(), null);

			if (idClassifica == null) {
				// Messaggio finale informazione
				Dialogs.showMessageWithType(this,
					testi.getString("ImportaOrarioJVBOTFormat.classificaNonValida"),
					testi.getString("ImportaOrarioJVBOTFormat.classificaNonValidaTitolo"),
					Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			setInCaricamento(testi.getString("ImportaOrarioJVBOTFormat.caricamentoFile"));
			setIndeterminate(true);
			setAnnullabile(false);

			log = new ParserLogFrame2();

			// Counters restart for each import; the final messages report success and skipped.
			progresso = 0;
			success = 0;
			skipped = 0;

			// Recupero il riferimento dell'elenco delle localita'
			mapLocalita = interfacciaOrario.getLocalita().getMappaLocalita();

			// Creo la mappa per la localizzazione in base
			// al nome
			Map<String, Integer> mapDescrizioneLocalita = new HashMap<>();
			Map<Integer, String> mapLocalitaDescrizione = new HashMap<>();
			for (DatiLocalita l : mapLocalita.values()) {
				mapDescrizioneLocalita.put(l.getDescrizione(tipoCodice),
					l.idLocalita);
				mapLocalitaDescrizione.put(l.idLocalita,
					l.getDescrizione(tipoCodice));
			}

			String trainName = null;
			String oraArrivoText;
			String oraPartenzaText;
			TDefPercorsoLocalita pl = null;
			Integer idLocalita;

			// Inizializza la colonna della periodicita' a
			// 1111 1111 1111 ....
			periodicitaTreno = new boolean[trenoBase.scenario.durata];
			for (int i = 0; i < trenoBase.scenario.durata; i++)
				periodicitaTreno[i] = true;

			String step;
			String[] split;
			boolean timetable = false;
			boolean foundDepartStation = false;
			LinkedList<TDefPercorsoLocalita> percorso = new LinkedList<>();
			// Oggetto per la creazione degli elenchi di
			// archi utilizzati in base alla definizione di percorso
			umpt = new RoutePlanner(interfacciaOrario);

			// Conta il numero di treni candidati
			maxProgresso = contaTreni(fileOTFormat, mapDescrizioneLocalita);
			if (maxProgresso != null) {
				setIndeterminate(false);
				setProgressoMassimo(Math.max(1, maxProgresso.intValue()));
			}

			// Esegue il parsing del treno e la traccia
			reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileOTFormat), Charset.forName("windows-1252")));
			// The file is read as windows-1252, so station names with accented letters match the
			// stored descriptions. contaTreni must use the same charset.
			step = reader.readLine();

			while (step != null) {
				// Cancellation is checked once per line. The finally block then reports the trains
				// saved so far.
				if (taskAnnullato) return;

				if (step.startsWith("//")) {
					// Separatore Connessioni principale
					if (step.startsWith("// Timetable (Import/Export)")) {
						timetable = true;
						foundDepartStation = false;
					}
					if (step.startsWith("// Connections")) {
						timetable = false;
						foundDepartStation = true;
					}
				}
				else if (timetable) {
					split = step.split(";", -1);

					// Ignora le righe vuote o con campi insufficienti
					if (split.length < 12) {
						step = reader.readLine();
						continue;
					}

					// Se il codice treno cambia salva il treno precedente
					if (trainName != null && !trainName.equals(split[0].trim())) {
						// Aggiorna il progresso del conteggio dei treni
						aggiornaProgresso(salvaTreno(trainName, percorso));
						percorso.clear();
					}

					trainName = split[0].trim();

					pl = new TDefPercorsoLocalita();

					// Recupera il codice della localit
					if ((idLocalita = mapDescrizioneLocalita.get(
						split[4].trim())) == null) {
						addEvent(MessageFormat.format(testi.getString(
							"ImportaOrarioRuteplanJBV.localitaTrenoIgnorata"),
							split[4].trim(), trainName));
					}
					else {
						pl.idLocalita = idLocalita;
						oraArrivoText = split[6].trim();
						oraPartenzaText = split[8].trim();

						// Ignora gli orari non valorizzati (HH:MM:SS)
						if (!oraArrivoText.equalsIgnoreCase("HH:MM:SS"))
							pl.oraArrivo = parsaOra(oraArrivoText);
						if (!oraPartenzaText.equalsIgnoreCase("HH:MM:SS"))
							pl.oraPartenza = parsaOra(oraPartenzaText);
						// A row with only a departure time, such as the origin, takes that time as
						// its arrival too.
						if (pl.oraArrivo == null) pl.oraArrivo = pl.oraPartenza;
						pl.ferma = split[11].trim().equals("1");
						// The dwell is read only for stops. A missing or non-numeric value leaves
						// the default untouched instead of aborting the import.
						if (pl.ferma)
							try {
								pl.tempoMinimoSosta = Integer.parseInt(
									split[10].trim());
							} catch (Exception e) {}
						// Aggiunge la località
						percorso.add(pl);
					}
				}
				step = reader.readLine();
			}
			// Chiude il file
			reader.close();

			// Saves the last train of the file. With no timetable rows, trainName is null and
			// salvaTreno counts it as skipped.
			aggiornaProgresso(salvaTreno(trainName, percorso));

			log.finish();

			setMessaggio(testi.getString("ImportaOrarioJVBOTFormat.salvataggio"));
			setIndeterminate(true);
			setAnnullabile(false);

			// Mostra l'esito del salvataggio dell'orario
			SaveFeedback.showSaveResult(interfacciaOrario, this);

			if (!taskAnnullato) {
				log.finish();
				Dialogs.showMessageWithType(this, MessageFormat.format(
					testi.getString("ImportaOrarioJVBOTFormat.completato"),
					success, skipped),
					testi.getString("ImportaOrarioJVBOTFormat.completatoTitolo"),
					Dialogs.INFORMATION_MESSAGE_TYPE);
			}
		}
		catch (IOException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		finally {
			// Cleared here so the OK button can start a new import once this one ends, whatever
			// the outcome.
			threadImportazione = null;

			// Sblocca i controlli grafici
			if (!isBloccato) sblocca();

			// Messsaggio puramente informativo per l'annullamento
			if (taskAnnullato) {
				// The cancel message reports how many trains were processed before the stop.
				setAnnullabile(false);
				// Mostra l'esito del salvataggio dell'orario
				SaveFeedback.showSaveResult(interfacciaOrario, this);

				Dialogs.showMessageWithType(this, MessageFormat.format(
					testi.getString("ImportaOrarioJVBOTFormat.annullato"), success,
					skipped), testi.getString("ImportaOrarioJVBOTFormat.annullatoTitolo"),
					Dialogs.INFORMATION_MESSAGE_TYPE);
			}
		}
	}

	/**
	 * Aggiorna la barra del progresso con il treno processato.
	 *
	 * @param trenoSalvato se vero allora il treno e' stato salvato
	 */
	private void aggiornaProgresso(boolean trenoSalvato) {
		// Aggiorna il progresso del conteggio dei treni
		if (trenoSalvato) success++;
		else skipped++;
		setMessaggio(
			MessageFormat.format(testi.getString("ImportaOrarioJVBOTFormat.progresso"),
				success, skipped));
		// The post-increment passes the value before the increment, so the bar shows 0 after the
		// first train and n-1 after the n-th.
		if (maxProgresso != null) setProgresso(progresso++);
	}

	/**
	 * Salva il treno con le stazioni in ingresso.
	 *
	 * @param trainName codice treno letto in ingresso
	 * @param percorso percorso parziale letto in ingresso
	 * @return vero se il treno e' stato salvato
	 */
	private boolean salvaTreno(String trainName,
		LinkedList<TDefPercorsoLocalita> percorso) {
		try {
			if (trainName == null || percorso == null) return false;

			// Discreta complessita' della procedura di inserimento in quanto
			// l'orario in ingresso e' "discreto" e quindi le stazioni di
			// transito non compaiono. Utilizza un definizione di percorso
			// fittizia per il recupero degli archi utilizzati e li recupera
			// in modo ordinato
			LinkedList<DatiPercorsoLocalita> datiPercorso = new LinkedList<>();
			DatiPercorsoLocalita dpl;

			for (TDefPercorsoLocalita tdpl : percorso)
				if (datiPercorso.isEmpty()) {
					dpl = new DatiPercorsoLocalita();
					dpl.idLocalita = tdpl.idLocalita;
					dpl.oraPartenza = tdpl.oraPartenza;
					dpl.tipoPassaggio = TipoPassaggio.PARTENZA;
					datiPercorso.addLast(dpl);
				}
				else {
					// Completa il tracciato
					if (umpt.completePath(datiPercorso, tdpl.idLocalita,
						PathMetric.NUMERO_ARCHI_ATTRAVERSATI,
						null) != RouteResult.OK) {
						addEvent(MessageFormat.format(
							testi.getString(
								"ImportaOrarioJBVOTFormat.percorsoTrenoImpossibile"),
							trainName));
						return false;
					}
					// Copia i dati parziali
					dpl = datiPercorso.getLast();
					dpl.oraArrivo = tdpl.oraArrivo;
					dpl.oraPartenza = tdpl.oraPartenza;
					dpl.tipoPassaggio = tdpl.ferma ? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO;
					dpl.idBinarioPiazzamento = tdpl.idBinarioPiazzamento;
					dpl.tempoDiSostaMinimo = tdpl.tempoMinimoSosta;
					// Each missing time falls back to the other one. The interpolated flag is set
					// only when both are absent.
					if (dpl.oraArrivo == null) dpl.oraArrivo = dpl.oraPartenza;
					if (dpl.oraPartenza == null) dpl.oraPartenza = dpl.oraArrivo;
					dpl.orarioInterpolato = dpl.oraArrivo == null || dpl.oraPartenza == null;
				}

			// Chiede l'interpolazione finale, con l'aggiornamento
			// di eventuali orari derivati (ora partenza per
			// la destinazione)
			if (datiPercorso.size() > 1) {
				dpl = datiPercorso.getLast();

				// Copia i dati parziali
				dpl.orarioInterpolato = false;
				dpl.tipoPassaggio = TipoPassaggio.ARRIVO;
				dpl.oraPartenza = null;
				// Chiede l'interpolazione finale
				TravelTimeInterpolator.interpolateRoute(interfacciaOrario, datiPercorso,
					false);

				// Recupera il riferimento al treno gia' inserito
				// o ne crea uno nuovo
				TrenoRiferimento tr = interfacciaOrario.getTreni().cercaTreno(
					trainName);
				if (tr == null) tr = interfacciaOrario.getTreni().nuovoTreno();

				// Assegna la classifica predefinita scelta nel dialogo
				interfacciaOrario.getTreni().setClassifica(tr,
					idClassifica);

				// Agiunge al riferimento le informazioni
				interfacciaOrario.getTreni().setPercorso(tr, datiPercorso);

				// Salva l'id per riferimento futuro
				interfacciaOrario.getTreni().setNumeroTreno(tr, trainName);

				// Aggiorna le informazioni della classifica treno
				// e deduce le informazioni mancanti
				interfacciaOrario.getTreni().aggiornaTreno(tr);
			} else
				// Treno non salvato
				return false;
		} catch (ErroreOperazione ex) {
			// Informazioni inerenti l'errore specifico intercettato
			Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
			// Treno non salvato
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Treno non salvato
			return false;
		}

		// Vero indica il salvataggio corretto
		return true;
	}

	/**
	 * Avvia l'importazione selezionata.
	 *
	 * @param evt evento generato
	 */
	// GEN-FIRST:event_jButtonOKActionPerformed
	final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {// GEN-HEADEREND:event_jButtonOKActionPerformed
		// Only one import thread at a time: repeated OK clicks are ignored while it runs.
		if (threadImportazione != null) return;
		// Avvia un nuovo thread per l'operazione
		threadImportazione = new ThreadImportazione(this, this);
		threadImportazione.start();
	}

	/**
	 * Chiude la finestra annullando l'operazione in corso.
	 *
	 * @param evt evento generato
	 */
	// GEN-FIRST:event_formWindowClosing
	final void formWindowClosing(java.awt.event.WindowEvent evt) {// GEN-HEADEREND:event_formWindowClosing
		jButtonAnnullaActionPerformed(null);
	}

	/**
	 * Aggiorna il modello della lista categorie.
	 *
	 * @param evt evento generato
	 */
	// GEN-FIRST:event_jComboBoxTipoCodiceActionPerformed
	final void jComboBoxTipoCodiceActionPerformed(java.awt.event.ActionEvent evt) {// GEN-HEADEREND:event_jComboBoxTipoCodiceActionPerformed
		refreshTipiCodice();
	}

	// GEN-END:event_jComboBoxTipoCodiceActionPerformed

	/**
	 * Aggiorna il modello del combo delle categorie treno.
	 *
	 */
	private void refreshTipiCodice() {
		// During the constructor this runs before caricaDati. It is also triggered by the
		// code-type combo, so it must tolerate empty combos.
		if (jComboBoxTipoCodice.getSelectedItem() != null) {
			// Keeps the chosen category by id, because its description changes with the code type.
			Integer id = null;
			// Recupera l'identificativo della classifica
			// correntemente selezionata
			if (mapDescrizioneCategorie != null &&
				jComboBoxCategoriaPredefinita.getSelectedItem() != null) {
				id = mapDescrizioneCategorie.get(
					(String) jComboBoxCategoriaPredefinita.getSelectedItem());
			}

			// Aggiorna il tipo di codice
			tipoCodice = interfacciaOrario.getCodifiche().getRegistroTipiCodice().cercaPerDescrizione(
				jComboBoxTipoCodice.getSelectedItem().toString());
			if (tipoCodice == null)
				tipoCodice = interfacciaOrario.getCodifiche().getRegistroTipiCodice().getTipoCodiceDefault();

			// Inizializza la mappa di riferimento tra la descrizione della
			// categoria del treno e l'id della stessa
			mapDescrizioneCategorie = new TreeMap<>(
				String.CASE_INSENSITIVE_ORDER);

			// Carica la mappa (descrizione, id)
			for (IDatiCategoriaTreno categoria : interfacciaOrario.getCodifiche().getCategorieTreno().getElencoCategorie()) {
				if (categoria.getDescrizione(tipoCodice) != null)
					mapDescrizioneCategorie.put(categoria.getDescrizione(tipoCodice),
						categoria.getID());
			}

			// Reinizializza elenco della classifica
			jComboBoxCategoriaPredefinita.removeAllItems();

			// Determina la lista delle categorie come elenco di descrizione
			for (String descrizione : mapDescrizioneCategorie.keySet()) {
				jComboBoxCategoriaPredefinita.addItem(descrizione);
			}

			// Controlla se la scelta precedentemente
			// selezionata e' ancora valida
			if (id != null && interfacciaOrario.getCodifiche().getCategorieTreno().getCategoria(
				id.intValue()).getDescrizione(tipoCodice) != null)
				jComboBoxCategoriaPredefinita.setSelectedItem(
					interfacciaOrario.getCodifiche().getCategorieTreno().getCategoria(
						id.intValue()).getDescrizione(
						tipoCodice));
		}
	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		if (!filtro.datiComuniModificati && filtro.infrastrutturaModificata) {}
	}

	@Override
	public void aggiornaBottoneSalva() {}

	@Override
	public void print() {}

	@Override
	public void save() {}

	@Override
	public void close() {
		// The task is cancelled and the settings saved before the frame is released.
		super.closeTrenoFrame();
		annullaTask();
		salvaDati();
		TimetableFactory.isEditable(this);
		dispose();
	}

	// Declare here Variables;
	protected javax.swing.JButton jButtonAnnulla;

	protected javax.swing.JButton jButtonApriOTFormat;

	private javax.swing.JButton jButtonOK;

	private com.cymelia.fondamentali.PlaceholderTextField placeHolderOTFormat;

	private javax.swing.JComboBox<String> jComboBoxCategoriaPredefinita;

	protected javax.swing.JComboBox<String> jComboBoxTipoCodice;

	private javax.swing.JLabel jLabelClassificaDefault;

	private javax.swing.JLabel jLabelFileOTFormat;

	private javax.swing.JLabel jLabelTipoCodice;

	// End of variables declaration

	/**
	 * Inizializza i testi nella giusta lingua.
	 */
	private void caricaTesti() {
		setTitle(testi.getString("ImportaOrarioJVBOTFormat.titolo"));
		jLabelClassificaDefault.setText(
			testi.getString("ImportaOrarioJVBOTFormat.categoriaPredefinita"));
		jLabelTipoCodice.setText(testi.getString("ImportaOrarioJVBOTFormat.tipoCodice"));
		jLabelFileOTFormat.setText(
			testi.getString("ImportaOrarioJVBOTFormat.fileOTFormat"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jButtonApriOTFormat.setText(testi.getString("ImportaOrarioJVBOTFormat.sfoglia"));
		jButtonOK.setText(testi.getString("ImportaOrarioJVBOTFormat.carica"));

		placeHolderOTFormat.setPlaceholder(testi.getString(
			"ImportaOrarioJVBOTFormat.fileOTFormat"));
	}

	/**
	 * Costruisce il messaggio di log da visualizzare a video.
	 *
	 * @param msg testo messo all'interno del messaggio
	 */
	private void addEvent(String msg) {
		log.logMessage(msg);
	}

	/**
	 * Dati il riferimento al file di orario CSV (JBV format) e la mappa di
	 * riferimento per l'identificazione della localita', determina il numero di
	 * treni contenuti all'interno del file
	 * 
	 * @param fileOTFormat Nome completo del file
	 * @param mapLocalitaDescrizione Mappa per localizzare i nomi delle stazioni
	 *            e recuperare un riferimento
	 * @return Numero di treni trovati nel file o nulla se si verifica un errore
	 * 	durante l'esecuzione 
	 */
	private Integer contaTreni(String fileOTFormat,
		Map<String, Integer> mapLocalitaDescrizione) {

		String step;
		String[] split;
		boolean timetable = false;
		int totalTreni = 0;
		boolean trenoValido = false;
		BufferedReader reader = null;
		String trainName = null;
		Integer idLocalita;

		try {
			// Esegue il parsing del treno e la traccia
			reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileOTFormat), Charset.forName("windows-1252")));
			step = reader.readLine();

			while (step != null) {
				if (step.startsWith("//")) {
					// Separatore Connessioni principale
					if (step.startsWith("// Timetable (Import/Export)"))
						timetable = true;
					if (step.startsWith("// Connections"))
						timetable = false;
				}
				else if (timetable) {
					split = step.split(";");

					// Se il codice treno cambia conta il treno precedente
					if (trainName != null && !trainName.equals(split[0].trim())) {
						totalTreni++;
						trenoValido = false;
					}
					trainName = split[0].trim();

					// Recupera l'id della localita'
					idLocalita = mapLocalitaDescrizione.get(split[4].trim());
					if (idLocalita != null) trenoValido = true;
				}
				step = reader.readLine();
			}
			// Chiude il file
			reader.close();
			// Aggiunge l'ultimo treno
			if (trenoValido) totalTreni++;

		} catch (Exception e) {
			// reader may still be null if the open failed; the exception from close is ignored.
			try {
				reader.close();
			} catch (Exception ethr) {}
			return null;
		}

		return totalTreni;
	}

	/**
	 * Carica le impostazioni memorizzate.
	 */
	private void caricaDati() {
		// Carica la mappa di riferimento ai dati di default
		// se non esiste gia' (PRIMA ATTIVAZIONE DEL PROGRAMMA)
		if (!TrenoMain.defaultData.a.containsKey(nomeModulo))
			TrenoMain.defaultData.a.put(nomeModulo,
				new HashMap<>());

		Map<String, Object> mdi = TrenoMain.defaultData.a.get(nomeModulo);

		// Carica la posizione di default della finestra
		WindowPlacement.restoreWindow(this, mdi);
		// Seleziona il tipo di codice
		jComboBoxTipoCodice.setSelectedItem(mdi.getOrDefault("TipoCodice",
			interfacciaOrario.getCodifiche().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null
				: interfacciaOrario.getCodifiche().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next()));
	}

	/**
	 * Memorizza le impostazioni finali sull'hard disk per un successivo recupero.
	 */
	private void salvaDati() {
		// Stores the code-type description so caricaDati can select it again.
		Map<String, Object> mdi = TrenoMain.defaultData.a.get(nomeModulo);
		// Salva la posizione di default della finestra
		WindowPlacement.saveWindowState(this, mdi);
		// Seleziona il tipo di codice
		if (null != jComboBoxTipoCodice.getSelectedItem())
			mdi.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
	}

	/**
	 * Parsa un valore in ingreesso per fornirne l'ora con secondi.
	 *
	 * @param text stringa con l'ora in esame
	 * @return secondi oppure null se il testo non e' valido
	 */
	private static Integer parsaOra(String text) {
		try {
			// Returns seconds since midnight. Any parse failure yields null, which callers treat
			// as a missing time.
			return timeFormat.parseSecondOfDay(text);
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Runs the import off the calling thread; owner and ior are distinct fields, and only ior is used.
     */
    static class ThreadImportazione extends Thread {
        ImportaOrarioJBVOTFormat ior;
        final ImportaOrarioJBVOTFormat owner;

        public ThreadImportazione(ImportaOrarioJBVOTFormat owner, ImportaOrarioJBVOTFormat ior) {
            super();
            this.owner = owner;
            this.ior = ior;
        }

        @Override
        public void run() {
            this.ior.carica();
        }
    }
}
