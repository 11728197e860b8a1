/*
 * Builds the station layout editor window, where three combo boxes choose the code type,
 * simulation area and location. The chosen location's tracks, platforms and line arcs are loaded
 * into the LayoutStazionePanel fields, and three tables are filled from them. The caricando flag
 * is set while combo boxes are filled or selected by code, so that their listeners do not reload
 * the location halfway. Editing commands change the data objects held by the panel, report them
 * through the panel's notify methods or the network, then reload or redraw. Window settings and
 * the last location are read from, and written back to, the same default-data map.
 */
package com.cymelia.layoutStazione;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PassageRecord;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Editor of the layout of a station: its tracks and platforms, the side and order of the lines
 * reaching it, the itineraries between lines and tracks and the default tracks. The drawing and
 * the editing by mouse are in LayoutStazionePanel; this window chooses the station and holds the
 * tables and commands.
 */
public class LayoutStazione extends BaseFrame implements LayoutStazioneBivio, AscoltatoreDati, DocumentHandle {

	final TrenoBase trenoBase;
	InterfacciaOrario interfacciaOrario;
	ResourceBundle testi;
	DBConnector con;
	/**
	 * True while lists, selections or the panel's data are being set by code; the combo listeners
	 * and dataRefreshed do nothing while it is set.
	 */
	boolean caricando = false;
	LayoutStazionePanel layoutStazionePanel;
	DatiBinarioTableModel datiBinarioTableModel;
	DatiMarciapiedeTableModel datiMarciapiedeTableModel;
	private final BinariPredefinitiTableModel binariPredefinitiTableModel = new BinariPredefinitiTableModel();
	private TipoCodiceComboBox tipoCodiceModel;
	/**
	 * Locations listed in the station combo, keyed by their name in the chosen code type, ignoring
	 * case. Two locations whose names differ only in case share one entry, and the later one wins.
	 */
	private final Map<String, DatiLocalita> mapStazioni = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Simulation areas keyed by description, ignoring case. The combo's first entry, the no-area
	 * text, is not a key here, so selecting it gives a null area.
	 */
	private final Map<String, AreaSimulazione> mapAree = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Default tracks of the station: line in, line out, kind of passage and track.
	 */
	private class BinariPredefinitiTableModel extends AbstractTableModel {
		List<PassageRecord> voci = new ArrayList<>();

		/**
		 * A null lookup leaves the table empty; otherwise the rows follow the order toEntries
		 * gives.
		 */
		void aggiorna(PlatformLookup platforms) {
			voci = new ArrayList<>();
			if (platforms != null) {
				for (PassageRecord voce : platforms.toEntries()) {
					voci.add(voce);
				}
			}
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return voci.size();
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public String getColumnName(int colonna) {
			return testi.getString(new String[] {"LayoutStazione.arcoIngresso", "LayoutStazione.arcoUscita", "LayoutStazione.tipo", "LayoutStazione.binario"}[colonna]);
		}

		/**
		 * Gives empty text when there is no arc id or the id does not match an arc of the shown
		 * location.
		 */
		private String nomeArco(Integer idArco) {
			Arco arco = idArco == null ? null : layoutStazionePanel.getArcoDaIdArco(idArco);
			return arco == null ? "" : layoutStazionePanel.getNomeArco(arco);
		}

		@Override
		public Object getValueAt(int riga, int colonna) {
			PassageRecord voce = voci.get(riga);
			switch (colonna) {
			case 0:
				return nomeArco(voce.origin);
			case 1:
				return nomeArco(voce.destination);
			case 2:
				return voce.type;
			default:
				// The value in time is used as a track id; when no track matches, the cell is
				// empty.
				DatiBinario binario = layoutStazionePanel.getBinarioDaIdBinario(voce.time);
				return binario == null ? "" : binario.getDescrizione(layoutStazionePanel.tipoCodice);
			}
		}
	}

