/*
 * SAX handler that ignores events until it sees a root element named stochasticData or
 * deterministicData, then uses that element's version attribute to install the owner's
 * implementation. After that it forwards start, end and end-document events to the
 * implementation's own handler, which fills the data.
 */
package com.cymelia.fondamentali.interfacciaFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SAXCircolatoParser extends DefaultHandler{
    private DefaultHandler implHandler=null;
    final InterfacciaFile owner;
    
    SAXCircolatoParser(InterfacciaFile owner){
        super();
        this.owner=owner;
    }

    @Override
    public void startElement(String uri, String nomeLocale, String nomeElemento, Attributes attributes) throws SAXException {
        if (implHandler == null) {
            if (nomeElemento.equals("stochasticData") || nomeElemento.equals("deterministicData")) {
                String versione = attributes.getValue("version");
                if (versione == null) {
                    // A missing attribute becomes an empty string because a switch on a null
                    // String would throw NullPointerException; it then falls to the default
                    // implementation.
                    versione = "";
                }
                switch (versione) {
                    case "3":
                        owner.impl = new InterfacciaFileBV3(owner.file, owner.interfacciaOrario);
                        break;
                    case "4":
                        owner.impl = new InterfacciaFileBV4(owner.file, owner.interfacciaOrario);
                        break;
                    default:
                        owner.impl = new InterfacciaFileOld(owner.file, owner.interfacciaOrario);
                        break;
                }
                // The root element itself is not forwarded, so the implementation's handler first
                // sees its children.
                implHandler = owner.impl.getSAXCircolatoParser();

            }

        } else {
            implHandler.startElement(uri, nomeLocale, nomeElemento, attributes);
        }
    }

    @Override
    public void endElement(String uri, String nomeLocale, String nomeElemento) throws SAXException {
        // End events before the root element is chosen are dropped.
        if (implHandler != null) {
            implHandler.endElement(uri, nomeLocale, nomeElemento);
        }

    }
    
    @Override
    public void endDocument() throws SAXException {
        if (implHandler != null) {
            implHandler.endDocument();
        }
    }

}
