/*
 * Saves the geographic drawing layout of a rail network to XML and loads it back onto the current
 * infrastructure layer. salva streams several things through a SAX transformer: line names,
 * locality label styling, the side and position of each arc at a locality, and intermediate arc
 * vertices. carica parses a file with this class as the SAX handler, which fills temporary records
 * in document order. elaboraDatiCaricati then pairs those records with the layer's localities,
 * lines and arcs by shared descriptions and endpoints, and copies the layout across. scansiona
 * only checks whether a file's stored scenario hash equals the layer's. Warnings for arcs that
 * could not be restored come back as localized strings.
 */
package com.cymelia.graforete2;

import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX handler: each parse uses a fresh instance, whose fields gather the records
 * that elaboraDatiCaricati later reads.
 */
public class GestoreXML extends DefaultHandler {
	/**
	 * Converts the stored latitude/longitude vertices of one arc into layer vertices projected by
	 * getEastNorthing. The boolean flags the two ends: with 4 vertices the flags are true, false,
	 * false, true, and a single vertex is flagged true because k == 0.
	 */
	private static LinkedList<VerticeArcoInfrastruttura> getListaVerticiArco(ArcoInfrastruttura i, LinkedList<VerticeArco> input) {
		LinkedList<VerticeArcoInfrastruttura> out = new LinkedList<VerticeArcoInfrastruttura>();
		for(int k = 0; k < input.size(); k++) {
			VerticeArco va = input.get(k);
			VerticeArcoInfrastruttura vai = new VerticeArcoInfrastruttura(i, k == 0 || k == input.size() - 1,
				i.layerInfrastruttura.getEastNorthing(va.latitudine, va.longitudine));
			out.addLast(vai);
		}
		return out;
	}
	
	/**
	 * Holds the scenario hash read from the Scenario element's hashcode attribute. It stays null
	 * if the file has no such element.
	 */
	private String hashCodeScenario = null;
	/**
	 * Holds the code types in file order; each keeps only its id and nome attributes.
	 */
	private LinkedList<TipoCodice> listaTipiCodice = new LinkedList<TipoCodice>();
	/**
	 * Keyed by locality id. Insertion order lets getLast return the locality that child elements
	 * such as EtichettaLocalita, NomeLocalita and VerticeArcoLocalita belong to.
	 */
	private CustomLinkedMap<String, Localita> mapLocalita = new CustomLinkedMap<String, Localita>();
	/**
	 * Holds the arcs in file order; VerticeArco elements attach to the last one added.
	 */
	private LinkedList<Arco> listaArchi = new LinkedList<Arco>();
	/**
	 * Keyed by line id; NomeLinea elements attach to the entry returned by getLast.
	 */
	private CustomLinkedMap<String, Linea> mapLinee = new CustomLinkedMap<String, Linea>();
	
