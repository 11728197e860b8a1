package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.base.AscoltatoreModifiche;
import com.cymelia.base.AscoltatoreTrenoBase;
import com.cymelia.base.TrenoBase;
import com.cymelia.orario.InterfacciaOrario;
import com.cymelia.orario.UtilitaDate;
import com.cymelia.orario.eventi.AscoltatoreOrario;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.fondamentali.AscoltatoreImpostazioni;
import com.cymelia.fondamentali.Chiudibile;
import com.cymelia.fondamentali.PannelloColore;
import com.cymelia.fondamentali.PlaceHolderTesto;
import com.cymelia.fondamentali.finestre.DialogCaricamento;
import com.cymelia.fondamentali.finestre.FinestraControllo;
import com.cymelia.fondamentali.finestre.Messaggi;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.TimeInterval;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

public class ControlloStoricoTracce extends FinestraControllo implements AscoltatoreTrenoBase, AscoltatoreModifiche, AscoltatoreOrario, TimeIntervalSource, AscoltatoreImpostazioni, Chiudibile {

  private TrenoBase trenoBase;
  ResourceBundle testi;
  InterfacciaOrario interfacciaOrario;
  /**
   * Finestre degli storici tracce, per id del corridoio
   */

  Map<Integer, FinestraStoricoTracce> finestreStoriciTracce = new HashMap<Integer, FinestraStoricoTracce>();
  /**
   * Id del corridoio selezionato
   */
  private Integer idCorridoioSelezionato = null;
  /**
   * Thread per eseguire il caricamento
   */
  private ThreadCaricamento threadCaricamento;
  /**
   * Dialog mostrato durante il caricamento
   */
  private DialogCaricamento dialogCaricamento;
  private DatePicker datePickerData;
  private DatePicker datePickerPrimoGiorno;
  private DatePicker datePickerUltimoGiorno;
  private JCheckBox jCheckBoxCaricaFile;
  private JCheckBox jCheckBoxCircolato;
  private JCheckBox jCheckBoxDimensioniPersonalizzate;
  private JCheckBox jCheckBoxDisegnaRitardiSecondari;
  private JCheckBox jCheckBoxDom;
  private JCheckBox jCheckBoxGio;
  private JCheckBox jCheckBoxKmPointsAssoluti;
  private JCheckBox jCheckBoxLun;
  private JCheckBox jCheckBoxMar;
  private JCheckBox jCheckBoxMedia;
  private JCheckBox jCheckBoxMediana;
  private JCheckBox jCheckBoxMer;
  private JCheckBox jCheckBoxMostraDirezioneInversa;
  private JCheckBox jCheckBoxMostraDirezioneNormale;
  private JCheckBox jCheckBoxMostraDistanze;

  private JCheckBox jCheckBoxMostraOreArriviPartenze;
  private JCheckBox jCheckBoxMostraTreniSenzaPianificato;
  private JCheckBox jCheckBoxNascondiPartePrimariaRitardiSecondari;
  private JCheckBox jCheckBoxPercentualeRitardo;
  private JCheckBox jCheckBoxPianificato;
  private JCheckBox jCheckBoxSab;
  private JCheckBox jCheckBoxVen;
  private JRadioButton jRadioButtonMostraInterdistanze;
  private JRadioButton jRadioButtonMostraKmPoints;
  private JRadioButton jRadioButtonNumeriTreniCircolatoMai;
  private JRadioButton jRadioButtonNumeriTreniCircolatoOnOver;
  private JRadioButton jRadioButtonNumeriTreniCircolatoSempre;
  private JRadioButton jRadioButtonNumeriTreniInclinati;
  private JRadioButton jRadioButtonNumeriTreniMai;
  private JRadioButton jRadioButtonNumeriTreniOnOver;
  private JRadioButton jRadioButtonNumeriTreniOrizzontali;
  private JRadioButton jRadioButtonNumeriTreniSempre;
  private JSpinner jSpinnerAltezza;
  private JSpinner jSpinnerCircolatoA;
  private JSpinner jSpinnerCircolatoDa;
  private JSpinner jSpinnerLarghezza;
  private JSpinner jSpinnerSpessoreCircolatoSenzaPianificato;
  private JSpinner jSpinnerSpessoreMedia;
  private JSpinner jSpinnerSpessoreMediana;
  private JSpinner jSpinnerSpessorePianificato;
  private JSpinner jSpinnerTrasparenzaRitardiSecondariNonSelezionati;
  private PannelloColore pannelloColoreMedia;
  private PannelloColore pannelloColoreMediana;
  private PannelloColore pannelloColorePercentiliA;
  private PannelloColore pannelloColorePercentiliDa;
  private PlaceHolderTesto placeHolderDurata;
  private PlaceHolderTesto placeHolderFile;
  private PlaceHolderTesto placeHolderOraInizio;
  private PlaceHolderTesto placeHolderTaglioCode;

