/*
 * Loads, queries and rewrites an XML project document, optionally gzip-compressed, whose root
 * element is treno. The document holds simulation environment parameters, train and station
 * groups, distributions, their assignments, and driver performance data. The constructor either
 * parses an existing file, accepting only version 2 or 3, or builds an empty version-3 document.
 * Each reader then walks the in-memory DOM, and several readers append a missing section element
 * as a side effect. scriviSalvataggioXML finds or creates each section under the root, appends
 * content built by the scrivi helpers, and serializes the tree to disk, storing paths relative to
 * the file's folder.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.ot.distribuzioni.DatiDistribuzione;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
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
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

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

public class DistribuzioniMicroXML {
    
    /**
     * Absolute path of the folder that holds the project file; toRelative and toAbsolute resolve
     * stored paths against it. It stays null when the constructor receives a null or nonexistent
     * file, until scriviSalvataggioXML sets it from the save path.
     */
    private String parentDirectory;
    
    /**
     * The DOM tree that every reader and writer works on. A null value marks a document that could
     * not be loaded or was rejected; the readers that test it return null, or an empty result,
     * instead of walking the tree.
     */
    private Document doc;
    
    /**
     * Value of the root version attribute; the constructor clears doc for any value other than 2
     * or 3.
     */
    private int versioneFile;
    
    /**
     * Localised texts, used for the invalid-train warning and passed to ColumnDescriptor whenever
     * the default or driver-performance descriptors are looked up.
     */
    private ResourceBundle testi;
    
    /**
     * A non-null dirFile is parsed from disk, while a null one yields a new empty document. A file
     * that does not exist leaves both doc and parentDirectory null, and nothing is logged.
     */
    public DistribuzioniMicroXML(File dirFile, ResourceBundle testi) {
        this.testi = testi;
        
        if (dirFile != null) {

            try {
                if (!dirFile.exists()) {
                    return;
                }

                // Recorded before parsing so that relative paths in the environment section can
                // later be resolved against the folder of this file, e.g. /proj for /proj/run.xml.
                this.parentDirectory = dirFile.getParentFile().getAbsolutePath();

                // The ".gz" suffix test inside createInputStream decides whether the bytes are
                // gunzipped while they are parsed.
                InputStream is = createInputStream(dirFile);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                //niente entità esterne né DTD esterni dai file di progetto
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // The whole stream is parsed into memory here; the stream is then closed
                // explicitly on both the rejected-root path and the accepted path below.
                doc = db.parse(is);

                //ottengo il nodo contenente la versione del file
                Node tmp = doc.getDocumentElement();
                // Only a root named treno is accepted. This guarantees to the later readers that
                // doc.getChildNodes() contains a treno element, so their section lookups find a
                // parent to append to.
                if (!tmp.getNodeName().equals("treno")) {
                    is.close();
                    doc = null;
                    return;
                }
                // The version attribute must be present and hold an integer. For example,
                // version="3" passes the check below, while version="1" or "4" leaves doc null.
                versioneFile = Integer.parseInt(tmp.getAttributes().getNamedItem("version").getNodeValue());
                is.close();
                if (versioneFile != 2 && versioneFile != 3) {
                    doc = null;
                }
                
            } 
            
            catch (FileNotFoundException ex) {
                // Each failure is logged to the shared mainLogger and doc is reset, so a
                // half-parsed tree is not handed to the readers.
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            } 
            catch (DOMException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            } 
            catch (IOException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            } 
            catch (ParserConfigurationException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            } 
            catch (SAXException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            }
        }
        
        else {
        
            try {
                // For a new project a fresh document is built: first a leading comment, then a
                // treno root stamped with version 3, one of the two versions the loader accepts.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.newDocument();

                // The comment node precedes the root element. This is why readers that start from
                // doc.getChildNodes() pick out the treno element by name rather than taking the
                // first child.
                Comment c = doc.createComment(TrenoMain.trenoNaming.getComment());
                doc.appendChild(c);

                Element treno = doc.createElement("treno");
                treno.setAttribute("version", "3");
                doc.appendChild(treno);

            } catch (ParserConfigurationException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                doc = null;
            }
        
        }
    }
    
    /**
     * Opens a file by path and wraps it in a GZIPInputStream when the path ends with ".gz". For
     * example, "net.xml.gz" is decompressed, while "net.xml" is read as is.
     */
    private static InputStream createInputStream(String filePath) throws IOException {
        File file = new File(filePath);
        if (filePath.endsWith(".gz")) {
            return new GZIPInputStream(new FileInputStream(file));
        }
        return new FileInputStream(file);
    }
    
    /**
     * Write-side counterpart that chooses gzip compression by the same suffix rule. A
     * GZIPOutputStream writes its trailer only when closed, so callers must close the returned
     * stream to get a valid .gz file.
     */
    protected static OutputStream createOutputStream(String filePath) throws IOException {
        File file = new File(filePath);
        if (filePath.endsWith(".gz")) {
            return new GZIPOutputStream(new FileOutputStream(new File(filePath)));
        }
        return new FileOutputStream(file);
    }
    
    /**
     * File-based variant used by the constructor. It tests only the file name, so the folder path
     * plays no part in the choice.
     */
    private static InputStream createInputStream(File file) throws IOException {
        if (file.getName().endsWith(".gz")) {
            return new GZIPInputStream(new FileInputStream(file));
        }
        return new FileInputStream(file);
    }
    
    /**
     * File-based variant of the output factory, with the same .gz rule and the same need to close
     * the returned stream.
     */
    protected static OutputStream createOutputStream(File file) throws IOException {
        if (file.getName().endsWith(".gz")) {
            return new GZIPOutputStream(new FileOutputStream(file));
        }
        return new FileOutputStream(file);
    }
    
    /**
     * Looks up the distribution whose name attribute equals distributionName and returns its steps
     * as a map from the rounded lower bound to the integer percentage. It returns null when doc is
     * null or when no distribution has that name.
     */
    public DatiDistribuzione leggiDistribuzioneLineareATratti(String distributionName) {
        
        if (doc == null) {
            return null;
        }
        
        Node distributions = null;
        Node distribution = null;
        
        // Finds the distributions section under the treno root and appends an empty one if it is
        // absent. Since the constructor guarantees the root, distributions is non-null afterwards,
        // which means this read can modify the document.
        NodeList childsDoc = doc.getChildNodes();
        
        for (int i = 0; i < childsDoc.getLength(); i++) {
            
            Node child = childsDoc.item(i);

            if (child.getNodeName().equals("treno")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);

                    if (grandChild.getNodeName().equals("distributions")) {
                        distributions = grandChild;
                    }
                }
                
                if (distributions == null) {
                    
                    distributions = doc.createElement("distributions");
                    child.appendChild(distributions);

                }
            }
        }
        
        NodeList children = distributions.getChildNodes();
        
        // All distribution children are scanned without breaking, so if several share the
        // requested name, the last one wins. A distribution without a name attribute throws
        // NullPointerException, which is swallowed, and that element is skipped.
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);

            if (child.getNodeName().equals("distribution")) {
                
                NamedNodeMap att = child.getAttributes();
                
                try {
                    
                    String tmpName = att.getNamedItem("name").getNodeValue();

                    if (tmpName.equals(distributionName)) {
                        distribution = child;
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
        }
        
        if (distribution != null) {
            
            int maxCardinality = Integer.MAX_VALUE;
            DatiDistribuzione sd = new DatiDistribuzione();
            
            // Unlike leggiDistribuzioni, this reader parses value as an integer and does not
            // spread it across the step. For example, "12.5" fails Integer.parseInt, and the step
            // is dropped by the catch-all.
            children = distribution.getChildNodes();
            
            for (int i = 0; i < children.getLength(); i++) {
            
                Node child = children.item(i);

                if (child.getNodeName().equals("step")) {
                    
                    NamedNodeMap att = child.getAttributes();
                    
                    try {
                        
                        // Bounds are parsed as floats and rounded, so from="5.0" to="10.0" becomes
                        // 5 and 10; with value="20" the map gets 5 -> 20. Only the lower bound
                        // keys the map, so two steps that round to the same start keep the later
                        // percentage.
                        int valInferiore = Math.round (Float.parseFloat(att.getNamedItem("from").getNodeValue()));
                        int valSuperiore = Math.round (Float.parseFloat(att.getNamedItem("to").getNodeValue()));
                       
                        maxCardinality = Math.min(maxCardinality, (valSuperiore-valInferiore) );
                        
                        Integer percent = Integer.parseInt(att.getNamedItem("value").getNodeValue());
                        sd.percentualiDistribuzione.put(valInferiore, percent);
                    } 
                    
                    catch (Exception ex) {}
                }
            }
            
            return sd;
        }
        
        return null;
    }
    
    /**
     * Returns true only when the first param named simType in the environment section has the
     * exact value "stochastic"; scriviEnvironmentVariables writes either that or "deterministic".
     * doc must be loaded before this is called.
     */
    public boolean leggiIsStochastic() {
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);

            if (child.getNodeName().equals("environment")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);

                    if (grandChild.getNodeName().equals("param")) {
                        
                        NamedNodeMap att = grandChild.getAttributes();
                        
                        String name = att.getNamedItem("name").getNodeValue();
                        String value = att.getNamedItem("value").getNodeValue();
                        
                        if (name.equals("simType")) {
                           
                            try {
                                return value.equals("stochastic");
                            }
                            
                            catch (Exception ex) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns the value of the first setSim param, or the empty string when either the environment
     * section or the param is missing.
     */
    public String leggiSetSimulazione() {
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);
            
            if (child.getNodeName().equals("environment")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);
                    
                    if (grandChild.getNodeName().equals("param")) {
                        
                        NamedNodeMap att = grandChild.getAttributes();
                        
                        String name = att.getNamedItem("name").getNodeValue();
                        String value = att.getNamedItem("value").getNodeValue();
                        
                        if (name.equals("setSim")) {return value;}
                    }
                }
            }
        }
        
        return "";
    }
    
    /**
     * Returns the value of the first typeName param, which the save path fills from
     * codice.getDescrizione(), or "" when the param is absent.
     */
    public String leggiTipoCodice() {
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);
            
            if (child.getNodeName().equals("environment")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);
                    
                    if (grandChild.getNodeName().equals("param")) {
                        
                        NamedNodeMap att = grandChild.getAttributes();
                        
                        String name = att.getNamedItem("name").getNodeValue();
                        String value = att.getNamedItem("value").getNodeValue();
                        
                        if (name.equals("typeName")) {return value;}
                    }
                }
            }
        }
        
        return "";
    }
    
    /**
     * Reads the date param as epoch milliseconds, the form written by date.getTime() on save; for
     * example, "1000" gives one second after the epoch. A non-numeric value or a missing param
     * yields null.
     */
    public Date leggiData() {
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
        
            Node child = children.item(i);
            if (child.getNodeName().equals("environment")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);
                    
                    if (grandChild.getNodeName().equals("param")) {
                        
                        NamedNodeMap att = grandChild.getAttributes();
                        
                        String name = att.getNamedItem("name").getNodeValue();
                        String value = att.getNamedItem("value").getNodeValue();
                        
                        if (name.equals("date")) {
                        
                            try {
                                return new Date(Long.parseLong(value));
                            }
                        
                            catch (Exception ex) {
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
     * startTime and duration are stored as plain integers by scriviEnvironmentVariables and are
     * read back through leggiValoreIntero, which yields null when the param is missing or not an
     * integer.
     */
    public Integer leggiOraInizio() {
        return leggiValoreIntero("startTime");
    }
    
    public Integer leggiDurata() {
        return leggiValoreIntero("duration");
    }
    
    /**
     * Parsed with Double.parseDouble, so a value written from a double such as 0.3 reads back as
     * the same double; null means the param is missing or malformed.
     */
    public Double leggiAdhesion() {
        return leggiValoreDouble("adhesion");
    }
    
    public Integer leggiDefaultTurnbackTime() {
        return leggiValoreIntero("defaultTurnbackTime");
    }
    
    /**
     * The boolean accessors read params that the save path writes as "true" or "false". Because
     * Boolean.parseBoolean maps any other text to false, a null result here can only mean the
     * param is absent.
     */
    public Boolean leggiRequirePlatforms() {
        return leggiValoreBooleano("requirePlatforms");
    }
    
    public Boolean leggiIsTimetableExport() {
        return leggiValoreBooleano("isExportTimetable");
    }
    
    public Boolean leggiIsRollingStockExport() {
        return leggiValoreBooleano("isExportRollingStock");
    }
    
    /**
     * Reads the isExportDistributions key, which scriviEnvironmentVariables writes from its
     * argument of the same name.
     */
    public Boolean leggiIsSimulationExport() {
        return leggiValoreBooleano("isExportDistributions");
    }
    
    /**
     * Converts an absolute path inside parentDirectory into one relative to it; with
     * parentDirectory /proj, /proj/data/tt.xml becomes data/tt.xml. Absolute paths elsewhere and
     * paths that are already relative come back as Path.toString gives them, and null or empty
     * input is returned as is. parentDirectory must be set whenever the path is absolute.
     */
    private String toRelative(String absolutePath) {
        
        if (absolutePath == null || absolutePath.isEmpty()) {
            return absolutePath;
        }
        
        Path path = Paths.get(absolutePath);
        
        if (path.isAbsolute()) {
            
            Path referenceLocation = Paths.get(parentDirectory);

            if (path.startsWith(referenceLocation)) {
                return referenceLocation.relativize(path).toString();
            }

            return path.toString();
        }
        
        return path.toString();
    }
    
    /**
     * Inverse of toRelative: a relative path such as data/tt.xml is resolved against
     * parentDirectory into /proj/data/tt.xml, and absolute paths pass through. The empty string
     * that leggiValoreStringa returns for a missing param is returned unchanged, so callers get ""
     * instead of the folder itself.
     */
    private String toAbsolute(String relativePath) {
        
        if (relativePath == null || relativePath.isEmpty()) {
            return relativePath;
        }
        
        Path path = Paths.get(relativePath);
        
        if (path.isAbsolute()) {
            return path.toString();
        }
        
        return Paths.get(parentDirectory).resolve(relativePath).toString();
    }
    
    /**
     * After a save the stored paths are relative, so each of these getters rebuilds an absolute
     * path against the folder of the loaded file.
     */
    public String leggiTimetablePath() {
        return toAbsolute(leggiValoreStringa("timetablePath"));
    }
    
    public String leggiRollingStockPath() {
        return toAbsolute(leggiValoreStringa("rollingStockPath"));
    }
    
    /**
     * The distributions path is stored under the simulationPath key, which matches the key that
     * scriviEnvironmentVariables writes.
     */
    public String leggiDistributionsPath() {
        return toAbsolute(leggiValoreStringa("simulationPath"));
    }
    
    /**
     * The fixes path is stored under the timeFixesPath key.
     */
    public String leggiFixesFilePath() {
        return toAbsolute(leggiValoreStringa("timeFixesPath"));
    }
    
    public Boolean leggiIsDelaysFromWTT() {
        return leggiValoreBooleano("delaysFromWTT");
    }
    
    /**
     * The isSeedingEnabled key is written from the condensePlatforms argument of
     * scriviEnvironmentVariables, and scriviSalvataggioXML fills that argument with its own
     * isSeedingEnabled flag.
     */
    public Boolean leggiIsSeedingEnabled() {
        return leggiValoreBooleano("isSeedingEnabled");
    }
    
    /**
     * Generic string lookup. It scans environment sections in document order and returns the value
     * of the first param whose name matches. Any exception is caught and becomes "", the same
     * result as an absent param; this covers a null doc and a param missing its name or value
     * attribute.
     */
    private String leggiValoreStringa(String parameter) {
        
        try {
            Node root = doc.getDocumentElement();
            NodeList children = root.getChildNodes();
            
            for (int i = 0; i < children.getLength(); i++) {
            
                Node child = children.item(i);
                
                if (child.getNodeName().equals("environment")) {
                    
                    NodeList childrenChild = child.getChildNodes();
                    
                    for (int j = 0; j < childrenChild.getLength(); j++) {
                        
                        Node grandChild = childrenChild.item(j);
                        
                        if (grandChild.getNodeName().equals("param")) {
                            
                            NamedNodeMap att = grandChild.getAttributes();
                            
                            String name = att.getNamedItem("name").getNodeValue();
                            String value = att.getNamedItem("value").getNodeValue();
                            
                            if (name.equals(parameter)) {return value;}
                        }
                    }
                }
            }
            
            return "";
        }
        
        catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Runs the same scan as leggiValoreStringa but parses the value with Integer.parseInt; for
     * example, "480" gives 480, while "8.5" gives null. The outer catch also turns a null doc or a
     * malformed param into null.
     */
    private Integer leggiValoreIntero(String parameter) {
        
        try {
            Node root = doc.getDocumentElement();
            NodeList children = root.getChildNodes();
            
            for (int i = 0; i < children.getLength(); i++) {
            
                Node child = children.item(i);
                if (child.getNodeName().equals("environment")) {
                    
                    NodeList childrenChild = child.getChildNodes();
                    
                    for (int j = 0; j < childrenChild.getLength(); j++) {
                        
                        Node grandChild = childrenChild.item(j);
                        
                        if (grandChild.getNodeName().equals("param")) {
                            
                            NamedNodeMap att = grandChild.getAttributes();
                            
                            String name = att.getNamedItem("name").getNodeValue();
                            String value = att.getNamedItem("value").getNodeValue();
                            
                            if (name.equals(parameter)) {
                            
                                Integer startTime = null;
                                
                                try {
                                    return Integer.parseInt(value);
                                }
                            
                                catch (Exception ex) {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
            
            return null;
        }
        
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Double variant of the scan. It has no outer catch, so it expects doc to be loaded and every
     * param to carry both name and value.
     */
    private Double leggiValoreDouble(String parameter) {
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
        
            Node child = children.item(i);
            if (child.getNodeName().equals("environment")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);
                    
                    if (grandChild.getNodeName().equals("param")) {
                        
                        NamedNodeMap att = grandChild.getAttributes();
                        
                        String name = att.getNamedItem("name").getNodeValue();
                        String value = att.getNamedItem("value").getNodeValue();
                        
                        if (name.equals(parameter)) {
                        
                            Double startTime = null;
                            
                            try {
                                return Double.parseDouble(value);
                            }
                        
                            catch (Exception ex) {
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
     * Boolean variant of the scan. Boolean.parseBoolean accepts only a case-insensitive "true", so
     * a stored "1" or "yes" reads as false.
     */
    private Boolean leggiValoreBooleano(String parameter) {
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
        
            Node child = children.item(i);
            if (child.getNodeName().equals("environment")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);
                    
                    if (grandChild.getNodeName().equals("param")) {
                        
                        NamedNodeMap att = grandChild.getAttributes();
                        
                        String name = att.getNamedItem("name").getNodeValue();
                        String value = att.getNamedItem("value").getNodeValue();
                        
                        if (name.equals(parameter)) {
                            
                            Boolean rightSide = null;
                            
                            try {
                                return Boolean.parseBoolean(value);
                            }
                        
                            catch (Exception ex) {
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
     * Builds one DatiTrainBundle per group element under trainGroups/category, in document order.
     * Each bundle gets the group name, the enclosing category name as folder, the groupId and the
     * colour. The method returns null only when doc is null; otherwise it returns a list that may
     * be empty.
     */
    public LinkedList<DatiTrainBundle> leggiGruppi() {
        
        if (doc == null) {
            return null;
        }
        
        Node root = doc.getDocumentElement();
        
        LinkedList<DatiTrainBundle> groups = new LinkedList();
        
        //puntatore al nodo trainGroups (inteso come tutti gli elementi category e i loro figli (gruppi))
        Node tGroups;
        
        NodeList childsDoc = root.getChildNodes();
        
        for (int i = 0; i < childsDoc.getLength(); i++) {
            
            Node child = childsDoc.item(i);

            if (child.getNodeName().equals("trainGroups")) {
                
                tGroups = child;
                NodeList children = tGroups.getChildNodes();
                
                for (int j = 0; j < children.getLength(); j++) {
                    
                    Node catValue = children.item(j);

                    if (catValue.getNodeName().equals("category")) {
                        
                        NodeList groupsAsNodes = catValue.getChildNodes();
                        
                        NamedNodeMap catValueNameTag = catValue.getAttributes();
                        
                        String folderName = catValueNameTag.getNamedItem("name").getNodeValue();
                        
                        for (int k = 0; k < groupsAsNodes.getLength(); k++) {
                    
                            Node matchNode = groupsAsNodes.item(k);

                            if (matchNode.getNodeName().equals("group")) {
                                
                                NamedNodeMap matchNodeAtt = matchNode.getAttributes();
                                
                                String name = matchNodeAtt.getNamedItem("name").getNodeValue();
                                Integer idGruppo = Integer.parseInt(matchNodeAtt.getNamedItem("groupId").getNodeValue());
                                String colore = matchNodeAtt.getNamedItem("color").getNodeValue();

                                DatiTrainBundle dg = new DatiTrainBundle(idGruppo);
                                
                                try {
                                    dg.nome = name;
                                    dg.folder = folderName;
                                    
                                    // The colour is stored as "r, g, b" by getColoreGruppo. Each
                                    // component starts at 255 and is replaced one at a time, so
                                    // "12, x, 5" gives (12, 255, 255) because parsing stops at the
                                    // first bad part, and "" gives white. Fewer than three parts,
                                    // or a component outside 0–255, throws; the outer catch then
                                    // leaves the group out.
                                    String[] rgbString = colore.split(",");
                                    
                                    int r = 255;
                                    int g = 255;
                                    int b = 255;
                                    
                                    try {
                                        r = Integer.parseInt( rgbString[0].trim() );
                                        g = Integer.parseInt( rgbString[1].trim() );
                                        b = Integer.parseInt( rgbString[2].trim() );
                                    }
                                    catch (NumberFormatException e) {}
                                    
                                    dg.colore = new Color(r, g, b);
                                    groups.add(dg);
                                } 
                                
                                catch (Exception ex) {}
                            }
                        }
                    }
                }
            }
        }
        
        return groups;
    }
    
    /**
     * Rebuilds the GUI tree under rootNode from the trainGroups section: category nodes, then
     * group nodes, then one node per train number that the timetable recognises. The returned map
     * links each resolved TrenoRiferimento to its tree node. A train listed in two groups gets two
     * tree nodes, but the map keeps only the later one.
     */
    protected Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> leggiListeTreni(TrainBundlesTreeMutableTreeNode rootNode, InterfacciaOrario timetable) {
        
        boolean threadMessage = false;
        
        Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> trainNumbersAndNodes = new HashMap();
        Node root = doc.getDocumentElement();
        
        //l'oggetto rootNode rappresenta la radice della struttura ad albero utilizzata nella GUI per rappresentare i gruppi e i relativi treni del file xml
        rootNode.removeAllChildren();
        
        //puntatore al nodo trainGroups (inteso come tutti gli elementi category e i loro figli (gruppi))
        Node tGroups;
        
        NodeList childsDoc = root.getChildNodes();
        
        for (int i = 0; i < childsDoc.getLength(); i++) {
            
            Node child = childsDoc.item(i);
            if (child.getNodeName().equals("trainGroups")) {
                
                tGroups = child;
                NodeList children = tGroups.getChildNodes();
                
                for (int j = 0; j < children.getLength(); j++) {
                    
                    Node catValue = children.item(j);

                    if (catValue.getNodeName().equals("category")) {
                        
                        //genero il nodo rappresentante la categoria
                        NamedNodeMap catValueNameTag = catValue.getAttributes();
                        TrainBundlesTreeMutableTreeNode catNode = new TrainBundlesTreeMutableTreeNode(catValueNameTag.getNamedItem("name").getNodeValue());
                        //nell'albero dei gruppi appendo il nodo alla radice
                        rootNode.add(catNode);

                        NodeList groupsAsNodes = catValue.getChildNodes();
                        
                        for (int k = 0; k < groupsAsNodes.getLength(); k++) {
                    
                            Node matchNode = groupsAsNodes.item(k);

                            if (matchNode.getNodeName().equals("group")) {
                                
                                NamedNodeMap matchNodeAtt = matchNode.getAttributes();
                                
                                //genero il nodo rappresentante il gruppo
                                TrainBundlesTreeMutableTreeNode groupNode = new TrainBundlesTreeMutableTreeNode(matchNodeAtt.getNamedItem("name").getNodeValue());
                                // groupId is optional here; when it is absent, the train nodes are
                                // tagged with a null group id instead of the method failing.
                                Integer id = null;
                                if (matchNodeAtt.getNamedItem("groupId") != null) {
                                    id = Integer.parseInt( matchNodeAtt.getNamedItem("groupId").getNodeValue() );
                                }
                                
                                catNode.add(groupNode);
                                
                                //qui aggiungo i treni riconosciuti come validi al rispettivo nodo del gruppo
                                //se un treno non è valido viene ignorato, ma viene notificato all'utente con un messaggio alla fine del parsing
                                NodeList trainNumbers = matchNode.getChildNodes();
                                
                                for (int l = 0; l < trainNumbers.getLength(); l++) {
                                    
                                    Node matchTrainNumber = trainNumbers.item(l);
                                    
                                    if (matchTrainNumber.getNodeName().equals("train")) {
                                        
                                        NamedNodeMap matchTrainNumberTagTrain = matchTrainNumber.getAttributes();
                                        
                                        String trenoFile = matchTrainNumberTagTrain.getNamedItem("number").getNodeValue();
                                        
                                        // Train numbers are resolved against the current
                                        // timetable. Unknown numbers are skipped and only set a
                                        // flag, so the user sees one warning no matter how many
                                        // trains are missing.
                                        TrenoRiferimento trenoRif = timetable.getTrains().findByNumber(trenoFile);
                                        if (trenoRif != null) {
                                            TrainBundlesTreeMutableTreeNode trainNode = new TrainBundlesTreeMutableTreeNode(trenoFile);
                                            trainNode.setTreno(id, trenoRif);
                                            groupNode.add(trainNode);

                                            trainNumbersAndNodes.put(trenoRif, trainNode);
                                        }
                                        
                                        else {
                                            threadMessage = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        //se si conclude l'operazione di parsing con dei treni non validi notifico all'utente
        if (threadMessage) {
            Dialogs.showMessageWithType(null, testi.getString("Distribuzioni.numeriTreniNonValidiTrovati"), "", Dialogs.WARNING_MESSAGE_TYPE);
        }
        
        return trainNumbersAndNodes;
    }
    
    /**
     * Produces a plain-text view of the same trainGroups data for comparisons. Each train element
     * is passed to ComparableTrainGroups.addValue with its category name, group name and numeric
     * groupId, without any timetable lookup.
     */
    protected ComparableTrainGroups leggiListeTreniTestuali() {
        
        ComparableTrainGroups ctg = new ComparableTrainGroups();
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);

            if (child.getNodeName().equals("trainGroups")) {
                
                NodeList groups = child.getChildNodes();
                
                for (int j = 0; j < groups.getLength(); j++) {
                    
                    Node categoryCandidate = groups.item(j);
                    
                    if (categoryCandidate.getNodeName().equals("category")) {
                        
                        NamedNodeMap att = categoryCandidate.getAttributes();
                        String category = att.getNamedItem("name").getNodeValue();

                        NodeList categories = categoryCandidate.getChildNodes();
                        
                        for (int k = 0; k < categories.getLength(); k++) {
                            
                            Node groupCandidate = categories.item(k);
                            
                            if (groupCandidate.getNodeName().equals("group")) {
                                
                                NamedNodeMap gAtt = groupCandidate.getAttributes();
                                
                                String groupName = gAtt.getNamedItem("name").getNodeValue();
                                int groupId = Integer.parseInt(gAtt.getNamedItem("groupId").getNodeValue());
                                
                                NodeList trainNumbers = groupCandidate.getChildNodes();
                                
                                for (int l = 0; l < trainNumbers.getLength(); l++) {
                                    
                                    Node trainCandidate = trainNumbers.item(l);
                                    
                                    if (trainCandidate.getNodeName().equals("train")) {
                                        
                                        NamedNodeMap trainAtt = trainCandidate.getAttributes();
                                        
                                        String trainNumber = trainAtt.getNamedItem("number").getNodeValue();
                                        
                                        ctg.addValue(category, groupName, groupId, trainNumber);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return ctg;
    }
    
    /**
     * Maps each train number in trainGroups to the groupId of its enclosing group, or to null when
     * that group has no groupId. With a HashMap, a number that appears in several groups keeps the
     * id of the last one in document order, and the iteration order of the result is unspecified.
     */
    public Map<String, Integer> apriListeTreni() {
        
        Node root = doc.getDocumentElement();
        Map<String, Integer> treni = new HashMap();

        NodeList childsDoc = root.getChildNodes();
        
        for (int i = 0; i < childsDoc.getLength(); i++) {
            
            Node child = childsDoc.item(i);

            if (child.getNodeName().equals("trainGroups")) {
                
                NodeList children = child.getChildNodes();
                
                for (int j = 0; j < children.getLength(); j++) {
                    
                    Node catValue = children.item(j);
                    
                    if (catValue.getNodeName().equals("category")) {
                        
                        NodeList matchComposition = catValue.getChildNodes();

                        for (int k = 0; k < matchComposition.getLength(); k++) {
                        
                            Node matchNode = matchComposition.item(k);

                            if (matchNode.getNodeName().equals("group")) {

                                NamedNodeMap matchNodeAtt = matchNode.getAttributes();
                                
                                NodeList trainsGroup = matchNode.getChildNodes();
                                
                                for (int l = 0; l < trainsGroup.getLength(); l++) {
                                    
                                    Node matchTrainNumber = trainsGroup.item(l);
                                    
                                    if (matchTrainNumber.getNodeName().equals("train")) {
                                        
                                        String numero = matchTrainNumber.getAttributes().getNamedItem("number").getNodeValue();
                                        
                                        Integer idGruppo = null;
                                        
                                        if (matchNodeAtt.getNamedItem("groupId") != null) {
                                            idGruppo = Integer.parseInt(matchNodeAtt.getNamedItem("groupId").getNodeValue());
                                        }
                                        
                                        treni.put(numero, idGruppo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return treni;
    }
    
    /**
     * Reads the stationGroups section into a map from statGroup id to its name attribute, using
     * null when the name is missing. Selections whose statGroup is absent or non-numeric are
     * skipped, and a repeated id keeps the last name. If the section is missing, an empty
     * stationGroups element is appended.
     */
    public Map<Integer, String> leggiGruppiStazioniSelezionati() {
        
        if (doc == null) {
            return null;
        }
        
        Map<Integer, String> stazioniSelezionate = new HashMap<Integer, String>();
        
        //puntatore al nodo stationGroups
        Node sGroups = null;
        
        NodeList children = doc.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);
            if (child.getNodeName().equals("treno")) {
                
                NodeList childsWithDetails = child.getChildNodes();
                
                for (int j = 0; j < childsWithDetails.getLength(); j++) {
                    
                    Node catValue = childsWithDetails.item(j);
                    
                    if (catValue.getNodeName().equals("stationGroups")) {
                        sGroups = catValue;
                    }
                }
                
                if (sGroups == null) {
                    
                    sGroups = doc.createElement("stationGroups");
                    child.appendChild(sGroups);
                    
                }
            }
        }
        
        NodeList children1 = sGroups.getChildNodes();
        
        for (int i = 0; i < children1.getLength(); i++) {
            
            Node child = children1.item(i);
            if (child.getNodeName().equals("selection")) {
                
                NamedNodeMap att = child.getAttributes();
                
                try {
                    Integer id = Integer.parseInt(att.getNamedItem("statGroup").getNodeValue());
                    String name = null;
                    
                    try {
                        name = att.getNamedItem("name").getNodeValue();
                    }
                    
                    catch (Exception ex) {}

                    stazioniSelezionate.put(id, name);
                }
                
                catch (Exception ex) {}
            }
        }
        
        return stazioniSelezionate;
    }
    
    /**
     * Rebuilds, from the assignments section, a map from each DistributionAssignmentType to a map
     * from each passed Distribution to the assignments naming it. Group ids go through
     * driverPerformances, and for dwell time and departure inaccuracy column ids also go through
     * goulashIndices, so imported ids can be translated. An id missing from a non-null mapping
     * becomes null, and that entry is dropped.
     */
    public Map<DistributionAssignmentType, Map<Distribution, List<Assignment>>> leggiAssegnazioneDistribuzioni(Distribuzioni d, List<Distribution> distribuzioni, Map<Integer, Integer> driverPerformances, Collection<ColumnDescriptor> goulashes, Map<Integer, Integer> goulashIndices) {
        
        if (doc == null) {
            return null;
        }
        
        Map<DistributionAssignmentType, Map<Distribution, List<Assignment>>> toReturn = new HashMap<DistributionAssignmentType, Map<Distribution, List<Assignment>>>();
        
        // Each type gets a LinkedHashMap, so the distributions keep the order of the distribuzioni
        // list, both here and when scriviAssegnazioneDistribuzioni later walks these maps.
        DistributionAssignmentType[] enumerator = DistributionAssignmentType.values();
        for (DistributionAssignmentType type : enumerator) {
            toReturn.put(type, new LinkedHashMap<Distribution, List<Assignment>>());
        }
        
        Node assignments = null;
        
        NodeList children = doc.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);
            if (child.getNodeName().equals("treno")) {
                
                NodeList childsWithDetails = child.getChildNodes();
                
                for (int j = 0; j < childsWithDetails.getLength(); j++) {
                    
                    Node catValue = childsWithDetails.item(j);
                    
                    if (catValue.getNodeName().equals("assignments")) {
                        assignments = catValue;
                    }
                }
                
                if (assignments == null) {
                    
                    assignments = doc.createElement("assignments");
                    child.appendChild(assignments);
                    
                }
            }
        }
        
        // Seeding an empty list for every listed distribution makes toReturn.get(type).get(d1)
        // non-null for each of them. It also means assignments can attach only to distributions in
        // distribuzioni; an element that names any other distribution is ignored.
        for (Distribution d1 : distribuzioni) {
            
            for (DistributionAssignmentType type : enumerator) {
                toReturn.get(type).put(d1, new LinkedList<Assignment>());
            }
        }
        
        // Assignment elements are processed in file order, so each list keeps the relative order
        // its elements had in the file.
        NodeList children1 = assignments.getChildNodes();
        
        boolean contieneParametroConnectionDelay = false;
        
        //si itera nei nodi di un elemento degli assignments (con particolare riferimento a InitialDelay)
        for (int i = 0; i < children1.getLength(); i++) {
            
            Node child = children1.item(i);
            // Initial-delay columns are not looked up in goulashes. A columnId equal to the
            // default on-peak descriptor's value gives that descriptor with peak true; any other
            // id falls back to the default off-peak descriptor with peak false.
            if (child.getNodeName().equals("initialDelayAssignment")) {
                
                //prendiamo i descrittori di default per i primi ritardi
                ColumnDescriptor defaultOnPeakDescriptor = ColumnDescriptor.getDescrittoreOnPeakAsList(testi).get(0);
                ColumnDescriptor defaultOffPeakDescriptor = ColumnDescriptor.getDescrittoreOffPeakAsList(testi).get(0);
                
                NamedNodeMap initialDelayAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( initialDelayAttributes.getNamedItem("columnId").getNodeValue() );
                    
                    Integer trainBundleId = null;
                    
                    try {
                        // A missing or malformed trainGroup is tolerated at this point; the entry
                        // survives only if the id is non-null after the optional mapping below.
                        trainBundleId = Integer.parseInt(initialDelayAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    if (driverPerformances != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                        trainBundleId = driverPerformances.get(trainBundleId);
                    }
                    
                    String distributionName = initialDelayAttributes.getNamedItem("distribution").getNodeValue();
                    
                    if ( columnId != null && trainBundleId != null && distributionName != null ) {
                        
                        // Every distribution whose name matches receives the assignment, so two
                        // list entries that share a name would both get it.
                        for (Distribution d1 : toReturn.get(DistributionAssignmentType.INITIAL_DELAY).keySet()) {
                            
                            if ( d1.getName().equals(distributionName) ) {
                                toReturn.get(DistributionAssignmentType.INITIAL_DELAY).get(d1).add( new Assignment( (columnId.equals(defaultOnPeakDescriptor.getValue()) ? defaultOnPeakDescriptor : defaultOffPeakDescriptor), trainBundleId, columnId.equals(defaultOnPeakDescriptor.getValue()) ) );
                                
                                if (contieneParametroConnectionDelay) {
                                    toReturn.get(DistributionAssignmentType.CONNECTION_DELAY).get(d1).add( new Assignment( (columnId.equals(defaultOnPeakDescriptor.getValue()) ? defaultOnPeakDescriptor : defaultOffPeakDescriptor), trainBundleId, columnId.equals(defaultOnPeakDescriptor.getValue()) ) );
                                }
                            }
                        }
                        
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
            
            else if (child.getNodeName().equals("dwellTimeAssignment")) {
                
                // Dwell-time entries need a resolvable column: after the optional goulashIndices
                // remapping, the columnId must match a descriptor in goulashes through
                // getColumnDescriptorById, or the entry is dropped.
                NamedNodeMap dwellTimeAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( dwellTimeAttributes.getNamedItem("columnId").getNodeValue() );
                    
                    Integer trainBundleId = null;
                        
                    try {
                        trainBundleId = Integer.parseInt(dwellTimeAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    if (driverPerformances != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                        trainBundleId = driverPerformances.get(trainBundleId);
                    }
                    
                    if (goulashIndices != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                        columnId = goulashIndices.get(columnId);
                    }
                    
                    String peakType = dwellTimeAttributes.getNamedItem("peak").getNodeValue();
                    String distributionName = dwellTimeAttributes.getNamedItem("distribution").getNodeValue();
                    
                    // Only exact text counts: peak="1" gives true, peak="0" gives false, and
                    // anything else, such as "yes", gives null, which drops the entry in the check
                    // below.
                    Boolean onPeak = (Boolean)( peakType.equals("1") ? true : peakType.equals("0") ? false : null );
                    
                    if ( onPeak != null && columnId != null && trainBundleId != null && distributionName != null ) {
                        
                        ColumnDescriptor colDescriptor = getColumnDescriptorById(columnId, goulashes);
                        
                        if ( colDescriptor != null ) {
                        
                            for (Distribution d1 : toReturn.get(DistributionAssignmentType.DWELL_TIME).keySet()) {
                                
                                if ( d1.getName().equals(distributionName) ) {
                                    toReturn.get(DistributionAssignmentType.DWELL_TIME).get(d1).add( new Assignment( colDescriptor, trainBundleId, onPeak ) );
                                }
                            }
                        }
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
            
            else if (child.getNodeName().equals("departureInaccuracyAssignment")) {
                
                // Departure-inaccuracy assignments carry no peak flag, so the Assignment is built
                // with null for it. The column is resolved through goulashes in the same way as
                // for dwell time.
                NamedNodeMap accuracyAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( accuracyAttributes.getNamedItem("columnId").getNodeValue() );
                    
                    Integer trainBundleId = null;
                    
                    try {
                        trainBundleId = Integer.parseInt(accuracyAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    if (driverPerformances != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                        trainBundleId = driverPerformances.get(trainBundleId);
                    }
                    
                    if (goulashIndices != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                        columnId = goulashIndices.get(columnId);
                    }
                    
                    String distributionName = accuracyAttributes.getNamedItem("distribution").getNodeValue();
                    
                    if ( columnId != null && trainBundleId != null && distributionName != null ) {
                        
                        ColumnDescriptor colDescriptor = getColumnDescriptorById(columnId, goulashes);
                        
                        if ( colDescriptor != null ) {
                            
                            for (Distribution d1 : toReturn.get(DistributionAssignmentType.DEPARTURE_INACCURACY).keySet()) {
                                
                                if ( d1.getName().equals(distributionName) ) {
                                    toReturn.get(DistributionAssignmentType.DEPARTURE_INACCURACY).get(d1).add( new Assignment( colDescriptor, trainBundleId, null ) );
                                }
                            }
                        }
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
            
            else if (child.getNodeName().equals("driverPerformancesAssignment")) {
                
                // Both ids are parsed in one try, so a bad columnId also leaves trainBundleId null
                // and the entry is dropped. The column is matched against the fixed list of
                // driver-performance descriptors rather than goulashes, and goulashIndices is not
                // applied.
                NamedNodeMap performancesAttributes = child.getAttributes();
                
                try {
                    Integer columnId = null;
                    Integer trainBundleId = null;
                    
                    try {
                        columnId = Integer.parseInt( performancesAttributes.getNamedItem("columnId").getNodeValue() );
                        trainBundleId = Integer.parseInt(performancesAttributes.getNamedItem("trainGroup").getNodeValue());
                        
                        if (driverPerformances != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                            trainBundleId = driverPerformances.get(trainBundleId);
                        }
                    }
                    
                    catch (Exception ex) {}
                    
                    String distributionName = performancesAttributes.getNamedItem("distribution").getNodeValue();
                    
                    if ( trainBundleId != null && distributionName != null ) {
                        
                        ColumnDescriptor colDescriptor = null;
                        
                        for (ColumnDescriptor cd : ColumnDescriptor.getListDescrittoriPrestazioniDriver(testi)) {
                            
                            if (cd.getValue().equals(columnId)) {
                                colDescriptor = cd;
                                break;
                            }
                        }
                        
                        if ( colDescriptor != null ) {
                            
                            for (Distribution d1 : toReturn.get(DistributionAssignmentType.DRIVER_PERFORMANCES).keySet()) {
                                
                                if ( d1.getName().equals(distributionName) ) {
                                    toReturn.get(DistributionAssignmentType.DRIVER_PERFORMANCES).get(d1).add( new Assignment( colDescriptor, trainBundleId, null ) );
                                }
                            }
                        }
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
            
            else if (child.getNodeName().equals("connectionDelayAssignment")) {
                
                //prendiamo i descrittori di default per i primi ritardi
                ColumnDescriptor defaultOnPeakDescriptor = ColumnDescriptor.getDescrittoreOnPeakAsList(testi).get(0);
                // Connection delays use the same choice between the default on-peak and off-peak
                // descriptors as initial delays, and they are filed under CONNECTION_DELAY.
                ColumnDescriptor defaultOffPeakDescriptor = ColumnDescriptor.getDescrittoreOffPeakAsList(testi).get(0);
                
                NamedNodeMap connectionDelayAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( connectionDelayAttributes.getNamedItem("columnId").getNodeValue() );
                    
                    Integer trainBundleId = null;
                    
                    try {
                        trainBundleId = Integer.parseInt(connectionDelayAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    if (driverPerformances != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                        trainBundleId = driverPerformances.get(trainBundleId);
                    }
                    
                    String distributionName = connectionDelayAttributes.getNamedItem("distribution").getNodeValue();
                    
                    if ( columnId != null && trainBundleId != null && distributionName != null ) {
                        
                        for (Distribution d1 : toReturn.get(DistributionAssignmentType.CONNECTION_DELAY).keySet()) {
                            
                            if ( d1.getName().equals(distributionName) ) {
                                toReturn.get(DistributionAssignmentType.CONNECTION_DELAY).get(d1).add( new Assignment( (columnId.equals(defaultOnPeakDescriptor.getValue()) ? defaultOnPeakDescriptor : defaultOffPeakDescriptor), trainBundleId, columnId.equals(defaultOnPeakDescriptor.getValue()) ) );
                            }
                        }
                        
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
        }
        
        return toReturn;
    }
    
    /**
     * Text-oriented variant for comparing projects. Each assignment is recorded in cda by its
     * ComparableTrainBundle, the goulash code from goulashCodes and the distribution name, with no
     * id remapping and no check that the distribution exists. A null doc yields an empty cda
     * rather than null, and missing sections are appended as empty elements.
     */
    public ComparableDistributionAssignments leggiAssegnazioneDistribuzioniTestuale(ComparableTrainGroups groups, Map<Integer, String> goulashCodes) {
        
        ComparableDistributionAssignments cda = new ComparableDistributionAssignments();
        
        if (doc == null) {
            return cda;
        }
        
        Node assignments = null;
        Node stochasticDriverPerformances = null;
        
        NodeList rootChildren = doc.getChildNodes();
        
        for (int i = 0; i < rootChildren.getLength(); i++) {
            
            Node child = rootChildren.item(i);
            if (child.getNodeName().equals("treno")) {
                
                NodeList childsWithDetails = child.getChildNodes();
                
                for (int j = 0; j < childsWithDetails.getLength(); j++) {
                    
                    Node catValue = childsWithDetails.item(j);
                    
                    if (catValue.getNodeName().equals("assignments")) {
                        assignments = catValue;
                    } 
                    
                    else if (catValue.getNodeName().equals("stochasticDriverPerformances")) {
                        stochasticDriverPerformances = catValue;
                    }
                }
                
                if (assignments == null) {
                    
                    assignments = doc.createElement("assignments");
                    child.appendChild(assignments);
                    
                }
                
                if (stochasticDriverPerformances == null) {
                    
                    stochasticDriverPerformances = doc.createElement("stochasticDriverPerformances");
                    child.appendChild(stochasticDriverPerformances);
                    
                }
            }
        }
        
       
        // Each assignment kind below is handled on its own. An element missing its columnId,
        // trainGroup-dependent bundle or distribution attribute is skipped, because the resulting
        // NullPointerException is caught per element.
        NodeList children1 = assignments.getChildNodes();
        
        //si itera nei nodi di un elemento degli assignments (con particolare riferimento a InitialDelay)
        for (int i = 0; i < children1.getLength(); i++) {
            
            Node child = children1.item(i);
            if (child.getNodeName().equals("initialDelayAssignment")) {
                
                //prendiamo i descrittori di default per i primi ritardi
                ColumnDescriptor defaultOnPeakDescriptor = ColumnDescriptor.getDescrittoreOnPeakAsList(testi).get(0);
                ColumnDescriptor defaultOffPeakDescriptor = ColumnDescriptor.getDescrittoreOffPeakAsList(testi).get(0);
                
                NamedNodeMap initialDelayAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( initialDelayAttributes.getNamedItem("columnId").getNodeValue() );
                    
                    Integer trainBundleId = null;
                    
                    try {
                        trainBundleId = Integer.parseInt(initialDelayAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    String distributionName = initialDelayAttributes.getNamedItem("distribution").getNodeValue();
                    
                    // The entry is kept only when getBundleById returns a bundle for the parsed
                    // id.
                    ComparableTrainBundle ctb = groups.getBundleById(trainBundleId);
                    
                    if ( ctb != null && distributionName != null ) {
                        
                        // As in the non-textual reader, only a match with the default on-peak
                        // descriptor value counts as on-peak; every other column id is filed as
                        // off-peak.
                        if ( columnId.equals(defaultOnPeakDescriptor.getValue()) ) {
                            cda.addInitialDelayOnPeakAssignment(ctb, distributionName);
                        }
                        
                        else {
                            cda.addInitialDelayOffPeakAssignment(ctb, distributionName);
                        }
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
            
            else if (child.getNodeName().equals("dwellTimeAssignment")) {
                
                NamedNodeMap dwellTimeAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( dwellTimeAttributes.getNamedItem("columnId").getNodeValue() );
                    // Here peak is parsed as an integer: 1 means on-peak, and any other integer,
                    // such as 0 or 2, is filed as off-peak.
                    Integer peakType = Integer.parseInt( dwellTimeAttributes.getNamedItem("peak").getNodeValue() );
                    
                    Integer trainBundleId = null;
                        
                    try {
                        trainBundleId = Integer.parseInt(dwellTimeAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    String distributionName = dwellTimeAttributes.getNamedItem("distribution").getNodeValue();
                    
                    ComparableTrainBundle ctb = groups.getBundleById(trainBundleId);
                    // goulashCodes translates the file's column id into a code, and columns
                    // without a code are left out.
                    String goulashCode = goulashCodes.get(columnId);
                    
                    if ( ctb != null && distributionName != null && goulashCode != null ) {
                        
                        if ( peakType.equals(1) ) {
                            cda.addDwellTimeOnPeakAssignment(ctb, goulashCode, distributionName);
                        }
                        
                        else {
                            cda.addDwellTimeOffPeakAssignment(ctb, goulashCode, distributionName);
                        }
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
            
            else if (child.getNodeName().equals("departureInaccuracyAssignment")) {
                
                NamedNodeMap accuracyAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( accuracyAttributes.getNamedItem("columnId").getNodeValue() );
                    
                    Integer trainBundleId = null;
                    
                    try {
                        trainBundleId = Integer.parseInt(accuracyAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    String distributionName = accuracyAttributes.getNamedItem("distribution").getNodeValue();
                    
                    ComparableTrainBundle ctb = groups.getBundleById(trainBundleId);
                    String goulashCode = goulashCodes.get(columnId);
                    
                    if ( ctb != null && distributionName != null && goulashCode != null ) {
                        cda.addDepartureInaccuracyAssignment(ctb, goulashCode, distributionName);
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
            
            else if (child.getNodeName().equals("connectionDelayAssignment")) {
                
                //prendiamo i descrittori di default per i primi ritardi
                ColumnDescriptor defaultOnPeakDescriptor = ColumnDescriptor.getDescrittoreOnPeakAsList(testi).get(0);
                ColumnDescriptor defaultOffPeakDescriptor = ColumnDescriptor.getDescrittoreOffPeakAsList(testi).get(0);
                
                NamedNodeMap connectionDelayAttributes = child.getAttributes();
                
                try {
                    Integer columnId = Integer.parseInt( connectionDelayAttributes.getNamedItem("columnId").getNodeValue() );
                    
                    Integer trainBundleId = null;
                    
                    try {
                        trainBundleId = Integer.parseInt(connectionDelayAttributes.getNamedItem("trainGroup").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    String distributionName = connectionDelayAttributes.getNamedItem("distribution").getNodeValue();
                    
                    ComparableTrainBundle ctb = groups.getBundleById(trainBundleId);
                    
                    if ( ctb != null && distributionName != null ) {
                        
                        if ( columnId.equals(defaultOnPeakDescriptor.getValue()) ) {
                            cda.addConnectionDelayOnPeakAssignment(ctb, distributionName);
                        }
                        
                        else {
                            cda.addConnectionDelayOffPeakAssignment(ctb, distributionName);
                        }
                    }
                } 
                
                catch (NullPointerException ex) {}
            }
        }
        
        // Driver performances are read per trainGroupPerformance, where each performanceData child
        // supplies an enum name and a numeric value. DriverPerformanceData.valueOf throws for an
        // unknown name; the catch-all then abandons the rest of that group's data but keeps what
        // was already added.
        NodeList children2 = stochasticDriverPerformances.getChildNodes();
        
        for (int i = 0; i < children2.getLength(); i++) {
            
            Node child = children2.item(i);
            
            if (child.getNodeName().equals("trainGroupPerformance")) {
                
                try {
                    Integer trainBundleId = Integer.parseInt(child.getAttributes().getNamedItem("trainGroup").getNodeValue());
                
                    ComparableTrainBundle ctb = groups.getBundleById(trainBundleId);
                
                    if (ctb != null) {
                        
                        NodeList children3 = child.getChildNodes();
                
                        for (int j = 0; j < children3.getLength(); j++) {
                            
                            Node grandChild = children3.item(j);

                            if (grandChild.getNodeName().equals("performanceData")) {
                                
                                String dataType = grandChild.getAttributes().getNamedItem("dataType").getNodeValue();
                                Double value = Double.parseDouble(grandChild.getAttributes().getNamedItem("dataValue").getNodeValue());
                                
                                DriverPerformanceData driverData = DriverPerformanceData.valueOf(dataType);
                                
                                if (driverData != null) {
                                    cda.addDriverPerformance(ctb, driverData, value);
                                }
                            }
                        }
                    }
                }
                
                catch (Exception ex) {}
            }
        }
        
        return cda;
    }
    
    /**
     * Linear search for the first descriptor whose value equals columnId. The int parameter
     * unboxes the callers' Integer ids, which is why each caller checks for null beforehand.
     */
    private ColumnDescriptor getColumnDescriptorById(int columnId, Collection<ColumnDescriptor> goulashes) {
        
        for (ColumnDescriptor cd : goulashes) {
            
            if (columnId == cd.getValue()) {
                return cd;
            }
        }
        
        return null;
    }
    
    /**
     * Reads stochastic driver performances into a map from train group to per-column values. Each
     * trainGroupPerformance id may be remapped through driverPerformances and is then resolved
     * against groups. Each performanceData is translated into the goulashes descriptor whose value
     * equals the enum's index. The method returns null only for a null doc.
     */
    Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> leggiParametriDriver(List<DatiTrainBundle> groups, Map<Integer, Integer> driverPerformances, List<ColumnDescriptor> goulashes) {
        
        if (doc == null) {
            return null;
        }
        
        Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> toReturn = new HashMap<DatiTrainBundle, Map<ColumnDescriptor, Double>>();
        
        NodeList children = doc.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);
            if (child.getNodeName().equals("treno")) {
                
                NodeList childsWithDetails = child.getChildNodes();
                
                for (int j = 0; j < childsWithDetails.getLength(); j++) {
                    
                    Node stochasticParameter = childsWithDetails.item(j);
                    
                    if (stochasticParameter.getNodeName().equals("stochasticDriverPerformances")) {
                    
                        NodeList guys = stochasticParameter.getChildNodes();

                        for (int k = 0; k < guys.getLength(); k++) {
                            
                            Node parameters = guys.item(k);
                            if (parameters.getNodeName().equals("trainGroupPerformance")) {
                                
                                try {
                                    Integer trainBundleId = Integer.parseInt(parameters.getAttributes().getNamedItem("trainGroup").getNodeValue());

                                    if (driverPerformances != null) { //se la struttura di mapping ha senso (non è vuota... ma lascio che sia una exception)
                                        trainBundleId = driverPerformances.get(trainBundleId);
                                    }

                                    // This call binds to the Integer/List overload, which returns
                                    // null for a null id, so a group that the mapping does not
                                    // know is skipped.
                                    DatiTrainBundle gruppoTreni = getDatiGruppoTreniFromId(trainBundleId, groups);

                                    if (gruppoTreni != null) {
                                        
                                        // A fresh map is put for each element, so a second
                                        // trainGroupPerformance for the same group replaces the
                                        // values of the first.
                                        toReturn.put(gruppoTreni, new HashMap<ColumnDescriptor, Double>());
                                        
                                        NodeList performanceData = parameters.getChildNodes();
                                        
                                        for (int l = 0; l < performanceData.getLength(); l++) {
                                            
                                            Node performance = performanceData.item(l);
                                            if (performance.getNodeName().equals("performanceData")) {
                                                
                                                String dataType = performance.getAttributes().getNamedItem("dataType").getNodeValue();
                                                Double dataValue = Double.parseDouble(performance.getAttributes().getNamedItem("dataValue").getNodeValue());
                                                
                                                // An unknown dataType makes valueOf throw, and the
                                                // catch-all abandons the rest of this group after
                                                // the entries already stored. A type with no
                                                // matching descriptor is skipped.
                                                ColumnDescriptor descrittore = getColumnDescriptorFromDriverPerformanceData(DriverPerformanceData.valueOf(dataType), goulashes);
                                                if (descrittore != null) {
                                                    toReturn.get(gruppoTreni).put(descrittore, dataValue);
                                                }
                                            }
                                        }
                                    }
                                } 
                                
                                catch (Exception ex) {}
                            }
                        }
                    }
                }
            }
        }
        
        return toReturn;
    }
    
    /**
     * The three lognormal getters read the variance attribute of elements that
     * scriviDriverPerformancesStocastiche writes only when the corresponding parameter is
     * non-null, so an absent element reads back as null.
     */
    public Double leggiAccelerazioneLognormale() {
        return leggiParametroDriverLognormale("lognormalAcceleration");
    }
    
    public Double leggiFrenaturaLognormale() {
        return leggiParametroDriverLognormale("lognormalBraking");
    }
    
    public Double leggiRegimeLognormale() {
        return leggiParametroDriverLognormale("lognormalCruising");
    }
    
    /**
     * Returns the variance of the first element named parameterName under
     * stochasticDriverPerformances. A missing or non-numeric variance returns null immediately,
     * without looking at later elements.
     */
    private Double leggiParametroDriverLognormale(String parameterName) {
        
        if (doc == null) {
            return null;
        }
        
        NodeList children = doc.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);
            if (child.getNodeName().equals("treno")) {
                
                NodeList childsWithDetails = child.getChildNodes();
                
                for (int j = 0; j < childsWithDetails.getLength(); j++) {
                    
                    Node stochasticParameter = childsWithDetails.item(j);
                    
                    if (stochasticParameter.getNodeName().equals("stochasticDriverPerformances")) {
                    
                        NodeList guys = stochasticParameter.getChildNodes();

                        for (int k = 0; k < guys.getLength(); k++) {
                            
                            Node parameters = guys.item(k);

                            if (parameters.getNodeName().equals(parameterName)) {
                                
                                try {
                                    return Double.parseDouble(parameters.getAttributes().getNamedItem("variance").getNodeValue());
                                } 
                                
                                catch (Exception ex) {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Checks only whether a param named containsConnectionDelay exists and ignores its value.
     * scriviEnvironmentVariables always writes that param with the value true, so any file saved
     * through this class reports true.
     */
    private boolean contieneParametroConnectionDelay() {
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);
            
            if (child.getNodeName().equals("environment")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);
                    
                    if (grandChild.getNodeName().equals("param")) {
                        
                        NamedNodeMap att = grandChild.getAttributes();
                        
                        String name = att.getNamedItem("name").getNodeValue();
                        
                        if (name.equals("containsConnectionDelay")) {return true;}
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Rebuilds Distribution objects from the distributions section in document order, appending an
     * empty section if none exists. A distribution is left out if its type is unknown, or if it is
     * parametric and lacks p1, p2, p3 or a valid mvt flag, or if it is named EMPTY. The method
     * returns null only for a null doc.
     */
    public List<Distribution> leggiDistribuzioni() {
        
        if (doc == null) {
            return null;
        }
        
        List<Distribution> distribuzioni = new ArrayList();
        Node distributions = null;
        
        NodeList childsDoc = doc.getChildNodes();
        
        for (int i = 0; i < childsDoc.getLength(); i++) {
            
            Node child = childsDoc.item(i);

            if (child.getNodeName().equals("treno")) {
                
                NodeList childrenChild = child.getChildNodes();
                
                for (int j = 0; j < childrenChild.getLength(); j++) {
                    
                    Node grandChild = childrenChild.item(j);
                    
                    if (grandChild.getNodeName().equals("distributions")) {
                        distributions = grandChild;
                    }
                }
                
                if (distributions == null) {
                    
                    distributions = doc.createElement("distributions");
                    child.appendChild(distributions);
                    
                }
            }
        }
        
        NodeList children = distributions.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
            
            Node child = children.item(i);

            if (child.getNodeName().equals("distribution")) {
                
                NamedNodeMap att = child.getAttributes();
                
                try {
                    
                    int maxCardinality = Integer.MAX_VALUE;
                    // name and type are required; without them the resulting NullPointerException
                    // reaches the outer catch, and the whole distribution is skipped.
                    String name = att.getNamedItem("name").getNodeValue();
                    String type = att.getNamedItem("type").getNodeValue();
                    
                    // mvt and nMeasurements are optional; a missing or malformed attribute leaves
                    // the value null instead of rejecting the distribution.
                    String mvt = null;
                    try {
                        mvt = att.getNamedItem("mvt").getNodeValue();
                    }
                    
                    catch (Exception ex) {}
                    
                    Integer nMeasurements = null;
                    try {
                        nMeasurements = Integer.parseInt(att.getNamedItem("nMeasurements").getNodeValue());
                    }
                    
                    catch (Exception ex) {}
                    
                    DistributionType dType = getDistributionTypeFromString(type);
                    
                    if (dType != null) {
                        
                        Map<Double, Double> xYValues = new HashMap<Double, Double>();
                        
                        Boolean mvtParams = null;
                        
                        if (mvt != null) {
                            // Only "1" and "0" are understood. Any other text, such as "true",
                            // leaves mvtParams null, which later excludes a parametric
                            // distribution.
                            mvtParams = (Boolean)(mvt.equals("1") ? true : mvt.equals("0") ? false : null);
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
                        
                        NodeList children1 = child.getChildNodes();
                        
                        for (int j = 0; j < children1.getLength(); j++) {
            
                            Node child1 = children1.item(j);

                            if (child1.getNodeName().equals("step")) {
                                
                                NamedNodeMap att1 = child1.getAttributes();
                                
                                try {

                                    // Steps are read with float bounds rounded to integers, and
                                    // the percentage attribute takes precedence over value when
                                    // both are present.
                                    int xInf = Math.round (Float.parseFloat(att1.getNamedItem("from").getNodeValue()));
                                    int xSup = Math.round (Float.parseFloat(att1.getNamedItem("to").getNodeValue()));
                                    
                                    maxCardinality = Math.min(maxCardinality, (xSup-xInf) );
                                    
                                    Double yValue = null;
                                    
                                    if (att1.getNamedItem("percentage") != null) {
                                        yValue = Double.parseDouble(att1.getNamedItem("percentage").getNodeValue());
                                    }
                                    else {
                                        yValue = Double.parseDouble(att1.getNamedItem("value").getNodeValue());
                                    }
                                    
                                    //il valore del tratto viene ripartito uniformemente sui valori interi dell'intervallo
                                    if (yValue != null) {
                                        // For example, from=0 to=4 value=20 gives keys 0, 1, 2 and
                                        // 3, each with 5.0. The upper bound is exclusive, and a
                                        // step whose from equals its to adds nothing.
                                        for (int k = xInf; k < xSup; k++) {
                                            xYValues.put((double)k, yValue/(xSup-xInf));
                                        }
                                    }
                                } 

                                catch (NullPointerException | NumberFormatException ex) {}
                            }
                            
                            else if (child1.getNodeName().equals("param")) {
                                
                                NamedNodeMap att1 = child1.getAttributes();
                                
                                try {
                                    
                                    String key = att1.getNamedItem("name").getNodeValue();
                                    String paramValue = att1.getNamedItem("value").getNodeValue();
                                    
                                    if (paramValue != null) {
                                        
                                        // Param names not listed in the switch are ignored. The
                                        // cut and tail bounds are truncated toward zero by the int
                                        // cast, so endCut="12.7" becomes 12.
                                        switch (key) {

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
                                                startCut = (int)Double.parseDouble(paramValue);
                                                break;

                                            case "endCut":
                                                endCut = (int)Double.parseDouble(paramValue);
                                                break;

                                            case "tailStart":
                                                tailStart = (int)Double.parseDouble(paramValue);
                                                break;

                                            case "tailStartPct":
                                                tailStartPct = Double.parseDouble(paramValue);
                                                break;

                                            case "tailEnd":
                                                tailEnd = (int)Double.parseDouble(paramValue);
                                                break;

                                            case "startCutToTail":
                                                startCutToTail = (Boolean)(paramValue.equals("1") ? true : paramValue.equals("0") ? false : null);
                                                break;
                                        }
                                    }
                                }

                                catch (NullPointerException | NumberFormatException ex) {}
                                
                            }
                        }
                        
                        Distribution distribution = null;
                        
                        // A piecewise-linear (CUSTOM) distribution is built from the accumulated
                        // step values through DistributionConverter and needs neither the p params
                        // nor the mvt flag. Every other type is built from its parameters, and
                        // then calculateHistogram(1) is called on it.
                        if (dType.equals(DistributionType.CUSTOM)) {
                            distribution = new Distribution(name, DistributionConverter.convert(xYValues, 7), nMeasurements);
                        }
                        
                        else if ( p1 != null && p2 != null && p3 != null && mvtParams != null && !name.equals("EMPTY") ) {
                            // startCutToTail falls back to false when the param is missing or
                            // holds text other than "1" or "0".
                            distribution = new Distribution(name, mvtParams, p1, p2, p3, dType, startCut, endCut, tailStart, tailStartPct, tailEnd, (startCutToTail == null ? false : startCutToTail));
                            distribution.calculateHistogram(1);
                        }
                        
                        if (distribution != null) {
                            distribuzioni.add(distribution);
                        }
                    }
                }
                
                catch (NullPointerException ex) {}
            }
        }
        
        return distribuzioni;
    }
    
    /**
     * Maps the type attribute text to a DistributionType, inverting the switch in
     * scriviDistribuzioni. Because both LOADEDAUTO and AUTO are written as "loaded auto", that
     * text always reads back as LOADEDAUTO. Unrecognised text returns null.
     */
    private DistributionType getDistributionTypeFromString(String str) {
        
        switch (str) {
                        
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
                
            case "loaded auto":
                return DistributionType.LOADEDAUTO;
                
            case "piecewise linear":
                return DistributionType.CUSTOM;
                
            default:
                return null;
        }
    }
    
    /**
     * Appends one distribution element per entry, with its type text, mvt flag, optional
     * measurement count, histogram steps and, for parametric types, its params. Every step has
     * width maxCardinalita: with 5 and histogram {0: 10, 5: 20}, it writes 0.0–5.0 value 10 and
     * 5.0–10.0 value 20. leggiDistribuzioni then spreads these as 2.0 and 4.0 per integer.
     */
    private void scriviDistribuzioni(Node father, List<Distribution> distribuzioni, int maxCardinalita) {
        
        for (Distribution d : distribuzioni) {
            
            Element distribution = doc.createElement("distribution");
            distribution.setAttribute("name", d.getName());
            
            String type = null;
            
            switch (d.type) {
                
                case NORMAL:
                    type = "normal";
                    break;
                    
                case WEIBULL:
                    type = "weibull";
                    break;
                    
                case LOGNORMAL:
                    type = "lognormal";
                    break;
                    
                case LOGLOGISTIC:
                    type = "loglogistic";
                    break;
                    
                case EXPONENTIAL:
                    type = "exponential";
                    break;
                    
                case GAMMA:
                    type = "gamma";
                    break;
                    
                case LOADEDAUTO:
                    type = "loaded auto";
                    break;
                    
                case AUTO:
                    type = "loaded auto";
                    break;
                    
                case CUSTOM:
                    type = "piecewise linear";
                    break;
                
                default:
                    // continue skips the whole distribution; this is safe because nothing has been
                    // appended to father yet.
                    continue;
            }
            
            distribution.setAttribute("type", type);
            // mvt is written as "1" or "0", the only two texts that the mvt parsing in
            // leggiDistribuzioni understands.
            distribution.setAttribute("mvt", (d.mvtParams ? "1" : "0"));
            if (d.getNumberOfMeasurements() != null) {
                distribution.setAttribute("nMeasurements", "" + d.getNumberOfMeasurements());
            }
            
            if (d.histogram != null) {
                
                LinkedList<Integer> elencoPercentuali = new LinkedList<Integer>(d.histogram.keySet());
                
                // Keys are sorted so the steps appear in ascending order in the file, whatever the
                // histogram's own iteration order is.
                Collections.sort(elencoPercentuali);
                
                for (Integer percent : elencoPercentuali) {
                    distribution.appendChild( creaStep(percent, percent+maxCardinalita, d.histogram.get(percent)) );
                }
            }

            // Parametric types also write p1, p2 and p3, which leggiDistribuzioni needs in order
            // to rebuild them.
            if ( !type.equals("piecewise linear") ) {
                
                distribution.appendChild( creaParam("p1", d.p1) );
                distribution.appendChild( creaParam("p2", d.p2) );
                distribution.appendChild( creaParam("p3", d.p3) );
                
                // Optional bounds are written only when set, so a missing param on reading means
                // the field was null when saved.
                if (d.startCut != null) {
                    distribution.appendChild( creaParam("startCut", d.startCut) );
                    distribution.appendChild( creaParam("startCutToTail", (d.startCutToTail ? 1.0 : 0.0)) );
                }
                
                if (d.endCut != null) {
                    distribution.appendChild( creaParam("endCut", d.endCut) );
                }
                
                if (d.tailStart != null) {
                    distribution.appendChild( creaParam("tailStart", d.tailStart) );
                }
                
                if (d.tailEnd != null) {
                    distribution.appendChild( creaParam("tailEnd", d.tailEnd) );
                }
                
                if (d.tailStartPct != null) {
                    distribution.appendChild( creaParam("tailStartPct", d.tailStartPct) );
                }
            }
            
            father.appendChild(distribution);
        }
    }

    /**
     * Writes one element per Assignment, grouped by type and then by distribution, each carrying
     * trainGroup, columnId and the distribution name; dwell-time elements also carry peak as "1"
     * or "0". File order follows the key sets of the passed maps, so LinkedHashMaps give a stable
     * order.
     */
    private void scriviAssegnazioneDistribuzioni(Node father, Map<DistributionAssignmentType, Map<Distribution, List<Assignment>>> distribution) {
        
        for (DistributionAssignmentType key1 : distribution.keySet()) {
            
            switch (key1) {
                
                case DWELL_TIME:
                    
                    for (Distribution d1 : distribution.get(key1).keySet()) {
                        
                        for (Assignment ea : distribution.get(key1).get(d1)) {
                            
                            Element dwellTimeAssignment = doc.createElement("dwellTimeAssignment");
                            // toString is called on trainBundleId, and getValue is called on
                            // columnDescriptor, so both must be non-null in every Assignment
                            // passed here.
                            dwellTimeAssignment.setAttribute("trainGroup", ea.trainBundleId.toString());
                            dwellTimeAssignment.setAttribute("columnId", "" + ea.columnDescriptor.getValue());
                            dwellTimeAssignment.setAttribute("peak", ( ea.peak ? "1" : "0"));
                            dwellTimeAssignment.setAttribute("distribution", d1.getName());

                            father.appendChild(dwellTimeAssignment);
                        }
                    }
                    
                    break;
                    
                case DEPARTURE_INACCURACY:
                    
                    for (Distribution d1 : distribution.get(key1).keySet()) {
                        
                        for (Assignment ea : distribution.get(key1).get(d1)) {
                            
                            Element available = doc.createElement("departureInaccuracyAssignment");
                            available.setAttribute("trainGroup", ea.trainBundleId.toString());
                            available.setAttribute("columnId", "" + ea.columnDescriptor.getValue());
                            available.setAttribute("distribution", d1.getName());

                            father.appendChild(available);
                        }
                    }
                    
                    break;
                    
                case INITIAL_DELAY:
                    
                    for (Distribution d1 : distribution.get(key1).keySet()) {
                        
                        for (Assignment ea : distribution.get(key1).get(d1)) {
                            
                            Element initialDelay = doc.createElement("initialDelayAssignment");
                            initialDelay.setAttribute("trainGroup", ea.trainBundleId.toString());
                            initialDelay.setAttribute("columnId", "" + ea.columnDescriptor.getValue());
                            initialDelay.setAttribute("distribution", d1.getName());

                            father.appendChild(initialDelay);
                        }
                    }
                    
                    break;
                    
                case CONNECTION_DELAY:
                    
                    for (Distribution d1 : distribution.get(key1).keySet()) {
                        
                        for (Assignment ea : distribution.get(key1).get(d1)) {
                            
                            Element available = doc.createElement("connectionDelayAssignment");
                            available.setAttribute("trainGroup", ea.trainBundleId.toString());
                            available.setAttribute("columnId", "" + ea.columnDescriptor.getValue());
                            available.setAttribute("distribution", d1.getName());

                            father.appendChild(available);
                        }
                    }
                    
                    break;
            }
        }
    }
    
    /**
     * Writes one trainGroupPerformance per train group, with one performanceData child per
     * descriptor, followed by the optional lognormal variance elements. Each dataType is the
     * DriverPerformanceData name found from the descriptor's value, and a null value is written as
     * the literal text "null".
     */
    private void scriviDriverPerformancesStocastiche(Node father, Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> driverParameter, Double accelerationParameter, Double brakingParameter, Double regimeParameter) {
        
        for (DatiTrainBundle group : driverParameter.keySet()) {
            
            Element initialDelayDriverParameter = doc.createElement("trainGroupPerformance");
            initialDelayDriverParameter.setAttribute("trainGroup", "" + group.getBundleId());
            
            for (ColumnDescriptor descrittore : driverParameter.get(group).keySet()) {
                Element performanceData = doc.createElement("performanceData");
                performanceData.setAttribute("dataType", DriverPerformanceData.getFromIndex(descrittore.getValue()).name());
                performanceData.setAttribute("dataValue", (driverParameter.get(group).get(descrittore) == null ? "null" : driverParameter.get(group).get(descrittore).toString()));
                initialDelayDriverParameter.appendChild(performanceData);
            }
            
            father.appendChild(initialDelayDriverParameter);
        }
        
        if (accelerationParameter != null) {
            Element initialDelayDriverParameter = doc.createElement("lognormalAcceleration");
            initialDelayDriverParameter.setAttribute("variance", "" + accelerationParameter);
            father.appendChild(initialDelayDriverParameter);
        }
        
        if (brakingParameter != null) {
            Element initialDelayDriverParameter = doc.createElement("lognormalBraking");
            initialDelayDriverParameter.setAttribute("variance", "" + brakingParameter);
            father.appendChild(initialDelayDriverParameter);
        }
        
        if (regimeParameter != null) {
            Element initialDelayDriverParameter = doc.createElement("lognormalCruising");
            initialDelayDriverParameter.setAttribute("variance", "" + regimeParameter);
            father.appendChild(initialDelayDriverParameter);
        }
    }
    
    /**
     * Writes each environment setting as a name/value param element. Paths go through toRelative,
     * so parentDirectory must already point to the destination folder, and the date is stored as
     * epoch milliseconds. The params are appended after any children father already holds, while
     * the readers take the first param with a given name.
     */
    private void scriviEnvironmentVariables(Node father,
                                            boolean isStochastic, 
                                            String set, 
                                            String codeDescription,
                                            Date date,
                                            int delta,
                                            int startTime,
                                            int duration,
                                            double adhesion,
                                            int defaultTurnbackTime,
                                            boolean requirePlatforms,
                                            boolean isExportTimetable,
                                            String timetablePath,
                                            boolean isExportRollingStock,
                                            String rollingStockPath,
                                            boolean isExportDistributions,
                                            String distributionsPath,
                                            String fixesPath,
                                            boolean delaysFromWTT,
                                            boolean condensePlatforms) {
        
        Element simTypeParam = doc.createElement("param");
        simTypeParam.setAttribute("name", "simType");
        simTypeParam.setAttribute("value", (isStochastic ? "stochastic" : "deterministic"));
        
        Element setSimParam = doc.createElement("param");
        setSimParam.setAttribute("name", "setSim");
        setSimParam.setAttribute("value", set);
        
        Element codeDescriptionParam = doc.createElement("param");
        codeDescriptionParam.setAttribute("name", "typeName");
        codeDescriptionParam.setAttribute("value", codeDescription);
        
        Element dateParam = doc.createElement("param");
        dateParam.setAttribute("name", "date");
        // date must be non-null; its millisecond value is what leggiData parses back.
        dateParam.setAttribute("value", date.getTime()+"");
        
        Element deltaParam = doc.createElement("param");
        deltaParam.setAttribute("name", "delta");
        deltaParam.setAttribute("value", delta+"");
        
        Element startTimeParam = doc.createElement("param");
        startTimeParam.setAttribute("name", "startTime");
        startTimeParam.setAttribute("value", startTime+"");
        
        Element durationParam = doc.createElement("param");
        durationParam.setAttribute("name", "duration");
        durationParam.setAttribute("value", duration+"");
        
        Element adhesionParam = doc.createElement("param");
        adhesionParam.setAttribute("name", "adhesion");
        adhesionParam.setAttribute("value", adhesion+"");
        
        Element defaultTurnbackTimeParam = doc.createElement("param");
        defaultTurnbackTimeParam.setAttribute("name", "defaultTurnbackTime");
        defaultTurnbackTimeParam.setAttribute("value", defaultTurnbackTime+"");
        
        Element requirePlatformsParam = doc.createElement("param");
        requirePlatformsParam.setAttribute("name", "requirePlatforms");
        requirePlatformsParam.setAttribute("value", Boolean.toString(requirePlatforms));
        
        Element isExportTimetableParam = doc.createElement("param");
        isExportTimetableParam.setAttribute("name", "isExportTimetable");
        isExportTimetableParam.setAttribute("value", (isExportTimetable ? "true" : "false"));
        
        Element timetablePathParam = doc.createElement("param");
        timetablePathParam.setAttribute("name", "timetablePath");
        timetablePathParam.setAttribute("value", toRelative(timetablePath));
        
        Element isExportRollingStockParam = doc.createElement("param");
        isExportRollingStockParam.setAttribute("name", "isExportRollingStock");
        isExportRollingStockParam.setAttribute("value", (isExportRollingStock ? "true" : "false"));
        
        Element rollingStockPathParam = doc.createElement("param");
        rollingStockPathParam.setAttribute("name", "rollingStockPath");
        rollingStockPathParam.setAttribute("value", toRelative(rollingStockPath));
        
        Element isExportDistributionsParam = doc.createElement("param");
        isExportDistributionsParam.setAttribute("name", "isExportDistributions");
        isExportDistributionsParam.setAttribute("value", (isExportDistributions ? "true" : "false"));
        
        Element distributionsPathParam = doc.createElement("param");
        distributionsPathParam.setAttribute("name", "simulationPath");
        distributionsPathParam.setAttribute("value", toRelative(distributionsPath));
        
        Element fixesPathParam = doc.createElement("param");
        fixesPathParam.setAttribute("name", "timeFixesPath");
        fixesPathParam.setAttribute("value", toRelative(fixesPath));
        
        Element delaysFromWTTParam = doc.createElement("param");
        delaysFromWTTParam.setAttribute("name", "delaysFromWTT");
        delaysFromWTTParam.setAttribute("value", (delaysFromWTT ? "true" : "false"));
        
        Element condensePlatformsParam = doc.createElement("param");
        condensePlatformsParam.setAttribute("name", "isSeedingEnabled");
        condensePlatformsParam.setAttribute("value", (condensePlatforms ? "true" : "false"));
        
        Element presenceOfConnectionDelay = doc.createElement("param");
        presenceOfConnectionDelay.setAttribute("name", "containsConnectionDelay");
        presenceOfConnectionDelay.setAttribute("value", "true");
        
        father.appendChild(simTypeParam);
        father.appendChild(setSimParam);
        father.appendChild(codeDescriptionParam);
        father.appendChild(dateParam);
        father.appendChild(deltaParam);
        father.appendChild(startTimeParam);
        father.appendChild(durationParam);
        father.appendChild(adhesionParam);
        father.appendChild(defaultTurnbackTimeParam);
        father.appendChild(requirePlatformsParam);
        father.appendChild(isExportTimetableParam);
        father.appendChild(timetablePathParam);
        father.appendChild(isExportRollingStockParam);
        father.appendChild(rollingStockPathParam);
        father.appendChild(isExportDistributionsParam);
        father.appendChild(distributionsPathParam);
        father.appendChild(fixesPathParam);
        father.appendChild(delaysFromWTTParam);
        father.appendChild(condensePlatformsParam);
        father.appendChild(presenceOfConnectionDelay);
    }
    
    /**
     * Mirrors the GUI tree into XML: each child of gruppi becomes a category, each grandchild a
     * group, and each great-grandchild a train with its number and trainId. Group id and colour
     * are looked up in gruppiTreni by name instead of being taken from the tree, so a group absent
     * from that list gets groupId 0 and an empty colour.
     */
    private void scriviGruppiTreni(Node rootTreni, TrainBundlesTreeMutableTreeNode gruppi, LinkedList<DatiTrainBundle> gruppiTreni) {
        
        //ciclo dei nodi category
        Enumeration children = gruppi.children();
        
        while (children.hasMoreElements()) {
            
            //take the node under scrutiny
            TrainBundlesTreeMutableTreeNode enumCategoryValue = (TrainBundlesTreeMutableTreeNode) children.nextElement();
            
            Element categoryValue = doc.createElement("category");
            
            String categoryName = enumCategoryValue.getUserObject().toString();
            categoryValue.setAttribute("name", categoryName);
            
            Enumeration children1 = enumCategoryValue.children();
            
            while (children1.hasMoreElements()) {
                
                TrainBundlesTreeMutableTreeNode enumGroup = (TrainBundlesTreeMutableTreeNode) children1.nextElement();
                
                Element compositionValue = doc.createElement("group");
                categoryValue.appendChild(compositionValue);
                
                String groupName = enumGroup.getUserObject().toString();
                compositionValue.setAttribute("name", groupName);
                compositionValue.setAttribute("groupId", getIdGruppo(groupName, categoryName, gruppiTreni) + "" );
                compositionValue.setAttribute("color", getColoreGruppo(groupName, gruppiTreni));
                
                Enumeration trains = enumGroup.children();
                
                while (trains.hasMoreElements()) {
                    
                    TrainBundlesTreeMutableTreeNode enumTrain = (TrainBundlesTreeMutableTreeNode) trains.nextElement();
                    
                    Element trainNumber = doc.createElement("train");
                    compositionValue.appendChild(trainNumber);
                    trainNumber.setAttribute("number", enumTrain.getUserObject().toString());
                    // getTrainID() must be non-null for every train node, because toString is
                    // called on it.
                    trainNumber.setAttribute("trainId", enumTrain.getTrainID().toString());
                    
                }
            }
            
            rootTreni.appendChild(categoryValue);
        }
    }
    
    /**
     * Writes one selection element per descriptor, with its value as statGroup and its description
     * for the given code type as name; leggiGruppiStazioniSelezionati reads this pair back.
     */
    private void scriviGruppiStazioni(Node stationsNode, List<ColumnDescriptor> goulashes, IDatiTipoCodice typeName) {
        
        for (ColumnDescriptor descrittore : goulashes) {
            
            Element stazione = doc.createElement("selection");
            stazione.setAttribute("statGroup", descrittore.getValue()+"");
            stazione.setAttribute("name", descrittore.getDescription(typeName));
            stationsNode.appendChild(stazione);
        }
    }
    
    /**
     * Writes one performance element per train group, with its bundle id and the four values of
     * DeterministicTrainGroupPerformance, under the attribute names that
     * leggiDriverPerformanceDeterministiche expects.
     */
    private void scriviDriverPerformancesDeterministiche(Node father, Map<DatiTrainBundle, DeterministicTrainGroupPerformance> driverPerformancesDeterministiche) {
        
        for (DatiTrainBundle tg : driverPerformancesDeterministiche.keySet()) {
            
            DeterministicTrainGroupPerformance dp = driverPerformancesDeterministiche.get(tg);
            
            Element driverParameters = doc.createElement("performance");
            driverParameters.setAttribute("trainGroupId", "" + tg.getBundleId());
            driverParameters.setAttribute("acceleration", "" + dp.getAcceleration());
            driverParameters.setAttribute("braking", "" + dp.getBraking());
            driverParameters.setAttribute("cruising", "" + dp.getCruising());
            driverParameters.setAttribute("maxTrainSpeed", "" + dp.getMaxTrainSpeed());

            father.appendChild(driverParameters);
        }
    }
    
    /**
     * Writes each step-up entry as a value element holding a stationTrainsetPair, then a
     * stepUpValue with time and threshold. The pair stores the station name for the code's ID and
     * the trainset description, so leggiStepUpDriver must resolve these names against a timetable
     * again. A null threshold is written as an empty string.
     */
    private void scriviStepUpDriver(Node father, InterfacciaOrario timetable, IDatiTipoCodice codice, LinkedHashMap<StationTrainsetPair, StepUpValue> stepUpDriver) {
        
        for (StationTrainsetPair sp : stepUpDriver.keySet()) {
            
            StepUpValue sv = stepUpDriver.get(sp);
            
            Node stepUpValue = doc.createElement("value");
            
            Element stationTrainsetPair = doc.createElement("stationTrainsetPair");
            stationTrainsetPair.setAttribute("station", timetable.getStations().getStationName(sp.getIdLocalita(), codice.getID()));
            stationTrainsetPair.setAttribute("trainset", sp.getComposizione().getDescrizione(codice));
            stepUpValue.appendChild(stationTrainsetPair);
            
            Element stepUpParameters = doc.createElement("stepUpValue");
            stepUpParameters.setAttribute("time", "" + sv.getTime());
            stepUpParameters.setAttribute("threshold", (sv.getThreshold() == null ? "" : sv.getThreshold().toString()));
            stepUpValue.appendChild(stepUpParameters);
            
            father.appendChild(stepUpValue);
        }
    }
    
    /**
     * Saves the project. It updates parentDirectory, finds or creates each section under the treno
     * root, appends new content through the scrivi helpers, and serializes the document to path,
     * gzip-compressed when path ends in .gz. The stochastic sections are located, created and
     * written only when isStochastic is true. path must include a parent folder.
     */
    public void scriviSalvataggioXML(
            final String         path,
            final String         encoding,
            TrainBundlesTreeMutableTreeNode gruppi,
            boolean isStochastic,
            List<Distribution> distribuzioni, 
            LinkedList<DatiTrainBundle> gruppiTreni, 
            List<ColumnDescriptor> goulashes, 
            LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> driverPerformancesDeterministiche, 
            LinkedHashMap<StationTrainsetPair, StepUpValue> stepUpDriver, 
            String setSimulazione,
            
            Map<DistributionAssignmentType, Map<Distribution, List<Assignment>>> distributionDistribution,
            Map<DatiTrainBundle, Map<ColumnDescriptor, Double>> stochasticDriverPerformances,
            
            InterfacciaOrario timetable,
            IDatiTipoCodice codice,
            Date date,
            int delta,
            int startTime,
            int duration,
            double adhesion,
            int defaultTurnbackTime,
            boolean requirePlatforms,
            boolean isExportTimetable,
            String timetablePath,
            boolean isExportRollingStock,
            String rollingStockPath,
            boolean isExportDistributions,
            String distributionsPath,
            String fixesPath,
            Double accelerationIndex,
            Double brakingIndex,
            Double cruisingIndex,
            boolean delaysFromWTT,
            boolean isSeedingEnabled) {
        
        // This must run before scriviEnvironmentVariables, whose toRelative calls make paths
        // relative to the destination folder; saving to /proj/run.xml stores /proj/data/tt.xml as
        // data/tt.xml.
        parentDirectory = (new File(path)).getParentFile().getAbsolutePath();
                
        Node distributions = null;
        
        Node distributionAssignments = null;
        Node stochasticDriverPerformance = null;
        
        Node deterministicDriverPerformance = null;
        Node stepUpDriverNode = null;
        
        Node trainGroups = null;
        Node stationGroups = null;
        Node environment = null;
        
        NodeList childsDoc = doc.getChildNodes();
        
        for (int i = 0; i < childsDoc.getLength(); i++) {
            
            Node child = childsDoc.item(i);

            // Only the treno root is inspected here; the leading comment node of a newly built
            // document fails this name test.
            if (child.getNodeName().equals("treno")) {
                
                NodeList children = child.getChildNodes();
                
                for (int j = 0; j < children.getLength(); j++) {
                    
                    Node catValue = children.item(j);
                    
                    // In deterministic mode the stochastic sections are not looked up, so any
                    // existing stochastic sections in a loaded file are left untouched.
                    if (isStochastic) {
                        
                        if (catValue.getNodeName().equals("distributions")) {
                            distributions = catValue;
                        }
                        
                        else if (catValue.getNodeName().equals("assignments")) {
                            distributionAssignments = catValue;
                        }
                        
                        else if (catValue.getNodeName().equals("stochasticDriverPerformances")) {
                            stochasticDriverPerformance = catValue;
                        }
                    }
                    
                    if (catValue.getNodeName().equals("trainGroups")) {
                        trainGroups = catValue;
                    }
                    
                    else if (catValue.getNodeName().equals("environment")) {
                        environment = catValue;
                    }
                    
                    else if (catValue.getNodeName().equals("stationGroups")) {
                        stationGroups = catValue;
                    }
                    
                    else if (catValue.getNodeName().equals("deterministicDriverPerformances")) {
                        deterministicDriverPerformance = catValue;
                    }
                    
                    else if (catValue.getNodeName().equals("deterministicStepUpDriver")) {
                        stepUpDriverNode = catValue;
                    }
                }
                
                if (isStochastic) {
                
                    if (distributions == null) {

                        distributions = doc.createElement("distributions");
                        child.appendChild(distributions);

                    }
                    
                    if (distributionAssignments == null) {

                        distributionAssignments = doc.createElement("assignments");
                        child.appendChild(distributionAssignments);

                    }
                    
                    if (stochasticDriverPerformance == null) {

                        stochasticDriverPerformance = doc.createElement("stochasticDriverPerformances");
                        child.appendChild(stochasticDriverPerformance);

                    }
                }
                
                // The non-stochastic sections are always ensured, so even a deterministic save
                // writes environment, train groups, station groups, deterministic performances and
                // step-up data.
                if (trainGroups == null) {

                    trainGroups = doc.createElement("trainGroups");
                    child.appendChild(trainGroups);

                }
                
                if (environment == null) {

                    environment = doc.createElement("environment");
                    child.appendChild(environment);

                }
                
                if (stationGroups == null) {

                    stationGroups = doc.createElement("stationGroups");
                    child.appendChild(stationGroups);

                }
                
                if (deterministicDriverPerformance == null) {

                    deterministicDriverPerformance = doc.createElement("deterministicDriverPerformances");
                    child.appendChild(deterministicDriverPerformance);

                }
                
                if (stepUpDriverNode == null) {

                    stepUpDriverNode = doc.createElement("deterministicStepUpDriver");
                    child.appendChild(stepUpDriverNode);

                }
            }
        }
        
        // The helpers append to the section nodes found or created above. All of these nodes are
        // non-null here, because a loaded or new doc always has a treno root.
        scriviEnvironmentVariables(environment, 
                                   isStochastic, 
                                   setSimulazione,
                                   codice.getDescrizione(), 
                                   date, 
                                   delta, 
                                   startTime, 
                                   duration, 
                                   adhesion, 
                                   defaultTurnbackTime, 
                                   requirePlatforms, 
                                   isExportTimetable, 
                                   timetablePath, 
                                   isExportRollingStock, 
                                   rollingStockPath,
                                   isExportDistributions, 
                                   distributionsPath,
                                   fixesPath,
                                   delaysFromWTT, 
                                   isSeedingEnabled);
        scriviGruppiTreni(trainGroups, gruppi, gruppiTreni);
        scriviGruppiStazioni(stationGroups, goulashes, codice);
        scriviDriverPerformancesDeterministiche(deterministicDriverPerformance, driverPerformancesDeterministiche);
        scriviStepUpDriver(stepUpDriverNode, timetable, codice, stepUpDriver);
        
        if (isStochastic) {
            
            // delta, which is also stored as an environment param, serves here as the step width
            // for writing distribution histograms.
            scriviDistribuzioni(distributions, distribuzioni, delta);
            scriviAssegnazioneDistribuzioni(distributionAssignments, distributionDistribution);
            scriviDriverPerformancesStocastiche(stochasticDriverPerformance, stochasticDriverPerformances, accelerationIndex, brakingIndex, cruisingIndex);
        }
        
        try {
            // The output uses the requested encoding, keeps the XML declaration, and indents
            // nested elements by four spaces through the Apache-specific indent-amount property.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            
            final OutputStream os = createOutputStream(path);
            StreamResult result = new StreamResult(os);
            transformer.transform(new DOMSource(doc), result);
            os.close();
            
            // Errors below are logged and then rethrown unchecked, so the caller sees that the save failed.
            System.out.println("Done!");
        } 
        
        catch (FileNotFoundException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
        catch (IOException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
        catch (TransformerConfigurationException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
        catch (TransformerException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Returns the bundle id of the first entry that matches both the group name and the category
     * (folder); returns 0 when none matches, and that 0 is then written as the groupId.
     */
    private int getIdGruppo(String groupName, String folderName, List<DatiTrainBundle> gruppi) {
        
        for (DatiTrainBundle gruppo : gruppi) {
            
            if (gruppo.nome.equals(groupName) && gruppo.folder.equals(folderName)) {
                return gruppo.getBundleId();
            }
        }
        
        return 0;
    }
    
    /**
     * Matches by group name only, ignoring the category, and formats the colour as "r, g, b", e.g.
     * "200, 30, 10", the form that leggiGruppi parses. An unknown group gives "", which reads back
     * as white.
     */
    private String getColoreGruppo(String groupName, List<DatiTrainBundle> gruppi) {
        
        for (DatiTrainBundle gruppo : gruppi) {
            
            if (gruppo.nome.equals(groupName)) {
                return gruppo.colore.getRed()+", "+gruppo.colore.getGreen()+", "+gruppo.colore.getBlue();
            }
        }
        
        return "";
    }
    
    /**
     * Numbers are written with Double.toString, so an integer such as a startCut of 12 appears as
     * "12.0"; the readers parse these with Double.parseDouble before any int cast.
     */
    private Element creaParam(String key, double value) {
        
        Element param = doc.createElement("param");
        
        param.setAttribute("name", key);
        param.setAttribute("value", Double.toString(value));
        
        return param;
    }
    
    /**
     * Bounds are written as doubles, so 5 becomes "5.0", and the value as an integer; this matches
     * the float parsing and rounding done by both step readers.
     */
    protected  Element creaStep(double xInf, double xSup, int y) {
        
        Element step = doc.createElement("step");
        
        step.setAttribute("from", Double.toString(xInf));
        step.setAttribute("to", Double.toString(xSup));
        step.setAttribute("value", Integer.toString(y));
        
        return step;
    }
    
    /**
     * Integer/List overload: returns null for a null id or a null or empty list; otherwise it
     * returns the first bundle whose id equals the unboxed id.
     */
    private DatiTrainBundle getDatiGruppoTreniFromId(Integer id, List<DatiTrainBundle> list) {
        
        if (list == null || list.isEmpty() || id == null) {
            return null;
        }
        
        for (DatiTrainBundle dg : list) {
            
            if (dg.getBundleId() == (int)id) {
                return dg;
            }
        }
        
        return null;
    }
    
    /**
     * Finds the descriptor whose value equals the index that DriverPerformanceData assigns to dpd.
     * It returns null for a null dpd, a null or empty list, or no match.
     */
    private ColumnDescriptor getColumnDescriptorFromDriverPerformanceData(DriverPerformanceData dpd, List<ColumnDescriptor> goulashes) {
        
        if (dpd == null || goulashes == null || goulashes.isEmpty()) {
            return null;
        }
        
        for (ColumnDescriptor cd : goulashes) {
            
            if (cd.getValue().equals(DriverPerformanceData.getIndex(dpd))) {
                return cd;
            }
        }
        
        return null;
    }
    
    
    /**
     * Reads deterministicDriverPerformances, a direct child of the root, into an insertion-ordered
     * map from train group to its acceleration, braking, cruising and maxTrainSpeed. When
     * driverPerformances is null, the file's trainGroupId is used as is; otherwise it is remapped.
     * Elements with a missing or non-numeric attribute, or an unresolvable group, are skipped.
     */
    LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> leggiDriverPerformanceDeterministiche(Collection<DatiTrainBundle> groups, Map<Integer, Integer> driverPerformances) {
        
        LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> toReturn = new LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance>();
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        //si leggono le prestazioni dei gruppi di treni ad uno ad uno
        for (int i = 0; i < children.getLength(); i++) {
        
            Node child = children.item(i);
            if (child.getNodeName().equals("deterministicDriverPerformances")) {
                
                NodeList performances = child.getChildNodes();
                
                for (int j = 0; j < performances.getLength(); j++) {

                    Node performance = performances.item(j);

                    if (performance.getNodeName().equals("performance")) {
                        
                        NamedNodeMap att = performance.getAttributes();
                        
                        try {
                            
                            double acceleration = Double.parseDouble(att.getNamedItem("acceleration").getNodeValue());
                            double braking = Double.parseDouble(att.getNamedItem("braking").getNodeValue());
                            double cruising = Double.parseDouble(att.getNamedItem("cruising").getNodeValue());
                            double ms = Double.parseDouble(att.getNamedItem("maxTrainSpeed").getNodeValue());
                            
                            int idGruppo = Integer.parseInt(att.getNamedItem("trainGroupId").getNodeValue());
                            
                            // For example, trainGroupId 7 with mapping {7: 12} looks up bundle 12,
                            // while with mapping {3: 4} the lookup gives null and the entry is
                            // dropped.
                            Integer bundleId = (driverPerformances == null ? idGruppo : driverPerformances.get(idGruppo));
                            
                            DatiTrainBundle dg;
                            if (bundleId != null) {
                                // This call binds to the int/Collection overload at the end of the
                                // class, because groups is a Collection; bundleId is unboxed only
                                // after the null check.
                                dg = getDatiGruppoTreniFromId(bundleId, groups);
                                if (dg != null) {
                                    // If two elements resolve to the same group, the later values
                                    // replace the earlier ones, while the LinkedHashMap keeps the
                                    // position of the first insertion.
                                    toReturn.put(dg, new DeterministicTrainGroupPerformance(acceleration, braking, cruising, ms));
                                }
                            }
                        }
                        
                        catch (Exception ex) {}
                    }
                }
            }
        }
        
        return toReturn;
    }
    
    /**
     * Text-oriented counterpart: it resolves trainGroupId through
     * ComparableTrainGroups.getBundleById without remapping and returns the parsed performances in
     * an unordered HashMap.
     */
    Map<ComparableTrainBundle, DeterministicTrainGroupPerformance> leggiDriverPerformanceDeterministicheTestuali(ComparableTrainGroups groups) {
        
        Map<ComparableTrainBundle, DeterministicTrainGroupPerformance> toReturn = new HashMap<ComparableTrainBundle, DeterministicTrainGroupPerformance>();
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        //si leggono le prestazioni dei gruppi di treni ad uno ad uno
        for (int i = 0; i < children.getLength(); i++) {
        
            Node child = children.item(i);
            if (child.getNodeName().equals("deterministicDriverPerformances")) {
                
                NodeList performances = child.getChildNodes();
                
                for (int j = 0; j < performances.getLength(); j++) {

                    Node performance = performances.item(j);

                    if (performance.getNodeName().equals("performance")) {
                        
                        NamedNodeMap att = performance.getAttributes();
                        
                        try {
                            
                            double acceleration = Double.parseDouble(att.getNamedItem("acceleration").getNodeValue());
                            double braking = Double.parseDouble(att.getNamedItem("braking").getNodeValue());
                            double cruising = Double.parseDouble(att.getNamedItem("cruising").getNodeValue());
                            double ms = Double.parseDouble(att.getNamedItem("maxTrainSpeed").getNodeValue());
                            
                            int idGruppo = Integer.parseInt(att.getNamedItem("trainGroupId").getNodeValue());
                            
                            ComparableTrainBundle cg = groups.getBundleById(idGruppo);
                            
                            toReturn.put(cg, new DeterministicTrainGroupPerformance(acceleration, braking, cruising, ms));
                        }
                        
                        catch (Exception ex) {}
                    }
                }
            }
        }
        
        return toReturn;
    }
    
    /**
     * Reads deterministicStepUpDriver value elements back into StationTrainsetPair keys by
     * resolving the stored station name and trainset description against the timetable for the
     * given code type. An entry is kept only when the pair resolves and a stepUpValue parses;
     * problems are reported through logFrame when one is given.
     */
    LinkedHashMap<StationTrainsetPair, StepUpValue> leggiStepUpDriver(InterfacciaOrario timetable, IDatiTipoCodice codice, ParserLogFrame2 logFrame) {
        
        LinkedHashMap<StationTrainsetPair, StepUpValue> toReturn = new LinkedHashMap<StationTrainsetPair, StepUpValue>();
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
        
            Node child = children.item(i);
            if (child.getNodeName().equals("deterministicStepUpDriver")) {
                
                NodeList us1 = child.getChildNodes();
                
                for (int j = 0; j < us1.getLength(); j++) {

                    Node us2 = us1.item(j);

                    if (us2.getNodeName().equals("value")) {
                        
                        NodeList us3 = us2.getChildNodes();
                        
                        StationTrainsetPair stp = null;
                        StepUpValue sv = null;
                        
                        for (int k = 0; k < us3.getLength(); k++) {
                            
                            Node us4 = us3.item(k);
                            // Text nodes between elements have null attributes, but they never
                            // match the element names checked below, so they are passed over.
                            NamedNodeMap att = us4.getAttributes();
                            
                            try {
                                if (us4.getNodeName().equals("stationTrainsetPair")) {
                                        
                                    String stationName = att.getNamedItem("station").getNodeValue();
                                    String trainset = att.getNamedItem("trainset").getNodeValue();

                                    Integer idLocalita = timetable.getStations().getLocationIdsByName(codice.getID()).get(stationName);
                                    IDatiComposizione datiComposizione = timetable.getRollingStock().getComposizioni().findByDescrizione(trainset, codice);

                                    if (idLocalita != null && datiComposizione != null) {
                                        stp = new StationTrainsetPair(idLocalita, datiComposizione);
                                    }
                                    
                                    else if (logFrame != null) {
                                        
                                        // The three messages distinguish which of the two names
                                        // failed to resolve; for example, a known station with an
                                        // unknown trainset logs only the trainset.
                                        if (idLocalita == null && datiComposizione == null) {
                                            logFrame.logMessage("Station " + stationName + " and trainset " + trainset + " specified in step-up driver data not found");
                                        }
                                        
                                        else if (idLocalita == null) {
                                            logFrame.logMessage("Station " + stationName + " specified in step-up driver data for trainset " + trainset + " not found");
                                        }
                                        
                                        else if (datiComposizione == null) {
                                            logFrame.logMessage("Trainset " + trainset + " specified in step-up driver data for station " + stationName + " not found");
                                        }
                                    }
                                }
                                
                                else if (us4.getNodeName().equals("stepUpValue")) {
                                        
                                    // A missing threshold attribute throws, and the catch leaves
                                    // sv null, which drops the entry. An empty threshold, as
                                    // written for a null one, builds a StepUpValue without a
                                    // threshold.
                                    Integer time = Integer.parseInt(att.getNamedItem("time").getNodeValue());
                                    String nSnum = att.getNamedItem("threshold").getNodeValue();
                                    Integer thold = null;

                                    if (nSnum == null || nSnum.isEmpty()) {
                                        sv = new StepUpValue(time);
                                    } 
                                    
                                    else {
                                        thold = Integer.parseInt(nSnum);
                                        sv = new StepUpValue(time, thold);
                                    }
                                    
                                    // stp is still null here when the pair failed to resolve or
                                    // has not been read yet, so this message relies on the
                                    // writer's order of pair first and value second.
                                    if (stp == null && logFrame != null) {
                                        logFrame.logMessage("Step-up values for last unimported element: " + sv);
                                    }
                                }
                            }
                        
                            catch (Exception ex) {}
                        }
                        
                        if (stp != null && sv != null) {
                            // A later value element for an equal pair replaces the stored value
                            // but keeps its original position in the LinkedHashMap.
                            toReturn.put(stp, sv);
                        }
                    }
                }
            }
        }
        
        return toReturn;
    }
    
    /**
     * Text-oriented variant that keys each value by "station/trainset", with no timetable lookup;
     * for example, station North with trainset T4 gives "North/T4". A later value element with the
     * same key replaces the earlier one.
     */
    Map<String, StepUpValue> leggiStepUpDriverTestuale() {
        
        Map<String, StepUpValue> toReturn = new HashMap<String, StepUpValue>();
        
        Node root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        
        for (int i = 0; i < children.getLength(); i++) {
        
            Node child = children.item(i);
            if (child.getNodeName().equals("deterministicStepUpDriver")) {
                
                NodeList us1 = child.getChildNodes();
                
                for (int j = 0; j < us1.getLength(); j++) {

                    Node us2 = us1.item(j);

                    if (us2.getNodeName().equals("value")) {
                        
                        NodeList us3 = us2.getChildNodes();
                        
                        String stp = null;
                        StepUpValue sv = null;
                        
                        for (int k = 0; k < us3.getLength(); k++) {
                            
                            Node us4 = us3.item(k);
                            NamedNodeMap att = us4.getAttributes();
                            
                            if (us4.getNodeName().equals("stationTrainsetPair")) {
                                stp = att.getNamedItem("station").getNodeValue() + "/" + att.getNamedItem("trainset").getNodeValue();
                            }
                            
                            else if (us4.getNodeName().equals("stepUpValue")) {
                                
                                try {
                                    Integer time = Integer.parseInt(att.getNamedItem("time").getNodeValue());
                                    String nSnum = att.getNamedItem("threshold").getNodeValue();
                                    Integer thold = null;

                                    if (nSnum == null || nSnum.isEmpty()) {
                                        sv = new StepUpValue(time);
                                    } 
                                    
                                    else {
                                        thold = Integer.parseInt(nSnum);
                                        sv = new StepUpValue(time, thold);
                                    }
                                }
                        
                                catch (Exception ex) {}
                            }
                        }
                        
                        if (stp != null && sv != null) {
                            toReturn.put(stp, sv);
                        }
                    }
                }
            }
        }
        
        return toReturn;
    }
    
    /**
     * int/Collection overload: a linear search that returns the first bundle with the given id, or
     * null if there is none.
     */
    private DatiTrainBundle getDatiGruppoTreniFromId(int idGruppo, Collection<DatiTrainBundle> groups) {
        
        for (DatiTrainBundle dg : groups) {
            
            if (dg.getBundleId() == idGruppo) {
                return dg;
            }
        }
        
        return null;
    }

}
