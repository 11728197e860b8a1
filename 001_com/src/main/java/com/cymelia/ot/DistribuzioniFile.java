/*
 * Builds, fills and saves an XML file of piecewise-linear distributions. creaFileDistribuzioni
 * makes a document holding a header comment and an empty treno root. aggiungiDistribuzione is then
 * called once per distribution on that document: it finds or creates a distributions element under
 * treno and appends one distribution of step elements, with creaStep building each step. salva
 * finally writes the document to a file with indentation.
 */
package com.cymelia.ot;

import com.cymelia.main.TrenoMain;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DistribuzioniFile {

    /**
     *
     * @return Restituisce Document
     */
    public static Document creaFileDistribuzioni() {
        Document doc;
        Element treno;
        Comment commento;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();
            // The header comment is appended before the root, so it is written above the treno
            // element in the saved file.
            commento = doc.createComment(TrenoMain.trenoNaming.getHeader());
            doc.appendChild(commento);
            treno = doc.createElement("treno");
            doc.appendChild(treno);
            return doc;
        } catch (ParserConfigurationException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        // Reached only after a ParserConfigurationException has been logged, so callers get null
        // rather than a document.
        return null;
    }

    public static void aggiungiDistribuzione(Document doc, String name, Map<Integer, Integer> distribuzione, int res) {
        Node distributions = null;
        Element estensione;
        // Precondition: the document needs a treno element among its top-level children, as
        // creaFileDistribuzioni builds it; otherwise distributions stays null and the append at
        // the end fails.
        NodeList fNodes = doc.getChildNodes();
        for (int i = 0; i < fNodes.getLength(); i++) {
            Node fNode = fNodes.item(i);
            if (fNode.getNodeName().equals("treno")) {
                NodeList tList = fNode.getChildNodes();
                for (int m = 0; m < tList.getLength(); m++) {
                    Node tNode = tList.item(m);
                    if (tNode.getNodeName().equals("distributions")) {
                        // With several distributions children the loop keeps the last one seen, so
                        // new distributions go there.
                        distributions = tNode;
                    }
                }
                if (distributions == null) {
                    distributions = doc.createElement("distributions");
                    fNode.appendChild(distributions);
                }

            }
        }
        estensione = doc.createElement("distribution");
        estensione.setAttribute("name", name);
        estensione.setAttribute("type", "piecewise linear");
        // Map values are tenths of a percent (per mille), so percentualeRest starts at the full
        // 1000 and tracks how much is still unassigned.
        int from = 0, to, percentuale, percentualeRest = 1000;
        LinkedList<Integer> lista = new LinkedList(distribuzione.keySet());
        Collections.sort(lista);
        // Keys are visited in ascending order, and each step covers key to key+res. For example,
        // with res=10 and {0:300, 10:500} this gives steps 0–10 at 30.0 and 10–20 at 50.0, leaving
        // percentualeRest at 200. Gaps between keys larger than res are left without steps.
        for (int counter : lista) {
            from = counter;
            // The value is already an Integer, so rounding it through double leaves it unchanged;
            // dividing by 10 below turns per mille into a percentage.
            percentuale = (int) Math.round((double) distribuzione.get(from));
            to = from + res;
            estensione.appendChild(DistribuzioniFile.creaStep(doc, from, to, ((double) percentuale / 10)));
            percentualeRest -= percentuale;
        }
        // i millesimi mancanti finiscono in un ultimo step dopo l'ultima chiave
        if (percentualeRest != 0) {
            // After the loop, from holds the highest key, so the remainder step starts one res
            // later; in the example above that gives 20–30 at 20.0. With an empty map, from is
            // still 0, so a single step res–2res at 100.0 is written. A sum above 1000 leaves a
            // negative remainder, which is written the same way.
            from = from + res;
            to = from + res;
            estensione.appendChild(DistribuzioniFile.creaStep(doc, from, to, ((double) percentualeRest / 10)));
        }
        distributions.appendChild(estensione);
    }

    private static Element creaStep(Document doc, double from, double to, double percentuale) {
        Element step;
        step = doc.createElement("step");
        // The int bounds arrive widened to double, so attributes read like "10.0" rather than
        // "10".
        step.setAttribute("from", Double.toString(from));
        step.setAttribute("to", Double.toString(to));
        step.setAttribute("percentage", Double.toString(percentuale));
        return step;
    }

    /**
     * Salva su disco il documento xml.
     */
    protected static void salva(String nomeFile, Document xmlDoc, String codifica) {
        Transformer trans;
        OutputStream out;
        StreamResult stream;
        try {
            trans = TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(OutputKeys.ENCODING, codifica);
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent amount is passed through the Apache XSLT extension property; the standard
            // INDENT key only switches indenting on.
            trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            out = new FileOutputStream(nomeFile);
            stream = new StreamResult(out);
            trans.transform(new DOMSource(xmlDoc), stream);
            out.close();
            // Printed only when the transform and close both succeed; each failure is logged
            // instead, and no exception reaches the caller.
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
}
