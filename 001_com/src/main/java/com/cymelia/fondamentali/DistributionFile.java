package com.cymelia.fondamentali;

import com.cymelia.editor.MainWindowController;
import com.cymelia.ot.DistribuzioniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A distributions file: an XML document with a "treno" root holding "distribution" elements,
 * read, changed and written again.
 */
public class DistributionFile {

    /** The open document, null until a file is opened or created. */
    protected Document doc;

    public DistributionFile(MainWindowController trenoBase) {
    }

    /** @return false if the file cannot be read */
    public boolean apriFileDistribuzioni(String path) {
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            return true;
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            // With no document, listing returns nothing and removing does nothing.
            doc = null;
            return false;
        }
    }

    /** Starts an empty document. */
    public void creaFileDistribuzioni() {
        doc = DistribuzioniFile.creaFileDistribuzioni();
    }

    /** @return the names of the distributions in the document */
    public List<String> listaDistribuzioni() {
        List<String> names = new ArrayList<>();
        if (doc != null) {
            // Searches the whole document, not only the children of the root.
            NodeList list = doc.getElementsByTagName("distribution");
            for (int i = 0; i < list.getLength(); i++) {
                names.add(((Element) list.item(i)).getAttribute("name"));
            }
        }
        return names;
    }

    public void rimuoviDistribuzione(String name) {
        if (doc == null) {
            return;
        }
        NodeList list = doc.getElementsByTagName("distribution");
        // Walks backwards because the NodeList is live: removing an element shifts the later ones
        // down.
        for (int i = list.getLength() - 1; i >= 0; i--) {
            Element e = (Element) list.item(i);
            // Every distribution with that name is removed, not only the first.
            if (name.equals(e.getAttribute("name"))) {
                e.getParentNode().removeChild(e);
            }
        }
    }

    /**
     * @param weights thousandths per step start, adding up to 1000
     * @param step width of each step
     */
    public void aggiungiDistribuzione(String name, Map<Integer, Integer> weights, int step) {
        DistribuzioniFile.aggiungiDistribuzione(doc, name, weights, step);
    }

    /** @return false if the file cannot be written */
    public boolean salva(String path) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // The file is written in UTF-8, with its XML declaration naming that encoding.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(new File(path)));
            return true;
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
