/*
 * Modal picker built on the station selection window's own collections. The constructor lists the
 * names in mapNomiLocalita whose ids are not yet in setStazioniUsate, and OK writes the chosen ids
 * straight into setStazioniUsate before closing. Because the dialog is modal, the owner's
 * setVisible call returns only after the dialog is disposed, when the set is already updated.
 */
package com.cymelia.ot;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Dialog modale che elenca le località non ancora scelte nella finestra di selezione delle
 * stazioni; con OK quelle selezionate vengono aggiunte alla selezione.
 */
public class AggiungiLocalitaFrame extends JDialog {

	private final SelezioneStazioni selezione;
	private final JList<String> jListLocalita = new JList<>();

	public AggiungiLocalitaFrame(DBConnector con, SelezioneStazioni selezione, ResourceBundle testi) {
		super(selezione, true);
		this.selezione = selezione;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(testi.getString("AggiungiLocalitaFrame.titolo"));

		// si elencano le località non ancora selezionate, in ordine alfabetico
		List<String> nomi = new ArrayList<>();
		// Names come from the map's keys, so each name appears once.
		for (Map.Entry<String, Integer> e : selezione.mapNomiLocalita.entrySet())
			if (!selezione.setStazioniUsate.contains(e.getValue()))
				nomi.add(e.getKey());
		// Case-insensitive, so lowercase names sort among the capitalised ones.
		Collections.sort(nomi, String.CASE_INSENSITIVE_ORDER);
		jListLocalita.setListData(nomi.toArray(new String[0]));
		jListLocalita.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JButton jButtonOK = new JButton(testi.getString("Generic.OK"));
		jButtonOK.addActionListener(e -> aggiungiSelezionate());
		JButton jButtonAnnulla = new JButton(testi.getString("Generic.Annulla"));
		jButtonAnnulla.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(jButtonOK);
		bottoni.add(jButtonAnnulla);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(jListLocalita), BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		setSize(300, 400);
		setLocationRelativeTo(selezione);
	}

	private void aggiungiSelezionate() {
		for (String nome : jListLocalita.getSelectedValuesList()) {
			Integer id = selezione.mapNomiLocalita.get(nome);
			// A name missing from the map is skipped rather than adding null.
			if (id != null)
				selezione.setStazioniUsate.add(id);
		}
		// Annulla also disposes, but without touching setStazioniUsate.
		dispose();
	}
}
