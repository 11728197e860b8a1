/*
 * Shows a Swing window for editing one section of a single train's or a train family's timetable:
 * the running time between two passages with real times, the minimum running time and three kinds
 * of margin. The constructor finds the section, takes an init* snapshot of every value, builds the
 * form and fills it through refreshValues. Each field's update method checks its input, writes it
 * straight to the timetable through either the single-train API or the family API, then calls
 * refreshValues to read every value back from the model. The Before/After radio pair is passed as
 * a direction flag to single-train setters and, for families, decides whether the family's start
 * time is shifted by the change. reset undoes all edits by writing the snapshot back inside one
 * change group; Cancel and a confirmed window close use it, while OK keeps the edits.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Edits are live: every accepted field change is written to the model at once, so the init* fields
 * are the only record of the state before the window opened.
 */
public class GraphicalRunningTimeEditor extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	private final TrenoBase trenoBase;
	private final InterfacciaOrario timetable;

	/**
	 * Either a single train or a member of a family; isTrenoSingolo decides, at every write,
	 * whether the train API or the family API is used.
	 */
	private final TrenoRiferimento idTreno; // Id treno
	private int passaggioInizio; // primo orario, se != 0
	private int passaggioFine; // secondo orario
	private final int initOraPartenza;
	/**
	 * The init* fields are a snapshot taken once in the constructor. reset writes them back and
	 * isPendingChanges compares against them. For each margin either the plain field or the
	 * 100/Pct pair is filled, never both, depending on the family's percentage flag.
	 */
	private final Integer initRT;
	private final Integer initMRT;
	private final Integer initRM;
	/**
	 * Hundreds part and percent part of a packed additional margin; both are null when the margin
	 * is not in percentage mode or no arc in the section carries a value.
	 */
	private final Integer initRM100;
	private final Integer initRMPct;
	private final Integer initSM;
	private final Integer initSM100;
	private final Integer initSMPct;
	private final Integer initPM;

	/**
	 * Current values as last read from the model by refreshValues; a margin is null when no arc in
	 * the section has a value for it.
	 */
	private Integer rt = null;
	private Integer mrt = null;
	private Integer rm = null;
	private Integer rm100 = null;
	private Integer rmPct = null;
	private Integer sm = null;
	private Integer sm100 = null;
	private Integer smPct = null;
	private Integer pm = null;
	/**
	 * Set by checkTimetableEditable: before means the family has a locked passage before
	 * passaggioFine, after means one at or after it.
	 */
	private boolean before = false;
	private boolean after = false;

	/**
	 * Localised texts; the constructor ends the program if the bundle cannot be loaded or its
	 * VersioneProgramma entry differs from the running version.
	 */
	private ResourceBundle testi;
	/**
	 * Window-placement map taken from trenoBase under the key GraphicalRunningTimeEditor; restored
	 * on open, saved by OK and by close.
	 */
	private Map<String, Object> valoriSalvati;

	/**
	 * Builds the editor around passaggioSelezionato, a 1-based passage number; codice chooses
	 * which location code is used to name the two stations.
	 */
	public GraphicalRunningTimeEditor(TrenoBase trenoBase,
			TrenoRiferimento idTreno,
			int passaggioSelezionato,
			IDatiTipoCodice codice) {
		this.trenoBase = trenoBase;
		this.timetable = TimetableFactory.getInstance(trenoBase , this);

		this.idTreno = idTreno;

		// Scans backwards from the selected passage to the nearest one whose time is not
		// interpolated. Passages are 1-based, so each reads get(passaggio - 1). Example: with 5
		// selected, 5 and 4 interpolated and 3 not, passaggioInizio becomes 3.
		for (int passaggio = passaggioSelezionato; passaggio >= 1; passaggio--) {
			if (!timetable.getTreni().getPercorso(idTreno).get(passaggio - 1).orarioInterpolato) {
				passaggioInizio = passaggio;
				break;
			}
		}

		// Scans forwards from the passage after the selected one for the next real time.
		// Continuing the example, if 6 is interpolated and 7 is not, passaggioFine is 7 and the
		// section spans passages 3 to 7.
		for (int passaggio = passaggioSelezionato + 1; passaggio <= timetable.getTreni().getPercorso(idTreno).size(); passaggio++) {
			if (!timetable.getTreni().getPercorso(idTreno).get(passaggio - 1).orarioInterpolato) {
				passaggioFine = passaggio;
				break;
			}
		}

		// Kept as a primitive so reset can measure how far later edits moved the departure at the
		// start of the section.
		initOraPartenza = timetable.getTreni().getPercorso(idTreno).get(passaggioInizio - 1).oraPartenza;
		// Running time is the arrival at the end minus the departure at the start, in the model's
		// time units; a departure of 28800 and an arrival of 29400 give 600.
		initRT = timetable.getTreni().getPercorso(idTreno).get(passaggioFine - 1).oraArrivo
				- timetable.getTreni().getPercorso(idTreno).get(passaggioInizio - 1).oraPartenza.intValue();
		// The minimum running time and the margins are sums over the arcs that leave passages
		// passaggioInizio to passaggioFine - 1.
		initMRT = getTempoPercorrenzaMinimo();
		// Percentage mode applies only to families that have the flag set. The stored value then
		// packs two numbers as hundreds * 100 + percent: 1205 splits into initRM100 = 12 and
		// initRMPct = 5. Single trains and families without the flag keep the whole value in
		// initRM.
		if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineAddizionalePercentuale(idTreno.getIDFamiglia())) {
			initRM = null;
			Integer tempoPercorrenzaAddizionale = getTempoPercorrenzaAddizionale();
			initRMPct = (tempoPercorrenzaAddizionale == null ? null : tempoPercorrenzaAddizionale % 100);
			initRM100 = (tempoPercorrenzaAddizionale == null ? null : tempoPercorrenzaAddizionale / 100);
		} else {
			initRM = getTempoPercorrenzaAddizionale();
			initRMPct = null;
			initRM100 = null;
		}
		// Same packing and the same choice for the supplementary margin, driven by the family's
		// own percentage flag for it.
		if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineSupplementarePercentuale(idTreno.getIDFamiglia())) {
			initSM = null;
			Integer tempoPercorrenzaSupplementare = getTempoPercorrenzaSupplementare();
			initSMPct = (tempoPercorrenzaSupplementare == null ? null : tempoPercorrenzaSupplementare % 100);
			initSM100 = (tempoPercorrenzaSupplementare == null ? null : tempoPercorrenzaSupplementare / 100);
		} else {
			initSM = getTempoPercorrenzaSupplementare();
			initSMPct = null;
			initSM100 = null;
		}
		// The further margin never has a percentage form, so it has a single snapshot.
		initPM = getTempoPercorrenzaUlteriore();

		// The texts must load before any label is set. A missing bundle, or a version string that
		// differs from TrenoMain.versioneProgramma, ends the whole program through System.exit(0).
		try {
			testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}

		// The components must exist before the texts below are set and before refreshValues shows
		// or hides fields.
		initComponents();

		// Station names for the two ends of the section are looked up with the location code
		// chosen by codice.
		String stazioneInizio = timetable.getRete().getNomeLocalita(timetable.getTreni().getPercorso(idTreno).get(passaggioInizio - 1).idLocalita, codice.getID());
		String stazioneFine = timetable.getRete().getNomeLocalita(timetable.getTreni().getPercorso(idTreno).get(passaggioFine - 1).idLocalita, codice.getID());

		setTitle(testi.getString("GraphicalRunningTimeEditor.title"));
		jLabelTrainNumber.setText(MessageFormat.format(testi
				.getString("GraphicalRunningTimeEditor.trainNumber"), timetable.getTreni()
				.getNumeroTreno(idTreno)));
		jLabelPassDescriptor.setText(MessageFormat.format(testi
				.getString("GraphicalRunningTimeEditor.passDescriptor"),
				passaggioInizio, stazioneInizio, passaggioFine, stazioneFine));
		// A single train has no family, so the family label is hidden rather than filled.
		if (idTreno.isTrenoSingolo()) {
			jLabelTrainGroup.setVisible(false);
		} else {
			jLabelTrainGroup.setText(MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.trainGroup"),
					timetable.getFamiglie().getNomeFamiglia(idTreno.getIDFamiglia())));
		}

		jLabelMoveTimetable.setText(testi.getString("GraphicalRunningTimeEditor.moveDirection"));
		jRadioButtonPrima.setText(testi.getString("GraphicalRunningTimeEditor.Prima"));
		jRadioButtonDopo.setText(testi.getString("GraphicalRunningTimeEditor.Dopo"));
		jButtonOK.setText(testi.getString("GraphicalRunningTimeEditor.OK"));
		jButtonCancel.setText(testi.getString("GraphicalRunningTimeEditor.Cancel"));
		jButtonReset.setText(testi.getString("GraphicalRunningTimeEditor.Reset"));
		jLabelRT.setText(testi.getString("GraphicalRunningTimeEditor.RT"));
		jLabelMRT.setText(testi.getString("GraphicalRunningTimeEditor.MRT"));
		jLabelRM.setText(testi.getString("GraphicalRunningTimeEditor.RM"));
		jLabelRM100.setText(testi.getString("GraphicalRunningTimeEditor.RM100"));
		jLabelRMPct.setText(testi.getString("GraphicalRunningTimeEditor.RMPct"));
		jLabelSM.setText(testi.getString("GraphicalRunningTimeEditor.SM"));
		jLabelSM100.setText(testi.getString("GraphicalRunningTimeEditor.SM100"));
		jLabelSMPct.setText(testi.getString("GraphicalRunningTimeEditor.SMPct"));
		jLabelPM.setText(testi.getString("GraphicalRunningTimeEditor.PM"));

		// The first refresh fills the fields and also hides the margin fields that do not apply
		// and disables blocked ones; later refreshes only update text.
		refreshValues(true);

		// Ripristiniamo le dimensioni della finestra (se salvate)
		valoriSalvati = trenoBase.getDefaultData("GraphicalRunningTimeEditor");
		WindowPlacement.restoreWindow(this, valoriSalvati);

		// pack runs after the localised texts and the field visibility are final, so the window is
		// sized to the components as they will appear.
		pack();

		// A family with locked passages on both sides of the section cannot be edited here, so the
		// window is disposed at once. Because this calls dispose and not close, no window state is
		// saved.
		if (!checkTimetableEditable()) {
			this.dispose();
		}
	}

	/**
	 * Adds up the additional margin over the arcs of the section with sumNull, so arcs without a
	 * value are skipped and the result is null only when none has one. Example: arc values 30,
	 * null and 20 give 50. The loop variable shadows the field and starts from its value.
	 */
	private Integer getTempoPercorrenzaAddizionale() {
		Integer integer = null;
		for (int passaggioInizio = this.passaggioInizio; passaggioInizio < passaggioFine; passaggioInizio++) {
			integer = sumNull(integer, timetable.getTreni().getPercorso(idTreno)
					.get(passaggioInizio - 1).datiPercorsoArco.tempoPercorrenzaAddizionale);
		}
		return integer;
	}

	/**
	 * Same sum for the minimum running time; null when no arc in the section has one.
	 */
	private Integer getTempoPercorrenzaMinimo() {
		Integer integer = null;
		for (int passaggioInizio = this.passaggioInizio; passaggioInizio < passaggioFine; passaggioInizio++) {
			integer = sumNull(integer, timetable.getTreni().getPercorso(idTreno)
					.get(passaggioInizio - 1).datiPercorsoArco.tempoPercorrenzaMinimo);
		}
		return integer;
	}

	/**
	 * Same sum for the supplementary margin.
	 */
	private Integer getTempoPercorrenzaSupplementare() {
		Integer integer = null;
		for (int passaggioInizio = this.passaggioInizio; passaggioInizio < passaggioFine; passaggioInizio++) {
			integer = sumNull(integer, timetable.getTreni().getPercorso(idTreno)
					.get(passaggioInizio - 1).datiPercorsoArco.tempoPercorrenzaSupplementare);
		}
		return integer;
	}

	/**
	 * Same sum for the further margin shown in the PM field.
	 */
	private Integer getTempoPercorrenzaUlteriore() {
		Integer integer = null;
		for (int passaggioInizio = this.passaggioInizio; passaggioInizio < passaggioFine; passaggioInizio++) {
			integer = sumNull(integer, timetable.getTreni().getPercorso(idTreno)
					.get(passaggioInizio - 1).datiPercorsoArco.tempoPercorrenzaUlteriore);
		}
		return integer;
	}

	/**
	 * Addition that treats null as absent rather than as zero: null plus null stays null, while
	 * null plus 7 gives 7.
	 */
	private Integer sumNull(Integer i1, Integer i2) {
		if (i1 == null && i2 == null)
			return null;
		if (i1 == null)
			return i2;
		if (i2 == null)
			return i1;
		return i1 + i2;
	}

	/**
	 * Used by Cancel and by a confirmed close: reverts every edit made in this window, then saves
	 * placement and disposes through close.
	 */
	private void resetAndClose() {
		reset();
		this.close();
	}

	/**
	 * Turns a split margin into an absolute amount for the section. The km100 part scales with the
	 * summed arc length divided by 100000, and pct is a percentage of value; any null counts as 0.
	 * Example: length 250000, km100 2, value 600 and pct 5 give 2.5 * 2 + 600 * 0.05 = 35.
	 */
	private int getMargine(Integer value, Integer pct, Integer km100) {
		int lunghezza = 0;
		for (int passaggioInizio = this.passaggioInizio; passaggioInizio < passaggioFine; passaggioInizio++) {
			// The arc is read at index passaggioInizio - 1, as in the running-time sums above.
			lunghezza += timetable.getRete().getArchi().get(timetable.getTreni().getPercorso(idTreno).get(passaggioInizio - 1).datiPercorsoArco.idArco).lunghezza;
		}
		// Math.round on the double sum is cast to int, so 34.5 becomes 35 and 34.4 becomes 34.
		return (int) Math.round((lunghezza / 100000.0 * (km100 == null ? 0 : km100) + (value == null ? 0 : value) * ((pct == null ? 0 : pct) / 100.0)));
	}

	/**
	 * Undoes this window's edits. It does nothing when every current value equals its snapshot.
	 * Otherwise it refills the fields from init*, restores the model inside one change group, and
	 * then copies the snapshot into the current values.
	 */
	private void reset() {
		if (!isPendingChanges())
			return;
		// The fields are refilled from the snapshot first; a null snapshot shows as an empty
		// field.
		jTextFieldRT.setText("" + (initRT == null ? "" : initRT));
		jTextFieldMRT.setText("" + (initMRT == null ? "" : initMRT));
		jTextFieldRM.setText("" + (initRM == null ? "" : initRM));
		jTextFieldRMPct.setText("" + (initRMPct == null ? "" : initRMPct));
		jTextFieldRM100.setText("" + (initRM100 == null ? "" : initRM100));
		jTextFieldSM.setText("" + (initSM == null ? "" : initSM));
		jTextFieldSMPct.setText("" + (initSMPct == null ? "" : initSMPct));
		jTextFieldSM100.setText("" + (initSM100 == null ? "" : initSM100));
		jTextFieldPM.setText("" + (initPM == null ? "" : initPM));

		// For each margin whose field is visible, records how far it must move to return to its
		// initial value, as initial minus current. Visibility was fixed by refreshValues, so only
		// the form actually shown (plain or split) is restored.
		List<AumentoMargine> listaAumentoMargini = new ArrayList<>();
		if (jTextFieldRM.isVisible()) {
				listaAumentoMargini.add(new AumentoMargine(sottrai(initRM, rm), "RM"));
		}
		if (jTextFieldRMPct.isVisible() && jTextFieldRM100.isVisible()) {
			// Split margins are compared as absolute amounts through getMargine, using the minimum
			// running time as the base for the percent part.
			listaAumentoMargini.add(new AumentoMargine(getMargine(initMRT, initRMPct, initRM100) - getMargine(mrt, rmPct, rm100), "RMPct"));
		}
		if (jTextFieldSM.isVisible()) {
			listaAumentoMargini.add(new AumentoMargine(sottrai(initSM, sm), "SM"));
		}
		if (jTextFieldSMPct.isVisible() && jTextFieldSM100.isVisible()) {
			listaAumentoMargini.add(new AumentoMargine(getMargine(initMRT, initSMPct, initSM100) - getMargine(mrt, smPct, sm100), "SMPct"));
		}
		if (jTextFieldPM.isVisible()) {
			listaAumentoMargini.add(new AumentoMargine(sottrai(initPM, pm), "PM"));
		}
		// The margins are written back in the order set by AumentoMargine's comparison.
		Collections.sort(listaAumentoMargini);
		try {
			// beginGroup and endGroup enclose every model write of the revert. The catch also
			// calls endGroup, so the group is closed when a write fails.
			timetable.getGestoreModifiche().beginGroup();
			// A running time that is now shorter than at open is widened back first, before any
			// margin is rewritten.
			if (rt - initRT < 0) {
				if (idTreno.isTrenoSingolo()) {
					timetable.getTreni().setTempoTrattaSuccessiva(idTreno, passaggioInizio, initRT.intValue(), true);
				} else {
					timetable.getFamiglie().setTempoOrario(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initRT);
				}
			}
			// Likewise, a minimum running time that shrank is raised back before the margins; a
			// null on either side skips this step.
			if (mrt != null && initMRT != null && mrt - initMRT < 0) {
				if (idTreno.isTrenoSingolo()) {
					timetable.getTreni().setTempoPercorrenzaMinimo(idTreno, passaggioInizio, initMRT, true);
				} else {
					timetable.getFamiglie().setTempoPercorrenzaMinimo(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initMRT);
				}
			}
			// Each margin name maps to its own setter, chosen per single train or family.
			for (AumentoMargine aumentoMargine : listaAumentoMargini) {
				switch(aumentoMargine.getNomeMargine()) {
					case "RM":
						if (idTreno.isTrenoSingolo()) {
							timetable.getTreni().setTempoPercorrenzaAddizionale(idTreno, passaggioInizio, initRM, true);
						} else {
							timetable.getFamiglie().setTempoPercorrenzaAddizionale(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initRM);
						}
						break;
					case "RMPct":
						if (idTreno.isTrenoSingolo()) {
							// Split margins are packed back as hundreds * 100 + percent, so 12 and
							// 5 become 1205.
							timetable.getTreni().setTempoPercorrenzaAddizionale(idTreno, passaggioInizio, initRM100*100+initRMPct, true);
						} else {
							timetable.getFamiglie().setTempoPercorrenzaAddizionale(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initRM100*100+initRMPct);
						}
						break;
					case "SM":
						if (idTreno.isTrenoSingolo()) {
							timetable.getTreni().setTempoPercorrenzaSupplementare(idTreno, passaggioInizio, initSM, true);
						} else {
							timetable.getFamiglie().setTempoPercorrenzaSupplementare(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initSM);
						}
						break;
					case "SMPct":
						if (idTreno.isTrenoSingolo()) {
							timetable.getTreni().setTempoPercorrenzaSupplementare(idTreno, passaggioInizio, initSM100*100+initSMPct, true);
						} else {
							timetable.getFamiglie().setTempoPercorrenzaSupplementare(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initSM100*100+initSMPct);
						}
						break;
					case "PM":
						if (idTreno.isTrenoSingolo()) {
							timetable.getTreni().setTempoPercorrenzaUlteriore(idTreno, passaggioInizio, initPM, true);
						} else {
							timetable.getFamiglie().setTempoPercorrenzaUlteriore(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initPM);
						}
						break;
				}
			}
			// After the margins, the running time and minimum running time are set again
			// unconditionally, so they end at their initial values whatever the margin writes did.
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoTrattaSuccessiva(idTreno, passaggioInizio, initRT.intValue(), true);
				// Here the Before radio, not a fixed true, is the direction flag for the single
				// train's minimum running time.
				timetable.getTreni().setTempoPercorrenzaMinimo(idTreno, passaggioInizio, initMRT, jRadioButtonPrima.isSelected());
			} else {
				timetable.getFamiglie().setTempoOrario(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initRT);
				timetable.getFamiglie().setTempoPercorrenzaMinimo(idTreno.getIDFamiglia(), getPassaggioInizioFamiglia(), initMRT);
			}
			// The edits may have moved the departure at the start of the section. delta is how far
			// it now differs from the departure at open, and the train or family is shifted by
			// -delta. Example: departure 28740 now and 28800 at open give delta -60, so the shift
			// is +60.
			int delta = timetable.getTreni().getPercorso(idTreno).get(passaggioInizio - 1).oraPartenza - initOraPartenza;
			if (delta != 0) {
				// A single train is shifted as a whole. Families are moved through their
				// progressive start when the train has a progressive number, otherwise through the
				// symmetric first departure.
				if (idTreno.isTrenoSingolo()) {
					timetable.getTreni().spostaOrario(idTreno, -delta);
				} else if (idTreno.getProgressivaTrenoFamiglia() != null) {
					timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
							timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
				} else {
					timetable.getFamiglie().setFamilySymmetricFirstDeparture(idTreno.getIDFamiglia(),
							timetable.getFamiglie().getFamilySymmetricFirstDeparture(idTreno.getIDFamiglia()) - delta);
				}
			}
			timetable.getGestoreModifiche().endGroup();
			// Only after a successful revert do the current values match the snapshot, which makes
			// isPendingChanges false.
			rt = initRT;
			mrt = initMRT;
			rm = initRM;
			rmPct = initRMPct;
			rm100 = initRM100;
			sm = initSM;
			smPct = initSMPct;
			sm100 = initSM100;
			pm = initPM;
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			// When a write is rejected, the group is still closed, the error is only printed, and
			// the current values keep what they were, so isPendingChanges stays true.
			timetable.getGestoreModifiche().endGroup();
			e.printStackTrace();
		}
	}

	/**
	 * Difference that counts each null as 0: sottrai(30, null) is 30, sottrai(null, 20) is -20,
	 * and two nulls give 0.
	 */
	private int sottrai(Integer i1, Integer i2) {
		if (i1 == null && i2 == null)
			return 0;
		return (i1 == null ? 0 : i1) - (i2 == null ? 0 : i2);
	}

	/**
	 * Family setters take the passage number within the family's own pattern, so the train's
	 * passaggioInizio is translated through the timetable.
	 */
	private int getPassaggioInizioFamiglia() {
		return timetable.getTreni().getPassaggioFamiglia(idTreno, passaggioInizio);
	}

	/**
	 * Builds the form and lays it out with GroupLayout. Each text field gets one focus listener
	 * and one action listener, and each button gets an action listener; every listener object
	 * receives this window.
	 */
	private void initComponents() { // GEN-BEGIN:initComponents
		buttonGroup = new javax.swing.ButtonGroup();
		jLabelTrainNumber = new javax.swing.JLabel();
		jLabelPassDescriptor = new javax.swing.JLabel();
		jLabelTrainGroup = new javax.swing.JLabel();
		jTextFieldSM = new javax.swing.JTextField();
		jLabelPM = new javax.swing.JLabel();
		jTextFieldPM = new javax.swing.JTextField();
		jPanel2 = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();
		jButtonReset = new javax.swing.JButton();
		jPanelDirection = new javax.swing.JPanel();
		jRadioButtonPrima = new javax.swing.JRadioButton();
		jRadioButtonDopo = new javax.swing.JRadioButton();
		jLabelMoveTimetable = new javax.swing.JLabel();
		jLabelRM = new javax.swing.JLabel();
		jTextFieldRM = new javax.swing.JTextField();
		jLabelSM = new javax.swing.JLabel();
		jTextFieldMRT = new javax.swing.JTextField();
		jLabelMRT = new javax.swing.JLabel();
		jLabelRM100 = new javax.swing.JLabel();
		jTextFieldRM100 = new javax.swing.JTextField();
		jLabelRMPct = new javax.swing.JLabel();
		jTextFieldRMPct = new javax.swing.JTextField();
		jLabelSM100 = new javax.swing.JLabel();
		jTextFieldSM100 = new javax.swing.JTextField();
		jLabelSMPct = new javax.swing.JLabel();
		jTextFieldSMPct = new javax.swing.JTextField();
		jLabelRT = new javax.swing.JLabel();
		jTextFieldRT = new javax.swing.JTextField();

		// With DO_NOTHING_ON_CLOSE, closing the window does nothing by itself; the window listener
		// added next receives the close request.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new GraphicalRunningTimeEditorClosure(this));

		jLabelTrainNumber.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Placeholder text; the constructor replaces it with the localised train number, as it
		// does for the other labels and buttons.
		jLabelTrainNumber.setText("tn");

		jLabelPassDescriptor.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelPassDescriptor.setText("pass");

		jLabelTrainGroup.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelTrainGroup.setText("tg");

		// Every text field is wired the same way: a listener for focus loss and a listener for
		// Enter.
		jTextFieldSM.addFocusListener(new GraphicalRunningTimeEditorClosure2(this));
		jTextFieldSM.addActionListener(new GraphicalRunningTimeEditorClosure3(this));

		jLabelPM.setText("PM");

		jTextFieldPM.addFocusListener(new GraphicalRunningTimeEditorClosure4(this));
		jTextFieldPM.addActionListener(new GraphicalRunningTimeEditorClosure5(this));

		jButtonOK.setText("OK");
		jButtonOK.setMargin(new java.awt.Insets(2, 8, 2, 8));
		jButtonOK.addActionListener(new GraphicalRunningTimeEditorClosure6(this));

		jButtonCancel.setText("canc");
		jButtonCancel.setMargin(new java.awt.Insets(2, 8, 2, 8));
		jButtonCancel.addActionListener(new GraphicalRunningTimeEditorClosure7(this));

		jButtonReset.setText("res");
		jButtonReset.setMargin(new java.awt.Insets(2, 8, 2, 8));
		jButtonReset.addActionListener(new GraphicalRunningTimeEditorClosure8(this));

		// Button row: OK on the left, a gap that can stretch from 18 to 45, then Reset and Cancel.
		final javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(
				jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel2Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jButtonOK)
										.addGap(18, 45, Short.MAX_VALUE)
										.addComponent(jButtonReset)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonCancel)
										.addContainerGap()));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								jPanel2Layout
										.createSequentialGroup()
										.addGap(0, 0, 0)
										.addGroup(
												jPanel2Layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jButtonOK)
														.addComponent(
																jButtonCancel)
														.addComponent(
																jButtonReset))));

		buttonGroup.add(jRadioButtonPrima);
		jRadioButtonPrima.setText("dwnw");

		buttonGroup.add(jRadioButtonDopo);
		// After is the default direction; checkTimetableEditable may force either choice and lock
		// both buttons.
		jRadioButtonDopo.setSelected(true);
		jRadioButtonDopo.setText("upw");

		jLabelMoveTimetable.setText("move");

		// Direction panel: the move label beside the two radio buttons, which are stacked
		// vertically.
		final javax.swing.GroupLayout jPanelDirectionLayout = new javax.swing.GroupLayout(
				jPanelDirection);
		jPanelDirection.setLayout(jPanelDirectionLayout);
		jPanelDirectionLayout
				.setHorizontalGroup(jPanelDirectionLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelDirectionLayout
										.createSequentialGroup()
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(jLabelMoveTimetable)
										.addGap(6, 6, 6)
										.addGroup(
												jPanelDirectionLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																jRadioButtonDopo)
														.addComponent(
																jRadioButtonPrima))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		jPanelDirectionLayout
				.setVerticalGroup(jPanelDirectionLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelDirectionLayout
										.createSequentialGroup()
										.addGap(0, 0, 0)
										.addGroup(
												jPanelDirectionLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																jRadioButtonPrima)
														.addComponent(
																jLabelMoveTimetable))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jRadioButtonDopo)
										.addGap(0, 0, 0)));

		jLabelRM.setText("RM");

		jTextFieldRM.addFocusListener(new GraphicalRunningTimeEditorClosure9(this));
		jTextFieldRM.addActionListener(new GraphicalRunningTimeEditorClosure10(this));

		jLabelSM.setText("SM");

		jTextFieldMRT.addFocusListener(new GraphicalRunningTimeEditorClosure11(this));
		jTextFieldMRT.addActionListener(new GraphicalRunningTimeEditorClosure12(this));

		jLabelMRT.setText("min RT");

		jLabelRM100.setText("RM100");

		jTextFieldRM100.addFocusListener(new GraphicalRunningTimeEditorClosure13(this));
		jTextFieldRM100.addActionListener(new GraphicalRunningTimeEditorClosure14(this));

		jLabelRMPct.setText("RMPct");

		jTextFieldRMPct.addFocusListener(new GraphicalRunningTimeEditorClosure15(this));
		jTextFieldRMPct.addActionListener(new GraphicalRunningTimeEditorClosure16(this));

		jLabelSM100.setText("SM100");

		jTextFieldSM100.addFocusListener(new GraphicalRunningTimeEditorClosure17(this));
		jTextFieldSM100.addActionListener(new GraphicalRunningTimeEditorClosure18(this));

		jLabelSMPct.setText("SMPct");

		jTextFieldSMPct.addFocusListener(new GraphicalRunningTimeEditorClosure19(this));
		jTextFieldSMPct.addActionListener(new GraphicalRunningTimeEditorClosure20(this));

		jLabelRT.setText("RT");

		jTextFieldRT.addFocusListener(new GraphicalRunningTimeEditorClosure21(this));
		jTextFieldRT.addActionListener(new GraphicalRunningTimeEditorClosure22(this));

		// Main layout: the three title labels, the direction panel, a two-column grid of
		// right-aligned labels and text fields, and the button row. GroupLayout by default leaves
		// out invisible components, so the fields that refreshValues hides leave no gap.
		final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(
														jPanelDirection,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(
														jPanel2,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addGroup(
														layout.createSequentialGroup()
																.addGap(0, 0,
																		Short.MAX_VALUE)
																.addGroup(
																		layout.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.LEADING)
																				.addComponent(
																						jLabelMRT,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelRM,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelSM,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelPM,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelRM100,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelRMPct,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelSM100,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelSMPct,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jLabelRT,
																						javax.swing.GroupLayout.Alignment.TRAILING))
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.LEADING,
																				false)
																				.addComponent(
																						jTextFieldMRT)
																				.addComponent(
																						jTextFieldPM,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jTextFieldSM,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jTextFieldRM,
																						javax.swing.GroupLayout.DEFAULT_SIZE,
																						99,
																						Short.MAX_VALUE)
																				.addComponent(
																						jTextFieldRM100,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jTextFieldRMPct,
																						javax.swing.GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jTextFieldSM100)
																				.addComponent(
																						jTextFieldSMPct)
																				.addComponent(
																						jTextFieldRT))
																.addGap(0, 0,
																		Short.MAX_VALUE))
												.addComponent(
														jLabelTrainGroup,
														javax.swing.GroupLayout.Alignment.TRAILING,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(
														jLabelPassDescriptor,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(
														jLabelTrainNumber,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE))
								.addContainerGap()));
		// Vertical order of the field rows: RT, MRT, RM, RM100, RMPct, SM, SM100, SMPct, PM.
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jLabelTrainNumber)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelPassDescriptor)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelTrainGroup).addGap(18, 18, 18)
								.addComponent(jPanelDirection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelRT)
												.addComponent(jTextFieldRT,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jTextFieldMRT,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabelMRT))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelRM)
												.addComponent(jTextFieldRM,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelRM100)
												.addComponent(jTextFieldRM100,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelRMPct)
												.addComponent(jTextFieldRMPct,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelSM)
												.addComponent(jTextFieldSM,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelSM100)
												.addComponent(jTextFieldSM100,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelSMPct)
												.addComponent(jTextFieldSMPct,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabelPM)
												.addComponent(jTextFieldPM,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap(
										javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));

		// This first pack sizes the window to the placeholder texts; the constructor packs again
		// once the real texts are set.
		pack();
	}// GEN-END:initComponents

	/**
	 * Leaving the field applies it; a rejected value is reported and the field is set back to the
	 * current value.
	 */
	final void jTextFieldSMFocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldSMFocusLost
		updateSM();
	}// GEN-LAST:event_jTextFieldSMFocusLost

	/**
	 * Enter applies the value and, when it is accepted, disposes the window with the change kept.
	 */
	final void jTextFieldSMActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldSMActionPerformed
		if (updateSM())
			dispose();
	}// GEN-LAST:event_jTextFieldSMActionPerformed

	final void jTextFieldPMFocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldPMFocusLost
		updatePM();
	}// GEN-LAST:event_jTextFieldPMFocusLost

	final void jTextFieldPMActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldPMActionPerformed
		if (updatePM())
			dispose();
	}// GEN-LAST:event_jTextFieldPMActionPerformed

	/**
	 * OK keeps every change already written by the field updates; it only saves window placement
	 * and disposes.
	 */
	final void jButtonOKActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jButtonOKActionPerformed
		WindowPlacement.saveWindowState(this, valoriSalvati);
		this.dispose();
	}// GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Cancel reverts every edit made in this window and then closes.
	 */
	final void jButtonCancelActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jButtonCancelActionPerformed
		resetAndClose();
	}// GEN-LAST:event_jButtonCancelActionPerformed

	/**
	 * Reverts the model and the fields to their values at open but leaves the window open for
	 * further edits.
	 */
	final void jButtonResetActionPerformed(
			final ActionEvent evt) {
		reset();
	}

	final void jTextFieldRMFocusLost(
			final FocusEvent evt) {
		updateRM();
	}

	/**
	 * Enter in this field applies it and, when it is accepted, closes the window through close.
	 */
	final void jTextFieldRMActionPerformed(
			final ActionEvent evt) {
		if (updateRM())
			this.close();
	}

	final void jTextFieldMRTFocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldMRTFocusLost
		updateMRT();
	}// GEN-LAST:event_jTextFieldMRTFocusLost

	final void jTextFieldMRTActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldMRTActionPerformed
		if (updateMRT())
			this.close();
	}// GEN-LAST:event_jTextFieldMRTActionPerformed

	/**
	 * True when any current value differs from its snapshot. Objects.equals treats two nulls as
	 * equal, so a margin that was absent at open and is still absent is not a change.
	 */
	private boolean isPendingChanges() {
		return !Objects.equals(initMRT, mrt) || !Objects.equals(initRT, rt) ||
				!Objects.equals(initPM, pm) ||
				!Objects.equals(initRM, rm) ||
				!Objects.equals(initRMPct, rmPct) ||
				!Objects.equals(initRM100, rm100) ||
				!Objects.equals(initSM, sm) ||
				!Objects.equals(initSMPct, smPct) ||
				!Objects.equals(initSM100, sm100);
	}

	/**
	 * A close request with no pending changes just closes. Otherwise the user is asked, and only
	 * an OK answer reverts and closes; any other answer leaves the window open with the edits in
	 * place.
	 */
	final void formWindowClosing(final java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
		if (!isPendingChanges()) {
			this.close();
		} else {
			if (Dialogs.askYesNo(this, testi
					.getString("GraphicalRunningTimeEditor.confirmCloseMessage"), testi
					.getString("GraphicalRunningTimeEditor.confirmCloseTitle"),
					Dialogs.INPUT_TYPE) == Dialogs.OK_RESULT) {
				resetAndClose();
			}
		}

	}// GEN-LAST:event_formWindowClosing

	final void jTextFieldRM100FocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldRM100FocusLost
		updateRM100();
	}// GEN-LAST:event_jTextFieldRM100FocusLost

	final void jTextFieldRM100ActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldRM100ActionPerformed
		if (updateRM100())
			this.close();
	}// GEN-LAST:event_jTextFieldRM100ActionPerformed

	final void jTextFieldRMPctFocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldRMPctFocusLost
		updateRMPct();
	}// GEN-LAST:event_jTextFieldRMPctFocusLost

	final void jTextFieldRMPctActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldRMPctActionPerformed
		if (updateRMPct())
			this.close();
	}// GEN-LAST:event_jTextFieldRMPctActionPerformed

	final void jTextFieldSM100FocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldSM100FocusLost
		updateSM100();
	}// GEN-LAST:event_jTextFieldSM100FocusLost

	final void jTextFieldSM100ActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldSM100ActionPerformed
		if (updateSM100())
			this.close();
	}// GEN-LAST:event_jTextFieldSM100ActionPerformed

	final void jTextFieldSMPctFocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldSMPctFocusLost
		updateSMPct();
	}// GEN-LAST:event_jTextFieldSMPctFocusLost

	final void jTextFieldSMPctActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldSMPctActionPerformed
		if (updateSMPct())
			this.close();
	}// GEN-LAST:event_jTextFieldSMPctActionPerformed

	final void jTextFieldRTFocusLost(
			final FocusEvent evt) {// GEN-FIRST:event_jTextFieldRTFocusLost
		updateRT();
	}// GEN-LAST:event_jTextFieldRTFocusLost

	final void jTextFieldRTActionPerformed(
			final ActionEvent evt) {// GEN-FIRST:event_jTextFieldRTActionPerformed
		if (updateRT())
			this.close();
	}// GEN-LAST:event_jTextFieldRTActionPerformed

	// GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonReset;
	private javax.swing.JLabel jLabelMRT;
	private javax.swing.JLabel jLabelMoveTimetable;
	private javax.swing.JLabel jLabelPM;
	private javax.swing.JLabel jLabelPassDescriptor;
	private javax.swing.JLabel jLabelRM;
	private javax.swing.JLabel jLabelRM100;
	private javax.swing.JLabel jLabelRMPct;
	private javax.swing.JLabel jLabelRT;
	private javax.swing.JLabel jLabelSM;
	private javax.swing.JLabel jLabelSM100;
	private javax.swing.JLabel jLabelSMPct;
	private javax.swing.JLabel jLabelTrainGroup;
	private javax.swing.JLabel jLabelTrainNumber;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanelDirection;
	private javax.swing.JRadioButton jRadioButtonDopo;
	private javax.swing.JRadioButton jRadioButtonPrima;
	private javax.swing.JTextField jTextFieldMRT;
	private javax.swing.JTextField jTextFieldPM;
	private javax.swing.JTextField jTextFieldRM;
	private javax.swing.JTextField jTextFieldRM100;
	private javax.swing.JTextField jTextFieldRMPct;
	private javax.swing.JTextField jTextFieldRT;
	private javax.swing.JTextField jTextFieldSM;
	private javax.swing.JTextField jTextFieldSM100;
	private javax.swing.JTextField jTextFieldSMPct;

	// End of variables declaration//GEN-END:variables

	@Override
	public void close() {
		// close is the path used by Cancel, a confirmed close, dataRefreshed and most fields'
		// Enter handlers. It calls TimetableFactory.isEditable with this window and discards the
		// result, then saves placement and disposes.
		TimetableFactory.isEditable(this);
		WindowPlacement.saveWindowState(this, valoriSalvati);
		dispose();
	}

	/**
	 * Applies the RT field. Returns false, after showing an error and putting the current value
	 * back in the field, when the text is not an integer, is empty, is not above zero, or the
	 * model rejects the write. Returns true when the value is unchanged or applied.
	 */
	private boolean updateRT() {
		Integer value;
		try {
			value = jTextFieldRT.getText().isEmpty() ? null : Integer
					.parseInt(jTextFieldRT.getText());
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			// After any rejection the field falls back to the last value read from the model.
			jTextFieldRT.setText("" + (rt == null ? "" : rt));
			return false;
		}

		// An empty field parses to null and is rejected like a value not above zero.
		if (value == null || value <= 0) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.ValueNotPositive"),
					testi.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRT.setText("" + (rt == null ? "" : rt));
			return false;
		}

		// An unchanged value writes nothing and skips the refresh.
		if (Objects.equals(value, rt))
			return true;

		try {
			// For a single train the After radio is passed to the model as the direction flag.
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoTrattaSuccessiva(idTreno, passaggioInizio, value.intValue(),
						jRadioButtonDopo.isSelected());
			} else {
				// For a family the running time is set at the family's passage. With Before
				// selected, the symmetric first departure, or the progressive start when the train
				// has a progressive number, is reduced by delta = new - old: rt 600 changed to 660
				// moves it back by 60.
				timetable.getFamiglie().setTempoOrario(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio), value);
				if (jRadioButtonPrima.isSelected()) {
					int delta = (value == null ? 0 : value) - (rt == null ? 0 : rt);
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setFamilySymmetricFirstDeparture(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getFamilySymmetricFirstDeparture(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(
					this,
					MessageFormat.format(testi
							.getString("GraphicalRunningTimeEditor.ForbiddenOperation"), e
							.getMessage()),
					testi.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRT.setText("" + (rt == null ? "" : rt));
			return false;
		}
		// Reads every value back from the model and rewrites the fields, so they show what the
		// model actually stored after the write.
		refreshValues(false);
		return true;

	}

	/**
	 * Applies the minimum running time. Unlike RT, an empty field is accepted as null and clears
	 * the value; only values of 0 or below are refused.
	 */
	private boolean updateMRT() {
		Integer value;
		try {
			value = jTextFieldMRT.getText().isEmpty() ? null : Integer
					.parseInt(jTextFieldMRT.getText());
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldMRT.setText("" + (mrt == null ? "" : mrt));
			return false;
		}

		// A null value passes this check; it reaches the model as a cleared minimum running time.
		if (value != null && value <= 0) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.ValueNotPositive"),
					testi.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldMRT.setText("" + (mrt == null ? "" : mrt));
			return false;
		}

		if (Objects.equals(value, mrt))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoPercorrenzaMinimo(idTreno, passaggioInizio, value,
						jRadioButtonDopo.isSelected());
			} else {
				// delta is taken before the write, from the old mrt, with null counted as 0, so
				// clearing 480 gives delta -480. With Before selected, the family's departure
				// (progressive, or the plain family departure) is moved back by delta.
				int delta = (value == null ? 0 : value) - (mrt == null ? 0 : mrt);
				timetable.getFamiglie().setTempoPercorrenzaMinimo(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio), value);
				if (jRadioButtonPrima.isSelected()) {
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldMRT.setText("" + (mrt == null ? "" : mrt));
			return false;
		}
		refreshValues(false);
		return true;

	}

	/**
	 * Margins are mandatory for every family train; for a single train the answer comes from
	 * isAllungamentiObbligatori on its family id. Mandatory margins turn an empty field into 0
	 * instead of null.
	 */
	private boolean isMarginiObbligatori() {
		return !idTreno.isTrenoSingolo()
				|| timetable.getFamiglie().isAllungamentiObbligatori(idTreno.getIDFamiglia());
	}

	/**
	 * Applies the plain additional margin. No sign check is made; an empty field becomes 0 or null
	 * depending on isMarginiObbligatori.
	 */
	private boolean updateRM() {
		Integer value;
		try {
			// Example: an empty field for a family train gives 0, while for a single train without
			// mandatory margins it gives null and clears the margin.
			value = jTextFieldRM.getText().isEmpty() ? (isMarginiObbligatori() ? Integer.valueOf(0)
					: null) : Integer.valueOf(Integer.parseInt(jTextFieldRM.getText()));
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRM.setText("" + (rm == null ? "" : rm));
			return false;
		}

		if (Objects.equals(value, rm))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoPercorrenzaAddizionale(idTreno, passaggioInizio, value,
						jRadioButtonDopo.isSelected());
			} else {
				// For families the shift is measured rather than computed: the arrival at index
				// passaggioInizio, which is the 1-based passage passaggioInizio + 1, is read
				// before and after the write. With Before selected, the family start is moved back
				// by the difference, so an arrival going from 29400 to 29430 gives a delta of 30.
				int oraArrivoPrima = timetable.getTreni()
						.getPercorso(idTreno).get(passaggioInizio).oraArrivo;
				timetable.getFamiglie().setTempoPercorrenzaAddizionale(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio), value);
				if (jRadioButtonPrima.isSelected()) {
					int delta = timetable.getTreni()
							.getPercorso(idTreno).get(passaggioInizio).oraArrivo
							- oraArrivoPrima;
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRM.setText("" + (rm == null ? "" : rm));
			return false;
		}
		refreshValues(false);
		return true;
	}

	/**
	 * Applies the percent part of a split additional margin. Empty means 0, and only 0 to 99 is
	 * accepted, because the value is packed with rm100 as rm100 * 100 + percent.
	 */
	private boolean updateRMPct() {
		Integer value;
		try {
			value = jTextFieldRMPct.getText().isEmpty() ? 0 : Integer
					.parseInt(jTextFieldRMPct.getText());
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRMPct.setText("" + (rmPct == null ? "" : rmPct));
			return false;
		}

		// A percent of 100 or more would spill into the hundreds part of the packed value, so it
		// is refused like text that is not a number.
		if (value < 0 || value >= 100) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRMPct.setText("" + (rmPct == null ? "" : rmPct));
			return false;
		}

		if (Objects.equals(value, rmPct))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				// Packs the stored hundreds part with the new percent: rm100 12 and an input of 5
				// store 1205. A null rm100 counts as 0.
				timetable.getTreni().setTempoPercorrenzaAddizionale(idTreno, passaggioInizio,
						(rm100 == null ? 0 : rm100) * 100 + value,
						jRadioButtonDopo.isSelected());
			} else {
				int oraArrivoPrima = timetable.getTreni()
						.getPercorso(idTreno).get(passaggioInizio).oraArrivo;
				timetable.getFamiglie().setTempoPercorrenzaAddizionale(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio),
						(rm100 == null ? 0 : rm100) * 100 + value);
				if (jRadioButtonPrima.isSelected()) {
					int delta = timetable.getTreni()
							.getPercorso(idTreno).get(passaggioInizio).oraArrivo
							- oraArrivoPrima;
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRMPct.setText("" + (rmPct == null ? "" : rmPct));
			return false;
		}
		refreshValues(false);
		return true;
	}

	/**
	 * Applies the hundreds part of the split additional margin while keeping the current percent.
	 * Empty means 0, and there is no range check.
	 */
	private boolean updateRM100() {
		Integer value;
		try {
			value = jTextFieldRM100.getText().isEmpty() ? 0 : Integer
					.parseInt(jTextFieldRM100.getText());
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRM100.setText("" + (rm100 == null ? "" : rm100));
			return false;
		}

		if (Objects.equals(value, rm100))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				// Input 15 with rmPct 5 stores 1505; a null rmPct counts as 0.
				timetable.getTreni().setTempoPercorrenzaAddizionale(idTreno, passaggioInizio,
						value * 100 + (rmPct == null ? 0 : rmPct),
						jRadioButtonDopo.isSelected());
			} else {
				int oraArrivoPrima = timetable.getTreni()
						.getPercorso(idTreno).get(passaggioInizio).oraArrivo;
				timetable.getFamiglie().setTempoPercorrenzaAddizionale(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio),
						value * 100 + (rmPct == null ? 0 : rmPct));
				if (jRadioButtonPrima.isSelected()) {
					int delta = timetable.getTreni()
							.getPercorso(idTreno).get(passaggioInizio).oraArrivo
							- oraArrivoPrima;
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldRM100.setText("" + (rm100 == null ? "" : rm100));
			return false;
		}
		refreshValues(false);
		return true;
	}

	/**
	 * Same steps as updateRM, for the supplementary margin: an empty field becomes 0 or null by
	 * isMarginiObbligatori, and families with Before selected are shifted by the measured change
	 * in the next arrival.
	 */
	private boolean updateSM() {
		Integer value;
		try {
			value = jTextFieldSM.getText().isEmpty() ? (isMarginiObbligatori() ? Integer.valueOf(0)
					: null) : Integer.valueOf(Integer.parseInt(jTextFieldSM.getText()));
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldSM.setText("" + (sm == null ? "" : sm));
			return false;
		}

		if (Objects.equals(value, sm))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoPercorrenzaSupplementare(idTreno, passaggioInizio, value,
						jRadioButtonDopo.isSelected());
			} else {
				int oraArrivoPrima = timetable.getTreni()
						.getPercorso(idTreno).get(passaggioInizio).oraArrivo;
				timetable.getFamiglie().setTempoPercorrenzaSupplementare(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio), value);
				if (jRadioButtonPrima.isSelected()) {
					int delta = timetable.getTreni()
							.getPercorso(idTreno).get(passaggioInizio).oraArrivo
							- oraArrivoPrima;
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldSM.setText("" + (sm == null ? "" : sm));
			return false;
		}
		refreshValues(false);
		return true;
	}

	/**
	 * Percent part of the split supplementary margin, packed with sm100 as sm100 * 100 + percent;
	 * empty means 0 and only 0 to 99 is accepted.
	 */
	private boolean updateSMPct() {
		Integer value;
		try {
			value = jTextFieldSMPct.getText().isEmpty() ? 0 : Integer
					.parseInt(jTextFieldSMPct.getText());
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldSMPct.setText("" + (smPct == null ? "" : smPct));
			return false;
		}

		if (value < 0 || value >= 100) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldSMPct.setText("" + (smPct == null ? "" : smPct));
			return false;
		}

		if (Objects.equals(value, smPct))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoPercorrenzaSupplementare(idTreno, passaggioInizio,
						(sm100 == null ? 0 : sm100) * 100 + value,
						jRadioButtonDopo.isSelected());
			} else {
				int oraArrivoPrima = timetable.getTreni()
						.getPercorso(idTreno).get(passaggioInizio).oraArrivo;
				timetable.getFamiglie().setTempoPercorrenzaSupplementare(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio),
						(sm100 == null ? 0 : sm100) * 100 + value);
				if (jRadioButtonPrima.isSelected()) {
					int delta = timetable.getTreni()
							.getPercorso(idTreno).get(passaggioInizio).oraArrivo
							- oraArrivoPrima;
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldSMPct.setText("" + (smPct == null ? "" : smPct));
			return false;
		}
		refreshValues(false);
		return true;
	}

	/**
	 * Hundreds part of the split supplementary margin, packed with the current smPct; empty means
	 * 0 and there is no range check.
	 */
	private boolean updateSM100() {
		Integer value;
		try {
			value = jTextFieldSM100.getText().isEmpty() ? 0 : Integer
					.parseInt(jTextFieldSM100.getText());
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldSM100.setText("" + (sm100 == null ? "" : sm100));
			return false;
		}

		if (Objects.equals(value, sm100))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoPercorrenzaSupplementare(idTreno, passaggioInizio,
						value * 100 + (smPct == null ? 0 : smPct),
						jRadioButtonDopo.isSelected());
			} else {
				int oraArrivoPrima = timetable.getTreni()
						.getPercorso(idTreno).get(passaggioInizio).oraArrivo;
				timetable.getFamiglie().setTempoPercorrenzaSupplementare(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio),
						value * 100 + (smPct == null ? 0 : smPct));
				if (jRadioButtonPrima.isSelected()) {
					int delta = timetable.getTreni()
							.getPercorso(idTreno).get(passaggioInizio).oraArrivo
							- oraArrivoPrima;
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldSM100.setText("" + (sm100 == null ? "" : sm100));
			return false;
		}
		refreshValues(false);
		return true;
	}

	/**
	 * Applies the further margin, with the same empty-field rule and the same family shift as the
	 * plain margins; it has no percentage form.
	 */
	private boolean updatePM() {
		Integer value;
		try {
			value = jTextFieldPM.getText().isEmpty() ? (isMarginiObbligatori() ? Integer.valueOf(0)
					: null) : Integer.valueOf(Integer.parseInt(jTextFieldPM.getText()));
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi
					.getString("GraphicalRunningTimeEditor.InvalidValue"),
					testi.getString("GraphicalRunningTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldPM.setText("" + (pm == null ? "" : pm));
			return false;
		}

		if (Objects.equals(value, pm))
			return true;

		try {
			if (idTreno.isTrenoSingolo()) {
				timetable.getTreni().setTempoPercorrenzaUlteriore(idTreno, passaggioInizio, value,
						jRadioButtonDopo.isSelected());
			} else {
				int oraArrivoPrima = timetable.getTreni()
						.getPercorso(idTreno).get(passaggioInizio).oraArrivo;
				timetable.getFamiglie().setTempoPercorrenzaUlteriore(idTreno.getIDFamiglia(), timetable.getTreni()
						.getPassaggioFamiglia(idTreno, passaggioInizio), value);
				if (jRadioButtonPrima.isSelected()) {
					int delta = timetable.getTreni()
							.getPercorso(idTreno).get(passaggioInizio).oraArrivo
							- oraArrivoPrima;
					if (idTreno.getProgressivaTrenoFamiglia() != null) {
						timetable.getFamiglie().setOraPartenzaProgressiva(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaProgressiva(idTreno.getIDFamiglia()) - delta);
					} else {
						timetable.getFamiglie().setOraPartenzaFamiglia(idTreno.getIDFamiglia(),
								timetable.getFamiglie().getOraPartenzaFamiglia(idTreno.getIDFamiglia()) - delta);
					}
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreParametro e) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi
					.getString("GraphicalRunningTimeEditor.ForbiddenOperation"),
					e.getMessage()), testi
					.getString("GraphicalStopTimeEditor.Error"),
					Dialogs.ERROR_MESSAGE_TYPE);
			jTextFieldPM.setText("" + (pm == null ? "" : pm));
			return false;
		}
		refreshValues(false);
		return true;
	}

	/**
	 * Reads the current values from the model into rt through pm, using the same rules as the
	 * constructor's snapshot, then writes them to the text fields. With firstRefresh true it also
	 * chooses which margin fields are visible and which are disabled; those choices hold until the
	 * next call with true.
	 */
	private void refreshValues(boolean firstRefresh) {
		rt = timetable.getTreni().getPercorso(idTreno).get(passaggioFine - 1).oraArrivo
				- timetable.getTreni().getPercorso(idTreno).get(passaggioInizio - 1).oraPartenza.intValue();
		mrt = getTempoPercorrenzaMinimo();
		if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineAddizionalePercentuale(idTreno.getIDFamiglia())) {
			rm = null;
			Integer tempoPercorrenzaAddizionale = getTempoPercorrenzaAddizionale();
			rmPct = (tempoPercorrenzaAddizionale == null ? null : tempoPercorrenzaAddizionale % 100);
			rm100 = (tempoPercorrenzaAddizionale == null ? null : tempoPercorrenzaAddizionale / 100);
		} else {
			rm = getTempoPercorrenzaAddizionale();
			rmPct = null;
			rm100 = null;
		}
		if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineSupplementarePercentuale(idTreno.getIDFamiglia())) {
			sm = null;
			Integer tempoPercorrenzaSupplementare = getTempoPercorrenzaSupplementare();
			smPct = (tempoPercorrenzaSupplementare == null ? null : tempoPercorrenzaSupplementare % 100);
			sm100 = (tempoPercorrenzaSupplementare == null ? null : tempoPercorrenzaSupplementare / 100);
		} else {
			sm = getTempoPercorrenzaSupplementare();
			smPct = null;
			sm100 = null;
		}
		pm = getTempoPercorrenzaUlteriore();

		jTextFieldRT.setText("" + rt);
		jTextFieldMRT.setText("" + mrt);

		// Percentage mode hides the plain RM field and shows RM100 and RMPct; a blocked additional
		// margin disables whichever of its fields stay visible. Because reset picks margins by
		// isVisible, this choice also decides which margins reset restores.
		if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineAddizionalePercentuale(idTreno.getIDFamiglia())) {
			if (firstRefresh) {
				jLabelRM.setVisible(false);
				jTextFieldRM.setVisible(false);
				if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineAddizionaleBloccato(idTreno.getIDFamiglia())) {
					jTextFieldRMPct.setEnabled(false);
					jTextFieldRM100.setEnabled(false);
				}
			}

			jTextFieldRMPct.setText("" + (rmPct == null ? "" : rmPct));
			jTextFieldRM100.setText("" + (rm100 == null ? "" : rm100));
		} else {
			// Plain mode hides the split pair and, for a family with a blocked additional margin,
			// disables the RM field.
			if (firstRefresh) {
				jLabelRM100.setVisible(false);
				jLabelRMPct.setVisible(false);
				jTextFieldRM100.setVisible(false);
				jTextFieldRMPct.setVisible(false);
				if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineAddizionaleBloccato(idTreno.getIDFamiglia())) {
					jTextFieldRM.setEnabled(false);
				}
			}

			jTextFieldRM.setText("" + (rm == null ? "" : rm));
		}

		// Supplementary margin visibility follows its own percentage flag; no field is disabled
		// for it here.
		if (!idTreno.isTrenoSingolo() && timetable.getFamiglie().isMargineSupplementarePercentuale(idTreno.getIDFamiglia())) {
			if (firstRefresh) {
				jLabelSM.setVisible(false);
				jTextFieldSM.setVisible(false);
			}
			jTextFieldSMPct.setText("" + (smPct == null ? "" : smPct));
			jTextFieldSM100.setText("" + (sm100 == null ? "" : sm100));
		} else {
			if (firstRefresh) {
				jLabelSM100.setVisible(false);
				jLabelSMPct.setVisible(false);
				jTextFieldSM100.setVisible(false);
				jTextFieldSMPct.setVisible(false);
			}
			jTextFieldSM.setText("" + (sm == null ? "" : sm));
		}
		// PM is always shown, with an empty field for a null value.
		jTextFieldPM.setText("" + (pm == null ? "" : pm));
	}

	/**
	 * Empty: printing does nothing for this window.
	 */
	@Override
	public void print() {

	}

	/**
	 * Empty: each field change is written to the model as it is applied, so this window has
	 * nothing of its own to save.
	 */
	@Override
	public void save() {

	}

	/**
	 * Decides from the family's locked passages whether the section can be edited and which
	 * direction is allowed. It returns false only when locks lie on both sides; a single train
	 * always gets true with the radios left as they are.
	 */
	private boolean checkTimetableEditable() {
		if (!idTreno.isTrenoSingolo()) {
			Set<Integer> stationLocked = timetable.getFamiglie().getFamilySymmetryProgressives(idTreno.getIDFamiglia());
			if (!stationLocked.isEmpty()) {
				before = false;
				after = false;
				for (int lockedPassaggio : stationLocked) {
					// A locked passage before the end counts as before; otherwise, if it lies at
					// or after the end, it counts as after.
					if (lockedPassaggio < passaggioFine) {
						before = true;
					} else if (lockedPassaggio >= passaggioFine) {
						after = true;
					}
				}
				// Locks on both sides leave no free side, so editing is refused. Example: locks
				// {2, 9} with passaggioFine 7 set both flags.
				if (before && after) {
					return false;
				} else if (before) {
					// Locks only before the end: After is forced and both radios are disabled,
					// with a tooltip explaining why.
					jRadioButtonDopo.setSelected(true);
					jRadioButtonPrima.setEnabled(false);
					jRadioButtonDopo.setEnabled(false);
					jRadioButtonPrima.setToolTipText(testi
							.getString("GraphicalRunningTimeEditor.trainGroupWithLockedStations"));
					jRadioButtonDopo.setToolTipText(testi
							.getString("GraphicalRunningTimeEditor.trainGroupWithLockedStations"));
				} else if (after) {
					// Locks only at or after the end: Before is forced and locked in the same way.
					jRadioButtonPrima.setSelected(true);
					jRadioButtonPrima.setEnabled(false);
					jRadioButtonDopo.setEnabled(false);
					jRadioButtonPrima.setToolTipText(testi
							.getString("GraphicalRunningTimeEditor.trainGroupWithLockedStations"));
					jRadioButtonDopo.setToolTipText(testi
							.getString("GraphicalRunningTimeEditor.trainGroupWithLockedStations"));
				}
			} else {
				before = false;
				after = false;
			}
			// No locks: both radios are enabled again and their tooltips cleared, undoing a lock
			// set by an earlier call.
			if (!before && !after) {
				jRadioButtonPrima.setEnabled(true);
				jRadioButtonDopo.setEnabled(true);
				jRadioButtonPrima.setToolTipText(null);
				jRadioButtonDopo.setToolTipText(null);
			}
		}
		return true;
	}

	/**
	 * Called on model refreshes; it reacts only when the refresh names this train, single trains
	 * by reference in treniSelezionati and families by id in idSelezionati.
	 */
	@Override
	public void dataRefreshed(
			FiltroTreni filtroTreni) {
		if ((idTreno.isTrenoSingolo() && filtroTreni.treniSelezionati != null
				&& filtroTreni.treniSelezionati.contains(idTreno))
				|| (!idTreno.isTrenoSingolo()
						&& filtroTreni.idSelezionati != null && filtroTreni.idSelezionati
							.contains(idTreno.getIDFamiglia()))) {
			// If the family is now locked on both sides, an error is shown and the window is
			// closed through close.
			if (!checkTimetableEditable()) {
				Dialogs.showMessageWithType(this, testi
						.getString("GraphicalRunningTimeEditor.lockedTimetable"),
						testi.getString("GraphicalRunningTimeEditor.Error"),
						Dialogs.ERROR_MESSAGE_TYPE);
				close();
			} else {
				// Otherwise every value is read again with firstRefresh true; the init* snapshot
				// is not updated, so reset still returns to the state at open.
				refreshValues(true);
			}
		}
	}

	/**
	 * Empty: this window has no save button to update.
	 */
	@Override
	public void aggiornaBottoneSalva() {
	}
}
