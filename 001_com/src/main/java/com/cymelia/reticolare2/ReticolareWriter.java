/*
 * Serialises a Reticolare model to an indented UTF-8 XML file by streaming SAX events through an
 * identity TransformerHandler. The static scrivi is the only entry point: it builds a writer bound
 * to the file and starts the document. It then calls scriviContenuto, which emits one root element
 * whose children are written in a fixed order: scenario metadata, title, localities (each with
 * label, descriptions and internal arcs), services, then external arcs. Every writing step shares
 * the one handler and the reticolare model. It reports success only when the PrintWriter's error
 * flag stays clear after closing.
 */
package com.cymelia.reticolare2;

import com.cymelia.periodicita.Service;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiTipoCodice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ReticolareWriter {
	/**
	 * SAX sink that forwards events to the transformer; it is set to null once a SAXException
	 * aborts writing.
	 */
	private TransformerHandler handler;
	/**
	 * Owned by this writer and closed by scrivi on both the success and the failure path.
	 */
	private PrintWriter out;
	/**
	 * Source model; every scrivi* method reads its layers and its timetable interface but never
	 * modifies them.
	 */
	private final Reticolare reticolare;
	
	/**
	 * Opens the target file and wires a TransformerHandler whose result is that file, so SAX
	 * events become serialised XML.
	 */
	private ReticolareWriter(File file, Reticolare reticolare) throws FileNotFoundException, UnsupportedEncodingException, TransformerConfigurationException {
		this.reticolare =reticolare;
		this.out =new PrintWriter(file, "UTF-8");
		StreamResult result =new StreamResult(this.out);
		SAXTransformerFactory factory =(SAXTransformerFactory)SAXTransformerFactory.newInstance();
		this.handler =factory.newTransformerHandler();
		Transformer transformer =this.handler.getTransformer();
		// The declared encoding must match the PrintWriter's charset set above; otherwise the XML
		// declaration would describe bytes that are encoded differently.
		transformer.setOutputProperty(OutputKeys.ENCODING,"utf-8");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The standard INDENT flag only turns indentation on; this vendor-specific key sets the
		// depth to four spaces for transformers that recognise it.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		this.handler.setResult(result);
	}
	
	/**
	 * Returns true only if the whole document was written and the stream reported no error; any
	 * exception is printed and turned into false.
	 */
	static boolean scrivi(File file, Reticolare reticolare) {
		ReticolareWriter writer =null;
		try {
			writer =new ReticolareWriter(file, reticolare);
			writer.handler.startDocument();
			writer.scriviContenuto();
			writer.out.close();
			// PrintWriter swallows I/O errors instead of throwing, so its error flag is the only
			// sign that bytes were lost during writing or closing.
			return !writer.out.checkError();
		} catch(Exception e) {
			e.printStackTrace();
			// If the constructor threw, writer is still null and this close throws too; the inner
			// catch prints that, and false is returned either way.
			try {
				writer.out.close();
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Any SAXException raised while writing is caught here, clears the handler and is rethrown
	 * unchecked, so it propagates to scrivi.
	 */
	private void scriviContenuto() {
		try {
			AttributesImpl atts =new AttributesImpl();
			// The naming comment is emitted before the root element, so it appears as a top-level
			// XML comment right after the declaration.
			String comment =TrenoMain.trenoNaming.getCommento();
			this.handler.comment(comment.toCharArray(), 0, comment.length());
			atts.clear();
			this.handler.startElement("","","reticolare", atts);

			//Inserisco i metadati
			atts.clear();
			// Each scrivi* helper builds its own AttributesImpl, so the clears here do not affect
			// what the helpers write; the call order fixes the order of the children under
			// reticolare.
			this.scriviMetadati();
			
			//Inserisco il titolo
			this.scriviTitolo();
			
			//Inserisco le localita'
			this.scriviLocalita();
			this.scriviServizi();
			
			//Inserisco gli archi
			this.scriviArchi();
			
			// endDocument lets the transformer flush its serialisation; it must come after the
			// root element is closed so the events stay balanced.
			this.handler.endElement("", "", "reticolare");
			this.handler.endDocument();
		} catch(SAXException e) {
			this.handler =null;
			throw new IllegalStateException(e);
		}
	}
	
	private void scriviTitolo() throws SAXException {
		AttributesImpl atts =new AttributesImpl();
		this.handler.startElement("","","titolo", atts);
		// Only the first three title entries are written, as titolo1 to titolo3; extra entries are
		// ignored, and an empty list yields an empty titolo element.
		LayerTitolo.TitoloReticolare.VoceTitolo t1 =(this.reticolare.layerTitolo.titolo.voci.size() >= 1)? this.reticolare.layerTitolo.titolo.voci.get(0) : null;
		LayerTitolo.TitoloReticolare.VoceTitolo t2 =(this.reticolare.layerTitolo.titolo.voci.size() >= 2)? this.reticolare.layerTitolo.titolo.voci.get(1) : null;
		LayerTitolo.TitoloReticolare.VoceTitolo t3 =(this.reticolare.layerTitolo.titolo.voci.size() >= 3)? this.reticolare.layerTitolo.titolo.voci.get(2) : null;
		if(t1 != null) {
			atts.clear();
			// The colour is stored as four separate integer components and the font as its
			// individual properties, so a reader must rebuild both from these attributes.
			atts.addAttribute("","","text","CDATA",t1.text);
			atts.addAttribute("","","colorr","CDATA",String.valueOf(t1.color.getRed()));
			atts.addAttribute("","","colorg","CDATA",String.valueOf(t1.color.getGreen()));
			atts.addAttribute("","","colorb","CDATA",String.valueOf(t1.color.getBlue()));
			atts.addAttribute("","","colora","CDATA",String.valueOf(t1.color.getAlpha()));
			atts.addAttribute("","","fontSize","CDATA",String.valueOf(t1.font.getSize()));
			atts.addAttribute("","","fontFamily","CDATA",String.valueOf(t1.font.getFamily()));
			atts.addAttribute("","","fontBold","CDATA",String.valueOf(t1.font.isBold()));
			atts.addAttribute("","","fontItalic","CDATA",String.valueOf(t1.font.isItalic()));
			atts.addAttribute("","","fontName","CDATA",String.valueOf(t1.font.getFontName()));
			this.handler.startElement("","","titolo1", atts);
			this.handler.endElement("","","titolo1");
		}
		if(t2 != null) {
			atts.clear();
			atts.addAttribute("","","text","CDATA",t2.text);
			atts.addAttribute("","","colorr","CDATA",String.valueOf(t2.color.getRed()));
			atts.addAttribute("","","colorg","CDATA",String.valueOf(t2.color.getGreen()));
			atts.addAttribute("","","colorb","CDATA",String.valueOf(t2.color.getBlue()));
			atts.addAttribute("","","colora","CDATA",String.valueOf(t2.color.getAlpha()));
			atts.addAttribute("","","fontSize","CDATA",String.valueOf(t2.font.getSize()));
			atts.addAttribute("","","fontFamily","CDATA",String.valueOf(t2.font.getFamily()));
			atts.addAttribute("","","fontBold","CDATA",String.valueOf(t2.font.isBold()));
			atts.addAttribute("","","fontItalic","CDATA",String.valueOf(t2.font.isItalic()));
			atts.addAttribute("","","fontName","CDATA",String.valueOf(t2.font.getFontName()));
			this.handler.startElement("","","titolo2", atts);
			this.handler.endElement("","","titolo2");
		}
		if(t3 != null) {
			atts.clear();
			atts.addAttribute("","","text","CDATA",t3.text);
			atts.addAttribute("","","colorr","CDATA",String.valueOf(t3.color.getRed()));
			atts.addAttribute("","","colorg","CDATA",String.valueOf(t3.color.getGreen()));
			atts.addAttribute("","","colorb","CDATA",String.valueOf(t3.color.getBlue()));
			atts.addAttribute("","","colora","CDATA",String.valueOf(t3.color.getAlpha()));
			atts.addAttribute("","","fontSize","CDATA",String.valueOf(t3.font.getSize()));
			atts.addAttribute("","","fontFamily","CDATA",String.valueOf(t3.font.getFamily()));
			atts.addAttribute("","","fontBold","CDATA",String.valueOf(t3.font.isBold()));
			atts.addAttribute("","","fontItalic","CDATA",String.valueOf(t3.font.isItalic()));
			atts.addAttribute("","","fontName","CDATA",String.valueOf(t3.font.getFontName()));
			this.handler.startElement("","","titolo3", atts);
			this.handler.endElement("","","titolo3");
		}
		this.handler.endElement("","","titolo");
	}
	
	private void scriviArchi() throws SAXException {
		AttributesImpl atts =new AttributesImpl();
		// External arcs are grouped by family id; each id is translated to its family name, and
		// that name is written on every arc instead of the id.
		for(Entry<Integer, List<Map<Integer, ArcoEsternoReticolare>>> entry : this.reticolare.layerReticolare.mapFamigliaArchiEsterni.entrySet()) {
			int idFamiglia =entry.getKey();
			String nomeFamiglia =this.reticolare.interfacciaOrario.getFamiglie().getNomeFamiglia(idFamiglia);
			for(Map<Integer, ArcoEsternoReticolare> mapArchiBase : entry.getValue()) {
				for(ArcoEsternoReticolare arco : mapArchiBase.values()) {
					// atts starts empty and is cleared after each arc, so these attributes
					// describe this arc only.
					atts.addAttribute("","","famiglia","CDATA",nomeFamiglia);
					atts.addAttribute("","","corsa","CDATA",String.valueOf(arco.corsa));
					atts.addAttribute("","","passaggioSrc","CDATA",String.valueOf(arco.passaggioPrec));
					atts.addAttribute("","","passaggioDst","CDATA",String.valueOf(arco.passaggioSucc));
					atts.addAttribute("","","localitaSrc","CDATA",String.valueOf(arco.idLocalitaProvenienza));
					atts.addAttribute("","","localitaDst","CDATA",String.valueOf(arco.idLocalitaDestinazione));
					// Each endpoint's side is written through name(), and its slot on that side
					// through getPosizioneSuLato, so a reader can reattach the arc to its locality
					// borders.
					atts.addAttribute("","","latoSrc","CDATA",arco.getVerticeSrc().lato.name());
					atts.addAttribute("","","posizioneSrc","CDATA",String.valueOf(arco.getVerticeSrc().getPosizioneSuLato()));
					atts.addAttribute("","","latoDst","CDATA",arco.getVerticeDst().lato.name());
					atts.addAttribute("","","posizioneDst","CDATA",String.valueOf(arco.getVerticeDst().getPosizioneSuLato()));
					this.handler.startElement("","","arco", atts);
					// Il primo e l'ultimo vertice non vengono scritti
					Iterator<VerticeArcoReticolare> iterator =arco.vertici.iterator();
					// Skips the first vertex, and the hasNext test below skips the last one; for
					// vertices A,B,C,D only B and C are written. The first and last are not stored
					// because they are the endpoints, which the lato and posizione attributes
					// above already record. An arc with no vertices would make this next() throw
					// NoSuchElementException.
					iterator.next();
					while(iterator.hasNext()) {
						VerticeArcoReticolare vertice =iterator.next();
						if(iterator.hasNext()) {
							atts.clear();
							atts.addAttribute("","","x","CDATA",String.valueOf(vertice.getCoordinate().x));
							atts.addAttribute("","","y","CDATA",String.valueOf(vertice.getCoordinate().y));
							this.handler.startElement("","","vertice", atts);
							this.handler.endElement("","","vertice");
						}
					}
					this.handler.endElement("","","arco");
					// The vertex loop leaves the last vertex's x and y in atts; without this clear
					// they would be prepended to the next arc's attributes.
					atts.clear();
				}
			}
		}
	}
	
	private void scriviLocalita() throws SAXException {
		// Builds a lookup from code-type id to its description, so each locality's descriptions
		// are written under a readable type name rather than a numeric id.
		Map<Integer, DatiTipoCodice> mapDatiTipiCodiceToSave =this.reticolare.interfacciaOrario.getGestoreTipiCodice().getMappaTipiCodice();
		Map<Integer, String> mapNomeTipiCodiceToSave =new HashMap<Integer, String>();
		for(DatiTipoCodice datiTipoCodice : mapDatiTipiCodiceToSave.values()) {
			mapNomeTipiCodiceToSave.put(datiTipoCodice.idTipoCodice, datiTipoCodice.descrizioneCodice);
		}
		AttributesImpl atts =new AttributesImpl();
		for(LocalitaReticolare localitaToSave : this.reticolare.layerReticolare.mapLocalitaInserite.values()) {
			atts.clear();
			// Locality geometry: the four deltas, the position and the rotation angle. The
			// locality's identity is written only as its numeric id.
			atts.addAttribute("","","id","CDATA",String.valueOf(localitaToSave.dl.idLocalita));
			atts.addAttribute("","","deltaSopra","CDATA",String.valueOf(localitaToSave.deltaSopra));
			atts.addAttribute("","","deltaSotto","CDATA",String.valueOf(localitaToSave.deltaSotto));
			atts.addAttribute("","","deltaDestra","CDATA",String.valueOf(localitaToSave.deltaDestra));
			atts.addAttribute("","","deltaSinistra","CDATA",String.valueOf(localitaToSave.deltaSinistra));
			atts.addAttribute("","","x","CDATA",String.valueOf(localitaToSave.getCoordinate().x));
			atts.addAttribute("","","y","CDATA",String.valueOf(localitaToSave.getCoordinate().y));
			atts.addAttribute("","","angolo","CDATA",String.valueOf(localitaToSave.getAngolo()));
			this.handler.startElement("","","localita", atts);
			// The label is written as the first child of localita, between its start and end
			// events, so it is nested inside the locality.
			this.scriviEtichettaLocalita(localitaToSave);
			
			//Inserisco le descrizioni
			atts.clear();
			for(Entry<Integer, String> entryDescr : localitaToSave.dl.mappaDescrizioni.entrySet()) {
				atts.clear();
				// mappaDescrizioni keys are code-type ids; the lookup built above turns, for
				// example, id 3 into the description registered for type 3.
				atts.addAttribute("","","tipoCodice","CDATA",mapNomeTipiCodiceToSave.get(entryDescr.getKey()));
				atts.addAttribute("","","descrizione","CDATA",entryDescr.getValue());
				this.handler.startElement("","","tipoCodice", atts);
				this.handler.endElement("","","tipoCodice");
			}
			
			//Inserisco gli archi locali
			atts.clear();
			// Internal arcs follow the same family grouping as external arcs, but they carry no
			// side or position attributes because they stay inside the locality.
			for(Entry<Integer, List<Map<Integer, ArcoInternoReticolare>>> entryMapLoc : localitaToSave.mapArchiInterniFamiglia.entrySet()) {
				int idFamiglia =entryMapLoc.getKey();
				String nomeFamiglia =this.reticolare.interfacciaOrario.getFamiglie().getNomeFamiglia(idFamiglia);
				for(Map<Integer, ArcoInternoReticolare> mapArchiLoc : entryMapLoc.getValue()) {
					for(Entry<Integer, ArcoInternoReticolare> entryArcoLoc : mapArchiLoc.entrySet()) {
						int numCorsa =entryArcoLoc.getKey();
						ArcoInternoReticolare arcoLoc =entryArcoLoc.getValue();
						atts.addAttribute("","","famiglia","CDATA",nomeFamiglia);
						// The map key is written as passaggio and the arc's own corsa field as
						// corsa, so the two attributes can differ.
						atts.addAttribute("","","passaggio","CDATA",String.valueOf(numCorsa));
						atts.addAttribute("","","corsa","CDATA",String.valueOf(arcoLoc.corsa));
						this.handler.startElement("","","arco", atts);
						Iterator<VerticeArcoReticolare> iterator =arcoLoc.vertici.iterator();
						// Same trimming as for external arcs: only the interior vertices are
						// written, and the iterator must yield at least one element.
						iterator.next();
						while(iterator.hasNext()) {
							VerticeArcoReticolare vertice =iterator.next();
							if(iterator.hasNext()) {
								atts.clear();
								atts.addAttribute("","","x","CDATA",String.valueOf(vertice.getCoordinate().x));
								atts.addAttribute("","","y","CDATA",String.valueOf(vertice.getCoordinate().y));
								this.handler.startElement("","","vertice", atts);
								this.handler.endElement("","","vertice");
							}
						}
						this.handler.endElement("","","arco");
						// Clearing here keeps the last vertex's coordinates from leaking into the
						// next internal arc's attributes.
						atts.clear();
					}
				}
			}
			
			//Chiudo la localita'
			this.handler.endElement("","","localita");
		}
	}
	
	/**
	 * Writes the locality's label as one empty element that carries everything in attributes:
	 * offset from the locality, angle, shadow and background flags, four RGBA colours and the
	 * font.
	 */
	private void scriviEtichettaLocalita(LocalitaReticolare localitaToSave) throws SAXException {
		AttributesImpl atts =new AttributesImpl();
		atts.addAttribute("","","x","CDATA",String.valueOf(localitaToSave.etichetta.getOffsetX()));
		atts.addAttribute("","","y","CDATA",String.valueOf(localitaToSave.etichetta.getOffsetY()));
		atts.addAttribute("","","angolo","CDATA",String.valueOf(localitaToSave.etichetta.getAngolo()));
		atts.addAttribute("","","mostraOmbra","CDATA",String.valueOf(localitaToSave.etichetta.mostraOmbra));
		atts.addAttribute("","","mostraSfondo","CDATA",String.valueOf(localitaToSave.etichetta.mostraSfondo));
		// Each colour is split into r, g, b and a attributes with a shared prefix (background,
		// foreground, shadow, border), using the same scheme as the title colours.
		atts.addAttribute("","","backgroundr","CDATA",String.valueOf(localitaToSave.etichetta.backgroundColor.getRed()));
		atts.addAttribute("","","backgroundg","CDATA",String.valueOf(localitaToSave.etichetta.backgroundColor.getGreen()));
		atts.addAttribute("","","backgroundb","CDATA",String.valueOf(localitaToSave.etichetta.backgroundColor.getBlue()));
		atts.addAttribute("","","backgrounda","CDATA",String.valueOf(localitaToSave.etichetta.backgroundColor.getAlpha()));
		atts.addAttribute("","","foregroundr","CDATA",String.valueOf(localitaToSave.etichetta.foregroundColor.getRed()));
		atts.addAttribute("","","foregroundg","CDATA",String.valueOf(localitaToSave.etichetta.foregroundColor.getGreen()));
		atts.addAttribute("","","foregroundb","CDATA",String.valueOf(localitaToSave.etichetta.foregroundColor.getBlue()));
		atts.addAttribute("","","foregrounda","CDATA",String.valueOf(localitaToSave.etichetta.foregroundColor.getAlpha()));
		atts.addAttribute("","","shadowr","CDATA",String.valueOf(localitaToSave.etichetta.shadowColor.getRed()));
		atts.addAttribute("","","shadowg","CDATA",String.valueOf(localitaToSave.etichetta.shadowColor.getGreen()));
		atts.addAttribute("","","shadowb","CDATA",String.valueOf(localitaToSave.etichetta.shadowColor.getBlue()));
		atts.addAttribute("","","shadowa","CDATA",String.valueOf(localitaToSave.etichetta.shadowColor.getAlpha()));
		atts.addAttribute("","","borderr","CDATA",String.valueOf(localitaToSave.etichetta.borderColor.getRed()));
		atts.addAttribute("","","borderg","CDATA",String.valueOf(localitaToSave.etichetta.borderColor.getGreen()));
		atts.addAttribute("","","borderb","CDATA",String.valueOf(localitaToSave.etichetta.borderColor.getBlue()));
		atts.addAttribute("","","bordera","CDATA",String.valueOf(localitaToSave.etichetta.borderColor.getAlpha()));
		atts.addAttribute("","","fontSize","CDATA",String.valueOf(localitaToSave.etichetta.getFont().getSize()));
		atts.addAttribute("","","fontFamily","CDATA",String.valueOf(localitaToSave.etichetta.getFont().getFamily()));
		atts.addAttribute("","","fontBold","CDATA",String.valueOf(localitaToSave.etichetta.getFont().isBold()));
		atts.addAttribute("","","fontItalic","CDATA",String.valueOf(localitaToSave.etichetta.getFont().isItalic()));
		atts.addAttribute("","","fontName","CDATA",String.valueOf(localitaToSave.etichetta.getFont().getFontName()));
		this.handler.startElement("","","etichetta", atts);
		this.handler.endElement("","","etichetta");
	}

	/**
	 * Writes one servizio element per id returned by getServiziAggiunti, placed directly under the
	 * root between the localities and the external arcs.
	 */
	private void scriviServizi() throws SAXException {
		AttributesImpl atts =new AttributesImpl();
		for(int idServizio : this.reticolare.getServiziAggiunti()) {
			atts.clear();
			// Each id is resolved through the timetable's service manager, and only the
			// description and short name are written, so a reader must match services by these
			// values, not by id.
			Service servizio =this.reticolare.interfacciaOrario.getGestoreServizi().getServizio(idServizio);
			atts.addAttribute("","","descrizione","CDATA",servizio.getDescrizione());
			atts.addAttribute("","","nomeBreve","CDATA",servizio.getNomeBreve());
			this.handler.startElement("","","servizio",atts);
			this.handler.endElement("","","servizio");
		}
	}
	
	/**
	 * Writes a single scenario element that holds only the base scenario's description.
	 */
	private void scriviMetadati() throws SAXException {
		AttributesImpl atts =new AttributesImpl();
		atts.addAttribute("","","descrizione","CDATA",this.reticolare.trenoBase.scenario.descrizione);
		this.handler.startElement("","","scenario",atts);
		this.handler.endElement("","","scenario");
	}
}
