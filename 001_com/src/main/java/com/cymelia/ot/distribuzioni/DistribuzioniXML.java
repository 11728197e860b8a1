/*
 * Persists a train-delay distribution setup as an XML document rooted at "treno" and reads it
 * back. The constructor either builds an empty version-3 document or parses an existing file. It
 * leaves doc null when the root is not "treno", when the version attribute is neither 2 nor 3, or
 * when parsing fails. scriviListeTreni appends the setSim, sigle, datidistr, gruppi and optional
 * soste sections, and salva serialises the tree. Each apri method, and getFileVersion, scans only
 * the root's direct children for its section name. apriGruppi alone returns null when doc is null;
 * the other methods use doc without checking.
 */
package com.cymelia.ot.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DistribuzioniXML {

	/**
	 * The single DOM tree shared by every writer and reader; null marks a document that could not
	 * be created, read or accepted.
	 */
	private Document doc = null;
	/**
	 * Set from the root's version attribute as soon as a file is parsed, before the 2-or-3 check,
	 * so it keeps the value even for a rejected file; it stays 0 for a new document.
	 */
	private int versioneFile;

	private Integer fileVersion = null;

	public DistribuzioniXML(File file) {

		// A null file means a fresh document: a naming comment followed by an empty root with
		// version "3", ready for scriviListeTreni to fill.
		if (file == null) {
			try {

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.newDocument();

				Comment comment = doc.createComment(TrenoMain.trenoNaming.getNamingComment());
				doc.appendChild(comment);

				Element root = doc.createElement("treno");
				root.setAttribute("version", "3");
				doc.appendChild(root);

			} catch (ParserConfigurationException e) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
				doc = null;
				return;
			}

		} else if (file.exists()) {

			// Only an existing file is parsed; a non-null file that does not exist leaves doc null
			// without logging anything.
			try {

				InputStream input = new FileInputStream(file);

				DocumentBuilderFactory fabbrica = DocumentBuilderFactory.newInstance();
				// external entities are never resolved from loaded files
				fabbrica.setFeature("http://xml.org/sax/features/external-general-entities", false);
				fabbrica.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = fabbrica.newDocumentBuilder();
				doc = db.parse(input);

				Node treno = doc.getDocumentElement();
				if (treno.getNodeName().equals("treno")) {
					// A missing version attribute or a non-numeric value is not among the caught
					// exceptions, so it propagates out of the constructor.
					int version = Integer
							.parseInt(treno.getAttributes().getNamedItem("version").getNodeValue());
					versioneFile = version;
					// Only versions 2 and 3 are accepted; for example version="1" closes the
					// stream and leaves doc null.
					if (version != 2 && version != 3) {
						input.close();
						doc = null;
						return;
					}
				} else {
					input.close();
					doc = null;
					return;
				}

				input.close();

			} catch (FileNotFoundException e) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
				doc = null;
			} catch (DOMException e) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
				doc = null;
			} catch (IOException e) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
				doc = null;
			} catch (ParserConfigurationException e) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
				doc = null;
			} catch (SAXException e) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
				doc = null;
			}
		}
	}

	/**
	 * Appends setSim, sigle, datidistr and gruppi to the existing root. Calling it twice on one
	 * document duplicates every section, and the readers then see values from both copies.
	 * dati_ritardi_sosta, when not null, is written as a "soste" section for apriRitardiSosta.
	 */
	protected void scriviListeTreni(InterfacciaOrario timetable, DistribuzioniTreeMutableTreeNode root,
			LinkedList<DatiGruppo> gruppi, String nomeSetSimulazione,
			Map<Integer, Map<Integer, DatiDistribuzione>> dati_distr_ondaLunga,
			Map<Integer, Map<Integer, DatiDistribuzione>> dati_distr_ondaCorta, int arrotondamento,
			HashMap<Integer, LinkedList<DatiRitardoSosta>> dati_ritardi_sosta) {

		// The sections go under the existing root, so a document from the null-file constructor
		// gets its version "3" root filled here.
		Element root_distr = doc.getDocumentElement();

		Element elemento;

		Element set_simulazione = doc.createElement("setSim");
		set_simulazione.setAttribute("nome", nomeSetSimulazione);
		root_distr.appendChild(set_simulazione);

		elemento = doc.createElement("sigle");
		Element sigla;
		// Groups lacking a name or a colour are left out of sigle entirely, so apriGruppi will not
		// return them.
		for (DatiGruppo gruppo : gruppi) {
			if (gruppo.colore == null || gruppo.nome == null) {
				continue;
			}
			sigla = doc.createElement("sigla");
			elemento.appendChild(sigla);

			sigla.setAttribute("nome", gruppo.nome);
			sigla.setAttribute("idGruppo", Integer.toString(gruppo.idGruppo));
			// The colour is stored as "r, g, b"; for example Color(255, 128, 0) becomes "255, 128,
			// 0", the form apriGruppi splits on commas and trims.
			sigla.setAttribute("colore",
					gruppo.colore.getRed() + ", " + gruppo.colore.getGreen() + ", " + gruppo.colore.getBlue());
		}
		root_distr.appendChild(elemento);

		Element dati_distr = doc.createElement("datidistr");
		dati_distr.setAttribute("arrotondamento", Integer.toString(arrotondamento));

		// onPeak receives the ondaLunga maps and offPeak the ondaCorta maps; apriDatiDistribuzioni
		// takes one of these two element names to read them back.
		elemento = doc.createElement("onPeak");
		dati_distr.appendChild(elemento);
		// The outer and inner map keys are not written; each datodistr carries its own idGruppo
		// and idTipoLocalita, and the reader rebuilds the nesting from them, by idTipoLocalita
		// then idGruppo.
		for (Map<Integer, DatiDistribuzione> on_peak_group : dati_distr_ondaLunga.values()) {
			for (DatiDistribuzione dd : on_peak_group.values()) {
				Map<Integer, Integer> rddo = dd.percentualiDistribuzione;
				// Entries without percentages, or with idGruppo zero or negative, are dropped, so
				// a distribution emptied on reading is not saved again.
				if (rddo == null || rddo.isEmpty() || dd.idGruppo <= 0) {
					continue;
				}
				Element elemento_in = doc.createElement("datodistr");
				elemento.appendChild(elemento_in);
				elemento_in.setAttribute("idGruppo", Integer.toString(dd.idGruppo));
				elemento_in.setAttribute("idTipoLocalita", Integer.toString(dd.idTipoLocalita));
				for (Map.Entry<Integer, Integer> e : rddo.entrySet()) {
					// Each delay/percentage pair becomes a child named "sigla", the same tag as in
					// the sigle section; readers tell the two apart only by the parent element.
					Element ritardo = doc.createElement("sigla");
					elemento_in.appendChild(ritardo);
					ritardo.setAttribute("ritardo", e.getKey().toString());
					ritardo.setAttribute("percentuale", e.getValue().toString());
				}
			}
		}

		elemento = doc.createElement("offPeak");
		dati_distr.appendChild(elemento);
		for (Map<Integer, DatiDistribuzione> off_peak_group : dati_distr_ondaCorta.values()) {
			for (DatiDistribuzione dd : off_peak_group.values()) {
				Map<Integer, Integer> rddo = dd.percentualiDistribuzione;
				if (rddo == null || rddo.isEmpty() || dd.idGruppo <= 0) {
					continue;
				}
				Element elemento_in = doc.createElement("datodistr");
				elemento.appendChild(elemento_in);
				elemento_in.setAttribute("idGruppo", Integer.toString(dd.idGruppo));
				elemento_in.setAttribute("idTipoLocalita", Integer.toString(dd.idTipoLocalita));
				for (Map.Entry<Integer, Integer> e : rddo.entrySet()) {
					Element ritardo = doc.createElement("sigla");
					elemento_in.appendChild(ritardo);
					ritardo.setAttribute("ritardo", e.getKey().toString());
					ritardo.setAttribute("percentuale", e.getValue().toString());
				}
			}
		}

		root_distr.appendChild(dati_distr);

		Element gruppi1 = doc.createElement("gruppi");
		// The tree is walked three levels deep, root → category → group → train, with every node
		// cast to DistribuzioniTreeMutableTreeNode; names come from each node's user object via
		// toString.
		Enumeration<?> categorie = root.children();
		while (categorie.hasMoreElements()) {
			DistribuzioniTreeMutableTreeNode categoria = (DistribuzioniTreeMutableTreeNode) categorie.nextElement();
			Element elementoCategoria = doc.createElement("categoria");
			gruppi1.appendChild(elementoCategoria);
			elementoCategoria.setAttribute("nome", categoria.getUserObject().toString());

			Enumeration<?> gruppit = categoria.children();
			while (gruppit.hasMoreElements()) {
				DistribuzioniTreeMutableTreeNode gruppo = (DistribuzioniTreeMutableTreeNode) gruppit.nextElement();
				Element elementoGruppo = doc.createElement("gruppo");
				elementoCategoria.appendChild(elementoGruppo);
				elementoGruppo.setAttribute("nome", gruppo.getUserObject().toString());

				Enumeration<?> treni = gruppo.children();
				while (treni.hasMoreElements()) {
					DistribuzioniTreeMutableTreeNode treno = (DistribuzioniTreeMutableTreeNode) treni.nextElement();
					elemento = doc.createElement("treno");
					elementoGruppo.appendChild(elemento);
					elemento.setAttribute("numero", treno.getUserObject().toString());
					// idTreno is written, but apriListeTreni resolves trains by the numero
					// attribute only.
					elemento.setAttribute("idTreno", treno.getTrainID(timetable).toString());
					// idGruppo is optional; when it is absent, both apriListeTreni variants leave
					// the train's group null.
					if (treno.getDelayGroupID() != null) {
						elemento.setAttribute("idGruppo", treno.getDelayGroupID().toString());
					}
				}
			}
		}
		root_distr.appendChild(gruppi1);

		if (dati_ritardi_sosta != null) {
			Element soste = doc.createElement("soste");
			for (Map.Entry<Integer, LinkedList<DatiRitardoSosta>> e : dati_ritardi_sosta.entrySet()) {
				// The group element is appended before its list is checked, so a null list still
				// yields an empty group, which apriRitardiSosta reads back as an empty list.
				Element elementoGruppo = doc.createElement("gruppo");
				soste.appendChild(elementoGruppo);
				elementoGruppo.setAttribute("idGruppo", e.getKey().toString());
				if (e.getValue() == null) {
					continue;
				}
				for (DatiRitardoSosta drs : e.getValue()) {
					Element elementoDrs = doc.createElement("drs");
					elementoGruppo.appendChild(elementoDrs);
					elementoDrs.setAttribute("idLocalita", String.valueOf(drs.idLocalita));
					// tdsMinimo and tdsMedio are omitted when null, and the reader then leaves
					// them unset.
					if (drs.tdsMinimo != null)
						elementoDrs.setAttribute("tdsMinimo", drs.tdsMinimo.toString());
					if (drs.tdsMedio != null)
						elementoDrs.setAttribute("tdsMedio", drs.tdsMedio.toString());
				}
			}
			root_distr.appendChild(soste);
		}

	}

	/**
	 * Writes doc to path with the given encoding, an XML declaration and four-space indentation;
	 * every error is only logged, so the caller gets no signal that the save failed.
	 */
	protected void salva(String path, String encoding) {
		try {
			Transformer stramaker = TransformerFactory.newInstance().newTransformer();
			stramaker.setOutputProperty(OutputKeys.ENCODING, encoding);
			stramaker.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			stramaker.setOutputProperty(OutputKeys.INDENT, "yes");
			stramaker.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			// The FileOutputStream creates or truncates the file at path before the transform
			// runs.
			FileOutputStream fos = new FileOutputStream(path);
			Result outFile = new StreamResult(fos);
			Source mySrc = new DOMSource(doc);
			stramaker.transform(mySrc, outFile);
			fos.close();
			System.out.println("Done!");
		} catch (FileNotFoundException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		} catch (IOException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		} catch (TransformerConfigurationException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		} catch (TransformerException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
	}

	/**
	 * Returns the nome of the last setSim child, since the loop does not stop at a match, or null
	 * when there is none.
	 */
	public String apriSetSimulazione() {
		Node topLevel = doc.getDocumentElement();
		String set = null;

		NodeList foglie = topLevel.getChildNodes();
		for (int i = 0; i < foglie.getLength(); i++) {
			Node set_node = foglie.item(i);
			NamedNodeMap proprieta_set;
			if (set_node.getNodeName().equals("setSim")) {
				proprieta_set = set_node.getAttributes();
				set = proprieta_set.getNamedItem("nome").getNodeValue();
			}
		}
		return set;
	}

	/**
	 * Returns null only when the document failed to load; otherwise it returns a possibly empty
	 * list in sigle order.
	 */
	public LinkedList<DatiGruppo> apriGruppi() {

		if (doc == null) {
			return null;
		}

		Node topLevel = doc.getDocumentElement();
		LinkedList<DatiGruppo> gruppi = new LinkedList<>();

		NodeList foglie = topLevel.getChildNodes();
		for (int i = 0; i < foglie.getLength(); i++) {
			Node sigle_node = foglie.item(i);
			if (sigle_node.getNodeName().equals("sigle")) {
				NodeList fogliette = sigle_node.getChildNodes();
				for (int i1 = 0; i1 < fogliette.getLength(); i1++) {
					Node sigla_n_elem = fogliette.item(i1);
					if (sigla_n_elem.getNodeName().equals("sigla")) {
						NamedNodeMap proprieta_sigla = sigla_n_elem.getAttributes();
						String nome, colore;
						Integer idGruppo;
						// These lookups sit outside the try, so a sigla missing nome, idGruppo or
						// colore, or with a non-numeric idGruppo, throws out of the method.
						nome = proprieta_sigla.getNamedItem("nome").getNodeValue();
						idGruppo = Integer.parseInt(proprieta_sigla.getNamedItem("idGruppo").getNodeValue());
						colore = proprieta_sigla.getNamedItem("colore").getNodeValue();
						DatiGruppo gruppo = new DatiGruppo();
						// A malformed colour is swallowed and the group skipped: fewer than three
						// parts, non-numbers, or components outside 0–255, which Color rejects.
						// For example "0, 128, 255" splits into "0", " 128" and " 255", which trim
						// to Color(0, 128, 255).
						try {
							gruppo.nome = nome;
							gruppo.idGruppo = idGruppo;
							String[] s = colore.split(",");
							int r = Integer.parseInt(s[0].trim());
							int g = Integer.parseInt(s[1].trim());
							int b = Integer.parseInt(s[2].trim());
							gruppo.colore = new Color(r, g, b);
							gruppi.addLast(gruppo);
						} catch (Exception e) {
						}
					}
				}
			}
		}

		return gruppi;
	}

	/**
	 * ondaLunga_ondaCorta is the element name to read, "onPeak" or "offPeak" as written by
	 * scriviListeTreni; the result is keyed by idTipoLocalita, then idGruppo, and is empty when
	 * the section is missing.
	 */
	public Map<Integer, Map<Integer, DatiDistribuzione>> apriDatiDistribuzioni(String ondaLunga_ondaCorta) {
		Node topLevel = doc.getDocumentElement();
		Map<Integer, Map<Integer, DatiDistribuzione>> dati_distr = new HashMap<>();

		NodeList foglie = topLevel.getChildNodes();
		for (int i = 0; i < foglie.getLength(); i++) {
			Node datidistr_node = foglie.item(i);
			if (datidistr_node.getNodeName().equals("datidistr")) {
				NodeList fogliette = datidistr_node.getChildNodes();
				for (int i1 = 0; i1 < fogliette.getLength(); i1++) {
					Node onda_node = fogliette.item(i1);
					if (onda_node.getNodeName().equals(ondaLunga_ondaCorta)) {
						NodeList foglioline = onda_node.getChildNodes();
						for (int i2 = 0; i2 < foglioline.getLength(); i2++) {
							Node dato_node = foglioline.item(i2);
							if (dato_node.getNodeName().equals("datodistr")) {
								NamedNodeMap proprieta_dato = dato_node.getAttributes();

								// les attributs obligatoires
								int idGruppo = Integer
										.parseInt(proprieta_dato.getNamedItem("idGruppo").getNodeValue());
								int idTipoLocalita = Integer
										.parseInt(proprieta_dato.getNamedItem("idTipoLocalita").getNodeValue());

								DatiDistribuzione dd = new DatiDistribuzione();

								if (proprieta_dato.getNamedItem("idTipoLocalita") != null) {
									dd.idTipoLocalita = Integer
											.parseInt(proprieta_dato.getNamedItem("idTipoLocalita").getNodeValue());
								}

								dd.idGruppo = idGruppo;
								dd.idTipoLocalita = idTipoLocalita;

								Map<Integer, DatiDistribuzione> in = dati_distr.get(idTipoLocalita);
								if (in == null) {
									in = new HashMap<>();
									dati_distr.put(idTipoLocalita, in);
								}
								// The entry is registered before its points are read; a later
								// datodistr with the same idTipoLocalita and idGruppo replaces it.
								in.put(idGruppo, dd);

								NodeList eccoli = dato_node.getChildNodes();
								for (int i3 = 0; i3 < eccoli.getLength(); i3++) {
									Node dato_dato = eccoli.item(i3);
									if (dato_dato.getNodeName().equals("sigla")) {
										NamedNodeMap proprieta_ritardo_dato = dato_dato.getAttributes();

										// Both values are parsed as whole numbers; a repeated
										// ritardo keeps the last percentuale.
										int ritardo = Integer.parseInt(
												proprieta_ritardo_dato.getNamedItem("ritardo").getNodeValue());
										int percentuale = Integer.parseInt(
												proprieta_ritardo_dato.getNamedItem("percentuale").getNodeValue());
										dd.percentualiDistribuzione.put(ritardo, percentuale);
									}
								}

								// A distribution with fewer than two points is emptied but stays
								// in the map; for example, a single point with ritardo 5 and
								// percentuale 100 leaves an empty map, which scriviListeTreni then
								// skips.
								if (dd.percentualiDistribuzione.size() < 2) {
									dd.percentualiDistribuzione.clear();
								}
							}
						}
					}
				}
			}
		}
		return dati_distr;
	}

	/**
	 * Reads arrotondamento from the first datidistr child; -1 means the document has no such
	 * section.
	 */
	public int apriArrotondamento() {
		Node topLevel = doc.getDocumentElement();

		NodeList foglie = topLevel.getChildNodes();
		for (int i = 0; i < foglie.getLength(); i++) {
			Node datidistr_node = foglie.item(i);
			if (datidistr_node.getNodeName().equals("datidistr")) {
				return Integer
						.parseInt(datidistr_node.getAttributes().getNamedItem("arrotondamento").getNodeValue());
			}
		}

		return -1;
	}

	/**
	 * Rebuilds root's subtree from the gruppi section and returns each resolved train reference
	 * mapped to its tree node.
	 */
	protected Map<TrenoRiferimento, DistribuzioniTreeMutableTreeNode> apriListeTreni(
			DistribuzioniTreeMutableTreeNode root, InterfacciaOrario timetable) {

		Map<TrenoRiferimento, DistribuzioniTreeMutableTreeNode> map = new HashMap<>();

		Node topLevel = doc.getDocumentElement();
		NodeList foglie;

		// Existing children are removed first, so a reload replaces the tree instead of appending
		// to it.
		root.removeAllChildren();

		foglie = topLevel.getChildNodes();
		for (int i = 0; i < foglie.getLength(); i++) {
			Node gruppisuperiore = foglie.item(i);
			if (gruppisuperiore.getNodeName().equals("gruppi")) {
				NodeList eccoli = gruppisuperiore.getChildNodes();
				for (int i1 = 0; i1 < eccoli.getLength(); i1++) {

					Node categoria = eccoli.item(i1);
					if (categoria.getNodeName().equals("categoria")) {
						NamedNodeMap proprieta_categoria = categoria.getAttributes();
						DistribuzioniTreeMutableTreeNode catNode = new DistribuzioniTreeMutableTreeNode(
								proprieta_categoria.getNamedItem("nome").getNodeValue());
						root.add(catNode);

						NodeList gruppi_nodes = categoria.getChildNodes();
						for (int i2 = 0; i2 < gruppi_nodes.getLength(); i2++) {

							Node gruppo = gruppi_nodes.item(i2);
							if (gruppo.getNodeName().equals("gruppo")) {
								NamedNodeMap proprieta_gruppo = gruppo.getAttributes();
								DistribuzioniTreeMutableTreeNode groNode = new DistribuzioniTreeMutableTreeNode(
										proprieta_gruppo.getNamedItem("nome").getNodeValue());
								catNode.add(groNode);

								NodeList treni_nodes = gruppo.getChildNodes();
								for (int i3 = 0; i3 < treni_nodes.getLength(); i3++) {

									Node treno = treni_nodes.item(i3);
									if (treno.getNodeName().equals("treno")) {
										NamedNodeMap proprieta_treno = treno.getAttributes();
										String numero = proprieta_treno.getNamedItem("numero").getNodeValue();
										Integer idGruppo = null;
										if (proprieta_treno.getNamedItem("idGruppo") != null) {
											idGruppo = Integer
													.parseInt(proprieta_treno.getNamedItem("idGruppo").getNodeValue());
										}

										// Trains are matched by numero in the timetable's train
										// index; the idTreno attribute is not consulted.
										TrenoRiferimento id = timetable.getTrainIndex().getTrainByNumber(numero);
										if (id != null) {
											DistribuzioniTreeMutableTreeNode treNode = new DistribuzioniTreeMutableTreeNode(
													numero);
											treNode.setTreno(idGruppo, new TrainRef(id));
											groNode.add(treNode);
											map.put(id, treNode);
										} else {
											// Each unknown number shows a warning dialog and the
											// train is dropped, while its category and group nodes
											// stay in the tree.
											Dialogs.showMessage(null, "TODO: numero treno " + numero
													+ " non riconosciuto", Dialogs.WARNING_MESSAGE_TYPE);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return map;
	}

	/**
	 * Flattens every train in gruppi to numero → idGruppo without any timetable lookup, ignoring
	 * categories and groups; idGruppo is null when absent, and a number listed twice keeps its
	 * later value.
	 */
	public Map<String, Integer> apriListeTreni() {
		Node topLevel = doc.getDocumentElement();
		Map<String, Integer> list = new HashMap<>();
		NodeList foglie;

		foglie = topLevel.getChildNodes();
		for (int i = 0; i < foglie.getLength(); i++) {
			Node gruppisuperiore = foglie.item(i);
			if (gruppisuperiore.getNodeName().equals("gruppi")) {
				NodeList eccoli = gruppisuperiore.getChildNodes();
				for (int i1 = 0; i1 < eccoli.getLength(); i1++) {
					Node categoria = eccoli.item(i1);
					if (categoria.getNodeName().equals("categoria")) {
						NodeList gruppi_nodes = categoria.getChildNodes();
						for (int i2 = 0; i2 < gruppi_nodes.getLength(); i2++) {
							Node gruppo = gruppi_nodes.item(i2);
							if (gruppo.getNodeName().equals("gruppo")) {
								NodeList treni_nodes = gruppo.getChildNodes();
								for (int i3 = 0; i3 < treni_nodes.getLength(); i3++) {
									Node treno = treni_nodes.item(i3);
									if (treno.getNodeName().equals("treno")) {
										NamedNodeMap proprieta_treno = treno.getAttributes();
										String numero = proprieta_treno.getNamedItem("numero").getNodeValue();
										Integer idGruppo = null;
										if (proprieta_treno.getNamedItem("idGruppo") != null) {
											idGruppo = Integer
													.parseInt(proprieta_treno.getNamedItem("idGruppo").getNodeValue());
										}
										list.put(numero, idGruppo);
									}
								}
							}
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Reads the soste section into idGruppo → list of DatiRitardoSosta; gruppo elements that share
	 * an idGruppo append to one list.
	 */
	public HashMap<Integer, LinkedList<DatiRitardoSosta>> apriRitardiSosta(Map<Integer, DatiLocalita> localita,
			int indiceLingua) {

		Node topLevel = doc.getDocumentElement();
		HashMap<Integer, LinkedList<DatiRitardoSosta>> map = new HashMap<>();

		NodeList foglie = topLevel.getChildNodes();
		for (int i1 = 0; i1 < foglie.getLength(); i1++) {
			Node ritardi_sosta_node = foglie.item(i1);
			if (ritardi_sosta_node.getNodeName().equals("soste")) {
				NodeList foglie2 = ritardi_sosta_node.getChildNodes();
				for (int i = 0; i < foglie2.getLength(); i++) {
					Node gruppo = foglie2.item(i);
					if (gruppo.getNodeName().equals("gruppo")) {
						// Any failure inside a group is logged as a warning and ends that group
						// only; drs entries already added stay in the list.
						try {
							NamedNodeMap proprieta_gruppo = gruppo.getAttributes();
							int idGruppo = Integer.parseInt(proprieta_gruppo.getNamedItem("idGruppo").getNodeValue());
							LinkedList<DatiRitardoSosta> srienda = map.get(idGruppo);
							if (srienda == null) {
								srienda = new LinkedList<>();
								map.put(idGruppo, srienda);
							}
							NodeList foglie3 = gruppo.getChildNodes();
							for (int i2 = 0; i2 < foglie3.getLength(); i2++) {
								Node drs = foglie3.item(i2);
								if (drs.getNodeName().equals("drs")) {
									NamedNodeMap proprieta_drs = drs.getAttributes();
									DatiRitardoSosta drs1 = new DatiRitardoSosta();
									drs1.idLocalita = Integer
											.parseInt(proprieta_drs.getNamedItem("idLocalita").getNodeValue());
									// With localita given, the name is the description at
									// indiceLingua; an idLocalita absent from localita raises an
									// exception that is caught below, so that group stops at that
									// entry. When localita is null, nomeLocalita is left unset.
									if (localita != null) {
										drs1.nomeLocalita = localita.get(drs1.idLocalita).mappaDescrizioni
												.get(indiceLingua);
									}
									if (proprieta_drs.getNamedItem("tdsMinimo") != null) {
										drs1.tdsMinimo = Double
												.parseDouble(proprieta_drs.getNamedItem("tdsMinimo").getNodeValue());
									}
									if (proprieta_drs.getNamedItem("tdsMedio") != null) {
										drs1.tdsMedio = Double
												.parseDouble(proprieta_drs.getNamedItem("tdsMedio").getNodeValue());
									}
									srienda.add(drs1);
								}
							}
						} catch (Exception e) {
							Logger.getLogger("mainLogger").log(Level.WARNING, null, e);
						}
					}
				}
			}
		}

		return map;
	}

	/**
	 * Decides the format from content, not from the version attribute: it returns 2 when the root
	 * has an assignments child and 1 otherwise. scriviListeTreni writes no assignments element, so
	 * its documents report 1.
	 */
	public int getFileVersion() {
		Node topLevel = doc.getDocumentElement();
		NodeList foglie = topLevel.getChildNodes();

		for (int i = 0; i < foglie.getLength(); i++) {
			Node n = foglie.item(i);
			if (n.getNodeName().equals("assignments")) {
				return 2;
			}
		}
		return 1;
	}

}
