/*
 * Edits one periodicity code: seven weekday checkboxes plus an offset spinner. Every user change
 * calls back into the PeriodicitaEditor, which applies it through onApplyClicked. An offset change
 * also retitles this panel's tab. getPeriodicitaCodice reads the controls into a new
 * DatiPeriodicitaCodice, and setPeriodicitaCodice loads a PeriodicityCode into them. The offset
 * field mirrors the spinner between these calls.
 */
package com.cymelia.periodicita;

import com.cymelia.strutture.DatiPeriodicitaCodice;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

/**
 * Pannello per editare il codice di [periodicità], i
 * giorni e l'offset del calendario del [servizio].
 */
@SuppressWarnings("serial")
public class PeriodicityPanel extends JPanel {

	private ResourceBundle testi;
	/**
	 * Receives every change: weekday clicks and offset edits both end in its onApplyClicked, and
	 * offset edits also retitle the panel's tab.
	 */
	private PeriodicitaEditor editorCalendario;

	/**
	 * Mirrors the spinner's value; onOffsetChanged and setPeriodicitaCodice set it, and
	 * getPeriodicitaCodice copies it into the code it builds.
	 */
	protected int offset;

	/**
	 * Builds no components, so the methods that use them need the two-argument constructor.
	 */
	public PeriodicityPanel() {
	}

	public PeriodicityPanel(ResourceBundle inTesti, PeriodicitaEditor inEditorCalendario) {
		// The components must exist before their texts are set below.
		initComponents();

		this.testi = inTesti;
		this.editorCalendario = inEditorCalendario;
		// Zero matches the starting value of the default SpinnerNumberModel installed in
		// initComponents.
		offset = 0;

		jLabelOffsetFestivo.setText(testi.getString("EditorPeriodicita.offset"));
		jCheckBoxLunedi.setText(testi.getString("EditorPeriodicita.lunedi"));
		jCheckBoxMartedi.setText(testi.getString("EditorPeriodicita.martedi"));
		jCheckBoxMercoledi.setText(testi.getString("EditorPeriodicita.mercoledi"));
		jCheckBoxGiovedi.setText(testi.getString("EditorPeriodicita.giovedi"));
		jCheckBoxVenerdi.setText(testi.getString("EditorPeriodicita.venerdi"));
		jCheckBoxSabato.setText(testi.getString("EditorPeriodicita.sabato"));
		jCheckBoxDomenica.setText(testi.getString("EditorPeriodicita.domenica"));
	}

	// Variables declaration - do not modify
	private JCheckBox jCheckBoxDomenica;
	private JCheckBox jCheckBoxGiovedi;
	private JCheckBox jCheckBoxLunedi;
	private JCheckBox jCheckBoxMartedi;
	private JCheckBox jCheckBoxMercoledi;
	private JCheckBox jCheckBoxSabato;
	private JCheckBox jCheckBoxVenerdi;
	private JLabel jLabelOffsetFestivo;
	private JSpinner jSpinnerOffsetFestivo;

	// End of variables declaration

	// GEN-BEGIN:initComponents
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jCheckBoxLunedi = new JCheckBox();
		jCheckBoxMartedi = new JCheckBox();
		jCheckBoxMercoledi = new JCheckBox();
		jCheckBoxGiovedi = new JCheckBox();
		jCheckBoxVenerdi = new JCheckBox();
		jCheckBoxSabato = new JCheckBox();
		jCheckBoxDomenica = new JCheckBox();
		jSpinnerOffsetFestivo = new JSpinner();
		jLabelOffsetFestivo = new JLabel();

		jCheckBoxLunedi.setText("jCheckBox1");
		// Each weekday checkbox gets its own listener class, but all seven forward to
		// onDayChanged.
		jCheckBoxLunedi.addActionListener(new MondayListener(this));

		jCheckBoxMartedi.setText("jCheckBox2");
		jCheckBoxMartedi.addActionListener(new TuesdayListener(this));

		jCheckBoxMercoledi.setText("jCheckBox3");
		jCheckBoxMercoledi.addActionListener(new WednesdayListener(this));

		jCheckBoxGiovedi.setText("jCheckBox4");
		jCheckBoxGiovedi.addActionListener(new ThursdayListener(this));

		jCheckBoxVenerdi.setText("jCheckBox5");
		jCheckBoxVenerdi.addActionListener(new FridayListener(this));

