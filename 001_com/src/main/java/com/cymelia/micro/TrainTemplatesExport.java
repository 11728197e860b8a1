/*
 * A Swing window that exports train timetable templates into a chosen project folder that contains
 * a build.xml. The constructor restores earlier choices (folder, code type, simulation area,
 * window placement) from the scenario data map "MicroExport" and fills the two combo boxes. The
 * export button turns the typed train list into train references, filters them by area and
 * validity, and writes each one through ExportUtils2 on a SwingWorker, sending every message to
 * its own ParserLogFrame2 window. close() writes the selections back into the same map and
 * disposes every log window opened by this frame.
 */
package com.cymelia.micro;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

public class TrainTemplatesExport extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {
	private MainWindowController trenoBase;

	IDatiTipoCodice tipoCodice;
	private int idAreaSimulazione;
	private DBConnector con;
	ResourceBundle testi;
	InterfacciaOrario interfacciaOrario;
	/**
	 * Keys are area descriptions in case-insensitive order and values are area ids; it feeds the
	 * area combo and turns a chosen name back into an id. Two areas whose descriptions differ only
	 * by case collapse into one entry, and the id put last wins.
	 */
	private Map<String, Integer> mapNomiSetSimulazione;
	private Map<Integer, AreaSimulazione> mapSetSimulazione;
	/**
	 * Each export opens a new log frame and adds it here, so close() can dispose all of them along
	 * with this window.
	 */
	private Set<ParserLogFrame2> logSet = new HashSet<>();

	public TrainTemplatesExport() {
	}

	public TrainTemplatesExport(MainWindowController trenoBase) {
		this.trenoBase = trenoBase;
		con = new DBConnector(trenoBase.trenoMain.connection, this.trenoBase.scenario.idScenario);
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		try {
			testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
			// The whole JVM exits when the bundle's "VersioneProgramma" text differs from the
			// running program version, or when the bundle cannot be found.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException me) {
			System.exit(0);
		}
		Map<String, Object> yy = trenoBase.getScenarioData("MicroExport");
		initComponents();
		placeHolderCartellaTimetable.setPlaceholder(testi.getString("TrainTemplatesExport.cartellaProgettoTimetable"));
		// A saved folder is shown only if it still holds a build.xml; otherwise the field stays
		// empty and shows its placeholder text.
		if (yy.get("TimetableDirectory") != null && yy.get("TimetableDirectory") instanceof String) {
			String x=(String) yy.get("TimetableDirectory");
			File ff=new File(x+File.separator+"build.xml");
			if (ff.exists())
				placeHolderCartellaTimetable.setText(x);
		}
		this.setTitle(testi.getString("TrainTemplatesExport.titolo"));
		jButtonExport.setText(testi.getString("TrainTemplatesExport.esporta"));
			jButtonScegliCartellaTimetable.setText(testi.getString("Generic.sfoglia"));
		WindowPlacement.restoreWindow(this, yy);

		// Selezione Codice
		tipoCodice = interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getDefault();
		// Without a saved id, or with an id no registered code type has, the registry default
		// chosen above stays selected.
		Integer l = (Integer) yy.getOrDefault("TipoCodice", null);
		if (l != null)
			for (IDatiTipoCodice t : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getElenco())
				if (t.getID() == l) {
					tipoCodice = t;
					break;
				}
		jComboBoxTipiCodice.removeAllItems();
		for (IDatiTipoCodice t : interfacciaOrario.getGestoreCodici().getRegistroTipiCodice().getElenco())
			jComboBoxTipiCodice.addItem(t.getDescrizione());
		// The combo holds descriptions only, so the selection is matched by description; export
		// later maps it back with cercaPerDescrizione.
		jComboBoxTipiCodice.setSelectedItem(tipoCodice.getDescrizione());

		// Selezione Aree di Simulazione
		mapSetSimulazione = con.mapAreeSimulazione();
		mapNomiSetSimulazione = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<Integer, AreaSimulazione> x : mapSetSimulazione.entrySet()) {
			mapNomiSetSimulazione.put(x.getValue().descrizione, x.getKey());
		}
		// -1 means no area was saved.
		idAreaSimulazione = (Integer) yy.getOrDefault("AreaSimulazione", -1);

