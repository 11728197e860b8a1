/*
 * Runs a modal Swing dialog in which the user picks one of six distribution types and enters
 * either mean, variance and shift or the distribution's own parameters. Optional start cut, end
 * cut and tail settings can be added, and the result is plotted as a JFreeChart bar histogram. The
 * Generate button validates every text field, pushes the values into a Distribution through
 * update, calls calculateHistogram(step), then redraws the chart and the mean/variance/standard
 * deviation caption. OK either generates first or, when step is positive, hands the distribution
 * to the parent Distribuzioni and closes, saving the window placement in the shared settings map.
 * useDistribution loads an existing distribution back into the same fields. Focus listeners snap
 * the cut and tail fields to multiples of step.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.fondamentali.HistogramChartPanel;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * @desc codice che gestisce la finestra di definizione, generazione e
 *       modifica di una stocastica
 */
public class GeneraDistribuzioneDialog extends javax.swing.JDialog {
    /**
     * Bundle for every caption, error message and chart label. The constructor assigns it before
     * initComponents because createChart, called from there, already reads it.
     */
    private java.util.ResourceBundle testi = null;
    // parametri in input
    public Distribution distribution = null; // output (restituita a
    // Distribuzioni.java)
    private IntervalXYDataset dataset = null;
    /**
     * Backing collection of dataset. After each createDataset call it holds exactly one series,
     * because the old series are removed before the new one is added.
     */
    private XYSeriesCollection seriesDataset;
    /**
     * Built by createChart inside initComponents. createDataset reads its plot and renderer, so
     * createDataset must not run before initComponents.
     */
    private JFreeChart jfreechart = null;
    /**
     * Set to true only by the OK button, just before the parent view is updated and the dialog
     * closes. Nothing in this class sets it back to false.
     */
    protected boolean ok;
    /**
     * Width of one histogram interval, in the same units as the histogram keys. It drives the bar
     * centres, the bar width, the residue bar position, the snapping of the cut and tail fields,
     * and the displayed tail end. A zero value makes the int modulo in correggiValoriAMultipliStep
     * throw ArithmeticException.
     */
    protected int step;
    /**
     * Passed to the Distribution constructor only when Generate runs while no distribution exists
     * yet.
     */
    private String name;
    /**
     * Follows the distribution combo. It answers whether mean/variance/shift input is accepted and
     * supplies the parameter captions shown in parameter mode.
     */
    InterfacciaDistribuzione distr = null;
    /**
     * May be null; updateDistributionView checks it before forwarding the result.
     */
    private Distribuzioni parent;

    /** Creates new form GeneraDistribuzioneDialog */
    public GeneraDistribuzioneDialog(JFrame parent, Distribuzioni parentDistribuzioni, String name,
	    java.util.ResourceBundle testi, int step) {
	// The true flag makes the dialog modal, so the caller's setVisible(true) blocks until this
	// dialog is disposed.
	super(parent, true);
	this.parent = parentDistribuzioni;

	// Null means nothing has been generated or loaded yet. The OK button tests this to choose
	// between generating and closing.
	this.distribution = null;
	this.name = name;
	this.testi = testi;
	this.step = step;

	// Must come before createDataset, which dereferences jfreechart, and before any setText call
	// on the widgets created there.
	initComponents();

	// With a null map this builds the dataset, attaches it to the plot and installs one empty
	// series with bar width step * 2, so the chart starts blank.
	createDataset(null);

	setTitle(testi.getString("CostruzioneDistribuzioni.titolo"));
	jLabelDistribuzioni.setText(testi.getString("CostruzioneDistribuzioni.distribuzioni"));
	// At this point the distribution combo has no items yet, so the selected index is -1. No case
	// matches, distr stays null and the method returns before touching the fields. The first real
	// choice is made when definisciJCBDistribuzioni fills and selects the combo.
	jComboBoxDistribuzioneItemStateChanged(null);
	jButtonOK.setText(testi.getString("Generic.OK"));
	jButtonGenera.setText(testi.getString("CostruzioneDistribuzioni.generaIstogramma"));
	jLabelV1.setText(testi.getString("CostruzioneDistribuzioni.media"));
	jLabelV2.setText(testi.getString("CostruzioneDistribuzioni.varianza"));
	jLabelV3.setText(testi.getString("CostruzioneDistribuzioni.traslazione"));

	// tagli iniziale e finale
	jLabelTaglioIniziale.setText(testi.getString("CostruzioneDistribuzioni.taglioIniziale")); //$NON-NLS-1$
	jLabelTaglioFinale.setText(testi.getString("CostruzioneDistribuzioni.taglioFinale")); //$NON-NLS-1$

	jButtonAnnulla.setText(testi.getString("Generic.Annulla"));

	/* Code */
	jLabelInizioCoda.setText(testi.getString("CostruzioneDistribuzioni.inizioCoda"));
	jLabelFineCoda.setText(testi.getString("CostruzioneDistribuzioni.fineCoda"));
	// tagli iniziale (altre opzioni)
	jRadioButtonRedistribuisciTaglioIniziale.setText(testi.getString("CostruzioneDistribuzioni.redistribuisciTaglioIniziale")); //$NON-NLS-1$
	jRadioButtonTaglioInizialeInCoda.setText(testi.getString("CostruzioneDistribuzioni.taglioInizialeInCoda"));//$NON-NLS-1$
	jRadioButtonStartTailAbsoluteValue.setText(testi.getString("CostruzioneDistribuzioni.codeParametriFissi")); //$NON-NLS-1$
	jRadioButtonStartTailPercentage.setText(testi.getString("CostruzioneDistribuzioni.codeParametriPercentuali")); //$NON-NLS-1$
	jLabelAbsoluteValue.setText(testi.getString("CostruzioneDistribuzioni.valore")); //$NON-NLS-1$

	// strings always hidden (only visible when needed to notify non
	// supported operations on paramiters)
	jLabelInputNonSupportato.setText(testi.getString("CostruzioneDistribuzioni.inputNonSupportato"));

	// checkboxes
	jCheckBoxApplyStartCut.setText(testi.getString("CostruzioneDistribuzioni.applicaTaglioIniziale"));
	jCheckBoxApplyEndCut.setText(testi.getString("CostruzioneDistribuzioni.applicaTaglioFinale"));
	jCheckBoxApplyTail.setText(testi.getString("CostruzioneDistribuzioni.applicaCoda"));

	// default values for combo boxes (that are not set after initComponentes())
	definisciJCBTipoInput();
	definisciJCBDistribuzioni();

	// The settings entry for this dialog is created on first use, so restoreWindow here and
	// saveWindowState in formWindowClosing always receive a map.
	if (TrenoMain.defaultData.settings.get("GeneraDistribuzioneDialog") == null) //$NON-NLS-1$
	    TrenoMain.defaultData.settings.put("GeneraDistribuzioneDialog", new HashMap()); //$NON-NLS-1$ 
	WindowPlacement.restoreWindow(this, TrenoMain.defaultData.settings.get("GeneraDistribuzioneDialog")); //$NON-NLS-1$

	// Hidden until a histogram exists; aggiornaMediaVarianzaDevStd makes it visible again each
	// time it writes the statistics.
	jLabelMeanVarianceStDev.setVisible(false);
    }

