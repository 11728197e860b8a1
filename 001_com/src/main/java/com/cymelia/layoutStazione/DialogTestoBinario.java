package com.cymelia.layoutStazione;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Small window asking one text of the track selected in the station layout (its name or the name
 * of one of its signals), given to the layout on OK.
 */
abstract class DialogTestoBinario extends JDialog {

	protected final LayoutStazione layoutStazione;
	private final JTextField jTextFieldTesto = new JTextField(20);

	DialogTestoBinario(LayoutStazione parent, boolean modal, ResourceBundle testi, String titolo) {
		super(parent, modal);
		// This must be set before getTestoIniziale is called below. Subclasses read the layout
		// there while their own constructors have not yet run.
		this.layoutStazione = parent;
		setTitle(testi.getString(titolo));
		jTextFieldTesto.setText(getTestoIniziale());
		JButton ok = new JButton(testi.getString("LayoutStazione.ok"));
		JButton annulla = new JButton(testi.getString("LayoutStazione.annulla"));
		ok.addActionListener(e -> {
			// The text is trimmed, and an empty text is still passed on. Cancel and closing the
			// window apply nothing.
			applica(jTextFieldTesto.getText().trim());
			dispose();
		});
		// Enter in the field acts like OK.
		jTextFieldTesto.addActionListener(e -> ok.doClick());
		annulla.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(ok);
		bottoni.add(annulla);
		getContentPane().add(jTextFieldTesto, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Called from the base constructor, so subclass fields are not yet set.
	 */
	abstract String getTestoIniziale();

	/**
	 * Receives the trimmed text on OK only.
	 */
	abstract void applica(String testo);
}
