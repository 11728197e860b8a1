/*
 * Lists every service description sorted ignoring case, lets the user pick any number of them, and
 * passes the ids of the picked services to the grid window in a single call before closing.
 */
package com.cymelia.reticolare2;

import com.cymelia.main.TrenoMain;
import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Chooses the services (the calendars of the train families) to add to the grid diagram.
 */
class AggiungiServizio extends JDialog {

	AggiungiServizio(Reticolare reticolare, int idTipoCodice) {
		super(reticolare, true);
		ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.reticolare2.testi", TrenoMain.lingua);
		Map<String, Integer> servizi = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, Integer> servizio : reticolare.interfacciaOrario.getServizi().getMapDescrizioni().entrySet()) {
			// A case-insensitive TreeMap cannot compare a null key, so a null description is shown
			// as "#" plus the id instead. For example, id 7 becomes "#7".
			servizi.put(servizio.getKey() == null ? "#" + servizio.getValue() : servizio.getKey(), servizio.getValue());
		}
		// No selection mode is set, so the JList default applies and several entries can be
		// selected at once.
		JList<String> lista = new JList<>(servizi.keySet().toArray(new String[0]));
		JButton ok = new JButton(testi.getString("Reticolare.aggiungiServizio"));
		ok.addActionListener(e -> {
			Set<Integer> scelti = new HashSet<>();
			for (String nome : lista.getSelectedValuesList()) {
				scelti.add(servizi.get(nome));
			}
			// An empty selection leaves the grid unchanged and only closes the dialog.
			if (!scelti.isEmpty()) {
				reticolare.aggiungiServizi(scelti);
			}
			dispose();
		});
		setTitle(testi.getString("Reticolare.aggiungiServizio"));
		getContentPane().add(new JScrollPane(lista), BorderLayout.CENTER);
		getContentPane().add(ok, BorderLayout.SOUTH);
		setSize(300, 400);
		setLocationRelativeTo(reticolare);
	}
}
