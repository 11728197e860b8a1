/*
 * Form window for entering a new scenario: a description, a start and an end date picked with
 * dd/MM/yyyy pickers, and a checkbox, with a live label showing the day count including both ends.
 * Each control event arrives through a small listener class that calls back a package-private
 * method here. Date changes refresh the label, and OK runs validation and then hands the values to
 * the selection dialog's database connection. Cancel and the window's close box both go through
 * close. The constructor creates the "CreaScenario" window-settings entry that close later saves
 * the placement into.
 */
package com.cymelia.editor;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.DateUtils2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiScenario;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class CreaScenarioDialog extends BaseFrame
{

	/**
	 * Pattern dd/MM/yyyy, set on both pickers so the start and end dates display alike.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Localized strings: every visible label, title and message is looked up here by key,
	 * replacing the placeholder texts set in initComponents.
	 */
	private ResourceBundle testi;
	private TrenoMain trenoMain;
	/**
	 * Owning selection dialog: supplies the text bundle, the existing scenarios checked for
	 * duplicate names, the database connection and the reload after a successful insert.
	 */
	private ScenarioSelectionDialog sceltaScenario;
	private DatePicker datePicker1;
	private DatePicker datePicker2;
	private JButton jButtonAnnulla;
	private JButton jButtonOK;
	private JCheckBox jCheckBoxVersioniOrario;
	private JLabel jLabelDataFine;
	private JLabel jLabelDataInizio;
	private JLabel jLabelDescrizione;
	private JLabel jLabelDurataGiorni;
	private JPanel jPanel1;
	private JTextField jTextDescrizione;
	
	public CreaScenarioDialog(ScenarioSelectionDialog sceltaScenario)
	{

		testi = sceltaScenario.testi;
		trenoMain = sceltaScenario.trenoBase.trenoMain;
		this.sceltaScenario = sceltaScenario;
		
		// Components must exist before the placement is restored and the texts are set below.
		initComponents();
       
		
        
        
        
        
        Map map;
        
        // Placement for this window is kept under the key "CreaScenario"; the entry is created
        // empty on first use so that restoreWindow and the later close always receive a map.
        map = TrenoMain.defaultData.windowSettings.get("CreaScenario");
        
        if (map == null)
        {
            map = new HashMap<>();
            TrenoMain.defaultData.windowSettings.put("CreaScenario", map);
        }

        WindowPlacement.restoreWindow(this, map);

        setTitle(testi.getString("CreaScenario.titolo"));
        
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelDescrizione.setText(testi.getString("CreaScenario.descrizione"));
        jLabelDataInizio.setText(testi.getString("CreaScenario.dataInizio"));
        jLabelDataFine.setText(testi.getString("CreaScenario.dataFine"));
        jCheckBoxVersioniOrario.setText(testi.getString("CreaScenario.versioniAttivate"));

        // Starts at 1 because both pickers begin on the same date, which updateDuration counts as
        // one day.
        jLabelDurataGiorni.setText(MessageFormat.format(testi.getString("CreaScenario.durata"), "1"));
        
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        
        datePicker1.setDateFormat(sdf);
        datePicker2.setDateFormat(sdf);
        
        Date d = new Date(); 
        // Date.getYear returns years since 1900 and this constructor takes the same offset, so the
        // result is January 1 of the current year at local midnight.
        Date date = new Date(d.getYear(), 0, 1);
        // A veto is swallowed so that construction still completes.
        try
        {
        	datePicker1.setDate(date);
        	datePicker2.setDate(date);
        }
        catch (PropertyVetoException e)
        {
        	/* Data iniziale non valida */
        }

        
        
        
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{

		jLabelDescrizione = new JLabel();
		jTextDescrizione = new JTextField();
		jLabelDataInizio = new JLabel();
		jLabelDataFine = new JLabel();
		jLabelDurataGiorni = new JLabel();
		datePicker1 = new DatePicker();
		datePicker2 = new DatePicker();
		jPanel1 = new JPanel();
		jButtonOK = new JButton();
		jButtonAnnulla = new JButton();
		jCheckBoxVersioniOrario = new JCheckBox();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// The registered listener routes the close box to close, so the placement is saved on that
		// path too.
		addWindowListener(new WindowCloseListener3(this));

		// Placeholder texts; the constructor replaces them from the bundle after this method
		// returns.
		jLabelDescrizione.setText("jLabel1");

		jLabelDataInizio.setText("jLabel2");

		jLabelDataFine.setText("jLabel3");

		jLabelDurataGiorni.setText("aaaaaaaaaa");

		// Each picker's action event recomputes the duration label.
		datePicker1.addActionListener(new DataInizioListener(this));

		datePicker2.addActionListener(new DataFineListener(this));

		// One row, any number of columns and a 10-pixel horizontal gap, so the two buttons share
		// the width equally.
		jPanel1.setLayout(new GridLayout(1, 0, 10, 0));

		jButtonOK.setText("jButton1");
		jButtonOK.addActionListener(new OkListener(this));
		jPanel1.add(jButtonOK);

		jButtonAnnulla.setText("jButton2");
		jButtonAnnulla.addActionListener(new CancelListener(this));
		jPanel1.add(jButtonAnnulla);

		jCheckBoxVersioniOrario.setText("jCheckBox1");
		jCheckBoxVersioniOrario.addActionListener(new VersioniListener(this));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The description label and a stretching text field sit on top. Below is a right-aligned
		// block with the date labels beside the pickers, then the duration and the checkbox, and a
		// button row spanning the full width. In the size arguments -1 is
		// GroupLayout.DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is Short.MAX_VALUE, meaning the
		// component may grow.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jPanel1, -1, -1, 32767)
								.addGroup(GroupLayout.Alignment.LEADING,
										layout.createSequentialGroup()
										.addComponent(jLabelDescrizione)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jTextDescrizione, -1, 252, 32767))
										.addGroup(layout.createSequentialGroup()
												.addGap(0, 0, 32767)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addComponent(jCheckBoxVersioniOrario)
														.addComponent(jLabelDurataGiorni)
														.addGroup(layout.createSequentialGroup()
																.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																		.addComponent(jLabelDataInizio, GroupLayout.Alignment.TRAILING)
																		.addComponent(jLabelDataFine, GroupLayout.Alignment.TRAILING))
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
																				.addComponent(datePicker1, -1, 170, 32767)
																				.addComponent(datePicker2, -1, -1, 32767))))))
																				.addContainerGap())
				);
		// Rows stack from top to bottom; the flexible gap before the button panel absorbs extra
		// height, so the buttons stay at the bottom.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabelDescrizione)
								.addComponent(jTextDescrizione, -2, -1, -2))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jLabelDataInizio, -1, -1, 32767)
										.addComponent(datePicker1, -1, -1, 32767))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
												.addComponent(datePicker2, -1, -1, 32767)
												.addComponent(jLabelDataFine, -1, -1, 32767))
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jLabelDurataGiorni)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jCheckBoxVersioniOrario)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
												.addComponent(jPanel1, -2, -1, -2)
												.addContainerGap())
				);

		pack();
	}

	/**
	 * Cancel discards the input: nothing reaches the database, and only the window placement is
	 * saved.
	 */
	void cancel(ActionEvent evt)
	{
		close((WindowEvent)null);
	}

	/**
	 * Validates in a fixed order and stops at the first failure with an error message, leaving the
	 * dialog open for correction. Both dates must be present with the end not before the start,
	 * the span must be under the limit, and the name must be non-empty and not already used. Only
	 * when all of these pass is the scenario added and the dialog closed.
	 */
	final void confirm(ActionEvent evt)
	{   
		long diffDays = -1;
		Date startDate = null;
		Date endDate = null;
		
        startDate = datePicker1.getDate();
        endDate = datePicker2.getDate();
        if (startDate != null && endDate != null)
        {
        	// Plus one makes the count include both ends, as in updateDuration.
        	diffDays = DateUtils2.daysBetween(startDate, endDate) + 1;
        }
        
        if (startDate == null || endDate == null || diffDays <= 0)	// Durata non valida
        {
            Dialogs.showMessageWithType(this, testi.getString("CreaScenario.erroreData"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // Compared on the raw difference without the plus one, so a span whose daysBetween is
        // 18249 passes and one of 18250 is rejected.
        if (DateUtils2.daysBetween(startDate, endDate) >= 18250)	// Durata oltre limite
        {
            Dialogs.showMessageWithType(this, testi.getString("CreaScenario.scenarioMinoreCinquantaAnni"),
                    testi.getString("CreaScenario.scenarioMinoreCinquantaAnniTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // The text is used as typed, without trimming, both for the checks and for the stored
        // name.
        String n = jTextDescrizione.getText();
        
        if (n.isEmpty())
        {
            Dialogs.showMessageWithType(this, testi.getString("CreaScenario.nomeVuoto"),
                    testi.getString("CreaScenario.nomeVuotoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // Case-insensitive match against every loaded scenario: "Estate" is rejected if "ESTATE"
        // already exists.
        for (DatiScenario dts : sceltaScenario.mapScenari.values())
        {
            if (dts.descrizione.equalsIgnoreCase(n))
            {
                Dialogs.showMessageWithType(this, testi.getString("CreaScenario.nomeDuplicato"),
                        testi.getString("CreaScenario.nomeDuplicatoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        
        // Picker dates are converted to java.sql.Date from their millisecond time. The selection
        // dialog is then asked to reload its scenarios before this window closes.
        sceltaScenario.dbConnection.aggiungiScenario(n, new java.sql.Date(startDate.getTime()), new java.sql.Date(endDate.getTime()),
        		jCheckBoxVersioniOrario.isSelected());
        sceltaScenario.reloadScenarios();
		close((WindowEvent)null);
		
	}

	/**
	 * Shared end point for OK, Cancel and the close box, so the event may be null. It relies on
	 * the constructor having created the "CreaScenario" settings entry. The window is hidden here,
	 * not disposed.
	 */
	void close(WindowEvent event)
	{
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowSettings.get("CreaScenario"));
        setVisible(false);
    }

	/**
	 * Picker events only recompute the label; nothing is enforced until confirm.
	 */
	final void onDataInizioChanged(ActionEvent evt)
	{
		updateDuration();
	}

	final void onDataFineChanged(ActionEvent evt)
	{
		updateDuration();
	}

	/**
	 * A warning is shown only when the box becomes checked; unchecking is silent.
	 */
	final void onVersioniChanged(ActionEvent evt)
	{
		if (jCheckBoxVersioniOrario.isSelected())
		{
			Dialogs.showMessage(this, testi.getString("CreaScenario.warningStoricoModifiche"), Dialogs.WARNING_MESSAGE_TYPE);
		}
	}
	
	/**
	 * Uses the same rule as confirm. Example: if daysBetween returns 9 for 01/03 to 10/03, the
	 * label shows 10 days. An end before the start gives zero or less, and the label shows the
	 * date error text instead.
	 */
	private void updateDuration()
	{
		Date startDate = null;
		Date endDate = null;
		long diffDays = -1;
		
        startDate = datePicker1.getDate();
        endDate = datePicker2.getDate();
        if (startDate != null && endDate != null)
        {
        	diffDays = DateUtils2.daysBetween(startDate, endDate) + 1;
        }
        if (startDate == null || endDate == null || diffDays <= 0)	// Durata 1 = un giorno
        {
            jLabelDurataGiorni.setText(testi.getString("CreaScenario.erroreData"));
        }
        else
        {
            jLabelDurataGiorni.setText(MessageFormat.format(testi.getString("CreaScenario.durata"), Long.toString(diffDays)));
        }

	}

}
