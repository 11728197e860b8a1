package com.cymelia.importazioni.csv;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.editor.MainWindowController;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Importazione da un file CSV.
 */
public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    private MainWindowController trenoBase;
    private ResourceBundle testi;
    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    private Map<String, IDatiComposizione> mapDescrizioneComposizioni;
    private ParametriPianificatoCSV parametri;
    private GenericDatoComboBox<DescrizioneColorata> gestoreComboBoxModel;

    private JComboBox<String> jComboBoxCategoriaPredefinita;
    private JComboBox<String> jComboBoxColonnaComposizione, jComboBoxComposizioneFissa;
    private JComboBox<String> jComboBoxColonnaPeriodicita, jComboBoxPeriodicitaFissa;
    private JComboBox<String> jComboBoxColonnaColoreTreno, jComboBoxColonnaServiceCode;
    private JComboBox<String> jComboBoxColonnaCollezione, jComboBoxCollezioneFissa;
    private JComboBox<String> jComboBoxColonnaCommento;
    private JComboBox<String> jComboBoxColonnaNumeroTreno, jComboBoxColonnaCambioNumeroTreno;
    private JComboBox<String> jComboBoxArea;
    private JCheckBox jCheckBoxOrdineTemporale, jCheckBoxImportaOrarioPubblicato;
    private JComboBox<String> jComboBoxColonnaArrivoPub, jComboBoxColonnaPartenzaPub, jComboBoxColonnaSosta;
    private JComboBox<String> jComboBoxColonnaArrivo, jComboBoxColonnaPartenza, jComboBoxColonnaTransito, jComboBoxColonnaLocalita;
    private JCheckBox jCheckBoxTransitoSuColonna;
    private JComboBox<String> jComboBoxColonnaTOC, jComboBoxColonnaCategoria;
    private JCheckBox jCheckBoxImportaArcoDaNome, jCheckBoxCategoriaDaColonna;
    private JCheckBox jCheckBoxImportaVelocitaImpostazione, jCheckBoxImportaVelocitaMassima;
    private JComboBox<String> jComboBoxColonnaVelocitaImpostazione, jComboBoxColonnaVelocitaMassima;
    private JComboBox<String> jComboBoxColonnaPiazzamento, jComboBoxColonnaArco;
    private JCheckBox jCheckBoxImportaCollezione, jCheckBoxTOCDaColonna;
    private JCheckBox jCheckBoxImportaComposizione, jCheckBoxImportaPeriodicita, jCheckBoxImportaColoreTreno, jCheckBoxImportaServiceCode;
    private JCheckBox jCheckBoxImportaCommento;
    private JCheckBox jCheckBoxImportaAddRunningTime, jCheckBoxImportaPerfRunningTime;
    private JCheckBox jCheckBoxImportaSuppRunningTime, jCheckBoxImportaPiazzamento;
    private JCheckBox jCheckBoxImportaMinRunningTime, jCheckBoxImportaCambioNumeroTreno;
    private JCheckBox jCheckBoxMatchLineaParziale, jCheckBoxRestringiArea;
    private JCheckBox jCheckBoxImportaInterpolazione, jCheckBoxImportaStopType;
    private JCheckBox jCheckBoxImportaMinStopTime, jCheckBoxImportaRecStopTime;
    private JCheckBox jCheckBoxImportaSuppStopTime, jCheckBoxImportaLinea;

    private JComboBox<String> jComboBoxColonnaAddRunningTime, jComboBoxColonnaPerfRunningTime;
    private PlaceholderTextField placeHolderFormatoData;
    private JComboBox<String> jComboBoxColonnaSuppRunningTime, jComboBoxColonnaMinRunningTime;
    private JComboBox<String> jComboBoxColonnaInterpolazione, jComboBoxColonnaStopType;
    private JComboBox<String> jComboBoxColonnaLinea, jComboBoxLineaFissa;

    private Map<String, Integer> mapDescrizioneCategorie, mapDescrizioneCollezioni, mapDescrizioneLinee;
    private TreeMap<String, Integer> mapDescrizioneServizi;

    private JComboBox<String> jComboBoxColonnaMinStopTime, jComboBoxColonnaRecStopTime, jComboBoxColonnaSuppStopTime;
    private JComboBox<String> jComboBoxCharset;

    /**
     * Reads every dialog control into a new ParametriPianificatoCSV. It returns false after
     * showing a warning when a required choice is missing or a value cannot be parsed, and true
     * when parametri is fully set. Column combos list 1-based numbers and are stored 0-based, e.g.
     * "3" becomes 2. A null column means that field is not imported.
     */
    private boolean caricaParametri() {
        try {
            parametri = new ParametriPianificatoCSV();
            parametri.charset = jComboBoxCharset.getSelectedItem().toString();
            parametri.separatore = placeHolderSeparatore.getText();
            // A null separator stays null. Any other text is unescaped, so "\t" becomes a real
            // tab.
            parametri.separatore = parametri.separatore == null ? null : unescape(parametri.separatore);
            // A blank row count means no rows are skipped. Other text must parse as an integer,
            // otherwise it falls to the catch block.
            parametri.skipRighe = placeHolderSkipRighe.getText().trim().isEmpty() ? 0 : Integer.parseInt(placeHolderSkipRighe.getText());
            IDatiTipoCodice tipoCodiceSelezionato = tipoCodiceComboBoxModel.getSelectedItem();
            // -1 is stored when no code type is selected.
            parametri.idTipoCodice = tipoCodiceSelezionato == null ? -1 : tipoCodiceSelezionato.getID();
            // The time format is mandatory and is checked before TimeFormatter is built from it.
            if (placeHolderFormatoOra.getText().trim().isEmpty()) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.formatoOraNonValido"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            parametri.formatoDate = new SimpleDateFormat(placeHolderFormatoData.getText());
            parametri.formatoOre = new TimeFormatter(placeHolderFormatoOra.getText());
            parametri.oraArrivoOraPartenza = jRadioButtonArrivoPartenza.isSelected();
            parametri.oraArrivoSosta = jRadioButtonArrivoSosta.isSelected();
            parametri.colonnaOraArrivo = Integer.parseInt((String) jComboBoxColonnaArrivo.getSelectedItem()) - 1;
            // The departure column is only read in arrival/departure mode. In arrival/dwell mode
            // the dwell column is used instead.
            parametri.colonnaOraPartenza = !jRadioButtonArrivoPartenza.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPartenza.getSelectedItem()) - 1;
            // The transit column applies only in arrival/departure mode with the transit checkbox
            // ticked.
            parametri.colonnaTransito = !jRadioButtonArrivoPartenza.isSelected() || !jCheckBoxTransitoSuColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaTransito.getSelectedItem()) - 1;
            parametri.colonnaSosta = !jRadioButtonArrivoSosta.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaSosta.getSelectedItem()) - 1;
            parametri.sostaFormattata = jRadioButtonSostaFormattata.isSelected();
            parametri.sostaInSecondi = jRadioButtonSostaInSecondi.isSelected();
            parametri.righeInOrdineTemporale = jCheckBoxOrdineTemporale.isSelected();
            // The published-time columns keep whatever default ParametriPianificatoCSV gives them
            // unless the option is ticked. The same holds for the stop-time columns below.
            if (jCheckBoxImportaOrarioPubblicato.isSelected()) {
                parametri.colonnaOraArrivoPub = Integer.parseInt((String) jComboBoxColonnaArrivoPub.getSelectedItem()) - 1;
                parametri.colonnaOraPartenzaPub = Integer.parseInt((String) jComboBoxColonnaPartenzaPub.getSelectedItem()) - 1;
            }
            if (jCheckBoxImportaInterpolazione.isSelected())
                parametri.colonnaInterpolazione = Integer.parseInt((String) jComboBoxColonnaInterpolazione.getSelectedItem()) - 1;
            if (jCheckBoxImportaStopType.isSelected())
                parametri.colonnaStopType = Integer.parseInt((String) jComboBoxColonnaStopType.getSelectedItem()) - 1;
            if (jCheckBoxImportaMinStopTime.isSelected())
                parametri.colonnaMinStopTime = Integer.parseInt((String) jComboBoxColonnaMinStopTime.getSelectedItem()) - 1;
            parametri.minStopTimeInSecondi = jRadioButtonMinStopTimeInSecondi.isSelected();
            if (jCheckBoxImportaRecStopTime.isSelected())
                parametri.colonnaRecStopTime = Integer.parseInt((String) jComboBoxColonnaRecStopTime.getSelectedItem()) - 1;
            if (jCheckBoxImportaSuppStopTime.isSelected())
                parametri.colonnaSuppStopTime = Integer.parseInt((String) jComboBoxColonnaSuppStopTime.getSelectedItem()) - 1;
            parametri.recStopTimeInSecondi = jRadioButtonRecStopTimeInSecondi.isSelected();
            parametri.suppStopTimeInSecondi = jRadioButtonSuppStopTimeInSecondi.isSelected();
            parametri.colonnaLocalita = Integer.parseInt((String) jComboBoxColonnaLocalita.getSelectedItem()) - 1;
            // The fixed train number and the number column are set from two radio buttons, so
            // normally only one of them is non-null.
            parametri.numeroTrenoFisso = jRadioButtonNumeroTrenoFisso.isSelected() ? placeHolderNumeroTrenoFisso.getText().trim() : null;
            parametri.colonnaNumeroTreno = !jRadioButtonNumeroTrenoDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaNumeroTreno.getSelectedItem()) - 1;
            parametri.colonnaCambioNumeroTreno = !jCheckBoxImportaCambioNumeroTreno.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaCambioNumeroTreno.getSelectedItem()) - 1;
            parametri.colonnaMinRunningTime = !jCheckBoxImportaMinRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaMinRunningTime.getSelectedItem()) - 1;
            parametri.colonnaAddRunningTime = !jCheckBoxImportaAddRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaAddRunningTime.getSelectedItem()) - 1;
            parametri.colonnaPerfRunningTime = !jCheckBoxImportaPerfRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPerfRunningTime.getSelectedItem()) - 1;
            parametri.colonnaSuppRunningTime = !jCheckBoxImportaSuppRunningTime.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaSuppRunningTime.getSelectedItem()) - 1;
            parametri.colonnaVelocitaImpostazione = !jCheckBoxImportaVelocitaImpostazione.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaVelocitaImpostazione.getSelectedItem()) - 1;
            parametri.colonnaVelocitaMassima = !jCheckBoxImportaVelocitaMassima.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaVelocitaMassima.getSelectedItem()) - 1;
            parametri.minRunningTimeInSecondi = jRadioButtonMinRunningTimeInSecondi.isSelected();
            parametri.addRunningTimeInSecondi = jRadioButtonAddRunningTimeInSecondi.isSelected();
            parametri.perfRunningTimeInSecondi = jRadioButtonPerfRunningTimeInSecondi.isSelected();
            parametri.suppRunningTimeInSecondi = jRadioButtonSuppRunningTimeInSecondi.isSelected();
            // A default category is mandatory. It is checked before the lookup, which would
            // otherwise fail on a null selection.
            if (jComboBoxCategoriaPredefinita.getSelectedItem() == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.categoriaPredefinitaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // The lookup is by the displayed description. An unmatched description leaves the id
            // null.
            parametri.idCategoriaPredefinita = mapDescrizioneCategorie.get(jComboBoxCategoriaPredefinita.getSelectedItem().toString());
            parametri.colonnaCategoria = jCheckBoxCategoriaDaColonna.isSelected() ? Integer.parseInt((String) jComboBoxColonnaCategoria.getSelectedItem()) - 1 : null;
            parametri.idTOCPredefinito = gestoreComboBoxModel.getSelectedId();
            parametri.colonnaTOC = jCheckBoxTOCDaColonna.isSelected() ? Integer.parseInt((String) jComboBoxColonnaTOC.getSelectedItem()) - 1 : null;
            // The fixed composition is read only when composition import is on and the fixed mode
            // is chosen. A null selection in that mode is rejected just below.
            String descrZonaCommercialeF = !jCheckBoxImportaComposizione.isSelected() || !jRadioButtonComposizioneFissa.isSelected() ? null : (String) jComboBoxComposizioneFissa.getSelectedItem();
            if (jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneFissa.isSelected() && descrZonaCommercialeF == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.composizioneFissaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (descrZonaCommercialeF != null)
                parametri.composizioneFissa = mapDescrizioneComposizioni.get(descrZonaCommercialeF);
            parametri.colonnaComposizione = !jCheckBoxImportaComposizione.isSelected() || !jRadioButtonComposizioneDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaComposizione.getSelectedItem()) - 1;
            // The same rule applies to the fixed periodicity, which is resolved through
            // mapDescrizioneServizi.
            String descrServizioF = !jCheckBoxImportaPeriodicita.isSelected() || !jRadioButtonPeriodicitaFissa.isSelected() ? null : (String) jComboBoxPeriodicitaFissa.getSelectedItem();
            if (jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaFissa.isSelected() && descrServizioF == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.periodicitaFissaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (descrServizioF != null)
                parametri.idPeriodicitaFissa = mapDescrizioneServizi.get(descrServizioF);
            parametri.colonnaPeriodicita = !jCheckBoxImportaPeriodicita.isSelected() || !jRadioButtonPeriodicitaDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPeriodicita.getSelectedItem()) - 1;
            parametri.colonnaPiazzamenti = !jCheckBoxImportaPiazzamento.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaPiazzamento.getSelectedItem()) - 1;
            // This check must run before idLineaFissa is computed, because that lookup calls
            // toString on the selection.
            if (jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaFissa.isSelected() && jComboBoxLineaFissa.getSelectedItem() == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.lineaFissaVuota"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            parametri.idLineaFissa = !jCheckBoxImportaLinea.isSelected() || !jRadioButtonLineaFissa.isSelected() ?
                    null : mapDescrizioneLinee.get(jComboBoxLineaFissa.getSelectedItem().toString());
            parametri.colonnaLinea = !jCheckBoxImportaLinea.isSelected() || !jRadioButtonLineaDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaLinea.getSelectedItem()) - 1;
            parametri.matchLineaParziale = jCheckBoxMatchLineaParziale.isSelected();
            parametri.idCollezioneFissa = !jCheckBoxImportaCollezione.isSelected() || !jRadioButtonCollezioneFissa.isSelected() ?
                    null : mapDescrizioneCollezioni.get((String) jComboBoxCollezioneFissa.getSelectedItem());
            parametri.colonnaCollezione = !jCheckBoxImportaCollezione.isSelected() || !jRadioButtonCollezioneDaColonna.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaCollezione.getSelectedItem()) - 1;
            // This check runs after the lookup because a fixed collection can be selected yet have
            // no id in mapDescrizioneCollezioni. Either case shows the unknown-collection warning.
            if (jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneFissa.isSelected() && parametri.idCollezioneFissa == null) {
                Dialogs.showMessageWithType(
                        ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.collezioneSconosciuta"),
                        testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            parametri.colonnaArco = !jCheckBoxImportaArcoDaNome.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaArco.getSelectedItem()) - 1;
            parametri.colonnaCommento = !jCheckBoxImportaCommento.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaCommento.getSelectedItem()) - 1;
            parametri.colonnaServiceCode = !jCheckBoxImportaServiceCode.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaServiceCode.getSelectedItem()) - 1;
            parametri.colonnaColore = !jCheckBoxImportaColoreTreno.isSelected() ? null :
                    Integer.parseInt((String) jComboBoxColonnaColoreTreno.getSelectedItem()) - 1;
            // Without the restrict option, or without a selected area, no location filter is
            // applied.
            if (!jCheckBoxRestringiArea.isSelected() || jComboBoxArea.getSelectedItem() == null) parametri.localitaComprese = null;
            else {
                String descrizioneArea = jComboBoxArea.getSelectedItem().toString();
                // The areas of the current scenario are loaded from the database, and the first
                // one whose description matches is used. If none matches, localitaComprese keeps
                // its default value.
                for (AreaSimulazione area : new DBConnector(
                        trenoBase.trenoMain.connection, trenoBase.scenario.idScenario).mapAreeSimulazione().values()) {
                    if (area.descrizione.equals(descrizioneArea)) {
                        // The area's locations are copied into a new set, so the import does not
                        // share the area's own collection.
                        parametri.localitaComprese = new HashSet<>(area.localitaComprese);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Dialogs.showMessageWithType(
                    ImportaPianificatoCSV.this, testi.getString("ImportaPianificatoCSV2.valoriErrati"),
                    testi.getString("ImportaPianificatoCSV2.valoriErratiTitolo"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    public String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i ++) {
            char c = s.charAt(i);
            if (c == '\\') {
                // A backslash at the very end has nothing after it, so it is read as an escaped
                // backslash and a single '\' is emitted.
                char nextChar = (i == s.length() - 1) ? '\\' : s.charAt(i + 1);
                // Octal escape: the first digit is taken here and up to two more are read
                // greedily. Example: "\101" gives 65, which is 'A', and "\0" gives the NUL
                // character.
                if (nextChar >= '0' && nextChar <= '7') {
                    String numCode = "" + nextChar;
                    i ++;
                    // Each further digit is read only while another character exists and falls in
                    // '0'..'7', so the escape stops at the end of the string or at the first
                    // non-octal character.
                    if ((i < s.length() - 1) && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7') {
                        numCode += s.charAt(i + 1);
                        i ++;
                        if ((i < s.length() - 1) && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7') {
                            numCode += s.charAt(i + 1);
                            i ++;
                        }
                    }
                    // A three-digit code reaches at most 0777 (511), which still fits in one char.
                    sb.append((char) Integer.parseInt(numCode, 8));
                    // The index already points at the last octal digit, so skip the generic
                    // advance and append below.
                    continue;
                }
                switch (nextChar) {
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 'f': c = '\f'; break;
                    case '\'': c = '\''; break;
                    case '\"': c = '\"'; break;
                    case '\\': c = '\\'; break;
                    case 'u': // unicode
                        if (i >= s.length() - 5) {
                            c = 'u';
                            break;
                        }
                        // A non-hex digit throws NumberFormatException. Inside caricaParametri
                        // this becomes the generic invalid-values warning.
                        int code = Integer.parseInt(
                                "" + s.charAt(i + 2) + s.charAt(i + 3) + s.charAt(i + 4) + s.charAt(i + 5), 16);
                        sb.append(Character.toChars(code));
                        // This skips the 'u' and the four hex digits. The loop increment then
                        // moves past the last of them.
                        i += 5;
                        continue;
                }
                // This skips the character after the backslash, which has been consumed as part of
                // the escape.
                i ++;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
