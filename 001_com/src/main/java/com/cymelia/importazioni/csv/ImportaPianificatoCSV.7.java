package com.cymelia.importazioni.csv;

import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

// Window for importing a planned timetable from a CSV file.
public class ImportaPianificatoCSV extends BaseFrame 
                                   implements AscoltatoreDati, DocumentHandle {
    
    /**
     * Localized strings for this window, read by key in caricaTesti. It must be assigned before
     * caricaTesti runs.
     */
    private ResourceBundle testi;
    
                                
    private JButton jButtonCaricaPianificato;
    private JButton jButtonCaricaTemplate;
    private JButton jButtonLogFile;
    private JButton jButtonSalvaTemplate;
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
    private JCheckBox jCheckBoxLogSuFile;
    private JCheckBox jCheckBoxOrdineTemporale;
    private JCheckBox jCheckBoxRestringiArea;
    private JCheckBox jCheckBoxTOCDaColonna;
    private JCheckBox jCheckBoxTransitoSuColonna;
    private JComboBox<String> jComboBoxColonnaPeriodicita;
    private JLabel jLabelArrivo;
    private JLabel jLabelArrivoPub;
    private JLabel jLabelCategoriaPredefinita;
    private JLabel jLabelCharset;
    private JLabel jLabelFormatoData;
    private JLabel jLabelFormatoOra;
    private JLabel jLabelLocalita;
    private JLabel jLabelMaxAutoPasses;
    private JLabel jLabelPartenza;
    private JLabel jLabelPartenzaPub;
    private JLabel jLabelSeparatore;
    private JLabel jLabelSkipRighe;
    private JLabel jLabelSosta;
    private JLabel jLabelTOCPredefinito;
    private JLabel jLabelTipoCodice;
    private JLabel jLabelTransito;
    private JRadioButton jRadioButtonAddRunningTimeFormattato;
    private JRadioButton jRadioButtonAddRunningTimeInSecondi;
    private JRadioButton jRadioButtonArrivoPartenza;
    private JRadioButton jRadioButtonArrivoSosta;
    private JRadioButton jRadioButtonCollezioneDaColonna;
    private JRadioButton jRadioButtonCollezioneFissa;
    private JRadioButton jRadioButtonComposizioneDaColonna;
    private JRadioButton jRadioButtonComposizioneFissa;
    private JRadioButton jRadioButtonLineaDaColonna;
    private JRadioButton jRadioButtonLineaFissa;
    private JRadioButton jRadioButtonMinRunningTimeFormattato;
    private JRadioButton jRadioButtonMinRunningTimeInSecondi;
    private JRadioButton jRadioButtonMinStopTimeFormattato;
    private JRadioButton jRadioButtonMinStopTimeInSecondi;
    private JRadioButton jRadioButtonNumeroTrenoDaColonna;
    private JRadioButton jRadioButtonNumeroTrenoFisso;
    private JRadioButton jRadioButtonPerfRunningTimeFormattato;
    private JRadioButton jRadioButtonPerfRunningTimeInSecondi;
    private JRadioButton jRadioButtonPeriodicitaDaColonna;
    private JRadioButton jRadioButtonPeriodicitaFissa;
    private JRadioButton jRadioButtonRecStopTimeFormattato;
    private JRadioButton jRadioButtonRecStopTimeInSecondi;
    private JRadioButton jRadioButtonSostaFormattata;
    private JRadioButton jRadioButtonSostaInSecondi;
    private JRadioButton jRadioButtonSuppRunningTimeFormattato;
    private JRadioButton jRadioButtonSuppRunningTimeInSecondi;
    private JRadioButton jRadioButtonSuppStopTimeFormattato;
    private JRadioButton jRadioButtonSuppStopTimeInSecondi;
    
    /**
     * Holds the maximum number of automatic passes as free text. It gets its starting value in
     * caricaTesti, not where it is declared.
     */
    private JTextField jTextFieldMaxAutoPasses;
    
    /**
     * These fields get their hint text in caricaTesti, not when they are declared.
     */
    private PlaceholderTextField placeHolderFormatoData;
    private PlaceholderTextField placeHolderFormatoOra;
    private PlaceholderTextField placeHolderLogFile;
    private PlaceholderTextField placeHolderSeparatore;
                                
    /**
     * Sets every visible text from the resource bundle, so switching language only needs a new
     * bundle and another call. Every key must exist in the bundle, because
     * ResourceBundle.getString throws MissingResourceException for a missing key instead of
     * returning a default. The bundle and all the listed controls must be created before this
     * runs, or the first setText fails with a NullPointerException.
     */
    private void caricaTesti() {
        setTitle(testi.getString("ImportaPianificatoCSV2.titolo"));
        
        jButtonCaricaPianificato.setText(testi.getString("ImportaPianificatoCSV2.carica"));
        jButtonCaricaTemplate.setText(testi.getString("ImportaPianificatoCSV2.caricaTemplate"));
        jButtonSalvaTemplate.setText(testi.getString("ImportaPianificatoCSV2.salvaTemplate"));
        jButtonLogFile.setText(testi.getString("ImportaPianificatoCSV2.selezionaLogFile"));
        
        placeHolderFormatoData.setPlaceholder(testi.getString("ImportaPianificatoCSV2.formatoData"));
        placeHolderFormatoOra.setPlaceholder(testi.getString("ImportaPianificatoCSV2.formatoOra"));
        placeHolderLogFile.setPlaceholder(testi.getString("ImportaPianificatoCSV2.logFile"));
        placeHolderNumeroTrenoFisso.setPlaceholder(testi.getString("ImportaPianificatoCSV2.numeroTrenoFisso"));
        placeHolderSeparatore.setPlaceholder(testi.getString("ImportaPianificatoCSV2.separatore"));
        placeHolderSkipRighe.setPlaceholder(testi.getString("ImportaPianificatoCSV2.skipRighe"));
        
        jRadioButtonArrivoPartenza.setText(testi.getString("ImportaPianificatoCSV2.arrivoPartenza"));
        jRadioButtonArrivoSosta.setText(testi.getString("ImportaPianificatoCSV2.arrivoSosta"));
        jRadioButtonCollezioneFissa.setText(testi.getString("ImportaPianificatoCSV2.collezioneFissa"));
        jRadioButtonCollezioneDaColonna.setText(testi.getString("ImportaPianificatoCSV2.collezioneDaColonna"));
        jRadioButtonComposizioneDaColonna.setText(testi.getString("ImportaPianificatoCSV2.composizioneDaColonna"));
        jRadioButtonComposizioneFissa.setText(testi.getString("ImportaPianificatoCSV2.composizioneFissa"));
        jRadioButtonLineaDaColonna.setText(testi.getString("ImportaPianificatoCSV2.lineaDaColonna"));
        jRadioButtonLineaFissa.setText(testi.getString("ImportaPianificatoCSV2.lineaFissa"));
        jRadioButtonNumeroTrenoDaColonna.setText(testi.getString("ImportaPianificatoCSV2.numeroTrenoDaColonna"));
        jRadioButtonNumeroTrenoFisso.setText(testi.getString("ImportaPianificatoCSV2.numeroTrenoFisso"));
        jRadioButtonPeriodicitaDaColonna.setText(testi.getString("ImportaPianificatoCSV2.periodicitaDaColonna"));
        // The radio button and the column combo box share one tooltip key, so the hint reads the
        // same whichever control the pointer is over.
        jRadioButtonPeriodicitaDaColonna.setToolTipText(testi.getString("ImportaPianificatoCSV2.periodicitaDaColonnaTooltip"));
        jComboBoxColonnaPeriodicita.setToolTipText(testi.getString("ImportaPianificatoCSV2.periodicitaDaColonnaTooltip"));
        jRadioButtonPeriodicitaFissa.setText(testi.getString("ImportaPianificatoCSV2.periodicitaFissa"));
        jLabelSeparatore.setText(testi.getString("ImportaPianificatoCSV2.separatore"));
        jRadioButtonSostaFormattata.setText(testi.getString("ImportaPianificatoCSV2.sostaFormattata"));
        jRadioButtonSostaInSecondi.setText(testi.getString("ImportaPianificatoCSV2.sostaInSecondi"));
        
        jCheckBoxCategoriaDaColonna.setText(testi.getString("ImportaPianificatoCSV2.categoriaDaColonna"));
        jCheckBoxImportaArcoDaNome.setText(testi.getString("ImportaPianificatoCSV2.importaArcoDaNome"));
        jCheckBoxImportaCambioNumeroTreno.setText(testi.getString("ImportaPianificatoCSV2.importaCambioNumero"));
        jCheckBoxImportaCollezione.setText(testi.getString("ImportaPianificatoCSV2.importaCollezione"));
        jCheckBoxImportaCommento.setText(testi.getString("ImportaPianificatoCSV2.importaCommento"));
        jCheckBoxImportaComposizione.setText(testi.getString("ImportaPianificatoCSV2.importaComposizione"));
        jCheckBoxImportaLinea.setText(testi.getString("ImportaPianificatoCSV2.importaLinea"));
        jCheckBoxImportaPeriodicita.setText(testi.getString("ImportaPianificatoCSV2.importaPeriodicita"));
        jCheckBoxImportaPiazzamento.setText(testi.getString("ImportaPianificatoCSV2.importaPiazzamento"));
        jCheckBoxLogSuFile.setText(testi.getString("ImportaPianificatoCSV2.logSuFile"));
        jCheckBoxOrdineTemporale.setText(testi.getString("ImportaPianificatoCSV2.ordineTemporale"));
        jCheckBoxTransitoSuColonna.setText(testi.getString("ImportaPianificatoCSV2.transitoSuColonna"));
        
        jLabelArrivo.setText(testi.getString("ImportaPianificatoCSV2.arrivo"));
        jLabelCategoriaPredefinita.setText(testi.getString("ImportaPianificatoCSV2.categoriaPredefinita"));
        jLabelCharset.setText(testi.getString("ImportaPianificatoCSV2.charset"));
        jLabelFormatoData.setText(testi.getString("ImportaPianificatoCSV2.formatoData"));
        jLabelFormatoOra.setText(testi.getString("ImportaPianificatoCSV2.formatoOra"));
        jLabelLocalita.setText(testi.getString("ImportaPianificatoCSV2.localita"));
        jLabelPartenza.setText(testi.getString("ImportaPianificatoCSV2.partenza"));
        jLabelSkipRighe.setText(testi.getString("ImportaPianificatoCSV2.skipRighe"));
        jLabelSosta.setText(testi.getString("ImportaPianificatoCSV2.sosta"));
        jLabelTransito.setText(testi.getString("ImportaPianificatoCSV2.transito"));
        jLabelTipoCodice.setText(testi.getString("ImportaPianificatoCSV2.tipoCodice"));
        
        jCheckBoxImportaMinRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaMinRunningTime"));
        jRadioButtonMinRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.minRunningTimeFormattato"));
        jRadioButtonMinRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.minRunningTimeInSecondi"));
        jCheckBoxImportaAddRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaAddRunningTime"));
        jRadioButtonAddRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.addRunningTimeFormattato"));
        jRadioButtonAddRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.addRunningTimeInSecondi"));
        jCheckBoxImportaPerfRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaPerfRunningTime"));
        jCheckBoxImportaVelocitaImpostazione.setText(testi.getString("ImportaPianificatoCSV2.importaVelocitaImpostazione"));
        jCheckBoxImportaVelocitaMassima.setText(testi.getString("ImportaPianificatoCSV2.importaVelocitaMassima"));
        jRadioButtonPerfRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.perfRunningTimeFormattato"));
        jRadioButtonPerfRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.perfRunningTimeInSecondi"));
        jCheckBoxImportaSuppRunningTime.setText(testi.getString("ImportaPianificatoCSV2.importaSuppRunningTime"));
        jRadioButtonSuppRunningTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.suppRunningTimeFormattato"));
        jRadioButtonSuppRunningTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.suppRunningTimeInSecondi"));
        
        jCheckBoxImportaOrarioPubblicato.setText(testi.getString("ImportaPianificatoCSV2.importaOrarioPubblicato"));
        jLabelArrivoPub.setText(testi.getString("ImportaPianificatoCSV2.colonnaArrivoPub"));
        jLabelPartenzaPub.setText(testi.getString("ImportaPianificatoCSV2.colonnaPartenzaPub"));
        jCheckBoxImportaInterpolazione.setText(testi.getString("ImportaPianificatoCSV2.importaInterpolazione"));
        
        jCheckBoxImportaStopType.setText(testi.getString("ImportaPianificatoCSV2.importaStopType"));
        jCheckBoxImportaMinStopTime.setText(testi.getString("ImportaPianificatoCSV2.importaMinStopTime"));
        jRadioButtonMinStopTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.minStopTimeFormattato"));
        jRadioButtonMinStopTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.minStopTimeInSecondi"));
        jCheckBoxImportaRecStopTime.setText(testi.getString("ImportaPianificatoCSV2.importaRecStopTime"));
        jRadioButtonRecStopTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeFormattato"));
        jRadioButtonRecStopTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeInSecondi"));
        jCheckBoxImportaSuppStopTime.setText(testi.getString("ImportaPianificatoCSV2.importaSuppStopTime"));
        jRadioButtonSuppStopTimeFormattato.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeFormattato"));
        jRadioButtonSuppStopTimeInSecondi.setText(testi.getString("ImportaPianificatoCSV2.recStopTimeInSecondi"));
 
        // This label takes its text from a key with a different prefix from the rest of this
        // method, so that key has to exist in the same bundle.
        jLabelMaxAutoPasses.setText(testi.getString("ImportaPianificatoDaCSV.maxAutoPass"));
        // The field starts at the planner's default limit, turned into text by the string
        // concatenation. A user edit replaces this value, and calling this method again puts the
        // default back.
        jTextFieldMaxAutoPasses.setText("" + RoutePlanner.defaultMaxLocalities()); 
         
        jCheckBoxImportaServiceCode.setText(testi.getString("ImportaPianificatoCSV2.importaServiceCode"));
        jCheckBoxImportaColoreTreno.setText(testi.getString("ImportaPianificatoCSV2.importaColoreTreno"));
        jLabelTOCPredefinito.setText(testi.getString("ImportaPianificatoCSV2.TOCPredefinito"));
        jCheckBoxTOCDaColonna.setText(testi.getString("ImportaPianificatoCSV2.TOCDaColonna"));
        jCheckBoxRestringiArea.setText(testi.getString("ImportaPianificatoCSV2.RestringiArea"));        
    }
    
    /**
     * Runs each state handler once with a null event, so the controls start out matching the
     * initial selections rather than waiting for the user's first click. Each handler called here
     * must therefore never read its event argument, and must work only from the current state of
     * the controls. Call this after the controls exist and their initial selections are set.
     */
    private void fireEventi() {
        // Calls the item state handlers with no event, to set the initial state of the controls.
        
        jRadioButtonArrivoPartenzaItemStateChanged(null);
        // Where two handlers in this list set the same control, the later call decides its final
        // state, so reordering the calls within a group can change which fields start enabled.
        jCheckBoxTransitoSuColonnaItemStateChanged(null);
        jRadioButtonArrivoSostaItemStateChanged(null);
        
        // Both radio buttons of a pair are replayed, not just the selected one, so each handler
        // only needs to handle its own button and the pair still ends up consistent.
        jRadioButtonNumeroTrenoFissoItemStateChanged(null);
        jRadioButtonNumeroTrenoDaColonnaItemStateChanged(null);
        jCheckBoxImportaCambioNumeroTrenoItemStateChanged(null);
        
        jCheckBoxCategoriaDaColonnaItemStateChanged(null);
        
        // In this group the import checkbox runs before its radio buttons, so the radio handlers
        // see the checkbox's final state when they run.
        jCheckBoxImportaComposizioneItemStateChanged(null);
        jRadioButtonComposizioneFissaItemStateChanged(null);
        jRadioButtonComposizioneDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaCommentoItemStateChanged(null);
        
        jCheckBoxImportaPeriodicitaItemStateChanged(null);
        jRadioButtonPeriodicitaFissaItemStateChanged(null);
        jRadioButtonPeriodicitaDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaPiazzamentoItemStateChanged(null);
        jCheckBoxImportaLineaItemStateChanged(null);
        jRadioButtonLineaFissaItemStateChanged(null);
        jRadioButtonLineaDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaArcoDaNomeItemStateChanged(null);
        
        jCheckBoxLogSuFileItemStateChanged(null);
        
        jCheckBoxImportaCollezioneItemStateChanged(null);
        jRadioButtonCollezioneFissaItemStateChanged(null);
        jRadioButtonCollezioneDaColonnaItemStateChanged(null);
        
        jCheckBoxImportaInterpolazioneItemStateChanged(null);
        
        jCheckBoxImportaMinRunningTimeItemStateChanged(null);
        jCheckBoxImportaSuppRunningTimeItemStateChanged(null);
        jCheckBoxImportaAddRunningTimeItemStateChanged(null);
        jCheckBoxImportaPerfRunningTimeItemStateChanged(null);
        jCheckBoxImportaVelocitaImpostazioneItemStateChanged(null);
        jCheckBoxImportaVelocitaMassimaItemStateChanged(null);
        
        // The column-based TOC choice is replayed on its own, after the running-time and speed
        // options.
        jCheckBoxTOCDaColonnaItemStateChanged(null);
        
        // The stop-time options are replayed last. Any handler earlier in the list that touches
        // these controls is overridden by these calls.
        jCheckBoxImportaMinStopTimeItemStateChanged(null);
        jCheckBoxImportaRecStopTimeItemStateChanged(null);
        jCheckBoxImportaSuppStopTimeItemStateChanged(null);
    }
}
