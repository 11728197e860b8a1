package com.cymelia.layoutStazione;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

/**
 * Puts a station layout (scenario name and location id) on the system clipboard and reads it back,
 * to copy a layout into another station or program window.
 */
class ClipboardManager {

	private static final String PREFISSO = "LayoutStazione:";

	void setScenarioELocalita(String scenario, Integer idLocalita) {
		// Format is prefix, id, ':', scenario, e.g. "LayoutStazione:12:Main". Because the id comes
		// first, a ':' in the scenario name still parses.
		StringSelection testo = new StringSelection(PREFISSO + idLocalita + ":" + scenario);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(testo, testo);
	}

	/**
	 * The scenario name and location id on the clipboard, or null if it holds no station layout.
	 */
	Map.Entry<String, Integer> getScenarioELocalita() {
		try {
			String testo = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			if (testo == null || !testo.startsWith(PREFISSO)) {
				return null;
			}
			String resto = testo.substring(PREFISSO.length());
			// The first ':' ends the id. If it is missing, indexOf gives -1 and substring throws,
			// which is caught below as no layout.
			int separatore = resto.indexOf(':');
			return new AbstractMap.SimpleEntry<>(resto.substring(separatore + 1), Integer.valueOf(resto.substring(0, separatore)));
		} catch (UnsupportedFlavorException | IOException | IllegalStateException | NumberFormatException | IndexOutOfBoundsException e) {
			return null;
		}
	}
}
