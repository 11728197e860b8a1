/*
 * initComponents builds five tabs of controls, and their handlers push each change straight into
 * the infrastructure layer, the title, the coloured and legend layers or the UIC 405 table,
 * followed by ridisegna or a repaint of access$000. Settings travel as a map of named values:
 * scriviValori fills it and leggiValori reads it back, for copiaValori between the two panels and
 * for caricaDati and salvaDati against the module's default data. Setting a control to the value
 * it already has fires no Swing event, so caricaDati ends with fireAllUpdates, which calls each
 * apply method directly. The caricamento flag holds off the code type and view handlers while
 * aggiorna rebuilds lists.
 */
package com.cymelia.graforete2;

import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Control panel of the network graph: file commands, view mode, drawing parameters of the
 * infrastructure layer, filters, title, coloured layer and UIC 405 layers. GrafoRete holds two of
 * them, one floating over the map (sovrapposto) and one beside it, kept equal by copiaValori.
 */
public class PannelloControlloGrafoRete extends JPanel {

	/**
	 * Source of the default data map read by caricaDati and written by salvaDati, and of the
	 * scenario description used as the default title.
	 */
	final TrenoBase trenoBase;
	/**
	 * May be null; most handlers test it or infrastruttura() for null before touching the layers.
	 */
	final GrafoRete grafoRete;
	/**
	 * Null whenever grafoRete is null; access$000 then falls back to this panel itself.
	 */
	final PannelloRete pannelloRete;
	/**
	 * True for the floating instance only; jTabbedPane1StateChanged resizes that panel and its
	 * container when the tab changes.
	 */
	private final boolean sovrapposto;
	private ResourceBundle testi;
	/**
	 * True only while salva runs, and reset in a finally block even if salva throws; read through
	 * isSaving.
	 */
	private boolean saving = false;
	/**
	 * Set only inside aggiorna while the code type list and filter boxes are rebuilt; the code
	 * type and view handlers return at once while it is true.
	 */
	private boolean caricamento = false;
	/**
	 * No control shows this colour, so it is kept here and carried through the settings map under
	 * "ColoreTitolo".
	 */
	private Color coloreTitolo = Color.BLACK;
	/**
	 * Colour of the coloured layer, carried through the settings map under "ColoreLayerColorato"
	 * and applied by jCheckBoxShowColoredLayerActionPerformed.
	 */
	private Color coloreLayer = Color.WHITE;
	private UIC405LayerTableModel uic405LayerTableModel;
	/**
	 * Filled by aggiornaLocalitaSenzaCoordinate from the layer's list of stations without
	 * coordinates; the list's drag support works from this model.
	 */
	private final DefaultListModel<String> modelLocalitaSenzaCoordinate = new DefaultListModel<>();
	/**
	 * Line filter boxes keyed by line ID, rebuilt by aggiorna; copiaValori matches boxes between
	 * the two panels by these keys.
	 */
	private final Map<Integer, JCheckBox> mapCheckLinee = new HashMap<>();
	/**
	 * Station type filter boxes keyed by type ID, rebuilt by aggiorna and matched by ID in
	 * copiaValori.
	 */
	private final Map<Integer, JCheckBox> mapCheckTipiLocalita = new HashMap<>();
	/**
	 * Station load factor filter boxes keyed by factor ID, rebuilt by aggiorna and matched by ID
	 * in copiaValori.
	 */
	private final Map<Integer, JCheckBox> mapCheckLoadFactor = new HashMap<>();
	/**
	 * Non-null while a positioning thread is set; a second press then does nothing, and
	 * aggiornaLocalitaSenzaCoordinate keeps the button disabled.
	 */
	Thread threadPosizionamentoLocalita = null;

	public PannelloControlloGrafoRete(TrenoBase trenoBase, GrafoRete grafoRete, boolean sovrapposto) {
		this.trenoBase = trenoBase;
		this.grafoRete = grafoRete;
		// Read once here, so a panel built without a GrafoRete never gets a network panel to
		// repaint or move.
		this.pannelloRete = grafoRete == null ? null : grafoRete.pannelloRete;
		this.sovrapposto = sovrapposto;
		// When the bundle cannot be found, testi stays null and testo() shows the bare keys as
		// labels.
		try {
			testi = ResourceBundle.getBundle("com.cymelia.graforete2.testi", TrenoMain.lingua);
		} catch (MissingResourceException ex) {
		}
		initComponents();
	}

	/**
	 * The component kept current by pointer, focus and key events on this panel: the network
	 * panel below it, which shows through the floating panel.
	 */
	static JComponent access$000(PannelloControlloGrafoRete pannello) {
		// Handlers repaint this component rather than the control panel alone, so the map under a
		// translucent floating panel is drawn again too.
		return pannello.pannelloRete != null ? pannello.pannelloRete : pannello;
	}

	private String testo(String chiave) {
		// Keys get the prefix "GrafoRete.", so testo("apri") reads "GrafoRete.apri"; with no
		// bundle it returns "apri" itself. A key absent from a loaded bundle makes getString throw
		// MissingResourceException.
		return testi == null ? chiave : testi.getString("GrafoRete." + chiave);
	}

	private LayerInfrastruttura infrastruttura() {
		return grafoRete == null ? null : grafoRete.getLayerInfrastruttura();
	}

	/**
	 * Calls invalidaBackBuffer(false) on the infrastructure layer before repainting the network
	 * panel, so the repaint follows the layer update.
	 */
	private void ridisegna() {
		if (grafoRete != null) {
			grafoRete.getLayerInfrastruttura().invalidaBackBuffer(false);
		}
		if (pannelloRete != null) {
			pannelloRete.repaint();
		}
	}