	/**
	 * Order matters here. The text bundle is checked first, and the panel and table models are
	 * built before initComponents uses them. The areas are loaded before updateTipoCodice so the
	 * station list can read the area combo, which then holds the no-area entry and lists every
	 * location.
	 */
	public LayoutStazione(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;
		try {
			testi = ResourceBundle.getBundle("com.cymelia.layoutStazione.testi", TrenoMain.lingua);
			// The program exits when the bundle is missing or its version text differs from the
			// program's.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		con = new DBConnector(trenoBase.trenoMain.connection);
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
		layoutStazionePanel = new LayoutStazionePanel(this, interfacciaOrario);
		datiBinarioTableModel = new DatiBinarioTableModel(this);
		datiMarciapiedeTableModel = new DatiMarciapiedeTableModel(this);
		initComponents();
		setTitle(testi.getString("LayoutStazione.titolo"));
		Map<String, Object> dati = trenoBase.getDefaultData("LayoutStazione");
		WindowPlacement.restoreWindow(this, dati);
		// The stored code-type value may be any object, so its text is parsed; a missing key
		// selects id 0.
		tipoCodiceModel.selectById(Integer.parseInt(dati.getOrDefault("IDTipoCodice", 0).toString()));
		jCheckBoxMostraColoreArchi.setSelected((Boolean) dati.getOrDefault("MostraColoreArchi", false));
		jCheckBoxDestinazioni.setSelected((Boolean) dati.getOrDefault("MostraDestinazioni", false));
		jRadioButtonMostraNomiArchi.setSelected((Boolean) dati.getOrDefault("MostraNomiArchi", false));
		layoutStazionePanel.mostraColoreArchi = jCheckBoxMostraColoreArchi.isSelected();
		layoutStazionePanel.mostraDestinazioneArchi = jCheckBoxDestinazioni.isSelected();
		layoutStazionePanel.mostraNomiArchi = jRadioButtonMostraNomiArchi.isSelected();
		boolean editabile = trenoBase.scenario.editabile;
		// When the scenario is not editable these commands are disabled; the platform table checks
		// the same flag before allowing edits.
		for (JButton b : new JButton[] {jButtonAggiungiBinario, jButtonAggiungiMarciapiede, jButtonCompletaNomiBinari, jButtonCopiaNomiBinari,
				jButtonDefaultTrack, jButtonSplitStopPass, jButtonResetDatiArcoLocalita, jButtonRotate180, jButtonSalva}) {
			b.setEnabled(editabile);
		}
		caricaAree();
		updateTipoCodice(tipoCodiceModel.getSelectedItem());
		// The last location is reopened only when close() stored one as an Integer.
		Object ultima = dati.get("IDLocalita");
		if (ultima instanceof Integer) {
			setTipoCodiceELocalita(tipoCodiceModel.getSelectedItem(), (Integer) ultima);
		}
	}

	/**
	 * BoxLayout along Y places children by their alignmentX, so each one is set to left alignment
	 * to keep them in one straight column.
	 */
	private static JPanel colonna(Component... componenti) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		for (Component c : componenti) {
			if (c instanceof JComponent) {
				((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			p.add(c);
		}
		return p;
	}

	private static JPanel riga(Component... componenti) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		for (Component c : componenti) {
			p.add(c);
		}
		return p;
	}

	/**
	 * The name set here tells the tabs apart; the tab title is given separately in addTab.
	 */
	private static JPanel scheda(String nome, Component... componenti) {
		JPanel p = colonna(componenti);
		p.setName(nome);
		return p;
	}

	private String t(String chiave) {
		return testi.getString("LayoutStazione." + chiave);
	}

	private void initComponents() {
		jComboBoxTipiCodice = new JComboBox<>(tipoCodiceModel);
		jComboBoxSimArea = new JComboBox<>();
		jComboBoxStazione = new JComboBox<>();
		jTableDatiBinari = new JTable(datiBinarioTableModel);
		// removeColumn only hides the column from the view; the model keeps it, so model column
		// indices still count it.
		jTableDatiBinari.removeColumn(jTableDatiBinari.getColumnModel().getColumn(3));
		jTableDatiBinari.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableDatiMarciapiedi = new JTable(datiMarciapiedeTableModel);
		// Column 4 holds the platform object itself; it stays in the model but is not shown.
		jTableDatiMarciapiedi.removeColumn(jTableDatiMarciapiedi.getColumnModel().getColumn(4));
		jTableDatiMarciapiedi.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTableBinariPredefiniti = new JTable(binariPredefinitiTableModel);
		jTableBinariPredefiniti.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jButtonAggiungiBinario = new JButton(t("aggiungiBinario"));
		jButtonCompletaNomiBinari = new JButton(t("completaNomiBinari"));
		jButtonCopiaNomiBinari = new JButton(t("copiaNomiBinari"));
		jButtonAggiungiMarciapiede = new JButton(t("aggiungiMarciapiede"));
		jButtonDefaultTrack = new JButton(t("calcolaBinariPredefiniti"));
		jButtonSplitStopPass = new JButton(t("separaFermateTransiti"));
		jCheckBoxMostraColoreArchi = new JCheckBox(t("mostraColoreArchi"));
		jCheckBoxDestinazioni = new JCheckBox(t("mostraDestinazioni"));
		jRadioButtonMostraNomiArchi = new JRadioButton(t("mostraNomiArchi"));
		JRadioButton jRadioButtonMostraNomiLinee = new JRadioButton(t("mostraNomiLinee"), true);
		ButtonGroup gruppoNomi = new ButtonGroup();
		gruppoNomi.add(jRadioButtonMostraNomiArchi);
		gruppoNomi.add(jRadioButtonMostraNomiLinee);
		jButtonResetDatiArcoLocalita = new JButton(t("resetLatiArchi"));
		jButtonRotate180 = new JButton(t("ruota180"));
		jButtonSalva = new JButton(t("salva"));
		jTabbedPaneAvanzate = new JTabbedPane();

		// Swing does not hide the window on its own when it is closed; the window stays open until
		// close() calls dispose().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jTableDatiBinari.getSelectionModel().addListSelectionListener(new LayoutStazioneClosure(this));
		jTableDatiMarciapiedi.getSelectionModel().addListSelectionListener(new LayoutStazioneClosure2(this));
		jTableBinariPredefiniti.getSelectionModel().addListSelectionListener(new LayoutStazioneClosure3(this));
		// Each key-stroke text is used as both the input-map key and the action-map key. With
		// WHEN_IN_FOCUSED_WINDOW, the keys work wherever focus is inside this window.
		Object[][] azioni = {{"F5", new LayoutStazioneClosure4(this)}, {"ctrl R", new LayoutStazioneClosure5(this)},
				{"ctrl shift R", new LayoutStazioneClosure6(this)}, {"ctrl C", new LayoutStazioneClosure7(this)},
				{"ctrl V", new LayoutStazioneClosure8(this)}, {"DELETE", new LayoutStazioneClosure9(this)}};
		for (Object[] azione : azioni) {
			layoutStazionePanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke((String) azione[0]), azione[0]);
			layoutStazionePanel.getActionMap().put(azione[0], (javax.swing.Action) azione[1]);
		}
		addWindowListener(new LayoutStazioneClosure10(this));
		jButtonAggiungiBinario.addActionListener(new LayoutStazioneClosure11(this));
		jButtonSalva.addActionListener(new LayoutStazioneClosure12(this));
		jTabbedPaneAvanzate.addChangeListener(new LayoutStazioneClosure13(this));
		jCheckBoxMostraColoreArchi.addActionListener(new LayoutStazioneClosure14(this));
		jButtonDefaultTrack.addActionListener(new LayoutStazioneClosure15(this));
		jButtonSplitStopPass.addActionListener(new LayoutStazioneClosure16(this));
		jComboBoxStazione.addActionListener(new LayoutStazioneClosure17(this));
		jComboBoxTipiCodice.addActionListener(new LayoutStazioneClosure18(this));
		jComboBoxSimArea.addActionListener(new LayoutStazioneClosure19(this));
		jButtonAggiungiMarciapiede.addActionListener(new LayoutStazioneClosure20(this));
		jRadioButtonMostraNomiArchi.addItemListener(new LayoutStazioneClosure21(this));
		jCheckBoxDestinazioni.addActionListener(new LayoutStazioneClosure22(this));
		jButtonCompletaNomiBinari.addActionListener(new LayoutStazioneClosure23(this));
		jButtonResetDatiArcoLocalita.addActionListener(new LayoutStazioneClosure24(this));
		jButtonCopiaNomiBinari.addActionListener(new LayoutStazioneClosure25(this));
		jButtonRotate180.addActionListener(new LayoutStazioneClosure26(this));

		// The tab order fixes the indices used later: binari is 0 for
		// setBinarioSelezionatoInTabella and marciapiedi is 1 for
		// setMarciapiedeSelezionatoInTabella.
		jTabbedPaneAvanzate.addTab(t("binari"), scheda("binari", new JScrollPane(jTableDatiBinari),
				riga(jButtonAggiungiBinario, jButtonCompletaNomiBinari, jButtonCopiaNomiBinari)));
		jTabbedPaneAvanzate.addTab(t("marciapiedi"), scheda("marciapiedi", new JScrollPane(jTableDatiMarciapiedi), riga(jButtonAggiungiMarciapiede)));
		jTabbedPaneAvanzate.addTab(t("binariPredefiniti"), scheda("binariDefault", new JScrollPane(jTableBinariPredefiniti),
				riga(jButtonDefaultTrack, jButtonSplitStopPass)));
		jTabbedPaneAvanzate.addTab(t("visualizzazione"), scheda("visualizzazione", jCheckBoxMostraColoreArchi, jCheckBoxDestinazioni,
				jRadioButtonMostraNomiArchi, jRadioButtonMostraNomiLinee, riga(jButtonResetDatiArcoLocalita, jButtonRotate180)));

		JPanel comandi = riga(new JLabel(t("tipoCodice")), jComboBoxTipiCodice, new JLabel(t("areaSimulazione")), jComboBoxSimArea,
				new JLabel(t("stazione")), jComboBoxStazione, jButtonSalva);
		JSplitPane divisore = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, layoutStazionePanel, jTabbedPaneAvanzate);
		// 70% of any extra width goes to the drawing and 30% to the tabs.
		divisore.setResizeWeight(0.7);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(comandi, BorderLayout.NORTH);
		getContentPane().add(divisore, BorderLayout.CENTER);
		setSize(1200, 700);
	}

