package com.cymelia.importazioni.csv;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.TimetableInterface;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private static String nomeModulo = "ImportaPianificatoCSV2";
	private ThreadImportazionePianificato threadImportazionePianificato = null;
	// un riferimento alla finestra principale dell'editor
	private MainWindowController trenoBase;
	private TimetableInterface interfacciaOrario;

	private ResourceBundle testi;

	/**
	 * Mappe per ogni tipo di catalogo.
	 * <p>
	 * La mappa delle categorie-treno contiene una descrizione (per il tipo codice
	 * corrente) e l'ID della categoria.
	 * <p>
	 * La mappa delle composizioni contiene la descrizione e l'intera composizione.
	 * <p>
	 * Le altre mappe contengono descrizione ID.
	 */
	private Map<String, Integer> mapDescrizioneAree;

	private Map<String, Integer> mapDescrizioneCategorie;
	// mappa con le collezioni avremo <Descrizione, ID collezione>
	private Map<String, Integer> mapDescrizioneCollezioni;
	private Map<String, IDatiComposizione> mapDescrizioneComposizioni;
	private Map<String, Integer> mapDescrizioneLinee;
	private TreeMap<String, Integer> mapDescrizioneServizi;
	// mappe ID -> dati
	private Map<Integer, DatiLinea> mapLinee;
	private Map<Integer, DatiCollezione> mapCollezioni;
	private Map<Integer, AreaSimulazione> mapAree;
	// tipo codice selezionato, usato per calcolare le mappe descrizione ID
	private TipoCodiceComboBox tipoCodiceComboBoxModel;
	private GenericDatoComboBox<DescrizioneColorata> gestoreComboBoxModel;
	private boolean modificaConcorrente;
	private JCheckBox jCheckBoxImportaAddRunningTime;
	private JCheckBox jCheckBoxImportaColoreTreno;
	private JCheckBox jCheckBoxImportaInterpolazione;
	private JCheckBox jCheckBoxImportaMinRunningTime;
	private JCheckBox jCheckBoxImportaMinStopTime;
	private JCheckBox jCheckBoxImportaOrarioPubblicato;
	private JCheckBox jCheckBoxImportaPerfRunningTime;
	private JCheckBox jCheckBoxImportaRecStopTime;
	private JCheckBox jCheckBoxImportaServiceCode;
	private JCheckBox jCheckBoxImportaStopType;
	private JCheckBox jCheckBoxImportaSuppRunningTime;
	private JCheckBox jCheckBoxImportaSuppStopTime;
	private JCheckBox jCheckBoxImportaVelocitaImpostazione;
	private JCheckBox jCheckBoxImportaVelocitaMassima;
	private JCheckBox jCheckBoxRestringiArea;
	private JCheckBox jCheckBoxTOCDaColonna;
	private JComboBox<String> jComboBoxArea;
	private JComboBox<String> jComboBoxCategoriaPredefinita;
	private JComboBox<String> jComboBoxCollezioneFissa;
	private JComboBox<String> jComboBoxColonnaAddRunningTime;
	private JComboBox<String> jComboBoxColonnaArrivoPub;
	private JComboBox<String> jComboBoxColonnaColoreTreno;
	private JComboBox<String> jComboBoxColonnaInterpolazione;
	private JComboBox<String> jComboBoxColonnaMinRunningTime;
	private JComboBox<String> jComboBoxColonnaMinStopTime;
	private JComboBox<String> jComboBoxColonnaPartenzaPub;
	private JComboBox<String> jComboBoxColonnaPerfRunningTime;
	private JComboBox<String> jComboBoxColonnaRecStopTime;
	private JComboBox<String> jComboBoxColonnaServiceCode;
	private JComboBox<String> jComboBoxColonnaStopType;
	private JComboBox<String> jComboBoxColonnaSuppRunningTime;
	private JComboBox<String> jComboBoxColonnaSuppStopTime;
	private JComboBox<String> jComboBoxColonnaTOC;
	private JComboBox<String> jComboBoxColonnaVelocitaImpostazione;
	private JComboBox<String> jComboBoxColonnaVelocitaMassima;
	private JComboBox<String> jComboBoxComposizioneFissa;
	private JComboBox<String> jComboBoxLineaFissa;
	// periodicita
	private JComboBox<String> jComboBoxPeriodicitaFissa;
	private JRadioButton jRadioButtonAddRunningTimeFormattato;
	private JRadioButton jRadioButtonAddRunningTimeInSecondi;
	private JRadioButton jRadioButtonMinRunningTimeFormattato;
	private JRadioButton jRadioButtonMinRunningTimeInSecondi;
	private JRadioButton jRadioButtonMinStopTimeFormattato;
	private JRadioButton jRadioButtonMinStopTimeInSecondi;
	private JRadioButton jRadioButtonPerfRunningTimeFormattato;
	private JRadioButton jRadioButtonPerfRunningTimeInSecondi;
	private JRadioButton jRadioButtonRecStopTimeFormattato;
	private JRadioButton jRadioButtonRecStopTimeInSecondi;
	private JRadioButton jRadioButtonSuppRunningTimeFormattato;
	private JRadioButton jRadioButtonSuppRunningTimeInSecondi;
	private JRadioButton jRadioButtonSuppStopTimeFormattato;
	private JRadioButton jRadioButtonSuppStopTimeInSecondi;

	/**
	 * Rebuilds every catalogue combo for the newly selected code type while keeping the user's
	 * choices. Descriptions depend on the code type, so a choice is carried across by its ID, not
	 * by its text. Nothing happens while no code type is selected.
	 */
	final void jComboBoxTipoCodiceActionPerformed(ActionEvent evt) {
		if (tipoCodiceComboBoxModel.getSelectedItem() != null) {
			/*
			 * devo salvare le selezioni precedenti per poter risettare i valori giusti
			 */
			Integer numCategoria = null;
			IDatiComposizione composizione = null;
			Integer numLinea = null;
			// periodicita
			Integer numServizio = null;
			Integer numCollezione = null;
			if ((mapDescrizioneCategorie != null) && (jComboBoxCategoriaPredefinita.getSelectedItem() != null)) {
				// A null ID here means the selected text is not a key in the current map. That
				// choice is then dropped rather than restored.
				numCategoria = mapDescrizioneCategorie.get((String) jComboBoxCategoriaPredefinita.getSelectedItem());
			}
			if ((mapDescrizioneComposizioni != null) && (jComboBoxComposizioneFissa.getSelectedItem() != null)) {
				composizione = mapDescrizioneComposizioni.get((String) jComboBoxComposizioneFissa.getSelectedItem());
			}
			if ((mapDescrizioneLinee != null) && (jComboBoxLineaFissa.getSelectedItem() != null)) {
				numLinea = mapDescrizioneLinee.get((String) jComboBoxLineaFissa.getSelectedItem());
			}
			// periodicita
			if ((mapDescrizioneServizi != null) && (jComboBoxPeriodicitaFissa.getSelectedItem() != null)) {
				numServizio = mapDescrizioneServizi.get((String) jComboBoxPeriodicitaFissa.getSelectedItem());
			}
			if ((mapDescrizioneCollezioni != null) && (jComboBoxCollezioneFissa.getSelectedItem() != null)) {
				numCollezione = mapDescrizioneCollezioni.get((String) jComboBoxCollezioneFissa.getSelectedItem());
			}
			// From here on the maps are keyed by descriptions for the new code type.
			precalcolaMappe();
			IDatiTipoCodice ic = tipoCodiceComboBoxModel.getSelectedItem();
			if (mapDescrizioneCategorie != null) {
				// After the combo is refilled, it keeps whatever selection the refill left. This
				// stays in place when the saved category has no description for the new code type.
				jComboBoxCategoriaPredefinita.removeAllItems();
				for (String nome : mapDescrizioneCategorie.keySet()) {
					jComboBoxCategoriaPredefinita.addItem(nome);
				}
				if (numCategoria != null) {
					// estraggo la descrizione della categoria per il tipo codice corrente
					String descr = interfacciaOrario.getCataloghi().getCategorieTreno().getCategoria(numCategoria.intValue())
							.getDescrizione(ic);
					if (descr != null) {
						jComboBoxCategoriaPredefinita.setSelectedItem(descr);
					}
				}
			}
			// The colour combo model follows the same code type as the catalogue combos.
			gestoreComboBoxModel.setTipoCodice(ic);
			if (mapDescrizioneComposizioni != null) {
				jComboBoxComposizioneFissa.removeAllItems();
				// The composition map is a HashMap, so these items appear in no particular order.
				// The other combos are filled from case-insensitive TreeMaps and come out sorted.
				for (String nome : mapDescrizioneComposizioni.keySet()) {
					jComboBoxComposizioneFissa.addItem(nome);
				}
				if (composizione != null) {
					// Composition descriptions are looked up on the saved object itself, not
					// through a catalogue lookup by ID.
					jComboBoxComposizioneFissa.setSelectedItem(composizione.getDescrizione(ic));
				}
			}
			if (mapDescrizioneLinee != null) {
				jComboBoxLineaFissa.removeAllItems();
				for (String nome : mapDescrizioneLinee.keySet()) {
					jComboBoxLineaFissa.addItem(nome);
				}
				if (numLinea != null) {
					// estraggo la descrizione della linea per il tipo codice corrente
					DatiLinea linea = mapLinee.get(numLinea);
					String descr = linea.getDescrizione(ic);
					if (descr != null) {
						jComboBoxLineaFissa.setSelectedItem(descr);
					}
				}
			}
			if (mapDescrizioneServizi != null) {
				jComboBoxPeriodicitaFissa.removeAllItems();
				for (String nome : mapDescrizioneServizi.keySet()) {
					jComboBoxPeriodicitaFissa.addItem(nome);
				}
				if (numServizio != null) {
					// estraggo la descrizione della periodicita
					jComboBoxPeriodicitaFissa.setSelectedItem(interfacciaOrario.getServizi().getServizio(numServizio.intValue())
							.getDescrizione());
				}
			}
			// mappa con le collezioni
			if (mapDescrizioneCollezioni != null) {
				jComboBoxCollezioneFissa.removeAllItems();
				for (String nome : mapDescrizioneCollezioni.keySet()) {
					jComboBoxCollezioneFissa.addItem(nome);
				}
				if (numCollezione != null) {
					// estraggo l'oggetto collezione tramite l'id selezionato
					DatiCollezione dati = mapCollezioni.get(numCollezione);
					jComboBoxCollezioneFissa.setSelectedItem(dati.descrizione);
				}
			}
		}
	}

	final void jComboBoxCharsetActionPerformed(ActionEvent evt) {
		aggiornaAnteprima();
	}

	final void jCheckBoxImportaOrarioPubblicatoItemStateChanged(ItemEvent evt) {
		// Each importa check box enables only its own column combo and, where present, its format
		// radio buttons. The preview headers are then refreshed so they show only the columns that
		// will be imported.
		jComboBoxColonnaArrivoPub.setEnabled(jCheckBoxImportaOrarioPubblicato.isSelected());
		jComboBoxColonnaPartenzaPub.setEnabled(jCheckBoxImportaOrarioPubblicato.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaArrivoPubActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPartenzaPubActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Intentionally does nothing. The option is presumably read only when the import runs.
	 */
	final void jCheckBoxMatchLineaParzialeItemStateChanged(ItemEvent evt) {
	}

	final void jComboBoxColonnaMinRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaMinRunningTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonMinRunningTimeFormattato.setEnabled(jCheckBoxImportaMinRunningTime.isSelected());
		jRadioButtonMinRunningTimeInSecondi.setEnabled(jCheckBoxImportaMinRunningTime.isSelected());
		jComboBoxColonnaMinRunningTime.setEnabled(jCheckBoxImportaMinRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaAddRunningTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonAddRunningTimeFormattato.setEnabled(jCheckBoxImportaAddRunningTime.isSelected());
		jRadioButtonAddRunningTimeInSecondi.setEnabled(jCheckBoxImportaAddRunningTime.isSelected());
		jComboBoxColonnaAddRunningTime.setEnabled(jCheckBoxImportaAddRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaPerfRunningTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonPerfRunningTimeFormattato.setEnabled(jCheckBoxImportaPerfRunningTime.isSelected());
		jRadioButtonPerfRunningTimeInSecondi.setEnabled(jCheckBoxImportaPerfRunningTime.isSelected());
		jComboBoxColonnaPerfRunningTime.setEnabled(jCheckBoxImportaPerfRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaAddRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPerfRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaServiceCodeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaColoreTrenoItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaColoreTreno.setEnabled(jCheckBoxImportaColoreTreno.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaColoreTrenoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaServiceCodeItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaServiceCode.setEnabled(jCheckBoxImportaServiceCode.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaVelocitaImpostazioneItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaVelocitaImpostazione.setEnabled(jCheckBoxImportaVelocitaImpostazione.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaVelocitaImpostazioneActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Intentionally does nothing. The option is presumably read only when the import runs.
	 */
	final void jCheckBoxModoRigorosoItemStateChanged(ItemEvent evt) {
	}

	final void jComboBoxColonnaTOCActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxTOCDaColonnaItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaTOC.setEnabled(jCheckBoxTOCDaColonna.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaSuppRunningTimeItemStateChanged(ItemEvent evt) {
		// definisco se abilitare o disabilitare le radio button e il jcombobox per il
		// supp running
		jRadioButtonSuppRunningTimeFormattato.setEnabled(jCheckBoxImportaSuppRunningTime.isSelected());
		jRadioButtonSuppRunningTimeInSecondi.setEnabled(jCheckBoxImportaSuppRunningTime.isSelected());
		jComboBoxColonnaSuppRunningTime.setEnabled(jCheckBoxImportaSuppRunningTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaSuppRunningTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaRecStopTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaRecStopTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonRecStopTimeFormattato.setEnabled(jCheckBoxImportaRecStopTime.isSelected());
		jRadioButtonRecStopTimeInSecondi.setEnabled(jCheckBoxImportaRecStopTime.isSelected());
		jComboBoxColonnaRecStopTime.setEnabled(jCheckBoxImportaRecStopTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaMinStopTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonMinStopTimeFormattato.setEnabled(jCheckBoxImportaMinStopTime.isSelected());
		jRadioButtonMinStopTimeInSecondi.setEnabled(jCheckBoxImportaMinStopTime.isSelected());
		jComboBoxColonnaMinStopTime.setEnabled(jCheckBoxImportaMinStopTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaMinStopTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaStopTypeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Does the same work as the item listener below. Running both on one click only repeats an
	 * idempotent enable and refresh.
	 */
	final void jCheckBoxImportaStopTypeActionPerformed(ActionEvent evt) {
		jComboBoxColonnaStopType.setEnabled(jCheckBoxImportaStopType.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaStopTypeItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaStopType.setEnabled(jCheckBoxImportaStopType.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaInterpolazioneActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaInterpolazioneItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaInterpolazione.setEnabled(jCheckBoxImportaInterpolazione.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaSuppStopTimeItemStateChanged(ItemEvent evt) {
		jRadioButtonSuppStopTimeFormattato.setEnabled(jCheckBoxImportaSuppStopTime.isSelected());
		jRadioButtonSuppStopTimeInSecondi.setEnabled(jCheckBoxImportaSuppStopTime.isSelected());
		jComboBoxColonnaSuppStopTime.setEnabled(jCheckBoxImportaSuppStopTime.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaSuppStopTimeActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jCheckBoxImportaVelocitaMassimaItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaVelocitaMassima.setEnabled(jCheckBoxImportaVelocitaMassima.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaVelocitaMassimaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Only enables the area combo. The area does not affect the preview headers, so no refresh is
	 * needed.
	 */
	final void jCheckBoxRestringiAreaItemStateChanged(ItemEvent evt) {
		jComboBoxArea.setEnabled(jCheckBoxRestringiArea.isSelected());
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	/**
	 * Se i dati vengono modificati durante un'importazione, la annulla e avvisa
	 * l'utente.
	 */
	@Override
	public void dataRefreshed(FiltroTreni f) {
		// Refresh notifications where neither flag is set are ignored entirely: the import is not
		// cancelled and the catalogues are not reloaded.
		if (f.filtroAttivo || f.mostraTutti) {
			if (threadImportazionePianificato != null) {
				// The flag is set before the cancel, so it is already true by the time
				// cancellation is handled. This lets that handling tell a cancel caused by a data
				// change apart from a user cancel.
				modificaConcorrente = true;
				annullaTask();
				Dialogs.showMessageWithType(this,
						testi.getString("ImportaPianificatoCSV2.infrastrutturaModificata"),
						testi.getString("ImportaPianificatoCSV2.infrastrutturaModificataTitolo"),
						2);
			}
			// esegue il riaggiornamento dei dati
			riaggiorna();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	@Override
	public void close() {
		// Frame bookkeeping runs first, then the window state is saved. dispose comes last because
		// saving reads the placement of a window that still exists.
		super.closeTrenoFrame();
		TimetableFactory.registerWindow(this);
		salvaDati();
		dispose();
	}

	private void salvaDati() {
		{
			// Placement is stored under nomeModulo. caricaDati must use the same key, or the saved
			// state will never be restored.
			WindowPlacement.saveWindowState(this, trenoBase.getScenarioData(nomeModulo));
		}
	}

	private void caricaDati() {
		WindowPlacement.restoreWindow(this, trenoBase.getScenarioData(nomeModulo));
	}

	/**
	 * Calcola le mappe descrizione ID per il tipo codice selezionato.
	 */
	private void precalcolaMappe() {
		// Every map except composizioni is rebuilt as a new case-insensitive TreeMap. Two
		// descriptions that differ only in case collapse into one key, and the entry put last
		// wins.
		IDatiTipoCodice ic = tipoCodiceComboBoxModel.getSelectedItem();
		// categorie
		mapDescrizioneCategorie = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (IDatiCategoriaTreno ct : interfacciaOrario.getCataloghi().getCategorieTreno().getElenco()) {
			// Categories with no description for this code type are left out, so they cannot be
			// chosen in the combo.
			if (ct.getDescrizione(ic) != null) {
				mapDescrizioneCategorie.put(ct.getDescrizione(ic), ct.getID());
			}
		}
		// composizioni
		mapDescrizioneComposizioni = new HashMap<>();
		for (IDatiComposizione coco : interfacciaOrario.getCataloghi().getComposizioni().getElenco()) {
			// Unlike categories and lines, compositions are added even when their description is
			// null. A HashMap accepts null as a key, and duplicate descriptions keep only the last
			// composition.
			mapDescrizioneComposizioni.put(coco.getDescrizione(ic), coco);
		}
		// linee
		mapDescrizioneLinee = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Collection<DatiLinea> linee = mapLinee.values();
		for (DatiLinea linea : linee) {
			// The line maps are built from mapLinee, not from the catalogue, so only lines already
			// loaded there can be chosen.
			Object ser = linea.getDescrizione(ic);
			// una linea puo non avere una descrizione per il tipo codice
			if (ser != null) {
				mapDescrizioneLinee.put((String) ser, linea.getID());
			}
		}
		// collezioni
		mapDescrizioneCollezioni = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Collection<DatiCollezione> colle = mapCollezioni.values();
		for (DatiCollezione coll : colle) {
			// Collections and areas are keyed by their plain descriptions, which do not change
			// with the code type.
			mapDescrizioneCollezioni.put(coll.descrizione, coll.idCollezione);
		}
		// modello delle aree di simulazione
		mapDescrizioneAree = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Collection<AreaSimulazione> listaAree = mapAree.values();
		for (AreaSimulazione area : listaAree) {
			mapDescrizioneAree.put(area.descrizione, area.idArea);
		}
		// mappa servizi
		mapDescrizioneServizi = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Copying into a case-insensitive TreeMap re-sorts the services by description. Names that
		// differ only in case merge into one entry.
		mapDescrizioneServizi.putAll(interfacciaOrario.getServizi().getMappaDescrizioni());
		// Keeps the colour combo model in step with the maps just built, even when the caller sets
		// it again afterwards.
		gestoreComboBoxModel.setTipoCodice(ic);
	}

}
