package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.circolato.CircolatoMain;
import com.cymelia.circolato.StatisticheCorridoio;
import com.cymelia.circolato.StatisticheStazione;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.circolato.analisiHeadway.AnalisiHeadway;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.TimetableInterface;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCorridoio;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

/**
 * Frame that controls the track-history windows. It keeps one FinestraStoricoTracce per key in
 * finestreStoriciTracce, and every display option chosen here is pushed to all of those open
 * windows.
 */
public class ControlloStoricoTracce
    extends BaseFrame
    implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener
{

    private MainWindowController trenoBase;
    ResourceBundle testi;
    
    TimetableInterface interfacciaOrario;
    
    Map<Integer,FinestraStoricoTracce> finestreStoriciTracce = new HashMap<>();
    
    TipoCodiceComboBox tipoCodiceModel;
    
    /**
     * mappa tra gli identificativi dei corridoi e le strutture dati che li compongono
     */
    private Map<Integer,IDatiCorridoio> mapDatiCorridoi = new HashMap<>();
    
    /**
     * identificativo del corridoio selezionato
     */
    private Integer idCorridoioSelezionato = null;
    
    /**
     * Indica se gli ultimi dati caricati erano stati caricati da file o no (oppure null se non sono stati caricati da qualche parte)
     */
    private Boolean isUltimiDatiCaricatiDaFile=null;
    


    
    /**
     * The label position is applied again together with the visibility mode, so both stay
     * consistent in every window.
     */
    private void aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno v){
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            StoricoTracce s = f.getStoricoTracce(); 
            s.setVisualizzazioneEtichettaTrenoCircolato(v);
            s.setPosizioneEtichettaTreno(getPosizioneEtichettaTreno());
            s.repaint();
        }
    }
    
    final void jRadioButtonNumeriTreniCircolatoMaiaggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno.MAI);
    }                                                           

    final void jRadioButtonNumeriTreniCircolatoOnOveraggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno.ONMOUSEOVER);
    }                                                                 

    final void jRadioButtonNumeriTreniCircolatoSempreaggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneNumeriTreniCircolato(VisualizzazioneEtichettaTreno.SEMPRE);
    }                                                                 

    final void jRadioButtonColoriCategorieActionPerformed(java.awt.event.ActionEvent evt) {
        selezioneColoreTrenoEvent();
    }                                                    

    final void jRadioButtonColoriTreniActionPerformed(java.awt.event.ActionEvent evt) {
        selezioneColoreTrenoEvent();
    }                                                    

    final void jRadioButtonColoriTOCActionPerformed(java.awt.event.ActionEvent evt) {
        selezioneColoreTrenoEvent();
    }                                                 
    
    private void selezioneColoreTrenoEvent()
    {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            // All three colour radio buttons go through this method, so every window gets the same
            // mode whichever button fired.
            f.setUsaColoriTreni(getSelezioneColoreTrenoEnum());
            f.repaint();
        }
    }

    /**
     * If both are somehow selected, TOC takes precedence over categories. When neither is
     * selected, colours are by train.
     */
    private ModalitaRicerca getSelezioneColoreTrenoEnum() {
        if (jRadioButtonColoriTOC.isSelected()) {
            return ModalitaRicerca.DA_TOC;
        } else if (jRadioButtonColoriCategorie.isSelected()) {
            return ModalitaRicerca.DA_CATEGORIA;
        } 
        return ModalitaRicerca.DA_TRENO;
    }

    final void jCheckBoxOreInAltoItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            StoricoTracce s = f.getStoricoTracce(); 
            // Hour labels on top follow the checkbox state each time it changes.
            s.setMostraOreSopra(jCheckBoxOreInAlto.isSelected());
            s.repaint();
        }
    }                                               

    final void jCheckBoxKmPointsAssolutiItemStateChanged(java.awt.event.ItemEvent evt) {
        aggiornaRappresentazioneKmPointsAssoluti(evt);
    }                                                            

    final void jCheckBoxDisegnaRitardiSecondariItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setDisegnaRitardiSecondari(jCheckBoxDisegnaRitardiSecondari.isSelected());
        }
        // Hiding the primary part only matters when secondary delays are drawn, so that option is
        // enabled only while they are.
        jCheckBoxNascondiPartePrimariaRitardiSecondari.setEnabled(jCheckBoxDisegnaRitardiSecondari.isSelected());
    }                                                              

    final void jCheckBoxNascondiPartePrimariaRitardiSecondariItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            // The setter takes the opposite of the checkbox: checking "hide" means the primary
            // part is not drawn.
            f.getStoricoTracce().setDisegnaPartePrimariaRitardiSecondari( !jCheckBoxNascondiPartePrimariaRitardiSecondari.isSelected());
        }

    }                                                                      

    final void jSpinnerTrasparenzaRitardiSecondariNonSelezionatiStateChanged(javax.swing.event.ChangeEvent evt) {
        // The spinner value is cast straight to int, so its model must hold Integer values.
        int valoreSpinner = (int) jSpinnerTrasparenzaRitardiSecondariNonSelezionati.getValue();
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setTrasparenzaRitardiSecondariNonSelezionati(valoreSpinner);
        }
    }                                                                                        

    /**
     * Both edge-colour radio handlers read only the custom button, so whichever one fires, the
     * outcome depends on that button.
     */
    final void jRadioButtonDefaultEdgeTypeColorsItemStateChanged(java.awt.event.ItemEvent evt) {                                                                   
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setUsaColoriTipoDiArcoCustom(jRadioButtonCustomEdgeTypeColors.isSelected());
            f.getStoricoTracce().repaint();
        }
    }                                                                  

    final void jRadioButtonCustomEdgeTypeColorsItemStateChanged(java.awt.event.ItemEvent evt) { 
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            f.getStoricoTracce().setUsaColoriTipoDiArcoCustom(jRadioButtonCustomEdgeTypeColors.isSelected());
            f.getStoricoTracce().repaint();
        }
    }                                                                    

    final void jRadioButtonODTitleItemStateChanged(java.awt.event.ItemEvent evt) {
        for(FinestraStoricoTracce f : finestreStoriciTracce.values())
        {
            StoricoTracce s = f.getStoricoTracce();
            // The title uses two settings: whether it is shown at all, and whether it is the OD
            // form.
            s.setMostraTitolo(jCheckBoxMostraTitolo.isSelected(), jRadioButtonODTitle.isSelected()); 
            s.repaint();
        }
    }                                      

    final void jButtonHistogramsActionPerformed(java.awt.event.ActionEvent evt) {
        if (!checkPreUsoBottoniAnalisi()) return;
        InterfacciaFile circolatoPartenze = null;
        if(jCheckBoxCaricaFile.isSelected())
        {
            // The file path is trimmed before use. If loading fails or the scenario does not
            // match, a message is shown and no analysis window opens.
            circolatoPartenze=InterfacciaFile.createNew(new File(placeHolderFile.getText().trim()),interfacciaOrario,true);
            try {
                circolatoPartenze.caricaFile();
            } catch (InterfacciaFileException e) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"),testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"),2);
                return;
            } catch (ScenarioMismatchException e) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), 2);
                return;
            }
        }
        // The corridor data comes from the network's own corridor map, looked up by the selected
        // id.
        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        CircolatoMain hgDialog = new CircolatoMain(trenoBase,tipoCodiceModel.getSelectedItem(),listaArchiCorridoio,null,circolatoPartenze,this,interfacciaOrario);
        hgDialog.setVisible(true);
    }                                  

    final void jButtonHeadwayAnalysisActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        if (!checkPreUsoBottoniAnalisi()) return;

        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        // Unlike the other analyses, headway analysis never loads a file. It receives the selected
        // code id and the corridor id rather than the selected item.
        AnalisiHeadway headwayAnalysisJFrame = new AnalisiHeadway(trenoBase,tipoCodiceModel.getSelectedId(),idCorridoioSelezionato,getGiornateOK(),listaArchiCorridoio,null,this,interfacciaOrario);
        headwayAnalysisJFrame.setVisible(true);
    }                                            

    final void jButtonCorridorStatisticsActionPerformed(java.awt.event.ActionEvent evt)  {                                      
        if (!checkPreUsoBottoniAnalisi()) return;
        InterfacciaFile circolatoPartenze = null;
        if(jCheckBoxCaricaFile.isSelected())
        {
            // This is the same file loading and error handling as for the histograms, so the
            // statistics can work on file data.
            circolatoPartenze=InterfacciaFile.createNew(new File(placeHolderFile.getText().trim()),interfacciaOrario,true);
            try {
                circolatoPartenze.caricaFile();
            } catch (InterfacciaFileException e) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"),testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"),2);
                return;
            } catch (ScenarioMismatchException e) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), 2);
                return;
            }
        }
        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        StatisticheCorridoio hgDialog = new StatisticheCorridoio(trenoBase,tipoCodiceModel.getSelectedItem(),listaArchiCorridoio,null,circolatoPartenze
                                                ,getGiornoInizioCircolato(),getGiornoFineCircolato());
        hgDialog.setVisible(true);
    }                                     

    final void jButtonStationStatisticsActionPerformed(java.awt.event.ActionEvent evt) {                                      
        if (!checkPreUsoBottoniAnalisi()) return;
        InterfacciaFile circolatoPartenze = null;
        if(jCheckBoxCaricaFile.isSelected())
        {
            circolatoPartenze=InterfacciaFile.createNew(new File(placeHolderFile.getText().trim()),interfacciaOrario,true);
            try {
                circolatoPartenze.caricaFile();
            } catch (InterfacciaFileException e) {
                Dialogs.showMessageWithType(this, testi.getString("ControlloStoricoTracce.fileCircolatoNonValido"),testi.getString("ControlloStoricoTracce.fileNonValidoTitolo"),2);
                return;
            } catch (ScenarioMismatchException e) {
                Dialogs.showMessage(this, testi.getString("ControlloStoricoTracce.erroreScenarioMismatch"), 2);
                return;
            }
        }
        IDatiCorridoio datiCorridoio = interfacciaOrario.getDatiRete().getMapDatiCorridoi().get(idCorridoioSelezionato);
        LinkedList<DatiCorridoioArco> listaArchiCorridoio = datiCorridoio.getDatiCorridoioArchi();
        StatisticheStazione updateStationsJFrame = new StatisticheStazione(trenoBase,tipoCodiceModel.getSelectedItem(),listaArchiCorridoio,null,circolatoPartenze
                                                ,getGiornoInizioCircolato(),getGiornoFineCircolato()
                                                ,trenoBase.scenario.giornoDaData(datePickerData.getDate()),getTimeInterval());
        updateStationsJFrame.setVisible(true);
    }                                     

    final void jComboBoxAreaSimulazioneActionPerformed(java.awt.event.ActionEvent evt) {                                                         
        aggiornaCorridoi();
    } 
    
    /**
     * Controllo preliminare prima di lanciare l'azione dei bottoni di analisi
     * @return true se tutti i controlli vanno a buon fine, false se si deve interrompere l'azione
     */
    private boolean checkPreUsoBottoniAnalisi()
    {
        // Windows are closed only if all three hold: data was already loaded once, the source
        // chosen now (file or not) differs from that last source, and at least one window is open.
        // If the user answers anything other than 11, the action is cancelled and the windows stay
        // open.
        if (isUltimiDatiCaricatiDaFile!=null && isUltimiDatiCaricatiDaFile.booleanValue()!=jCheckBoxCaricaFile.isSelected() && !finestreStoriciTracce.isEmpty())
        {
            // c'è già una finestra di tracce ma i dati sono diversi (dal file o dal dato attuale)
            if (Dialogs.askYesNo(this, testi.getString("ControlloStoricoTracce.confermaChiusuraFinestreAperte"),testi.getString("ControlloStoricoTracce.conferma"),10) != 11) return false;
            else
            {
                for (FinestraStoricoTracce finestra :  finestreStoriciTracce.values())
                {
                    finestra.close();
                }
                // The map is emptied after the windows are closed, so later option changes and
                // print() no longer reach the closed windows.
                finestreStoriciTracce.clear();
            }
        }
        // Even when no window had to be closed, the action still depends on controlloValori().
        return controlloValori();
    }
    
    /**
     * Restituisce l'elenco dei dati dell'arco dato un corridoio e considerando solo gli archi diretti del corridoio
     * @param listaArchiCorridoio lista dei dati degli archi del corridoio
     * @return lista dei dati dell'arco diretto (ordinata come il primo parametro)
     */
    private LinkedList<DatiArco> getListaDatiArcoDirettiCorridoio(LinkedList<DatiCorridoioArco> listaArchiCorridoio)
    {
        LinkedList<DatiArco>archiDirettiCorridoio = new LinkedList<>();
        for (DatiCorridoioArco d : listaArchiCorridoio)
        {
            // The output keeps the order of the input list, one element per arc. If an arc id is
            // not in the network map, the element added is whatever that map returns for it.
            archiDirettiCorridoio.addLast(interfacciaOrario.getDatiRete().getMapDatiArchi().get(d.idArco));
        }
        return archiDirettiCorridoio;
    }
    
    /**
     * Restituisce l'elenco dei dati dell'arco dato un corridoio e considerando solo gli archi inversi del corridoio
     * @param listaArchiCorridoio lista dei dati degli archi del corridoio
     * @return lista dei dati dell'arco inverso (ordinata come il primo parametro)
     */
    private LinkedList<DatiArco> getListaDatiArcoInversiCorridoio(LinkedList<DatiCorridoioArco> listaArchiCorridoio)
    {
        LinkedList<DatiArco>archiInversiCorridoio = new LinkedList<>();
        for (DatiCorridoioArco d : listaArchiCorridoio)
        {
            // Same as the direct list, but it uses each arc's inverse id. Position i in both lists
            // refers to the same corridor arc.
            archiInversiCorridoio.addLast(interfacciaOrario.getDatiRete().getMapDatiArchi().get(d.idArcoInverso));
        }
        return archiInversiCorridoio;
    }

    
    private void aggiornaCorridoi()
    {

        jListCorridoi.setListData(new String[]{});
        // restituisce lista di stringhe fatta dai nomi dei corridoi ordinati (ignore case)
        TreeSet<String> listaNomiTreeSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        
        for (Map.Entry<Integer, IDatiCorridoio> c : mapDatiCorridoi.entrySet())
        {
            if (corridoioSoddisfaFiltroStazioni(c.getKey()) && corridoioSoddisfaFiltroAreaSimulazione(c.getKey())) listaNomiTreeSet.add(c.getValue().getNomeCorridoio());
        }
        // The selection is kept only if nothing was selected, or if the corridor is still in
        // mapDatiCorridoi and passes both the station filter and the simulation area filter.
        // Otherwise it is treated as deselected.
        if (!(idCorridoioSelezionato==null || 
                (
                        mapDatiCorridoi.containsKey(idCorridoioSelezionato) &&  corridoioSoddisfaFiltroStazioni(idCorridoioSelezionato) && corridoioSoddisfaFiltroAreaSimulazione(idCorridoioSelezionato)))) 
        {
            // se il corridoio selezionato non esiste più o non soddisfa più i filtri,  si considera come non selezionato
            idCorridoioSelezionato=null;
        }
        jListCorridoi.setListData(listaNomiTreeSet.toArray(new String[listaNomiTreeSet.size()]));
        if (idCorridoioSelezionato!=null)
        {
            IDatiCorridoio corridoio = mapDatiCorridoi.getOrDefault(idCorridoioSelezionato, null);
            if (corridoio!=null)
            {
                // Selection is by name, not by id, so the list must contain exactly the name
                // returned by getNomeCorridoio().
                jListCorridoi.setSelectedValue(corridoio.getNomeCorridoio(), true);
            }
            else
            {
                jListCorridoi.setSelectedIndex(-1);
            }
            
        } 
        else 
        {
            // With no surviving selection, the first name in case-insensitive order is selected.
            // An empty list leaves nothing selected.
            if (!listaNomiTreeSet.isEmpty()) {
                jListCorridoi.setSelectedIndex(0);
            }
        }
    }
    
    /**
     * Controlla se il corridoio rispetta il filtro sulle stazioni. Si suppone che venga usato il tipo codice comboBox attuale
     * @param idCorridoio identificativo del corridoio
     * @return true in caso positivo, false altrimenti o se il corridoio non ha archi
     */
    private boolean corridoioSoddisfaFiltroStazioni(int idCorridoio)
    {
        // The id must be a key of mapDatiCorridoi, because its data is dereferenced directly.
        IDatiCorridoio datiCorridoio = mapDatiCorridoi.get(idCorridoio);
        LinkedList<DatiArco> listaArchiDiretti = getListaDatiArcoDirettiCorridoio(datiCorridoio.getDatiCorridoioArchi());
        
        // A corridor with no arcs never passes, even when the filter text is empty.
        if (listaArchiDiretti.isEmpty()) return false;
        // The filter is trimmed and compared as a lowercase substring. For example, " rom "
        // matches a station named "Roma".
        String filtroStringa = searchFieldFiltroStazione.getText().trim();
        if (filtroStringa.isEmpty()) return true;
        // controllo la stazione iniziale del corridoio
        String nomeStazione = interfacciaOrario.getDatiRete().getNomeLocalita(listaArchiDiretti.getFirst().idLocalitaProvenienza, tipoCodiceModel.getSelectedId());
        // A station without a name for this code type is skipped instead of failing.
        if (nomeStazione!=null && nomeStazione.toLowerCase().contains(filtroStringa.toLowerCase())) return true;
        
        // controllo ogni fermata
        for (DatiArco d : listaArchiDiretti)
        {
            nomeStazione = interfacciaOrario.getDatiRete().getNomeLocalita(d.idLocalitaDestinazione, tipoCodiceModel.getSelectedId());
            if (nomeStazione!=null && nomeStazione.toLowerCase().contains(filtroStringa.toLowerCase())) return true;
        }
        // nessuna stazione ha soddisfatto il filtro
        return false;
    }

    @Override
    public void print() {
        // Printing is delegated to every open track window in turn. With none open, nothing is
        // printed.
        for (FinestraStoricoTracce finestra :  finestreStoriciTracce.values())
        {
            finestra.print();
        }
    }

    @Override
    public void save() {
    }
    
    //variabili di controllo colori
    private JRadioButton jRadioButtonColoriCategorie;
    private JRadioButton jRadioButtonColoriTOC;

    // variabili di controllo per treni circolati
    private JSpinner jSpinnerTrasparenzaRitardiSecondariNonSelezionati;
    private JCheckBox jCheckBoxDisegnaRitardiSecondari;
    private JCheckBox jCheckBoxNascondiPartePrimariaRitardiSecondari;

    // variabili per tipoDiLinea
    private JRadioButton jRadioButtonCustomEdgeTypeColors;

    /**
     * Chiude l'intero controllo storico tracce, chiudendo tutte le finestre di tracce aperte!
     */
    @Override
    public void close()
    {
        // Every open track window is closed before registering with TimetableFactory. The map
        // itself is not emptied here.
        for (FinestraStoricoTracce finestra :  finestreStoriciTracce.values())
        {
            finestra.close();
        }
        TimetableFactory.registerWindow(this);
    }

    // variabili di controllo per il caricamento da file
    private JCheckBox jCheckBoxCaricaFile;
    private PlaceholderTextField placeHolderFile;

    // variabili di controllo per il pannello corridoi
    private JList<String> jListCorridoi; 
    private SearchField searchFieldFiltroStazione;
    
    // variabili di controllo per il punto di partenza dell'orizzonte temporale
    private DatePicker datePickerData;

    // variabili di controllo per il titolo
    private JCheckBox jCheckBoxMostraTitolo;
    private JRadioButton jRadioButtonODTitle;

    private JCheckBox jCheckBoxOreInAlto;
}
