/*
 * Swing window that imports a semicolon-separated file of actual train passages and stores each
 * line's delay as a deviation through DBConnector. The user picks the file, the charset and a code
 * type. OK starts a background thread that runs carica, which maps location descriptions for that
 * code type to location ids, skips the leading header lines and hands each later line to
 * elaboraRiga. elaboraRiga parses the fields, finds the train and the route stop whose station and
 * scheduled time match, and writes the delay. Lines it cannot use are dropped, some with a message
 * in a log window. Window placement, charset, code type and last directory live in this module's
 * entry of TrenoMain.defaultData.mappeModuli; caricaDati restores them and close saves them.
 */
package com.cymelia.importazioni.SMAch;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

public class ImportazioneCircolatoSNCFSMA extends BaseFrame implements AscoltatoreDati, DocumentHandle
{	
	/**
	 * Runs carica away from the Swing event thread so the window is not blocked while the file is
	 * read.
	 */
	private class ThreadImportazione extends Thread
	{
		private ImportazioneCircolatoSNCFSMA ic;
		
		ThreadImportazione(ImportazioneCircolatoSNCFSMA ic)
		{
			this.ic = ic;
		}
		
		@Override
		public void run()
		{
			ic.carica();
		}
	}
	
	
	private static final String nomeModulo = "ImportazioneCircolatoSNCFSMA";
	private TrenoBase trenoBase;
	private ResourceBundle testi;
	private DBConnector con;
	/**
	 * Non-null while an import runs; jButtonOkActionPerformed ignores clicks then, and carica
	 * resets it in its finally block.
	 */
	private ThreadImportazione threadImportazione = null;
	private String divisore = ";";
	/**
	 * Line number in the file of the line being handled; skipped header lines are counted too, so
	 * messages point at real file lines.
	 */
	private int numeroDiRiga;
	/**
	 * Id of the code type chosen in the combo, used as the key into each location's
	 * mappaDescrizioni.
	 */
	private Integer idTipoCodice;
	/**
	 * Description under the chosen code type mapped to location id, rebuilt at every import; when
	 * two locations share a description, the one met later overwrites the other.
	 */
	private Map<String, Integer> mapDescrizioneLocalita;
	private ParserLogFrame2 log;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private TimeFormat oraParser = new HourMinuteSecondFormat();
	
	private InterfacciaOrario interfacciaOrario;
	/** Creates new form ImportazioneCircolatoSNCFSMA */
	public ImportazioneCircolatoSNCFSMA()
	{
		initComponents();
	}
	
	/**
	 * Exits the whole program if the text bundle is missing or its VersioneProgramma differs from
	 * TrenoMain.versioneProgramma. initComponents must come before the carica* calls because they
	 * fill the widgets it creates. caricaTipiCodice and caricaCharset run before caricaDati so the
	 * saved selections find their items in the combos.
	 */
	public ImportazioneCircolatoSNCFSMA(TrenoBase trenoBase)
	{
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		this.trenoBase = trenoBase;
		
		try
		{
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.SMAch.testi", TrenoMain.lingua); 
			if (! testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);
		}
		catch (MissingResourceException ex)
		{
			System.exit(0);
		}
		
		initComponents();
		
		//OGGETTO DBCONNECTOR
		con = new DBConnector(this.trenoBase.trenoMain.connection, this.trenoBase.scenario.idScenario);
		
		caricaCharset();
				
		caricaTipiCodice();
		
		caricaTesti();
		
		caricaDati();
	}
	
