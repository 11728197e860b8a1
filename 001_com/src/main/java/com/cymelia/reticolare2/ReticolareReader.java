/*
 * Reads a saved network-diagram XML file with SAX, in one of two modes chosen at construction. In
 * scan mode it only gathers a summary of the file into an InformazioniScan: scenario, services,
 * locations with their codes, and arcs. In load mode it maps each description in the file back to
 * an id of the timetable behind the given Reticolare. It then applies titles, services, locations
 * and external-arc vertices as elements arrive. Location layout and internal-arc vertices are
 * buffered and applied in endDocument, after every location has been added. All handlers dispatch
 * on descrittoreCorrente, the dotted path of open elements, so one tag name can be handled
 * differently under different parents.
 */
package com.cymelia.reticolare2;

import com.cymelia.strutture.DatiLocalita;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler driven by carica or scansiona; each instance parses one file and keeps per-element
 * state between callbacks, so it is not reused.
 */
public class ReticolareReader extends DefaultHandler {
	/**
	 * Dotted path of the currently open elements. Opening reticolare and then localita gives
	 * ".reticolare.localita", and closing localita goes back to ".reticolare".
	 */
	private String descrittoreCorrente;
	private final Reticolare reticolare;
	/**
	 * Fixed at construction and picks which set of maps is built and which dispatch methods run;
	 * the fields of the other mode stay null.
	 */
	private boolean isScansione;

	/**
	 * Result of scan mode. Each list is filled in document order, and the five arc lists are
	 * parallel: index i in each of them describes the same arco element.
	 */
	class InformazioniScan {
		String scenario;
		LinkedList<String> descrizioniServizi;
		LinkedList<String> nomiBreviServizi;
		Set<String> descrizioniFamiglie;
		Map<String, Map<String, String>> nomiLocalita; // Mappa: id localita -> Mappa: tipoCodice -> descrizione
		Set<String> tipiCodice;
		/**
		 * Arc pass numbers, parsed as integers during the scan, so a missing or non-numeric value
		 * aborts the whole scan.
		 */
		LinkedList<Integer> passaggiSrcArchi;
		LinkedList<Integer> passaggiDstArchi;
		LinkedList<String> localitaSrcArchi;
		LinkedList<String> localitaDstArchi;
		LinkedList<String> famiglieArchi;

		private InformazioniScan() {
			descrizioniServizi = new LinkedList<>();
			nomiBreviServizi = new LinkedList<>();
			descrizioniFamiglie = new HashSet<>();
			nomiLocalita = new HashMap<>();
			tipiCodice = new HashSet<>();
			passaggiSrcArchi = new LinkedList<>();
			passaggiDstArchi = new LinkedList<>();
			localitaSrcArchi = new LinkedList<>();
			localitaDstArchi = new LinkedList<>();
			famiglieArchi = new LinkedList<>();
		}
	}

	/**
	 * Buffer for one localita element of the file in load mode, kept until endDocument copies it
	 * onto the matching diagram location.
	 */
	class InformazioniLocalita {
		/**
		 * Label layout read from the etichetta child; the font is only assembled from these parts
		 * in endDocument.
		 */
		class InformazioniEtichettaLocalita {
			double x, y;
			double angolo;
			boolean mostraOmbra;
			boolean mostraSfondo;
			boolean fontBold;
			boolean fontItalic;
			int fontSize;
			Color foreground, background, border, shadow;
			String fontFamily, fontName;

			private InformazioniEtichettaLocalita() {
			}
		}

		/**
		 * Vertices read from the vertice children of one internal arc, in file order.
		 */
		class InformazioniArcoInterno {
			LinkedList<Point2D.Double> vertici;

			private InformazioniArcoInterno() {
				this.vertici = new LinkedList<>();
			}
		}

		/**
		 * Code type name to the location's description under that code, used to find the timetable
		 * location id.
		 */
		Map<String, String> descrizioni;
		double deltaSopra;
		double deltaSotto;
		double deltaSinistra;
		double deltaDestra;
		double x, y, angolo;
		InformazioniEtichettaLocalita etichetta;
		/**
		 * Family description, then a list indexed by run number (corsa), then pass number, then
		 * that arc's buffered vertices.
		 */
		Map<String, List<Map<Integer, InformazioniArcoInterno>>> archiInterni;

