/*
 * Builds a modal list of the network locations that have a name in the given code type and are not
 * yet placed on the grid layer, sorted by name ignoring case. Pressing the button hands the chosen
 * location's id to the grid window as its cursor location and closes the dialog.
 */
package com.cymelia.reticolare2;

import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Chooses a location not yet on the grid diagram; it is placed where the user clicks next.
 */
class AggiungiLocalita extends JDialog {

	AggiungiLocalita(Reticolare reticolare, int idTipoCodice) {
		super(reticolare, true);
		ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.reticolare2.testi", TrenoMain.lingua);
		// With case-insensitive order, two locations whose names differ only in case share one
		// entry, and the id put later replaces the earlier one.
		Map<String, Integer> localita = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (DatiLocalita l : reticolare.interfacciaOrario.getDatiRete().getLocalita().values()) {
			String nome = l.mappaDescrizioni.get(idTipoCodice);
			// Locations with no description for this code type are left out, as are those already
			// on the grid.
			if (nome != null && !reticolare.layerReticolare.mapLocalitaInserite.containsKey(l.idLocalita)) {
				localita.put(nome, l.idLocalita);
			}
		}
		JList<String> lista = new JList<>(localita.keySet().toArray(new String[0]));
		lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JButton ok = new JButton(testi.getString("Reticolare.aggiungiLocalita"));
		ok.addActionListener(e -> {
			// If nothing is selected, the button only closes the dialog.
			if (lista.getSelectedValue() != null) {
				reticolare.setLocalitaCursore(localita.get(lista.getSelectedValue()));
			}
			dispose();
		});
		setTitle(testi.getString("Reticolare.aggiungiLocalita"));
		getContentPane().add(new JScrollPane(lista), BorderLayout.CENTER);
		getContentPane().add(ok, BorderLayout.SOUTH);
		setSize(300, 400);
		setLocationRelativeTo(reticolare);
	}
}
