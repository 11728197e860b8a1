/*
 * Builds a small dialog with a text line above an indeterminate progress bar, centred on the
 * parent and at least 300 pixels wide. It is only built here, so the caller shows it and later
 * closes it with closeLoading.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Dialogo di attesa con barra indeterminata, mostrato durante un'elaborazione.
 */
public class LoadingDialog extends JDialog
{
	public LoadingDialog(Window parent, boolean modal)
	{
		this(parent, modal, " ", "");
	}

	public LoadingDialog(Window parent, boolean modal, String testo, String title)
	{
		super(parent, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		// The close button does nothing, so the dialog goes away only through closeLoading.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JProgressBar barra = new JProgressBar();
		barra.setIndeterminate(true);
		JLabel etichetta = new JLabel(testo);
		getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(etichetta, BorderLayout.NORTH);
		getContentPane().add(barra, BorderLayout.CENTER);
		pack();
		setSize(Math.max(getWidth(), 300), getHeight());
		setLocationRelativeTo(parent);
	}

	/** Chiude il dialogo. */
	public void closeLoading()
	{
		setVisible(false);
		dispose();
	}
}