		private InformazioniLocalita() {
			descrizioni = new HashMap<>();
			etichetta = new InformazioniEtichettaLocalita();
			archiInterni = new HashMap<>();
		}
	}

	private InformazioniScan informazioniScan;
	/**
	 * Service description to service id in the current timetable; services the timetable lacks are
	 * not found and are skipped.
	 */
	private Map<String, Integer> mapDescrizioniServizi;
	/**
	 * Family description to family id. If two families share a description, the one iterated last
	 * wins.
	 */
	private Map<String, Integer> mapDescrizioniFamiglie;

	private InformazioniLocalita informazioniLocalita;

	private ArcoEsternoReticolare arcoEsternoReticolare;
	private ArcoInternoReticolare arcoInternoReticolare;
	/**
	 * Id attribute of the last localita element in scan mode, so that its tipoCodice children
	 * attach to it.
	 */
	private String idUltimaLocalita = null;
	/**
	 * Code type name, then description, then timetable location id; built once in the constructor
	 * for reverse lookups.
	 */
	private Map<String, Map<String, Integer>> mapDescrizioniLocalita;
	private String ultimaDescrizioneFamiglia = null;
	/**
	 * Family, pass and run of the open internal arc element, so that its vertice children find the
	 * arc they belong to.
	 */
	private Integer ultimoPassaggio = null;
	private Integer ultimaCorsa = null;
	/**
	 * Buffered locations keyed by the file's own id attribute; a repeated id replaces the earlier
	 * entry.
	 */
	private Map<String, InformazioniLocalita> mapInformazioniLocalita;

	/**
	 * In load mode it builds every reverse lookup before parsing, since elements are matched
	 * against the timetable by description, not by id.
	 */
	private ReticolareReader(Reticolare reticolare, boolean isScansione) {
		this.reticolare = reticolare;
		this.descrittoreCorrente = "";
		this.isScansione = isScansione;
		if (isScansione)
			informazioniScan = new InformazioniScan();
		else {
			// Services need no rebuilding here because the timetable already provides a
			// description-to-id map.
			mapDescrizioniServizi = reticolare.interfacciaOrario.getServizi().getMapDescrizioni();

			Set<Integer> famiglie = reticolare.interfacciaOrario.getFamiglie().getIdFamiglie();
			mapDescrizioniFamiglie = new HashMap<>();
			// Inverts the family table: each family id is stored under its description.
			for (int t : famiglie)
				mapDescrizioniFamiglie.put(reticolare.interfacciaOrario.getFamiglie().getDescrizione(t), t);

			mapDescrizioniLocalita = new HashMap<>();

			// Mappa: TipoCodice -> Mappa: Descrizione -> IDLocalita
			Map<String, Integer> mapTipiCodice = reticolare.interfacciaOrario.getTipiCodice().getMappaNomi();
			// Every known code type gets an inner map, even if empty, so get(tipoCodice) is
			// non-null for any known type.
			for (String tipoCodice : mapTipiCodice.keySet())
				mapDescrizioniLocalita.put(tipoCodice, new HashMap<>());

			// For each timetable location and each code type, the location is recorded only when
			// it has a description for that type's numeric code.
			for (DatiLocalita datiLocalita : reticolare.interfacciaOrario.getRete().getLocalita().values())
				for (
						Iterator<Map.Entry<String, Integer>> setEntryIterator = mapTipiCodice.entrySet().iterator(); setEntryIterator
								.hasNext();) {
					Map.Entry<String, Integer> tipoCodice = setEntryIterator.next();
					// mapTipiCodice maps type name to numeric code, while mappaDescrizioni is
					// keyed by that numeric code, hence getValue here and getKey for the outer
					// map.
					if (datiLocalita.mappaDescrizioni.containsKey(tipoCodice.getValue()))
						mapDescrizioniLocalita.get(tipoCodice.getKey()).put(
								datiLocalita.mappaDescrizioni.get(tipoCodice.getValue()),
								datiLocalita.idLocalita);
				}
			mapInformazioniLocalita = new HashMap<>();
		}
	}