	/**
	 * Areas are read from the database on each call. caricando is set while the combo is refilled,
	 * so the area listener does not list the stations again for each item added.
	 */
	private void caricaAree() {
		mapAree.clear();
		for (AreaSimulazione area : new com.cymelia.occupazioneBinari.DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario)
				.leggiAreeSimulazione().values()) {
			mapAree.put(area.descrizione, area);
		}
		caricando = true;
		jComboBoxSimArea.removeAllItems();
		jComboBoxSimArea.addItem(t("nessunaArea"));
		for (String nome : mapAree.keySet()) {
			jComboBoxSimArea.addItem(nome);
		}
		caricando = false;
	}

	/**
	 * Lists the locations by name in the code type chosen, only those of the simulation area chosen
	 * if any, keeping the station shown when it is still listed.
	 */
	private void aggiornaListaStazioni() {
		// The no-area entry, or no selection, is not a key of mapAree, so area is null and every
		// named location is listed.
		AreaSimulazione area = mapAree.get((String) jComboBoxSimArea.getSelectedItem());
		IDatiTipoCodice tipoCodice = tipoCodiceModel.getSelectedItem();
		mapStazioni.clear();
		for (DatiLocalita l : interfacciaOrario.getDatiRete().getLocalita().values()) {
			String nome = l.getDescrizione(tipoCodice);
			// A location with no name in this code type is left out, so a station can disappear
			// from the list when the code type changes.
			if (nome != null && (area == null || area.localitaComprese.contains(l.idLocalita))) {
				mapStazioni.put(nome, l);
			}
		}
		caricando = true;
		jComboBoxStazione.removeAllItems();
		for (String nome : mapStazioni.keySet()) {
			jComboBoxStazione.addItem(nome);
		}
		DatiLocalita corrente = layoutStazionePanel.datiLocalitaCorrente;
		// The shown location stays selected when its name is still listed; caricando keeps this
		// selection from reloading it.
		jComboBoxStazione.setSelectedItem(corrente == null ? null : corrente.getDescrizione(tipoCodice));
		caricando = false;
	}