  /**
   * Carica lo storico tracce del corridoio selezionato e ne mostra la finestra
   */
  final void carica() {
    try {
      // Stops before any window is created or configured when the form values fail validation; the
      // finally block still runs, so the loading thread reference and dialog are cleared on this
      // early exit too.
      if(!controlloValori()) return;
      
      //verifica che ora di inizio e durata siano numeri interi
      Integer.parseInt(placeHolderOraInizio.getText().trim());
      // These parses only validate: a non-integer start hour or duration throws
      // NumberFormatException, which skips the rest of the load, while the raw text is what
      // getTimeInterval later passes to the scenario.
      Integer.parseInt(placeHolderDurata.getText().trim());
      
      //giorno del pianificato corrispondente alla data scelta
      int giornata = UtilitaDate.daysBetween(trenoBase.scenario.dataInizio, datePickerData.getDate());
      FinestraStoricoTracce storicoTracce = provideFinestraStoricoTracceByIdCorridoio(idCorridoioSelezionato);
      //array di archi del corridoio
      LinkedList<DatiCorridoioArco> daCor = ((IDatiCorridoio) interfacciaOrario.getRete().getCorridoi().get(idCorridoioSelezionato)).getDatiCorridoioArchi();

      TimeInterval timeInterval = getTimeInterval();
      storicoTracce.getStoricoTracce().inizializza(idCorridoioSelezionato
        , daCor, getTitoloStoricoTracce(daCor)
        , getTitoloOrarioGraficoBaseNomeCorridoio(), timeInterval, getArchiDirettiCorridoio(daCor), getArchiInversiCorridoio(daCor)
        , null, null);
      storicoTracce.getStoricoTracce().setGiornataPianificato(giornata);
      storicoTracce.getStoricoTracce().setTimeIntervalSource(this);
      storicoTracce.getStoricoTracce().setListaDatiCorridoio(daCor);
      
      storicoTracce.getStoricoTracce().setMostraDirezioneNormale(jCheckBoxMostraDirezioneNormale.isSelected());
      storicoTracce.getStoricoTracce().setMostraDirezioneInversa(jCheckBoxMostraDirezioneInversa.isSelected());

      storicoTracce.getStoricoTracce().setDisegnaPianificato(jCheckBoxPianificato.isSelected());
      if(jCheckBoxCaricaFile.isSelected()) {
        int da = ((Integer)jSpinnerCircolatoDa.getValue()).intValue();
        int a = ((Integer)jSpinnerCircolatoA.getValue()).intValue();
        // A day range with start after end is rejected with a warning before the file is opened;
        // the window has already been initialised with the corridor data at this point and is left
        // as is, without being shown.
        if(da > a) {
          Messaggi.showMessageWithType(this, testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFine"), testi.getString("ControlloStoricoTracce.dataInizioNonPrecedenteADataFineTitolo"),
                                                JOptionPane.WARNING_MESSAGE);
          return;
        }
        InterfacciaFile interfacciaFile = InterfacciaFile.createNew(new File(placeHolderFile.getText().trim())
          , interfacciaOrario, true);
        
        storicoTracce.getStoricoTracce().setGiornoIniziale(da);
        storicoTracce.getStoricoTracce().setGiornoFinale(a);
        storicoTracce.getStoricoTracce().setInterfacciaFile(interfacciaFile);
      } else {
        // Without a file, the first and last days come from the date pickers as day offsets from
        // the scenario start date, on the same scale as the day index used for the planned
        // timetable.
        storicoTracce.getStoricoTracce().setGiornoIniziale(UtilitaDate.daysBetween(trenoBase.scenario.dataInizio, datePickerPrimoGiorno.getDate()));
        storicoTracce.getStoricoTracce().setGiornoFinale(UtilitaDate.daysBetween(trenoBase.scenario.dataInizio, datePickerUltimoGiorno.getDate()));
        storicoTracce.getStoricoTracce().setInterfacciaFile(null);
      }

      // A false result stops before the drawing options are applied and before the window is made
      // visible.
      if(!aggiornaContenutoStoricoTracce(storicoTracce.getStoricoTracce())) return;
      storicoTracce.getStoricoTracce().setListaGiorni(getGiornate());
      // Delays are drawn only when the option is checked and at least one percentile is
      // configured; an empty percentile list turns delay drawing off even when the box is ticked.
      storicoTracce.getStoricoTracce().setDisegnaRitardi(
          jCheckBoxPercentualeRitardo.isSelected()
        && (getPercentuali().length > 0));
      
      storicoTracce.getStoricoTracce().setDisegnaRitardiSecondari(jCheckBoxDisegnaRitardiSecondari.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaPartePrimariaRitardiSecondari(!jCheckBoxNascondiPartePrimariaRitardiSecondari.isSelected());
      
      storicoTracce.getStoricoTracce().setDisegnaCircolato(jCheckBoxCircolato.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaMedia(jCheckBoxMedia.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaMediana(jCheckBoxMediana.isSelected());
      storicoTracce.getStoricoTracce().setColoreMedie(pannelloColoreMedia.getColor());
      storicoTracce.getStoricoTracce().setColoreMediane(pannelloColoreMediana.getColor());
      storicoTracce.getStoricoTracce().setColorePercentili(pannelloColorePercentiliDa.getColor(), pannelloColorePercentiliA.getColor());
      storicoTracce.getStoricoTracce().setMostraOreArrivoPartenza(jCheckBoxMostraOreArriviPartenze.isSelected());
      storicoTracce.getStoricoTracce().setDisegnaTreniSenzaPianificato(jCheckBoxMostraTreniSenzaPianificato.isSelected());
      storicoTracce.getStoricoTracce().setSpessoreMedia(((Float)jSpinnerSpessoreMedia.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setSpessoreMediana(((Float)jSpinnerSpessoreMediana.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setSpessorePianificato(((Float)jSpinnerSpessorePianificato.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setSpessoreCircolatoSenzaPianificato(((Float)jSpinnerSpessoreCircolatoSenzaPianificato.getValue()).floatValue());
      storicoTracce.getStoricoTracce().setVisualizzazioneEtichettaTrenoCircolato(getVisualizzazioneEtichettaTrenoCircolato());
      storicoTracce.getStoricoTracce().setTrasparenzaRitardiSecondariNonSelezionati(((Integer)jSpinnerTrasparenzaRitardiSecondariNonSelezionati.getValue()).intValue());

      storicoTracce.getStoricoTracce().setUsaColoriTreni(getSelezioneColoreTrenoEnum());
      
      storicoTracce.getStoricoTracce().aggiornaSottoGrafici();
      storicoTracce.getStoricoTracce().repaint();
      // The change handlers are called with a null event to push the current checkbox and radio
      // states onto every open window, including the one just configured; they must not read their
      // event argument.
      aggiornaRappresentazioneNumeriTreni(null);
      aggiornaRappresentazioneInterdistanze(null);
      jCheckBoxOreInAltoItemStateChanged(null);
      jCheckBoxOreInBassoItemStateChanged(null);
      jCheckBoxMostraDataItemStateChanged(null);
      jCheckBoxMostraTitoloItemStateChanged(null);
      jCheckBoxKmPointsAssolutiItemStateChanged(null);
      jRadioButtonCustomEdgeTypeColorsItemStateChanged(null);
      // The window is shown before the custom size is applied, and pack() then recomputes the
      // frame around the new content-pane preferred size.
      storicoTracce.setVisible(true);
      if(jCheckBoxDimensioniPersonalizzate.isSelected()) {
        storicoTracce.getContentPane().setPreferredSize(new Dimension(
          ((Integer)jSpinnerLarghezza.getValue()).intValue()
          , ((Integer)jSpinnerAltezza.getValue()).intValue()));
        storicoTracce.getContentPane().setSize(new Dimension(
          ((Integer)jSpinnerLarghezza.getValue()).intValue()
          , ((Integer)jSpinnerAltezza.getValue()).intValue()));
        storicoTracce.pack();
      }
      storicoTracce.requestFocus();
  } finally {
    // Runs on every exit path, including the early returns and any exception, so the loading
    // dialog is always hidden and a new load can start; dialogCaricamento is assumed non-null
    // here, since it is dereferenced without a check.
    threadCaricamento = null;
    dialogCaricamento.setVisible(false);
    dialogCaricamento = null;
  }

  }

  @Override
  public TimeInterval getTimeInterval() {
    // With a file loaded the interval is anchored to day index 0 instead of the chosen date, since
    // the day range then comes from the spinners rather than the calendar.
    if(jCheckBoxCaricaFile.isSelected()) {
      return trenoBase.scenario.timeIntervalForDayIndexAndHours(0, 
      placeHolderOraInizio.getText(), placeHolderDurata.getText());
    } else {
      return trenoBase.scenario.timeIntervalForDateAndHours(
      datePickerData.getDate(), 
      placeHolderOraInizio.getText(), placeHolderDurata.getText());
    }
  }

  /**
   * Restituisce i giorni della settimana selezionati, da lunedì a domenica
   * @return un elemento per giorno, true se selezionato
   */
  private boolean[] getGiornateOK() {
    // Index 0 is Monday and index 6 is Sunday; callers rely on this order.
    boolean[] giorniOK = new boolean[7];
    giorniOK[0] = jCheckBoxLun.isSelected();
    giorniOK[1] = jCheckBoxMar.isSelected();
    giorniOK[2] = jCheckBoxMer.isSelected();
    giorniOK[3] = jCheckBoxGio.isSelected();
    giorniOK[4] = jCheckBoxVen.isSelected();
    giorniOK[5] = jCheckBoxSab.isSelected();
    giorniOK[6] = jCheckBoxDom.isSelected();
    return giorniOK;
  }

  private Set<Integer> getGiornate() {
    return giornate(getGiornateOK());
  }

  /**
   * Exactly one radio button of the group is expected to be selected; if none is, an
   * IllegalStateException is thrown rather than a default being picked.
   */
  private VisualizzazioneEtichettaTreno getVisualizzazioneEtichettaTreno() {
    if(jRadioButtonNumeriTreniMai.isSelected()) return VisualizzazioneEtichettaTreno.MAI;
    else if(jRadioButtonNumeriTreniOnOver.isSelected()) return VisualizzazioneEtichettaTreno.ONMOUSEOVER;
    else if(jRadioButtonNumeriTreniSempre.isSelected()) return VisualizzazioneEtichettaTreno.SEMPRE;
    else throw new IllegalStateException("Visualizzazione etichetta treno non selezionata");
  }

  private VisualizzazioneEtichettaTreno getVisualizzazioneEtichettaTrenoCircolato() {
    if(jRadioButtonNumeriTreniCircolatoMai.isSelected()) return VisualizzazioneEtichettaTreno.MAI;
    else if(jRadioButtonNumeriTreniCircolatoOnOver.isSelected()) return VisualizzazioneEtichettaTreno.ONMOUSEOVER;
    else if(jRadioButtonNumeriTreniCircolatoSempre.isSelected()) return VisualizzazioneEtichettaTreno.SEMPRE;
    else throw new IllegalStateException("Visualizzazione etichetta treno non selezionata");
  }

  /**
   * Each button is set from the matching enum test, so the value given must make exactly one of
   * them true for the group to stay consistent.
   */
  private void setVisualizzazioneEtichettaTrenoCircolato(VisualizzazioneEtichettaTreno etichettaTreno) {
    jRadioButtonNumeriTreniCircolatoMai.setSelected(etichettaTreno.isMai());
    jRadioButtonNumeriTreniCircolatoOnOver.setSelected(etichettaTreno.isOnMouseOver());
    jRadioButtonNumeriTreniCircolatoSempre.setSelected(etichettaTreno.isSempre());
  }

  private void setVisualizzazioneEtichettaTreno(VisualizzazioneEtichettaTreno etichettaTreno) {
    jRadioButtonNumeriTreniMai.setSelected(etichettaTreno.isMai());
    jRadioButtonNumeriTreniOnOver.setSelected(etichettaTreno.isOnMouseOver());
    jRadioButtonNumeriTreniSempre.setSelected(etichettaTreno.isSempre());
  }

  private PosizioneEtichettaTreno getPosizioneEtichettaTreno() {
    if(jRadioButtonNumeriTreniOrizzontali.isSelected()) return PosizioneEtichettaTreno.ORIZZONTALE;
    else if(jRadioButtonNumeriTreniInclinati.isSelected()) return PosizioneEtichettaTreno.INCLINATA;
    else throw new IllegalStateException("Posizione etichetta treno non selezionata");
  }

  private void setPosizioneEtichettaTreno(PosizioneEtichettaTreno posizione) {
    jRadioButtonNumeriTreniInclinati.setSelected(posizione.isInclinata());
    jRadioButtonNumeriTreniOrizzontali.setSelected(posizione.isOrizzontale());
  }

  private void aggiornaRappresentazioneInterdistanze(ItemEvent arg0) {
    // The choice between km points and inter-distances is only editable while distances are shown.
    jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
    jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
    for(FinestraStoricoTracce f : finestreStoriciTracce.values()) {
      StoricoTracce s = f.getStoricoTracce();
      // Both flags are false whenever distances are hidden, whichever radio button is still
      // selected.
      s.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
      s.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
      s.repaint();
    }
  }
  private void aggiornaRappresentazioneKmPointsAssoluti(ItemEvent arg0) {
    for(FinestraStoricoTracce f : finestreStoriciTracce.values()) {
      StoricoTracce s = f.getStoricoTracce();
      s.setMostraKmPointsAssoluti(jCheckBoxKmPointsAssoluti.isSelected());
      s.repaint();
    }
  }

  /**
   * Uses the window's current blocked state as the second argument.
   */
  final boolean aggiornaContenutoStoricoTracce(StoricoTracce aggiornata) {
    return aggiornaContenutoStoricoTracce(aggiornata, aggiornata.isInBlocco());
  }

  private int getTaglioCode() {
    // An empty or non-numeric field leaves Integer.MAX_VALUE, which means no cut is applied; any
    // parse failure is swallowed on purpose.
    int taglioCode = Integer.MAX_VALUE;
    try {
      taglioCode = Integer.parseInt(placeHolderTaglioCode.getText().trim());
    } catch(Exception ex) {
    }
    return taglioCode;
  }


}
