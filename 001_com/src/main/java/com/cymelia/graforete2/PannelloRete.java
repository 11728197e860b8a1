package com.cymelia.graforete2;

import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.grafica.LayerPanel;

/**
 * Drawing panel of the network graph, holding the geographic, coloured, infrastructure, UIC 405,
 * legend and title layers of its window.
 */
public class PannelloRete extends LayerPanel {

	/**
	 * The same GrafoRete passed to LayerPanel, kept here under its own type.
	 */
	final GrafoRete grafoRete;

	public PannelloRete(GrafoRete grafoRete, TrenoBase trenoBase) {
		super(grafoRete, trenoBase);
		this.grafoRete = grafoRete;
	}
}