		jComboBoxSimulationArea.removeAllItems();
		String daSelezionare = null;
		for (Map.Entry<String, Integer> x : mapNomiSetSimulazione.entrySet()) {
			jComboBoxSimulationArea.addItem(x.getKey());
			// Comparing the Integer value with the int field unboxes it, so ids are compared by
			// value.
			if (x.getValue() == idAreaSimulazione)
				daSelezionare = x.getKey();
		}
		// When the saved id matches no area, the field takes the id of the combo's current item,
		// which after the refill is the first name in case-insensitive order. With no areas at
		// all, the saved value or -1 stays.
		if (daSelezionare == null) {
			if (jComboBoxSimulationArea.getSelectedItem() != null)
				idAreaSimulazione = mapNomiSetSimulazione.get(jComboBoxSimulationArea.getSelectedItem().toString());
		} else
			jComboBoxSimulationArea.setSelectedItem(daSelezionare);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jButtonExport = new JButton();
		jScrollPane1 = new JScrollPane();
		jTextListaTreni = new JTextArea();
		jComboBoxTipiCodice = new JComboBox<>();
		placeHolderCartellaTimetable = new PlaceholderTextField();
		jButtonScegliCartellaTimetable = new JButton();
		jLabelTypeName = new JLabel();
		jLabelSimulationArea = new JLabel();
		jComboBoxSimulationArea = new JComboBox<>();