	/**
	 * Shows the layout of the location: its tracks, platforms and the lines that reach it, one Arco
	 * per line and side, junction (FSB) arcs joined in antiparallel pairs of the same line.
	 */
	void caricaLocalita(DatiLocalita localita) {
		// caricando stays set while the panel's fields are replaced, so the station combo and
		// dataRefreshed do not start a second load partway through.
		caricando = true;
		LayoutStazionePanel p = layoutStazionePanel;
		p.oggettoSelezionato = null;
		p.datiLocalitaCorrente = localita;
		p.mapDatiLocalita = interfacciaOrario.getDatiRete().getLocalita();
		// Tracks go into a TreeSet and keep their natural order; platforms and arc entries are
		// copied into hash collections, and the tables sort them where needed.
		p.setDatiBinarioStazioneCorrente = new TreeSet<>(interfacciaOrario.getDatiRete().getBinari(localita.idLocalita).values());
		p.setDatiMarciapiedeStazioneCorrente = new HashSet<>(interfacciaOrario.getDatiRete().getMarciapiedi(localita.idLocalita).values());
		p.mapDatiArcoLocalitaCorrente = new HashMap<>(interfacciaOrario.getDatiRete().getArchiDiLocalita(localita.idLocalita));
		Map<Integer, DatiArco> archi = interfacciaOrario.getDatiRete().getArchi();
		p.mapDatiArcoCorrente = new HashMap<>();
		p.setArcoCorrente = new HashSet<>();
		List<Arco> archiFSB = new ArrayList<>();
		for (DatiArcoLocalita dal : p.mapDatiArcoLocalitaCorrente.values()) {
			DatiArco arco = archi.get(dal.idArco);
			// An arc listed for the location but missing from the network's arcs is skipped and
			// gets no Arco.
			if (arco == null) {
				continue;
			}
			p.mapDatiArcoCorrente.put(dal.idArco, arco);
			Set<DatiArcoLocalita> insieme = new HashSet<>();
			insieme.add(dal);
			// An arc with no type gets a null tipo, so it is never treated as FSB.
			Arco nuovo = new Arco(insieme, arco.getTipo() == null ? null : arco.getTipo().getTipo());
			if (nuovo.tipo == DatiTipoDiArco.TipoDiArco.FSB) {
				archiFSB.add(nuovo);
			} else {
				p.setArcoCorrente.add(nuovo);
			}
		}
		while (!archiFSB.isEmpty()) {
			Arco arco = archiFSB.remove(0);
			DatiArco dati = p.mapDatiArcoCorrente.get(arco.getDatiArcoLocalita().idArco);
			for (Iterator<Arco> it = archiFSB.iterator(); it.hasNext();) {
				Arco altro = it.next();
				DatiArco datiAltro = p.mapDatiArcoCorrente.get(altro.getDatiArcoLocalita().idArco);
				if (dati.idLocalitaProvenienza == datiAltro.idLocalitaDestinazione && dati.idLocalitaDestinazione == datiAltro.idLocalitaProvenienza
						&& Objects.equals(dati.idLinea, datiAltro.idLinea)) {
					arco.setDAL.addAll(altro.setDAL);
					it.remove();
					// Each arc takes at most one partner, the first match in list order.
					break;
				}
			}
			p.setArcoCorrente.add(arco);
		}
		// The default-track highlight left from the previous location is cleared.
		p.arcoEntranteBinarioPredefinito = null;
		p.arcoUscenteBinarioPredefinito = null;
		p.binarioBinarioPredefinito = null;
		caricando = false;
		p.aggiorna();
		aggiornaTabellaDatiBinario();
		aggiornaTabellaDatiMarciapiede();
		binariPredefinitiTableModel.aggiorna(interfacciaOrario.getDatiRete().getPlatformLookup(localita.idLocalita));
		// The title uses the location's name in the panel's code type.
		setTitle(t("titolo") + " - " + localita.getDescrizione(p.tipoCodice));
	}

