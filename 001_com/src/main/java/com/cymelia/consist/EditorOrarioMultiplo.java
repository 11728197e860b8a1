/*
 * Swing form that applies one set of edits to many trains and train families at once. The
 * constructor fills each combo with a "keep data" marker followed by sorted descriptions read
 * through the timetable interface. It also shows, hides, enables or disables sections depending on
 * whether the timetable is complete and whether the selection holds single trains or families. The
 * choices stay in the widgets, in colore, and in two DatiPrestazioneMicro objects that the spinner
 * handlers update. onOk checks the rename, then writes each section in a fixed order, mostly
 * inside inizia/termina pairs on the change manager. close() saves window placement, unregisters
 * the window and disposes it.
 */
package com.cymelia.consist;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.DatiPrestazioneMicro;
import com.cymelia.micro.ParserPrestazioniMicro;
import com.cymelia.strutture.ComparatoreNomeUnivocoTipiCodice;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

/**
 * The refresh, save-button, print and save callbacks required by AscoltatoreDati and
 * DocumentHandle are left empty in this class. Only close() does real work, so the other lifecycle
 * calls have no effect on this form.
 */
public class EditorOrarioMultiplo extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Code type passed to every getDescrizione and descrizioni call. Because of this, the texts
     * shown in the combos and the texts that onOk matches back to objects come from the same code
     * type. Changing it between the constructor and onOk would make those lookups miss.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Operator list read once in the constructor. The combo lists its descriptions, and onOk later
     * resolves the chosen text back to an operator through cerca on this same object.
     */
    private ElencoDescrizioni datiGestori;
    /**
     * Collections keyed by id, as returned by the composition store. They are read only to build
     * mapDescrizioniCollezioni and the sorted combo list.
     */
    private Map<Integer, DatiCollezione> mapCollezioni;
    /**
     * Maps each periodicity description shown in jComboBoxPeriodicita to its service id. For an
     * incomplete timetable it is an empty HashMap. The "keep data" text is never a key, so a
     * lookup with it returns null and onOk writes no periodicity.
     */
    private Map<String, Integer> mapDescrizioniPeriodicitaServizio;
    /**
     * Collection description to collection id, built by one pass over mapCollezioni.values(). If
     * two collections share a description, the one visited later overwrites the earlier, while the
     * combo still lists the text twice.
     */
    private Map<String, Integer> mapDescrizioniCollezioni;

    /**
     * Selected trains. An entry is either a single train or a train that belongs to a family, told
     * apart by isTrenoSingolo(). Many sections in onOk act only on the single ones.
     */
    private HashSet<TrenoRiferimento> setTreni;
    /**
     * Ids of the selected families. Several constructor steps and onOk blocks call isEmpty or
     * iterate this set directly.
     */
    private HashSet<Integer> setFamiglie;

    /**
     * True when the selection is displayed as trains. Colour, single-trainset composition and
     * renaming then target trains; when false, they target families. Category, operator and
     * collection ignore this flag.
     */
    private boolean visualizzatiTreni;

    /**
     * Colour confirmed in the chooser. It stays null until the user accepts a colour. It is
     * written to trains or families only when neither the "no change" nor the "no colour" radio is
     * selected.
     */
    private Color colore = null;
    /**
     * Normal performance values. The handlers for the five normal spinners write into this object.
     * It is created in the constructor only when families are selected, and onOk serialises it
     * together with datiPrestazioneMax.
     */
    private DatiPrestazioneMicro datiPrestazione;
    /**
     * Maximum performance values fed by the five max spinner handlers. It is paired with
     * datiPrestazione when ParserPrestazioniMicro builds the string written to each family.
     */
    private DatiPrestazioneMicro datiPrestazioneMax;

    /**
     * Localised texts. Besides labels, the "EditorOrarioMultiplo.mantieniDati" entry is used as a
     * marker meaning "leave unchanged" in combos and text fields. onOk and hasValue compare
     * against that text.
     */
    private ResourceBundle testi;
    /**
     * Ranks with a non-empty description for tipoCodice, in ComparatoreNomeUnivocoTipiCodice
     * order. The list fills jComboBoxSpeedtype after its two fixed rows, and getSelectedRango
     * searches it again to map a text back to a rank.
     */
    private ArrayList<IDatiRango> listaRanghiOrdinati;
    /**
     * Timetable access bound to this window by TimetableFactory. Every read and write of trains,
     * families, registry data and the change manager goes through this object.
     */
    private InterfacciaOrario interfacciaOrario;

  /** Creates new form EditorOrarioMultiplo */
  public EditorOrarioMultiplo() {
        // Builds only the widgets. The selection, code type and timetable interface stay null, and
        // no combo is filled with timetable data on this path.
        initComponents();
    }

  /** Creates new form EditorOrarioMultiplo */
  public EditorOrarioMultiplo(HashSet<TrenoRiferimento> setTreni, HashSet<Integer> setFamiglie, boolean visualizzatiTreni, MainWindowController frameCollegato, IDatiTipoCodice tipoCodice) {
        // Stores the selection first and then loads the bundle. initComponents must run before the
        // enable, disable and setText steps further down, because every widget field is null until
        // it has run.
        this.setTreni = setTreni;
        this.setFamiglie = setFamiglie;
        this.visualizzatiTreni = visualizzatiTreni;
        this.tipoCodice = tipoCodice;
        interfacciaOrario = TimetableFactory.getInstance(frameCollegato, this);

        // If the bundle's VersioneProgramma differs from TrenoMain.versioneProgramma, or the
        // bundle is missing, System.exit(0) ends the whole program, not only this window. This
        // happens before any widget exists.
        try {
          testi = ResourceBundle.getBundle("com.cymelia.base.orario.testi", TrenoMain.lingua);
          if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
            System.exit(0);
          }
        } catch (MissingResourceException ex) {
          System.exit(0);
        }

        // From here on the widgets exist. Every later step in the constructor dereferences them.
        initComponents();

        // The train name/comment panel is enabled only when at least one selected train is single.
        // A null setTreni also leaves it disabled.
        getAllComponents(jPanelTrainComment).forEach((panel) -> panel.setEnabled(setTreni != null && setTreni.stream().filter(TrenoRiferimento::isTrenoSingolo).findAny().isPresent()));
        // The course-count controls are enabled only when families are selected. The spinner
        // starts at the largest course count among those families and never below 1. For example,
        // families with 3 and 5 courses give 5, and families that all have 0 give 1.
        if (setFamiglie != null && !setFamiglie.isEmpty()) {
          getAllComponents(jPanelChangeGroupCourseNumber).forEach((panel) -> panel.setEnabled(true));

          int maxK = 1;
          for (int idFamiglia : setFamiglie) maxK = Math.max(maxK, interfacciaOrario.getFamiglie().getNumeroCorse(idFamiglia));
          jSpinnerNCourses.setValue(maxK);
        } else {
          getAllComponents(jPanelChangeGroupCourseNumber).forEach((panel) -> panel.setEnabled(false));
        }

        // Restores size and position from the linked frame's scenario data under this form's key.
        // close() saves the state under the same key to
        // TrenoMain.defaultData.impostazioniFinestre.
        WindowPlacement.restoreWindow(this, frameCollegato.getScenarioData("EditorOrarioMultiplo"));

        // A fixed prototype string makes Swing size the periodicity combo from that text rather
        // than from its longest item. Long service descriptions therefore do not widen the left
        // column.
        jComboBoxPeriodicita.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");

        // Replaces the placeholder texts set in initComponents with localised ones. A missing key
        // makes getString throw MissingResourceException here, outside the earlier try, so the
        // exception leaves the constructor.
        setTitle(testi.getString("EditorOrarioMultiplo.titolo"));
        jLabelClassifica.setText(testi.getString("EditorOrarioMultiplo.classifica"));
        jLabelTOC.setText(testi.getString("EditorOrarioMultiplo.TOC"));
        jLabelCommentoTreno.setText(testi.getString("EditorOrarioMultiplo.commentoTreno"));
        jLabelComposizione.setText(testi.getString("EditorOrarioMultiplo.composizione"));
        jRadioButtonSingleTrainset.setText(testi.getString("EditorOrarioMultiplo.composizioneSingola"));
        jRadioButtonChangeTrainset.setText(testi.getString("EditorOrarioMultiplo.composizioneSostituisci"));
        jLabelTrainsetReplacing.setText(testi.getString("EditorOrarioMultiplo.composizioneSostituta"));
        jLabelPeriodicita.setText(testi.getString("EditorOrarioMultiplo.periodicita"));
        jLabelCollezione.setText(testi.getString("EditorOrarioMultiplo.collezione"));
        jLabelMarginiObbligatori.setText(testi.getString("EditorOrarioMultiplo.marginiObbligatori"));
        jLabelAttivazioneCorseSaltate.setText(testi.getString("EditorOrarioMultiplo.attivaCorseSaltate"));
        jLabelServiceCodes.setText(testi.getString("EditorOrarioMultiplo.serviceCodes"));
        // The service-code field starts with the "keep data" text. onOk writes service codes only
        // when the field holds anything else, and an emptied field counts as something else.
        jTextFieldServiceCodes.setText(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        jRadioButtonWholeName.setText(testi.getString("EditorOrarioMultiplo.nomeIntero"));
        jRadioButtonNamePrefix.setText(testi.getString("EditorOrarioMultiplo.prefisso"));
        jRadioButtonNameSuffix.setText(testi.getString("EditorOrarioMultiplo.suffisso"));
        jLabelRename.setText(testi.getString("EditorOrarioMultiplo.rename"));
        jLabelRenameFrom.setText(testi.getString("EditorOrarioMultiplo.renameFrom"));
        jLabelRenameTo.setText(testi.getString("EditorOrarioMultiplo.renameTo"));
        jLabelColore.setText(testi.getString("EditorOrarioMultiplo.colore"));
        jRadioButtonColoriNoChange.setText(testi.getString("EditorOrarioMultiplo.coloreNoChange"));
        jRadioButtonColorNone.setText(testi.getString("EditorOrarioMultiplo.coloreNone"));
        jCheckBoxChangeGroupCourseNumber.setText(testi.getString("EditorOrarioMultiplo.changeGroupCourseNumber"));
        jCheckBoxEditPrestazioni.setText(testi.getString("EditorOrarioMultiplo.modificaPrestazioni"));
        jLabelPrestazioni.setText(testi.getString("EditorOrarioMultiplo.prestazioni"));
        jLabelPrestazioniNormali.setText(testi.getString("EditorOrarioMultiplo.prestazioniNormali"));
        jLabelPrestazioniMax.setText(testi.getString("EditorOrarioMultiplo.prestazioniMax"));
        jLabelAccelerazione.setText(testi.getString("EditorOrarioMultiplo.accelerazione"));
        jLabelRegime.setText(testi.getString("EditorOrarioMultiplo.regime"));
        jLabelVMaxConvoglio.setText(testi.getString("EditorOrarioMultiplo.vMaxConvoglio"));
        jLabelFrenatura.setText(testi.getString("EditorOrarioMultiplo.frenatura"));
        jLabelAderenza.setText(testi.getString("EditorOrarioMultiplo.aderenza"));
        jLabelMaxSpeed.setText(testi.getString("EditorOrarioMultiplo.velocitaMassima"));
        jLabelSpeedType.setText(testi.getString("EditorOrarioMultiplo.rango"));
        jLabelTrailerLength.setText(testi.getString("EditorOrarioMultiplo.lunghezzaTrailer"));
        jLabelTotalLength.setText(testi.getString("EditorOrarioMultiplo.lunghezzaTotale"));
        jLabelTrailerWeight.setText(testi.getString("EditorOrarioMultiplo.pesoTrailer"));
        jLabelTotalWeight.setText(testi.getString("EditorOrarioMultiplo.pesoTotale"));
        // The five composition-parameter fields start at the "keep data" marker. isTextChanged
        // compares them against the same marker after trimming, so an untouched field writes
        // nothing.
        jTextFieldMaxSpeed.setText(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        jTextFieldTrailerLength.setText(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        jTextFieldTrailerWeight.setText(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        jTextFieldTotalLength.setText(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        jTextFieldTotalWeight.setText(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        jLabelRecoveryMargin.setText(testi.getString("EditorOrarioMultiplo.recoveryMargin"));
        jCheckBoxEditPrestazioniSetRecoveryMarginPercentage.setText(this.testi.getString("EditorOrarioMultiplo.setRecoveryMarginPercentage"));

        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));

        //Popola i dati
        List<String> valori;

        //Categorie
        valori = new LinkedList<>();
        // Each combo is first cleared of the placeholder items set in initComponents. The "keep
        // data" marker is then added as item 0, and since it is selected by default, an untouched
        // combo means no change.
        jComboBoxCategorie.removeAllItems();
        jComboBoxCategorie.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        // Categories with no description for this code type are skipped and cannot be chosen. onOk
        // maps the chosen text back by comparing descriptions.
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafica().getCategorieTreno().getElenco()) {
          String descrizioneCategoria = categoria.getDescrizione(tipoCodice);
          if (descrizioneCategoria != null) valori.add(descrizioneCategoria);
        }
        // CASE_INSENSITIVE_ORDER keeps different capitalisations together, for example "alpha",
        // "Beta", "gamma" rather than "Beta", "alpha", "gamma".
        Collections.sort(valori, String.CASE_INSENSITIVE_ORDER);
        for (String v : valori) jComboBoxCategorie.addItem(v);

        //TOC
        valori = new LinkedList<>();
        jComboBoxTOC.removeAllItems();
        jComboBoxTOC.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        // The operator list is kept in datiGestori so that onOk can resolve the chosen text with
        // cerca.
        datiGestori = interfacciaOrario.getAnagrafica().getGestori();
        for (String nomeGestore : datiGestori.descrizioni(tipoCodice)) valori.add(nomeGestore);
        Collections.sort(valori, String.CASE_INSENSITIVE_ORDER);
        for (String v : valori) jComboBoxTOC.addItem(v);

        //Composizioni
        valori = new LinkedList<>();
        jComboBoxComposizione.removeAllItems();
        jComboBoxComposizione.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        // Trainset choices exist only for a complete timetable. Otherwise the whole composition
        // panel, including the parameter fields, is hidden.
        if (interfacciaOrario.isOrarioCompleto()) {
          for (IDatiComposizione composizione : interfacciaOrario.getAnagrafica().getComposizioni().getElenco()) {
              String descrizioneComposizione = composizione.getDescrizione(tipoCodice);
              if (descrizioneComposizione != null) valori.add(descrizioneComposizione);
          }
          Collections.sort(valori, String.CASE_INSENSITIVE_ORDER);

          // Collects the descriptions of trainsets already used in the change records of the
          // selected trains and families. Only these are offered as "to replace", while every
          // described trainset is offered as the replacement.
          Set<String> setComposizioniDaSostituire = new HashSet<>();
          if (setTreni != null) {
            for (TrenoRiferimento idTreno : setTreni) {
              // Train change records with a null composition are skipped here. The family loop
              // below adds descriptions without that check.
              for (IDatiCambioComposizioneTreno cambio : interfacciaOrario.getTreni().getCambiComposizione(idTreno, false)) {
                if (cambio.getComposizione() != null) setComposizioniDaSostituire.add(cambio.getComposizione().getDescrizione(tipoCodice));
              }
            }
          }
          if (setFamiglie != null) {
            for (int idFamiglia : setFamiglie) {
              for (IDatiCambioComposizioneFamiglia cambio : interfacciaOrario.getFamiglie().getCambiComposizione(idFamiglia)) {
                setComposizioniDaSostituire.add(cambio.getComposizione().getDescrizione(tipoCodice));
              }
            }
          }

          // One pass over the sorted list keeps all three combos in the same case-insensitive
          // order. The two replace combos get no "keep data" item, so they start on the first
          // matching trainset, if any.
          for (String v : valori) {
            jComboBoxComposizione.addItem(v);
            if (setComposizioniDaSostituire.contains(v)) jComboBoxComposizioneDaSostituire.addItem(v);
            jComboBoxComposizioneSostituta.addItem(v);
          }

          // These controls are enabled for a complete timetable. The two replace combos stay
          // disabled until the replace radio is chosen.
          jRadioButtonSingleTrainset.setEnabled(true);
          jRadioButtonChangeTrainset.setEnabled(true);
          jComboBoxComposizione.setEnabled(true);

        } else {
          jPanelComposizione.setVisible(false);
        }

    //Rango
        jComboBoxSpeedtype.removeAllItems();
        // Row 0 is the "keep data" marker and row 1 is an empty string. hasValue treats the empty
        // row as a change, while getSelectedRango returns null for it. Choosing the empty row
        // therefore passes null to impostaRango.
        jComboBoxSpeedtype.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));
        //Aggiungi riga bianca al comboBox
        jComboBoxSpeedtype.addItem("");

        // Ranks whose description is null or empty for this code type are left out, so they can be
        // neither shown nor matched.
        listaRanghiOrdinati = new ArrayList<>();
        for (IDatiRango rango : interfacciaOrario.getAnagrafica().getRanghi().getElenco()) {
            if (rango.getDescrizione(tipoCodice) != null && !rango.getDescrizione(tipoCodice).isEmpty()) listaRanghiOrdinati.add(rango);
        }
        // The ranks are sorted with the same code type used for display, then added after the two
        // fixed rows.
        Collections.sort(listaRanghiOrdinati, new ComparatoreNomeUnivocoTipiCodice(tipoCodice));
        listaRanghiOrdinati.forEach((rango) -> jComboBoxSpeedtype.addItem(rango.getDescrizione(tipoCodice)));

    //Periodicita
        jComboBoxPeriodicita.removeAllItems();
        jComboBoxPeriodicita.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));

        // For a complete timetable the combo lists the service descriptions, sorted
        // case-insensitively. Otherwise periodicity, the performance checkbox and the performance
        // grid are hidden, and the map is left empty.
        if (interfacciaOrario.isOrarioCompleto()) {
          jComboBoxPeriodicita.setEnabled(true);
          mapDescrizioniPeriodicitaServizio = interfacciaOrario.periodicita().getMappaDescrizioni();
          List<String> listaPeriodicita = new LinkedList<>(mapDescrizioniPeriodicitaServizio.keySet());
          Collections.sort(listaPeriodicita, String.CASE_INSENSITIVE_ORDER);
          for (String s : listaPeriodicita) jComboBoxPeriodicita.addItem(s);
        } else {
          jPanelPeriodicita.setVisible(false);
          jCheckBoxEditPrestazioni.setVisible(false);
          jPanelGridPrestazioni.setVisible(false);
          // An empty map keeps the lookup in onOk returning null, so no periodicity is written for
          // an incomplete timetable.
          mapDescrizioniPeriodicitaServizio = new HashMap<>();
        }

    //Collezioni
        jComboBoxCollezione.removeAllItems();
        jComboBoxCollezione.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));

        // Collections are listed whether or not the timetable is complete. Descriptions go both
        // into the lookup map and into the sorted combo list.
        mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();
        mapDescrizioniCollezioni = new HashMap<>();
        List<String> listaCollezioni = new LinkedList<>();
        for (DatiCollezione collezione : mapCollezioni.values()) {
          mapDescrizioniCollezioni.put(collezione.descrizione, collezione.idCollezione);
          listaCollezioni.add(collezione.descrizione);
        }
        Collections.sort(listaCollezioni, String.CASE_INSENSITIVE_ORDER);
        for (String s : listaCollezioni) jComboBoxCollezione.addItem(s);

    //Margini obbligatori
        jComboBoxMarginiObbligatori.removeAllItems();
        jComboBoxMarginiObbligatori.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));

        // The Yes and No items exist only for a complete timetable. onOk compares the selected
        // item with the same two localised texts, so "keep data" matches neither.
        if (interfacciaOrario.isOrarioCompleto()) {
          jComboBoxMarginiObbligatori.addItem(testi.getString("EditorOrarioMultiplo.marginiObbligatoriSi"));
          jComboBoxMarginiObbligatori.addItem(testi.getString("EditorOrarioMultiplo.marginiObbligatoriNo"));

          jComboBoxMarginiObbligatori.setEnabled(true);
        } else {
          jPanelMarginiObbligatori.setVisible(false);
          jComboBoxMarginiObbligatori.setEnabled(false);
        }

    //Interpolazioni
        jLabelInterpolazioni.setText(testi.getString("EditorOrarioMultiplo.interpolazioni"));
        jRadioButtonInterpolazioniNonCambiare.setText(testi.getString("EditorOrarioMultiplo.nonCambiareInterpolazioni"));
        jRadioButtonInterpolazioniRimuovi.setText(testi.getString("EditorOrarioMultiplo.rimuoviInterpolazioni"));
        jRadioButtonInterpolaTransiti.setText(testi.getString("EditorOrarioMultiplo.interpolaTransiti"));
        // Interpolation options are hidden for an incomplete timetable. onOk tests the panel's
        // isEnabled() before acting on them.
        if (!interfacciaOrario.isOrarioCompleto()) jPanelInterpolazioni.setVisible(false);

    //Attivazione corse saltate
        jComboBoxAttivazioneCorseSaltate.removeAllItems();
        jComboBoxAttivazioneCorseSaltate.addItem(testi.getString("EditorOrarioMultiplo.mantieniDati"));

        // Re-enabling skipped courses is offered only when families are selected, the timetable is
        // complete, and every selected train is a non-single train of a selected family.
        if (!setFamiglie.isEmpty() && interfacciaOrario.isOrarioCompleto()) {
          //Controlla che non ci siano treni fuori dalle famiglie selezionate
          Set<TrenoRiferimento> setTreniSingoli = new HashSet<>();
          // A train counts as outside when it is single or when its family id is not in
          // setFamiglie. For example, if trains of families 4 and 9 are selected but only family 4
          // is chosen, the family-9 train disables the combo.
          for(TrenoRiferimento idTreno : setTreni) {
            if (idTreno.isTrenoSingolo() || !setFamiglie.contains(idTreno.getIDFamiglia())) setTreniSingoli.add(idTreno);
          }

          if (setTreniSingoli.isEmpty()) {
            jComboBoxAttivazioneCorseSaltate.addItem(testi.getString("EditorOrarioMultiplo.attivaCorseSaltate"));
          } else jComboBoxAttivazioneCorseSaltate.setEnabled(false);

        } else getAllComponents(jPanelCorseSaltate).forEach((panel) -> panel.setEnabled(false));

        // The name/comment text field accepts input only when at least one train is selected.
        jTextNomeTreno.setEnabled(!setTreni.isEmpty());


        // With families selected, performance editing starts unchecked. Both update methods are
        // called with null so that all performance spinners and the recovery-margin spinner start
        // disabled to match their unchecked boxes.
        if (!setFamiglie.isEmpty()) {
          jCheckBoxEditPrestazioni.setSelected(false);
          updatePerformanceEnabled(null);
          updateRecoveryMarginEnabled(null);
          //Valori di default spinner velocita

          datiPrestazione = new DatiPrestazioneMicro(100d, 100d, 100d, 70d, 100d);
          // The normal and max spinners are seeded from the getters of freshly built objects. The
          // shown values therefore follow these objects rather than the defaults in the spinner
          // models from initComponents.
          jSpinnerAccelerazione.setValue(datiPrestazione.getAccelerazione());
          jSpinnerRegime.setValue(datiPrestazione.getRegime());
          jSpinnerVMaxConvoglio.setValue(datiPrestazione.getVMaxConvoglio());
          jSpinnerFrenatura.setValue(datiPrestazione.getFrenatura());
          jSpinnerAderenza.setValue(datiPrestazione.getAderenza());

          datiPrestazioneMax = new DatiPrestazioneMicro(100d, 100d, 100d, 70d, 100d);
          jSpinnerAccelerazioneMax.setValue(datiPrestazioneMax.getAccelerazione());
          jSpinnerRegimeMax.setValue(datiPrestazioneMax.getRegime());
          jSpinnerVMaxConvoglioMax.setValue(datiPrestazioneMax.getVMaxConvoglio());
          jSpinnerFrenaturaMax.setValue(datiPrestazioneMax.getFrenatura());
          jSpinnerAderenzaMax.setValue(datiPrestazioneMax.getAderenza());

        } else {
          // Without families, the performance checkbox, the whole performance grid and the
          // recovery-margin controls are disabled, and both DatiPrestazioneMicro fields stay null.
          jCheckBoxEditPrestazioni.setEnabled(false);
          getAllComponents(jPanelGridPrestazioni).forEach((panel) -> panel.setEnabled(false));

          jLabelRecoveryMargin.setEnabled(false);
          jCheckBoxEditPrestazioniSetRecoveryMarginPercentage.setEnabled(false);
          jSpinnerRMPercentage.setEnabled(false);

        }


        // The rename panel is hidden for an incomplete timetable. Its find field stays empty, so
        // validateRename returns null and onOk skips renaming.
        if (!interfacciaOrario.isOrarioCompleto()) jPanelRename.setVisible(false);

        // The composition parameter fields are editable only when a selected train is single. This
        // matches onOk, which applies those fields only to single trains.
        getAllComponents(jPanelParametriComposizione).forEach((panel) -> panel.setEnabled(setTreni.stream().filter(TrenoRiferimento::isTrenoSingolo).findAny().isPresent()));


        //dimensione minima nulla
        setMinimumSize(new Dimension(0,0));
        // The minimum size is cleared and the size set to zero before smartPack() sizes the frame
        // from its visible content.
        setSize(0,0);
        smartPack();

  }


    /**
     * With null, the label shows the "set colour" text in the colour label's foreground, over the
     * frame background. Otherwise the swatch takes the colour, and the text is white when R+G+B is
     * below 384 and black otherwise. For example, (200,100,50) sums to 350 and gets white text,
     * while (200,200,50) sums to 450 and gets black.
     */
    private void updateColorPreview(Color color) {
  if (color == null) {
    jLabelChangeColor.setForeground(jLabelColore.getForeground());
    jLabelChangeColor.setText(testi.getString("EditorOrarioMultiplo.impostaColore"));
    jPanelColor.setBackground(getBackground());

  } else {
    jLabelChangeColor.setText(testi.getString("EditorOrarioMultiplo.cambiaColore"));
    jLabelChangeColor.setForeground(color.getRed() + color.getGreen() + color.getBlue() < 384 ? Color.white : Color.black);
    jPanelColor.setBackground(color);
  }
    }

    /**
     * Restituisce tutti i componenti contenuti, ricorsivamente.
     */
    private List<Component> getAllComponents(Component component) {
        // Loops while the list grows, so components appended for one child are visited too. A
        // component that is not a Container makes the cast throw ClassCastException, which yields
        // an empty list. The starting component itself is not included.
        try {
            List<Component> componenti = new ArrayList<>(Arrays.asList(((Container) component).getComponents()));
            for (int i = 0; i < componenti.size(); i++) {
                componenti.addAll(getAllComponents(componenti.get(i)));
            }
            return componenti;
        } catch (ClassCastException ex) {
            return new ArrayList<>();
        }
    }

  /** Initialises the form components. */
  private void initComponents() {

        // Creates every widget, wires the listeners and builds the GroupLayout trees. Nearly all
        // texts set here are placeholders that the constructor replaces from the bundle.
        buttonGroupNameWholePrefixSuffix = new ButtonGroup();
        buttonGroupColore = new ButtonGroup();
        buttonGroupTrainset = new ButtonGroup();
        buttonGroupInterpolazioni = new ButtonGroup();
        jSeparator1 = new JSeparator();
        jPanel2 = new JPanel();
        jButtonAnnulla = new JButton();
        jButtonOK = new JButton();
        jPanel3 = new JPanel();
        jPanelTrainComment = new JPanel();
        jPanelNomeTreno = new JPanel();
        jRadioButtonNamePrefix = new JRadioButton();
        jRadioButtonNameSuffix = new JRadioButton();
        jTextNomeTreno = new JTextField();
        jRadioButtonWholeName = new JRadioButton();
        jLabelCommentoTreno = new JLabel();
        jPanelCategorie = new JPanel();
        jComboBoxCategorie = new JComboBox<>();
        jLabelClassifica = new JLabel();
        jPanelTOC = new JPanel();
        jComboBoxTOC = new JComboBox<>();
        jLabelTOC = new JLabel();
        jPanelComposizione = new JPanel();
        jLabelComposizione = new JLabel();
        jComboBoxComposizione = new JComboBox<>();
        jComboBoxComposizioneDaSostituire = new JComboBox<>();
        jComboBoxComposizioneSostituta = new JComboBox<>();
        jRadioButtonSingleTrainset = new JRadioButton();
        jLabelTrainsetReplacing = new JLabel();
        jRadioButtonChangeTrainset = new JRadioButton();
        jPanelParametriComposizione = new JPanel();
        jPanel6 = new JPanel();
        jLabelSpeedType = new JLabel();
        jComboBoxSpeedtype = new JComboBox<>();
        jPanel7 = new JPanel();
        jLabelTrailerLength = new JLabel();
        jTextFieldTrailerLength = new JTextField();
        jPanel5 = new JPanel();
        jTextFieldMaxSpeed = new JTextField();
        jLabelMaxSpeed = new JLabel();
        jPanel8 = new JPanel();
        jLabelTotalLength = new JLabel();
        jTextFieldTotalLength = new JTextField();
        jPanel9 = new JPanel();
        jLabelTrailerWeight = new JLabel();
        jTextFieldTrailerWeight = new JTextField();
        jPanel10 = new JPanel();
        jLabelTotalWeight = new JLabel();
        jTextFieldTotalWeight = new JTextField();
        jPanelPeriodicita = new JPanel();
        jLabelPeriodicita = new JLabel();
        jComboBoxPeriodicita = new JComboBox<>();
        jPanelCollezione = new JPanel();
        jLabelCollezione = new JLabel();
        jComboBoxCollezione = new JComboBox<>();
        jPanelMarginiObbligatori = new JPanel();
        jLabelMarginiObbligatori = new JLabel();
        jComboBoxMarginiObbligatori = new JComboBox<>();
        jPanelCorseSaltate = new JPanel();
        jLabelAttivazioneCorseSaltate = new JLabel();
        jComboBoxAttivazioneCorseSaltate = new JComboBox<>();
        jPanelCorseSaltate1 = new JPanel();
        jLabelServiceCodes = new JLabel();
        jTextFieldServiceCodes = new JTextField();
        jPanel4 = new JPanel();
        jPanelInterpolazioni = new JPanel();
        jLabelInterpolazioni = new JLabel();
        jRadioButtonInterpolazioniNonCambiare = new JRadioButton();
        jRadioButtonInterpolazioniRimuovi = new JRadioButton();
        jRadioButtonInterpolaTransiti = new JRadioButton();
        jPanelChangeGroupCourseNumber = new JPanel();
        jCheckBoxChangeGroupCourseNumber = new JCheckBox();
        jSpinnerNCourses = new JSpinner();
        jPanelRename = new JPanel();
        jLabelRename = new JLabel();
        jPanel1 = new JPanel();
        jTextFieldRenameTo = new JTextField();
        jTextFieldRenameFrom = new JTextField();
        jLabelRenameFrom = new JLabel();
        jLabelRenameTo = new JLabel();
        jPanelColore = new JPanel();
        jPanelColor = new JPanel();
        jLabelChangeColor = new JLabel();
        jRadioButtonChangeColor = new JRadioButton();
        jRadioButtonColorNone = new JRadioButton();
        jLabelColore = new JLabel();
        jRadioButtonColoriNoChange = new JRadioButton();
        jPanelGridPrestazioni = new JPanel();
        jLabelPrestazioni = new JLabel();
        jLabelPrestazioniNormali = new JLabel();
        jLabelPrestazioniMax = new JLabel();
        jLabelAccelerazione = new JLabel();
        jSpinnerAccelerazione = new JSpinner();
        jSpinnerAccelerazioneMax = new JSpinner();
        jLabelFrenatura = new JLabel();
        jSpinnerFrenatura = new JSpinner();
        jSpinnerFrenaturaMax = new JSpinner();
        jLabelRegime = new JLabel();
        jSpinnerRegime = new JSpinner();
        jSpinnerRegimeMax = new JSpinner();
        jLabelAderenza = new JLabel();
        jSpinnerAderenza = new JSpinner();
        jSpinnerAderenzaMax = new JSpinner();
        jLabelVMaxConvoglio = new JLabel();
        jSpinnerVMaxConvoglio = new JSpinner();
        jSpinnerVMaxConvoglioMax = new JSpinner();
        jCheckBoxEditPrestazioni = new JCheckBox();
        jSpinnerRMPercentage = new JSpinner();
        jLabelRecoveryMargin = new JLabel();
        jLabel2 = new JLabel();
        jCheckBoxEditPrestazioniSetRecoveryMarginPercentage = new JCheckBox();

        // DO_NOTHING_ON_CLOSE stops Swing from hiding the frame on a title-bar close. The window
        // listener added next receives that event, and close() is the method in this class that
        // saves placement and disposes the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new ForwardingWindowListener(this));

        jSeparator1.setOrientation(SwingConstants.VERTICAL);

        jButtonAnnulla.setText("cancel");
        jButtonAnnulla.addActionListener(new ThirdActionForwarder(this));

        jButtonOK.setText("ok");
        jButtonOK.addActionListener(new FourthActionForwarder(this));

        // Button row: OK sits on the left and Cancel on the right, with a stretchable gap between
        // them, both on one baseline.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jButtonOK)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonAnnulla)
                    .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonAnnulla)
                        .addComponent(jButtonOK))
                    .addContainerGap())
        );

        // Preferred size of 280 by 437 for the left column, which stacks the category, operator,
        // name, composition, periodicity, collection, margin, skipped-course and service-code
        // panels.
        jPanel3.setPreferredSize(new Dimension(280, 437));

        // The three name radios share one group, so only one of whole, prefix and suffix is
        // selected. Whole starts selected, which onOk maps to type 0.
        buttonGroupNameWholePrefixSuffix.add(jRadioButtonNamePrefix);
        jRadioButtonNamePrefix.setText("prefix");

        buttonGroupNameWholePrefixSuffix.add(jRadioButtonNameSuffix);
        jRadioButtonNameSuffix.setText("suffix");

        // "<No changes>" is the literal that onOk compares the name text against. Unlike the other
        // fields, this text is not replaced from the bundle in the constructor.
        jTextNomeTreno.setText("<No changes>");

        buttonGroupNameWholePrefixSuffix.add(jRadioButtonWholeName);
        jRadioButtonWholeName.setSelected(true);
        jRadioButtonWholeName.setText("whole");

        jLabelCommentoTreno.setText("comment");

        GroupLayout jPanelNomeTrenoLayout = new GroupLayout(jPanelNomeTreno);
        jPanelNomeTreno.setLayout(jPanelNomeTrenoLayout);
        jPanelNomeTrenoLayout.setHorizontalGroup(
            jPanelNomeTrenoLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelNomeTrenoLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelNomeTrenoLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jTextNomeTreno)
                        .addGroup(jPanelNomeTrenoLayout.createSequentialGroup()
                            .addComponent(jLabelCommentoTreno)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(jRadioButtonWholeName)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(jRadioButtonNamePrefix)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(jRadioButtonNameSuffix)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelNomeTrenoLayout.setVerticalGroup(
            jPanelNomeTrenoLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelNomeTrenoLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelNomeTrenoLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelCommentoTreno)
                        .addComponent(jRadioButtonWholeName)
                        .addComponent(jRadioButtonNamePrefix)
                        .addComponent(jRadioButtonNameSuffix))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextNomeTreno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        // The name panel is pinned to the bottom of the comment panel, and a stretchable gap above
        // it takes any extra height.
        GroupLayout jPanelTrainCommentLayout = new GroupLayout(jPanelTrainComment);
        jPanelTrainComment.setLayout(jPanelTrainCommentLayout);
        jPanelTrainCommentLayout.setHorizontalGroup(
            jPanelTrainCommentLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanelNomeTreno, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanelTrainCommentLayout.setVerticalGroup(
            jPanelTrainCommentLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanelTrainCommentLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jPanelNomeTreno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jLabelClassifica.setText("category");

        GroupLayout jPanelCategorieLayout = new GroupLayout(jPanelCategorie);
        jPanelCategorie.setLayout(jPanelCategorieLayout);
        jPanelCategorieLayout.setHorizontalGroup(
            jPanelCategorieLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCategorieLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelCategorieLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jComboBoxCategorie, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelCategorieLayout.createSequentialGroup()
                            .addComponent(jLabelClassifica)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelCategorieLayout.setVerticalGroup(
            jPanelCategorieLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCategorieLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelClassifica)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxCategorie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        jLabelTOC.setText("toc");

        GroupLayout jPanelTOCLayout = new GroupLayout(jPanelTOC);
        jPanelTOC.setLayout(jPanelTOCLayout);
        jPanelTOCLayout.setHorizontalGroup(
            jPanelTOCLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelTOCLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelTOCLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jComboBoxTOC, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelTOCLayout.createSequentialGroup()
                            .addComponent(jLabelTOC)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelTOCLayout.setVerticalGroup(
            jPanelTOCLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelTOCLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelTOC)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxTOC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        jLabelComposizione.setText("trainset");

        // Both replace combos start disabled, and single-trainset mode is selected. The radio
        // handlers switch them on only in replace mode.
        jComboBoxComposizioneDaSostituire.setEnabled(false);
        jComboBoxComposizioneSostituta.setEnabled(false);

        buttonGroupTrainset.add(jRadioButtonSingleTrainset);
        jRadioButtonSingleTrainset.setSelected(true);
        jRadioButtonSingleTrainset.setText("single");
        jRadioButtonSingleTrainset.addActionListener(new FifthActionForwarder(this));

        jLabelTrainsetReplacing.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelTrainsetReplacing.setText("with");

        buttonGroupTrainset.add(jRadioButtonChangeTrainset);
        jRadioButtonChangeTrainset.setText("replace trainset");
        jRadioButtonChangeTrainset.addActionListener(new SixthActionForwarder(this));

        // The six sub-panels added below fill this 3-row, 2-column grid row by row: speed type and
        // trailer length, then max speed and total length, then trailer weight and total weight.
        jPanelParametriComposizione.setLayout(new GridLayout(3, 2, 2, 2));

        jLabelSpeedType.setText("speed Type");

        // These placeholder items exist only until the constructor calls removeAllItems on this
        // combo.
        jComboBoxSpeedtype.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // A maximum width of 50 caps how far the layout stretches the rank combo inside its
        // sub-panel.
        jComboBoxSpeedtype.setMaximumSize(new Dimension(50, 32767));

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addComponent(jLabelSpeedType)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxSpeedtype, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelSpeedType, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jComboBoxSpeedtype, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 2, Short.MAX_VALUE))
        );

        jPanelParametriComposizione.add(jPanel6);

        jLabelTrailerLength.setText("trailer Length");

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addComponent(jLabelTrailerLength)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldTrailerLength)
                    .addGap(0, 0, 0))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanel7Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelTrailerLength, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextFieldTrailerLength, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        jPanelParametriComposizione.add(jPanel7);

        jLabelMaxSpeed.setText("max Speed");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelMaxSpeed)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldMaxSpeed)
                    .addGap(0, 0, 0))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanel5Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextFieldMaxSpeed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelMaxSpeed, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        jPanelParametriComposizione.add(jPanel5);

        jLabelTotalLength.setText("total Length");

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel8Layout.createSequentialGroup()
                    .addComponent(jLabelTotalLength)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldTotalLength)
                    .addGap(0, 0, 0))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel8Layout.createSequentialGroup()
                    .addGroup(jPanel8Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelTotalLength, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextFieldTotalLength, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        jPanelParametriComposizione.add(jPanel8);

        jLabelTrailerWeight.setText("trailer Weight");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel9Layout.createSequentialGroup()
                    .addComponent(jLabelTrailerWeight)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldTrailerWeight)
                    .addGap(0, 0, 0))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel9Layout.createSequentialGroup()
                    .addGroup(jPanel9Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelTrailerWeight, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextFieldTrailerWeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        jPanelParametriComposizione.add(jPanel9);

        jLabelTotalWeight.setText("total Weight");

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel10Layout.createSequentialGroup()
                    .addComponent(jLabelTotalWeight)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldTotalWeight)
                    .addGap(0, 0, 0))
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel10Layout.createSequentialGroup()
                    .addGroup(jPanel10Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelTotalWeight, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextFieldTotalWeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        jPanelParametriComposizione.add(jPanel10);

        // The parameter grid sits at the bottom of the composition panel. The radio and combo rows
        // above it are indented by 10 pixels under the section label.
        GroupLayout jPanelComposizioneLayout = new GroupLayout(jPanelComposizione);
        jPanelComposizione.setLayout(jPanelComposizioneLayout);
        jPanelComposizioneLayout.setHorizontalGroup(
            jPanelComposizioneLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanelComposizioneLayout.createSequentialGroup()
                    .addComponent(jPanelParametriComposizione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
                .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                    .addComponent(jLabelComposizione)
                    .addGap(0, 0, Short.MAX_VALUE))
                .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(jPanelComposizioneLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                            .addComponent(jRadioButtonSingleTrainset)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(jComboBoxComposizione, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                            .addGroup(jPanelComposizioneLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jRadioButtonChangeTrainset)
                                .addComponent(jLabelTrainsetReplacing, Alignment.TRAILING))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(jPanelComposizioneLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jComboBoxComposizioneDaSostituire, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jComboBoxComposizioneSostituta, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
        );
        jPanelComposizioneLayout.setVerticalGroup(
            jPanelComposizioneLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelComposizioneLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelComposizione)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanelComposizioneLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jRadioButtonSingleTrainset)
                        .addComponent(jComboBoxComposizione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanelComposizioneLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jComboBoxComposizioneDaSostituire, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jRadioButtonChangeTrainset))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanelComposizioneLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jComboBoxComposizioneSostituta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTrainsetReplacing))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelParametriComposizione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabelPeriodicita.setText("operatingDays");

        GroupLayout jPanelPeriodicitaLayout = new GroupLayout(jPanelPeriodicita);
        jPanelPeriodicita.setLayout(jPanelPeriodicitaLayout);
        jPanelPeriodicitaLayout.setHorizontalGroup(
            jPanelPeriodicitaLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelPeriodicitaLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelPeriodicitaLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jComboBoxPeriodicita, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelPeriodicitaLayout.createSequentialGroup()
                            .addComponent(jLabelPeriodicita)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelPeriodicitaLayout.setVerticalGroup(
            jPanelPeriodicitaLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelPeriodicitaLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelPeriodicita)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxPeriodicita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        jLabelCollezione.setText("collection");

        GroupLayout jPanelCollezioneLayout = new GroupLayout(jPanelCollezione);
        jPanelCollezione.setLayout(jPanelCollezioneLayout);
        jPanelCollezioneLayout.setHorizontalGroup(
            jPanelCollezioneLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCollezioneLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelCollezioneLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jComboBoxCollezione, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelCollezioneLayout.createSequentialGroup()
                            .addComponent(jLabelCollezione)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelCollezioneLayout.setVerticalGroup(
            jPanelCollezioneLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCollezioneLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelCollezione)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxCollezione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        jLabelMarginiObbligatori.setText("mandatoryMargins");

        // Placeholder items, replaced in the constructor by the "keep data", Yes and No entries.
        jComboBoxMarginiObbligatori.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        GroupLayout jPanelMarginiObbligatoriLayout = new GroupLayout(jPanelMarginiObbligatori);
        jPanelMarginiObbligatori.setLayout(jPanelMarginiObbligatoriLayout);
        jPanelMarginiObbligatoriLayout.setHorizontalGroup(
            jPanelMarginiObbligatoriLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelMarginiObbligatoriLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelMarginiObbligatoriLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jComboBoxMarginiObbligatori, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelMarginiObbligatoriLayout.createSequentialGroup()
                            .addComponent(jLabelMarginiObbligatori)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelMarginiObbligatoriLayout.setVerticalGroup(
            jPanelMarginiObbligatoriLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelMarginiObbligatoriLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelMarginiObbligatori)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxMarginiObbligatori, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        jLabelAttivazioneCorseSaltate.setText("enableSkippedCourses");

        // Placeholder items, replaced in the constructor by the "keep data" entry and, when
        // allowed, the "activate" entry.
        jComboBoxAttivazioneCorseSaltate.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        GroupLayout jPanelCorseSaltateLayout = new GroupLayout(jPanelCorseSaltate);
        jPanelCorseSaltate.setLayout(jPanelCorseSaltateLayout);
        jPanelCorseSaltateLayout.setHorizontalGroup(
            jPanelCorseSaltateLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCorseSaltateLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelCorseSaltateLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jComboBoxAttivazioneCorseSaltate, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelCorseSaltateLayout.createSequentialGroup()
                            .addComponent(jLabelAttivazioneCorseSaltate)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelCorseSaltateLayout.setVerticalGroup(
            jPanelCorseSaltateLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCorseSaltateLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelAttivazioneCorseSaltate)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jComboBoxAttivazioneCorseSaltate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        jLabelServiceCodes.setText("Service codes");

        // This placeholder is replaced in the constructor by the "keep data" text, which is what
        // onOk compares against.
        jTextFieldServiceCodes.setText("<No changes>");

        GroupLayout jPanelCorseSaltate1Layout = new GroupLayout(jPanelCorseSaltate1);
        jPanelCorseSaltate1.setLayout(jPanelCorseSaltate1Layout);
        jPanelCorseSaltate1Layout.setHorizontalGroup(
            jPanelCorseSaltate1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCorseSaltate1Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelCorseSaltate1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanelCorseSaltate1Layout.createSequentialGroup()
                            .addComponent(jLabelServiceCodes)
                            .addContainerGap())
                        .addComponent(jTextFieldServiceCodes))
                )
        );
        jPanelCorseSaltate1Layout.setVerticalGroup(
            jPanelCorseSaltate1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelCorseSaltate1Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelServiceCodes)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldServiceCodes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanelCategorie, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelComposizione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelPeriodicita, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelCollezione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelCorseSaltate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelMarginiObbligatori, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelTOC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelTrainComment, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelCorseSaltate1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // The left column is stacked vertically in this order: category, operator, name,
        // composition, periodicity, collection, margins, skipped courses and service codes. A
        // stretchable gap closes the column at the bottom.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanelCategorie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelTOC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(2, 2, 2)
                    .addComponent(jPanelTrainComment, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelComposizione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelPeriodicita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelCollezione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelMarginiObbligatori, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelCorseSaltate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelCorseSaltate1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabelInterpolazioni.setText("interp");

        // The interpolation radios share one group, with "no change" selected at start. onOk acts
        // only when "remove" or "interpolate passes" is chosen.
        buttonGroupInterpolazioni.add(jRadioButtonInterpolazioniNonCambiare);
        jRadioButtonInterpolazioniNonCambiare.setSelected(true);
        jRadioButtonInterpolazioniNonCambiare.setText("no chg");

        buttonGroupInterpolazioni.add(jRadioButtonInterpolazioniRimuovi);
        jRadioButtonInterpolazioniRimuovi.setText("rim");

        buttonGroupInterpolazioni.add(jRadioButtonInterpolaTransiti);
        jRadioButtonInterpolaTransiti.setText("pass");

        GroupLayout jPanelInterpolazioniLayout = new GroupLayout(jPanelInterpolazioni);
        jPanelInterpolazioni.setLayout(jPanelInterpolazioniLayout);
        jPanelInterpolazioniLayout.setHorizontalGroup(
            jPanelInterpolazioniLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelInterpolazioniLayout.createSequentialGroup()
                    .addComponent(jLabelInterpolazioni)
                    .addGap(0, 0, Short.MAX_VALUE))
                .addGroup(jPanelInterpolazioniLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelInterpolazioniLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jRadioButtonInterpolazioniNonCambiare)
                        .addComponent(jRadioButtonInterpolazioniRimuovi)
                        .addComponent(jRadioButtonInterpolaTransiti))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelInterpolazioniLayout.setVerticalGroup(
            jPanelInterpolazioniLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelInterpolazioniLayout.createSequentialGroup()
                    .addComponent(jLabelInterpolazioni)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonInterpolazioniNonCambiare)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonInterpolazioniRimuovi)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jRadioButtonInterpolaTransiti)
                    .addGap(0, 0, 0))
        );

        jCheckBoxChangeGroupCourseNumber.setText("chg");
        jCheckBoxChangeGroupCourseNumber.addMouseListener(new MouseClickForwarder(this));

        // Course-count model: starts at 1, minimum 0, no maximum, step 1. The constructor then
        // sets it to the largest course count among the selected families.
        jSpinnerNCourses.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(0), null, Integer.valueOf(1)));

        GroupLayout jPanelChangeGroupCourseNumberLayout = new GroupLayout(jPanelChangeGroupCourseNumber);
        jPanelChangeGroupCourseNumber.setLayout(jPanelChangeGroupCourseNumberLayout);
        jPanelChangeGroupCourseNumberLayout.setHorizontalGroup(
            jPanelChangeGroupCourseNumberLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelChangeGroupCourseNumberLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jCheckBoxChangeGroupCourseNumber)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jSpinnerNCourses, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelChangeGroupCourseNumberLayout.setVerticalGroup(
            jPanelChangeGroupCourseNumberLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelChangeGroupCourseNumberLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelChangeGroupCourseNumberLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jCheckBoxChangeGroupCourseNumber)
                        .addComponent(jSpinnerNCourses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        jLabelRename.setText("replaceInName");

        jLabelRenameFrom.setText("find");

        jLabelRenameTo.setText("with");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelRenameFrom)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jTextFieldRenameFrom)
                    .addGap(18, 18, 18)
                    .addComponent(jLabelRenameTo)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jTextFieldRenameTo)
                    .addGap(0, 0, 0))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextFieldRenameFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextFieldRenameTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelRenameFrom)
                        .addComponent(jLabelRenameTo))
                    .addGap(0, 0, 0))
        );

        GroupLayout jPanelRenameLayout = new GroupLayout(jPanelRename);
        jPanelRename.setLayout(jPanelRenameLayout);
        jPanelRenameLayout.setHorizontalGroup(
            jPanelRenameLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRenameLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelRenameLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelRenameLayout.createSequentialGroup()
                            .addComponent(jLabelRename)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanelRenameLayout.setVerticalGroup(
            jPanelRenameLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRenameLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelRename)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        // A black line border keeps the swatch visible when its background equals the frame's, as
        // after updateColorPreview(null).
        jPanelColor.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanelColor.addMouseListener(new ColorClickAdapter(this));

        jLabelChangeColor.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelChangeColor.setText("choose");

        GroupLayout jPanelColorLayout = new GroupLayout(jPanelColor);
        jPanelColor.setLayout(jPanelColorLayout);
        jPanelColorLayout.setHorizontalGroup(
            jPanelColorLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(jLabelChangeColor, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
        );
        jPanelColorLayout.setVerticalGroup(
            jPanelColorLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(jLabelChangeColor, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The change-colour radio has no text of its own, and the swatch beside it acts as its
        // visible label. The group starts on "no change".
        buttonGroupColore.add(jRadioButtonChangeColor);

        buttonGroupColore.add(jRadioButtonColorNone);
        jRadioButtonColorNone.setText("no col");

        jLabelColore.setText("col");

        buttonGroupColore.add(jRadioButtonColoriNoChange);
        jRadioButtonColoriNoChange.setSelected(true);
        jRadioButtonColoriNoChange.setText("no chg");

        GroupLayout jPanelColoreLayout = new GroupLayout(jPanelColore);
        jPanelColore.setLayout(jPanelColoreLayout);
        jPanelColoreLayout.setHorizontalGroup(
            jPanelColoreLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelColoreLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelColoreLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanelColoreLayout.createSequentialGroup()
                            .addComponent(jRadioButtonColoriNoChange)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(jRadioButtonChangeColor)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jPanelColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jRadioButtonColorNone))
                        .addComponent(jLabelColore))
                    .addGap(0, 43, Short.MAX_VALUE))
        );
        jPanelColoreLayout.setVerticalGroup(
            jPanelColoreLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelColoreLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelColore)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanelColoreLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanelColoreLayout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jRadioButtonColoriNoChange, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanelColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jRadioButtonChangeColor, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jRadioButtonColorNone))
                    .addGap(0, 0, 0))
        );

        // Declared as 6 rows by 2 columns, but GridLayout derives the column count when the rows
        // are fixed. With 18 components that gives (18+5)/6 = 3 columns, so each row holds a
        // label, a normal spinner and a max spinner.
        jPanelGridPrestazioni.setLayout(new GridLayout(6, 2, 5, 5));

        // Bold header row: a title, a "normal" column heading and a "max" column heading.
        jLabelPrestazioni.setFont(new Font("Tahoma", 1, 11));
        jLabelPrestazioni.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelPrestazioni.setText("prestazioni");
        jPanelGridPrestazioni.add(jLabelPrestazioni);

        jLabelPrestazioniNormali.setFont(new Font("Tahoma", 1, 11));
        jLabelPrestazioniNormali.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPrestazioniNormali.setText("norm");
        jPanelGridPrestazioni.add(jLabelPrestazioniNormali);

        jLabelPrestazioniMax.setFont(new Font("Tahoma", 1, 11));
        jLabelPrestazioniMax.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPrestazioniMax.setText("max");
        jPanelGridPrestazioni.add(jLabelPrestazioniMax);

        jLabelAccelerazione.setText("accelerazione");
        jPanelGridPrestazioni.add(jLabelAccelerazione);

        // Normal and max acceleration: default 100, range 20 to 100, step 1.0 as doubles, so the
        // handlers can cast the values to Double.
        jSpinnerAccelerazione.setModel(new SpinnerNumberModel(100d, 20d, 100d, 1d));
        jSpinnerAccelerazione.addChangeListener(new AccelerazioneChangeListener(this));
        jPanelGridPrestazioni.add(jSpinnerAccelerazione);

        jSpinnerAccelerazioneMax.setModel(new SpinnerNumberModel(100d, 20d, 100d, 1d));
        jSpinnerAccelerazioneMax.addChangeListener(new AccelerazioneMaxChangeListener(this));
        jPanelGridPrestazioni.add(jSpinnerAccelerazioneMax);

        jLabelFrenatura.setText("frenatura");
        jPanelGridPrestazioni.add(jLabelFrenatura);

        // Braking is the one pair whose spinner-model default is 70 instead of 100. Its range is
        // still 20 to 100.
        jSpinnerFrenatura.setModel(new SpinnerNumberModel(70d, 20d, 100d, 1d));
        jSpinnerFrenatura.addChangeListener(new FirstChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerFrenatura);

        jSpinnerFrenaturaMax.setModel(new SpinnerNumberModel(70d, 20d, 100d, 1d));
        jSpinnerFrenaturaMax.addChangeListener(new SecondChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerFrenaturaMax);

        jLabelRegime.setText("regime");
        jPanelGridPrestazioni.add(jLabelRegime);

        jSpinnerRegime.setModel(new SpinnerNumberModel(100d, 20d, 100d, 1d));
        jSpinnerRegime.addChangeListener(new ThirdChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerRegime);

        jSpinnerRegimeMax.setModel(new SpinnerNumberModel(100d, 20d, 100d, 1d));
        jSpinnerRegimeMax.addChangeListener(new FourthChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerRegimeMax);

        jLabelAderenza.setText("aderenza");
        jPanelGridPrestazioni.add(jLabelAderenza);

        // Adhesion allows values up to 200, twice the upper bound of the other four performance
        // values.
        jSpinnerAderenza.setModel(new SpinnerNumberModel(100d, 20d, 200d, 1d));
        jSpinnerAderenza.addChangeListener(new FifthChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerAderenza);

        jSpinnerAderenzaMax.setModel(new SpinnerNumberModel(100d, 20d, 200d, 1d));
        jSpinnerAderenzaMax.addChangeListener(new SixthChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerAderenzaMax);

        jLabelVMaxConvoglio.setText("velocita massima");
        jPanelGridPrestazioni.add(jLabelVMaxConvoglio);

        // The maximum train speed factor uses the same 20 to 100 range as acceleration and regime.
        jSpinnerVMaxConvoglio.setModel(new SpinnerNumberModel(100d, 20d, 100d, 1d));
        jSpinnerVMaxConvoglio.addChangeListener(new SeventhChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerVMaxConvoglio);

        jSpinnerVMaxConvoglioMax.setModel(new SpinnerNumberModel(100d, 20d, 100d, 1d));
        jSpinnerVMaxConvoglioMax.addChangeListener(new EighthChangeForwarder(this));
        jPanelGridPrestazioni.add(jSpinnerVMaxConvoglioMax);

        jCheckBoxEditPrestazioni.setText("editPerformances");
        jCheckBoxEditPrestazioni.addActionListener(new FirstActionForwarder(this));

        // Recovery-margin percentage from -99 to 99, starting at 0. onOk casts the value to
        // Integer and passes it to the running-time adjuster.
        jSpinnerRMPercentage.setModel(new SpinnerNumberModel(0, -99, 99, 1));

        jLabelRecoveryMargin.setText("RM");

        jLabel2.setText("%");

        jCheckBoxEditPrestazioniSetRecoveryMarginPercentage.setText("change RM");
        jCheckBoxEditPrestazioniSetRecoveryMarginPercentage.addActionListener(new SecondActionForwarder(this));

        // The right column is stacked vertically in this order: interpolations, colour, course
        // count, rename, the recovery-margin checkbox, the percentage row, the performance
        // checkbox and the performance grid.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanelColore, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelChangeGroupCourseNumber, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelInterpolazioni, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelRename, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelGridPrestazioni, GroupLayout.PREFERRED_SIZE, 280, Short.MAX_VALUE)
                .addComponent(jCheckBoxEditPrestazioni, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelRecoveryMargin)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jSpinnerRMPercentage, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jLabel2)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(jCheckBoxEditPrestazioniSetRecoveryMarginPercentage)
                    .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(jPanelInterpolazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelColore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelChangeGroupCourseNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelRename, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxEditPrestazioniSetRecoveryMarginPercentage)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jSpinnerRMPercentage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelRecoveryMargin)
                        .addComponent(jLabel2))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxEditPrestazioni)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelGridPrestazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Content pane: the left column, a 2-pixel vertical separator and the right column side by
        // side, with the button row spanning the full width below them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
                .addComponent(jPanel2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                        .addComponent(jSeparator1)
                        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // pack() sizes the frame to the preferred layout. The constructor sizes it again
        // afterwards with smartPack().
        pack();
    }

  /**
   * Nothing is written to the timetable before onOk, so closing is enough to drop every choice
   * made in the form.
   */
  void onCancel(ActionEvent evt) {
    close();
  }

  /**
   * The substitution text is checked first, so an invalid target name stops the method before any
   * data changes. After that, each section runs in turn, and an error shows a dialog and returns
   * with the window still open.
   */
  void onOk(ActionEvent evt) {
    try {
        //verifica il nuovo testo
        interfacciaOrario.getNameValidator().validateSubstitutionName(jTextFieldRenameTo.getText());
    } catch (ErroreGenerico ex) {
        // The validator's message is shown as an error dialog, and the method returns before
        // validateRename runs.
        Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("EditorOrarioMultiplo.error"), Dialogs.ERROR_MESSAGE_TYPE);
        return;
    }

    //controlla che alla fine vada tutto
    Pair<String, Boolean> invalidRename = validateRename();

    // validateRename returns the first conflicting name. A true flag selects the train wording and
    // false the family wording, and the name fills argument 0 of the chosen MessageFormat pattern.
    if (invalidRename != null) {
      String nome = invalidRename.getFirst();
      boolean isSpecific = invalidRename.getSecond();

      String messageFormat;
      if (isSpecific) {
        messageFormat = testi.getString("EditorOrarioMultiplo.infeasibleReplaceTreno");
      } else {
        messageFormat = testi.getString("EditorOrarioMultiplo.infeasibleReplaceFamiglia");
      }

      String message = MessageFormat.format(messageFormat, nome);

      Dialogs.showMessageWithType(this, message, testi.getString("EditorOrarioMultiplo.error"), Dialogs.ERROR_MESSAGE_TYPE);
      return;
    }

        //Cambia i dati
        String nomeCategoria = jComboBoxCategorie.getSelectedItem().toString();
        // The three texts are read with toString(). A "keep data" collection becomes null so that
        // the map lookup below yields no id.
        String nomeGestore = jComboBoxTOC.getSelectedItem().toString();
        String nomeCollezione = jComboBoxCollezione.getSelectedItem().toString();

        if (nomeCollezione.equals(testi.getString("EditorOrarioMultiplo.mantieniDati"))) nomeCollezione = null;

        String commentoTreno = jTextNomeTreno.getText();
        // Type 0 replaces the number outright, type 1 puts the text before the current comment,
        // and type 2 puts it after. For example, text "X" with current "512" gives "X512" as
        // prefix and "512X" as suffix.
        int tipoCommentoTreno;
        if (jRadioButtonWholeName.isSelected()) {
            tipoCommentoTreno = 0;
        } else if (jRadioButtonNamePrefix.isSelected()) {
            tipoCommentoTreno = 1;
        } else {
            tipoCommentoTreno = 2;
        }

        // Scans every category and keeps the last one whose description equals the chosen text.
        // The "keep data" text leaves the result null unless a category carries that exact
        // description.
        IDatiCategoriaTreno nuovaCategoria = null;
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafica().getCategorieTreno().getElenco()) {
          String descrizioneCategoria = categoria.getDescrizione(tipoCodice);
          if (descrizioneCategoria != null && descrizioneCategoria.equals(nomeCategoria)) {
            nuovaCategoria = categoria;
          }
        }

        // cerca resolves the chosen operator text. Below, an operator is written only when it is
        // non-null and its id is above 0.
        DescrizioneColorata nuovoGestore = datiGestori.cerca(tipoCodice, nomeGestore);

        Integer idCollezione = mapDescrizioniCollezioni.get(nomeCollezione);

        // This first session runs only if category, operator, name text, collection or colour is
        // to change. Composition and the later sections have their own blocks.
        if (nuovaCategoria != null || nuovoGestore != null || !commentoTreno.equals("<No changes>") || nomeCollezione != null || !jRadioButtonColoriNoChange.isSelected()) {

            try {
                interfacciaOrario.getGestoreModifiche().inizia();
                // Category, operator, name and collection go only to single trains. Colour goes to
                // every selected train, single or not, but only when the form shows trains.
                for (TrenoRiferimento idRiferimento : setTreni) {
                    if (idRiferimento.isTrenoSingolo()) {
                        if (nuovaCategoria != null) {
                            interfacciaOrario.getTreni().impostaCategoria(idRiferimento, nuovaCategoria.getID());
                        }
                        if (nuovoGestore != null && nuovoGestore.getID() > 0) {
                            interfacciaOrario.getTreni().impostaGestore(idRiferimento, Integer.valueOf(nuovoGestore.getID()));
                        }
                        if (!commentoTreno.equals("<No changes>")) {
                          switch(tipoCommentoTreno) {
                            case 0: interfacciaOrario.getTreni().impostaNumeroTreno(idRiferimento, commentoTreno); break;
                            case 1: interfacciaOrario.getTreni().impostaNumeroTreno(idRiferimento, commentoTreno + interfacciaOrario.getTreni().getCommento(idRiferimento)); break;
                            case 2: interfacciaOrario.getTreni().impostaNumeroTreno(idRiferimento, interfacciaOrario.getTreni().getCommento(idRiferimento) + commentoTreno); break;
                          }
                        }
                        if (idCollezione != null) {
                          interfacciaOrario.getTreni().impostaCollezione(idRiferimento, idCollezione);
                        }
                      }
                    if (!jRadioButtonColoriNoChange.isSelected() && visualizzatiTreni) {
                        interfacciaOrario.getTreni().impostaColore(idRiferimento, jRadioButtonColorNone.isSelected()?null:colore);
                    }
                }


                // Families receive category, operator and collection, and null ids are skipped.
                // Colour goes to families only when the form shows families.
                for(Integer idFamiglia : setFamiglie) {
                    if (idFamiglia != null) {

                        if (nuovaCategoria != null) {
                          interfacciaOrario.getFamiglie().impostaCategoria(idFamiglia, nuovaCategoria.getID());
                        }
                        if (nuovoGestore != null && nuovoGestore.getID() > 0) {
                            interfacciaOrario.getFamiglie().impostaGestore(idFamiglia, Integer.valueOf(nuovoGestore.getID()));
                        }
                        if (idCollezione != null) {
                          interfacciaOrario.getFamiglie().impostaCollezione(idFamiglia, idCollezione);
                        }
                        if (!jRadioButtonColoriNoChange.isSelected() && !visualizzatiTreni) {
                            interfacciaOrario.getFamiglie().setFamilyColor(idFamiglia, jRadioButtonColorNone.isSelected()?null:colore);
                        }
                    }
                }
                // Both the success path and the catch call termina, so each run of this block
                // pairs its inizia with one termina before returning or going on.
                interfacciaOrario.getGestoreModifiche().termina();
            } catch(ErroreFamigliaNonValida ex) {
                interfacciaOrario.getGestoreModifiche().termina();
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }

        //Composizione
        if (jRadioButtonSingleTrainset.isSelected()) {
            // Single-trainset mode: the chosen description is trimmed and matched against all
            // compositions. The "keep data" entry normally matches none, so idComposizione stays
            // null and nothing is written.
            Object item = jComboBoxComposizione.getSelectedItem();
            if (item != null) {
                String composizione = item.toString().trim();
                // This loop keeps the last composition with a matching description, whereas
                // getSelectedComposizione returns the first.
                IDatiComposizione idComposizione = null;
                //Cerca l'ID corretto della composizione
                for (IDatiComposizione datiComposizione : interfacciaOrario.getAnagrafica().getComposizioni().getElenco()) {
                  if (composizione.equals(datiComposizione.getDescrizione(tipoCodice))) {
                    idComposizione = datiComposizione;
                  }
                }
                //cambia composizione
                if (idComposizione != null) {
                    try {

                        // Trains get the composition when the form shows trains, and families get
                        // it otherwise. The other set is left untouched.
                        interfacciaOrario.getGestoreModifiche().inizia();
                        // cambio composizione dei treni
                        if (setTreni != null && visualizzatiTreni) {
                          for (TrenoRiferimento idRiferimento : setTreni) {
                            interfacciaOrario.getTreni().impostaComposizione(idRiferimento, idComposizione);
                          }
                        }
                        if (setFamiglie != null && !visualizzatiTreni) {
                            for(Integer idFamiglia : setFamiglie) {
                                if (idFamiglia != null) {
                                    interfacciaOrario.getFamiglie().impostaComposizione(idFamiglia, idComposizione);
                                }
                            }
                        }
                        interfacciaOrario.getGestoreModifiche().termina();
                    } catch(ErroreFamigliaNonValida ex) {
                        interfacciaOrario.getGestoreModifiche().termina();
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        return;
                    }
                }
            }
        } else {
            //Prendi le composizioni corrette e sostituisci quelle
            IDatiComposizione composizioneDaSostituire = getSelectedComposizione(jComboBoxComposizioneDaSostituire);
            // Replace mode: both combos are resolved by description. Either result may be null
            // when the combo is empty or no composition matches.
            IDatiComposizione composizioneSostituta = getSelectedComposizione(jComboBoxComposizioneSostituta);

            //Sostituisci le composizioni
            if(setTreni != null) {
                interfacciaOrario.getGestoreModifiche().inizia();
                for (TrenoRiferimento idRiferimento : setTreni) {
                    // For each train, the starting passages of records that use the trainset to
                    // replace are gathered first. The whole record list is read before
                    // cambiaComposizioneDa changes anything.
                    List<Integer> daPassaggi = new ArrayList<>();

                    //Prendi i "da Passaggi" delle composizioni da sostituire
                    for (IDatiCambioComposizioneTreno composizione : interfacciaOrario.getTreni().getCambiComposizione(idRiferimento, false)) {
                        // Objects.equals lets a null trainset-to-replace match records that have
                        // no composition.
                        if (Objects.equals(composizione.getComposizione(), composizioneDaSostituire)) daPassaggi.add(composizione.getDaPassaggio());
                    }
                    //sostituisci le composizioni
                    for(int daPassaggio : daPassaggi) {
                        try {
                            interfacciaOrario.getTreni().cambiaComposizioneDa(idRiferimento, composizioneSostituta, daPassaggio);
                        } catch(ErroreFamigliaNonValida ex) {
                            // A failed switch closes the session and returns. Trains earlier in
                            // the loop have already had their switches made.
                            interfacciaOrario.getGestoreModifiche().termina();
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                            return;
                        }
                    }
                    //accorpa composizioni
                    if (!daPassaggi.isEmpty()) {
                        try {
                          interfacciaOrario.getTreni().accorpaComposizioni(idRiferimento);
                        } catch(ErroreFamigliaNonValida ex) {
                            interfacciaOrario.getGestoreModifiche().termina();
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                            return;
                        }
                    }
                }
                interfacciaOrario.getGestoreModifiche().termina();
            }

            if (setFamiglie != null) {
                interfacciaOrario.getGestoreModifiche().inizia();
                for(int idFamiglia : setFamiglie) {
                    // Families follow the same pattern as trains: gather the matching starting
                    // passages, switch each one, then merge once if anything was switched.
                    List<Integer> daPassaggi = new ArrayList<>();

                    //Prendi i "da Passaggi" delle composizioni da sostituire
                    for (IDatiCambioComposizioneFamiglia composizione : interfacciaOrario.getFamiglie().getCambiComposizione(idFamiglia)) {
                      if (composizione.getComposizione().equals(composizioneDaSostituire)) daPassaggi.add(composizione.getDaPassaggio());
                    }
                    //sostituisci le composizioni
                    for(int daPassaggio : daPassaggi) {
                        try {
                          interfacciaOrario.getFamiglie().cambiaComposizioneDa(idFamiglia, composizioneSostituta, daPassaggio);
                        } catch(ErroreFamigliaNonValida ex) {
                            interfacciaOrario.getGestoreModifiche().termina();
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                            return;
                        }
                    }
                    //accorpa composizioni
                    if (!daPassaggi.isEmpty()) {
                        try {
                            interfacciaOrario.getFamiglie().accorpaComposizioni(idFamiglia);
                        } catch(ErroreFamigliaNonValida ex) {
                            interfacciaOrario.getGestoreModifiche().termina();
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                            return;
                        }
                    }
                }
                interfacciaOrario.getGestoreModifiche().termina();
            }
        }

        //Parametri di composizione
        if(setTreni != null) {
            // For each single train, each record from getCambiComposizione(id, true) receives
            // every field that is not "keep data", at that record's starting passage. Non-single
            // trains are skipped, and no change session is opened in this block.
            int daPassaggio;
            for (TrenoRiferimento idRiferimento : setTreni) {
                if (!idRiferimento.isTrenoSingolo()) continue;
                for (IDatiCambioComposizioneTreno composizione : interfacciaOrario.getTreni().getCambiComposizione(idRiferimento, true)) {
                    daPassaggio = composizione.getDaPassaggio();
                    try {
                        boolean updated = false;
                        // The rank is written when the combo is not on "keep data", and the empty
                        // row writes null.
                        if (isComboChanged(jComboBoxSpeedtype)) {
                            //rango
                            interfacciaOrario.getTreni().impostaRango(idRiferimento, getSelectedRango(jComboBoxSpeedtype), daPassaggio);
                            updated = true;
                        }
                        if (isTextChanged(jTextFieldTrailerLength)) {
                          // An emptied field parses to null and writes null, while "12.5" writes
                          // 12.5. A text like "abc" throws NumberFormatException, and the dialog
                          // shows the quoted text.
                          Double len = getDoubleFromText(jTextFieldTrailerLength);
                          interfacciaOrario.getTreni().impostaLunghezzaTrailer(idRiferimento, len, daPassaggio);
                          updated = true;
                        }
                        if (isTextChanged(jTextFieldTrailerWeight)) {
                          Double len = getDoubleFromText(jTextFieldTrailerWeight);
                          interfacciaOrario.getTreni().impostaPesoTrailer(idRiferimento, len, daPassaggio);
                          updated = true;
                        }
                        if (isTextChanged(jTextFieldTotalLength)) {
                            Double len = getDoubleFromText(jTextFieldTotalLength);
                            interfacciaOrario.getTreni().impostaLunghezzaTotale(idRiferimento, len, daPassaggio);
                            updated = true;
                        }
                        if (isTextChanged(jTextFieldTotalWeight)) {
                            Double len = getDoubleFromText(jTextFieldTotalWeight);
                            interfacciaOrario.getTreni().impostaPesoTotale(idRiferimento, len, daPassaggio);
                            updated = true;
                        }
                        if (isTextChanged(jTextFieldMaxSpeed)) {
                            Double len = getDoubleFromText(jTextFieldMaxSpeed);
                            interfacciaOrario.getTreni().impostaVelocitaMassima(idRiferimento, len, daPassaggio);
                            updated = true;
                        }
                        // Records are merged only when at least one value was written for the
                        // current record.
                        if (updated) interfacciaOrario.getTreni().accorpaComposizioni(idRiferimento);

                    } catch(ErroreFamigliaNonValida |NumberFormatException ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        return;
                    }
                }
            }
        }

        //Periodicita
        Object item = jComboBoxPeriodicita.getSelectedItem();
        if (item != null) {
            String periodicitaServizio = item.toString();
            // The "keep data" text is not a key of the map, so the lookup yields null and the
            // periodicity block is skipped.
            Integer idPeriodicitaServizio = mapDescrizioniPeriodicitaServizio.get(periodicitaServizio);
            if (idPeriodicitaServizio != null) {
                try {

                  List<DatiPeriodicitaFamiglia> periodicita;
                  List<DatiPeriodicitaTreno> periodicitaTreni;
                  DatiPeriodicitaTreno periodicitaTreno;

                    interfacciaOrario.getGestoreModifiche().inizia();
                    if (setFamiglie != null) {
                      for(int idFamiglia : setFamiglie) {

                        // Each family gets a one-element list starting at passage 1 with the
                        // chosen service id. impostaPeriodicita receives that list whole.
                        DatiPeriodicitaFamiglia dati = new DatiPeriodicitaFamiglia();
                        dati.idFamiglia = idFamiglia;
                        dati.idServizio = idPeriodicitaServizio;
                        dati.daPassaggio = 1;
                        periodicita = new LinkedList<>();
                        periodicita.add(dati);

                        interfacciaOrario.getFamiglie().impostaPeriodicita(periodicita);
                      }
                    }
                    if (setTreni != null) {
                      for (TrenoRiferimento idRiferimento : setTreni) {
                        if (!idRiferimento.isTrenoSingolo()) continue;
                            // Single trains get the same one-record list starting at passage 1,
                            // and non-single trains are skipped.
                            periodicitaTreno = new DatiPeriodicitaTreno(idRiferimento, 1, idPeriodicitaServizio);
                            periodicitaTreni = new LinkedList<>();
                            periodicitaTreni.add(periodicitaTreno);

                            interfacciaOrario.getTreni().impostaPeriodicita(idRiferimento, periodicitaTreni);
                      }
                    }

                    interfacciaOrario.getGestoreModifiche().termina();
                } catch(ErroreFamigliaNonValida ex) {
                    interfacciaOrario.getGestoreModifiche().termina();
                    Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
        }


        //Margini obbligatori
        Object itemMarginiObbligatori = jComboBoxMarginiObbligatori.getSelectedItem();
        if (itemMarginiObbligatori != null) {
            // Yes sets mandatory margins to true on every selected family and No sets them to
            // false. Trains are not touched, and "keep data" matches neither branch.
            if (itemMarginiObbligatori.toString().equals(testi.getString("EditorOrarioMultiplo.marginiObbligatoriSi"))) {
                try {
                    interfacciaOrario.getGestoreModifiche().inizia();
                    if (setFamiglie != null) {
                        for(int idFamiglia : setFamiglie) {
                          interfacciaOrario.getFamiglie().impostaMarginiObbligatori(idFamiglia, true);
                        }
                    }
                    interfacciaOrario.getGestoreModifiche().termina();
                } catch(ErroreFamigliaNonValida ex) {
                    interfacciaOrario.getGestoreModifiche().termina();
                    Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
            if (itemMarginiObbligatori.toString().equals(testi.getString("EditorOrarioMultiplo.marginiObbligatoriNo"))) {
                try {
                    interfacciaOrario.getGestoreModifiche().inizia();
                    if (setFamiglie != null) {
                        for(int idFamiglia : setFamiglie) {
                          interfacciaOrario.getFamiglie().impostaMarginiObbligatori(idFamiglia, false);
                        }
                    }
                    interfacciaOrario.getGestoreModifiche().termina();
                } catch(ErroreFamigliaNonValida ex) {
                    interfacciaOrario.getGestoreModifiche().termina();
                    Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
        }

        //Service codes
        String nomiServizio = jTextFieldServiceCodes.getText();
        // Any text other than "keep data", including an empty field, is written as the service
        // code of every passage on the route of every selected train and family.
        if (!nomiServizio.equals(testi.getString("EditorOrarioMultiplo.mantieniDati"))) {
            interfacciaOrario.getGestoreModifiche().inizia();
            // Unlike most train loops in this method, this one covers every selected train, single
            // or not.
            for (TrenoRiferimento idRiferimento : setTreni) {
                List<DatiPercorsoLocalita> stazioni = interfacciaOrario.getTreni().getPercorso(idRiferimento);
                for (DatiPercorsoLocalita stazione : stazioni) {
                  String serviceCodes = nomiServizio;
                  interfacciaOrario.getTreni().setServiceCode(idRiferimento, stazione.passaggio, serviceCodes);
                }
            }

            for(Integer idFamiglia : setFamiglie) {
                if (idFamiglia != null) {
                  List<DatiFamigliaPercorsoLocalita> stazioni = interfacciaOrario.getFamiglie().getPercorso(idFamiglia);
                  for (DatiFamigliaPercorsoLocalita stazione : stazioni) {
                    String serviceCodes = nomiServizio;
                    interfacciaOrario.getFamiglie().setServiceCode(idFamiglia, stazione.passaggio, serviceCodes);
                  }
                }
            }
            interfacciaOrario.getGestoreModifiche().termina();
        }

        //Rimuovi Interpolazioni
        if (jRadioButtonInterpolazioniRimuovi.isSelected() && jPanelInterpolazioni.isEnabled()) {
            try {
                interfacciaOrario.getGestoreModifiche().inizia();
                // Remove: for single trains and for families, the interpolated flag is cleared
                // only on passages where it is set.
                if (setTreni != null) {
                    for (TrenoRiferimento idRiferimento : setTreni) {
                        if (!idRiferimento.isTrenoSingolo()) continue;
                        List<DatiPercorsoLocalita> stazioni = interfacciaOrario.getTreni().getPercorso(idRiferimento);
                        for (DatiPercorsoLocalita stazione : stazioni) {
                            //Solo se interpolati
                            if (stazione.orarioInterpolato) {
                              interfacciaOrario.getTreni().impostaOrarioInterpolato(idRiferimento, stazione.passaggio, false);
                            }
                        }
                    }
                }
                if (setFamiglie != null) {
                    for(int idFamiglia : setFamiglie) {
                      List<DatiFamigliaPercorsoLocalita> stazioni = interfacciaOrario.getFamiglie().getPercorso(idFamiglia);
                      for (DatiFamigliaPercorsoLocalita stazione : stazioni) {
                        if (stazione.orarioInterpolato) {
                          interfacciaOrario.getFamiglie().impostaOrarioInterpolato(idFamiglia, stazione.passaggio, false);
                        }
                      }
                    }
                }
                interfacciaOrario.getGestoreModifiche().termina();
            } catch(ErroreFamigliaNonValida ex) {
                interfacciaOrario.getGestoreModifiche().termina();
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }

        //Interpola Transiti
        if (jRadioButtonInterpolaTransiti.isSelected() && jPanelInterpolazioni.isEnabled()) {
            try {

                interfacciaOrario.getGestoreModifiche().inizia();
                // Interpolate passes: every transit passage of single trains and families is set
                // to interpolated, whether or not it already was.
                if (setTreni != null) {
                  for (TrenoRiferimento idRiferimento : setTreni) {
                    if (!idRiferimento.isTrenoSingolo()) continue;
                    List<DatiPercorsoLocalita> stazioni = interfacciaOrario.getTreni().getPercorso(idRiferimento);
                    for (DatiPercorsoLocalita stazione : stazioni) {
                      if (stazione.tipoPassaggio.isTransito()) {
                        interfacciaOrario.getTreni().impostaOrarioInterpolato(idRiferimento, stazione.passaggio, true);
                      }
                    }
                  }
                }
                if (setFamiglie != null) {
                    for(int idFamiglia : setFamiglie) {
                      List<DatiFamigliaPercorsoLocalita> stazioni = interfacciaOrario.getFamiglie().getPercorso(idFamiglia);
                      for (DatiFamigliaPercorsoLocalita stazione : stazioni) {
                        if (stazione.tipoPassaggio.isTransito()) {
                          interfacciaOrario.getFamiglie().impostaOrarioInterpolato(idFamiglia, stazione.passaggio, true);
                        }
                      }
                    }
                }
                interfacciaOrario.getGestoreModifiche().termina();
            } catch(ErroreFamigliaNonValida ex) {
                interfacciaOrario.getGestoreModifiche().termina();
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }

        //Attiva corse saltate
        if (jComboBoxAttivazioneCorseSaltate.isEnabled()) {
            // Runs only when the combo is enabled and its selection equals the "activate" text.
            // Each inactive train of each selected family is then set active.
            if (Objects.equals(jComboBoxAttivazioneCorseSaltate.getSelectedItem(), testi.getString("EditorOrarioMultiplo.attivaCorseSaltate"))) {
                try {
                    interfacciaOrario.getGestoreModifiche().inizia();
                    if (setFamiglie != null) {
                        for(int idFamiglia : setFamiglie) {
                          for (TrenoRiferimento idRiferimento : interfacciaOrario.getFamiglie().getTreni(idFamiglia)) {
                            if (!interfacciaOrario.getTreni().isAttivo(idRiferimento)) interfacciaOrario.getTreni().setAttivo(idRiferimento, true);
                          }
                        }
                    }
                    interfacciaOrario.getGestoreModifiche().termina();
                } catch(ErroreFamigliaNonValida | ErroreParametro ex) {
                  interfacciaOrario.getGestoreModifiche().termina();
                    Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
        }

        //Rinomina numeri
        if (!jTextFieldRenameFrom.getText().isEmpty()) {
            try {
                interfacciaOrario.getGestoreModifiche().inizia();
                // In trains mode, every occurrence of the find text in each number record of
                // single trains is replaced. For example, find "7" and replace "8" turn "1770"
                // into "1880". Only numbers that actually changed reach verificaNumero.
                if (visualizzatiTreni) {
                  for (TrenoRiferimento idRiferimento : setTreni) {
                    if (!idRiferimento.isTrenoSingolo()) continue;
                    List<DatiCambioNumero> cambi = interfacciaOrario.getTreni().getCambiNumero(idRiferimento);
                    for (DatiCambioNumero cambio : cambi) {
                      String nuovoNumero = cambio.numero.replace(jTextFieldRenameFrom.getText(), jTextFieldRenameTo.getText());
                      if (!nuovoNumero.equals(cambio.numero)) {
                      interfacciaOrario.getTreni().verificaNumero(idRiferimento, cambio.daPassaggio, nuovoNumero);
                      }
                    }
                  }
                } else {
                    // In families mode, the family name gets the same replacement, and
                    // setFamilyName is called only when the result differs from the current name.
                    for(int idFamiglia : setFamiglie) {
                        String nuovoNumero = interfacciaOrario.getFamiglie().getNome(idFamiglia).replace(jTextFieldRenameFrom.getText(), jTextFieldRenameTo.getText());
                        if (!nuovoNumero.equals(interfacciaOrario.getFamiglie().getNome(idFamiglia))) {
                        interfacciaOrario.getFamiglie().setFamilyName(idFamiglia, nuovoNumero);
                        }
                    }
                }
                interfacciaOrario.getGestoreModifiche().termina();
            } catch(ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
                interfacciaOrario.getGestoreModifiche().termina();
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }


        //Numero corse dei gruppi
        if (jCheckBoxChangeGroupCourseNumber.isSelected()) {
            try {
                interfacciaOrario.getGestoreModifiche().inizia();
                for(int idFamiglia : setFamiglie) {
                  // The spinner's Integer value, 0 or more, becomes the course count of every
                  // selected family.
                  interfacciaOrario.getFamiglie().impostaNumeroCorse(idFamiglia, (Integer)jSpinnerNCourses.getValue());
                }
                interfacciaOrario.getGestoreModifiche().termina();
            } catch(ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
                interfacciaOrario.getGestoreModifiche().termina();
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }



        //Prestazioni
        if (jCheckBoxEditPrestazioni.isSelected()) {
            try {
                // One string is built from the normal and max values before the session opens, and
                // the same string is set on every selected family.
                String stringaPrestazione = ParserPrestazioniMicro.stringDaPrestazioniNormaliEMax(datiPrestazione, datiPrestazioneMax);
                interfacciaOrario.getGestoreModifiche().inizia();
                for(int idFamiglia : setFamiglie) {
                  interfacciaOrario.getFamiglie().setFamilyTdpData(idFamiglia, stringaPrestazione);
                }
                interfacciaOrario.getGestoreModifiche().termina();
            } catch(ErroreFamigliaNonValida ex) {
                interfacciaOrario.getGestoreModifiche().termina();
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }

        //Margine di recupero percentuale
        if (jCheckBoxEditPrestazioniSetRecoveryMarginPercentage.isSelected()) {
          // The adjuster receives the selected families and the chosen percentage. No change
          // session is opened around this step in this method.
          TrainRunningTimeAdjuster adjuster = TrainRunningTimeAdjuster.create(interfacciaOrario, this);
          adjuster.adjustRunningTimes(setFamiglie, (Integer) jSpinnerRMPercentage.getValue());
        }

        // close() is reached only when no earlier section returned on an error.
        close();
    }

    /**
     * True unless the trimmed text equals the "keep data" text. A padded copy of the marker still
     * counts as "keep", while an empty string counts as a value.
     */
    private boolean hasValue(String s) {
        return !testi.getString("EditorOrarioMultiplo.mantieniDati").equals(s.trim());
    }

    private boolean isTextChanged(JTextComponent field) {
        return hasValue(field.getText());
    }

    /**
     * Casts the selected item to String, since every combo in this form is a JComboBox<String>.
     */
    private boolean isComboChanged(JComboBox c) {
        return hasValue((String)c.getSelectedItem());
    }

    private Double getDoubleFromText(JTextComponent c) {
        return parseDouble(c.getText());
    }

    /**
     * @return null per testo vuoto
     */
    private Double parseDouble(String string) {
        // Blank text returns null. Otherwise Double.valueOf parses the text and ignores
        // surrounding whitespace, so " 3.5 " gives 3.5. A failure is rethrown with the text
        // quoted, for the dialog in onOk.
        if (string != null && string.trim().isEmpty()) return null;
        Double value = null;

        try {
            value = Double.valueOf(string);
        } catch (NumberFormatException nExc) {
            throw new NumberFormatException("Could not parse the following number: \"" + string + "\"");
        }

        return value;
    }

    private IDatiRango getSelectedRango(JComboBox c) {
        // Returns null for no selection or the empty row. Otherwise it returns the first rank in
        // listaRanghiOrdinati whose description equals the speed-type combo's item, or null if
        // none matches.
        if (c.getSelectedItem() == null || c.getSelectedItem().toString().isEmpty()) return null;
        for (IDatiRango rango : listaRanghiOrdinati) {
          if (Objects.equals(rango.getDescrizione(tipoCodice), jComboBoxSpeedtype.getSelectedItem())) {
            return rango;
          }
        }
        return null;
    }

    private IDatiComposizione getSelectedComposizione(JComboBox c) {
        // Resolves a combo's trimmed text to the first composition with that description, and
        // returns null for no selection or no match.
        Object item = c.getSelectedItem();
        if (item == null) {
            return null;
        }

        String composizione = item.toString().trim();

        //Prova a trovare la composizione con la descrizione selezionata
        for (IDatiComposizione datiComposizione : interfacciaOrario.getAnagrafica().getComposizioni().getElenco()) {
          if (composizione.equals(datiComposizione.getDescrizione(tipoCodice))) {
            return datiComposizione;
          }
        }

        return null;
    }

    /**
     * Handles window closing events.
     *
     * @param e Window event.
     */
    void onWindowClosing(WindowEvent e) {
        // A title-bar close also goes through close(), so the window placement is saved the same
        // way as with Cancel.
        close();
    }

    /**
     * The change radio is selected before the chooser opens. Cancelling returns null, which leaves
     * colore and the preview unchanged while the radio stays on "change".
     */
    void onColorClick(MouseEvent evt) {
      jRadioButtonChangeColor.setSelected(true);
      Color newColor = JColorChooser.showDialog(this, testi.getString("EditorOrario.scegliColore"), colore);
      if (newColor != null) {
        colore = newColor;
        updateColorPreview(colore);
      }
    }

    /**
     * Uses the same logic as onSingleTrainsetToggle: the replace combos follow the replace radio,
     * so whichever button fires, they end up enabled only in replace mode.
     */
    void onReplaceTrainsetToggle(ActionEvent evt) {
      jComboBoxComposizioneDaSostituire.setEnabled(jRadioButtonChangeTrainset.isSelected());
      jComboBoxComposizioneSostituta.setEnabled(jRadioButtonChangeTrainset.isSelected());
    }

    /**
     * Reads the replace radio, not this one. Because the radios share a group, selecting single
     * disables both replace combos.
     */
    void onSingleTrainsetToggle(ActionEvent evt) {
      jComboBoxComposizioneDaSostituire.setEnabled(jRadioButtonChangeTrainset.isSelected());
      jComboBoxComposizioneSostituta.setEnabled(jRadioButtonChangeTrainset.isSelected());
    }

    /**
     * The spinner follows the checkbox. onOk reads the checkbox, not the spinner's enabled state.
     */
    private void onChangeGroupCourseNumberClick(MouseEvent evt) {
      jSpinnerNCourses.setEnabled(jCheckBoxChangeGroupCourseNumber.isSelected());
    }

    /**
     * Copies the spinner's Double value into datiPrestazione, so the object holds the shown value
     * when onOk builds the performance string.
     */
    void onAccelerazioneChanged(ChangeEvent evt) {
                    datiPrestazione.setAccelerazione((Double)jSpinnerAccelerazione.getValue());
            }

    /**
     * The max counterpart writes into datiPrestazioneMax.
     */
    void onAccelerazioneMaxChanged(ChangeEvent evt) {
                    datiPrestazioneMax.setAccelerazione((Double)jSpinnerAccelerazioneMax.getValue());
            }

    /**
     * Braking value into the normal performance object.
     */
    void onFrenaturaChanged(ChangeEvent evt) {
                    datiPrestazione.setFrenatura((Double)jSpinnerFrenatura.getValue());
            }

    /**
     * Braking value into the max performance object.
     */
    void onFrenaturaMaxChanged(ChangeEvent evt) {
                    datiPrestazioneMax.setFrenatura((Double)jSpinnerFrenaturaMax.getValue());
            }

    /**
     * Regime value into the normal performance object.
     */
    private void onRegimeChanged(ChangeEvent evt) {
                    datiPrestazione.setRegime((Double)jSpinnerRegime.getValue());
            }

    /**
     * Regime value into the max performance object.
     */
    private void onRegimeMaxChanged(ChangeEvent evt) {
                    datiPrestazioneMax.setRegime((Double)jSpinnerRegimeMax.getValue());
            }

            /**
             * Adhesion value, range 20 to 200, into the normal performance object.
             */
            final void onAderenzaChanged(ChangeEvent evt) {
                    datiPrestazione.setAderenza((Double)jSpinnerAderenza.getValue());
            }

            /**
             * Adhesion value into the max performance object.
             */
            final void onAderenzaMaxChanged(ChangeEvent evt) {
                    datiPrestazioneMax.setAderenza((Double)jSpinnerAderenzaMax.getValue());
            }

            /**
             * Train maximum-speed value into the normal performance object.
             */
            final void onVMaxConvoglioChanged(ChangeEvent evt) {
                    datiPrestazione.setVMaxConvoglio((Double)jSpinnerVMaxConvoglio.getValue());
            }

            /**
             * Train maximum-speed value into the max performance object.
             */
            final void onVMaxConvoglioMaxChanged(ChangeEvent evt) {
                    datiPrestazioneMax.setVMaxConvoglio((Double)jSpinnerVMaxConvoglioMax.getValue());
            }

    /**
     * All ten performance spinners follow the checkbox. The event is unused, which lets the
     * constructor call this method with null.
     */
    void updatePerformanceEnabled(ActionEvent evt) {
    jSpinnerAccelerazione.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerRegime.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerVMaxConvoglio.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerFrenatura.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerAderenza.setEnabled(jCheckBoxEditPrestazioni.isSelected());

                    jSpinnerAccelerazioneMax.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerRegimeMax.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerVMaxConvoglioMax.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerFrenaturaMax.setEnabled(jCheckBoxEditPrestazioni.isSelected());
                    jSpinnerAderenzaMax.setEnabled(jCheckBoxEditPrestazioni.isSelected());
  }

    /**
     * The percentage spinner follows its checkbox. Like the method above, it ignores the event, so
     * the constructor can pass null.
     */
    void updateRecoveryMarginEnabled(ActionEvent evt) {
    jSpinnerRMPercentage.setEnabled(jCheckBoxEditPrestazioniSetRecoveryMarginPercentage.isSelected());
                }


        /**
         * Empty, so the combos filled in the constructor are not rebuilt when timetable data
         * changes while the form is open.
         */
        @Override
        public void dataRefreshed(FiltroTreni filtro) {
  }

    /**
     * Empty, so this form has no save button state to update.
     */
    @Override
    public void aggiornaBottoneSalva() {

  }

        /**
         * Saves window state under this form's key, unregisters the window from TimetableFactory
         * so the interface from the constructor is released from it, then disposes the frame.
         */
        @Override
        public void close() {
                WindowPlacement.saveWindowState(this, TrenoMain.defaultData.impostazioniFinestre.get("EditorOrarioMultiplo"));
                TimetableFactory.unregisterWindow(this);
                dispose();
        }

        /**
         * Empty, so printing does nothing for this form.
         */
        @Override
        public void print() {

        }

        /**
         * Empty, so saving does nothing for this form.
         */
        @Override
        public void save() {

        }

        /**
         * Checks whether the requested rename can be applied without name
         * conflicts.
         *
         * @return the offending name, paired with true for the train message
         *         or false for the family message; null if the rename is feasible
         */
        private Pair<String, Boolean> validateRename() {
            //INFORMA SE CE' CONFLITTO
            if (jTextFieldRenameFrom.getText().isEmpty()) return null;
            // Trains mode: the numbers of every unselected train are collected first, and each new
            // number of a selected train is checked against them.
            if (visualizzatiTreni) {
                Set<String> nomiTreni = new HashSet<>();

                      for (TrenoRiferimento idRiferimento : interfacciaOrario.getTreni().getTreni()) {
                  if (!setTreni.contains(idRiferimento)) {
                      for(DatiCambioNumero numeroTreno : interfacciaOrario.getTreni().getCambiNumero(idRiferimento)) {
                          nomiTreni.add(numeroTreno.numero);
                      }
                  }
                      }

                for (TrenoRiferimento idRiferimento : setTreni) {
                  List<DatiCambioNumero> cambi = interfacciaOrario.getTreni().getCambiNumero(idRiferimento);
                  for (DatiCambioNumero cambio : cambi) {
                    String newName = cambio.numero;
                    // Only single trains get the replacement. Other selected trains keep their
                    // number, which is still checked and added to the set.
                    if (idRiferimento.isTrenoSingolo()) {
                      newName = newName.replace(jTextFieldRenameFrom.getText(), jTextFieldRenameTo.getText());
                    }
                    // A clash with an existing number or an empty result reports the train's
                    // current number with the train wording.
                    if (nomiTreni.contains(newName) || newName.isEmpty()) {
                      return new Pair<>(cambio.numero, true);
                    }
                    //verifica il nuovo numero
                    try {
                      interfacciaOrario.getNameValidator().validateTrainNumber(newName);
                    } catch (ErroreGenerico ex) {
                        return new Pair<>(cambio.numero, true);
                    }

                    // Adding the new number makes two selected trains that map to the same number
                    // clash. For example, with "17" and "18" selected, find "7" and replace "8"
                    // turn "17" into "18", and whichever is visited second is reported.
                    nomiTreni.add(newName);
                  }
                }
            } else {
                // Families mode: keeps the names of unselected families and the numbers of trains
                // that stay, meaning single trains and trains of unselected families.
                HashSet<String> nomiFamiglia = new HashSet<>();
                HashSet<String> nomiTreno = new HashSet<>();

                for (int idFamiglia : interfacciaOrario.getFamiglie().getFamiglie()) {
                    if (!setFamiglie.contains(idFamiglia)) {
                        nomiFamiglia.add(interfacciaOrario.getFamiglie().getNome(idFamiglia));
                    }
                }
                for (TrenoRiferimento idRiferimento : interfacciaOrario.getTreni().getTreni()) {
                    for(DatiCambioNumero numeroTreno : interfacciaOrario.getTreni().getCambiNumero(idRiferimento)) {
                        if (idRiferimento.isTrenoSingolo() || !setFamiglie.contains(idRiferimento.getIDFamiglia())) {
                            nomiTreno.add(numeroTreno.numero);
                        }
                    }
                }

                String newFamilyName;
                String newTrainName;
                for (int idFamiglia : setFamiglie) {
                    newFamilyName = interfacciaOrario.getFamiglie().getNome(idFamiglia);

                    // Every occurrence of the find text is replaced in the family name, and the
                    // result is then checked by the validator and against the other family names.
                    newFamilyName = newFamilyName.replace(jTextFieldRenameFrom.getText(), jTextFieldRenameTo.getText());

                    try {
                        interfacciaOrario.getNameValidator().validateFamilyName(newFamilyName);
                    } catch (ErroreGenerico ex) {
                        return new Pair<>(interfacciaOrario.getFamiglie().getNome(idFamiglia), true);
                    }

                    if (nomiFamiglia.contains(newFamilyName))
                        return new Pair<>(interfacciaOrario.getFamiglie().getNome(idFamiglia), false);

                    for (TrenoRiferimento idRiferimento : interfacciaOrario.getFamiglie().getTreni(idFamiglia)) {

                        // Each train of a renamed family is checked under the family name plus "."
                        // plus its course index. For example, family "F12" renamed to "F13" with a
                        // train at index 2 gives "F13.2".
                        newTrainName = newFamilyName + "." + interfacciaOrario.getTreni().getIndiceCorsa(idRiferimento);

                        if (nomiTreno.contains(newTrainName))
                            return new Pair<>(interfacciaOrario.getTreni().getNumeroTreno(idRiferimento), true);
                        nomiTreno.add(newTrainName);
                    }

                    // Recording the new family name makes two selected families that end up with
                    // the same name clash.
                    nomiFamiglia.add(newFamilyName);
                }
            }
            // null means every checked name is free and valid, so onOk goes on to apply the
            // changes.
            return null;
        }

  // Variables declaration
  private ButtonGroup buttonGroupColore;
  private ButtonGroup buttonGroupInterpolazioni;
  private ButtonGroup buttonGroupNameWholePrefixSuffix;
  private ButtonGroup buttonGroupTrainset;
  private JButton jButtonAnnulla;
  private JButton jButtonOK;
  private JCheckBox jCheckBoxChangeGroupCourseNumber;
  private JCheckBox jCheckBoxEditPrestazioni;
  private JCheckBox jCheckBoxEditPrestazioniSetRecoveryMarginPercentage;
  private JComboBox<String> jComboBoxAttivazioneCorseSaltate;
  private JComboBox<String> jComboBoxCategorie;
  private JComboBox<String> jComboBoxCollezione;
  private JComboBox<String> jComboBoxComposizione;
  /**
   * Holds only the trainsets already used by the selection, filled in the constructor. It has no
   * "keep data" row.
   */
  private JComboBox<String> jComboBoxComposizioneDaSostituire;
  private JComboBox<String> jComboBoxComposizioneSostituta;
  private JComboBox<String> jComboBoxMarginiObbligatori;
  private JComboBox<String> jComboBoxPeriodicita;
  private JComboBox<String> jComboBoxSpeedtype;
  private JComboBox<String> jComboBoxTOC;
  private JLabel jLabel2;
  private JLabel jLabelAccelerazione;
  private JLabel jLabelAderenza;
  private JLabel jLabelAttivazioneCorseSaltate;
  private JLabel jLabelChangeColor;
  private JLabel jLabelClassifica;
  private JLabel jLabelCollezione;
  private JLabel jLabelColore;
  private JLabel jLabelCommentoTreno;
  private JLabel jLabelComposizione;
  private JLabel jLabelFrenatura;
  private JLabel jLabelInterpolazioni;
  private JLabel jLabelMarginiObbligatori;
  private JLabel jLabelMaxSpeed;
  private JLabel jLabelPeriodicita;
  private JLabel jLabelPrestazioni;
  private JLabel jLabelPrestazioniMax;
  private JLabel jLabelPrestazioniNormali;
  private JLabel jLabelRecoveryMargin;
  private JLabel jLabelRegime;
  private JLabel jLabelRename;
  private JLabel jLabelRenameFrom;
  private JLabel jLabelRenameTo;
  private JLabel jLabelServiceCodes;
  private JLabel jLabelSpeedType;
  private JLabel jLabelTOC;
  private JLabel jLabelTotalLength;
  private JLabel jLabelTotalWeight;
  private JLabel jLabelTrailerLength;
  private JLabel jLabelTrailerWeight;
  private JLabel jLabelTrainsetReplacing;
  private JLabel jLabelVMaxConvoglio;
  private JPanel jPanel1;
  private JPanel jPanel10;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JPanel jPanel6;
  private JPanel jPanel7;
  private JPanel jPanel8;
  private JPanel jPanel9;
  private JPanel jPanelCategorie;
  private JPanel jPanelChangeGroupCourseNumber;
  private JPanel jPanelCollezione;
  private JPanel jPanelColor;
  private JPanel jPanelColore;
  private JPanel jPanelComposizione;
  private JPanel jPanelCorseSaltate;
  private JPanel jPanelCorseSaltate1;
  private JPanel jPanelGridPrestazioni;
  private JPanel jPanelInterpolazioni;
  private JPanel jPanelMarginiObbligatori;
  private JPanel jPanelNomeTreno;
  private JPanel jPanelParametriComposizione;
  private JPanel jPanelPeriodicita;
  private JPanel jPanelRename;
  private JPanel jPanelTOC;
  private JPanel jPanelTrainComment;
  private JRadioButton jRadioButtonChangeColor;
  private JRadioButton jRadioButtonChangeTrainset;
  private JRadioButton jRadioButtonColorNone;
  private JRadioButton jRadioButtonColoriNoChange;
  private JRadioButton jRadioButtonInterpolaTransiti;
  private JRadioButton jRadioButtonInterpolazioniNonCambiare;
  private JRadioButton jRadioButtonInterpolazioniRimuovi;
  private JRadioButton jRadioButtonNamePrefix;
  private JRadioButton jRadioButtonNameSuffix;
  private JRadioButton jRadioButtonSingleTrainset;
  private JRadioButton jRadioButtonWholeName;
  private JSeparator jSeparator1;
  private JSpinner jSpinnerAccelerazione;
  private JSpinner jSpinnerAccelerazioneMax;
  private JSpinner jSpinnerAderenza;
  private JSpinner jSpinnerAderenzaMax;
  private JSpinner jSpinnerFrenatura;
  private JSpinner jSpinnerFrenaturaMax;
  /**
   * The course-count spinner. Its enabled state follows the group-course checkbox through
   * onChangeGroupCourseNumberClick.
   */
  private JSpinner jSpinnerNCourses;
  private JSpinner jSpinnerRMPercentage;
  private JSpinner jSpinnerRegime;
  private JSpinner jSpinnerRegimeMax;
  private JSpinner jSpinnerVMaxConvoglio;
  private JSpinner jSpinnerVMaxConvoglioMax;
  private JTextField jTextFieldMaxSpeed;
  private JTextField jTextFieldRenameFrom;
  private JTextField jTextFieldRenameTo;
  private JTextField jTextFieldServiceCodes;
  private JTextField jTextFieldTotalLength;
  private JTextField jTextFieldTotalWeight;
  private JTextField jTextFieldTrailerLength;
  private JTextField jTextFieldTrailerWeight;
  /**
   * The name/comment text field, compared against the literal "<No changes>" in onOk.
   */
  private JTextField jTextNomeTreno;
  // End of variables declaration
}
