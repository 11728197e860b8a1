/*
 * Builds an XML course file and writes it to disk in three steps. creaFileCorse makes a document
 * with a header comment and a treno root. aggiungiCorsa appends one course per call under a
 * courses child it finds or creates. salva writes the document to a file with indentation. A
 * document given to aggiungiCorsa needs a treno root, as those from creaFileCorse have, or no
 * courses node exists to append to.
 */
package com.cymelia.ot;

import com.cymelia.main.TrenoMain;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CorseFile {

    /**
     * Returns null when no parser can be configured, after logging the error to mainLogger.
     */
    public static Document creaFileCorse() {
       try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder(); 
            Document doc = db.newDocument();
            Element rootElement = doc.createElement("treno");
            // The header comment is appended before the root, so it comes ahead of the treno
            // element in the output.
            doc.appendChild(doc.createComment(TrenoMain.trenoNaming.getIntestazione()));
            doc.appendChild(rootElement);
            return doc;
        } catch (ParserConfigurationException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static void aggiungiCorsa(Document doc, String courseID, String trainID, String courseComment, String stopListID, String operatoreID, boolean enableEntrySpeed, LinkedList<String> percorsi, Integer onTimePerf, Integer delayedPerf) {

        Node courses = null;
        NodeList trenoIT = doc.getChildNodes();

        // Looks for a courses child under the treno root and creates it on the first call, so
        // later calls add to the same node.
        for (int i = 0; i < trenoIT.getLength(); i++) {
            Node trenoN = trenoIT.item(i);
            if (trenoN.getNodeName().equals("treno")) {
                NodeList trenoNL = trenoN.getChildNodes();
                for (int j = 0; j < trenoNL.getLength(); j++) {
                    Node trenoNN = trenoNL.item(j);
                    if (trenoNN.getNodeName().equals("courses")) {
                        courses = trenoNN;
                    }
                }
                if (courses == null) {
                    courses = doc.createElement("courses");
                    trenoN.appendChild(courses);
                }
            }
        }

        Element course = doc.createElement("course");
        course.setAttribute("courseID", courseID);
        course.setAttribute("description", "");
        course.setAttribute("comment", "");
        // Parameters land in differently named attributes: trainID goes to kind, stopListID to
        // train, operatoreID to speedType, and comment ends up holding courseComment.
        course.setAttribute("kind", trainID);
        course.setAttribute("comment", courseComment);
        course.setAttribute("train", stopListID);
        course.setAttribute("speedType", operatoreID);
        // The flag picks one of two fixed values written as text: 500.0 when enabled, 0.0
        // otherwise.
        if (enableEntrySpeed) {
            course.setAttribute("entrySpeed", "500.0");
        } else {
            course.setAttribute("entrySpeed", "0.0");
        }
        // A null performance is written as 100.0; an integer gets .0 appended, so 85 becomes 85.0.
        if (onTimePerf == null) {
            course.setAttribute("onTimePerf", "100.0");
        } else {
            course.setAttribute("onTimePerf", onTimePerf.toString() + ".0");
        }
        if (delayedPerf == null) {
            course.setAttribute("delayedPerf", "100.0");
        } else {
            course.setAttribute("delayedPerf", delayedPerf.toString() + ".0");
        }
        course.setAttribute("routeReservation", "Discrete");

        // Itineraries get 1-based priorities in list order: paths A, B give A priority 1 and B
        // priority 2, and an empty list adds none.
        int priority = 0;
        for (String percorso : percorsi) {
            priority++;
            Element itinerary = doc.createElement("itinerary");
            itinerary.setAttribute("name", percorso);
            itinerary.setAttribute("priority", Integer.toString(priority));
            course.appendChild(itinerary);
        }

        courses.appendChild(course);

    }

    public static void salva(String dest, Document doc, String encoding) {
        try {
            // encoding sets both the declared and the written character set, and output is
            // indented by four spaces per level.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, encoding);
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            OutputStream out = new FileOutputStream(dest);
            StreamResult result = new StreamResult(out);
            tf.transform(new DOMSource(doc), result);
            out.close();
            // Success is reported on standard output, while each exception is logged to mainLogger
            // and not rethrown, so the method returns normally in both cases.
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