		// Closing the window does nothing by itself, so the close always goes through
		// formWindowClosing and close(), which save the settings before disposing.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jButtonExport.setText("Esporta");
		jButtonExport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonExportActionPerformed(evt);
			}
		});

		jTextListaTreni.setColumns(20);
		jTextListaTreni.setRows(5);
		jScrollPane1.setViewportView(jTextListaTreni);

		// These sample items are replaced by the real code types in the constructor.
		jComboBoxTipiCodice.setModel(
				new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

		placeHolderCartellaTimetable.setPlaceholder("Cartella Timetable");

		jButtonScegliCartellaTimetable.setText("Sfoglia");
		jButtonScegliCartellaTimetable.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonScegliCartellaTimetableActionPerformed(evt);
			}
		});

		jLabelTypeName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabelTypeName.setText("Type Name");

		jLabelSimulationArea.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabelSimulationArea.setText("Simulation area");

		// These sample items are replaced by the real area names in the constructor.
		jComboBoxSimulationArea.setModel(
				new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jScrollPane1, GroupLayout.Alignment.LEADING)
								.addGroup(GroupLayout.Alignment.LEADING,
										layout.createSequentialGroup()
												.addGap(6, 6, 6).addGroup(layout
														.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addGroup(layout.createSequentialGroup()
																.addComponent(jLabelTypeName,
																		GroupLayout.PREFERRED_SIZE, 102,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(jComboBoxTipiCodice, 0,
																		GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
														.addGroup(layout.createSequentialGroup()
																.addComponent(jLabelSimulationArea,
																		GroupLayout.PREFERRED_SIZE, 102,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(jComboBoxSimulationArea, 0, 156,
																		Short.MAX_VALUE)))
												.addGap(27, 27, 27)
												.addComponent(placeHolderCartellaTimetable, GroupLayout.DEFAULT_SIZE,
														225, Short.MAX_VALUE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jButtonScegliCartellaTimetable))
								.addGroup(layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
										.addComponent(jButtonExport, GroupLayout.PREFERRED_SIZE, 115,
												GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButtonScegliCartellaTimetable)
						.addComponent(placeHolderCartellaTimetable, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelTypeName))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jComboBoxSimulationArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelSimulationArea))
				.addGap(13, 13, 13).addComponent(jButtonExport).addContainerGap()));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Returns true as soon as any stop on the train's route is in the area's locality set, so a
	 * train that only passes through the area still counts; an empty route gives false.
	 */
	final boolean trenoInSetSimulazione(TrenoRiferimento s,
										AreaSimulazione a) {
		LinkedList<DatiPercorsoLocalita> lista = interfacciaOrario.getTreni().getPercorso(s);
		for (DatiPercorsoLocalita x : lista) {
			if (a.localitaComprese.contains(x.idLocalita))
				return true;
		}
		return false;
	}

	final void jButtonExportActionPerformed(ActionEvent evt) {
		// The export runs only for an existing, writable directory; any other text, including an
		// empty field, brings up the error dialog.
		File fX = new File(placeHolderCartellaTimetable.getText());
		if (fX.isDirectory() && fX.canWrite()) {

			// Code type and area are read again from the combos here, so the export uses what is
			// on screen now.
			tipoCodice = interfacciaOrario.getGestoreCodici().getRegistroTipiCodice()
					.cercaPerDescrizione(jComboBoxTipiCodice.getSelectedItem().toString());
			// With no area selected the id is -1; if that id has no entry in mapSetSimulazione, a
			// is null and no area filter is applied below.
			idAreaSimulazione = jComboBoxSimulationArea.getSelectedItem() == null ? -1 :
					mapNomiSetSimulazione.get(jComboBoxSimulationArea.getSelectedItem().toString());
			AreaSimulazione a = mapSetSimulazione.get(idAreaSimulazione);

			// One log window per export, so several exports can run at once and each keeps its own
			// messages.
			ParserLogFrame2 log = new ParserLogFrame2();
			logSet.add(log);
			log.setVisible(true);
			SwingWorker<Boolean, String> worker = new SwingWorker<Boolean, String>() {
				@Override
				protected Boolean doInBackground() {
					// Parsing messages go straight to the log window, while the messages below go
					// through publish and process.
					Collection<TrenoRiferimento> elencoTreni = interfacciaOrario.getTreni()
							.getIDTrenoDaNumeroGlobMultiplo(jTextListaTreni.getText(), log::logMessage);
					// Only an empty parse result counts as failure; if the two filters below
					// remove every train, the export still runs and ends with success.
					if (elencoTreni.isEmpty()) {
						publish(new String[] { "No train templates found, export failed" });
						return false;
					}
					if (a != null) {
						elencoTreni.removeIf(x -> !trenoInSetSimulazione(x, a));
					}
					// Trains the timetable interface reports as not valid are dropped without any
					// message.
					elencoTreni.removeIf(x -> !interfacciaOrario.isTrenoValido(x));


					try {
						// deleteTrainTemplates runs on the folder before the writer is created; an
						// IOException from it or from the writer ends the whole export with false.
						ExportUtils2.deleteTrainTemplates(fX);
						// Writer messages are passed to publish, so they reach the log window on
						// the event thread through process.
						ExportUtils2 ex = new ExportUtils2(fX, interfacciaOrario, tipoCodice,  p -> {
							publish(new String[] { p.getMessage()});
						});
						// The writer receives the area's locality set only when an area was found.
						if (a != null)
							ex.setIdStazioniInAreaSimulazione(a.localitaComprese);
						for (TrenoRiferimento x : elencoTreni) {
							try {
								LinkedList<DatiPercorsoLocalita> ii = interfacciaOrario.getTreni()
										.getPercorso(x);
								// orari resi relativi alla partenza dalla prima localita
								int offset = ii.getFirst().oraPartenza;
								LinkedList<DatiPercorsoLocalita> listaDati = new LinkedList<>();
								for (DatiPercorsoLocalita dLoc : ii)
									listaDati.add(dLoc.trasla(-offset));
								// A single train gets a default DatiPrestazioneMicro; any other
								// train gets performance data parsed from its family's calculation
								// text.
								if (x.isTrenoSingolo())
									ex.scriviOrarioTemplateTreno(x, listaDati,
											new DatiPrestazioneMicro());
								else
									ex.scriviOrarioTemplateTreno(x, listaDati,
											ParserPrestazioniMicro.prestazioniDaStringa(interfacciaOrario.getFamiglie()
													.getDatiCalcoloTDP(x.getIDFamiglia())));

							} catch (Exception t) {
								// A failure on one train is logged with its number and message,
								// and the loop goes on with the next train.
								publish(new String[] { MessageFormat.format(testi
												.getString("TrainTemplatesExport.erroreTreno"),
										interfacciaOrario.getTreni().getNumeroTreno(x), t.getLocalizedMessage()) });
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						publish(new String[] { "Export failed: " + e.getMessage() });
						return false;
					}
					return true;
				}

				@Override
				protected void process(List<String> it) {
					for (String s : it) {
						log.logMessage(s);
					}
				}

				@Override
				protected void done() {
					try {
						if (isDone()) {
							boolean success = get();
							if (success)
								log.logMessage(testi.getString("TrainTemplatesExport.finito"));
						}
					} catch (ExecutionException | InterruptedException e) {
						log.logMessage("Export failed: " + e.getMessage());
					}
				}
			};
			worker.execute();
			return;
		} else
			Dialogs.showMessageWithType(this, testi.getString("TrainTemplatesExport.cartellaProgettoNonValida"),
					"Timetable", Dialogs.ERROR_MESSAGE_TYPE);
	}

	final void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
		close();
	}// GEN-LAST:event_formWindowClosing

	final void jButtonScegliCartellaTimetableActionPerformed(ActionEvent evt) {
		JFileChooser fc = new AntProjectChooser("com-cyrilia-trilogy-timetable-project");
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("TrainTemplatesExport.cartellaProgettoTimetable"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// The returned map is written to directly, so an accepted folder is stored in the scenario
		// data at once and not only on close.
		Map<String, Object> yy = trenoBase.getScenarioData("MicroExport");

		if (!placeHolderCartellaTimetable.getText().isEmpty()) {
			File ll = new File(placeHolderCartellaTimetable.getText());
			if (ll.exists() && ll.isDirectory())
				fc.setCurrentDirectory(ll);
		}
		int rv = fc.showOpenDialog(this);
		if (rv == JFileChooser.APPROVE_OPTION) {
			File chosen = fc.getSelectedFile();
			// A folder without a build.xml is ignored silently, and the field keeps its old value.
			File fx=new File(chosen.getPath()+File.separator+"build.xml");
			if (fx.exists()) {
				placeHolderCartellaTimetable.setText(chosen.getPath());
				yy.put("TimetableDirectory", chosen.getPath());
			}
		}
	}

	@Override
	public void dataRefreshed(FiltroTreni ft) {
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton jButtonExport;
	private JButton jButtonScegliCartellaTimetable;
	private JComboBox<String> jComboBoxSimulationArea;
	private JComboBox<String> jComboBoxTipiCodice;
	private JLabel jLabelSimulationArea;
	private JLabel jLabelTypeName;
	private JScrollPane jScrollPane1;
	JTextArea jTextListaTreni;
	private PlaceholderTextField placeHolderCartellaTimetable;

	// End of variables declaration//GEN-END:variables

	@Override
	public void aggiornaBottoneSalva() {
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
		TimetableFactory.isEditable(this);
		Map<String, Object> yy = trenoBase.getScenarioData("MicroExport");
		WindowPlacement.saveWindowState(this, yy);

		// The area id is taken from the current combo item, but the code type stored below is the
		// one last set by the constructor or by an export.
		idAreaSimulazione = jComboBoxSimulationArea.getSelectedItem() == null ? -1
				: mapNomiSetSimulazione.get(jComboBoxSimulationArea.getSelectedItem().toString());
		yy.put("TipoCodice", tipoCodice.getID());
		yy.put("AreaSimulazione", idAreaSimulazione);
		// The text is saved even if it is empty or has no build.xml; the constructor checks for
		// build.xml again on the next open.
		yy.put("TimetableDirectory", placeHolderCartellaTimetable.getText());
		for (ParserLogFrame2 x : logSet) {
			x.dispose();
		}
		dispose();
	}

	@Override
	public void updateTrainsList(String elencoTreni) {
		jTextListaTreni.setText(elencoTreni);
	}
}
