/*
 * A dialog that lists the comparison's output, one entry per line, in a read-only 25-by-80
 * scrolling text area. Its title comes from the comparison's texts, and it is centred on the
 * parent.
 */
package com.cymelia.scenari;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the differences found by the comparison, one a line.
 */
public class JDialogDettagli extends JDialog {

	public JDialogDettagli(Frame parent, boolean modal, ConfrontoReti confrontaScenari) {
		super(parent, modal);
		setTitle(confrontaScenari.testi.getString("ConfrontaScenari.dettagli"));
		JTextArea testo = new JTextArea(String.join("\n", confrontaScenari.output), 25, 80);
		testo.setEditable(false);
		getContentPane().add(new JScrollPane(testo), BorderLayout.CENTER);
		// The dialog is disposed on close, so each opening builds a new one from the current
		// output.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}
}