    /**
     * Forwards the current distribution, possibly null, to the owning list view. It does nothing
     * when the dialog was opened without a Distribuzioni owner.
     */
    private void updateDistributionView() {
	if (parent != null)
	    parent.updateDistributionView(distribution);
    }

    // called when a distribution is 'used' in this window:
    // its paramiters, cuts, tails and histogram are loaded into the fields
    public void useDistribution(Distribution distribution) {
	// paramiters selection
	jComboBoxSelezionaTipoInput.setSelectedIndex(distribution.mvtParams ? 0 : 1);
	// distribution type selection
	int i = -1;
	// The index order here must match definisciJCBDistribuzioni and getSelectedDistributionType. A
	// type with no case leaves i at -1, and setSelectedIndex(-1) clears the combo selection.
	switch (distribution.type) {
	    case NORMAL:
		i = 0;
		break;
	    case LOGNORMAL:
		i = 1;
		break;
	    case LOGLOGISTIC:
		i = 2;
		break;
	    case EXPONENTIAL:
		i = 3;
		break;
	    case WEIBULL:
		i = 4;
		break;
	    case GAMMA:
		i = 5;
		break;
	}
	// Changing the selection fires the combo's item listener, which can rebuild distr and the
	// visible fields. That happens before the parameter values below are written.
	jComboBoxDistribuzione.setSelectedIndex(i);
	// distribution paramiters
	jTextV1.setText("" + distribution.p1);
	jTextV2.setText("" + distribution.p2);
	jTextV3.setText("" + distribution.p3);
	// cuts and tail
	if (distribution.startCut != null)
	    jTextFieldStartCut.setText("" + distribution.startCut);
	// The checkbox follows whether the cut is null. A null cut leaves the text field as it was and
	// only unticks the box.
	jCheckBoxApplyStartCut.setSelected(distribution.startCut != null);
	if (distribution.endCut != null)
	    jTextFieldEndCut.setText("" + distribution.endCut);
	jCheckBoxApplyEndCut.setSelected(distribution.endCut != null);
	// An absolute tail start also switches the radio button and the unit label to absolute. The
	// next branch only writes the text.
	if (distribution.tailStart != null) {
	    jTextFieldStartTail.setText("" + distribution.tailStart);
	    jLabelPercentualeOValoreAssoluto.setText(testi.getString("CostruzioneDistribuzioni.valore"));
	    jRadioButtonStartTailAbsoluteValue.setSelected(true);
	}
	// Writes the same text field as the absolute case. Only the absolute branch changes the radio
	// button and the unit caption, so here they keep their current state, which defaults to
	// percentage.
	if (distribution.tailStartPct != null)
	    jTextFieldStartTail.setText(distribution.tailStartPct.toString());
	// The field shows the stored end plus one step. For example, tailEnd 300 with step 60 shows
	// 360. Generate later passes the field's integer to update exactly as read.
	if (distribution.tailEnd != null)
	    jTextFieldEndTail.setText((distribution.tailEnd.intValue() + step) + "");
	// The tail checkbox depends only on tailEnd, whatever the tail start holds.
	jCheckBoxApplyTail.setSelected(distribution.tailEnd != null);
	// Only a true flag selects the 'to tail' radio button; a false flag leaves the group's current
	// choice.
	if (distribution.startCutToTail)
	    jRadioButtonTaglioInizialeInCoda.setSelected(true);
	// histogram
	this.distribution = distribution;
	// histogram is passed to both calls without a null check, and aggiornaMediaVarianzaDevStd
	// iterates over its keys.
	createDataset(this.distribution.histogram);
	aggiornaMediaVarianzaDevStd(this.distribution.histogram);
    }

    /**
     * Index 0 means mean/variance/shift and index 1 means the distribution's own parameters.
     * useDistribution, Generate and aggiornaRichiestaParametri all test these exact indices.
     */
    private void definisciJCBTipoInput() {
	jComboBoxSelezionaTipoInput.addItem(testi.getString("CostruzioneDistribuzioni.mediaVarianzaTraslazione"));
	jComboBoxSelezionaTipoInput.addItem(testi.getString("CostruzioneDistribuzioni.parametri"));
	// default selection:
	jComboBoxSelezionaTipoInput.setSelectedIndex(0);
    }

    /**
     * The item order is the index contract shared with useDistribution,
     * getSelectedDistributionType and jComboBoxDistribuzioneItemStateChanged. Adding or reordering
     * items means changing all four together.
     */
    private void definisciJCBDistribuzioni() {
	jComboBoxDistribuzione.addItem(testi.getString("CostruzioneDistribuzioni.Normale"));
	jComboBoxDistribuzione.addItem(testi.getString("CostruzioneDistribuzioni.Lognormale"));
	jComboBoxDistribuzione.addItem(testi.getString("CostruzioneDistribuzioni.Loglogistica"));
	jComboBoxDistribuzione.addItem(testi.getString("CostruzioneDistribuzioni.Esponenziale"));
	jComboBoxDistribuzione.addItem(testi.getString("CostruzioneDistribuzioni.Weibull"));
	jComboBoxDistribuzione.addItem(testi.getString("CostruzioneDistribuzioni.Gamma"));

	// default selection:
	jComboBoxDistribuzione.setSelectedIndex(0);
    }

