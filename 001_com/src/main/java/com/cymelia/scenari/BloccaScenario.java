/*
 * A small window that locks or unlocks the open scenario. aggiornaStato sets the label and button
 * text from trenoBase.scenario.editabile and runs at construction, after each click and on every
 * data refresh. Locking is refused while timetable changes are still unsaved. Otherwise it closes
 * all windows and stops timetable editing before writing the lock. Unlocking first asks before
 * deleting any operated data already loaded; it then closes the windows, clears the lock and
 * restarts editing. The placement is restored on opening and saved on closing, both under the
 * catalog key "BloccaScenario".
 */
package com.cymelia.scenari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Blocca o sblocca lo scenario corrente. Uno scenario bloccato si apre in sola lettura: l'orario
 * non si modifica piu' e vi si possono caricare i dati di circolato. Sbloccarlo elimina il
 * circolato gia' caricato, previa conferma.
 */
public class BloccaScenario extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private final TrenoBase trenoBase;
	private final TrenoMain trenoMain;
	private final ResourceBundle testi;
	private final InterfacciaOrario interfacciaOrario;
	private final DBConnector con;
	private final JLabel jLabelStato = new JLabel();
	private final JButton jButtonBlocca = new JButton();
	private final JButton jButtonChiudi = new JButton();

	public BloccaScenario(TrenoBase trenoBase, TrenoMain trenoMain) {
		this.trenoBase = trenoBase;
		this.trenoMain = trenoMain;
		// Texts come from the bundle for the user's language; each key read below must be present,
		// or getString throws MissingResourceException.
		this.testi = ResourceBundle.getBundle("com.cymelia.scenari.testi", TrenoMain.lingua);
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		this.con = new DBConnector(trenoMain.connection);

		setTitle(testi.getString("BloccaScenario.titolo"));
		// The frame does nothing by itself on the title-bar close, so that path also goes through
		// close() and saves the placement, just like the close button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		// The button's text is not fixed here, because aggiornaStato sets it from the lock state.
		jButtonBlocca.addActionListener(this::onBloccaClicked);
		jButtonChiudi.setText(testi.getString("Generic.chiudi"));
		jButtonChiudi.addActionListener(e -> close());

		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(jButtonBlocca);
		bottoni.add(jButtonChiudi);
		jLabelStato.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jLabelStato, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		// Texts are set before pack so the window is sized to fit them.
		aggiornaStato();
		pack();
		setLocationRelativeTo(trenoMain);
		// Restoring after centring lets a saved placement win over the centred position.
		WindowPlacement.restoreWindow(this, trenoBase.getCatalogData("BloccaScenario"));
	}

	/**
	 * Mostra lo stato corrente dello scenario e l'azione che il bottone esegue.
	 */
	private void aggiornaStato() {
		// A scenario counts as locked exactly when it is not editable.
		boolean bloccato = !trenoBase.scenario.editabile;
		jLabelStato.setText(testi.getString(bloccato ? "BloccaScenario.statoBloccato" : "BloccaScenario.statoSbloccato"));
		jButtonBlocca.setText(testi.getString(bloccato ? "BloccaScenario.sblocca" : "BloccaScenario.blocca"));
	}

	/**
	 * Blocca uno scenario sbloccato o sblocca uno bloccato. Le finestre aperte vengono chiuse prima
	 * del cambio, perche' hanno letto lo stato precedente.
	 */
	void onBloccaClicked(ActionEvent evt) {
		// The id is read once, before any window is closed or any flag is written.
		int idScenario = trenoBase.scenario.idScenario;
		if (trenoBase.scenario.editabile) {
			// Lo scenario si blocca solo senza modifiche da salvare.
			if (interfacciaOrario.hasPendingSaveResult()) {
				Dialogs.showMessageWithType(this, testi.getString("BloccaScenario.datiNonSalvati"),
						testi.getString("BloccaScenario.titolo"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			// Open windows are closed before the lock is written, so none goes on editing with the
			// old state.
			trenoBase.closeAllWindows();
			interfacciaOrario.stopOrarioEditing();
			con.setBloccoScenario(idScenario, true);
		} else {
			// When operated data exist, any answer other than yes leaves the scenario locked and
			// deletes nothing.
			if (con.verificaEsistenzaCircolato(idScenario)) {
				if (Dialogs.askYesNo(this, testi.getString("BloccaScenario.confermaEliminaCircolato"),
						testi.getString("BloccaScenario.titolo"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
					return;
				}
				// Operated data are deleted before the lock is cleared.
				con.eliminaCircolato(idScenario);
			}
			trenoBase.closeAllWindows();
			con.setBloccoScenario(idScenario, false);
			// Editing restarts only after the lock has been cleared in the database.
			interfacciaOrario.startOrarioEditing();
		}
		aggiornaStato();
	}

	@Override
	public void dataRefreshed(FiltroTreni dati) {
		aggiornaStato();
	}

	/**
	 * The window has no edits of its own, so this hook and the print and save hooks below do
	 * nothing.
	 */
	@Override
	public void aggiornaBottoneSalva() {
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
		// Placement is saved in the same catalog entry that the constructor restores from.
		Map<String, Object> dati = trenoBase.getCatalogData("BloccaScenario");
		WindowPlacement.saveWindowState(this, dati);
		TimetableFactory.isEditable(this);
		dispose();
	}
}