	/**
	 * Applies a file to the Reticolare and returns true on success. Any exception, including parse
	 * errors turned fatal by error, is printed and yields false, leaving whatever was applied
	 * before the failure in place.
	 */
	static boolean carica(File file, Reticolare reticolare) {
		try {
			ReticolareReader reticolareReader = new ReticolareReader(reticolare, false);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// These three features stop the parser from loading external entities or an external
			// DTD, so only the given file is read.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(file, reticolareReader);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Same parser setup as carica but in scan mode. It returns the gathered summary, or null if
	 * anything fails.
	 */
	static InformazioniScan scansiona(File file, Reticolare reticolare) {
		try {
			ReticolareReader reticolareReader = new ReticolareReader(reticolare, true);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(file, reticolareReader);
			// Reached only when parsing finished without an exception, so a partial summary is
			// never returned.
			return reticolareReader.informazioniScan;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Extends the path before dispatching, so the switch cases match the full path including this
	 * element.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		aggiungiChildADescrittore(qName);

		if (isScansione)
			scan(qName, attributes);
		else
			carica(qName, attributes);
	}

	/**
	 * Switches on the full path, so for example a tipoCodice element is only collected when it
	 * sits directly inside a localita under the root.
	 */
	public void scan(String elemento, Attributes attributes) {
		switch (descrittoreCorrente) {
			case ".reticolare.scenario":
				this.informazioniScan.scenario = attributes.getValue("descrizione");
				break;
			case ".reticolare.servizio":
				this.informazioniScan.descrizioniServizi.addLast(attributes.getValue("descrizione"));
				this.informazioniScan.nomiBreviServizi.addLast(attributes.getValue("nomeBreve"));
				break;
			case ".reticolare.localita":
				this.idUltimaLocalita = attributes.getValue("id");
				// Starts an empty code map for this location; a repeated id replaces the earlier
				// codes.
				this.informazioniScan.nomiLocalita.put(this.idUltimaLocalita, new HashMap<>());
				break;
			case ".reticolare.localita.tipoCodice":
				this.informazioniScan.tipiCodice.add(attributes.getValue("tipoCodice"));
				// Needs a preceding localita element; a tipoCodice right under reticolare does not
				// reach this case because its path differs.
				this.informazioniScan.nomiLocalita.get(this.idUltimaLocalita).put(attributes.getValue("tipoCodice"),
						attributes.getValue("descrizione"));
				break;
			case ".reticolare.arco":
				// The set keeps each family once, while famiglieArchi keeps one entry per arc,
				// aligned with the other arc lists.
				this.informazioniScan.descrizioniFamiglie.add(attributes.getValue("famiglia"));
				this.informazioniScan.famiglieArchi.addLast(attributes.getValue("famiglia"));
				this.informazioniScan.passaggiSrcArchi.addLast(Integer.parseInt(attributes.getValue("passaggioSrc")));
				this.informazioniScan.passaggiDstArchi.addLast(Integer.parseInt(attributes.getValue("passaggioDst")));
				this.informazioniScan.localitaSrcArchi.addLast(attributes.getValue("localitaSrc"));
				this.informazioniScan.localitaDstArchi.addLast(attributes.getValue("localitaDst"));
				break;
			default:
				break;
		}
	}

	/**
	 * Load-mode dispatch; it mutates the Reticolare for titles, services and external arcs at once
	 * and buffers location data for endDocument.
	 */
	public void carica(String elemento, Attributes attributes) {
		switch (descrittoreCorrente) {
			case ".reticolare.titolo.titolo1": {
				// Bold takes precedence: when both flags are "true" the title gets Font.BOLD only,
				// while location labels in endDocument combine both.
				int fontStyle = "true".equals(attributes.getValue("fontBold")) ? Font.BOLD
						: "true".equals(attributes.getValue("fontItalic")) ? Font.ITALIC : Font.PLAIN;
				// Size is parsed as a float and truncated, so "12.7" gives 12.
				Font font = new Font(attributes.getValue("fontFamily"), fontStyle,
						(int) Float.parseFloat(attributes.getValue("fontSize")));
				// Components are parsed as integers; java.awt.Color rejects values outside 0..255,
				// which ends the load with false.
				Color foreground = new Color(Integer.parseInt(attributes.getValue("colorr")),
						Integer.parseInt(attributes.getValue("colorg")),
						Integer.parseInt(attributes.getValue("colorb")),
						Integer.parseInt(attributes.getValue("colora")));
				String label = attributes.getValue("text");
				this.reticolare.layerTitolo.setVoce(0, label, font, foreground);
				break;
			}
			// Same as titolo1 but fills entry 1 of the title layer; titolo3 fills entry 2.
			case ".reticolare.titolo.titolo2": {
				int fontStyle = "true".equals(attributes.getValue("fontBold")) ? Font.BOLD
						: "true".equals(attributes.getValue("fontItalic")) ? Font.ITALIC : Font.PLAIN;
				Font font = new Font(attributes.getValue("fontFamily"), fontStyle,
						(int) Float.parseFloat(attributes.getValue("fontSize")));
				Color foreground = new Color(Integer.parseInt(attributes.getValue("colorr")),
						Integer.parseInt(attributes.getValue("colorg")),
						Integer.parseInt(attributes.getValue("colorb")),
						Integer.parseInt(attributes.getValue("colora")));
				String label = attributes.getValue("text");
				this.reticolare.layerTitolo.setVoce(1, label, font, foreground);
				break;
			}
			case ".reticolare.titolo.titolo3": {
				int fontStyle = "true".equals(attributes.getValue("fontBold")) ? Font.BOLD
						: "true".equals(attributes.getValue("fontItalic")) ? Font.ITALIC : Font.PLAIN;
				Font font = new Font(attributes.getValue("fontFamily"), fontStyle,
						(int) Float.parseFloat(attributes.getValue("fontSize")));
				Color foreground = new Color(Integer.parseInt(attributes.getValue("colorr")),
						Integer.parseInt(attributes.getValue("colorg")),
						Integer.parseInt(attributes.getValue("colorb")),
						Integer.parseInt(attributes.getValue("colora")));
				String label = attributes.getValue("text");
				this.reticolare.layerTitolo.setVoce(2, label, font, foreground);
				break;
			}
			// A new buffer is created per location and also kept as the current one, so the child
			// cases below write into it.
			case ".reticolare.localita":
				this.informazioniLocalita = new InformazioniLocalita();
				this.informazioniLocalita.angolo = Double.parseDouble(attributes.getValue("angolo"));
				this.informazioniLocalita.deltaDestra = Double.parseDouble(attributes.getValue("deltaDestra"));
				this.informazioniLocalita.deltaSinistra = Double.parseDouble(attributes.getValue("deltaSinistra"));
				this.informazioniLocalita.deltaSopra = Double.parseDouble(attributes.getValue("deltaSopra"));
				this.informazioniLocalita.deltaSotto = Double.parseDouble(attributes.getValue("deltaSotto"));
				this.informazioniLocalita.x = Double.parseDouble(attributes.getValue("x"));
				this.informazioniLocalita.y = Double.parseDouble(attributes.getValue("y"));
				// Registered by its file id; the timetable id is resolved later from the
				// descrizioni gathered from tipoCodice children.
				this.mapInformazioniLocalita.put(attributes.getValue("id"), this.informazioniLocalita);
				break;
			// Requires an enclosing localita element, otherwise informazioniLocalita is null. Font
			// size here is parsed with Integer.parseInt, unlike titles.
			case ".reticolare.localita.etichetta":
				this.informazioniLocalita.etichetta.angolo = Double.parseDouble(attributes.getValue("angolo"));
				this.informazioniLocalita.etichetta.background = new Color(Integer.parseInt(attributes.getValue("backgroundr")),
						Integer.parseInt(attributes.getValue("backgroundg")),
						Integer.parseInt(attributes.getValue("backgroundb")),
						Integer.parseInt(attributes.getValue("backgrounda")));
				this.informazioniLocalita.etichetta.border = new Color(Integer.parseInt(attributes.getValue("borderr")),
						Integer.parseInt(attributes.getValue("borderg")),
						Integer.parseInt(attributes.getValue("borderb")),
						Integer.parseInt(attributes.getValue("bordera")));
				this.informazioniLocalita.etichetta.fontBold = Boolean.parseBoolean(attributes.getValue("fontBold"));
				this.informazioniLocalita.etichetta.fontFamily = attributes.getValue("fontFamily");
				this.informazioniLocalita.etichetta.fontItalic = Boolean.parseBoolean(attributes.getValue("fontItalic"));
				this.informazioniLocalita.etichetta.fontName = attributes.getValue("fontName");
				this.informazioniLocalita.etichetta.fontSize = Integer.parseInt(attributes.getValue("fontSize"));
				this.informazioniLocalita.etichetta.foreground = new Color(Integer.parseInt(attributes.getValue("foregroundr")),
						Integer.parseInt(attributes.getValue("foregroundg")),
						Integer.parseInt(attributes.getValue("foregroundb")),
						Integer.parseInt(attributes.getValue("foregrounda")));
				this.informazioniLocalita.etichetta.mostraOmbra = Boolean.parseBoolean(attributes.getValue("mostraOmbra"));
				this.informazioniLocalita.etichetta.mostraSfondo = Boolean.parseBoolean(attributes.getValue("mostraSfondo"));
				this.informazioniLocalita.etichetta.shadow = new Color(Integer.parseInt(attributes.getValue("shadowr")),
						Integer.parseInt(attributes.getValue("shadowg")),
						Integer.parseInt(attributes.getValue("shadowb")),
						Integer.parseInt(attributes.getValue("shadowa")));
				this.informazioniLocalita.etichetta.x = Double.parseDouble(attributes.getValue("x"));
				this.informazioniLocalita.etichetta.y = Double.parseDouble(attributes.getValue("y"));
				break;
			case ".reticolare.localita.tipoCodice":
				// Collected for matching only; the location is resolved in endElement once all its
				// codes are known.
				this.informazioniLocalita.descrizioni.put(attributes.getValue("tipoCodice"),
						attributes.getValue("descrizione"));
				break;
			// Registers an empty internal arc slot that the vertice children fill in.
			case ".reticolare.localita.arco": {
				this.ultimaDescrizioneFamiglia = attributes.getValue("famiglia");
				this.ultimoPassaggio = Integer.parseInt(attributes.getValue("passaggio"));
				// An absent corsa attribute means run 0.
				if (attributes.getValue("corsa") == null)
					this.ultimaCorsa = 0;
				else
					this.ultimaCorsa = Integer.parseInt(attributes.getValue("corsa"));
				// Creates the run list for a family seen for the first time in this location.
				if (!this.informazioniLocalita.archiInterni.containsKey(this.ultimaDescrizioneFamiglia))
					this.informazioniLocalita.archiInterni.put(this.ultimaDescrizioneFamiglia, new ArrayList<>());
				List<Map<Integer, InformazioniLocalita.InformazioniArcoInterno>> corseArchiInterni =
						this.informazioniLocalita.archiInterni.get(this.ultimaDescrizioneFamiglia);
				// Pads the run list with empty maps up to the needed index; run 2 on an empty list
				// adds three maps, for indices 0, 1 and 2.
				while (this.ultimaCorsa >= corseArchiInterni.size())
					corseArchiInterni.add(new HashMap<>());
				// A repeated pass number within the same family and run replaces the previous slot
				// and its vertices.
				this.informazioniLocalita.archiInterni.get(this.ultimaDescrizioneFamiglia).get(this.ultimaCorsa)
						.put(this.ultimoPassaggio, this.informazioniLocalita.new InformazioniArcoInterno());
				break;
			}
			// Finds the slot through the family, run and pass saved by the enclosing arco element.
			case ".reticolare.localita.arco.vertice":
				this.informazioniLocalita.archiInterni.get(this.ultimaDescrizioneFamiglia).get(this.ultimaCorsa)
						.get(this.ultimoPassaggio).vertici
						.add(new Point2D.Double(Double.parseDouble(attributes.getValue("x")),
								Double.parseDouble(attributes.getValue("y"))));
				break;
			// Services whose description is not in the timetable are ignored; each known one is
			// added on its own.
			case ".reticolare.servizio": {
				Integer idServizio = this.mapDescrizioniServizi.getOrDefault(attributes.getValue("descrizione"), null);
				if (idServizio != null)
					this.reticolare.layerReticolare.aggiungiServizi(new HashSet<>(Arrays.asList(idServizio)));
				break;
			}
			// External arcs are not created here. The file only adjusts sides, positions and bends
			// of arcs the layer already holds, found by family, run and source pass.
			case ".reticolare.arco": {
				Integer idFamiglia = this.mapDescrizioniFamiglie.getOrDefault(attributes.getValue("famiglia"), null);
				if (idFamiglia != null) {
					// For a family the layer does not know, an empty list is used, so the lookup
					// below yields null and the element is skipped.
					List<Map<Integer, ArcoEsternoReticolare>> mapCorseFamigliaArchiEsterni =
							this.reticolare.layerReticolare.mapFamigliaArchiEsterni.getOrDefault(idFamiglia, new ArrayList<>());

					// An absent corsa attribute means run 0, as for internal arcs.
					int nroCorsa = 0;
					if (attributes.getValue("corsa") != null)
						nroCorsa = Integer.parseInt(attributes.getValue("corsa"));

					// Pads with empty maps so that get(nroCorsa) cannot go out of range; the
					// lookup on a padded map then gives null.
					while (nroCorsa >= mapCorseFamigliaArchiEsterni.size())
						mapCorseFamigliaArchiEsterni.add(new HashMap<>());

					// Kept in a field so the following vertice children know which arc to extend;
					// endElement clears it.
					this.arcoEsternoReticolare = mapCorseFamigliaArchiEsterni.get(nroCorsa)
							.getOrDefault(Integer.parseInt(attributes.getValue("passaggioSrc")), null);
					// Lato.valueOf throws on a name that is not a constant of the enum, which
					// aborts the load.
					if (this.arcoEsternoReticolare != null) {
						this.arcoEsternoReticolare.getVerticeSrc().lato = LocalitaReticolare.Lato.valueOf(attributes.getValue("latoSrc"));
						this.arcoEsternoReticolare.getVerticeDst().lato = LocalitaReticolare.Lato.valueOf(attributes.getValue("latoDst"));
						this.arcoEsternoReticolare.getVerticeSrc()
								.setPosizioneSuLato(Double.parseDouble(attributes.getValue("posizioneSrc")));
						this.arcoEsternoReticolare.getVerticeDst()
								.setPosizioneSuLato(Double.parseDouble(attributes.getValue("posizioneDst")));
						// Called after changing the sides and positions, and again after each
						// added vertex.
						this.arcoEsternoReticolare.invalida();
					}
				}
				break;
			}
			// Vertices of an arc that was not found are dropped.
			case ".reticolare.arco.vertice":
				if (this.arcoEsternoReticolare != null) {
					VerticeArcoReticolare verticeArcoReticolare = new VerticeArcoReticolare(this.arcoEsternoReticolare,
							new Point2D.Double(Double.parseDouble(attributes.getValue("x")),
									Double.parseDouble(attributes.getValue("y"))));
					// Inserts before the current last entry, so points keep file order between the
					// existing ends: [S, D] plus A gives [S, A, D], then B gives [S, A, B, D].
					this.arcoEsternoReticolare.vertici.add(this.arcoEsternoReticolare.vertici.size() - 1, verticeArcoReticolare);
					this.arcoEsternoReticolare.invalida();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Turns recoverable parse errors into fatal ones, so any malformed input stops parsing and
	 * carica or scansiona report failure.
	 */
	@Override
	public void error(SAXParseException e)
		throws SAXException {
		throw new SAXException();
	}

	/**
	 * Rethrows without the original exception, so the printed trace does not carry the parser's
	 * message.
	 */
	@Override
	public void fatalError(SAXParseException e)
		throws SAXException {
		throw new SAXException();
	}

	/**
	 * The path is shortened last, so the switch still sees the path of the element being closed.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException {
		// Scan mode keeps no per-element state, so only the path needs shrinking.
		if (isScansione) {
			super.endElement(uri, localName, qName);
			rimuoviChildDaDescrittore();
			return;
		}

		// Clears the state that child elements relied on once their parent closes.
		switch (descrittoreCorrente) {
			case ".reticolare.arco":
				this.arcoEsternoReticolare = null;
				break;
			case ".reticolare.localita":
				// Tries every code of the location; if several match, the match from the last code
				// in HashMap iteration order is used.
				Integer idLocalita = null;
				// getOrDefault covers code types the timetable does not know, which have no inner
				// map.
				for (String tipoCodice : informazioniLocalita.descrizioni.keySet()) {
					String descrizione = informazioniLocalita.descrizioni.get(tipoCodice);
					if (this.mapDescrizioniLocalita.getOrDefault(tipoCodice, new HashMap<>()).containsKey(
							descrizione))
						idLocalita = this.mapDescrizioniLocalita.get(tipoCodice).get(
								descrizione);
				}
				// A location matching no timetable location is not added, and its buffered layout
				// is then skipped in endDocument.
				if (idLocalita != null)
					this.reticolare.layerReticolare.aggiungiLocalita(idLocalita);
				// Buffered data stays reachable through mapInformazioniLocalita for endDocument.
				this.informazioniLocalita = null;
				break;
			// Only family and pass are cleared; ultimaCorsa keeps its value until the next arco
			// element sets it.
			case ".reticolare.localita.arco":
				ultimaDescrizioneFamiglia = null;
				ultimoPassaggio = null;
				break;
		}
		rimuoviChildDaDescrittore();
	}

	/**
	 * Runs after every location has been added in endElement, so layout can now be copied onto the
	 * layer's location objects.
	 */
	@Override
	public void endDocument()
		throws SAXException {
		if (isScansione) {
			super.endDocument();
			return;
		}

		// Resolves the timetable id again with the same last-match-wins rule used in endElement.
		for (InformazioniLocalita informazioniLocalita : mapInformazioniLocalita.values()) {
			Integer idLocalita = null;
			for (String tipoCodice : informazioniLocalita.descrizioni.keySet()) {
				String descrizione = informazioniLocalita.descrizioni.get(tipoCodice);
				if (this.mapDescrizioniLocalita.getOrDefault(tipoCodice, new HashMap<>()).containsKey(
						descrizione))
					idLocalita = this.mapDescrizioniLocalita.get(tipoCodice).get(
							descrizione);
			}
			if (idLocalita != null) {
				// The lookup expects the entry that aggiungiLocalita created when this location's
				// element closed.
				LocalitaReticolare localita =
						this.reticolare.layerReticolare.mapLocalitaInserite.get(idLocalita);
				localita.deltaDestra = informazioniLocalita.deltaDestra;
				localita.deltaSinistra = informazioniLocalita.deltaSinistra;
				localita.deltaSopra = informazioniLocalita.deltaSopra;
				localita.deltaSotto = informazioniLocalita.deltaSotto;
				localita.setOffsetX(informazioniLocalita.x);
				localita.setOffsetY(informazioniLocalita.y);
				localita.setAngolo(informazioniLocalita.angolo);

				localita.etichetta.backgroundColor = informazioniLocalita.etichetta.background;
				localita.etichetta.borderColor = informazioniLocalita.etichetta.border;
				localita.etichetta.foregroundColor = informazioniLocalita.etichetta.foreground;
				localita.etichetta.mostraOmbra = informazioniLocalita.etichetta.mostraOmbra;
				localita.etichetta.mostraSfondo = informazioniLocalita.etichetta.mostraSfondo;
				localita.etichetta.shadowColor = informazioniLocalita.etichetta.shadow;
				// Bold and italic flags are combined with a bitwise OR, so both true gives
				// BOLD|ITALIC.
				localita.etichetta.setFont(new Font(informazioniLocalita.etichetta.fontFamily,
						(informazioniLocalita.etichetta.fontBold ? Font.BOLD : Font.PLAIN)
								| (informazioniLocalita.etichetta.fontItalic ? Font.ITALIC : Font.PLAIN),
						informazioniLocalita.etichetta.fontSize));

				localita.etichetta.setOffsetX(informazioniLocalita.etichetta.x);
				localita.etichetta.setOffsetY(informazioniLocalita.etichetta.y);
				localita.etichetta.setAngolo(informazioniLocalita.etichetta.angolo);

				// Internal arcs are matched by family id, then run index, then pass number;
				// anything missing on either side is skipped.
				for (Map.Entry<String, List<Map<Integer, InformazioniLocalita.InformazioniArcoInterno>>> archiInterni : informazioniLocalita.archiInterni.entrySet()) {
					String descrizioneFamiglia = archiInterni.getKey();
					// Families the timetable does not know are ignored.
					if (!this.mapDescrizioniFamiglie.containsKey(descrizioneFamiglia))
						continue;
					int idFamiglia = this.mapDescrizioniFamiglie.get(descrizioneFamiglia);
					// Skipped when this location has no internal arcs for that family.
					if (!localita.mapArchiInterniFamiglia.containsKey(idFamiglia))
						continue;

					List<Map<Integer, ArcoInternoReticolare>> mapArchiInterni = localita.mapArchiInterniFamiglia.get(idFamiglia);
					List<Map<Integer, InformazioniLocalita.InformazioniArcoInterno>> archiInternoUtilizzati = archiInterni.getValue();

					// Only runs present both in the file and in the location are used; with 3
					// saved runs and 2 current ones, runs 0 and 1 are updated.
					for (int idCorsa = 0; idCorsa < Math.min(archiInternoUtilizzati.size(), mapArchiInterni.size()); idCorsa++) {
						Map<Integer, ArcoInternoReticolare> arcoInternoCorsa = mapArchiInterni.get(idCorsa);
						Map<Integer, InformazioniLocalita.InformazioniArcoInterno> arcoInternoCorsaInformazioni = archiInterni.getValue().get(idCorsa);

						// Pass numbers absent from the current run are skipped.
						for (Map.Entry<Integer, InformazioniLocalita.InformazioniArcoInterno> informazioniArcoInternoInseriti : arcoInternoCorsaInformazioni.entrySet()) {
							if (!arcoInternoCorsa.containsKey(informazioniArcoInternoInseriti.getKey()))
								continue;
							ArcoInternoReticolare arcoInternoCorrente = arcoInternoCorsa.get(informazioniArcoInternoInseriti.getKey());

							for (Iterator iterVertici = informazioniArcoInternoInseriti.getValue().vertici.iterator(); iterVertici.hasNext();) {
								Point2D.Double vertice = (Point2D.Double) iterVertici.next();
								// Same insertion before the last entry as for external arcs, so
								// saved bends keep their order.
								arcoInternoCorrente.vertici.add(arcoInternoCorrente.vertici.size() - 1, new VerticeArcoReticolare(arcoInternoCorrente, vertice));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Called on every start tag; it appends one segment per open element.
	 */
	private void aggiungiChildADescrittore(String elemento) {
		this.descrittoreCorrente += "." + elemento;
	}

	/**
	 * Drops the last segment; when the last dot is the leading one, the result is the empty string
	 * the constructor starts with.
	 */
	private void rimuoviChildDaDescrittore() {
		this.descrittoreCorrente =
				this.descrittoreCorrente.lastIndexOf(".") < 0 ? "" : this.descrittoreCorrente.substring(0,
						this.descrittoreCorrente.lastIndexOf("."));
	}
}