	public GestoreXML() {
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// Child elements are attached to the most recently opened parent through getLast, so each
		// child must follow its parent in the file. A child with no earlier parent makes getLast
		// return null, and the assignment then throws a NullPointerException.
		switch(qName) {
			// These container elements carry nothing this loader reads, so they are skipped.
			case "InfrastrutturaGeografica":
			case "Treno":
			case "TipiCodice":
				break;
			case "Scenario":
				hashCodeScenario = atts.getValue("hashcode");
				break;
			case "TipoCodice":
				listaTipiCodice.addLast(new TipoCodice());
				listaTipiCodice.getLast().id = atts.getValue("id");
				listaTipiCodice.getLast().nome = atts.getValue("nome");
				break;
			case "Arco":
				listaArchi.addLast(new Arco());
				listaArchi.getLast().id = atts.getValue("id");
				// Integer.parseInt throws NumberFormatException when the attribute is missing,
				// because getValue returns null; the same holds for every parseInt and parseDouble
				// below.
				listaArchi.getLast().progressivo = Integer.parseInt(atts.getValue("progressivo"));
				listaArchi.getLast().refLinea = atts.getValue("refLinea");
				listaArchi.getLast().refLocSrc = atts.getValue("refLocSrc");
				listaArchi.getLast().refLocDst = atts.getValue("refLocDst");
				break;
			case "Linea":
				// getLast only returns this new Linea if the id was not seen before. Re-putting an
				// existing key keeps that key's original position in a LinkedHashMap.
				mapLinee.put(atts.getValue("id"), new Linea());
				mapLinee.getLast().id = atts.getValue("id");
				break;
			case "Localita":
				mapLocalita.put(atts.getValue("id"), new Localita());
				mapLocalita.getLast().angolo = Double.parseDouble(atts.getValue("angolo"));
				mapLocalita.getLast().id = atts.getValue("id");
				break;
			case "EtichettaLocalita":
				EtichettaLocalita el = mapLocalita.getLast().etichettaLocalita;
				// Each colour is read from four attributes, red, green, blue and alpha, each of
				// which must be an integer from 0 to 255.
				el.background = getColore(atts.getValue("br"), atts.getValue("bg"), atts.getValue("bb"), atts.getValue("ba"));
				el.foreground = getColore(atts.getValue("fr"), atts.getValue("fg"), atts.getValue("fb"), atts.getValue("fa"));
				el.border = getColore(atts.getValue("bordr"), atts.getValue("bordg"), atts.getValue("bordb"), atts.getValue("borda"));
				int size = Integer.parseInt(atts.getValue("fontSize"));
				// Boolean.parseBoolean returns false for a missing attribute, so absent flags
				// default to false rather than failing.
				boolean bold = Boolean.parseBoolean(atts.getValue("fontBold"));
				boolean italic = Boolean.parseBoolean(atts.getValue("fontItalic"));
				String fontName = atts.getValue("fontName");
				// Builds the style value the Font constructor expects. Bold adds 1 and italic adds
				// 2, which equal Font.BOLD and Font.ITALIC, so bold plus italic gives 3.
				int style = 0;
				if(bold) { style++; }
				if(italic) { style += 2; }
				el.coordinateRelative = new Point2D.Double(
					Double.parseDouble(atts.getValue("x")), Double.parseDouble(atts.getValue("y")));
				el.font = new Font(fontName, style, size);
				el.isMostraOmbra = Boolean.parseBoolean(atts.getValue("mostraOmbra"));
				el.isMostraSfondo = Boolean.parseBoolean(atts.getValue("mostraSfondo"));
				el.angolo = Double.parseDouble(atts.getValue("angolo"));
				break;
			case "NomeLocalita":
				mapLocalita.getLast().mappaDescrizioni.put(atts.getValue("refTipoCodice"), atts.getValue("descrizione"));
				break;
			case "NomeLinea":
				mapLinee.getLast().mappaDescrizioni.put(atts.getValue("refTipoCodice"), atts.getValue("descrizione"));
				break;
			case "VerticeArcoLocalita":
				VerticeArcoLocalita vai = new VerticeArcoLocalita();
				// valueOf needs the exact enum constant name as written by salva; any other text
				// throws IllegalArgumentException.
				vai.lato = LatoStazione.valueOf(atts.getValue("lato"));
				vai.refArco = atts.getValue("refArco");
				vai.posizione = Integer.parseInt(atts.getValue("posizione"));
				// Keyed by the arc reference, so a second entry for the same arc within one
				// locality replaces the first.
				mapLocalita.getLast().mapVerticiArcoLocalita.put(vai.refArco, vai);
				break;
			case "VerticeArco":
				listaArchi.getLast().vertici.addLast(new VerticeArco());
				listaArchi.getLast().vertici.getLast().latitudine = Double.parseDouble(atts.getValue("latitudine"));
				listaArchi.getLast().vertici.getLast().longitudine = Double.parseDouble(atts.getValue("longitudine"));
				break;
		}
	}
	
