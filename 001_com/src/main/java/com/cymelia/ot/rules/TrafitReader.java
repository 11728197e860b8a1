/*
 * Parses a trafIT document through SAX, turning each path element under trafIT/paths into a Path
 * whose routes list holds its nested route elements. Two flags and the current path record how
 * deep the parser is, so a path counts only inside paths, and a route only inside an open path. A
 * finished Path is added to the public paths list at its end tag. startDocument resets all state,
 * so reading the list after each parse gives only that document's paths.
 */
package com.cymelia.ot.rules;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class TrafitReader extends DefaultHandler {
  public LinkedList<Path> paths;
  private boolean isTrafit;
  private boolean isPaths;
  private Path path;
  
  @Override
  public void startDocument() {
    isTrafit = false;
    isPaths = false;
    path = null;
    paths = new LinkedList<Path>();
  }
  
  @Override
  public void startElement(String namespaceURI, String localName,
                           String qName, Attributes aAttr) {
    
    // Route elements met outside an open path are ignored.
    if (path != null && qName.equals("route")) {
      Route r = new Route();
      r.documentname = aAttr.getValue("documentname");
      r.id = aAttr.getValue("id");
      r.name = aAttr.getValue("name");
      path.routes.add(r);
    }

    // A path start is recognised only while inside paths; its routes are collected until the
    // matching end tag.
    if (isPaths && qName.equals("path")) {
      path = new Path();
      path.name = aAttr.getValue("name");
      path.documentName = aAttr.getValue("documentname");
      path.id = aAttr.getValue("id");
    }

    if (isTrafit && qName.equals("paths")) {
      isPaths = true;
    }
    
    if (!isTrafit && qName.equals("trafIT")) {
      isTrafit = true;
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName)  {
    if (qName.equals("trafIT")) {
      isTrafit = false;
    }
    if (isPaths && qName.equals("paths")) {
      isPaths = false;
    }
    // Clearing path after storing it stops later route elements from being attached to a finished
    // path.
    if (path != null && qName.equals("path")) {
      paths.add(path);
      path = null;
    }
  }
  
  @Override
  public void endDocument() {
  }

  /**
   * Text content is discarded; every value read comes from element attributes.
   */
  public void characters(char[] buf, int offset, int len) {
  }
  
  public void ignorableWhitespace(char buf[], int offset, int len) {
  }
  
  public void startPrefixMapping(String prefix, String uri) {
  }

  public void endPrefixMapping(String prefix){
  }
  
  /**
   * Warnings are printed and parsing goes on.
   */
  public void warning(SAXParseException exception){
    System.out.println("Warning at line " + exception.getLineNumber());
    System.out.println(exception.getMessage());
  }

  /**
   * Rethrowing stops the parse, so the caller gets the exception after the message is printed.
   */
  public void fatalError(SAXParseException exception) throws SAXParseException {
    System.out.println("Fatal error at line " + exception.getLineNumber());
    System.out.println(exception.getMessage());
    throw exception;
  }
  
}
