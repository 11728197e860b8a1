package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.database.TimetableInterface;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.UIManager;

public class ControlloStoricoTracce extends BaseFrame implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener {

    private MainWindowController trenoBase;

    TimetableInterface interfacciaOrario;
    TipoCodiceComboBox tipoCodiceModel;
    private AreaComboBoxModel areaSimulazioneModel;
    Collection<IDatiTipoDiLocalita> tipiLocalitaPermessi = new HashSet<>();

    private DatePicker datePickerData, datePickerPrimoGiorno, datePickerUltimoGiorno;
    private JCheckBox jCheckBoxLun, jCheckBoxMar, jCheckBoxMer, jCheckBoxGio, jCheckBoxVen, jCheckBoxSab, jCheckBoxDom;
    private JCheckBox jCheckBoxCaricaFile, jCheckBoxPercentualeRitardo, jCheckBoxCircolato, jCheckBoxDisegnaRitardiSecondari, jCheckBoxMedia, jCheckBoxMediana, jCheckBoxPianificato;
    private JCheckBox jCheckBoxNascondiPartePrimariaRitardiSecondari, jCheckBoxOreInAlto, jCheckBoxOreInBasso, jCheckBoxDimensioniPersonalizzate;
    private JRadioButton jRadioButtonColoriCategorie, jRadioButtonColoriTOC, jRadioButtonColoriTreni;
    private PlaceholderTextField placeHolderDurata, placeHolderOraInizio;
    private PlaceholderTextField placeHolderFile, placeHolderFont, placeHolderPercentuali;

