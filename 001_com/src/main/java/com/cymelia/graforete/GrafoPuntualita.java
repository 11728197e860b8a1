/*
 * Drives a Swing window for punctuality maps: the user picks a code type, train categories,
 * locality types, a date range, weekdays, queue cuts and, per tab, thresholds for arc and station
 * statistics. The constructor restores every control from a per-scenario settings map and creates
 * a GrafoPuntualitaForm whose panelPuntualita draws the map. Loading reads the trains listed in
 * the text area, from the timetable or from a chosen file, and asks that panel for one arc
 * statistic and one station statistic. Populating fills that list from the visible arcs and a time
 * window, and closing writes the settings back to the map.
 */
package com.cymelia.graforete;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.MainWindowController;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.geo.MapSettingsPanel;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.graforete2.PannelloControlloLayerInfrastruttura;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * The frame registers itself as the ItemListener of every locality-type checkbox that aggiorna
 * builds, so its own itemStateChanged serves those checkboxes and no other control. The
 * TrainsListener callback replaces the text of the train list, which is the same text the load
 * button parses. The DocumentHandle methods print and close route to the form and to the shared
 * closing sequence.
 */
public class GrafoPuntualita extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle, ItemListener {

    /**
     * Starts false in the controller constructor and becomes true only in formWindowClosing, after
     * the settings are saved and before the form is closed. Nothing in this class reads it back.
     * Outside code can see it because it is public.
     */
    public boolean daChiudere;
    /**
     * Supplies the database connection, the scenario with its start and end dates, and the
     * per-scenario data maps. It must be assigned before initComponents runs, because the
     * infrastructure layer panel is created there with this reference.
     */
    protected MainWindowController trenoBase;
    private ResourceBundle testi;
    /**
     * Built from the controller's connection and scenario. This class passes it only to the
     * GrafoPuntualitaForm constructor and never uses it directly.
     */
    private DBConnector con;
    /**
     * Holds the file interface that createNew built and caricaFile filled. It is reused as long as
     * fileAperto still equals the path typed in jTextFile, and is replaced whenever that path
     * changes.
     */
    private InterfacciaFile interfacciaFile;
    /**
     * Path of the file currently loaded into interfacciaFile, or the empty string when no file is
     * loaded. Both handlers blank it before a load and set it only after caricaFile succeeds. A
     * failed load therefore never leaves a stale match behind, and the next click retries.
     */
    private String fileAperto;
    /**
     * Locality-type objects whose checkboxes are ticked. It is handed to the infrastructure as the
     * set of allowed types, and salvaDati saves it as a set of IDs, because the constructor maps
     * IDs back to objects through the anagrafica.
     */
    private Set<IDatiTipoDiLocalita> tipiLocalitaSelezionati;
    /**
     * IDs of the ticked train categories, changed in place by the category checkbox listeners.
     * salvaDati stores this very set object into the settings map. Calls that filter trains
     * receive a new HashSet copy of it, so they never hold the live set.
     */
    Set<Integer> classificaTrenoSelezionati;
    /**
     * Checkboxes currently shown in jListCategorie. aggiorna builds a fresh vector each time, and
     * the category listener walks this field, so it always sees the latest vector.
     */
    Vector<JCheckBox> jcbvCategorie;
    private Vector<JCheckBox> jcbvTipiLocalita;
    /**
     * Scenario start date, taken once in the constructor. It is the zero point from which
     * aggiornaGiornate counts both circulation days.
     */
    private Date inizioValiditaOrario;
    /**
     * Day offsets of the two date pickers from inizioValiditaOrario. They stay -1 until
     * aggiornaGiornate first runs and are copied into the panel before every load.
     */
    private int giornoInizioCircolato = -1;
    private int giornoFineCircolato = -1;
    /**
     * The form whose panelPuntualita holds the infrastructure and computes and draws the
     * statistics. It exists only after the controller constructor has run, which is why print
     * checks it for null.
     */
    private GrafoPuntualitaForm grafoPuntualitaForm;
    /**
     * Currently selected code type. Every category and locality-type description is looked up with
     * it, the infrastructure is told about it in aggiorna, and salvaDati stores its ID under
     * TipoCodice.
     */
    IDatiTipoCodice tipoCodice;
    /**
     * Settings map obtained from the controller under the key GrafoPuntualita. The constructor and
     * the focus-lost fallbacks of the first arc tab read it; salvaDati clears it and rewrites it
     * in full.
     */
    private Map<String, Object> valoriSalvati;
    /**
     * False while the constructor runs. During that time jComboBoxTipiCodiceItemStateChanged
     * ignores the item events fired while the saved code type is being selected, so aggiorna is
     * not run before its inputs are ready.
     */
    private boolean inizializzato;
    /**
     * Timetable access obtained from TimetableFactory. The anagrafica, the trains, the train
     * search and the infrastructure all come from it.
     */
    protected InterfacciaOrario interfacciaOrario;
    /**
     * Combo model built from the code types before initComponents installs it. The constructor
     * selects the saved ID in it, and the combo handler reads the current item from it.
     */
    private TipoCodiceComboBox tipoCodiceComboBoxModel;


    /**
     * Builds only the Swing components. trenoBase, interfacciaOrario, the combo model field and
     * grafoPuntualitaForm are all left null, and print guards against the missing form.
     */
    public GrafoPuntualita() {
        super();
        initComponents();
    }

