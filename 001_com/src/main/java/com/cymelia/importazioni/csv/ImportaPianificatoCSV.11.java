package com.cymelia.importazioni.csv;

import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

/**
 * Importatore di pianificati orari da file di testo CSV
 */
public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    private GenericDatoComboBox<DescrizioneColorata> gestoreComboBoxModel;
    // Variables declaration - do not modify
    private JCheckBox jCheckBoxCategoriaDaColonna;
    private JCheckBox jCheckBoxImportaAddRunningTime;
    private JCheckBox jCheckBoxImportaArcoDaNome;
    private JCheckBox jCheckBoxImportaCambioNumeroTreno;
    private JCheckBox jCheckBoxImportaCollezione;
    private JCheckBox jCheckBoxImportaColoreTreno;
    private JCheckBox jCheckBoxImportaCommento;
    private JCheckBox jCheckBoxImportaComposizione;
	private JCheckBox jCheckBoxImportaInterpolazione;
    private JCheckBox jCheckBoxImportaLinea;
    private JCheckBox jCheckBoxImportaMinRunningTime;
    private JCheckBox jCheckBoxImportaMinStopTime;
    private JCheckBox jCheckBoxImportaOrarioPubblicato;
    private JCheckBox jCheckBoxImportaPerfRunningTime;
    private JCheckBox jCheckBoxImportaPeriodicita;
    private JCheckBox jCheckBoxImportaPiazzamento;
    private JCheckBox jCheckBoxImportaRecStopTime;
    private JCheckBox jCheckBoxImportaServiceCode;
    private JCheckBox jCheckBoxImportaStopType;
    private JCheckBox jCheckBoxImportaSuppRunningTime;
    private JCheckBox jCheckBoxImportaSuppStopTime;
    private JCheckBox jCheckBoxImportaVelocitaImpostazione;
    private JCheckBox jCheckBoxImportaVelocitaMassima;
    private JCheckBox jCheckBoxMatchLineaParziale;
    private JCheckBox jCheckBoxModoRigoroso;
    private JCheckBox jCheckBoxOrdineTemporale;
    private JCheckBox jCheckBoxRestringiArea;
    private JCheckBox jCheckBoxTOCDaColonna;
    private JCheckBox jCheckBoxTransitoSuColonna;
    private JComboBox<String> jComboBoxArea;
    private JComboBox<String> jComboBoxCategoriaPredefinita;
	private JComboBox<String> jComboBoxCharset;
    private JComboBox<String> jComboBoxCollezioneFissa;
    private JComboBox<String> jComboBoxColonnaAddRunningTime;
    private JComboBox<String> jComboBoxColonnaArco;
    private JComboBox<String> jComboBoxColonnaArrivo;
    private JComboBox<String> jComboBoxColonnaArrivoPub;
    private JComboBox<String> jComboBoxColonnaCambioNumeroTreno;
    private JComboBox<String> jComboBoxColonnaCategoria;
    private JComboBox<String> jComboBoxColonnaCollezione;
    private JComboBox<String> jComboBoxColonnaColoreTreno;
    private JComboBox<String> jComboBoxColonnaCommento;
    private JComboBox<String> jComboBoxColonnaComposizione;
	private JComboBox<String> jComboBoxColonnaInterpolazione;
    private JComboBox<String> jComboBoxColonnaLinea;
    private JComboBox<String> jComboBoxColonnaLocalita;
    private JComboBox<String> jComboBoxColonnaMinRunningTime;
    private JComboBox<String> jComboBoxColonnaMinStopTime;
    private JComboBox<String> jComboBoxColonnaNumeroTreno;
    private JComboBox<String> jComboBoxColonnaPartenza;
    private JComboBox<String> jComboBoxColonnaPartenzaPub;
    private JComboBox<String> jComboBoxColonnaPerfRunningTime;
    private JComboBox<String> jComboBoxColonnaPeriodicita;
    private JComboBox<String> jComboBoxColonnaPiazzamento;
    private JComboBox<String> jComboBoxColonnaRecStopTime;
    private JComboBox<String> jComboBoxColonnaServiceCode;
    private JComboBox<String> jComboBoxColonnaSosta;
	private JComboBox<String> jComboBoxColonnaStopType;
    private JComboBox<String> jComboBoxColonnaSuppRunningTime;
    private JComboBox<String> jComboBoxColonnaSuppStopTime;
    private JComboBox<String> jComboBoxColonnaTOC;
	private JComboBox<String> jComboBoxColonnaTransito;
	private JComboBox<String> jComboBoxColonnaVelocitaImpostazione;
    private JComboBox<String> jComboBoxColonnaVelocitaMassima;
	private JComboBox<String> jComboBoxComposizioneFissa;
    private JComboBox<String> jComboBoxLineaFissa;
    private JComboBox<String> jComboBoxPeriodicitaFissa;
    private JComboBox<TipoPesiModel> jComboBoxTipoPesi;
    private JRadioButton jRadioButtonAddRunningTimeInSecondi;
    private JRadioButton jRadioButtonArrivoPartenza;
    private JRadioButton jRadioButtonArrivoSosta;
    private JRadioButton jRadioButtonCollezioneDaColonna;
    private JRadioButton jRadioButtonLineaFissa;

    /**
     * Applies one saved setting, written as a key and a value separated by a tab, to the matching
     * control of the form. Keys are matched exactly and are case sensitive, so "Area" and "area"
     * differ. A key with no case is ignored without error.
     */
    private void leggiKeyValue(String riga) {
        // The limit of -1 keeps trailing empty fields, so "fixedTrainNumber\t" yields campi[1]
        // equal to "" instead of a one-element array. A line with no tab at all still yields one
        // element, and reading campi[1] below then throws ArrayIndexOutOfBoundsException.
        String[] campi = riga.split("\t", -1);
        // Each line is applied on its own, in file order. When two keys drive the same control,
        // the one read last decides what the form shows.
        switch(campi[0]) {
            case "charset":
				// On a non-editable JComboBox, an item that is not in its list leaves the current
				// selection unchanged. An unknown charset name is therefore skipped quietly rather
				// than rejected.
				jComboBoxCharset.setSelectedItem(campi[1]);
				break;
            case "separator":
				placeHolderSeparatore.setText(campi[1]);
				break;
			case "skipped":
                placeHolderSkipRighe.setText(campi[1]);
                break;
            case "typeName":
                // The type is chosen by its visible description, not by a code, so renaming a
                // description breaks matching for settings saved under the old name.
                tipoCodiceComboBoxModel.selectByDescrizione(campi[1]);
                break;
            case "dateFormat":
                placeHolderFormatoData.setText(campi[1]);
                break;
            case "stationColumn":
                jComboBoxColonnaLocalita.setSelectedItem(campi[1]);
                break;
            case "isFixedTrainNumber":
                // Boolean.parseBoolean returns true only for "true", ignoring case. Any other
                // text, including "" or "yes", reads as false.
                jRadioButtonNumeroTrenoFisso.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedTrainNumber":
                placeHolderNumeroTrenoFisso.setText(campi[1]);
                break;
            case "isTrainNumberFromColumn":
                jRadioButtonNumeroTrenoDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainNumberColumn":
                jComboBoxColonnaNumeroTreno.setSelectedItem(campi[1]);
                break;
            // This key string is compared literally and must stay as written, or settings saved
            // under it will no longer load.
            case "isTmportTrainNumberVariation":
                jCheckBoxImportaCambioNumeroTreno.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainNumberVariationColumn":
                jComboBoxColonnaCambioNumeroTreno.setSelectedItem(campi[1]);
                break;
            case "importMinRunningTime":
                jCheckBoxImportaMinRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "minRunningTimeColumn":
                jComboBoxColonnaMinRunningTime.setSelectedItem(campi[1]);
                break;
            case "isMinRunningTimeInSeconds":
                jRadioButtonMinRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
                break;
			case "importAddRunningTime":
				jCheckBoxImportaAddRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "addRunningTimeColumn":
				jComboBoxColonnaAddRunningTime.setSelectedItem(campi[1]);
				break;
			case "isAddRunningTimeInSeconds":
				jRadioButtonAddRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "importPerfRunningTime":
                jCheckBoxImportaPerfRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "perfRunningTimeColumn":
                jComboBoxColonnaPerfRunningTime.setSelectedItem(campi[1]);
                break;
            case "isPerfRunningTimeInSeconds":
                jRadioButtonPerfRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "importSuppRunningTime":
                jCheckBoxImportaSuppRunningTime.setSelected(Boolean.parseBoolean(campi[1]));
                break;
			case "suppRunningTimeColumn":
				jComboBoxColonnaSuppRunningTime.setSelectedItem(campi[1]);
				break;
			case "isSuppRunningTimeInSeconds":
				jRadioButtonSuppRunningTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
            case "trainPlannedSpeedColumn":
                jComboBoxColonnaVelocitaImpostazione.setSelectedItem(campi[1]);
                break;
            case "isImportTrainPlannedSpeed":
                jCheckBoxImportaVelocitaImpostazione.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainMaximumSpeedColumn":
                jComboBoxColonnaVelocitaMassima.setSelectedItem(campi[1]);
                break;
            case "isImportTrainMaximumSpeed":
                jCheckBoxImportaVelocitaMassima.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "timeFormat":
                placeHolderFormatoOra.setText(campi[1]);
                break;
            case "isArrivalTimeDepartureTime":
                jRadioButtonArrivoPartenza.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isPassTimeOnDifferentColumn":
                jCheckBoxTransitoSuColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isArrivalTimeStopTime":
                jRadioButtonArrivoSosta.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFormattedStopTime":
                jRadioButtonSostaFormattata.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isStopTimeInSeconds":
                jRadioButtonSostaInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "arrivalTimeColumn":
                jComboBoxColonnaArrivo.setSelectedItem(campi[1]);
                break;
            case "departureTimeColumn":
                jComboBoxColonnaPartenza.setSelectedItem(campi[1]);
                break;
            case "passTimeColumn":
                jComboBoxColonnaTransito.setSelectedItem(campi[1]);
                break;
            case "stopTimeColumn":
                jComboBoxColonnaSosta.setSelectedItem(campi[1]);
                break;
            case "isTemporalOrder":
                jCheckBoxOrdineTemporale.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isImportCollection":
                jCheckBoxImportaCollezione.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedCollection":
                jRadioButtonCollezioneFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isCollectionFromColumn":
                jRadioButtonCollezioneDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedCollection":
				jComboBoxColonnaCollezione.setSelectedItem(campi[1]);
                break;
            case "collectionColumn":
                jComboBoxColonnaCollezione.setSelectedItem(campi[1]);
                break;
			case "defaultTrainGroupColumn":
				jComboBoxCollezioneFissa.setSelectedItem(campi[1]);
				break;
            case "defaultTrainCategory":
                jComboBoxCategoriaPredefinita.setSelectedItem(campi[1]);
                break;
            case "isTrainCategoryFromColumn":
                jCheckBoxCategoriaDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainCategoryColumn":
                jComboBoxColonnaCategoria.setSelectedItem(campi[1]);
                break;
            case "isImportOperatingDays":
                jCheckBoxImportaPeriodicita.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedOperatingDays":
                jRadioButtonPeriodicitaFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedOperatingDays":
                jComboBoxPeriodicitaFissa.setSelectedItem(campi[1]);
                break;
            case "isOperatingDaysFromColumn":
                jRadioButtonPeriodicitaDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "operatingDaysColumn":
                jComboBoxColonnaPeriodicita.setSelectedItem(campi[1]);
                break;
            case "isImportPlatformOccupation":
                jCheckBoxImportaPiazzamento.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "platformOccupationColumn":
                jComboBoxColonnaPiazzamento.setSelectedItem(campi[1]);
                break;
            case "isImportLine":
                jCheckBoxImportaLinea.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedLine":
                jRadioButtonLineaFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedLine":
                jComboBoxLineaFissa.setSelectedItem(campi[1]);
                break;
			case "isLineFromColumn":
				jRadioButtonLineaDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "isPartialMatch":
            	jCheckBoxMatchLineaParziale.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isStrictMode":
                jCheckBoxModoRigoroso.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "lineColumn":
                jComboBoxColonnaLinea.setSelectedItem(campi[1]);
                break;
            case "isImportEdgeByName":
                jCheckBoxImportaArcoDaNome.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "edgeColumn":
                jComboBoxColonnaArco.setSelectedItem(campi[1]);
                break;
            case "isImportTrainComment":
                jCheckBoxImportaCommento.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "commentColumn":
                jComboBoxColonnaCommento.setSelectedItem(campi[1]);
                break;
            case "isImportTrainset":
                jCheckBoxImportaComposizione.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "isFixedTrainset":
                jRadioButtonComposizioneFissa.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "fixedTrainset":
                jComboBoxComposizioneFissa.setSelectedItem(campi[1]);
                break;
            case "isTrainsetFromColumn":
                jRadioButtonComposizioneDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "trainsetColumn":
                jComboBoxColonnaComposizione.setSelectedItem(campi[1]);
                break;
			case "importPublishedTimetable":
                jCheckBoxImportaOrarioPubblicato.setSelected(Boolean.parseBoolean(campi[1]));
                break;
            case "pubArrivalTimeColumn":
                jComboBoxColonnaArrivoPub.setSelectedItem(campi[1]);
                break;
            case "pubDepartureTimeColumn":
                jComboBoxColonnaPartenzaPub.setSelectedItem(campi[1]);
                break;
			case "importInterpolation":
				jCheckBoxImportaInterpolazione.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "interpolationColumn":
				jComboBoxColonnaInterpolazione.setSelectedItem(campi[1]);
				break;
			case "importStopType":
				jCheckBoxImportaStopType.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "stopTypeColumn":
				jComboBoxColonnaStopType.setSelectedItem(campi[1]);
				break;
			case "importMinStopTime":
				jCheckBoxImportaMinStopTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "minStopTimeColumn":
				jComboBoxColonnaMinStopTime.setSelectedItem(campi[1]);
				break;
			case "isMinStopTimeInSeconds":
				jRadioButtonMinStopTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "importRecStopTime":
				jCheckBoxImportaRecStopTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "recStopTimeColumn":
				jComboBoxColonnaRecStopTime.setSelectedItem(campi[1]);
				break;
			case "isRecStopTimeInSeconds":
				jRadioButtonRecStopTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "importSuppStopTime":
				jCheckBoxImportaSuppStopTime.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "suppStopTimeColumn":
				jComboBoxColonnaSuppStopTime.setSelectedItem(campi[1]);
				break;
			case "isSuppStopTimeInSeconds":
				jRadioButtonSuppStopTimeInSecondi.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "weightFunction":
				// PathMetric.valueOf needs the exact enum constant name and throws
				// IllegalArgumentException for any other text, including an empty value. That
				// exception leaves this method, unlike the quiet misses of the other keys. The
				// model is built with an empty description, so the selection can only land on a
				// list entry if TipoPesiModel equality does not depend on that text.
				jComboBoxTipoPesi.setSelectedItem(new TipoPesiModel(PathMetric.valueOf(campi[1]), ""));
				break;
			case "maxAutoPasses":
				// The text is copied unchecked; whether it is a number is decided wherever the
				// field is read.
				jTextFieldMaxAutoPasses.setText(campi[1]);
				break;
			case "isServiceCode":
				jCheckBoxImportaServiceCode.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "isColor":
				jCheckBoxImportaColoreTreno.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "serviceCode":
				jComboBoxColonnaServiceCode.setSelectedItem(campi[1]);
				break;
			case "color":
				jComboBoxColonnaColoreTreno.setSelectedItem(campi[1]);
				break;
			case "isTOCFromColumn":
				jCheckBoxTOCDaColonna.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			case "TOCColumn":
				jComboBoxColonnaTOC.setSelectedItem(campi[1]);
				break;
			case "defaultTOC":
				// The default TOC is matched by description in the same way as typeName above.
				gestoreComboBoxModel.selectByDescrizione(campi[1]);
				break;
			case "isArea":
				jCheckBoxRestringiArea.setSelected(Boolean.parseBoolean(campi[1]));
				break;
			// "Area" holds the area name, while "isArea" only turns the area restriction on or
			// off. Loading the name does not enable the restriction by itself.
			case "Area":
				jComboBoxArea.setSelectedItem(campi[1]);
				break;
		}

    }

}