	/**
	 * Uses the code type for every name shown.
	 */
	public void updateTipoCodice(IDatiTipoCodice tipoCodice) {
		// A null code type changes nothing.
		if (tipoCodice == null) {
			return;
		}
		// Selecting in the combo by code would run the code-type listener, which calls this method
		// again; caricando stops that.
		caricando = true;
		tipoCodiceModel.selectById(tipoCodice.getID());
		caricando = false;
		LayoutStazionePanel p = layoutStazionePanel;
		p.tipoCodice = tipoCodice;
		// The panel gets a fresh list of every code type and a map of them keyed by their text.
		p.tipiCodice = new ArrayList<>(interfacciaOrario.getAnagrafica().getTipiCodice());
		p.mapTipiCodice = new TreeMap<>();
		for (IDatiTipoCodice tipo : p.tipiCodice) {
			p.mapTipiCodice.put(tipo.toString(), tipo);
		}
		aggiornaListaStazioni();
		// With no location shown there is nothing to redraw. The default-track table is only
		// repainted, because its names are looked up as each cell is drawn.
		if (p.datiLocalitaCorrente != null) {
			p.aggiorna();
			aggiornaTabellaDatiBinario();
			aggiornaTabellaDatiMarciapiede();
			binariPredefinitiTableModel.fireTableDataChanged();
		}
	}

	/**
	 * Shows the location, its names in the code type given.
	 */
	public void setTipoCodiceELocalita(IDatiTipoCodice tipoCodice, int idLocalita) {
		updateTipoCodice(tipoCodice);
		// An unknown id only changes the code type and brings the window to the front.
		DatiLocalita localita = interfacciaOrario.getDatiRete().getLocalita().get(idLocalita);
		if (localita != null) {
			if (!mapStazioni.containsValue(localita)) {
				// A location outside the chosen area falls back to the first entry, the no-area
				// one, so the station list is not filtered.
				jComboBoxSimArea.setSelectedIndex(0);
			}
			caricaLocalita(localita);
			caricando = true;
			// caricando keeps the combo listener from loading the same location a second time.
			jComboBoxStazione.setSelectedItem(localita.getDescrizione(tipoCodiceModel.getSelectedItem()));
			caricando = false;
		}
		toFront();
	}

	void aggiornaTabellaDatiBinario() {
		datiBinarioTableModel.aggiorna();
	}

	void aggiornaTabellaDatiMarciapiede() {
		datiMarciapiedeTableModel.aggiorna();
	}

	void setBinarioSelezionatoInTabella(DatiBinario binario) {
		// indexOf gives -1 for a track not in the table, and then nothing is selected.
		int riga = datiBinarioTableModel.listaDatiBinario.indexOf(binario);
		if (riga >= 0) {
			jTabbedPaneAvanzate.setSelectedIndex(0);
			jTableDatiBinari.getSelectionModel().setSelectionInterval(riga, riga);
		}
	}

	void setMarciapiedeSelezionatoInTabella(DatiMarciapiede marciapiede) {
		int riga = datiMarciapiedeTableModel.listaDatiMarciapiede.indexOf(marciapiede);
		if (riga >= 0) {
			jTabbedPaneAvanzate.setSelectedIndex(1);
			jTableDatiMarciapiedi.getSelectionModel().setSelectionInterval(riga, riga);
		}
	}

