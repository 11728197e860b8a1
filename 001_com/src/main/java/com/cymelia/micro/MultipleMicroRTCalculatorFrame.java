/*
 * Dialog that collects normal and maximum performance percentages, then computes minimum running
 * times for a chosen set of trains and train groups with the Trilogy process. The constructor
 * restores the saved percentages and the use-group-data flag from the catalog data of trenoBase,
 * and each spinner listener writes its value straight into datiPrestazione or datiPrestazioneMax.
 * Each of the three buttons records a CALLBACK_MODE and calls runTrilogy, which either opens
 * TrilogyManagementFrame with this frame as callback, or runs Trilogy at once and calls useTrilogy
 * itself. useTrilogy builds a MultipleRTCalculator through calcola and keeps it in mrtc;
 * trilogyDone later elaborates the watcher results with it and closes the frame. close stores the
 * performance data, the check box state and the window placement so the next opening starts from
 * them.
 */
package com.cymelia.micro;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.MessageFormat;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JTextField;

/**
 * Frame for computing running times of several trains and train groups at once; it is both the
 * listener that receives Trilogy results and the callback that TrilogyManagementFrame is given.
 */
@SuppressWarnings("serial")
public class MultipleMicroRTCalculatorFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle,
		TrilogyAwaiter, TrilogyManagementCallback {

	// mode for calling trilogy
	private enum CALLBACK_MODE {
		/**
		 * MRT and TT both lead to applica, with editOrario false and true respectively; REVIEW
		 * leads to calculateAndReview and a preview window.
		 */
		MRT, TT, REVIEW
	};

	/**
	 * Localized texts; they must be loaded before any handler runs, since every label and dialog
	 * message reads from it.
	 */
	private ResourceBundle testi;
	private InterfacciaOrario interfacciaOrario;
	private TrenoBase trenoBase;
	private IDatiTipoCodice tipoCodice;
	private List<TrenoRiferimento> trainsList;
	private List<Integer> trainGroupsList;
	/**
	 * Normal performance percentages, edited in place by the left column of spinners and saved
	 * back into the catalog by close.
	 */
	private DatiPrestazioneMicro datiPrestazione;
	/**
	 * Maximum performance percentages, edited in place by the right column of spinners and saved
	 * back into the catalog by close.
	 */
	private DatiPrestazioneMicro datiPrestazioneMax;

	/**
	 * Set by each button handler before runTrilogy; useTrilogy switches on it, and trilogyDone
	 * uses it to tell REVIEW from the two apply modes.
	 */
	private CALLBACK_MODE callbackMode;
	/**
	 * Set only by applica; trilogyDone passes it on, so in REVIEW mode it still holds whatever the
	 * last applica set, or false if applica never ran.
	 */
	private boolean editOrario;
	/**
	 * Calculator shared between calcola, applica and trilogyDone; trilogyDone does nothing with
	 * the results when it is null.
	 */
	private MultipleRTCalculator mrtc;

	/**
	 * Builds only the widgets: testi, trenoBase and both performance objects stay null, so close
	 * and the calculation paths need the other constructor.
	 */
	public MultipleMicroRTCalculatorFrame() {
		initComponents();
	}

	/**
	 * Creates new form MultipleMicroRTCalculatorFrame
	 */
	public MultipleMicroRTCalculatorFrame(TrenoBase trenoBase, List<TrenoRiferimento> trains,
			List<Integer> tgNumbers, IDatiTipoCodice tipoCodice) {
		this.trenoBase = trenoBase;
		trainsList = trains;
		trainGroupsList = tgNumbers;
		this.tipoCodice = tipoCodice;
		// Obtained before initComponents, because the train group count further down asks it which
		// groups have performance data.
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		try {
			// A missing bundle, or a bundle whose VersioneProgramma differs from the running
			// program version, ends the whole process with status 0 instead of opening the frame.
			testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException ex) {
			System.exit(0);
		}

		// Both performance objects are loaded before initComponents because the spinner listeners
		// write into them as soon as a spinner value changes; any failure while reading, such as a
		// stored object of another type, falls back to fresh defaults.
		try {
			datiPrestazione = (DatiPrestazioneMicro) trenoBase.getCatalogData("MultipleTrainGroupMicroRTCalculator")
					.getOrDefault("datiPrestazione", new DatiPrestazioneMicro());
		} catch (Exception ex) {
			datiPrestazione = new DatiPrestazioneMicro();
		}
		try {
			datiPrestazioneMax = (DatiPrestazioneMicro) trenoBase.getCatalogData("MultipleTrainGroupMicroRTCalculator")
					.getOrDefault("datiPrestazioneMax", new DatiPrestazioneMicro());
		} catch (Exception ex) {
			datiPrestazioneMax = new DatiPrestazioneMicro();
		}

		initComponents();
		// Restores the saved size and position from the same catalog name that close writes back.
		WindowPlacement.restoreWindow(this, trenoBase.getDefaultData("MultipleTrainGroupMicroRTCalculator"));
		// Values are capped at each spinner's ceiling (braking at 70, the rest at 100). A changed
		// value fires the spinner's listener, which writes the capped value back: a saved braking
		// value of 85 is shown as 70 and stored as 70.
		jSpinnerAccelerazione.setValue(Math.min(datiPrestazione.getAccelerazione(), 100.0d));
		jSpinnerAderenza.setValue(Math.min(datiPrestazione.getAderenza(), 100.0d));
		jSpinnerFrenatura.setValue(Math.min(datiPrestazione.getFrenatura(), 70.0d));
		jSpinnerRegime.setValue(Math.min(datiPrestazione.getRegime(), 100.0d));
		jSpinnerVMaxConvoglio.setValue(Math.min(datiPrestazione.getVMaxConvoglio(), 100.0d));
		jSpinnerAccelerazioneMax.setValue(Math.min(datiPrestazioneMax.getAccelerazione(), 100.0d));
		jSpinnerAderenzaMax.setValue(Math.min(datiPrestazioneMax.getAderenza(), 100.0d));
		jSpinnerFrenaturaMax.setValue(Math.min(datiPrestazioneMax.getFrenatura(), 70.0d));
		jSpinnerRegimeMax.setValue(Math.min(datiPrestazioneMax.getRegime(), 100.0d));
		jSpinnerVMaxConvoglioMax.setValue(Math.min(datiPrestazioneMax.getVMaxConvoglio(), 100.0d));
		// Stored as a boxed Boolean and unboxed here; false is used when the catalog has no entry
		// yet.
		jCheckBoxUseTrainGroupData.setSelected((boolean) trenoBase.getCatalogData("MultipleTrainGroupMicroRTCalculator")
				.getOrDefault("useTrainGroupPerformanceData", false));

		// The train count and the group count are passed to the title pattern as its first and
		// second arguments.
		setTitle(MessageFormat.format(testi.getString("MultipleTrainGroupMicroRTCalculator.title"), trains.size(),
				tgNumbers.size()));
		jLabelPerformanceData.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.performanceData"));
		jCheckBoxUseTrainGroupData
				.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.useTrainGroupsPerformanceData"));
		// Called by hand because setSelected fires no item event when the stored flag equals the
		// initial true, and the label must still get its text.
		jCheckBoxUseTrainGroupDataItemStateChanged(null);
		jLabelAccelerazione.setText(testi.getString("PercentualiPrestazione.accelerazione"));
		jLabelRegime.setText(testi.getString("PercentualiPrestazione.regime"));
		jLabelVMaxConvoglio.setText(testi.getString("PercentualiPrestazione.vMaxConvoglio"));
		jLabelFrenatura.setText(testi.getString("PercentualiPrestazione.frenatura"));
		jLabelAderenza.setText(testi.getString("PercentualiPrestazione.aderenza"));
		jLabelPrestazioni.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.prestazioni"));
		jLabelPrestazioniNormali.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.prestazioniNormali"));
		jLabelPrestazioniMax.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.prestazioniMax"));
		jButtonCalculateAndApplyMRT.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.calculateApplyMRT"));
		jButtonCalculateAndApplyTT.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.calculateApplyTT"));
		jButtonCalculateAndReview.setText(testi.getString("MultipleTrainGroupMicroRTCalculator.calculateReview"));

		// count the train groups whose performance data can be used
		int avCnt = 0;
		for (int tg : tgNumbers) {
			if (interfacciaOrario.getFamiglie().hasDatiPrestazione(tg)) {
				++avCnt;
			}
		}

		// No group has data: only the normal column is disabled, and the maximum spinners stay
		// editable. An empty group list also ends up here, since 0 equals 0.
		if (avCnt == 0) {
			jLabelWarningUsoPerformance.setText(
					testi.getString("MultipleTrainGroupMicroRTCalculator.warningPerformanceNormaliNonUtilizzabili"));
			jSpinnerAccelerazione.setEnabled(false);
			jSpinnerAderenza.setEnabled(false);
			jSpinnerFrenatura.setEnabled(false);
			jSpinnerRegime.setEnabled(false);
			jSpinnerVMaxConvoglio.setEnabled(false);
		} else if (avCnt < tgNumbers.size()) {
			jLabelWarningUsoPerformance.setText(MessageFormat.format(
					testi.getString("MultipleTrainGroupMicroRTCalculator.warningPerformance"), avCnt, tgNumbers.size()));
		} else {
			// Every group has data, so the warning label is hidden and takes no room in the
			// layout.
			jLabelWarningUsoPerformance.setVisible(false);
		}

		// Packed again because the localized texts set above can be wider than the placeholder
		// texts used by initComponents.
		pack();
		jButtonCalculateAndApplyMRT.requestFocus();
	}

	/**
	 * Generated form code: creates the widgets, attaches each listener as a separate closure
	 * object built with this frame, and lays the dialog out; placeholder texts set here are
	 * replaced by the constructor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        buttonGroupData = new javax.swing.ButtonGroup();
        jLabelPerformanceData = new javax.swing.JLabel();
        jButtonCalculateAndApplyMRT = new javax.swing.JButton();
        jButtonCalculateAndReview = new javax.swing.JButton();
        jCheckBoxUseTrainGroupData = new javax.swing.JCheckBox();
        jLabelSpecificPerformanceData = new javax.swing.JLabel();
        jButtonCalculateAndApplyTT = new javax.swing.JButton();
        jPanelPrestazioni = new javax.swing.JPanel();
        jLabelPrestazioni = new javax.swing.JLabel();
        jLabelPrestazioniNormali = new javax.swing.JLabel();
        jLabelPrestazioniMax = new javax.swing.JLabel();
        jLabelAccelerazione = new javax.swing.JLabel();
        jSpinnerAccelerazione = new javax.swing.JSpinner();
        jSpinnerAccelerazioneMax = new javax.swing.JSpinner();
        jLabelFrenatura = new javax.swing.JLabel();
        jSpinnerFrenatura = new javax.swing.JSpinner();
        jSpinnerFrenaturaMax = new javax.swing.JSpinner();
        jLabelRegime = new javax.swing.JLabel();
        jSpinnerRegime = new javax.swing.JSpinner();
        jSpinnerRegimeMax = new javax.swing.JSpinner();
        jLabelAderenza = new javax.swing.JLabel();
        jSpinnerAderenza = new javax.swing.JSpinner();
        jSpinnerAderenzaMax = new javax.swing.JSpinner();
        jLabelVMaxConvoglio = new javax.swing.JLabel();
        jSpinnerVMaxConvoglio = new javax.swing.JSpinner();
        jSpinnerVMaxConvoglioMax = new javax.swing.JSpinner();
        jLabelWarningUsoPerformance = new javax.swing.JLabel();

        // Closing the window does nothing by itself; the window listener below has to route it, so
        // data is saved before dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new MultipleMicroRTCalculatorFrameClosure(this));

        jLabelPerformanceData.setText("jLabelPerfData");

        jButtonCalculateAndApplyMRT.setText("mrt");
        jButtonCalculateAndApplyMRT.addActionListener(new MultipleMicroRTCalculatorFrameClosure2(this));

        jButtonCalculateAndReview.setText("rev");
        jButtonCalculateAndReview.addActionListener(new MultipleMicroRTCalculatorFrameClosure3(this));

        jCheckBoxUseTrainGroupData.setSelected(true);
        jCheckBoxUseTrainGroupData.setText("jCheckUseTGData");
        jCheckBoxUseTrainGroupData.addItemListener(new MultipleMicroRTCalculatorFrameClosure4(this));

        jLabelSpecificPerformanceData.setText("jLabelSpecificPerfData");

        jButtonCalculateAndApplyTT.setText("tt");
        jButtonCalculateAndApplyTT.addActionListener(new MultipleMicroRTCalculatorFrameClosure5(this));

        // Six rows of three cells: a header row, then one row for each parameter holding its
        // label, the normal spinner and the maximum spinner, so the order of the add calls below
        // fixes the table.
        jPanelPrestazioni.setLayout(new java.awt.GridLayout(6, 3, 5, 5));

        jLabelPrestazioni.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPrestazioni.setText("perf");
        jPanelPrestazioni.add(jLabelPrestazioni);

        jLabelPrestazioniNormali.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPrestazioniNormali.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelPrestazioniNormali.setText("norm");
        jPanelPrestazioni.add(jLabelPrestazioniNormali);

        jLabelPrestazioniMax.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPrestazioniMax.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelPrestazioniMax.setText("norm");
        jPanelPrestazioni.add(jLabelPrestazioniMax);

        jLabelAccelerazione.setText("accelerazione");
        jPanelPrestazioni.add(jLabelAccelerazione);

        // Each spinner holds Double values from 20 to 100 in steps of 1, so the change handlers
        // can cast getValue to Double; here the initial value is 100.
        jSpinnerAccelerazione.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerAccelerazione.addChangeListener(new MultipleMicroRTCalculatorFrameClosure6(this));
        jPanelPrestazioni.add(jSpinnerAccelerazione);

        jSpinnerAccelerazioneMax.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerAccelerazioneMax.addChangeListener(new MultipleMicroRTCalculatorFrameClosure7(this));
        jPanelPrestazioni.add(jSpinnerAccelerazioneMax);

        jLabelFrenatura.setText("frenatura");
        jPanelPrestazioni.add(jLabelFrenatura);

        // Braking spinners start at 70, which is also the cap the constructor applies, although
        // their maximum is 100.
        jSpinnerFrenatura.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(70.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerFrenatura.addChangeListener(new MultipleMicroRTCalculatorFrameClosure8(this));
        jPanelPrestazioni.add(jSpinnerFrenatura);

        jSpinnerFrenaturaMax.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(70.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerFrenaturaMax.addChangeListener(new MultipleMicroRTCalculatorFrameClosure9(this));
        jPanelPrestazioni.add(jSpinnerFrenaturaMax);

        jLabelRegime.setText("regime");
        jPanelPrestazioni.add(jLabelRegime);

        jSpinnerRegime.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerRegime.addChangeListener(new MultipleMicroRTCalculatorFrameClosure10(this));
        jPanelPrestazioni.add(jSpinnerRegime);

        jSpinnerRegimeMax.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerRegimeMax.addChangeListener(new MultipleMicroRTCalculatorFrameClosure11(this));
        jPanelPrestazioni.add(jSpinnerRegimeMax);

        jLabelAderenza.setText("aderenza");
        jPanelPrestazioni.add(jLabelAderenza);

        jSpinnerAderenza.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerAderenza.addChangeListener(new MultipleMicroRTCalculatorFrameClosure12(this));
        jPanelPrestazioni.add(jSpinnerAderenza);

        jSpinnerAderenzaMax.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerAderenzaMax.addChangeListener(new MultipleMicroRTCalculatorFrameClosure13(this));
        jPanelPrestazioni.add(jSpinnerAderenzaMax);

        jLabelVMaxConvoglio.setText("velocita massima");
        jPanelPrestazioni.add(jLabelVMaxConvoglio);

        jSpinnerVMaxConvoglio.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerVMaxConvoglio.addChangeListener(new MultipleMicroRTCalculatorFrameClosure14(this));
        jPanelPrestazioni.add(jSpinnerVMaxConvoglio);

        jSpinnerVMaxConvoglioMax.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(100.0d), Double.valueOf(20.0d), Double.valueOf(100.0d), Double.valueOf(1.0d)));
        jSpinnerVMaxConvoglioMax.addChangeListener(new MultipleMicroRTCalculatorFrameClosure15(this));
        jPanelPrestazioni.add(jSpinnerVMaxConvoglioMax);

        jLabelWarningUsoPerformance.setText("performance warning");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the buttons sit in one row, review on the left, TT in the middle and MRT on
        // the right, with stretchable gaps; the performance table and warning are centred by
        // elastic gaps on both sides.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonCalculateAndReview)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCalculateAndApplyTT)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCalculateAndApplyMRT))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelSpecificPerformanceData)
                                    .addComponent(jCheckBoxUseTrainGroupData)))
                            .addComponent(jLabelPerformanceData))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jPanelPrestazioni, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelWarningUsoPerformance))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically: the heading, the check box, the specific-data label, the table, the warning,
        // then the button row aligned on its baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelPerformanceData)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxUseTrainGroupData)
                .addGap(18, 18, Short.MAX_VALUE)
                .addComponent(jLabelSpecificPerformanceData)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelPrestazioni, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelWarningUsoPerformance)
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCalculateAndApplyTT)
                    .addComponent(jButtonCalculateAndApplyMRT)
                    .addComponent(jButtonCalculateAndReview))
                .addGap(11, 11, 11))
        );

        pack();
    }// </editor-fold>

	/**
	 * Also called with null by trilogyDone and trilogyFailed, so it must not use evt.
	 */
	final void formWindowClosing(java.awt.event.WindowEvent evt) {
		close();
	}

	/**
	 * Ignores its event, which lets the constructor call it with null; the label text follows the
	 * check box state.
	 */
	final void jCheckBoxUseTrainGroupDataItemStateChanged(java.awt.event.ItemEvent evt) {
		jLabelSpecificPerformanceData
				.setText((jCheckBoxUseTrainGroupData.isSelected())
						? testi.getString("MultipleTrainGroupMicroRTCalculator.performanceDataOtherTrainGroups")
						: testi.getString("MultipleTrainGroupMicroRTCalculator.performanceDataAllTrainGroups"));
	}

	/**
	 * The mode is stored before runTrilogy because useTrilogy, possibly reached right away,
	 * switches on it.
	 */
	final void jButtonCalculateAndApplyMRTActionPerformed(java.awt.event.ActionEvent evt) {
		callbackMode = CALLBACK_MODE.MRT;
		runTrilogy();
	}

	/**
	 * If Trilogy is not running, the management frame is opened and this frame disabled until
	 * abortUsingTrilogy or useTrilogy is invoked; if it is running, it is started directly and
	 * useTrilogy runs in this same call.
	 */
	private void runTrilogy() {
		// try to run Trilogy instantly
		boolean instantRun = false;
		if (!TrilogyManager.isRunning()) {
			new TrilogyManagementFrame(trenoBase, this).setVisible(true);
			// Disabling keeps the buttons from starting a second Trilogy session while the
			// management frame is open.
			this.setEnabled(false);
		} else {
			try {
				TrilogyManager.run(trenoBase);
				instantRun = true;
			} catch (TrilogyException e) {
				System.out.println(e.getMessage());
				Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("CalcolatoreTempoPercorrenza.errore"),
						Dialogs.ERROR_MESSAGE_TYPE);
			}
		}

		// if instant run, go ahead
		if (instantRun) {
			useTrilogy();
		}
	}

	/**
	 * Only prepares the calculator; the results are applied later in trilogyDone, which reads
	 * editOrario and mrtc.
	 */
	private void applica(boolean isTT) {
		editOrario = isTT;
		// Overwrites mrtc with the return value, so a failed calculation leaves mrtc null and
		// trilogyDone then just closes the frame.
		mrtc = calcola();
	}

	final void jButtonCalculateAndReviewActionPerformed(java.awt.event.ActionEvent evt) {
		callbackMode = CALLBACK_MODE.REVIEW;
		runTrilogy();
	}

	/**
	 * Fills the running-time data with minimum running times and opens a preview on it; nothing is
	 * written back from here. A null calculator means calcola has already shown an error.
	 */
	private void calculateAndReview() {
		MultipleRTCalculator cmrt = calcola();
		if (cmrt != null) {
			MultipleRunningTimeData mrtd = cmrt.getMultipleRunningTimeData();
			MultipleMinRunningTimeEditor mmrte = new MultipleMinRunningTimeEditor(interfacciaOrario, mrtd);
			try {
				// Must run before the preview is created, since the preview receives the same mrtd
				// object.
				mmrte.updateMultipleRunningTimeDataWithMinimumRunningTimes(false, false);
				new MinRunningTimePreviewerFrame(this, interfacciaOrario, trenoBase, mrtd, cmrt).setVisible(true);
			} catch (ErroreFamigliaNonValida | ErroreParametro ex) {
				Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("CalcolatoreTempoPercorrenza.errore"),
						Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}

	final void jButtonCalculateAndApplyTTActionPerformed(java.awt.event.ActionEvent evt) {
		callbackMode = CALLBACK_MODE.TT;
		runTrilogy();
	}

	/**
	 * Each spinner handler writes into the shared performance object at once, so calcola and close
	 * always see the current spinner values.
	 */
	final void jSpinnerAccelerazioneStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazione.setAccelerazione((Double) jSpinnerAccelerazione.getValue());
	}

	final void jSpinnerAderenzaStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazione.setAderenza((Double) jSpinnerAderenza.getValue());
	}

	final void jSpinnerVMaxConvoglioStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazione.setVMaxConvoglio((Double) jSpinnerVMaxConvoglio.getValue());
	}

	final void jSpinnerRegimeStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazione.setRegime((Double) jSpinnerRegime.getValue());
	}

	final void jSpinnerFrenaturaStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazione.setFrenatura((Double) jSpinnerFrenatura.getValue());
	}

	final void jSpinnerAccelerazioneMaxStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazioneMax.setAccelerazione((Double) jSpinnerAccelerazioneMax.getValue());
	}

	final void jSpinnerAderenzaMaxStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazioneMax.setAderenza((Double) jSpinnerAderenzaMax.getValue());
	}

	final void jSpinnerVMaxConvoglioMaxStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazioneMax.setVMaxConvoglio((Double) jSpinnerVMaxConvoglioMax.getValue());
	}

	final void jSpinnerRegimeMaxStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazioneMax.setRegime((Double) jSpinnerRegimeMax.getValue());
	}

	final void jSpinnerFrenaturaMaxStateChanged(javax.swing.event.ChangeEvent evt) {
		datiPrestazioneMax.setFrenatura((Double) jSpinnerFrenaturaMax.getValue());
	}

	/**
	 * Builds a calculator from the current inputs and stores it in mrtc before running it, so mrtc
	 * holds it even when null is returned. A partial failure keeps the calculator and only warns;
	 * a total failure returns null.
	 */
	private MultipleRTCalculator calcola() {
		mrtc = new MultipleRTCalculator(interfacciaOrario, tipoCodice, trainsList, trainGroupsList, datiPrestazione,
				datiPrestazioneMax, jCheckBoxUseTrainGroupData.isSelected());
		try {
			mrtc.calcola(this);
		} catch (Exception ex) {
			try {
				// Counts what the calculator managed before the exception, e.g. 2 trains and 0
				// groups add to 2, which is a warning rather than an error.
				int treniCalcolati = mrtc.getTreniCalcolati().size();
				int famiglieCalcolate = mrtc.getFamiglieCalcolate().size();
				if (treniCalcolati + famiglieCalcolate <= 0) {
					Dialogs.showMessageWithType(this,
							MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"),
									ex.getMessage()),
							testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
					return null;
				} else {
					Dialogs.showMessageWithType(this,
							MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.warningRTCMicro"),
									treniCalcolati, famiglieCalcolate, ex.getMessage()),
							testi.getString("CalcolatoreTempoPercorrenza.warning"), Dialogs.WARNING_MESSAGE_TYPE);
				}
			} catch (Exception ex2) {
				Dialogs.showMessageWithType(this,
						MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"),
								ex.getMessage()),
						testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return null;
			}
		}

		// Reached both on full success and after a partial-failure warning.
		return mrtc;
	}

	// implementation of TrilogyAwaiter
	@Override
	public void trilogyDone(List<WatcherResult> results) {
		// Elaborates the Trilogy results with mrtc, derives minimum running times first for the
		// trains and then for the groups, reports stored calculation errors, and finally closes
		// the frame; any exception along the way becomes an error dialog before the close.
		try {
			if (mrtc != null) {
				mrtc.elaborate(results);

				// get previous data
				MultipleMinRunningTimeEditor mmrte = new MultipleMinRunningTimeEditor(interfacciaOrario,
						mrtc.getMultipleRunningTimeData());
				try {
					// The first flag is true in both apply modes and false only in REVIEW; the
					// second tells whether the timetable is edited (true only after the TT
					// button).
					mmrte.getTempiDiPercorrenzaMinimiTreni(callbackMode != CALLBACK_MODE.REVIEW,
							editOrario, null);
					mmrte.getTempiDiPercorrenzaMinimi(callbackMode != CALLBACK_MODE.REVIEW,
							editOrario, null);
				} catch (ErroreFamigliaNonValida ex) {
					Dialogs.showMessageWithType(this, ex.getMessage(),
							testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
					// Returning here skips the formWindowClosing call at the end, so this frame
					// stays open.
					return;
				}

				// Errors collected during elaboration are printed and shown: an error dialog if no
				// train and no group was computed, otherwise a warning with both counts.
				if (mrtc.hasErrori()) {
					System.out.println(mrtc.getStringErrori());
					if (mrtc.getTreniCalcolati().isEmpty() && mrtc.getFamiglieCalcolate().isEmpty()) {
						Dialogs.showMessageWithType(this,
								MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"),
										mrtc.getStringErrori()),
								testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
					} else {
						Dialogs.showMessageWithType(this,
								MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.warningRTCMicro"),
										mrtc.getTreniCalcolati().size(), mrtc.getFamiglieCalcolate().size(),
										mrtc.getStringErrori()),
								testi.getString("CalcolatoreTempoPercorrenza.warning"), Dialogs.WARNING_MESSAGE_TYPE);
					}
				}
			}
		} catch (Exception ex) {
			Dialogs.showMessageWithType(this,
					MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"),
							ex.getMessage()),
					testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
		}

		// ok, I may close
		formWindowClosing(null);
	}

	/**
	 * A cancelled run shows no dialog; the frame is closed in either case.
	 */
	@Override
	public void trilogyFailed(TrilogyException e) {
		if (!e.isCancelled()) {
			Dialogs.showMessageWithType(this,
					MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"),
							e.getMessage()),
					testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
		}
		formWindowClosing(null);
	}

	/**
	 * Re-enables the frame that runTrilogy disabled when it opened the management frame.
	 */
	@Override
	public void abortUsingTrilogy() {
		this.setEnabled(true);
	}

	/**
	 * Dispatches on the mode the last button set; there is no default branch, so callbackMode must
	 * be set before this runs.
	 */
	@Override
	public void useTrilogy() {
		switch (callbackMode) {
		case MRT:
			applica(false);
			break;
		case TT:
			applica(true);
			break;
		case REVIEW:
			calculateAndReview();
		}
	}

	// Variables declaration - do not modify
    private javax.swing.ButtonGroup buttonGroupData;
    private javax.swing.JButton jButtonCalculateAndApplyMRT;
    private javax.swing.JButton jButtonCalculateAndApplyTT;
    private javax.swing.JButton jButtonCalculateAndReview;
    private javax.swing.JCheckBox jCheckBoxUseTrainGroupData;
    private javax.swing.JLabel jLabelAccelerazione;
    private javax.swing.JLabel jLabelAderenza;
    private javax.swing.JLabel jLabelFrenatura;
    private javax.swing.JLabel jLabelPerformanceData;
    private javax.swing.JLabel jLabelPrestazioni;
    private javax.swing.JLabel jLabelPrestazioniMax;
    private javax.swing.JLabel jLabelPrestazioniNormali;
    private javax.swing.JLabel jLabelRegime;
    private javax.swing.JLabel jLabelSpecificPerformanceData;
    private javax.swing.JLabel jLabelVMaxConvoglio;
    private javax.swing.JLabel jLabelWarningUsoPerformance;
    private javax.swing.JPanel jPanelPrestazioni;
    private javax.swing.JSpinner jSpinnerAccelerazione;
    private javax.swing.JSpinner jSpinnerAccelerazioneMax;
    private javax.swing.JSpinner jSpinnerAderenza;
    private javax.swing.JSpinner jSpinnerAderenzaMax;
    private javax.swing.JSpinner jSpinnerFrenatura;
    private javax.swing.JSpinner jSpinnerFrenaturaMax;
    private javax.swing.JSpinner jSpinnerRegime;
    private javax.swing.JSpinner jSpinnerRegimeMax;
    private javax.swing.JSpinner jSpinnerVMaxConvoglio;
    private javax.swing.JSpinner jSpinnerVMaxConvoglioMax;
    // End of variables declaration

	@Override
	public void dataRefreshed(FiltroTreni lastFilter) {
	}

	@Override
	public void save() {
	}

	@Override
	public void print() {
	}

	/**
	 * Saves the three catalog entries under the same keys the constructor reads, then the window
	 * placement, then disposes the frame.
	 */
	@Override
	public void close() {
		TimetableFactory.isEditable(this);
		trenoBase.getCatalogData("MultipleTrainGroupMicroRTCalculator").put("datiPrestazione", datiPrestazione);
		trenoBase.getCatalogData("MultipleTrainGroupMicroRTCalculator").put("datiPrestazioneMax", datiPrestazioneMax);
		trenoBase.getCatalogData("MultipleTrainGroupMicroRTCalculator").put("useTrainGroupPerformanceData",
				jCheckBoxUseTrainGroupData.isSelected());
		WindowPlacement.saveWindowState(this, trenoBase.getDefaultData("MultipleTrainGroupMicroRTCalculator"));
		this.dispose();
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	/**
	 * Returns the parsed text of the field; on a parse failure it puts the old value back in the
	 * field and returns it, e.g. text "abc" with old value 12.5 leaves "12.5" shown and returns
	 * 12.5.
	 */
	private double getDoubleValueFromTextFieldOrOld(JTextField comp, double oldValue) {
		try {
			return Double.parseDouble(comp.getText());
		} catch (NumberFormatException ex) {
			comp.setText("" + oldValue);
			return oldValue;
		}
	}
}
