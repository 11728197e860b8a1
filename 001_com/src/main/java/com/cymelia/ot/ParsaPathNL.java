/*
 * Runs on its own thread to read an XML file whose root element is treno, and turns each
 * paths/path element into a depot (manovra) path or an ordinary path stored through
 * importaPath.con. The constructor builds an index from simulation file description to id, so each
 * path's documentname attribute can be resolved to a file. run parses the file and hands every
 * path node to elaboraNodoPath. That method decodes the name attribute into localities, tracks, an
 * arc code and a priority, then uses ricavaLocalitaDaNome, ricavaBinarioDaLocalitaENome and
 * cercaArcoDaCodice to turn those names into ids. documentiCancellati and the lazily loaded
 * locality map keep their state across all path nodes of one run, and every problem is written to
 * the log frame.
 */
package com.cymelia.ot;

import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Thread che si occupa di effettuare il parsing di un file XML di path in insiemi di dati che possono essere facilmente inseriti nel database
 *
 */
class ParsaPathNL extends Thread {

    //riferimento all'oggetto ImportaPathNL chiamante
    private ImportaPathNL importaPath;
    //nome del file da parsare
    private String nomeFile;
    //frame di log
    private ParserLogFrame2 log;
    //risorse internazionalizzate
    private ResourceBundle testi;
    /**
     * When true, the stored paths of a simulation file are deleted once, the first time a path
     * that refers to that file is met in this run.
     */
    private boolean cancellaVecchi;
    //lista dei nomi dei documenti i cui path sono gia' stati cancellati
    private List<String> documentiCancellati;
    //mappa contenente i files di simulazione
    private Map<Integer, FileSimulazione> filesSimulazione;
    //mappa inversa, che mappa nomi di files ed id
    private Map<String, Integer> nomiFilesSimulazione;
    //mappa dei nomi risoltivi di tutte le localita' nel database
    private Map<String, Integer> mapNomiLocalita;
    //id della codifica di importazione relativa al formato RailML
    private int idTipoCodiceRailML;

    /**
     * Crea il thread
     * @param importaPath riferimento all'oggetto ImportaPathNL chiamante
     * @param nomeFile il nome del file da importare
     * @param log l'oggetto di log
     * @param cancellaVecchi se cancellare i path gia' esistenti o meno
     * @param idTipoCodiceRailML id della codifica di importazione relativa al formato RailML
     */
    public ParsaPathNL(ImportaPathNL importaPath, String nomeFile, ParserLogFrame2 log, boolean cancellaVecchi, int idTipoCodiceRailML) {
        this.importaPath = importaPath;
        this.nomeFile = nomeFile;
        this.log = log;
        this.cancellaVecchi = cancellaVecchi;
        testi = this.importaPath.testi;
        documentiCancellati = new ArrayList<String>();
        nomiFilesSimulazione = new HashMap<String, Integer>();
        // Reverse index from description to id, used to resolve documentname; if two files share a
        // description, the one iterated last wins.
        filesSimulazione = this.importaPath.con.mapFileSimulazione();
        for (Map.Entry<Integer, FileSimulazione> entry : filesSimulazione.entrySet()) {
            FileSimulazione file = entry.getValue();
            nomiFilesSimulazione.put(file.descrizione, file.idFile);
        }
        this.idTipoCodiceRailML = idTipoCodiceRailML;
    }