	private void caricaTesti()
	{
		setTitle(testi.getString("ImportazioneCircolatoSNCFSMA.titolo"));
		placeHolderFile.setPlaceholder(testi.getString("ImportazioneCircolatoSNCFSMA.file"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jButtonFile.setText(testi.getString("ImportazioneCircolatoSNCFSMA.sfoglia"));
		jButtonOk.setText(testi.getString("Generic.OK"));
		jLabelCharset.setText(testi.getString("ImportazioneCircolatoSNCFSMA.charset"));
		jLabelTipoCodice.setText(testi.getString("ImportazioneCircolatoSNCFSMA.tipoCodice"));
	}
	
	private void caricaDati()
	{
		// Creates the module's map on first use; salvaDati and the file chooser then read it
		// without a null check.
		if (! TrenoMain.defaultData.mappeModuli.containsKey(nomeModulo)) TrenoMain.defaultData.mappeModuli.put(nomeModulo, new HashMap<>());
		Map<String, Object> mappa = TrenoMain.defaultData.mappeModuli.get(nomeModulo);
		
		WindowPlacement.restoreWindow(this, mappa);
		
		// Selects the saved code type, or else the first name in the registry's map, or null when
		// the registry has none.
		jComboBoxTipoCodice.setSelectedItem(mappa.getOrDefault("TipoCodice", (interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().isEmpty() ? null : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().keySet().iterator().next())));
		jComboBoxCharset.setSelectedItem(mappa.getOrDefault("Charset", Charset.defaultCharset().toString()));
	}
	
	private void salvaDati()
	{
		Map<String, Object> mappa = TrenoMain.defaultData.mappeModuli.get(nomeModulo);
		
		WindowPlacement.saveWindowState(this, mappa);
		
		if (null != jComboBoxTipoCodice.getSelectedItem()) mappa.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
		if (null != jComboBoxCharset.getSelectedItem()) mappa.put("Charset", jComboBoxCharset.getSelectedItem());
	}
	
	/**
	 * Carica il file e ne elabora le righe
	 */
	final void carica()
	{
		try
		{
			//CONTROLLO E APERTURA FILE
			String percorso = placeHolderFile.getText().trim();
			if (! controllaFile(percorso)) return;
			Charset charset = Charset.forName((String) jComboBoxCharset.getSelectedItem());
			idTipoCodice = interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().get((String) jComboBoxTipoCodice.getSelectedItem());
			
			mapDescrizioneLocalita = new HashMap<>();
			// Locations with no description under the chosen code type are left out, so lines
			// naming them find no id and are dropped.
			for (DatiLocalita d : interfacciaOrario.getGestoreLocalita().getMappaLocalita().values())
			{
				String s = d.mappaDescrizioni.getOrDefault(idTipoCodice, null);
				if (s != null)
					mapDescrizioneLocalita.put(s, d.idLocalita);
			}
			
			log = new ParserLogFrame2();
			try
			{
				FileInputStream fis = new FileInputStream(percorso);
				InputStreamReader fir = new InputStreamReader(fis, charset);
				BufferedReader br = new BufferedReader(fir);

				numeroDiRiga = 0;
				String r = br.readLine();	//cerco di saltare l'intestazione
				
				do
				{
					if (! isHeader(r))
						break;
					numeroDiRiga++;
					r = br.readLine();		//finché trovo righe di intestazione avanzo
				}
				while (r != null);
				
				while (r != null)
				{
					numeroDiRiga++;
					jLabelStato.setText(MessageFormat.format(testi.getString("ImportazioneCircolatoSNCFSMA.elaborazioneRiga"), numeroDiRiga));
					elaboraRiga(r);
					r = br.readLine();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		finally
		{
			// Clearing the field lets OK start a new import, and finishing the log closes off this
			// run's messages.
			threadImportazione = null;
			if (log != null)
				log.finish();
		}
		
	}
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		placeHolderFile = new PlaceholderTextField();
		jButtonFile = new javax.swing.JButton();
		jButtonAnnulla = new javax.swing.JButton();
		jButtonOk = new javax.swing.JButton();
		jLabelStato = new javax.swing.JLabel();
		jComboBoxTipoCodice = new javax.swing.JComboBox<>();
		jLabelTipoCodice = new javax.swing.JLabel();
		jComboBoxCharset = new javax.swing.JComboBox<>();
		jLabelCharset = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Closing from the title bar goes through close, so settings are saved there as well as on
		// Annulla.
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				formWindowClosing(evt);
			}
		});

		jButtonFile.setText("jButton1");
		jButtonFile.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonFileActionPerformed(evt);
			}
		});

		jButtonAnnulla.setText("jButton2");
		jButtonAnnulla.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonAnnullaActionPerformed(evt);
			}
		});

		jButtonOk.setText("jButton3");
		jButtonOk.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonOkActionPerformed(evt);
			}
		});

		jLabelStato.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelStato.setText(" ");

		jLabelTipoCodice.setText("jLabel1");

		jLabelCharset.setText("jLabel1");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(placeHolderFile, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonFile))
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jButtonOk)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelStato, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonAnnulla))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jComboBoxCharset, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelCharset)
						.addGap(18, 18, 18)
						.addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabelTipoCodice)
						.addGap(0, 303, Short.MAX_VALUE)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(placeHolderFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jButtonFile))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jComboBoxTipoCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelTipoCodice))
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jComboBoxCharset, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelCharset)))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonAnnulla)
					.addComponent(jButtonOk)
					.addComponent(jLabelStato))
				.addContainerGap())
		);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	final void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
	{
		close();
	}//GEN-LAST:event_formWindowClosing

	final void jButtonOkActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOkActionPerformed
	{
		// Ignores the click while an import is still running.
		if (threadImportazione != null) return;
		
		threadImportazione = new ThreadImportazione(this);
		threadImportazione.start();
	}//GEN-LAST:event_jButtonOkActionPerformed

	final void jButtonFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonFileActionPerformed
	{
		JFileChooser fc = new JFileChooser();
		
		fc.setAcceptAllFileFilterUsed(false);
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new SimpleFileFilter("csv"));
		
		// Opens the chooser in the last directory used, stored as a File under "Directory".
		if (TrenoMain.defaultData.mappeModuli.get(nomeModulo).get("Directory") != null) fc.setCurrentDirectory((File) (TrenoMain.defaultData.mappeModuli.get(this.nomeModulo).get("Directory")));
		
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			placeHolderFile.setText(fc.getSelectedFile().getPath());
			// Remembers the chosen file's parent directory for the next time the chooser opens.
			TrenoMain.defaultData.mappeModuli.get(nomeModulo).put("Directory", fc.getSelectedFile().getParentFile());
		}
	}//GEN-LAST:event_jButtonFileActionPerformed

	final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAnnullaActionPerformed
	{//GEN-HEADEREND:event_jButtonAnnullaActionPerformed
		close();
	}//GEN-LAST:event_jButtonAnnullaActionPerformed
	
	
	
	private void caricaTipiCodice()
	{
		jComboBoxTipoCodice.removeAllItems();
		for (String s : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getMappaNomi().keySet())
			jComboBoxTipoCodice.addItem(s);
	}
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private javax.swing.JButton jButtonAnnulla;
	private javax.swing.JButton jButtonFile;
	private javax.swing.JButton jButtonOk;
	private javax.swing.JComboBox<String> jComboBoxCharset;
	private javax.swing.JComboBox<String> jComboBoxTipoCodice;
	private javax.swing.JLabel jLabelCharset;
	private javax.swing.JLabel jLabelStato;
	private javax.swing.JLabel jLabelTipoCodice;
	private com.cymelia.fondamentali.PlaceholderTextField placeHolderFile;
	/**
	 * print and save do nothing in this window.
	 */
	@Override
	public void print()
	{
	}
	@Override
	public void save()
	{
	}
	@Override
	public void close()
	{
		TimetableFactory.isEditable(this);
		// Stores the window placement and the current combo choices before the window is disposed.
		salvaDati();
		dispose();
	}

	private void caricaCharset()
	{
		Map<String, Charset> m = Charset.availableCharsets();
		jComboBoxCharset.removeAllItems();
		for(String c : m.keySet())
			jComboBoxCharset.addItem(c);
		// Starts on the platform default charset; caricaDati then applies the saved choice, if
		// there is one.
		jComboBoxCharset.setSelectedItem(Charset.defaultCharset().toString());
	}
