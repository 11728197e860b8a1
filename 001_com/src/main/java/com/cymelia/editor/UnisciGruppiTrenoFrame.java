/*
 * Builds a window that merges two train families into one new family whose route runs through the
 * first family's route and then the second's. The constructor reads both routes through the
 * timetable interface and enables only the join directions whose end and start places match.
 * Picking a direction computes a default stop time at the junction, which the merge step uses
 * unless the user types another. On OK, unisciGruppi checks the inputs, builds and saves the new
 * family (optionally deleting both sources), then the timetable view is refreshed and the window
 * closes, saving its placement.
 */
package com.cymelia.editor;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.TipoPassaggio;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * Finestra per l'unione di due famiglie di treni
 */
public class UnisciGruppiTrenoFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Key under which window placement and the FissaGruppo2 choice are read from and written to
	 * the scenario data.
	 */
	private static final String nomeModulo = "UnisciGruppiTreno";

	/**
	 * Main window controller; it supplies the text bundle, the scenario data map and the owner for
	 * the timetable interface.
	 */
	private MainWindowController trenoBase;
	private ResourceBundle testi;
	/**
	 * Ids of the two source families as passed in; the chosen direction decides which one becomes
	 * the first part of the merged route.
	 */
	private Integer idFamiglia1;
	private Integer idFamiglia2;
	private TimetableFrame orario;
	/**
	 * Default junction stop time, computed by onRadioABSelected or onRadioBASelected; unisciGruppi
	 * reads it when no explicit time is given.
	 */
	private int tempoFermataDefault;
	/**
	 * Timetable interface obtained from TimetableFactory for this window and handed back with
	 * TimetableFactory.release in close.
	 */
	private InterfacciaOrario interfacciaOrario;

	/**
	 * Formats tempoFermataDefault for the default stop label shown under the description field.
	 */
	TimeFormat oraParser = new HourMinuteSecondFormat();
	private ButtonGroup buttonGroup1;
	private ButtonGroup buttonGroup2;
	private JButton jButtonAnnulla;
	private JButton jButtonOK;
	private JCheckBox jCheckBoxEliminaGruppiSorgente;
	private JLabel jLabelTempoSostaDefault;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JRadioButton jRadioButtonAB;
	private JRadioButton jRadioButtonAddStopTime;
	private JRadioButton jRadioButtonBA;
	private JRadioButton jRadioFissaGruppo1;
	private JRadioButton jRadioFissaGruppo2;
	private PlaceholderTextField placeHolderDescrizioneFamiglia;
	private PlaceholderTextField placeHolderTempoFermataIntermedia;


	/**
	 * Costruttore senza parametri: inizializza solo i componenti
	 */
	public UnisciGruppiTrenoFrame()
	{
		// Builds only the form; the data fields stay unset, so the merge handlers are meant for
		// windows made with the other constructor.
		initComponents();
	}

	/**
	 * Crea una nuova finestra
	 * @param trenoBase riferimento alla finestra principale di gestione 
	 *  dell'applicazione
	 * @param orario riferimento alla finestra dell'orario
	 * @param idFamiglia1 id del gruppo di treni da unire ad un altro (primo dei 
	 *  due)
	 * @param idFamiglia2 id del gruppo di treni da unire ad un altro (secondo 
	 * dei due)
	 */
	public UnisciGruppiTrenoFrame(MainWindowController trenoBase, TimetableFrame orario, 
			Integer idFamiglia1, Integer idFamiglia2)
	{
		this.trenoBase = trenoBase;
		this.orario = orario;
		testi = trenoBase.bundle;
		this.idFamiglia1 = idFamiglia1;
		this.idFamiglia2 = idFamiglia2;
		// Obtained before initComponents and before any label is filled, since the family
		// descriptions and routes below come from it.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		initComponents();

		// The generated form sets placeholder texts; each is replaced here with a text from the
		// bundle.
		jButtonOK.setText(testi.getString("Generic.OK"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		placeHolderDescrizioneFamiglia.setPlaceholder(testi.getString("Orario.nomeNuovaFamiglia"));
		placeHolderTempoFermataIntermedia.setPlaceholder(testi.getString("Orario.tempoFermataIntermedia"));
		jCheckBoxEliminaGruppiSorgente.setText(testi.getString("Orario.eliminaGruppiSorgente"));
		// Each family's description is inserted into the bundle pattern with MessageFormat, so the
		// option names the group it keeps fixed.
		jRadioFissaGruppo1.setText(MessageFormat.format(testi.getString("Orario.unisciGruppiTreniFissaGruppo1"), interfacciaOrario.getDatiFamiglie().getDescrizione(idFamiglia1)));
		jRadioFissaGruppo2.setText(MessageFormat.format(testi.getString("Orario.unisciGruppiTreniFissaGruppo2"), interfacciaOrario.getDatiFamiglie().getDescrizione(idFamiglia2)));
		jRadioButtonAddStopTime.setText(testi.getString("Orario.unisciGruppiTreniAggiungiStopTime"));
		// The "add stop time" option is offered only when isStopTimeAvailable holds for both
		// families.
		jRadioButtonAddStopTime.setEnabled(isStopTimeAvailable(idFamiglia1.intValue()) && isStopTimeAvailable(idFamiglia2.intValue()));

		setTitle(testi.getString("Orario.unisciGruppiTreno"));

		// Routes are read only to decide which join directions are possible; unisciGruppi reads
		// them again at merge time.
		LinkedList<DatiFamigliaPercorsoLocalita> percorso1 = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia1);
		LinkedList<DatiFamigliaPercorsoLocalita> percorso2 = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia2);
		jRadioButtonAB.setText(interfacciaOrario.getDatiFamiglie().getDescrizione(idFamiglia1) + " -> " + interfacciaOrario.getDatiFamiglie().getDescrizione(idFamiglia2));
		jRadioButtonBA.setText(interfacciaOrario.getDatiFamiglie().getDescrizione(idFamiglia2) + " -> " + interfacciaOrario.getDatiFamiglie().getDescrizione(idFamiglia1));

		// B -> A is possible when the second route ends at the place where the first begins; an
		// empty route disables it, which also avoids getLast on an empty list.
		if(! percorso1.isEmpty() && ! percorso2.isEmpty() && percorso2.getLast().idLocalita == percorso1.getFirst().idLocalita) {
			jRadioButtonBA.setEnabled(true);
			jRadioButtonBA.setSelected(true);
		} else {
			jRadioButtonBA.setEnabled(false);
		}

		// Checked after B -> A, so when both directions fit, A -> B ends up selected; selecting
		// fires the item listener, which fills the default stop label.
		if(! percorso1.isEmpty() && ! percorso2.isEmpty() && percorso1.getLast().idLocalita == percorso2.getFirst().idLocalita) {
			jRadioButtonAB.setEnabled(true);
			jRadioButtonAB.setSelected(true);
		} else {
			jRadioButtonAB.setEnabled(false);
		}

		// With neither direction enabled OK stays disabled, so unisciGruppi cannot run without a
		// valid direction.
		jButtonOK.setEnabled(jRadioButtonAB.isEnabled() || jRadioButtonBA.isEnabled());

		// The typed stop time field is disabled while the add stop time option is chosen, because
		// that option always uses the computed default.
		placeHolderTempoFermataIntermedia.setEnabled(! jRadioButtonAddStopTime.isSelected());
		
		// Runs last so the restored FissaGruppo2 choice overrides the default selection made by
		// the generated form.
		loadSettings();
	}

	/**
	 * Returns true only when getNumeroCorse gives a non-null value above zero for the family; null
	 * or 0 yields false.
	 */
	private boolean isStopTimeAvailable(int familyId)
	{
		Integer stopTime = interfacciaOrario.getDatiFamiglie().getNumeroCorse(familyId);
		return stopTime != null && stopTime > 0;
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup1 = new javax.swing.ButtonGroup();
		buttonGroup2 = new javax.swing.ButtonGroup();
		jButtonOK = new javax.swing.JButton();
		jButtonAnnulla = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		jCheckBoxEliminaGruppiSorgente = new javax.swing.JCheckBox();
		jRadioFissaGruppo2 = new javax.swing.JRadioButton();
		jRadioFissaGruppo1 = new javax.swing.JRadioButton();
		placeHolderTempoFermataIntermedia = new PlaceholderTextField();
		jLabelTempoSostaDefault = new javax.swing.JLabel();
		placeHolderDescrizioneFamiglia = new PlaceholderTextField();
		jRadioButtonAddStopTime = new javax.swing.JRadioButton();
		jPanel2 = new javax.swing.JPanel();
		jRadioButtonAB = new javax.swing.JRadioButton();
		jRadioButtonBA = new javax.swing.JRadioButton();

		// Closing the window does nothing by itself; WindowCloseAdapter2 routes the event to
		// onWindowClosing so close runs its cleanup.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		addWindowListener(new WindowCloseAdapter2(this));

		jButtonOK.setText("jButton1");
		// OK and Cancel are wired through listener classes that call back onOkClicked and
		// onAnnullaClicked.
		jButtonOK.addActionListener(new DialogActionListener(this));

		jButtonAnnulla.setText("jButton2");
		jButtonAnnulla.addActionListener(new DialogCancelListener2(this));

		jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jCheckBoxEliminaGruppiSorgente.setText("jCheckBox1");

		// buttonGroup1 holds the two "keep group fixed" options and the add stop time option, so
		// exactly one of the three is chosen at a time.
		buttonGroup1.add(jRadioFissaGruppo2);
		jRadioFissaGruppo2.setText("jRadioButton2");
		jRadioFissaGruppo2.addItemListener(new DialogItemListener2(this));

		buttonGroup1.add(jRadioFissaGruppo1);
		// The first group starts fixed; loadSettings may switch to the second one afterwards.
		jRadioFissaGruppo1.setSelected(true);
		jRadioFissaGruppo1.setText("jRadioButton1");
		jRadioFissaGruppo1.addItemListener(new FissaGruppo1Listener(this));

		jLabelTempoSostaDefault.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelTempoSostaDefault.setText("-");

		// Being in the same group as the two fix options, choosing this option deselects both of
		// them, which unisciGruppi reads as "do not keep the first group fixed".
		buttonGroup1.add(jRadioButtonAddStopTime);
		jRadioButtonAddStopTime.setText("jRadioButton1");
		jRadioButtonAddStopTime.addItemListener(new AddStopTimeListener(this));

		// Upper panel: description field, default stop label, stop time field, then the three
		// options and the delete checkbox stacked vertically.
		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(placeHolderDescrizioneFamiglia, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(placeHolderTempoFermataIntermedia, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabelTempoSostaDefault, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(jRadioFissaGruppo2)
							.addComponent(jRadioFissaGruppo1)
							.addComponent(jCheckBoxEliminaGruppiSorgente))
						.addGap(0, 0, Short.MAX_VALUE))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jRadioButtonAddStopTime)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(placeHolderDescrizioneFamiglia, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jLabelTempoSostaDefault)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(placeHolderTempoFermataIntermedia, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jRadioFissaGruppo1)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioFissaGruppo2)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonAddStopTime)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 3, Short.MAX_VALUE)
				.addComponent(jCheckBoxEliminaGruppiSorgente)
				.addContainerGap())
		);

		jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		// buttonGroup2 holds the two direction options; both start disabled and the constructor
		// enables the ones whose routes connect.
		buttonGroup2.add(jRadioButtonAB);
		jRadioButtonAB.setText("jRadioButton1");
		jRadioButtonAB.setEnabled(false);
		jRadioButtonAB.addItemListener(new RadioABListener(this));

		buttonGroup2.add(jRadioButtonBA);
		jRadioButtonBA.setText("jRadioButton2");
		jRadioButtonBA.setEnabled(false);
		jRadioButtonBA.addItemListener(new RadioBAListener(this));

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jRadioButtonAB)
					.addComponent(jRadioButtonBA))
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jRadioButtonAB)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonBA)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Content pane: direction panel on top, options panel in the middle taking extra height,
		// OK and Cancel aligned on the bottom row.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
						.addComponent(jButtonOK)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonAnnulla))
					.addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonOK)
					.addComponent(jButtonAnnulla))
				.addContainerGap())
		);

		// pack sizes the window to the preferred layout; loadSettings can later restore a stored
		// placement.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void saveSettings() 
	{
		// Stores window placement in the scenario data map under nomeModulo.
		WindowPlacement.saveWindowState(this, trenoBase.getScenarioData(nomeModulo));
	}


	private void loadSettings() 
	{
		// Raw Map from the scenario data; the FissaGruppo2 entry is cast to Boolean, with false
		// when absent.
		Map m = trenoBase.getScenarioData(nomeModulo);
		WindowPlacement.restoreWindow(this, m);
		// Selecting the second fix option deselects the first through buttonGroup1.
		jRadioFissaGruppo2.setSelected((Boolean)m.getOrDefault("FissaGruppo2", false));
	}


	@Override
	public void close()
	{
		// Placement is saved before the timetable interface is released and the window disposed.
		super.closeTrenoFrame();
		saveSettings();
		TimetableFactory.release(this);
		dispose();
	}


	/**
	 * Empty bodies: the window has no document to print or save and ignores data refresh notices
	 * and save button updates.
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
	public void dataRefreshed(FiltroTreni filtro)
	{
	}


	@Override
	public void aggiornaBottoneSalva()
	{
	}

	/**
	 * Evento di chiusura della finestra
	 */
	void onWindowClosing(java.awt.event.WindowEvent evt) 
	{
		// Closing from the window frame behaves exactly like Cancel.
		this.close();
	}


	/**
	 * Evento di selezione del bottone Annulla
	 * @param evt 
	 */
	void onAnnullaClicked(java.awt.event.ActionEvent evt)
	{
		this.close();
	}


	/**
	 * Evento di selezione del bottone OK
	 * @param evt 
	 */
	void onOkClicked(java.awt.event.ActionEvent evt)
	{
		// The timetable is refreshed and the window closed only when the merge succeeded; on any
		// failure the window stays open with the user's inputs.
		if(unisciGruppi()) {
			orario.refreshTableData();
			this.close();
		}
	}


	/**
	 * Evento di selezione della prima opzione
	 * @param evt 
	 */
	void onRadioABSelected(java.awt.event.ItemEvent evt)
	{
		// Runs on both select and deselect events; only the select event recomputes the default.
		if(jRadioButtonAB.isSelected()) {
			LinkedList<DatiFamigliaPercorsoLocalita> percorso1 = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia1);
			LinkedList<DatiFamigliaPercorsoLocalita> percorso2 = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia2);

			// An empty route leaves the previous default and label unchanged.
			if(percorso1.isEmpty() || percorso2.isEmpty())
				return;

			// Start times of each family's first run; if either is missing the default falls back
			// to 60.
			Integer sosta1 = interfacciaOrario.getDatiFamiglie().getOraPrimaCorsa(idFamiglia1);
			Integer sosta2 = interfacciaOrario.getDatiFamiglie().getOraPrimaCorsa(idFamiglia2);
			if(sosta1 == null || sosta2 == null) {
				tempoFermataDefault = 60;
			} else {
				// Time the first run of family 1 reaches its last stop; the default is how long
				// until family 2's first run starts.
				int tempoArrivo = sosta1 + percorso1.getLast().oraArrivo;
				tempoFermataDefault = sosta2 - tempoArrivo;

				// Wraps the difference into 0..86399. Example: start 28800, last arrival 3600
				// gives 32400; family 2 starts at 30000, so 30000 - 32400 = -2400, plus 86400
				// gives 84000.
				while(tempoFermataDefault < 0)
					tempoFermataDefault += 86400;
				tempoFermataDefault %= 86400;
			}

			// The label shows the same value twice: formatted by oraParser and as the raw integer.
			String minuti = Integer.toString(tempoFermataDefault);
			jLabelTempoSostaDefault.setText(MessageFormat.format(testi.getString("Orario.stopTimePredefinito"), oraParser.format(tempoFermataDefault), minuti));
		}
	}


	/**
	 * Evento di selezione della seconda opzione
	 * @param evt 
	 */
	void onRadioBASelected(java.awt.event.ItemEvent evt)
	{
		// Mirror of onRadioABSelected with the families swapped: family 2 arrives, family 1
		// departs.
		if(jRadioButtonBA.isSelected()) {
			LinkedList<DatiFamigliaPercorsoLocalita> percorso1 = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia1);
			LinkedList<DatiFamigliaPercorsoLocalita> percorso2 = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia2);

			if(percorso1.isEmpty() || percorso2.isEmpty())
				return;

			Integer sosta1 = interfacciaOrario.getDatiFamiglie().getOraPrimaCorsa(idFamiglia1);
			Integer sosta2 = interfacciaOrario.getDatiFamiglie().getOraPrimaCorsa(idFamiglia2);
			if(sosta1 == null || sosta2 == null) {
				tempoFermataDefault = 60;
			} else {
				// Arrival of family 2's first run at its last stop, measured against family 1's
				// first start.
				int tempoArrivo = sosta2 + percorso2.getLast().oraArrivo;
				tempoFermataDefault = sosta1 - tempoArrivo;

				while(tempoFermataDefault < 0)
					tempoFermataDefault += 86400;
				tempoFermataDefault %= 86400;
			}

			String minuti = Integer.toString(tempoFermataDefault);
			jLabelTempoSostaDefault.setText(MessageFormat.format(testi.getString("Orario.stopTimePredefinito"), oraParser.format(tempoFermataDefault), minuti));
		}
	}


	/**
	 * Evento di cambio della selezione dell'opzione per fissare il secondo gruppo
	 * @param evt 
	 */
	final void onFissaGruppo2Changed(java.awt.event.ItemEvent evt)
	{
		// All three options in buttonGroup1 share this rule, so a change on any of them updates
		// the field's enabled state.
		placeHolderTempoFermataIntermedia.setEnabled(! jRadioButtonAddStopTime.isSelected());
	}


	/**
	 * Evento di cambio della selezione dell'opzione per fissare il primo gruppo
	 * @param evt 
	 */
	final void onFissaGruppo1Changed(java.awt.event.ItemEvent evt)
	{
		// Same rule as onFissaGruppo2Changed.
		placeHolderTempoFermataIntermedia.setEnabled(! jRadioButtonAddStopTime.isSelected());
	}


	/**
	 * Evento di cambio della selezione dell'opzione che usa il tempo di sosta
	 * predefinito
	 * @param evt 
	 */
	final void onAddStopTimeChanged(java.awt.event.ItemEvent evt)
	{
		// Same rule; choosing this option disables typed input because the default time will be
		// used.
		placeHolderTempoFermataIntermedia.setEnabled(! jRadioButtonAddStopTime.isSelected());
	}

	/**
	 * Esegue l'unione
	 */
	private boolean unisciGruppi()
	{
		// Verifica che i due gruppi abbiano gli stessi margini
		if(interfacciaOrario.getDatiFamiglie().getMargineNegativo(idFamiglia1) != interfacciaOrario.getDatiFamiglie().getMargineNegativo(idFamiglia2) ||
		   interfacciaOrario.getDatiFamiglie().getMarginePositivo(idFamiglia1) != interfacciaOrario.getDatiFamiglie().getMarginePositivo(idFamiglia2) ||
		   interfacciaOrario.getDatiFamiglie().getMargineMinimo(idFamiglia1) != interfacciaOrario.getDatiFamiglie().getMargineMinimo(idFamiglia2) ||
		   interfacciaOrario.getDatiFamiglie().getMargineMassimo(idFamiglia1) != interfacciaOrario.getDatiFamiglie().getMargineMassimo(idFamiglia2)) {
			// The four margins of both families must match one by one; otherwise the merge stops
			// before anything is written.
			Dialogs.showMessageWithType(this, testi.getString("Orario.famiglieConMarginiMisti"), testi.getString("Orario.erroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}

		try {
			Integer nuovoIdFamiglia;

			// The description is trimmed before both checks and is stored trimmed.
			String descrizioneFamiglia = placeHolderDescrizioneFamiglia.getText().trim();
			boolean fissaGruppo1 = jRadioFissaGruppo1.isSelected();
			boolean eliminaSorgenti = jCheckBoxEliminaGruppiSorgente.isSelected();

			// Rejects an empty name or one the name validator would change, so only names already
			// equal to their sanitized form pass.
			if(descrizioneFamiglia.isEmpty() || ! descrizioneFamiglia.equals(interfacciaOrario.getNameValidator().sanitize(descrizioneFamiglia))) {
				Dialogs.showMessageWithType(this, testi.getString("Orario.descrizioneFamigliaNonValida"), testi.getString("Orario.descrizioneFamigliaNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return false;
			}

			// A family with the same description must not already exist.
			if(interfacciaOrario.getDatiFamiglie().cercaPerDescrizione(descrizioneFamiglia) != null) {
				Dialogs.showMessageWithType(this, testi.getString("Orario.descrizioneFamigliaEsistente"), testi.getString("Orario.descrizioneFamigliaEsistenteTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return false;
			}

			// A -> B puts family 1 first; otherwise family 2 leads, matching the B -> A direction.
			Integer idPrimaFamiglia = jRadioButtonAB.isSelected() ? idFamiglia1 : idFamiglia2;
			Integer idSecondaFamiglia = jRadioButtonAB.isSelected() ? idFamiglia2 : idFamiglia1;
			LinkedList<DatiFamigliaPercorsoLocalita> percorso1 = interfacciaOrario.getDatiFamiglie().getPercorso(idPrimaFamiglia);
			LinkedList<DatiFamigliaPercorsoLocalita> percorso2 = interfacciaOrario.getDatiFamiglie().getPercorso(idSecondaFamiglia);

			Integer tempoFermata;
			// Order: the add stop time option forces the default; otherwise a typed value wins; an
			// empty field falls back to the default. Text such as "abc" throws
			// NumberFormatException and shows the error.
			try {
				if(jRadioButtonAddStopTime.isSelected())
					tempoFermata = tempoFermataDefault;
				else if(! placeHolderTempoFermataIntermedia.getText().trim().isEmpty())
					tempoFermata = Integer.parseInt(placeHolderTempoFermataIntermedia.getText().trim());
				else
					tempoFermata = tempoFermataDefault;
			} catch(Exception e) {
				Dialogs.showMessageWithType(this, testi.getString("Orario.tempoFermataNonValido"), testi.getString("Orario.tempoFermataNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return false;
			}
			// A negative typed value is rejected with the same message as unparsable text.
			if(tempoFermata < 0) {
				Dialogs.showMessageWithType(this, testi.getString("Orario.tempoFermataNonValido"), testi.getString("Orario.tempoFermataNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return false;
			}

			// Every stop, arc and periodicity entry built below is tagged with this id before the
			// family is saved.
			nuovoIdFamiglia = interfacciaOrario.getDatiFamiglie().getDefaultFamilyId();
			LinkedList<DatiFamigliaPercorsoLocalita> nuovoPercorso = new LinkedList<>();
			// Empty routes are checked again here because the direction handlers only skipped
			// them; getLast and next below need non-empty lists.
			if(percorso1.isEmpty()) {
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Orario.percorsoVuoto"), interfacciaOrario.getDatiFamiglie().getDescrizione(idPrimaFamiglia)), testi.getString("Orario.percorsoVuotoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return false;
			}
			if(percorso2.isEmpty()) {
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Orario.percorsoVuoto"), interfacciaOrario.getDatiFamiglie().getDescrizione(idSecondaFamiglia)), testi.getString("Orario.percorsoVuotoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return false;
			}

			// Stops of the first route are added as new objects built from the originals.
			for(DatiFamigliaPercorsoLocalita dfl : percorso1) {
				nuovoPercorso.add(new DatiFamigliaPercorsoLocalita(dfl));
			}
			// The last stop of the first route becomes a stop where the train waits, departing
			// tempoFermata after its arrival.
			nuovoPercorso.getLast().tipoPassaggio = TipoPassaggio.FERMATA;
			nuovoPercorso.getLast().oraPartenza = nuovoPercorso.getLast().oraArrivo + tempoFermata;

			int d = 0;
			Iterator<DatiFamigliaPercorsoLocalita> it = percorso2.iterator();

			// The first stop of the second route is the same place as the junction, so it is not
			// added; only its outgoing arc is moved onto the junction stop.
			DatiFamigliaPercorsoLocalita dflConnessione = it.next();
			nuovoPercorso.getLast().datiFamigliaPercorsoArco = dflConnessione.datiFamigliaPercorsoArco;
			// The junction's minimum stop equals the chosen stop time and its other stop times are
			// cleared.
			nuovoPercorso.getLast().tempoDiSostaMinimo = tempoFermata;
			nuovoPercorso.getLast().tempoDiSostaSupplementare =
				nuovoPercorso.getLast().tempoDiSostaAddizionale = 0;
			// Offset between the second route's original first departure and the junction's new
			// departure. Example: junction arrives 3600, stop 120, departs 3720; second route
			// departed at 0, so d = -3720.
			d = percorso2.getFirst().oraPartenza - nuovoPercorso.getLast().oraPartenza;

			// Remaining stops of the second route are shifted by subtracting d so they follow the
			// junction: an arrival at 600 becomes 600 + 3720 = 4320. Null times stay null.
			while(it.hasNext()) {
				DatiFamigliaPercorsoLocalita s = new DatiFamigliaPercorsoLocalita(it.next());
				nuovoPercorso.addLast(s);
				if(s.oraArrivo != null)
					s.oraArrivo -= d;
				if(s.oraPartenza != null)
					s.oraPartenza -= d;
			}

			// Aggiorna idFamiglia e numero di passaggio di tutti i passaggi del nuovo percorso
			int passaggio = 1;
			// Stops are renumbered from 1 in route order and reassigned to the new family,
			// together with their arcs.
			for(DatiFamigliaPercorsoLocalita dfl : nuovoPercorso) {
				dfl.idFamiglia = nuovoIdFamiglia;
				dfl.passaggio = passaggio++;
				if(dfl.datiFamigliaPercorsoArco != null)
					dfl.datiFamigliaPercorsoArco.idFamiglia = nuovoIdFamiglia;
			}

			// Se non è scelta l'opzione per fissare il primo gruppo, tutti i passaggi
			// vengono traslati nel tempo
			if(! fissaGruppo1) {
				// When the first group is not kept fixed, the whole route is shifted by d, so the
				// second part returns to its original times (4320 - 3720 = 600) and the first part
				// moves earlier.
				for(DatiFamigliaPercorsoLocalita dfl : nuovoPercorso) {
					if(dfl.oraArrivo != null)
						dfl.oraArrivo += d;
					if(dfl.oraPartenza != null)
						dfl.oraPartenza += d;
				}
			}

			// Margins, category, code, type, priority, colour, run counts and material come from
			// the leading family; the description is the one typed.
			interfacciaOrario.getDatiFamiglie().setMargineNegativo(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getMargineNegativo(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setMarginePositivo(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getMarginePositivo(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setMargineMinimo(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getMargineMinimo(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setMargineMassimo(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getMargineMassimo(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setPercorso(nuovoIdFamiglia, nuovoPercorso);
			interfacciaOrario.getDatiFamiglie().setCategoria(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getCategoria(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setCodice(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getCodice(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setDescrizione(nuovoIdFamiglia, descrizioneFamiglia);
			interfacciaOrario.getDatiFamiglie().setTipo(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getTipo(idPrimaFamiglia));
			// Periodicity entries of the leading family are copied, retagged with the new id and
			// added.
			LinkedList<DatiPeriodicitaFamiglia> pf = new LinkedList<>();
			for(DatiPeriodicitaFamiglia pf2 : interfacciaOrario.getDatiFamiglie().getPeriodicita(idPrimaFamiglia)) {
				pf.addLast(new DatiPeriodicitaFamiglia(pf2));
				pf.getLast().idFamiglia = nuovoIdFamiglia;
			}
			interfacciaOrario.getDatiFamiglie().aggiungiPeriodicita(pf);
			interfacciaOrario.getDatiFamiglie().setPriorita(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getPriorita(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setColore(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getColore(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setNumeroCorse(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getNumeroCorse(idPrimaFamiglia));
			interfacciaOrario.getDatiFamiglie().setNumeroCorseExtra(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getNumeroCorseExtra(idPrimaFamiglia));

			// First run time comes from the leading family when it qualifies under
			// isStopTimeAvailable, otherwise from the other one; if neither qualifies it is not
			// set.
			if(isStopTimeAvailable(idPrimaFamiglia))
				interfacciaOrario.getDatiFamiglie().setOraPrimaCorsa(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getOraPrimaCorsa(idPrimaFamiglia));
			else if(isStopTimeAvailable(idSecondaFamiglia))
				interfacciaOrario.getDatiFamiglie().setOraPrimaCorsa(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getOraPrimaCorsa(idSecondaFamiglia));

			// Same rule for the extra first run time, chosen by whichever family has a positive
			// extra run count.
			if(interfacciaOrario.getDatiFamiglie().getNumeroCorseExtra(idPrimaFamiglia) > 0)
				interfacciaOrario.getDatiFamiglie().setOraPrimaCorsaExtra(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getOraPrimaCorsaExtra(idPrimaFamiglia));
			else if(interfacciaOrario.getDatiFamiglie().getNumeroCorseExtra(idSecondaFamiglia) > 0)
				interfacciaOrario.getDatiFamiglie().setOraPrimaCorsaExtra(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getOraPrimaCorsaExtra(idSecondaFamiglia));

			interfacciaOrario.getDatiFamiglie().setMateriale(nuovoIdFamiglia, interfacciaOrario.getDatiFamiglie().getMateriale(idPrimaFamiglia));

			// Composition changes of the leading family are kept as they are, since its stops keep
			// their numbers.
			List<IDatiCambioComposizioneFamiglia> cc = new LinkedList<>();
			for(IDatiCambioComposizioneFamiglia ccDatiCambioComposizioneFamiglia : interfacciaOrario.getDatiFamiglie().getCambiComposizione(idPrimaFamiglia)) {
				cc.add(ccDatiCambioComposizioneFamiglia);
			}
			for(IDatiCambioComposizioneFamiglia ccDatiCambioComposizioneFamiglia : interfacciaOrario.getDatiFamiglie().getCambiComposizione(idSecondaFamiglia)) {
				// Changes of the second family are renumbered: its stop 1 merges into the
				// junction, stop number percorso1.size(). Example: 5 stops in the first route, a
				// change at stop 3 moves to 3 + 5 - 1 = 7.
				cc.add(new DatiCambioComposizioneFamiglia(
					ccDatiCambioComposizioneFamiglia.getDaPassaggio() + percorso1.size() - 1,
					null,
					ccDatiCambioComposizioneFamiglia.getComposizione(),
					ccDatiCambioComposizioneFamiglia.getRango(),
					ccDatiCambioComposizioneFamiglia.getPesoTrailer(),
					ccDatiCambioComposizioneFamiglia.getLunghezzaTrailer(),
					ccDatiCambioComposizioneFamiglia.getPesoTotale(),
					ccDatiCambioComposizioneFamiglia.getLunghezzaTotale(),
					ccDatiCambioComposizioneFamiglia.getVelocitaMassima()));
			}
			interfacciaOrario.getDatiFamiglie().setCambiComposizione(nuovoIdFamiglia, cc);

			// Saves the new family after all of its data has been set.
			interfacciaOrario.getDatiFamiglie().salvaFamiglia(nuovoIdFamiglia);

			// Deletion of both sources, when requested, happens only after the new family is
			// saved.
			if(eliminaSorgenti)
				interfacciaOrario.getDatiFamiglie().eliminaFamiglie(new HashSet<>(Arrays.asList(idPrimaFamiglia, idSecondaFamiglia)));

		} catch(ErroreFamigliaNonValida | ErroreParametro | ErroreTrenoNonValido e) {
			// A data error is printed and reported as failure, so onOkClicked keeps the window
			// open.
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
