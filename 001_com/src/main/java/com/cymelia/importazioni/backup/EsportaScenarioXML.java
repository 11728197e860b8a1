/*
 * Builds a small Swing window that exports the open scenario to an XML backup, and the static
 * writer that produces that XML. Pressing the button asks for a file and starts a worker thread.
 * The worker gets an InterfacciaOrario from TimetableFactory, calls exportScenarioBackup with the
 * nine check box states, then restores the button and shows the outcome in the status label. The
 * writer emits one root element whose sections come in a fixed order, so each section refers only
 * to ids written before it. The thread field is shared state: while it is set, both a second
 * export and closing the window are refused.
 */
package com.cymelia.importazioni.backup;

import com.cymelia.cache.RailwayDataStore;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.core.operators.Describable;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PassageRecord;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.routing.matching.TrenoMatchingService;
import com.cymelia.schedule.family.TrainFamilyData;
import com.cymelia.modello.editor.EditorTreni;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.Posizione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCapacitaDeposito;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorrezioneCircolatoBinario;
import com.cymelia.strutture.DatiCorrezioneCircolatoLocalita;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiModelloManovra;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.DatiTipiDiCarico;
import com.cymelia.strutture.DatiTipoAllungamento;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiSistemaTrazione;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.IntervalloTemporale;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Esporta lo scenario corrente in un backup XML (compresso gzip se il nome finisce in .gz) che
 * ImportaScenarioXML / ImportaScenarioXMLReader rileggono (versione 3.2, subVersion 0).
 */
public class EsportaScenarioXML extends BaseFrame implements DocumentHandle {

    /**
     * Scenario holder read by the export. Its scenario supplies the description, the dates and
     * idScenario, and its trenoMain supplies the database connection used for data kept only in
     * tables.
     */
    private final TrenoBase trenoBase;
    /**
     * Worker running the current export, or null when none runs. jButtonOKActionPerformed sets it
     * and the worker clears it as its last step. While it is non-null, a new export request is
     * ignored and close() keeps the window open.
     */
    private Thread thread;

    /**
     * Each check box enables one optional section of the backup. All start selected, so an
     * untouched dialog exports everything. The handlers below keep dependent boxes consistent:
     * Manovre needs Treni, and Corridoi, Aree di simulazione and Layout stazioni need
     * Infrastruttura.
     */
    private final JCheckBox jCheckBoxInfrastruttura = new JCheckBox("Infrastruttura", true);
    private final JCheckBox jCheckBoxLayoutStazione = new JCheckBox("Layout stazioni", true);
    private final JCheckBox jCheckBoxCorridoi = new JCheckBox("Corridoi", true);
    private final JCheckBox jCheckBoxRotabili = new JCheckBox("Rotabili", true);
    private final JCheckBox jCheckBoxPeriodicita = new JCheckBox("Periodicita'", true);
    private final JCheckBox jCheckBoxTempiTreni = new JCheckBox("Tempi treni", true);
    private final JCheckBox jCheckBoxTreni = new JCheckBox("Treni", true);
    private final JCheckBox jCheckBoxManovre = new JCheckBox("Manovre", true);
    private final JCheckBox jCheckBoxAreeSim = new JCheckBox("Aree di simulazione", true);
    /**
     * Disabled while an export runs; the worker re-enables it at the end, whether the export
     * succeeded or failed.
     */
    private final JButton jButtonOK = new JButton("Esporta...");
    /**
     * Starts as a single space so the label gets a text line's height when the frame is packed.
     * During an export it shows "...", and afterwards "OK" or the error text.
     */
    private final JLabel jLabelStato = new JLabel(" ");

    public EsportaScenarioXML(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        // The window does not close by itself. Closing is left to the window listener added below,
        // and close() disposes the frame only when no export is running.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Esporta scenario XML");
        // One column with as many rows as components and 4-pixel gaps. The rows hold the nine
        // boxes, then the button, then the status label, in the order they are added.
        JPanel p = new JPanel(new GridLayout(0, 1, 4, 4));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        for (JCheckBox c : new JCheckBox[]{jCheckBoxInfrastruttura, jCheckBoxLayoutStazione, jCheckBoxCorridoi, jCheckBoxRotabili,
                jCheckBoxPeriodicita, jCheckBoxTempiTreni, jCheckBoxTreni, jCheckBoxManovre, jCheckBoxAreeSim}) {
            p.add(c);
        }
        p.add(jButtonOK);
        p.add(jLabelStato);
        // Each listener object is built around this frame. The window, the button and five check
        // boxes get one each. Infrastruttura, Rotabili, Periodicita' and Tempi treni have no
        // listener, so changing them alters no other box.
        addWindowListener(new EsportaScenarioXMLClosure(this));
        jButtonOK.addActionListener(new EsportaScenarioXMLClosure2(this));
        jCheckBoxManovre.addItemListener(new EsportaScenarioXMLClosure3(this));
        jCheckBoxTreni.addItemListener(new EsportaScenarioXMLClosure4(this));
        // Corridoi gets an action listener, which Swing fires on a user click but not on
        // setSelected. The other boxes get item listeners, which also fire when another handler
        // changes the box programmatically.
        jCheckBoxCorridoi.addActionListener(new EsportaScenarioXMLClosure5(this));
        jCheckBoxAreeSim.addItemListener(new EsportaScenarioXMLClosure6(this));
        jCheckBoxLayoutStazione.addItemListener(new EsportaScenarioXMLClosure7(this));
        getContentPane().add(p);
        // Sizes the frame to the preferred size of the column of components.
        pack();
    }

    void formWindowClosing(WindowEvent e) {
        // Closing goes only through close(), so the window stays open while an export is running.
        close();
    }

    // le manovre si appoggiano ai treni
    void jCheckBoxManovreItemStateChanged(ItemEvent e) {
        // Selecting Manovre also selects Treni. That setSelected fires Treni's item listener,
        // which finds Treni selected and does nothing, so the two handlers never bounce back and
        // forth.
        if (jCheckBoxManovre.isSelected()) {
            jCheckBoxTreni.setSelected(true);
        }
    }

    void jCheckBoxTreniItemStateChanged(ItemEvent e) {
        // Deselecting Treni deselects Manovre. The item event this raises on Manovre finds it
        // unselected and changes nothing. Reselecting Treni afterwards leaves Manovre off.
        if (!jCheckBoxTreni.isSelected()) {
            jCheckBoxManovre.setSelected(false);
        }
    }

    // corridoi, aree di simulazione e layout si appoggiano all'infrastruttura
    void jCheckBoxCorridoiActionPerformed(ActionEvent e) {
        // Only a user click on Corridoi reaches here. Selecting it forces Infrastruttura on;
        // unticking it changes no other box.
        if (jCheckBoxCorridoi.isSelected()) {
            jCheckBoxInfrastruttura.setSelected(true);
        }
    }

    void jCheckBoxAreeSimItemStateChanged(ItemEvent e) {
        // Selecting Aree di simulazione forces Infrastruttura on. Deselecting it leaves
        // Infrastruttura as it is.
        if (jCheckBoxAreeSim.isSelected()) {
            jCheckBoxInfrastruttura.setSelected(true);
        }
    }

    void jCheckBoxLayoutStazioneItemStateChanged(ItemEvent e) {
        // Same rule for Layout stazioni. A programmatic change also arrives here, because this is
        // an item listener.
        if (jCheckBoxLayoutStazione.isSelected()) {
            jCheckBoxInfrastruttura.setSelected(true);
        }
    }