    // metodo chiamato dal costruttore di questa dialog
    private void initComponents() {
	// The two button groups keep their radio buttons mutually exclusive: one group for what to do
	// with the start cut, one for the unit of the tail start.
	buttonGroupUsoTaglioIniziale = new javax.swing.ButtonGroup();
	buttonGroupTipoValoreInizioCoda = new javax.swing.ButtonGroup();
	jLabelDistribuzioni = new javax.swing.JLabel();
	jComboBoxDistribuzione = new javax.swing.JComboBox();
	jTextV1 = new javax.swing.JTextField();
	jTextV2 = new javax.swing.JTextField();
	jLabelV1 = new javax.swing.JLabel();
	jLabelV2 = new javax.swing.JLabel();
	// il pannello verra' riempito da createDataset()
	jPanelGrafico = createChart(dataset);
	jButtonGenera = new javax.swing.JButton();
	jButtonOK = new javax.swing.JButton();
	jButtonAnnulla = new javax.swing.JButton();
	jLabelV3 = new javax.swing.JLabel();
	jTextV3 = new javax.swing.JTextField();
	jComboBoxSelezionaTipoInput = new javax.swing.JComboBox<>();
	jLabelInputNonSupportato = new javax.swing.JLabel();
	jLabelMeanVarianceStDev = new javax.swing.JLabel();
	jPanelTagliECode = new javax.swing.JPanel();
	jPanelTaglioIniziale = new javax.swing.JPanel();
	jLabelTaglioIniziale = new javax.swing.JLabel();
	jTextFieldStartCut = new javax.swing.JTextField();
	jCheckBoxApplyStartCut = new javax.swing.JCheckBox();
	jRadioButtonRedistribuisciTaglioIniziale = new javax.swing.JRadioButton();
	jRadioButtonTaglioInizialeInCoda = new javax.swing.JRadioButton();
	jPanel4 = new javax.swing.JPanel();
	jPanelStartTail = new javax.swing.JPanel();
	jLabelInizioCoda = new javax.swing.JLabel();
	jTextFieldStartTail = new javax.swing.JTextField();
	jLabelPercentualeOValoreAssoluto = new javax.swing.JLabel();
	jRadioButtonStartTailAbsoluteValue = new javax.swing.JRadioButton();
	jRadioButtonStartTailPercentage = new javax.swing.JRadioButton();
	jPanel1 = new javax.swing.JPanel();
	jLabelFineCoda = new javax.swing.JLabel();
	jTextFieldEndTail = new javax.swing.JTextField();
	jLabelAbsoluteValue = new javax.swing.JLabel();
	jCheckBoxApplyTail = new javax.swing.JCheckBox();
	jPanelTaglioIniziale1 = new javax.swing.JPanel();
	jLabelTaglioFinale = new javax.swing.JLabel();
	jTextFieldEndCut = new javax.swing.JTextField();
	jCheckBoxApplyEndCut = new javax.swing.JCheckBox();

	// Closing through the frame disposes the dialog. Placement is saved by formWindowClosing,
	// which OK and Cancel call directly.
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	// Keeps the dialog at least 800 by 600, whatever placement restoreWindow applies later.
	setMinimumSize(new java.awt.Dimension(800, 600));
	addWindowListener(new GeneraDistribuzioneDialogClosure(this));

	// Placeholder captions like this one are replaced by bundle strings in the constructor and in
	// aggiornaRichiestaParametri.
	jLabelDistribuzioni.setText("jLabel1");

	/*
	 * listener che si occupa degli eventi scatenati dall'utente sulla
	 * JComboBox delle distribuzioni (ad es. chiama
	 * aggiornaRichiestaParametri())
	 */
	jComboBoxDistribuzione.addItemListener(new GeneraDistribuzioneDialogClosure2(this));

	jLabelV1.setText("jLabel2");

	jLabelV2.setText("jLabel3");

	// White panel background, so the chart area matches the chart's own white background set in
	// createChart.
	jPanelGrafico.setBackground(new Color(255, 255, 255));

	// The chart panel has no child components. These gaps only let it shrink to nothing
	// horizontally and grow freely, with a preferred height of 242.
	GroupLayout jPanelGraficoLayout = new GroupLayout(jPanelGrafico);
	jPanelGrafico.setLayout(jPanelGraficoLayout);
	jPanelGraficoLayout.setHorizontalGroup(
		jPanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGap(0, 0, Short.MAX_VALUE)
		);
	jPanelGraficoLayout.setVerticalGroup(
		jPanelGraficoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGap(0, 242, Short.MAX_VALUE)
		);

	jButtonGenera.setText("jButton1");
	// Each listener object receives the dialog and routes its event to one of the package-private
	// handler methods below.
	jButtonGenera.addActionListener(new GeneraDistribuzioneDialogClosure3(this));

	jButtonOK.setText("jButton2");
	jButtonOK.addActionListener(new GeneraDistribuzioneDialogClosure4(this));

	jButtonAnnulla.setText("jButton1");
	jButtonAnnulla.addActionListener(new GeneraDistribuzioneDialogClosure5(this));

	jLabelV3.setText("jLabel4");

	/*
	 * questo listener si occupa del cambiamento della scelta tra
	 * media/varianza/traslazione e parametri della distribuzione
	 */
	jComboBoxSelezionaTipoInput.addItemListener(new GeneraDistribuzioneDialogClosure6(this));

	jLabelInputNonSupportato.setHorizontalAlignment(SwingConstants.CENTER);
	jLabelInputNonSupportato.setText("unsupported string");

	jLabelMeanVarianceStDev.setHorizontalAlignment(SwingConstants.CENTER);
	jLabelMeanVarianceStDev.setText("mean variance standard deviation");

	jLabelTaglioIniziale.setHorizontalAlignment(SwingConstants.TRAILING);
	jLabelTaglioIniziale.setText("cut");

	// Losing focus snaps the start cut to a multiple of step; see jTextFieldStartCutFocusLost.
	jTextFieldStartCut.addFocusListener(new GeneraDistribuzioneDialogClosure7(this));

	jCheckBoxApplyStartCut.setText("apply start");
	jCheckBoxApplyStartCut.setHorizontalAlignment(SwingConstants.CENTER);

	// Redistributing the start cut is the default. The 'to tail' choice only takes effect when
	// both the start cut and the tail are enabled, as parametriValidi enforces.
	buttonGroupUsoTaglioIniziale.add(jRadioButtonRedistribuisciTaglioIniziale);
	jRadioButtonRedistribuisciTaglioIniziale.setSelected(true);
	jRadioButtonRedistribuisciTaglioIniziale.setText("redistribute start cut");

	buttonGroupUsoTaglioIniziale.add(jRadioButtonTaglioInizialeInCoda);
	jRadioButtonTaglioInizialeInCoda.setText("start cut to tail");

	GroupLayout jPanelTaglioInizialeLayout = new GroupLayout(jPanelTaglioIniziale);
	jPanelTaglioIniziale.setLayout(jPanelTaglioInizialeLayout);
	jPanelTaglioInizialeLayout.setHorizontalGroup(
		jPanelTaglioInizialeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanelTaglioInizialeLayout.createSequentialGroup()
			.addContainerGap()
			.addGroup(jPanelTaglioInizialeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jCheckBoxApplyStartCut, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(jPanelTaglioInizialeLayout.createSequentialGroup()
					.addGroup(jPanelTaglioInizialeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jRadioButtonTaglioInizialeInCoda)
						.addComponent(jRadioButtonRedistribuisciTaglioIniziale))
						.addContainerGap(12, Short.MAX_VALUE))))
						.addGroup(GroupLayout.Alignment.TRAILING, jPanelTaglioInizialeLayout.createSequentialGroup()
							.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jLabelTaglioIniziale)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextFieldStartCut, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	jPanelTaglioInizialeLayout.setVerticalGroup(
		jPanelTaglioInizialeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanelTaglioInizialeLayout.createSequentialGroup()
			.addGap(0, 0, 0)
			.addComponent(jCheckBoxApplyStartCut)
			.addGap(8, 8, 8)
			.addGroup(jPanelTaglioInizialeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jLabelTaglioIniziale, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(jTextFieldStartCut, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jRadioButtonRedistribuisciTaglioIniziale)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonTaglioInizialeInCoda)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

	jLabelInizioCoda.setHorizontalAlignment(SwingConstants.TRAILING);
	jLabelInizioCoda.setText("jLabelStartTail");

	// In absolute mode, losing focus rounds the tail start and snaps it to step. In percentage
	// mode it is left as typed.
	jTextFieldStartTail.addFocusListener(new GeneraDistribuzioneDialogClosure8(this));

	jLabelPercentualeOValoreAssoluto.setText("%");

	// Percentage is the default unit, which matches the '%' caption set above.
	buttonGroupTipoValoreInizioCoda.add(jRadioButtonStartTailAbsoluteValue);
	jRadioButtonStartTailAbsoluteValue.setText("abs val");
	// The two unit radio buttons only swap the caption next to the field; they never convert the
	// number already typed.
	jRadioButtonStartTailAbsoluteValue.addActionListener(new GeneraDistribuzioneDialogClosure9(this));

	buttonGroupTipoValoreInizioCoda.add(jRadioButtonStartTailPercentage);
	jRadioButtonStartTailPercentage.setSelected(true);
	jRadioButtonStartTailPercentage.setText("pct");
	jRadioButtonStartTailPercentage.addActionListener(new GeneraDistribuzioneDialogClosure10(this));

	GroupLayout jPanelStartTailLayout = new GroupLayout(jPanelStartTail);
	jPanelStartTail.setLayout(jPanelStartTailLayout);
	jPanelStartTailLayout.setHorizontalGroup(
		jPanelStartTailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanelStartTailLayout.createSequentialGroup()
			.addContainerGap()
			.addGroup(jPanelStartTailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelStartTailLayout.createSequentialGroup()
					.addComponent(jLabelInizioCoda)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jTextFieldStartTail, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jLabelPercentualeOValoreAssoluto))
					.addComponent(jRadioButtonStartTailAbsoluteValue)
					.addComponent(jRadioButtonStartTailPercentage))
					.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	jPanelStartTailLayout.setVerticalGroup(
		jPanelStartTailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(GroupLayout.Alignment.TRAILING, jPanelStartTailLayout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addGroup(jPanelStartTailLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jLabelInizioCoda, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(jTextFieldStartTail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabelPercentualeOValoreAssoluto))
				.addGap(5, 5, 5)
				.addComponent(jRadioButtonStartTailPercentage)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jRadioButtonStartTailAbsoluteValue)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

	jLabelFineCoda.setHorizontalAlignment(SwingConstants.TRAILING);
	jLabelFineCoda.setText("jLabelEndTail");

	// The tail end is always an absolute integer, and losing focus snaps it to a multiple of step.
	jTextFieldEndTail.addFocusListener(new GeneraDistribuzioneDialogClosure11(this));

	// This caption is fixed because the tail end has no percentage mode.
	jLabelAbsoluteValue.setText("(abs val)");

	GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
	jPanel1.setLayout(jPanel1Layout);
	jPanel1Layout.setHorizontalGroup(
		jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanel1Layout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addComponent(jLabelFineCoda)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jTextFieldEndTail, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(jLabelAbsoluteValue)
			.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	jPanel1Layout.setVerticalGroup(
		jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanel1Layout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jTextFieldEndTail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabelFineCoda, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(jLabelAbsoluteValue)))
		);

