/*
 * Swing window that, for one station chosen under a selected code type, reads how often trains
 * were placed on each track over a chosen date span, weekdays and delay band, and passes the
 * percentages to a separate result frame. The full constructor restores the last settings from the
 * scenario's "AnalisiPiazzamenti" map and fills the station combo. The load button resolves the
 * station, writes the settings back into that same map, builds the day set and picks the trains,
 * then queries the database connector. With one train it shows that train's share of runs per
 * track; with several it shows, per scheduled track, the share of runs that kept to it, plus a
 * per-train figure. Closing saves the window placement and disposes the result frame.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Frame that is also a trains listener, data listener and document handle; of those callbacks only
 * close and updateTrainsList do any work here, the others have empty bodies.
 */
public class AnalisiPiazzamenti extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

    /**
     * Builds the widgets only: no timetable, texts, settings or database connector are set, so
     * trenoBase, testi, con and the code type model stay null; sdf must still be assigned because
     * it is final.
     */
    public AnalisiPiazzamenti() {    	
        initComponents();
        sdf=null;
    }

    public AnalisiPiazzamenti(MainWindowController trenoBase) {
    	// The timetable interface and the code type model are created before initComponents,
    	// because initComponents installs tipoCodiceModel into the code type combo.
    	interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
    	tipoCodiceModel=new TipoCodiceComboBox(interfacciaOrario.getGestoreCodifiche().getTipiCodice());
        initComponents();
        this.trenoBase=trenoBase;
        try{
            testi = ResourceBundle.getBundle("com.cymelia.circolato.testi",
                    TrenoMain.lingua);
            // The bundle carries its own program version string; a mismatch, like a missing
            // bundle, ends the whole process instead of opening the window.
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))System.exit(0);
        } catch (MissingResourceException mre){
            System.exit(0);
        }

        //titolo pannello
        this.setTitle(testi.getString("AnalisiPiazzamenti.titolo"));
        //etichetta stazione
        jLabelLocalita.setText(testi.getString("AnalisiPiazzamenti.localita"));
        //etichetta tipo codici
        jLabelTipoCodici.setText(testi.getString("Generic.tipoCodice"));
        //tasto popola lista
        jButtonPopolaLista.setText(testi.getString("AnalisiPiazzamenti.carica"));
        //titolo liste treni
        jLabelTreni.setText(testi.getString("AnalisiPiazzamenti.treni"));
        //filtro ritardi
        jLabelRitardoMinimo.setText(testi.getString("AnalisiPiazzamenti.ritardoMinimo"));
        jLabelRitardoMassimo.setText(testi.getString("AnalisiPiazzamenti.ritardoMassimo"));
        //selettore di date
        jTabbedPaneDate.setTitleAt(0, testi.getString("AnalisiPiazzamenti.periodoCircolato"));
        jLabelCircolatoDa.setText(testi.getString("AnalisiPiazzamenti.circolatoDa"));
        jLabelCircolatoA.setText(testi.getString("AnalisiPiazzamenti.circolatoA"));
        jTabbedPaneDate.setTitleAt(1, testi.getString("AnalisiPiazzamenti.giorniSettimanali"));
        jCheckLunedi.setText(testi.getString("AnalisiPiazzamenti.lunedi"));
        jCheckMartedi.setText(testi.getString("AnalisiPiazzamenti.martedi"));
        jCheckMercoledi.setText(testi.getString("AnalisiPiazzamenti.mercoledi"));
        jCheckGiovedi.setText(testi.getString("AnalisiPiazzamenti.giovedi"));
        jCheckVenerdi.setText(testi.getString("AnalisiPiazzamenti.venerdi"));
        jCheckSabato.setText(testi.getString("AnalisiPiazzamenti.sabato"));
        jCheckDomenica.setText(testi.getString("AnalisiPiazzamenti.domenica"));
        
        
        // Settings persisted per scenario under this key; the load button and window closing write
        // back into the same map, so the key names read here must match those written in
        // jButtonPopolaListaActionPerformed.
        Map<String, Object> m;
        m = trenoBase.getScenarioData("AnalisiPiazzamenti");
        WindowPlacement.restoreWindow(this, m);
        try {
            //il tipo codice viene salvato come stringa
            int selectedId = Integer.parseInt(m.get("TipoCodice").toString());
            tipoCodiceModel.selectById(selectedId);
        } catch (Exception e) {
        }
        // An absent delay leaves the field empty, which the load button reads as no bound on that
        // side.
        jTextRitardoMinimo.setText(m.get("RitardoMinimo") == null ? "" : m.get("RitardoMinimo").toString());
        jTextRitardoMassimo.setText(m.get("RitardoMassimo") == null ? "" : m.get("RitardoMassimo").toString());
        // The same pattern formats the stored CircolatoDa and CircolatoA strings and parses them
        // back, so changing it would make previously saved dates unparsable.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
    	datePickerDa.setDateFormat(sdf);
    	datePickerDa.setShowNoneButton(false);
    	datePickerA.setDateFormat(sdf);
    	datePickerA.setShowNoneButton(false);
        // Both pickers refuse dates outside the scenario's start and end; setDate raises
        // PropertyVetoException for a refused date.
        DateRangeVetoPolicy dateRangeVetoPolicy = new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine);
    	datePickerDa.setVetoPolicy(dateRangeVetoPolicy);
    	datePickerA.setVetoPolicy(dateRangeVetoPolicy);
    	if (m.get("CircolatoDa") != null) {
			try {
				// A stored date the veto policy rejects falls back to the scenario start; a stored
				// string that fails to parse is ignored and the picker keeps whatever date it
				// already had.
				datePickerDa.setDate(sdf.parse(m.get("CircolatoDa").toString()));
			} catch (PropertyVetoException ex) {
				try {
					datePickerDa.setDate(trenoBase.scenario.dataInizio);
				} catch (PropertyVetoException ex1) {
	                Logger.getLogger(CircolatoViewer.class.getName()).log(Level.SEVERE, null, ex1);
				}
			} catch (ParseException e) {}
    	} else {
			try {
				datePickerDa.setDate(trenoBase.scenario.dataInizio);
			} catch (PropertyVetoException ex1) {
			}
    	}
    	// Same rules as the start date, with the scenario end as the fallback.
    	if (m.get("CircolatoA") != null) {
			try {
				datePickerA.setDate(sdf.parse(m.get("CircolatoA").toString()));
			} catch (PropertyVetoException ex) {
				try {
					datePickerA.setDate(trenoBase.scenario.dataFine);
				} catch (PropertyVetoException ex1) {
	                Logger.getLogger(CircolatoViewer.class.getName()).log(Level.SEVERE, null, ex1);
				}
			} catch (ParseException e) {}
    	} else {
			try {
				datePickerA.setDate(trenoBase.scenario.dataFine);
			} catch (PropertyVetoException ex1) {
			}
    	}

    	// Connector used for the placement history queries; it is bound to the scenario id current
    	// at construction time.
    	con=new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
    	
        // Run last, once the code type model and the settings map are ready, so the previously
        // saved station can be reselected.
        refreshLocalita();
    }




    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTextListaTreni = new JTextArea();
        jLabelTreni = new JLabel();
        jPanel1 = new JPanel();
        jLabelLocalita = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jLabelTipoCodici = new JLabel();
        jComboStazioni = new JComboBox<>();
        jButtonPopolaLista = new JButton();
        jLabelRitardoMinimo = new JLabel();
        jTextRitardoMinimo = new JTextField();
        jLabelRitardoMassimo = new JLabel();
        jTextRitardoMassimo = new JTextField();
        jTabbedPaneDate = new JTabbedPane();
        jPanel6 = new JPanel();
        jLabelCircolatoDa = new JLabel();
        jLabelCircolatoA = new JLabel();
        datePickerDa = new com.michaelbaranov.microba.calendar.DatePicker();
        datePickerA = new com.michaelbaranov.microba.calendar.DatePicker();
        jPanel7 = new JPanel();
        jCheckLunedi = new JCheckBox();
        jCheckMartedi = new JCheckBox();
        jCheckMercoledi = new JCheckBox();
        jCheckGiovedi = new JCheckBox();
        jCheckVenerdi = new JCheckBox();
        jCheckSabato = new JCheckBox();
        jCheckDomenica = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new AnalisiPiazzamentiClosure(this));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jTextListaTreni.setColumns(20);
        jTextListaTreni.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
        jTextListaTreni.setRows(5);
        jScrollPane1.setViewportView(jTextListaTreni);

        jLabelTreni.setText("jLabel1");

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jLabelLocalita.setText("jLabel1");

        jComboBoxTipiCodice.setModel(tipoCodiceModel);
        jComboBoxTipiCodice.addItemListener(new AnalisiPiazzamentiClosure2(this));

        jLabelTipoCodici.setText("jLabel1");

        jButtonPopolaLista.setText("jButton1");
        jButtonPopolaLista.addActionListener(new AnalisiPiazzamentiClosure3(this));

        jLabelRitardoMinimo.setText("jLabel1");

        jLabelRitardoMassimo.setText("jLabel1");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabelTipoCodici, GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
                                .addComponent(jLabelLocalita, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING, false)
                                .addComponent(jComboStazioni, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jComboBoxTipiCodice, 0, 180, Short.MAX_VALUE)))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelRitardoMinimo)
                            .addPreferredGap(ComponentPlacement.RELATED, 202, Short.MAX_VALUE)
                            .addComponent(jTextRitardoMinimo, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelRitardoMassimo)
                            .addPreferredGap(ComponentPlacement.RELATED, 202, Short.MAX_VALUE)
                            .addComponent(jTextRitardoMassimo, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jButtonPopolaLista, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE))
                    .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelTipoCodici)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelLocalita)
                        .addComponent(jComboStazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelRitardoMinimo)
                        .addComponent(jTextRitardoMinimo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelRitardoMassimo)
                        .addComponent(jTextRitardoMassimo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonPopolaLista)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabelCircolatoDa.setText("jLabel1");

        jLabelCircolatoA.setText("jLabel2");

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addGap(19)
                    .addGroup(jPanel6Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel6Layout.createSequentialGroup()
                            .addComponent(jLabelCircolatoDa)
                            .addPreferredGap(ComponentPlacement.RELATED, 79, Short.MAX_VALUE)
                            .addComponent(datePickerDa, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel6Layout.createSequentialGroup()
                            .addComponent(jLabelCircolatoA)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerA, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelCircolatoDa)
                        .addComponent(datePickerDa, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(datePickerA, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelCircolatoA))
                    .addContainerGap(60, Short.MAX_VALUE))
        );

        // The tab at index 0 holds the date range and index 1 the weekdays; the constructor sets
        // their titles by those indices, so the order of these addTab calls matters.
        jTabbedPaneDate.addTab("tab1", jPanel6);

        // Every weekday starts ticked, so by default all days in the date range count.
        jCheckLunedi.setSelected(true);
        jCheckLunedi.setText("jCheckBox1");

        jCheckMartedi.setSelected(true);
        jCheckMartedi.setText("jCheckBox1");

        jCheckMercoledi.setSelected(true);
        jCheckMercoledi.setText("jCheckBox1");

        jCheckGiovedi.setSelected(true);
        jCheckGiovedi.setText("jCheckBox1");

        jCheckVenerdi.setSelected(true);
        jCheckVenerdi.setText("jCheckBox1");

        jCheckSabato.setSelected(true);
        jCheckSabato.setText("jCheckBox1");

        jCheckDomenica.setSelected(true);
        jCheckDomenica.setText("jCheckBox1");

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel7Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel7Layout.createSequentialGroup()
                            .addComponent(jCheckLunedi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                            .addGap(18)
                            .addComponent(jCheckVenerdi, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(jPanel7Layout.createSequentialGroup()
                            .addComponent(jCheckMartedi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                            .addGap(18)
                            .addComponent(jCheckSabato, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(jPanel7Layout.createSequentialGroup()
                            .addComponent(jCheckMercoledi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                            .addGap(18)
                            .addComponent(jCheckDomenica, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(jCheckGiovedi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))
                    .addGap(63))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel7Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jCheckLunedi)
                        .addComponent(jCheckVenerdi))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel7Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jCheckMartedi)
                        .addComponent(jCheckSabato))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel7Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jCheckMercoledi)
                        .addComponent(jCheckDomenica))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckGiovedi)
                    .addContainerGap(50, Short.MAX_VALUE))
        );

        jTabbedPaneDate.addTab("tab2", jPanel7);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 627, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jTabbedPaneDate, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jLabelTreni, Alignment.LEADING))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(jTabbedPaneDate, 0, 0, Short.MAX_VALUE)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jLabelTreni)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                    .addContainerGap())
        );

        pack();
    }

