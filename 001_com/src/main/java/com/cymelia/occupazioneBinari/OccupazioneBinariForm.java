/*
 * A frame that shows one track occupation panel and passes the print, save and close commands on
 * to the OccupazioneBinari object it was given. Its size and position are read from the scenario
 * data under the key "OccupazioneBinariForm" when it is built, and written back there when it
 * closes. Activating the window registers it with that same object.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

/**
 * Window with the planned track occupation diagram of one station, opened from OccupazioneBinari;
 * the window that has the focus is the one the main window's lists refer to.
 */
public class OccupazioneBinariForm extends BaseFrame implements DocumentHandle {

	protected MainWindowController trenoBase;
	protected OccupazioneBinari ob;
	protected OccupazioneBinariPanel occupazioneBinariPanel;

	public OccupazioneBinariForm(ResourceBundle testi, MainWindowController trenoBase, OccupazioneBinari ob, InterfacciaOrario interfacciaOrario) {
		this.trenoBase = trenoBase;
		this.ob = ob;
		// The panel is given this form, so the fields above must already be set when it is
		// created.
		occupazioneBinariPanel = new OccupazioneBinariPanel(testi, this, interfacciaOrario);
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				// The placement is saved before dispose, while the frame still has its current
				// bounds.
				WindowPlacement.saveWindowState(OccupazioneBinariForm.this, trenoBase.getScenarioData("OccupazioneBinariForm"));
				dispose();
			}

			@Override
			public void windowActivated(java.awt.event.WindowEvent evt) {
				ob.setFinestraSelezionata(OccupazioneBinariForm.this);
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(occupazioneBinariPanel, BorderLayout.CENTER);
		setTitle(testi.getString("OccupazioneBinari.titolo"));
		pack();
		// If restoreWindow returns false, the size set by pack is replaced by a fixed 800 by 600.
		if (!WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("OccupazioneBinariForm"))) {
			setSize(800, 600);
		}
	}

	/**
	 * Print, save and close do no work here and only delegate to the object passed to the
	 * constructor.
	 */
	@Override
	public void print() {
		ob.print();
	}

	@Override
	public void save() {
		ob.save();
	}

	@Override
	public void close() {
		ob.close();
	}
}
