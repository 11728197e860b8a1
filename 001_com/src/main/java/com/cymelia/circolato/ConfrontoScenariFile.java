/*
 * salva copies every scenario tab's widgets into one DatiPannello per tab and writes the whole
 * object with XStream. carica reads such a file back, replaces all tabs with new panels filled
 * from it, and applies the saved window settings last. Both use the same creaXStream setup, so the
 * element names written are the ones expected on reading. Failures in either direction end in an
 * error dialog and are not passed to the caller.
 */
package com.cymelia.circolato;

import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.IDatiTipoCodice;
import com.thoughtworks.xstream.XStream;

import java.awt.Color;
import java.awt.Component;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * The .csdata file of the scenario comparison: the scenario of the timetable it was saved from,
 * the settings of the window and the data of each scenario tab, written as XML.
 */
class ConfrontoScenariFile {

    /** The data of one scenario tab. */
    static class DatiPannello {
        /**
         * Plain copies of the tab's widget values, stored without validation.
         */
        String etichetta;
        /**
         * Packed RGB from Color.getRGB, restored with new Color(int), which ignores the alpha
         * byte.
         */
        int colore;
        boolean usaFile;
        String nomeFile;
        /**
         * Day numbers typed for a file when usaFile is true; otherwise days counted from the
         * scenario start, as returned by the panel.
         */
        int giornoDa;
        int giornoA;
        /**
         * Seven flags in the order Monday to Sunday, matching the check boxes in both salva and
         * carica.
         */
        boolean[] giorniSettimana;
        String oraInizio;
        String durata;
        String taglioCode;
        String numeriTreno;
    }

    int idScenario;
    ImpostazioniConfrontoScenari impostazioni;
    /**
     * One entry per tab, in tab order; carica numbers the rebuilt tabs from 1 in this order.
     */
    List<DatiPannello> scenari = new ArrayList<>();

    /**
     * The wildcard lets fromXML build classes from the com.cymelia.circolato package tree. The
     * aliases fix the element names, so changing one stops files written with the old name from
     * loading.
     */
    private static XStream creaXStream() {
        XStream xstream = new XStream();
        xstream.allowTypesByWildcard(new String[]{"com.cymelia.circolato.**"});
        xstream.alias("confrontoScenari", ConfrontoScenariFile.class);
        xstream.alias("scenario", DatiPannello.class);
        return xstream;
    }

    static void salva(ConfrontoScenari confrontoScenari, String nomeFile, DatiScenario scenario) {
        ConfrontoScenariFile file = new ConfrontoScenariFile();
        file.idScenario = scenario.idScenario;
        file.impostazioni = new ImpostazioniConfrontoScenari(confrontoScenari);
        // Every tab component is cast to PanelDatiScenario, so the tabbed pane must hold only
        // those panels.
        for (int i = 0; i < confrontoScenari.jTabbedScenari.getComponentCount(); i++) {
            PanelDatiScenario pannello = (PanelDatiScenario) confrontoScenari.jTabbedScenari.getComponentAt(i);
            DatiPannello dati = new DatiPannello();
            dati.etichetta = pannello.jTextEtichetta.getText();
            dati.colore = pannello.coloreScenario.getColor().getRGB();
            dati.usaFile = pannello.isUsaFile();
            dati.nomeFile = pannello.jTextNomeFile.getText();
            dati.giornoDa = pannello.getGiornoCircolatoDa();
            dati.giornoA = pannello.getGiornoCircolatoA();
            dati.giorniSettimana = new boolean[]{pannello.jCheckLunedi.isSelected(), pannello.jCheckMartedi.isSelected(),
                pannello.jCheckMercoledi.isSelected(), pannello.jCheckGiovedi.isSelected(), pannello.jCheckVenerdi.isSelected(),
                pannello.jCheckSabato.isSelected(), pannello.jCheckDomenica.isSelected()};
            dati.oraInizio = pannello.jTextOraInizio.getText();
            dati.durata = pannello.jTextDurata.getText();
            dati.taglioCode = pannello.jTextTaglioCode.getText();
            dati.numeriTreno = pannello.getNumeriTrenoInTextArea();
            file.scenari.add(dati);
        }
        // Any failure while opening or writing is caught and shown as a dialog; the stream is
        // closed by try-with-resources in every case.
        try (OutputStream out = new FileOutputStream(nomeFile)) {
            creaXStream().toXML(file, out);
        } catch (Exception e) {
            Dialogs.showMessageWithType(confrontoScenari, confrontoScenari.testi.getString("ConfrontoScenari.erroreSalvataggio"), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Rebuilds one tab per saved scenario, then restores the window settings. A day range the
     * timetable cannot show is left as the tab starts.
     */
    static void carica(ConfrontoScenari confrontoScenari, String nomeFile, MainWindowController trenoBase, Component parent, IDatiTipoCodice tipoCodice) {
        ConfrontoScenariFile file;
        // A failure here returns before removeAll, so the current tabs stay as they were.
        try (InputStream in = new FileInputStream(nomeFile)) {
            file = (ConfrontoScenariFile) creaXStream().fromXML(in);
        } catch (Exception e) {
            Dialogs.showMessageWithType(parent, confrontoScenari.testi.getString("ConfrontoScenari.erroreFile"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // Existing tabs are dropped only once the file has been read.
        confrontoScenari.jTabbedScenari.removeAll();
        for (int i = 0; i < file.scenari.size(); i++) {
            DatiPannello dati = file.scenari.get(i);
            PanelDatiScenario pannello = new PanelDatiScenario(confrontoScenari.testi, trenoBase, confrontoScenari, tipoCodice);
            confrontoScenari.jTabbedScenari.add(confrontoScenari.testi.getString("ConfrontoScenari.scenario") + " " + (i + 1), pannello);
            pannello.jTextEtichetta.setText(dati.etichetta);
            pannello.coloreScenario.setColor(new Color(dati.colore));
            pannello.jTextNomeFile.setText(dati.nomeFile);
            try {
                // Out-of-range days throw before the panel changes anything, so only the file
                // check box is restored and the days keep their defaults.
                pannello.setGiornateCircolato(dati.giornoDa, dati.giornoA, dati.usaFile);
            } catch (IllegalArgumentException e) {
                pannello.jCheckUsaFile.setSelected(dati.usaFile);
            }
            JCheckBox[] giorni = {pannello.jCheckLunedi, pannello.jCheckMartedi, pannello.jCheckMercoledi,
                pannello.jCheckGiovedi, pannello.jCheckVenerdi, pannello.jCheckSabato, pannello.jCheckDomenica};
            // A missing or shorter weekday array leaves the remaining boxes as built, which is
            // checked.
            for (int g = 0; g < giorni.length && dati.giorniSettimana != null && g < dati.giorniSettimana.length; g++) {
                giorni[g].setSelected(dati.giorniSettimana[g]);
            }
            pannello.jTextOraInizio.setText(dati.oraInizio);
            pannello.jTextDurata.setText(dati.durata);
            pannello.jTextTaglioCode.setText(dati.taglioCode);
            pannello.setNumeriTreno(dati.numeriTreno);
            // setSelected fires no action event, so the visible fields are synced to the restored
            // check box by hand.
            pannello.checkUsaFile();
        }
        confrontoScenari.numeroScenari = file.scenari.size();
        // A file without settings leaves the window's current settings in place.
        if (file.impostazioni != null) {
            confrontoScenari.imposta(file.impostazioni);
        }
    }
}
