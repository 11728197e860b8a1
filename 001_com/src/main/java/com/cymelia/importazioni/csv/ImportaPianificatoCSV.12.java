package com.cymelia.importazioni.csv;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

// Imports planned timetables from CSV files; this part saves and loads the import template settings.
public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private TipoCodiceComboBox tipoCodiceComboBoxModel;
	private PlaceholderTextField placeHolderFormatoData;
	private JCheckBox jCheckBoxOrdineTemporale;
	private JRadioButton jRadioButtonArrivoPartenza;
	private JCheckBox jCheckBoxImportaSuppRunningTime;
	private JComboBox<String> jComboBoxColonnaTransito;
	private JComboBox<String> jComboBoxColonnaVelocitaImpostazione;
	private JComboBox<String> jComboBoxColonnaVelocitaMassima;
	private JComboBox<String> jComboBoxColonnaSuppRunningTime;
	private JCheckBox jCheckBoxImportaVelocitaImpostazione;
	private JCheckBox jCheckBoxImportaVelocitaMassima;
	private JComboBox<String> jComboBoxColonnaSuppStopTime;
	private JComboBox<String> jComboBoxColonnaMinStopTime;
	private JCheckBox jCheckBoxImportaMinStopTime;
	private JComboBox<String> jComboBoxColonnaRecStopTime;
	private JCheckBox jCheckBoxImportaRecStopTime;
	private JCheckBox jCheckBoxImportaSuppStopTime;
	private JCheckBox jCheckBoxImportaCambioNumeroTreno;
	private JComboBox<String> jComboBoxColonnaCambioNumeroTreno;
	private JCheckBox jCheckBoxImportaMinRunningTime;
	private JComboBox<String> jComboBoxColonnaMinRunningTime;
	private JCheckBox jCheckBoxImportaPerfRunningTime;
	private JComboBox<String> jComboBoxColonnaPerfRunningTime;
	private JCheckBox jCheckBoxImportaAddRunningTime;
	private JComboBox<String> jComboBoxColonnaAddRunningTime;

	private JCheckBox jCheckBoxImportaColoreTreno;
	private JCheckBox jCheckBoxImportaServiceCode;
	private JComboBox<String> jComboBoxColonnaServiceCode;
	private JComboBox<String> jComboBoxColonnaColoreTreno;

	private JCheckBox jCheckBoxCategoriaDaColonna;
	private JCheckBox jCheckBoxImportaArcoDaNome;
	private JCheckBox jCheckBoxImportaCollezione;
	private JCheckBox jCheckBoxImportaCommento;
	private JCheckBox jCheckBoxImportaComposizione;
	private JCheckBox jCheckBoxImportaInterpolazione;
	private JCheckBox jCheckBoxImportaLinea;
	private JCheckBox jCheckBoxImportaOrarioPubblicato;
	private JCheckBox jCheckBoxImportaPeriodicita;
	private JCheckBox jCheckBoxImportaPiazzamento;
	private JCheckBox jCheckBoxImportaStopType;
	private JCheckBox jCheckBoxMatchLineaParziale;
	private JCheckBox jCheckBoxModoRigoroso;
	private JCheckBox jCheckBoxRestringiArea;
	private JCheckBox jCheckBoxTOCDaColonna;
	private JCheckBox jCheckBoxTransitoSuColonna;
	private JComboBox<String> jComboBoxArea;
	private JComboBox<String> jComboBoxCategoriaPredefinita;
	private JComboBox<String> jComboBoxCharset;
	private JComboBox<String> jComboBoxCollezioneFissa;
	private JComboBox<String> jComboBoxColonnaArco;
	private JComboBox<String> jComboBoxColonnaArrivo;
	private JComboBox<String> jComboBoxColonnaArrivoPub;
	private JComboBox<String> jComboBoxColonnaCategoria;
	private JComboBox<String> jComboBoxColonnaCollezione;
	private JComboBox<String> jComboBoxColonnaCommento;
	private JComboBox<String> jComboBoxColonnaComposizione;
	private JComboBox<String> jComboBoxColonnaInterpolazione;
	private JComboBox<String> jComboBoxColonnaLinea;
	private JComboBox<String> jComboBoxColonnaLocalita;
	private JComboBox<String> jComboBoxColonnaNumeroTreno;
	private JComboBox<String> jComboBoxColonnaPartenza;
	private JComboBox<String> jComboBoxColonnaPartenzaPub;
	private JComboBox<String> jComboBoxColonnaPeriodicita;
	private JComboBox<String> jComboBoxColonnaPiazzamento;
	private JComboBox<String> jComboBoxColonnaSosta;
	private JComboBox<String> jComboBoxColonnaStopType;
	private JComboBox<String> jComboBoxColonnaTOC;
	private JComboBox<String> jComboBoxComposizioneFissa;
	private JComboBox<String> jComboBoxLineaFissa;
	private JComboBox<String> jComboBoxPeriodicitaFissa;
	private JComboBox jComboBoxTOCPredefinito;
	private JComboBox<TipoPesiModel> jComboBoxTipoPesi;
	private JRadioButton jRadioButtonAddRunningTimeInSecondi;
	private JRadioButton jRadioButtonArrivoSosta;
	private JRadioButton jRadioButtonCollezioneDaColonna;

	/**
	 * Restores the import settings from a template file with one key/value entry per line. Each
	 * non-blank line goes to leggiKeyValue in file order, so if a key appears twice the later line
	 * is applied last.
	 */
	private void caricaTemplate(File templateFile) {
		try (BufferedReader reader = new BufferedReader(new FileReader(templateFile))) {
			String line = reader.readLine();
			// Lines made only of whitespace are skipped so that they never reach leggiKeyValue.
			while (null != line) {
				if (null != line && !line.trim().isEmpty())
					leggiKeyValue(line);
				line = reader.readLine();
			}
		} catch (IOException e) {
			// A read error stops the loop but keeps the settings already applied from earlier
			// lines, so the form can end up partly loaded.
			e.printStackTrace();
		}
		// Listeners are notified once, after every key has been applied, and even after a read
		// error. This lets them see the final combined state instead of each intermediate change.
		fireEventi();
	}

	/**
	 * Writes every import setting as a key/value line. FileWriter without append truncates an
	 * existing file, so the template is always replaced as a whole. The key names must match the
	 * ones leggiKeyValue recognises, or those settings are silently not restored.
	 */
	private void salvaTemplate(String filePath) {
		BufferedWriter writer = null;
		try {
			// If the file cannot be opened, nothing is written, writer stays null, and the finally
			// block skips the close.
			writer = new BufferedWriter(new FileWriter(filePath));
			this.scriviKeyValue(writer, "charset", this.jComboBoxCharset.getSelectedItem());
			this.scriviKeyValue(writer, "separator", this.placeHolderSeparatore.getText());
			this.scriviKeyValue(writer, "skipped", this.placeHolderSkipRighe.getText());
			// A code type must be selected here. Only IOException is caught, so a null selection
			// would throw NullPointerException out of this method and leave a truncated file
			// behind.
			this.scriviKeyValue(writer, "typeName", this.tipoCodiceComboBoxModel.getSelectedItem().getDescrizione());
			this.scriviKeyValue(writer, "dateFormat", this.placeHolderFormatoData.getText());

			this.scriviKeyValue(writer, "stationColumn", this.jComboBoxColonnaLocalita.getSelectedItem());

			// Both radio buttons of each fixed/from-column pair are stored, together with both the
			// fixed value and the column. A template therefore keeps the unselected alternative's
			// value as well.
			this.scriviKeyValue(writer, "isFixedTrainNumber", this.jRadioButtonNumeroTrenoFisso.isSelected());
			this.scriviKeyValue(writer, "fixedTrainNumber", this.placeHolderNumeroTrenoFisso.getText());
			this.scriviKeyValue(writer, "isTrainNumberFromColumn", this.jRadioButtonNumeroTrenoDaColonna.isSelected());
			this.scriviKeyValue(writer, "trainNumberColumn", this.jComboBoxColonnaNumeroTreno.getSelectedItem());

			// This key is written with this exact spelling. Loading depends on the same string, so
			// changing it here would stop existing templates from restoring this checkbox.
			this.scriviKeyValue(writer, "isTmportTrainNumberVariation",
					this.jCheckBoxImportaCambioNumeroTreno.isSelected());
			this.scriviKeyValue(writer, "trainNumberVariationColumn",
					this.jComboBoxColonnaCambioNumeroTreno.getSelectedItem());

			this.scriviKeyValue(writer, "importMinRunningTime", this.jCheckBoxImportaMinRunningTime.isSelected());
			this.scriviKeyValue(writer, "minRunningTimeColumn", this.jComboBoxColonnaMinRunningTime.getSelectedItem());
			this.scriviKeyValue(writer, "isMinRunningTimeInSeconds",
					this.jRadioButtonMinRunningTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "importAddRunningTime", this.jCheckBoxImportaAddRunningTime.isSelected());
			this.scriviKeyValue(writer, "addRunningTimeColumn", this.jComboBoxColonnaAddRunningTime.getSelectedItem());
			this.scriviKeyValue(writer, "isAddRunningTimeInSeconds",
					this.jRadioButtonAddRunningTimeInSecondi.isSelected());

			// The column keys and their import flags are not written in a fixed pairing order. The
			// reader must not rely on a flag appearing before its column.
			this.scriviKeyValue(writer, "perfRunningTimeColumn", this.jComboBoxColonnaPerfRunningTime.getSelectedItem());

			this.scriviKeyValue(writer, "importSuppRunningTime", this.jCheckBoxImportaSuppRunningTime.isSelected());
			this.scriviKeyValue(writer, "suppRunningTimeColumn", this.jComboBoxColonnaSuppRunningTime.getSelectedItem());
			this.scriviKeyValue(writer, "isSuppRunningTimeInSeconds",
					this.jRadioButtonSuppRunningTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "trainPlannedSpeedColumn",
					this.jComboBoxColonnaVelocitaImpostazione.getSelectedItem());
			this.scriviKeyValue(writer, "isImportTrainPlannedSpeed", this.jCheckBoxImportaVelocitaImpostazione.isSelected());
			
			this.scriviKeyValue(writer, "trainMaximumSpeedColumn",
					this.jComboBoxColonnaVelocitaMassima.getSelectedItem());
			this.scriviKeyValue(writer, "isImportTrainMaximumSpeed", this.jCheckBoxImportaVelocitaMassima.isSelected());

			this.scriviKeyValue(writer, "importPerfRunningTime", this.jCheckBoxImportaPerfRunningTime.isSelected());
			this.scriviKeyValue(writer, "isPerfRunningTimeInSeconds",
					this.jRadioButtonPerfRunningTimeInSecondi.isSelected());

			// The time format is stored as raw text from the placeholder field, so an empty field
			// is saved as an empty value.
			this.scriviKeyValue(writer, "timeFormat", this.placeHolderFormatoOra.getText());
			this.scriviKeyValue(writer, "isArrivalTimeDepartureTime", this.jRadioButtonArrivoPartenza.isSelected());
			this.scriviKeyValue(writer, "isPassTimeOnDifferentColumn", this.jCheckBoxTransitoSuColonna.isSelected());
			this.scriviKeyValue(writer, "isArrivalTimeStopTime", this.jRadioButtonArrivoSosta.isSelected());
			this.scriviKeyValue(writer, "isFormattedStopTime", this.jRadioButtonSostaFormattata.isSelected());
			this.scriviKeyValue(writer, "isStopTimeInSeconds", this.jRadioButtonSostaInSecondi.isSelected());

			this.scriviKeyValue(writer, "arrivalTimeColumn", this.jComboBoxColonnaArrivo.getSelectedItem());
			this.scriviKeyValue(writer, "departureTimeColumn", this.jComboBoxColonnaPartenza.getSelectedItem());
			this.scriviKeyValue(writer, "passTimeColumn", this.jComboBoxColonnaTransito.getSelectedItem());
			this.scriviKeyValue(writer, "stopTimeColumn", this.jComboBoxColonnaSosta.getSelectedItem());
			this.scriviKeyValue(writer, "isTemporalOrder", this.jCheckBoxOrdineTemporale.isSelected());

			this.scriviKeyValue(writer, "isImportCollection", this.jCheckBoxImportaCollezione.isSelected());
			this.scriviKeyValue(writer, "isFixedCollection", this.jRadioButtonCollezioneFissa.isSelected());
			this.scriviKeyValue(writer, "isCollectionFromColumn", this.jRadioButtonCollezioneDaColonna.isSelected());
			this.scriviKeyValue(writer, "fixedCollection", this.jComboBoxColonnaCollezione.getSelectedItem());
			this.scriviKeyValue(writer, "collectionColumn", this.jComboBoxColonnaCollezione.getSelectedItem());

			this.scriviKeyValue(writer, "defaultTrainCategory", this.jComboBoxCategoriaPredefinita.getSelectedItem());
			this.scriviKeyValue(writer, "isTrainCategoryFromColumn", this.jCheckBoxCategoriaDaColonna.isSelected());
			this.scriviKeyValue(writer, "trainCategoryColumn", this.jComboBoxColonnaCategoria.getSelectedItem());

			this.scriviKeyValue(writer, "isImportOperatingDays", this.jCheckBoxImportaPeriodicita.isSelected());
			this.scriviKeyValue(writer, "isFixedOperatingDays", this.jRadioButtonPeriodicitaFissa.isSelected());
			this.scriviKeyValue(writer, "fixedOperatingDays", this.jComboBoxPeriodicitaFissa.getSelectedItem());
			this.scriviKeyValue(writer, "isOperatingDaysFromColumn", this.jRadioButtonPeriodicitaDaColonna.isSelected());
			this.scriviKeyValue(writer, "operatingDaysColumn", this.jComboBoxColonnaPeriodicita.getSelectedItem());

			this.scriviKeyValue(writer, "isImportPlatformOccupation", this.jCheckBoxImportaPiazzamento.isSelected());
			this.scriviKeyValue(writer, "platformOccupationColumn", this.jComboBoxColonnaPiazzamento.getSelectedItem());

			this.scriviKeyValue(writer, "isImportLine", this.jCheckBoxImportaLinea.isSelected());
			this.scriviKeyValue(writer, "isFixedLine", this.jRadioButtonLineaFissa.isSelected());
			this.scriviKeyValue(writer, "fixedLine", this.jComboBoxLineaFissa.getSelectedItem());
			this.scriviKeyValue(writer, "isLineFromColumn", this.jRadioButtonLineaDaColonna.isSelected());
			this.scriviKeyValue(writer, "isPartialMatch", this.jCheckBoxMatchLineaParziale.isSelected());
			this.scriviKeyValue(writer, "isStrictMode", this.jCheckBoxModoRigoroso.isSelected());
			this.scriviKeyValue(writer, "lineColumn", this.jComboBoxColonnaLinea.getSelectedItem());
			this.scriviKeyValue(writer, "isImportEdgeByName", this.jCheckBoxImportaArcoDaNome.isSelected());
			this.scriviKeyValue(writer, "edgeColumn", this.jComboBoxColonnaArco.getSelectedItem());

			this.scriviKeyValue(writer, "isImportTrainComment", this.jCheckBoxImportaCommento.isSelected());
			this.scriviKeyValue(writer, "commentColumn", this.jComboBoxColonnaCommento.getSelectedItem());
			this.scriviKeyValue(writer, "isImportTrainset", this.jCheckBoxImportaComposizione.isSelected());
			this.scriviKeyValue(writer, "isFixedTrainset", this.jRadioButtonComposizioneFissa.isSelected());
			this.scriviKeyValue(writer, "fixedTrainset", this.jComboBoxComposizioneFissa.getSelectedItem());
			this.scriviKeyValue(writer, "isTrainsetFromColumn", this.jRadioButtonComposizioneDaColonna.isSelected());
			this.scriviKeyValue(writer, "trainsetColumn", this.jComboBoxColonnaComposizione.getSelectedItem());
			this.scriviKeyValue(writer, "defaultTrainGroupColumn", this.jComboBoxCollezioneFissa.getSelectedItem());

			this.scriviKeyValue(writer, "importPublishedTimetable", this.jCheckBoxImportaOrarioPubblicato.isSelected());
			this.scriviKeyValue(writer, "pubArrivalTimeColumn", this.jComboBoxColonnaArrivoPub.getSelectedItem());
			this.scriviKeyValue(writer, "pubDepartureTimeColumn", this.jComboBoxColonnaPartenzaPub.getSelectedItem());

			this.scriviKeyValue(writer, "importInterpolation", this.jCheckBoxImportaInterpolazione.isSelected());
			this.scriviKeyValue(writer, "interpolationColumn", this.jComboBoxColonnaInterpolazione.getSelectedItem());

			this.scriviKeyValue(writer, "importStopType", this.jCheckBoxImportaStopType.isSelected());
			this.scriviKeyValue(writer, "stopTypeColumn", this.jComboBoxColonnaStopType.getSelectedItem());

			this.scriviKeyValue(writer, "importMinStopTime", this.jCheckBoxImportaMinStopTime.isSelected());
			this.scriviKeyValue(writer, "minStopTimeColumn", this.jComboBoxColonnaMinStopTime.getSelectedItem());
			this.scriviKeyValue(writer, "isMinStopTimeInSeconds", this.jRadioButtonMinStopTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "importRecStopTime", this.jCheckBoxImportaRecStopTime.isSelected());
			this.scriviKeyValue(writer, "recStopTimeColumn", this.jComboBoxColonnaRecStopTime.getSelectedItem());
			this.scriviKeyValue(writer, "isRecStopTimeInSeconds", this.jRadioButtonRecStopTimeInSecondi.isSelected());

			this.scriviKeyValue(writer, "importSuppStopTime", this.jCheckBoxImportaSuppStopTime.isSelected());
			this.scriviKeyValue(writer, "suppStopTimeColumn", this.jComboBoxColonnaSuppStopTime.getSelectedItem());
			this.scriviKeyValue(writer, "isSuppStopTimeInSeconds", this.jRadioButtonSuppStopTimeInSecondi.isSelected());

			// The weight function is stored as the enum constant's name(). Renaming a constant
			// makes older templates unreadable for this key. A weight type must be selected, or a
			// NullPointerException escapes.
			this.scriviKeyValue(writer, "weightFunction",
					((TipoPesiModel) this.jComboBoxTipoPesi.getSelectedItem()).getTipoPesi().name());

			// The value is saved as typed, without any numeric check. Validation, if any, happens
			// when the template is used.
			this.scriviKeyValue(writer, "maxAutoPasses", this.jTextFieldMaxAutoPasses.getText());

			this.scriviKeyValue(writer, "isServiceCode", this.jCheckBoxImportaServiceCode.isSelected());
			this.scriviKeyValue(writer, "isColor", this.jCheckBoxImportaColoreTreno.isSelected());
			this.scriviKeyValue(writer, "serviceCode", this.jComboBoxColonnaServiceCode.getSelectedItem());
			this.scriviKeyValue(writer, "color", this.jComboBoxColonnaColoreTreno.getSelectedItem());

			this.scriviKeyValue(writer, "isTOCFromColumn", this.jCheckBoxTOCDaColonna.isSelected());
			this.scriviKeyValue(writer, "TOCColumn", this.jComboBoxColonnaTOC.getSelectedItem());
			// This combo is raw-typed, so whatever object is selected is written as-is.
			this.scriviKeyValue(writer, "defaultTOC", this.jComboBoxTOCPredefinito.getSelectedItem());

			this.scriviKeyValue(writer, "isArea", this.jCheckBoxRestringiArea.isSelected());
			this.scriviKeyValue(writer, "area", this.jComboBoxArea.getSelectedItem());

		} catch (IOException e) {
			// write errors are ignored; the writer is closed below
		} finally {
			// Closing the BufferedWriter flushes its buffer. Without this step the last buffered
			// lines would never reach the file. It runs even when a write failed part-way, so the
			// lines written so far are kept.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