	private Color getColore(String red, String green, String blue, String alpha) {
		// The Color constructor throws IllegalArgumentException for any component outside 0 to
		// 255.
		return new Color(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue), Integer.parseInt(alpha));
	}
	
	static LinkedList<String> carica(File file, LayerInfrastruttura i) throws IOException, ParserConfigurationException, SAXException {
		// The application exits silently if the text bundle is missing or its VersioneProgramma
		// differs from the running program version. Parsing therefore only happens with a matching
		// bundle.
		ResourceBundle rb = null;
		try {
			rb = ResourceBundle.getBundle("com.cymelia.graforete2.testi", TrenoMain.lingua);
			if(!rb.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch(MissingResourceException e) { System.exit(0); }
		GestoreXML xml = new GestoreXML();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Nessuna entità esterna nei file letti
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Turning off both external-entity features means the parser never fetches content the
		// file refers to outside itself.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(file.getCanonicalPath(), xml);
		// Hands the filled handler to elaboraDatiCaricati. Parser and I/O exceptions propagate to
		// the caller instead of producing log entries.
		return elaboraDatiCaricati(xml, i, rb);
	}
	
	/**
	 * Parses the whole file only to read the Scenario hash. It returns true only when that hash
	 * equals the layer's current scenario hash; any exception during parsing returns false.
	 */
	static boolean scansiona(File file, LayerInfrastruttura i) {
		GestoreXML xml = new GestoreXML();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Nessuna entità esterna nei file letti
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(file.getCanonicalPath(), xml);
			return i.con.hashCodeScenario().equals(xml.hashCodeScenario);
		} catch (Exception e) {
			return false;
		}
	}
	
	private static LinkedList<String> elaboraDatiCaricati(GestoreXML xml, LayerInfrastruttura i, ResourceBundle rb) {
		// Set below only when the layer's current code type is found in the anagrafica and a
		// loaded TipoCodice id equals its description. It stays null otherwise, which decides how
		// warning names are built later.
		String nomeTipoCodice = null;
		
		for(IDatiTipoCodice tc: i.interfacciaOrario.getAnagrafica().getTipiCodice()) {
			// Compares by reference, so only the very object the layer returns from getTipoCodice
			// is selected.
			if(tc == i.getTipoCodice()) {
				for(TipoCodice tcx: xml.listaTipiCodice) {
					if(tcx.id.equals(tc.getDescrizione())) {
						nomeTipoCodice = tc.getDescrizione();
					}
				}
			}
		}
		
		LinkedList<String> log = new LinkedList<String>();
		Map<String, LocalitaInfrastruttura> mapLocalitaXmlToInfra = new HashMap<String, LocalitaInfrastruttura>();
		Map<Integer, String> mapLocalitaInfraToXml = new HashMap<Integer, String>();
		Map<String, Integer> mapLineaXmlToInfra = new HashMap<String, Integer>();
		Map<String, Integer> mapArcoXmlToInfra = new HashMap<String, Integer>();
		// Pairs each XML locality with the first layer locality whose descriptions contain any of
		// the XML locality's names. The pairing is recorded in both directions so arcs can be
		// matched by endpoint later. An XML locality with no shared name stays unpaired, and its
		// layout is ignored.
		for(Localita l: xml.mapLocalita.values()) {
			boolean trovato = false;
			for(LocalitaInfrastruttura li: i.mapLocalitaInfrastruttura.values()) {
				for(String nomeLoc: l.mappaDescrizioni.values()) {
					if(li.dl.mappaDescrizioni.containsValue(nomeLoc)) {
						mapLocalitaXmlToInfra.put(l.id, li);
						mapLocalitaInfraToXml.put(li.dl.idLocalita, l.id);
						trovato = true;
						break;
					}
				}
				if(trovato) break;
			}
		}
		// Pairs lines the same way, by any shared description; only the first layer line found is
		// kept.
		for(Linea l: xml.mapLinee.values()) {
			boolean trovato = false;
			for(DatiLinea dl: i.mapLinee.values()) {
				for(String nomeLin: l.mappaDescrizioni.values()) {
					if(dl.mappaDescrizioni.containsValue(nomeLin)) {
						mapLineaXmlToInfra.put(l.id, dl.getID());
						trovato = true;
						break;
					}
				}
				if(trovato) break;
			}
		}
		
		// Restores the locality's angle and its label's font, angle, flags, colours and offset for
		// every paired locality. posiziona receives the offset stored as x and y.
		for(Localita l: xml.mapLocalita.values()) {
			if(mapLocalitaXmlToInfra.containsKey(l.id)) {
				LocalitaInfrastruttura li = mapLocalitaXmlToInfra.get(l.id);
				li.setAngolo(l.angolo);
				li.eli.setFont(l.etichettaLocalita.font);
				li.eli.setAngolo(l.etichettaLocalita.angolo);
				li.eli.mostraOmbra = l.etichettaLocalita.isMostraOmbra;
				li.eli.mostraSfondo = l.etichettaLocalita.isMostraSfondo;
				li.eli.backgroundColor = l.etichettaLocalita.background;
				li.eli.foregroundColor = l.etichettaLocalita.foreground;
				li.eli.borderColor = l.etichettaLocalita.border;
				li.eli.posiziona(l.etichettaLocalita.coordinateRelative.x, l.etichettaLocalita.coordinateRelative.y);
			}
		}
		
		// For each XML arc on a paired line, scans every network arc of that line for one whose
		// endpoints pair with the arc's source and destination. When the endpoints match, a
		// differing progressivo only logs that the line changed. An equal progressivo copies the
		// stored vertices onto the layer arc, if the layer has one.
		for(Arco a: xml.listaArchi) {
			if(mapLineaXmlToInfra.containsKey(a.refLinea)) {
				int refInfrastruttura = mapLineaXmlToInfra.get(a.refLinea);
				boolean trovato = false;
				for(DatiArco da: i.interfacciaOrario.getRete().getMappaArchi().values()) {
					if(da.idLinea != null && da.idLinea.equals(refInfrastruttura)) {
						DatiArco da2 = i.interfacciaOrario.getRete().getMappaArchi().get(da.idArco);
						if(mapLocalitaInfraToXml.containsKey(da2.idLocalitaProvenienza) && mapLocalitaInfraToXml.containsKey(da2.idLocalitaDestinazione)) {
							String idLocSrc = mapLocalitaInfraToXml.get(da2.idLocalitaProvenienza);
							String idLocDst = mapLocalitaInfraToXml.get(da2.idLocalitaDestinazione);
							if(a.refLocSrc.equals(idLocSrc) && a.refLocDst.equals(idLocDst)) {
								trovato = true;
								if(a.progressivo != da.progressivo) {
									String nomeLinea = i.mapLinee.get(da.idLinea).getDescrizione(i.getTipoCodice());
									log.addLast(MessageFormat.format(rb.getString("GestoreXML.lineaCambiata"), nomeLinea));
								} else {
									if(i.mapArchiInfrastruttura.containsKey(da.idArco)) {
										ArcoInfrastruttura ai = i.mapArchiInfrastruttura.get(da.idArco);
										ai.verticiIntermedi = getListaVerticiArco(ai, a.vertici);
									}
								}
							}
						}
					}
				}
				
				// No network arc matched this XML arc, so a warning is built from whatever names
				// can be found.
				if(!trovato) {
					String nomeLinea = null;
					String nomeLocSrcXml = null;
					String nomeLocDstXml = null;
					String nomeLocSrcInfra = null;
					String nomeLocDstInfra = null;
					String avviso = null;
					// Each endpoint name comes from the first source that has one: the paired
					// layer locality's description, then the XML locality's name under
					// nomeTipoCodice, then "#" followed by the layer locality id. In the else
					// branch, the middle source is skipped and the line name stays null.
					if(nomeTipoCodice != null) {
						nomeLinea = xml.mapLinee.get(a.refLinea).mappaDescrizioni.getOrDefault(nomeTipoCodice, null);
						LocalitaInfrastruttura liSrc = mapLocalitaXmlToInfra.getOrDefault(a.refLocSrc, null);
						LocalitaInfrastruttura liDst = mapLocalitaXmlToInfra.getOrDefault(a.refLocDst, null);
						nomeLocSrcInfra = liSrc == null? null : liSrc.dl.getDescrizione(i.getTipoCodice());
						nomeLocDstInfra = liDst == null? null : liDst.dl.getDescrizione(i.getTipoCodice());
						// Sostituzione provvisoria con il nome nell'XML...
						if(nomeLocSrcInfra == null) {
							nomeLocSrcInfra = xml.mapLocalita.get(a.refLocSrc).mappaDescrizioni.getOrDefault(nomeTipoCodice, null);
						}
						if(nomeLocDstInfra == null) {
							nomeLocDstInfra = xml.mapLocalita.get(a.refLocDst).mappaDescrizioni.getOrDefault(nomeTipoCodice, null);
						}
						if(nomeLocSrcInfra == null && liSrc != null) {
							nomeLocSrcInfra = "#" + liSrc.dl.idLocalita;
						}
						if(nomeLocDstInfra == null && liDst != null) {
							nomeLocDstInfra = "#" + liDst.dl.idLocalita;
						}
					} else {
						LocalitaInfrastruttura liSrc = mapLocalitaXmlToInfra.getOrDefault(a.refLocSrc, null);
						LocalitaInfrastruttura liDst = mapLocalitaXmlToInfra.getOrDefault(a.refLocDst, null);
						nomeLocSrcInfra = liSrc == null? null : liSrc.dl.getDescrizione(i.getTipoCodice());
						nomeLocDstInfra = liDst == null? null : liDst.dl.getDescrizione(i.getTipoCodice());
						if(nomeLocSrcInfra == null && liSrc != null) {
							nomeLocSrcInfra = "#" + liSrc.dl.idLocalita;
						}
						if(nomeLocDstInfra == null && liDst != null) {
							nomeLocDstInfra = "#" + liDst.dl.idLocalita;
						}
					} 
					// Picks one of three messages. Message 1 is used with no line name and a
					// missing endpoint name, and message 2 with a line name but a missing endpoint
					// name. Message 3 is used otherwise, even when the line name is null but both
					// endpoint names are known.
					if(nomeLinea == null && (nomeLocSrcInfra == null || nomeLocDstInfra == null)) {
						avviso = rb.getString("GestoreXML.arcoNonTrovato1");
					} else {
						if(nomeLinea != null && (nomeLocSrcInfra == null || nomeLocDstInfra == null)) {
							avviso = MessageFormat.format(rb.getString("GestoreXML.arcoNonTrovato2"), nomeLinea);
						} else {
							avviso = MessageFormat.format(rb.getString("GestoreXML.arcoNonTrovato3"), nomeLinea, nomeLocSrcInfra, nomeLocDstInfra);
						}
					}
					log.addLast(avviso);
				}
			}
		}
		
		// Maps XML arc ids to network arc ids, using the same endpoint test plus an equal
		// progressivo. Only arcs mapped here can have their locality sides restored below.
		for(Arco a: xml.listaArchi) {
			if(mapLineaXmlToInfra.containsKey(a.refLinea)) {
				int refInfrastruttura = mapLineaXmlToInfra.get(a.refLinea);
				for(DatiArco da: i.interfacciaOrario.getRete().getMappaArchi().values()) {
					if(da.idLinea != null && da.idLinea.equals(refInfrastruttura)) {
						DatiArco da2 = i.interfacciaOrario.getRete().getMappaArchi().get(da.idArco);
						if(mapLocalitaInfraToXml.containsKey(da2.idLocalitaProvenienza) && mapLocalitaInfraToXml.containsKey(da2.idLocalitaDestinazione)) {
							String idLocSrc = mapLocalitaInfraToXml.get(da2.idLocalitaProvenienza);
							String idLocDst = mapLocalitaInfraToXml.get(da2.idLocalitaDestinazione);
							if(a.refLocSrc.equals(idLocSrc) && a.refLocDst.equals(idLocDst) && a.progressivo == da.progressivo) {
								mapArcoXmlToInfra.put(a.id, da.idArco);
							}
						}
					}
				}
			}
		}
		
		// Copies the stored side and position onto each arc entry of every paired locality. The
		// locality then gets sistemaPosizioniVerticIArcoLocalita, whether or not any entry was
		// updated.
		for(Localita l: xml.mapLocalita.values()) {
			LocalitaInfrastruttura li = mapLocalitaXmlToInfra.getOrDefault(l.id, null);
			if(li != null) {
				for(VerticeArcoLocalita vai: l.mapVerticiArcoLocalita.values()) {
					Integer refArco = mapArcoXmlToInfra.getOrDefault(vai.refArco, null);
					if(refArco != null) {
						DatiArcoLocalita dal = li.mapArchiLocalita.getOrDefault(refArco, null);
						if(dal != null) {
							dal.lato = vai.lato;
							dal.posizione = vai.posizione;
						}
					}
				}
				// Runs for every paired locality, including those whose stored arcs all failed to
				// map.
				li.sistemaPosizioniVerticIArcoLocalita();
			}
		}
		
		return log;
	}
	
	/**
	 * Writes the layer as XML in a fixed element order: header comment, root, Treno, Scenario,
	 * TipiCodice, the lines, the localities with their children, and the arcs. Any exception
	 * prints the stack trace and returns false.
	 */
	public static boolean salva(File file, LayerInfrastruttura i) {
		StreamResult streamResult = null;
		try {
			streamResult = new StreamResult(new FileOutputStream(file));
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			TransformerHandler handler = tf.newTransformerHandler();
			Transformer serializer = handler.getTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This output key belongs to the Xalan-derived transformer bundled with the JDK and
			// sets four-space indentation.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			handler.setResult(streamResult);
			handler.startDocument();
			
			AttributesImpl atts=new AttributesImpl();
			String str = TrenoMain.trenoNaming.getIntestazione();
			// The first node written is a comment holding the header text from
			// TrenoMain.trenoNaming.
			handler.comment(str.toCharArray(), 0, str.length());
			
			atts.clear();
			handler.startElement("", "", "InfrastrutturaGeografica", atts);
			// This attribute is added after the root element has been started, so it appears on
			// the Treno element.
			atts.addAttribute("", "", "version", "CDATA", TrenoMain.versioneProgramma);

			handler.startElement("", "", "Treno", atts);
			handler.endElement("", "", "Treno");
			
			atts.clear();
			// Stores the scenario hash that scansiona later compares against.
			atts.addAttribute("", "", "hashcode", "CDATA", i.con.hashCodeScenario());
			handler.startElement("", "", "Scenario", atts);
			handler.endElement("", "", "Scenario");
			
			atts.clear();
			// Salvo i tipi di codice con il relativo ID.
			handler.startElement("", "", "TipiCodice", atts);
			for(DatiTipoCodice dtc: i.interfacciaOrario.getTipiCodice().getMappaTipiCodice().values()) {
				atts.clear();
				atts.addAttribute("", "", "id", "CDATA", String.valueOf(dtc.idTipoCodice));
				atts.addAttribute("", "", "descrizione", "CDATA", dtc.descrizioneCodice);
				handler.startElement("", "", "TipoCodice", atts);
				handler.endElement("", "", "TipoCodice");
			}
			handler.endElement("", "", "TipiCodice");

			// Writes one Linea per layer line, with a NomeLinea for each description that is not
			// null. The loader pairs lines by these names, not by the stored id.
			for(DatiLinea linea: i.mapLinee.values()) {
				atts.clear();
				atts.addAttribute("", "", "id", "CDATA", String.valueOf(linea.getID()));
				handler.startElement("", "", "Linea", atts);
				for(Map.Entry<?, String> e: linea.mappaDescrizioni.entrySet()) {
					if(e.getValue() != null) {
						atts.clear();
						atts.addAttribute("", "", "refTipoCodice", "CDATA", String.valueOf(e.getKey()));
						atts.addAttribute("", "", "descrizione", "CDATA", e.getValue());
						handler.startElement("", "", "NomeLinea", atts);
						handler.endElement("", "", "NomeLinea");
					}
				}
				handler.endElement("", "", "Linea");
			}
			
			atts.clear();
			
			// Only localities with an en value whose coordinates are not computed are written.
			// Every other locality gets its default layout again on load.
			for(LocalitaInfrastruttura li: i.mapLocalitaInfrastruttura.values()) {
				if(li.en != null) {
					if(!li.isCoordinateCalcolate()) {
						// Salvo la località solo se obbligatoria.
						atts.clear();
						atts.addAttribute("", "", "id", "CDATA", String.valueOf(li.dl.idLocalita));
						atts.addAttribute("", "", "angolo", "CDATA", String.valueOf(li.getAngolo()));
						handler.startElement("", "", "Localita", atts);
						
						atts.clear();
						atts.addAttribute("", "", "angolo", "CDATA", String.valueOf(li.eli.getAngolo()));
						atts.addAttribute("", "", "mostraOmbra", "CDATA", String.valueOf(li.eli.mostraOmbra));
						atts.addAttribute("", "", "mostraSfondo", "CDATA", String.valueOf(li.eli.mostraSfondo));
						atts.addAttribute("", "", "br", "CDATA", String.valueOf(li.eli.backgroundColor.getRed()));
						atts.addAttribute("", "", "bg", "CDATA", String.valueOf(li.eli.backgroundColor.getGreen()));
						atts.addAttribute("", "", "bb", "CDATA", String.valueOf(li.eli.backgroundColor.getBlue()));
						atts.addAttribute("", "", "ba", "CDATA", String.valueOf(li.eli.backgroundColor.getAlpha()));
						atts.addAttribute("", "", "fr", "CDATA", String.valueOf(li.eli.foregroundColor.getRed()));
						atts.addAttribute("", "", "fg", "CDATA", String.valueOf(li.eli.foregroundColor.getGreen()));
						atts.addAttribute("", "", "fb", "CDATA", String.valueOf(li.eli.foregroundColor.getBlue()));
						atts.addAttribute("", "", "fa", "CDATA", String.valueOf(li.eli.foregroundColor.getAlpha()));
						atts.addAttribute("", "", "bordr", "CDATA", String.valueOf(li.eli.borderColor.getRed()));
						atts.addAttribute("", "", "bordg", "CDATA", String.valueOf(li.eli.borderColor.getGreen()));
						atts.addAttribute("", "", "bordb", "CDATA", String.valueOf(li.eli.borderColor.getBlue()));
						atts.addAttribute("", "", "borda", "CDATA", String.valueOf(li.eli.borderColor.getAlpha()));
						atts.addAttribute("", "", "x", "CDATA", String.valueOf(li.eli.getOffsetX()));
						atts.addAttribute("", "", "y", "CDATA", String.valueOf(li.eli.getOffsetY()));
						atts.addAttribute("", "", "fontSize", "CDATA", String.valueOf(li.eli.getFont().getSize()));
						// The loader rebuilds the font from fontName, fontSize, fontBold and
						// fontItalic, so those four attributes decide the restored font.
						atts.addAttribute("", "", "fontFamily", "CDATA", String.valueOf(li.eli.getFont().getFamily()));
						atts.addAttribute("", "", "fontBold", "CDATA", String.valueOf(li.eli.getFont().isBold()));
						atts.addAttribute("", "", "fontItalic", "CDATA", String.valueOf(li.eli.getFont().isItalic()));
						atts.addAttribute("", "", "fontName", "CDATA", String.valueOf(li.eli.getFont().getFontName()));
						handler.startElement("", "", "EtichettaLocalita", atts);
						atts.clear();
						handler.endElement("", "", "EtichettaLocalita");

						// These names are what the loader matches against layer localities, so a
						// locality with no non-null description cannot be paired back.
						for(Map.Entry<?, String> e: li.dl.mappaDescrizioni.entrySet()) {
							if(e.getValue() != null) {
								atts.clear();
								atts.addAttribute("", "", "refTipoCodice", "CDATA", String.valueOf(e.getKey()));
								atts.addAttribute("", "", "descrizione", "CDATA", e.getValue());
								handler.startElement("", "", "NomeLocalita", atts);
								handler.endElement("", "", "NomeLocalita");
							}
						}
						
						// Writes one entry per arc touching this locality, with its side and
						// position taken from the matching DatiArcoLocalita. refArco is later
						// resolved through the arc ids written in the Arco elements.
						for(com.cymelia.graforete2.VerticeArcoLocalita val: li.mapVerticiArchi.values()) {
							atts.clear();
							DatiArcoLocalita dal = li.mapArchiLocalita.get(val.arcoInfrastruttura.da.idArco);
							atts.addAttribute("", "", "lato", "CDATA", String.valueOf(dal.lato));
							atts.addAttribute("", "", "posizione", "CDATA", String.valueOf(dal.posizione));
							atts.addAttribute("", "", "refArco", "CDATA", String.valueOf(dal.idArco));
							handler.startElement("", "", "VerticeArcoLocalita", atts);
							handler.endElement("", "", "VerticeArcoLocalita");
						}
						handler.endElement("", "", "Localita");
					}
				}
			}
			
			// Arcs without a line are skipped. Each written arc's intermediate vertices are
			// converted from the layer's east/north coordinates back to latitude and longitude.
			for(ArcoInfrastruttura ai: i.mapArchiInfrastruttura.values()) {
				if(ai.da.idLinea != null) {
					atts.clear();
					atts.addAttribute("", "", "id", "CDATA", String.valueOf(ai.da.idArco));
					atts.addAttribute("", "", "progressivo", "CDATA", String.valueOf(ai.da.progressivo));
					atts.addAttribute("", "", "refLinea", "CDATA", String.valueOf(ai.da.idLinea));
					atts.addAttribute("", "", "refLocSrc", "CDATA", String.valueOf(ai.da.idLocalitaProvenienza));
					atts.addAttribute("", "", "refLocDst", "CDATA", String.valueOf(ai.da.idLocalitaDestinazione));
					handler.startElement("", "", "Arco", atts);
					for(VerticeArcoInfrastruttura v: ai.verticiIntermedi) {
						atts.clear();
						atts.addAttribute("", "", "latitudine", "CDATA", String.valueOf(i.getLatitudine(v.en)));
						atts.addAttribute("", "", "longitudine", "CDATA", String.valueOf(i.getLongitudine(v.en)));
						handler.startElement("", "", "VerticeArco", atts);
						handler.endElement("", "", "VerticeArco");
					}
					handler.endElement("", "", "Arco");
				}
			}
			
			handler.endElement("", "", "InfrastrutturaGeografica");
			handler.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// -------------------------------------------------------------------
	// SOTTOCLASSI DI SUPPORTO

	class CustomLinkedMap<K, V> extends LinkedHashMap<K, V>
	  {
	    // metodi aggiuntivi rispetto a quelli della LinkedHashMap
	    // (utili per accedere direttamente al primo e all'ultimo elemento
	    // della struttura dati; ciò è possibile perché le implementazioni
	    // di LinkedHashMap mantengono l'ordine di immissione,
	    // il che non vale per altre implementazioni di Map)
	    final V getLast()
	    {
	      // Walks every value to reach the final one, so each call costs time proportional to the
	      // map size. It returns null on an empty map.
	      V nodoFinale = null;
	      Iterator<V> i = values().iterator();

	      while (i.hasNext())
	        nodoFinale = i.next();

	      return nodoFinale;
	    }

	    /**
	     * Returns the first inserted value, or null when the map is empty.
	     */
	    private V getFirst()
	    {
	      if (isEmpty())
	        return null;
	      else
	        return entrySet().iterator().next().getValue();
	    }
	  }

	/**
	 * Holds a parsed TipoCodice element; elaboraDatiCaricati compares its id with code type
	 * descriptions.
	 */
	class TipoCodice {
	  String id;
	  String nome;
	}

	/**
	 * Holds a parsed line: its XML id and its names keyed by code type reference.
	 */
	class Linea {

	    String id;
	    Map<String, String> mappaDescrizioni;

	    Linea() {
	      this.mappaDescrizioni = new HashMap<String, String>();
	    }
	  }

	/**
	 * Holds a parsed locality. The constructor creates its label and both maps, so child elements
	 * can be stored without null checks.
	 */
	class Localita {

	    String id;
	    double angolo;
	    Map<String, String> mappaDescrizioni;
	    EtichettaLocalita etichettaLocalita;
	    Map<String, VerticeArcoLocalita> mapVerticiArcoLocalita;

	    Localita() {
	      this.mappaDescrizioni = new HashMap<String, String>();
	      this.etichettaLocalita = new EtichettaLocalita();
	      this.mapVerticiArcoLocalita = new HashMap<String, VerticeArcoLocalita>();
	    }
	  }

	/**
	 * Holds the label styling parsed from EtichettaLocalita. Every field stays at its Java default
	 * until that element is read.
	 */
	class EtichettaLocalita {

	    Point2D.Double coordinateRelative; // double
	    boolean isMostraOmbra;
	    Font font;
	    double angolo;

	    // colori RGB
	    Color foreground;
	    Color background;
	    Color border;
	    boolean isMostraSfondo;

	    EtichettaLocalita()
	    {
	    }

	  }

	/**
	 * Holds a parsed arc. Its references are XML ids that elaboraDatiCaricati translates through
	 * the pairing maps.
	 */
	class Arco {

	    String id;
	    String refLinea;
	    String refLocSrc;
	    String refLocDst;
	    int progressivo;
	    LinkedList<VerticeArco> vertici;

	    Arco() {
	      this.vertici = new LinkedList<VerticeArco>();
	    }
	  }

	/**
	 * Holds one stored intermediate vertex in latitude and longitude, which getListaVerticiArco
	 * projects onto the layer.
	 */
	class VerticeArco {
	    double latitudine;
	    double longitudine;
	  }

	/**
	 * Holds the side and position stored for one arc at a locality. refArco is an XML arc id, not
	 * a network id.
	 */
	class VerticeArcoLocalita {
	    int posizione;
	    DatiArcoLocalita.LatoStazione lato;
	    String refArco;
	  }
}