    void jButtonOKActionPerformed(ActionEvent e) {
        // A running export is left alone. The button is disabled at that point too, so this guard
        // covers any event that still arrives.
        if (thread != null) {
            return;
        }
        JFileChooser fc = new JFileChooser();
        // Cancelling or closing the chooser returns without touching the button, the label or the
        // thread field.
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The file is used exactly as chosen and no extension is added. Whether the output is
        // compressed therefore depends only on the typed name.
        final File file = fc.getSelectedFile();
        jButtonOK.setEnabled(false);
        jLabelStato.setText("...");
        // The export runs off the event thread so the window stays responsive. The lambda reads
        // the check boxes when it runs, not when the button was pressed.
        thread = new Thread(() -> {
            String esito = "OK";
            // Timetable interface for this scenario, requested with a null second argument.
            // Everything except the table-only data is read through it.
            InterfacciaOrario orario = TimetableFactory.getInstance(trenoBase, null);
            // Try-with-resources closes the file stream even when the export throws.
            try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(file))) {
                // A name ending in ".gz" wraps the buffered stream in gzip. The test is
                // case-sensitive, so "backup.GZ" is written uncompressed. For any other name, out
                // is the buffered stream itself.
                OutputStream out = file.getName().endsWith(".gz") ? new GZIPOutputStream(fos) : fos;
                exportScenarioBackup(trenoBase.trenoMain, trenoBase, orario, out,
                        jCheckBoxInfrastruttura.isSelected(), jCheckBoxLayoutStazione.isSelected(), jCheckBoxCorridoi.isSelected(),
                        jCheckBoxRotabili.isSelected(), jCheckBoxPeriodicita.isSelected(), jCheckBoxTempiTreni.isSelected(),
                        jCheckBoxTreni.isSelected(), jCheckBoxManovre.isSelected(), jCheckBoxAreeSim.isSelected());
                // Closing out here finishes the gzip stream and writes its trailer before the
                // resource is closed. For an uncompressed file it just closes the buffered stream
                // earlier.
                out.close();
            } catch (Exception ex) {
                // Any failure is logged and becomes the status text: the exception message, or
                // toString() when the message is null. For example, a bare NullPointerException
                // shows as "java.lang.NullPointerException".
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                esito = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            }
            // Runs after both success and failure: the factory's data listener is reset to null
            // before the controls are restored.
            TimetableFactory.setDataListener(null);
            jLabelStato.setText(esito);
            jButtonOK.setEnabled(true);
            // Clearing the field last is what allows a new export and lets close() dispose the
            // window.
            thread = null;
        });
        thread.start();
    }

    /**
     * Scrive il backup XML dello scenario su out (che resta aperto). I flag sono quelli di
     * ImportaScenarioXMLReader; i tipi codice sono sempre scritti, perche' ogni descrizione vi rimanda.
     * Dati letti dall'InterfacciaOrario e, per quelli che stanno solo nelle tabelle, dal DBConnector del backup.
     */
    public static void exportScenarioBackup(TrenoMain trenoMain, TrenoBase trenoBase, InterfacciaOrario orario, OutputStream out,
            boolean infrastrutturaBase, boolean layoutStazione, boolean corridoi, boolean rotabili, boolean periodicita,
            boolean tempiTreni, boolean treni, boolean manovre, boolean areeSim) throws IOException {
        // Each XMLStreamException raised while writing is rewrapped as an IOException at the end,
        // so callers handle only one checked type.
        try {
            // The writer encodes in UTF-8 and writes directly to out. It is flushed but not closed
            // here, and the caller stays responsible for closing out.
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            w.writeStartDocument("UTF-8", "1.0");
            // The root element carries format version 3.2, the SUBVERSION constant from
            // ImportaScenario and the program version. Every section below is a child of it.
            w.writeStartElement("treno");
            w.writeAttribute("version", "3.2");
            w.writeAttribute("subVersion", String.valueOf(ImportaScenario.SUBVERSION));
            w.writeAttribute("versioneProgramma", TrenoMain.versioneProgramma);

            // For an empty element, attributes are written right after writeEmptyElement.
            // descrizione is left out when null, and each date appears only when set, as the
            // number returned by getTime().
            w.writeEmptyElement("scenario");
            attr(w, "descrizione", trenoBase.scenario.descrizione);
            if (trenoBase.scenario.dataInizio != null) {
                w.writeAttribute("datainizio", String.valueOf(trenoBase.scenario.dataInizio.getTime()));
            }
            if (trenoBase.scenario.dataFine != null) {
                w.writeAttribute("datafine", String.valueOf(trenoBase.scenario.dataFine.getTime()));
            }

            // Source of the topology: lines, localities, arcs, depots, station layout and
            // corridors.
            RailwayDataStore rete = orario.getInfrastruttura();
            // capacita' dei depositi, correzioni del circolato, modelli di manovra, tipi di carico e di allungamento, aree di simulazione: solo nelle tabelle
            DBConnector con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
            // Fetched once and passed to every nomi(w, d, tipiCodice) call. As a result, each
            // names element uses an idtipocodice that appears in this first section.
            List<IDatiTipoCodice> tipiCodice = orario.getAnagrafiche().getTipiCodice();
            w.writeStartElement("tipiCodice");
            // Each tipo codice becomes an empty element. descrizionecodice is left out when null,
            // and obbligatorio is written as true or false.
            for (IDatiTipoCodice tc : tipiCodice) {
                w.writeEmptyElement("tipoCodice");
                w.writeAttribute("idtipocodice", String.valueOf(tc.getID()));
                attr(w, "descrizionecodice", tc.getDescrizione());
                w.writeAttribute("obbligatorio", String.valueOf(tc.isObbligatorio()));
            }
            w.writeEndElement();

            // Ranks and traction systems come first among the rolling-stock data. Composizioni,
            // written later, refer to ranks through idRango.
            if (rotabili) {
                w.writeStartElement("ranghi");
                for (IDatiRango r : orario.getAnagrafiche().getRanghi().getElenco()) {
                    w.writeStartElement("rango");
                    w.writeAttribute("idrango", String.valueOf(r.getID()));
                    attr(w, "UUID", r.getUUID());
                    nomi(w, r, tipiCodice);
                    w.writeEndElement();
                }
                w.writeEndElement();

                w.writeStartElement("sistemiTrazione");
                for (IDatiSistemaTrazione st : orario.getAnagrafiche().getSistemiTrazione().getAll()) {
                    w.writeStartElement("sistemaTrazione");
                    w.writeAttribute("idSistemaTrazione", String.valueOf(st.getID()));
                    attr(w, "UUID", st.getUUID());
                    // Colour is optional here. Gestori always write a colour, and tipi arco and
                    // categorie fall back to black when theirs is null.
                    if (st.getColore() != null) {
                        w.writeAttribute("colore", DatiCategoriaTreno.daColoreAStringa(st.getColore()));
                    }
                    nomi(w, st, tipiCodice);
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            // Infrastructure master data: gestori, tipi di localita', tipi di arco and train
            // categories. Localities, arcs, TDS minimi and families written later refer to these
            // by id.
            if (infrastrutturaBase) {
                w.writeStartElement("gestori");
                for (DescrizioneColorata g : orario.getAnagrafiche().getGestori().getAll()) {
                    w.writeStartElement("gestore");
                    w.writeAttribute("idgestore", String.valueOf(g.getID()));
                    w.writeAttribute("gestoreInfrastruttura", String.valueOf(g.isGestoreInfrastruttura()));
                    w.writeAttribute("operatoreFerroviario", String.valueOf(g.isOperatoreFerroviario()));
                    w.writeAttribute("colore", DatiCategoriaTreno.daColoreAStringa(g.getColore()));
                    nomi(w, g, tipiCodice);
                    w.writeEndElement();
                }
                w.writeEndElement();

                w.writeStartElement("tipiLocalita");
                for (IDatiTipoDiLocalita t : orario.getAnagrafiche().getTipiDiLocalita().getElenco()) {
                    w.writeStartElement("tipolocalita");
                    w.writeAttribute("idtipo", String.valueOf(t.getID()));
                    // Font and tipo are both optional. The tipo enum is written by its name().
                    if (t.getFont() != null) {
                        w.writeAttribute("carattere", DatiTipoDiLocalita.daFontAStringa(t.getFont()));
                    }
                    if (t.getTipo() != null) {
                        w.writeAttribute("tipo", t.getTipo().name());
                    }
                    nomi(w, t, tipiCodice);
                    w.writeEndElement();
                }
                w.writeEndElement();

                w.writeStartElement("tipiArco");
                for (IDatiTipoDiArco t : orario.getAnagrafiche().getTipiDiArco().getElenco()) {
                    w.writeStartElement("tipoarco");
                    w.writeAttribute("idtipo", String.valueOf(t.getID()));
                    // A null colour is exported as black, so every tipoarco element carries a
                    // colore attribute.
                    w.writeAttribute("colore", DatiCategoriaTreno.daColoreAStringa(t.getColore() == null ? Color.black : t.getColore()));
                    if (t.getTipo() != null) {
                        w.writeAttribute("tipo", t.getTipo().name());
                    }
                    nomi(w, t, tipiCodice);
                    w.writeEndElement();
                }
                w.writeEndElement();

                w.writeStartElement("categorietreni");
                for (IDatiCategoriaTreno c : orario.getAnagrafiche().getCategorieTreno().getAll()) {
                    w.writeStartElement("categoriatreni");
                    w.writeAttribute("idClassificaTreno", String.valueOf(c.getID()));
                    // Same black fallback for categories. merci and vuoto are always written as
                    // true or false.
                    w.writeAttribute("colore", DatiCategoriaTreno.daColoreAStringa(c.getColore() == null ? Color.black : c.getColore()));
                    w.writeAttribute("merci", String.valueOf(c.isMerci()));
                    w.writeAttribute("vuoto", String.valueOf(c.isVuoto()));
                    nomi(w, c, tipiCodice);
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            // Second infrastructure block: station load factors, lines, localities, arcs and
            // depots, in that order, so each part refers only to ids already written.
            if (infrastrutturaBase) {
                w.writeStartElement("listaStationLoadFactor");
                for (IDatiStationLoadFactor slf : orario.getAnagrafiche().getStationLoadFactors().getAll()) {
                    w.writeEmptyElement("stationLoadFactor");
                    w.writeAttribute("idStationLoadFactor", String.valueOf(slf.getID()));
                    attr(w, "descrizione", slf.getDescrizione());
                }
                w.writeEndElement();

                // le linee precedono gli archi, che vi rimandano con idLinea
                Map<Integer, List<DatiArco>> archiPerLinea = rete.getArchiPerLinea();
                List<IDatiLinea> linee = rete.getLinee();
                w.writeStartElement("linee");
                w.writeAttribute("count", String.valueOf(linee.size()));
                for (IDatiLinea l : linee) {
                    w.writeStartElement("linea");
                    w.writeAttribute("idlinea", String.valueOf(l.getID()));
                    attr(w, "UUID", l.getUUID());
                    nomi(w, l, tipiCodice);
                    List<DatiArco> archiLinea = archiPerLinea == null ? null : archiPerLinea.get(l.getID());
                    if (archiLinea != null) {
                        // The line's arcs are written as children, with progressivo and usoArco
                        // optional and idArco always present.
                        for (DatiArco a : archiLinea) {
                            w.writeEmptyElement("arco");
                            attr(w, "progressivo", a.progressivo);
                            w.writeAttribute("idArco", String.valueOf(a.idArco));
                            attr(w, "usoArco", a.usoArco == null ? null : a.usoArco.name());
                        }
                    }
                    // After its arcs, each line lists its kilometric progressive change points
                    // from getProgressiveLinea. All four values are always written.
                    for (DatiLineaProgressive p : rete.getProgressiveLinea(l.getID())) {
                        w.writeEmptyElement("progressiva");
                        w.writeAttribute("kmCrescente", String.valueOf(p.kmCrescente));
                        w.writeAttribute("nuovaProgressiva", String.valueOf(p.nuovaProgressiva));
                        w.writeAttribute("progressivaArco", String.valueOf(p.progressivaArco));
                        w.writeAttribute("puntoCambioProgressiva", String.valueOf(p.puntoCambioProgressiva));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();

                Map<Integer, DatiLocalita> localita = rete.getLocalita();
                w.writeStartElement("localita");
                w.writeAttribute("count", String.valueOf(localita.size()));
                // Iteration follows the map's own order. Each loc refers by id to a tipo, a
                // station load factor and a gestore, so those sections must stay earlier in the
                // file.
                for (DatiLocalita l : localita.values()) {
                    w.writeStartElement("loc");
                    w.writeAttribute("idlocalita", String.valueOf(l.idLocalita));
                    attr(w, "UUID", l.uuid);
                    if (l.getTipo() != null) {
                        w.writeAttribute("idtipo", String.valueOf(l.getTipo().getID()));
                    }
                    if (l.getStationLoadFactor() != null) {
                        w.writeAttribute("idStationLoadFactor", String.valueOf(l.getStationLoadFactor().getID()));
                    }
                    // Unlike idtipo and idStationLoadFactor, idgestore is always written.
                    w.writeAttribute("idgestore", String.valueOf(l.idGestore));
                    // Coordinates, platform distances and interchange values go through attr. A
                    // null value therefore leaves the attribute out instead of writing the text
                    // "null".
                    attr(w, "latitudine", l.latitudine);
                    attr(w, "longitudine", l.longitudine);
                    attr(w, "distanzaPSSx", l.distanzaPSSx);
                    attr(w, "distanzaPSDx", l.distanzaPSDx);
                    attr(w, "coincidenzaStessoMarciapiede", l.coincidenzaStessoMarciapiede);
                    attr(w, "coincidenzaAltroMarciapiede", l.coincidenzaAltroMarciapiede);
                    w.writeAttribute("stazioneDiConfine", String.valueOf(l.stazioneDiConfine));
                    w.writeAttribute("gradoImportanza", String.valueOf(l.getGradoImportanza()));
                    if (l.dataUltimaModifica != null) {
                        w.writeAttribute("dataUltimaModifica", String.valueOf(l.dataUltimaModifica.getTime()));
                    }
                    if (l.getCommento() != null) {
                        // The comment is a byte array, and Base64 turns it into text that can sit
                        // in an attribute. For example, the bytes 0x41 0x42 become "QUI=".
                        w.writeAttribute("commento", Base64.getEncoder().encodeToString(l.getCommento()));
                    }
                    // Names here come from the locality's own map, keyed by tipo codice id, rather
                    // than from the tipiCodice list.
                    nomi(w, l.mappaDescrizioni);
                    // Circolato corrections are read from the database one locality at a time. A
                    // locality with no correction gets no child element.
                    DatiCorrezioneCircolatoLocalita cl = con.leggiDatiCorrezioneCircolatoLocalita(l.idLocalita);
                    if (cl != null) {
                        w.writeEmptyElement("datiCorrezioneCircolatoLocalita");
                        w.writeAttribute("deltaArrivoSx", String.valueOf(cl.deltaArrivoSx));
                        w.writeAttribute("deltaArrivoDx", String.valueOf(cl.deltaArrivoDx));
                        w.writeAttribute("deltaPartenzaSx", String.valueOf(cl.deltaPartenzaSx));
                        w.writeAttribute("deltaPartenzaDx", String.valueOf(cl.deltaPartenzaDx));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();

                // Arcs follow localities because idlocalitaprovenienza and idlocalitadestinazione
                // point at them. idLinea and progressivo tie an arc back to the lines above and
                // are left out when null.
                Map<Integer, DatiArco> archi = rete.getArchi();
                w.writeStartElement("archi");
                w.writeAttribute("count", String.valueOf(archi.size()));
                for (DatiArco a : archi.values()) {
                    w.writeStartElement("arco");
                    w.writeAttribute("idarco", String.valueOf(a.idArco));
                    attr(w, "UUID", a.uuid);
                    if (a.getTipo() != null) {
                        w.writeAttribute("idtipo", String.valueOf(a.getTipo().getID()));
                    }
                    w.writeAttribute("idgestore", String.valueOf(a.idGestore));
                    w.writeAttribute("idlocalitaprovenienza", String.valueOf(a.idLocalitaProvenienza));
                    w.writeAttribute("idlocalitadestinazione", String.valueOf(a.idLocalitaDestinazione));
                    w.writeAttribute("lunghezza", String.valueOf(a.lunghezza));
                    w.writeAttribute("trattaDiStazione", String.valueOf(a.trattaDiStazione));
                    attr(w, "idLinea", a.idLinea);
                    attr(w, "progressivo", a.progressivo);
                    if (a.usoArco != null) {
                        w.writeAttribute("usoArco", a.usoArco.name());
                    }
                    nomi(w, a.mappaDescrizioni);
                    w.writeEndElement();
                }
                w.writeEndElement();

                // i depositi di ogni localita', dopo le localita' a cui rimandano
                w.writeStartElement("depositi");
                // getCollegamenti maps a locality id to the set of locality ids that act as its
                // depots. Each entry becomes one deposito with one localitaDeposito child per
                // depot. For example, {5=[7,9]} gives deposito idlocalita="5" with two children.
                for (Map.Entry<Integer, Set<Integer>> e : rete.getCollegamenti().entrySet()) {
                    w.writeStartElement("deposito");
                    w.writeAttribute("idlocalita", String.valueOf(e.getKey()));
                    for (Integer idDeposito : e.getValue()) {
                        w.writeEmptyElement("localitaDeposito");
                        w.writeAttribute("idLocalita", String.valueOf(idDeposito));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            // Station layout for each locality. It is written whatever the infrastructure flag
            // says, and countBinari is the track count for the whole network.
            if (layoutStazione) {
                w.writeStartElement("layoutstazione");
                w.writeAttribute("countBinari", String.valueOf(rete.contaBinari()));
                for (DatiLocalita l : rete.getLocalita().values()) {
                    int id = l.idLocalita;
                    Map<Integer, DatiBinario> binari = rete.getBinari(id);
                    Map<Integer, DatiArcoLocalita> archiLoc = rete.getArchiDiLocalita(id);
                    // A locality with neither tracks nor arc positions is skipped entirely. Its
                    // platforms, corrections, itineraries and matrix are then not exported either.
                    if ((binari == null || binari.isEmpty()) && (archiLoc == null || archiLoc.isEmpty())) {
                        continue;
                    }
                    w.writeStartElement("datiloc");
                    w.writeAttribute("idloc", String.valueOf(id));
                    // Platforms come before tracks, which point at them through idMarciapiede.
                    // Platform length and axis position are optional.
                    for (DatiMarciapiede m : rete.getMarciapiedi(id).values()) {
                        w.writeEmptyElement("datiMarciapiede");
                        w.writeAttribute("idMarciapiede", String.valueOf(m.idMarciapiede));
                        w.writeAttribute("posizione", String.valueOf(m.posizione));
                        attr(w, "lunghezza", m.lunghezza);
                        attr(w, "posizioneAsseStazione", m.posizioneAsseStazione);
                    }
                    if (binari != null) {
                        for (DatiBinario b : binari.values()) {
                            // Each track carries three name sets under distinct element names: its
                            // own names, then those of the left and right signals.
                            w.writeStartElement("datibinario");
                            w.writeAttribute("idbinario", String.valueOf(b.idBinario));
                            attr(w, "UUID", b.uuid);
                            attr(w, "lunghezza", b.lunghezza);
                            w.writeAttribute("posizione", String.valueOf(b.posizione));
                            attr(w, "posizioneAsseStazione", b.posizioneAsseStazione);
                            w.writeAttribute("ingressoSuOccupato", String.valueOf(b.ingressoSuOccupato));
                            attr(w, "idMarciapiede", b.idMarciapiede);
                            w.writeAttribute("virtuale", String.valueOf(b.isVirtuale()));
                            nomi(w, "nomiBinario", b.mappaDescrizioniBinario);
                            nomi(w, "nomiSegnaleSx", b.mappaDescrizioniSegnaleSx);
                            nomi(w, "nomiSegnaleDx", b.mappaDescrizioniSegnaleDx);
                            w.writeEndElement();
                        }
                    }
                    // Track corrections are read from the database for every locality that reaches
                    // this point, whatever its track map holds.
                    for (DatiCorrezioneCircolatoBinario cb : con.leggiDatiCorrezioneCircolatoBinario(id)) {
                        w.writeEmptyElement("datiCorrezioneCircolatoBinario");
                        w.writeAttribute("idBinario", String.valueOf(cb.idBinario));
                        w.writeAttribute("deltaArrivoSx", String.valueOf(cb.deltaArrivoSx));
                        w.writeAttribute("deltaArrivoDx", String.valueOf(cb.deltaArrivoDx));
                        w.writeAttribute("deltaPartenzaSx", String.valueOf(cb.deltaPartenzaSx));
                        w.writeAttribute("deltaPartenzaDx", String.valueOf(cb.deltaPartenzaDx));
                    }
                    if (archiLoc != null) {
                        for (DatiArcoLocalita al : archiLoc.values()) {
                            w.writeEmptyElement("datiarcoloc");
                            // lato is written by its enum name and left out when null. idarco and
                            // posizione are always present.
                            attr(w, "lato", al.lato == null ? null : al.lato.name());
                            w.writeAttribute("idarco", String.valueOf(al.idArco));
                            w.writeAttribute("posizione", String.valueOf(al.posizione));
                        }
                    }
                    // Straight-through itineraries: for stations, an arc paired with a station
                    // track; for junctions, an entry arc paired with an exit arc.
                    for (DatiItinerarioDrittaStazione it : rete.getItinerariDrittaStazione(id)) {
                        w.writeEmptyElement("datiItinerarioDrittaStazione");
                        w.writeAttribute("idArco", String.valueOf(it.idArco));
                        w.writeAttribute("idBinarioStazione", String.valueOf(it.idBinarioStazione));
                    }
                    for (DatiItinerarioDrittaBivio it : rete.getItinerariDrittaBivio(id)) {
                        w.writeEmptyElement("datiItinerarioDrittaBivio");
                        w.writeAttribute("idArcoIngresso", String.valueOf(it.idArcoIngresso));
                        w.writeAttribute("idArcoUscita", String.valueOf(it.idArcoUscita));
                    }
                    // matrice di stazione: il binario sta nel campo time del PassageRecord
                    PlatformLookup lookup = rete.getPlatformLookup(id);
                    // A locality may have no platform lookup, and then no matrice elements are
                    // written. Each record's origin goes to idArcoIngresso, destination to
                    // idArcoUscita, type to tipoPassaggio and sequence to priorita.
                    if (lookup != null) {
                        for (PassageRecord r : lookup.toEntries()) {
                            w.writeEmptyElement("matrice");
                            attr(w, "idArcoIngresso", r.origin);
                            attr(w, "idArcoUscita", r.destination);
                            w.writeAttribute("idBinarioStazione", String.valueOf(r.time));
                            attr(w, "tipoPassaggio", r.type);
                            w.writeAttribute("priorita", String.valueOf(r.sequence));
                        }
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            // Each corridor lists its arcs with progressivo and idarco. An idarcoinverso of 0 is
            // left out of the element.
            if (corridoi) {
                w.writeStartElement("corridoi");
                for (IDatiCorridoio c : rete.getCorridoi().values()) {
                    w.writeStartElement("corridoio");
                    w.writeAttribute("idcorridoio", String.valueOf(c.getID()));
                    attr(w, "nomecorridoio", c.getNomeCorridoio());
                    attr(w, "UUID", c.getUUID());
                    for (DatiCorridoioArco ca : c.getDatiCorridoioArchi()) {
                        w.writeEmptyElement("arco");
                        w.writeAttribute("progressivo", String.valueOf(ca.progressivo));
                        w.writeAttribute("idarco", String.valueOf(ca.idArco));
                        if (ca.idArcoInverso != 0) {
                            w.writeAttribute("idarcoinverso", String.valueOf(ca.idArcoInverso));
                        }
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            // Second rolling-stock block. Parts precede composizioni, which list their parts by
            // id, and composizioni refer to gestori written in the infrastructure block.
            if (rotabili) {
                List<IDatiParteComposizione> parti = orario.getAnagrafiche().getPartiComposizione().getElenco();
                w.writeStartElement("partiDiComposizione");
                w.writeAttribute("count", String.valueOf(parti.size()));
                for (IDatiParteComposizione pc : parti) {
                    // senza attributo descrizione: i nomi arrivano negli elementi "nomi"
                    w.writeStartElement("parteDiComposizione");
                    w.writeAttribute("idParteComposizione", String.valueOf(pc.getID()));
                    attr(w, "vehicleCategory", pc.getVehicleCategory() == null ? null : pc.getVehicleCategory().name());
                    nomi(w, pc, tipiCodice);
                    w.writeEndElement();
                }
                w.writeEndElement();

                List<IDatiComposizione> composizioni = orario.getAnagrafiche().getComposizioni().getElenco();
                w.writeStartElement("composizioni");
                w.writeAttribute("count", String.valueOf(composizioni.size()));
                for (IDatiComposizione c : composizioni) {
                    w.writeStartElement("composizione");
                    w.writeAttribute("idComposizione", String.valueOf(c.getID()));
                    attr(w, "UUID", c.getUUID());
                    attr(w, "lunghezza", c.getLunghezza());
                    // Gestore and rank are written as ids and left out when null. Every other
                    // measure is optional through attr.
                    attr(w, "idGestore", c.getGestore() == null ? null : c.getGestore().getID());
                    attr(w, "tempoMinimoDiInversione", c.getTempoMinimoDiInversione());
                    attr(w, "idRango", c.getRango() == null ? null : c.getRango().getID());
                    attr(w, "velocitaMassima", c.getVelocitaMassima());
                    attr(w, "tara", c.getTara());
                    attr(w, "pesoLordo", c.getPesoLordo());
                    attr(w, "pesoRimorchiato", c.getPesoRimorchiato());
                    // The braking-weight percentage is written under the attribute name bwp.
                    attr(w, "bwp", c.getPesoFrenatoPercentuale());
                    attr(w, "postiASedere", c.getPostiASedere());
                    attr(w, "postiInPiedi", c.getPostiInPiedi());
                    nomi(w, c, tipiCodice);
                    for (IDatiParteComposizione pc : c.getPartiComposizione()) {
                        w.writeEmptyElement("parteComposizione");
                        w.writeAttribute("idParteComposizione", String.valueOf(pc.getID()));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();

                // Rolling-stock items come from the composition store. An item with no parte di
                // composizione is not written, because idParteComposizione would have no value.
                List<IDatiRotabile> listaRotabili = orario.getCompositionStore().listRotabili();
                w.writeStartElement("rotabili");
                w.writeAttribute("count", String.valueOf(listaRotabili.size()));
                for (IDatiRotabile r : listaRotabili) {
                    if (r.getParteComposizione() != null) {
                        w.writeEmptyElement("rotabile");
                        w.writeAttribute("idRotabile", String.valueOf(r.getID()));
                        w.writeAttribute("idParteComposizione", String.valueOf(r.getParteComposizione().getID()));
                        attr(w, "descrizione", r.getDescrizione());
                    }
                }
                w.writeEndElement();

                w.writeStartElement("tipiDiCarico");
                // Tipi di carico are read from the database. idGrandezza is always written, while
                // descrizione and unitaDiMisura appear only when non-null.
                for (DatiTipiDiCarico tc : con.leggiTipiDiCarico()) {
                    w.writeEmptyElement("tipoDiCarico");
                    w.writeAttribute("idTipoDiCarico", String.valueOf(tc.idTipoDiCarico));
                    attr(w, "descrizione", tc.descrizione);
                    attr(w, "unitaDiMisura", tc.unitaDiMisura);
                    w.writeAttribute("idGrandezza", String.valueOf(tc.getIDGrandezza()));
                }
                w.writeEndElement();
            }

            // le capacita' dei depositi rimandano alle composizioni: dopo i rotabili
            if (infrastrutturaBase) {
                w.writeStartElement("capacitaDepositi");
                // Only the values of the capacity map are written. Each value carries its own
                // depot and composition ids.
                for (DatiCapacitaDeposito c : con.leggiCapacitaDepositi().values()) {
                    w.writeEmptyElement("capacitaDeposito");
                    w.writeAttribute("idDeposito", String.valueOf(c.idDeposito));
                    w.writeAttribute("idComposizione", String.valueOf(c.idComposizione));
                    w.writeAttribute("capacitaMassima", String.valueOf(c.capacitaMassima));
                    attr(w, "numeroTreniIniziali", c.numeroTreniIniziali);
                }
                w.writeEndElement();
            }

            // Holidays and service periodicities, which families and single trains later refer to
            // through idServizio.
            if (periodicita) {
                // le feste sono in giorni dall'inizio dello scenario
                w.writeStartElement("festivitanazionali");
                for (DatiFestivitaNazionali f : orario.getPeriodicita().getHolidays()) {
                    w.writeEmptyElement("festa");
                    w.writeAttribute("data", String.valueOf(f.data));
                    attr(w, "nome", f.descrizione);
                }
                w.writeEndElement();

                w.writeStartElement("datiperiodicitaservizio");
                // Each service holds optional name and day-range attributes, followed by its code
                // rows and then its special periods.
                for (DatiPeriodicitaServizio ps : orario.getPeriodicita().getServizi()) {
                    w.writeStartElement("datoperiodicitaservizio");
                    w.writeAttribute("idServizio", String.valueOf(ps.idServizio));
                    attr(w, "descrizione", ps.descrizione);
                    attr(w, "nomeBreve", ps.nomeBreve);
                    attr(w, "daGiorno", ps.daGiorno);
                    attr(w, "aGiorno", ps.aGiorno);
                    // Each code's array of booleans becomes a string of '1' and '0' in array
                    // order. For example, {true,false,true} gives "101". A null array leaves the
                    // codice attribute out.
                    for (DatiPeriodicitaCodice pc : ps.periodicitaCodici) {
                        w.writeEmptyElement("datoperiodicitacodice");
                        attr(w, "offsetPeriodicita", pc.offsetPeriodicita);
                        w.writeAttribute("progressivo", String.valueOf(pc.progressivo));
                        if (pc.codice != null) {
                            StringBuilder sb = new StringBuilder();
                            for (boolean b : pc.codice) {
                                sb.append(b ? '1' : '0');
                            }
                            w.writeAttribute("codice", sb.toString());
                        }
                    }
                    // Special periods: includi true is written as "I" and false as "E". The
                    // sequence and day range are always present.
                    for (DatiPeriodicitaSpeciale sp : ps.periodicitaSpeciali) {
                        w.writeEmptyElement("datoperiodicitaspeciale");
                        w.writeAttribute("sequenza", String.valueOf(sp.sequenza));
                        w.writeAttribute("includi", sp.includi ? "I" : "E");
                        w.writeAttribute("daGiorno", String.valueOf(sp.daGiorno));
                        w.writeAttribute("aGiorno", String.valueOf(sp.aGiorno));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            if (tempiTreni) {
                w.writeStartElement("TDSMinimi");
                for (DatiTDSMinimo t : orario.getTempiTreni().getTutti()) {
                    w.writeEmptyElement("TDSMinimo");
                    // Category and station load factor ids are both optional. The load factor id
                    // is written under the name idTipoLocalita.
                    attr(w, "idClassificaTreno", t.getCategoriaTreno() == null ? null : t.getCategoriaTreno().getID());
                    attr(w, "idTipoLocalita", t.getStationLoadFactor() == null ? null : t.getStationLoadFactor().getID());
                    w.writeAttribute("tdsMinimoPunta", String.valueOf(t.tdsMinimoPunta));
                    attr(w, "tdsMinimoMorbida", t.tdsMinimoMorbida);
                    attr(w, "tdsPianificato", t.tdsPianificato);
                    w.writeAttribute("deltaTDSGiro", String.valueOf(t.deltaTDSGiro));
                }
                w.writeEndElement();

                w.writeStartElement("oreDiPunta");
                // getAllTimeIntervals nests category, then arc id, then a set of intervals, and
                // the loops flatten it to one oraDiPunta per interval. For example, one category
                // whose arcs 3 and 4 hold one and two intervals gives three elements.
                for (Map.Entry<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> e : orario.getTempiTreni().getAllTimeIntervals().entrySet()) {
                    for (Map.Entry<Integer, Set<IntervalloTemporale>> e2 : e.getValue().entrySet()) {
                        for (IntervalloTemporale it : e2.getValue()) {
                            w.writeEmptyElement("oraDiPunta");
                            w.writeAttribute("idClassificaTreno", String.valueOf(e.getKey().getID()));
                            w.writeAttribute("idArco", String.valueOf(e2.getKey()));
                            w.writeAttribute("inizio", String.valueOf(it.inizio));
                            w.writeAttribute("fine", String.valueOf(it.fine));
                        }
                    }
                }
                w.writeEndElement();
            }

            if (treni) {
                w.writeStartElement("tipiallungamento");
                // Tipi di allungamento are read from the database. Both allungamento flags are
                // always written.
                for (DatiTipoAllungamento ta : con.leggiTipiAllungamento()) {
                    w.writeEmptyElement("tipoallungamento");
                    w.writeAttribute("idTipoAllungamento", String.valueOf(ta.idTipoAllungamento));
                    attr(w, "descrizione", ta.descrizione);
                    w.writeAttribute("isAllungamentoPercorrenza", String.valueOf(ta.isAllungamentoPercorrenza));
                    w.writeAttribute("isAllungamentoSoste", String.valueOf(ta.isAllungamentoSoste));
                }
                w.writeEndElement();

                // i modelli di manovra rimandano alle localita', scritte prima
                w.writeStartElement("ModelliManovra");
                for (DatiModelloManovra m : con.leggiModelliManovra()) {
                    w.writeEmptyElement("ModelloManovra");
                    w.writeAttribute("idLocalitaPartenza", String.valueOf(m.idLocalitaPartenza));
                    w.writeAttribute("idLocalitaArrivo", String.valueOf(m.idLocalitaArrivo));
                    w.writeAttribute("tempoMinimo", String.valueOf(m.tempoMinimo));
                    attr(w, "tempoMassimo", m.tempoMassimo);
                    attr(w, "costo", m.costo);
                    attr(w, "idFamigliaModello", m.idFamigliaModello);
                }
                w.writeEndElement();
            }

            // Collections and their groups come before families and trains, which refer to
            // collections through idCollezione.
            if (treni) {
                w.writeStartElement("collezioni");
                for (DatiCollezione c : orario.getCompositionStore().getCollections().values()) {
                    w.writeEmptyElement("collezione");
                    w.writeAttribute("idCollezione", String.valueOf(c.idCollezione));
                    w.writeAttribute("attivo", String.valueOf(c.attivo));
                    attr(w, "descrizione", c.descrizione);
                    attr(w, "stroke", c.stroke);
                }
                w.writeEndElement();

                w.writeStartElement("gruppiCollezioni");
                // A group has no id attribute. It is written only as its descrizione plus one
                // child per included collection id.
                for (DatiGruppoCollezioni g : orario.getCompositionStore().getCollectionGroups().values()) {
                    w.writeStartElement("gruppoCollezioni");
                    attr(w, "descrizione", g.getDescrizione());
                    for (Integer idc : g.getCollezioniIncluse()) {
                        w.writeEmptyElement("collezioneInGruppo");
                        w.writeAttribute("idCollezione", String.valueOf(idc));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();

                // le famiglie prima dei treni: il lettore ne genera i treni alla chiusura di ciascuna
                EditorTreni et = orario.getTreni();
                // Family attributes are read per family id from TrainFamilyData. Every optional
                // value goes through attr and is dropped when null.
                TrainFamilyData famiglie = orario.getFamiglie();
                w.writeStartElement("famiglie");
                for (Integer idFamiglia : famiglie.getIdFamiglie()) {
                    w.writeStartElement("famiglia");
                    w.writeAttribute("idFamiglia", String.valueOf(idFamiglia));
                    if (famiglie.getColore(idFamiglia) != null) {
                        w.writeAttribute("colore", DatiCategoriaTreno.daColoreAStringa(famiglie.getColore(idFamiglia)));
                    }
                    attr(w, "cadenza", famiglie.getCadenza(idFamiglia));
                    attr(w, "idClassificaTreno", famiglie.getIdCategoria(idFamiglia));
                    attr(w, "idGestore", famiglie.getIdGestore(idFamiglia));
                    attr(w, "descrizione", famiglie.getDescrizioneFamiglia(idFamiglia));
                    attr(w, "datiCalcoloTDP", famiglie.getDatiCalcoloTDP(idFamiglia));
                    attr(w, "partenzaPrimoTreno", famiglie.getPartenzaPrimoTreno(idFamiglia));
                    attr(w, "numeroCorse", famiglie.getNumeroCorse(idFamiglia));
                    attr(w, "partenzaPrimoTrenoSimmetrico", famiglie.getPartenzaPrimoTrenoSimmetrico(idFamiglia));
                    attr(w, "numeroCorseSimmetrico", famiglie.getNumeroCorseSimmetrico(idFamiglia));
                    // Symmetry progressives become a comma-separated list in the set's iteration
                    // order. For example, {2, 5} gives "2,5". A null or empty set leaves the
                    // attribute out.
                    Set<Integer> progressiveSimmetria = famiglie.getProgressiveSimmetria(idFamiglia);
                    if (progressiveSimmetria != null && !progressiveSimmetria.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (Integer p : progressiveSimmetria) {
                            // The separator goes before every value except the first, which is
                            // detected by the builder still being empty.
                            sb.append(sb.length() == 0 ? "" : ",").append(p);
                        }
                        w.writeAttribute("progressiveSimmetria", sb.toString());
                    }
                    attr(w, "bufferPrima", famiglie.getBufferPrima(idFamiglia));
                    attr(w, "idCollezione", famiglie.getIdCollezione(idFamiglia));
                    // "allungamentiObbigatori" (sic) e' il nome che il lettore legge
                    w.writeAttribute("allungamentiObbigatori", String.valueOf(famiglie.isAllungamentiObbligatori(idFamiglia)));
                    w.writeAttribute("allungamentiCalcolati", String.valueOf(famiglie.isAllungamentiCalcolati(idFamiglia)));
                    w.writeAttribute("allungamentiPercentualiAdd", String.valueOf(famiglie.isAllungamentiPercentualiAdd(idFamiglia)));
                    w.writeAttribute("allungamentiPercentualiSupp", String.valueOf(famiglie.isAllungamentiPercentualiSupp(idFamiglia)));
                    attr(w, "numeroPrimoTreno", famiglie.getNumeroPrimoTreno(idFamiglia));
                    attr(w, "shiftSimmetrico", famiglie.getShiftSimmetrico(idFamiglia));
                    attr(w, "stepSomma", famiglie.getStepSomma(idFamiglia));
                    if (famiglie.getCommento(idFamiglia) != null) {
                        w.writeAttribute("commento", Base64.getEncoder().encodeToString(famiglie.getCommento(idFamiglia)));
                    }
                    // Each route stop becomes percorsolocalita. When it carries arc data, a
                    // percorsoarco follows as a sibling with the same passaggio rather than nested
                    // inside it, because both are empty elements.
                    for (DatiFamigliaPercorsoLocalita pl : famiglie.getPercorso(idFamiglia)) {
                        w.writeEmptyElement("percorsolocalita");
                        w.writeAttribute("passaggio", String.valueOf(pl.passaggio));
                        attr(w, "tipoPassaggio", pl.tipoPassaggio == null ? null : pl.tipoPassaggio.name());
                        w.writeAttribute("idLocalita", String.valueOf(pl.idLocalita));
                        attr(w, "oraArrivo", pl.oraArrivo);
                        attr(w, "oraPartenza", pl.oraPartenza);
                        attr(w, "tempoDiSostaMinimo", pl.tempoDiSostaMinimo);
                        attr(w, "tempoDiSostaAddizionale", pl.tempoDiSostaAddizionale);
                        attr(w, "tempoDiSostaSupplementare", pl.tempoDiSostaSupplementare);
                        // il binario prima della tipologia: il lettore, col binario, la porrebbe a STATICO
                        attr(w, "idBinarioStazione1", pl.getPiazzamento1());
                        attr(w, "tipologiaPiazzamento1", pl.getTipologiaPiazzamento1() == null ? null : pl.getTipologiaPiazzamento1().name());
                        attr(w, "idBinarioStazione2", pl.getPiazzamento2());
                        attr(w, "tipologiaPiazzamento2", pl.getTipologiaPiazzamento2() == null ? null : pl.getTipologiaPiazzamento2().name());
                        attr(w, "tempoDiSostaMassimo", pl.tempoDiSostaMassimo);
                        attr(w, "arrivoPubblicato", pl.arrivoPubblicato);
                        attr(w, "partenzaPubblicata", pl.partenzaPubblicata);
                        w.writeAttribute("orarioInterpolato", String.valueOf(pl.orarioInterpolato));
                        DatiFamigliaPercorsoArco pa = pl.datiFamigliaPercorsoArco;
                        if (pa != null) {
                            w.writeEmptyElement("percorsoarco");
                            w.writeAttribute("passaggio", String.valueOf(pl.passaggio));
                            w.writeAttribute("idArco", String.valueOf(pa.idArco));
                            // idArcoInverso is left out when 0. The inverse speeds and inverse
                            // service code are optional, like the direct ones.
                            if (pa.idArcoInverso != 0) {
                                w.writeAttribute("idArcoInverso", String.valueOf(pa.idArcoInverso));
                            }
                            attr(w, "tempoPercorrenzaMinimo", pa.tempoPercorrenzaMinimo);
                            // The additional running time, held in tempoPercorrenzaAddizionale, is
                            // written as tempoPercorrenzaAggiunto.
                            attr(w, "tempoPercorrenzaAggiunto", pa.tempoPercorrenzaAddizionale);
                            attr(w, "tempoPercorrenzaSupplementare", pa.tempoPercorrenzaSupplementare);
                            attr(w, "tempoPercorrenzaUlteriore", pa.tempoPercorrenzaUlteriore);
                            attr(w, "velocitaImpostazione", pa.getVelocitaImpostazione());
                            attr(w, "velocitaImpostazioneInversa", pa.getVelocitaImpostazioneInversa());
                            attr(w, "velocitaMassima", pa.getVelocitaMassima());
                            attr(w, "velocitaMassimaInversa", pa.getVelocitaMassimaInversa());
                            attr(w, "serviceCode", pa.getServiceCode());
                            attr(w, "serviceCodeInverso", pa.getServiceCodeInverso());
                        }
                    }
                    // Family periodicity: for each entry, the passaggio from which a service id
                    // applies.
                    for (DatiPeriodicitaFamiglia pf : famiglie.getPeriodicita(idFamiglia)) {
                        w.writeEmptyElement("datiperiodicitafamiglia");
                        w.writeAttribute("daPassaggio", String.valueOf(pf.daPassaggio));
                        w.writeAttribute("idServizio", String.valueOf(pf.idServizio));
                    }
                    // Composition changes with no composition are skipped, since there is no
                    // idComposizione to write. The element shape matches what cambiComposizione
                    // writes for trains.
                    for (IDatiCambioComposizioneFamiglia cc : famiglie.getCambiComposizione(idFamiglia)) {
                        if (cc.getComposizione() == null) {
                            continue;
                        }
                        w.writeEmptyElement("cambiocomposizione");
                        w.writeAttribute("daPassaggio", String.valueOf(cc.getDaPassaggio()));
                        w.writeAttribute("idComposizione", String.valueOf(cc.getComposizione().getID()));
                        attr(w, "idRango", cc.getRango() == null ? null : cc.getRango().getID());
                        attr(w, "pesoTrailer", cc.getPesoTrailer());
                        attr(w, "lunghezzaTrailer", cc.getLunghezzaTrailer());
                        attr(w, "pesoTotale", cc.getPesoTotale());
                        attr(w, "lunghezzaTotale", cc.getLunghezzaTotale());
                        attr(w, "velocitaMassima", cc.getVelocitaMassima());
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
                w.writeStartElement("treni");
                for (TrenoRiferimento t : et.getTreni()) {
                    // A family train is written as a short record: ids, family progressives,
                    // active flag, number, passage range, its own colour, composition changes and
                    // track placements, with no route of its own.
                    if (!t.isTrenoSingolo()) {
                        // il lettore lo ritrova, per progressiva, fra i treni che la sua famiglia ha generato
                        w.writeStartElement("datitreno");
                        w.writeAttribute("trenoSingolo", "false");
                        w.writeAttribute("idFamiglia", String.valueOf(t.getIDFamiglia()));
                        attr(w, "progressivaTrenoFamiglia", t.getProgressivaTrenoFamiglia());
                        attr(w, "progressivaTrenoFamigliaSimmetrico", t.getProgressivaTrenoFamigliaSimmetrico());
                        w.writeAttribute("idTreno", String.valueOf(t.getIDTreno()));
                        w.writeAttribute("attivo", String.valueOf(et.isActive(t)));
                        attr(w, "numeroTreno", et.getNumeroTreno(t));
                        attr(w, "daPassaggioFamiglia", et.getPassaggioDa(t));
                        attr(w, "aPassaggioFamiglia", et.getPassaggioA(t));
                        // solo il colore proprio del treno, non quello che eredita dalla famiglia
                        Color coloreTreno = et.getColore(t, false);
                        if (coloreTreno != null) {
                            w.writeAttribute("colore", DatiCategoriaTreno.daColoreAStringa(coloreTreno));
                        }
                        cambiComposizione(w, et.getComposizioni(t, false));
                        // i piazzamenti sono per passaggio di famiglia, il lettore li vuole per passaggio del treno
                        Map<Integer, DatiPercorsoPiazzamento> piazzamenti = et.getPiazzamenti(t);
                        if (piazzamenti != null) {
                            for (DatiPercorsoPiazzamento pp : piazzamenti.values()) {
                                w.writeEmptyElement("piazzamentoSpecificoTreno");
                                // passaggioFamiglia is converted to the train's own passaggio
                                // through et.getPassaggio before writing. idBinario is optional.
                                w.writeAttribute("passaggio", String.valueOf(et.getPassaggio(t, pp.passaggioFamiglia)));
                                attr(w, "idBinario", pp.idBinario);
                            }
                        }
                        w.writeEndElement();
                        // Skips the full single-train record that follows.
                        continue;
                    }
                    // A single train carries its category, gestore, collection, colour, full
                    // route, number changes, composition changes and periodicity.
                    w.writeStartElement("datitreno");
                    w.writeAttribute("trenoSingolo", "true");
                    w.writeAttribute("idTreno", String.valueOf(t.getIDTreno()));
                    w.writeAttribute("attivo", String.valueOf(et.isActive(t)));
                    attr(w, "idClassifica", et.getCategoriaTreno(t));
                    attr(w, "idGestore", et.getGestore(t));
                    // idCollezione is always written through String.valueOf, unlike the optional
                    // attributes around it.
                    w.writeAttribute("idCollezione", String.valueOf(et.getCollezioneTreno(t)));
                    // Colour is read with the flag set to true here, whereas family trains above
                    // pass false.
                    Color colore = et.getColore(t, true);
                    if (colore != null) {
                        w.writeAttribute("colore", DatiCategoriaTreno.daColoreAStringa(colore));
                    }
                    // A single train stores its own route. Each stop has one placement,
                    // idBinarioPiazzamento, instead of the family's two, and its arc data has no
                    // inverse fields.
                    for (DatiPercorsoLocalita pl : et.getPercorsoTreno(t)) {
                        w.writeEmptyElement("percorsolocalita");
                        w.writeAttribute("passaggio", String.valueOf(pl.passaggio));
                        attr(w, "tipoPassaggio", pl.tipoPassaggio == null ? null : pl.tipoPassaggio.name());
                        w.writeAttribute("idLocalita", String.valueOf(pl.idLocalita));
                        attr(w, "idBinarioPiazzamento", pl.idBinarioPiazzamento);
                        attr(w, "oraArrivo", pl.oraArrivo);
                        attr(w, "oraPartenza", pl.oraPartenza);
                        attr(w, "arrivoPubblicato", pl.arrivoPubblicato);
                        attr(w, "partenzaPubblicata", pl.partenzaPubblicata);
                        attr(w, "tempoDiSostaMinimo", pl.tempoDiSostaMinimo);
                        attr(w, "tempoDiSostaAddizionale", pl.tempoDiSostaAddizionale);
                        attr(w, "tempoDiSostaSupplementare", pl.tempoDiSostaSupplementare);
                        w.writeAttribute("orarioInterpolato", String.valueOf(pl.orarioInterpolato));
                        DatiPercorsoArco pa = pl.datiPercorsoArco;
                        if (pa != null) {
                            w.writeEmptyElement("percorsoarco");
                            w.writeAttribute("passaggio", String.valueOf(pl.passaggio));
                            w.writeAttribute("idArco", String.valueOf(pa.idArco));
                            attr(w, "tempoPercorrenzaMinimo", pa.tempoPercorrenzaMinimo);
                            attr(w, "tempoPercorrenzaAggiunto", pa.tempoPercorrenzaAddizionale);
                            attr(w, "tempoPercorrenzaSupplementare", pa.tempoPercorrenzaSupplementare);
                            attr(w, "tempoPercorrenzaUlteriore", pa.tempoPercorrenzaUlteriore);
                            attr(w, "velocitaImpostazione", pa.getVelocitaImpostazione());
                            attr(w, "velocitaMassima", pa.getVelocitaMassima());
                            attr(w, "serviceCode", pa.getServiceCode());
                        }
                    }
                    // Train number changes: from which passaggio the optional new numero applies.
                    for (DatiCambioNumero cn : et.getCambiNumero(t)) {
                        w.writeEmptyElement("cambionumero");
                        w.writeAttribute("daPassaggio", String.valueOf(cn.daPassaggio));
                        attr(w, "numero", cn.numero);
                    }
                    cambiComposizione(w, et.getComposizioni(t, false));
                    // Periodicity rows use the same '1'/'0' encoding as service codes, under the
                    // name bitmask. idServizio is optional.
                    for (DatiPeriodicitaTreno pt : et.getPeriodicita(t)) {
                        w.writeEmptyElement("periodicitatreno");
                        w.writeAttribute("daPassaggio", String.valueOf(pt.daPassaggio));
                        if (pt.occorrenze != null) {
                            StringBuilder sb = new StringBuilder();
                            for (boolean b : pt.occorrenze) {
                                sb.append(b ? '1' : '0');
                            }
                            w.writeAttribute("bitmask", sb.toString());
                        }
                        attr(w, "idServizio", pt.idServizio);
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            if (manovre) {
                // corrispondenze (con le loro manovre) fra i treni esportati, singoli e di famiglia
                TrenoMatchingService tm = orario.getCorrispondenze();
                // Keyed by idCorrispondenza in a TreeMap, so a correspondence reached from several
                // of its trains is kept once and written in ascending id order. For example, ids
                // found as 12, 5, 12 produce 5 then 12.
                Map<Integer, DatiTrenoCorrispondente> corrispondenze = new TreeMap<>();
                for (TrenoRiferimento t : orario.getTreni().getTreni()) {
                    // A train with no correspondences may return null, which is skipped.
                    List<DatiTrenoCorrispondente> lc = tm.getCorrispondenzeDi(t);
                    if (lc != null) {
                        for (DatiTrenoCorrispondente c : lc) {
                            corrispondenze.put(c.getIDCorrispondenza(), c);
                        }
                    }
                }
                w.writeStartElement("trenicorrispondenti");
                w.writeAttribute("count", String.valueOf(corrispondenze.size()));
                for (DatiTrenoCorrispondente c : corrispondenze.values()) {
                    w.writeStartElement("trenocorrispondente");
                    w.writeAttribute("idCorrispondenza", String.valueOf(c.getIDCorrispondenza()));
                    w.writeAttribute("idLocalita", String.valueOf(c.idLocalita));
                    attr(w, "tempoMinimoInversione", c.tempoMinimoInversione);
                    attr(w, "tempoMinimoProseguimento", c.tempoMinimoProseguimento);
                    // Arriving and departing trains are written as child elements before the
                    // manovre.
                    passaggi(w, "idTreniInArrivo", c.idTreniInArrivo);
                    passaggi(w, "idTreniInPartenza", c.idTreniInPartenza);
                    // Manovre are gathered from every train of the correspondence and kept only if
                    // their idCorrispondenza matches. The set keeps the same object, reached
                    // through two trains, from being written twice.
                    Set<DatiManovra> manovreC = new HashSet<>();
                    for (TrenoRiferimento t : c.getTreni()) {
                        Set<DatiManovra> sm = tm.getManovre(t.getIDTreno());
                        if (sm != null) {
                            for (DatiManovra m : sm) {
                                if (m.idCorrispondenza == c.getIDCorrispondenza()) {
                                    manovreC.add(m);
                                }
                            }
                        }
                    }
                    for (DatiManovra m : manovreC) {
                        w.writeEmptyElement("manovra");
                        // A deposito id of zero is left out, and the same holds for the
                        // composition id below.
                        if (m.idLocalitaDeposito != 0) {
                            w.writeAttribute("idLocalitaDeposito", String.valueOf(m.idLocalitaDeposito));
                        }
                        w.writeAttribute("arrivoDaDeposito", String.valueOf(m.arrivoDaDeposito));
                        // A manovra is timed either by an absolute oraPartenza or relative to a
                        // train passage. When both are set, only oraPartenza is written; with
                        // neither, only the remaining attributes appear.
                        if (m.getOraPartenza() != null) {
                            w.writeAttribute("oraPartenza", String.valueOf(m.getOraPartenza()));
                        } else if (m.getTrenoPassaggio() != null) {
                            attr(w, "deltaInizioRispettoTreno", m.getDeltaInizioRispettoTreno());
                            w.writeAttribute("idTreno", String.valueOf(m.getTrenoPassaggio().getIDTreno().getIDTreno()));
                            w.writeAttribute("passaggio", String.valueOf(m.getTrenoPassaggio().getPassaggio()));
                            attr(w, "trenoPassaggioArrivo", m.isTrenoPassaggioArrivo());
                        }
                        attr(w, "tdsMinimo", m.tdsMinimo);
                        attr(w, "durataManovra", m.durataManovra);
                        if (m.idComposizione != 0) {
                            w.writeAttribute("idComposizione", String.valueOf(m.idComposizione));
                        }
                        // Rolling-stock ids are joined with commas in list order. For example, [4,
                        // 9] gives "4,9". A null or empty list leaves the attribute out.
                        if (m.idRotabili != null && !m.idRotabili.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            for (Integer idr : m.idRotabili) {
                                sb.append(sb.length() == 0 ? "" : ",").append(idr);
                            }
                            w.writeAttribute("idRotabili", sb.toString());
                        }
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            if (areeSim) {
                // zone (file) e set (aree) di simulazione; le localita' per id, come in <localita>
                w.writeStartElement("zonesim");
                // Zones are read from the database as id to description. For each zone, its
                // polygon vertices and its locality ids are queried separately by zone id.
                for (Map.Entry<Integer, String> z : con.leggiZoneSimulazione().entrySet()) {
                    w.writeStartElement("zonasim");
                    w.writeAttribute("idZonaSim", String.valueOf(z.getKey()));
                    attr(w, "descrizione", z.getValue());
                    for (Posizione p : con.leggiPoligonoFileSimulazione(z.getKey())) {
                        w.writeEmptyElement("poligono");
                        w.writeAttribute("lat", String.valueOf(p.latitudine));
                        w.writeAttribute("lon", String.valueOf(p.longitudine));
                    }
                    for (Integer idLoc : con.leggiLocalitaFileSimulazione(z.getKey())) {
                        w.writeEmptyElement("loc");
                        w.writeAttribute("idLoc", String.valueOf(idLoc));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
                w.writeStartElement("setssim");
                // Sets take their locality ids from the AreaSimulazione object itself, while their
                // polygon is queried by idArea.
                for (AreaSimulazione a : con.mapAreeSimulazione().values()) {
                    w.writeStartElement("setsim");
                    w.writeAttribute("idSetSim", String.valueOf(a.idArea));
                    attr(w, "uuid", a.uuid);
                    attr(w, "descrizione", a.descrizione);
                    for (Posizione p : con.leggiPoligonoAreaSimulazione(a.idArea)) {
                        w.writeEmptyElement("poligono");
                        w.writeAttribute("lat", String.valueOf(p.latitudine));
                        w.writeAttribute("lon", String.valueOf(p.longitudine));
                    }
                    for (Integer idLoc : a.localitaComprese) {
                        w.writeEmptyElement("loc");
                        w.writeAttribute("idLoc", String.valueOf(idLoc));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }

            // Closes the root element and ends the document. The flush pushes any XML still
            // buffered in the writer into out before the caller closes it.
            w.writeEndElement();
            w.writeEndDocument();
            w.flush();
        } catch (XMLStreamException ex) {
            // Keeps the original XMLStreamException as the cause, so the caller's log still shows
            // it.
            throw new IOException(ex);
        }
    }

    /** Un elemento "nomi" per ogni tipo codice che ha una descrizione. */
    private static void nomi(XMLStreamWriter w, Describable d, List<IDatiTipoCodice> tipiCodice) throws XMLStreamException {
        // Goes through the tipi codice in list order and asks the object for each description,
        // writing a nomi element only for a non-null one. For example, with tipi 1 and 2 and a
        // name only for 2, a single element with idtipocodice="2" is written.
        for (IDatiTipoCodice tc : tipiCodice) {
            String s = d.getDescrizione(tc);
            if (s != null) {
                w.writeEmptyElement("nomi");
                w.writeAttribute("idtipocodice", String.valueOf(tc.getID()));
                w.writeAttribute("descrizione", s);
            }
        }
    }

    /** Come sopra, per le descrizioni indicizzate per id del tipo codice. */
    private static void nomi(XMLStreamWriter w, Map<Integer, String> descrizioni) throws XMLStreamException {
        // Same output as the named variant, using the element name "nomi".
        nomi(w, "nomi", descrizioni);
    }

    /** Come sopra, con il nome dell'elemento (nomiBinario, nomiSegnaleSx...). */
    private static void nomi(XMLStreamWriter w, String elemento, Map<Integer, String> descrizioni) throws XMLStreamException {
        // A null map writes nothing, and null descriptions are skipped. The order follows the
        // map's iteration.
        if (descrizioni == null) {
            return;
        }
        for (Map.Entry<Integer, String> e : descrizioni.entrySet()) {
            if (e.getValue() != null) {
                w.writeEmptyElement(elemento);
                w.writeAttribute("idtipocodice", String.valueOf(e.getKey()));
                w.writeAttribute("descrizione", e.getValue());
            }
        }
    }

    /** I cambi di composizione di un treno, singolo o di famiglia. */
    private static void cambiComposizione(XMLStreamWriter w, List<IDatiCambioComposizioneTreno> cambi) throws XMLStreamException {
        // Changes whose composition is null are skipped. The rank id and the weights, lengths and
        // speed are optional through attr.
        for (IDatiCambioComposizioneTreno cc : cambi) {
            if (cc.getComposizione() == null) {
                continue;
            }
            w.writeEmptyElement("cambiocomposizione");
            w.writeAttribute("daPassaggio", String.valueOf(cc.getDaPassaggio()));
            w.writeAttribute("idComposizione", String.valueOf(cc.getComposizione().getID()));
            attr(w, "idRango", cc.getRango() == null ? null : cc.getRango().getID());
            attr(w, "pesoTrailer", cc.getPesoTrailer());
            attr(w, "lunghezzaTrailer", cc.getLunghezzaTrailer());
            attr(w, "pesoTotale", cc.getPesoTotale());
            attr(w, "lunghezzaTotale", cc.getLunghezzaTotale());
            attr(w, "velocitaMassima", cc.getVelocitaMassima());
        }
    }

    /** I treni (con passaggio) di una corrispondenza, in arrivo o in partenza. */
    private static void passaggi(XMLStreamWriter w, String elemento, Set<TrenoPassaggioCorrispondenza> treni) throws XMLStreamException {
        // Each train-passage entry writes train id, passaggio, arrival flag and passenger flag,
        // all four always present.
        for (TrenoPassaggioCorrispondenza tp : treni) {
            w.writeEmptyElement(elemento);
            w.writeAttribute("idTreno", String.valueOf(tp.getIDTreno().getIDTreno()));
            w.writeAttribute("passaggio", String.valueOf(tp.getPassaggio()));
            w.writeAttribute("inArrivo", String.valueOf(tp.getInArrivo().isInArrivo()));
            w.writeAttribute("corrispondenzaPasseggeri", String.valueOf(tp.corrispondenzaPasseggeri));
        }
    }

    /**
     * Central rule for optional data: a null value leaves the attribute out entirely. A non-null
     * value is written with String.valueOf, so Integers and Booleans become their decimal or
     * true/false text.
     */
    private static void attr(XMLStreamWriter w, String nome, Object valore) throws XMLStreamException {
        if (valore != null) {
            w.writeAttribute(nome, String.valueOf(valore));
        }
    }

    /**
     * Does nothing for this window.
     */
    @Override
    public void print() {
    }

    /**
     * Does nothing for this window; the backup is written only through the export button.
     */
    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Disposes only when no export is running. A close request during an export is ignored and
        // has to be repeated once the status label shows the outcome.
        if (thread == null) {
            dispose();
        }
    }
}