		jCheckBoxSabato.setText("jCheckBox6");
		jCheckBoxSabato.addActionListener(new SaturdayListener(this));

		jCheckBoxDomenica.setText("jCheckBox7");
		jCheckBoxDomenica.addActionListener(new SundayListener(this));

		// The default SpinnerNumberModel has no minimum or maximum and a step of one, so negative
		// offsets are allowed.
		jSpinnerOffsetFestivo.setModel(new SpinnerNumberModel());
		jSpinnerOffsetFestivo.addChangeListener(new OffsetChangeListener(this));

		jLabelOffsetFestivo.setText("jLabel1");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jCheckBoxLunedi)
												.addComponent(jCheckBoxMartedi)
												.addComponent(jCheckBoxMercoledi))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 88, Short.MAX_VALUE)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jCheckBoxVenerdi)
												.addComponent(jCheckBoxSabato)
												.addComponent(jCheckBoxDomenica)))
												.addGroup(layout.createSequentialGroup()
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(jCheckBoxGiovedi)
																.addGroup(layout.createSequentialGroup()
																		.addComponent(jSpinnerOffsetFestivo, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jLabelOffsetFestivo)))
																		.addGap(0, 0, Short.MAX_VALUE)))
																		.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jSpinnerOffsetFestivo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelOffsetFestivo))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addComponent(jCheckBoxLunedi)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jCheckBoxMartedi)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jCheckBoxMercoledi))
												.addGroup(layout.createSequentialGroup()
														.addComponent(jCheckBoxVenerdi)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jCheckBoxSabato)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jCheckBoxDomenica)))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(jCheckBoxGiovedi)
														.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
	}// </editor-fold>
	// GEN-END:initComponents

	void onOffsetChanged(ChangeEvent evt) {
		// The spinner holds numbers, so parsing its string form gives the integer. An offset of 2,
		// for example, fills the title pattern's first argument with 2.
		offset = Integer.parseInt(jSpinnerOffsetFestivo.getValue().toString());
		editorCalendario.setHolidayTabTitle(this, MessageFormat.format(testi.getString("EditorPeriodicita.offsetFestivoTitolo"), offset));
		// A spinner change carries no action event, so null is passed.
		editorCalendario.onApplyClicked(null);
	}

	void onDayChanged(ActionEvent evt) {
		editorCalendario.onApplyClicked(evt);
	}

	protected DatiPeriodicitaCodice getPeriodicitaCodice() {
		// Built with a null argument. Indexes 0 to 6 of codice follow the boxes from
		// jCheckBoxLunedi (MondayListener) to jCheckBoxDomenica (SundayListener). Ticking the
		// first five gives true at 0 to 4 and false at 5 and 6.
		DatiPeriodicitaCodice retVal = new DatiPeriodicitaCodice(null);
		retVal.offsetPeriodicita = offset;
		retVal.codice[0] = jCheckBoxLunedi.isSelected();
		retVal.codice[1] = jCheckBoxMartedi.isSelected();
		retVal.codice[2] = jCheckBoxMercoledi.isSelected();
		retVal.codice[3] = jCheckBoxGiovedi.isSelected();
		retVal.codice[4] = jCheckBoxVenerdi.isSelected();
		retVal.codice[5] = jCheckBoxSabato.isSelected();
		retVal.codice[6] = jCheckBoxDomenica.isSelected();
		return retVal;
	}

	protected void setPeriodicitaCodice(PeriodicityCode periodicita) {
		// A null offset throws NullPointerException when it is unboxed into the int field, and
		// codice needs at least seven entries.
		offset = periodicita.getOffsetPeriodicita();
		// If this differs from the spinner's current value, the spinner fires a change event, so
		// onOffsetChanged runs and re-applies the editor. setSelected below fires no action
		// events, so the checkboxes trigger nothing.
		jSpinnerOffsetFestivo.setValue(offset);
		boolean[] codice = periodicita.getCodice();
		jCheckBoxLunedi.setSelected(codice[0]);
		jCheckBoxMartedi.setSelected(codice[1]);
		jCheckBoxMercoledi.setSelected(codice[2]);
		jCheckBoxGiovedi.setSelected(codice[3]);
		jCheckBoxVenerdi.setSelected(codice[4]);
		jCheckBoxSabato.setSelected(codice[5]);
		jCheckBoxDomenica.setSelected(codice[6]);
	}
}
