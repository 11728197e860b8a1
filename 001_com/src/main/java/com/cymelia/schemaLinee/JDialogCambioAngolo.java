/*
 * A dialog that shows the angle in degrees in a spinner from 0 to 360 with a step of 1. OK
 * converts the value to radians, stores it, sets okPressed and closes. Cancel only closes, leaving
 * angolo null.
 */
package com.cymelia.schemaLinee;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks the angle of the selected elements of the line diagram, in degrees; angolo is in radians,
 * as the elements hold it, and is read only if okPressed.
 */
class JDialogCambioAngolo extends JDialog {

	boolean okPressed = false;
	Double angolo = null;

	JDialogCambioAngolo(SchemaLinee parent, boolean modal, ResourceBundle testi, double angoloIniziale) {
		super(parent, modal);
		setTitle(testi.getString("SchemaLinee.cambioAngolo"));
		// The starting angle is folded into 0 to 360, which the spinner model needs, since a value
		// outside its bounds throws IllegalArgumentException. For example, -π/2 gives -90, which
		// becomes 270; 450° becomes 90.
		double gradi = Math.toDegrees(angoloIniziale) % 360;
		JSpinner jSpinnerAngolo = new JSpinner(new SpinnerNumberModel(gradi < 0 ? gradi + 360 : gradi, 0.0, 360.0, 1.0));
		JButton ok = new JButton(testi.getString("SchemaLinee.ok"));
		JButton annulla = new JButton(testi.getString("SchemaLinee.annulla"));
		ok.addActionListener(e -> {
			// The model was built with doubles, so its value is a Double.
			angolo = Math.toRadians((Double) jSpinnerAngolo.getValue());
			okPressed = true;
			dispose();
		});
		annulla.addActionListener(e -> dispose());
		JPanel valore = new JPanel(new FlowLayout());
		valore.add(new JLabel(testi.getString("SchemaLinee.angoloGradi")));
		valore.add(jSpinnerAngolo);
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(ok);
		bottoni.add(annulla);
		getContentPane().add(valore, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}
}