    private JSpinner jSpinnerIntervalloTaccheCorte, jSpinnerIntervalloTaccheLunghe, jSpinnerIntervalloTaccheGrigie, jSpinnerSpessoreMedia, jSpinnerSpessoreMediana, jSpinnerSpessorePianificato;
    private JSpinner jSpinnerLarghezza, jSpinnerAltezza, jSpinnerCircolatoDa, jSpinnerCircolatoA;
    private ColorPickerPanel pannelloColoreMedia, pannelloColoreMediana, pannelloColoreCircolato, pannelloColorePercentiliDa, pannelloColorePercentiliA;
    private JCheckBox jCheckBoxMostraDirezioneNormale, jCheckBoxMostraDirezioneInversa, jCheckBoxMostraTitolo, jCheckBoxMostraData, jCheckBoxMostraDistanze, jCheckBoxKmPointsAssoluti, jCheckBoxMostraBinari, 
            jCheckBoxMostraOreArriviPartenze, jCheckBoxMostraTreniSenzaPianificato, jCheckBoxEtichetteTreniSenzaPianificato;
    private JSpinner jSpinnerTrasparenzaRitardiSecondariNonSelezionati;
    private JRadioButton jRadioButtonColoreCircolatoFisso, jRadioButtonColoreCircolatoDaTreno, jRadioButtonMostraKmPoints, jRadioButtonMostraInterdistanze;
    private JRadioButton jRadioButtonCustomEdgeTypeColors, jRadioButtonDefaultEdgeTypeColors, jRadioButtonODTitle, jRadioButtonCorridorNameTitle;
    
    
    /**
     * Writes the window state into the per-scenario map under "ControlloStoricoTracce". caricaDati
     * reads the same keys back, so renaming a key here without renaming it there silently drops
     * the saved value and falls back to the default.
     */
    private void salvaDati() {
        Map<String, Object> d = trenoBase.getScenarioData("ControlloStoricoTracce");
        WindowPlacement.saveWindowState(this, d);

        d.put("IdTipoCodice", tipoCodiceModel.getSelectedId());
        d.put("Data", datePickerData.getDate());
        d.put("DataPrimoGiorno", datePickerPrimoGiorno.getDate());
        d.put("DataUltimoGiorno", datePickerUltimoGiorno.getDate());
        d.put("OraInizio", placeHolderOraInizio.getText());
        d.put("Durata", placeHolderDurata.getText());
        d.put("MostraDirezioneNormale", jCheckBoxMostraDirezioneNormale.isSelected());
        d.put("MostraDirezioneInversa", jCheckBoxMostraDirezioneInversa.isSelected());
        d.put("SpessoreMedia", jSpinnerSpessoreMedia.getValue());
        d.put("SpessoreMediana", jSpinnerSpessoreMediana.getValue());
        d.put("SpessorePianificato", jSpinnerSpessorePianificato.getValue());
        d.put("DimensioniPersonalizzate", jCheckBoxDimensioniPersonalizzate.isSelected());
        d.put("Larghezza", jSpinnerLarghezza.getValue());
        d.put("Altezza", jSpinnerAltezza.getValue());
        d.put("PosizioneEtichettaTreno", getPosizioneEtichettaTreno().name());
        d.put("VisualizzazioneEtichettaTreno", getVisualizzazioneEtichettaTreno().name());
        // The key is "Font32", not "Font". caricaDati reads this exact key and falls back to a
        // theme font when it is missing or unreadable.
        d.put("Font32", placeHolderFont.getText());
        d.put("VisualizzazioneEtichettaTrenoCircolato", getVisualizzazioneEtichettaTrenoCircolato().name());
        d.put("TaccheCorte", jSpinnerIntervalloTaccheCorte.getValue());
        d.put("TaccheLunghe", jSpinnerIntervalloTaccheLunghe.getValue());
        d.put("TaccheGrigie", jSpinnerIntervalloTaccheGrigie.getValue());
        d.put("MostraTitolo", jCheckBoxMostraTitolo.isSelected());
        d.put("OreInAlto", jCheckBoxOreInAlto.isSelected());
        d.put("OreInBasso", jCheckBoxOreInBasso.isSelected());
        d.put("MostraData", jCheckBoxMostraData.isSelected());
        d.put("MostraDistanze", jCheckBoxMostraDistanze.isSelected());        
        d.put("MostraKmPoints", jRadioButtonMostraKmPoints.isSelected());
        d.put("MostraKmPointsAssoluti", jCheckBoxKmPointsAssoluti.isSelected());        
        // The key is spelled "MostraInteristanze". caricaDati reads the same spelling, so both
        // sides must change together or the saved choice is lost.
        d.put("MostraInteristanze", jRadioButtonMostraInterdistanze.isSelected());        
        
        d.put("MostraBinari", jCheckBoxMostraBinari.isSelected());     
        
        // Si salvano solo gli ID dei tipi di località permessi
        Set<Integer> selectedLocType = new HashSet<>();
        for (IDatiTipoDiLocalita t : tipiLocalitaPermessi) selectedLocType.add(t.getID());
        d.put("TipiLocalitaPermessi", selectedLocType);
        
        d.put("Lun", jCheckBoxLun.isSelected());
        d.put("Mar", jCheckBoxMar.isSelected());
        d.put("Mer", jCheckBoxMer.isSelected());
        d.put("Gio", jCheckBoxGio.isSelected());
        d.put("Ven", jCheckBoxVen.isSelected());
        d.put("Sab", jCheckBoxSab.isSelected());
        d.put("Dom", jCheckBoxDom.isSelected());
        d.put("CaricaDaFile", jCheckBoxCaricaFile.isSelected());
        d.put("FileCircolato", placeHolderFile.getText());
        // Spinner values are cast to int before storing. caricaDati casts them back to int, so a
        // spinner whose model yields another Number type would throw a ClassCastException here.
        d.put("CircolatoDaInt", (int)jSpinnerCircolatoDa.getValue());
        d.put("CircolatoAInt", (int)jSpinnerCircolatoA.getValue());
        d.put("PercentualeRitardo", jCheckBoxPercentualeRitardo.isSelected());
        d.put("Circolato", jCheckBoxCircolato.isSelected());
        d.put("RitardiSecondari", jCheckBoxDisegnaRitardiSecondari.isSelected());
        d.put("NascondiPartePrimariaRitardiSecondari", jCheckBoxNascondiPartePrimariaRitardiSecondari.isSelected());
        d.put("Media", jCheckBoxMedia.isSelected());
        d.put("Mediana", jCheckBoxMediana.isSelected());
        d.put("Pianificato", jCheckBoxPianificato.isSelected());
        d.put("ColoreMedia", pannelloColoreMedia.getColor());
        d.put("ColoreMediana", pannelloColoreMediana.getColor());
        d.put("ColoreCircolato", pannelloColoreCircolato.getColor());
        d.put("ColorePercentiliDa", pannelloColorePercentiliDa.getColor());
        d.put("ColorePercentiliA", pannelloColorePercentiliA.getColor());
        d.put("CircolatoDaTreno", jRadioButtonColoreCircolatoDaTreno.isSelected());
        d.put("CircolatoFisso", jRadioButtonColoreCircolatoFisso.isSelected());
        d.put("MostraOreArriviPartenza", jCheckBoxMostraOreArriviPartenze.isSelected());
        d.put("MostraTreniSenzaPianificato", jCheckBoxMostraTreniSenzaPianificato.isSelected());
        d.put("MostraEtichetteTreniSenzaPianificato", jCheckBoxEtichetteTreniSenzaPianificato.isSelected());
        // Stored as int because caricaDati reads it back with an (int) cast and a default of 80.
        d.put("TrasparenzaRitardiSecondariNonSelezionati", (int)jSpinnerTrasparenzaRitardiSecondariNonSelezionati.getValue());
        // This writes the same checkbox as "PercentualeRitardo". On load the later
        // "MostraPercentualiRitardo" read overwrites the earlier one, so this key is the one that
        // decides the restored state.
        d.put("MostraPercentualiRitardo", jCheckBoxPercentualeRitardo.isSelected());        
        d.put("PercentualiRitardo", placeHolderPercentuali.getText());        
        d.put("SelezioneColoreTreno", getSelezioneColoreTrenoEnum().name());
        d.put("ColoriTipoDiArcoCustom", jRadioButtonCustomEdgeTypeColors.isSelected());
        d.put("TitoloOD", jRadioButtonODTitle.isSelected());
        // The selected area goes into the same scenario map as every other key, fetched again by
        // name. caricaDati reads it back with a default of -1 when no area was saved.
        trenoBase.getScenarioData("ControlloStoricoTracce").put("IDAreaSimulazioneSelezionata", areaSimulazioneModel.getSelectedId());


    }

