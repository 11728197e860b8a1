/*
 * Shows the punctuality panel of GrafoPuntualita in its own window, with its size and position
 * taken from the scenario data stored under the key "GrafoPuntualitaForm". close() writes that
 * placement back, closes the panel and disposes the frame, so it is the way to end the window for
 * good.
 */
package com.cymelia.graforete;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.WindowConstants;

/**
 * Window with the punctuality map drawn by GrafoPuntualita. Closing it only hides it; it is
 * disposed together with its controlling window.
 */
public class GrafoPuntualitaForm extends BaseFrame {

	private final MainWindowController trenoBase;
	protected PanelPuntualita panelPuntualita;

	public GrafoPuntualitaForm(InterfacciaOrario interfacciaOrario, MainWindowController trenoBase, DBConnector con, ResourceBundle testi, GrafoPuntualita grafoPuntualita) {
		this.trenoBase = trenoBase;
		// The panel gets a null last argument; the form adds nothing of its own beyond the window
		// around it.
		panelPuntualita = new PanelPuntualita(interfacciaOrario, grafoPuntualita, con, testi, null);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelPuntualita, BorderLayout.CENTER);
		setTitle(testi.getString("GrafoPuntualita.titolo"));
		pack();
		// pack() runs first so the panel is laid out; when no stored placement can be restored,
		// the window falls back to a fixed 800 by 600.
		if (!WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("GrafoPuntualitaForm"))) {
			setSize(800, 600);
		}
	}

	void print() {
		// The preview is sized to the panel's current on-screen width and height, so it prints
		// what is shown now.
		new PrintPreviewFrame(this, panelPuntualita, null, panelPuntualita.getWidth(), panelPuntualita.getHeight()).setVisible(true);
	}

	void close() {
		// Placement is saved while the frame still exists, before the panel is closed and the
		// frame disposed.
		WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("GrafoPuntualitaForm"));
		panelPuntualita.close();
		dispose();
	}
}
