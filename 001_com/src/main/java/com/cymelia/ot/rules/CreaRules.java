/*
 * Turns an XML file of named paths into dispatching rules for simple stations and writes them to a
 * second XML file, through a small Swing dialog. The constructor loads the text bundle,
 * infrastructure maps and saved dialog state and fills the code-type combo; the file button picks
 * the input; the create button parses it with a TrafitReader handler, asks for an output file and
 * calls elaboraRules. elaboraRules drops paths whose names do not resolve to two tracks in two
 * different localities, then regoleStazioneBinarioSemplice builds rules into a RulesWriter, and
 * scrivi writes them. The selected code type, the surviving paths and the lazily built name and
 * arc caches are shared fields that each run resets before use.
 */
package com.cymelia.ot.rules;

import com.cymelia.editor.MainWindowController;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoDiArco;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Dialog that reads one path file and emits rule sets; the AscoltatoreDati callbacks at the end
 * are empty, so the dialog ignores data refreshes.
 */
public class CreaRules extends BaseFrame implements AscoltatoreDati
{
	private MainWindowController trenoBase;
	private ResourceBundle testi;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Combo display name to code-type id; the combo is filled only from this map, so every
	 * selected item text is a valid key here.
	 */
	private Map<String, Integer> mapNomiTipoCodice;
	private Map<Integer, DatiLocalita> mapLocalita;
	/**
	 * Every arc keyed by id; leggiArchiAfferenti scans all of it on each call, so arc lookups cost
	 * one pass over the whole network.
	 */
	private Map<Integer, DatiArco> mapArchi;
	private Map<Integer, DatiTipoDiArco> mapTipiArco;
	/**
	 * Tracks of every locality merged into one map keyed by track id, used to go from a track id
	 * to its locality; if two localities reported the same track id, the later putAll would win.
	 */
	private Map<Integer, DatiBinario> mapDatiBinario;
	/**
	 * Source locality id to destination locality id to the arc chain found between them; rebuilt
	 * empty at the start of every elaboraRules run.
	 */
	private Map<Integer, HashMap<Integer, LinkedList<DatiArco>>> cacheArchiTraBinari;
	/**
	 * Paths of the current run; elaboraRules removes rejected ones from this list in place, and
	 * the rule step reads only the survivors.
	 */
	private LinkedList<Path> paths;
	/**
	 * Code-type id whose descriptions are used to match station and track names and to name the
	 * rules.
	 */
	private int idTipoCodiceSelezionato;
	/**
	 * Lazily built name lookups; jButtonCreaActionPerformed sets both to null so they are rebuilt
	 * for the code type chosen in that run.
	 */
	private Map<String, Integer> mapNomiLocalita;
	private Map<Integer, Map<String, Integer>> mapNomiBinari;

	private JButton jButtonAnnulla;
	private JButton jButtonCrea;
	private JButton jButtonFileTrafit;
	private JComboBox<String> jComboBoxTipiCodice;
	private JLabel jLabelFile;
	private JLabel jLabelTipiCodice;
	private JTextField jTextFileTrafit;

	/**
	 * Builds only the widgets; testi, trenoBase and the infrastructure maps stay null, so only the
	 * layout is usable.
	 */
	public CreaRules()
	{
		initComponents();
	}