    /**
     * Corpo del thread
     */
    @Override
    public void run() {
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        EntityResolver entityResolver;
        Document document;
        File file;
        try {
            file = new File(nomeFile);
            // A missing file produces no message; control goes straight to log.finish.
            if (file.exists()) {
                dbf = DocumentBuilderFactory.newInstance();
                //disabilita la risoluzione delle entita' esterne
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                db = dbf.newDocumentBuilder();
                // Any system id containing treno.dtd resolves to empty content, so parsing does
                // not need that DTD on disk; returning null for other ids leaves them to the
                // parser's default handling.
                entityResolver = new EntityResolver() {

                    public InputSource resolveEntity(String publicId, String systemId) {
                        if (systemId.contains("treno.dtd")) {
                            return new InputSource(new StringReader(""));
                        } else {
                            return null;
                        }
                    }
                };
                db.setEntityResolver(entityResolver);
                document = db.parse(file);
                Node nodoTreno = document.getDocumentElement();
                // Only a document whose root element is named treno is accepted; any other root is
                // reported as an invalid file.
                if (!nodoTreno.getNodeName().equals("treno")) {
                    log.logMessage(this.testi.getString("ImportaPath.fileNonValido"));
                    return;
                }
                NodeList figliNodoTreno = nodoTreno.getChildNodes();
                NodeList figliNodoPaths;
                Node nodo;
                // Only direct children named paths and their direct children named path are
                // visited; text nodes and other elements are skipped by the name checks.
                for (int i = 0; i < figliNodoTreno.getLength(); i++) {
                    nodo = figliNodoTreno.item(i);
                    if (nodo.getNodeName().equals("paths")) {
                        figliNodoPaths = nodo.getChildNodes();
                        for (int j = 0; j < figliNodoPaths.getLength(); j++) {
                            nodo = figliNodoPaths.item(j);
                            if (nodo.getNodeName().equals("path")) {
                                elaboraNodoPath(nodo);
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        } catch (DOMException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        } catch (IOException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            // A malformed XML file is also reported to the user in an error dialog parented to
            // importaPath, besides being logged.
            Dialogs.showMessageWithType(importaPath, this.testi.getString("ImportaPath.fileDanneggiato"), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
        log.finish();
    }

    /**
     * Each rejection (missing attributes, unknown file, ignore flag, existing path, unresolved
     * names, duplicate or failed insert) is logged and ends processing of this node only, so the
     * remaining paths of the file are still handled.
     */
    private void elaboraNodoPath(Node nodoPath) {
        String nome;
        String descrizione;
        String idEsterno;
        String nomiNodi[];
        NamedNodeMap attributiNodoPath;
        Integer idFile;
        boolean saltaPath;
        boolean isPathManovra;
        String nomeElementoCurr;
        int baseIndex;
        String nomeLocOrigine;
        String nomeLocDestinazione;
        String nomeBinOrigine;
        String nomeBinDestinazione;
        int idLocOrigine;
        int idLocDestinazione;
        boolean origineDestinazioneInvertite;
        int idLocOrigineCurr;
        int idLocDestinazioneCurr;
        int idBinOrigineCurr;
        int idBinDestinazioneCurr;
        String nomeFileSimulazione;
        int codice;
        Integer idArco;
        String codiceArco;
        int priorita;

        attributiNodoPath = nodoPath.getAttributes();
        // getNamedItem returns null when an attribute is missing, so a path without name,
        // documentname or id is logged and skipped.
        Node nodoName = attributiNodoPath.getNamedItem("name");
        Node nodoDocumentName = attributiNodoPath.getNamedItem("documentname");
        Node nodoId = attributiNodoPath.getNamedItem("id");
        if (nodoName == null || nodoDocumentName == null || nodoId == null) {
            this.log.logMessage(this.testi.getString("ImportaPath.fileNonValido"));
            return;
        }
        descrizione = nodoName.getNodeValue();
        nome = nodoDocumentName.getNodeValue();
        idEsterno = nodoId.getNodeValue();

        // documentname must match a simulation file description exactly, otherwise the path is
        // reported as belonging to an unknown zone and skipped.
        idFile = this.nomiFilesSimulazione.get(nome);
        saltaPath = false;
        idArco = null;

        if (idFile == null) {
            this.log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.zonaNonEsistente"), nome));
            return;
        }
        // Deletion runs before the path's own checks, so the old paths of a file are removed even
        // when every new path for it is later rejected.
        if (this.cancellaVecchi && !this.documentiCancellati.contains(nome)) {
            importaPath.con.eliminaPathFileSimulazione(idFile);
            this.documentiCancellati.add(nome);
        }

        isPathManovra = false;
        int separatore = -1;

        //verifica ed estrazione del tipo di path (normale/manovra)

        //trova l'indice del primo spazio o parentesi, oltre il quale il nome non viene considerato
        int indBarraAllineamenti2 = descrizione.indexOf(" ");
        int indBarraAllineamenti3 = descrizione.indexOf("(");
        // An index of 0 counts as not found, just like -1. Example: in "AB12-CD3/M (x)" the space
        // is at 10 and the parenthesis at 11, so separatore is 10 and only "AB12-CD3/M" is
        // decoded.
        if (indBarraAllineamenti2 > 0 && indBarraAllineamenti3 > 0) {
            separatore = Math.min(indBarraAllineamenti2, indBarraAllineamenti3);
        } else {
            if (indBarraAllineamenti2 > 0) {
                separatore = indBarraAllineamenti2;
            }
            if (indBarraAllineamenti3 > 0) {
                separatore = indBarraAllineamenti3;
            }
        }

        // split always yields at least one element, so nomiNodi[0] exists. Example:
        // "AB12-CD3/M/P:2" gives ["AB12-CD3", "M", "P:2"], with the locality pair first and the
        // flags after it.
        nomiNodi = (separatore > 0 ? descrizione.substring(0, separatore) : descrizione).split("/");
        nomeLocOrigine = nomiNodi[0];
        nomeLocDestinazione = null;
        nomeBinOrigine = null;
        nomeBinDestinazione = null;
        codiceArco = null;
        priorita = 0;
        //elementi opzionali: I = ignora, M = manovra, T: = codice arco, P: = priorita'
        for (int i = 1; i < nomiNodi.length; i++) {
            nomeElementoCurr = nomiNodi[i];
            try {
                if (nomeElementoCurr.substring(0, 1).toUpperCase().equals("I")) {
                    log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.ignoraPath"), descrizione));
                    saltaPath = true;
                    continue;
                }
                if (nomeElementoCurr.substring(0, 1).toUpperCase().equals("M") && !saltaPath) {
                    isPathManovra = true;
                    continue;
                }
                if (nomeElementoCurr.substring(0, 2).toUpperCase().equals("T:") && !saltaPath) {
                    codiceArco = nomeElementoCurr.substring(2);
                    continue;
                }
                if (nomeElementoCurr.substring(0, 2).toUpperCase().equals("P:") && !saltaPath) {
                    try {
                        priorita = Integer.parseInt(nomeElementoCurr.substring(2));
                        // A negative value such as "P:-1" goes through the same path as
                        // non-numeric text: the error is logged and the path is skipped.
                        if (priorita < 0) {
                            throw new NumberFormatException("");
                        }
                    } catch (NumberFormatException ex) {
                        log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.erroreFormattazionePath"), descrizione));
                        saltaPath = true;
                    }
                    continue;
                }
            } catch (StringIndexOutOfBoundsException e) {
            }
        }
        if (!saltaPath) {
            // A path whose full description already exists in the same file is logged and not
            // inserted again.
            if (importaPath.con.verificaEsistenzaPath(idFile, descrizione)) {
                log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.pathEsistente"), descrizione));
            } else {
                try {
                    //path di manovra
                    if (isPathManovra) {
                        // If the pair has no "-", nomiNodi[1] throws
                        // ArrayIndexOutOfBoundsException, which is caught below and reported as a
                        // bad path name.
                        nomiNodi = nomeLocOrigine.split("-");
                        nomeLocOrigine = nomiNodi[0];
                        nomeLocDestinazione = nomiNodi[1];

                        nomeBinOrigine = null;
                        nomeBinDestinazione = null;
                        baseIndex = 0;
                        try {
                            // The locality is the run of non-digit characters and the track is
                            // everything from the first digit on, so "AB12" becomes "AB" and "12".
                            // With no digit at all, charAt throws before either assignment, so the
                            // whole text stays the locality and the track stays null.
                            while (!Character.isDigit(nomeLocOrigine.charAt(baseIndex))) {
                                baseIndex++;
                            }
                            nomeLocOrigine = nomeLocOrigine.substring(0, baseIndex);
                            nomeBinOrigine = nomiNodi[0].substring(baseIndex);
                        } catch (IndexOutOfBoundsException e) {
                        }
                        baseIndex = 0;
                        try {
                            while (!Character.isDigit(nomeLocDestinazione.charAt(baseIndex))) {
                                baseIndex++;
                            }
                            nomeLocDestinazione = nomeLocDestinazione.substring(0, baseIndex);
                            nomeBinDestinazione = nomiNodi[1].substring(baseIndex);
                        } catch (IndexOutOfBoundsException e) {
                        }

                        // Only the origin has to belong to the current simulation file; the
                        // destination only has to exist in the network.
                        idLocOrigine = this.ricavaLocalitaDaNome(nomeLocOrigine, idFile, true);
                        idLocDestinazione = this.ricavaLocalitaDaNome(nomeLocDestinazione, idFile, false);

                        if (idLocOrigine != 0 && idLocDestinazione != 0) {
                            idBinOrigineCurr = 0;
                            idBinDestinazioneCurr = 0;
                            if (nomeBinOrigine != null) {
                                idBinOrigineCurr = this.ricavaBinarioDaLocalitaENome(idLocOrigine, nomeBinOrigine);
                            }
                            if (nomeBinDestinazione != null) {
                                idBinDestinazioneCurr = this.ricavaBinarioDaLocalitaENome(idLocDestinazione, nomeBinDestinazione);
                            }

                            // For a depot path it is enough that one of the two tracks resolves.
                            if (idBinOrigineCurr == 0 && idBinDestinazioneCurr == 0) {
                                log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.erroreBinariNonRiconosciuti"), descrizione));
                            } else {
                                // The single track passed on belongs to the endpoint that carried
                                // a track name. Example: "AB-CD3/M" has no origin track, so the
                                // call receives CD as origin, AB as destination, the id of track
                                // 3, and the inverted flag set to true.
                                origineDestinazioneInvertite = (nomeBinOrigine == null);
                                idLocOrigineCurr = origineDestinazioneInvertite ? idLocDestinazione : idLocOrigine;
                                idLocDestinazioneCurr = origineDestinazioneInvertite ? idLocOrigine : idLocDestinazione;
                                idBinDestinazioneCurr = origineDestinazioneInvertite ? idBinDestinazioneCurr : idBinOrigineCurr;
                                codice = importaPath.con.aggiungiPathDeposito(idLocOrigineCurr, idLocDestinazioneCurr,
                                        idBinDestinazioneCurr,
                                        priorita,
                                        origineDestinazioneInvertite,
                                        descrizione,
                                        idEsterno,
                                        idFile);
                                // Return codes: -1 is logged as an unhandled error and 1 as a
                                // duplicate path. Any other value produces no message.
                                if (codice == -1) {
                                    log.logMessage(this.testi.getString("ImportaPath.erroreNonGestito"));
                                }
                                if (codice == 1) {
                                    log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.pathDuplicato"), descrizione));
                                }
                            }
                        } else {
                            // The file is looked up only to put its description into the error
                            // message.
                            FileSimulazione fileCurr = this.filesSimulazione.get(idFile);
                            nomeFileSimulazione = fileCurr.descrizione;
                            log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.erroreLocalitaPathManovra"),
                                    descrizione, nomeFileSimulazione));
                        }
                    } //path non di manovra
                    else {
                        nomiNodi = nomeLocOrigine.split("-");
                        nomeLocOrigine = nomiNodi[0];
                        nomeLocDestinazione = nomiNodi[1];

                        //il nome della localita' termina al primo carattere numerico o maiuscolo dopo il primo, il resto e' il nome del binario
                        baseIndex = 1;
                        while (!Character.isDigit(nomeLocOrigine.charAt(baseIndex)) && !Character.isUpperCase(nomeLocOrigine.charAt(baseIndex))) {
                            baseIndex++;
                        }
                        nomeLocOrigine = nomeLocOrigine.substring(0, baseIndex);
                        nomeBinOrigine = nomiNodi[0].substring(baseIndex);

                        baseIndex = 1;
                        while (!Character.isDigit(nomeLocDestinazione.charAt(baseIndex)) && !Character.isUpperCase(nomeLocDestinazione.charAt(baseIndex))) {
                            baseIndex++;
                        }
                        nomeLocDestinazione = nomeLocDestinazione.substring(0, baseIndex);
                        nomeBinDestinazione = nomiNodi[1].substring(baseIndex);

                        idLocOrigine = this.ricavaLocalitaDaNome(nomeLocOrigine, idFile, true);
                        idLocDestinazione = this.ricavaLocalitaDaNome(nomeLocDestinazione, idFile, false);
                        if (idLocOrigine != 0 && idLocDestinazione != 0) {
                            // Unlike depot paths, both tracks must resolve here for the insert to
                            // happen.
                            idBinOrigineCurr = this.ricavaBinarioDaLocalitaENome(idLocOrigine, nomeBinOrigine);
                            idBinDestinazioneCurr = this.ricavaBinarioDaLocalitaENome(idLocDestinazione, nomeBinDestinazione);
                            codice = 0;

                            // A T: code must match an arc in the network; otherwise the path is
                            // logged and skipped, and codice stays 0.
                            if (codiceArco != null) {
                                idArco = this.cercaArcoDaCodice(idLocOrigine, codiceArco);
                                if (idArco == null) {
                                    log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.codiceArcoMancante"), descrizione));
                                    saltaPath = true;
                                }
                            }

                            if (!saltaPath) {
                                // When a track is unresolved, codice stays 0, so neither the -1
                                // message nor the 1 message below is added.
                                if (idBinOrigineCurr == 0 || idBinDestinazioneCurr == 0) {
                                    log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.erroreBinariNonRiconosciuti"), descrizione));
                                } else {
                                    codice = importaPath.con.aggiungiPath(descrizione,
                                            idFile,
                                            idEsterno,
                                            idBinOrigineCurr,
                                            idBinDestinazioneCurr,
                                            idArco,
                                            priorita);
                                }
                                if (codice == -1) {
                                    log.logMessage(this.testi.getString("ImportaPath.erroreNonGestito"));
                                }
                                if (codice == 1) {
                                    log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.pathDuplicato"), descrizione));
                                }
                            }
                        } else {
                            FileSimulazione fileCurr = this.filesSimulazione.get(idFile);
                            nomeFileSimulazione = fileCurr.descrizione;
                            log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.erroreLocalitaPath"),
                                    descrizione, nomeFileSimulazione));
                        }
                    }
                } catch (NullPointerException e) {
                    log.logMessage(e.toString());
                } catch (ArrayIndexOutOfBoundsException e) {
                    log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.erroreNomePath"), descrizione));
                } catch (StringIndexOutOfBoundsException e) {
                    log.logMessage(MessageFormat.format(this.testi.getString("ImportaPath.erroreNomePath"), descrizione));
                }
            }
        }
    }

    /**
     * Resolves a locality name in the RailML coding to its id, and returns 0 for an unknown name
     * or for an origin outside the file's localitaComprese. The name map is fetched from the
     * network data on the first call and then reused for the rest of the thread.
     */
    private int ricavaLocalitaDaNome(String nome, int idFileRiferimento, boolean isOrigine) {
        if (this.mapNomiLocalita == null) {
            this.mapNomiLocalita = importaPath.interfacciaOrario.getDatiRete().getIdLocalitaPerNome(idTipoCodiceRailML);
        }
        Integer idLoc = this.mapNomiLocalita.get(nome);
        if (idLoc == null) {
            return 0;
        }
        if (this.filesSimulazione.get(idFileRiferimento).localitaComprese.contains(idLoc) || !isOrigine) {
            return idLoc;
        } else {
            return 0;
        }
    }

    /**
     * Matches nomeBin against each track's RailML description, then its left signal description,
     * then its right signal description. It returns the first track that matches in the map's
     * iteration order, or 0 when the locality has no track map or nothing matches.
     */
    private int ricavaBinarioDaLocalitaENome(int idLocalita, String nomeBin) {
        Map<Integer, DatiBinario> mapBinarii = importaPath.interfacciaOrario.getDatiRete().getBinari(idLocalita);
        if (mapBinarii != null) {
            String nomeBinarioCurr;
            for (DatiBinario binCurr : mapBinarii.values()) {
                nomeBinarioCurr = binCurr.mappaDescrizioniBinario.get(this.idTipoCodiceRailML);
                if (nomeBinarioCurr != null && nomeBinarioCurr.equals(nomeBin)) {
                    return binCurr.idBinario;
                }
                nomeBinarioCurr = binCurr.mappaDescrizioniSegnaleSx.get(this.idTipoCodiceRailML);
                if (nomeBinarioCurr != null && nomeBinarioCurr.equals(nomeBin)) {
                    return binCurr.idBinario;
                }
                nomeBinarioCurr = binCurr.mappaDescrizioniSegnaleDx.get(this.idTipoCodiceRailML);
                if (nomeBinarioCurr != null && nomeBinarioCurr.equals(nomeBin)) {
                    return binCurr.idBinario;
                }
            }
        }
        return 0;
    }

    /**
     * Scans every arc in the network data and returns the id of the first one whose RailML code
     * equals codice, or null when none does.
     */
    private Integer cercaArcoDaCodice(int idLocOrigine, String codice) {
        String codCurr;

        for (DatiArco datiArco : importaPath.interfacciaOrario.getDatiRete().getArchi().values()) {
            codCurr = datiArco.mappaDescrizioni.get(this.idTipoCodiceRailML);
            if (codCurr != null && codCurr.equals(codice)) {
                return datiArco.idArco;
            }
        }
        return null;
    }
}
