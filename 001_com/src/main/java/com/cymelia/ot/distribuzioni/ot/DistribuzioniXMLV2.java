/*
 * Loads a timetable-distribution XML document whose root element is "treno" with version 2 or 3,
 * or builds an empty version 3 document, and keeps it in the doc field that every other method
 * reads or changes. The readers walk fixed paths under the root: environment/param name-value
 * pairs, distributions/distribution with step and param children, assignments/assignment,
 * groups/category/group/train, and stations/selection. Some readers create a missing
 * distributions, assignments or stations container as they go, so reading can change the document.
 * scriviAssegnazioneDistribuzioni appends new elements to those containers, and salva writes the
 * whole document to a file, so changes reach disk only when salva is called afterwards. When
 * loading fails doc is null; leggiDistribuzioneLineareATratti, leggiGruppi,
 * leggiGruppiStazioniSelezionati and leggiAssegnazioneDistribuzioni return null in that case,
 * while the other methods dereference doc directly and need a loaded document.
 */
package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.distribuzioni.DatiDistribuzione;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DistribuzioniXMLV2 {

    /**
     * The DOM that all reads and writes go through; null when the file did not exist, could not be
     * parsed, had a root other than "treno", or carried a version other than 2 or 3.
     */
    private Document doc;
    /**
     * Value of the root "version" attribute, set while loading; the constructor keeps the document
     * only when this is 2 or 3, and both are read by the same methods.
     */
    private int versioneFile;
    /**
     * Message bundle; in the code shown it supplies only the warning text that leggiListeTreni
     * shows when some train numbers cannot be found.
     */
    private ResourceBundle testi;

    /**
     * Three outcomes: a null file builds a fresh document, a path that does not exist leaves doc
     * null, and an existing file is parsed and then kept or dropped depending on its root name and
     * version.
     */
    public DistribuzioniXMLV2(File f, ResourceBundle testi) {
        this.testi = testi;
        if (f != null) {
            try {
                if (!f.exists()) {
                    // A missing file is not treated as an error: nothing is logged and doc stays
                    // null, so the null-checking readers return null.
                    return;
                }

                FileInputStream fis = new FileInputStream(f);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Nessuna entita' o DTD esterna durante la lettura del file
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(fis);

                // The root element decides whether the file belongs to this format; any other root
                // name discards the parsed tree so the object behaves as if nothing had been
                // loaded.
                Node root = doc.getDocumentElement();
                if (!root.getNodeName().equals("treno")) {
                    fis.close();
                    doc = null;
                    return;
                }

                NamedNodeMap map = root.getAttributes();
                // The version attribute is read as an integer, for example version="3" gives 3.
                versioneFile = Integer.parseInt(map.getNamedItem("version").getNodeValue());

                // Both accepted versions keep the whole document as parsed; any other value, for
                // example 1 or 4, closes the stream and sets doc to null.
                if (versioneFile == 2 || versioneFile == 3) {
                    fis.close();
                    return;
                } else {
                    fis.close();
                    doc = null;
                    return;
                }
            } catch (FileNotFoundException ex) {
                // Each caught failure below is logged to the "mainLogger" logger and leaves doc
                // null, so callers see the same state as for an unreadable or foreign file.
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
                return;
            } catch (DOMException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            } catch (IOException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            } catch (ParserConfigurationException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            } catch (SAXException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            }

        } else {
            try {
                // With no file a new in-memory document is built, which callers fill with
                // scriviAssegnazioneDistribuzioni and then save.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                doc = builder.newDocument();

                // The header comment is appended to the document before the root element, so after
                // saving it appears above the treno element.
                Comment comment = doc.createComment(TrenoMain.trenoNaming.getHeaderComment());
                doc.appendChild(comment);

                Element treno = doc.createElement("treno");
                // New documents are marked with version 3, the higher of the two versions the
                // loading branch accepts, so a saved file can be reopened by this class.
                treno.setAttribute("version", "3");
                doc.appendChild(treno);
            } catch (ParserConfigurationException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            }

        }
    }

    /**
     * Serialises doc with an identity Transformer using the given encoding, an explicit XML
     * declaration and indentation; every failure is only logged, so the caller gets no signal that
     * the file was not written.
     */
    protected void salva(String pathDestinazione, String codifica) {
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, codifica);
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This output key is honoured by the JDK's built-in transformer and sets four spaces
            // per nesting level; INDENT alone does not fix the amount.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // The destination file is created or truncated before the transform starts, so a
            // failure during the transform can leave an empty or partial file behind.
            FileOutputStream outstream = new FileOutputStream(pathDestinazione);
            StreamResult result = new StreamResult(outstream);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            outstream.close();

            System.out.println("Done!");
        } catch (FileNotFoundException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        } catch (TransformerConfigurationException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        } catch (TransformerException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds a DatiDistribuzione whose percentage map is filled from the step children of the
     * distribution whose name attribute equals nomeDistribuzione; returns null when doc is null or
     * no distribution has that name.
     */
    public DatiDistribuzione leggiDistribuzioneLineareATratti(String nomeDistribuzione) {
        Node nodoDaCercare = null;

        if (doc == null) {
            return null;
        }
        Node trenoDistributionsNode = null;
        // Prendo il nodo "distributions" del file xml
        NodeList trenoNodes = doc.getChildNodes();
        for (int i = 0; i < trenoNodes.getLength(); i++) {
            Node trenoNode = trenoNodes.item(i);
            if (trenoNode.getNodeName().equals("treno")) {
                NodeList tempNodes = trenoNode.getChildNodes();
                for (int j = 0; j < tempNodes.getLength(); j++) {
                    Node tempNode = tempNodes.item(j);
                    if (tempNode.getNodeName().equals("distributions")) {
                        trenoDistributionsNode = tempNode;
                    }
                }
                if (trenoDistributionsNode == null) {
                    trenoDistributionsNode = doc.createElement("distributions");
                    trenoNode.appendChild(trenoDistributionsNode);
                }
            }
        }

        // The container is non-null here because the constructor only keeps documents whose root
        // is "treno", and the loop above creates the container when it is missing.
        NodeList listaDistribuzioniNodes = trenoDistributionsNode.getChildNodes();

        // The scan does not stop at the first hit, so if two distributions share a name the later
        // one in document order is used; a distribution without a name attribute throws inside the
        // try and is skipped.
        for (int i = 0; i < listaDistribuzioniNodes.getLength(); i++) {
            Node p = listaDistribuzioniNodes.item(i);
            if (p.getNodeName().equals("distribution")) {
                NamedNodeMap nodeMap = p.getAttributes();
                try {
                    if (nodeMap.getNamedItem("name").getNodeValue().equals(nomeDistribuzione)) {
                        nodoDaCercare = p;
                    }
                } catch (NullPointerException npe) {
                }
            }
        }

        if (nodoDaCercare != null) {
            // Starts at Integer.MAX_VALUE so the first step's width always replaces it through
            // Math.min.
            int passo = Integer.MAX_VALUE;
            DatiDistribuzione distribuzione = new DatiDistribuzione();

            NodeList listaTratti = nodoDaCercare.getChildNodes();

            for (int i = 0; i < listaTratti.getLength(); i++) {
                Node d = listaTratti.item(i);
                if (d.getNodeName().equals("step")) {
                    NamedNodeMap nodeMap = d.getAttributes();
                    try {
                        // Il passo calcolato qui non viene usato
                        int da = Math.round(Float.parseFloat(nodeMap.getNamedItem("from").getNodeValue()));

                        passo = Math.min(passo, (Math.round(Float.parseFloat(nodeMap.getNamedItem("to").getNodeValue())) - da));

                        // Any step missing from, to or percentage, or holding a non-numeric value,
                        // throws here and is skipped by the empty catch below, so one bad step
                        // does not discard the distribution.
                        double percentuale = Double.parseDouble(nodeMap.getNamedItem("percentage").getNodeValue());
                        // Percentages are stored as whole tenths: percentage="2.47" gives 24.7 and
                        // Math.round gives 25; two steps with the same rounded start keep the
                        // later value.
                        distribuzione.percentualiDistribuzione.put(da, (int) Math.round(percentuale * 10));
                    } catch (Exception e) {
                    }
                }
            }
            return distribuzione;
        } else {
            return null;
        }
    }

    /**
     * Returns the "delta" environment param as an integer, or Distribuzioni.ARROTONDAMENTO_DEFAULT
     * when no such param exists or its value does not parse; scriviAssegnazioneDistribuzioni
     * writes the same delta and uses it as the width of every step it writes.
     */
    public int leggiArrotondamento() {
        Element root = doc.getDocumentElement();

        NodeList rootNodes = root.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            // Every environment element is searched, and the method returns at the first param
            // named "delta" in document order; because the writer appends params without removing
            // older ones, the earliest one is the one read back.
            if (rootNode.getNodeName().equals("environment")) {
                NodeList environmentNodes = rootNode.getChildNodes();
                for (int j = 0; j < environmentNodes.getLength(); j++) {
                    Node environmentNode = environmentNodes.item(j);
                    if (environmentNode.getNodeName().equals("param")) {
                        NamedNodeMap nodeMap = environmentNode.getAttributes();

                        String nome = nodeMap.getNamedItem("name").getNodeValue();
                        String valore = nodeMap.getNamedItem("value").getNodeValue();

                        if (nome.equals("delta")) {
                            try {
                                // The first matching param decides the result even if it fails to
                                // parse; for example value="x" gives the default and later "delta"
                                // params are not looked at.
                                return Integer.parseInt(valore);
                            } catch (Exception e) {
                                return Distribuzioni.ARROTONDAMENTO_DEFAULT;
                            }
                        }
                    }
                }
            }
        }
        return Distribuzioni.ARROTONDAMENTO_DEFAULT;
    }

    /**
     * Returns the value of the first "setSim" environment param, or an empty string when there is
     * none, so callers cannot tell an absent param from one whose value is empty.
     */
    public String leggiSetSimulazione() {
        Element root = doc.getDocumentElement();

        NodeList rootNodes = root.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("environment")) {
                NodeList environmentNodes = rootNode.getChildNodes();
                for (int j = 0; j < environmentNodes.getLength(); j++) {
                    Node environmentNode = environmentNodes.item(j);
                    if (environmentNode.getNodeName().equals("param")) {
                        NamedNodeMap nodeMap = environmentNode.getAttributes();

                        String nome = nodeMap.getNamedItem("name").getNodeValue();
                        String valore = nodeMap.getNamedItem("value").getNodeValue();

                        if (nome.equals("setSim")) {
                            return valore;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the value of the first "typeName" environment param, or an empty string when none is
     * present; the value is returned exactly as stored.
     */
    public String leggiTipoCodice() {
        Element root = doc.getDocumentElement();

        NodeList rootNodes = root.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("environment")) {
                NodeList environmentNodes = rootNode.getChildNodes();
                for (int j = 0; j < environmentNodes.getLength(); j++) {
                    Node environmentNode = environmentNodes.item(j);
                    if (environmentNode.getNodeName().equals("param")) {
                        NamedNodeMap nodeMap = environmentNode.getAttributes();

                        String nome = nodeMap.getNamedItem("name").getNodeValue();
                        String valore = nodeMap.getNamedItem("value").getNodeValue();

                        if (nome.equals("typeName")) {
                            return valore;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the "date" param as milliseconds since the epoch, the form
     * scriviAssegnazioneDistribuzioni writes with getTime; for example value="1000" gives a Date
     * one second after the epoch.
     */
    public Date leggiData() {
        Element root = doc.getDocumentElement();

        NodeList rootNodes = root.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("environment")) {
                NodeList environmentNodes = rootNode.getChildNodes();
                for (int j = 0; j < environmentNodes.getLength(); j++) {
                    Node environmentNode = environmentNodes.item(j);
                    if (environmentNode.getNodeName().equals("param")) {
                        NamedNodeMap nodeMap = environmentNode.getAttributes();

                        String nome = nodeMap.getNamedItem("name").getNodeValue();
                        String valore = nodeMap.getNamedItem("value").getNodeValue();

                        if (nome.equals("date")) {
                            try {
                                // A non-numeric value in the first "date" param gives null at
                                // once, and later "date" params are not consulted.
                                return new Date(Long.parseLong(valore));
                            } catch (Exception e) {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Start time as stored by the writer from its startTime argument; null when the param is
     * missing or not an integer.
     */
    public Integer leggiOraInizio() {
        return leggiValoreIntero("startTime");
    }

    /**
     * Duration as stored by the writer from its duration argument; null when the param is missing
     * or not an integer.
     */
    public Integer leggiDurata() {
        return leggiValoreIntero("duration");
    }

    /**
     * Shared lookup for integer environment params: it returns at the first param whose name
     * matches, parsed with Integer.parseInt, so value="90" gives 90 while "90.5" or an empty value
     * gives null.
     */
    private Integer leggiValoreIntero(String nomeParam) {
        Element root = doc.getDocumentElement();

        NodeList rootNodes = root.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("environment")) {
                NodeList environmentNodes = rootNode.getChildNodes();
                for (int j = 0; j < environmentNodes.getLength(); j++) {
                    Node environmentNode = environmentNodes.item(j);
                    if (environmentNode.getNodeName().equals("param")) {
                        NamedNodeMap nodeMap = environmentNode.getAttributes();

                        String nome = nodeMap.getNamedItem("name").getNodeValue();
                        String valore = nodeMap.getNamedItem("value").getNodeValue();

                        if (nome.equals(nomeParam)) {
                            Integer risultato = null;
                            try {
                                return Integer.parseInt(valore);
                            } catch (Exception e) {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lists every train group under groups/category/group in document order, with its name,
     * numeric groupId, the name of its enclosing category as folder, and its colour; returns null
     * only when no document is loaded.
     */
    public LinkedList<DatiGruppoTreni> leggiGruppi() {
        if (doc == null) {
            return null;
        }
        Node root = doc.getDocumentElement();
        LinkedList<DatiGruppoTreni> ListaGruppi = new LinkedList<DatiGruppoTreni>();
        NodeList rootNodes = root.getChildNodes();

        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("groups")) {
                NodeList groupList = rootNode.getChildNodes();

                for (int j = 0; j < groupList.getLength(); j++) {

                    Node groupFolder = groupList.item(j);
                    if (groupFolder.getNodeName().equals("category")) {
                        NodeList groups = groupFolder.getChildNodes();
                        // The category name is read once per category and copied into every group
                        // it contains, which is what getIdGruppo later matches together with the
                        // group name.
                        String categoria = groupFolder.getAttributes().getNamedItem("name").getNodeValue();

                        for (int k = 0; k < groups.getLength(); k++) {
                            Node group = groups.item(k);
                            if (group.getNodeName().equals("group")) {
                                NamedNodeMap groupMap = group.getAttributes();

                                String nomeGruppo = groupMap.getNamedItem("name").getNodeValue();
                                // The group id must be a plain integer, for example groupId="7"
                                // gives 7.
                                Integer idGruppo = Integer.parseInt(groupMap.getNamedItem("groupId").getNodeValue());
                                String coloreGruppo = groupMap.getNamedItem("color").getNodeValue();

                                DatiGruppoTreni dati = new DatiGruppoTreni();
                                try {
                                    dati.nome = nomeGruppo;
                                    dati.idGruppo = idGruppo;
                                    dati.folder = categoria;
                                    // The colour uses the "r, g, b" text written by
                                    // getColoreGruppo: "255, 0, 12" splits on commas, each part is
                                    // trimmed, and the result is new Color(255, 0, 12).
                                    String[] colore = coloreGruppo.split(",");

                                    int r = Integer.parseInt(colore[0].trim());
                                    int g = Integer.parseInt(colore[1].trim());
                                    int b = Integer.parseInt(colore[2].trim());
                                    dati.colore = new Color(r, g, b);

                                    // A group is added only when its colour parses; fewer than
                                    // three parts, a non-numeric part or a component outside 0 to
                                    // 255 throws and the empty catch drops that group from the
                                    // list.
                                    ListaGruppi.add(dati);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }

        return ListaGruppi;
    }

    /**
     * Ricostruisce l'albero dei gruppi treni dal documento.
     *
     * @return per ogni treno trovato, il suo nodo nell'albero
     */
    protected Map<TrenoRiferimento, DistribuzioniTreeMutableTreeNode> leggiListeTreni(
            DistribuzioniTreeMutableTreeNode distributionsTreeRoot, InterfacciaOrario timetableInterface) {
        boolean trenoNonTrovato = false;
        Map<TrenoRiferimento, DistribuzioniTreeMutableTreeNode> nodiTreniMap = new HashMap<>();
        Node root = doc.getDocumentElement();
        // Clearing the existing children first means repeated calls replace the tree rather than
        // stacking a second copy of every category under the root.
        distributionsTreeRoot.removeAllChildren();

        NodeList rootNodes = root.getChildNodes();

        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("groups")) {
                NodeList groupFolders = rootNode.getChildNodes();

                for (int j = 0; j < groupFolders.getLength(); j++) {

                    Node groupFolder = groupFolders.item(j);
                    if (groupFolder.getNodeName().equals("category")) {
                        NamedNodeMap groupFolderMap = groupFolder.getAttributes();
                        // One tree level per element: a category node under the root, group nodes
                        // under it and train nodes under each group, with each node labelled by
                        // its name or number attribute.
                        DistribuzioniTreeMutableTreeNode folderNode = new DistribuzioniTreeMutableTreeNode(
                                groupFolderMap.getNamedItem("name").getNodeValue());
                        distributionsTreeRoot.add(folderNode);

                        NodeList groups = groupFolder.getChildNodes();

                        for (int k = 0; k < groups.getLength(); k++) {
                            Node group = groups.item(k);
                            if (group.getNodeName().equals("group")) {
                                NamedNodeMap groupMap = group.getAttributes();
                                DistribuzioniTreeMutableTreeNode groupNode = new DistribuzioniTreeMutableTreeNode(
                                        groupMap.getNamedItem("name").getNodeValue());
                                // A group without a groupId attribute is still shown, and its
                                // trains receive a null group id.
                                Integer idGruppo = null;
                                if (groupMap.getNamedItem("groupId") != null) {
                                    idGruppo = Integer.parseInt(groupMap.getNamedItem("groupId").getNodeValue());
                                }

                                // Group nodes are attached even if none of their trains is found,
                                // so empty groups remain visible in the tree.
                                folderNode.add(groupNode);

                                NodeList trainNodes = group.getChildNodes();

                                for (int l = 0; l < trainNodes.getLength(); l++) {
                                    Node trainNode = trainNodes.item(l);

                                    if (trainNode.getNodeName().equals("train")) {
                                        NamedNodeMap trainMap = trainNode.getAttributes();
                                        String numeroTreno = trainMap.getNamedItem("number").getNodeValue();
                                        // Train numbers are resolved through the timetable's train
                                        // index; a number it does not know gives null, and that
                                        // train is left out of the tree and out of the returned
                                        // map.
                                        TrenoRiferimento treno = timetableInterface.getTrainIndex().findByNumber(numeroTreno);
                                        if (treno != null) {
                                            DistribuzioniTreeMutableTreeNode trainnode = new DistribuzioniTreeMutableTreeNode(
                                                    numeroTreno);
                                            trainnode.setTreno(idGruppo,
                                                    new TrainRef(treno));
                                            groupNode.add(trainnode);
                                            // The map is keyed by the timetable reference; if the
                                            // same number appears in two groups and the index
                                            // returns equal references, the later node replaces
                                            // the earlier one in the map while both stay in the
                                            // tree.
                                            nodiTreniMap.put(treno, trainnode);
                                        } else {
                                            trenoNonTrovato = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (trenoNonTrovato) {
            // The dialog has no parent component and shows the warning text from the message
            // bundle with an empty title.
            Dialogs.showMessageWithType(null,
                    testi.getString("Distribuzioni.numeriTreniNonValidiTrovati"), "", Dialogs.WARNING_MESSAGE_TYPE);
        }
        return nodiTreniMap;
    }

    /**
     * Maps each train number listed under any group to that group's groupId, or to null when the
     * group has none; unlike leggiListeTreni it does not consult the timetable, so unknown numbers
     * are included.
     */
    public Map<String, Integer> apriListeTreni() {
        Node root = doc.getDocumentElement();
        Map<String, Integer> apertureTreni = new HashMap<>();
        NodeList rootNodes = root.getChildNodes();

        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("groups")) {
                NodeList groupFolders = rootNode.getChildNodes();

                for (int j = 0; j < groupFolders.getLength(); j++) {

                    Node groupFolder = groupFolders.item(j);
                    if (groupFolder.getNodeName().equals("category")) {
                        NodeList groups = groupFolder.getChildNodes();

                        for (int k = 0; k < groups.getLength(); k++) {
                            Node group = groups.item(k);
                            if (group.getNodeName().equals("group")) {
                                NamedNodeMap groupMap = group.getAttributes();

                                NodeList trainNodes = group.getChildNodes();

                                for (int l = 0; l < trainNodes.getLength(); l++) {
                                    Node trainNode = trainNodes.item(l);

                                    if (trainNode.getNodeName().equals("train")) {
                                        NamedNodeMap trainMap = trainNode.getAttributes();
                                        String numeroTreno = trainMap.getNamedItem("number").getNodeValue();
                                        Integer id = null;
                                        // The group id is re-read for every train in the group;
                                        // the result is the same for each train of one group.
                                        if (groupMap.getNamedItem("groupId") != null) {
                                            id = Integer.parseInt(groupMap.getNamedItem("groupId").getNodeValue());
                                        }
                                        // A train number listed in several groups ends up mapped
                                        // to the last of those groups in document order, because
                                        // later puts overwrite earlier ones.
                                        apertureTreni.put(numeroTreno, id);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return apertureTreni;
    }

    /**
     * Returns the groupId of every stations/selection element in document order, duplicates
     * included; returns null when no document is loaded and an empty list when there are no
     * selections.
     */
    public List<Integer> leggiGruppiStazioniSelezionati() {
        if (doc == null) {
            return null;
        }

        List<Integer> idGruppiStazioni = new LinkedList<Integer>();

        Node stationsNode = null;

        // Prendo il nodo "stations" del file xml
        NodeList trenoNodes = doc.getChildNodes();
        for (int i = 0; i < trenoNodes.getLength(); i++) {
            Node trenoNode = trenoNodes.item(i);
            if (trenoNode.getNodeName().equals("treno")) {
                NodeList tempNodes = trenoNode.getChildNodes();
                for (int j = 0; j < tempNodes.getLength(); j++) {
                    Node tempNode = tempNodes.item(j);

                    if (tempNode.getNodeName().equals("stations")) {
                        stationsNode = tempNode;
                    }
                }
                if (stationsNode == null) {
                    stationsNode = doc.createElement("stations");
                    trenoNode.appendChild(stationsNode);
                }
            }
        }

        NodeList listaGruppiNodes = stationsNode.getChildNodes();

        for (int i = 0; i < listaGruppiNodes.getLength(); i++) {
            Node p = listaGruppiNodes.item(i);
            if (p.getNodeName().equals("selection")) {
                NamedNodeMap nodeMap = p.getAttributes();
                try {
                    // A selection without a groupId or with a non-integer value throws here and is
                    // skipped by the empty catch.
                    int idGruppo = Integer.parseInt(nodeMap.getNamedItem("groupId").getNodeValue());
                    idGruppiStazioni.add(idGruppo);
                } catch (Exception e) {
                }
            }
        }
        return idGruppiStazioni;
    }

    /**
     * Two passes over the document: the first turns each recognised distribution into a key with
     * an empty assignment list, and the second attaches each assignment to the distributions whose
     * name it names, so the distribution pass must run first.
     */
    public Map<Distribution, List<Assignment>> leggiAssegnazioneDistribuzioni() {
        if (doc == null) {
            return null;
        }

        // A LinkedHashMap keeps the distributions in the order they appear in the file, which is
        // also the order scriviAssegnazioneDistribuzioni writes them back.
        Map<Distribution, List<Assignment>> map = new LinkedHashMap<>();

        Node distributionsNode = null;
        Node assignmentsNode = null;

        // Prendo i nodi "distributions" e "assignments" del file xml
        NodeList trenoNodes = doc.getChildNodes();
        for (int i = 0; i < trenoNodes.getLength(); i++) {
            Node trenoNode = trenoNodes.item(i);
            if (trenoNode.getNodeName().equals("treno")) {
                NodeList tempNodes = trenoNode.getChildNodes();
                for (int j = 0; j < tempNodes.getLength(); j++) {
                    Node tempNode = tempNodes.item(j);
                    if (tempNode.getNodeName().equals("distributions")) {
                        distributionsNode = tempNode;
                    } else if (tempNode.getNodeName().equals("assignments")) {
                        assignmentsNode = tempNode;
                    }
                }
                if (distributionsNode == null) {
                    distributionsNode = doc.createElement("distributions");
                    trenoNode.appendChild(distributionsNode);
                }
                if (assignmentsNode == null) {
                    assignmentsNode = doc.createElement("assignments");
                    trenoNode.appendChild(assignmentsNode);
                }
            }
        }

        NodeList listaDistribuzioniNodes = distributionsNode.getChildNodes();

        for (int i = 0; i < listaDistribuzioniNodes.getLength(); i++) {
            Node p = listaDistribuzioniNodes.item(i);
            if (p.getNodeName().equals("distribution")) {
                NamedNodeMap nodeMap = p.getAttributes();
                try {
                    int passo = Integer.MAX_VALUE;
                    // A distribution without a name or type attribute throws here and is dropped
                    // by the outer NullPointerException catch.
                    String name = nodeMap.getNamedItem("name").getNodeValue();
                    String typeValue = nodeMap.getNamedItem("type").getNodeValue();
                    String mvtValue = null;
                    // The mvt attribute is optional at this point; when absent mvtValue stays
                    // null.
                    try {
                        mvtValue = nodeMap.getNamedItem("mvt").getNodeValue();
                    } catch (Exception e) {
                    }
                    DistributionType type = getDistributionTypeFromString(typeValue);

                    // Le distribuzioni di tipo non riconosciuto vengono ignorate
                    if (type != null) {
                        Map<Integer, Integer> histogram = new HashMap<>();
                        Boolean mvt = null;
                        // mvt is "1" for true and "0" for false; any other text gives null, which
                        // later keeps a parametric distribution out of the result.
                        if (mvtValue != null) {
                            mvt = mvtValue.equals("1") ? true : mvtValue.equals("0") ? false : null;
                        }
                        Double p1 = null;
                        Double p2 = null;
                        Double p3 = null;
                        Integer startCut = null;
                        Integer endCut = null;
                        Integer tailStart = null;
                        Double tailStartPct = null;
                        Integer tailEnd = null;
                        Boolean startCutToTail = null;
                        NodeList listaTratti = p.getChildNodes();

                        for (int j = 0; j < listaTratti.getLength(); j++) {
                            Node d = listaTratti.item(j);
                            if (d.getNodeName().equals("step")) {
                                NamedNodeMap nodeMapStep = d.getAttributes();
                                try {
                                    // Il passo calcolato qui non viene usato
                                    int da = Math.round(Float.parseFloat(nodeMapStep.getNamedItem("from").getNodeValue()));

                                    // The width from the next step's to value is folded into passo
                                    // with Math.min, while the map key comes from the rounded from
                                    // value.
                                    passo = Math.min(passo,
                                            (Math.round(Float.parseFloat(nodeMapStep.getNamedItem("to").getNodeValue())) - da));

                                    double percentuale = Double.parseDouble(nodeMapStep.getNamedItem("percentage").getNodeValue());
                                    // Same tenths encoding as the other readers, rounded:
                                    // percentage="2.47" stores 25 under the rounded start value.
                                    histogram.put(da, (int) Math.round(percentuale * 10));
                                } catch (NullPointerException | NumberFormatException e) {
                                }
                            } else if (d.getNodeName().equals("param")) { // I param sono parte della distribuzione dati, p1, p2, etc
                                NamedNodeMap nodeMapParam = d.getAttributes();
                                try {
                                    String paramName = nodeMapParam.getNamedItem("name").getNodeValue();
                                    String paramValue = nodeMapParam.getNamedItem("value").getNodeValue();
                                    if (paramValue != null) {
                                        // Unknown param names fall through the switch and are
                                        // ignored; the integer params are truncated rather than
                                        // rounded, so value="12.9" gives 12, and the writer's
                                        // "12.0" comes back as 12.
                                        switch (paramName) {
                                        case "p1":
                                            p1 = Double.parseDouble(paramValue);
                                            break;
                                        case "p2":
                                            p2 = Double.parseDouble(paramValue);
                                            break;
                                        case "p3":
                                            p3 = Double.parseDouble(paramValue);
                                            break;
                                        case "startCut":
                                            startCut = (int) Double.parseDouble(paramValue);
                                            break;
                                        case "endCut":
                                            endCut = (int) Double.parseDouble(paramValue);
                                            break;
                                        case "tailStart":
                                            tailStart = (int) Double.parseDouble(paramValue);
                                            break;
                                        case "tailStartPct":
                                            tailStartPct = Double.parseDouble(paramValue);
                                            break;
                                        case "tailEnd":
                                            tailEnd = (int) Double.parseDouble(paramValue);
                                            break;
                                        case "startCutToTail":
                                            // Only "1" and "0" give a boolean; anything else
                                            // leaves startCutToTail null, which the constructor
                                            // call below turns into false.
                                            startCutToTail = paramValue.equals("1") ? true
                                                    : paramValue.equals("0") ? false : null;
                                            break;
                                        }

                                    }
                                } catch (NullPointerException | NumberFormatException e) {
                                }
                            }
                        }

                        Distribution distribution = null;

                        // A piecewise linear distribution is built from its steps alone and
                        // ignores any params or mvt value; every other recognised type needs p1,
                        // p2, p3 and mvt, otherwise the distribution is dropped without notice.
                        if (type.equals(DistributionType.CUSTOM)) {
                            distribution = new Distribution(name, histogram);
                        } else if (p1 != null && p2 != null && p3 != null && mvt != null) {
                            distribution = new Distribution(name, mvt, p1, p2, p3, type, startCut, endCut, tailStart,
                                    tailStartPct, tailEnd, startCutToTail == null ? false : startCutToTail);
                            // For parametric types the histogram field is then set to the step
                            // values read from the file.
                            distribution.histogram = histogram;
                        }

                        if (distribution != null) {
                            map.put(distribution, new LinkedList<Assignment>());
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        }

        // Secondo loop per gli assignment
        NodeList listaAssignmentsNodes = assignmentsNode.getChildNodes();

        for (int i = 0; i < listaAssignmentsNodes.getLength(); i++) {
            Node p = listaAssignmentsNodes.item(i);
            if (p.getNodeName().equals("assignment")) {
                NamedNodeMap attributeMap = p.getAttributes();
                try {
                    Integer stationGroupId = Integer.parseInt(attributeMap.getNamedItem("stationGroup").getNodeValue());
                    Integer trainGroupId = null;
                    try {
                        // trainGroup is optional while parsing, but the check below discards any
                        // assignment whose trainGroup is missing or not an integer.
                        trainGroupId = Integer.parseInt(attributeMap.getNamedItem("trainGroup").getNodeValue());
                    } catch (Exception e) {
                    }
                    String isPeakValue = attributeMap.getNamedItem("peak").getNodeValue();
                    String distributionName = attributeMap.getNamedItem("distribution").getNodeValue();
                    // peak must be "1" or "0"; any other value gives null and the assignment is
                    // skipped.
                    Boolean isPeak = isPeakValue.equals("1") ? true : isPeakValue.equals("0") ? false : null;

                    if (isPeak != null && stationGroupId != null && trainGroupId != null && distributionName != null) {
                        // Every key whose name matches receives its own Assignment, so if two
                        // distributions share a name the assignment is added to both lists.
                        for (Distribution distribution : map.keySet()) {
                            if (distribution.name.equals(distributionName)) {
                                map.get(distribution).add(new Assignment(stationGroupId, trainGroupId, isPeak));
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        }
        return map;
    }

    /**
     * Maps the type text stored in the file to a DistributionType; any text not listed gives null,
     * which both readers treat as a distribution to skip.
     */
    private DistributionType getDistributionTypeFromString(String typeValue) {
        switch (typeValue) {
        case "piecewise linear":
            return DistributionType.CUSTOM;
        case "normal":
            return DistributionType.NORMAL;
        case "lognormal":
            return DistributionType.LOGNORMAL;
        case "loglogistic":
            return DistributionType.LOGLOGISTIC;
        case "exponential":
            return DistributionType.EXPONENTIAL;
        case "weibull":
            return DistributionType.WEIBULL;
        case "gamma":
            return DistributionType.GAMMA;
        // The writer saves both AUTO and LOADEDAUTO as "loaded auto", so an AUTO distribution is
        // read back as LOADEDAUTO.
        case "loaded auto":
            return DistributionType.LOADEDAUTO;
        }
        return null;
    }

    /**
     * Builds stationGroupId to trainGroupId to DatiDistribuzione for the assignments whose peak
     * flag matches dailyRange; each entry carries its distribution's step percentages, and only
     * root-level distributions and assignments elements are read, none being created.
     */
    public Map<Integer, Map<Integer, DatiDistribuzione>> apriDatiDistribuzioni(String dailyRange) {
        Node root = doc.getDocumentElement();

        Map<String, Distribution> nomeToDistribuzioneMap = new HashMap<>();

        NodeList rootNodes = root.getChildNodes();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("distributions")) {
                NodeList distributionsNodes = rootNode.getChildNodes();

                for (int j = 0; j < distributionsNodes.getLength(); j++) {
                    Node distributionNode = distributionsNodes.item(j);
                    if (distributionNode.getNodeName().equals("distribution")) {
                        NodeList distributionNodes = distributionNode.getChildNodes();
                        NamedNodeMap distributionNodeMap = distributionNode.getAttributes();
                        String mvtValue = distributionNodeMap.getNamedItem("mvt").getNodeValue();
                        @SuppressWarnings("unused")
                        boolean mvt = mvtValue.equals("1");

                        String distributionNodeName = distributionNodeMap.getNamedItem("name").getNodeValue();
                        String typeValue = distributionNodeMap.getNamedItem("type").getNodeValue();

                        DistributionType type = getDistributionTypeFromString(typeValue);
                        if (type != null) {
                            Map<Integer, Integer> histogram = new HashMap<>();
                            for (int k = 0; k < distributionNodes.getLength(); k++) {
                                Node stepNode = distributionNodes.item(k);
                                if (stepNode.getNodeName().equals("step")) {
                                    NamedNodeMap stepNodeMap = stepNode.getAttributes();
                                    // Unlike leggiAssegnazioneDistribuzioni, values here are
                                    // truncated: from="12.6" gives 12 and percentage="2.47" gives
                                    // 10 × 2.47 = 24.7, stored as 24 rather than 25.
                                    int fromValue = (int) Double.parseDouble(stepNodeMap.getNamedItem("from").getNodeValue());
                                    int percentageValue = (int) (10 * Double
                                            .parseDouble(stepNodeMap.getNamedItem("percentage").getNodeValue()));
                                    histogram.put(fromValue, percentageValue);
                                }
                            }

                            // Every recognised type is stored through the histogram-only
                            // constructor, so parametric params play no part in this result; a
                            // name used twice keeps the later distribution.
                            nomeToDistribuzioneMap.put(distributionNodeName, new Distribution(distributionNodeName, histogram));
                        }
                    }
                }

            }
        }

        Map<String, List<Assignment>> nomeToListaAssignmentsMap = new HashMap<>();
        for (int i = 0; i < rootNodes.getLength(); i++) {
            Node rootNode = rootNodes.item(i);
            if (rootNode.getNodeName().equals("assignments")) {
                NodeList assignmentsNodes = rootNode.getChildNodes();
                for (int j = 0; j < assignmentsNodes.getLength(); j++) {
                    Node assignmentNode = assignmentsNodes.item(j);
                    if (assignmentNode.getNodeName().equals("assignment")) {
                        NamedNodeMap assignmentNodeMap = assignmentNode.getAttributes();
                        String distributionNodeName = assignmentNodeMap.getNamedItem("distribution").getNodeValue();

                        // Il valore peak di questa riga di assignments va considerato solo se lo stiamo cercando
                        boolean peakValue = assignmentNodeMap.getNamedItem("peak").getNodeValue().equals("1");

                        // Keeps the row only when its peak flag agrees with dailyRange: with
                        // "onPeak" only peak="1" rows stay, and with any other value, for example
                        // "offPeak", only peak="0" rows stay.
                        if (peakValue && dailyRange.equals("onPeak")) {
                            // deve rimanere lo stesso valore
                        } else if (!peakValue && !dailyRange.equals("onPeak")) {
                            // deve rimanere lo stesso valore
                        } else {
                            continue;
                        }

                        int stationGroupId = Integer
                                .parseInt(assignmentNodeMap.getNamedItem("stationGroup").getNodeValue());
                        int trainGroupId = Integer
                                .parseInt(assignmentNodeMap.getNamedItem("trainGroup").getNodeValue());
                        // Assignments are grouped by distribution name, keeping the order in which
                        // they appear in the file within each name.
                        if (!nomeToListaAssignmentsMap.containsKey(distributionNodeName)) {
                            nomeToListaAssignmentsMap.put(distributionNodeName, new LinkedList<Assignment>());
                        }
                        nomeToListaAssignmentsMap.get(distributionNodeName)
                                .add(new Assignment(stationGroupId, trainGroupId, peakValue));
                    }
                }
            }
        }

        // Mettiamo tutto insieme
        Map<Integer, Map<Integer, DatiDistribuzione>> risultatoMap = new HashMap<>();
        // Names with assignments but no recognised distribution are skipped; names are visited in
        // HashMap order, so when two distributions are assigned to the same station and train
        // group pair, the one stored last in the result is not fixed by document order.
        for (String nomeDistribuzione : nomeToListaAssignmentsMap.keySet()) {
            Distribution distribution = nomeToDistribuzioneMap.get(nomeDistribuzione);
            if (distribution == null) {
                continue;
            }
            for (Assignment assignment : nomeToListaAssignmentsMap.get(nomeDistribuzione)) {
                DatiDistribuzione datiDistribuzione = new DatiDistribuzione();
                datiDistribuzione.idGruppo = assignment.trainGroupId;
                datiDistribuzione.idTipoLocalita = assignment.stationGroupId;
                // The same histogram map is placed in every entry built from one distribution, so
                // a change made through one entry is seen by all of them.
                datiDistribuzione.percentualiDistribuzione = distribution.histogram;
                if (!risultatoMap.containsKey(assignment.stationGroupId)) {
                    risultatoMap.put(assignment.stationGroupId, new HashMap<Integer, DatiDistribuzione>());
                }
                // One entry per station group and train group pair; a later assignment for the
                // same pair replaces the earlier one.
                risultatoMap.get(assignment.stationGroupId).put(assignment.trainGroupId, datiDistribuzione);
            }
        }
        return risultatoMap;
    }

    /**
     * Scrive nel documento i parametri di ambiente, le distribuzioni, le
     * assegnazioni, i gruppi di treni e i gruppi di stazioni selezionati.
     */
    public void scriviAssegnazioneDistribuzioni(InterfacciaOrario timetableInterface,
            DistribuzioniTreeMutableTreeNode treeRoot, LinkedList<DatiGruppoTreni> gruppi,
            List<DatiTipoDiLocalitaDistr> gruppiLocalita, String setSim,
            Map<Distribution, List<Assignment>> assignments, String typeName, Date date, int delta, int startTime,
            int duration) {

        // Containers are looked up under the root and any that are missing are appended; existing
        // children are kept, so writing into a loaded document adds a second set of elements after
        // the first, and the environment readers return the first param they meet.
        Node distributionsNode = null;
        Node assignmentsNode = null;
        Node groupsNode = null;
        Node environmentNode = null;
        Node stationsNode = null;

        // Prendo i nodi principali del file xml, creandoli se mancano
        NodeList trenoNodes = doc.getChildNodes();
        for (int i = 0; i < trenoNodes.getLength(); i++) {
            Node trenoNode = trenoNodes.item(i);
            if (trenoNode.getNodeName().equals("treno")) {
                NodeList tempNodes = trenoNode.getChildNodes();
                for (int j = 0; j < tempNodes.getLength(); j++) {
                    Node tempNode = tempNodes.item(j);
                    if (tempNode.getNodeName().equals("distributions")) {
                        distributionsNode = tempNode;
                    } else if (tempNode.getNodeName().equals("assignments")) {
                        assignmentsNode = tempNode;
                    } else if (tempNode.getNodeName().equals("groups")) {
                        groupsNode = tempNode;
                    } else if (tempNode.getNodeName().equals("environment")) {
                        environmentNode = tempNode;
                    } else if (tempNode.getNodeName().equals("stations")) {
                        stationsNode = tempNode;
                    }
                }
                if (distributionsNode == null) {
                    distributionsNode = doc.createElement("distributions");
                    trenoNode.appendChild(distributionsNode);
                }
                if (assignmentsNode == null) {
                    assignmentsNode = doc.createElement("assignments");
                    trenoNode.appendChild(assignmentsNode);
                }
                if (groupsNode == null) {
                    groupsNode = doc.createElement("groups");
                    trenoNode.appendChild(groupsNode);
                }
                if (environmentNode == null) {
                    environmentNode = doc.createElement("environment");
                    trenoNode.appendChild(environmentNode);
                }
                if (stationsNode == null) {
                    stationsNode = doc.createElement("stations");
                    trenoNode.appendChild(stationsNode);
                }
            }
        }

        // Six environment params are written in a fixed order, all as text; the environment
        // readers look them up by name, so their order does not affect reading.
        Element paramSetSim = doc.createElement("param");
        paramSetSim.setAttribute("name", "setSim");
        paramSetSim.setAttribute("value", setSim);

        Element paramTypeName = doc.createElement("param");
        paramTypeName.setAttribute("name", "typeName");
        paramTypeName.setAttribute("value", typeName);

        Element paramDate = doc.createElement("param");
        paramDate.setAttribute("name", "date");
        // The date is stored as epoch milliseconds, the form leggiData parses back, so date must
        // not be null.
        paramDate.setAttribute("value", date.getTime() + "");

        Element paramDelta = doc.createElement("param");
        paramDelta.setAttribute("name", "delta");
        // delta is stored for leggiArrotondamento and is also the step width used for every
        // distribution below.
        paramDelta.setAttribute("value", delta + "");

        Element paramStartTime = doc.createElement("param");
        paramStartTime.setAttribute("name", "startTime");
        paramStartTime.setAttribute("value", startTime + "");

        Element paramDuration = doc.createElement("param");
        paramDuration.setAttribute("name", "duration");
        paramDuration.setAttribute("value", duration + "");

        environmentNode.appendChild(paramSetSim);
        environmentNode.appendChild(paramTypeName);
        environmentNode.appendChild(paramDate);
        environmentNode.appendChild(paramDelta);
        environmentNode.appendChild(paramStartTime);
        environmentNode.appendChild(paramDuration);

        // Prima inserisco le distribuzioni
        for (Distribution distribution : assignments.keySet()) {
            Element ad = doc.createElement("distribution");
            ad.setAttribute("name", distribution.name);

            // AUTO viene salvato come "loaded auto"
            String value = null;
            // Each type maps to the text that getDistributionTypeFromString reads back; a type not
            // listed reaches the default branch, and that distribution element is not written at
            // all.
            switch (distribution.type) {
            case AUTO:
            case LOADEDAUTO:
                value = "loaded auto";
                break;
            case CUSTOM:
                value = "piecewise linear";
                break;
            case NORMAL:
                value = "normal";
                break;
            case WEIBULL:
                value = "weibull";
                break;
            case LOGNORMAL:
                value = "lognormal";
                break;
            case EXPONENTIAL:
                value = "exponential";
                break;
            case LOGLOGISTIC:
                value = "loglogistic";
                break;
            case GAMMA:
                value = "gamma";
                break;
            default:
                continue;
            }

            ad.setAttribute("type", value);
            // mvt is always written as "1" or "0", the two values the readers accept.
            ad.setAttribute("mvt", distribution.mvtParams ? "1" : "0");

            if (distribution.histogram == null) {
                System.out.println("HERE");
            }
            // Steps are written in ascending order of start value; each spans from step to step +
            // delta, and the stored tenths become units again: key 60 with value 25 and delta 15
            // gives from "60.0", to "75.0" and percentage "2.5".
            List<Integer> sortedSteps = new LinkedList<>(distribution.histogram.keySet());
            Collections.sort(sortedSteps);
            for (Integer step : sortedSteps) {
                ad.appendChild(creaStep(step, step + delta, distribution.histogram.get(step) / 10.0));
            }

            // Parametric types also write p1, p2 and p3 plus the optional params that are set,
            // which is what leggiAssegnazioneDistribuzioni needs to rebuild them; piecewise linear
            // distributions write only their steps.
            if (!value.equals("piecewise linear")) {
                ad.appendChild(creaParam("p1", distribution.p1));
                ad.appendChild(creaParam("p2", distribution.p2));
                ad.appendChild(creaParam("p3", distribution.p3));
                if (distribution.startCut != null) {
                    ad.appendChild(creaParam("startCut", distribution.startCut));
                    // startCutToTail is written only together with startCut; when it is absent the
                    // reader treats it as false.
                    ad.appendChild(creaParam("startCutToTail", distribution.startCutToTail ? 1 : 0));
                }
                if (distribution.endCut != null) {
                    ad.appendChild(creaParam("endCut", distribution.endCut));
                }
                if (distribution.tailStart != null) {
                    ad.appendChild(creaParam("tailStart", distribution.tailStart));
                }
                if (distribution.tailEnd != null) {
                    ad.appendChild(creaParam("tailEnd", distribution.tailEnd));
                }
                if (distribution.tailStartPct != null) {
                    ad.appendChild(creaParam("tailStartPct", distribution.tailStartPct));
                }
            }

            distributionsNode.appendChild(ad);
        }

        // Poi inserisco le assegnazioni
        for (Distribution distribution : assignments.keySet()) {
            for (Assignment assignment : assignments.get(distribution)) {
                Element assignaz = doc.createElement("assignment");
                assignaz.setAttribute("trainGroup", assignment.trainGroupId.toString());
                assignaz.setAttribute("stationGroup", assignment.stationGroupId.toString());
                // peak is written as "1" or "0", the two values every reader recognises.
                assignaz.setAttribute("peak", (assignment.peak ? "1" : "0"));
                assignaz.setAttribute("distribution", distribution.name);

                assignmentsNode.appendChild(assignaz);
            }
        }

        // The tree is expected to be the category, group and train hierarchy that leggiListeTreni
        // builds: children of the root are categories, their children are groups, and theirs are
        // trains.
        Enumeration cartelle = treeRoot.children();
        // Aggiungo le cartelle dalla prima cartella in poi
        while (cartelle.hasMoreElements()) {
            DistribuzioniTreeMutableTreeNode cartella = (DistribuzioniTreeMutableTreeNode) cartelle
                    .nextElement();
            Element cartellaGruppi = doc.createElement("category");
            String categoria = cartella.getUserObject().toString();
            cartellaGruppi.setAttribute("name", categoria);

            Enumeration tmpGruppi = cartella.children();
            while (tmpGruppi.hasMoreElements()) {
                DistribuzioniTreeMutableTreeNode tmpGruppo = (DistribuzioniTreeMutableTreeNode) tmpGruppi.nextElement();
                Element groupNode = doc.createElement("group");
                cartellaGruppi.appendChild(groupNode);
                String groupname = tmpGruppo.getUserObject().toString();
                groupNode.setAttribute("name", groupname);
                // The group id is looked up by group name and category among gruppi; when nothing
                // matches, 0 is written.
                groupNode.setAttribute("groupId", "" + getIdGruppo(groupname, categoria, gruppi));
                // The colour is looked up by group name alone; when nothing matches an empty
                // string is written, which leggiGruppi later fails to parse and so leaves that
                // group out of its list.
                groupNode.setAttribute("color", getColoreGruppo(groupname, gruppi));

                Enumeration tmpTreni = tmpGruppo.children();
                while (tmpTreni.hasMoreElements()) {
                    DistribuzioniTreeMutableTreeNode tmpTreno = (DistribuzioniTreeMutableTreeNode) tmpTreni
                            .nextElement();
                    Element trainNode = doc.createElement("train");
                    groupNode.appendChild(trainNode);
                    // The train number is the node's label; it is what leggiListeTreni and
                    // apriListeTreni read back, and the trainId attribute is written alongside it.
                    trainNode.setAttribute("number", tmpTreno.getUserObject().toString());
                    trainNode.setAttribute("trainId", tmpTreno.getTrainID(timetableInterface).toString());
                }
            }
            // Each category element is attached to groups only after all its groups and trains
            // have been added.
            groupsNode.appendChild(cartellaGruppi);
        }

        // One selection per station group, in list order; leggiGruppiStazioniSelezionati reads
        // these ids back.
        for (DatiTipoDiLocalitaDistr gruppo : gruppiLocalita) {
            Element sel = doc.createElement("selection");
            sel.setAttribute("groupId", gruppo.getIdTipo() + "");
            stationsNode.appendChild(sel);
        }
    }

    /**
     * Returns the id of the first group whose name and folder both match, so two groups with the
     * same name in different categories keep separate ids; returns 0 when no group matches.
     */
    private int getIdGruppo(String groupname, String categoria, List<DatiGruppoTreni> gruppi) {
        for (DatiGruppoTreni gruppo : gruppi) {
            if (gruppo.nome.equals(groupname) && gruppo.folder.equals(categoria)) {
                return gruppo.idGruppo;
            }
        }
        return 0;
    }

    /**
     * Formats the colour of the first group with this name as "r, g, b", for example Color(255, 0,
     * 12) gives "255, 0, 12", the form leggiGruppi splits and trims; returns an empty string when
     * no group matches.
     */
    private String getColoreGruppo(String groupname, List<DatiGruppoTreni> gruppi) {
        for (DatiGruppoTreni gruppo : gruppi) {
            if (gruppo.nome.equals(groupname)) {
                return gruppo.colore.getRed() + ", " + gruppo.colore.getGreen() + ", " + gruppo.colore.getBlue();
            }
        }
        return "";
    }

    /**
     * Builds an unattached param element; the value goes through Double.toString, so 0.5 becomes
     * "0.5" and an integer argument such as 12 becomes "12.0", which the reader's
     * Double.parseDouble accepts.
     */
    private Element creaParam(String hour, double p) {
        Element passo = doc.createElement("param");
        passo.setAttribute("name", hour);
        passo.setAttribute("value", Double.toString(p));
        return passo;
    }

    /**
     * Builds an unattached step element with bounds and percentage written through
     * Double.toString; the caller must append it, and the percentage is in units, not the tenths
     * used by the in-memory maps.
     */
    protected Element creaStep(double da, double a, double u) {
        Element passo = doc.createElement("step");
        passo.setAttribute("from", Double.toString(da));
        passo.setAttribute("to", Double.toString(a));
        passo.setAttribute("percentage", Double.toString(u));
        return passo;
    }

}
