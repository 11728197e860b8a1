/*
 * Shows a small list of the occupations under a double click, each labelled "arrival ->
 * departure". Double clicking an entry opens its detail window with that occupation's per-day map.
 * The main window's detail settings are applied before the window is shown. The new window is
 * registered with the panel, and then the chooser closes itself.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.Pair;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Small window listing the track occupations under a double click; double clicking one opens its
 * details.
 */
class DettagliOccupazioneBinariCircolatoChooser extends JDialog {

	DettagliOccupazioneBinariCircolatoChooser(OccupazioneBinariCircolatoPanel pannello, MainWindowController trenoBase, ResourceBundle testi,
			Map<DatiOccupazioneBinario, Map<Integer, Pair<Integer, Integer>>> map, Point posizione) {
		super(SwingUtilities.getWindowAncestor(pannello));
		// Copying the keys into a list fixes one order, so an index from the JList maps back to
		// the same occupation in the click handler.
		List<DatiOccupazioneBinario> occupazioni = new ArrayList<>(map.keySet());
		String[] descrizioni = new String[occupazioni.size()];
		for (int i = 0; i < descrizioni.length; i++) {
			DatiOccupazioneBinario dob = occupazioni.get(i);
			// A side with no trains gives empty text. An arrival-only occupation shows "1234 -> "
			// and a departure-only one shows " -> 5678".
			descrizioni[i] = (dob.descrittoreArrivo.isEmpty() ? "" : dob.descrittoreArrivo.getFirst().numeroTreno) + " -> "
					+ (dob.descrittorePartenza.isEmpty() ? "" : dob.descrittorePartenza.getLast().numeroTreno);
		}
		JList<String> lista = new JList<>(descrizioni);
		lista.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int indice = lista.locationToIndex(e.getPoint());
				// Single clicks do nothing. locationToIndex gives -1 when there is no entry, and
				// the check skips that case.
				if (e.getClickCount() == 2 && indice >= 0) {
					DatiOccupazioneBinario dob = occupazioni.get(indice);
					DettagliOccupazioneBinariCircolato dettagli = new DettagliOccupazioneBinariCircolato(testi, trenoBase, dob, map.get(dob), pannello.isDaFile());
					// Settings are applied before setVisible, so the window opens with the tick
					// and histogram settings from the main window's detail tab.
					pannello.obcf.setSettingsDettagli(dettagli);
					pannello.addFinestraDettagliAperta(dettagli);
					dettagli.setVisible(true);
					// The chooser opens at most one detail window and then closes.
					dispose();
				}
			}
		});
		getContentPane().add(new JScrollPane(lista));
		setTitle(testi.getString("OccupazioneBinariCircolato.dettagli"));
		pack();
		// The dialog opens at the point passed in by the caller, not centred on its owner.
		setLocation(posizione);
	}
}