	final void formWindowClosing(WindowEvent evt) {
		close();
	}

	final void jComboBoxStazioneActionPerformed(ActionEvent evt) {
		Object nome = jComboBoxStazione.getSelectedItem();
		DatiLocalita localita = nome == null ? null : mapStazioni.get((String) nome);
		// Reloads only when the user picks a different location; picking the shown one, or a name
		// missing from the map, does nothing.
		if (!caricando && localita != null && localita != layoutStazionePanel.datiLocalitaCorrente) {
			caricaLocalita(localita);
		}
	}

	final void jComboBoxTipiCodiceActionPerformed(ActionEvent evt) {
		if (!caricando) {
			updateTipoCodice(tipoCodiceModel.getSelectedItem());
		}
	}

	final void jComboBoxSimAreaActionPerformed(ActionEvent evt) {
		if (!caricando) {
			aggiornaListaStazioni();
		}
	}

	final void jButtonAggiungiBinarioActionPerformed(ActionEvent evt) {
		if (layoutStazionePanel.datiLocalitaCorrente == null) {
			return;
		}
		String nome = JOptionPane.showInputDialog(this, t("nomeNuovoBinario"));
		// A cancelled dialog gives null and a blank name adds nothing; the name is stored trimmed.
		if (nome != null && !nome.trim().isEmpty()) {
			layoutStazionePanel.aggiungiBinario(nome.trim());
			aggiornaTabellaDatiBinario();
			layoutStazionePanel.aggiorna();
		}
	}

	final void jButtonAggiungiMarciapiedeActionPerformed(ActionEvent evt) {
		if (layoutStazionePanel.datiLocalitaCorrente == null) {
			return;
		}
		layoutStazionePanel.aggiungiMarciapiede();
		aggiornaTabellaDatiMarciapiede();
		layoutStazionePanel.aggiorna();
	}

	final void jButtonSalvaActionPerformed(ActionEvent evt) {
		save();
	}

	final void jTabbedPaneAvanzateStateChanged(ChangeEvent evt) {
		layoutStazionePanel.repaint();
	}

	final void jCheckBoxMostraColoreArchiActionPerformed(ActionEvent evt) {
		layoutStazionePanel.mostraColoreArchi = jCheckBoxMostraColoreArchi.isSelected();
		layoutStazionePanel.aggiorna();
	}

	final void jCheckBoxDestinazioniActionPerformed(ActionEvent evt) {
		layoutStazionePanel.mostraDestinazioneArchi = jCheckBoxDestinazioni.isSelected();
		layoutStazionePanel.aggiorna();
	}

	final void jRadioButtonMostraNomiArchiItemStateChanged(ItemEvent evt) {
		layoutStazionePanel.mostraNomiArchi = jRadioButtonMostraNomiArchi.isSelected();
		layoutStazionePanel.aggiorna();
	}

	final void jButtonDefaultTrackActionPerformed(ActionEvent evt) {
		if (layoutStazionePanel.datiLocalitaCorrente == null) {
			return;
		}
		layoutStazionePanel.ricalcolaDefaultPlatforms();
		// After the panel recomputes, the lookup is read back from the network, because the table
		// shows only that lookup's entries.
		binariPredefinitiTableModel.aggiorna(interfacciaOrario.getDatiRete().getPlatformLookup(layoutStazionePanel.datiLocalitaCorrente.idLocalita));
		layoutStazionePanel.repaint();
	}

	/**
	 * Gives the default tracks that hold for every passage (no kind) separately to stopping (FN)
	 * and passing (TN) trains, so that they can be changed one apart from the other.
	 */
	final void jButtonSplitStopPassActionPerformed(ActionEvent evt) {
		// Example: an entry from arc 5 to arc 7 with no kind and track 12 becomes an FN entry and
		// a TN entry from 5 to 7 on track 12, with the same sequence. Where an entry of one of
		// those kinds already exists for 5 to 7, that one is kept instead. The generic entry is
		// removed in every case.
		if (layoutStazionePanel.datiLocalitaCorrente == null) {
			return;
		}
		PlatformLookup platforms = interfacciaOrario.getDatiRete().getPlatformLookup(layoutStazionePanel.datiLocalitaCorrente.idLocalita);
		if (platforms == null) {
			return;
		}
		// The generic entries are gathered before any change is made to the lookup.
		List<PassageRecord> generiche = new ArrayList<>();
		for (PassageRecord voce : platforms.toEntries()) {
			if (voce.type == null || voce.type.isEmpty()) {
				generiche.add(voce);
			}
		}
		for (PassageRecord voce : generiche) {
			for (String tipo : new String[] {"FN", "TN"}) {
				if (platforms.getTimes(voce.origin, voce.destination, tipo, true).isEmpty()) {
					platforms.addTime(voce.origin, voce.destination, tipo, voce.sequence, voce.time);
				}
			}
			platforms.removeTime(voce.origin, voce.destination, voce.type);
		}
		binariPredefinitiTableModel.aggiorna(platforms);
	}