// </editor-fold>

	private boolean controllaFile(String percorso)
	{
		// Shows an error dialog and returns false for an empty path, or for a file that does not
		// exist or cannot be read.
		if(percorso.isEmpty())
		{
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneCircolatoSNCFSMA.fileVuoto"), testi.getString("ImportazioneCircolatoSNCFSMA.fileVuotoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}
		File f = new File(percorso);
		if (! (f.exists() && f.canRead()))
		{
			Dialogs.showMessageWithType(this, testi.getString("ImportazioneCircolatoSNCFSMA.fileNonValido"), testi.getString("ImportazioneCircolatoSNCFSMA.fileNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}
		return true;
	}
	
	/**
	 * A line is a header when its first field is not an integer. For example, "Treno;Data" is a
	 * header and "12;…" is data; an empty first field also counts as a header.
	 */
	private boolean isHeader(String riga)
	{
		try
		{
			// The limit of -1 keeps trailing empty fields, so the field positions stay fixed.
			Integer.parseInt(riga.split(divisore, -1)[0]);
			return false;
		}
		catch (Exception ex)
		{
			return true;
		}
	}
	
	/**
	 * Elabora una riga del file, ricavandone i dati
	 * @param riga riga del file
	 */
	private void elaboraRiga(String riga)
	{
		// Fields used: 1 train number, 2 date (yyyyMMdd), 3 and 4 station, 5 passage type, 6
		// scheduled time, 7 delay in minutes; lines with fewer than 8 fields are still parsed field
		// by field.
		String[] campi = riga.split(divisore, -1);
		// The warning does not stop parsing; a field index past the end later throws, and the line
		// is then dropped without a message.
		if (campi.length < 8)
		{
			addEvent(MessageFormat.format(testi.getString("ImportazioneCircolatoSNCFSMA.warningRigaNonCompleta"), numeroDiRiga));
		}
		
		String numeroTreno = null, tipoPassaggio = null;	//Questi sono indispensabili
		Date data = null;
		Integer deltaSecondi = null, idLocalita = null, oraSecondi = null;
		
		//RICAVA I DATI NECESSARI
		try { numeroTreno = ricavaNumeroTreno(campi); } catch (Exception ex) { return; }
		if (numeroTreno == null) return;
		try { idLocalita = ricavaIdLocalita(campi); } catch (Exception ex) { return; }
		if (idLocalita == null) return;
		// Only the letters O, T, A and D (in either case) are accepted; any other passage type
		// drops the line.
		try { tipoPassaggio = ricavaTipoPassaggio(campi); } catch (Exception ex) { return; }
		if (tipoPassaggio == null) return;
		try { data = ricavaData(campi); } catch (Exception ex) { return; }
		if (data == null) return;
		try { oraSecondi = ricavaOraSecondi(campi); } catch (Exception ex) { return; }
		if (oraSecondi == null) return;
		try { deltaSecondi = ricavaDeltaSecondi(campi); } catch (Exception ex) { return; }
		if (deltaSecondi == null) return;
		
		//SCRIVE LO SCOSTAMENTO
		TrenoRiferimento treno = interfacciaOrario.getTreni().cercaTreno(numeroTreno);
		if (treno == null)
		{
			addEvent(MessageFormat.format(testi.getString("ImportazioneCircolatoSNCFSMA.trenoNonTrovato"), numeroDiRiga, numeroTreno));
			return;
		}
		DatiScostamento ds = new DatiScostamento();
		ds.idTreno = treno.getIDTreno();
		// Day offset from the scenario start date to the line's date, as DateUtils2.daysBetween
		// computes it.
		ds.giornata = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, data);
		// The same DatiScostamento is reused for every route stop tried; only passaggio and
		// partenza change below.
		ds.differenza = deltaSecondi;
		// The event is the arrival and/or departure at the station whose scheduled time is the one
		// read: a stop with different times gives one of them, a transit both.
		for (DatiPercorsoLocalita dpl : interfacciaOrario.getTreni().getPercorso(treno))
		{
			// Times are compared modulo 86400, so a route time after midnight such as 90000
			// (25:00:00) matches a read time of 3600 (01:00:00).
			boolean arrivo = dpl.idLocalita == idLocalita && dpl.oraArrivo != null && dpl.oraArrivo % 86400 == oraSecondi;
			boolean partenza = dpl.idLocalita == idLocalita && dpl.oraPartenza != null && dpl.oraPartenza % 86400 == oraSecondi;
			ds.passaggio = dpl.passaggio;
			if (arrivo)
			{
				ds.partenza = false;
				con.inserisciScostamento(ds);
			}
			if (partenza)
			{
				ds.partenza = true;
				con.inserisciScostamento(ds);
			}
			// Stops at the first matching stop, so a later stop at the same station with the same
			// time of day is never written.
			if (arrivo || partenza)
				return;
		}
		// Reached only when no stop on the route has this station and time.
		addEvent(MessageFormat.format(testi.getString("ImportazioneCircolatoSNCFSMA.passaggioNonTrovato"), numeroDiRiga, numeroTreno));
	}
	
	/**
	 * Writes the message to the log window, which is shown when the first message arrives.
	 */
	private void addEvent(String messaggio)
	{
		// Relies on log, which carica creates before any line is processed.
		log.logMessage(messaggio);
	}
	
	private String ricavaNumeroTreno(String[] campi)
	{
		return campi[1].trim();
	}
	
	private Integer ricavaIdLocalita(String[] campi)
	{
		// The location key joins fields 3 and 4 with "+", e.g. "87" and "X" give "87+X", and it
		// must equal a location description exactly.
		String localita = campi[3].trim() + "+" + campi[4].trim();
		return mapDescrizioneLocalita.getOrDefault(localita, null);
	}
	
	private String ricavaTipoPassaggio(String[] campi)
	{
		// Maps O to PN, T to AN, and both A and D to FN; any other value gives null.
		switch (campi[5].trim())
		{
		case "O":
		case "o":
			return "PN";
		case "T":		//Transito
		case "t":
			return "AN";
		case "A":		//Arrivo
		case "a":
			return "FN";
		case "D":		//Partenza
		case "d":
			return "FN";
		default:
			return null;
		}
		
	}
	
	/**
	 * The first eight characters of the field are the date as yyyyMMdd; a bad date throws and the
	 * caller drops the line.
	 */
	private Date ricavaData(String[] campi) throws ParseException
	{
		return sdf.parse(campi[2].trim().substring(0, 8));
	}
	
	/**
	 * The time as HH:mm:ss, HHmmss or HHmm, in seconds of the day; null when it cannot be read.
	 */
	private Integer ricavaOraSecondi(String[] campi)
	{
		return oraParser.toSecondi(campi[6].trim());
	}
	
	private Integer ricavaDeltaSecondi(String[] campi)
	{
		// Converts minutes to seconds, e.g. "3" gives 180 and "-2" gives -120; a non-numeric field
		// throws and the line is dropped.
		return Integer.parseInt(campi[7].trim())*60;
	}

	/**
	 * The data and save-button callbacks do nothing in this window.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro)
	{
	}

	@Override
	public void aggiornaBottoneSalva()
	{
	}
}
