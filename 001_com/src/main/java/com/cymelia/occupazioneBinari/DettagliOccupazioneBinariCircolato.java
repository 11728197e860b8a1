/*
 * Opens a three-tab window for one track occupation across its days of running: occupation per
 * day, delay propagation, and a histogram. The constructor gives the occupation and delay panels
 * the same occupation and per-day map. The histogram panel gets only the map and the default step.
 * The update methods are called from outside after construction to apply tick intervals,
 * visibility flags and the histogram step chosen in the main window. Every tick and visibility
 * setting goes to the occupation panel; only the step goes to the histogram panel.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.dialogs.BaseFrame;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Details of one track occupation over the days of actual running: the occupation of every day,
 * how the delay on arrival carried over to departure, and the histogram of the occupation times.
 * Its tick and histogram settings follow those of the OccupazioneBinariCircolato window.
 */
public class DettagliOccupazioneBinariCircolato extends BaseFrame {

	/**
	 * Default histogram step. OccupazioneBinariCircolato also falls back to it when the step typed
	 * there is not a positive integer.
	 */
	static final int PASSO_ISTOGRAMMA_PREDEFINITO = 60;

	private final PlatformOccupationHorizontalGraphPanel pannelloOccupazione = new PlatformOccupationHorizontalGraphPanel();
	private final PlatformDelayPropagationXYGraphPanel pannelloRitardi = new PlatformDelayPropagationXYGraphPanel();
	private final PlatformOccupationVerticalBarsHistogramPanel pannelloIstogramma = new PlatformOccupationVerticalBarsHistogramPanel();

	public DettagliOccupazioneBinariCircolato(ResourceBundle testi, MainWindowController trenoBase, DatiOccupazioneBinario dob,
			Map<Integer, Pair<Integer, Integer>> mapCircolato, boolean daFile) {
		// The controller is cast to TrenoBase here, so any other MainWindowController
		// implementation fails with a ClassCastException.
		pannelloOccupazione.initialize((TrenoBase) trenoBase, testi, dob, mapCircolato, daFile);
		pannelloRitardi.initialize(testi, dob, mapCircolato);
		pannelloIstogramma.initialize(testi, mapCircolato, PASSO_ISTOGRAMMA_PREDEFINITO);
		JTabbedPane schede = new JTabbedPane();
		schede.addTab(testi.getString("OccupazioneBinariCircolato.occupazione"), pannelloOccupazione);
		schede.addTab(testi.getString("OccupazioneBinariCircolato.propagazioneRitardi"), pannelloRitardi);
		schede.addTab(testi.getString("OccupazioneBinariCircolato.istogramma"), pannelloIstogramma);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(schede, BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The title joins the first arriving train with the last departing one, since reduce((a,
		// b) -> b) keeps the last element. For arrivals [1234] and departures [1234, 5678] it ends
		// "1234 - 5678". An empty side becomes an empty string.
		setTitle(testi.getString("OccupazioneBinariCircolato.dettagli") + " " + dob.descrittoreArrivo.stream().findFirst().map(d -> d.numeroTreno).orElse("")
				+ " - " + dob.descrittorePartenza.stream().reduce((a, b) -> b).map(d -> d.numeroTreno).orElse(""));
		setSize(900, 600);
	}

	/**
	 * Tick settings reach only the occupation panel; the delay and histogram panels take none of
	 * them.
	 */
	void updateTaccheCorte(int taccheCorte) {
		pannelloOccupazione.setIntervalloTaccheCorte(taccheCorte);
	}

	void updateTaccheLunghe(int taccheLunghe) {
		pannelloOccupazione.setIntervalloTaccheLunghe(taccheLunghe);
	}

	void updateTaccheGrigie(int taccheGrigie) {
		pannelloOccupazione.setIntervalloTaccheGrigie(taccheGrigie);
	}

	void updateMostraRigheOrizzontali(boolean visibili) {
		pannelloOccupazione.setIsRigheOrizzontaliVisibili(visibili);
	}

	void updateMostraTaccheCorte(boolean visibili) {
		pannelloOccupazione.setIsTaccheCorteVisibili(visibili);
	}

	void updateMostraTaccheLunghe(boolean visibili) {
		pannelloOccupazione.setIsTaccheLungheVisibili(visibili);
	}

	void updateMostraTaccheGrigie(boolean visibili) {
		pannelloOccupazione.setIsTaccheGrigieVisibili(visibili);
	}

	/**
	 * Only the histogram panel takes the step; the other two tabs ignore it.
	 */
	void updateHistogramStep(int passo) {
		pannelloIstogramma.updateStep(passo);
	}
}