	/**
	 * Rows are made non-opaque so the translucent background of the floating panel shows through
	 * them as well.
	 */
	private static JPanel riga(Component... componenti) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.setOpaque(false);
		for (Component c : componenti) {
			p.add(c);
		}
		return p;
	}

	/**
	 * BoxLayout on the Y axis lines components up by their alignmentX, so every JComponent is set
	 * to left alignment; mixed alignments would shift rows sideways.
	 */
	private static JPanel colonna(Component... componenti) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setOpaque(false);
		for (Component c : componenti) {
			if (c instanceof JComponent) {
				((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			p.add(c);
		}
		return p;
	}

	private void initComponents() {
		jTabbedPane1 = new JTabbedPane();
		jPanel1 = new JPanel(new BorderLayout());
		jButtonApri = new JButton(testo("apri"));
		jButtonSalva = new JButton(testo("salva"));
		jButtonSalvaCome = new JButton(testo("salvaCome"));
		jButtonStampa = new JButton(testo("esporta"));
		jRadioButtonSovrapposto = new JRadioButton(testo("vistaSovrapposta"));
		jRadioButtonAffiancato = new JRadioButton(testo("vistaAffiancata"));
		ButtonGroup gruppoVista = new ButtonGroup();
		gruppoVista.add(jRadioButtonSovrapposto);
		gruppoVista.add(jRadioButtonAffiancato);
		jComboBoxTipoCodice = new JComboBox<>();
		// The font list is every font family installed on the local graphics environment.
		jComboBoxFontFamily = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		placeHolderTextFieldCerca = new PlaceholderTextField(testo("cercaLocalita"));
		// Range 0 to 255 is used as the alpha of the floating panel's background; it starts at
		// 255, fully opaque.
		jSliderControlloTrasparenza = new JSlider(0, 255, 255);
		JButton[] navigazione = new JButton[9];
		// Arrows run row by row from top-left to bottom-right, with a circle in the middle;
		// padNavigazione adds the buttons in this same order to a 3 by 3 grid, so index i is grid
		// cell i.
		String[] frecce = {"\u2196", "\u2191", "\u2197", "\u2190", "\u25cb", "\u2192", "\u2199", "\u2193", "\u2198"};
		for (int i = 0; i < 9; i++) {
			navigazione[i] = new JButton(frecce[i]);
		}
		jButton1 = navigazione[0];
		jButton2 = navigazione[1];
		jButton3 = navigazione[2];
		jButton4 = navigazione[3];
		jButton5 = navigazione[4];
		jButton6 = navigazione[5];
		jButton7 = navigazione[6];
		jButton8 = navigazione[7];
		jButton9 = navigazione[8];

		// The arc spinners use Float values, and their handlers cast getValue() to Float; a model
		// of another number type would make those casts fail.
		jSpinnerDistanzaArchiDoppi = new JSpinner(new SpinnerNumberModel(Float.valueOf(4f), Float.valueOf(0f), Float.valueOf(100f), Float.valueOf(0.5f)));
		jSpinnerDistanzaArchiSemplici = new JSpinner(new SpinnerNumberModel(Float.valueOf(2f), Float.valueOf(0f), Float.valueOf(100f), Float.valueOf(0.5f)));
		jSpinnerSpessoreLinee = new JSpinner(new SpinnerNumberModel(Float.valueOf(2f), Float.valueOf(0.1f), Float.valueOf(50f), Float.valueOf(0.5f)));
		// The font scale is a percentage in steps of 10; jSpinnerScalaFontStateChanged turns 100
		// into a factor of 1.0.
		jSpinnerScalaFont = new JSpinner(new SpinnerNumberModel(100, 10, 1000, 10));
		jCheckBoxLineaSingolaArchiSemplici = new JCheckBox(testo("lineaSingolaArchiSemplici"));
		jCheckBoxLockDimensioniArchi = new JCheckBox(testo("lockDimensioniArchi"));
		jCheckBoxLockDimensioniEtichette = new JCheckBox(testo("lockDimensioniEtichette"));
		jCheckBoxArchiQualitaAlta = new JCheckBox(testo("archiAltaQualita"));
		jRadioButtonColoriStandard = new JRadioButton(testo("coloriStandard"), true);
		jRadioButtonNoColori = new JRadioButton(testo("noColori"));
		jRadioButtonColoriTipoArco = new JRadioButton(testo("coloriTipoArco"));
		jRadioButtonColoriLinee = new JRadioButton(testo("coloriLinee"));
		ButtonGroup gruppoColori = new ButtonGroup();
		gruppoColori.add(jRadioButtonColoriStandard);
		gruppoColori.add(jRadioButtonNoColori);
		gruppoColori.add(jRadioButtonColoriTipoArco);
		gruppoColori.add(jRadioButtonColoriLinee);
		jButtonResetArchi = new JButton(testo("resetArchi"));
		jButtonSalvaCoordinateModificate = new JButton(testo("salvaCoordinate"));

		jPanelTipiLocalita = new JPanel(new GridLayout(0, 1));
		jPanelLinee = new JPanel(new GridLayout(0, 1));
		jPanelLoadFactor = new JPanel(new GridLayout(0, 1));
		jCheckBoxMostraLocalitaSenzaCoordinate = new JCheckBox(testo("mostraLocalitaSenzaCoordinate"));
		jListLocalitaSenzaCoordinate = new JList<>(modelLocalitaSenzaCoordinate);
		jListLocalitaSenzaCoordinate.setDragEnabled(true);
		if (grafoRete != null) {
			// The transfer handler is set only when there is a layer to drop stations onto; the
			// list can still be dragged from without it.
			jListLocalitaSenzaCoordinate.setTransferHandler(new ListaLocalitaSenzaCoordinateTransferHandler(grafoRete.getLayerInfrastruttura()));
		}
		jScrollPaneLocalitaSenzaCoordinate = new JScrollPane(jListLocalitaSenzaCoordinate);
		// The list stays hidden until jCheckBoxMostraLocalitaSenzaCoordinate is ticked.
		jScrollPaneLocalitaSenzaCoordinate.setVisible(false);
		jButtonPosizionaLocalita = new JButton(testo("posizionaLocalita"));

		jCheckBoxTitle = new JCheckBox(testo("mostraTitolo"));
		jTextFieldTitle = new JTextField(20);
		jButtonResetDefaultTitle = new JButton(testo("titoloPredefinito"));
		jButtonSetTitleColor = new JButton(testo("colore"));
		jSpinnerTitleFontSize = new JSpinner(new SpinnerNumberModel(24, 4, 200, 1));

		jCheckBoxShowColoredLayer = new JCheckBox(testo("mostraLayerColorato"));
		jButtonSetLayerColor = new JButton(testo("colore"));
		// The slider (0 to 100, starting at 50) and the text field beside it show the same value;
		// each one's handler updates the other.
		jSliderColoredLayerTransparency = new JSlider(0, 100, 50);
		jTextFieldTransparencyValue = new JTextField("50", 4);

		// The table model gets the same bundle, which may be null, and the GrafoRete, which may be
		// null too.
		uic405LayerTableModel = new UIC405LayerTableModel(testi, grafoRete);
		jTableLayers = new JTable(uic405LayerTableModel);
		jButtonAddLayer = new JButton(testo("attivaLayer"));
		jButtonAddLayerUIC = new JButton(testo("aggiungiLayerUIC"));
		jButtonRemoveLayer = new JButton(testo("rimuoviLayer"));
		jButtonSelectAll = new JButton(testo("selezionaTutti"));
		jButtonDeselectAll = new JButton(testo("deselezionaTutti"));
		jButtonSwitchTableView = new JButton(testo("cambiaVista"));
		// The UIC width spinners also hold Float values; aggiornaLegendaUIC and the width handlers
		// cast them to Float.
		jSpinnerUICMinLineWidth = new JSpinner(new SpinnerNumberModel(Float.valueOf(1f), Float.valueOf(0.1f), Float.valueOf(100f), Float.valueOf(0.5f)));
		jSpinnerUICMaxLineWidth = new JSpinner(new SpinnerNumberModel(Float.valueOf(12f), Float.valueOf(0.1f), Float.valueOf(100f), Float.valueOf(0.5f)));
		jSpinnerMarkersSize = new JSpinner(new SpinnerNumberModel(6, 1, 100, 1));
		jRadioButtonProgressiveShades = new JRadioButton(testo("gradazioneColori"), true);
		jRadioButtonThresholdsColors = new JRadioButton(testo("soglieColori"));
		ButtonGroup gruppoSoglie = new ButtonGroup();
		gruppoSoglie.add(jRadioButtonProgressiveShades);
		gruppoSoglie.add(jRadioButtonThresholdsColors);
		// Default thresholds 60 and 80 are only read by aggiornaLegendaUIC when the thresholds
		// radio button is selected.
		jTextFieldThresholdsFrom = new JTextField("60", 4);
		jTextFieldThresholdsTo = new JTextField("80", 4);
		jCheckBoxShowLegend = new JCheckBox(testo("mostraLegenda"), true);

		addMouseMotionListener(new PannelloControlloGrafoReteClosure(this));
		addFocusListener(new PannelloControlloGrafoReteClosure2(this));
		addKeyListener(new PannelloControlloGrafoReteClosure3(this));
		jPanel1.addMouseListener(new PannelloControlloGrafoReteClosure4(this));
		jPanel1.addMouseMotionListener(new PannelloControlloGrafoReteClosure5(this));
		jTabbedPane1.addChangeListener(new PannelloControlloGrafoReteClosure6(this));
		jButtonResetArchi.addActionListener(new PannelloControlloGrafoReteClosure7(this));
		jButtonApri.addActionListener(new PannelloControlloGrafoReteClosure8(this));
		jButtonSalva.addActionListener(new PannelloControlloGrafoReteClosure9(this));
		jButtonSalvaCome.addActionListener(new PannelloControlloGrafoReteClosure10(this));
		jButtonStampa.addActionListener(new PannelloControlloGrafoReteClosure11(this));
		jSpinnerDistanzaArchiDoppi.addChangeListener(new PannelloControlloGrafoReteClosure12(this));
		jCheckBoxLineaSingolaArchiSemplici.addItemListener(new PannelloControlloGrafoReteClosure13(this));
		jSpinnerSpessoreLinee.addChangeListener(new PannelloControlloGrafoReteClosure14(this));
		jSpinnerDistanzaArchiSemplici.addChangeListener(new PannelloControlloGrafoReteClosure15(this));
		jSpinnerScalaFont.addChangeListener(new PannelloControlloGrafoReteClosure16(this));
		jCheckBoxLockDimensioniEtichette.addItemListener(new PannelloControlloGrafoReteClosure17(this));
		jCheckBoxLockDimensioniArchi.addItemListener(new PannelloControlloGrafoReteClosure18(this));
		jCheckBoxArchiQualitaAlta.addItemListener(new PannelloControlloGrafoReteClosure19(this));
		jSliderControlloTrasparenza.addChangeListener(new PannelloControlloGrafoReteClosure20(this));
		jRadioButtonColoriStandard.addItemListener(new PannelloControlloGrafoReteClosure21(this));
		jRadioButtonNoColori.addItemListener(new PannelloControlloGrafoReteClosure22(this));
		jRadioButtonColoriTipoArco.addItemListener(new PannelloControlloGrafoReteClosure23(this));
		jRadioButtonSovrapposto.addItemListener(new PannelloControlloGrafoReteClosure24(this));
		jRadioButtonAffiancato.addItemListener(new PannelloControlloGrafoReteClosure25(this));
		jRadioButtonColoriLinee.addItemListener(new PannelloControlloGrafoReteClosure26(this));
		jCheckBoxTitle.addActionListener(new PannelloControlloGrafoReteClosure27(this));
		jTextFieldTitle.addKeyListener(new PannelloControlloGrafoReteClosure28(this));
		jButtonResetDefaultTitle.addActionListener(new PannelloControlloGrafoReteClosure29(this));
		jButtonSetTitleColor.addActionListener(new PannelloControlloGrafoReteClosure30(this));
		jSpinnerTitleFontSize.addChangeListener(new PannelloControlloGrafoReteClosure31(this));
		jCheckBoxShowColoredLayer.addActionListener(new PannelloControlloGrafoReteClosure32(this));
		jButtonSetLayerColor.addActionListener(new PannelloControlloGrafoReteClosure33(this));
		jSliderColoredLayerTransparency.addChangeListener(new PannelloControlloGrafoReteClosure34(this));
		jComboBoxFontFamily.addActionListener(new PannelloControlloGrafoReteClosure35(this));
		jTextFieldTransparencyValue.addActionListener(new PannelloControlloGrafoReteClosure36(this));
		jButtonPosizionaLocalita.addActionListener(new PannelloControlloGrafoReteClosure37(this));
		jCheckBoxMostraLocalitaSenzaCoordinate.addItemListener(new PannelloControlloGrafoReteClosure38(this));
		jButtonAddLayer.addActionListener(new PannelloControlloGrafoReteClosure39(this));
		jButtonRemoveLayer.addActionListener(new PannelloControlloGrafoReteClosure40(this));
		jButtonSelectAll.addActionListener(new PannelloControlloGrafoReteClosure41(this));
		jButtonDeselectAll.addActionListener(new PannelloControlloGrafoReteClosure42(this));
		jSpinnerUICMaxLineWidth.addChangeListener(new PannelloControlloGrafoReteClosure43(this));
		jRadioButtonProgressiveShades.addActionListener(new PannelloControlloGrafoReteClosure44(this));
		jRadioButtonThresholdsColors.addActionListener(new PannelloControlloGrafoReteClosure45(this));
		jTextFieldThresholdsFrom.addFocusListener(new PannelloControlloGrafoReteClosure46(this));
		jTextFieldThresholdsFrom.addActionListener(new PannelloControlloGrafoReteClosure47(this));
		jTextFieldThresholdsTo.addFocusListener(new PannelloControlloGrafoReteClosure48(this));
		jTextFieldThresholdsTo.addActionListener(new PannelloControlloGrafoReteClosure49(this));
		jSpinnerUICMinLineWidth.addChangeListener(new PannelloControlloGrafoReteClosure50(this));
		jCheckBoxShowLegend.addActionListener(new PannelloControlloGrafoReteClosure51(this));
		jButtonSwitchTableView.addActionListener(new PannelloControlloGrafoReteClosure52(this));
		jSpinnerMarkersSize.addChangeListener(new PannelloControlloGrafoReteClosure53(this));
		jButton1.addActionListener(new PannelloControlloGrafoReteClosure54(this));
		jButton2.addActionListener(new PannelloControlloGrafoReteClosure55(this));
		jButton3.addActionListener(new PannelloControlloGrafoReteClosure56(this));
		jButton4.addActionListener(new PannelloControlloGrafoReteClosure57(this));
		jButton5.addActionListener(new PannelloControlloGrafoReteClosure58(this));
		jButton6.addActionListener(new PannelloControlloGrafoReteClosure59(this));
		jButton7.addActionListener(new PannelloControlloGrafoReteClosure60(this));
		jButton8.addActionListener(new PannelloControlloGrafoReteClosure61(this));
		jButton9.addActionListener(new PannelloControlloGrafoReteClosure62(this));
		jButtonAddLayerUIC.addActionListener(new PannelloControlloGrafoReteClosure63(this));
		jComboBoxTipoCodice.addActionListener(new PannelloControlloGrafoReteClosure64(this));
		placeHolderTextFieldCerca.addKeyListener(new PannelloControlloGrafoReteClosure65(this));
		jButtonSalvaCoordinateModificate.addActionListener(new PannelloControlloGrafoReteClosure66(this));

		// Cell order in the 3 by 3 grid follows the array, so the middle cell holds jButton5, the
		// centring button.
		JPanel padNavigazione = new JPanel(new GridLayout(3, 3));
		for (JButton b : navigazione) {
			padNavigazione.add(b);
		}
		// Tabs, in order: general, infrastructure, filters, title with coloured layer, and UIC
		// layers; changing tab runs jTabbedPane1StateChanged.
		jTabbedPane1.addTab(testo("generale"), colonna(riga(jButtonApri, jButtonSalva, jButtonSalvaCome, jButtonStampa),
				riga(jRadioButtonSovrapposto, jRadioButtonAffiancato), riga(new JLabel(testo("tipoCodice")), jComboBoxTipoCodice),
				riga(new JLabel(testo("font")), jComboBoxFontFamily), placeHolderTextFieldCerca,
				riga(new JLabel(testo("trasparenza")), jSliderControlloTrasparenza), padNavigazione));
		jTabbedPane1.addTab(testo("infrastruttura"), colonna(riga(new JLabel(testo("distanzaTraArchiDoppi")), jSpinnerDistanzaArchiDoppi),
				riga(new JLabel(testo("distanzaTraArchiSemplici")), jSpinnerDistanzaArchiSemplici),
				riga(new JLabel(testo("spessoreLinee")), jSpinnerSpessoreLinee), riga(new JLabel(testo("scalaFont")), jSpinnerScalaFont),
				jCheckBoxLineaSingolaArchiSemplici, jCheckBoxLockDimensioniArchi, jCheckBoxLockDimensioniEtichette, jCheckBoxArchiQualitaAlta,
				jRadioButtonColoriStandard, jRadioButtonNoColori, jRadioButtonColoriTipoArco, jRadioButtonColoriLinee,
				riga(jButtonResetArchi, jButtonSalvaCoordinateModificate)));
		jTabbedPane1.addTab(testo("filtri"), colonna(new JLabel(testo("tipoStazione")), new JScrollPane(jPanelTipiLocalita),
				new JLabel(testo("linee")), new JScrollPane(jPanelLinee), new JLabel(testo("stationLoadFactor")), new JScrollPane(jPanelLoadFactor),
				jCheckBoxMostraLocalitaSenzaCoordinate, jScrollPaneLocalitaSenzaCoordinate, jButtonPosizionaLocalita));
		jTabbedPane1.addTab(testo("titolo"), colonna(jCheckBoxTitle, jTextFieldTitle, riga(jButtonResetDefaultTitle, jButtonSetTitleColor),
				riga(new JLabel(testo("dimensioneFont")), jSpinnerTitleFontSize), jCheckBoxShowColoredLayer,
				riga(jButtonSetLayerColor, jSliderColoredLayerTransparency, jTextFieldTransparencyValue)));
		jTabbedPane1.addTab(testo("layerUIC"), colonna(new JScrollPane(jTableLayers),
				riga(jButtonAddLayer, jButtonAddLayerUIC, jButtonRemoveLayer), riga(jButtonSelectAll, jButtonDeselectAll, jButtonSwitchTableView),
				riga(new JLabel(testo("spessoreMinimo")), jSpinnerUICMinLineWidth, new JLabel(testo("spessoreMassimo")), jSpinnerUICMaxLineWidth),
				riga(new JLabel(testo("dimensioneMarcatori")), jSpinnerMarkersSize), jRadioButtonProgressiveShades,
				riga(jRadioButtonThresholdsColors, jTextFieldThresholdsFrom, jTextFieldThresholdsTo), jCheckBoxShowLegend));
		jPanel1.add(jTabbedPane1, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(jPanel1, BorderLayout.CENTER);
	}

	/**
	 * Rebuilds the filter check boxes and the code type list from the current data and resizes the
	 * panel to its contents.
	 */
	void aggiorna() {
		// With no infrastructure layer nothing is rebuilt, and the stations list and panel size
		// stay as they are.
		LayerInfrastruttura li = infrastruttura();
		if (li == null) {
			return;
		}
		// Filling an empty combo box selects its first item and fires an action event; the flag
		// keeps jComboBoxTipoCodiceActionPerformed from applying that item as a new code type.
		caricamento = true;
		try {
			jComboBoxTipoCodice.removeAllItems();
			// Items are the descriptions held as keys of mapTipiCodice, so
			// jComboBoxTipoCodiceActionPerformed can map a selection back to its DatiTipoCodice.
			for (String descrizione : grafoRete.mapTipiCodice.keySet()) {
				jComboBoxTipoCodice.addItem(descrizione);
			}
			// The current code type is selected only when it is a DatiTipoCodice; otherwise the
			// combo box keeps whatever the fill left selected.
			if (li.getTipoCodice() instanceof DatiTipoCodice) {
				jComboBoxTipoCodice.setSelectedItem(((DatiTipoCodice) li.getTipoCodice()).descrizioneCodice);
			}
			jPanelTipiLocalita.removeAll();
			mapCheckTipiLocalita.clear();
			for (Object o : li.interfacciaOrario.getAnagrafica().getTipiDiLocalita().getElenco()) {
				IDatiTipoDiLocalita tipo = (IDatiTipoDiLocalita) o;
				// Each box starts ticked when the layer already allows that station type, and is
				// labelled in the current code type.
				JCheckBox box = new JCheckBox(tipo.getDescrizione(li.getTipoCodice()), li.getTipiLocalitaPermessi().contains(tipo));
				box.addItemListener(new PannelloControlloGrafoReteClosure67(this, tipo));
				mapCheckTipiLocalita.put(tipo.getID(), box);
				jPanelTipiLocalita.add(box);
			}
			jPanelLinee.removeAll();
			mapCheckLinee.clear();
			for (DatiLinea linea : li.mapLinee.values()) {
				// Lines come from the layer's own map; a box is ticked when the line's ID is in
				// the permitted set.
				JCheckBox box = new JCheckBox(linea.getDescrizione(li.getTipoCodice()), li.getLineePermesse().contains(linea.getID()));
				box.addItemListener(new PannelloControlloGrafoReteClosure68(this, box, linea));
				mapCheckLinee.put(linea.getID(), box);
				jPanelLinee.add(box);
			}
			jPanelLoadFactor.removeAll();
			mapCheckLoadFactor.clear();
			for (Object o : li.interfacciaOrario.getAnagrafica().getStationLoadFactors().getElenco()) {
				IDatiStationLoadFactor factor = (IDatiStationLoadFactor) o;
				// Load factor boxes are ticked when the layer's permitted set contains that
				// factor.
				JCheckBox box = new JCheckBox(factor.getDescrizione(), li.getStationLoadFactorPermessi().contains(factor));
				box.addItemListener(new PannelloControlloGrafoReteClosure69(this, factor));
				mapCheckLoadFactor.put(factor.getID(), box);
				jPanelLoadFactor.add(box);
			}
		} finally {
			// Reset in finally, so an exception while rebuilding cannot leave the code type and
			// view handlers blocked.
			caricamento = false;
		}
		// Runs after the flag is cleared, and rereads the list because a changed code type changes
		// the station descriptions.
		aggiornaLocalitaSenzaCoordinate();
		// The panel is sized to its preferred size, so the rebuilt filter lists fit without
		// waiting for a parent layout.
		setSize(getPreferredSize());
		revalidate();
	}

	void aggiornaLocalitaSenzaCoordinate() {
		LayerInfrastruttura li = infrastruttura();
		// The model is cleared before the null check, so without a layer the list ends up empty
		// rather than stale.
		modelLocalitaSenzaCoordinate.clear();
		if (li == null) {
			return;
		}
		for (String desc : li.getListaLocalitaSenzaCoordinate()) {
			modelLocalitaSenzaCoordinate.addElement(desc);
		}
		// Example: three stations listed and no thread set enables the button; an empty list or a
		// running positioning thread disables it.
		jButtonPosizionaLocalita.setEnabled(!modelLocalitaSenzaCoordinate.isEmpty() && threadPosizionamentoLocalita == null);
	}

	boolean isSaving() {
		return saving;
	}

	/**
	 * Gives this panel the control values of the other one; the listeners apply them to the
	 * layers.
	 */
	void copiaValori(PannelloControlloGrafoRete altro) {
		// The other panel's values go through a fresh map, the same route used for loading and
		// saving, so both paths read the same keys.
		Map<String, Object> valori = new HashMap<>();
		altro.scriviValori(valori);
		leggiValori(valori);
		// The UIC 405 table model is copied separately because its rows are not part of the
		// settings map.
		uic405LayerTableModel.updateData(altro.uic405LayerTableModel);
		// Filter boxes are matched by ID; an ID that this panel has no box for is skipped rather
		// than added.
		for (Map.Entry<Integer, JCheckBox> e : altro.mapCheckLinee.entrySet()) {
			if (mapCheckLinee.containsKey(e.getKey())) {
				mapCheckLinee.get(e.getKey()).setSelected(e.getValue().isSelected());
			}
		}
		for (Map.Entry<Integer, JCheckBox> e : altro.mapCheckTipiLocalita.entrySet()) {
			if (mapCheckTipiLocalita.containsKey(e.getKey())) {
				mapCheckTipiLocalita.get(e.getKey()).setSelected(e.getValue().isSelected());
			}
		}
		for (Map.Entry<Integer, JCheckBox> e : altro.mapCheckLoadFactor.entrySet()) {
			if (mapCheckLoadFactor.containsKey(e.getKey())) {
				mapCheckLoadFactor.get(e.getKey()).setSelected(e.getValue().isSelected());
			}
		}
	}

	/**
	 * Values are stored as the controls hold them (Float, Integer, Boolean, String, Color), and
	 * the arc colour mode as its enum name; leggiValori casts them back to these same types.
	 */
	private void scriviValori(Map<String, Object> dati) {
		dati.put("DistanzaArchiDoppi", jSpinnerDistanzaArchiDoppi.getValue());
		dati.put("DistanzaArchiSemplici", jSpinnerDistanzaArchiSemplici.getValue());
		dati.put("SpessoreLinee", jSpinnerSpessoreLinee.getValue());
		dati.put("ScalaFont", jSpinnerScalaFont.getValue());
		dati.put("ArchiAltaQualita", jCheckBoxArchiQualitaAlta.isSelected());
		dati.put("lockDimensioniArchi", jCheckBoxLockDimensioniArchi.isSelected());
		dati.put("lockDimensioniEtichette", jCheckBoxLockDimensioniEtichette.isSelected());
		dati.put("LineaSingolaArchiSemplici", jCheckBoxLineaSingolaArchiSemplici.isSelected());
		// Stored as a name so that TipoColoreArchi.valueOf can turn it back in leggiValori.
		dati.put("ColoriArchi", getTipoColoreArchi().name());
		// May be null when the combo box is empty; leggiValori then leaves the selection alone.
		dati.put("TipoCodice", jComboBoxTipoCodice.getSelectedItem());
		dati.put("FontFamily", jComboBoxFontFamily.getSelectedItem());
		dati.put("Trasparenza", jSliderControlloTrasparenza.getValue());
		dati.put("MostraTitolo", jCheckBoxTitle.isSelected());
		dati.put("Titolo", jTextFieldTitle.getText());
		dati.put("ColoreTitolo", coloreTitolo);
		dati.put("DimensioneTitolo", jSpinnerTitleFontSize.getValue());
		dati.put("MostraLayerColorato", jCheckBoxShowColoredLayer.isSelected());
		dati.put("ColoreLayerColorato", coloreLayer);
		dati.put("TrasparenzaLayerColorato", jSliderColoredLayerTransparency.getValue());
		dati.put("UICMinSpessore", jSpinnerUICMinLineWidth.getValue());
		dati.put("UICMaxSpessore", jSpinnerUICMaxLineWidth.getValue());
		dati.put("DimensioneMarcatori", jSpinnerMarkersSize.getValue());
		dati.put("GradazioneColori", jRadioButtonProgressiveShades.isSelected());
		dati.put("SogliaDa", jTextFieldThresholdsFrom.getText());
		dati.put("SogliaA", jTextFieldThresholdsTo.getText());
		dati.put("MostraLegenda", jCheckBoxShowLegend.isSelected());
		dati.put("MostraLocalitaSenzaCoordinate", jCheckBoxMostraLocalitaSenzaCoordinate.isSelected());
	}

	/**
	 * Every read falls back to the control's current value, so a missing key leaves that control
	 * unchanged. A value of an unexpected type throws, and the catch below ends the read there,
	 * leaving the remaining controls as they were.
	 */
	private void leggiValori(Map<String, Object> dati) {
		try {
			jSpinnerDistanzaArchiDoppi.setValue(dati.getOrDefault("DistanzaArchiDoppi", jSpinnerDistanzaArchiDoppi.getValue()));
			jSpinnerDistanzaArchiSemplici.setValue(dati.getOrDefault("DistanzaArchiSemplici", jSpinnerDistanzaArchiSemplici.getValue()));
			jSpinnerSpessoreLinee.setValue(dati.getOrDefault("SpessoreLinee", jSpinnerSpessoreLinee.getValue()));
			jSpinnerScalaFont.setValue(dati.getOrDefault("ScalaFont", jSpinnerScalaFont.getValue()));
			jCheckBoxArchiQualitaAlta.setSelected((Boolean) dati.getOrDefault("ArchiAltaQualita", jCheckBoxArchiQualitaAlta.isSelected()));
			jCheckBoxLockDimensioniArchi.setSelected((Boolean) dati.getOrDefault("lockDimensioniArchi", jCheckBoxLockDimensioniArchi.isSelected()));
			jCheckBoxLockDimensioniEtichette.setSelected((Boolean) dati.getOrDefault("lockDimensioniEtichette", jCheckBoxLockDimensioniEtichette.isSelected()));
			jCheckBoxLineaSingolaArchiSemplici.setSelected((Boolean) dati.getOrDefault("LineaSingolaArchiSemplici", jCheckBoxLineaSingolaArchiSemplici.isSelected()));
			// An unknown stored name makes valueOf throw IllegalArgumentException, which is caught
			// below like a bad cast; STANDARD is also the default branch.
			switch (TipoColoreArchi.valueOf((String) dati.getOrDefault("ColoriArchi", getTipoColoreArchi().name()))) {
			case NO_COLORI:
				jRadioButtonNoColori.setSelected(true);
				break;
			case COLORI_LINEE:
				jRadioButtonColoriLinee.setSelected(true);
				break;
			case COLORI_TIPO_ARCO:
				jRadioButtonColoriTipoArco.setSelected(true);
				break;
			default:
				jRadioButtonColoriStandard.setSelected(true);
			}
			// Only a non-null value is applied, since setSelectedItem(null) would clear the
			// selection; a value that is not among the items leaves a non-editable combo box
			// unchanged.
			if (dati.get("TipoCodice") != null) {
				jComboBoxTipoCodice.setSelectedItem(dati.get("TipoCodice"));
			}
			if (dati.get("FontFamily") != null) {
				jComboBoxFontFamily.setSelectedItem(dati.get("FontFamily"));
			}
			jSliderControlloTrasparenza.setValue((Integer) dati.getOrDefault("Trasparenza", jSliderControlloTrasparenza.getValue()));
			jCheckBoxTitle.setSelected((Boolean) dati.getOrDefault("MostraTitolo", jCheckBoxTitle.isSelected()));
			jTextFieldTitle.setText((String) dati.getOrDefault("Titolo", jTextFieldTitle.getText()));
			// The colour is read into the field only; it reaches the title when aggiornaTitolo
			// runs, for example from fireAllUpdates.
			coloreTitolo = (Color) dati.getOrDefault("ColoreTitolo", coloreTitolo);
			jSpinnerTitleFontSize.setValue(dati.getOrDefault("DimensioneTitolo", jSpinnerTitleFontSize.getValue()));
			jCheckBoxShowColoredLayer.setSelected((Boolean) dati.getOrDefault("MostraLayerColorato", jCheckBoxShowColoredLayer.isSelected()));
			coloreLayer = (Color) dati.getOrDefault("ColoreLayerColorato", coloreLayer);
			jSliderColoredLayerTransparency.setValue((Integer) dati.getOrDefault("TrasparenzaLayerColorato", jSliderColoredLayerTransparency.getValue()));
			jSpinnerUICMinLineWidth.setValue(dati.getOrDefault("UICMinSpessore", jSpinnerUICMinLineWidth.getValue()));
			jSpinnerUICMaxLineWidth.setValue(dati.getOrDefault("UICMaxSpessore", jSpinnerUICMaxLineWidth.getValue()));
			jSpinnerMarkersSize.setValue(dati.getOrDefault("DimensioneMarcatori", jSpinnerMarkersSize.getValue()));
			// False selects the thresholds button, so one radio button of the pair is always set.
			if ((Boolean) dati.getOrDefault("GradazioneColori", jRadioButtonProgressiveShades.isSelected())) {
				jRadioButtonProgressiveShades.setSelected(true);
			} else {
				jRadioButtonThresholdsColors.setSelected(true);
			}
			jTextFieldThresholdsFrom.setText((String) dati.getOrDefault("SogliaDa", jTextFieldThresholdsFrom.getText()));
			jTextFieldThresholdsTo.setText((String) dati.getOrDefault("SogliaA", jTextFieldThresholdsTo.getText()));
			jCheckBoxShowLegend.setSelected((Boolean) dati.getOrDefault("MostraLegenda", jCheckBoxShowLegend.isSelected()));
			jCheckBoxMostraLocalitaSenzaCoordinate.setSelected((Boolean) dati.getOrDefault("MostraLocalitaSenzaCoordinate", jCheckBoxMostraLocalitaSenzaCoordinate.isSelected()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void caricaDati(TrenoBase trenoBase, String modulo) {
		// The filter sets are applied to the layer before aggiorna, so the rebuilt boxes start
		// ticked to match the loaded filters.
		Map<String, Object> mappa = trenoBase.getDefaultData(modulo);
		LayerInfrastruttura li = infrastruttura();
		if (li != null) {
			@SuppressWarnings("unchecked")
			Set<Integer> tipiLocalita = (Set<Integer>) mappa.get("TipiLocalitaSelezionati");
			if (tipiLocalita != null) {
				li.filtraIDTipiLocalitaPermessi(tipiLocalita);
			}
			@SuppressWarnings("unchecked")
			Set<Integer> linee = (Set<Integer>) mappa.get("LineeSelezionate");
			if (linee != null) {
				// The layer gets its own copy, so later filter changes do not reach the map and
				// the map does not change the layer.
				li.setLineePermesse(new HashSet<>(linee));
			}
		}
		// Order matters: aggiorna rebuilds the lists, leggiValori sets the controls, and
		// fireAllUpdates then pushes every value to the layers, including those whose controls did
		// not change.
		aggiorna();
		leggiValori(mappa);
		fireAllUpdates();
	}

	void salvaDati(TrenoBase trenoBase, String modulo) {
		// The map returned for the module is filled in place; the filter sets are copied so later
		// changes do not alter the stored ones.
		Map<String, Object> mappa = trenoBase.getDefaultData(modulo);
		scriviValori(mappa);
		LayerInfrastruttura li = infrastruttura();
		if (li != null) {
			mappa.put("TipiLocalitaSelezionati", new HashSet<>(li.getIDTipiLocalitaPermessi()));
			mappa.put("LineeSelezionate", new HashSet<>(li.getLineePermesse()));
		}
	}

	/**
	 * Applies every control value to the layers, as their listeners would.
	 */
	void fireAllUpdates() {
		// The handlers ignore their event, so a null event is enough to run them.
		jSpinnerDistanzaArchiDoppiStateChanged(null);
		jSpinnerDistanzaArchiSempliciStateChanged(null);
		jSpinnerSpessoreLineeStateChanged(null);
		jSpinnerScalaFontStateChanged(null);
		jCheckBoxLineaSingolaArchiSempliciItemStateChanged(null);
		jCheckBoxLockDimensioniArchiItemStateChanged(null);
		jCheckBoxLockDimensioniEtichetteItemStateChanged(null);
		jCheckBoxArchiQualitaAltaItemStateChanged(null);
		// Called directly because each colour radio handler acts only when its own button is
		// selected, and no event comes from here.
		applicaColoriArchi();
		// Returns without effect while caricamento is set; here it applies the code type chosen
		// from the map.
		jComboBoxTipoCodiceActionPerformed(null);
		jComboBoxFontFamilyActionPerformed(null);
		aggiornaTitolo();
		jCheckBoxShowColoredLayerActionPerformed(null);
		jSliderColoredLayerTransparencyStateChanged(null);
		jCheckBoxShowLegendActionPerformed(null);
		// The view mode and the UIC legend are not reapplied here; only the controls listed above
		// are.
		jSliderControlloTrasparenzaStateChanged(null);
	}

	/**
	 * The first selected of the three buttons wins; with none of them selected the result is
	 * STANDARD.
	 */
	private TipoColoreArchi getTipoColoreArchi() {
		if (jRadioButtonNoColori.isSelected()) {
			return TipoColoreArchi.NO_COLORI;
		}
		if (jRadioButtonColoriLinee.isSelected()) {
			return TipoColoreArchi.COLORI_LINEE;
		}
		if (jRadioButtonColoriTipoArco.isSelected()) {
			return TipoColoreArchi.COLORI_TIPO_ARCO;
		}
		return TipoColoreArchi.STANDARD;
	}

	private void applicaColoriArchi() {
		if (infrastruttura() == null) {
			return;
		}
		infrastruttura().setColoriArchi(getTipoColoreArchi());
		ridisegna();
	}

	private void aggiornaTitolo() {
		if (grafoRete == null) {
			return;
		}
		// The font size spinner holds Integer values, hence the cast; the title colour comes from
		// coloreTitolo, not from a control.
		grafoRete.aggiornaTitolo(jCheckBoxTitle.isSelected(), jTextFieldTitle.getText(), (Integer) jSpinnerTitleFontSize.getValue(), coloreTitolo);
		ridisegna();
	}

	/**
	 * Example: with thresholds selected and "60" and "80" in the fields, the table gets
	 * setUsaSoglieColori(60, 80) and the legend gets flag false with 60 and 80. With "abc" in the
	 * first field, parsing fails, the progressive button is selected, both stay null and the
	 * legend gets flag true.
	 */
	private void aggiornaLegendaUIC() {
		if (grafoRete == null) {
			return;
		}
		Integer da = null;
		Integer a = null;
		if (jRadioButtonThresholdsColors.isSelected()) {
			try {
				da = Integer.parseInt(jTextFieldThresholdsFrom.getText().trim());
				a = Integer.parseInt(jTextFieldThresholdsTo.getText().trim());
			} catch (NumberFormatException ex) {
				// setSelected fires no ActionEvent, so this does not call aggiornaLegendaUIC again
				// through the progressive button's action listener.
				jRadioButtonProgressiveShades.setSelected(true);
			}
		}
		if (da != null && a != null) {
			uic405LayerTableModel.setUsaSoglieColori(da, a);
		} else {
			uic405LayerTableModel.setUsaGradazioneColori();
		}
		// The width spinners hold Float values; the legend is given the current width range along
		// with the colour mode and thresholds.
		grafoRete.aggiornaLegenda((Float) jSpinnerUICMinLineWidth.getValue(), (Float) jSpinnerUICMaxLineWidth.getValue(), da == null, da, a);
		grafoRete.repaint();
	}

	final void jPanel1MouseDragged(MouseEvent evt) {
		// Pointer movement over the panel repaints the component from access$000, so the map under
		// a translucent floating panel stays current.
		access$000(this).repaint();
	}

	final void jPanel1MouseMoved(MouseEvent evt) {
		access$000(this).repaint();
	}

	final void jTabbedPane1StateChanged(ChangeEvent evt) {
		// Only the floating panel is resized: it takes its preferred height for the new tab, and
		// its container keeps its width while its height becomes that height plus the drag bar's.
		if (sovrapposto && grafoRete != null) {
			setSize(getPreferredSize());
			grafoRete.jPanelControllo.setSize(grafoRete.jPanelControllo.getWidth(), getHeight() + grafoRete.dragBar.getHeight());
			grafoRete.jPanelControllo.revalidate();
		}
		// The repaint happens for both panels, floating or not.
		access$000(this).repaint();
	}

	final void jButtonResetArchiActionPerformed(ActionEvent evt) {
		// Calls the layer's reset of arc vertices, then redraws.
		infrastruttura().resettaVerticiArchi();
		ridisegna();
	}

	final void jButtonApriActionPerformed(ActionEvent evt) {
		infrastruttura().apriFile(true);
		// After a file is opened, the list of stations without coordinates is read again, since
		// the new data can change it.
		aggiornaLocalitaSenzaCoordinate();
		ridisegna();
	}

	final void jButtonSalvaActionPerformed(ActionEvent evt) {
		// The flag is set only around the synchronous call to salva, so isSaving is true only
		// while saving runs.
		saving = true;
		try {
			// Save passes false and Save as passes true; otherwise the two handlers are the same.
			infrastruttura().salva(false);
		} finally {
			saving = false;
		}
	}

	final void jButtonSalvaComeActionPerformed(ActionEvent evt) {
		saving = true;
		try {
			infrastruttura().salva(true);
		} finally {
			saving = false;
		}
	}

	final void jButtonStampaActionPerformed(ActionEvent evt) {
		grafoRete.print();
	}

	final void jSpinnerDistanzaArchiDoppiStateChanged(ChangeEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		// The value is sent to the layer on every change, and the graph is redrawn.
		infrastruttura().setInterdistanzaArchiDoppi((Float) jSpinnerDistanzaArchiDoppi.getValue());
		ridisegna();
	}

	final void jCheckBoxLineaSingolaArchiSempliciItemStateChanged(ItemEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		infrastruttura().setLineaSingolaArchiSemplici(jCheckBoxLineaSingolaArchiSemplici.isSelected());
		ridisegna();
	}

	final void jSpinnerSpessoreLineeStateChanged(ChangeEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		infrastruttura().setSpessoreArchi((Float) jSpinnerSpessoreLinee.getValue());
		ridisegna();
	}

	final void jSpinnerDistanzaArchiSempliciStateChanged(ChangeEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		infrastruttura().setInterdistanzaArchiSemplici((Float) jSpinnerDistanzaArchiSemplici.getValue());
		ridisegna();
	}

	final void jSpinnerScalaFontStateChanged(ChangeEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		// The percentage becomes a factor: 150 gives 1.5, 10 gives 0.1.
		infrastruttura().setScalaFont(0.01 * (Integer) jSpinnerScalaFont.getValue());
		ridisegna();
	}

	final void jCheckBoxLockDimensioniEtichetteItemStateChanged(ItemEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		infrastruttura().setLockDimensioniEtichette(jCheckBoxLockDimensioniEtichette.isSelected());
		ridisegna();
	}

	final void jCheckBoxLockDimensioniArchiItemStateChanged(ItemEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		infrastruttura().setLockDimensioniArchi(jCheckBoxLockDimensioniArchi.isSelected());
		ridisegna();
	}

	final void jCheckBoxArchiQualitaAltaItemStateChanged(ItemEvent evt) {
		if (infrastruttura() == null) {
			return;
		}
		infrastruttura().setArchiAltaQualita(jCheckBoxArchiQualitaAlta.isSelected());
		ridisegna();
	}

	/**
	 * The slider sets the opacity of the floating panel's background over the map.
	 */
	final void jSliderControlloTrasparenzaStateChanged(ChangeEvent evt) {
		if (grafoRete == null) {
			return;
		}
		// Only the red, green and blue of this panel's background are kept; the slider value
		// becomes the alpha of the floating container's background.
		Color sfondo = getBackground();
		// Example: a background of (238, 238, 238) with the slider at 128 gives (238, 238, 238,
		// 128), and the container is made non-opaque.
		Color nuovo = new Color(sfondo.getRed(), sfondo.getGreen(), sfondo.getBlue(), jSliderControlloTrasparenza.getValue());
		grafoRete.jPanelControllo.setBackground(nuovo);
		// An opaque Swing component must paint every pixel itself, so the container is made opaque
		// only at full alpha 255; below that, what lies under it has to be painted first.
		grafoRete.jPanelControllo.setOpaque(jSliderControlloTrasparenza.getValue() == 255);
		access$000(this).repaint();
	}

	final void jRadioButtonColoriStandardItemStateChanged(ItemEvent evt) {
		// The item listener fires for deselection as well as selection; checking isSelected makes
		// one change of mode apply once, from the newly selected button.
		if (jRadioButtonColoriStandard.isSelected()) {
			applicaColoriArchi();
		}
	}

	final void jRadioButtonNoColoriItemStateChanged(ItemEvent evt) {
		if (jRadioButtonNoColori.isSelected()) {
			applicaColoriArchi();
		}
	}

	final void jRadioButtonColoriTipoArcoItemStateChanged(ItemEvent evt) {
		if (jRadioButtonColoriTipoArco.isSelected()) {
			applicaColoriArchi();
		}
	}

	final void jRadioButtonColoriLineeItemStateChanged(ItemEvent evt) {
		if (jRadioButtonColoriLinee.isSelected()) {
			applicaColoriArchi();
		}
	}

	final void jRadioButtonSovrappostoItemStateChanged(ItemEvent evt) {
		// Returns unless this button has just been selected and the side-by-side panel is still
		// visible, that is, unless the view really changes; it also returns while aggiorna is
		// loading.
		if (grafoRete == null || caricamento || !jRadioButtonSovrapposto.isSelected() || !grafoRete.jPanelAffiancato.isVisible()) {
			return;
		}
		// Both control panels show the same mode before the view is switched.
		grafoRete.pannelloControllo.jRadioButtonSovrapposto.setSelected(true);
		grafoRete.pannelloControllo2.jRadioButtonSovrapposto.setSelected(true);
		grafoRete.setVistaSovrapposta();
	}

	final void jRadioButtonAffiancatoItemStateChanged(ItemEvent evt) {
		// Mirror of the overlaid case: goes ahead only when the side-by-side panel is not yet
		// visible.
		if (grafoRete == null || caricamento || !jRadioButtonAffiancato.isSelected() || grafoRete.jPanelAffiancato.isVisible()) {
			return;
		}
		grafoRete.pannelloControllo.jRadioButtonAffiancato.setSelected(true);
		grafoRete.pannelloControllo2.jRadioButtonAffiancato.setSelected(true);
		grafoRete.setVistaAffiancata();
	}

	final void jCheckBoxTitleActionPerformed(ActionEvent evt) {
		aggiornaTitolo();
	}

	final void jTextFieldTitleKeyReleased(KeyEvent evt) {
		// The title is updated on each key release, so it follows typing letter by letter.
		aggiornaTitolo();
	}

	final void jButtonResetDefaultTitleActionPerformed(ActionEvent evt) {
		// The default title is the scenario description, or empty with no scenario; the colour
		// goes back to black as well.
		jTextFieldTitle.setText(trenoBase.scenario == null ? "" : trenoBase.scenario.descrizione);
		coloreTitolo = Color.BLACK;
		aggiornaTitolo();
	}

	final void jButtonSetTitleColorActionPerformed(ActionEvent evt) {
		Color scelto = JColorChooser.showDialog(this, testo("colore"), coloreTitolo);
		// showDialog returns null when the dialog is cancelled; the colour is then kept.
		if (scelto != null) {
			coloreTitolo = scelto;
			aggiornaTitolo();
		}
	}

	final void jSpinnerTitleFontSizeStateChanged(ChangeEvent evt) {
		aggiornaTitolo();
	}

	final void jCheckBoxShowColoredLayerActionPerformed(ActionEvent evt) {
		if (grafoRete == null) {
			return;
		}
		// The colour is set before visibility, so showing the layer never shows an older colour;
		// jButtonSetLayerColorActionPerformed reuses this to apply a newly chosen colour.
		grafoRete.getLayerColorato().setColorRGB(coloreLayer);
		grafoRete.getLayerColorato().setVisible(jCheckBoxShowColoredLayer.isSelected());
		access$000(this).repaint();
	}

	final void jButtonSetLayerColorActionPerformed(ActionEvent evt) {
		Color scelto = JColorChooser.showDialog(this, testo("colore"), coloreLayer);
		if (scelto != null) {
			coloreLayer = scelto;
			jCheckBoxShowColoredLayerActionPerformed(evt);
		}
	}

	final void jSliderColoredLayerTransparencyStateChanged(ChangeEvent evt) {
		// The text field mirrors the slider even without a GrafoRete, so the two controls never
		// show different numbers.
		jTextFieldTransparencyValue.setText(String.valueOf(jSliderColoredLayerTransparency.getValue()));
		if (grafoRete == null) {
			return;
		}
		// The 0 to 100 slider becomes a fraction: 50 gives 0.5, 100 gives 1.0.
		grafoRete.getLayerColorato().setTransparency(jSliderColoredLayerTransparency.getValue() / 100f);
		access$000(this).repaint();
	}

	final void jTextFieldTransparencyValueActionPerformed(ActionEvent evt) {
		try {
			// Example: "150" is clamped to 100 and "-5" to 0; "abc" throws, and the field is reset
			// to the slider's current value.
			int valore = Integer.parseInt(jTextFieldTransparencyValue.getText().trim());
			// Only the slider is set here; jSliderColoredLayerTransparencyStateChanged rewrites
			// the field from the slider.
			jSliderColoredLayerTransparency.setValue(Math.max(0, Math.min(100, valore)));
		} catch (NumberFormatException ex) {
			jTextFieldTransparencyValue.setText(String.valueOf(jSliderColoredLayerTransparency.getValue()));
		}
	}

	final void jComboBoxFontFamilyActionPerformed(ActionEvent evt) {
		// The selection is null when nothing is chosen; the layer keeps its font then.
		if (infrastruttura() == null || jComboBoxFontFamily.getSelectedItem() == null) {
			return;
		}
		infrastruttura().setFontFamily((String) jComboBoxFontFamily.getSelectedItem());
		ridisegna();
	}

	final void jButtonPosizionaLocalitaActionPerformed(ActionEvent evt) {
		// Only one positioning thread at a time: while the field is set, further presses return.
		if (threadPosizionamentoLocalita != null) {
			return;
		}
		// The button is disabled before the thread starts, so it cannot be pressed again in
		// between.
		jButtonPosizionaLocalita.setEnabled(false);
		threadPosizionamentoLocalita = new PannelloControlloGrafoReteClosure70(this);
		threadPosizionamentoLocalita.start();
	}

	final void jCheckBoxMostraLocalitaSenzaCoordinateItemStateChanged(ItemEvent evt) {
		// The panel is revalidated because showing or hiding the list changes the column's height,
		// and the list is reread so it is current when it appears.
		jScrollPaneLocalitaSenzaCoordinate.setVisible(jCheckBoxMostraLocalitaSenzaCoordinate.isSelected());
		aggiornaLocalitaSenzaCoordinate();
		revalidate();
		access$000(this).repaint();
	}

	final void jButtonAddLayerActionPerformed(ActionEvent evt) {
		// Each selected row that holds a layer is activated in the table and added to the graph;
		// rows with no layer are skipped.
		for (int riga : jTableLayers.getSelectedRows()) {
			LayerUIC405 layer = uic405LayerTableModel.getLayerAtRow(riga);
			if (layer != null) {
				uic405LayerTableModel.activateLayerAtRow(riga);
				grafoRete.addLayerUIC(layer);
			}
		}
		// One table refresh after the loop, instead of one per row.
		uic405LayerTableModel.fireTableDataChanged();
	}

	final void jButtonRemoveLayerActionPerformed(ActionEvent evt) {
		// Layers are gathered first and removed together; removing row by row would shift the
		// indices of the rows still to be read.
		Set<LayerUIC405> rimossi = new HashSet<>();
		for (int riga : jTableLayers.getSelectedRows()) {
			LayerUIC405 layer = uic405LayerTableModel.getLayerAtRow(riga);
			if (layer != null) {
				rimossi.add(layer);
			}
		}
		// The legend is rebuilt afterwards so it no longer counts the removed layers.
		uic405LayerTableModel.removeLayers(rimossi);
		aggiornaLegendaUIC();
	}

	final void jButtonSelectAllActionPerformed(ActionEvent evt) {
		uic405LayerTableModel.selectAll();
	}

	final void jButtonDeselectAllActionPerformed(ActionEvent evt) {
		uic405LayerTableModel.deselectAll();
	}

	final void jSpinnerUICMaxLineWidthStateChanged(ChangeEvent evt) {
		// The maximum width goes to the graph first; the legend then shows the new range.
		grafoRete.updateMaxSpessoreLinee((Float) jSpinnerUICMaxLineWidth.getValue());
		aggiornaLegendaUIC();
	}

	final void jSpinnerUICMinLineWidthStateChanged(ChangeEvent evt) {
		grafoRete.updateMinSpessoreLinee((Float) jSpinnerUICMinLineWidth.getValue());
		aggiornaLegendaUIC();
	}

	final void jRadioButtonProgressiveShadesActionPerformed(ActionEvent evt) {
		aggiornaLegendaUIC();
	}

	final void jRadioButtonThresholdsColorsActionPerformed(ActionEvent evt) {
		aggiornaLegendaUIC();
	}

	/**
	 * Thresholds are applied both on Enter and when a field loses focus, so leaving a field
	 * without Enter also takes effect.
	 */
	final void jTextFieldThresholdsFromFocusLost(java.awt.event.FocusEvent evt) {
		aggiornaLegendaUIC();
	}

	final void jTextFieldThresholdsFromActionPerformed(ActionEvent evt) {
		aggiornaLegendaUIC();
	}

	final void jTextFieldThresholdsToFocusLost(java.awt.event.FocusEvent evt) {
		aggiornaLegendaUIC();
	}

	final void jTextFieldThresholdsToActionPerformed(ActionEvent evt) {
		aggiornaLegendaUIC();
	}

	final void jCheckBoxShowLegendActionPerformed(ActionEvent evt) {
		if (grafoRete == null) {
			return;
		}
		grafoRete.getLayerLegenda().setIsVisualizzato(jCheckBoxShowLegend.isSelected());
		access$000(this).repaint();
	}

	final void jButtonSwitchTableViewActionPerformed(ActionEvent evt) {
		uic405LayerTableModel.setChangeView();
	}

	final void jSpinnerMarkersSizeStateChanged(ChangeEvent evt) {
		// The marker size goes to every UIC 405 layer held by the graph, whether or not the table
		// lists it.
		for (LayerUIC405 layer : grafoRete.mapLayerUIC405.values()) {
			layer.setMarkedSize((Integer) jSpinnerMarkersSize.getValue());
		}
		grafoRete.repaint();
	}

	/**
	 * The nine buttons form a pad: the eight arrows move the drawing, the middle one centres the
	 * view on the stations shown.
	 */
	private void sposta(int dx, int dy) {
		// Each unit is one step call on the network panel: sposta(-1, -1) calls leftDown once and
		// upDown once, and a zero skips that axis.
		for (int i = 0; i < Math.abs(dx); i++) {
			if (dx < 0) {
				pannelloRete.leftDown();
			} else {
				pannelloRete.rightDown();
			}
		}
		for (int i = 0; i < Math.abs(dy); i++) {
			if (dy < 0) {
				pannelloRete.upDown();
			} else {
				pannelloRete.downDown();
			}
		}
		// A single redraw follows all steps.
		ridisegna();
	}

	final void jButton1ActionPerformed(ActionEvent evt) {
		sposta(-1, -1);
	}

	final void jButton2ActionPerformed(ActionEvent evt) {
		sposta(0, -1);
	}

	final void jButton3ActionPerformed(ActionEvent evt) {
		sposta(1, -1);
	}

	final void jButton4ActionPerformed(ActionEvent evt) {
		sposta(-1, 0);
	}

	final void jButton5ActionPerformed(ActionEvent evt) {
		// The middle button does not move by steps; it asks the layer to centre the view on the
		// stations present.
		infrastruttura().centraVistaSuLocalitaPresenti();
		ridisegna();
	}

	final void jButton6ActionPerformed(ActionEvent evt) {
		sposta(1, 0);
	}

	final void jButton7ActionPerformed(ActionEvent evt) {
		sposta(-1, 1);
	}

	final void jButton8ActionPerformed(ActionEvent evt) {
		sposta(0, 1);
	}

	final void jButton9ActionPerformed(ActionEvent evt) {
		sposta(1, 1);
	}

	/**
	 * Lists in the table the UIC 405 layers shown on the graph that the table does not hold yet.
	 */
	final void jButtonAddLayerUICActionPerformed(ActionEvent evt) {
		for (LayerUIC405 layer : grafoRete.mapLayerUIC405.values()) {
			// contains uses the list's equality test, so a layer the table already lists is not
			// added twice.
			if (!uic405LayerTableModel.getLayerUIC405List().contains(layer)) {
				uic405LayerTableModel.addLayer(layer);
			}
		}
		aggiornaLegendaUIC();
	}

	final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {
		// While aggiorna fills the combo box, caricamento makes this return, so the automatic
		// first selection does not replace the layer's code type.
		if (caricamento || infrastruttura() == null || jComboBoxTipoCodice.getSelectedItem() == null) {
			return;
		}
		// The selected description is looked up in mapTipiCodice; a description with no entry
		// changes nothing.
		DatiTipoCodice tipoCodice = grafoRete.mapTipiCodice.get((String) jComboBoxTipoCodice.getSelectedItem());
		if (tipoCodice != null) {
			infrastruttura().setTipoCodice(tipoCodice);
			// The list is refreshed because station descriptions depend on the code type.
			aggiornaLocalitaSenzaCoordinate();
			ridisegna();
		}
	}

	final void placeHolderTextFieldCercaKeyPressed(KeyEvent evt) {
		// Only Enter with non-blank text searches; the trimmed text is passed on, so "  Roma "
		// searches "Roma".
		if (evt.getKeyCode() == KeyEvent.VK_ENTER && !placeHolderTextFieldCerca.getText().trim().isEmpty()) {
			infrastruttura().centraSuLocalita(placeHolderTextFieldCerca.getText().trim());
			ridisegna();
		}
	}

	final void placeHolderTextFieldCercaKeyReleased(KeyEvent evt) {
		// Escape clears the field when the key is released.
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			placeHolderTextFieldCerca.setText("");
		}
	}

	final void jButtonSalvaCoordinateModificateActionPerformed(ActionEvent evt) {
		// Coordinates are stored through the layer, then the graph is redrawn.
		infrastruttura().salvaCoordinate();
		ridisegna();
	}

	/**
	 * jButton1 to jButton9 are the pad buttons in grid order, top-left to bottom-right; jButton5
	 * is the centre.
	 */
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JButton jButton6;
	private JButton jButton7;
	private JButton jButton8;
	private JButton jButton9;
	private JButton jButtonAddLayer;
	private JButton jButtonAddLayerUIC;
	private JButton jButtonApri;
	private JButton jButtonDeselectAll;
	private JButton jButtonPosizionaLocalita;
	private JButton jButtonRemoveLayer;
	private JButton jButtonResetArchi;
	private JButton jButtonResetDefaultTitle;
	private JButton jButtonSalva;
	private JButton jButtonSalvaCome;
	private JButton jButtonSalvaCoordinateModificate;
	private JButton jButtonSelectAll;
	private JButton jButtonSetLayerColor;
	private JButton jButtonSetTitleColor;
	private JButton jButtonStampa;
	private JButton jButtonSwitchTableView;
	private JCheckBox jCheckBoxArchiQualitaAlta;
	private JCheckBox jCheckBoxLineaSingolaArchiSemplici;
	private JCheckBox jCheckBoxLockDimensioniArchi;
	private JCheckBox jCheckBoxLockDimensioniEtichette;
	private JCheckBox jCheckBoxMostraLocalitaSenzaCoordinate;
	private JCheckBox jCheckBoxShowColoredLayer;
	private JCheckBox jCheckBoxShowLegend;
	private JCheckBox jCheckBoxTitle;
	private JComboBox<String> jComboBoxFontFamily;
	private JComboBox<String> jComboBoxTipoCodice;
	private JList<String> jListLocalitaSenzaCoordinate;
	private JPanel jPanel1;
	private JPanel jPanelLinee;
	private JPanel jPanelLoadFactor;
	private JPanel jPanelTipiLocalita;
	private JRadioButton jRadioButtonColoriLinee;
	private JRadioButton jRadioButtonColoriStandard;
	private JRadioButton jRadioButtonColoriTipoArco;
	private JRadioButton jRadioButtonNoColori;
	private JRadioButton jRadioButtonProgressiveShades;
	private JRadioButton jRadioButtonThresholdsColors;
	/**
	 * Left protected because other code reaches them through the other control panel, as the view
	 * handlers do with grafoRete.pannelloControllo and pannelloControllo2.
	 */
	protected JRadioButton jRadioButtonAffiancato;
	protected JRadioButton jRadioButtonSovrapposto;
	private JScrollPane jScrollPaneLocalitaSenzaCoordinate;
	private JSlider jSliderColoredLayerTransparency;
	private JSlider jSliderControlloTrasparenza;
	private JSpinner jSpinnerDistanzaArchiDoppi;
	private JSpinner jSpinnerDistanzaArchiSemplici;
	private JSpinner jSpinnerMarkersSize;
	private JSpinner jSpinnerScalaFont;
	private JSpinner jSpinnerSpessoreLinee;
	private JSpinner jSpinnerTitleFontSize;
	/**
	 * The UIC width spinners are also left protected for access from outside this class.
	 */
	protected JSpinner jSpinnerUICMaxLineWidth;
	protected JSpinner jSpinnerUICMinLineWidth;
	private JTabbedPane jTabbedPane1;
	private JTable jTableLayers;
	private JTextField jTextFieldThresholdsFrom;
	private JTextField jTextFieldThresholdsTo;
	private JTextField jTextFieldTitle;
	private JTextField jTextFieldTransparencyValue;
	private PlaceholderTextField placeHolderTextFieldCerca;

	/**
	 * Moves one train along one arc back and forth on a java.util.Timer: every 5 ms progr moves by
	 * 10 and is passed to posizionaTrenoSuArco as an int.
	 */
	static class TrenoAnimationDebug extends TimerTask {
		double progr = 0;
		boolean inv = false;
		int id;
		int idArco;
		Toolkit toolkit;
		Timer timer;
		final PannelloControlloGrafoRete pannello;

		TrenoAnimationDebug(PannelloControlloGrafoRete pannello, int id, int idArco) {
			this.pannello = pannello;
			this.id = id;
			this.idArco = idArco;
			toolkit = Toolkit.getDefaultToolkit();
			timer = new Timer();
			// Scheduling in the constructor starts the task at once, on the Timer's own thread
			// rather than the Swing event thread.
			timer.schedule(this, 0, 5);
		}

		public void run() {
			// Trace: progr rises 3590, 3600, 3610; at 3610 it passes 3600 and turns downward,
			// falls back to 0, and then rises again, so values stay between 0 and 3610.
			if (inv) progr -= 10; else progr += 10;
			if (progr > 3600) {
				inv = true;
			}
			if (progr <= 0) {
				inv = false;
			}
			pannello.grafoRete.getLayerInfrastruttura().posizionaTrenoSuArco(id, idArco, (int) progr);
			pannello.pannelloRete.repaint();
		}
	}
}