	jCheckBoxApplyTail.setText("apply tail");
	jCheckBoxApplyTail.setHorizontalAlignment(SwingConstants.CENTER);

	GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
	jPanel4.setLayout(jPanel4Layout);
	jPanel4Layout.setHorizontalGroup(
		jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanel4Layout.createSequentialGroup()
			.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jCheckBoxApplyTail, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(jPanel4Layout.createSequentialGroup()
					.addComponent(jPanelStartTail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addGap(10, 10, 10)
					.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
					.addGap(0, 0, 0))
		);
	jPanel4Layout.setVerticalGroup(
		jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanel4Layout.createSequentialGroup()
			.addComponent(jCheckBoxApplyTail)
			.addGap(0, 0, 0)
			.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(jPanelStartTail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(10, 10, 10))
		);

	jLabelTaglioFinale.setHorizontalAlignment(SwingConstants.TRAILING);
	jLabelTaglioFinale.setText("cut");

	// Same snapping rule as the other cut field, applied to the end cut.
	jTextFieldEndCut.addFocusListener(new GeneraDistribuzioneDialogClosure12(this));

	jCheckBoxApplyEndCut.setText("apply end");
	jCheckBoxApplyEndCut.setHorizontalAlignment(SwingConstants.CENTER);

	GroupLayout jPanelTaglioIniziale1Layout = new GroupLayout(jPanelTaglioIniziale1);
	jPanelTaglioIniziale1.setLayout(jPanelTaglioIniziale1Layout);
	jPanelTaglioIniziale1Layout.setHorizontalGroup(
		jPanelTaglioIniziale1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanelTaglioIniziale1Layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(jPanelTaglioIniziale1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelTaglioIniziale1Layout.createSequentialGroup()
					.addComponent(jLabelTaglioFinale)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jTextFieldEndCut, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(jCheckBoxApplyEndCut))
					.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	jPanelTaglioIniziale1Layout.setVerticalGroup(
		jPanelTaglioIniziale1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanelTaglioIniziale1Layout.createSequentialGroup()
			.addComponent(jCheckBoxApplyEndCut)
			.addGap(7, 7, 7)
			.addGroup(jPanelTaglioIniziale1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(jLabelTaglioFinale, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(jTextFieldEndCut, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

	GroupLayout jPanelTagliECodeLayout = new GroupLayout(jPanelTagliECode);
	jPanelTagliECode.setLayout(jPanelTagliECodeLayout);
	// The three cut and tail sub-panels sit side by side in one row. The 77 minimum gaps on both
	// sides keep the row centred as the dialog widens.
	jPanelTagliECodeLayout.setHorizontalGroup(
		jPanelTagliECodeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(jPanelTagliECodeLayout.createSequentialGroup()
			.addContainerGap(77, Short.MAX_VALUE)
			.addComponent(jPanelTaglioIniziale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addGap(15, 15, 15)
			.addComponent(jPanelTaglioIniziale1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addGap(15, 15, 15)
			.addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addContainerGap(77, Short.MAX_VALUE))
		);
	jPanelTagliECodeLayout.setVerticalGroup(
		jPanelTagliECodeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		.addGroup(GroupLayout.Alignment.TRAILING, jPanelTagliECodeLayout.createSequentialGroup()
			.addGroup(jPanelTagliECodeLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(jPanelTaglioIniziale, GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanelTaglioIniziale1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(10, 10, 10))
		);

	// Vertically, the main layout stacks the selector and parameter rows, the cut and tail row,
	// the unsupported-input caption, the statistics caption, the chart and the buttons. Only the
	// chart takes extra height.
	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		/*
		 * Mean, variance and st.deviation string:
		 */
		.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jLabelMeanVarianceStDev, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
			.addGroup(layout.createSequentialGroup()
				.addGap(10, 10, 10)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					// one row: cuts and tail widgets
					.addGroup(layout.createSequentialGroup()
						.addComponent(jPanelTagliECode, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
						// other row: left-right
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								// other row: chart
								.addComponent(jPanelGrafico, GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								// other row: distribution selector and parameters
								.addGroup(layout.createSequentialGroup()
									// distribution
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabelDistribuzioni, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jComboBoxDistribuzione, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												// add top-right widgets
												.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
													// labels of the first distribution type widgets
													.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addComponent(jLabelV1)
														.addComponent(jLabelV2)
														.addComponent(jLabelV3))
														.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														// text boxes
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
															.addComponent(jTextV1)
															.addComponent(jTextV2)
															.addComponent(jTextV3, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)))
															// input types JComboBox
															.addComponent(jComboBoxSelezionaTipoInput, GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)))
															// other row
															.addGroup(layout.createSequentialGroup()
																// buttons in the bottom of the window
																.addComponent(jButtonOK)
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(jButtonGenera)
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(jButtonAnnulla))
																// space for not supported methods (square)
																.addComponent(jLabelInputNonSupportato, GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
																// add the margin and closes the group
																.addGap(10, 10, 10)))));
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				// distribution selector, add labels and texts fields for distribution
				.addGroup(layout.createSequentialGroup()
					.addComponent(jLabelDistribuzioni)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jComboBoxDistribuzione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createSequentialGroup()
					// combo box for input type selection
					.addComponent(jComboBoxSelezionaTipoInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jTextV1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelV1))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jTextV2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabelV2))
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabelV3)
								.addComponent(jTextV3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
								.addGap(2, 2, 2)
								// cuts and tail panel
								.addComponent(jPanelTagliECode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(5, 5, 5)
								.addComponent(jLabelInputNonSupportato, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelMeanVarianceStDev, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jPanelGrafico, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonOK)
										.addComponent(jButtonGenera)
										.addComponent(jButtonAnnulla))
										.addGap(10, 10, 10))
	);
	// Sizes the dialog to the preferred sizes of the layout; restoreWindow in the constructor runs
	// afterwards and may override this size.
	pack();
    }

    /**
     * Nothing happens unless every enabled field parses. In that case the parse calls below cannot
     * throw, and the getters cannot return null for ticked options. Unticked options reach update
     * as null. An absolute tail start is rounded to an Integer, e.g. 12.6 becomes 13, while a
     * percentage is passed as a Double. The tail end is passed as an Integer. The last flag is
     * true only when the tail, the start cut and the 'to tail' radio button are all selected.
     */
    final void jButtonGeneraActionPerformed(java.awt.event.ActionEvent evt) {
	if (parametriValidi()) {
	    if (distribution == null)
		this.distribution = new Distribution(name);
	    this.distribution.update(
		    this.jComboBoxSelezionaTipoInput.getSelectedIndex() == 0, // media-varianza
		    // altrimenti parametri della distribuzione
		    Double.parseDouble(this.jTextV1.getText()),
		    Double.parseDouble(this.jTextV2.getText()),
		    Double.parseDouble(this.jTextV3.getText()),
		    getSelectedDistributionType(),
		    this.jCheckBoxApplyStartCut.isSelected() ? getTaglioIniziale(false) : null,
			    this.jCheckBoxApplyEndCut.isSelected() ? getTaglioFinale(false) : null,
					    this.jCheckBoxApplyTail.isSelected() ? (this.jRadioButtonStartTailAbsoluteValue.isSelected() ? Integer.valueOf((int) Math.round(Double.parseDouble(this.jTextFieldStartTail.getText()))) : null) : null,
							    this.jCheckBoxApplyTail.isSelected() ? (this.jRadioButtonStartTailPercentage.isSelected() ? Double.parseDouble(this.jTextFieldStartTail.getText()) : null) : null,
									    this.jCheckBoxApplyTail.isSelected() ? Integer.parseInt(this.jTextFieldEndTail.getText()) : null,
											    // taglio iniziale spostato in coda:
											    this.jCheckBoxApplyTail.isSelected() && this.jCheckBoxApplyStartCut.isSelected() && this.jRadioButtonTaglioInizialeInCoda.isSelected());
	    // then recalculate the histogram
	    this.distribution.calculateHistogram(step);
	    // When calculateHistogram leaves histogram null, the chart and the statistics caption keep
	    // whatever they showed before.
	    if (this.distribution.histogram != null) {
		// reset the series
		createDataset(this.distribution.histogram);
		// aggiornamento label caption
		aggiornaMediaVarianzaDevStd(this.distribution.histogram);
	    }
	}
    }

    /**
     * Checks run in order and stop at the first failure, so at most one error dialog appears per
     * press. All three parameter fields are parsed even when aggiornaRichiestaParametri has hidden
     * some of them, so a hidden field with empty or non-numeric text still blocks generation.
     */
    private boolean parametriValidi() {
	try {
	    Double.parseDouble(this.jTextV1.getText());
	    Double.parseDouble(this.jTextV2.getText());
	    Double.parseDouble(this.jTextV3.getText());
	} catch (Exception e) {
	    Dialogs.showMessageWithType(
		    this,
		    testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"),
		    testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"),
		    Dialogs.ERROR_MESSAGE_TYPE);
	    return false;
	}

	// An enabled start cut must be an integer, and the 'to tail' option needs the tail to be
	// enabled as well.
	if (this.jCheckBoxApplyStartCut.isSelected()) {
	    if (getTaglioIniziale(true) == null)
		return false;

	    if (this.jRadioButtonTaglioInizialeInCoda.isSelected() && !this.jCheckBoxApplyTail.isSelected()) {
		Dialogs.showMessageWithType
		(this, testi.getString("CostruzioneDistribuzioni.erroreRedistribuzioneTaglioInizialeInCoda"),
			testi.getString("CostruzioneDistribuzioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
		return false;
	    }
	}

	if (this.jCheckBoxApplyEndCut.isSelected()) {
	    if (getTaglioFinale(true) == null)
		return false;
	}

	// The tail start may hold a decimal because it is parsed as a Double, while the tail end must
	// be an integer: 12.5 is accepted as a start but rejected as an end.
	if (this.jCheckBoxApplyTail.isSelected()) {
	    if (getInizioCoda(true) == null)
		return false;
	    if (getFineCoda(true) == null)
		return false;
	}
	return true;
    }

    /**
     * The case order mirrors definisciJCBDistribuzioni. Index -1, for an empty or cleared combo,
     * or any index past five falls through to AUTO.
     */
    private DistributionType getSelectedDistributionType() {
	switch (this.jComboBoxDistribuzione.getSelectedIndex()) {
	    case 0:
		return DistributionType.NORMAL;
	    case 1:
		return DistributionType.LOGNORMAL;
	    case 2:
		return DistributionType.LOGLOGISTIC;
	    case 3:
		return DistributionType.EXPONENTIAL;
	    case 4:
		return DistributionType.WEIBULL;
	    case 5:
		return DistributionType.GAMMA;
	}
	return DistributionType.AUTO;
    }

    private javax.swing.ButtonGroup buttonGroupTipoValoreInizioCoda;
    private javax.swing.ButtonGroup buttonGroupUsoTaglioIniziale;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonGenera;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxApplyEndCut;
    private javax.swing.JCheckBox jCheckBoxApplyStartCut;
    private javax.swing.JCheckBox jCheckBoxApplyTail;
    private javax.swing.JComboBox jComboBoxDistribuzione;
    private javax.swing.JComboBox<String> jComboBoxSelezionaTipoInput;
    private javax.swing.JLabel jLabelAbsoluteValue;
    private javax.swing.JLabel jLabelDistribuzioni;
    private javax.swing.JLabel jLabelFineCoda;
    private javax.swing.JLabel jLabelInizioCoda;
    private javax.swing.JLabel jLabelInputNonSupportato;
    private javax.swing.JLabel jLabelMeanVarianceStDev;
    private javax.swing.JLabel jLabelPercentualeOValoreAssoluto;
    private javax.swing.JLabel jLabelTaglioFinale;
    private javax.swing.JLabel jLabelTaglioIniziale;
    private javax.swing.JLabel jLabelV1;
    private javax.swing.JLabel jLabelV2;
    private javax.swing.JLabel jLabelV3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanelGrafico;
    private javax.swing.JPanel jPanelStartTail;
    private javax.swing.JPanel jPanelTagliECode;
    private javax.swing.JPanel jPanelTaglioIniziale;
    private javax.swing.JPanel jPanelTaglioIniziale1;
    private javax.swing.JRadioButton jRadioButtonRedistribuisciTaglioIniziale;
    private javax.swing.JRadioButton jRadioButtonStartTailAbsoluteValue;
    private javax.swing.JRadioButton jRadioButtonStartTailPercentage;
    private javax.swing.JRadioButton jRadioButtonTaglioInizialeInCoda;
    private javax.swing.JTextField jTextFieldEndCut;
    private javax.swing.JTextField jTextFieldEndTail;
    private javax.swing.JTextField jTextFieldStartCut;
    private javax.swing.JTextField jTextFieldStartTail;
    private javax.swing.JTextField jTextV1;
    private javax.swing.JTextField jTextV2;
    private javax.swing.JTextField jTextV3;

    // speciale aggiornamento caption riportante media varianza e
    // deviazione standard dell'istogramma
    private void aggiornaMediaVarianzaDevStd(Map<Integer, Integer> hist) {
	// The same captions as the parameter labels are reused as prefixes in the statistics line.
	String Media = testi.getString("CostruzioneDistribuzioni.media");
	String Varianza = testi.getString("CostruzioneDistribuzioni.varianza");
	String DevStd = testi.getString("CostruzioneDistribuzioni.deviazioneStandard");

	// format: three decimals
	DecimalFormat format = new DecimalFormat("0.000");

	// calcolo media e varianza: sommatoria(p_i*x_i)
	double sommaMedia = 0.0;
	double sommaVarianza = 0.0;

	// Keys are interval starts, so each interval is represented by its midpoint. Dividing by 2.0
	// keeps the half: with step 61 the offset is 30.5, not 30. Only keys present in the map
	// contribute, so the residue bar that createDataset draws is not part of these sums.
	for (Integer value : hist.keySet()) {
	    // x_i (media su ogni interval) = value+step/2
	    double intervallo_i = (value + step / 2.0);
	    sommaMedia += intervallo_i * hist.get(value);
	    sommaVarianza += intervallo_i * intervallo_i * hist.get(value);
	}

	// p_i = probabilita' dell'interval (per ogni interval as keys)
	// con estremi sx, sx+step
	sommaMedia = sommaMedia / Distribution.DEFINITION;

	// calcolo la varianza per definizione: Sommatoria(p_i)[x_i^2 -
	// media^2] = Sommatoria(x_i^2 * p_i) - media^2
	sommaVarianza = sommaVarianza / Distribution.DEFINITION - sommaMedia * sommaMedia;

	// le ascisse sono al centro dell'intervallo quind +step/2 al primo
	// intervallo!

	// aggiorno la descrizione sotto il nome della distribuzione:
	jLabelMeanVarianceStDev.setVisible(true);
	// Values are printed with three decimals, using the default locale's decimal separator.
	jLabelMeanVarianceStDev.setText(
		Media + " " + format.format(sommaMedia) + " " + Varianza + " "
			+ format.format(sommaVarianza) + " " + DevStd + " "
			+ format.format(Math.sqrt(sommaVarianza)));
    }

    /*
     * L'utente ha cambiato la distribuzione in input: devo aggiornare le
     etichette e i pulsanti in funzione della distribuzione scelta:
     */
    final void jComboBoxDistribuzioneItemStateChanged(java.awt.event.ItemEvent evt) {
	// definisco anche la stocastica che devo utilizzare!
	switch (this.jComboBoxDistribuzione.getSelectedIndex()) {
	    // A new stateless helper is created on every selection change; no parameter values are
	    // carried over from the previous type.
	    case 0:
		distr = new Normale();
		break;
	    case 1:
		distr = new Lognormale();
		break;
	    case 2:
		distr = new Loglogistica();
		break;
	    case 3:
		distr = new Esponenziale();
		break;
	    case 4:
		distr = new Weibull();
		break;
	    case 5:
		distr = new Gamma();
		break;
	}

	// For index -1 the switch leaves distr unchanged. This check therefore only returns early
	// while no type has ever been chosen, as during the constructor's first call.
	if (this.distr == null)
	    return;

	aggiornaRichiestaParametri();
    }

    /**
     * A first press with no distribution just generates and leaves the dialog open; a second press
     * closes it. When step is zero or negative, a press with an existing distribution does
     * nothing.
     */
    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
	// senza distribuzione la genero e lascio aperta la finestra
	if (this.distribution == null) {
	    jButtonGeneraActionPerformed(evt);
	    return;
	}

	if (this.step > 0) {
	    // ok is set before the parent refresh and the disposal, so it already holds when the
	    // caller resumes after the modal dialog closes.
	    this.ok = true;
	    updateDistributionView();
	    formWindowClosing(null);
	}

    }

    /**
     * Shared close path for OK, Cancel and the window closing. The placement is stored in the
     * settings map before dispose so the next dialog can restore it.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {
	WindowPlacement.saveWindowState(this, TrenoMain.defaultData.settings.get("GeneraDistribuzioneDialog")); //$NON-NLS-1$
	this.dispose();
    }

    /**
     * Cancel leaves distribution and ok as they are; the parent view is not refreshed.
     */
    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {
	formWindowClosing(null); // = tasto X
    }

    /**
     * Switching between mean/variance/shift and parameter input rebuilds which labels and fields
     * are visible and whether Generate is enabled.
     */
    final void jComboBoxSelezionaTipoInputItemStateChanged(java.awt.event.ItemEvent evt) {
	aggiornaRichiestaParametri();
    }

    /**
     * Only the caption changes; the number in the field keeps its value.
     */
    final void jRadioButtonStartTailPercentageActionPerformed(java.awt.event.ActionEvent evt) {
	this.jLabelPercentualeOValoreAssoluto.setText("%");
    }

    final void jRadioButtonStartTailAbsoluteValueActionPerformed(java.awt.event.ActionEvent evt) {
	this.jLabelPercentualeOValoreAssoluto.setText(testi.getString("CostruzioneDistribuzioni.valore"));
    }

    // nota: tutti i metodi qui sotto si occupano di plasmare il valore number
    // ad avere un determinato multiplo di step
    final void jTextFieldStartCutFocusLost(java.awt.event.FocusEvent evt) {
	// Non-integer text gives null, so the field is left untouched instead of showing an error. For
	// example, with step 60 the text 100 becomes 120.
	correggiValoriAMultipliStep(this.jTextFieldStartCut, getTaglioIniziale(false));
    }

    final void jTextFieldStartTailFocusLost(java.awt.event.FocusEvent evt) {
	// A percentage tail start is never rounded or snapped.
	if (this.jRadioButtonStartTailAbsoluteValue.isSelected()) {
	    Double number = getInizioCoda(false);
	    if (number != null) {
		// se number non e' intero lo rendo intero
		if (!number.equals(Math.floor(number))) {
		    // A decimal such as 12.6 is rounded to 13.0 and written back first. The snap below
		    // then works on 13, which with step 60 becomes 0.
		    number = (double) Math.round(number);
		    jTextFieldStartTail.setText("" + number);
		}
		// gestisco gli step
		correggiValoriAMultipliStep(this.jTextFieldStartTail, (int) Math.round(number));
	    }
	}
    }

    /**
     * Integer.parseInt rejects decimals and surrounding spaces, so such text is left unchanged
     * here.
     */
    final void jTextFieldEndTailFocusLost(java.awt.event.FocusEvent evt) {
	correggiValoriAMultipliStep(this.jTextFieldEndTail, getFineCoda(false));
    }

    final void jTextFieldEndCutFocusLost(java.awt.event.FocusEvent evt) {
	correggiValoriAMultipliStep(this.jTextFieldEndCut, getTaglioFinale(false));
    }

    /*
     * logica: setta il contenuto di campo di testo f sul multiplo dello step
     * piu' vicino
     */
    private void correggiValoriAMultipliStep(JTextField f, Integer number) {
	// Math.round gives the nearest multiple, with halves rounding upward. With step 60: 100 gives
	// 2 × 60 = 120, 90 gives 1.5, rounded to 2, which gives 120, and -90 gives -1.5, rounded to
	// -1, which gives -60. A null number, or a value already a multiple, leaves the text as typed.
	if (number != null && number % step != 0) {
	    f.setText("" + (int) (Math.round(((double) number) / step) * step)); // arrotonda al multiplo piu' vicino
	}
    }

    // helpers
    private Double getInizioCoda(boolean showDialog) {
	try {
	    return Double.parseDouble(this.jTextFieldStartTail.getText());
	} catch (Exception e) {
	    if (showDialog)
		Dialogs.showMessageWithType(
			this,
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"),
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"),
			Dialogs.ERROR_MESSAGE_TYPE);
	    return null;
	}
    }

    /**
     * Returns null for empty, decimal or padded text. The error dialog appears only when
     * showDialog is true.
     */
    private Integer getFineCoda(boolean showDialog) {
	try {
	    return Integer.parseInt(this.jTextFieldEndTail.getText());
	} catch (Exception e) {
	    if (showDialog)
		Dialogs.showMessageWithType(
			this,
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"),
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"),
			Dialogs.ERROR_MESSAGE_TYPE);
	    return null;
	}
    }

    /**
     * Same contract as getFineCoda, for the start cut field.
     */
    private Integer getTaglioIniziale(boolean showDialog) {
	try {
	    return Integer.parseInt(this.jTextFieldStartCut.getText());
	} catch (Exception e) {
	    if (showDialog)
		Dialogs.showMessageWithType(
			this,
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"),
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"),
			Dialogs.ERROR_MESSAGE_TYPE);
	    return null;
	}
    }

    /**
     * Same contract as getFineCoda, for the end cut field.
     */
    private Integer getTaglioFinale(boolean showDialog) {
	try {
	    return Integer.parseInt(this.jTextFieldEndCut.getText());
	} catch (Exception e) {
	    if (showDialog)
		Dialogs.showMessageWithType(
			this,
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"),
			testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"),
			Dialogs.ERROR_MESSAGE_TYPE);
	    return null;
	}
    }

    /*
     * disabilito / abilito e modifico gli input di testo a seconda se siamo
     in modalita`: 1) media/varianza/traslazione 2) parametri della
     distribuzione
     */
    private void aggiornaRichiestaParametri() {
	/* per default: nascondo tutte le labels e i textfields */
	this.jLabelV1.setVisible(false);
	this.jLabelV2.setVisible(false);
	this.jLabelV3.setVisible(false);
	this.jTextV1.setVisible(false);
	this.jTextV2.setVisible(false);
	this.jTextV3.setVisible(false);

	/* poi disabilito il pulsante genera */
	this.jButtonGenera.setEnabled(false);

	/* default: il campo di errore e' visibile */
	this.jLabelInputNonSupportato.setVisible(true);

	/* faccio un controllo di consistenza: se qualcosa non va esco */
	if (this.distr == null)
	    return;
	// Guards the index -1 that the input type combo has before definisciJCBTipoInput fills it.
	if (this.jComboBoxSelezionaTipoInput.getSelectedIndex() != 0 && this.jComboBoxSelezionaTipoInput.getSelectedIndex() != 1)
	    return;

	/*
	 * nota: se l'utente ha scelto un tipo di input media-var-tras. ma la
	 * distribuzione non lo supporta allora mantiene tutte le
	 * label/textbox invisibili, e cosi' ho evidenziato l'errore (in modo
	 * predefinito il combo box dei tipi di input e` su media-var-tras.)
	 * 
	 * PROPOSITO: avviso l'utente che la distr. selezionata non supporta
	 * un certo metodo di generazione
	 */

	if (!this.distr.setMediaVarianzaTraslazioneDisponibile())
	    if (this.jComboBoxSelezionaTipoInput.getSelectedIndex() == 0) // mediavar
		return;

	/*
	 * se sono qui: l'input e` supportato quindi cancello l'etichetta
	 */
	this.jLabelInputNonSupportato.setVisible(false);

	/* e poi abilito il pulsante genera */
	this.jButtonGenera.setEnabled(true);

	/* e quindi mi muovo in funzione del tipo di input scelto */
	if (this.jComboBoxSelezionaTipoInput.getSelectedIndex() == 0) // mediavarianza
	{
	    // All three pairs are shown, with the mean, variance and shift captions.
	    this.jLabelV1.setVisible(true);
	    this.jLabelV2.setVisible(true);
	    this.jLabelV3.setVisible(true);
	    this.jTextV1.setVisible(true);
	    this.jTextV2.setVisible(true);
	    this.jTextV3.setVisible(true);
	    this.jLabelV1.setText(testi.getString("CostruzioneDistribuzioni.media"));
	    this.jLabelV2.setText(testi.getString("CostruzioneDistribuzioni.varianza"));
	    this.jLabelV3.setText(testi.getString("CostruzioneDistribuzioni.traslazione"));
	} else {
	    // One label and field pair per parameter name, in list order, for up to three. Names
	    // beyond the third have no case and are ignored. Pairs not reached stay hidden but keep
	    // their text, which parametriValidi still parses.
	    java.util.List listaParametri = distr.getListaParametri();
	    // ogni parametro occupa una delle tre coppie label/textfield
	    for (int i = 0; i < listaParametri.size(); i++) {
		String s = (String) listaParametri.get(i);
		switch (i) {
		    case 0:
			this.jLabelV1.setVisible(true);
			this.jTextV1.setVisible(true);
			this.jLabelV1.setText(s);
			break;
		    case 1:
			this.jLabelV2.setVisible(true);
			this.jTextV2.setVisible(true);
			this.jLabelV2.setText(s);
			break;
		    case 2:
			this.jLabelV3.setVisible(true);
			this.jTextV3.setVisible(true);
			this.jLabelV3.setText(s);
			break;
		}
	    }
	}
    }

    // creazione del grafico (panel che contiene il grafico)
    private HistogramChartPanel createChart(IntervalXYDataset istogrammaStocastica) {
	// Passing false for tooltips only skips the factory's default generator. A custom generator is
	// installed on the renderer just below, and createDataset replaces it once a histogram exists.
	jfreechart = ChartFactory.createXYBarChart("", // chart title
		testi.getString("Distribuzioni.secondi"), // domain
		// axis label
		false, // date axis?
		testi.getString("Distribuzioni.treni"), // range axis label
		istogrammaStocastica, // dataset
		PlotOrientation.VERTICAL, false, // legend?
		false, // tooltips?
		false // URLs?
		);

	jfreechart.setBackgroundPaint(Color.white);
	XYPlot xyPlot = jfreechart.getXYPlot();

	// change the default auto-tooltips to have custom ones!
	XYItemRenderer renderer = xyPlot.getRenderer();

	renderer.setSeriesPaint(0, Color.DARK_GRAY);
	// The x value is formatted with the default DecimalFormat and the y value with three decimals,
	// inside the pattern taken from the bundle.
	renderer.setBaseToolTipGenerator(
		new StandardXYToolTipGenerator(
			testi.getString("Distribuzioni.commentoBarra1Sec"),
			new DecimalFormat(),
			new DecimalFormat("0.000")));
	// il renderer gestisce le barre
	XYBarRenderer xybarrenderer = (XYBarRenderer) xyPlot.getRenderer();
	// ...lo setto in modo da avere barre piatte
	xybarrenderer.setBarPainter(new StandardXYBarPainter());
	// ... margine delle barre
	xybarrenderer.setMargin(0.5);
	// Together with the XYBarDataset width of step * 2 set in createDataset, the 0.5 margin trims
	// half of each bar. With step 60, a bar is given width 120 and drawn 60 wide, so adjacent
	// intervals just touch.
	xyPlot.setBackgroundPaint(Color.lightGray);
	xyPlot.setRangeGridlinePaint(Color.white);

	// The preferred size only matters before the surrounding GroupLayout stretches the chart
	// panel.
	HistogramChartPanel chartPanel = new HistogramChartPanel(jfreechart);
	chartPanel.setPreferredSize(new java.awt.Dimension(454, 219));
	return chartPanel;
    }

    // dataset per costruire l'istogramma
    protected final void createDataset(Map<Integer, Integer> categoricalExperiment) {
	// ----------- INIZIALIZZAZIONE DATASET E LABEL Y ------------
	if (dataset == null) {
	    // Built only once: the 1/3 width here is temporary, because every call ends by setting the
	    // width to step * 2. The range axis label is also set only on this first call.
	    seriesDataset = new XYSeriesCollection();
	    dataset = new XYBarDataset(seriesDataset, 0.3333333333333333);

	    XYPlot xyPlot = jfreechart.getXYPlot();
	    xyPlot.getRangeAxis().setLabel(testi.getString("Distribuzioni.label"));
	    xyPlot.setDataset(dataset);
	}
	// --------------------------------------------------------------

	// ----------- DEFINIZIONE NUOVA SERIE DA AGGIUNGERE --------------
	XYSeries xyseries = new XYSeries(testi.getString("Distribuzioni.didascalia"));

	// A null map, as at construction, skips this block and leaves an empty series with the default
	// tooltip generator.
	if (categoricalExperiment != null) {
	    // il tooltip riporta il cumulativo, rispetto ai dati classici
	    // (x è l'intervallo e y il numero di treni di tale intervallo)
	    XYItemRenderer renderer = jfreechart.getXYPlot().getRenderer();
	    // The tooltip generator receives the current map, so it is replaced on every redraw with a
	    // histogram.
	    renderer.setBaseToolTipGenerator(new XYToolTipDistribuzioneCumulativa(testi.getString("Distribuzioni.toolTipDistribuzioneCumulativa"), categoricalExperiment));

	    // ncumul starts at DEFINITION and loses every count, leaving the mass not covered by the
	    // map. maxN ends as the key of the last entry in the map's iteration order; its start
	    // value of -step makes an empty map put the residue at 0. Each bar sits at its interval
	    // centre, key + step / 2.0, with a height of count / 10^7.
	    int ncumul = (int) Distribution.DEFINITION;
	    int maxN = -step;
	    for (Map.Entry entry : categoricalExperiment.entrySet()) {
		xyseries.add((Integer) entry.getKey() + (step / 2.0), (Integer) entry.getValue() / Math.pow(10.0, 7.0));
		ncumul -= (Integer) entry.getValue();
		maxN = (Integer) entry.getKey();
	    }
	    // il residuo fino a DEFINITION va in un'ultima barra dopo l'ultimo intervallo
	    if (ncumul > 0)
		xyseries.add(maxN + step, ncumul / Math.pow(10.0, 7.0));
	}

	// -----------------------------------------------------
	seriesDataset.removeAllSeries();
	// aggiunge la nuova serie
	seriesDataset.addSeries(xyseries);

	((XYBarDataset) this.dataset).setBarWidth(step * 2.0);

	// se il jPanelGrafico è stato impostato provvedo ad aggiornare ciò che mi interessa
	if (jPanelGrafico != null && (jPanelGrafico instanceof HistogramChartPanel) && categoricalExperiment != null) {
	    Integer xminimum = null;
	    Integer xmaximum = null;
	    Integer yminimum = null;
	    Integer ymaximum = null;
	    // estrai la extended range
	    java.util.Collection<Integer> st = categoricalExperiment.keySet();
	    // Minimum and maximum keys and counts are taken over the map only; the residue bar is not
	    // included.
	    for (Integer int_i : st) {
		int sec_i = int_i;
		if (xminimum == null || sec_i < xminimum)
		    xminimum = sec_i;
		if (xmaximum == null || sec_i > xmaximum)
		    xmaximum = sec_i;
		Integer r_i = categoricalExperiment.get(sec_i);
		if (yminimum == null || r_i < yminimum)
		    yminimum = r_i;
		if (ymaximum == null || r_i > ymaximum)
		    ymaximum = r_i;
	    }

	    // An empty map leaves all four bounds null and skips this call. The y range runs from 0 to
	    // the largest count as a percentage of DEFINITION: a count equal to a quarter of
	    // DEFINITION gives 25.0.
	    if (xminimum != null && xmaximum != null && yminimum != null && ymaximum != null) {
		((HistogramChartPanel) jPanelGrafico).setDataRange(xminimum, xmaximum, 0.0, ymaximum * 100.0 / Distribution.DEFINITION);
	    }
	}
    }
}