	/**
	 * Fills, for every track, the names missing in some code type.
	 */
	final void jButtonCompletaNomiBinariActionPerformed(ActionEvent evt) {
		// Each track's names are fixed and reported one by one; labels, table and drawing are
		// refreshed once at the end.
		for (DatiBinario binario : layoutStazionePanel.setDatiBinarioStazioneCorrente) {
			layoutStazionePanel.sistemaNomiBinario(binario);
			layoutStazionePanel.notificaBinarioModificato(binario);
		}
		layoutStazionePanel.aggiornaEtichetteBinari();
		aggiornaTabellaDatiBinario();
		layoutStazionePanel.repaint();
	}

	/**
	 * Gives every track, in every code type, its name in the code type shown.
	 */
	final void jButtonCopiaNomiBinariActionPerformed(ActionEvent evt) {
		IDatiTipoCodice tipoCodice = layoutStazionePanel.tipoCodice;
		for (DatiBinario binario : layoutStazionePanel.setDatiBinarioStazioneCorrente) {
			// Example: if the shown code type has id 2 and the track's name there is "III", every
			// code type gets "III". Tracks with no name in the shown type are not changed.
			String nome = binario.mappaDescrizioniBinario.get(tipoCodice.getID());
			if (nome != null) {
				for (IDatiTipoCodice tipo : layoutStazionePanel.tipiCodice) {
					binario.mappaDescrizioniBinario.put(tipo.getID(), nome);
				}
				layoutStazionePanel.notificaBinarioModificato(binario);
			}
		}
		layoutStazionePanel.aggiornaEtichetteBinari();
		aggiornaTabellaDatiBinario();
		layoutStazionePanel.repaint();
	}

