package com.cymelia.layoutStazione;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * A panel drawing the layout of one location (station or junction) inside its editor window.
 */
public interface LayoutPanel {

	boolean isMostraNomiArchi();

	/**
	 * Arc data keyed by arc id.
	 */
	Map<Integer, DatiArco> getMapDatiArcoCorrente();

	LayoutStazioneBivio getLayoutPanelParent();

	/**
	 * The window that owns the panel, used as parent for its dialogs.
	 */
	JFrame getLayoutPanelParentJFrame();

	ResourceBundle getTesti();

	Map<Integer, DatiLocalita> getMapDatiLocalita();

	/**
	 * Called when the location shown has been changed in the panel.
	 */
	void fireLocalitaCorrenteModificata();
}
