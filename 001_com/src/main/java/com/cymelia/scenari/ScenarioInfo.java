/*
 * A read-only window that shows the open scenario as label and value rows in a two-column grid,
 * with a wrapping comment area below. mostraDati reads trenoBase.scenario only from the
 * constructor, so the window keeps the values it had when opened. Closing saves the placement
 * under "ScenarioInfo", the same key used when restoring it.
 */
package com.cymelia.scenari;

import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiScenario;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Mostra i dati dello scenario corrente: descrizione, periodo, durata, creazione, stato di blocco,
 * storico delle versioni, codice e commento.
 */
public class ScenarioInfo extends BaseFrame implements DocumentHandle {

	private final TrenoBase trenoBase;
	private final ResourceBundle testi;
	/**
	 * Zero rows with two columns means any number of rows, so each aggiungiRiga call adds one row
	 * with the label on the left and the value on the right.
	 */
	private final JPanel jPanelDati = new JPanel(new GridLayout(0, 2, 12, 4));
	private final JTextArea jTextAreaCommento = new JTextArea(4, 30);

	public ScenarioInfo(TrenoBase trenoBase) {
		this.trenoBase = trenoBase;
		this.testi = ResourceBundle.getBundle("com.cymelia.scenari.testi", TrenoMain.lingua);

		setTitle(testi.getString("ScenarioInfo.titolo"));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		JButton jButtonChiudi = new JButton(testi.getString("Generic.chiudi"));
		jButtonChiudi.addActionListener(e -> close());
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(jButtonChiudi);
		// The comment is read-only and wraps at word boundaries inside its 4-by-30 area.
		jTextAreaCommento.setEditable(false);
		jTextAreaCommento.setLineWrap(true);
		jTextAreaCommento.setWrapStyleWord(true);
		JScrollPane commento = new JScrollPane(jTextAreaCommento);
		commento.setBorder(BorderFactory.createTitledBorder(testi.getString("ScenarioInfo.commento")));
		jPanelDati.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jPanelDati, BorderLayout.NORTH);
		getContentPane().add(commento, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		// Rows are filled before pack so the grid is sized to its content.
		mostraDati();
		pack();
		setLocationRelativeTo(trenoBase.trenoMain);
		// Restoring after centring lets a saved placement win over the centred position.
		WindowPlacement.restoreWindow(this, trenoBase.getCatalogData("ScenarioInfo"));
	}

	/**
	 * Riempie le righe con i dati dello scenario aperto.
	 */
	private void mostraDati() {
		DatiScenario s = trenoBase.scenario;
		// Dates use the medium style of the user's locale.
		DateFormat formatoData = DateFormat.getDateInstance(DateFormat.MEDIUM, TrenoMain.lingua);
		// Old rows are removed first, so calling this again does not add a second set.
		jPanelDati.removeAll();
		aggiungiRiga("ScenarioInfo.descrizione", s.descrizione);
		aggiungiRiga("ScenarioInfo.id", Integer.toString(s.idScenario));
		// Unlike dataCreazione, the start and end dates have no null check, so the scenario must
		// carry both.
		aggiungiRiga("ScenarioInfo.dataInizio", formatoData.format(s.dataInizio));
		aggiungiRiga("ScenarioInfo.dataFine", formatoData.format(s.dataFine));
		aggiungiRiga("ScenarioInfo.durata", Integer.toString(s.durata));
		// A missing creation date is shown as an empty value, as are a missing code and a missing
		// comment below.
		aggiungiRiga("ScenarioInfo.dataCreazione", s.dataCreazione == null ? "" : formatoData.format(s.dataCreazione));
		// The state row follows the same rule as BloccaScenario: locked when not editable.
		aggiungiRiga("ScenarioInfo.stato", testi.getString(s.editabile ? "ScenarioInfo.sbloccato" : "ScenarioInfo.bloccato"));
		aggiungiRiga("ScenarioInfo.versioni", testi.getString(s.salvataggioStorico ? "ScenarioInfo.si" : "ScenarioInfo.no"));
		aggiungiRiga("ScenarioInfo.codice", s.hashCodeScenario == null ? "" : s.hashCodeScenario);
		jTextAreaCommento.setText(s.commento == null ? "" : s.commento);
		// The panel is revalidated because its children have changed.
		jPanelDati.revalidate();
	}

	/**
	 * chiave is a bundle key for the label; valore is shown as given.
	 */
	private void aggiungiRiga(String chiave, String valore) {
		jPanelDati.add(new JLabel(testi.getString(chiave)));
		jPanelDati.add(new JLabel(valore));
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
		WindowPlacement.saveWindowState(this, trenoBase.getCatalogData("ScenarioInfo"));
		dispose();
	}
}