    /**
     * Restores every control from the scenario map, using a default for each missing key. The
     * casts assume the value types that salvaDati wrote. A value of a different type throws, and
     * only the date, type-code and font blocks catch exceptions.
     */
    private void caricaDati() {
        Map<String, Object> d = trenoBase.getScenarioData("ControlloStoricoTracce");
        WindowPlacement.restoreWindow(this, d);

        try {
            // The default for the first two dates is the scenario start date. The last day
            // defaults to one day later: 24*3600*1000 = 86,400,000 ms added to dataInizio. The
            // product fits in an int, which is 86,400,000 < 2,147,483,647.
            datePickerData.setDate((Date)d.getOrDefault("Data", trenoBase.scenario.dataInizio));
            datePickerPrimoGiorno.setDate((Date)d.getOrDefault("DataPrimoGiorno", trenoBase.scenario.dataInizio));
            datePickerUltimoGiorno.setDate((Date)d.getOrDefault("DataUltimoGiorno", new Date(trenoBase.scenario.dataInizio.getTime() + 24*3600*1000)));            
        } catch (PropertyVetoException e) {
            try {
                datePickerData.setDate(trenoBase.scenario.dataInizio);
                datePickerPrimoGiorno.setDate(trenoBase.scenario.dataInizio);
                datePickerUltimoGiorno.setDate(trenoBase.scenario.dataFine);
            } catch (PropertyVetoException ex) {

            }
        }

        try {
            // Casting null to int throws a NullPointerException when no type code was saved. The
            // empty catch turns that, or any selection failure, into keeping the model's current
            // selection.
            tipoCodiceModel.selectById((int)d.get("IdTipoCodice"));
        } catch (Exception ex) {

        }


        // Start hour and duration are kept as free text. The defaults are "6" and "4".
        placeHolderOraInizio.setText((String)d.getOrDefault("OraInizio", "6"));
        placeHolderDurata.setText((String)d.getOrDefault("Durata", "4"));
        jCheckBoxMostraDirezioneNormale.setSelected((Boolean)d.getOrDefault("MostraDirezioneNormale", true));
        jCheckBoxMostraDirezioneInversa.setSelected((Boolean)d.getOrDefault("MostraDirezioneInversa", true));
        jCheckBoxDimensioniPersonalizzate.setSelected((Boolean)d.getOrDefault("DimensioniPersonalizzate", false));
        // Width and height are unboxed as int. A stored value must be an Integer or the cast
        // throws.
        jSpinnerLarghezza.setValue((int)d.getOrDefault("Larghezza", 500));
        jSpinnerAltezza.setValue((int)d.getOrDefault("Altezza", 500));
        // Enum names are stored as strings. A name no longer present in the enum makes valueOf
        // throw IllegalArgumentException, and nothing catches it here.
        setPosizioneEtichettaTreno(PosizioneEtichettaTreno.valueOf(d.getOrDefault("PosizioneEtichettaTreno", PosizioneEtichettaTreno.INCLINATA.name()).toString()));
        setVisualizzazioneEtichettaTreno(VisualizzazioneEtichettaTreno.valueOf(d.getOrDefault("VisualizzazioneEtichettaTreno", VisualizzazioneEtichettaTreno.ONMOUSEOVER.name()).toString()));
        setVisualizzazioneEtichettaTrenoCircolato(VisualizzazioneEtichettaTreno.valueOf(d.getOrDefault("VisualizzazioneEtichettaTrenoCircolato", VisualizzazioneEtichettaTreno.MAI.name()).toString()));
        try {
            // When the saved font string is missing, the default depends on the theme: the UI's
            // "verySmallDefaultFont" converted to text, or the literal "Tahoma, PLAIN, 11". If
            // anything in the lookup throws, the same default is applied again outside the map
            // lookup.
            placeHolderFont.setText(d.getOrDefault("Font32", TrenoMain.isLightOrDarkTheme() ? DatiTipoDiLocalita.daFontAStringa(UIManager.getFont("verySmallDefaultFont")): "Tahoma, PLAIN, 11").toString());
        } catch (Exception b1) {
            placeHolderFont.setText(TrenoMain.isLightOrDarkTheme() ? DatiTipoDiLocalita.daFontAStringa(UIManager.getFont("verySmallDefaultFont")): "Tahoma, PLAIN, 11");
        }
        jSpinnerIntervalloTaccheCorte.setValue((int)d.getOrDefault("TaccheCorte", 1));
        jSpinnerIntervalloTaccheLunghe.setValue((int)d.getOrDefault("TaccheLunghe", 5));
        jSpinnerIntervalloTaccheGrigie.setValue((int)d.getOrDefault("TaccheGrigie", 60));


        jCheckBoxMostraTitolo.setSelected((Boolean)d.getOrDefault("MostraTitolo", true));
        jCheckBoxOreInAlto.setSelected((Boolean)d.getOrDefault("OreInAlto", true));
        jCheckBoxOreInBasso.setSelected((Boolean)d.getOrDefault("OreInBasso", false));
        jCheckBoxMostraData.setSelected((Boolean)d.getOrDefault("MostraData", true));
        jCheckBoxMostraDistanze.setSelected((Boolean)d.getOrDefault("MostraDistanze", true));
        jRadioButtonMostraKmPoints.setSelected((Boolean)d.getOrDefault("MostraKmPoints", true));
        jCheckBoxKmPointsAssoluti.setSelected((Boolean)d.getOrDefault("MostraKmPointsAssoluti", false));    
        jRadioButtonMostraInterdistanze.setSelected((Boolean)d.getOrDefault("MostraInteristanze", false));
        
        
        jCheckBoxMostraBinari.setSelected((Boolean)d.getOrDefault("MostraBinari", true));
    
        // Senza una selezione salvata tutti i tipi di località sono permessi
        tipiLocalitaPermessi = new HashSet<>();
        // The map stores Object values, so this cast is unchecked. A null result means nothing was
        // ever saved, and then every current location type is allowed.
        Set<Integer> selectedLocType = (Set<Integer>)d.get("TipiLocalitaPermessi");
        for (IDatiTipoDiLocalita t : interfacciaOrario.getConfiguration().getLocationTypes().getAll()) 
            if (selectedLocType == null) tipiLocalitaPermessi.add(t);
            else if (selectedLocType.contains(t.getID())) tipiLocalitaPermessi.add(t);

        // Thickness values are cast to Float, so the spinners must have stored Float values. The
        // default of 2f keeps this consistent on first use.
        jSpinnerSpessoreMedia.setValue((Float)d.getOrDefault("SpessoreMedia", 2f));
        jSpinnerSpessoreMediana.setValue((Float)d.getOrDefault("SpessoreMediana", 2f));
        jSpinnerSpessorePianificato.setValue((Float)d.getOrDefault("SpessorePianificato", 2f));

        // Intersects with the current configuration's types. Each member was taken from the same
        // collection in the loop above, so this only changes the set if equality of the types
        // differs from identity or the collection changed in between.
        tipiLocalitaPermessi.retainAll(interfacciaOrario.getConfiguration().getLocationTypes().getAll());

        jCheckBoxLun.setSelected((Boolean)d.getOrDefault("Lun", true));
        jCheckBoxMar.setSelected((Boolean)d.getOrDefault("Mar", true));
        jCheckBoxMer.setSelected((Boolean)d.getOrDefault("Mer", true));
        jCheckBoxGio.setSelected((Boolean)d.getOrDefault("Gio", true));
        jCheckBoxVen.setSelected((Boolean)d.getOrDefault("Ven", true));
        jCheckBoxSab.setSelected((Boolean)d.getOrDefault("Sab", true));
        jCheckBoxDom.setSelected((Boolean)d.getOrDefault("Dom", true));
        jCheckBoxCaricaFile.setSelected((Boolean)d.getOrDefault("CaricaDaFile", false));
        placeHolderFile.setText((String)d.getOrDefault("FileCircolato", ""));
        jSpinnerCircolatoDa.setValue((int)d.getOrDefault("CircolatoDaInt", 0));
        jSpinnerCircolatoA.setValue((int)d.getOrDefault("CircolatoAInt", 100));
        jCheckBoxPercentualeRitardo.setSelected((Boolean)d.getOrDefault("PercentualeRitardo", false));
        jCheckBoxCircolato.setSelected((Boolean)d.getOrDefault("Circolato", true));
        jCheckBoxDisegnaRitardiSecondari.setSelected((Boolean)d.getOrDefault("RitardiSecondari", false));
        jCheckBoxNascondiPartePrimariaRitardiSecondari.setSelected((Boolean)d.getOrDefault("NascondiPartePrimariaRitardiSecondari", false));
        // Hiding the primary part makes sense only when secondary delays are drawn. Its enabled
        // state follows that checkbox as just restored, so this line must stay after the
        // RitardiSecondari read.
        jCheckBoxNascondiPartePrimariaRitardiSecondari.setEnabled(jCheckBoxDisegnaRitardiSecondari.isSelected());
        jCheckBoxMedia.setSelected((Boolean)d.getOrDefault("Media", false));
        jCheckBoxMediana.setSelected((Boolean)d.getOrDefault("Mediana", false));
        jCheckBoxPianificato.setSelected((Boolean)d.getOrDefault("Pianificato", true));
        pannelloColoreMedia.setColor((Color)d.getOrDefault("ColoreMedia", new Color(50, 182, 80)));
        pannelloColoreMediana.setColor((Color)d.getOrDefault("ColoreMediana", new Color(43, 43, 189)));
        pannelloColoreCircolato.setColor((Color)d.getOrDefault("ColoreCircolato", new Color(13, 201, 255)));
        pannelloColorePercentiliDa.setColor((Color)d.getOrDefault("ColorePercentiliDa", new Color(0, 0, 221)));
        pannelloColorePercentiliA.setColor((Color)d.getOrDefault("ColorePercentiliA", new Color(136, 187, 221)));
        jRadioButtonColoreCircolatoDaTreno.setSelected((Boolean)d.getOrDefault("CircolatoDaTreno", true));
        jRadioButtonColoreCircolatoFisso.setSelected((Boolean)d.getOrDefault("CircolatoFisso", false));
        jCheckBoxMostraOreArriviPartenze.setSelected((Boolean)d.getOrDefault("MostraOreArriviPartenza", false));
        jCheckBoxMostraTreniSenzaPianificato.setSelected((Boolean)d.getOrDefault("MostraTreniSenzaPianificato", false));
        jCheckBoxEtichetteTreniSenzaPianificato.setSelected((Boolean)d.getOrDefault("MostraEtichetteTreniSenzaPianificato", false));        
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati.setValue((int)d.getOrDefault("TrasparenzaRitardiSecondariNonSelezionati", 80));        
        // This overwrites the value set from "PercentualeRitardo" a few lines above. The two keys
        // hold the same checkbox state as saved by salvaDati.
        jCheckBoxPercentualeRitardo.setSelected((Boolean)d.getOrDefault("MostraPercentualiRitardo", false));
        // The default is a comma-separated list of percentiles: 5, 30, 60, 90.
        placeHolderPercentuali.setText((String)d.getOrDefault("PercentualiRitardo", "5,30,60,90"));

        // Exactly one of the three colour-source radio buttons is selected for each mode. The
        // default mode is DA_CATEGORIA. An unknown stored name throws in valueOf.
        ModalitaRicerca s = ModalitaRicerca.valueOf((String)d.getOrDefault("SelezioneColoreTreno", ModalitaRicerca.DA_CATEGORIA.name()));
        switch (s) {
            case DA_TRENO -> { jRadioButtonColoriTreni.setSelected(true); jRadioButtonColoriCategorie.setSelected(false); jRadioButtonColoriTOC.setSelected(false);}
            case DA_CATEGORIA -> { jRadioButtonColoriTreni.setSelected(false); jRadioButtonColoriCategorie.setSelected(true); jRadioButtonColoriTOC.setSelected(false);}
            case DA_TOC -> { jRadioButtonColoriTreni.setSelected(false); jRadioButtonColoriCategorie.setSelected(false); jRadioButtonColoriTOC.setSelected(true);}
        }
        
        // Each pair of radio buttons is driven from a single boolean, so one button of the pair is
        // always on and the other off. The defaults are the standard edge-type colours and the
        // origin-destination title.
        boolean customColor = (Boolean)d.getOrDefault("ColoriTipoDiArcoCustom", false);
        jRadioButtonCustomEdgeTypeColors.setSelected(customColor);
        jRadioButtonDefaultEdgeTypeColors.setSelected(!customColor);
        
        boolean odTitle = (Boolean)d.getOrDefault("TitoloOD", true);        
        jRadioButtonODTitle.setSelected(odTitle);
        jRadioButtonCorridorNameTitle.setSelected(!odTitle);        
        
        // The default is -1 when no area was ever saved. What selectById does with that ID depends
        // on AreaComboBoxModel.
        areaSimulazioneModel.selectById((int)trenoBase.getScenarioData("ControlloStoricoTracce").getOrDefault("IDAreaSimulazioneSelezionata", -1));
    }

}
