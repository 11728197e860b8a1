package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.IDatiCorridoio;

import java.awt.CardLayout;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

public class ControlloStoricoTracce extends BaseFrame
        implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle,
        ColorChangeListener {
    private TrenoBase trenoBase; // a reference to an object from which to retrieve relevant data
    ResourceBundle testi;
    Map<Integer, FinestraStoricoTracce> finestreStoriciTracce = new HashMap<>();
    private Map<Integer, IDatiCorridoio> mapDatiCorridoi = new HashMap<>(); // the corridors (transit lines) by id
    private Integer idCorridoioSelezionato = null; // the id of the selected transit line
    private DatePicker datePickerData;
    private DatePicker datePickerPrimoGiorno;
    private DatePicker datePickerUltimoGiorno;
    private JButton jButtonCaricaFile;
    private JButton jButtonHeadwayAnalysis;
    private JButton jButtonShiftAvanti;
    private JButton jButtonShiftIndietro;
    private JPanel jCardPanel;
    private JCheckBox jCheckBoxCaricaFile;
    private JCheckBox jCheckBoxCircolato;
    private JCheckBox jCheckBoxDimensioniPersonalizzate;
    private JCheckBox jCheckBoxDom;
    private JCheckBox jCheckBoxEtichetteTreniSenzaPianificato;
    private JCheckBox jCheckBoxGio;
    private JCheckBox jCheckBoxLun;
    private JCheckBox jCheckBoxMar;
    private JCheckBox jCheckBoxMedia;
    private JCheckBox jCheckBoxMediana;
    private JCheckBox jCheckBoxMer;
    private JCheckBox jCheckBoxMostraBinari;
    private JCheckBox jCheckBoxMostraData;
    private JCheckBox jCheckBoxMostraDirezioneInversa;
    private JCheckBox jCheckBoxMostraDirezioneNormale;
    private JCheckBox jCheckBoxMostraDistanze;
    private JCheckBox jCheckBoxMostraOreArriviPartenze;
    private JCheckBox jCheckBoxMostraTreniSenzaPianificato;
    private JCheckBox jCheckBoxPercentualeRitardo;
    private JCheckBox jCheckBoxPianificato;
    private JCheckBox jCheckBoxSab;
    private JCheckBox jCheckBoxVen;
    private JLabel jLabelColoreTreniSenzaPianificato;
    private JList<String> jListCorridoi;
    private JRadioButton jRadioButtonColoreCircolatoDaTreno;
    private JRadioButton jRadioButtonColoreCircolatoFisso;
    private JRadioButton jRadioButtonMostraInterdistanze;
    private JRadioButton jRadioButtonMostraKmPoints;
    private JSpinner jSpinnerAltezza;
    private JSpinner jSpinnerLarghezza;
    private JSpinner jSpinnerSpessoreCircolatoSenzaPianificato;
    private JSpinner jSpinnerSpessoreMedia;
    private JSpinner jSpinnerSpessoreMediana;
    private JSpinner jSpinnerSpessorePianificato;
    private ColorPickerPanel pannelloColoreCircolato;
    private ColorPickerPanel pannelloColoreMedia;
    private ColorPickerPanel pannelloColoreMediana;
    private ColorPickerPanel pannelloColoreTreniSenzaPianificato;
    private PlaceholderTextField placeHolderFile;
    private PlaceholderTextField placeHolderPercentuali;

    final void jCheckBoxMostraDistanzeaggiornaRappresentazioneInterdistanze(java.awt.event.ItemEvent evt) {
        jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
        jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            // Km points and interdistances are each drawn only while the distances checkbox is
            // selected; clearing it turns both off, whatever the radio buttons hold.
            storicoTracce.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
            storicoTracce.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Same logic as the distances checkbox handler, so every one of the three controls leaves the
     * windows in the same state whichever one fired.
     */
    final void jRadioButtonMostraKmPointsaggiornaRappresentazioneInterdistanze(java.awt.event.ItemEvent evt) {
        jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
        jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
            storicoTracce.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
            storicoTracce.repaint();
        }
    }

    /**
     * Unlike the other two handlers this one does not repaint the windows, so the change appears
     * only at their next repaint.
     */
    final void jRadioButtonMostraInterdistanzeaggiornaRappresentazioneInterdistanze(java.awt.event.ItemEvent evt) {
        jRadioButtonMostraKmPoints.setEnabled(jCheckBoxMostraDistanze.isSelected());
        jRadioButtonMostraInterdistanze.setEnabled(jCheckBoxMostraDistanze.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraKmPoints(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraKmPoints.isSelected());
            storicoTracce.setMostraInterdistanze(jCheckBoxMostraDistanze.isSelected() && jRadioButtonMostraInterdistanze.isSelected());
        }
    }

    final void jButtonRidimensionaFinestreActionPerformed(java.awt.event.ActionEvent evt) {
        // Without the custom-size checkbox the button does nothing, and windows keep their current
        // size.
        if (jCheckBoxDimensioniPersonalizzate.isSelected()) {
            for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
                // The content pane gets both preferred and actual size before pack(), so that
                // pack() sizes the frame around the requested width and height instead of the
                // previous layout. The spinner values are cast to Integer, so the spinner models
                // must hold Integer values.
                finestra.getContentPane().setPreferredSize(new java.awt.Dimension((Integer) jSpinnerLarghezza.getValue(), (Integer) jSpinnerAltezza.getValue()));
                finestra.getContentPane().setSize(new java.awt.Dimension((Integer) jSpinnerLarghezza.getValue(), (Integer) jSpinnerAltezza.getValue()));
                finestra.pack();
            }
        }
    }

    final void jCheckBoxCaricaFileItemStateChanged(java.awt.event.ItemEvent evt) {
        // Loading from a file and choosing a date are exclusive: every date, shift and weekday
        // control is disabled while the file option is selected, and the file field and button are
        // enabled only then.
        datePickerData.setEnabled(!jCheckBoxCaricaFile.isSelected());
        this.jCheckBoxMostraData.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jButtonShiftIndietro.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jButtonShiftAvanti.setEnabled(!jCheckBoxCaricaFile.isSelected());
        placeHolderFile.setEnabled(jCheckBoxCaricaFile.isSelected());
        jButtonCaricaFile.setEnabled(jCheckBoxCaricaFile.isSelected());
        ((CardLayout) jCardPanel.getLayout()).show(jCardPanel, jCheckBoxCaricaFile.isSelected() ? "card3" : "card2");
        // Headway analysis is hidden rather than disabled while reading from a file.
        this.jButtonHeadwayAnalysis.setVisible(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxLun.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxMar.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxMer.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxGio.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxVen.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxSab.setEnabled(!jCheckBoxCaricaFile.isSelected());
        jCheckBoxDom.setEnabled(!jCheckBoxCaricaFile.isSelected());
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        // Settings are saved before the frame is closed and disposed, so they are stored while the
        // controls still hold their values.
        salvaDati();
        this.close();
        this.dispose();
    }

    final void searchFieldFiltroStazioneKeyReleased(java.awt.event.KeyEvent evt) {
        aggiornaCorridoi();
    }

    final void jCheckBoxPercentualeRitardoItemStateChanged(java.awt.event.ItemEvent evt) {
        placeHolderPercentuali.setEnabled(jCheckBoxPercentualeRitardo.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaRitardi(jCheckBoxPercentualeRitardo.isSelected());
        }
    }

    final void jCheckBoxCircolatoItemStateChanged(java.awt.event.ItemEvent evt) {
        jRadioButtonColoreCircolatoDaTreno.setEnabled(jCheckBoxCircolato.isSelected());
        jRadioButtonColoreCircolatoFisso.setEnabled(jCheckBoxCircolato.isSelected());
        // The fixed-colour panel is enabled only when traced trains are drawn and the fixed-colour
        // option is chosen; the two radio handlers below apply the same rule.
        pannelloColoreCircolato.setEnabled(jCheckBoxCircolato.isSelected() && jRadioButtonColoreCircolatoFisso.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaCircolato(jCheckBoxCircolato.isSelected());
        }
    }

    final void jCheckBoxMediaItemStateChanged(java.awt.event.ItemEvent evt) {
        pannelloColoreMedia.setEnabled(jCheckBoxMedia.isSelected());
        jSpinnerSpessoreMedia.setEnabled(jCheckBoxMedia.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaMedia(jCheckBoxMedia.isSelected());
        }
    }

    final void jCheckBoxMedianaItemStateChanged(java.awt.event.ItemEvent evt) {
        pannelloColoreMediana.setEnabled(jCheckBoxMediana.isSelected());
        jSpinnerSpessoreMediana.setEnabled(jCheckBoxMediana.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaMediana(jCheckBoxMediana.isSelected());
        }
    }

    final void jCheckBoxPianificatoItemStateChanged(java.awt.event.ItemEvent evt) {
        jSpinnerSpessorePianificato.setEnabled(jCheckBoxPianificato.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaPianificato(jCheckBoxPianificato.isSelected());
        }
    }

    final void jButtonCaricaFileActionPerformed(java.awt.event.ActionEvent evt) {
        // The last chosen file is kept in the scenario data under "UltimoFile" and reused as the
        // chooser's starting directory; "." is used when nothing has been stored yet.
        final Map<String, Object> mapDatiLocali = trenoBase.getScenarioData("ControlloStoricoTracce");
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File((String) mapDatiLocali.getOrDefault("UltimoFile", ".")));
        fc.setDialogTitle(testi.getString("ControlloStoricoTracce.apri"));
        // Only these four extensions are offered by the filter.
        fc.setFileFilter(new SimpleFileFilter(".circolato", ".stoch.gz", ".det.gz", ".bin.gz"));
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The path is stored and shown only when the user approves; cancelling leaves both the
            // stored path and the text field unchanged.
            mapDatiLocali.put("UltimoFile", fc.getSelectedFile().toString());
            placeHolderFile.setText(fc.getSelectedFile().toString());
        }
    }

    /**
     * Shifts the selected period back by one day and refreshes the history windows.
     *
     * @param evt
     */
    final void jButtonShiftIndietroActionPerformed(java.awt.event.ActionEvent evt) {
        Date primoGiornoCorrente = datePickerPrimoGiorno.getDate();
        // One day is 24 * 3600 * 1000 = 86,400,000 ms; this int product fits without overflow.
        // Subtracting a fixed 24 hours moves across a daylight-saving change by 23 or 25 calendar
        // hours, so the time of day shown can shift by one hour.
        Date nuovoPrimoGiornoCorrente = new Date(primoGiornoCorrente.getTime() - 24 * 3600 * 1000);
        try {
            datePickerPrimoGiorno.setDate(nuovoPrimoGiornoCorrente);
            datePickerPrimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            // If the picker vetoes the new date, the previous value is set back so the picker
            // still shows a date it accepted; a second veto is only printed, and the method goes
            // on with whatever date remains.
            try {
                datePickerPrimoGiorno.setDate(primoGiornoCorrente);
                datePickerPrimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }

        // The last day is shifted separately from the first day, so a veto on one picker can leave
        // the two ends of the period moved by different amounts; the refresh below runs in every
        // case.
        Date ultimoGiornoCorrente = datePickerUltimoGiorno.getDate();
        Date nuovoUltimoGiornoCorrente = new Date(ultimoGiornoCorrente.getTime() - 24 * 3600 * 1000);
        try {
            datePickerUltimoGiorno.setDate(nuovoUltimoGiornoCorrente);
            datePickerUltimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            try {
                datePickerUltimoGiorno.setDate(ultimoGiornoCorrente);
                datePickerUltimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }
        // The history windows are refreshed only after both pickers have been updated, so they are
        // rebuilt once with the final pair of dates.
        aggiornaContenutoStoriciTracce();
    }

    /**
     * Shifts the selected period forward by one day and refreshes the history windows.
     *
     * @param evt
     */
    final void jButtonShiftAvantiActionPerformed(java.awt.event.ActionEvent evt) {
        Date primoGiornoCorrente = datePickerPrimoGiorno.getDate();
        // Same fixed step as the backward shift: 86,400,000 ms added, with the same one-hour drift
        // across a daylight-saving change.
        Date nuovoPrimoGiornoCorrente = new Date(primoGiornoCorrente.getTime() + 24 * 3600 * 1000);
        try {
            datePickerPrimoGiorno.setDate(nuovoPrimoGiornoCorrente);
            datePickerPrimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            // On a veto the old date is put back so that the picker keeps a value it accepted.
            try {
                datePickerPrimoGiorno.setDate(primoGiornoCorrente);
                datePickerPrimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }

        Date ultimoGiornoCorrente = datePickerUltimoGiorno.getDate();
        Date nuovoUltimoGiornoCorrente = new Date(ultimoGiornoCorrente.getTime() + 24 * 3600 * 1000);
        try {
            datePickerUltimoGiorno.setDate(nuovoUltimoGiornoCorrente);
            datePickerUltimoGiorno.repaint();
        } catch (PropertyVetoException ex) {
            try {
                datePickerUltimoGiorno.setDate(ultimoGiornoCorrente);
                datePickerUltimoGiorno.repaint();
            } catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
            }
        }

        // Refreshes once, after both ends of the period have moved.
        aggiornaContenutoStoriciTracce();
    }

    final void jListCorridoiValueChanged(javax.swing.event.ListSelectionEvent evt) {
        // A null selection (nothing selected) leaves the previous corridor id in place. The first
        // corridor whose name equals the selected text wins, so corridors with duplicate names
        // cannot be told apart here.
        String selectedValue = jListCorridoi.getSelectedValue();
        if (selectedValue != null)
            for (int idCorridoio : mapDatiCorridoi.keySet()) {
                if (mapDatiCorridoi.get(idCorridoio).getNomeCorridoio().equals(selectedValue)) {
                    idCorridoioSelezionato = idCorridoio;
                    return;
                }
            }
    }

    final void jCheckBoxMostraBinariItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraBinariALato(jCheckBoxMostraBinari.isSelected());
            storicoTracce.repaint();
        }
    }

    final void jCheckBoxMostraDirezioneNormaleItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraDirezioneNormale(jCheckBoxMostraDirezioneNormale.isSelected());
            storicoTracce.repaint();
        }
    }

    final void jCheckBoxMostraDirezioneInversaItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraDirezioneInversa(jCheckBoxMostraDirezioneInversa.isSelected());
            storicoTracce.repaint();
        }
    }

    final void jRadioButtonColoreCircolatoDaTrenoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            // Both radio handlers read the fixed button, so the result is the same whichever of
            // the two fired the event.
            storicoTracce.setColoreCircolatoFisso(jRadioButtonColoreCircolatoFisso.isSelected());
            storicoTracce.repaint();
        }
        pannelloColoreCircolato.setEnabled(jCheckBoxCircolato.isSelected() && jRadioButtonColoreCircolatoFisso.isSelected());
    }

    final void jRadioButtonColoreCircolatoFissoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setColoreCircolatoFisso(jRadioButtonColoreCircolatoFisso.isSelected());
            storicoTracce.repaint();
        }
        pannelloColoreCircolato.setEnabled(jCheckBoxCircolato.isSelected() && jRadioButtonColoreCircolatoFisso.isSelected());
    }

    final void jCheckBoxMostraOreArriviPartenzeItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraOreArrivoPartenza(jCheckBoxMostraOreArriviPartenze.isSelected());
            storicoTracce.repaint();
        }
    }

    final void jCheckBoxMostraTreniSenzaPianificatoItemStateChanged(java.awt.event.ItemEvent evt) {
        // The label, colour panel and label checkbox for trains without a plan are enabled only
        // while those trains are drawn.
        jLabelColoreTreniSenzaPianificato.setEnabled(jCheckBoxMostraTreniSenzaPianificato.isSelected());
        pannelloColoreTreniSenzaPianificato.setEnabled(jCheckBoxMostraTreniSenzaPianificato.isSelected());
        jCheckBoxEtichetteTreniSenzaPianificato.setEnabled(jCheckBoxMostraTreniSenzaPianificato.isSelected());
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setDisegnaTreniSenzaPianificato(jCheckBoxMostraTreniSenzaPianificato.isSelected());
            storicoTracce.repaint();
        }
    }

    final void jCheckBoxEtichetteTreniSenzaPianificatoItemStateChanged(java.awt.event.ItemEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setMostraEtichetteTreniSenzaPianificato(jCheckBoxEtichetteTreniSenzaPianificato.isSelected());
            storicoTracce.repaint();
        }
    }

    final void jSpinnerSpessoreMediaStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            // The spinner value is cast to float, so the spinner model must hold Float values.
            storicoTracce.setSpessoreMedia((float) jSpinnerSpessoreMedia.getValue());
            storicoTracce.repaint();
        }
    }

    final void jSpinnerSpessoreMedianaStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setSpessoreMediana((float) jSpinnerSpessoreMediana.getValue());
            storicoTracce.repaint();
        }
    }

    final void jSpinnerSpessorePianificatoStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setSpessorePianificato((float) jSpinnerSpessorePianificato.getValue());
            storicoTracce.repaint();
        }
    }

    final void jSpinnerSpessoreCircolatoSenzaPianificatoStateChanged(javax.swing.event.ChangeEvent evt) {
        for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
            StoricoTracce storicoTracce = finestra.getStoricoTracce();
            storicoTracce.setSpessoreCircolatoSenzaPianificato((float) jSpinnerSpessoreCircolatoSenzaPianificato.getValue());
            storicoTracce.repaint();
        }
    }

    final void datePickerPrimoGiornoActionPerformed(java.awt.event.ActionEvent evt) {

    }

    final void datePickerUltimoGiornoActionPerformed(java.awt.event.ActionEvent evt) {

    }

    final void jButtonStampaActionPerformed(java.awt.event.ActionEvent evt) {
        // When no corridor is selected the id is null; the map then has no such key and nothing is
        // printed. A hidden window is not printed either.
        if (finestreStoriciTracce.containsKey(idCorridoioSelezionato)) {
            FinestraStoricoTracce finestra = finestreStoriciTracce.get(idCorridoioSelezionato);
            if (finestra.isVisible())
                finestra.print();
        }
    }

    final void aggiornaRappresentazioneNumeriTreni(java.awt.event.ItemEvent evt) {
        // A null event stands for a direct call that must always apply; for a real event only the
        // SELECTED half of a radio-button change triggers the update, so each switch does the work
        // once and not also for the deselected button.
        if (evt == null || evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            // applica la modifica a tutte le finestre
            for (FinestraStoricoTracce finestra : this.finestreStoriciTracce.values()) {
                StoricoTracce storicoTracce = finestra.getStoricoTracce();
                storicoTracce.setVisualizzazioneEtichettaTreno(getVisualizzazioneEtichettaTreno());
                storicoTracce.setPosizioneEtichettaTreno(getPosizioneEtichettaTreno());
                storicoTracce.repaint();
            }
        }
    }
}
