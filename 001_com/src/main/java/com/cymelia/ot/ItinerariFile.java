/*
 * Builds, fills and writes an XML document of itineraries. creaFileItinerari makes a document with
 * a header comment, an optional scenario-description comment and a root element named treno. Each
 * call to aggiungiItinerario adds one itinerary under a shared itineraries element, and salva
 * writes the result to a file. The calls go in that order, since adding expects the treno root
 * that creation makes.
 */
package com.cymelia.ot;

import com.cymelia.main.TrenoMain;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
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

public class ItinerariFile {
  /**
   * Returns null if no DOM builder can be configured; the error is only logged.
   */
  public static org.w3c.dom.Document creaFileItinerari(AreaSimulazione infoScenario) {
    Document doc = null;
    DocumentBuilderFactory dbf;
    try {
      dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.newDocument();
      doc.appendChild(doc.createComment(TrenoMain.trenoNaming.getIntestazione()));
      if (infoScenario != null)
        doc.appendChild(doc.createComment(infoScenario.descrizione));
      doc.appendChild(doc.createElement("treno"));
    } catch (ParserConfigurationException ex) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
    }
    return doc;
  }

  /**
   * Returns at once for a null or empty list, so no empty itinerary is added and no itineraries
   * element is created.
   */
  public static void aggiungiItinerario(Document doc, String nome, List<? extends PathBase> insParticolare) {
    if (insParticolare == null)
      return;
    if (insParticolare.isEmpty())
      return;
    Node nodoItinerari = null;
    //cerco il nodo treno e al suo interno il nodo degli itinerari
    NodeList nl = doc.getChildNodes();
    for (int acc = 0; acc < nl.getLength(); acc++) {
      Node nodoGenerico = nl.item(acc);
      if (nodoGenerico.getNodeName().equals("treno")) {
        NodeList sottoNodi = nodoGenerico.getChildNodes();
        for (int acc2 = 0; acc2 < sottoNodi.getLength(); acc2++) {
          Node nodoSpecifico = sottoNodi.item(acc2);
          if (nodoSpecifico.getNodeName().equals("itineraries"))
            nodoItinerari = nodoSpecifico;
        }
        if (nodoItinerari == null) {
          nodoItinerari = doc.createElement("itineraries");
          nodoGenerico.appendChild(nodoItinerari);
        }
      }
    }
    Element eInsParticolare = doc.createElement("itinerary");
    eInsParticolare.setAttribute("name", nome);
    for (PathBase path : insParticolare) {
      Element eElemento = doc.createElement("path");
      eElemento.setAttribute("name", path.name);
      // The document name drops everything from the last #, so rete.xml#12 becomes rete.xml; a #
      // at index 0, or no # at all, leaves the name whole.
      String nomeDocumento = path.fileSimulazione;
      int struncame = nomeDocumento.lastIndexOf("#");
      if (struncame > 0)
        nomeDocumento = nomeDocumento.substring(0, struncame);
      eElemento.setAttribute("documentname", nomeDocumento);
      eElemento.setAttribute("id", path.idOT);
      eInsParticolare.appendChild(eElemento);
    }
    nodoItinerari.appendChild(eInsParticolare);
  }

  /**
   * Writes doc to nomeFile with the given encoding, an XML declaration and indentation. Failures
   * are logged and not rethrown, so the log is the caller's only sign of them.
   */
  public static void salva(String nomeFile, Document doc, String codifica) {
    Transformer transformer;
    try {
      transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, codifica);
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Sets a four-space indent through the Apache transformer property, since OutputKeys has no
      // standard key for the amount.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
      FileOutputStream outputStream = new FileOutputStream(nomeFile);
      StreamResult result = new StreamResult(outputStream);
      transformer.transform(new DOMSource(doc), result);
      outputStream.close();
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
