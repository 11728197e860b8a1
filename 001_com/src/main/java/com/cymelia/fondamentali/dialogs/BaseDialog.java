package com.cymelia.fondamentali.dialogs;

import com.cymelia.main.TrenoMain;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialogo base: porta l'icona del programma.
 */
public class BaseDialog extends JDialog
{
	/** Dialogo senza finestra proprietaria, non modale. */
	public BaseDialog()
	{
		this(null, false);
	}

	public BaseDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		// The icon comes from TrenoMain.trenoNaming, so that field must be set before any dialog
		// is created.
		setIconImage(TrenoMain.trenoNaming.getIconImage());
	}
}
