package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.micro.AntProjectChooser;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Simulation setup frame.
 */

public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle{
    
    //parent TrenoBase
    private TrenoBase trenoBase;  

    //interface for schedule network data
    private InterfacciaOrario interfacciaOrario;

    //localized texts
    private ResourceBundle testi;

    private TipoCodiceComboBox tipoCodiceModel;
    
    //model of the combo box for selecting the simulation area
    private AreaComboBoxModel areaSimulazioneModel;

    //default adhesion value
    private double adhesion = 100.0;
    
    //default turnback time    
    private int defaultTurnbackTime = 60;
    
    //auxiliary variable for default path of file choosers
    private File lastSelectedFolder = null;    
    
    //frame for displaying simulation setup messages
    private ParserLogFrame log;
    
    //error and info messages
    private List<TrenissimoExportMessage> errorMessages;
    private List<TrenissimoExportMessage> exportMessages;    
    
    //destination folders for timetables and simulation setups
    private File cartellaTimetable = null;
    private File cartellaSimulation = null;
    
    //temporary folders used for export
    private File cartellaTimetableTemp = null;
    private File cartellaSimulationTemp = null;

    //date picker date
    private DatePicker datePickerData;
    //panel for deterministic simulation setup
    private DeterministicSetupPanel deterministicSetupPanel;
    //checkbox that enables seeding in the exports
    private JCheckBox jCheckBoxEnableSeeding;
    //checkbox that enables the exports of rolling stock files
    private JCheckBox jCheckBoxExportRollingStock;
    //checkbox that enables the exports of simulation files
    private JCheckBox jCheckBoxExportSimulation;
    //checkbox that enables the exports of timetables files
    private JCheckBox jCheckBoxExportTimetable;
    //checkbox for requiring platforms (or tracks) in simulation setups
    private JCheckBox jCheckBoxRequirePlatforms;
    //checkbox that enables the usage of time fixes in the exports
    private JCheckBox jCheckBoxUseTimeFixes;
    //radio button for selecting the deterministic type of simulation
    private JRadioButton jRadioButtonDeterministic;
    //radio button for selecting the stochastic type of simulation
    private JRadioButton jRadioButtonStochastic;
    private JRadioButton jRadioButtonWTTDelays;
    //main tabbed pane
    private JTabbedPane jTabbedPaneMain;
    //fields for simulation start and duration
    private JTextField jTextDurata;
    //text field for adhesion coefficient
    private JTextField jTextFieldAdhesion;
    //text field for default turnback time    
    private JTextField jTextFieldDefaultTurnbackTime;
    private JTextField jTextOraInizio;
    //placeholder text field
    private PlaceholderTextField placeHolderCartellaRollingStock;
    private PlaceholderTextField placeHolderCartellaSimulation;    
    private PlaceholderTextField placeHolderCartellaTimetable;   
    //placeholder text field that contains the path of time fixes file
    private PlaceholderTextField placeHolderFileFixes;    
    //panel for the definition of train bundles
    private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;    
    
    
    //non visual instances
    private DistributionsManagerTableModel managerTM;
   

    /**
     * Exports the files to the Trenissimo folders
     * @param evt : event
     */
    final void jButtonExportToTrenissimoActionPerformed(ActionEvent evt) {
        
        // Both destinations are reset first, so a folder left over from an earlier run is never
        // reused when its checkbox is now off.
        cartellaTimetable = null;
        cartellaSimulation = null;

        if (jCheckBoxExportTimetable.isSelected()) {
            cartellaTimetable = new File(placeHolderCartellaTimetable.getText());
            if (!(cartellaTimetable.exists() && cartellaTimetable.isDirectory())) {
                Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.cartellaExportTimetableNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);


                return;
            }
            
            // The temporary folder is created before any other validation. A later early return
            // can therefore leave it behind.
            if (!creaCartellaTimetableTemp()) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.creazioneCartellaTimetableTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                
                return;
                
            }

            
        }
        if (jCheckBoxExportSimulation.isSelected()) {
            cartellaSimulation = new File(placeHolderCartellaSimulation.getText());
            if (!(cartellaSimulation.exists() && cartellaSimulation.isDirectory())) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaExportSimNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);

                return;
            }
    
            
                if (!creaCartellaSimulationTemp()) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.creazioneCartellaSimTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                
                return;
                }
            
        }
        List timeFixes;
        List offTrains;
        Map seedLocalita;
        Map seedPerformance;
        
        try{
            // Fixes are read before the empty-selection and train-count checks. The user may
            // answer fixes dialogs and only then be told there is nothing to export.
            TrenissimoFixes fixes = getTrenissimoFixes();
            
            if(fixes == null){
                timeFixes = null;
                offTrains = null;
                seedLocalita = null;
                seedPerformance = null;
            }else{
                timeFixes = fixes.getTimeFixes();
                offTrains = fixes.getOffTrains();
                // Seed maps are forwarded only when seeding is on, even if the fixes file contains
                // seeds.
                if(jCheckBoxEnableSeeding.isSelected()){
                    seedLocalita = fixes.getMapSeedLocalitaTreni();
                    seedPerformance = fixes.getMapSeedPerformanceTreni();
                }else{
                    seedLocalita = null;
                    seedPerformance = null;
                }
            }
        }catch(IllegalArgumentException e){
            return;
        }
        
        
        // At least one of timetable, rolling stock or simulation must be selected. A
        // rolling-stock-only export passes this check even though no folder is validated for it
        // here.
        if (!(jCheckBoxExportTimetable.isSelected() || jCheckBoxExportRollingStock.isSelected() || jCheckBoxExportSimulation.isSelected())) {
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.nessunDatoDaEsportareSelezionato"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        if (trainBundlesDefinitionPanel.getNTrains() == 0) {
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.nessunTrenoDaEsportare"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        
        //
        //check on classification names that must not be empty
        //

	//get the children of the root node
	Enumeration enumeration = trainBundlesDefinitionPanel.getRoot().children();

	//iterate overs the children of the root (the tree nodes)
	while(enumeration.hasMoreElements()) {

	    //the current node
	    TrainBundlesTreeMutableTreeNode node = (TrainBundlesTreeMutableTreeNode)enumeration.nextElement();

            // Every top-level classification node needs a non-empty name. A single unnamed node
            // blocks the whole export.
            if(node.getUserObject()==null || node.getUserObject().toString().isEmpty()){
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreNomeClassifica"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        
        
        // Any previous log window is closed and the message lists are recreated, so each export
        // starts with a fresh log.
        if(log != null){
            log.close();
        }
        log = new ParserLogFrame("Simulation setup messages");
        errorMessages = new ArrayList<TrenissimoExportMessage>();
        exportMessages = new ArrayList<TrenissimoExportMessage>();
        
        // The area is checked after the log has been recreated, so returning here still discards
        // the previous log.
        if(areaSimulazioneModel.getSelectedEntry() == null){
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.selezionareAreaSimulazione"),"",JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        int oraInizio;
        int durata;
        
        try{
            // Start time and duration must both be plain integers. Blank or decimal text aborts
            // with a warning.
            oraInizio= Integer.parseInt(jTextOraInizio.getText());
            durata = Integer.parseInt(jTextDurata.getText());
        }catch(NumberFormatException e){
            Dialogs.showMessageWithType(this,testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"), testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The exporter receives the temporary folders, not the destination folders chosen by the
        // user.
        new TrenissimoExportThread(this, testi, cartellaTimetableTemp, cartellaSimulationTemp, timeFixes, offTrains, seedLocalita, seedPerformance,
                interfacciaOrario, trenoBase, tipoCodiceModel.getSelectedItem(),
                new com.cymelia.micro.DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario),
                jRadioButtonStochastic.isSelected(), datePickerData.getDate(), oraInizio, durata,
                areaSimulazioneModel.getSelectedArea(), getMapTreniBundle(), deterministicSetupPanel.getDriverPerformancesMap(),
                adhesion, defaultTurnbackTime, jCheckBoxRequirePlatforms.isSelected(), jCheckBoxEnableSeeding.isSelected(), getStepUpDriverMap(), managerTM.getDistributions(), 
                getAssignmentsMap(),getDriverPerformances(), getLognormalAccelerationVariance(), getLognormalBrakingVariance(), getLognormalCruisingVariance(), 
                jRadioButtonWTTDelays.isSelected(),getLocalitaSet(),null).execute();
        
    }

    /**
    * Reads the time fixes file, if its usage is enabled.
    * Throws IllegalArgumentException when the file is not valid or the user cancels.
    */                                         
    private TrenissimoFixes getTrenissimoFixes() {                     

        TrenissimoFixes fixes = null;
        
        if(jCheckBoxUseTimeFixes.isSelected()){
            File fileFixes = new File(placeHolderFileFixes.getText());
            
            if(!fileFixes.exists()){
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.fileTimeFixesNonValido"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                // IllegalArgumentException here works as a cancel signal. Both export handlers
                // catch it and return silently, because the user has already seen a dialog.
                throw new IllegalArgumentException();
            }
            
            //parse the fixes file
            try {

                // The known train keys are passed in, which lets the parser flag trains that are
                // not in the export list.
                fixes = new TrenissimoFixes(fileFixes, interfacciaOrario, tipoCodiceModel.getSelectedItem(), jCheckBoxEnableSeeding.isSelected(), trainBundlesDefinitionPanel.getMapTreni().keySet());

                //errors found while parsing the fixes
                if(!fixes.getErrorsMap().isEmpty()){
                    
                    String errorsText ="";
                    
                    //we keep track of the first 30 errors
                    int maxErrorsShown = 30;
                    int errorsCounter = 0;
                    // The iteration order of the errors map sets which errors land in the first 30
                    // shown.
                    for(Map.Entry<String, TrenissimoTimeFixErrorType> e : fixes.getErrorsMap().entrySet()){
                        switch(e.getValue()){
                            case PARSE:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParse"), e.getKey());
                                break;
                            case TIPO_FIX:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreTipoFix"), e.getKey());
                                break;
                            case NUMERO_TRENO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreNumeroTreno"), e.getKey());
                                break;
                            case STAZIONE_TRENO_RIPETUTA:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreStazioneTrenoRipetuta"), e.getKey());
                                break;
                            case NOME_STAZIONE:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreNomeStazione"), e.getKey());
                                break;
                            case TRENO_NON_ATTIVO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreTrenoNonAttivo"), e.getKey());
                                break;
                            case PARSE_TIPO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParseTipo"), e.getKey());
                                break;
                            case TRENO_FUORI_LISTA_EXPORT:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreTrenoNonInListaExport"), e.getKey());
                                break;
                            case VALORE_TIPO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreValoreTipo"), e.getKey());
                                break;
                            case PARSE_ORARIO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParseOrario"), e.getKey());
                                break;
                            case STAZIONE_TRENO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreStazioneTreno"), e.getKey());
                                break;
                            case ORARI_PERCORSO:
                                // A key starting with "#" carries just one value after the marker.
                                // Any other key must hold at least four comma-separated fields,
                                // and the fourth is itself a bundle key that is looked up in the
                                // texts.
                                if(e.getKey().startsWith("#")){
                                    errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreNessunCandidato"), e.getKey().substring(1));
                                }else{
                                    String[] split = e.getKey().split(",");
                                    // This throws if the key has fewer than four comma-separated
                                    // parts, so the parser that fills the errors map has to follow
                                    // this format.
                                    errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreValoreOrario"), split[0], split[1], split[2], testi.getString(split[3]));
                                }
                                break;
                            case PARSE_SEED:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParseSeed"), e.getKey());
                                break;
                        }
                        errorsCounter++;
                        
                        // Only the first 30 errors are listed. The "and N others" line is added
                        // only when more than 31 errors exist, so it never reads "and 1 others".
                        // With exactly 31 errors, the loop goes on and prints the last one. With
                        // 45 errors, 30 are listed followed by "and 15 others".
                        if(errorsCounter==maxErrorsShown && fixes.getErrorsMap().size()>maxErrorsShown+1){
                            errorsText += MessageFormat.format(testi.getString("Distribuzioni.eAltriN"), fixes.getErrorsMap().size()-maxErrorsShown);
                            break;
                        }
                        
                    }
                    String message = MessageFormat.format(testi.getString("Distribuzioni.erroriFileTimeFixes"), errorsText);
                    // Any answer other than 11 aborts the export through IllegalArgumentException.
                    // Only 11 lets the fixes be used despite the listed errors.
                    if(Dialogs.askYesNo(this, message, testi.getString("Distribuzioni.warning"), 10) != 11){
                        throw new IllegalArgumentException();
                    }
                    
                }

            } catch (IOException ex) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreLetturaFileTimeFixes"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                // Read failures become the same cancel signal, so callers only need to handle one
                // exception type.
                throw new IllegalArgumentException();
            }

        }
        // This is null when time fixes are disabled. Callers then pass null for the time fixes,
        // the off trains and both seed maps.
        return fixes;
    }                                        

    /**
     * Messages may arrive before a log exists. A new log is then created and shown, and errors are
     * collected separately from all messages.
     */
    void writeLog(TrenissimoExportMessage message) {
        if(log==null){
            log = new ParserLogFrame("Simulation setup messages");
            log.setVisible(true);
            errorMessages = new ArrayList<TrenissimoExportMessage>();
        }else if(!log.isVisible()){
            log.setVisible(true);
        }
        log.logEntry(message.getCategory().toString(),message.getMessage());
        // Only categories flagged as errors go into errorMessages, while every message goes into
        // exportMessages.
        if(message.getCategory().isErrorMessage()){
            errorMessages.add(message);
        }
        exportMessages.add(message);
    }
    
    private Map<StationTrainsetPair, StepUpValue> getStepUpDriverMap(){
        return deterministicSetupPanel.getStepUpDriverValuesMap();
    }

    final void jTextFieldAdhesionFocusLost(FocusEvent evt) {

        //check if adhesion value is valid
        try{
            // Negative or unparsable input restores the last valid adhesion value, so the field
            // always shows the value actually used. Zero is accepted.
            if(Double.parseDouble(jTextFieldAdhesion.getText()) < 0.0){
               jTextFieldAdhesion.setText(Objects.toString(adhesion, ""));
            }else{
               adhesion = Double.parseDouble(jTextFieldAdhesion.getText());
            }
        }catch(Exception e){
           jTextFieldAdhesion.setText(Objects.toString(adhesion, ""));
        }
    }
    
    private File getCartellaDefault(){
        if(lastSelectedFolder!= null){
            // The parent of the last chosen folder is returned, so the chooser opens one level
            // above it, next to sibling project folders.
            return lastSelectedFolder.getParentFile();
        }
        // Lookup order is timetable, then rolling stock, then simulation. The first field naming
        // an existing directory wins.
        if(!placeHolderCartellaTimetable.getText().isEmpty()){
            File f = new File(placeHolderCartellaTimetable.getText());
            if(f.isDirectory()){
                return f.getParentFile();
            }
        }
        if(!placeHolderCartellaRollingStock.getText().isEmpty()){
            File f = new File(placeHolderCartellaRollingStock.getText());
            if(f.isDirectory()){
                return f.getParentFile();
            }
        }
        if(!placeHolderCartellaSimulation.getText().isEmpty()){
            File f = new File(placeHolderCartellaSimulation.getText());
            if(f.isDirectory()){
                return f.getParentFile();
            }
        }
        
        // Null leaves the chooser on its own default directory.
        return null;
    }
    
    /**
     * titoloTastino is not used in this method. The trailing names are handed to
     * AntProjectChooser.
     */
    private void scegliCartella(final PlaceholderTextField placeHolder, final JCheckBox checkBox, final String titoloTesto, final String titoloTastino, final String...sottoCartellaCompletiFacoltativa){
        JFileChooser chooser = new AntProjectChooser(sottoCartellaCompletiFacoltativa);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle(testi.getString(titoloTesto));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
 
        File currentDirectory = null;

        if(!placeHolder.getText().isEmpty()){
            currentDirectory= new File(placeHolder.getText());
            if (currentDirectory.exists() && currentDirectory.isDirectory()) {
                chooser.setCurrentDirectory(currentDirectory);
            }
        } 
        // The default folder is consulted only when the field is empty. A field holding a
        // nonexistent path skips both choices.
        if(currentDirectory==null){
            File cartella = getCartellaDefault();
            if(cartella!=null){
                chooser.setCurrentDirectory(cartella);
            }
        }
        
        int returnVal = chooser.showOpenDialog(Distribuzioni.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File cartella = chooser.getSelectedFile();
            // The remembered folder feeds getCartellaDefault for later choosers.
            lastSelectedFolder = cartella;
            placeHolder.setText(cartella.getPath());
            // Choosing a folder ticks the matching export checkbox.
            checkBox.setSelected(true);
        }        
    }
    /**
     * The chooser is limited to files matching the ".csv" filter. titoloTastino is not used here.
     */
    private void scegliFile(final PlaceholderTextField placeHolder, final JCheckBox checkBox, final String titoloTesto, final String titoloTastino){
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new SimpleFileFilter(".csv"));
        chooser.setDialogTitle(testi.getString(titoloTesto));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
 
        File currentDirectory = null;

        if(!placeHolder.getText().isEmpty()){
            File fileCorrente = new File(placeHolder.getText());
            // The assignment inside the condition keeps currentDirectory null when the file is
            // missing, which lets the default folder be tried next.
            if (fileCorrente.exists() && (currentDirectory = fileCorrente.getParentFile()) != null) {
                chooser.setCurrentDirectory(currentDirectory);
            }
        } 
        if(currentDirectory==null){
            File cartella = getCartellaDefault();
            if(cartella!=null){
                chooser.setCurrentDirectory(cartella);
            }
        }
        
        int returnVal = chooser.showOpenDialog(Distribuzioni.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileSelezionato = chooser.getSelectedFile();
            placeHolder.setText(fileSelezionato.getPath());
            checkBox.setSelected(true);
        }        
    }
    
    final void jButtonScegliCartellaTimetableActionPerformed(ActionEvent evt) {
        scegliCartella(placeHolderCartellaTimetable,jCheckBoxExportTimetable, "Distribuzioni.timetableFolder", "TimetableDirectory","com-cyrilia-trilogy-timetable-project");
    }

    final void jButtonScegliCartellaRollingStockActionPerformed(ActionEvent evt) {
        scegliCartella(placeHolderCartellaRollingStock,jCheckBoxExportRollingStock,"Distribuzioni.rollingStockFolder", "RollingStockDirectory","com-cyrilia-trilogy-rollingstock-project");
    }

    final void jButtonScegliCartellaSimulationActionPerformed(ActionEvent evt) {
        if(jRadioButtonDeterministic.isSelected()){
            // The accepted project names depend on the simulation type. The scripted project name
            // is accepted in both cases.
            scegliCartella(placeHolderCartellaSimulation,jCheckBoxExportSimulation,"Distribuzioni.deterministicSimFolder", "DistributionsDirectory","com-cyrilia-trilogy-simulation-project","com-cyrilia-trilogy-scripted-simulation-project");
        }else{
            scegliCartella(placeHolderCartellaSimulation,jCheckBoxExportSimulation,"Distribuzioni.stochSimFolder", "DistributionsDirectory","com-cyrilia-trilogy-stochastic-simulation-project","com-cyrilia-trilogy-scripted-simulation-project");
        }
    }

    final void jTextFieldDefaultTurnbackTimeFocusLost(FocusEvent evt) {                                                      
        //check if turnback time value is valid
        try{
            // The int is widened to double for this comparison. Negative or non-numeric text
            // restores the previous turnback time, and zero is accepted.
            if(Integer.parseInt(jTextFieldDefaultTurnbackTime.getText()) < 0.0){
               jTextFieldDefaultTurnbackTime.setText(Objects.toString(defaultTurnbackTime, ""));
            }else{
               defaultTurnbackTime = Integer.parseInt(jTextFieldDefaultTurnbackTime.getText());
            }
        }catch(Exception e){
            jTextFieldDefaultTurnbackTime.setText(Objects.toString(defaultTurnbackTime, ""));
        }
    }                                                     

    final void jButtonExportTrainSubsetActionPerformed(ActionEvent evt) {

        File cartellaTimetableExport = null;
        File cartellaRollingStockExport = null;
        
        //trains in classifications
        Set<TrenoRiferimento> trainsSet = getSetTreniFrom(trainBundlesDefinitionPanel.getRoot());
        
        if(trainsSet.isEmpty()){
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.subsetTreniVuoto"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        if (jCheckBoxExportTimetable.isSelected()) {
            cartellaTimetableExport = new File(placeHolderCartellaTimetable.getText());
            if (!(cartellaTimetableExport.exists() && cartellaTimetableExport.isDirectory())) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaExportTimetableNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        if (jCheckBoxExportRollingStock.isSelected()) {
            cartellaRollingStockExport = new File(placeHolderCartellaRollingStock.getText());
            if (!(cartellaRollingStockExport.exists() && cartellaRollingStockExport.isDirectory())) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaExportRollingStockNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        // The subset export needs at least one selected and valid destination. The simulation
        // folder does not count here.
        if (cartellaTimetableExport==null && cartellaRollingStockExport == null) {
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaMancanteExportSubset"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        List timeFixes;
        List offTrains;
        Map seedLocalita;
        Map seedPerformance;
        
        try{
            // This uses the same fixes reading and cancel handling as the full export.
            TrenissimoFixes fixes = getTrenissimoFixes();
            
            if(fixes == null){
                timeFixes = null;
                offTrains = null;
                seedLocalita = null;
                seedPerformance = null;
            }else{
                timeFixes = fixes.getTimeFixes();
                offTrains = fixes.getOffTrains();
                if(jCheckBoxEnableSeeding.isSelected()){
                    seedLocalita = fixes.getMapSeedLocalitaTreni();
                    seedPerformance = fixes.getMapSeedPerformanceTreni();
                }else{
                    seedLocalita = null;
                    seedPerformance = null;
                }
            }
        }catch(IllegalArgumentException e){
            return;
        }

        //get the children of the root node
        Enumeration enumeration = trainBundlesDefinitionPanel.getRoot().children();
        
        //iterate over the children of the root (the tree nodes)
        while(enumeration.hasMoreElements()) {
            
            //the current node
            TrainBundlesTreeMutableTreeNode node = (TrainBundlesTreeMutableTreeNode)enumeration.nextElement();
            
            if(node.getUserObject()==null || node.getUserObject().toString().isEmpty()){
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreNomeClassifica"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        // The subset frame gets the fixes data but not the folders checked above.
        ExportSubsetFrame esf = new ExportSubsetFrame(this, interfacciaOrario, trenoBase, trainsSet, timeFixes,offTrains,seedLocalita,seedPerformance);
        esf.setVisible(true);
        // This frame stays disabled while the subset frame is open.
        this.setEnabled(false);
    }



    final void jButtonScegliFileFixesActionPerformed(ActionEvent evt) {
        scegliFile(placeHolderFileFixes,jCheckBoxUseTimeFixes,"Distribuzioni.fixesFile", "DistributionsDirectory");
    }

    final void jRadioButtonDeterministicActionPerformed(ActionEvent evt) {
        // Tab 2 is enabled only for stochastic simulations.
        jTabbedPaneMain.setEnabledAt(2, false);
        // The simulation folder is cleared on every type switch, because each type expects a
        // different project kind.
        placeHolderCartellaSimulation.setText("");
        placeHolderCartellaSimulation.setToolTipText(testi.getString("Distribuzioni.deterministicSimFolderTooltip"));
        placeHolderCartellaSimulation.setPlaceholder(testi.getString("Distribuzioni.deterministicSimFolder"));
    }

    final void jRadioButtonStochasticActionPerformed(ActionEvent evt) {
        jTabbedPaneMain.setEnabledAt(2, true);
        placeHolderCartellaSimulation.setText("");
        placeHolderCartellaSimulation.setToolTipText(testi.getString("Distribuzioni.stochSimFolderTooltip"));
        placeHolderCartellaSimulation.setPlaceholder(testi.getString("Distribuzioni.stochSimFolder"));  
    }


    

}