/**
 * A new code type changes the station names that are shown, so the station list is rebuilt with
 * descriptions under that type.
 */
final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
    refreshLocalita();
}

/**
 * Runs one analysis: resolves the station, stores the settings, builds the day set and delay band,
 * picks the trains, then fills the result frame from the database history. An early return for an
 * unknown station, no days or bad delay text leaves the result frame untouched, though settings
 * stored before that point stay stored.
 */
final void jButtonPopolaListaActionPerformed(ActionEvent evt) {
	//determino l'id della localit√† selezionata
	int idLocalita=0;
	// The station is found by comparing each locality's description under the selected code type
	// with the combo text; if several share that description the last one iterated wins, and no
	// match leaves 0 and ends the method.
	for (DatiLocalita localita : interfacciaOrario.getGestoreLocalita().getLocalita().values()) {
		String nomeStazione=localita.getDescrizione(tipoCodiceModel.getSelectedItem());
		if (nomeStazione!=null && nomeStazione.equals(jComboStazioni.getSelectedItem().toString())) idLocalita=localita.idLocalita;
	}
	if (idLocalita<=0) return;
	
	//Salvo i dati di versamento
	Map<String, Object> m=trenoBase.getScenarioData("AnalisiPiazzamenti");
	// Stored as a string, matching how the constructor parses it back.
	m.put("TipoCodice", Integer.toString(tipoCodiceModel.getSelectedId()));
	m.put("Localita", jComboStazioni.getSelectedItem().toString());
	// Dates are stored as text in the dd/MM/yyyy pattern of sdf.
	m.put("CircolatoDa", sdf.format(datePickerDa.getDate()));
	m.put("CircolatoA", sdf.format(datePickerA.getDate()));
	
	//ottengo l'elenco delle giornate in base alla selezione alla pagina del periodo di circolazione
	Set<Integer> giornate=giornate();
	if (giornate.isEmpty()) return;
	
	// An empty field means no lower bound: Integer.MIN_VALUE goes to the query and an empty string
	// is stored; any other non-numeric text shows a warning and stops the run.
	int ritardoMinimo=0;
	try {
		ritardoMinimo=Integer.parseInt(jTextRitardoMinimo.getText());
        m.put("RitardoMinimo", Integer.toString(ritardoMinimo));
	} catch (NumberFormatException fe) {
        if (!jTextRitardoMinimo.getText().equals("")) {
    		//segnala la mancanza di un valore valido nel relativo campo di testo
    		Dialogs.showMessageWithType(this, testi.getString("AnalisiPiazzamenti.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
    		return;
        } else {
        	ritardoMinimo=Integer.MIN_VALUE;
        	m.put("RitardoMinimo", "");
        }
	}
	// Mirrors the minimum, with Integer.MAX_VALUE as the value for no upper bound.
	int ritardoMassimo=0;
	try {
		ritardoMassimo=Integer.parseInt(jTextRitardoMassimo.getText());
        m.put("RitardoMassimo", Integer.toString(ritardoMassimo));
	} catch (NumberFormatException fe) {
        if (!jTextRitardoMassimo.getText().equals("")) {
    		//segnala la mancanza di un valore valido nel relativo campo di testo
    		Dialogs.showMessageWithType(this, testi.getString("AnalisiPiazzamenti.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
    		return;
        } else {
        	ritardoMassimo=Integer.MAX_VALUE;
        	m.put("RitardoMassimo", "");
        }
	}

	// The result frame is created once and reused across runs, so its constructor only ever sees
	// the code type id of the first run; later runs set idTipoCodice on its panel further down.
	if (analisiPiazzamentiFrame==null) analisiPiazzamentiFrame=new AnalisiPiazzamentiFrame(tipoCodiceModel.getSelectedId(),testi);
	analisiPiazzamentiFrame.setVisible(true);

	//Creo l'elenco dei treni
	Map<TrenoRiferimento, DatiTrenoLocalita> idTralocalita=new HashMap<TrenoRiferimento, DatiTrenoLocalita>();
	Map<String, TrenoRiferimento> idTPerNumero=new HashMap<String, TrenoRiferimento>();
	// An empty list means every train that passes the station; otherwise the text area is read as
	// the list of trains to analyse.
	if (jTextListaTreni.getText().equals("")) {
		//prendo tutti i passaggi di quella localita'
		Set<TrenoRiferimento> idTreni=interfacciaOrario.getGestorePassaggi().getTreniPerLocalita(idLocalita, null);
		idTralocalita=getDatiTrenoLocalita(interfacciaOrario.getGestorePassaggi().getPassaggi(idTreni, idLocalita));
		//creo la sepculare per i numeri
		for (DatiTrenoLocalita treno : idTralocalita.values()) {
			// Keyed by number, so a second reference with a number already present replaces the
			// first here, while both stay in idTralocalita and are both analysed.
			idTPerNumero.put(treno.numeroTreno, treno.idTreno);
		}
		//metto in ordine l'idTPerNumeri
		List<String> keys=new LinkedList<String>(idTPerNumero.keySet());
		Collections.sort(keys, new TrainNumberComparator());
		//riempie la lista
		String lista="";
		for (Iterator<String> it=keys.iterator(); it.hasNext(); ) {
			String numero=it.next();
			lista=lista+numero;
			if (it.hasNext()) lista=lista+", ";
		}
		//lo scrive nella apposita casella
		jTextListaTreni.setText(lista);
	} else {
		// The whole text area is handed to the train manager, which returns the matching train
		// references.
		Collection<TrenoRiferimento> treni=interfacciaOrario.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(jTextListaTreni.getText());
		for (TrenoRiferimento idT : treni) {
			String numeroTreno=interfacciaOrario.getGestoreTreni().getNumeroTreno(idT);
			// A number already taken is skipped, so the first reference met for a given number is
			// the one analysed.
			if (!idTPerNumero.containsKey(numeroTreno)) {
				//legge i dati essenziali del treno nella localita indicata
				LinkedList<DatiPercorsoLocalita> datiLocalita=interfacciaOrario.getGestoreTreni().getPercorso(idT);
				DatiTrenoLocalita localita=null;
				// Every stop of the route is checked and each match replaces the previous one, so
				// a train calling at the station more than once is analysed at its last call
				// there.
				for (DatiPercorsoLocalita datiLoc : datiLocalita) {
					//cerco l'id della localita tra tutti quelli del treno
					if (datiLoc.idLocalita==idLocalita) {
						// Read for this passage and handed to the DatiTrenoLocalita constructor
						// together with the route entry.
						String orario=interfacciaOrario.getGestoreTreni().getNumeroTrenoAPassaggio(idT, datiLoc.passaggio);
						localita=new DatiTrenoLocalita(datiLoc, orario); 
					}
				}
				// Trains that never call at the station are dropped here.
				if (localita!=null && !idTralocalita.containsKey(localita.idTreno)) {
					idTralocalita.put(localita.idTreno,localita);
					idTPerNumero.put(numeroTreno, localita.idTreno);
				}
			}
		}
	}
	
	//Acquisisco la lista dei binari
	Map datiBinari=interfacciaOrario.getGestoreLocalita().getBinari(idLocalita);
	//Popolo il pannello basilare
	analisiPiazzamentiFrame.analisiPiazzamentiPanel.clear();
	analisiPiazzamentiFrame.analisiPiazzamentiPanel.idTipoCodice=tipoCodiceModel.getSelectedId();
	analisiPiazzamentiFrame.setDatiBinari(datiBinari);
	
	//Carico i dati giusti
	if (idTralocalita.size()==1) {
		//solo un treno: mostro il piazzamento storico

		DatiTrenoLocalita dtl=idTralocalita.values().iterator().next();
		// Returns run counts keyed by track id for this train and passage, limited to the delay
		// band and to the day offsets.
		Map<Integer, Integer> conteggio=con.leggiStoricoPiazzamenti(dtl.idTreno, dtl.passaggio, ritardoMinimo, ritardoMassimo, giornate);
		
		//fase uno converto i dati in % sul totale
		double numeroTreni=0;
		for (Integer n : conteggio.values()) numeroTreni+=n;
		Map<Integer, Double> piazzamentoPercentuale=new HashMap<>();
		Map<Integer, Integer> piazzamentoPercentualeIntera=new HashMap<>();
		for (int idBinario : conteggio.keySet()) {
			double percentuale=100d*conteggio.get(idBinario)/numeroTreni;
			piazzamentoPercentuale.put(idBinario, percentuale);
			piazzamentoPercentualeIntera.put(idBinario, conteggio.get(idBinario));
		}
		analisiPiazzamentiFrame.analisiPiazzamentiPanel.setPiazzamenti(piazzamentoPercentuale);
		// The frame gets the raw counts while the panel gets the percentages, with the train's
		// scheduled track marked as default.
		analisiPiazzamentiFrame.setTrenoSingolo(piazzamentoPercentualeIntera);
		analisiPiazzamentiFrame.analisiPiazzamentiPanel.setPiazzamentoDefault(dtl.idBinario);
		analisiPiazzamentiFrame.analisiPiazzamentiPanel.repaint();
	}
	// Several trains: each one is judged only against its own scheduled track at this station.
	if (idTralocalita.size()>1) {
		//Mostro i piazzamenti standard di tutti i treni indicati
		Map<String, Double> piazzamentoPerTreno=new HashMap<>();
		//Ottengo i dati di tutti i treni
		Map<Integer, Set<DatiPiazzamento>> datiPiazzamentoPerBinario=new HashMap<>();
		for (DatiTrenoLocalita dtl : idTralocalita.values()) {
			// Trains without a scheduled track here are left out of both results.
			if (dtl.idBinario==null) continue;
			Map<Integer, Integer> conteggio=con.leggiStoricoPiazzamenti(dtl.idTreno, dtl.passaggio, ritardoMinimo, ritardoMassimo, giornate);
			double numeroTreni=0;
			for (Integer n : conteggio.values()) numeroTreni+=n;
			Integer conteggioBinario= conteggio.get(dtl.idBinario);
			double piazzamento=0d;
			// Share of this train's runs on its scheduled track; no runs there gives 0, e.g. 8 of
			// 10 runs on track 3 gives 80.0.
			if (conteggioBinario!=null) piazzamento=100d*conteggioBinario/numeroTreni;
			// Keyed by train number, so two records with the same number keep the last one
			// processed.
			piazzamentoPerTreno.put(dtl.numeroTreno, piazzamento); 

			Set<DatiPiazzamento> set=datiPiazzamentoPerBinario.get(dtl.idBinario);
			if (set==null) {
				set=new HashSet<>();
				datiPiazzamentoPerBinario.put(dtl.idBinario, set);
			}
			// Holds one train's total runs and its runs on the scheduled track, collected under
			// that track.
			DatiPiazzamento dp=new DatiPiazzamento();
			dp.numeroTreni=(int)numeroTreni;
			dp.treniSuBinarioCorretto=conteggioBinario==null?0:conteggioBinario;
			set.add(dp);
		}
		//Ora devo aggregare i dati per binario cambiando la struttura
		Map<Integer, Double> piazzamentoPerBinario=new HashMap<>();
		// Per track, runs are summed across trains rather than percentages averaged: train A with
		// 8 of 10 runs on track 3 and train B with 2 of 5 give (8+2)/15*100 = 66.7, not (80+40)/2
		// = 60.
		for (int idb : datiPiazzamentoPerBinario.keySet()) {
			Set<DatiPiazzamento> set=datiPiazzamentoPerBinario.get(idb);
			double numeroTreni=0;
			int treniSuBinarioCorretto=0;
			for (DatiPiazzamento dp : set) {
				numeroTreni+=dp.numeroTreni;
				treniSuBinarioCorretto+=dp.treniSuBinarioCorretto;
			}
			piazzamentoPerBinario.put(idb, treniSuBinarioCorretto/numeroTreni*100d);
		}
		analisiPiazzamentiFrame.analisiPiazzamentiPanel.setPiazzamenti(piazzamentoPerBinario);
		analisiPiazzamentiFrame.setTrenoAggregato(piazzamentoPerTreno);
		analisiPiazzamentiFrame.analisiPiazzamentiPanel.repaint();
	}
}

/**
 * Also reached from close() with a null event, which this method never reads.
 */
final void formWindowClosing(WindowEvent evt) {
    // Window placement goes into the same settings map the constructor restored it from.
    WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("AnalisiPiazzamenti"));

    //Eliminare la grafica analisiPiazzamentiPanel
    if (analisiPiazzamentiFrame!=null) {
    	analisiPiazzamentiFrame.dispose();
    }
    
    //Elimino la lista dell'apposita classe
    TimetableFactory.isEditable(this);
    this.dispose();

}

/**
 * Rebuilds the station combo from all localities that have a description under the selected code
 * type, sorted case-insensitively, then tries to reselect the station saved in the settings map,
 * not the one shown just before the rebuild.
 */
private void refreshLocalita () {
    //Salvataggio della selezione corrente
    Map<String, Object> m;
    m = trenoBase.getScenarioData("AnalisiPiazzamenti");
    String localitaOld = "";
    if (m.get("Localita") != null) localitaOld = m.get("Localita").toString();

    jComboStazioni.removeAllItems();

    List<String> l = new ArrayList<>();
    for(DatiLocalita dl : interfacciaOrario.getGestoreLocalita().getLocalita().values()){
        String k = dl.getDescrizione(tipoCodiceModel.getSelectedItem());
        // Localities with no description for this type are left out of the list.
        if(k != null) l.add(k);
    }
    Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
    for(String s : l){
        jComboStazioni.addItem(s);
    }
    
    // A non-editable combo ignores a value that is not in its list, so when the saved station is
    // absent under the new type the first added item, which the default model selects on
    // insertion, stays selected.
    try{
        jComboStazioni.setSelectedItem(localitaOld);
    }catch(Exception e){}
}


/**
 * Turns the date range and the weekday ticks into the set of day offsets from the scenario start
 * that the history query filters on.
 */
private Set<Integer> giornate(){
	//leggo il periodo di circolazione
	boolean annulla[]=new boolean[7];
	annulla[0]=jCheckLunedi.isSelected();
	annulla[1]=jCheckMartedi.isSelected();
	annulla[2]=jCheckMercoledi.isSelected();
	annulla[3]=jCheckGiovedi.isSelected();
	annulla[4]=jCheckVenerdi.isSelected();
	annulla[5]=jCheckSabato.isSelected();
	annulla[6]=jCheckDomenica.isSelected();
	//date di inizio e fine circolazione (come giornate dal diagramma)
	Date inizio=trenoBase.scenario.dataInizio;
	// Offsets are whole days from the scenario start, so the start date itself is 0, and the loop
	// below includes both ends of the range.
	int inizioDiff=DateUtils2.daysBetween(inizio, datePickerDa.getDate());
	int fineDiff=DateUtils2.daysBetween(inizio, datePickerA.getDate());
	//giorno del'inizio dello scenario
	int primoGiorno=DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, 0);
	
	Set<Integer> giorni=new HashSet<>();
	try{
		for (int i=inizioDiff; i<=fineDiff; i++) {
			// E.g. primoGiorno 2 and offset 5 give (5+2)%7 = 0, the Monday box.
			int a=(i+primoGiorno)%7;
			if (annulla[a]) giorni.add(i);
		}
	} catch (ArrayIndexOutOfBoundsException aioob) { }

	return giorni;
}

@Override
public void print() {	
}

@Override
public void save() {	
}

/**
 * Closing through the document handle follows the same path as closing the window.
 */
@Override
public void close() {
	formWindowClosing(null);
}

@Override
public void dataRefreshed(FiltroTreni filtro) {
}

@Override
public void aggiornaBottoneSalva() {
}

/**
 * Converts route entries into per-train records keyed by train reference, reading each number from
 * the train manager; if one train has two entries in the set, which one survives depends on the
 * set's iteration order.
 */
private Map<TrenoRiferimento, DatiTrenoLocalita> getDatiTrenoLocalita(Set<DatiPercorsoLocalita> dtlSet) {
	Map<TrenoRiferimento, DatiTrenoLocalita> datiTreno=new HashMap<>();
	for(DatiPercorsoLocalita dpl : dtlSet) {
		DatiTrenoLocalita dtl=new DatiTrenoLocalita();
		dtl.idBinario=dpl.idBinarioPiazzamento;
		dtl.idLocalita=dpl.idLocalita;
		dtl.idTreno=dpl.idTreno;
		dtl.numeroTreno=interfacciaOrario.getGestoreTreni().getNumeroTreno(dpl.idTreno);
		dtl.passaggio=dpl.passaggio;
		datiTreno.put(dtl.idTreno, dtl);
	}
	return datiTreno;
}

/**
 * Replaces the train list; the next press of the load button analyses exactly those trains instead
 * of all trains at the station.
 */
@Override
public void updateTrainsList(String lista) {
	jTextListaTreni.setText(lista);
}

    // Variables declaration
    private com.michaelbaranov.microba.calendar.DatePicker datePickerA;
    private com.michaelbaranov.microba.calendar.DatePicker datePickerDa;
    private JButton jButtonPopolaLista;
    private JCheckBox jCheckDomenica;
    private JCheckBox jCheckGiovedi;
    private JCheckBox jCheckLunedi;
    private JCheckBox jCheckMartedi;
    private JCheckBox jCheckMercoledi;
    private JCheckBox jCheckSabato;
    private JCheckBox jCheckVenerdi;
    private JComboBox jComboBoxTipiCodice;
    private JComboBox<String> jComboStazioni;
    private JLabel jLabelCircolatoA;
    private JLabel jLabelCircolatoDa;
    private JLabel jLabelLocalita;
    private JLabel jLabelRitardoMassimo;
    private JLabel jLabelRitardoMinimo;
    private JLabel jLabelTipoCodici;
    private JLabel jLabelTreni;
    private JPanel jPanel1;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPaneDate;
    private JTextArea jTextListaTreni;
    private JTextField jTextRitardoMassimo;
    private JTextField jTextRitardoMinimo;
    // End of variables declaration

    private MainWindowController trenoBase;
    /**
     * Texts for labels and messages, loaded in the full constructor only.
     */
    private ResourceBundle testi;
    private DBConnector con;
    /**
     * Final, so both constructors assign it; null when the frame is built without a controller.
     */
    private final SimpleDateFormat sdf;
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Created by the load button once the delay fields are valid, reused by later runs and
     * disposed when this window closes; null until then.
     */
    private AnalisiPiazzamentiFrame analisiPiazzamentiFrame;
    private InterfacciaOrario interfacciaOrario;

}