	/**
	 * Order matters here: the bundle must load before any text is set, interfacciaOrario must
	 * exist before the maps are read, and initComponents must run before the setText calls because
	 * it creates the widgets.
	 */
	public CreaRules(MainWindowController trenoBase)
	{
		this.trenoBase = trenoBase;

		try
		{
			// A missing bundle or a VersioneProgramma entry different from
			// TrenoMain.versioneProgramma ends the whole JVM through System.exit(0).
			testi = ResourceBundle.getBundle("com.cymelia.ot.rules.testi", TrenoMain.lingua);

			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
			{
				System.exit(0);
			}
		}
		catch (MissingResourceException e)
		{
			System.exit(0);
		}

		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		mapLocalita = interfacciaOrario.getInfrastruttura().getMapLocalita();
		mapArchi = interfacciaOrario.getInfrastruttura().getMapArchi();
		mapTipiArco = new HashMap<>();
		for (DatiTipoDiArco tipoArco : interfacciaOrario.getConfigurazione().getTipiArco().getElementi())
			mapTipiArco.put(tipoArco.getID(), tipoArco);

		initComponents();

		setTitle(testi.getString("DispatchingRules.titolo"));
		jButtonCrea.setText(testi.getString("DispatchingRules.crea"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		jLabelFile.setText(testi.getString("DispatchingRules.file"));
		jButtonFileTrafit.setText(testi.getString("DispatchingRules.apri"));
		jLabelTipiCodice.setText(testi.getString("DispatchingRules.tipoRailML"));

		/*
		 * Recupera i dati relativi alla finestra
		 */
		Map<String, Object> mappaScenario = trenoBase.getScenarioData("DispatchingRules");

		// The scenario map stored under "DispatchingRules" keeps window placement, the
		// "TipoCodice" id and the last "Directory" used by the file dialogs.
		WindowPlacement.restoreWindow(this, mappaScenario);

		mapDatiBinario = new HashMap<Integer, DatiBinario>();

		// getMapBinari can return null for a locality, so only non-null track maps are merged.
		for (int i : interfacciaOrario.getInfrastruttura().getMapLocalita().keySet())
		{
			Map<Integer, DatiBinario> mapBinariLocalita = interfacciaOrario.getInfrastruttura().getMapBinari(i);

			if (mapBinariLocalita != null)
			{
				mapDatiBinario.putAll(mapBinariLocalita);
			}
		}

		boolean esisteIDTipoCodiceSalvato = false;

		// toString followed by parseInt accepts both an Integer and its decimal text; with no
		// saved value the id is 0.
		idTipoCodiceSelezionato = (mappaScenario.get("TipoCodice") != null) ? Integer.parseInt(mappaScenario.get("TipoCodice").toString()) : 0;

		mapNomiTipoCodice = interfacciaOrario.getConfigurazione().getRegistroTipiCodice().getMapNomiTipoCodice();

		// The first item added to the empty combo becomes selected by default; a later item is
		// selected instead only when its id equals the saved one.
		for (Map.Entry<String, Integer> entry : mapNomiTipoCodice.entrySet())
		{
			jComboBoxTipiCodice.addItem(entry.getKey());

			if (entry.getValue() == idTipoCodiceSelezionato)
			{
				jComboBoxTipiCodice.setSelectedItem(entry.getKey());

				esisteIDTipoCodiceSalvato = true;
			}
		}

		// With no saved match the id of the default-selected first item is used; an empty
		// code-type map would leave getSelectedItem null here.
		if (!esisteIDTipoCodiceSalvato)
		{
			idTipoCodiceSelezionato = mapNomiTipoCodice.get(jComboBoxTipiCodice.getSelectedItem().toString());
		}
	}

	/**
	 * Widget texts set here are placeholders that the second constructor replaces from the bundle.
	 */
	private void initComponents()
	{
		jTextFileTrafit = new JTextField();
		jButtonFileTrafit = new JButton();
		jButtonCrea = new JButton();
		jButtonAnnulla = new JButton();
		jComboBoxTipiCodice = new JComboBox<>();
		jLabelTipiCodice = new JLabel();
		jLabelFile = new JLabel();

		// With DO_NOTHING_ON_CLOSE the frame stays open until something disposes it;
		// formWindowClosing is the method here that saves state and calls dispose.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new CreaRulesClosure(this));

		jButtonFileTrafit.setText("jButton1");
		jButtonFileTrafit.addActionListener(new CreaRulesClosure2(this));

		jButtonCrea.setText("jButton1");
		jButtonCrea.addActionListener(new CreaRulesClosure3(this));

		jButtonAnnulla.setText("jButton2");
		jButtonAnnulla.addActionListener(new CreaRulesClosure4(this));

		jLabelTipiCodice.setText("jLabel1");

		jLabelFile.setText("jLabel1");

		// Horizontal layout rows: input field with its button, create and cancel buttons pushed
		// apart by a stretching gap, label and a 149-pixel combo pushed to the right, and the file
		// label; vertically they appear as file label, field row, combo row, button row.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jTextFileTrafit)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonFileTrafit))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonCrea)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonAnnulla))
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addGap(0, 154, Short.MAX_VALUE)
						.addComponent(jLabelTipiCodice)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabelFile)
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelFile)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jTextFileTrafit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jButtonFileTrafit))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelTipiCodice))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonCrea)
					.addComponent(jButtonAnnulla))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		pack();
	}

	/**
	 * Shared exit path for the window, the cancel button and a successful run; evt is not read, so
	 * callers pass null. The combo choice is stored as an Integer under "TipoCodice" so the next
	 * dialog starts on it.
	 */
	final void formWindowClosing(WindowEvent evt)
	{
		idTipoCodiceSelezionato = mapNomiTipoCodice.get(jComboBoxTipiCodice.getSelectedItem().toString());

         /*
          * Salva i dati relativi alla finestra
          */
        Map<String, Object> mappaScenario = trenoBase.getScenarioData("DispatchingRules");
        
        mappaScenario.put("TipoCodice", idTipoCodiceSelezionato);

        WindowPlacement.saveWindowState(this, mappaScenario);

		TimetableFactory.isEditable(this);

        dispose();
      }

	/**
	 * Opens in the directory saved by the last open or save dialog, and on approval stores the
	 * chosen file's parent directory under the same "Directory" key.
	 */
	final void jButtonFileTrafitActionPerformed(ActionEvent evt)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setDialogTitle(testi.getString("DispatchingRules.finestraApri"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The xml filter is only the initial choice; the accept-all filter stays available, so any
		// file can be picked.
		chooser.setFileFilter(new SimpleFileFilter("xml"));

		Map<String, Object> mappaScenario = trenoBase.getScenarioData("DispatchingRules");

		if (mappaScenario.get("Directory") != null)
		{
			chooser.setCurrentDirectory((File) mappaScenario.get("Directory"));
		}

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			jTextFileTrafit.setText(chooser.getSelectedFile().getPath());

			mappaScenario.put("Directory", chooser.getSelectedFile().getParentFile());
		}
	}

	/**
	 * Cancel goes through the same closing path, so the code type and window placement are saved
	 * exactly as on close.
	 */
	final void jButtonAnnullaActionPerformed(ActionEvent evt)
	{
		formWindowClosing(null);
	}

	/**
	 * The combo is read again here so the name lookups and rule names use the code type currently
	 * shown, not the one read at start-up.
	 */
	final void jButtonCreaActionPerformed(ActionEvent evt)
	{
		idTipoCodiceSelezionato = mapNomiTipoCodice.get(jComboBoxTipiCodice.getSelectedItem().toString());

		mapNomiLocalita = null;
		mapNomiBinari = null;

		// The log window is shown before parsing; finish is reached only when parsing raised
		// neither a SAXParseException nor a FileNotFoundException.
		ParserLogFrame2 parserLog = new ParserLogFrame2();
		parserLog.setVisible(true);

		SAXParserFactory factory = SAXParserFactory.newInstance();

		try
		{
			// Validation, schema checking, DTD loading and external general and parameter entities
			// are all turned off, so the parser reads only the chosen file's own content.
			factory.setValidating(false);
			factory.setFeature("http://apache.org/xml/features/validation/schema", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			TrafitReader tr = new TrafitReader();
			SAXParser parser = factory.newSAXParser();

			try
			{
				// parse the XML file
				parser.parse(new File(jTextFileTrafit.getText()), tr);

				if (tr.paths != null)
				{
					JFileChooser chooser = new JFileChooser();
					chooser.setAcceptAllFileFilterUsed(true);
					chooser.setDialogTitle(testi.getString("DispatchingRules.finestraSalva"));
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					chooser.setFileFilter(new SimpleFileFilter("xml"));

					Map<String, Object> mappaScenario = trenoBase.getScenarioData("DispatchingRules");

					if (mappaScenario.get("Directory") != null)
					{
						chooser.setCurrentDirectory((File) mappaScenario.get("Directory"));
					}

					// Cancelling the save dialog leaves the main dialog open without writing
					// anything.
					if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
					{
						String nomeFile = chooser.getSelectedFile().getPath();

						mappaScenario.put("Directory", chooser.getSelectedFile().getParentFile());

						// The check is case-sensitive: "regole" becomes "regole.xml" while
						// "regole.XML" becomes "regole.XML.xml".
						if (!nomeFile.endsWith(".xml"))
						{
							nomeFile = nomeFile + ".xml";
						}

						// paths must be assigned before elaboraRules, which reads and filters the
						// field rather than a parameter.
						paths = tr.paths;

						elaboraRules(nomeFile, parserLog);

						formWindowClosing(null);
					}
				}
			}
			catch (SAXParseException e)
			{
				System.out.println("File non codificato correttamente");
				return;
			}
			catch (FileNotFoundException e)
			{
				System.out.println("File non trovato");
				return;
			}

			parserLog.finish();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * First validates every path name and resolves its end tracks, then generates and writes
	 * rules. A name is read as "P:" plus "station_track-station_track", optionally followed by "/"
	 * parts; for example "P:A_1-B_2/p:07" passes the part check, loses its first two characters to
	 * give "A_1-B_2", and yields stations A and B with tracks 1 and 2.
	 */
	private void elaboraRules(String nomeFile, ParserLogFrame2 parserLog)
	{
		cacheArchiTraBinari = new HashMap<Integer, HashMap<Integer, LinkedList<DatiArco>>>();

		RulesWriter rw = new RulesWriter(nomeFile);

		Iterator<Path> itPaths = paths.iterator();

		while (itPaths.hasNext())
		{
			Path p = itPaths.next();

			String[] parti = p.name.split("/");

			// A name without "/" is accepted here without any part check.
			boolean accettabile = true;

			if (parti.length > 1)
			{
				accettabile = false;

				for (int i = 1; i < parti.length; i++)
				{
					String parte = parti[i];

					// A name with more than one part is accepted only if one of them starts with "P:0".
					if ((parte.length() >= 3) && (parte.substring(0, 3).toUpperCase().equals("P:0")))
					{
						accettabile = true;
					}
				}
			}

			if (!accettabile)
			{
				parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.erroreNomePath"), p.name));
				itPaths.remove();
			}
			else
			{
				try
				{
					// substring(2) drops the first two characters whatever they are; a missing "-"
					// or "_" makes an index go out of range and the catch below rejects the path.
					String codificaSorgentePercorso = parti[0].substring(2);

					// Codifica della sorgente senza la parte "P:"

					String[] parti2 = codificaSorgentePercorso.split("-");

					// Only the first two "_" pieces are used, so "A_1_x" still gives station "A"
					// and track "1"; extra "-" segments are ignored the same way.
					String nomeStazioneSorgente = parti2[0].split("_")[0];
					String nomeBinarioSorgente = parti2[0].split("_")[1];
					String nomeStazioneDestinazione = parti2[1].split("_")[0];
					String nomeBinarioDestinazione = parti2[1].split("_")[1];

					int idLocalitaProvenienza = ricavaLocalitaDaNome(nomeStazioneSorgente);
					int idLocalitaDestinazione = ricavaLocalitaDaNome(nomeStazioneDestinazione);

					// ricavaLocalitaDaNome returns 0 for an unknown name, and a path from a
					// locality back to the same locality is also rejected.
					if ((idLocalitaProvenienza == 0) || (idLocalitaDestinazione == 0) || (idLocalitaProvenienza == idLocalitaDestinazione))
					{
						parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.erroreLocalitaPath"), p.name));
						itPaths.remove();
					}
					else
					{
						int idBinarioSorgente = ricavaBinarioDaLocalitaENome(idLocalitaProvenienza, nomeBinarioSorgente);
						int idBinarioDestinazione = ricavaBinarioDaLocalitaENome(idLocalitaDestinazione, nomeBinarioDestinazione);

						// 0 means the track name was not found in that locality or the locality
						// had no track map.
						if ((idBinarioSorgente <= 0) || (idBinarioDestinazione <= 0))
						{
							parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.erroreBinarioPath"), p.name));
							itPaths.remove();
						}
						else
						{
							p.idBinarioStart = idBinarioSorgente;
							p.idBinarioStop = idBinarioDestinazione;

							// Cannot hold after the locality check above unless two localities
							// share a track id; it rejects a path whose two ends resolve to one
							// track.
							if (p.idBinarioStart == p.idBinarioStop)
							{
								parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.errorePathCircolare"), p.name));
								itPaths.remove();
							}
						}
					}
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.erroreNomePath"), p.name));
					itPaths.remove();
				}
			}
		}

		// Every path left at this point has resolved start and stop track ids, which the rule step
		// looks up in mapDatiBinario without null checks.
		regoleStazioneBinarioSemplice(rw, parserLog);

		rw.scrivi(this);
	}

	/**
	 * Selects stations with exactly four adjoining arcs, all of an FSB type, that some path starts
	 * or ends in; classifies those arcs by direction and side, requires exactly two tracks and one
	 * common base track, derives four last routes rA to rD from the arriving paths, and then emits
	 * six rule sets per station. Any failed check logs or silently skips that station and moves on
	 * to the next.
	 */
	private void regoleStazioneBinarioSemplice(RulesWriter rw, ParserLogFrame2 parserLog)
	{
		/*
		 * Trova le stazioni con quattro archi S/D tutti marcati FSB
		 */
		HashSet<Integer> stazioniConQuattroArchi = new HashSet<Integer>();

		HashSet<Integer> stazioniUtilizzate = new HashSet<Integer>();

		for (DatiLocalita localita : mapLocalita.values())
		{
			if (localita.getTipo().isStazione())
			{
				List<DatiArco> archi = leggiArchiAfferenti(localita.idLocalita);

				// Arcs are counted in both directions, so four arcs means one arrival and one
				// departure on each of the two sides when the classification below succeeds.
				if (archi.size() == 4)
				{
					boolean inserisci = true;

					for (DatiArco arco : archi)
					{
						if (!arco.getTipo().isFSB())
						{
							inserisci = false;
						}
					}

					if (inserisci)
					{
						stazioniConQuattroArchi.add(localita.idLocalita);
					}
				}
			}
		}

		/*
		 * Cerca i percorsi in partenza o arrivato alle stazioni con quattro archi
		 */
		for (Path p : paths)
		{
			// Only stations touched by a surviving path get rules; for example a qualifying
			// station no path starts or ends in is never processed.
			int idStazioneInizio = mapDatiBinario.get(p.idBinarioStart).idLocalita;

			if (stazioniConQuattroArchi.contains(idStazioneInizio))
			{
				stazioniUtilizzate.add(idStazioneInizio);
			}

			int idStazioneFine = mapDatiBinario.get(p.idBinarioStop).idLocalita;

			if (stazioniConQuattroArchi.contains(idStazioneFine))
			{
				stazioniUtilizzate.add(idStazioneFine);
			}
		}

		for (int idStazione : stazioniUtilizzate)
		{
			DatiLocalita localita = mapLocalita.get(idStazione);

			Map<Integer, DatiBinario> mapBinari = interfacciaOrario.getInfrastruttura().getMapBinari(idStazione);

			int idArcoArrivoS = 0;
			int idArcoPartenzaS = 0;
			int idArcoArrivoD = 0;
			int idArcoPartenzaD = 0;

			Map<Integer, DatiArcoLocalita> mappaArchiLocalita = interfacciaOrario.getInfrastruttura().getMapArchiLocalita(idStazione);

			for (DatiArco arco : leggiArchiAfferenti(idStazione))
			{
				DatiArcoLocalita arcoLocalita = mappaArchiLocalita.get(arco.idArco);

				// An arc without a station-side entry is treated as being on side S.
				DatiArcoLocalita.LatoStazione latoStazione = DatiArcoLocalita.LatoStazione.S;

				if (arcoLocalita != null)
				{
					latoStazione = arcoLocalita.lato;
				}

				// An arc that ends here is an arrival, otherwise it starts here and is a
				// departure; a second arc for the same slot overwrites the first and leaves
				// another slot at 0, which the check below catches.
				if (arco.idLocalitaDestinazione == idStazione)
				{
					if (latoStazione == DatiArcoLocalita.LatoStazione.S)
					{
						idArcoArrivoS = arco.idArco;
					}
					else
					{
						idArcoArrivoD = arco.idArco;
					}
				}
				else
				{
					if (latoStazione == DatiArcoLocalita.LatoStazione.S)
					{
						idArcoPartenzaS = arco.idArco;
					}
					else
					{
						idArcoPartenzaD = arco.idArco;
					}
				}
			}

			if ((idArcoArrivoS <= 0) || (idArcoPartenzaS <= 0) || (idArcoArrivoD <= 0) || (idArcoPartenzaD <= 0))
			{
				parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.errorePosizioneArchi"), localita.mappaDescrizioni.get(idTipoCodiceSelezionato)));
				continue;
			}

			PlatformLookup binariPerArco = interfacciaOrario.getInfrastruttura().getPlatformLookup(idStazione);

			// The base track must be the one found both for arriving on S and leaving on D and for
			// arriving on D and leaving on S, with the same "TN" and false arguments.
			Integer idBinarioBaseSS = binariPerArco.trovaBinario(idArcoArrivoS, idArcoPartenzaD, "TN", false);
			Integer idBinarioBaseDD = binariPerArco.trovaBinario(idArcoArrivoD, idArcoPartenzaS, "TN", false);

			if ((idBinarioBaseSS == null) || (idBinarioBaseDD == null) || ((int) idBinarioBaseSS != (int) idBinarioBaseDD) || (mapBinari.size() != 2))
			{
				// The error is logged only for two-track stations; stations with any other track
				// count are skipped without a message.
				if (mapBinari.size() == 2)
				{
					parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.erroreBinarioDiCorsaNonUnivoco"), localita.mappaDescrizioni.get(idTipoCodiceSelezionato)));
				}

				continue;
			}

			/*
			 * Cerca i percorsi che entrano in stazione e li raggruppa in base al fatto che arrivino sul lato S o D
			 */
			HashSet<Path> pathsArrivoS = new HashSet<Path>();
			HashSet<Path> pathsArrivoD = new HashSet<Path>();
			HashSet<Path> pathsPartenzaS = new HashSet<Path>();
			HashSet<Path> pathsPartenzaD = new HashSet<Path>();

			// A path ending in this station is grouped by the last arc of the arc chain between
			// its end localities, and one starting here by the first arc; paths whose localities
			// are not connected get null and are left out.
			for (Path p : paths)
			{
				if (mapBinari.containsKey(p.idBinarioStop))
				{
					LinkedList<DatiArco> archi = archiTraBinari(p.idBinarioStart, p.idBinarioStop);

					if (archi != null)
					{
						DatiArco ultimoArco = archi.getLast();

						if (ultimoArco.idArco == idArcoArrivoS)
						{
							pathsArrivoS.add(p);
						}

						if (ultimoArco.idArco == idArcoArrivoD)
						{
							pathsArrivoD.add(p);
						}
					}
				}

				if (mapBinari.containsKey(p.idBinarioStart))
				{
					LinkedList<DatiArco> archi = archiTraBinari(p.idBinarioStart, p.idBinarioStop);

					if (archi != null)
					{
						DatiArco primoArco = archi.getFirst();

						if (primoArco.idArco == idArcoPartenzaS)
						{
							pathsPartenzaS.add(p);
						}

						if (primoArco.idArco == idArcoPartenzaD)
						{
							pathsPartenzaD.add(p);
						}
					}
				}
			}

			boolean errore = false;

			/*
			 * Cerca i percorsi provenienti dal lato S in funzione del binario di arrivo
			 */
			HashSet<Route> stepsA = new HashSet<Route>();

			Route rA = null, rB = null;

			// For arrivals on side S, the route before the last goes into stepsA, and the last
			// route becomes rA when the path stops on the base track or rB otherwise; every path
			// of a class must end with a route of the same name, and a path with fewer than two
			// routes is an error.
			for (Path p : pathsArrivoS)
			{
				if (p.routes.size() < 2)
				{
					errore = true;
					continue;
				}

				stepsA.add(p.routes.get(p.routes.size() - 2));

				Route r = p.routes.getLast();

				if (p.idBinarioStop == (int) idBinarioBaseSS)
				{
					if (rA == null)
					{
						rA = r;
					}
					else if (!rA.name.equals(r.name))
					{
						errore = true;
					}
				}
				else
				{
					if (rB == null)
					{
						rB = r;
					}
					else if (!rB.name.equals(r.name))
					{
						errore = true;
					}
				}
			}

			/*
			 * Cerca i percorsi provenienti dal lato D in funzione del binario di arrivo
			 */
			HashSet<Route> stepsB = new HashSet<Route>();

			Route rC = null, rD = null;

			for (Path p : pathsArrivoD)
			{
				if (p.routes.size() < 2)
				{
					errore = true;
					continue;
				}

				stepsB.add(p.routes.get(p.routes.size() - 2));

				Route r = p.routes.getLast();

				// idBinarioBaseSS is compared here because the check above made it equal to
				// idBinarioBaseDD; side D yields rC for the base track and rD for the other track.
				if (p.idBinarioStop == (int) idBinarioBaseSS)
				{
					if (rC == null)
					{
						rC = r;
					}
					else if (!rC.name.equals(r.name))
					{
						errore = true;
					}
				}
				else
				{
					if (rD == null)
					{
						rD = r;
					}
					else if (!rD.name.equals(r.name))
					{
						errore = true;
					}
				}
			}

			// All four routes must have been found, so a station with no arriving path in one
			// class is reported as an error.
			if ((!errore) && ((rB == null) || (rA == null) || (rD == null) || (rC == null)))
			{
				errore = true;
			}

			if (errore)
			{
				parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.errorePath"), localita.mappaDescrizioni.get(idTipoCodiceSelezionato)));
				continue;
			}

			String codificaStazione = localita.mappaDescrizioni.get(idTipoCodiceSelezionato);

			System.out.println(codificaStazione);

			// The station has exactly two tracks, so removing the base track leaves one; with
			// tracks {10, 11} and base 10, idBinario is 11, and its length is the value attached
			// to the single-route conditions below.
			Set<Integer> setBinari = new HashSet<Integer>(interfacciaOrario.getInfrastruttura().getMapBinari(localita.idLocalita).keySet());

			setBinari.remove(idBinarioBaseSS);

			int idBinario = setBinari.iterator().next();

			DatiBinario binario = mapDatiBinario.get(idBinario);

			Integer lunghezzaBinario = binario.lunghezza;

			// Without a known length for the non-base track the station gets no rules at all.
			if (lunghezzaBinario == null)
			{
				parserLog.logMessage(MessageFormat.format(testi.getString("CreaRules.erroreLunghezzaBinarioSconosciuta"), localita.mappaDescrizioni.get(idTipoCodiceSelezionato)));
				continue;
			}

			/*
			 * Set1A
			 */
			String nomeRule = "Set" + codificaStazione + "1A";

			Set<RuleExclusionCondition> condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rA.toOTString(), null));
			condizioniRule.add(new RuleExclusionCondition(rD.toOTString(), null));

			rw.addRuleConditions(nomeRule, condizioniRule);

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rB.toOTString(), null));
			condizioniRule.add(new RuleExclusionCondition(rC.toOTString(), null));

			rw.addRuleConditions(nomeRule, condizioniRule);

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rC.toOTString(), null));
			condizioniRule.add(new RuleExclusionCondition(rD.toOTString(), null));

			rw.addRuleConditions(nomeRule, condizioniRule);

			for (Route rS : stepsB)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), lunghezzaBinario));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rD.toOTString(), lunghezzaBinario));

			rw.addRuleConditions(nomeRule, condizioniRule);

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rC.toOTString(), lunghezzaBinario));

			rw.addRuleConditions(nomeRule, condizioniRule);

			for (Route rS : stepsB)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rB.toOTString(), null));
				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			for (Route rS : stepsA)
			{
				rw.addRuleRoute(nomeRule, rS.toOTString());
			}

			/*
			 * Set1B
			 */
			nomeRule = "Set" + codificaStazione + "1B";

			for (Route rS : stepsB)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rA.toOTString(), null));
				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			rw.addRuleRoute(nomeRule, rB.toOTString());

			/*
			 * Set1C
			 */
			nomeRule = "Set" + codificaStazione + "1C";

			for (Route rS : stepsB)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			for (Route rS : stepsB)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));
				condizioniRule.add(new RuleExclusionCondition(rB.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			rw.addRuleRoute(nomeRule, rA.toOTString());

			/*
			 * Set2B
			 */
			nomeRule = "Set" + codificaStazione + "2B";

			for (Route rS : stepsA)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rC.toOTString(), null));
				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			rw.addRuleRoute(nomeRule, rD.toOTString());

			/*
			 * Set2C
			 */
			nomeRule = "Set" + codificaStazione + "2C";

			for (Route rS : stepsA)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			for (Route rS : stepsA)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));
				condizioniRule.add(new RuleExclusionCondition(rD.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			rw.addRuleRoute(nomeRule, rC.toOTString());

			/*
			 * Set2A
			 */
			nomeRule = "Set" + codificaStazione + "2A";

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rB.toOTString(), null));
			condizioniRule.add(new RuleExclusionCondition(rC.toOTString(), null));

			rw.addRuleConditions(nomeRule, condizioniRule);

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rA.toOTString(), null));
			condizioniRule.add(new RuleExclusionCondition(rD.toOTString(), null));

			rw.addRuleConditions(nomeRule, condizioniRule);

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rB.toOTString(), null));
			condizioniRule.add(new RuleExclusionCondition(rA.toOTString(), null));

			rw.addRuleConditions(nomeRule, condizioniRule);

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rB.toOTString(), lunghezzaBinario));

			rw.addRuleConditions(nomeRule, condizioniRule);

			condizioniRule = new HashSet<RuleExclusionCondition>();

			condizioniRule.add(new RuleExclusionCondition(rA.toOTString(), lunghezzaBinario));

			rw.addRuleConditions(nomeRule, condizioniRule);

			for (Route rS : stepsA)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), lunghezzaBinario));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			for (Route rS : stepsA)
			{
				condizioniRule = new HashSet<RuleExclusionCondition>();

				condizioniRule.add(new RuleExclusionCondition(rD.toOTString(), null));
				condizioniRule.add(new RuleExclusionCondition(rS.toOTString(), null));

				rw.addRuleConditions(nomeRule, condizioniRule);
			}

			for (Route rS : stepsB)
			{
				rw.addRuleRoute(nomeRule, rS.toOTString());
			}
		}
	}

	/**
	 * Builds the name map on first use from each locality's description for the selected code
	 * type, skipping localities without one; if two localities share a description the one
	 * iterated later wins. Unknown names return 0.
	 */
	private int ricavaLocalitaDaNome(String nome)
	{
		if (mapNomiLocalita == null)
		{
			mapNomiLocalita = new HashMap<String, Integer>();

			for (DatiLocalita localita : mapLocalita.values())
			{
				String descrizione = localita.mappaDescrizioni.get(idTipoCodiceSelezionato);

				if (descrizione != null)
				{
					mapNomiLocalita.put(descrizione, localita.idLocalita);
				}
			}
		}

		Integer id = mapNomiLocalita.get(nome);

		return (id == null) ? 0 : id;
	}

	/**
	 * Builds one name map per locality on first use; the left signal, right signal and track
	 * descriptions all map to the track id, so any of the three names resolves, and a name shared
	 * by two tracks keeps the last one put. A locality without a track map returns 0 and is not
	 * cached, so it is looked up again on the next call.
	 */
	private int ricavaBinarioDaLocalitaENome(int idLocalita, String nome)
	{
		if (mapNomiBinari == null)
		{
			mapNomiBinari = new HashMap<Integer, Map<String, Integer>>();
		}

		Map<String, Integer> mapBinari = mapNomiBinari.get(idLocalita);

		if (mapBinari == null)
		{
			Map<Integer, DatiBinario> binariLocalita = interfacciaOrario.getInfrastruttura().getMapBinari(idLocalita);

			if (binariLocalita == null)
			{
				return 0;
			}

			mapBinari = new HashMap<String, Integer>();
			mapNomiBinari.put(idLocalita, mapBinari);

			for (DatiBinario binario : binariLocalita.values())
			{
				String descrizione = binario.mappaDescrizioniSegnaleSx.get(idTipoCodiceSelezionato);

				if (descrizione != null)
				{
					mapBinari.put(descrizione, binario.idBinario);
				}

				descrizione = binario.mappaDescrizioniSegnaleDx.get(idTipoCodiceSelezionato);

				if (descrizione != null)
				{
					mapBinari.put(descrizione, binario.idBinario);
				}

				descrizione = binario.mappaDescrizioniBinario.get(idTipoCodiceSelezionato);

				if (descrizione != null)
				{
					mapBinari.put(descrizione, binario.idBinario);
				}
			}
		}

		Integer id = mapBinari.get(nome);

		return (id == null) ? 0 : id;
	}

	/**
	 * Returns arcs leaving or entering the locality in both directions, scanning every arc on each
	 * call; an unknown id gives an empty list.
	 */
	private List<DatiArco> leggiArchiAfferenti(int idLocalita)
	{
		List<DatiArco> archi = new LinkedList<DatiArco>();

		for (DatiArco arco : mapArchi.values())
		{
			if ((arco.idLocalitaProvenienza == idLocalita) || (arco.idLocalitaDestinazione == idLocalita))
			{
				archi.add(arco);
			}
		}

		return archi;
	}

	/**
	 * Breadth-first search from the source track's locality, following arcs only in their own
	 * direction, expanding one arc per level and marking each locality when first reached, so the
	 * chain returned has the fewest arcs. Results depend only on the two localities and are cached
	 * per pair; an unreachable pair returns null and is searched again on each call.
	 */
	private LinkedList<DatiArco> archiTraBinari(int idBinarioSorgente, int idBinarioDestinazione)
	{
		int idLocalitaProvenienza = mapDatiBinario.get(idBinarioSorgente).idLocalita;
		int idLocalitaDestinazione = mapDatiBinario.get(idBinarioDestinazione).idLocalita;

		LinkedList<DatiArco> percorso = null;

		try
		{
			// Either cache level can be missing; the NullPointerException from a missing inner map
			// is swallowed and treated as a cache miss.
			percorso = cacheArchiTraBinari.get(idLocalitaProvenienza).get(idLocalitaDestinazione);
		}
		catch (NullPointerException e)
		{
		}

		// Caso in cui il percorso fra i due binari è già in cache
		if (percorso != null)
		{
			return percorso;
		}

		Set<LinkedList<DatiArco>> percorsi = new HashSet<LinkedList<DatiArco>>();

		Set<Integer> localitaVisitate = new HashSet<Integer>();

		localitaVisitate.add(idLocalitaProvenienza);

		/*
		 * Descrizione dell'algoritmo:
		 * 
		 * Primo step:
		 * - Cerca gli archi che collegano due binari senza passare per altre localita'
		 * - Se li trova, ritorna il percorso
		 * - Se non li trova rappresenta in una lista di percorsi quelli generati
		 * 
		 * Step N:
		 * - Per ciascuno dei percorsi restituiti dallo step precedente estende fino a altre stazioni fino a trovare la localita' finale
		 * - Se trova ritorna il percorso
		 * - Se non trova rappresenta in una lista di percorsi quelli generati
		 */

		/*
		 * Primo step
		 */
		for (DatiArco arco : stepPercorso(idLocalitaProvenienza, new LinkedList<DatiArco>()))
		{
			LinkedList<DatiArco> percorso0 = new LinkedList<DatiArco>();

			percorso0.add(arco);

			// A single arc reaching the destination, such as an arc from A to B when searching A
			// to B, is cached and returned as a one-arc chain.
			if ((arco.idLocalitaProvenienza == idLocalitaProvenienza) && (arco.idLocalitaDestinazione == idLocalitaDestinazione))
			{
				/*
				 * Se il percorso esiste lo registra in cache
				 */
				HashMap<Integer, LinkedList<DatiArco>> cacheParziale = cacheArchiTraBinari.get(idLocalitaProvenienza);

				if (cacheParziale == null)
				{
					cacheParziale = new HashMap<Integer, LinkedList<DatiArco>>();

					cacheArchiTraBinari.put(idLocalitaProvenienza, cacheParziale);
				}

				cacheParziale.put(idLocalitaDestinazione, percorso0);

				return percorso0;
			}

			percorsi.add(percorso0);

			// Each locality reached in the first step is marked visited, so later levels never
			// extend a chain into it again.
			localitaVisitate.add(arco.idLocalitaDestinazione);
		}

		/*
		 * Step N
		 */
		while (!percorsi.isEmpty())
		{
			HashSet<LinkedList<DatiArco>> percorsi2 = new HashSet<LinkedList<DatiArco>>();

			for (LinkedList<DatiArco> percorsoPrecedente : percorsi)
			{
				// Passing 0 makes stepPercorso continue from the end of the chain, never stepping
				// straight back over the last arc. Stations already reached are not extended
				// again, so the frontier empties when the destination cannot be reached.
				for (DatiArco arco : stepPercorso(0, percorsoPrecedente))
				{
					if (arco.idLocalitaDestinazione == idLocalitaDestinazione)
					{
						// The chain is extended in place because the search ends here and the
						// frontier set is discarded.
						percorsoPrecedente.addLast(arco);

						/*
						 * Se il percorso esiste lo registra in cache
						 */
						HashMap<Integer, LinkedList<DatiArco>> cacheParziale = cacheArchiTraBinari.get(idLocalitaProvenienza);

						if (cacheParziale == null)
						{
							cacheParziale = new HashMap<Integer, LinkedList<DatiArco>>();

							cacheArchiTraBinari.put(idLocalitaProvenienza, cacheParziale);
						}

						cacheParziale.put(idLocalitaDestinazione, percorsoPrecedente);

						return percorsoPrecedente;
					}

					// Set.add returns false for a locality already reached, which prunes longer
					// chains into it.
					if (!localitaVisitate.add(arco.idLocalitaDestinazione))
					{
						continue;
					}

					// A copy is extended so sibling chains that share the same prefix stay
					// unchanged.
					LinkedList<DatiArco> lista = new LinkedList<DatiArco>(percorsoPrecedente);

					lista.addLast(arco);

					percorsi2.add(lista);
				}
			}

			percorsi = percorsi2;
		}

		return null;
	}

	/* Ricava gli archi in uscita dalla località di partenza. Se idLocalitaPartenza non è positivo
	 * parte dalla località di arrivo dell'ultimo arco del percorso, senza tornare in quella di
	 * provenienza di tale arco.
	 */
	private Set<DatiArco> stepPercorso(int idLocalitaPartenza, LinkedList<DatiArco> percorso)
	{
		int idLocalitaProvenienza = 0, idLocalitaEsclusa = 0, idLocalitaDestinazione = 0;

			if (idLocalitaPartenza > 0)
			{
				idLocalitaProvenienza = idLocalitaPartenza;
			}
			else
			{
				DatiArco ultimoArco = percorso.getLast();

				idLocalitaProvenienza = ultimoArco.idLocalitaDestinazione;

				idLocalitaEsclusa = ultimoArco.idLocalitaProvenienza;
			}

		List<DatiArco> archi = leggiArchiAfferenti(idLocalitaProvenienza);

		Set<DatiArco> percorsi = new HashSet<DatiArco>();

		// Only arcs leaving the locality are kept, and the locality just come from is excluded; in
		// the first step the excluded id is 0.
		for (DatiArco arco : archi)
		{
			if ((arco.idLocalitaProvenienza == idLocalitaProvenienza) && (arco.idLocalitaDestinazione != idLocalitaEsclusa))
			{
				percorsi.add(arco);
			}
		}

		return percorsi;
	}

	/**
	 * Required by AscoltatoreDati; this dialog reacts to neither data refreshes nor save-button
	 * updates.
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
