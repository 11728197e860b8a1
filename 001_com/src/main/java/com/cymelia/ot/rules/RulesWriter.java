/*
 * Gathers route exclusion conditions and routes, keyed by route rule set id, then writes them all
 * to one indented UTF-8 XML file. Callers fill the two maps through addRuleConditions and
 * addRuleRoute, then call scrivi once. scrivi pushes SAX events through a TransformerHandler, and
 * the serializer turns them into text. The output has an otd root holding routeRuleSets first and
 * routes second. Rule set ids are written in case-insensitive order, while elements inside each id
 * follow HashSet iteration order.
 */
package com.cymelia.ot.rules;

import com.cymelia.main.TrenoMain;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class RulesWriter {
  private String nomeFile;
  /**
   * Rule set id mapped to its distinct condition sets; each inner set becomes one
   * routeExclusionRule.
   */
  private Map<String, Set<Set<RuleExclusionCondition>>> mapRuleSetConditions;
  /**
   * Rule set id mapped to the ids of the routes that use that rule set.
   */
  private Map<String, Set<String>> mapConditionRoute;
  
  /**
   * With this private constructor, code outside the class can only build a writer by passing a
   * file name.
   */
  @SuppressWarnings("unused")
private RulesWriter() {
  }
  
  protected RulesWriter(String fileName) {
    nomeFile = fileName;
    mapRuleSetConditions = new HashMap<String, Set<Set<RuleExclusionCondition>>>();
    mapConditionRoute = new HashMap<String, Set<String>>();
  }

  /**
   * A condition set that Set.equals judges equal to one already stored under the same id is not
   * added again.
   */
  protected void addRuleConditions(String routeRuleSetId, Set<RuleExclusionCondition> conditions) {
    Set<Set<RuleExclusionCondition>> s = mapRuleSetConditions.get(routeRuleSetId);
    if (s == null) {
      s = new HashSet<Set<RuleExclusionCondition>>();
      mapRuleSetConditions.put(routeRuleSetId, s);
    }
    s.add(conditions);
  }

  /**
   * A route id added twice under the same rule set id is kept only once.
   */
  protected void addRuleRoute(String routeRuleSetId, String routeId) {
    Set<String> s = mapConditionRoute.get(routeRuleSetId);
    if (s == null) {
      s = new HashSet<String>();
      mapConditionRoute.put(routeRuleSetId, s);
    }
    s.add(routeId);
  }
  
  protected void scrivi(Component componente) {
    try {
      // The writer encodes the bytes with the same charset that the XML declaration names.
      String encoding = "utf-8";
      FileOutputStream fos = new FileOutputStream(nomeFile);
      StreamResult result =
        new StreamResult(new BufferedWriter(new OutputStreamWriter(fos, encoding )));
      
      // The handler accepts SAX events directly, so the document is streamed out and no DOM tree
      // is built.
      SAXTransformerFactory tf = (SAXTransformerFactory)SAXTransformerFactory.newInstance();
      TransformerHandler handler = tf.newTransformerHandler();
      // prendiamo il Transformer, un oggetto che convertirà il flusso di eventi SAX in un file di testo
      Transformer serializer = handler.getTransformer();
      // impostiamo le proprietà dell'output, header xml incluso
      serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8");    
      serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      serializer.setOutputProperty(OutputKeys.INDENT,"yes");
      // This vendor-specific output key sets the indentation to four spaces per nesting level.
      serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
      handler.setResult(result);
      handler.startDocument();
      AttributesImpl attr = new AttributesImpl();
      // The header comment is emitted before the root element, so it appears above otd in the
      // file.
      String c = TrenoMain.trenoNaming.getHeaderComment();
      handler.comment(c.toCharArray(), 0, c.length());
      attr.clear();
      // The same AttributesImpl is reused for every element; it is cleared first so attributes
      // from earlier elements do not carry over.
      handler.startElement("", "", "otd", attr);
      handler.startElement("", "", "routeRuleSets", attr);
      LinkedList<String> l1 = new LinkedList<String>(mapRuleSetConditions.keySet());
      // Sorting the keys makes the rule set order repeatable, since HashMap order is not; for
      // example, keys "b" and "A" are written as "A", then "b".
      Collections.sort(l1,String.CASE_INSENSITIVE_ORDER);
      for (String routeRuleSetId : l1) {
        Set<Set<RuleExclusionCondition>> s = mapRuleSetConditions.get(routeRuleSetId);
        attr.clear();
        attr.addAttribute("", "", "id", "CDATA", routeRuleSetId);
        handler.startElement("", "", "routeRuleSet", attr);
        // Each condition set becomes one routeExclusionRule, holding one empty
        // routeExclusionCondition per condition, with the data in its attributes.
        for (Set<RuleExclusionCondition> conditions : s) {
          attr.clear();
          handler.startElement("", "", "routeExclusionRule", attr);
          for (RuleExclusionCondition rec : conditions) {
            attr.clear();
            attr.addAttribute("", "", "routeID", "CDATA", rec.routeID);
            // When minimalLength is null the attribute is left out rather than written empty.
            if (rec.minimalLength != null) {
              attr.addAttribute("", "", "minimalLength", "CDATA", rec.minimalLength.toString());
            }
            handler.startElement("", "", "routeExclusionCondition", attr);
            handler.endElement("", "", "routeExclusionCondition");
          }
          handler.endElement("", "", "routeExclusionRule");
        }
        handler.endElement("", "", "routeRuleSet");
      }
      handler.endElement("", "", "routeRuleSets");
      attr.clear();
      handler.startElement("", "", "routes", attr);
      LinkedList<String> l2 = new LinkedList<String>(mapConditionRoute.keySet());
      Collections.sort(l2,String.CASE_INSENSITIVE_ORDER);
      // Routes are written flat: each one carries its rule set id as an attribute. For example,
      // rule set "R1" with routes {"a","b"} gives two route elements, both with
      // routeRuleSetID="R1".
      for (String routeRuleSetId : l2) {
        Set<String> s = mapConditionRoute.get(routeRuleSetId);
        for (String rule : s) {
          attr.clear();
          attr.addAttribute("", "", "id", "CDATA", rule);
          attr.addAttribute("", "", "routeRuleSetID", "CDATA", routeRuleSetId);
          handler.startElement("", "", "route", attr);
          handler.endElement("", "", "route");
        }
      }
      handler.endElement("", "", "routes");
      handler.endElement("", "", "otd");
      handler.endDocument();
      fos.close();
    } catch (TransformerConfigurationException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