	/**
	 * Puts every line back on an undetermined side (X), in the order of their ids, to be placed
	 * again by dragging.
	 */
	final void jButtonResetDatiArcoLocalitaActionPerformed(ActionEvent evt) {
		// Nothing happens when no location is shown or the user does not answer yes.
		if (layoutStazionePanel.datiLocalitaCorrente == null
				|| JOptionPane.showConfirmDialog(this, t("confermaResetLatiArchi"), t("resetLatiArchi"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		int posizione = 0;
		// The copy into a TreeMap walks the entries in key order, so positions 0, 1, 2 and so on
		// follow that order.
		for (DatiArcoLocalita dal : new TreeMap<>(layoutStazionePanel.mapDatiArcoLocalitaCorrente).values()) {
			dal.lato = DatiArcoLocalita.LatoStazione.X;
			dal.posizione = posizione++;
		}
		// The sides are written to the network, then the location is reloaded so the Arco objects
		// are rebuilt from them.
		interfacciaOrario.getRete().setArchiLocalita(layoutStazionePanel.datiLocalitaCorrente.idLocalita, new HashSet<>(layoutStazionePanel.mapDatiArcoLocalitaCorrente.values()));
		caricaLocalita(layoutStazionePanel.datiLocalitaCorrente);
	}

	/**
	 * Turns the station round: lines on the left go to the right and the other way round, tracks
	 * and platforms take their positions in reverse order.
	 */
	final void jButtonRotate180ActionPerformed(ActionEvent evt) {
		LayoutStazionePanel p = layoutStazionePanel;
		if (p.datiLocalitaCorrente == null) {
			return;
		}
		for (DatiArcoLocalita dal : p.mapDatiArcoLocalitaCorrente.values()) {
			// Lines on side X are left as they are.
			if (dal.lato == DatiArcoLocalita.LatoStazione.S) {
				dal.lato = DatiArcoLocalita.LatoStazione.D;
			} else if (dal.lato == DatiArcoLocalita.LatoStazione.D) {
				dal.lato = DatiArcoLocalita.LatoStazione.S;
			}
		}
		interfacciaOrario.getRete().setArchiLocalita(p.datiLocalitaCorrente.idLocalita, new HashSet<>(p.mapDatiArcoLocalitaCorrente.values()));
		// Tracks and platforms share one range, and each position p becomes min + max - p.
		// Example: positions 1, 3 and 4 give min 1 and max 4, and become 4, 2 and 1. With no
		// tracks or platforms the loops do nothing, so the unchanged extremes are never used.
		int minimo = Integer.MAX_VALUE;
		int massimo = Integer.MIN_VALUE;
		for (DatiBinario b : p.setDatiBinarioStazioneCorrente) {
			minimo = Math.min(minimo, b.posizione);
			massimo = Math.max(massimo, b.posizione);
		}
		for (DatiMarciapiede m : p.setDatiMarciapiedeStazioneCorrente) {
			minimo = Math.min(minimo, m.posizione);
			massimo = Math.max(massimo, m.posizione);
		}
		for (DatiBinario b : p.setDatiBinarioStazioneCorrente) {
			b.posizione = minimo + massimo - b.posizione;
			p.notificaBinarioModificato(b);
		}
		for (DatiMarciapiede m : p.setDatiMarciapiedeStazioneCorrente) {
			m.posizione = minimo + massimo - m.posizione;
			p.notificaMarciapiedeModificato(m);
		}
		// Reloading rebuilds the drawing and tables from the changed sides and positions.
		caricaLocalita(p.datiLocalitaCorrente);
	}

	/**
	 * Shows on the drawing the lines and the track of the default track selected.
	 */
	final void jTableBinariPredefinitiValueChanged(ListSelectionEvent evt) {
		// getSelectedRow gives -1 when nothing is selected, which clears the highlight.
		int riga = jTableBinariPredefiniti.getSelectedRow();
		LayoutStazionePanel p = layoutStazionePanel;
		if (riga < 0 || riga >= binariPredefinitiTableModel.voci.size()) {
			p.arcoEntranteBinarioPredefinito = null;
			p.arcoUscenteBinarioPredefinito = null;
			p.binarioBinarioPredefinito = null;
		} else {
			PassageRecord voce = binariPredefinitiTableModel.voci.get(riga);
			p.arcoEntranteBinarioPredefinito = voce.origin == null ? null : p.getArcoDaIdArco(voce.origin);
			p.arcoUscenteBinarioPredefinito = voce.destination == null ? null : p.getArcoDaIdArco(voce.destination);
			// The value in time is used as a track id, as in the table's last column.
			p.binarioBinarioPredefinito = p.getBinarioDaIdBinario(voce.time);
		}
		p.repaint();
	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// Reloads only on network changes, while a location is shown and no load is running. The
		// location is looked up again by id so the fresh object is used; if it no longer exists,
		// the old view stays.
		if (filtro.reteModificata && layoutStazionePanel.datiLocalitaCorrente != null && !caricando) {
			DatiLocalita localita = interfacciaOrario.getDatiRete().getLocalita().get(layoutStazionePanel.datiLocalitaCorrente.idLocalita);
			if (localita != null) {
				caricaLocalita(localita);
			}
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	@Override
	public void print() {
		// The preview uses the panel's current on-screen size.
		new PrintPreviewFrame(trenoBase.trenoMain, layoutStazionePanel, null, layoutStazionePanel.getWidth(), layoutStazionePanel.getHeight()).setVisible(true);
	}

	@Override
	public void save() {
		interfacciaOrario.saveData();
	}

	@Override
	public void close() {
		// Writes back the keys the constructor reads, so the next window opens with the same
		// placement, options and location.
		Map<String, Object> dati = trenoBase.getDefaultData("LayoutStazione");
		WindowPlacement.saveWindowState(this, dati);
		dati.put("IDTipoCodice", tipoCodiceModel.getSelectedId());
		dati.put("MostraColoreArchi", jCheckBoxMostraColoreArchi.isSelected());
		dati.put("MostraDestinazioni", jCheckBoxDestinazioni.isSelected());
		dati.put("MostraNomiArchi", jRadioButtonMostraNomiArchi.isSelected());
		if (layoutStazionePanel.datiLocalitaCorrente != null) {
			// With no location shown, any id stored earlier is left as it is.
			dati.put("IDLocalita", layoutStazionePanel.datiLocalitaCorrente.idLocalita);
		}
		TimetableFactory.isEditable(this);
		dispose();
	}

	private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
	private JComboBox<String> jComboBoxSimArea;
	private JComboBox<String> jComboBoxStazione;
	JTable jTableDatiBinari;
	JTable jTableDatiMarciapiedi;
	JTable jTableBinariPredefiniti;
	JTabbedPane jTabbedPaneAvanzate;
	private JButton jButtonAggiungiBinario;
	private JButton jButtonCompletaNomiBinari;
	private JButton jButtonCopiaNomiBinari;
	private JButton jButtonAggiungiMarciapiede;
	private JButton jButtonDefaultTrack;
	private JButton jButtonSplitStopPass;
	private JCheckBox jCheckBoxMostraColoreArchi;
	private JCheckBox jCheckBoxDestinazioni;
	private JRadioButton jRadioButtonMostraNomiArchi;
	private JButton jButtonResetDatiArcoLocalita;
	private JButton jButtonRotate180;
	private JButton jButtonSalva;
}