    /**
     * The order here matters. trenoBase and the combo model must exist before initComponents uses
     * them, and the labels can be localized only after the components exist. The form must exist
     * before saved settings touch its infrastructure. inizializzato flips only after aggiorna, so
     * combo events fired during setup are ignored.
     */
    public GrafoPuntualita(final MainWindowController trenoBase) {
        super();
        this.inizializzato = false;
        this.daChiudere = false;
        this.trenoBase = trenoBase;
        // The timetable interface is created first because the combo model, the category defaults,
        // the locality defaults and aggiorna all read from it.
        this.interfacciaOrario = TimetableFactory.getInstance(this.trenoBase, this);
        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario);
        try {
            // The bundle carries a VersioneProgramma entry that must equal
            // TrenoMain.versioneProgramma. If the bundle or that key is missing (both throw
            // MissingResourceException), or the value differs, System.exit(0) ends the whole JVM,
            // not just this window.
            this.testi = ResourceBundle.getBundle("com.cymelia.graforete.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // The code-type model is built here, before initComponents, because initComponents
        // installs it as the model of jComboBoxTipiCodice.
        List<IDatiTipoCodice> tipiCodiceList = interfacciaOrario.getAnagrafica().getTipiCodice();
        this.tipoCodiceComboBoxModel = new TipoCodiceComboBox(tipiCodiceList);

        this.inizioValiditaOrario = this.trenoBase.scenario.dataInizio;

        initComponents();

        // Both pickers display and parse dd/MM/yyyy, the pattern that salvaDati writes and that
        // the restore code below parses. The none button is hidden so a picker always holds a date
        // for aggiornaGiornate and salvaDati.
        datePickerDa.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerDa.setShowNoneButton(false);

        datePickerA.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerA.setShowNoneButton(false);

        // Read after initComponents and before any saved value is applied. Every later
        // getOrDefault and get in this constructor reads from this map.
        this.valoriSalvati = this.trenoBase.getScenarioData("GrafoPuntualita");

        // Replaces the placeholder texts set in initComponents with strings from the bundle. A
        // missing key here throws MissingResourceException out of the constructor.
        this.setTitle(testi.getString("GrafoPuntualita.titolo"));
        jLabelTipiCodice.setText(testi.getString("Generic.tipoCodice"));
        jLabelCategorie.setText(testi.getString("GrafoPuntualita.categorie"));
        jLabelTipiLocalita.setText(testi.getString("GrafoRete.tipoStazione"));
        jButtonCarica.setText(testi.getString("GrafoPuntualita.carica"));
        jButtonPopolaListaTreni.setText(testi.getString("GrafoPuntualita.popola"));
        jButtonStampa.setText(testi.getString("GrafoRete.esporta"));

        jLabelTreniCoinvolti.setText(testi.getString("GrafoPuntualita.listaTreni"));

        jCheckBoxColorazioneAutomatica.setText(testi.getString("GrafoPuntualita.colorazioneAutomatica"));
        jCheckBoxDaFile.setText(testi.getString("GrafoPuntualita.usaFile"));
        jButtonApri.setText(testi.getString("GrafoPuntualita.scegliFile"));

        jLabelCircolato.setText(testi.getString("GrafoPuntualita.periodoCircolato"));
        jLabelCircolatoDa.setText(testi.getString("GrafoPuntualita.circolatoDa"));
        jLabelCircolatoA.setText(testi.getString("GrafoPuntualita.circolatoA"));
        jLabelStartTime.setText(testi.getString("GrafoPuntualita.ora"));
        jLabelDuration.setText(testi.getString("GrafoPuntualita.durata"));

        jCheckLunedi.setText(testi.getString("GrafoPuntualita.lunedi"));
        jCheckMartedi.setText(testi.getString("GrafoPuntualita.martedi"));
        jCheckMercoledi.setText(testi.getString("GrafoPuntualita.mercoledi"));
        jCheckGiovedi.setText(testi.getString("GrafoPuntualita.giovedi"));
        jCheckVenerdi.setText(testi.getString("GrafoPuntualita.venerdi"));
        jCheckSabato.setText(testi.getString("GrafoPuntualita.sabato"));
        jCheckDomenica.setText(testi.getString("GrafoPuntualita.domenica"));

        jLabelTaglioCodeIO.setText(testi.getString("GrafoPuntualita.taglioCodeIO"));
        jLabelTaglioCodeIOPerc.setText(testi.getString("GrafoPuntualita.taglioCodeIOPerc"));
        jLabelTaglioCodeSoste.setText(testi.getString("GrafoPuntualita.taglioCodeSoste"));
        jLabelTaglioCodeSostePerc.setText(testi.getString("GrafoPuntualita.taglioCodeSostePerc"));

        // Titles are set by index, so they depend on the addTab order in initComponents. The
        // settings pane has the weekdays tab at 0 and the queue-cut tab at 1. Each statistics pane
        // has the four tabs in the order they were added.
        jTabbedPaneImpostazioni.setTitleAt(0, testi.getString("GrafoPuntualita.giorniSettimanali"));
        jTabbedPaneImpostazioni.setTitleAt(1, testi.getString("GrafoPuntualita.taglioCode"));

        jLabelTipoStatisticaRami.setText(testi.getString("GrafoPuntualita.statisticaRami"));
        jTabbedTipoStatistica.setTitleAt(0, testi.getString("GrafoPuntualita.I"));
        jTabbedTipoStatistica.setTitleAt(1, testi.getString("GrafoPuntualita.M"));
        jTabbedTipoStatistica.setTitleAt(2, testi.getString("GrafoPuntualita.F"));
        jTabbedTipoStatistica.setTitleAt(3, testi.getString("GrafoPuntualita.sum"));

        // Tooltips use the same four index positions as the titles above.
        jTabbedTipoStatistica.setToolTipTextAt(0, testi.getString("GrafoPuntualita.TooltipI"));
        jTabbedTipoStatistica.setToolTipTextAt(1, testi.getString("GrafoPuntualita.TooltipM"));
        jTabbedTipoStatistica.setToolTipTextAt(2, testi.getString("GrafoPuntualita.TooltipF"));
        jTabbedTipoStatistica.setToolTipTextAt(3, testi.getString("GrafoPuntualita.TooltipSum"));

        jLabelSogliaRitardo.setText(testi.getString("GrafoPuntualita.sogliaRitardo"));

        // The three radios of every arc tab share the departure, arrival and running-time labels.
        // Their positions decide the kind code 1, 2 or 3 at load time.
        jRadioButtonIPartenze.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonIArrivi.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonITempiDiPercorrenza.setText(testi.getString("GrafoPuntualita.tempiDiPercorrenza"));
        jRadioButtonMPartenze.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonMArrivi.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonMTempiDiPercorrenza.setText(testi.getString("GrafoPuntualita.tempiDiPercorrenza"));
        jRadioButtonFPartenze.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonFArrivi.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonFTempiDiPercorrenza.setText(testi.getString("GrafoPuntualita.tempiDiPercorrenza"));
        jRadioButtonSumPartenze.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonSumArrivi.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonSumTempiDiPercorrenza.setText(testi.getString("GrafoPuntualita.tempiDiPercorrenza"));

        // Station tabs reuse the departure and arrival labels and use the stop-time label for the
        // third radio of each tab.
        jRadioButtonIPartenzeStaz.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonIArriviStaz.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonITempiDiFermata.setText(testi.getString("GrafoPuntualita.tempiDiFermata"));
        jRadioButtonMPartenzeStaz.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonMArriviStaz.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonMTempiDiFermata.setText(testi.getString("GrafoPuntualita.tempiDiFermata"));
        jRadioButtonFPartenzeStaz.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonFArriviStaz.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonFTempiDiFermata.setText(testi.getString("GrafoPuntualita.tempiDiFermata"));
        jRadioButtonSumPartenzeStaz.setText(testi.getString("GrafoPuntualita.partenze"));
        jRadioButtonSumArriviStaz.setText(testi.getString("GrafoPuntualita.arrivi"));
        jRadioButtonSumTempiDiFermata.setText(testi.getString("GrafoPuntualita.tempiDiFermata"));

        jLabelTipoStatisticaNodi.setText(testi.getString("GrafoPuntualita.statisticaNodi"));
        jTabbedTipoStatisticaStazioni.setTitleAt(0, testi.getString("GrafoPuntualita.I"));
        jTabbedTipoStatisticaStazioni.setTitleAt(1, testi.getString("GrafoPuntualita.M"));
        jTabbedTipoStatisticaStazioni.setTitleAt(2, testi.getString("GrafoPuntualita.F"));
        jTabbedTipoStatisticaStazioni.setTitleAt(3, testi.getString("GrafoPuntualita.sum"));

        jTabbedTipoStatisticaStazioni.setToolTipTextAt(0, testi.getString("GrafoPuntualita.TooltipI"));
        jTabbedTipoStatisticaStazioni.setToolTipTextAt(1, testi.getString("GrafoPuntualita.TooltipM"));
        jTabbedTipoStatisticaStazioni.setToolTipTextAt(2, testi.getString("GrafoPuntualita.TooltipF"));
        jTabbedTipoStatisticaStazioni.setToolTipTextAt(3, testi.getString("GrafoPuntualita.TooltipSum"));
        jLabelSogliaRitardoStazioni.setText(testi.getString("GrafoPuntualita.sogliaRitardo"));
        jCheckBoxShowStationsPlaceholder.setText(testi.getString("GrafoRete.renderizzaPallineStazione"));

        // The form is created only now, once the bundle, the connection and the timetable
        // interface exist. It also receives this window. Every step below that touches
        // panelPuntualita needs it to exist.
        this.grafoPuntualitaForm = new GrafoPuntualitaForm(interfacciaOrario, this.trenoBase, con, this.testi, this);

        // Wires the two side panels to the form's drawing panel. One controls the infrastructure
        // layer and the other the geographic map under it.
        pannelloControlloLayerInfrastruttura1.setLayerInfrastruttura(grafoPuntualitaForm.panelPuntualita.infrastruttura);
        this.controlloLayerGeografico1.setGraphicsPanel(grafoPuntualitaForm.panelPuntualita);

        grafoPuntualitaForm.setVisible(true);
        // Centres the view on the localities present before any saved spacing or line width is
        // applied.
        grafoPuntualitaForm.panelPuntualita.infrastruttura.centraVistaSuLocalitaPresenti();

        // Provider and map type fall back to the map panel's own default fields when nothing is
        // saved, and the zoom approximation flag falls back to false.
        String savedProvider = (String) valoriSalvati.getOrDefault("Provider", controlloLayerGeografico1.defaultProvider);
        String savedMapType = (String) valoriSalvati.getOrDefault("TipoMappa", controlloLayerGeografico1.defaultTipoMappa);
        controlloLayerGeografico1.setMapSelection(savedProvider, savedMapType);
        controlloLayerGeografico1.setZoomApproximated((Boolean) valoriSalvati.getOrDefault("ApprossimazioneZoom", false));

        // A local int that shadows the tipoCodice field. It holds only the saved code-type ID and
        // stays 0 if parsing fails before it is read. The field itself is set from the combo after
        // the try block.
        int tipoCodice = 0;
        try {
            // A saved set of IDs is mapped back to locality-type objects through the anagrafica.
            // With nothing saved, every locality type is selected, so a first opening allows all
            // types.
            this.tipiLocalitaSelezionati = new HashSet<>();
            Set<Integer> savedTipi = (Set<Integer>) valoriSalvati.get("TipiLocalita");
            if (savedTipi != null) {
                for (int tipoId : savedTipi) {
                    tipiLocalitaSelezionati.add(interfacciaOrario.getAnagrafica().getTipiDiLocalita().get(tipoId));
                }
            } else {
                tipiLocalitaSelezionati.addAll(interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll());
            }

            // The default category selection is every category ID. A saved ClassificaTreno set
            // replaces it and is used as it is, not copied, so edits made later go into that same
            // set object.
            Set<Integer> categorieIds = new HashSet<>();
            for (IDatiCategoriaTreno treno : interfacciaOrario.getAnagrafica().getCategorieTreno().getTutte()) {
                categorieIds.add(treno.getID());
            }
            this.classificaTrenoSelezionati = (Set<Integer>) valoriSalvati.getOrDefault("ClassificaTreno", categorieIds);

            // Arc spacing defaults to 4 and line width to 2.5, and both spacing setters receive
            // the same value. Values are parsed from their string form, so a saved Integer or
            // String both work. Unparsable text throws NumberFormatException and skips the rest of
            // the block.
            int arcDistance = valoriSalvati.get("DistanzaArchi") != null ? Integer.parseInt(valoriSalvati.get("DistanzaArchi").toString()) : 4;
            this.grafoPuntualitaForm.panelPuntualita.infrastruttura.setInterdistanzaArchiSemplici(arcDistance);
            this.grafoPuntualitaForm.panelPuntualita.infrastruttura.setInterdistanzaArchiDoppi(arcDistance);
            float lineWidth = valoriSalvati.get("SpessoreLinee") != null ? Float.parseFloat(valoriSalvati.get("SpessoreLinee").toString()) : 2.5f;
            this.grafoPuntualitaForm.panelPuntualita.infrastruttura.setSpessoreArchi(lineWidth);

            // Both pickers share one veto policy built from the scenario's start and end dates, so
            // a restored date outside that range is refused with PropertyVetoException.
            DateRangeVetoPolicy vetoPolicy = new DateRangeVetoPolicy(this.trenoBase.scenario.dataInizio, this.trenoBase.scenario.dataFine);
            datePickerDa.setVetoPolicy(vetoPolicy);
            datePickerA.setVetoPolicy(vetoPolicy);

            // A saved start date is parsed with the dd/MM/yyyy pattern. If the picker vetoes it,
            // the scenario start is used instead. Unparsable text leaves the picker with whatever
            // date it already held. With nothing saved, the scenario start is used.
            if (valoriSalvati.get("DPCircolatoDa") != null) {
                try {
                    datePickerDa.setDate(new SimpleDateFormat("dd/MM/yyyy").parse(valoriSalvati.get("DPCircolatoDa").toString()));
                } catch (PropertyVetoException ex) {
                    try {
                        datePickerDa.setDate(trenoBase.scenario.dataInizio);
                    } catch (PropertyVetoException ex1) {}
                } catch (ParseException ex) {}
            } else {
                try {
                    datePickerDa.setDate(trenoBase.scenario.dataInizio);
                } catch (PropertyVetoException ex) {}
            }
            // The same rules apply to the end picker, whose fallback is the scenario end date.
            if (valoriSalvati.get("DPCircolatoA") != null) {
                try {
                    datePickerA.setDate(new SimpleDateFormat("dd/MM/yyyy").parse(valoriSalvati.get("DPCircolatoA").toString()));
                } catch (PropertyVetoException ex) {
                    try {
                        datePickerA.setDate(trenoBase.scenario.dataFine);
                    } catch (PropertyVetoException ex1) {}
                } catch (ParseException ex) {}
            } else {
                try {
                    datePickerA.setDate(trenoBase.scenario.dataFine);
                } catch (PropertyVetoException ex) {}
            }

            // The value saved under OraFine is the duration text, matching what salvaDati stores
            // from jTextDurata. Start, duration and both queue-cut thresholds default to empty
            // text, and the two percentages default to 100.
            jTextOraInizio.setText(valoriSalvati.get("OraInizio") != null ? valoriSalvati.get("OraInizio").toString() : "");
            jTextDurata.setText(valoriSalvati.get("OraFine") != null ? valoriSalvati.get("OraFine").toString() : "");
            jTextTaglioCodeIO.setText(valoriSalvati.get("TaglioCodeIO") != null ? valoriSalvati.get("TaglioCodeIO").toString() : "");
            jTextTaglioCodeIOPerc.setText(valoriSalvati.get("TaglioCodeIOPerc") != null ? valoriSalvati.get("TaglioCodeIOPerc").toString() : "100");
            jTextTaglioCodeSoste.setText(valoriSalvati.get("TaglioCodeSoste") != null ? valoriSalvati.get("TaglioCodeSoste").toString() : "");
            jTextTaglioCodeSostePerc.setText(valoriSalvati.get("TaglioCodeSostePerc") != null ? valoriSalvati.get("TaglioCodeSostePerc").toString() : "100");
            // Only the code-type ID is read here. It is applied to the combo after the try block,
            // once every list it depends on is in place.
            tipoCodice = valoriSalvati.get("TipoCodice") != null ? Integer.parseInt(valoriSalvati.get("TipoCodice").toString()) : 0;
            // Defaults for the first arc tab are a delay threshold of 300, thresholds of 98, 90
            // and 60 in strictly descending order as the load handler requires, and departures as
            // the selected kind.
            jTextSogliaRitardo.setText(valoriSalvati.get("SogliaRitardo") != null ? valoriSalvati.get("SogliaRitardo").toString() : "300");
            jTextILow.setText(valoriSalvati.get("ILow") != null ? valoriSalvati.get("ILow").toString() : "98");
            jTextIMid.setText(valoriSalvati.get("IMid") != null ? valoriSalvati.get("IMid").toString() : "90");
            jTextIHigh.setText(valoriSalvati.get("IHigh") != null ? valoriSalvati.get("IHigh").toString() : "60");
            // In a ButtonGroup, setSelected(false) on the selected radio has no effect. So after
            // these three calls, the last radio set to true is the one that ends up selected.
            jRadioButtonIPartenze.setSelected(valoriSalvati.get("IPartenze") != null ? (Boolean) valoriSalvati.get("IPartenze") : true);
            jRadioButtonIArrivi.setSelected(valoriSalvati.get("IArrivi") != null ? (Boolean) valoriSalvati.get("IArrivi") : false);
            jRadioButtonITempiDiPercorrenza.setSelected(valoriSalvati.get("ITempiDiPercorrenza") != null ? (Boolean) valoriSalvati.get("ITempiDiPercorrenza") : false);
            // The second arc tab defaults to 120, 300 and 900, in the strictly ascending order
            // that the load handler requires for this tab.
            jTextMLow.setText(valoriSalvati.get("MLow") != null ? valoriSalvati.get("MLow").toString() : "120");
            jTextMMid.setText(valoriSalvati.get("MMid") != null ? valoriSalvati.get("MMid").toString() : "300");
            jTextMHigh.setText(valoriSalvati.get("MHigh") != null ? valoriSalvati.get("MHigh").toString() : "900");
            jRadioButtonMPartenze.setSelected(valoriSalvati.get("MPartenze") != null ? (Boolean) valoriSalvati.get("MPartenze") : true);
            jRadioButtonMArrivi.setSelected(valoriSalvati.get("MArrivi") != null ? (Boolean) valoriSalvati.get("MArrivi") : false);
            jRadioButtonMTempiDiPercorrenza.setSelected(valoriSalvati.get("MTempiDiPercorrenza") != null ? (Boolean) valoriSalvati.get("MTempiDiPercorrenza") : false);
            // The third arc tab defaults to 1200 and 300 for its Dmax and P fields, then 40, 70
            // and 110 as ascending thresholds.
            jTextDMax.setText(valoriSalvati.get("DMax") != null ? valoriSalvati.get("DMax").toString() : "1200");
            jTextP.setText(valoriSalvati.get("P") != null ? valoriSalvati.get("P").toString() : "300");
            jTextFLow.setText(valoriSalvati.get("FLow") != null ? valoriSalvati.get("FLow").toString() : "40");
            jTextFMid.setText(valoriSalvati.get("FMid") != null ? valoriSalvati.get("FMid").toString() : "70");
            jTextFHigh.setText(valoriSalvati.get("FHigh") != null ? valoriSalvati.get("FHigh").toString() : "110");
            jRadioButtonFPartenze.setSelected(valoriSalvati.get("FPartenze") != null ? (Boolean) valoriSalvati.get("FPartenze") : true);
            jRadioButtonFArrivi.setSelected(valoriSalvati.get("FArrivi") != null ? (Boolean) valoriSalvati.get("FArrivi") : false);
            jRadioButtonFTempiDiPercorrenza.setSelected(valoriSalvati.get("FTempiDiPercorrenza") != null ? (Boolean) valoriSalvati.get("FTempiDiPercorrenza") : false);
            // From here on getOrDefault is used. The defaults are Integers, so toString gives the
            // same text the ternaries above produce.
            jTextSumLow.setText(valoriSalvati.getOrDefault("SUMLow", 120).toString());
            jTextSumMid.setText(valoriSalvati.getOrDefault("SUMMid", 300).toString());
            jTextSumHigh.setText(valoriSalvati.getOrDefault("SUMHigh", 900).toString());
            // Boolean casts throw ClassCastException if a saved value has another type. That
            // exception is not caught by the NumberFormatException handler below.
            jRadioButtonSumPartenze.setSelected((Boolean) valoriSalvati.getOrDefault("SUMPartenze", true));
            jRadioButtonSumArrivi.setSelected((Boolean) valoriSalvati.getOrDefault("SUMArrivi", false));
            jRadioButtonSumTempiDiPercorrenza.setSelected((Boolean) valoriSalvati.getOrDefault("SUMTempiDiPercorrenza", false));
            // Station defaults equal the arc ones except the delay threshold, which is 30 here
            // instead of 300.
            jTextSogliaRitardoStazioni.setText(valoriSalvati.getOrDefault("Staz-SogliaRitardo", 30).toString());
            jTextILowStazioni.setText(valoriSalvati.getOrDefault("Staz-ILow", 98).toString());
            jTextIMidStazioni.setText(valoriSalvati.getOrDefault("Staz-IMid", 90).toString());
            jTextIHighStazioni.setText(valoriSalvati.getOrDefault("Staz-IHigh", 60).toString());
            jRadioButtonIPartenzeStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-IPartenze", true));
            jRadioButtonIArriviStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-IArrivi", false));
            jRadioButtonITempiDiFermata.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-ITempiDiFermata", false));
            jTextMLowStazioni.setText(valoriSalvati.getOrDefault("Staz-MLow", 120).toString());
            jTextMMidStazioni.setText(valoriSalvati.getOrDefault("Staz-MMid", 300).toString());
            jTextMHighStazioni.setText(valoriSalvati.getOrDefault("Staz-MHigh", 900).toString());
            jRadioButtonMPartenzeStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-MPartenze", true));
            jRadioButtonMArriviStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-MArrivi", false));
            jRadioButtonMTempiDiFermata.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-MTempiDiFermata", false));
            jTextDMaxStazioni.setText(valoriSalvati.getOrDefault("Staz-DMax", 1200).toString());
            jTextPStazioni.setText(valoriSalvati.getOrDefault("Staz-P", 300).toString());
            jTextFLowStazioni.setText(valoriSalvati.getOrDefault("Staz-FLow", 40).toString());
            jTextFMidStazioni.setText(valoriSalvati.getOrDefault("Staz-FMid", 70).toString());
            jTextFHighStazioni.setText(valoriSalvati.getOrDefault("Staz-FHigh", 110).toString());
            jRadioButtonFPartenzeStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-FPartenze", true));
            jRadioButtonFArriviStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-FArrivi", false));
            jRadioButtonFTempiDiFermata.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-FTempiDiFermata", false));
            jTextSumLowStazioni.setText(valoriSalvati.getOrDefault("Staz-SUMLow", 120).toString());
            jTextSumMidStazioni.setText(valoriSalvati.getOrDefault("Staz-SUMMid", 300).toString());
            jTextSumHighStazioni.setText(valoriSalvati.getOrDefault("Staz-SUMHigh", 900).toString());
            jRadioButtonSumPartenzeStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-SUMPartenze", true));
            jRadioButtonSumArriviStaz.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-SUMArrivi", false));
            jRadioButtonSumTempiDiFermata.setSelected((Boolean) valoriSalvati.getOrDefault("Staz-SUMTempiDiFermata", false));
            // Automatic colouring defaults off and station statistics default on. Setting the
            // colouring box to true fires its item listener, which disables every threshold field.
            jCheckBoxColorazioneAutomatica.setSelected((Boolean) valoriSalvati.getOrDefault("autoColor", false));
            jCheckBoxShowStationsPlaceholder.setSelected((Boolean) valoriSalvati.getOrDefault("statPlaceholders", true));

            // The infrastructure layer panel restores its own keys from the same map.
            pannelloControlloLayerInfrastruttura1.caricaDati(valoriSalvati, true);
        } catch (NumberFormatException ex) {}

        // selectById runs while inizializzato is still false, so any item event it fires returns
        // early. The field is then read straight from the model.
        tipoCodiceComboBoxModel.selectById(tipoCodice);
        this.tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
        // Builds the category and locality-type checkbox lists. It needs tipoCodice,
        // classificaTrenoSelezionati and tipiLocalitaSelezionati, which are all set by this point.
        aggiorna();

        // From here on, combo changes rebuild the lists. fileAperto starts empty, so the first
        // load or populate in file mode always reads the file.
        inizializzato = true;
        this.fileAperto = "";
        // Window size and position are restored from the same settings map.
        WindowPlacement.restoreWindow(this, valoriSalvati);

        // jCheckBoxDaFile is never set from saved data, so it is unchecked at this point and this
        // branch leaves the file button and path field disabled.
        if (jCheckBoxDaFile.isSelected()) {
            this.jButtonApri.setEnabled(true);
            this.jTextFile.setEnabled(true);
        } else {
            this.jButtonApri.setEnabled(false);
            this.jTextFile.setEnabled(false);
        }

        // Repaints once, after all infrastructure settings, types and the code type have been
        // applied.
        this.grafoPuntualitaForm.panelPuntualita.repaint();
    }

    @Override
    public void updateTrainsList(String elenco) {
        this.jTextAreaElencoTreni.setText(elenco);
    }

    /**
     * Creates and lays out every control with GroupLayout, installs the listeners that forward
     * events to the handler methods, and packs the window. Texts set here are placeholders that
     * the controller constructor replaces from the bundle. It reads tipoCodiceComboBoxModel and
     * trenoBase, so both must be set before it runs.
     */
    private void initComponents() {
        // Each statistic tab gets its own group so its three radios are mutually exclusive: four
        // groups for arcs and four for stations.
        buttonGroupI = new ButtonGroup();
        buttonGroupM = new ButtonGroup();
        buttonGroupF = new ButtonGroup();
        buttonGroupCerchi = new ButtonGroup();
        buttonGroupSum = new ButtonGroup();
        buttonGroupIStaz = new ButtonGroup();
        buttonGroupMStaz = new ButtonGroup();
        buttonGroupFStaz = new ButtonGroup();
        buttonGroupSumStaz = new ButtonGroup();
        jPanel18 = new JPanel();
        jPanel1 = new JPanel();
        jPanel16 = new JPanel();
        jButtonCarica = new JButton();
        jButtonPopolaListaTreni = new JButton();
        jButtonStampa = new JButton();
        jPanel23 = new JPanel();
        jLabelCircolato = new JLabel();
        datePickerA = new DatePicker();
        datePickerDa = new DatePicker();
        jLabelCircolatoA = new JLabel();
        jLabelCircolatoDa = new JLabel();
        jLabelStartTime = new JLabel();
        jTextOraInizio = new JTextField();
        jTextDurata = new JTextField();
        jLabelDuration = new JLabel();
        jPanel22 = new JPanel();
        jPanel20 = new JPanel();
        jLabelTipiLocalita = new JLabel();
        jScrollPane2 = new JScrollPane();
        jListTipiLocalita = new CheckBoxList();
        jPanel21 = new JPanel();
        jLabelCategorie = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListCategorie = new CheckBoxList();
        jLabelTipiCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jPanel19 = new JPanel();
        jCheckBoxDaFile = new JCheckBox();
        jButtonApri = new JButton();
        jTextFile = new JTextField();
        jLabelTipoStatisticaRami = new JLabel();
        jTabbedTipoStatistica = new JTabbedPane();
        jPanel2 = new JPanel();
        jLabelSogliaRitardo = new JLabel();
        jTextSogliaRitardo = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jTextILow = new JTextField();
        jTextIMid = new JTextField();
        jTextIHigh = new JTextField();
        jPanelTab1Radios = new JPanel();
        jRadioButtonIPartenze = new JRadioButton();
        jRadioButtonIArrivi = new JRadioButton();
        jRadioButtonITempiDiPercorrenza = new JRadioButton();
        jPanel3 = new JPanel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jTextMLow = new JTextField();
        jTextMMid = new JTextField();
        jTextMHigh = new JTextField();
        jPanelTab2Radios = new JPanel();
        jRadioButtonMPartenze = new JRadioButton();
        jRadioButtonMArrivi = new JRadioButton();
        jRadioButtonMTempiDiPercorrenza = new JRadioButton();
        jPanel4 = new JPanel();
        jLabel4 = new JLabel();
        jTextDMax = new JTextField();
        jLabel8 = new JLabel();
        jTextP = new JTextField();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jTextFLow = new JTextField();
        jTextFMid = new JTextField();
        jTextFHigh = new JTextField();
        jPanelTab3Radios = new JPanel();
        jRadioButtonFPartenze = new JRadioButton();
        jRadioButtonFArrivi = new JRadioButton();
        jRadioButtonFTempiDiPercorrenza = new JRadioButton();
        jPanel11 = new JPanel();
        jLabel12 = new JLabel();
        jLabel24 = new JLabel();
        jLabel25 = new JLabel();
        jTextSumLow = new JTextField();
        jTextSumMid = new JTextField();
        jTextSumHigh = new JTextField();
        jPanelTab4Radios = new JPanel();
        jRadioButtonSumPartenze = new JRadioButton();
        jRadioButtonSumArrivi = new JRadioButton();
        jRadioButtonSumTempiDiPercorrenza = new JRadioButton();
        jLabelTipoStatisticaNodi = new JLabel();
        jTabbedTipoStatisticaStazioni = new JTabbedPane();
        jPanel5 = new JPanel();
        jLabelSogliaRitardoStazioni = new JLabel();
        jTextSogliaRitardoStazioni = new JTextField();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        jLabel15 = new JLabel();
        jTextILowStazioni = new JTextField();
        jTextIMidStazioni = new JTextField();
        jTextIHighStazioni = new JTextField();
        jPanelStationsTab1Radios = new JPanel();
        jRadioButtonIPartenzeStaz = new JRadioButton();
        jRadioButtonIArriviStaz = new JRadioButton();
        jRadioButtonITempiDiFermata = new JRadioButton();
        jPanel6 = new JPanel();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        jLabel18 = new JLabel();
        jTextMLowStazioni = new JTextField();
        jTextMMidStazioni = new JTextField();
        jTextMHighStazioni = new JTextField();
        jPanelStationsTab1Radios1 = new JPanel();
        jRadioButtonMPartenzeStaz = new JRadioButton();
        jRadioButtonMArriviStaz = new JRadioButton();
        jRadioButtonMTempiDiFermata = new JRadioButton();
        jPanel7 = new JPanel();
        jLabel19 = new JLabel();
        jTextDMaxStazioni = new JTextField();
        jLabel20 = new JLabel();
        jTextPStazioni = new JTextField();
        jLabel21 = new JLabel();
        jLabel22 = new JLabel();
        jLabel23 = new JLabel();
        jTextFLowStazioni = new JTextField();
        jTextFMidStazioni = new JTextField();
        jTextFHighStazioni = new JTextField();
        jPanelStationsTab1Radios2 = new JPanel();
        jRadioButtonFPartenzeStaz = new JRadioButton();
        jRadioButtonFArriviStaz = new JRadioButton();
        jRadioButtonFTempiDiFermata = new JRadioButton();
        jPanel12 = new JPanel();
        jLabel26 = new JLabel();
        jLabel27 = new JLabel();
        jLabel28 = new JLabel();
        jTextSumLowStazioni = new JTextField();
        jTextSumMidStazioni = new JTextField();
        jTextSumHighStazioni = new JTextField();
        jPanelStationsTab1Radios3 = new JPanel();
        jRadioButtonSumPartenzeStaz = new JRadioButton();
        jRadioButtonSumArriviStaz = new JRadioButton();
        jRadioButtonSumTempiDiFermata = new JRadioButton();
        jCheckBoxColorazioneAutomatica = new JCheckBox();
        jTabbedPaneImpostazioni = new JTabbedPane();
        jPanel8 = new JPanel();
        jCheckLunedi = new JCheckBox();
        jCheckMartedi = new JCheckBox();
        jCheckMercoledi = new JCheckBox();
        jCheckGiovedi = new JCheckBox();
        jCheckVenerdi = new JCheckBox();
        jCheckSabato = new JCheckBox();
        jCheckDomenica = new JCheckBox();
        jPanel9 = new JPanel();
        jTextTaglioCodeIO = new JTextField();
        jLabelTaglioCodeIO = new JLabel();
        jLabelTaglioCodeIOPerc = new JLabel();
        jTextTaglioCodeIOPerc = new JTextField();
        jLabelTaglioCodeSoste = new JLabel();
        jLabelTaglioCodeSostePerc = new JLabel();
        jTextTaglioCodeSoste = new JTextField();
        jTextTaglioCodeSostePerc = new JTextField();
        jCheckBoxShowStationsPlaceholder = new JCheckBox();
        jPanel17 = new JPanel();
        // The map panel is placed above the infrastructure layer panel in the right column. The
        // constructor later attaches both to the form's drawing panel.
        controlloLayerGeografico1 = new MapSettingsPanel();
        // Built with trenoBase, which the controller constructor assigns before calling
        // initComponents.
        pannelloControlloLayerInfrastruttura1 = new PannelloControlloLayerInfrastruttura(trenoBase);
        jPanelTextArea = new JPanel();
        jLabelTreniCoinvolti = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTextAreaElencoTreni = new JTextArea();

        // The window is disposed on close. The listener below runs formWindowClosing first, which
        // saves settings and closes the form, so closing from the title bar loses nothing.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel18.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jPanel16.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The three action buttons share one row in equal-width cells.
        jPanel16.setLayout(new GridLayout(1, 3));

        jButtonCarica.setText("load");
        // Load runs jButtonCaricaActionPerformed, which reads the train list and draws the
        // statistics.
        jButtonCarica.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonCaricaActionPerformed(evt);
            }
        });
        jPanel16.add(jButtonCarica);

        jButtonPopolaListaTreni.setText("pop");
        // Populate runs the handler that fills the train list from the visible arcs and a time
        // window.
        jButtonPopolaListaTreni.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonPopolaListaTreniActionPerformed(evt);
            }
        });
        jPanel16.add(jButtonPopolaListaTreni);

        jButtonStampa.setText("print");
        // The print button only forwards to print(), which in turn asks the form to print.
        jButtonStampa.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonStampaActionPerformed(evt);
            }
        });
        jPanel16.add(jButtonStampa);

        jLabelCircolato.setText("per");

        jLabelCircolatoA.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelCircolatoA.setText("to");

        jLabelCircolatoDa.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelCircolatoDa.setText("from");

        jLabelStartTime.setText("start");

        jLabelDuration.setText("duration");

        // The date block puts right-aligned labels beside 145-pixel pickers, with the start hour
        // and duration fields indented below them.
        GroupLayout jPanel23Layout = new GroupLayout(jPanel23);
        jPanel23.setLayout(jPanel23Layout);
        jPanel23Layout.setHorizontalGroup(
            jPanel23Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel23Layout.createSequentialGroup()
                .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelCircolato)
                    .addGroup(jPanel23Layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDuration)
                            .addComponent(jLabelStartTime))
                        .addGap(10, 10, 10)
                        .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextDurata, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextOraInizio, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel23Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelCircolatoDa)
                            .addComponent(jLabelCircolatoA))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(datePickerA, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                            .addComponent(datePickerDa, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel23Layout.setVerticalGroup(
            jPanel23Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel23Layout.createSequentialGroup()
                .addComponent(jLabelCircolato)
                .addGap(5, 5, 5)
                      .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel23Layout.createSequentialGroup()
                        .addComponent(jLabelCircolatoDa, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabelCircolatoA, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel23Layout.createSequentialGroup()
                        .addComponent(datePickerDa, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(datePickerA, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextOraInizio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelStartTime))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel23Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextDurata, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelDuration))))
                .addGap(10, 10, 10))
        );

        // Two equal rows, with locality types on top and categories below.
        jPanel22.setLayout(new GridLayout(2, 1));

        jLabelTipiLocalita.setText("jLabel1");

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        // The list shows the JCheckBox items that aggiorna builds. Only one row can be selected at
        // a time.
        jListTipiLocalita.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(jListTipiLocalita);

        GroupLayout jPanel20Layout = new GroupLayout(jPanel20);
        jPanel20.setLayout(jPanel20Layout);
        jPanel20Layout.setHorizontalGroup(
            jPanel20Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2)
            .addGroup(jPanel20Layout.createSequentialGroup()
                .addComponent(jLabelTipiLocalita)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel20Layout.setVerticalGroup(
            jPanel20Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel20Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTipiLocalita)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jPanel22.add(jPanel20);

        jLabelCategorie.setText("jLabel12");

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane1.setViewportView(jListCategorie);

        GroupLayout jPanel21Layout = new GroupLayout(jPanel21);
        jPanel21.setLayout(jPanel21Layout);
        jPanel21Layout.setHorizontalGroup(
            jPanel21Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
            .addGroup(jPanel21Layout.createSequentialGroup()
                .addComponent(jLabelCategorie)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel21Layout.setVerticalGroup(
            jPanel21Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel21Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelCategorie, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE))
        );

        jPanel22.add(jPanel21);

        jLabelTipiCodice.setText("type n");

        // Uses the model built in the constructor. Item events go to
        // jComboBoxTipiCodiceItemStateChanged, which ignores them until inizializzato is true.
        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel22, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel23, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel16, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabelTipiCodice)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jPanel16, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipiCodice)
                    .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addComponent(jPanel23, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel22, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jCheckBoxDaFile.setText("jCheckBox1");
        // Ticking this box enables the file button and path field, and switches both handlers to
        // file mode.
        jCheckBoxDaFile.addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent evt) {
                jCheckBoxDaFileItemStateChanged(evt);
            }
        });

        jButtonApri.setText("Apri");
        // Disabled until jCheckBoxDaFile is ticked; the handler also returns early if the box is
        // unticked.
        jButtonApri.setEnabled(false);
        jButtonApri.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonApriActionPerformed(evt);
            }
        });

        jTextFile.setBorder(BorderFactory.createEtchedBorder());
        jTextFile.setEnabled(false);

        jLabelTipoStatisticaRami.setText("jLabel24");

        jTabbedTipoStatistica.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabelSogliaRitardo.setText("SR:");

        jTextSogliaRitardo.setCaretColor(new Color(153, 153, 153));

        // Colour labels for the first arc tab. Green High sits above jTextILow and red Low above
        // jTextIHigh, matching the rule that iLow > iMid > iHigh.
        jLabel1.setBackground(new Color(0, 204, 0));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("High:");
        jLabel1.setOpaque(true);

        jLabel2.setBackground(new Color(255, 255, 0));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Mid:");
        jLabel2.setOpaque(true);

        jLabel3.setBackground(new Color(255, 0, 51));
        jLabel3.setForeground(new Color(255, 255, 255));
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Low:");
        jLabel3.setOpaque(true);

        // The first tab's thresholds default to 98, 90 and 60. Each field is clamped to 0..100
        // when it loses focus.
        jTextILow.setText("98");
        jTextILow.setCaretColor(new Color(153, 153, 153));
        jTextILow.setPreferredSize(new Dimension(40, 20));
        jTextILow.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                jTextILowFocusLost(evt);
            }
        });

        jTextIMid.setText("90");
        jTextIMid.setCaretColor(new Color(153, 153, 153));
        jTextIMid.setPreferredSize(new Dimension(40, 20));
        jTextIMid.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                jTextIMidFocusLost(evt);
            }
        });

        jTextIHigh.setText("60");
        jTextIHigh.setCaretColor(new Color(153, 153, 153));
        jTextIHigh.setPreferredSize(new Dimension(40, 20));
        jTextIHigh.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                jTextIHighFocusLost(evt);
            }
        });

        jPanelTab1Radios.setPreferredSize(new Dimension(80, 100));

        // The selected radio of this group becomes the kind code at load time: departures 1,
        // arrivals 2, running times 3.
        buttonGroupI.add(jRadioButtonIPartenze);
        jRadioButtonIPartenze.setText("dep");

        buttonGroupI.add(jRadioButtonIArrivi);
        jRadioButtonIArrivi.setText("arr");

        buttonGroupI.add(jRadioButtonITempiDiPercorrenza);
        jRadioButtonITempiDiPercorrenza.setText("run");

        GroupLayout jPanelTab1RadiosLayout = new GroupLayout(jPanelTab1Radios);
        jPanelTab1Radios.setLayout(jPanelTab1RadiosLayout);
        jPanelTab1RadiosLayout.setHorizontalGroup(
            jPanelTab1RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab1RadiosLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelTab1RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonITempiDiPercorrenza)
                    .addComponent(jRadioButtonIArrivi)
                    .addComponent(jRadioButtonIPartenze))
                .addContainerGap(75, Short.MAX_VALUE))
        );
        jPanelTab1RadiosLayout.setVerticalGroup(
            jPanelTab1RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab1RadiosLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(jRadioButtonIPartenze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonIArrivi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonITempiDiPercorrenza)
                .addGap(10, 10, 10))
        );

        // The first arc tab puts the delay threshold row and the three coloured threshold columns
        // on the left and the radio panel on the right.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jTextILow, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextIMid, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextIHigh, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabelSogliaRitardo)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextSogliaRitardo, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jPanelTab1Radios, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelSogliaRitardo)
                            .addComponent(jTextSogliaRitardo, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextILow, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextIMid, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextIHigh, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanelTab1Radios, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5))
        );

        // Index 0 of the arc statistics pane. The load handler and setTitleAt rely on this addTab
        // order.
        jTabbedTipoStatistica.addTab("tab1", jPanel2);

        // In the second tab the colours run the other way: green Low, yellow Mid and red High
        // above jTextMLow, jTextMMid and jTextMHigh.
        jLabel5.setBackground(new Color(0, 204, 0));
        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("Low:");
        jLabel5.setOpaque(true);

        jLabel6.setBackground(new Color(255, 255, 0));
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("Mid:");
        jLabel6.setOpaque(true);

        jLabel7.setBackground(new Color(255, 0, 51));
        jLabel7.setForeground(new Color(255, 255, 255));
        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("High:");
        jLabel7.setOpaque(true);

        // Unlike the first tab, the second tab's fields get no focus-lost clamping. Any integer
        // passes here, and the load handler checks only their order.
        jTextMLow.setText("120");

        jTextMMid.setText("300");

        jTextMHigh.setText("900");

        buttonGroupM.add(jRadioButtonMPartenze);
        jRadioButtonMPartenze.setText("dep");

        buttonGroupM.add(jRadioButtonMArrivi);
        jRadioButtonMArrivi.setText("arr");

        buttonGroupM.add(jRadioButtonMTempiDiPercorrenza);
        jRadioButtonMTempiDiPercorrenza.setText("run");

        GroupLayout jPanelTab2RadiosLayout = new GroupLayout(jPanelTab2Radios);
        jPanelTab2Radios.setLayout(jPanelTab2RadiosLayout);
        jPanelTab2RadiosLayout.setHorizontalGroup(
            jPanelTab2RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab2RadiosLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelTab2RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonMPartenze)
                    .addComponent(jRadioButtonMTempiDiPercorrenza)
                    .addComponent(jRadioButtonMArrivi))
                .addContainerGap(75, Short.MAX_VALUE))
        );
        jPanelTab2RadiosLayout.setVerticalGroup(
            jPanelTab2RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab2RadiosLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(jRadioButtonMPartenze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonMArrivi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonMTempiDiPercorrenza)
                .addGap(10, 10, 10))
        );

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jTextMLow, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextMMid, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextMHigh, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jPanelTab2Radios, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(44, 44, 44)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel5)
                            .addComponent(jLabel6)
                            .addComponent(jLabel7))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextMLow, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextMMid, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextMHigh, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addComponent(jPanelTab2Radios, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5))
        );

        // Index 1 of the arc statistics pane.
        jTabbedTipoStatistica.addTab("tab2", jPanel3);

        // The third tab adds two inputs, Dmax and P. The load handler parses them and passes them
        // unchanged to mostraStatisticaArchiF.
        jLabel4.setText("Dmax:");

        jTextDMax.setText("1200");
        jTextDMax.setMinimumSize(new Dimension(40, 20));

        jLabel8.setText("P:");

        jTextP.setText("300");
        jTextP.setMinimumSize(new Dimension(40, 20));

        // Colour labels of the third tab, above threshold fields that the load handler accepts
        // only in strictly ascending order.
        jLabel9.setBackground(new Color(0, 204, 0));
        jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel9.setText("High:");
        jLabel9.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel9.setOpaque(true);

        jLabel10.setBackground(new Color(255, 255, 0));
        jLabel10.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel10.setText("Mid:");
        jLabel10.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel10.setOpaque(true);

        jLabel11.setBackground(new Color(255, 0, 51));
        jLabel11.setForeground(new Color(255, 255, 255));
        jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel11.setText("Low:");
        jLabel11.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel11.setOpaque(true);

        jTextFLow.setText("40");
        jTextFLow.setMinimumSize(new Dimension(40, 20));

        jTextFMid.setText("70");
        jTextFMid.setMinimumSize(new Dimension(40, 20));

        jTextFHigh.setText("110");
        jTextFHigh.setMinimumSize(new Dimension(40, 20));

        jPanelTab3Radios.setPreferredSize(new Dimension(93, 100));

        buttonGroupF.add(jRadioButtonFPartenze);
        jRadioButtonFPartenze.setText("dep");

        buttonGroupF.add(jRadioButtonFArrivi);
        jRadioButtonFArrivi.setText("arr");

        buttonGroupF.add(jRadioButtonFTempiDiPercorrenza);
        jRadioButtonFTempiDiPercorrenza.setText("run");

        GroupLayout jPanelTab3RadiosLayout = new GroupLayout(jPanelTab3Radios);
        jPanelTab3Radios.setLayout(jPanelTab3RadiosLayout);
        jPanelTab3RadiosLayout.setHorizontalGroup(
            jPanelTab3RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab3RadiosLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelTab3RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonFPartenze)
                    .addComponent(jRadioButtonFTempiDiPercorrenza)
                    .addComponent(jRadioButtonFArrivi))
                .addContainerGap(75, Short.MAX_VALUE))
        );
        jPanelTab3RadiosLayout.setVerticalGroup(
            jPanelTab3RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab3RadiosLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(jRadioButtonFPartenze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFArrivi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFTempiDiPercorrenza)
                .addGap(10, 10, 10))
        );

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextDMax, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextP, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jTextFLow, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextFMid, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextFHigh, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jPanelTab3Radios, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(jTextDMax, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel8)
                            .addComponent(jTextP, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel9)
                            .addComponent(jLabel10)
                            .addComponent(jLabel11))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFLow, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFMid, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFHigh, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanelTab3Radios, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5))
        );

        // Index 2 of the arc statistics pane.
        jTabbedTipoStatistica.addTab("tab3", jPanel4);

        // The fourth tab uses the second tab's colours: green Low, yellow Mid and red High.
        jLabel12.setBackground(new Color(0, 204, 0));
        jLabel12.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel12.setText("Low:");
        jLabel12.setOpaque(true);

        jLabel24.setBackground(new Color(255, 255, 0));
        jLabel24.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel24.setText("Mid:");
        jLabel24.setOpaque(true);

        jLabel25.setBackground(new Color(255, 0, 51));
        jLabel25.setForeground(new Color(255, 255, 255));
        jLabel25.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel25.setText("High:");
        jLabel25.setOpaque(true);

        jTextSumLow.setText("120");
        jTextSumLow.setPreferredSize(new Dimension(40, 20));

        jTextSumMid.setText("300");
        jTextSumMid.setPreferredSize(new Dimension(40, 20));

        jTextSumHigh.setText("900");
        jTextSumHigh.setPreferredSize(new Dimension(40, 20));

        jPanelTab4Radios.setPreferredSize(new Dimension(80, 100));

        // This group also gets a preselected radio here. The constructor then sets all radios from
        // saved values or defaults anyway.
        buttonGroupSum.add(jRadioButtonSumPartenze);
        jRadioButtonSumPartenze.setSelected(true);
        jRadioButtonSumPartenze.setText("sum dep");

        buttonGroupSum.add(jRadioButtonSumArrivi);
        jRadioButtonSumArrivi.setText("sum arr");

        buttonGroupSum.add(jRadioButtonSumTempiDiPercorrenza);
        jRadioButtonSumTempiDiPercorrenza.setText("sum run");

        GroupLayout jPanelTab4RadiosLayout = new GroupLayout(jPanelTab4Radios);
        jPanelTab4Radios.setLayout(jPanelTab4RadiosLayout);
        jPanelTab4RadiosLayout.setHorizontalGroup(
            jPanelTab4RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab4RadiosLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelTab4RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonSumTempiDiPercorrenza, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelTab4RadiosLayout.createSequentialGroup()
                        .addGroup(jPanelTab4RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonSumPartenze)
                            .addComponent(jRadioButtonSumArrivi))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelTab4RadiosLayout.setVerticalGroup(
            jPanelTab4RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTab4RadiosLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(jRadioButtonSumPartenze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSumArrivi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSumTempiDiPercorrenza)
                .addGap(10, 10, 10))
        );

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addComponent(jTextSumLow, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextSumMid, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextSumHigh, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel24, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel25, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jPanelTab4Radios, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGap(44, 44, 44)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel12)
                            .addComponent(jLabel24)
                            .addComponent(jLabel25))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextSumLow, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextSumMid, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextSumHigh, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jPanelTab4Radios, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5))
        );

        // Index 3, the last tab added to the arc statistics pane.
        jTabbedTipoStatistica.addTab("tab4", jPanel11);

        jLabelTipoStatisticaNodi.setText("jLabel25");

        jTabbedTipoStatisticaStazioni.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jLabelSogliaRitardoStazioni.setText("SR:");

        // The station delay threshold starts at 30, against 300 for arcs.
        jTextSogliaRitardoStazioni.setText("30");

        // The station first-tab colours follow the arc first tab: green High above
        // jTextILowStazioni and red Low above jTextIHighStazioni.
        jLabel13.setBackground(new Color(0, 204, 0));
        jLabel13.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel13.setText("High:");
        jLabel13.setOpaque(true);

        jLabel14.setBackground(new Color(255, 255, 0));
        jLabel14.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel14.setText("Mid:");
        jLabel14.setOpaque(true);

        jLabel15.setBackground(new Color(255, 0, 51));
        jLabel15.setForeground(new Color(255, 255, 255));
        jLabel15.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel15.setText("Low:");
        jLabel15.setOpaque(true);

        // The station first-tab fields have their own focus handlers. Unlike the arc ones, those
        // handlers reset bad text to fixed constants.
        jTextILowStazioni.setText("98");
        jTextILowStazioni.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                jTextILowStazioniFocusLost(evt);
            }
        });

        jTextIMidStazioni.setText("90");
        jTextIMidStazioni.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                jTextIMidStazioniFocusLost(evt);
            }
        });

        jTextIHighStazioni.setText("60");
        jTextIHighStazioni.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent evt) {
                jTextIHighStazioniFocusLost(evt);
            }
        });

        jPanelStationsTab1Radios.setPreferredSize(new Dimension(80, 100));

        buttonGroupIStaz.add(jRadioButtonIPartenzeStaz);
        // Departures are preselected in each station group. The constructor overrides the choice
        // from saved values.
        jRadioButtonIPartenzeStaz.setSelected(true);
        jRadioButtonIPartenzeStaz.setText("dep");

        buttonGroupIStaz.add(jRadioButtonIArriviStaz);
        jRadioButtonIArriviStaz.setText("arr");

        buttonGroupIStaz.add(jRadioButtonITempiDiFermata);
        jRadioButtonITempiDiFermata.setText("stop");

        GroupLayout jPanelStationsTab1RadiosLayout = new GroupLayout(jPanelStationsTab1Radios);
        jPanelStationsTab1Radios.setLayout(jPanelStationsTab1RadiosLayout);
        jPanelStationsTab1RadiosLayout.setHorizontalGroup(
            jPanelStationsTab1RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1RadiosLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelStationsTab1RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonITempiDiFermata)
                    .addComponent(jRadioButtonIArriviStaz)
                    .addComponent(jRadioButtonIPartenzeStaz))
                .addContainerGap(71, Short.MAX_VALUE))
        );
        jPanelStationsTab1RadiosLayout.setVerticalGroup(
            jPanelStationsTab1RadiosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1RadiosLayout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(jRadioButtonIPartenzeStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonIArriviStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonITempiDiFermata)
                .addGap(10, 10, 10))
        );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabelSogliaRitardoStazioni)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextSogliaRitardoStazioni, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jTextILowStazioni, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel13, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextIMidStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jTextIHighStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel15, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(5, 5, 5)
                .addComponent(jPanelStationsTab1Radios, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelSogliaRitardoStazioni)
                            .addComponent(jTextSogliaRitardoStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel13)
                            .addComponent(jLabel14)
                            .addComponent(jLabel15))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextILowStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextIMidStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextIHighStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanelStationsTab1Radios, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8))
        );

        // Index 0 of the station statistics pane.
        jTabbedTipoStatisticaStazioni.addTab("tab1", jPanel5);

        jLabel16.setBackground(new Color(0, 204, 0));
        jLabel16.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel16.setText("Low:");
        jLabel16.setOpaque(true);

        jLabel17.setBackground(new Color(255, 255, 0));
        jLabel17.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel17.setText("Mid:");
        jLabel17.setOpaque(true);

        jLabel18.setBackground(new Color(255, 0, 51));
        jLabel18.setForeground(new Color(255, 255, 255));
        jLabel18.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel18.setText("High:");
        jLabel18.setOpaque(true);

        jTextMLowStazioni.setText("120");

        jTextMMidStazioni.setText("300");

        jTextMHighStazioni.setText("900");

        jPanelStationsTab1Radios1.setPreferredSize(new Dimension(80, 100));

        buttonGroupMStaz.add(jRadioButtonMPartenzeStaz);
        jRadioButtonMPartenzeStaz.setSelected(true);
        jRadioButtonMPartenzeStaz.setText("dep");

        buttonGroupMStaz.add(jRadioButtonMArriviStaz);
        jRadioButtonMArriviStaz.setText("arr");

        buttonGroupMStaz.add(jRadioButtonMTempiDiFermata);
        jRadioButtonMTempiDiFermata.setText("stop");

        GroupLayout jPanelStationsTab1Radios1Layout = new GroupLayout(jPanelStationsTab1Radios1);
        jPanelStationsTab1Radios1.setLayout(jPanelStationsTab1Radios1Layout);
        jPanelStationsTab1Radios1Layout.setHorizontalGroup(
            jPanelStationsTab1Radios1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1Radios1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelStationsTab1Radios1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonMTempiDiFermata)
                    .addComponent(jRadioButtonMArriviStaz)
                    .addComponent(jRadioButtonMPartenzeStaz))
                .addContainerGap(71, Short.MAX_VALUE))
        );
        jPanelStationsTab1Radios1Layout.setVerticalGroup(
            jPanelStationsTab1Radios1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1Radios1Layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(jRadioButtonMPartenzeStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonMArriviStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonMTempiDiFermata)
                .addGap(10, 10, 10))
        );

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel17, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel18, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jTextMLowStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextMMidStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextMHighStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jPanelStationsTab1Radios1, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addGap(44, 44, 44)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel16)
                    .addComponent(jLabel17)
                    .addComponent(jLabel18))
                .addGap(5, 5, 5)
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextMLowStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextMMidStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextMHighStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addGap(15, 15, 15))
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jPanelStationsTab1Radios1, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        // Index 1 of the station statistics pane.
        jTabbedTipoStatisticaStazioni.addTab("tab2", jPanel6);

        // Dmax and P for stations are parsed by the load handler and passed unchanged to
        // mostraStatisticaStazioniF.
        jLabel19.setText("Dmax:");

        jTextDMaxStazioni.setText("1200");

        jLabel20.setText("P:");

        jTextPStazioni.setText("300");

        jLabel21.setBackground(new Color(0, 204, 0));
        jLabel21.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel21.setText("High:");
        jLabel21.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel21.setOpaque(true);

        jLabel22.setBackground(new Color(255, 255, 0));
        jLabel22.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel22.setText("Mid:");
        jLabel22.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel22.setOpaque(true);

        jLabel23.setBackground(new Color(255, 0, 51));
        jLabel23.setForeground(new Color(255, 255, 255));
        jLabel23.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel23.setText("Low:");
        jLabel23.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel23.setOpaque(true);

        jTextFLowStazioni.setText("40");

        jTextFMidStazioni.setText("70");

        jTextFHighStazioni.setText("110");

        jPanelStationsTab1Radios2.setPreferredSize(new Dimension(80, 100));

        buttonGroupFStaz.add(jRadioButtonFPartenzeStaz);
        jRadioButtonFPartenzeStaz.setSelected(true);
        jRadioButtonFPartenzeStaz.setText("dep");

        buttonGroupFStaz.add(jRadioButtonFArriviStaz);
        jRadioButtonFArriviStaz.setText("arr");

        buttonGroupFStaz.add(jRadioButtonFTempiDiFermata);
        jRadioButtonFTempiDiFermata.setText("stop");

        GroupLayout jPanelStationsTab1Radios2Layout = new GroupLayout(jPanelStationsTab1Radios2);
        jPanelStationsTab1Radios2.setLayout(jPanelStationsTab1Radios2Layout);
        jPanelStationsTab1Radios2Layout.setHorizontalGroup(
            jPanelStationsTab1Radios2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1Radios2Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelStationsTab1Radios2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonFTempiDiFermata)
                    .addComponent(jRadioButtonFArriviStaz)
                    .addComponent(jRadioButtonFPartenzeStaz))
                .addContainerGap(71, Short.MAX_VALUE))
        );
        jPanelStationsTab1Radios2Layout.setVerticalGroup(
            jPanelStationsTab1Radios2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1Radios2Layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(jRadioButtonFPartenzeStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFArriviStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFTempiDiFermata)
                .addGap(10, 10, 10))
        );

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabel19)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextDMaxStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel20)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextPStazioni, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabel21, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel22, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel23, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jTextFLowStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextFMidStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextFHighStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jPanelStationsTab1Radios2, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel19)
                            .addComponent(jTextDMaxStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel20)
                            .addComponent(jTextPStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel21)
                            .addComponent(jLabel22)
                            .addComponent(jLabel23))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFLowStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFMidStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFHighStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanelStationsTab1Radios2, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8))
        );

        // Index 2 of the station statistics pane.
        jTabbedTipoStatisticaStazioni.addTab("tab3", jPanel7);

        jLabel26.setBackground(new Color(0, 204, 0));
        jLabel26.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel26.setText("Low:");
        jLabel26.setOpaque(true);

        jLabel27.setBackground(new Color(255, 255, 0));
        jLabel27.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel27.setText("Mid:");
        jLabel27.setOpaque(true);

        jLabel28.setBackground(new Color(255, 0, 51));
        jLabel28.setForeground(new Color(255, 255, 255));
        jLabel28.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel28.setText("High:");
        jLabel28.setOpaque(true);

        jTextSumLowStazioni.setText("120");

        jTextSumMidStazioni.setText("300");

        jTextSumHighStazioni.setText("900");

        jPanelStationsTab1Radios3.setPreferredSize(new Dimension(80, 100));

        buttonGroupSumStaz.add(jRadioButtonSumPartenzeStaz);
        jRadioButtonSumPartenzeStaz.setSelected(true);
        jRadioButtonSumPartenzeStaz.setText("dep");

        buttonGroupSumStaz.add(jRadioButtonSumArriviStaz);
        jRadioButtonSumArriviStaz.setText("arr");

        buttonGroupSumStaz.add(jRadioButtonSumTempiDiFermata);
        jRadioButtonSumTempiDiFermata.setText("stop");

        GroupLayout jPanelStationsTab1Radios3Layout = new GroupLayout(jPanelStationsTab1Radios3);
        jPanelStationsTab1Radios3.setLayout(jPanelStationsTab1Radios3Layout);
        jPanelStationsTab1Radios3Layout.setHorizontalGroup(
            jPanelStationsTab1Radios3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1Radios3Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelStationsTab1Radios3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonSumTempiDiFermata)
                    .addComponent(jRadioButtonSumArriviStaz)
                    .addComponent(jRadioButtonSumPartenzeStaz))
                .addContainerGap(76, Short.MAX_VALUE))
        );
        jPanelStationsTab1Radios3Layout.setVerticalGroup(
            jPanelStationsTab1Radios3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStationsTab1Radios3Layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(jRadioButtonSumPartenzeStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSumArriviStaz)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSumTempiDiFermata)
                .addGap(10, 10, 10))
        );

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel12Layout.createSequentialGroup()
                        .addComponent(jLabel26, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel27, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jLabel28, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel12Layout.createSequentialGroup()
                        .addComponent(jTextSumLowStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextSumMidStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jTextSumHighStazioni, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jPanelStationsTab1Radios3, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel12Layout.createSequentialGroup()
                        .addGap(44, 44, 44)
                        .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel26)
                            .addComponent(jLabel27)
                            .addComponent(jLabel28))
                        .addGap(5, 5, 5)
                        .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextSumLowStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextSumMidStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextSumHighStazioni, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanelStationsTab1Radios3, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8))
        );

        // Index 3 of the station statistics pane.
        jTabbedTipoStatisticaStazioni.addTab("tab4", jPanel12);

        jCheckBoxColorazioneAutomatica.setText("jCheckBox1");
        // Toggling automatic colouring enables or disables the 24 threshold fields through its
        // handler.
        jCheckBoxColorazioneAutomatica.addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent evt) {
                jCheckBoxColorazioneAutomaticaItemStateChanged(evt);
            }
        });

        jTabbedPaneImpostazioni.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // All seven weekdays start ticked. salvaDati does not store them, so every new window
        // starts with all days selected.
        jCheckLunedi.setSelected(true);
        jCheckLunedi.setText("jCheckBox1");

        jCheckMartedi.setSelected(true);
        jCheckMartedi.setText("jCheckBox1");

        jCheckMercoledi.setSelected(true);
        jCheckMercoledi.setText("jCheckBox1");

        jCheckGiovedi.setSelected(true);
        jCheckGiovedi.setText("jCheckBox1");

        jCheckVenerdi.setSelected(true);
        jCheckVenerdi.setText("jCheckBox1");

        jCheckSabato.setSelected(true);
        jCheckSabato.setText("jCheckBox1");

        jCheckDomenica.setSelected(true);
        jCheckDomenica.setText("jCheckBox1");

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addComponent(jCheckLunedi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckVenerdi, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE))
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addComponent(jCheckMartedi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckSabato, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE))
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addComponent(jCheckMercoledi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckDomenica, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE))
                    .addComponent(jCheckGiovedi, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckLunedi)
                    .addComponent(jCheckVenerdi))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckMartedi)
                    .addComponent(jCheckSabato))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckMercoledi)
                    .addComponent(jCheckDomenica))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckGiovedi)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Index 0 of the settings pane, whose title the constructor sets by that index.
        jTabbedPaneImpostazioni.addTab("tab1", jPanel8);

        // The initial -1 values are overwritten by the constructor with the saved text or an empty
        // string. An empty field means no cut at load time.
        jTextTaglioCodeIO.setText("-1");
        jTextTaglioCodeIO.setBorder(BorderFactory.createEtchedBorder());

        jLabelTaglioCodeIO.setText("tc");

        jLabelTaglioCodeIOPerc.setText("jLabel12");

        jTextTaglioCodeIOPerc.setText("100");
        jTextTaglioCodeIOPerc.setBorder(BorderFactory.createEtchedBorder());

        jLabelTaglioCodeSoste.setText("jLabel24");

        jLabelTaglioCodeSostePerc.setText("jLabel25");

        jTextTaglioCodeSoste.setText("-1");
        jTextTaglioCodeSoste.setBorder(BorderFactory.createEtchedBorder());

        jTextTaglioCodeSostePerc.setText("100");
        jTextTaglioCodeSostePerc.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTaglioCodeIO, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                    .addComponent(jLabelTaglioCodeIOPerc, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                    .addComponent(jLabelTaglioCodeSoste, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                    .addComponent(jLabelTaglioCodeSostePerc, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jTextTaglioCodeIOPerc, GroupLayout.Alignment.TRAILING)
                    .addComponent(jTextTaglioCodeIO, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
                    .addComponent(jTextTaglioCodeSoste, GroupLayout.Alignment.TRAILING)
                    .addComponent(jTextTaglioCodeSostePerc, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTaglioCodeIO)
                    .addComponent(jTextTaglioCodeIO, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTaglioCodeIOPerc)
                    .addComponent(jTextTaglioCodeIOPerc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTaglioCodeSoste)
                    .addComponent(jTextTaglioCodeSoste, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTaglioCodeSostePerc)
                    .addComponent(jTextTaglioCodeSostePerc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Index 1 of the settings pane.
        jTabbedPaneImpostazioni.addTab("tab2", jPanel9);

        jCheckBoxShowStationsPlaceholder.setText("stat placeholders");

        // The middle column stacks the file row, the arc statistics pane, the station statistics
        // pane, the two checkboxes and the settings pane.
        GroupLayout jPanel19Layout = new GroupLayout(jPanel19);
        jPanel19.setLayout(jPanel19Layout);
        jPanel19Layout.setHorizontalGroup(
            jPanel19Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedTipoStatistica)
            .addComponent(jTabbedTipoStatisticaStazioni)
            .addGroup(jPanel19Layout.createSequentialGroup()
                .addComponent(jCheckBoxDaFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonApri)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFile))
            .addComponent(jTabbedPaneImpostazioni, GroupLayout.Alignment.TRAILING)
            .addGroup(jPanel19Layout.createSequentialGroup()
                .addGroup(jPanel19Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTipoStatisticaNodi)
                    .addComponent(jLabelTipoStatisticaRami)
                    .addGroup(jPanel19Layout.createSequentialGroup()
                        .addComponent(jCheckBoxColorazioneAutomatica)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxShowStationsPlaceholder)))
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel19Layout.setVerticalGroup(
            jPanel19Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel19Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel19Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonApri)
                    .addComponent(jCheckBoxDaFile)
                    .addComponent(jTextFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTipoStatisticaRami)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedTipoStatistica, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTipoStatisticaNodi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedTipoStatisticaStazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel19Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxColorazioneAutomatica)
                    .addComponent(jCheckBoxShowStationsPlaceholder))
                .addGap(15, 15, 15)
                .addComponent(jTabbedPaneImpostazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5))
        );

        pannelloControlloLayerInfrastruttura1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        GroupLayout jPanel17Layout = new GroupLayout(jPanel17);
        jPanel17.setLayout(jPanel17Layout);
        jPanel17Layout.setHorizontalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel17Layout.createSequentialGroup()
                .addGroup(jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel17Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pannelloControlloLayerInfrastruttura1, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE))
                    .addComponent(controlloLayerGeografico1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addGap(5, 5, 5))
        );
        jPanel17Layout.setVerticalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel17Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(controlloLayerGeografico1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pannelloControlloLayerInfrastruttura1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jLabelTreniCoinvolti.setText("trains list");

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());
        // There is no horizontal scrollbar, because the list wraps at word boundaries instead.
        jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jTextAreaElencoTreni.setColumns(20);
        jTextAreaElencoTreni.setLineWrap(true);
        jTextAreaElencoTreni.setRows(5);
        jTextAreaElencoTreni.setWrapStyleWord(true);
        jScrollPane3.setViewportView(jTextAreaElencoTreni);

        GroupLayout jPanelTextAreaLayout = new GroupLayout(jPanelTextArea);
        jPanelTextArea.setLayout(jPanelTextAreaLayout);
        jPanelTextAreaLayout.setHorizontalGroup(
            jPanelTextAreaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTextAreaLayout.createSequentialGroup()
                .addComponent(jLabelTreniCoinvolti)
                .addGap(0, 461, Short.MAX_VALUE))
            .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
        );
        jPanelTextAreaLayout.setVerticalGroup(
            jPanelTextAreaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTextAreaLayout.createSequentialGroup()
                .addComponent(jLabelTreniCoinvolti)
                .addGap(5, 5, 5)
                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
        );

        // The outer layout has the selection column on the left. On the right are the statistics
        // and map columns, with the train list below them.
        GroupLayout jPanel18Layout = new GroupLayout(jPanel18);
        jPanel18.setLayout(jPanel18Layout);
        jPanel18Layout.setHorizontalGroup(
            jPanel18Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel18Layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel18Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel18Layout.createSequentialGroup()
                        .addComponent(jPanel19, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0)
                        .addComponent(jPanel17, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(2, 2, 2))
                    .addGroup(jPanel18Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(jPanelTextArea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(5, 5, 5))))
        );
        jPanel18Layout.setVerticalGroup(
            jPanel18Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(jPanel18Layout.createSequentialGroup()
                .addGroup(jPanel18Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel19, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel17, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1)
                .addComponent(jPanelTextArea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jPanel18, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jPanel18, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );

        // pack sizes the window to its preferred layout. The constructor may then change its size
        // and place through WindowPlacement.restoreWindow.
        pack();
    }

    /**
     * Formats seconds as whole minutes and drops the seconds part when it is zero: 300 gives "5",
     * 90 gives "1:30", and 3605 gives "60:05". Hours are never split out. The result fills the
     * punctuality pattern in the legend titles.
     */
    public static String secondsToTime(int s) {
        if (s%60 == 0) return String.valueOf(s/60);
        else return String.format("%d:%02d", s/60, s%60);
    }

    /**
     * Loads the trains named in the text area and draws the selected statistics. It first resolves
     * the trains from the timetable or a file and hands them to the panel with caricaPrimiDati. It
     * then parses the queue cuts and computes one arc statistic and, if enabled, one station
     * statistic from the tabs that are showing. Each failure shown as a warning stops before the
     * next stage.
     */
    final void jButtonCaricaActionPerformed(ActionEvent evt) {
        int giunti;
        List<TrenoRiferimento> listaTreniCon;
        if (this.jCheckBoxDaFile.isSelected()) {
            String fileString = this.jTextFile.getText();
            // The file is reloaded only when none is loaded or the path has changed. fileAperto is
            // blanked first, so if caricaFile throws, the next click tries again instead of
            // reusing a half-loaded interface.
            if (fileAperto.equals("") || !fileAperto.equals(fileString)) {
                fileAperto = "";
                interfacciaFile = InterfacciaFile.createNew(new File(fileString), interfacciaOrario, true);
                try {
                    interfacciaFile.caricaFile();
                    fileAperto = fileString;
                } catch (InterfacciaFileException e) {
                    Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreFile"), "", JOptionPane.WARNING_MESSAGE);
                    return;
                } catch (ScenarioMismatchException e) {
                    Dialogs.showMessageWithType(this, testi.getString("Generic.erroreScenarioMismatch"), "", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            // In file mode, train numbers are resolved against the file's data rather than the
            // timetable. An empty result shows a warning and stops before anything is drawn.
            listaTreniCon = new ArrayList<TrenoRiferimento>(interfacciaFile.getIDTrenoDaNumeroGlobMultiplo(this.jTextAreaElencoTreni.getText()));
            if (listaTreniCon.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.nessunTreno"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
            this.grafoPuntualitaForm.setVisible(true);
            try {
                // Day offsets are recomputed from the current pickers and copied to the panel
                // before caricaPrimiDati uses them. A ParseException is reported with the same
                // number-error message.
                aggiornaGiornate();
                this.grafoPuntualitaForm.panelPuntualita.circolatoDa = this.giornoInizioCircolato;
                this.grafoPuntualitaForm.panelPuntualita.circolatoA = this.giornoFineCircolato;
                // In file mode the panel keeps a reference to the file interface and gets null
                // instead of a weekday filter.
                this.grafoPuntualitaForm.panelPuntualita.iFile = this.interfacciaFile;
                this.grafoPuntualitaForm.panelPuntualita.caricaPrimiDati(listaTreniCon, null);
            } catch (NumberFormatException e) {
                Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                return;
            } catch (ParseException e) {
                Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else { // carico dal db
            // In timetable mode, the same text is resolved through the timetable's trains, with
            // the same empty-result warning.
            listaTreniCon = new ArrayList<TrenoRiferimento>(interfacciaOrario.getTreni().getIDTrenoDaNumeroGlobMultiplo(this.jTextAreaElencoTreni.getText()));
            if (listaTreniCon.isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.nessunTreno"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
            this.grafoPuntualitaForm.setVisible(true);
            try {
                aggiornaGiornate();
                this.grafoPuntualitaForm.panelPuntualita.circolatoDa = this.giornoInizioCircolato;
                this.grafoPuntualitaForm.panelPuntualita.circolatoA = this.giornoFineCircolato;
                // Weekday flags go from Monday at index 0 to Sunday at index 6. They are passed
                // only in timetable mode.
                boolean[] giorni = new boolean[7];
                giorni[0] = jCheckLunedi.isSelected();
                giorni[1] = jCheckMartedi.isSelected();
                giorni[2] = jCheckMercoledi.isSelected();
                giorni[3] = jCheckGiovedi.isSelected();
                giorni[4] = jCheckVenerdi.isSelected();
                giorni[5] = jCheckSabato.isSelected();
                giorni[6] = jCheckDomenica.isSelected();
                // iFile is cleared so the panel cannot keep using a file from an earlier load in
                // file mode.
                this.grafoPuntualitaForm.panelPuntualita.iFile = null;
                this.grafoPuntualitaForm.panelPuntualita.caricaPrimiDati(listaTreniCon, giorni);
            } catch (NumberFormatException e) {
                Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                return;
            } catch (ParseException e) {
                Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        giunti = 0;
        if (giunti == 0) {
            // Queue-cut defaults: an empty field means Integer.MAX_VALUE for the two cut values
            // and 100 for the two percentages, while non-numeric text aborts the draw. For
            // example, jTextTaglioCodeIO empty and jTextTaglioCodeIOPerc "80" give tagcIO =
            // Integer.MAX_VALUE and tagcIOPerc = 80. The IO pair goes to arc statistics and the
            // stop pair to station statistics.
            int tagcIO = Integer.MAX_VALUE, tagcIOPerc = 100, tagcSoste = Integer.MAX_VALUE, tagcSostePerc = 100;
            try {
                String text = this.jTextTaglioCodeIO.getText();
                if (!text.isEmpty()) {
                    tagcIO = Integer.parseInt(text);
                }
                String text1 = this.jTextTaglioCodeIOPerc.getText();
                if (!text1.isEmpty()) {
                    tagcIOPerc = Integer.parseInt(text1);
                }
                String text2 = this.jTextTaglioCodeSoste.getText();
                if (!text2.isEmpty()) {
                    tagcSoste = Integer.parseInt(text2);
                }
                String text3 = this.jTextTaglioCodeSostePerc.getText();
                if (!text3.isEmpty()) {
                    tagcSostePerc = Integer.parseInt(text3);
                }
            } catch (NumberFormatException e) {
                Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Only the tab that is showing is used. The four blocks test different indices, so
            // each click draws at most one arc statistic.
            if (jTabbedTipoStatistica.getSelectedIndex() == 0) {
                try {
                    int softTime = Integer.parseInt(jTextSogliaRitardo.getText());
                    int iHigh = Integer.parseInt(jTextIHigh.getText());
                    int iMid = Integer.parseInt(jTextIMid.getText());
                    int iLow = Integer.parseInt(jTextILow.getText());
                    // kind stays 0 if no radio is selected. Otherwise departures give 1, arrivals
                    // 2 and running times 3, and the button group allows at most one of them.
                    int kind = 0;
                    if (jRadioButtonIPartenze.isSelected()) {
                        kind = 1;
                    }
                    if (jRadioButtonIArrivi.isSelected()) {
                        kind = 2;
                    }
                    if (jRadioButtonITempiDiPercorrenza.isSelected()) {
                        kind = 3;
                    }
                    // Thresholds in this tab must descend strictly, iLow > iMid > iHigh, as in 98
                    // > 90 > 60. With 90, 90, 60 and automatic colouring off, nothing is drawn and
                    // no message appears. With automatic colouring on, the check is skipped and
                    // the flag is passed on with the values.
                    if (jCheckBoxColorazioneAutomatica.isSelected() || (iLow > iMid && iMid > iHigh)) {
                        grafoPuntualitaForm.panelPuntualita.mostraStatisticaArchiI(softTime, tagcIO, tagcIOPerc, kind, jCheckBoxColorazioneAutomatica.isSelected(), iLow, iMid, iHigh);
                        // The legend title joins the arcs label and the punctuality pattern filled
                        // with the delay threshold in minutes, so a threshold of 300 seconds shows
                        // as "5".
                        this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteArchi = testi.getString("GrafoPuntualita.archi") + " " +
                                MessageFormat.format(testi.getString("GrafoPuntualita.puntualita"), secondsToTime(softTime));
                        this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                    }
                } catch (NumberFormatException e) {
                    // A malformed number in this tab shows a dialog and falls through, so the
                    // station part below still runs.
                    Dialogs.askYesNo(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                }
            }

            // In the second tab the thresholds must ascend strictly, mLow < mMid < mHigh, as in
            // 120 < 300 < 900. No delay threshold is read for this statistic.
            if (jTabbedTipoStatistica.getSelectedIndex() == 1) {
                try {
                    int mHigh=  Integer.parseInt(jTextMHigh.getText());
                    int mMid = Integer.parseInt(jTextMMid.getText());
                    int mLow = Integer.parseInt(jTextMLow.getText());
                    int kind  = 0;
                    if (jRadioButtonMPartenze.isSelected()) {
                        kind = 1;
                    }
                    if (jRadioButtonMArrivi.isSelected()) {
                        kind = 2;
                    }
                    if (jRadioButtonMTempiDiPercorrenza.isSelected()) {
                        kind = 3;
                    }
                    if (jCheckBoxColorazioneAutomatica.isSelected() || (mLow < mMid && mMid < mHigh)) {
                        grafoPuntualitaForm.panelPuntualita.mostraStatisticaArchiM(kind, tagcIO, tagcIOPerc, jCheckBoxColorazioneAutomatica.isSelected(), mLow, mMid, mHigh);
                        this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteArchi = testi.getString("GrafoPuntualita.archi") + " " + testi.getString("GrafoPuntualita.medio") + " [s]";
                        this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                    }
                } catch (NumberFormatException e) {
                    Dialogs.askYesNo(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                }
            }

            // The third tab also reads Dmax and P. A malformed number here returns, so no station
            // statistic is drawn and settings are not saved.
            if (jTabbedTipoStatistica.getSelectedIndex() == 2) {
                try {
                    int fHigh=  Integer.parseInt(jTextFHigh.getText());
                    int fMid = Integer.parseInt(jTextFMid.getText());
                    int fLow = Integer.parseInt(jTextFLow.getText());
                    int DMax=  Integer.parseInt(jTextDMax.getText());
                    int P = Integer.parseInt(jTextP.getText());
                    int kind  = 0;
                    if (jRadioButtonFPartenze.isSelected()) {
                        kind = 1;
                    }
                    if (jRadioButtonFArrivi.isSelected()) {
                        kind = 2;
                    }
                    if (jRadioButtonFTempiDiPercorrenza.isSelected()) {
                        kind = 3;
                    }
                    // Ascending order is required here too, as in 40 < 70 < 110, unless automatic
                    // colouring is on.
                    if (jCheckBoxColorazioneAutomatica.isSelected() || ( fLow < fMid &&  fMid < fHigh)) {
                        this.grafoPuntualitaForm.panelPuntualita.mostraStatisticaArchiF(kind, tagcIO, tagcIOPerc, DMax, P, jCheckBoxColorazioneAutomatica.isSelected(), fLow, fMid, fHigh);
                        this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteArchi = testi.getString("GrafoPuntualita.archi") + " " + "F";
                        this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                    }
                } catch (NumberFormatException e) {
                    Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // The fourth tab follows the second tab's rule: strictly ascending thresholds, with a
            // dialog and fall-through on bad input.
            if (jTabbedTipoStatistica.getSelectedIndex() == 3) {
                try {
                    int SUMsHigh=  Integer.parseInt(jTextSumHigh.getText());
                    int SUMsMid = Integer.parseInt(jTextSumMid.getText());
                    int SUMsLow = Integer.parseInt(jTextSumLow.getText());
                    int kind = 0;
                    if (jRadioButtonSumPartenze.isSelected()) {
                        kind = 1;
                    }
                    if (jRadioButtonSumArrivi.isSelected()) {
                        kind = 2;
                    }
                    if (jRadioButtonSumTempiDiPercorrenza.isSelected()) {
                        kind = 3;
                    }
                    if (jCheckBoxColorazioneAutomatica.isSelected() || (SUMsLow < SUMsMid && SUMsMid < SUMsHigh)) {
                        grafoPuntualitaForm.panelPuntualita.mostraStatisticaArchiSum(kind, tagcIO, tagcIOPerc, jCheckBoxColorazioneAutomatica.isSelected(), SUMsLow, SUMsMid, SUMsHigh);
                        this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteArchi = testi.getString("GrafoPuntualita.archi") + " " + testi.getString("GrafoPuntualita.somme") + " [s]";
                        this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                    }
                } catch (NumberFormatException e) {
                    Dialogs.askYesNo(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                }
            }


            // With the station checkbox cleared, station statistics are switched off and the
            // handler ends without the repaint and save done in the other branch.
            if (!this.jCheckBoxShowStationsPlaceholder.isSelected()) {
                this.grafoPuntualitaForm.panelPuntualita.mostraStatisticaStazioniNone();
            }else {

                // The station tabs mirror the arc tabs but pass tagcSoste and tagcSostePerc. Here,
                // any malformed number returns before the repaint and the save.
                if (jTabbedTipoStatisticaStazioni.getSelectedIndex() == 0) {
                    try {
                        int softTime = Integer.parseInt(jTextSogliaRitardoStazioni.getText());
                        int iHigh = Integer.parseInt(jTextIHighStazioni.getText());
                        int iMid = Integer.parseInt(jTextIMidStazioni.getText());
                        int iLow = Integer.parseInt(jTextILowStazioni.getText());
                        int kind = 0;
                        if (jRadioButtonIPartenzeStaz.isSelected()) {
                            kind = 1;
                        }
                        if (jRadioButtonIArriviStaz.isSelected()) {
                            kind = 2;
                        }
                        if (jRadioButtonITempiDiFermata.isSelected()) {
                            kind = 3;
                        }
                        // Same strictly descending rule as the arc first tab. The station default
                        // of 30 seconds puts "0:30" in the legend.
                        if (jCheckBoxColorazioneAutomatica.isSelected() || (iLow > iMid && iMid > iHigh)) {
                            grafoPuntualitaForm.panelPuntualita.mostraStatisticaStazioniI(softTime, tagcSoste, tagcSostePerc, kind, jCheckBoxColorazioneAutomatica.isSelected(), iLow, iMid, iHigh);
                            this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteStazioni = testi.getString("GrafoPuntualita.nodi") + " " + MessageFormat.format(testi.getString("GrafoPuntualita.puntualita"), secondsToTime(softTime));
                            this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                        }
                    } catch (NumberFormatException e) {
                        Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                if (jTabbedTipoStatisticaStazioni.getSelectedIndex() == 1) {
                    try {
                        int mHigh = Integer.parseInt(jTextMHighStazioni.getText());
                        int mMid = Integer.parseInt(jTextMMidStazioni.getText());
                        int mLow = Integer.parseInt(jTextMLowStazioni.getText());
                        int kind = 0;
                        if (jRadioButtonMPartenzeStaz.isSelected()) {
                            kind = 1;
                        }
                        if (jRadioButtonMArriviStaz.isSelected()) {
                            kind = 2;
                        }
                        if (jRadioButtonMTempiDiFermata.isSelected()) {
                            kind = 3;
                        }
                        // Strictly ascending thresholds are required, as in 120 < 300 < 900,
                        // unless automatic colouring is on.
                        if (jCheckBoxColorazioneAutomatica.isSelected() || (mLow < mMid && mMid < mHigh)) {
                            grafoPuntualitaForm.panelPuntualita.mostraStatisticaStazioniM(tagcSoste, tagcSostePerc, kind, jCheckBoxColorazioneAutomatica.isSelected(), mLow, mMid, mHigh);
                            this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteStazioni = testi.getString("GrafoPuntualita.nodi") + " " + testi.getString("GrafoPuntualita.medio") + " [s]";
                            this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                        }
                    } catch (NumberFormatException e) {
                        Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                if (jTabbedTipoStatisticaStazioni.getSelectedIndex() == 2) {
                    try {
                        int fHigh = Integer.parseInt(jTextFHighStazioni.getText());
                        int fMid = Integer.parseInt(jTextFMidStazioni.getText());
                        int fLow = Integer.parseInt(jTextFLowStazioni.getText());
                        int DMax = Integer.parseInt(jTextDMaxStazioni.getText());
                        int kind = 0;
                        if (jRadioButtonFPartenzeStaz.isSelected()) {
                            kind = 1;
                        }
                        if (jRadioButtonFArriviStaz.isSelected()) {
                            kind = 2;
                        }
                        if (jRadioButtonFTempiDiFermata.isSelected()) {
                            kind = 3;
                        }
                        // P is parsed after the radios. The order does not change the outcome,
                        // since any parse failure returns.
                        int P = Integer.parseInt(jTextPStazioni.getText());
                        if (jCheckBoxColorazioneAutomatica.isSelected() || (fLow < fMid && fMid < fHigh)) {
                            this.grafoPuntualitaForm.panelPuntualita.mostraStatisticaStazioniF(tagcSoste, tagcSostePerc, kind, DMax, P, jCheckBoxColorazioneAutomatica.isSelected(), fLow, fMid, fHigh);
                            this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteStazioni = testi.getString("GrafoPuntualita.nodi") + " " + "F";
                            this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                        }
                    } catch (NumberFormatException e) {
                        Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                if (jTabbedTipoStatisticaStazioni.getSelectedIndex() == 3) {
                    try {
                        int sumHigh = Integer.parseInt(jTextSumHighStazioni.getText());
                        int sumMid = Integer.parseInt(jTextSumMidStazioni.getText());
                        int sumLow = Integer.parseInt(jTextSumLowStazioni.getText());
                        int kind = 0;
                        if (jRadioButtonSumPartenzeStaz.isSelected()) {
                            kind = 1;
                        }
                        if (jRadioButtonSumArriviStaz.isSelected()) {
                            kind = 2;
                        }
                        if (jRadioButtonSumTempiDiFermata.isSelected()) {
                            kind = 3;
                        }
                        // Strictly ascending thresholds are required here too.
                        if (jCheckBoxColorazioneAutomatica.isSelected() || (sumLow < sumMid && sumMid < sumHigh)) {
                            grafoPuntualitaForm.panelPuntualita.mostraStatisticaStazioniSum(tagcSoste, tagcSostePerc, kind, jCheckBoxColorazioneAutomatica.isSelected(), sumLow, sumMid, sumHigh);
                            this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteStazioni = testi.getString("GrafoPuntualita.nodi") + " " + testi.getString("GrafoPuntualita.somme") + " [s]";
                            this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                        }
                    } catch (NumberFormatException e) {
                        Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                if (jTabbedTipoStatisticaStazioni.getSelectedIndex() == 4) {  //Nessuno
                    this.grafoPuntualitaForm.panelPuntualita.mostraStatisticaStazioniNone();
                    this.grafoPuntualitaForm.panelPuntualita.visualizzazioneCorrenteStazioni = null;
                    this.grafoPuntualitaForm.panelPuntualita.riaggiornaLegenda();
                }

                // A single repaint follows once both statistics are set. Then every setting is
                // stored so the next window restores it.
                grafoPuntualitaForm.panelPuntualita.repaint();
                salvaDati();
            }
        }

        if (giunti == 1) {
            Dialogs.showMessageWithType(this,testi.getString("GrafoPuntualita.errereStazioneSenzaCoordinate"), "", JOptionPane.WARNING_MESSAGE);
        }

    }

    /**
     * Shared by the title-bar close and by close(). evt is never read, so close() can pass null.
     * Settings are saved first, then the form is closed, then window geometry is written to the
     * controller's GrafoPuntualita map. Because salvaDati clears valoriSalvati, writing geometry
     * after it keeps that geometry from being wiped whenever both refer to the same map.
     */
    final void formWindowClosing(WindowEvent evt) {
        salvaDati();
        daChiudere = true;
        grafoPuntualitaForm.close();
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("GrafoPuntualita"));

        // Called with this window just before dispose. Its return value is not used.
        TimetableFactory.isEditable(this);

        dispose();
    }

    /**
     * Fills the train list with the trains crossing the visible arcs in a window given by a start
     * hour and a duration in hours. Both fields are parsed as integers, so "7.5" or an empty field
     * shows the number warning.
     */
    final void jButtonPopolaListaTreniActionPerformed(ActionEvent evt) {
        int oraInizio, durata;
        String elencoTreni;

        try{
            // aggiornaGiornate runs here as well, so the stored day offsets follow the pickers,
            // although this handler does not pass them on.
            aggiornaGiornate();
            oraInizio = Integer.parseInt(jTextOraInizio.getText());
            durata = Integer.parseInt(jTextDurata.getText());
        }catch(NumberFormatException numberFormatException){
            Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.impostareOraDurata"), testi.getString("GrafoPuntualita.erroreNumero"), JOptionPane.WARNING_MESSAGE);
            return;
        }catch (ParseException parseException) {
            Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.impostareOraDurata"), testi.getString("GrafoPuntualita.erroreNumero"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The start must be a whole hour from 0 to 23 and the duration positive. Start 22 with
        // duration 4 passes, while start 24 or duration 0 shows the error and stops.
        if(oraInizio < 0 || oraInizio > 23 || durata <= 0){
            Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.oraDurataErrate"), testi.getString("GrafoPuntualita.erroreNumero"), JOptionPane.WARNING_MESSAGE);
            return;
        }


        boolean giorni[] = new boolean[7];
        giorni[0] = this.jCheckLunedi.isSelected();
        giorni[1] = this.jCheckMartedi.isSelected();
        giorni[2] = this.jCheckMercoledi.isSelected();
        giorni[3] = this.jCheckGiovedi.isSelected();
        giorni[4] = this.jCheckVenerdi.isSelected();
        giorni[5] = this.jCheckSabato.isSelected();
        giorni[6] = this.jCheckDomenica.isSelected();
        List<String> listaTreni=null;
        if(!this.jCheckBoxDaFile.isSelected()) {
            // In timetable mode, times are given as seconds from midnight. Start 22 with duration
            // 4 gives 79200 and 93600, which listaTreni splits at midnight.
            listaTreni = listaTreni(grafoPuntualitaForm.panelPuntualita.infrastruttura.getIdArchiVisibili(), new HashSet<Integer>(this.classificaTrenoSelezionati), oraInizio*3600, (durata + oraInizio)*3600);
        }else{
            // In file mode, the visible arc IDs are turned into the set of both end-locality IDs
            // of each arc, and leggiTreniCategorie filters on that set.
            Set<DatiArco> archi = new HashSet<DatiArco>();
            for (int idArco : grafoPuntualitaForm.panelPuntualita.infrastruttura.getIdArchiVisibili()) {
                archi.add(interfacciaOrario.getInfrastruttura().getArchi().get(idArco));
            }
            Set<Integer> localita = new HashSet<Integer>();
            for (DatiArco arco : archi) {
                localita.add(arco.idLocalitaProvenienza);
                localita.add(arco.idLocalitaDestinazione);
            }
            String fileString = this.jTextFile.getText();
            // The loaded file is reused while its path still matches the text field. Otherwise it
            // is reloaded as in the load handler, and a failure shows a warning and leaves the
            // list as it was.
            if (!fileAperto.equals("") && fileAperto.equals(fileString)) {
                // Here the file reader gets the duration in seconds, not an end time: start 22
                // with duration 4 passes 79200 and 14400.
                listaTreni = interfacciaFile.leggiTreniCategorie(oraInizio*3600, durata*3600, localita, new HashSet<Integer>(this.classificaTrenoSelezionati));
            }else {
                fileAperto = "";
                interfacciaFile = InterfacciaFile.createNew(new File(fileString), interfacciaOrario, true);
                try {
                    interfacciaFile.caricaFile();
                    fileAperto = fileString;
                    listaTreni = interfacciaFile.leggiTreniCategorie(oraInizio*3600, durata*3600, localita, new HashSet<Integer>(this.classificaTrenoSelezionati));
                } catch (InterfacciaFileException e) {
                    Dialogs.showMessageWithType(this, testi.getString("GrafoPuntualita.erroreFile"), "", JOptionPane.WARNING_MESSAGE);
                    return;
                } catch (ScenarioMismatchException e) {
                    Dialogs.showMessageWithType(this, testi.getString("Generic.erroreScenarioMismatch"), "", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }


        // A null result leaves the text area unchanged. Otherwise the numbers are sorted with
        // TrainNumberComparator and joined into one line.
        if(listaTreni != null){
            elencoTreni = "";
            Collections.sort(listaTreni, new TrainNumberComparator());
            for(Iterator<String> iteratorTreni = listaTreni.iterator() ; iteratorTreni.hasNext(); ){
                // The separator is added only while more numbers follow, so the text has no
                // trailing comma: three numbers give "a, b, c".
                elencoTreni += iteratorTreni.next();
                if(iteratorTreni.hasNext()) elencoTreni += ", ";
            }
            this.jTextAreaElencoTreni.setText(elencoTreni);
        }
    }

    /**
     * Returns the numbers of trains in the given categories on the given arcs between two times in
     * seconds from midnight. It returns null when the start lies outside 0..86399. An end past
     * 86400 is served by two searches whose results are merged into one set.
     */
    protected List<String> listaTreni(Set<Integer> setArchi, Set<Integer> classificaTreno, int oraInizio, int oraFine){
        List<String> listaTreni = new LinkedList<String>();
        if(oraInizio < 0 || oraInizio > 23*3600+59*60+59) return null;

        Set<TrenoRiferimento> setGrezzoRiferimento;
        // l'intervallo oltre la mezzanotte viene diviso in due ricerche
        if(oraFine > (24*3600)){
            // For example, start 79200 and end 93600 search 79200..86399 and then 0..7200. An end
            // of exactly 86400 stays a single search.
            setGrezzoRiferimento = interfacciaOrario.getRicercaTreni().filterTrainsByCategory(setArchi, classificaTreno, oraInizio, 23*3600+59*60+59);
            // addAll adds the after-midnight results into the set returned by the first search,
            // instead of building a new one.
            setGrezzoRiferimento.addAll(interfacciaOrario.getRicercaTreni().filterTrainsByCategory(setArchi, classificaTreno, 0, oraFine-(24*3600)));
        }else{
            setGrezzoRiferimento = interfacciaOrario.getRicercaTreni().filterTrainsByCategory(setArchi, classificaTreno, oraInizio,  oraFine);
        }
        for(TrenoRiferimento treno : setGrezzoRiferimento){
            // Trains whose number lookup returns null are skipped. The list follows the set's
            // iteration order, and the callers sort it.
            String numero = interfacciaOrario.getTreni().getNumeroTreno(treno);
            if(numero != null) listaTreni.add(numero);
        }
        return listaTreni;
    }

    /**
     * Automatic colouring disables all 24 threshold fields, twelve for arcs and twelve for
     * stations. Their text is kept and still saved. The delay thresholds, Dmax and P fields stay
     * editable. This also runs during construction when the saved autoColor is true, because
     * setSelected fires an item event when the state changes.
     */
    final void jCheckBoxColorazioneAutomaticaItemStateChanged(ItemEvent evt) {
        if(jCheckBoxColorazioneAutomatica.isSelected()){
            jTextILow.setEnabled(false);
            jTextIMid.setEnabled(false);
            jTextIHigh.setEnabled(false);
            jTextMLow.setEnabled(false);
            jTextMMid.setEnabled(false);
            jTextMHigh.setEnabled(false);
            jTextFLow.setEnabled(false);
            jTextFMid.setEnabled(false);
            jTextFHigh.setEnabled(false);
            jTextSumLow.setEnabled(false);
            jTextSumMid.setEnabled(false);
            jTextSumHigh.setEnabled(false);
            jTextILowStazioni.setEnabled(false);
            jTextIMidStazioni.setEnabled(false);
            jTextIHighStazioni.setEnabled(false);
            jTextMLowStazioni.setEnabled(false);
            jTextMMidStazioni.setEnabled(false);
            jTextMHighStazioni.setEnabled(false);
            jTextFLowStazioni.setEnabled(false);
            jTextFMidStazioni.setEnabled(false);
            jTextFHighStazioni.setEnabled(false);
            jTextSumLowStazioni.setEnabled(false);
            jTextSumMidStazioni.setEnabled(false);
            jTextSumHighStazioni.setEnabled(false);
        }else{
            jTextILow.setEnabled(true);
            jTextIMid.setEnabled(true);
            jTextIHigh.setEnabled(true);
            jTextMLow.setEnabled(true);
            jTextMMid.setEnabled(true);
            jTextMHigh.setEnabled(true);
            jTextFLow.setEnabled(true);
            jTextFMid.setEnabled(true);
            jTextFHigh.setEnabled(true);
            jTextSumLow.setEnabled(true);
            jTextSumMid.setEnabled(true);
            jTextSumHigh.setEnabled(true);
            jTextILowStazioni.setEnabled(true);
            jTextIMidStazioni.setEnabled(true);
            jTextIHighStazioni.setEnabled(true);
            jTextMLowStazioni.setEnabled(true);
            jTextMMidStazioni.setEnabled(true);
            jTextMHighStazioni.setEnabled(true);
            jTextFLowStazioni.setEnabled(true);
            jTextFMidStazioni.setEnabled(true);
            jTextFHighStazioni.setEnabled(true);
            jTextSumLowStazioni.setEnabled(true);
            jTextSumMidStazioni.setEnabled(true);
            jTextSumHighStazioni.setEnabled(true);
        }
    }

    /**
     * Enables the file button and path field only while file mode is ticked. The constructor
     * repeats the same check once at the end of setup.
     */
    final void jCheckBoxDaFileItemStateChanged(ItemEvent evt) {
        if(jCheckBoxDaFile.isSelected()){
            this.jButtonApri.setEnabled(true);
            this.jTextFile.setEnabled(true);
        }else{
            this.jButtonApri.setEnabled(false);
            this.jTextFile.setEnabled(false);
        }
    }

    /**
     * Opens only in file mode. The filter offers the four listed extensions, and the accept-all
     * filter stays available. The start folder comes from a Directory entry in the scenario map,
     * which this class reads but never writes. The chosen absolute path only fills jTextFile;
     * reading happens on the next load or populate.
     */
    final void jButtonApriActionPerformed(ActionEvent evt) {
        if(!this.jCheckBoxDaFile.isSelected()) return;

        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("GrafoPuntualita.usaFile"));
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter(".circolato", ".stoch.gz", ".det.gz", ".bin.gz"));
        if(trenoBase.getScenarioData("GrafoPuntualita").get("Directory") != null) fc.setCurrentDirectory((File)trenoBase.getScenarioData("GrafoPuntualita").get("Directory"));
        int returnVal = fc.showOpenDialog(this);
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {
            String fileString = fc.getSelectedFile().getAbsolutePath();
            jTextFile.setText(fileString);
        }
    }

    /**
     * Clamps the text to 0..100 when focus is lost, so "150" becomes "100" and "-5" becomes "0".
     * Non-integer text, including an empty field, is replaced by the saved ILow value or 98.
     */
    final void jTextILowFocusLost(FocusEvent evt) {
        try {
            int number = Integer.parseInt(jTextILow.getText());
            if(number > 100)number = 100;
            if(number < 0) number = 0;
            jTextILow.setText(number+"");
        } catch (NumberFormatException e) {
            jTextILow.setText(valoriSalvati.get("ILow") != null ? valoriSalvati.get("ILow").toString() : "98");
        }
    }

    /**
     * Same clamping for the middle threshold, which falls back to the saved IMid value or 90.
     */
    final void jTextIMidFocusLost(FocusEvent evt) {
        try {
            int number = Integer.parseInt(jTextIMid.getText());
            if(number > 100)number = 100;
            if(number < 0) number = 0;
            jTextIMid.setText(number+"");
        } catch (NumberFormatException e) {
            jTextIMid.setText(valoriSalvati.get("IMid") != null ? valoriSalvati.get("IMid").toString() : "90");
        }
    }

    /**
     * Same clamping for the last threshold, which falls back to the saved IHigh value or 60.
     */
    final void jTextIHighFocusLost(FocusEvent evt) {
        try {
            int number = Integer.parseInt(jTextIHigh.getText());
            if(number > 100)number = 100;
            if(number < 0) number = 0;
            jTextIHigh.setText(number+"");
        } catch (NumberFormatException e) {
            jTextIHigh.setText(valoriSalvati.get("IHigh") != null ? valoriSalvati.get("IHigh").toString() : "60");
        }
    }

    /**
     * The station version clamps the same way, but bad text is reset to the constant 98, not to
     * the saved Staz-ILow value.
     */
    final void jTextILowStazioniFocusLost(FocusEvent evt) {
        try {
            int number = Integer.parseInt(jTextILowStazioni.getText());
            if(number > 100)number = 100;
            if(number < 0) number = 0;
            jTextILowStazioni.setText(number+"");
        } catch (NumberFormatException e) {
            jTextILowStazioni.setText((98)+"");
        }
    }

    /**
     * Station middle threshold: clamped to 0..100, with bad text reset to 90.
     */
    final void jTextIMidStazioniFocusLost(FocusEvent evt) {
        try {
            int number = Integer.parseInt(jTextIMidStazioni.getText());
            if(number > 100)number = 100;
            if(number < 0) number = 0;
            jTextIMidStazioni.setText(number+"");
        } catch (NumberFormatException e) {
            jTextIMidStazioni.setText((90)+"");
        }
    }

    /**
     * Station last threshold: clamped to 0..100, with bad text reset to 60.
     */
    final void jTextIHighStazioniFocusLost(FocusEvent evt) {
        try {
            int number = Integer.parseInt(jTextIHighStazioni.getText());
            if(number > 100)number = 100;
            if(number < 0) number = 0;
            jTextIHighStazioni.setText(number+"");
        } catch (NumberFormatException e) {
            jTextIHighStazioni.setText((60)+"");
        }
    }

    final void jButtonStampaActionPerformed(ActionEvent evt) {
        print();
    }

    /**
     * JComboBox fires one event for the deselected item and one for the newly selected item, so
     * this runs twice per change. Both runs read the current selection. Lists are rebuilt so their
     * descriptions use the new code type.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
        if(!inizializzato) return;
        this.tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
        // The buffer is invalidated before the repaint is requested, so the repaint follows the
        // change of code type.
        grafoPuntualitaForm.panelPuntualita.infrastruttura.invalidaBackBuffer();
        grafoPuntualitaForm.panelPuntualita.repaint();
        aggiorna();
    }

    /**
     * Turns both picker dates into day offsets from the scenario start with
     * DateUtils2.daysBetween. Callers report the declared ParseException as a number error.
     */
    private void aggiornaGiornate() throws ParseException {
        this.giornoInizioCircolato = DateUtils2.daysBetween(this.inizioValiditaOrario, this.datePickerDa.getDate());
        this.giornoFineCircolato = DateUtils2.daysBetween(this.inizioValiditaOrario, this.datePickerA.getDate());
    }

    /**
     * Rebuilds both checkbox lists with descriptions for the current tipoCodice and ticks the
     * entries found in the selected sets. It then sends the code type and the allowed locality
     * types to the infrastructure. New checkbox objects are made every time, so the listeners on
     * the old ones are discarded with them.
     */
    private void aggiorna() {
        grafoPuntualitaForm.panelPuntualita.infrastruttura.setTipoCodice(tipoCodice);
        jcbvCategorie = new Vector<JCheckBox>();
        for (IDatiCategoriaTreno categoria : interfacciaOrario.getAnagrafica().getCategorieTreno().getTutte()) {
            JCheckBox jcb = new JCheckBox();
            jcb.setText(categoria.getDescrizione(tipoCodice));
            // The tick is set before the listener is attached, so building the list does not
            // change classificaTrenoSelezionati.
            if(classificaTrenoSelezionati.contains(categoria.getID())){
                jcb.setSelected(true);
            }
            // On any toggle, this listener resyncs every checkbox against every category. It
            // matches the displayed text to each category's description under the current
            // tipoCodice, then adds or removes that category's ID.
            jcb.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    for(JCheckBox categoria : jcbvCategorie){
                        for (IDatiCategoriaTreno categoriaOggetto : interfacciaOrario.getAnagrafica().getCategorieTreno().getTutte()) {
                            String nomeCategoria = categoriaOggetto.getDescrizione(tipoCodice);
                            // A checkbox with null text is skipped instead of being compared.
                            if(categoria.getText() == null) continue;
                            if(categoria.getText().equals(nomeCategoria)){
                                if(categoria.isSelected()){
                                    classificaTrenoSelezionati.add(categoriaOggetto.getID());
                                }else{
                                    classificaTrenoSelezionati.remove(categoriaOggetto.getID());
                                }
                            }
                        }
                    }
                }
            });
            jcbvCategorie.add(jcb);
        }
        this.jListCategorie.setListData(jcbvCategorie);

        jcbvTipiLocalita = new Vector<JCheckBox>();
        for (IDatiTipoDiLocalita tipoLocalita : interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll()) {
            JCheckBox jcb = new JCheckBox();
            jcb.setText(tipoLocalita.getDescrizione(tipoCodice));
            // Locality types are matched as objects through the set's contains, while categories
            // are matched by ID.
            jcb.setSelected(this.tipiLocalitaSelezionati.contains(tipoLocalita));
            // The frame's own itemStateChanged is attached after the tick is set, for the same
            // reason as the category listener.
            jcb.addItemListener(this);
            jcbvTipiLocalita.add(jcb);
        }
        // Sends the current selection so the infrastructure agrees with the lists just built.
        // itemStateChanged calls this setter again after each later toggle.
        this.grafoPuntualitaForm.panelPuntualita.infrastruttura.setTipiLocalitaPermessi(this.tipiLocalitaSelezionati);
        this.jListTipiLocalita.setListData(jcbvTipiLocalita);
    }

    /**
     * Replaces the whole contents of valoriSalvati with the current state of the controls. Text
     * fields are stored as strings and radios and checkboxes as Booleans. The code type and
     * locality types are stored as IDs, and the category set as the live object. The weekdays, the
     * file checkbox, the file path and the selected tabs are not stored.
     */
    private void salvaDati(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // clear drops every key first, so anything not rewritten below is gone from this map.
        valoriSalvati.clear();
        // Dates are written with the dd/MM/yyyy pattern that the constructor parses back.
        valoriSalvati.put("DPCircolatoDa", dateFormat.format(this.datePickerDa.getDate()));
        valoriSalvati.put("DPCircolatoA", dateFormat.format(this.datePickerA.getDate()));
        valoriSalvati.put("OraInizio", jTextOraInizio.getText());
        // The duration text is saved under OraFine, which is the key the constructor reads into
        // jTextDurata.
        valoriSalvati.put("OraFine", jTextDurata.getText());
        valoriSalvati.put("TaglioCodeIO", jTextTaglioCodeIO.getText());
        valoriSalvati.put("TaglioCodeIOPerc", jTextTaglioCodeIOPerc.getText());
        valoriSalvati.put("TaglioCodeSoste", jTextTaglioCodeSoste.getText());
        valoriSalvati.put("TaglioCodeSostePerc", jTextTaglioCodeSostePerc.getText());
        // tipoCodice must not be null here. The ID is stored as a number and read back through
        // toString and parseInt.
        valoriSalvati.put("TipoCodice", tipoCodice.getID());
        valoriSalvati.put("SogliaRitardo", jTextSogliaRitardo.getText());
        valoriSalvati.put("ILow", jTextILow.getText());
        valoriSalvati.put("IMid", jTextIMid.getText());
        valoriSalvati.put("IHigh", jTextIHigh.getText());
        valoriSalvati.put("IPartenze", jRadioButtonIPartenze.isSelected());
        valoriSalvati.put("IArrivi", jRadioButtonIArrivi.isSelected());
        valoriSalvati.put("ITempiDiPercorrenza", jRadioButtonITempiDiPercorrenza.isSelected());
        valoriSalvati.put("MLow", jTextMLow.getText());
        valoriSalvati.put("MMid", jTextMMid.getText());
        valoriSalvati.put("MHigh", jTextMHigh.getText());
        valoriSalvati.put("MPartenze", jRadioButtonMPartenze.isSelected());
        valoriSalvati.put("MArrivi", jRadioButtonMArrivi.isSelected());
        valoriSalvati.put("MTempiDiPercorrenza", jRadioButtonMTempiDiPercorrenza.isSelected());
        valoriSalvati.put("DMax", jTextDMax.getText());
        valoriSalvati.put("P", jTextP.getText());
        valoriSalvati.put("FLow", jTextFLow.getText());
        valoriSalvati.put("FMid", jTextFMid.getText());
        valoriSalvati.put("FHigh", jTextFHigh.getText());
        valoriSalvati.put("FPartenze", jRadioButtonFPartenze.isSelected());
        valoriSalvati.put("FArrivi", jRadioButtonFArrivi.isSelected());
        valoriSalvati.put("FTempiDiPercorrenza", jRadioButtonFTempiDiPercorrenza.isSelected());
        valoriSalvati.put("SUMLow", jTextSumLow.getText());
        valoriSalvati.put("SUMMid", jTextSumMid.getText());
        valoriSalvati.put("SUMHigh", jTextSumHigh.getText());
        valoriSalvati.put("SUMPartenze", jRadioButtonSumPartenze.isSelected());
        valoriSalvati.put("SUMArrivi", jRadioButtonSumArrivi.isSelected());
        valoriSalvati.put("SUMTempiDiPercorrenza", jRadioButtonSumTempiDiPercorrenza.isSelected());
        valoriSalvati.put("Staz-SogliaRitardo", jTextSogliaRitardoStazioni.getText());
        valoriSalvati.put("Staz-ILow", jTextILowStazioni.getText());
        valoriSalvati.put("Staz-IMid", jTextIMidStazioni.getText());
        valoriSalvati.put("Staz-IHigh", jTextIHighStazioni.getText());
        valoriSalvati.put("Staz-IPartenze", jRadioButtonIPartenzeStaz.isSelected());
        valoriSalvati.put("Staz-IArrivi", jRadioButtonIArriviStaz.isSelected());
        valoriSalvati.put("Staz-ITempiDiFermata", jRadioButtonITempiDiFermata.isSelected());
        valoriSalvati.put("Staz-MLow", jTextMLowStazioni.getText());
        valoriSalvati.put("Staz-MMid", jTextMMidStazioni.getText());
        valoriSalvati.put("Staz-MHigh", jTextMHighStazioni.getText());
        valoriSalvati.put("Staz-MPartenze", jRadioButtonMPartenzeStaz.isSelected());
        valoriSalvati.put("Staz-MArrivi", jRadioButtonMArriviStaz.isSelected());
        valoriSalvati.put("Staz-MTempiDiFermata", jRadioButtonMTempiDiFermata.isSelected());
        valoriSalvati.put("Staz-DMax", jTextDMaxStazioni.getText());
        valoriSalvati.put("Staz-P", jTextPStazioni.getText());
        valoriSalvati.put("Staz-FLow", jTextFLowStazioni.getText());
        valoriSalvati.put("Staz-FMid", jTextFMidStazioni.getText());
        valoriSalvati.put("Staz-FHigh", jTextFHighStazioni.getText());
        valoriSalvati.put("Staz-FPartenze", jRadioButtonFPartenzeStaz.isSelected());
        valoriSalvati.put("Staz-FArrivi", jRadioButtonFArriviStaz.isSelected());
        valoriSalvati.put("Staz-FTempiDiFermata", jRadioButtonFTempiDiFermata.isSelected());
        valoriSalvati.put("Staz-SUMLow", jTextSumLowStazioni.getText());
        valoriSalvati.put("Staz-SUMMid", jTextSumMidStazioni.getText());
        valoriSalvati.put("Staz-SUMHigh", jTextSumHighStazioni.getText());
        valoriSalvati.put("Staz-SUMPartenze", jRadioButtonSumPartenzeStaz.isSelected());
        valoriSalvati.put("Staz-SUMArrivi", jRadioButtonSumArriviStaz.isSelected());
        valoriSalvati.put("Staz-SUMTempiDiFermata", jRadioButtonSumTempiDiFermata.isSelected());
        valoriSalvati.put("autoColor", jCheckBoxColorazioneAutomatica.isSelected());
        valoriSalvati.put("statPlaceholders", this.jCheckBoxShowStationsPlaceholder.isSelected());
        // The set itself is stored, so checkbox changes made after this call still appear in the
        // map.
        valoriSalvati.put("ClassificaTreno", this.classificaTrenoSelezionati);
        // Locality types are saved as IDs because the constructor rebuilds them through
        // getTipiDiLocalita().get(id).
        Set<Integer> idTipiLocalitaPermessi = new HashSet<>();
        for(IDatiTipoDiLocalita t : this.tipiLocalitaSelezionati){
            idTipiLocalitaPermessi.add(t.getID());
        }
        valoriSalvati.put("TipiLocalita", idTipiLocalitaPermessi);
        valoriSalvati.put("Provider", this.controlloLayerGeografico1.getProvider());
        valoriSalvati.put("TipoMappa", this.controlloLayerGeografico1.getMapType());
        valoriSalvati.put("ApprossimazioneZoom", this.controlloLayerGeografico1.isZoomApproximated());

        // The infrastructure layer panel adds its own keys last, into the map that has just been
        // filled.
        pannelloControlloLayerInfrastruttura1.salvaDati(valoriSalvati, true);
    }

    /**
     * Handles toggles of the locality-type checkboxes, on which aggiorna registers it. It rescans
     * every checkbox against every type by description text, adds or removes the matching type
     * object, then sends the set to the infrastructure and repaints the panel at once.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        for(JCheckBox tipoLocalita : jcbvTipiLocalita){
            for (IDatiTipoDiLocalita tipoLocalitaOggetto : interfacciaOrario.getAnagrafica().getTipiDiLocalita().getAll()) {
                String nomeTipoLocalita = tipoLocalitaOggetto.getDescrizione(tipoCodice);
                // A checkbox with null text is skipped before any comparison is made.
                if(tipoLocalita.getText() == null) continue;
                if(tipoLocalita.getText().equals(nomeTipoLocalita)){
                    if(tipoLocalita.isSelected()){
                        this.tipiLocalitaSelezionati.add(tipoLocalitaOggetto);
                    }else{
                        this.tipiLocalitaSelezionati.remove(tipoLocalitaOggetto);
                    }
                }
            }
        }
        this.grafoPuntualitaForm.panelPuntualita.infrastruttura.setTipiLocalitaPermessi(this.tipiLocalitaSelezionati);
        this.grafoPuntualitaForm.panelPuntualita.repaint();
    }

    /**
     * Left empty, so a data refresh from the controller changes nothing in this window.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    /**
     * Left empty, so this window does nothing for the save-button callback.
     */
    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * The null check covers the no-argument constructor, which never creates the form.
     */
    @Override
    public void print() {
        if(grafoPuntualitaForm != null) grafoPuntualitaForm.print();
    }

    /**
     * Does nothing. This window's settings are written by salvaDati when a load completes or the
     * window closes.
     */
    @Override
    public void save() {
    }

    /**
     * BaseFrame's closeTrenoFrame runs first, followed by the same sequence as a user close.
     * formWindowClosing ignores its argument, so null is passed.
     */
    @Override
    public void close() {
        super.closeTrenoFrame();
        formWindowClosing(null);
    }

    /**
     * Button groups created in initComponents. The three radios of each statistic tab share one
     * group.
     */
    ButtonGroup buttonGroupI;
    ButtonGroup buttonGroupM;
    ButtonGroup buttonGroupF;
    ButtonGroup buttonGroupCerchi;
    ButtonGroup buttonGroupSum;
    ButtonGroup buttonGroupIStaz;
    ButtonGroup buttonGroupMStaz;
    ButtonGroup buttonGroupFStaz;
    ButtonGroup buttonGroupSumStaz;
    /**
     * The constructor reads its default provider and map type when nothing is saved, and salvaDati
     * stores its current choices.
     */
    MapSettingsPanel controlloLayerGeografico1;
    PannelloControlloLayerInfrastruttura pannelloControlloLayerInfrastruttura1;
    /**
     * Both pickers are bounded by the scenario veto policy. Their dates feed aggiornaGiornate and
     * salvaDati.
     */
    DatePicker datePickerA;
    DatePicker datePickerDa;
    JButton jButtonApri;
    JButton jButtonCarica;
    JButton jButtonPopolaListaTreni;
    JButton jButtonStampa;
    JCheckBox jCheckBoxColorazioneAutomatica;
    JCheckBox jCheckBoxDaFile;
    JCheckBox jCheckBoxShowStationsPlaceholder;
    JCheckBox jCheckDomenica;
    JCheckBox jCheckGiovedi;
    JCheckBox jCheckLunedi;
    JCheckBox jCheckMartedi;
    JCheckBox jCheckMercoledi;
    JCheckBox jCheckSabato;
    JCheckBox jCheckVenerdi;
    /**
     * Uses tipoCodiceComboBoxModel as its model. Its item events reach aggiorna only after
     * construction finishes.
     */
    JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
    JLabel jLabel1;
    JLabel jLabel10;
    JLabel jLabel11;
    JLabel jLabel12;
    JLabel jLabel13;
    JLabel jLabel14;
    JLabel jLabel15;
    JLabel jLabel16;
    JLabel jLabel17;
    JLabel jLabel18;
    JLabel jLabel19;
    JLabel jLabel2;
    JLabel jLabel20;
    JLabel jLabel21;
    JLabel jLabel22;
    JLabel jLabel23;
    JLabel jLabel24;
    JLabel jLabel25;
    JLabel jLabel26;
    JLabel jLabel27;
    JLabel jLabel28;
    JLabel jLabel3;
    JLabel jLabel4;
    JLabel jLabel5;
    JLabel jLabel6;
    JLabel jLabel7;
    JLabel jLabel8;
    JLabel jLabel9;
    JLabel jLabelCategorie;
    JLabel jLabelCircolato;
    JLabel jLabelCircolatoA;
    JLabel jLabelCircolatoDa;
    JLabel jLabelDuration;
    JLabel jLabelSogliaRitardo;
    JLabel jLabelSogliaRitardoStazioni;
    JLabel jLabelStartTime;
    JLabel jLabelTaglioCodeIO;
    JLabel jLabelTaglioCodeIOPerc;
    JLabel jLabelTaglioCodeSoste;
    JLabel jLabelTaglioCodeSostePerc;
    JLabel jLabelTipiCodice;
    JLabel jLabelTipiLocalita;
    JLabel jLabelTipoStatisticaNodi;
    JLabel jLabelTipoStatisticaRami;
    JLabel jLabelTreniCoinvolti;
    /**
     * Raw JLists whose items are JCheckBox objects. setListData in aggiorna replaces their
     * contents whenever the code type changes.
     */
    JList jListCategorie;
    JList jListTipiLocalita;
    JPanel jPanel1;
    JPanel jPanel11;
    JPanel jPanel12;
    JPanel jPanel16;
    JPanel jPanel17;
    JPanel jPanel18;
    JPanel jPanel19;
    JPanel jPanel2;
    JPanel jPanel20;
    JPanel jPanel21;
    JPanel jPanel22;
    JPanel jPanel23;
    JPanel jPanel3;
    JPanel jPanel4;
    JPanel jPanel5;
    JPanel jPanel6;
    JPanel jPanel7;
    JPanel jPanel8;
    JPanel jPanel9;
    JPanel jPanelStationsTab1Radios;
    JPanel jPanelStationsTab1Radios1;
    JPanel jPanelStationsTab1Radios2;
    JPanel jPanelStationsTab1Radios3;
    JPanel jPanelTab1Radios;
    JPanel jPanelTab2Radios;
    JPanel jPanelTab3Radios;
    JPanel jPanelTab4Radios;
    JPanel jPanelTextArea;
    JRadioButton jRadioButtonFArrivi;
    JRadioButton jRadioButtonFArriviStaz;
    JRadioButton jRadioButtonFPartenze;
    JRadioButton jRadioButtonFPartenzeStaz;
    JRadioButton jRadioButtonFTempiDiFermata;
    JRadioButton jRadioButtonFTempiDiPercorrenza;
    JRadioButton jRadioButtonIArrivi;
    JRadioButton jRadioButtonIArriviStaz;
    JRadioButton jRadioButtonIPartenze;
    JRadioButton jRadioButtonIPartenzeStaz;
    JRadioButton jRadioButtonITempiDiFermata;
    JRadioButton jRadioButtonITempiDiPercorrenza;
    JRadioButton jRadioButtonMArrivi;
    JRadioButton jRadioButtonMArriviStaz;
    JRadioButton jRadioButtonMPartenze;
    JRadioButton jRadioButtonMPartenzeStaz;
    JRadioButton jRadioButtonMTempiDiFermata;
    JRadioButton jRadioButtonMTempiDiPercorrenza;
    JRadioButton jRadioButtonSumArrivi;
    JRadioButton jRadioButtonSumArriviStaz;
    JRadioButton jRadioButtonSumPartenze;
    JRadioButton jRadioButtonSumPartenzeStaz;
    JRadioButton jRadioButtonSumTempiDiFermata;
    JRadioButton jRadioButtonSumTempiDiPercorrenza;
    JScrollPane jScrollPane1;
    JScrollPane jScrollPane2;
    JScrollPane jScrollPane3;
    /**
     * Index 0 holds the weekday checkboxes and index 1 the queue-cut fields.
     */
    JTabbedPane jTabbedPaneImpostazioni;
    /**
     * The selected index, 0 to 3, chooses which arc statistic the load handler computes. It is not
     * saved, so each window starts on index 0.
     */
    JTabbedPane jTabbedTipoStatistica;
    /**
     * The selected index, 0 to 3, chooses which station statistic is computed while the station
     * checkbox is ticked.
     */
    JTabbedPane jTabbedTipoStatisticaStazioni;
    /**
     * Holds the comma-separated train numbers. The load handler reads it; the populate handler and
     * updateTrainsList write it.
     */
    JTextArea jTextAreaElencoTreni;
    JTextField jTextDMax;
    JTextField jTextDMaxStazioni;
    JTextField jTextDurata;
    JTextField jTextFHigh;
    JTextField jTextFHighStazioni;
    JTextField jTextFLow;
    JTextField jTextFLowStazioni;
    JTextField jTextFMid;
    JTextField jTextFMidStazioni;
    /**
     * Path of the circulation file. It is compared with fileAperto to decide whether to reuse or
     * reload the file.
     */
    JTextField jTextFile;
    JTextField jTextIHigh;
    JTextField jTextIHighStazioni;
    JTextField jTextILow;
    JTextField jTextILowStazioni;
    JTextField jTextIMid;
    JTextField jTextIMidStazioni;
    JTextField jTextMHigh;
    JTextField jTextMHighStazioni;
    JTextField jTextMLow;
    JTextField jTextMLowStazioni;
    JTextField jTextMMid;
    JTextField jTextMMidStazioni;
    JTextField jTextOraInizio;
    JTextField jTextP;
    JTextField jTextPStazioni;
    JTextField jTextSogliaRitardo;
    JTextField jTextSogliaRitardoStazioni;
    JTextField jTextSumHigh;
    JTextField jTextSumHighStazioni;
    JTextField jTextSumLow;
    JTextField jTextSumLowStazioni;
    JTextField jTextSumMid;
    JTextField jTextSumMidStazioni;
    /**
     * Queue-cut thresholds and percentages. An empty field means no cut for the thresholds and 100
     * for the percentages.
     */
    JTextField jTextTaglioCodeIO;
    JTextField jTextTaglioCodeIOPerc;
    JTextField jTextTaglioCodeSoste;
    JTextField jTextTaglioCodeSostePerc;
}
